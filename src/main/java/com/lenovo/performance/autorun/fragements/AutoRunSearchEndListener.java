/*
 * Animator listener for the closing search animation. At start it shows the search mask and hint
 * and hides the dark mask. At end it hides both masks, clears the shared search-started flag and
 * restores the base view to full parent height. The static animation-running flag is raised at
 * start and lowered at end.
 */
package com.lenovo.performance.autorun.fragements;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;

class AutoRunSearchEndListener implements Animator.AnimatorListener {
    final LinearLayout fsearchMask;
    final View hint_view;
    final View fdarkMask;
    final ViewGroup baseView;

    AutoRunSearchEndListener(LinearLayout searchMask, View hintView, View darkMask, ViewGroup base) {
        fsearchMask = searchMask;
        hint_view = hintView;
        fdarkMask = darkMask;
        baseView = base;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        AutoRunSummaryView.bAniRunning = true;
        fsearchMask.setVisibility(View.VISIBLE);
        hint_view.setVisibility(View.VISIBLE);
        fdarkMask.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fsearchMask.setVisibility(View.GONE);
        fdarkMask.setVisibility(View.GONE);
        AutoRunMainActivity.bSearchStart = false;
        ViewGroup.LayoutParams layoutParams = baseView.getLayoutParams();
        // Undoes the height AutoRunSearchStartListener added for the title, so the base view fills
        // its parent again.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        ;
        baseView.setLayoutParams(layoutParams);
        baseView.requestLayout();
        AutoRunSummaryView.bAniRunning = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
