package com.zenderen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * super.onTouchEvent is called only while the list can still scroll in the direction of the move.
 */
public class DampingChildRecyclerView extends RecyclerView {
    private float lastY ;
    private boolean isTouch;

    public DampingChildRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isTouch = true;
        if (event.getAction() == MotionEvent.ACTION_MOVE){
            if (lastY>event.getY()){//finger moves up
                if (!canScrollVertically(1)){//no children scroll up
                    isTouch = false;
                }
            }else if (event.getY()>lastY){//finger moves down
                if (!canScrollVertically(-1)){//no children scroll down
                    isTouch = false;
                }
            }
        }
        lastY = event.getY();
        // Reports the event unconsumed when a move pushes past either scroll edge.
        return isTouch && super.onTouchEvent(event);
    }
}
