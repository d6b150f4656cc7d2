/*
 * Draws a circular progress arc that starts at twelve o'clock and sweeps clockwise by an angle
 * taken from a percentage. setProgressPercentage stores the angle and setPaintColor picks the
 * stroke colour, and for some states a circle bitmap; both call invalidate so onDraw repaints.
 * onDraw sets up the stroke paint on every call and draws the arc in an oval inset from the view's
 * edges.
 */
package com.lenovo.safecenter.main.ui.circle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.lenovo.safecenter.utils.CommonUtils;
import com.zenderen.utils.R;

public class CircleScoreCustomView extends View {

    private final static String TAG = "CircleProgressCustomView";
    private Paint mPaint = new Paint();
    
    private int mMaxProgressValue = 10;
    private Bitmap mBitmapProgress;
    /**
     * Arc sweep in degrees, written by setProgressPercentage and read by onDraw and
     * clipSectorCanvas.
     */
    private int mRotateAngle = 0;

    private Paint mPaintBg = new Paint();
    
    private final Path mPath = new Path();
    private final RectF mRectF = new RectF();
    
    private Context mContext;

    public CircleScoreCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        mPaint = new Paint();
        oval = new RectF();
        mBitmapProgress = BitmapFactory.decodeResource(getResources(),
                R.drawable.three_module_blue_circle);
        
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaintBg.setAlpha(0);  
        mPaintBg.setStrokeWidth(10);
        mPaintBg.setStyle(Paint.Style.STROKE);
        mPaintBg.setColor(getResources().getColor(com.syteza.safecenter.R.color.light_progress_bg));
        
        mContext = context;
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void recycle() {
        recycleBitmap(mBitmapProgress);
    }

    @Override
    protected void finalize() throws Throwable {
        recycleBitmap(mBitmapProgress);
        super.finalize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setMax(int max){
        mMaxProgressValue = max;
    }
    public void setProgressPercentage(int percent) {
        Log.i(TAG, "mMaxProgressValue = " + mMaxProgressValue
                + " progress = " + percent);
        // 100 percent maps to a full 360-degree ring, and 25 gives 9000 / 100 = 90, a quarter arc
        // from twelve to three o'clock. Values are not clamped, and drawArc draws the whole oval
        // once the sweep reaches 360.
        mRotateAngle = percent * 360 / 100;
        invalidate();
    }

    /**
     * State 0 is green with the blue circle bitmap, 2 is red with the red bitmap and 3 is white
     * with the white bitmap. States 1 and 4 change only the colour and keep the current bitmap.
     * Any other value changes nothing but still triggers a redraw.
     */
    public void setPaintColor(int state){
        switch (state) {
            case 0:
                mPaint.setColor(getResources().getColor(com.syteza.safecenter.R.color.light_progress_green));
                mBitmapProgress = BitmapFactory.decodeResource(getResources(),
                        R.drawable.three_module_blue_circle);
                break;
            case 1:
                mPaint.setColor(getResources().getColor(com.syteza.safecenter.R.color.light_btn_orange));
                break;
            case 2:
                mPaint.setColor(getResources().getColor(com.syteza.safecenter.R.color.light_progress_red));
                mBitmapProgress = BitmapFactory.decodeResource(getResources(),
                        R.drawable.three_module_red_circle);
                break;
            case 3:
                mPaint.setColor(getResources().getColor(com.syteza.safecenter.R.color.light_progress_white));
                mBitmapProgress = BitmapFactory.decodeResource(getResources(),
                        com.syteza.safecenter.R.drawable.white_circle);
                break;
            case 4:
                mPaint.setColor(getResources().getColor(com.syteza.safecenter.R.color.info_warning));
                break;
            default:
                break;
        }
        invalidate();
    }
    
    /**
     * Scales each axis on its own so the result is exactly w by h. For example, a 200x100 bitmap
     * asked for 100x100 gets scales of 0.5 and 1.0. The final true turns on filtering while
     * scaling.
     */
    private Bitmap resizeImage(Bitmap bitmap,int w, int h)
    {
        Bitmap BitmapOrg = bitmap;
        int width = BitmapOrg.getWidth();
        int height = BitmapOrg.getHeight();
        // calculate the scale 
        float scaleWidth = ((float)w) / width;
        float scaleHeight = ((float)h )/ height;
        //create a matrix for the manipulation        
        Matrix matrix = new Matrix();
        // resize the Bitmap        
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap        
        Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0,width, height, matrix, true);

        return resizedBitmap;

    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The stored bitmap is replaced by a copy sized to the view, so the next draw resizes from
        // the already-scaled image.
        mBitmapProgress = resizeImage(mBitmapProgress, this.getWidth(), this.getHeight());
        mPaint.setAntiAlias(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A 3 dp stroke, converted by CommonUtils.dip2px, with round caps so both ends of the arc
        // are rounded.
        mPaint.setStrokeWidth(CommonUtils.dip2px(mContext,3.0f));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        final float centerX = getWidth()/2.0f;
        
        final float centerY = getHeight()/2.0f;
        // The radius comes from the width alone and is reused for the vertical extent. With a
        // 200-pixel width and an inset of 4 pixels, r is 96 and the oval spans 4 to 196 across.
        float r = centerX-CommonUtils.dip2pxf(mContext, PAINTWIDTH);
        
        oval.set(centerX - r,
                centerY - r, centerX + r, centerY + r);
        
        // In Android's angles 0 is three o'clock and angles grow clockwise, so -90 starts at the
        // top. useCenter false draws only the arc, not a wedge to the centre.
        canvas.drawArc(oval, -90f, mRotateAngle , false, mPaint);
        canvas.restore();
        super.onDraw(canvas);
    }
    
    /**
     * Inset in dp between the view edge and the arc's radius, converted by CommonUtils.dip2pxf in
     * onDraw.
     */
    private final float PAINTWIDTH = 1.6f;
    private final RectF oval;
    
    /**
     * Builds a pie-slice path and clips the canvas to it. The path runs from the centre to the top
     * point, then to the point mRotateAngle degrees clockwise from the top, then closes, and an
     * arc over the same sweep is added. With an angle of 90 the second line ends at (centerX +
     * radius, centerY).
     */
    private void clipSectorCanvas(Canvas canvas, float centerX, float centerY,
            float radius) {

        mPath.reset();
        mPath.moveTo(centerX, centerY);
        mPath.lineTo(
                (float) (centerX + radius * Math.cos(-Math.PI / 2.0D)),
                (float) (centerY + radius * Math.sin(-Math.PI / 2.0D)));
        mPath.lineTo(
                (float) (centerX
                        + radius * Math
                                .cos((mRotateAngle - 90) * Math.PI / 180.0D)),
                (float) (centerY
                        + radius * Math
                                .sin((mRotateAngle - 90) * Math.PI / 180.0D)));
        mPath.close();

        mRectF.setEmpty();
        mRectF.set(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);
        mPath.addArc(mRectF, -90.0F, mRotateAngle);
        canvas.clipPath(mPath);
    }
}
