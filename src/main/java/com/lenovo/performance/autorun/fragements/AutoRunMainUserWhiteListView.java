/*
 * Shows the apps on the user whitelist, either as a full page with its own title bar or, in search
 * mode, filtered by a search key. init stores the data source and host fragment and then builds
 * the views, so it must run before onResume, which registers the local broadcast receiver.
 * Broadcasts, key changes, resumes and search results all post message 1 to a main-thread handler.
 * That handler waits until the data source is ready and then refills the adapter. Tapping an
 * item's state button removes that app, after a confirmation dialog for some packages, and
 * mChanged records this for onClickButtonOK and onBackPressed.
 */
package com.lenovo.performance.autorun.fragements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.zenderen.utils.ui.ActivityUtil;

import java.util.HashMap;
import java.util.List;

import zui.app.MessageDialog;
import zui.widget.ListViewX;

public class AutoRunMainUserWhiteListView extends RelativeLayout implements AutoRunBaseViewInterface {

    /**
     * Data source for the list, set by init. The handler checks it for null before reading data.
     */
    private AutoRunDataInterface mUiListener;

    protected ImageView titleBar_set;

    /**
     * 加载进度条
     */
    private LinearLayout mProcessBar;

    //list 
    private ListViewX mList = null;

    /**
     * Created in initView, so it is null until init runs. It is attached to the list only on the
     * handler's first refill.
     */
    private QuickAdapter<AutoRunItem> mAdapter;

    private View mListEmptyView;

    /**
     * 广播接收器
     */
    private FragementUpdateReceiver mFragementUpdateReceiver;

    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Host fragment, used for navigation and search animations. Every use is guarded by a null
     * check.
     */
    private AutoRunBaseFragment mFragment = null;

    /**
     * 是否改变数据
     */
    private boolean mChanged = false;
    
    /**
     * 更新时间戳
     */
    private long mUpdateTime = 0;

    /**
     * 是否是用户搜索模式
     */
    private boolean isSearchMode = false;
    /**
     * Current search key. In search mode an empty key leaves the list cleared, with no data
     * loaded.
     */
    private String mKey = null;
    
    /**
     * 移除前需弹出确认对话框的应用及其提示文字
     */
    private static HashMap<String, Integer> mWarnApp = new HashMap<String, Integer>();
    private ImageView emptyImage;
    static {
        // Maps a package name to the string resource used as the confirmation dialog title.
        // ItemButtonOnClick matches the tapped item's package name exactly against these keys.
        mWarnApp.put("com.syteza.deskclock", R.string.autorun_clock_waring_prompt);
        mWarnApp.put("com.syteza.calendar", R.string.autorun_calendar_waring_prompt);
        mWarnApp.put("com.syteza.zhealthy", R.string.autorun_uhealthy_waring_prompt);
        mWarnApp.put("com.syteza.usercenter", R.string.autorun_ucenter_warning_prompt);
        mWarnApp.put("com.syteza.zroaming", R.string.autorun_zroaming_warning_prompt);
    }

    /**
     * Every matching local broadcast queues one reload 200 ms later. Several broadcasts in quick
     * succession each queue their own message.
     */
    class FragementUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
    }


    /**
     * 处理数据handler
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, and it means "reload the list".
            switch (msg.what) {
                case 1:
                    // Data is ready, so the old items are cleared and the empty view is set, which
                    // the list shows only while the adapter holds no items.
                    if (mUiListener != null && mUiListener.isInitComplete()) {
                        mAdapter.clear();
                        mListEmptyView.setVisibility(View.VISIBLE);
                        mProcessBar.setVisibility(View.GONE);
                        mList.setEmptyView(mListEmptyView);
                        ActivityUtil.startEmptyDataAnimation(emptyImage, R.drawable.no_application, true);
                        List<AutoRunItem> applist = null;
                        if (isSearchMode) {
                            if (TextUtils.isEmpty(mKey)) {
                                // Returning here skips the data fetch, the timestamp update and
                                // super.handleMessage, so the list stays empty until a non-empty
                                // key arrives.
                                return;
                            }
                            applist = mUiListener.getData(10, mKey);
                        } else {
                            applist = mUiListener.getData(10);
                        }
                        mAdapter.addAll(applist);
                        mList.setAdapter(mAdapter);
                        // Time of the last successful fill, which onResume passes to isDataChanged
                        // to decide whether to reload.
                        mUpdateTime = System.currentTimeMillis();
                    } else {
                        // Data is not ready yet, so the progress bar is shown and the check
                        // repeats every 1000 ms. For example, if the data becomes ready 2.5 s
                        // after the first attempt, the checks at 1 s and 2 s fail and the list
                        // fills at 3 s.
                        mListEmptyView.setVisibility(View.GONE);
                        mProcessBar.setVisibility(View.VISIBLE);
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
                    }

                    break;
            }
            super.handleMessage(msg);
        }

    };


    /**
     * Only records the mode. The views, adapter and broadcast manager are built later by init, so
     * lifecycle calls must not come before it.
     */
    public AutoRunMainUserWhiteListView(Context context,final boolean isSearchMode) {
        super(context);
        this.isSearchMode = isSearchMode;
    }


    /**
     * The layout must be inflated before setTitle and the findViewById lookups, because both read
     * views from it.
     */
    private void initView(Context context) {

        mFragementUpdateReceiver = new FragementUpdateReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(context);

        inflate(context, R.layout.autorun_user_white_fragment_layout, this);

        setTitle();

        mProcessBar = (LinearLayout) findViewById(R.id.progress_bar);
        mList = (ListViewX) findViewById(R.id.user_white_list);
        mListEmptyView = findViewById(R.id.empty);
        emptyImage = (ImageView)findViewById(R.id.empty_image);
        int width = (int)getResources().getDimension(R.dimen.empty_page_icon_width);
        int height = (int)getResources().getDimension(R.dimen.empty_page_icon_height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.topMargin = FmActivityUtils.getEmptyIconMarginTop(context, false);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        emptyImage.setLayoutParams(params);
        mAdapter = new QuickAdapter<AutoRunItem>(context, R.layout.autorun_user_whitelist_item,
                false, true, !isSearchMode) {
            @SuppressWarnings("deprecation")
            @Override
            protected void convert(BaseAdapterHelper helper, AutoRunItem item) {
                // An item with no icon gets the unknown-app drawable, decoded again on every bind.
                helper.setImageBitmap(R.id.app_icon, item.getAppIcon() == null ? BitmapFactory
                        .decodeResource(AutoRunMainUserWhiteListView.this.getResources(), R.drawable.unknown_app) : item.getAppIcon());
                helper.setVisible(R.id.head_div, false);//hide
                helper.setText(R.id.app_name, item.getAppLabel());
                // Stores the bind-time position on the state button, where ItemButtonOnClick reads
                // it back as the adapter index.
                helper.setTag(R.id.app_state, Integer.valueOf(helper.getPosition()));
                helper.setOnClickListener(R.id.app_state, new ItemButtonOnClick(helper, item.getPackageName()));
            }

            @Override
            protected View convertLoad(View v, ViewGroup parent) {
                if (v == null) {
                    v = LayoutInflater.from(AutoRunMainUserWhiteListView.this.getContext())
                            .inflate(R.layout.autorun_spec_group_view, parent, false);
                }
                TextView number = (TextView) v.findViewById(R.id.title_number);
                v.findViewById(R.id.line_two).setVisibility(View.GONE);
                number.setText(AutoRunMainUserWhiteListView.this.getContext().getString(R.string.autorun_user_white_prompt));
                return v;
            }

            @Override
            protected View convertSearch(View v, ViewGroup parent, final int position) {
                if (v == null) {
                    v = LayoutInflater.from(AutoRunMainUserWhiteListView.this.getContext())
                            .inflate(R.layout.autorun_spec_search_tag_view, parent, false);
                }
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mFragment != null) {
                            AutoRunSummaryView.startSearchAnimation(true, 4, mFragment,
                                    AutoRunMainUserWhiteListView.this, findViewById(R.id.title), findViewById(R.id.search_hint));
                        }
                    }
                });
                return v;
            }
        };

    }

    /**
     * Search mode hides the whole title bar. Otherwise the title text, the back button and the add
     * button are set up.
     */
    private void setTitle() {
        if (isSearchMode){
            LinearLayout titleBar = (LinearLayout) findViewById(R.id.title);
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar_set = (ImageView) this.findViewById(R.id.fmsafe_title_settings);
            titleBar_set.setImageResource(R.drawable.fmsafe_title_right_options_add_selector);
            titleBar_set.setVisibility(View.VISIBLE);
            TextView title = (TextView) this.findViewById(R.id.fmsafe_title);
            title.setText(R.string.autorun_user_white_list_title);
            ImageView backview = (ImageView) this.findViewById(R.id.fmsafe_title_back);
            backview.setImageResource(R.drawable.fmsafe_titlebar_back_selector);
            backview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back does nothing while the activity-wide search flag is set.
                    if (!AutoRunMainActivity.bSearchStart) {
                        if (mFragment != null) {
                            mFragment.removeThisFragment(false);
                        }
                    }
                }
            });
            titleBar_set.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!AutoRunMainActivity.bSearchStart) {
                        // The add-whitelist fragment opens only when the activity's back stack
                        // holds exactly two entries.
                        if (mFragment != null && mFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 2) {
                            AutoRunAddUserWhiteListFragment addFragment = new AutoRunAddUserWhiteListFragment();
                            mFragment.createNewFragment(addFragment, AutoRunBaseFragment.AnimType.PUSH_UP);
                        }
                    }
                }
            });

            backview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every onResume. The receiver is unregistered only in onDestroy.
     */
    private void regUpdateReceiver() {
        IntentFilter filter = new IntentFilter("com.syteza.safecenter.FRAGMENT_UPDATE_ACTION");
        mLocalBroadcastManager.registerReceiver(mFragementUpdateReceiver, filter);
    }

    /**
     * Holds the bind-time helper and package name for one row's state button.
     */
    class ItemButtonOnClick implements OnClickListener {

        BaseAdapterHelper mHelper;

        String mPkgName;

        public ItemButtonOnClick(BaseAdapterHelper helper, String pkgName) {
            mHelper = helper;
            mPkgName = pkgName;
        }

        @Override
        public void onClick(View view) {
            // 非搜索模式下，搜索进行中时不响应点击
            if (!isSearchMode && AutoRunMainActivity.bSearchStart) {
                return;
            }
            // The tag was set in convert, so it is the row's position when it was last bound.
            final int pos = (Integer)view.getTag();

            // Packages listed in mWarnApp need confirmation before removal. All other packages are
            // removed directly.
            if (mWarnApp.containsKey(mPkgName)) {
                showDialog(pos, mWarnApp.get(mPkgName));
            } else {
                // Posting with zero delay runs the removal on a later main-loop turn instead of
                // inside the click callback.
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        AutoRunItem item = mAdapter.getItem(pos);

                        // Removes the item from both the adapter and the data source, and marks
                        // the view as changed so the host gets 1 from onClickButtonOK.
                        if (item != null) {
                            mAdapter.remove(item);
                            mUiListener.removeUserWhiteListData(item);
                            mChanged = true;
                        }
                    }
                }, 0);
            }
        }

    }

    /**
     * The item at pos is captured when the dialog opens. "Keep" does nothing, and "remove"
     * re-reads pos and deletes only if that slot still holds the same package. For example, if a
     * reload moved another app into pos while the dialog was open, nothing is removed.
     */
    void showDialog(final int pos, int titleId) {
        final AutoRunItem target = mAdapter.getItem(pos);
        new MessageDialog.Builder(getContext()).setTitle(titleId)
                .setPositiveButton(R.string.autorun_keep, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击左键何也不做
                    }
                }).setNeutralButton(R.string.autorun_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.postDelayed(new Runnable() {

                            public void run() {
                                AutoRunItem item = mAdapter.getItem(pos);

                                if (item != null && target != null
                                        && TextUtils.equals(item.getPackageName(), target.getPackageName())) {
                                    mAdapter.remove(item);
                                    mUiListener.removeUserWhiteListData(item);
                                    mChanged = true;
                                }
                            }
                        }, 0);
                    }
                }).show();
    }


    @Override
    public void init(AutoRunDataInterface uiListener,final AutoRunBaseFragment mfragment) {
        mUiListener = uiListener;
        mFragment = mfragment;
        initView(getContext());
    }

    @Override
    public void onSearchTextChanged(String key) {
        // Skips the reload only when both keys are null or empty, except an empty old key with a
        // null new key, which the first clause lets through. For example, old "a" with new "a"
        // still reloads, through the second clause.
        if ((mKey != null && !mKey.equals(key)) || !TextUtils.isEmpty(mKey) || !TextUtils.isEmpty(key)){
            mKey = key;
            // Each change queues its own message, but the handler reads mKey when the message
            // runs, so quick typing always ends with the latest key.
            mHandler.sendEmptyMessageDelayed(1, 0);//get last key data
        }
    }

    @Override
    public void onResume() {
        // Reloads only if the data source reports changes since mUpdateTime. That value is 0 until
        // the first fill.
        if (mUiListener != null && mUiListener.isDataChanged(mUpdateTime)) {
            if (mAdapter != null){
                mAdapter.clear();
            }
            mHandler.sendEmptyMessageDelayed(1, 0);
        }
        regUpdateReceiver();
        // If a search started elsewhere is still running, the search mask is created again over
        // the title.
        if (!isSearchMode && AutoRunMainActivity.bSearchStart) {
            AutoRunSummaryView.createSearchMask(true, this, findViewById(R.id.title));
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending reloads, including the 1000 ms retry loop, so the handler does not touch
        // views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        mLocalBroadcastManager.unregisterReceiver(mFragementUpdateReceiver);
        ActivityUtil.releaseEmptyDataAnimation(emptyImage);
    }

    @Override
    public void sendEmptyMessageDelayed(int type, long delayed) {
        mHandler.sendEmptyMessageDelayed(type, delayed);
    }

    @Override
    public int onClickButtonOK() {
        // Returns 1 once any item has been removed since this view was created, otherwise 0.
        // onBackPressed reports the same value.
        if (mChanged) {
            return 1;
        }
        return 0;
    }

    @Override
    public int onBackPressed() {
        return onClickButtonOK();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When returning from the search screen while the search flag is set, the search animation
        // runs in reverse, but only if both views exist.
        if (requestCode == AutoRunSearchActivity.SEARCH_REQUEST) {
            if (AutoRunMainActivity.bSearchStart) {
                View title = findViewById(R.id.title);
                View searchView = findViewById(R.id.search_hint);
                if (title != null && searchView != null) {
                    AutoRunSummaryView.startSearchAnimation(false, 4, mFragment, this,
                            title, searchView);
                }
                if (resultCode == AutoRunSearchActivity.SEARCH_RESULT_DATA_CHANGED) {
                    if (mAdapter != null) {
                        // The data source reloads first, then the list is cleared and a refill is
                        // queued.
                        mUiListener.reLoadData(false);
                        mAdapter.clear();
                        mHandler.sendEmptyMessageDelayed(1, 0);
                    }
                }
            }
        }
    }

    @Override
    public View getView() {
        // The layout is itself the view handed to the host.
        return this;
    }
}
