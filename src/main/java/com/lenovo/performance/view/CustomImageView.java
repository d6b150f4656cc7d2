/*
 * An ImageView that, after its normal drawing, paints a caller-supplied bitmap at the top-left
 * corner while holding a caller-supplied lock, then wakes any threads waiting on that lock.
 * Without a lock nothing extra is drawn, even if a bitmap is set.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
    private Bitmap mBitmap;
    private Object mLock;
    private long time_darw_interval = 0;

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context) {
        super(context);
    }

    public void setBitmap(Bitmap bm) {
        mBitmap = bm;
    }

    public void setLock(Object obj) {
        mLock = obj;
        
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint;
        if (null != mLock) {
            synchronized (mLock) {
                
                if (mBitmap != null) {
                    time_darw_interval = System.currentTimeMillis();
                    mPaint = new Paint();
                    canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
                }
                // notifyAll runs on every draw made under the lock, even with no bitmap, so a
                // thread waiting on the lock for the next frame is released either way.
                mLock.notifyAll();
            }
        }
        
    }
}
