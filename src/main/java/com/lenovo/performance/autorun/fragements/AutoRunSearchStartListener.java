/*
 * Animator listener for the opening search animation. At start it sets the shared search-started
 * and animation-running flags, shows the search and dark masks, prepares the search view inside
 * the mask and grows the base view by the title height. At end it launches AutoRunSearchActivity
 * for a result from the owning fragment, with no transition, and clears the animation flag.
 */
package com.lenovo.performance.autorun.fragements;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.activitys.AutoRunSearchActivity;
import com.lenovo.performance.autorun.utils.Utils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.gadgets.FmSafeSearchView;

class AutoRunSearchStartListener implements Animator.AnimatorListener {
    final LinearLayout fsearchMask;
    final View fdarkMask;
    final Context context;
    final ViewGroup baseView;
    final View title;
    final AutoRunBaseFragment fragment;
    final int searchViewID;

    AutoRunSearchStartListener(LinearLayout searchMask, View darkMask, Context ctx, ViewGroup base, View titleView,
            AutoRunBaseFragment baseFragment, int viewId) {
        fsearchMask = searchMask;
        fdarkMask = darkMask;
        context = ctx;
        baseView = base;
        title = titleView;
        fragment = baseFragment;
        searchViewID = viewId;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        AutoRunMainActivity.bSearchStart = true;
        AutoRunSummaryView.bAniRunning = true;

        fsearchMask.setVisibility(View.VISIBLE);
        fdarkMask.setVisibility(View.VISIBLE);
        // The search view inside the mask gets the hint text, and false is passed for both its
        // view visibility and its keyboard visibility.
        final FmSafeSearchView fakeSearchView = (FmSafeSearchView) fsearchMask
                .findViewById(R.id.searchView);
        fakeSearchView.setQueryHint(context.getText(R.string.search_hint));
        fakeSearchView.updateViewsVisibility(false);
        fakeSearchView
                .setImeVisibility(false);

        ViewGroup.LayoutParams layoutParams = baseView.getLayoutParams();
        if (title != null) {
            // The height grows by the title's current height, e.g. 800 + 120 = 920 px; with no
            // title view, 46 dp converted to pixels is added instead.
            layoutParams.height =  baseView.getHeight() + title.getHeight();
        } else {
            layoutParams.height = baseView.getHeight() + Utils.dip2px(context ,46);
        }

        baseView.setLayoutParams(layoutParams);
        baseView.requestLayout();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        Intent intent = new Intent(fragment.getActivity(), AutoRunSearchActivity.class);

        // The id given to the constructor tells the search activity which list it serves.
        intent.putExtra("viewID", searchViewID);
        // This request code must match the SEARCH_REQUEST check in onActivityResult.
        fragment.startActivityForResult(intent,
                AutoRunSearchActivity.SEARCH_REQUEST);
        // Zero for both animations makes the activity switch instant, following the animation just
        // played.
        fragment.getActivity().overridePendingTransition(0, 0);
        AutoRunSummaryView.bAniRunning = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
