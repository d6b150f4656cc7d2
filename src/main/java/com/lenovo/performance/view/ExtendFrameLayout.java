/*
 * Animates the view's top margin rather than its scroll position. smoothScrollBy starts a Scroller
 * from the current topMargin, and computeScroll writes each interpolated Y back as the new
 * topMargin until the scroller finishes. The layout params must be FrameLayout.LayoutParams.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ExtendFrameLayout extends FrameLayout {

    private static final String TAG = "Scroller";

    private Scroller mScroller;

    /**
     * extend framelayout
     * 
     * @param context
     * @param attrs
     */
    public ExtendFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * 
     * smooth scroller
     * 
     * @param dx
     *            x coordinate
     * 
     * @param dy
     *            y coordinate
     */
    public void smoothScrollTo(int dx, int dy) {
        // The delta is measured from the scroller's last target, not from the current margin.
        // After a finished scroll to 200, smoothScrollTo(0, 50) asks for -150 and animates from
        // 200 down to 50.
        int scrollx = dx - mScroller.getFinalX();
        int scrolly = dy - mScroller.getFinalY();
        smoothScrollBy(scrollx, scrolly);
    }

    /**
     * 
     * smoothScrollBy
     * 
     * @param dx
     *            dx
     * @param dy
     *            dy
     */
    public void smoothScrollBy(int dx, int dy) {
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) getLayoutParams();
        mScroller.startScroll(0, params.topMargin, dx, dy);
        invalidate();
    }

    /**
     * 
     * compute scroller
     * 
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int temp = mScroller.getCurrY();
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) getLayoutParams();
            params.topMargin = temp;
            // setLayoutParams triggers a new layout with the changed margin, and invalidate
            // requests another frame so that computeScroll runs again.
            setLayoutParams(params);
            invalidate();
        }
        super.computeScroll();
    }
}
