/*
 * Frame layout whose height always follows its width, because both dimensions are measured from
 * the width spec.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both calls use the width spec, so a 300-pixel-wide constraint produces a 300 by 300
        // layout.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
