/*
 * Shows the list of apps with their silent-start switches, either as a full screen with a title
 * bar or, in search mode, as a filtered result list without one. Data comes from an
 * AutoRunDataInterface set in init and is read with type 3. The main-thread handler's message 1
 * refills the adapter, polling once a second until the data source reports init complete. Switch
 * toggles and the turn-all-off action write back through the same interface and set mChanged,
 * which onClickButtonOK reports. The static AutoRunMainActivity.bSearchStart flag blocks title
 * actions and main-list toggles while search is open.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.activitys.AutoRunSearchActivity;
import com.lenovo.performance.autorun.adapter.BaseAdapterHelper;
import com.lenovo.performance.autorun.adapter.QuickAdapter;
import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;
import com.lenovo.performancecenter.performance.FmActivityUtils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

import zui.app.FloatDialog;
import zui.app.MessageDialog;
import zui.widget.ListViewX;

/**
 * 自动运行管理界面
 */
public class AutoRunSilentStartAppView extends RelativeLayout implements
        AutoRunBaseViewInterface, View.OnClickListener {

    private final static String TAG = "AutoRunSilentStartAppView";

    /**
     * Built in initView, so it is null until init runs; it holds the shown rows and supplies the
     * positions and items that the switch listener and disconnectAll read back.
     */
    private QuickAdapter<AutoRunItem> mAdapter;
    private AutoRunDataInterface mUiListener;

    private ListViewX mList;
    private View mListEmptyView;
    private LinearLayout mProcessBar;

    private ImageView emptyImage;

    private AutoRunBaseFragment mFragment = null;

    /**
     * Set by any switch toggle or by the turn-all-off action and never cleared here;
     * onClickButtonOK reads it.
     */
    private boolean mChanged = false;

    protected ImageView mTitleBarMore;
    protected ImageView titleBar_set;

    /**
     * Time of the last completed fill by message 1; onResume passes it to isDataChanged to decide
     * whether to reload.
     */
    private long mUpdateTime = 0;
    // 仅在用户触摸开关时置位，忽略代码触发的状态变化
    private boolean isUserClick = false;

    /**
     * The last menu shown by showDisableAllDialog, kept so that a new menu can dismiss it first.
     */
    private FloatDialog popupMenu;

    /**
     * Fixed by the constructor; when true the title bar is hidden, data is filtered by mKey, and
     * the title settings enable logic is skipped.
     */
    private boolean isSearchMode = false;

    // 当前查找的key
    private String mKey = null;

    /**
     * Bound to the main looper, so the list and view updates from message 1 run on the UI thread
     * whichever thread posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Until the data source finishes its initial load, the else branch shows the
                // progress bar and posts message 1 again after 1000 ms, so the list is polled each
                // second until data is ready.
                if (mUiListener != null && mUiListener.isInitComplete() == true) {
                    mProcessBar.setVisibility(View.GONE);

                    mListEmptyView.setVisibility(View.VISIBLE);
                    mList.setEmptyView(mListEmptyView);

                    mAdapter.clear();

                    List<AutoRunItem> datas = null;
                    if (isSearchMode) {
                        // In search mode an empty key returns here, after the adapter was cleared,
                        // so an empty query shows the empty view with no rows.
                        if (TextUtils.isEmpty(mKey)) {
                            return;
                        }
                        datas = mUiListener.getData(3, mKey);
                    } else {
                        datas = mUiListener.getData(3);
                    }

                    // The empty-page animation starts only when there is no data; the adapter is
                    // still filled and reattached below.
                    if (datas == null || datas.size() <= 0) {
                        ActivityUtil.startEmptyDataAnimation(emptyImage,
                                R.drawable.no_application, true);
                    }

                    mAdapter.addAll(datas);

                    mList.setAdapter(mAdapter);
                    // Recorded only on a completed fill; onResume compares against it.
                    mUpdateTime = System.currentTimeMillis();

                    if (mFragment != null) {
                        AutoRunTabFragment fragment = null;
                        Fragment parentFragment = mFragment.getParentFragment();
                        // Outside search mode, the parent tab fragment's settings button is
                        // disabled when this list is empty and type 7 also has no items. It is
                        // re-enabled when this list has rows. Both happen only while the tab
                        // fragment's oldPage is 1. An empty list with type 7 items leaves the
                        // button as it is.
                        if (!isSearchMode) {
                            if (mAdapter.getCount() == 0) {
                                if (mUiListener.getDataCount(7) == 0 && parentFragment instanceof AutoRunTabFragment) {
                                    fragment = (AutoRunTabFragment) parentFragment;
                                    if (fragment.oldPage == 1) {
                                        fragment.fmsafe_title_settings.setEnabled(false);
                                    }
                                }
                            } else {
                                if (parentFragment instanceof AutoRunTabFragment) {
                                    fragment = (AutoRunTabFragment) parentFragment;
                                    if (fragment.oldPage == 1) {
                                        fragment.fmsafe_title_settings.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    mListEmptyView.setVisibility(View.GONE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    ActivityUtil.releaseEmptyDataAnimation(emptyImage);
                }
            }
        }
    };


    /**
     * Only records the mode; the layout, views and adapter are built later by init, which must run
     * before any message 1 or list call.
     */
    public AutoRunSilentStartAppView(Context context, boolean isSearchMode) {
        super(context);
        this.isSearchMode = isSearchMode;
    }

    /**
     * Inflates the layout into this view, sets up the title for the mode, sizes and places the
     * empty-page icon, adds a footer row and creates the adapter whose row binding drives the
     * switch logic.
     */
    private void initView(Context context) {
        inflate(context, R.layout.autorun_slient_start_fragment_layout, this);
        setTitle();
        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);
        mList = (ListViewX) findViewById(R.id.slient_start_list);

        mListEmptyView = findViewById(R.id.empty);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.empty_page_icon_width), (int) getResources().getDimension(
                R.dimen.empty_page_icon_height));
        // The top margin depends on whether a title bar is shown, which is the case only outside
        // search mode.
        params.topMargin = FmActivityUtils.getEmptyIconMarginTop(context,
                !isSearchMode);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        emptyImage.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout footview = (LinearLayout) inflater.inflate(
                R.layout.autorun_slient_app_footview, null, false);
        mList.addFooterView(footview);

        mAdapter = new QuickAdapter<AutoRunItem>(context, R.layout.autorun_list_item_with_checkbox,
                false, false, !isSearchMode) {
            @Override
            protected void convert(final BaseAdapterHelper helper, AutoRunItem item) {
                // Cleared before binding so that setChecked below, which can fire the change
                // listener on a recycled row, is ignored; only a touch sets it again.
                isUserClick = false;
                helper.setImageBitmap(
                        R.id.app_icon,
                        item.getAppIcon() == null ? BitmapFactory.decodeResource(AutoRunSilentStartAppView.this.getResources(),
                                R.drawable.unknown_app) : item.getAppIcon());
                helper.setText(R.id.app_name, item.getAppLabel());
                // State 1 means silent start is allowed, shown as the switch on with no
                // description; any other value shows the stopped text with the switch off.
                if (item.getSilentStartState() == 1) {
                    helper.setText(R.id.app_state_desc, "");
                    helper.setChecked(R.id.app_state, true);
                } else {
                    helper.setText(R.id.app_state_desc,
                            AutoRunSilentStartAppView.this.getResources().getString(R.string.autorun_stop_slient_start));
                    helper.setChecked(R.id.app_state, false);
                }

                // Stores the row position as the switch's plain tag and the description view under
                // the app_state_desc key; the change listener reads them back with getTag() and
                // getTag(R.id.app_state_desc).
                helper.setTag(R.id.app_state, Integer.valueOf(helper.getPosition()));
                helper.setTag(R.id.app_state, R.id.app_state_desc, helper.getView(R.id.app_state_desc));

                helper.setOnTouchListener(R.id.app_state, new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the switch still handle the touch and toggle; the
                        // flag only marks the coming change as made by the user.
                        isUserClick = true;
                        return false;
                    }
                });

                helper.setOnCheckedChangeListener(R.id.app_state,
                        new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                // On the main list, toggles are ignored while the search overlay
                                // is open.
                                if (!isSearchMode && AutoRunMainActivity.bSearchStart) {
                                    return;
                                }
                                if (!isUserClick) {
                                    return;
                                } else {
                                    // Consumed here so that a later programmatic change is not
                                    // taken for a user toggle.
                                    isUserClick = false;
                                }
                                int position = (Integer) buttonView.getTag();
                                TextView stateTxt = (TextView) buttonView
                                        .getTag(R.id.app_state_desc);

                                AutoRunItem item = mAdapter.getItem(position);
                                // The new state is flipped from the item's stored value rather
                                // than taken from isChecked, e.g. a stored 1 becomes 0. The switch
                                // position is used only for the text and the tracking event below.
                                if (item.getSilentStartState() == 1) {
                                    item.setSilentStartState(0);
                                } else {
                                    item.setSilentStartState(1);
                                }

                                // Saves the new state through the data interface under type 3,
                                // then puts the same item back at its position.
                                mUiListener.updateData(item, 3);

                                mAdapter.set(position, item, false);

                                if (buttonView.isChecked()) {
                                    stateTxt.setText("");
                                    EventTrackerUtils.trackZSC145Event(mContext, 1, item.getPackageName());
                                } else {
                                    EventTrackerUtils.trackZSC145Event(mContext, 0, item.getPackageName());
                                    stateTxt.setText(AutoRunSilentStartAppView.this.getResources()
                                            .getString(R.string.autorun_stop_slient_start));
                                }
                                mChanged = true;
                            }
                        });
            }

            @Override
            protected View convertSearch(View convertView, ViewGroup parent, int position) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(AutoRunSilentStartAppView.this.getContext()).inflate(
                            R.layout.autorun_spec_search_tag_view, parent, false);
                }

                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFragment != null) {
                            AutoRunSummaryView.startSearchAnimationMine(true, AutoRunSearchActivity.VIEW_ID_SILENT_START_APP,
                                    mFragment, AutoRunSilentStartAppView.this.findViewById(R.id.search_hint));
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

    /**
     * Search mode hides the whole title bar. Otherwise this sets the title text, the whitelist
     * settings icon and the more button, wiring each to onClick, and hides the back button
     * although it still gets a listener.
     */
    private void setTitle() {
        if (isSearchMode) {
            LinearLayout title = (LinearLayout) findViewById(R.id.title);
            title.setVisibility(View.GONE);
        } else {
        titleBar_set = (ImageView) findViewById(R.id.fmsafe_title_settings);
        titleBar_set.setImageResource(R.drawable.autorun_title_whitelist_selector);
        titleBar_set.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.fmsafe_title);
        textView.setText(R.string.autorun_slient_start_app_title);

        ImageView back = (ImageView) findViewById(R.id.fmsafe_title_back);
        back.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
        findViewById(R.id.fmsafe_title_back).setOnClickListener(this);
        titleBar_set.setOnClickListener(this);
        mTitleBarMore = (ImageView) findViewById(R.id.fmsafe_title_more);
        mTitleBarMore.setOnClickListener(this);
        back.setVisibility(View.GONE);
        }
    }

    /**
     * Each title action returns early while search is open, so nothing opens over the search
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fmsafe_title_settings:
                if (AutoRunMainActivity.bSearchStart) {
                    return;
                }
                // Opens the silent-start whitelist as a new fragment; without a fragment the tap
                // does nothing.
                if (mFragment != null) {
                    mFragment.createNewFragment(
                            new AutoRunMainSilentAppWhiteListFragment(),
                            AutoRunBaseFragment.AnimType.DEFAULT);
                }
                break;

            case R.id.fmsafe_title_more:
                if (AutoRunMainActivity.bSearchStart) {
                    return;
                }
                showDisableAllDialog(mTitleBarMore);
                break;
            case R.id.fmsafe_title_back:
                if (AutoRunMainActivity.bSearchStart) {
                    return;
                }
                if (mFragment != null) {
                    mFragment.removeThisFragment(false);
                }
                break;
        }
    }

    /**
     * Shows a one-item menu near the anchor. Choosing the item opens a confirmation dialog whose
     * positive button runs disconnectAll and whose negative button only closes it.
     */
    private void showDisableAllDialog(View anchor) {
        // Any menu still showing is dismissed first, so only one popup exists and popupMenu refers
        // to it.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        popupMenu = new FloatDialog.Builder(getContext())
                .setItems(
                        new CharSequence[]{getResources().getString(
                                R.string.autorun_all_close_slient_start)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (AutoRunMainActivity.bSearchStart) {
                                    return;
                                }

                                new MessageDialog.Builder(getContext())
                                        .setTitle(R.string.autorun_tip)
                                        .setMessage(R.string.autorun_slient_start_close_all_prompt)
                                        .setPositiveButton(R.string.autorun_close_slient_start,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        disconnectAll();
                                                    }
                                                })
                                        .setNegativeButton(
                                                getContext().getString(R.string.rf_cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                popupMenu.dismiss();
                            }
                        }).setShowAsMenuPopup(true)
                .setMaskWindowBackground(new ColorDrawable(Color.argb(0, 0, 0, 0)))
                .create();
        // Takes the anchor's on-screen bounds and shifts them up by their own height before
        // passing them to the popup, e.g. top 100 and bottom 160 become 40 and 100.
        Rect mRect = new Rect();
        anchor.getGlobalVisibleRect(mRect);
        mRect.offset(0, -mRect.height());
        popupMenu.showAtLocation(mRect);
    }

    /**
     * Sets state 0 on every non-null row now in the adapter, which in search mode is only the
     * filtered rows. It then redraws the list, hands the same items to closeAllRelative and marks
     * the view changed.
     */
    private void disconnectAll() {
        List<AutoRunItem> datas = new ArrayList<AutoRunItem>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            AutoRunItem item = mAdapter.getItem(i);
            if (item != null) {
                item.setSilentStartState(0);
                datas.add(item);
            }
        }
        mAdapter.notifyDataSetChanged();
        mUiListener.closeAllRelative(datas);
        mChanged = true;
    }

    public void clickSetting() {
        if (mFragment != null) {
            mFragment.createNewFragment(
                    new AutoRunMainSilentAppWhiteListFragment(),
                    AutoRunBaseFragment.AnimType.DEFAULT);
        }
    }

    /**
     * Turns all rows off at once, without the confirmation dialog that the title menu shows.
     */
    public void clickMore() {
        disconnectAll();
    }

    /**
     * Re-reads the data only to count it, then updates the tab fragment's settings button by the
     * same rule as message 1; the list itself is not refilled, and in search mode nothing changes
     * beyond the read.
     */
    public void updateStatus() {
        if (mUiListener != null) {
            List<AutoRunItem> datas = new ArrayList<AutoRunItem>();
            if (isSearchMode) {
                if (!TextUtils.isEmpty(mKey)) {
                    datas = mUiListener.getData(3, mKey);
                }
            } else {
                datas = mUiListener.getData(3);
            }

            AutoRunTabFragment fragment = null;
            if (mFragment != null) {
                Fragment parentFragment = mFragment.getParentFragment();

                if (!isSearchMode) {
                    if (datas.size() == 0) {
                        if (mUiListener.getDataCount(7) == 0 && parentFragment instanceof AutoRunTabFragment) {
                            fragment = (AutoRunTabFragment) parentFragment;
                            if (fragment.oldPage == 1) {
                                fragment.fmsafe_title_settings.setEnabled(false);
                            }
                        }
                    } else {
                        if (parentFragment instanceof AutoRunTabFragment) {
                            fragment = (AutoRunTabFragment) parentFragment;
                            if (fragment.oldPage == 1) {
                                fragment.fmsafe_title_settings.setEnabled(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called once before the view is used: stores the data source and fragment, then
     * builds the views.
     */
    @Override
    public void init(AutoRunDataInterface uiListener, AutoRunBaseFragment fragment) {
        this.mUiListener = uiListener;
        this.mFragment = fragment;
        initView(getContext());
    }

    @Override
    public void onSearchTextChanged(String key) {
        // Stores the key and schedules an immediate refill. The call is skipped when the old key
        // is null and the new one is empty, or when both are the empty string, e.g. null to ""
        // does nothing while "ab" to "" refills to clear the results.
        if ((mKey != null && !mKey.equals(key)) || !TextUtils.isEmpty(mKey)
                || !TextUtils.isEmpty(key)) {
            mKey = key;
            // 更新列表
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
    }

    @Override
    public void onResume() {
        // Refills only when the data source reports changes after the last fill time; clearing
        // first keeps stale rows off screen until message 1 runs.
        if (mUiListener != null && mUiListener.isDataChanged(mUpdateTime)) {
            if (mAdapter != null) {
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(1, 0);
        }

        // If the page resumes while search is open, the search mask is created again over the
        // parent fragment's view, anchored on its title.
        if (!isSearchMode && AutoRunMainActivity.bSearchStart && mFragment != null
                && mFragment.getParentFragment() != null && mFragment.getParentFragment().getView() != null) {
            AutoRunSummaryView.createSearchMask(true, (ViewGroup) mFragment
                            .getParentFragment().getView(),
                    mFragment.getParentFragment().getView().findViewById(R.id.title)
            );
        }
    }

    /**
     * Starts the empty-page animation when the list has no rows at the moment the hosting page is
     * lazily loaded.
     */
    public void viewLazyLoad() {
        if (mAdapter != null && mAdapter.getCount() <= 0) {
            ActivityUtil.startEmptyDataAnimation(emptyImage,
                    R.drawable.no_application, true);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending messages, including the one-second retry of message 1, so no refill runs
        // after teardown.
        mHandler.removeCallbacksAndMessages(null);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    /**
     * Lets the host post messages, such as 1 to trigger a refill.
     */
    @Override
    public void sendEmptyMessageDelayed(int what, long time) {
        mHandler.sendEmptyMessageDelayed(what, time);
    }

    @Override
    public int onClickButtonOK() {
        // Returns 1 if any silent-start state was changed through this view, else 0.
        if (mChanged) {
            return 1;
        }
        return 0;
    }

    @Override
    public int onBackPressed() {
        // A back press reports the same changed flag as the OK button.
        return onClickButtonOK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SEARCH_REQUEST is the code that AutoRunSearchStartListener uses to launch the search
        // activity.
        if (requestCode == AutoRunSearchActivity.SEARCH_REQUEST && AutoRunMainActivity.bSearchStart) {
            View titleView = findViewById(R.id.title);
            View hintLayout = findViewById(R.id.search_hint);

            // The animation needs all three; a missing title or hint view skips it, but the refill
            // below still happens.
            if (titleView != null &&  hintLayout != null && mFragment != null) {
                AutoRunSummaryView.startSearchAnimationMine(
                        false,
                        AutoRunSearchActivity.VIEW_ID_SILENT_START_APP,
                        mFragment,
                        hintLayout
                );
            }

            // SEARCH_RESULT_DATA_CHANGED: the search changed data, so the source is reloaded and
            // the list refilled.
            if (resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED) {
                // Reloads the source with false, clears the rows and posts message 1 to refill;
                // skipped when init has not yet built the adapter.
                if (mAdapter != null) {
                    mUiListener.reLoadData(false);
                    mAdapter.clear();
                    mHandler.sendEmptyMessageDelayed(1, 0);
                }
            }
        }
    }

    @Override
    public View getView() {
        // This layout is its own content and is returned as is to the hosting fragment.
        return this;
    }
}
