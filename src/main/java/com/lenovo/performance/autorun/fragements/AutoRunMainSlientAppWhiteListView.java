/*
 * Shows the apps on the silent-start whitelist, either as a full page with a title bar or, in
 * search mode, without the title and filtered by a search key. Every refresh goes through message
 * 1 on a main-looper handler, posted by onResume, search text changes, the local update broadcast
 * and a changed search result. The handler either fills the adapter from the data interface or
 * shows progress and re-posts itself each second until data initialization completes. init must
 * run before the other callbacks, because it stores the listener and fragment and builds the child
 * views, and removing a row sets the flag that onClickButtonOK and onBackPressed report.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import java.util.List;

import zui.widget.ListViewX;

public class AutoRunMainSlientAppWhiteListView  extends RelativeLayout implements AutoRunBaseViewInterface {

    private AutoRunDataInterface mUiListener = null;
    private AutoRunBaseFragment mFragment = null;
    private LinearLayout mProcessBar;
    private ImageView emptyImage = null;
    private ListViewX mList;
    private QuickAdapter<AutoRunItem> mAdapter;
    private View mListEmptyView = null;
    private FragementUpdateReceiver mFragementUpdateReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    protected ImageView titleBar_set;
    /**
     * Set when any row is removed and never cleared here, so onClickButtonOK returns 1 for the
     * rest of this view's life.
     */
    private boolean mChanged = false;
    /**
     * Time of the last successful fill, passed to isDataChanged in onResume to decide whether to
     * reload; it stays 0 until the first fill.
     */
    private long mUpdateTime = 0;
    private boolean isSearchMode = false;
    /**
     * Current search key; in search mode a null or empty key ends the fill right after the list is
     * cleared.
     */
    private String mKey = null;

    /**
     * Only records the mode; the children are built later by init, because setTitle and the
     * adapter flags depend on isSearchMode and the fragment.
     */
    public AutoRunMainSlientAppWhiteListView(Context context, boolean searchMode){
        super(context);
        isSearchMode = searchMode;
    }

    /**
     * Creates the receiver and broadcast manager before inflating, so onResume and onDestroy can
     * use them, then sets up the title, the empty page and the adapter; the adapter is attached to
     * the list only by the handler's fill.
     */
    private void initView(Context context){

        mFragementUpdateReceiver = new FragementUpdateReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);
        inflate(context, R.layout.autorun_user_white_fragment_layout, this);
        setTitle();
        if(mFragment != null){
            mFragment.setStatusBarHeight(findViewById(R.id.fm_statusbar_stub_view));
        }
        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);

        mList = (ListViewX) findViewById(R.id.user_white_list);
        mListEmptyView = findViewById(R.id.empty);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        // getDimension returns pixels as a float, truncated to int here; the icon is then centred
        // horizontally.
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.empty_page_icon_width),
                (int) getResources().getDimension(R.dimen.empty_page_icon_height));
        emptyParams.topMargin = FmActivityUtils.getEmptyIconMarginTop(context, false);
        emptyParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyImage.setLayoutParams(emptyParams);
        ((TextView)findViewById(R.id.empty_text)).setText(R.string.autorun_slient_start_whitelist_null);

        // The last flag is true only outside search mode; the others are fixed.
        mAdapter = new QuickAdapter<AutoRunItem>(context, R.layout.autorun_user_whitelist_item, false,true,
                !isSearchMode){
            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunItem item) {
                Bitmap bitmap = item.getAppIcon();
                    if (bitmap != null) {
                        helper.setImageBitmap(R.id.app_icon, bitmap);
                    } else {
                        // Apps without an icon fall back to a generic drawable, which is decoded
                        // again on every bind.
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.unknown_app);
                        helper.setImageBitmap(R.id.app_icon, bitmap);
                    }

                helper.setVisible(R.id.head_div, false);
                helper.setText(R.id.app_name, item.getAppLabel());
                // ItemButtonOnClick reads this tag to find the item to remove, so it holds the row
                // position taken at bind time.
                helper.setTag(R.id.app_state, helper.getPosition());
                helper.setOnClickListener(R.id.app_state, new ItemButtonOnClick(helper));
            }

            @Override
            protected View convertLoad(View convertView, ViewGroup parent){
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.autorun_spec_group_view, parent, false);
                }

                TextView tv = (TextView) convertView
                        .findViewById(R.id.title_number);
                View lineView = convertView.findViewById(R.id.line_two);
                lineView.setVisibility(View.GONE);
                tv.setText(getContext().getString(R.string.autorun_user_white_prompt));
                return convertView;
            }

            @Override
            protected View convertSearch(View convertView, ViewGroup parent, int count) {
                View searchView =  null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.autorun_spec_search_tag_view, parent, false);
                    searchView = convertView;
                } else {
                    searchView = convertView;
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         if(mFragment != null){
                             AutoRunSummaryView.startSearchAnimation(true, 3,
                                     mFragment,
                                     AutoRunMainSlientAppWhiteListView.this, findViewById(R.id.title), findViewById(R.id.search_hint));
                         }
                    }
                });
                return searchView;
            }
        };
    }

    /**
     * In search mode the whole title is hidden and titleBar_set stays null, which is why the
     * handler checks isSearchMode before enabling it.
     */
    private void setTitle(){
        if(isSearchMode){
            ((LinearLayout)findViewById(R.id.title)).setVisibility(View.GONE);
        }else{

            titleBar_set = (ImageView) findViewById(R.id.fmsafe_title_settings);
            titleBar_set.setImageResource(R.drawable.fmsafe_title_right_options_add_selector);
            titleBar_set.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.fmsafe_title)).setText(R.string.autorun_slient_app_whitelist);
            ImageView back = (ImageView) findViewById(R.id.fmsafe_title_back);
            back.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while the activity's static search flag is set, and when no
                    // fragment is attached.
                    if(!AutoRunMainActivity.bSearchStart && mFragment != null){
                        mFragment.removeThisFragment(false);
                    }
                }
            });
            titleBar_set.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AutoRunMainActivity.bSearchStart && mFragment != null){
                       int level = mFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount();
                       // The add page is pushed only when the back stack holds exactly two
                       // entries; at any other depth the tap does nothing.
                       if(level == 2){
                           mFragment.createNewFragment(new AutoRunAddSilentAppWhiteListFragment(), AutoRunBaseFragment.AnimType.PUSH_UP);
                       }
                    }
                }
            });
            back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered on the local broadcast manager, so only broadcasts sent through
     * LocalBroadcastManager in this process reach the receiver.
     */
    private void regUpdateReceiver(){
        IntentFilter filter = new IntentFilter(
                "com.syteza.safecenter.FRAGMENT_UPDATE_ACTION");
        mLocalBroadcastManager.registerReceiver(mFragementUpdateReceiver, filter);
    }

    @Override
    public void init(AutoRunDataInterface listener, AutoRunBaseFragment fm) {
        mUiListener = listener;
        mFragment = fm;
        initView(getContext());
    }

    @Override
    public void onSearchTextChanged(String key){
        // A reload is queued whenever the old or the new key is non-empty, so 'ab' to 'ab' still
        // reloads; null to '' does not, while '' to null does.
        if(mKey != null && !mKey.equals(key) || !TextUtils.isEmpty(mKey) || !TextUtils.isEmpty(key)){
            mKey = key;
            // A zero delay still goes through the main queue, so the fill runs after the current
            // callback returns.
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
    }

    @Override
    public void onResume() {
        // Reload and receiver registration happen only when the data interface reports a change
        // since mUpdateTime.
        if(mUiListener != null && mUiListener.isDataChanged(mUpdateTime)){
            if (mAdapter != null){
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(1, 0);
            regUpdateReceiver();
        }
        // Outside search mode, if a search is already running, the title is masked again on
        // return.
        if(!isSearchMode && AutoRunMainActivity.bSearchStart){
            AutoRunSummaryView.createSearchMask(true,AutoRunMainSlientAppWhiteListView.this, findViewById(R.id.title));
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending fills and posted removals so none of them run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mLocalBroadcastManager.unregisterReceiver(mFragementUpdateReceiver);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    @Override
    public void sendEmptyMessageDelayed(int msgWhat, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(msgWhat,delayMillis);
    }

    @Override
    public int onClickButtonOK() {
        // 1 if any whitelist entry was removed, else 0.
        return mChanged?1:0;
    }

    @Override
    public int onBackPressed() {
        return onClickButtonOK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a return from the search activity while the search flag is set; the reverse
        // search animation runs first.
        if(requestCode == AutoRunSearchActivity.SEARCH_REQUEST && AutoRunMainActivity.bSearchStart){
            View title = findViewById(R.id.title);
            View mask = findViewById(R.id.search_hint);
            if(title != null && mask != null){
                AutoRunSummaryView.startSearchAnimation(false,  3, mFragment, this, title,mask);
            }
            if(resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED){
                if(mAdapter != null){
                    // Data is reloaded from the listener before the list is cleared and the fill
                    // re-posted, and only once the adapter exists.
                    mUiListener.reLoadData(false);
                    mAdapter.clear();
                    mHandler.sendEmptyMessageDelayed(1,0);
                }
            }
        }
    }

    @Override
    public View getView() {
        return this;
    }

    class FragementUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The 200 ms delay is per broadcast, so a burst of broadcasts queues several fills,
            // each clearing and refilling the list.
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * Bound to the main looper so the UI updates run on the UI thread whichever thread posts the
     * message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if(msg.what == 1){
                if(!isSearchMode){
                    titleBar_set.setEnabled(true);
                }
                // With data ready, the list is cleared, the empty view attached and animated, then
                // items of type 12 are fetched, by key in search mode.
                if(mUiListener != null && mUiListener.isInitComplete()){
                    mAdapter.clear();
                    mListEmptyView.setVisibility(View.VISIBLE);
                    mProcessBar.setVisibility(View.GONE);
                    mList.setEmptyView(mListEmptyView);
                    ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
                    List<AutoRunItem> appList = null;
                    if(isSearchMode){
                       if(TextUtils.isEmpty(mKey)){
                           // Returns after clearing, so the list is left with no new data and
                           // mUpdateTime is not updated.
                           return;
                       }
                       appList =  mUiListener.getData(12, mKey);
                    }else{
                       appList =  mUiListener.getData(12);
                    }
                    mAdapter.addAll(appList);
                    mList.setAdapter(mAdapter);
                    // Lets the next onResume skip the reload unless the data changed after this
                    // fill.
                    mUpdateTime = System.currentTimeMillis();
                }else{
                    // data not ready yet: show progress and poll again
                    mListEmptyView.setVisibility(View.GONE);
                    mProcessBar.setVisibility(View.VISIBLE);
                    // Polls once per second until isInitComplete returns true, releasing the
                    // empty-page animation meanwhile.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    ActivityUtil.releaseEmptyDataAnimation(emptyImage);
                }
            }
        }
    };

    /**
     * Removes the tapped row from both the adapter and the stored whitelist.
     */
    class ItemButtonOnClick implements View.OnClickListener {

        BaseAdapterHelper mHelper;

        public ItemButtonOnClick(BaseAdapterHelper helper) {
            this.mHelper = helper;
        }

        @Override
        public void onClick(View v) {
            // Ignored when a search runs over the full page; a search-mode view still accepts
            // taps.
            if(!isSearchMode && AutoRunMainActivity.bSearchStart){
                return;
            }
            final int pos = (int) v.getTag();
                // Posting the removal lets the adapter change after the click dispatch ends, and
                // onDestroy cancels it if it is still pending.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        AutoRunItem item = mAdapter.getItem(pos);
                        if (item != null) {
                            mAdapter.remove(item);
                            mUiListener.removeSilentAppWhiteListData(item);
                            mChanged = true;
                            // Records the removal with the app's package name for analytics.
                            EventTrackerUtils.trackZSC146Event(mList.getContext(), 2, item.getPackageName());
                        }

                    }
                }, 0);
        }
    }
}
