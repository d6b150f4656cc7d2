/*
 * Caps a RelativeLayout's measured width and height at optional maximums, read in pixels from
 * layout attributes. Constraints are only ever tightened, and a bound of zero disables that side.
 */
package com.zenderen.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenderen.gadgets.R;

//边界固定RelativeLayout
public class BoundedRelativeLayout extends RelativeLayout {
    /**
     * Maximum width in pixels. It is 0 for the code-only constructor or when the attribute is
     * missing, and 0 means unbounded.
     */
    private final int mBoundedWidth;
    private final int mBoundedHeight;


    public BoundedRelativeLayout(Context context) {
        super(context);
        mBoundedWidth = 0;
        mBoundedHeight = 0;
    }

    public BoundedRelativeLayout(Context context,
                                 AttributeSet attr) {
        super(context, attr);
        TypedArray a = context.obtainStyledAttributes(attr,
                R.styleable.BoundedView);
        mBoundedWidth = a.getDimensionPixelSize(R.styleable.BoundedView_bounded_width, 0);
        mBoundedHeight = a.getDimensionPixelSize(R.styleable.BoundedView_bounded_height, 0);
        // The TypedArray must not be read after recycle, so both values are copied into fields
        // first.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A positive bound replaces the parent's size only when it is smaller, and the mode is
        // kept. For example, a 300 px bound turns an AT_MOST 1080 spec into AT_MOST 300, while a
        // 200 px spec is left alone.
        if (mBoundedWidth > 0 && mBoundedWidth < widthSize) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedWidth, widthMode);
        }

        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (mBoundedHeight > 0 && mBoundedHeight < heightSize) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mBoundedHeight, heightMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
