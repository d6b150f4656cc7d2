/*
 * Animates a translucent pie-slice sweep. Starting at 134 degrees, a sector grows by up to 272
 * degrees over mSpeed milliseconds in an offscreen bitmap, its alpha rising from mAlphaStart to
 * mAlphaEnd, with the inner circle cleared to transparent. startPlayAnimation takes its size from
 * getWidth and getHeight, so the view must already have a nonzero size; it then draws the first
 * frame and starts a HandlerThread. Each onDraw copies the bitmap to the screen and posts
 * mWorkUnit to the worker, which paints the next wedge under the view's lock and requests another
 * draw, so frames alternate between the UI and worker threads. After the sweep completes, the next
 * onDraw stops the worker and recycles the bitmap.
 */
package com.zenderen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.zenderen.gadgets.R;

public class ClockSliceImageView extends AppCompatImageView {
    private static final String TAG = "ClockSliceImageView";
    private final int mStartAngle = 134;    //起始角度： 134度
    private int mSweepAngle = 272;           //扫描角度： 272度
    /**
     * Duration of the full sweep in milliseconds; prepareSliceBitmap divides the elapsed time by
     * it.
     */
    private int mSpeed = 2000;

    private int mAlphaStart = 48;           //背景随时间变更，渐变alpha色值起点
    private int mAlphaEnd= 105;             //背景随时间变更，渐变alpha色值终点

    private int mWidth = 0;
    private int mHeight = 0;

    private Canvas mSliceCanvas;
    private Paint mSlicePaint;
    private RectF mSliceOval;                     //扇形的背景范围
    private float mAdjustRadius = 0.86f;        //半径的调整比例
    private float mInnerRadius = 0.5f;          //中心圈的半径，即内圈 所占调整后半径的一半
    private int mRadius = 0;                    //扇形的半径
    /**
     * The frame is written by the worker thread through mSliceCanvas and read by onDraw on the UI
     * thread. volatile makes each thread see the latest reference.
     */
    private volatile Bitmap mAlphaBitmapChanged;

    private int mCurrentAngle;                  //当前扫描的角度, 每次绘制的用作扫描的角度
    private int mCurrentBeginSweep = mStartAngle;            //扫过的角度， 用作下一次的起点
    private int mCurrentAlpha;                 //当前扫过的角度对应的alpha值
    /**
     * Long.MAX_VALUE means the animation has not started: prepareSliceBitmap skips the angle and
     * alpha update while currTime is not past this value.
     */
    private long mStartTimeFlag = Long.MAX_VALUE; //开始动画时的基准,时间为毫秒
    private Looper mWorkThreadLooper;
    private Handler mHandler;

    private volatile boolean mAnimationRunning = false;
    //需要子线程执行的画图函数

    private final Runnable mWorkUnit = () -> {
        Log.d(TAG, "mWorkUnit prepareSliceBitmap");
        // Painting under the view's lock keeps release and the end-of-animation cleanup in onDraw
        // from nulling the canvas or recycling the bitmap mid-frame. The null check covers a run
        // that arrives after that cleanup.
        synchronized (ClockSliceImageView.this) {
            if (mSliceCanvas == null) {
                return;
            }
            prepareSliceBitmap();
        }
        // postInvalidate is needed because this runs on the worker thread; the resulting onDraw
        // posts the next run.
        postInvalidate();
    };

    public ClockSliceImageView(Context context) {
        super(context);
    }

    public ClockSliceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockSliceImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes frame production when the view is reattached mid-animation, because
        // onDetachedFromWindow stopped the worker.
        if (mAnimationRunning && mWorkThreadLooper == null) {
            startWorker();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopWorker();
    }

    private void startWorker() {
        HandlerThread handlerThread = new HandlerThread("prepare iamge");
        handlerThread.start();
        mWorkThreadLooper = handlerThread.getLooper();
        // Bound to the worker's looper, so each posted mWorkUnit runs off the UI thread.
        mHandler = new Handler(mWorkThreadLooper);
        mHandler.post(mWorkUnit);
    }

    private void stopWorker() {
        if (mWorkThreadLooper != null) {
            // Quitting drops pending mWorkUnit posts, and clearing mHandler stops onDraw from
            // scheduling more frames.
            mWorkThreadLooper.quit();
            mWorkThreadLooper = null;
            mHandler = null;
        }
    }

    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Only valid after startPlayAnimation has created the bitmap, because the field is null until
     * then. Also stops the worker, since a hidden view gets no onDraw to stop it.
     */
    public void release() {
        Log.e(TAG, "in release mAlphaBitmapChanged.recycle");
        synchronized (this) {
            stopWorker();
            mAnimationRunning = false;
            mAlphaBitmapChanged.recycle();
            mSliceCanvas = null;
        }
    }

    public void startPlayAnimation() {
        Log.d(TAG, "current width = " + mWidth + " height = " + mHeight);
        mWidth = getWidth();
        mHeight = getHeight();
        Log.d(TAG, "current width = " + mWidth + " height = " + mHeight);

        init(getContext());
        // Quits any previous worker so that starting a new one below does not leave the old thread
        // running.
        if (mWorkThreadLooper != null) {
            mWorkThreadLooper.quit();
        }
        mCurrentBeginSweep = mStartAngle;  //reset 当前已扫过的角度
        mAlphaBitmapChanged.eraseColor(0x00ffffff); //reset 初始动画图片
        mStartTimeFlag = System.currentTimeMillis();
        Log.d(TAG, "startPlayAnimation prepareSliceBitmap");
        prepareSliceBitmap();

        startWorker();
        // onAttachedToWindow and onDraw check this flag to decide whether the worker stays alive.
        mAnimationRunning = true;
    }


    //初始化不会变化的参数
    private void init(Context context) {

        Bitmap sliceBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.accelerate_slice);
        // The scaled copy becomes the drawing surface. Its pixels are cleared next, so only its
        // size matters.
        mAlphaBitmapChanged = Bitmap.createScaledBitmap(sliceBitmap, mWidth, mHeight, true);
        mAlphaBitmapChanged.eraseColor(0x00ffffff);

        mSliceCanvas = new Canvas(mAlphaBitmapChanged);
        mSlicePaint = new Paint();

        // Moving the origin to the bitmap centre lets the oval and the inner circle be given as
        // radii around (0, 0).
        mSliceCanvas.translate(mAlphaBitmapChanged.getWidth() / 2, mAlphaBitmapChanged.getHeight() / 2);

        mRadius = Math.min(mAlphaBitmapChanged.getWidth() / 2, mAlphaBitmapChanged.getHeight() / 2);
        Log.e(TAG, "original radius = " + mRadius);
        // For example, a 400x300 view gives min(200, 150) = 150, which the 0.86 factor scales to
        // 129 px.
        mRadius = (int) (mRadius * mAdjustRadius);
        Log.e(TAG, "adjust radius = " + mRadius);
        mSliceOval = new RectF(-mRadius, -mRadius, mRadius, mRadius);
        sliceBitmap.recycle();
    }


    //prepareSliceBitmap 会产生动画，并保存最终效果在 mAlphaBitmapChanged 中
    private void prepareSliceBitmap() {

        long currTime = System.currentTimeMillis();
        if (currTime > mStartTimeFlag) {
            // For example, 500 ms after the start with mSpeed 2000, fraction is 0.25. The target
            // end angle is then 134 + 68 = 202 degrees, and the alpha is 48 + (int)(0.25 * 57) =
            // 62.
            double fraction = (double) (currTime - mStartTimeFlag) / mSpeed;
            Log.e(TAG, "fraction = " + fraction);
            if (fraction > 1.0d) {
                fraction = 1.0d;
            }

            // Reaching the full sweep clears mAnimationRunning. This frame is still drawn, and the
            // following onDraw tears the worker down.
            if (fraction >= 1.0d) {
                mAnimationRunning = false;   //结束动画运行了
            }
            mCurrentAngle = (int) (mSweepAngle * fraction); //到目前为止应扫过的角度
            mCurrentAngle += mStartAngle;                   //当前落点的绝对角度
            mCurrentAngle -= mCurrentBeginSweep;            //当前次应扫过的角度
            //算出当前落点的alpha渐变值
            mCurrentAlpha = mAlphaStart + (int) (fraction * (mAlphaEnd - mAlphaStart));
        }
        Log.e(TAG, "in updateAlphaMap mCurrentAngle " + mCurrentAngle);

        mSlicePaint.setStyle(Paint.Style.FILL);
        PorterDuffXfermode tmpXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // SRC replaces destination pixels instead of blending them, so each wedge keeps its own
        // alpha and the transparent circle below really clears the centre.
        mSlicePaint.setXfermode(tmpXfermode);
        // Puts the alpha in the top byte over white; for example, alpha 62 gives 0x3EFFFFFF.
        mSlicePaint.setColor((mCurrentAlpha << 24) | 0xffffff);
        int angle = mCurrentBeginSweep;
        // Every wedge after the first starts one degree before mCurrentBeginSweep and keeps the
        // length mCurrentAngle, so it overlaps the previous wedge's last degree.
        if (angle > mStartAngle) {
            angle = angle - 1;
        }
        mSliceCanvas.drawArc(mSliceOval, angle, mCurrentAngle, true, mSlicePaint);


        //用透明色清空中心圈
        mSlicePaint.setColor(0x00ffffff);
        // Clears the centre to half the adjusted radius on every frame, which leaves a ring; a
        // radius of 129 clears a radius of 64.
        mSliceCanvas.drawCircle(0, 0, (int) (mRadius * mInnerRadius), mSlicePaint);

        // Advancing the start by what was just drawn makes the next frame paint only the newly
        // swept part.
        mCurrentBeginSweep += mCurrentAngle;        //累计应扫过的角度

    }


    //更新动画内容，确保绘制的一帧不受影响
    @Override
    protected void onDraw(Canvas canvas) {
        Log.e(TAG, "in onDraw");
        // The check is needed because the bitmap is recycled both at the end of the animation and
        // by release.
        if (mAlphaBitmapChanged != null && !mAlphaBitmapChanged.isRecycled()) {
            canvas.drawBitmap(mAlphaBitmapChanged, getPaddingLeft(), getPaddingTop(), null);
        }

        // mWorkThreadLooper is non-null only until this cleanup or release runs, so the cleanup
        // happens at most once per animation.
        if (!mAnimationRunning && mWorkThreadLooper != null) {
            synchronized (this) {
                //动画播放完毕就停止工作线程，回收资源
                stopWorker();
                Log.e(TAG, "in onDraw mAlphaBitmapChanged.recycle");
                mAlphaBitmapChanged.recycle();
                mSliceCanvas = null;
                mSlicePaint = null;
            }
        }

        if (mHandler != null) {
            //在工作线程中准备下一帧
            mHandler.removeCallbacks(mWorkUnit);
            mHandler.post(mWorkUnit);
        }
    }

}
