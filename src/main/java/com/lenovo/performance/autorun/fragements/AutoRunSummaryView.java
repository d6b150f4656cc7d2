/*
 * Builds the autorun list page, either the full list or search results, and keeps it in step with
 * the data source given to init. Loading runs on the main-thread handler as message 1: it waits,
 * rechecking every second, until the data source reports it is ready, then refills the adapter.
 * onResume, onSearchTextChanged and onActivityResult post that message to reload. Switch changes
 * made by touch are written back through updateData and recorded in mChanged, which the container
 * reads through onClickButtonOK; the static methods run the slide-up search transition and its
 * masks on a given container view.
 */
package com.lenovo.performance.autorun.fragements;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.activitys.AutoRunSearchActivity;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

/**
 * Tab 0 of the autorun screen: the apps that start automatically, each with a switch that allows
 * or blocks its autostart. Also holds the search transition shared by all autorun list views.
 */
public class AutoRunSummaryView extends RelativeLayout implements AutoRunBaseViewInterface {

    /** True while a search open/close animation runs; the listeners set and clear it. */
    public static boolean bAniRunning = false;

    /**
     * Tags let later calls find masks already added to a container with findViewWithTag instead of
     * adding them again.
     */
    private static final String TAG_SEARCH_MASK = "autorun_search_mask";
    private static final String TAG_DARK_MASK = "autorun_dark_mask";
    /**
     * Length of each search slide, in milliseconds.
     */
    private static final int SEARCH_ANIMATION_DURATION = 200;

    private QuickAdapter<AutoRunItem> mAdapter;
    private AutoRunDataInterface mUiListener;
    private AutoRunBaseFragment mFragment = null;

    private ListViewX mList;
    private View mListEmptyView;
    private LinearLayout mProcessBar;
    private ImageView emptyImage;

    /**
     * Set once in the constructor: true for the search results page, which filters by mKey.
     */
    private final boolean isSearchMode;
    private boolean mChanged = false;
    /**
     * Set by a touch on a row's switch and cleared once handled, so only touches count as user
     * changes.
     */
    private boolean isUserClick = false;
    /**
     * Time of the last completed load, passed to isDataChanged in onResume.
     */
    private long mUpdateTime = 0;
    private String mKey = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 1, the load request, is the only message handled.
            if (msg.what != 1) {
                return;
            }
            // Until the data source is ready, the progress bar shows and the message repeats after
            // 1000 ms; a missing data source keeps it polling as well.
            if (mUiListener == null || !mUiListener.isInitComplete()) {
                mListEmptyView.setVisibility(View.GONE);
                mProcessBar.setVisibility(View.VISIBLE);
                mHandler.sendEmptyMessageDelayed(1, 1000);
                return;
            }
            mProcessBar.setVisibility(View.GONE);
            mListEmptyView.setVisibility(View.VISIBLE);
            mList.setEmptyView(mListEmptyView);
            // Cleared first so old rows never mix with the new result.
            mAdapter.clear();

            List<AutoRunItem> datas;
            if (isSearchMode) {
                // Search mode with no key stops here, and the list stays cleared.
                if (TextUtils.isEmpty(mKey)) {
                    return;
                }
                datas = mUiListener.getData(AutoRunDataInterface.TYPE_NORMAL_APP_ALL, mKey);
            } else {
                datas = mUiListener.getData(AutoRunDataInterface.TYPE_NORMAL_APP_ALL);
            }
            // An empty or null result starts the empty-state animation instead of adding rows.
            if (datas == null || datas.isEmpty()) {
                ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
            } else {
                mAdapter.addAll(datas);
            }
            mList.setAdapter(mAdapter);
            // Stamped only after a full load, not on the early returns above.
            mUpdateTime = System.currentTimeMillis();
        }
    };

    public AutoRunSummaryView(Context context, boolean isSearchMode) {
        super(context);
        this.isSearchMode = isSearchMode;
    }

    /**
     * Runs from init, after the data source and fragment are set, since the adapter's callbacks
     * use them.
     */
    private void initView(Context context) {
        inflate(context, R.layout.autorun_summary_layout, this);
        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);
        mList = (ListViewX) findViewById(R.id.summary_list);
        mListEmptyView = findViewById(R.id.empty);
        emptyImage = (ImageView) findViewById(R.id.empty_image);

        mAdapter = new QuickAdapter<AutoRunItem>(context, R.layout.autorun_list_item_with_checkbox,
                false, false, !isSearchMode) {
            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunItem item) {
                // Apps without an icon get the unknown_app bitmap, decoded each time a row is
                // bound.
                helper.setImageBitmap(R.id.app_icon, item.getAppIcon() == null
                        ? BitmapFactory.decodeResource(getResources(), R.drawable.unknown_app)
                        : item.getAppIcon());
                helper.setText(R.id.app_name, item.getAppLabel());
                helper.setText(R.id.app_state_desc,
                        item.isEnabled() ? "" : getContext().getString(R.string.non_autorun));
                // setChecked below can fire the listener left from the row's previous binding;
                // clearing the flag first makes that call return early.
                isUserClick = false;
                helper.setChecked(R.id.app_state, item.isEnabled());
                // The switch carries its adapter position, which is read back when it changes.
                helper.setTag(R.id.app_state, Integer.valueOf(helper.getPosition()));
                helper.setOnTouchListener(R.id.app_state, new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only a touch on the switch counts as a user change; setChecked above
                        // also fires the listener.
                        isUserClick = true;
                        return false;
                    }
                });
                helper.setOnCheckedChangeListener(R.id.app_state,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Also skips changes on the main page while the search screen is
                                // open.
                                if (!isUserClick || AutoRunMainActivity.bSearchStart && !isSearchMode) {
                                    return;
                                }
                                isUserClick = false;
                                int position = (Integer) buttonView.getTag();
                                // Header positions give null here.
                                AutoRunItem changed = mAdapter.getItem(position);
                                if (changed == null) {
                                    return;
                                }
                                changed.setEnabled(isChecked);
                                // Writes the new state through the data source, then redraws the
                                // row and marks the page as changed.
                                mUiListener.updateData(changed, AutoRunDataInterface.TYPE_NORMAL_APP);
                                mAdapter.set(position, changed, true);
                                mChanged = true;
                            }
                        });
            }

            @Override
            protected View convertSearch(View convertView, ViewGroup parent, int position) {
                // A recycled search row is reused; otherwise the tag row is inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.autorun_spec_search_tag_view, parent, false);
                }
                final View hint = convertView;
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens search only when the page has a fragment and no search has already
                        // started.
                        if (mFragment != null && !AutoRunMainActivity.bSearchStart) {
                            startSearchAnimationMine(true, AutoRunSearchActivity.VIEW_ID_SUMMARY_VIEW,
                                    mFragment, hint);
                        }
                    }
                });
                return convertView;
            }

            @Override
            protected View convertLoad(View convertView, ViewGroup parent) {
                return null;
            }
        };
    }

    /** The title-bar settings button: the list of apps always allowed to autostart. */
    public void clickSetting() {
        if (mFragment != null) {
            mFragment.createNewFragment(new AutoRunMainUserWhiteListFragment(),
                    AutoRunBaseFragment.AnimType.DEFAULT);
        }
    }

    /** The title-bar menu's "turn all off": blocks the autostart of every app in the list. */
    public void clickMore() {
        if (mAdapter == null) {
            return;
        }
        List<AutoRunItem> datas = new ArrayList<>();
        // Walks every adapter position; header rows give null items and are skipped, so only apps
        // are switched off.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            AutoRunItem item = mAdapter.getItem(i);
            if (item != null) {
                item.setEnabled(false);
                datas.add(item);
            }
        }
        // Items are changed in place, so a redraw is enough to show the switches off before the
        // data source is told.
        mAdapter.notifyDataSetChanged();
        mUiListener.closeAllNormal(datas);
        mChanged = true;
    }

    public void viewLazyLoad() {
        // Runs only when the adapter exists and holds no rows.
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
        }
    }

    @Override
    public void init(AutoRunDataInterface interf, AutoRunBaseFragment fragment) {
        mUiListener = interf;
        mFragment = fragment;
        initView(getContext());
    }

    @Override
    public void onResume() {
        // Reloads only when the data changed after the last load time; the delay of 0 queues the
        // load behind current main-thread work.
        if (mUiListener != null && mUiListener.isDataChanged(mUpdateTime)) {
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
        // On the main page while search is active, the masks are shown again on the tab fragment's
        // view.
        if (!isSearchMode && AutoRunMainActivity.bSearchStart && mFragment != null
                && mFragment.getParentFragment() != null && mFragment.getParentFragment().getView() != null) {
            createSearchMask(true, (ViewGroup) mFragment.getParentFragment().getView(),
                    mFragment.getParentFragment().getView().findViewById(R.id.title));
        }
    }

    @Override
    public void onSearchTextChanged(String key) {
        // TextUtils.equals treats two nulls as equal, so repeating the same key posts no reload.
        if (!TextUtils.equals(mKey, key)) {
            mKey = key;
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
    }

    @Override
    public void sendEmptyMessageDelayed(int message, long time) {
        mHandler.sendEmptyMessageDelayed(message, time);
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, which also ends the one-second wait loop.
        mHandler.removeCallbacksAndMessages(null);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int onClickButtonOK() {
        // 1 when any switch was changed on this page, else 0; a back press reports the same value.
        return mChanged ? 1 : 0;
    }

    @Override
    public int onBackPressed() {
        return onClickButtonOK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SEARCH_REQUEST is the request code of the search activity (AutoRunSearchStartListener).
        if (requestCode == AutoRunSearchActivity.SEARCH_REQUEST && AutoRunMainActivity.bSearchStart && mFragment != null) {
            // Closes the search transition, using the first visible list row as the hint view, or
            // this page when the list shows no rows.
            startSearchAnimationMine(false, AutoRunSearchActivity.VIEW_ID_SUMMARY_VIEW, mFragment,
                    mList.getChildCount() > 0 ? mList.getChildAt(0) : this);
            // Only a result that marks the data as changed makes the data source reload and the
            // list refill.
            if (resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED && mAdapter != null) {
                mUiListener.reLoadData(false);
                mAdapter.clear();
                mHandler.sendEmptyMessageDelayed(1, 0);
            }
        }
    }

    /**
     * Shows (or hides) the search bar mask and the dark mask over base, adding them on first use.
     */
    public static void createSearchMask(boolean show, ViewGroup base, View title) {
        LinearLayout searchMask = getSearchMask(base);
        // Looked up after getSearchMask, which adds both masks together, so it exists whenever the
        // search mask does.
        View darkMask = base.findViewWithTag(TAG_DARK_MASK);
        int visibility = show ? View.VISIBLE : View.GONE;
        searchMask.setVisibility(visibility);
        darkMask.setVisibility(visibility);
        // The title is made INVISIBLE, not GONE, so the views below it keep their place.
        if (title != null) {
            title.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private static LinearLayout getSearchMask(ViewGroup base) {
        LinearLayout searchMask = (LinearLayout) base.findViewWithTag(TAG_SEARCH_MASK);
        // On first use for this container, the dark mask is added before the search mask, so the
        // search mask is drawn above it.
        if (searchMask == null) {
            View darkMask = new View(base.getContext());
            darkMask.setTag(TAG_DARK_MASK);
            darkMask.setBackgroundColor(0x66000000);
            darkMask.setVisibility(View.GONE);
            base.addView(darkMask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            searchMask = (LinearLayout) LayoutInflater.from(base.getContext())
                    .inflate(R.layout.autorun_search_mask, base, false);
            searchMask.setTag(TAG_SEARCH_MASK);
            searchMask.setVisibility(View.GONE);
            base.addView(searchMask);
        }
        return searchMask;
    }

    /**
     * Opening (start true): slides base up over its title and then opens the search activity for
     * view viewId. Closing: slides base back and hides the masks.
     */
    public static void startSearchAnimation(boolean start, int viewId, AutoRunBaseFragment fragment,
            View view, View title, View hint) {
        // A running transition, or a view that is not a container, makes this call do nothing.
        if (bAniRunning || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup base = (ViewGroup) view;
        LinearLayout searchMask = getSearchMask(base);
        View darkMask = base.findViewWithTag(TAG_DARK_MASK);
        // Opening moves base up by the title's height: a 56 px title gives translationY from 0 to
        // -56, and with no title base does not move.
        float shift = title != null ? -title.getHeight() : 0f;
        ObjectAnimator animator;
        if (start) {
            animator = ObjectAnimator.ofFloat(base, "translationY", 0f, shift);
            animator.addListener(new AutoRunSearchStartListener(searchMask, darkMask,
                    base.getContext(), base, title, fragment, viewId));
        } else {
            // Closing starts from wherever base is now, so a partly moved base also returns to 0.
            animator = ObjectAnimator.ofFloat(base, "translationY", base.getTranslationY(), 0f);
            // With no hint view, the search mask stands in for it.
            animator.addListener(new AutoRunSearchEndListener(searchMask,
                    hint != null ? hint : searchMask, darkMask, base));
        }
        animator.setDuration(SEARCH_ANIMATION_DURATION);
        animator.start();
    }

    /**
     * The same transition for a page of the tab fragment: it runs on the tab fragment's view and
     * title.
     */
    public static void startSearchAnimationMine(boolean start, int viewId, AutoRunBaseFragment fragment,
            View hint) {
        Fragment parent = fragment.getParentFragment();
        // Without a parent fragment the fragment's own view is the base; a view not yet created
        // ends the call.
        View base = parent != null ? parent.getView() : fragment.getView();
        if (base == null) {
            return;
        }
        startSearchAnimation(start, viewId, fragment, base, base.findViewById(R.id.title), hint);
    }
}
