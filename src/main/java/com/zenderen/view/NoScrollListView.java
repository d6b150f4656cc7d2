/*
 * A list that measures to the full height of its rows so it can sit inside a scrolling parent. It
 * keeps presses and releases to itself, but hands any vertical drag past the touch slop to its
 * grandparent.
 */
package com.zenderen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import zui.widget.ListViewX;

public class NoScrollListView extends ListViewX {
    private float slideY;
    private int touchSlop;

    public NoScrollListView(Context context) {
        super(context);
        init(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The touch slop is the device-scaled distance a finger must move before the list treats
        // the touch as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // 重写该方法,达到使ListView适应ScrollView的效果
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 keeps the size clear of the MeasureSpec mode bits. With AT_MOST,
        // the list can grow to the total height of its rows instead of scrolling itself.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                // DOWN and UP claim the touch stream so the grandparent does not intercept taps
                // and item clicks.
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 滑动距离超过touchSlop时交给父布局处理
                if (Math.abs(slideY - ev.getY()) >= touchSlop) {
                    getParent().getParent().requestDisallowInterceptTouchEvent(
                            false);
                    return false;
                }
                break;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            slideY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }
}
