/*
 * Draws a check-mark tick as two stroked line segments and animates them growing one after the
 * other. animateTick builds an AnimatorSet once, and that set drives the four endpoint fields
 * through FloatProperty adapters around the private setters. Each animation frame invalidates the
 * view, and onDraw draws from two fixed start points to the current endpoints. The left stroke
 * grows first (200 ms), then the right stroke extends to the top-right corner (300 ms). View sizes
 * are read when the set is built, so animateTick should run after layout.
 */
package com.zenderen.gadgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.util.Log;
import android.view.View;

public class AnimatedTickView extends View {
    private static final String TAG = "AnimatedTickView";

    /**
     * Shared stroke paint, configured once in the constructor and reused by onDraw for both
     * segments.
     */
    private Paint mPaint;


    /**
     * Adapter that lets ObjectAnimator write the left stroke's end x through the private setter
     * without reflection; the other three adapters follow the same pattern for their field.
     */
    private static final FloatProperty<AnimatedTickView> LEFT_X =
            new FloatProperty<AnimatedTickView>("leftX") {

                @Override
                public void setValue(AnimatedTickView object, float value) {
                    object.setLeftX(value);
                }

                @Override
                public Float get(AnimatedTickView object) {
                    return object.getLeftX();
                }
              };

    private static final FloatProperty<AnimatedTickView> LEFT_Y =
            new FloatProperty<AnimatedTickView>("leftY") {

                @Override
                public void setValue(AnimatedTickView object, float value) {
                    object.setLeftY(value);
                }

                @Override
                public Float get(AnimatedTickView object) {
                    return object.getLeftY();
                }
              };

    private static final FloatProperty<AnimatedTickView> RIGHT_X =
            new FloatProperty<AnimatedTickView>("rightX") {

                @Override
                public void setValue(AnimatedTickView object, float value) {
                    object.setRightX(value);
                }

                @Override
                public Float get(AnimatedTickView object) {
                    return object.getRightX();
                }
              };

    private static final FloatProperty<AnimatedTickView> RIGHT_Y =
            new FloatProperty<AnimatedTickView>("rightY") {

                @Override
                public void setValue(AnimatedTickView object, float value) {
                    object.setRightY(value);
                }

                @Override
                public Float get(AnimatedTickView object) {
                    return object.getRightY();
                }
              };
    /**
     * Current end points of the two strokes: animators write them and onDraw reads them. They
     * start at 0, so before animateTick both strokes are drawn from their start points to the
     * view's top-left corner.
     */
    private float mLeftX;
    private float mLeftY;
    private float mRightX;
    private float mRightY;
    /**
     * Created on the first animateTick call and kept; it is never set back to null, so later calls
     * replay the same keyframes.
     */
    private AnimatorSet mAnimatorSet;

    public AnimatedTickView(Context context) {
       this(context, null);
    }

    public AnimatedTickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedTickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#E640BAC6"));
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is in pixels, so the tick's thickness does not scale with screen density.
        mPaint.setStrokeWidth(4);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call stores the default measured size; the size read below only feeds the
        // debug log and does not change measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure "+width +" h "+height);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left stroke starts at the middle of the left edge. The right stroke starts on the
        // bottom edge 38% across, which is exactly where the left animation ends, so the two
        // strokes meet at the tick's corner.
        canvas.drawLine(0,getHeight()*0.5f, mLeftX,mLeftY,mPaint);
        canvas.drawLine(getWidth()*0.38f,getHeight(), mRightX,mRightY,mPaint);
    }

    public void animateTick() {
        // Keyframes use getWidth and getHeight at this moment; if called before layout both are 0,
        // every keyframe is 0, and that stays fixed because the set is not rebuilt.
        if(null == mAnimatorSet) {
            Log.d(TAG, "getWidth "+getWidth() +" getHeight "+getHeight());
            mLeftX = 0;
            mLeftY = getWidth()*0.38f;
            // The explicit start values override whatever the fields held. For a 100×100 view the
            // left endpoint moves from (0,50) to (38,100), so the stroke grows down and right from
            // zero length.
            ValueAnimator leftLineAnimator = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(LEFT_X, mLeftX, getWidth() * 0.38f),
                    PropertyValuesHolder.ofFloat(LEFT_Y, getHeight()*0.5f, getHeight()));
            leftLineAnimator.setDuration(200);
            // The property setters only store floats, so this listener is what redraws the view on
            // each frame.
            leftLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            // The right end begins at its own start point, so the stroke also grows from zero
            // length; for 100×100 it moves from (38,100) to (100,0).
            mRightX = getWidth()*0.38f;
            mRightY = getHeight();
            ValueAnimator rightLineAnimator =  ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(RIGHT_X,  mRightX, getWidth()),
                    PropertyValuesHolder.ofFloat(RIGHT_Y, mRightY,0));
            rightLineAnimator.setDuration(300);
            rightLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            mAnimatorSet = new AnimatorSet();
            // Sequential play means the right stroke starts only after the left one ends, 500 ms
            // in total.
            mAnimatorSet.playSequentially(leftLineAnimator, rightLineAnimator);
        }
        // A call during playback does nothing; a call after it ends restarts from the first
        // keyframe values.
        if(!mAnimatorSet.isRunning()) {
            mAnimatorSet.start();
        }

    }

    /**
     * The setters and getters below are reached only through the FloatProperty adapters.
     */
    private void setLeftX(float leftX) {
        mLeftX = leftX;
    }

    private float getLeftX() {
       return mLeftX;
    }

    private void setLeftY(float leftY) {
        mLeftY = leftY;
    }

    private float getLeftY() {
        return  mLeftY;
    }

    private float getRightX() {
        return mRightX;
    }

    private void setRightX(float rightX) {
        mRightX = rightX;
    }

    private float getRightY() {
       return mRightY;
    }

    private void setRightY(float rightY) {
        mRightY = rightY;
    }
}
