/*
 * Draws a ring-shaped progress gauge by painting a background plate bitmap, then clipping the
 * canvas to a pie sector and painting the progress bitmap through it. Both bitmaps are decoded
 * once at construction, and the view takes its size from the progress bitmap. setProgress stores
 * the sector's sweep in degrees and requests a redraw, and finalize recycles both bitmaps.
 */
package com.lenovo.fmsafe.cleanmanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.lenovo.safecenter.cleanmanager.R;
import com.zenderen.utils.log.LogUtil;

public class ArcProgressView extends View{
    private Bitmap progressBitmap;
    private Bitmap shadeBitmap;
    private float mWidth = 0;
    private float mHeight = 0;
    private int mRotateAngle = 0;
    private Paint mPaint;
    // 最大层级
    private final static int MAX_LEVEL = 100;
    // 圆环最大进度
    private final static int MAX_ANGLE = 270;
    public ArcProgressView(Context context) {
        super(context);
        LogUtil.d("hu0hu", "ArcProgressView constructor 1");
        init(context);
    }
    public ArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtil.d("hu0hu", "ArcProgressView constructor 2");
        init(context);
    }
    /**
     * mWidth and mHeight come only from the progress bitmap. onMeasure and the sector geometry in
     * onDraw both depend on them.
     */
    private void init(Context context) {
        setFocusable(true);
        mPaint = new Paint();
        LogUtil.d("hu0hu", "ArcProcessView init");
        shadeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cleanmgr_fm_plate_bg2);
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cleanmgr_fm_plate_progress2);
        LogUtil.d("hu0hu", "ArcProcessView init shadeBitmap= " + shadeBitmap + ";progressBitmap= " + progressBitmap);
        final int bitmapWidth = progressBitmap.getWidth();
        final int bitmapHeight = progressBitmap.getHeight();
        mWidth = bitmapWidth;
        mHeight = bitmapHeight;
        LogUtil.d("hu0hu", "ArcProcessView init end,mWidth= " + mWidth + ";mHeight = " + mHeight);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawBitmap(shadeBitmap, 0, 0, mPaint);
        // The sector is centred on the bitmap with a radius of half its height. Only the progress
        // bitmap is drawn after the clip, so the plate always shows in full. The surrounding save
        // and restore remove the clip again.
        canvas.clipPath(clipSectorCanvas(mWidth / 2, mHeight / 2, mHeight / 2, mRotateAngle));
        canvas.drawBitmap(progressBitmap, 0, 0, mPaint);
        canvas.restore();
        super.onDraw(canvas);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.d("hu0hu", "ArcProcessView onMeasure " + "widthMeasureSpec=" + widthMeasureSpec + "; heightMeasureSpec = " + heightMeasureSpec);
        // The parent's measure specs are ignored, so the view always reports the progress bitmap's
        // pixel size.
        setMeasuredDimension((int)mWidth, (int)mHeight);
    }
    @Override  
    protected void finalize() {  
        try {
            LogUtil.d("hu0hu", "ArcProgress @Override finalize() run to recycle bitmap !");  
            recycleInitBitmap(progressBitmap);
            recycleInitBitmap(shadeBitmap);
        } catch (Exception e) {
            LogUtil.d("hu0hu", "finalize e:" + e.toString());
            e.printStackTrace();
        }  
    }  
    private void recycleInitBitmap(Bitmap mBitmap) {
        // The check keeps a bitmap from being recycled twice.
        if (!mBitmap.isRecycled()) {  
            mBitmap.recycle();  
        }  
    }
    /**
     * The value is a sweep in degrees passed straight to addArc, not a level out of MAX_LEVEL.
     */
    public void setProgress(int rotateAngle) {
        clearRotateAngle();
        mRotateAngle = rotateAngle;
        invalidate();
    }
    public int getmRotateAngle(){
        return mRotateAngle;
    }
    private Path clipSectorCanvas(float center_x, float center_y, float radius, float start_mRotateAngle) {
        Path path= new Path();
        path.moveTo(center_x, center_y);   
        path.lineTo((float)(center_x - radius * Math.cos(Math.PI / 4)), (float)(center_y + radius * Math.sin(Math.PI / 4)) + 1);
        // The end point sits at (start_mRotateAngle - 45) degrees in this mirrored form. For
        // example, a sweep of 0 gives the lower-left start point and a sweep of 90 gives the
        // upper-left point.
        double angle = Math.PI * (start_mRotateAngle - 45) / 180;
        path.lineTo((float)(center_x - radius * Math.cos(angle)), (float)(center_y - radius * Math.sin(angle)) - 1);
        path.close();
        // Android measures arc angles clockwise from the positive x axis. So -226 equals 134
        // degrees, one degree short of the lower-left start point at 135. A sweep of 90 ends near
        // 224 degrees, at the triangle's upper-left corner.
        path.addArc(new RectF(center_x - radius, center_y - radius, center_x + radius, center_y + radius), -226, start_mRotateAngle);
        return path;
    }
    private void clearRotateAngle() {
        mRotateAngle = 0;
    }  
    private float getDensity(Context mContext) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager measureManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        measureManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }
}
