/*
 * Sweeps a narrow colour gradient across a TextView's text as progress goes from 0 to 100.
 * setTranslateData picks the colours and builds a gradient 20 px wide centred on x = 0.
 * onSizeChanged creates the matrix once the width is known, and onDraw shifts the gradient along x
 * in proportion to progress and installs it as the text paint's shader. Because the gradient
 * clamps, text left of it takes the first colour and text right of it takes the last, so the sweep
 * replaces one colour with the other. The shader is set only after both setTranslateData and a
 * size change have happened.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransColorTextView extends TextView {

    /**
     * gradient width
     */
    private float mGradientWidth = 20;
    /**
     * view width
     */
    private int mViewWidth = 0;
    /**
     * translate in start position
     */
    private float mTranslate = 0;
    /**
     * progress
     */
    private int progressDate = 0;
    /**
     * isanimating
     */
    private boolean isAnimating = true;
    /**
     * movement start color
     */
    private int mTranslateColor = 0;
    /**
     * movement stop color
     */
    private int mTextColor = 0xFFffffff;
    /**
     * Gradient data
     */
    private LinearGradient mLinearGradient;
    /**
     * Gradient matrix
     */
    private Matrix mGradientMatrix;
    /**
     * paint
     */
    private Paint mPaint;
    /**
     * translate in or out
     */
    private boolean translateIn = true;
    /**
     * gradient color
     */
    private int mGradientColor = 0;

    /**
     * 
     * set Translate Data
     * 
     * @param translateColor
     *            int
     * @param gradientColor
     *            int
     * @param in
     *            boolean
     */
    public void setTranslateData(int translateColor, int gradientColor, boolean in) {

        translateIn = in;
        mTranslateColor = translateColor;
        mGradientColor = gradientColor;
        // The current text colour is captured here, so a later setTextColor does not reach the
        // gradient until setTranslateData runs again.
        mTextColor = getCurrentTextColor();
        updateShader();

    }

    /**
     * update shader
     */
    private void updateShader() {
        mPaint = getPaint();
        // Inward, the translate colour sits on the left and spreads across the text as progress
        // rises. Outward reverses the stops, so the text starts in the translate colour and the
        // text colour sweeps in.
        if (translateIn) {
            mLinearGradient =
                    new LinearGradient(-mGradientWidth / 2, 0, mGradientWidth / 2, 0,
                            new int[] { mTranslateColor, mGradientColor, mTextColor }, new float[] { 0, 0.5f, 1 },
                            Shader.TileMode.CLAMP);
        } else {
            mLinearGradient =
                    new LinearGradient(-mGradientWidth / 2, 0, mGradientWidth / 2, 0,
                            new int[] { mTextColor, mGradientColor, mTranslateColor }, new float[] { 0, 0.5f, 1 },
                            Shader.TileMode.CLAMP);
        }

    }

    /**
     * progress animator
     * 
     * @param nowDate
     *            int
     */
    public void setProgress(int nowDate) {
        progressDate = nowDate;
        invalidate();
    }

    /**
     * 
     * TransColorTextView
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public TransColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * 
     * TransColorTextView
     * 
     * @param context
     *            Context
     */
    public TransColorTextView(Context context) {
        super(context);

    }

    /**
     * onSizeChanged
     * 
     * @param w
     *            int
     * @param h
     *            int
     * @param oldw
     *            int
     * @param oldh
     *            int
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mViewWidth == 0) {

            // Computed only on the first size change, from the measured width plus 10; later
            // resizes keep the first width.
            mViewWidth = getMeasuredWidth() + 10;
            if (mViewWidth > 0) {
                mGradientMatrix = new Matrix();
            }

        }
    }

    /**
     * set Text Color
     * 
     * @param color
     *            int
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

    }

    /**
     * draw subclass view
     * 
     * @param canvas
     *            Canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAnimating) {
        } else if (mGradientMatrix != null && mLinearGradient != null) {
            // Progress is clamped to 0..100 before use, and the clamped value is stored back.
            if (progressDate > 100) {
                progressDate = 100;
            }
            if (progressDate < 0) {
                progressDate = 0;
            }
            // With mViewWidth 100, progress 0 gives 120 * 0 / 100 - 10 = -10, placing the whole
            // gradient left of the text. Progress 100 gives 110, placing it past the right edge,
            // so each end of the range shows one solid colour.
            mTranslate =
                    ((mViewWidth + mGradientWidth) * progressDate / 100) - (mGradientWidth / 2);

            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            mPaint.setShader(mLinearGradient);
        }
        super.onDraw(canvas);
    }
}
