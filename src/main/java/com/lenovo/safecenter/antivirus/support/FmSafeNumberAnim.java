/*
 * Animates a changing number or text by flipping between two stacked TextViews inside a
 * FrameLayout. After inflation, one view is shown at offset 0 and the other is parked one height
 * above. Each animator from getFlipAnimation slides the parked view down into place while the
 * shown view slides down and out. It then swaps their roles, so the next flip reuses the view that
 * just left. Callers must start the returned animator themselves and should call setTextResource
 * only after inflation, since the views do not exist before then.
 */
package com.lenovo.safecenter.antivirus.support;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;

public class FmSafeNumberAnim extends FrameLayout {
    private TextView mNumber1;
    private TextView mNumber2;
    /**
     * Slide distance in pixels, read from a dimension resource. Each view rests at either 0
     * (shown) or -mHeight (parked above).
     */
    private float mHeight;
    private TextView mTopView;
    private TextView mBottomView;

    public FmSafeNumberAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View view = inflate(getContext(), R.layout.number_anim_view, this);
        mNumber1 = (TextView) view.findViewById(R.id.number1);
        mNumber2 = (TextView) view.findViewById(R.id.number2);
        // Starts with number1 parked on top and number2 shown; these roles swap after every flip.
        mBottomView = mNumber2;
        mTopView = mNumber1;
        mHeight = getResources().getDimension(
                R.dimen.scan_progress_num_anim_size);
        mTopView.setTranslationY(-mHeight);
    }

    /**
     * The animator is not started and lasts 80 ms, with a value running from 0 to mHeight. For
     * example, with mHeight 40, a value of 20 puts the top view at -20 and the bottom view at 20.
     * At 40 the top view sits at 0 and the bottom view is pushed to 40.
     */
    public synchronized ValueAnimator getFlipAnimation(final String text) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, mHeight);
        animator.setDuration(80);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                mTopView.setTranslationY(value - mHeight);
                mBottomView.setTranslationY(value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The new text goes onto the view that is about to slide in. This overwrites
                // whatever setTextResource put there.
                mTopView.setText(text);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view that arrived stays at 0 and the one that left is moved back above to
                // -mHeight. The swap then makes that moved-back view the next top view.
                mTopView.setTranslationY(0);
                mBottomView.setTranslationY(-mHeight);
                if (mTopView == mNumber1) {
                    mTopView = mNumber2;
                    mBottomView = mNumber1;
                } else {
                    mTopView = mNumber1;
                    mBottomView = mNumber2;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled flip is settled into the same state as a finished one, so the next
                // flip still starts from a consistent layout.
                mTopView.setTranslationY(0);
                mBottomView.setTranslationY(-mHeight);
                if (mTopView == mNumber1) {
                    mTopView = mNumber2;
                    mBottomView = mNumber1;
                } else {
                    mTopView = mNumber1;
                    mBottomView = mNumber2;
                }
            }
        });
        return animator;
    }

    /**
     * The bottom view is the one shown, so initialText appears now. The text on the top view is
     * replaced when the next flip starts.
     */
    public void setTextResource(String intialText, String initialNextText) {
        mBottomView.setText(intialText);
        mTopView.setText(initialNextText);
    }
}
