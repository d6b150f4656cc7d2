package com.lenovo.safecenter.MainTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of the older home page's two pages: one dot per page, the current page's dot dark. While the
 * pages are dragged (scroll state 1) the dark dot follows the drag; at state 0 it settles on the nearer page.
 */
public class DraggablePageIndicator extends View {
    private static final int PAGE_COUNT = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPosition;
    private float mOffset;

    public DraggablePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPosition = position;
        mOffset = positionOffset;
        invalidate();
    }

    public void onPageScrollStateChanged(int state) {
        if (state == 0) {
            mPosition = Math.round(mPosition + mOffset);
            mOffset = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float start = (getWidth() - step * (PAGE_COUNT - 1)) / 2f;
        mPaint.setColor(Color.LTGRAY);
        for (int i = 0; i < PAGE_COUNT; i++) {
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, mPaint);
        }
        mPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(start + (mPosition + mOffset) * step, getHeight() / 2f, radius, mPaint);
    }
}
