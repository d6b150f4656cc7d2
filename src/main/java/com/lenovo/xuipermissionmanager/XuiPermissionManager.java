/*
 * Hosts two pages in a ViewPager: page 0 is the permission list fragment and page 1 is the app
 * list fragment. Two TransColorTextView tab labels have a gradient fill that follows the pager's
 * scroll offset. onCreate first checks Utils.checkMainSwitch, then builds the views, records
 * analytics events, creates both fragments up front and wires the adapter and page-change
 * listener. During a drag, onPageScrolled reconfigures both labels' gradients and progress. It
 * also seeks a color ValueAnimator, whose current value is stored through onAnimationUpdate.
 * onDestroy detaches the label click listeners and sets AppInfoData.needFresh.
 */
package com.lenovo.xuipermissionmanager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.window.embedding.SplitController;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

public class XuiPermissionManager extends FragmentActivity implements ValueAnimator.AnimatorUpdateListener {

    private ImageView mButtonBack;
    private TransColorTextView mButtonAppList = null;
    private TransColorTextView mButtonPermissionPreference = null;
    private FullAppListFragment mAppListFragment;
    private FullPermsListFragment mPermsListFragment;
    private MyPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private String TAG = "XuiPermissionManager";
    private boolean DEBUG = true;
    private static final String TRACK_CATEGORY = "SQ_RightM";
    private static final String TRACK_ACTION_START = "AtRightM";
    private static final String TRACK_ACTION_FROM_SETTINGS = "RMFrSet";
    private int index = 0;
    private AppInfoData holdData;
    private TabWidget mTabWidget;
    private int mTabCount = 2;
    private State mState = State.IDLE;
    private enum State {
        IDLE, SCROLL
    };

    private int mAnimaColor = 0x0;
    private int color_2 = 0x0;
    private float currentPosition;
    private float currentPositionOffset;
    private int oldPage;
    private int tabTextColor = 0xFF999999;

    private ValueAnimator colorAnimator;

    /**
     * The app list label selects page 1 and the permission label selects page 0, matching the
     * order in getItem.
     */
    private View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mButtonAppList) {
                mViewPager.setCurrentItem(1);
            } else if (v == mButtonPermissionPreference) {
                mViewPager.setCurrentItem(0);
            }
        }
    };

    private class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragments built once in onCreate rather than new ones. Any index other than
         * 0 or 1 is logged and yields null.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment ret = null;
            switch (index) {
            case 0:
                ret = mPermsListFragment;
                break;
            case 1:
                ret = mAppListFragment;
                break;

            default:
                Log.e(TAG, "Run position of ViewPager, position:" + index + " does not exist!");
                break;
            }
            return ret;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On failure the activity finishes before any view or field below is set up. This is why
        // onDestroy null-checks the labels.
        if (!Utils.checkMainSwitch(this, getIntent())) {
            finish();
            return;
        }
        setContentView(R.layout.pm_activity_main);
        ActivityUtil.setStatusBarHeight(this, R.id.statusbar_stub_view);
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(R.string.app_name_title);
        mButtonAppList = (TransColorTextView) findViewById(R.id.app_list_button);
        mButtonPermissionPreference = (TransColorTextView) findViewById(R.id.perms_list_button);
        mButtonAppList.setOnClickListener(mTabClickListener);
        mButtonPermissionPreference.setOnClickListener(mTabClickListener);

        Intent startIntent = getIntent();
        (getWindow().getDecorView()).postDelayed(() -> {
            findViewById(R.id.layout_back).setVisibility(showBackButton(this) ? View.VISIBLE : View.GONE);
        }, 10);
        findViewById(R.id.layout_back).setOnClickListener((v) -> finish());
        // Defaults to 0 when absent; here it is only used in log messages.
        index = startIntent.getIntExtra("Index", 0);
        String launchPackage = startIntent.getStringExtra("package");
        Log.i(TAG, "permission manager from package:" + launchPackage);
        // A launch from the settings package records an extra event before the general start
        // event. Each tracker call has its own try, so one failure does not skip the other.
        if ("com.android.settings".equals(launchPackage)) {
            Log.d(TAG, "start track");
            try {
                ZenderenAnalyticsTracker.trackEvent(TRACK_CATEGORY, TRACK_ACTION_FROM_SETTINGS, " ", 0);
            } catch (Exception e) {
                Log.e(TAG, "ERROR:" + e);
            }
        }
        Log.d(TAG, "track start permission manager");
        try {
            ZenderenAnalyticsTracker.trackEvent(TRACK_CATEGORY, TRACK_ACTION_START, " ", 0);
        } catch (Exception e) {
            Log.e(TAG, "TRACK ERROR:" + e);
        }
        mAppListFragment = new FullAppListFragment(holdData);
        mPermsListFragment = new FullPermsListFragment(holdData);
        Utils.log(TAG, "onCreate " + index);
        Utils.logImportance("onCreate " + index);

        mTabWidget = (TabWidget) findViewById(R.id.tab_widget);
        mTabWidget.setStripEnabled(false);// 隐藏底下的竖杠
        // Only on a phone in landscape does the tab strip get wrap-content width, a fixed height,
        // a left margin and vertical centering.
        if (!ActivityUtil.isPadDevice() && ActivityUtil.isCurrentLandscape(this)) {
            LinearLayout.LayoutParams linerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linerparams.height = (int) getResources().getDimension(R.dimen.tab_height);
            linerparams.setMargins((int) getResources().getDimension(R.dimen.list_margin_left), 0, 0, 0);
            linerparams.gravity = Gravity.CENTER_VERTICAL;
            mTabWidget.setLayoutParams(linerparams);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        color_2 = getApplicationContext().getResources().getColor(R.color.pager_sliding_tab_strip_textcolor_focused);
        tabTextColor = getApplicationContext().getResources().getColor(R.color.button_unselected);
        // Interpolates in ARGB from the focused to the focusing color over 3000 ms. onPageScrolled
        // drives it by setting a play time.
        colorAnimator = ValueAnimator.ofInt(
                getApplicationContext().getResources().getColor(R.color.pager_sliding_tab_strip_textcolor_focused),
                getApplicationContext().getResources().getColor(R.color.pager_sliding_tab_strip_textcolor_focusing));
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(3000);
        colorAnimator.addUpdateListener(this);

        mTabWidget.setCurrentTab(0);
        Utils.logImportance("onCreate SUCCESS");
    }

    /**
     * check if the show back button needed.
     * 
     * @return true if show back button is needed, otherwise return false.
     */
    private boolean showBackButton(Activity activity) {
        // Extra defaults to 1, which means show. A value of 0 shows the button only when the
        // activity is not embedded in a split. A null intent is treated like 0. Any other value
        // shows it.
        Intent intent = getIntent();
        if (intent != null) {
            int showBackButton = intent.getIntExtra("extra_show_back_button", 1);
            if (showBackButton == 0) {
                return !SplitController.getInstance()
                    .isActivityEmbedded(activity);
            }
        } else {
            return !SplitController.getInstance()
                    .isActivityEmbedded(activity);
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent is checked against the main switch again, and the activity closes if the
        // check fails.
        if (!Utils.checkMainSwitch(this, intent)) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.log(TAG, "onRestart " + index);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.log(TAG, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.log(TAG, "onResume " + index);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.log(TAG, "onPause " + index);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(TAG, "onStop " + index);
    }

    @Override
    protected void onDestroy() {
        Utils.log(TAG, "onDestroy " + index);
        // Clears listeners and drops the label references before the base teardown.
        if (mButtonAppList != null) {
            mButtonAppList.setOnClickListener(null);
            mButtonAppList = null;
        }
        if (mButtonPermissionPreference != null) {
            mButtonPermissionPreference.setOnClickListener(null);
            mButtonPermissionPreference = null;
        }
        super.onDestroy();
        // Set after every destroy, including one where onCreate finished early.
        AppInfoData.needFresh = true;
        LogUtil.d(TAG, "set needFresh = true");
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the drag and positionOffset runs from 0 to 1
            // toward the next page.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            oldPage = position;
            mState = State.SCROLL;
            for (int i = 0; i < mTabCount; i++) {
                View v = mTabWidget.getChildAt(i);
                if (v instanceof TransColorTextView) {
                    TransColorTextView ttv = (TransColorTextView) v;
                    // The default color is applied first so that setTranslateData, called next,
                    // captures it as the unfilled color.
                    ttv.setTextColor(getColor(R.color.tab_default_color));
                    if (i == oldPage) {
                        // Triangle curve that peaks mid-drag: offset 0.25 gives 0.5 (1500 ms), 0.5
                        // gives 1 (3000 ms), and 0.75 gives 0.5 again.
                        float progress = positionOffset > 0.5 ? 1 - positionOffset : positionOffset;
                        progress *= 2;
                        colorAnimator.setCurrentPlayTime((long) (3000 * progress));
                        // Both labels' gradients are rebuilt on every callback, whichever child is
                        // being visited. For the left-page child, the app list label recedes, the
                        // permission label fills, and progress is 100 times the offset, truncated,
                        // so 0.4 gives 40.
                        mButtonAppList.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), false);
                        mButtonPermissionPreference.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), true);
                        int progressDate = (int) (100 * positionOffset);
                        ttv.setProgress(progressDate);
                    } else if (i == oldPage + 1) {
                        // The child to the right of the current page gets the opposite fill
                        // directions with the same progress.
                        mButtonAppList.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), true);
                        mButtonPermissionPreference.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), false);
                        int progressDate = (int) (100 * positionOffset);
                        ttv.setProgress(progressDate);
                    } else {
                        mButtonAppList.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), false);
                        mButtonPermissionPreference.setTranslateData(getColor(R.color.button_selected),
                                getColor(R.color.button_selected), true);
                        ttv.setProgress(0);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab widget's selected tab in step with the page the pager settles on.
            mTabWidget.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i(TAG, "onPageScrollStateChanged:" + state);
            // mState is reset to IDLE only when scrolling fully stops; settling keeps SCROLL.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                mState = State.IDLE;
            }
        }
    };

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Stores the ARGB integer produced by the evaluator for the current play time.
        mAnimaColor = (int) animation.getAnimatedValue();
    }
}
