/*
 * Lets a list nested two levels inside a scrolling ancestor keep vertical drags while it can still
 * scroll in the finger's direction. Once it reaches its top or bottom edge, it hands the gesture
 * to the grandparent.
 */
package com.zenderen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import zui.widget.ListViewX;

public class DampingChildListView extends ListViewX {
    private float lastY ;

    public DampingChildListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Claiming the gesture on DOWN stops the grandparent from intercepting until a move
            // shows the list is at an edge.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            if (lastY>event.getY()){//finger moves up
                if (!canScrollVertically(1)){//no children scroll up
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    // Returning false skips the list's own handling of this move.
                    return false;
                }
            }else if (event.getY()>lastY){//finger moves down
                if (!canScrollVertically(-1)){//no children scroll down
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            getParent().getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The early returns skip this update, so each MOVE direction is compared with the last
        // event that reached here.
        lastY = event.getY();
        return super.dispatchTouchEvent(event);
    }
}
