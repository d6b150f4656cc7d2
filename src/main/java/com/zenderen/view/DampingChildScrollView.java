/*
 * Keeps vertical drags while the ScrollView can still scroll in the finger's direction, and
 * releases them to its grandparent at the top or bottom edge.
 */
package com.zenderen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class DampingChildScrollView extends ScrollView {
    private float lastY ;

    public DampingChildScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            // Claiming on DOWN stops the grandparent from intercepting while this view can still
            // scroll.
            getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }else if (event.getAction() == MotionEvent.ACTION_MOVE){
            if (lastY>event.getY()){//finger moves up
                if (!canScrollVertically(1)){//no children scroll up
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }else if (event.getY()>lastY){//finger moves down
                if (!canScrollVertically(-1)){//no children scroll down
                    getParent().getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        }else if (event.getAction() == MotionEvent.ACTION_UP){
            // UP drops the claim so the grandparent can intercept the next gesture.
            getParent().getParent().requestDisallowInterceptTouchEvent(false);
        }
        // The early returns skip this update, so direction is measured from the last event that
        // reached super.
        lastY = event.getY();
        return super.dispatchTouchEvent(event);
    }
}
