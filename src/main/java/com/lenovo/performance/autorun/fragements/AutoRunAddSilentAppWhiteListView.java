/*
 * Shows a checkable list of apps taken from an AutoRunDataInterface and, on confirmation, passes
 * the checked items to its addSilentAppWhiteListData. init must run first: it stores the listener
 * and the fragment and then builds the views, so that setTitle and the status bar setup can reach
 * the fragment. All loading goes through message 1 on a main-looper handler, which onResume,
 * search text changes, search results and outside callers of sendEmptyMessageDelayed can trigger.
 * Each reload clears mCheckData and mCheckCount. In search mode the title bar is hidden and the
 * list is filtered by mKey, while the static AutoRunMainActivity.bSearchStart flag blocks the
 * title buttons during a search.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import zui.widget.ListViewX;

public class AutoRunAddSilentAppWhiteListView extends RelativeLayout implements AutoRunBaseViewInterface {
    private static final String TAG = "AutoRunAddSilentAppWhiteListView";
    private ListViewX mList = null;
    private View mListEmptyView = null;
    private ImageView emptyImage = null;
    private QuickAdapter<AutoRunItem> mAdapter = null;
    /**
     * Stays null until init is called; the done button and onClickButtonOK dereference it without
     * a check.
     */
    private AutoRunDataInterface mUiListener = null;
    /**
     * Items the user has checked; convert reads it to set each row's checkbox, so reused rows show
     * the right state.
     */
    private List<AutoRunItem> mCheckData = new ArrayList<>();
    /**
     * Kept in step with mCheckData by the item click handler and only used to enable the done
     * button; reset to 0 on each reload.
     */
    private int mCheckCount = 0;
    private LinearLayout mProcessBar = null;
    /**
     * Time of the last successful load, passed to isDataChanged in onResume; 0 until the first
     * load finishes.
     */
    private long mUpdateTime = 0;
    private AutoRunBaseFragment mFragment = null;
    private boolean isSearchMode = false;
    /**
     * Search filter; a null or empty key leaves the search-mode list empty.
     */
    private String mKey = null;
    /**
     * Assigned only outside search mode, so every use is guarded by !isSearchMode or a null check.
     */
    private TextView titleBar_set_text;
    protected ImageView titleBar_set;

    public AutoRunAddSilentAppWhiteListView(Context context, boolean isSearch) {
        super(context);
        // No views are built here; init inflates the layout.
        isSearchMode = isSearch;
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.autorun_add_user_white_fragment_layout, this);
        setTitle();
        if (mFragment != null) {
            // Needs mFragment, which is why init sets the fields before calling initView.
            mFragment.setStatusBarHeight(findViewById(R.id.fm_statusbar_stub_view));
        }
        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);
        mList = (ListViewX) findViewById(R.id.user_white_list);
        mListEmptyView = findViewById(R.id.empty);
        emptyImage = (ImageView) findViewById(R.id.empty_image);

        // The empty-page icon takes its size from dimension resources and its top margin from
        // FmActivityUtils, centred horizontally.
        LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        parm.topMargin = FmActivityUtils.getEmptyIconMarginTop(context, false);
        parm.gravity = Gravity.CENTER_HORIZONTAL;
        emptyImage.setLayoutParams(parm);
        ((TextView)findViewById(R.id.empty_text)).setText(R.string.autorun_slient_start_app_list_null);
        // The last constructor flag is true only outside search mode; convertLoad returns no view.
        mAdapter = new QuickAdapter<AutoRunItem>(getContext(), R.layout.autorun_add_user_whitelist_item, false, false, !isSearchMode) {
            @Override
            protected View convertLoad(View convertView, ViewGroup parent) {
                return null;
            }

            @Override
            protected View convertSearch(View convertView, ViewGroup parent, int position) {
                // Inflates the search tag row only when no recycled view is passed in; the click
                // listener is set again on every call.
                if (convertView == null) {
                    convertView = LayoutInflater.from(AutoRunAddSilentAppWhiteListView.this.getContext()).inflate(R.layout.autorun_spec_search_tag_view, parent, false);
                }
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFragment != null) {
                            // Opens the search animation from this view's title and search hint,
                            // and only when a fragment is attached.
                            AutoRunSummaryView.startSearchAnimation(true, 5, mFragment,
                                    AutoRunAddSilentAppWhiteListView.this, findViewById(R.id.title), findViewById(R.id.search_hint));
                        }
                    }
                });
                return convertView;
            }

            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunItem item) {
                // Falls back to the unknown_app drawable when the item has no icon.
                helper.setImageBitmap(R.id.app_icon, item.getAppIcon() == null ? BitmapFactory.decodeResource(getResources(),R.drawable.unknown_app) : item.getAppIcon());
                helper.setText(R.id.app_name, item.getAppLabel());
                if (mCheckData.contains(item)) {
                    helper.setChecked(R.id.select_all, true);
                } else {
                    helper.setChecked(R.id.select_all, false);
                }
            }
        };

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without the select_all checkbox ignore the click, so the selection and
                // count stay unchanged.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_all);
                if (checkBox != null) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // Uses the adapter item at the clicked position, so the object removed
                        // from or added to mCheckData is the same one convert checks with
                        // contains.
                        mCheckData.remove(mAdapter.getItem(position));
                        mCheckCount--;
                    } else {
                        checkBox.setChecked(true);
                        mCheckData.add(mAdapter.getItem(position));
                        mCheckCount++;
                    }
                    // The done button is enabled only while the count is above zero; for example,
                    // checking two apps and unchecking one leaves 1, so it stays enabled.
                    if (!isSearchMode) {
                        if (mCheckCount > 0) {
                            titleBar_set_text.setEnabled(true);
                        } else {
                            titleBar_set_text.setEnabled(false);
                        }
                    }
                }
            }
        });
    }

    private void setTitle() {
        // Search mode hides the whole title bar, so titleBar_set_text is never assigned there.
        if (isSearchMode) {
            LinearLayout title = (LinearLayout) findViewById(R.id.title);
            title.setVisibility(View.GONE);
        } else {
            titleBar_set = (ImageView) findViewById(R.id.fmsafe_title_settings);
            titleBar_set.setVisibility(View.GONE);
            TextView titleView = (TextView) findViewById(R.id.fmsafe_title);
            titleView.setText(R.string.autorun_add_slient_app_whitelist);
            ImageView back = (ImageView) findViewById(R.id.fmsafe_title_back);
            back.setImageResource(R.drawable.fmsafe_titlebar_cancel_selector);
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored while a search is in progress.
                    if (AutoRunMainActivity.bSearchStart) {
                        return;
                    }
                    if (mFragment != null) {
                        // Cancel closes the fragment without passing the selection anywhere.
                        mFragment.removeThisFragment(true);
                    }
                }
            });

            titleBar_set_text = (TextView) findViewById(R.id.fmsafe_title_settings_text_style);
            titleBar_set_text.setVisibility(View.VISIBLE);
            titleBar_set_text.setText(R.string.accelerate_finished);
            titleBar_set_text.setEnabled(false);
            titleBar_set_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AutoRunMainActivity.bSearchStart) {
                        return;
                    }
                    // Hands over the whole selection, records one tracking event for each package,
                    // and then closes the fragment.
                    mUiListener.addSilentAppWhiteListData(mCheckData);
                    for (int i = 0; i < mCheckData.size(); i++) {
                        AutoRunItem pkgObj = mCheckData.get(i);
                        EventTrackerUtils.trackZSC146Event(mList.getContext(), 1, pkgObj.getPackageName());
                    }
                    if (mFragment != null) {
                        mFragment.removeThisFragment(true);
                    }
                }
            });
        }
    }

    @Override
    public void init(AutoRunDataInterface mUiListener, AutoRunBaseFragment mFragment) {
        // The fields must be set before initView because setTitle and the status bar setup read
        // mFragment.
        this.mUiListener = mUiListener;
        this.mFragment = mFragment;
        initView(getContext());
    }

    // Message 1 reloads the list; while data is not ready it retries every second.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Until the listener reports that initialisation is complete, the else branch
                // shows the progress bar and posts message 1 again after 1000 ms.
                if (mUiListener != null && mUiListener.isInitComplete()) {
                    // Every reload drops the old rows and the whole selection and disables the
                    // done button, because the new item objects may not match the old ones.
                    mAdapter.clear();
                    mCheckData.clear();
                    mCheckCount = 0;
                    if (!isSearchMode && titleBar_set_text != null) {
                        titleBar_set_text.setEnabled(false);
                    }
                    mListEmptyView.setVisibility(View.VISIBLE);
                    mProcessBar.setVisibility(View.GONE);
                    // The empty view appears whenever the adapter ends up with no rows.
                    mList.setEmptyView(mListEmptyView);
                    ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
                    List<AutoRunItem> datas = null;
                    if (isSearchMode) {
                        // With an empty key the method returns after clearing, so the list stays
                        // empty and mUpdateTime is not updated.
                        if(TextUtils.isEmpty(mKey)){
                            return;
                        }
                        // The same data category is requested in both modes; search mode also
                        // passes the key.
                        datas = mUiListener.getData(13, mKey);
                    } else {
                        datas = mUiListener.getData(13);
                    }
                    mAdapter.addAll(datas);
                    mList.setAdapter(mAdapter);
                    // Recorded only after a real load, so onResume compares against the last
                    // completed load.
                    mUpdateTime = System.currentTimeMillis();
                } else {
                    mListEmptyView.setVisibility(View.GONE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    ActivityUtil.releaseEmptyDataAnimation(emptyImage);
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Asks the listener whether data changed since mUpdateTime and, if so, clears the rows and
        // schedules an immediate reload.
        if (mUiListener != null && mUiListener.isDataChanged(mUpdateTime)) {
            if(mAdapter != null){
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
        // Recreates the search mask over the title when the view resumes while a search is still
        // in progress.
        if (!isSearchMode && AutoRunMainActivity.bSearchStart) {
            AutoRunSummaryView.createSearchMask(true, AutoRunAddSilentAppWhiteListView.this,findViewById(R.id.title));
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending message, including the one-second retry, so no reload runs after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    @Override
    public void sendEmptyMessageDelayed(int Update, long millis) {
        // Forwards any message code, but the handler only acts on code 1.
        mHandler.sendEmptyMessageDelayed(Update, millis);
    }

    @Override
    public int onClickButtonOK() {
        // Returns 1 when there was a selection to hand over and 0 otherwise; unlike the done
        // button it neither tracks events nor closes the fragment.
        if (mCheckData.size() > 0) {
            mUiListener.addSilentAppWhiteListData(mCheckData);
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int onBackPressed() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onSearchTextChanged(String text) {
        // Skips a reload, for example, when the key is null and the text is empty; a repeated
        // non-empty key such as "a" followed by "a" still reloads because the second clause holds.
        if((mKey != null && !mKey.equals(text)) || (!TextUtils.isEmpty(mKey)) || (!TextUtils.isEmpty(text))){
            mKey = text;
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search request is handled, and only while a search is in progress; the reverse
        // animation runs when both views exist.
        if (requestCode == AutoRunSearchActivity.SEARCH_REQUEST) {
            if (AutoRunMainActivity.bSearchStart) {
                View title = findViewById(R.id.title);
                View search = findViewById(R.id.search_hint);
                if (title != null && search != null) {
                    AutoRunSummaryView.startSearchAnimation(false, 5, mFragment, AutoRunAddSilentAppWhiteListView.this, title, search);
                }
                if (resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED) {
                    // mAdapter is non-null only after init, so data changed by the search is
                    // reloaded from the listener and re-queried only on an initialised view.
                    if (mAdapter != null) {
                        mUiListener.reLoadData(false);
                        mAdapter.clear();
                        mHandler.sendEmptyMessageDelayed(1, 0);
                    }
                }
            }
        }
    }
}
