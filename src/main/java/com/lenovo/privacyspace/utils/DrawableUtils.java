/*
 * Turns taps on a TextView's left or right compound drawable into listener calls. The constructor
 * installs a touch listener that acts only when the finger is released. It checks the left
 * drawable before the right one by comparing the touch x with the drawable widths. Listeners are
 * read at each release, so they can be set at any time after construction. A release that hits
 * neither drawable, or lands where no listener is set, returns false so the view handles the event
 * as usual.
 */
package com.lenovo.privacyspace.utils;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/***
 * TextView 的 DrawableLeft 和 DrawableRight 点击事件
 */
public class DrawableUtils {

    /**
     * Indices into getCompoundDrawables(), which returns the drawables in the order left, top,
     * right, bottom.
     */
    private final int LEFT = 0;
    private final int RIGHT = 2;

    private final TextView mTextView;

    public interface OnDrawableLeftListener {
        void onDrawableLeftClick(View view, Drawable drawable);
    }

    private OnDrawableLeftListener leftListener;

    public void setOnDrawableLeftListener(OnDrawableLeftListener l) {
        leftListener = l;
    }

    public interface OnDrawableRightListener {
        void onDrawableRightClick(View view, Drawable drawable);
    }

    private OnDrawableRightListener rightListener;

    public void setOnDrawableRightListener(OnDrawableRightListener l) {
        rightListener = l;
    }

    public DrawableUtils(TextView textView) {
        mTextView = textView;
        // Replaces any touch listener the view already had.
        mTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (leftListener != null) {
                        Drawable drawable = mTextView.getCompoundDrawables()[LEFT];
                        // Counts as a hit when the release is within the drawable's width of the
                        // left edge. For example, a 48px icon accepts x up to 48 within the view.
                        if (drawable != null && e.getX() <= drawable.getBounds().width()) {
                            leftListener.onDrawableLeftClick(v, drawable);
                            return true;
                        }
                    }

                    if (rightListener != null) {
                        Drawable drawable = mTextView.getCompoundDrawables()[RIGHT];
                        // A right hit needs x at or beyond the view width minus the drawable
                        // width; for example, a 300px view with a 48px icon accepts x of 252 or
                        // more.
                        if (drawable != null && e.getX() >= (mTextView.getWidth() - drawable.getBounds().width())) {
                            rightListener.onDrawableRightClick(v, drawable);
                            return true;
                        }
                    }
                }
                return false;
            }

        });
    }
}
