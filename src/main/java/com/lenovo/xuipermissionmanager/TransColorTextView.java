/*
 * A TextView whose text is shaded by a narrow three-color horizontal gradient that slides across
 * the view as an integer progress moves from 0 to 100. setTranslateData builds the gradient from a
 * fill color, a middle color and the current text color, and setProgress stores the progress and
 * redraws. onDraw then shifts the gradient with a matrix before the normal text drawing. Nothing
 * is shaded until setTranslateData has run and the view has been sized to a nonzero width.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransColorTextView extends TextView {// 动态color TEXT

    private int mViewWidth = 0;
    private float mTranslate = 0;
    private Matrix mGradientMatrix;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private int progressDate = 0;// 进度属性
    private boolean mAnimating = true;
    private int mTranslateColor = 0x0;// 动态color TEXT
    private int mTextColor = 0xFFFFFFFF;// 非动态color TEXT,统一化设为白色了
    private boolean translateIn = true;// 是否往里填进度。
    private int mGradientColor = 0x0;// 过渡色
    private float mGradientWidth = 20.0f;// 梯度色宽度（PX）

    public TransColorTextView(Context context) {
        super(context);
    }

    public TransColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if (mViewWidth == 0) {
            // This is measured once only, because of the zero guard, so later resizes keep the
            // first width. The matrix exists only when that width is positive, which in turn gates
            // shading in onDraw.
            mViewWidth = getMeasuredWidth() + 10;// 微调，控件长度为被显示的文字加上渐变色的长度；
            if (mViewWidth > 0) {
                mGradientMatrix = new Matrix();
            }
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAnimating && mGradientMatrix != null && null != mLinearGradient) {
            if (progressDate > 100) {
                progressDate = 100;
            }
            if (progressDate < 0) {
                progressDate = 0;
            }
            // With a width of 110 and a band of 20: progress 0 gives -10, 50 gives 55, and 100
            // gives 120. At 0 the band sits left of the text, so CLAMP paints all of it with the
            // gradient's right-end color. At 100 the band sits past the right edge, so all of it
            // takes the left-end color.
            mTranslate = progressDate * (mViewWidth + mGradientWidth) / 100 - mGradientWidth / 2;// 将渐变色从左到右逐步显示
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
            mPaint.setShader(mLinearGradient);
        }
        super.onDraw(canvas);
    }

    public void setTranslateData(int translateColor, int gradientColor, boolean translateIn) {
        this.translateIn = translateIn;
        this.mTranslateColor = translateColor;
        this.mGradientColor = gradientColor;
        // The unfilled color is read now and fixed into the gradient. Calling setTextColor after
        // this does not change the shading until this method runs again.
        this.mTextColor = getCurrentTextColor();
        updateShader();
    }



    private void updateShader() {
        mPaint = getPaint();
        // When filling in, the fill color is on the left, so it spreads rightward as progress
        // grows. Otherwise the order is reversed and the fill color recedes.
        if(translateIn) {// 增加一个过渡色
            mLinearGradient = new LinearGradient(-mGradientWidth / 2, 0, mGradientWidth / 2, 0,
                    new int[] { mTranslateColor, mGradientColor, mTextColor }, new float[] { 0, 0.5f, 1 },
                    Shader.TileMode.CLAMP);
        } else {
            mLinearGradient = new LinearGradient(-mGradientWidth / 2, 0, mGradientWidth / 2, 0,
                    new int[] { mTextColor, mGradientColor, mTranslateColor }, new float[] { 0, 0.5f, 1 },
                    Shader.TileMode.CLAMP);
        }
    }

    public void setProgress(int date) {
        // No range check is done here; onDraw clamps the value to 0..100.
        progressDate = date;
        this.invalidate();
    }
}
