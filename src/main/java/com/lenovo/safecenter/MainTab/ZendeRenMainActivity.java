/*
 * Runs the main screen: onCreate picks a pad-with-Wi-Fi, pad-with-SIM or phone layout, builds the
 * TransactionController and ActionsAgent, binds that layout's views and registers FromReceiver for
 * the whole activity lifetime. Each onResume registers the content observers and mReceiver. It
 * then starts a background thread that rescans device health and posts messages to mHandler, which
 * redraws the memory, space, traffic, autorun and log views and the first function card on the
 * main thread. Function-card buttons move mStatus through wait, processing and finish steps, and
 * mHandler draws the card from that state. The user-agreement dialog is built whenever the window
 * gains focus while a stored preference still asks for it, and onPause and onDestroy undo the
 * registrations.
 */
package com.lenovo.safecenter.MainTab;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanActivity;
import com.lenovo.performancecenter.performance.MemoryAccelerationActivity;
import com.lenovo.privacyspace.activity.VerifySeparatePwdActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.safecenter.Model.ActionsAgent;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.Model.LogsAgent;
import com.lenovo.safecenter.Model.TransactionController;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity;
import com.lenovo.safecenter.main.ui.circle.CircleProgressBar;
import com.lenovo.safecenter.main.ui.fragment.ToolItemBaseFragment;
import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.services.ProcessKiller;
import com.lenovo.safecenter.utils.CommonUtils;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.SimCardUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.OpRecorder.OpRecordInfo;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import zui.app.MessageDialog;

/**
 * One onClick serves every entry view that initView registers. Which of those views exist depends
 * on the layout chosen in onCreate, so each case in onClick only fires for the layout that
 * contains that id.
 */
public class ZendeRenMainActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "ZendeRenMainActivity";

    /**
     * All three actions are registered with the mainui sendbroadcast permission string, so a
     * sender must hold that permission for the broadcast to be delivered.
     * ACTION_START_FROM_DISKCLEAN goes to FromReceiver; the other two go to InterceptCallReceiver.
     */
    private static final String ACTION_KILL_VIRUS_FINISH = "com.lenovo.safecenter.intent.action.ANTIVIRUS_DEAL_COMPLETED";
    private static final String ACTION_START_FROM_DISKCLEAN = "com.lenovo.safecenter.intent.action.START_FROM_DISKCLEAN";
    private static final String ACTION_CALLS_TABLE_ADD_ENTRY = "com.android.server.telecom.intent.action.CALLS_ADD_ENTRY";

    /**
     * Values held in mStatus. onFuntionCardAddItem sets the wait step. buttonClick sets processing
     * for the memory and virus cards, and sets finish for memory. InterceptCallReceiver sets
     * finish for virus. While any of the four finish values is set, the next card click removes
     * that card and returns to STATUS_LOGS.
     */
    private static final int STATUS_LOGS = 0;                     //正常状态
    private static final int STATUS_VIRUS_WAITPROCESS = 1;        //等待开始删除病毒文件
    private static final int STATUS_VIRUS_PROCESSING = 2;         //正在删除病毒文件
    private static final int STATUS_VIRUS_FINISH = 3;             //删除病毒文件完成
    private static final int STATUS_MEMORY_WAITPROCESS = 4;       //等待结束后台进程
    private static final int STATUS_MEMORY_PROCESSING = 5;        //正在结束后台进程
    private static final int STATUS_MEMORY_FINISH = 6;            //结束后台进程完成
    private static final int STATUS_SPACE_WAITPROCESS = 7;        //等待清理空间
    private static final int STATUS_SPACE_PROCESSING = 8;         //正在清理空间
    private static final int STATUS_SPACE_FINISH = 9;             //清理空间完成
    private static final int STATUS_AUTORUN_WAITPROCESS = 10;     //等待优化启动项
    private static final int STATUS_AUTORUN_PROCESSING = 11;      //正在优化启动项
    private static final int STATUS_AUTORUN_FINISH = 12;          //优化启动项完成

    /**
     * Values of Message.what that mHandler dispatches on. Each code is distinct, so one switch in
     * handleMessage can route them; the public ones can also be posted by holders of mHandler such
     * as FunctionCardItemViewHolder.
     */
    private static final int HANDLER_REFRESH_LOG = 3;
    private static final int HANDLER_BOTTOM_NEXT_PAGE = 2;
    public static final int HANDLER_ANIMATION_SWTICH_LOGS = 5;
    private static final int HANDLER_REFRESH_MEMORY = 8;
    private static final int HANDLER_REFRESH_SPACE = 9;
    private static final int HANDLER_REFRESH_TRAFFIC = 6;
    public static final int HANDLER_START_APP_LOCK = 17;

    public static final int HANDLER_START_DEAL_PROMPT = 10;
    public static final int HANDLER_REFRESH_OPTITEM = 15;
    private static final int HANDLER_REFRESH_CIRCLE_ANIMATE = 16;


    /**
     * Milliseconds. onResume schedules memory refreshes at one, two and three times this value
     * (2000, 4000 and 6000 ms). A log refresh retries the space data after one interval while that
     * data is invalid.
     */
    private final int REFRESH_INTERVAL = 2000;           //刷新页面间隔

    private ImageView mTitleAreaBackground;
    private View mTitleAreaView = null;
    private View mMain_EntriesAreaView = null;
    private LinearLayout mLayoutListLog = null;
    private boolean mIsFling = false;             //判断是否在fling状态中
    /**
     * Several lifecycle and input methods return early while this is true. It starts true, but
     * onCreate clears it as its first step inside the try block, and no code in this class sets it
     * back to true.
     */
    private boolean mIsShowUserAgreeLayout = true;

    // 功能卡片处理状态
    private int mStatus = STATUS_LOGS;

    /**
     * Phone-layout views, bound only in the phone branch of initView. On pads they stay null, so
     * every method that touches them first checks isPadWithWifi and isPadWithSim.
     */
    private TextView mTvMemoryNum;
    private TextView mTvMemorySignal;
    private TextView mTvMemoryDesc;
    private ImageView mIvBgCircleMemory;
    private TextView mSpaceContent;
    private TextView mSpaceTip;
    private TextView mTvSpaceContent;
    private TextView mAutoRunTip;
    private TextView mAutoRunTipLandscape;
    private TextView mTvTrafficNum;
    private TextView mTvTrafficDisp;
    private ImageView mVersionImg;
    private TextView mTvAutoRunNum;
    private ContentObserver mCallHarassInterceptObserver;
    private ContentObserver mSlotLeftObserver;

    /**
     * Assigned in onCreate and again in initData, always to this activity. The background threads
     * and observers use it for HealthScanner, preferences and settings access.
     */
    private Context mContext = null;
    private TransactionController mController = null;
    private ActionsAgent mActions = null;
    private LogsAgent mLogsAgent = null;
    /**
     * Both receivers are created once with the activity. mReceiver is registered in onResume and
     * unregistered in onPause; mFromReceiver is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mReceiver = new InterceptCallReceiver();
    private final BroadcastReceiver mFromReceiver = new FromReceiver();
    /**
     * Pad-only progress circles, bound in the pad branch of initView. They are updated in
     * refreshMemoryUI and refreshSpaceUI only while isResume is true.
     */
    private CircleProgressBar barUsedMemory;
    private CircleProgressBar barUsedSpace;
    /**
     * Set when the traffic entry is clicked. The next onResume sends the RELEASE_PROCESS broadcast
     * once and clears the flag.
     */
    private boolean mClickTraffic = false;

    /**
     * Reads the current configuration at each call. initView and the refresh methods use it to
     * choose between the title-area views (landscape) and the entries-area views (portrait).
     */
    private static boolean isLandScape(Context context) {
        int ori = context.getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }

    private ListView mainui_logs = null;
    /**
     * Filled in initView from the fingerprint system feature. Together with the app-lock activity
     * check and the pad flags, it decides whether the default groups or the odyssey groups are
     * shown.
     */
    private boolean mhasFingerPrinter = false;

    private LinearLayout mFunctionCardArea;
    private FunctionCardItemViewHolder mItemViewHolder = null;
    /**
     * The last protocol dialog built by showProtocolDialog. FromReceiver treats a non-null value
     * as a dialog already created, and onDestroy dismisses it.
     */
    MessageDialog dlg = null;
    private RelativeLayout mDefaultContentLayout;
    private TextView functionCardPlaceHolder;
    private TextView logListPlaceHolder;
    private TextView tvAccelerate;
    private TextView tvCleanSpace;
    private TextView tvPrivacyManagement;
    private TextView tvMemoryDetails;
    private TextView tvCleanDetails;
    private LinearLayout linHasLockFg;

    /**
     * Set when privacy_layout is clicked and cleared by the next onResume, after it has sent the
     * RELEASE_PROCESS broadcast once.
     */
    private boolean isClick = false;

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Runs the default save first, then overwrites the entry the fragment host stored under
        // this key. Fragments are therefore not restored from the saved bundle when the activity
        // is recreated.
        super.onSaveInstanceState(bundle);
        // 不保存fragment实例的状态
        if (bundle != null) {
            bundle.putParcelable("android:support:fragments", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "......onCreate");
        // The theme is applied before super.onCreate and before setContentView, so the layout
        // inflated below is styled with it.
        mContext = this;
        ActivityUtil.setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            // Cleared before any setup, so the lifecycle guards on this flag stop returning early
            // for the rest of the activity's life.
            mIsShowUserAgreeLayout = false;
            isResume = false;
            ActivityUtil.configureStatusBarStyle(this);

            // The Wi-Fi pad check runs first, so a device that reports both pad types gets the
            // Wi-Fi layout. Phones fall through to activity_main5.
            if (ActivityUtil.isPadWithWifi()) {
                LogUtil.i(TAG, "This is PAD Wifi version.");
                setContentView(R.layout.activity_main_pad_wifi);
            } else if (ActivityUtil.isPadWithSim()) {
                LogUtil.i(TAG, "This is PAD SIM version.");
                setContentView(R.layout.activity_main_pad_sim);
            } else {
                LogUtil.i(TAG, "This is Phone version.");
                setContentView(R.layout.activity_main5);
            }

            CommonUtils.setStatusBarHeight(this, R.id.main_statusbar);
            //状态栏图标变深色
            ActivityUtil.SetStatusIconDark(this, true);
            // 初始化控件
            init();
            ZendeRenMainAnalyticsTracker.reportEnterFrIcon();
            getServerDomain();

            // Registered here rather than in onResume, so a disk-clean broadcast can reopen the
            // protocol dialog while the activity is paused. onDestroy pairs it with
            // unregisterFromReceiver.
            registerFromReceiver();
        } catch (VerifyError e) {

        }
        // Sits outside the try block, so ProcessKiller starts even when a VerifyError cuts the
        // setup short.
        ProcessKiller.getInstance(this.getApplicationContext()).start();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, for example after returning from another activity.
        // showProtocolDialog itself decides from the stored preference whether a dialog is built.
        if (hasFocus) {
            showProtocolDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 closes this screen whatever the request code was. The request-9 check
        // below still runs on the finishing activity.
        if (resultCode == 1001) {
            ZendeRenMainActivity.this.finish();
        }

        // Request 9 is used by authPass and by the app-lock restart below. RESULT_OK opens
        // AppLockMainActivity again under request 9, so its result also comes back here. Result
        // code 2 restarts authPass.
        if (9 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.applock.ui.AppLockMainActivity"));
                ZendeRenMainActivity.this.startActivityForResult(intent, 9);
            } else if (resultCode == 2) {
                authPass();
            }
        }
    }

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        LogUtil.i(TAG, "onRestart");
        super.onRestart();
        // On phones this restores the full header: the large title is shown and the short title
        // hidden. The expanded scroll view is also reinitialised, so a collapsed header from the
        // last visit does not persist.
        View scrollView2 = findViewById(R.id.zoomlayout);
        if (scrollView2 instanceof ExpandedScrollView) {
            ((ExpandedScrollView) scrollView2).init(this);
        }
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
            View mTitle = findViewById(R.id.title_area_info);
            View minTitle = findViewById(R.id.short_title);
            minTitle.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        LogUtil.i(TAG, "dlg = " + dlg);
        // The dialog is dismissed before super.onDestroy, so it is not left attached to a
        // destroyed window.
        if (dlg != null) {
            dlg.dismiss();
        }

        // When the agreement flag is still set, none of the registrations below happened, so
        // teardown is skipped.
        if (mIsShowUserAgreeLayout == true) {
            super.onDestroy();
            return;
        }

        unregisterObserver();
        unregisterFromReceiver();

        // Drops queued log refreshes, so handleMessage does not rebuild the logs and UI after
        // teardown.
        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_REFRESH_LOG);
        }

        // Tears down the shared scanner obtained through this activity's context; onResume and the
        // receivers call scan on the same instance.
        HealthScanner.getInstance(mContext).destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        if (mIsShowUserAgreeLayout == true) {
            super.onPause();
            return;
        }

        ZenderenAnalyticsTracker.trackPagePause(getClass().getName(), getClass().getName());
        // Pairs with registerObserver and registerReceiver in onResume, so the observers and
        // mReceiver are only active while the screen is in the foreground.
        unregisterObserver();
        unregisterReceiver();
        super.onPause();
    }

    private boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume = " + System.currentTimeMillis());
        // From here on, refreshMemoryUI and refreshSpaceUI may animate the pad progress bars. Only
        // onCreate sets this back to false.
        isResume = true;
        if (mIsShowUserAgreeLayout == true) {
            return;
        }

        // isClick and mClickTraffic are set in onClick before another screen is opened. On return
        // each one triggers the RELEASE_PROCESS broadcast once and is then cleared.
        if (isClick) {
            this.sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"));
            isClick = false;
        }
        // registerObserver unregisters first, so repeated resumes never leave an observer
        // registered twice.
        registerObserver();
        registerReceiver();

        if (mClickTraffic) {
            this.sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"));
            mClickTraffic = false;
        }

        // 新线程中扫描并刷新数据
        new Thread("Main_HealthScanner") {
            @Override
            public void run() {
                HealthScanner.getInstance(mContext).scan();
                mController.getFunctionCardManager().refreshData();
                sendMessageToHandler(HANDLER_REFRESH_LOG, null, mHandler);
                mController.getFunctionCardManager().scanOptItemData();
                sendMessageToHandler(HANDLER_REFRESH_OPTITEM, null, mHandler);

                // Three memory refreshes are queued 2000, 4000 and 6000 ms out. Each one syncs the
                // data, but the handler redraws only when no other HANDLER_REFRESH_MEMORY is
                // pending. The messages at 2 s and 4 s still see later ones queued and skip the
                // redraw, so the view is updated once, at 6 s.
                sendMessageDelayToHandler(HANDLER_REFRESH_MEMORY, null, mHandler, REFRESH_INTERVAL);
                sendMessageDelayToHandler(HANDLER_REFRESH_MEMORY, null, mHandler, 2 * REFRESH_INTERVAL);
                sendMessageDelayToHandler(HANDLER_REFRESH_MEMORY, null, mHandler, 3 * REFRESH_INTERVAL);
                ActivityUtil.refreshWidgetData(mContext);
            }
        }.start();

        LogUtil.d(TAG, "onResume finish " + System.currentTimeMillis());
    }

    @Override
    public void onClick(View view) {
        LogUtil.d(TAG, "onClick mIsFling = " + mIsFling);
        if (mIsShowUserAgreeLayout == true) {
            return;
        }

        // memory_frame is the phone layout's id and memory_layout the pad's; both open memory
        // acceleration. The same pairing applies to space_model and space_clean_layout, which both
        // open disk clean.
        switch (view.getId()) {
            case R.id.memory_frame:
            case R.id.memory_layout:
                mActions.gotoMemoryAccelerate();
                break;
            case R.id.space_clean_layout:
                mActions.gotoDiskClean();
                break;
            case R.id.space_model:
                mActions.gotoDiskClean();
                break;
            case R.id.autorun_model:
                ZendeRenMainAnalyticsTracker.reportEnterH1SSUMan();
                mActions.gotoAutoRunManager();
                break;
            case R.id.traffic_model:
                mActions.gotoTrafficMonitor();
                mClickTraffic = true;
                break;
            // This pad entry sets isClick, so the next onResume sends the RELEASE_PROCESS
            // broadcast; it opens the screen through gotoAccelerate.
            case R.id.privacy_layout:
                isClick = true;
                mActions.gotoAccelerate();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches pass the key to the default handling, so back and other keys behave as in
        // any activity.
        if (mIsShowUserAgreeLayout == true) {
            return super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Receives the call-table and virus-finished actions registered in registerReceiver. It is
     * only registered between onResume and onPause, so broadcasts sent while the activity is
     * paused do not reach it.
     */
    private class InterceptCallReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ACTION_CALLS_TABLE_ADD_ENTRY)) {
                //从系统设置里获得拦截标志位，然后点亮红点
                if (1 == Settings.System.getInt(context.getContentResolver(), "call_intercept_flag", 0)) {
                    mController.getRedPotAgent().showInterceptRedPot();
                    Settings.System.putInt(context.getContentResolver(), "call_intercept_flag", 0);
                }
            }

            // Virus handling finishes here, not in buttonClick. mStatus becomes
            // STATUS_VIRUS_FINISH before the rescan, so the HANDLER_BOTTOM_NEXT_PAGE message
            // posted afterwards takes the virus-finish branch in mHandler.
            if (action.equals(ACTION_KILL_VIRUS_FINISH)) {
                LogUtil.i(TAG, "ACTION_KILL_VIRUS_FINISH");
                mStatus = STATUS_VIRUS_FINISH;
                new Thread("Main_HealthScanner2") {
                    @Override
                    public void run() {
                        HealthScanner.getInstance(mContext).scan();

                        // The card is looked up again after the rescan so the handler receives the
                        // item from the current card list, not the one that was clicked.
                        FunctionItem item = FuncCardManager.findItem(
                                mController.getFunctionCardManager().getFunctionCards(),
                                "virusfiles");
                        sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, item, mHandler);
                    }
                }.start();
            }
        }
    }

    /**
     * Reopens the user-agreement dialog when the disk-clean action arrives, unless a dialog has
     * already been built in this activity.
     */
    private class FromReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            LogUtil.d(TAG, "action = " + action + " dlg = " + dlg);
            if (action.equals(ACTION_START_FROM_DISKCLEAN)) {
                // A non-null dlg means showProtocolDialog already created a dialog, so a second
                // broadcast does not stack another one on top.
                if (dlg != null) {
                    return;
                }
                showProtocolDialog();
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // 初始化数据
        initData();
        // 初始化View
        initView();
    }

    /**
     * Builds two launcher shortcuts, memory acceleration with the accelerate_now extra set to
     * "true" and deep clean, both using ACTION_VIEW intents aimed at activities inside this app.
     * ShortcutManager requires API level 25 or higher.
     */
    private void createShortCuts() {
        ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

        List<ShortcutInfo> mShortInfoList = new ArrayList<ShortcutInfo>();

        Intent memAccelerateIntent = new Intent(mContext, MemoryAccelerationActivity.class);
        memAccelerateIntent.setAction(Intent.ACTION_VIEW);
        memAccelerateIntent.putExtra("accelerate_now", "true");
        ShortcutInfo mAccelerate = new ShortcutInfo.Builder(mContext, "security_mem_accelerate")
                .setShortLabel(getResources().getString(R.string.shortcut_mem_accelerate))
                .setLongLabel(getResources().getString(R.string.shortcut_mem_accelerate))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_vector_shortcuts_mem_accelerate))
                .setIntent(memAccelerateIntent)
                .build();
        mShortInfoList.add(mAccelerate);

        Intent fmCleanIntent = new Intent(mContext, FmDeepCleanActivity.class);
        fmCleanIntent.setAction(Intent.ACTION_VIEW);
        ShortcutInfo mFlCleanManager = new ShortcutInfo.Builder(mContext, "security_fm_clean")
                .setShortLabel(getResources().getString(R.string.shortcut_fm_clean))
                .setLongLabel(getResources().getString(R.string.shortcut_fm_clean))
                .setIcon(Icon.createWithResource(this, R.drawable.ic_vector_shortcuts_cleanzone))
                .setIntent(fmCleanIntent)
                .build();
        mShortInfoList.add(mAccelerate);

        mShortInfoList.add(mFlCleanManager);
        // setDynamicShortcuts replaces every dynamic shortcut the app had published with this
        // list.
        shortcutManager.setDynamicShortcuts(mShortInfoList);
    }

    /**
     * Needs mController and mHandler to exist already, which is why init calls initData first.
     * Each layout binds its own set of views, and the other set stays null.
     */
    private void initView() {
        View scrollLayout = findViewById(R.id.zoomlayout);
        if (scrollLayout instanceof ExpandedScrollView) {
            ((ExpandedScrollView) scrollLayout).init(this);
        }

        mTitleAreaView = findViewById(R.id.title_area);
        mMain_EntriesAreaView = findViewById(R.id.main_entries);
        mLayoutListLog = (LinearLayout) findViewById(R.id.log_list);
        mainui_logs = (ListView) findViewById(R.id.mainui_logs);
        // LogsAgent gets mHandler so it can post the HANDLER_ANIMATION_SWTICH_LOGS fade-in that
        // handleMessage runs on mLayoutListLog.
        mLogsAgent = new LogsAgent(this, mHandler, mainui_logs);

        mainui_logs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mLayoutListLog.setFocusable(false);
        // Phone branch. Memory, space and traffic sit in the title area, and the textual tips sit
        // in the entries area below it.
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
            //=============原始组件
            mTitleAreaBackground = (ImageView) mTitleAreaView.findViewById(R.id.title_area_bg);
            mTitleAreaView.findViewById(R.id.memory_frame).setOnClickListener(this);
            mTvMemoryNum = (TextView) mTitleAreaView.findViewById(R.id.memory_num);
            mTvMemorySignal = (TextView) mTitleAreaView.findViewById(R.id.memory_signal);
            mTvMemoryDesc = (TextView) mTitleAreaView.findViewById(R.id.memory_desc);
            mIvBgCircleMemory = (ImageView) mTitleAreaView.findViewById(R.id.memory_circle);
            mSpaceTip = (TextView) mMain_EntriesAreaView.findViewById(R.id.space_disp);
            mSpaceContent = (TextView) mTitleAreaView.findViewById(R.id.space_content);
            mAutoRunTip = (TextView) mMain_EntriesAreaView.findViewById(R.id.autorun_disp);

            // In landscape the space and autorun entries are inside the title area; in portrait
            // they are inside the entries area. The listener is set on whichever copy this
            // orientation shows.
            if (isLandScape(this)) {
                mTitleAreaView.findViewById(R.id.space_model).setOnClickListener(this);
                mTitleAreaView.findViewById(R.id.autorun_model).setOnClickListener(this);
            } else {
                mMain_EntriesAreaView.findViewById(R.id.space_model).setOnClickListener(this);
                mMain_EntriesAreaView.findViewById(R.id.autorun_model).setOnClickListener(this);
            }

            mTvTrafficNum = (TextView) mTitleAreaView.findViewById(R.id.traffic_num);
            mTvTrafficDisp = (TextView) mTitleAreaView.findViewById(R.id.traffic_disp);

            if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
                mTitleAreaView.findViewById(R.id.traffic_model).setOnClickListener(this);
            }

            mVersionImg = (ImageView) mTitleAreaView.findViewById(R.id.version);
            // A long press on the version image toasts the installed versionName. Lookup failures
            // are only printed.
            mVersionImg.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {

                        PackageManager manager = getApplicationContext().getPackageManager();
                        PackageInfo info = manager.getPackageInfo(getApplicationInfo().packageName, 0);

                        Toast.makeText(ZendeRenMainActivity.this, info.versionName, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning false leaves the long click unconsumed, so other long-click
                    // handling still runs.
                    return false;
                }
            });
        } else {
            //========为Pad定制的组件
            linHasLockFg = (LinearLayout) findViewById(R.id.lin_has_lock_fg);
            // Pad branch. It binds the progress circles, buttons and placeholders that the refresh
            // methods use when either pad flag is set.
            mAutoRunTip = (TextView) findViewById(R.id.autorun_disp);
            functionCardPlaceHolder = (TextView) findViewById(R.id.function_card_place_holder);
            logListPlaceHolder = (TextView) findViewById(R.id.log_list_place_holder);

            barUsedMemory = (CircleProgressBar) findViewById(R.id.bar_used_memory);
            barUsedSpace = (CircleProgressBar) findViewById(R.id.bar_used_space);

            tvAccelerate = (TextView) findViewById(R.id.tv_accelerate);
            tvCleanSpace = (TextView) findViewById(R.id.tv_clean_space);
            tvPrivacyManagement = (TextView) findViewById(R.id.tv_privacy_management);
            tvMemoryDetails = (TextView) findViewById(R.id.tv_memory_details);
            tvCleanDetails = (TextView) findViewById(R.id.tv_clean_details);
            // Shows the log list when LogsAgent reports at least one record and the placeholder
            // when it reports none; an empty list therefore hides the list entirely.
            mLogsAgent.setLogsDataListener(new LogsAgent.LogsDataListener() {
                @Override
                public void logsData(List<OpRecordInfo> list) {
                    if (list.size() > 0) {
                        mLayoutListLog.setVisibility(View.VISIBLE);
                        logListPlaceHolder.setVisibility(View.GONE);
                    } else {
                        mLayoutListLog.setVisibility(View.GONE);
                        logListPlaceHolder.setVisibility(View.VISIBLE);
                    }
                }
            });


            // Initial text until refreshSpaceUI replaces it with real storage data.
            tvCleanDetails.setText(mContext.getResources().getString(R.string.manui_available_space, "0 GB"));

            findViewById(R.id.memory_layout).setOnClickListener(this);
            findViewById(R.id.space_clean_layout).setOnClickListener(this);
            findViewById(R.id.privacy_layout).setOnClickListener(this);
        }

        mFunctionCardArea = (LinearLayout) findViewById(R.id.function_card);

        // In the condition below, && binds tighter than ||, so the default groups stay when the
        // device has fingerprint hardware and the settings app-lock activity exists, or on any
        // pad. Every other phone gets the odyssey groups.
        mhasFingerPrinter = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        // 有指纹且支持应用锁的设备或平板保持默认布局，其余手机切换为另一组布局
        if (mhasFingerPrinter && ReflectUtils.isActivityExistWithoutToast(this, "com.android.settings", MainConst.APP_LOCK_ACTIVITY) || (ActivityUtil.isPadWithWifi() || ActivityUtil.isPadWithSim())) {
            // 保持默认布局
        } else {
            // Each swap has its own try block, so a layout lacking group1 or its odyssey variant,
            // which makes the cast or setVisibility throw, only logs and still lets group2 be
            // swapped.
            try {
                LinearLayout grp1 = (LinearLayout) findViewById(R.id.group1);
                LinearLayout grp1Odyssey = (LinearLayout) findViewById(R.id.group1_odyssey);
                grp1.setVisibility(View.GONE);
                grp1Odyssey.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtil.i(TAG, e.getMessage());
            }
            try {
                LinearLayout grp2 = (LinearLayout) findViewById(R.id.group2);
                LinearLayout grp2Odyssey = (LinearLayout) findViewById(R.id.group2_odyssey);
                grp2.setVisibility(View.GONE);
                grp2Odyssey.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                LogUtil.i(TAG, e.getMessage());
            }
        }

        // Called only after every view field above is assigned, because the refresh methods that
        // ModelDataChangeListener triggers dereference those fields. The card view holder is
        // created afterwards with the same handler and LogsAgent.
        mController.initialize();

        // 初始化功能卡片
        mItemViewHolder = new FunctionCardItemViewHolder(ZendeRenMainActivity.this, mHandler);
        mItemViewHolder.setLogsAgent(mLogsAgent);
    }


    /**
     * Adds the fragment only if it is neither attached nor registered under the tag, so repeated
     * calls add it once. commit is asynchronous, so the fragment appears after the transaction
     * runs.
     */
    private void addFragment(int layoutId, ToolItemBaseFragment fragment, String fragmentTag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (!fragment.isAdded() && fragmentManager.findFragmentByTag(fragmentTag) == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(layoutId, fragment, fragmentTag);
            ft.show(fragment);
            ft.commit();
        }
    }

    /**
     * Creates the controller with a ModelDataChangeListener, which routes data-ready events to the
     * refresh methods. Both observers run their onChange on mHandler, which already exists because
     * field initialisers run before onCreate.
     */
    private void initData() {
        mController = new TransactionController(ZendeRenMainActivity.this, new ModelDataChangeListener());
        mActions = new ActionsAgent(ZendeRenMainActivity.this, mController);
        mCallHarassInterceptObserver = new InterceptCallContentObserver(this, mHandler);
        mSlotLeftObserver = new SlotLeftContentObserver(this, mHandler);
        mContext = this;
    }

    /**
     * A null handler makes the call a no-op. The message is delivered on mHandler's thread, which
     * lets the background threads in this class hand work to the main thread.
     */
    private void sendMessageToHandler(int what, Object obj, Handler handler) {
        if (handler == null) return;
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Same as sendMessageToHandler, but queued delayTime milliseconds ahead. Each call queues its
     * own message, so repeated calls stack up.
     */
    private void sendMessageDelayToHandler(int what, Object obj, Handler handler, long delayTime) {
        if (handler == null) return;
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessageDelayed(message, delayTime);
    }

    /**
     * A separate password takes precedence over lock-screen verification. Lock-screen verification
     * is used only when the lock type is nonzero, the sp_lockscreen_unlock preference is on and no
     * separate password exists. With neither option available, the unlock-method chooser opens
     * under request 7.
     */
    private void authPass() {
        int lockType = UnlockUtils.isLockPatternPasswdType(mContext);
        boolean unlock = false;
        if (lockType != 0) {
            unlock = true;
        }
        boolean odysseyEnable = LenovoSharePrefsUtils.getBoolean(mContext, "sp_lockscreen_unlock", false);
        // Example: with lock type 2, the preference on and no separate password, the inner first
        // branch runs the lock-screen check under request 9. If a separate password exists, the
        // else-if runs instead, whatever the lock settings.
        if ((unlock && odysseyEnable) || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
            if (unlock && odysseyEnable && !SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                UnlockUtils.startLockScreenVerification(ZendeRenMainActivity.this, 9, 3);
            } else if (SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                Intent verifySeparatePwdIntent = new Intent(mContext, VerifySeparatePwdActivity.class);
                verifySeparatePwdIntent.putExtra("verify_title", 3);
                startActivityForResult(verifySeparatePwdIntent, 9);
            }
        } else {
            // Results for request 7 are handled in onActivityResult only through the 1001
            // result-code check.
            Intent intentUnlock = new Intent();
            intentUnlock.setComponent(new ComponentName("com.syteza.safecenter", "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity"));
            startActivityForResult(intentUnlock, 7);
        }
    }

    /**
     * 将病毒处理卡片切换到处理中状态，并禁用按钮
     *
     * @param fi FunctionItem
     */
    private void toProcessingStatus(FunctionItem fi) {
        // The button text depends on the virus counts: apps only shows uninstalling, files only
        // shows deleting, and both show dealing. When both counts are zero the text is left
        // unchanged. In every case the button is disabled until the finish step re-enables it.
        if (mController.getModels().getVirusAppNum() >= 1 && mController.getModels().getVirusFileNum() == 0) {
            fi.setBtnText(getString(R.string.manui_two_row_uninstall_ing));
        } else if (mController.getModels().getVirusAppNum() == 0 && mController.getModels().getVirusFileNum() >= 1) {
            fi.setBtnText(getString(R.string.manui_two_row_deleted_ing));
        } else if (mController.getModels().getVirusAppNum() >= 1 && mController.getModels().getVirusFileNum() >= 1) {
            fi.setBtnText(getString(R.string.manui_two_row_deal_ing));
        }
        fi.setBtnEnable(false);
        showFuncCard();
    }

    /**
     * 处理功能卡片按钮点击
     *
     * @param fi FunctionItem
     */
    private void buttonClick(FunctionItem fi) {

        // On a finished card the button acts as a dismiss: it removes that card and shows the next
        // one. The health key is not consulted in this case.
        if (mStatus == STATUS_VIRUS_FINISH
                || mStatus == STATUS_MEMORY_FINISH
                || mStatus == STATUS_SPACE_FINISH
                || mStatus == STATUS_AUTORUN_FINISH) {
            mController.getFunctionCardManager().removeItem(fi);
            mStatus = STATUS_LOGS;
            showFuncCard();
            return;
        }

        // Memory and virus are processed in place on the card. Space and autorun open another
        // screen and drop the card at once, leaving mStatus unchanged.
        switch (fi.getHealthKey()) {
            // Memory
            case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS:
                ZendeRenMainAnalyticsTracker.reportEnterH1WFSpeedUp();
                mStatus = STATUS_MEMORY_PROCESSING;

                // mHandler handles this after buttonClick returns and picks its branch from
                // whatever mStatus holds at that moment.
                sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler);

                // The acceleration runs off the main thread. mStatus is set to finish before the
                // 3000 ms delayed message, so that message renders the completed card.
                new Thread("Main_killProcess") {
                    @Override
                    public void run() {
                        int acceleratedPercent = ReflectUtils.getAcceleratedPercent(mContext);
                        mStatus = STATUS_MEMORY_FINISH;
                        sendMessageDelayToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler, 3000L);
                        HealthScanner.getInstance(mContext).clickOptimize(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS);
                        // 记录内存加速结果
                        OpRecordUtil.saveOpRecord(
                                mContext,
                                3,
                                String.format(
                                        getString(R.string.mainui_log_accelerate),
                                        mController.getModels().getRunningAppNum(),
                                        ReflectUtils.getSavedTimeByCleanPercent(mContext, acceleratedPercent)
                                )
                        );

                        // 置内存红点标志位
                        if (mController.getRedPotAgent().isShowAccelerateRedPot) {
                            // Only when the accelerate red dot is showing are the entered flag and
                            // the current time stored, for later red-dot checks.
                            SafeCenterSharedPrefs.putBooleanValue(mContext, "isEnterMemory_redpot", true);

                            SafeCenterSharedPrefs.putLongValue(mContext, "prompt_memory_beyond_time", System.currentTimeMillis());
                        }
                    }
                }.start();
                break;

            // Virus
            case HealthKey.KEY_KILL_VIRUS:
                ZendeRenMainAnalyticsTracker.reportEnterH1WFVirus();
                mStatus = STATUS_VIRUS_PROCESSING;

                // This message renders the card through toProcessingStatus. Completion comes back
                // through ACTION_KILL_VIRUS_FINISH in InterceptCallReceiver.
                sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler);

                HealthScanner.getInstance(mContext).clickOptimize(HealthKey.KEY_KILL_VIRUS);
                break;
            //Deep Clean
            case HealthKey.KEY_SPACE:
                mActions.gotoDeepClean();
                mController.getFunctionCardManager().removeItem(fi);
                break;

            // FunctionItem Autorun
            case HealthKey.KEY_BOOT_SPEED_APP:
                mActions.gotoAutoRunManager();
                mController.getFunctionCardManager().removeItem(fi);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first card in the list is drawn, into the single function_item view. An empty or
     * null list hides the card area and, on pads, shows the placeholder instead.
     */
    private void showFuncCard() {
        List<FunctionItem> list = mController.getFunctionCardManager().getFunctionCards();
        boolean isWifiPhoneOrPad = ActivityUtil.isPadWithWifi() || ActivityUtil.isPadWithSim();

        if (list != null && list.size() > 0) { // 展示第一条功能卡片
            // Recreated if missing, wired to the same handler and LogsAgent as in initView.
            if (mItemViewHolder == null) {
                mItemViewHolder = new FunctionCardItemViewHolder(ZendeRenMainActivity.this, mHandler);
                mItemViewHolder.setLogsAgent(mLogsAgent);
            }
            mItemViewHolder.generateView(list.get(0), mFunctionCardArea.findViewById(R.id.function_item));
            mFunctionCardArea.setVisibility(View.VISIBLE);
            // functionCardPlaceHolder is bound only in the pad branch of initView, so it is
            // touched only when a pad flag is set.
            if (isWifiPhoneOrPad) {
                functionCardPlaceHolder.setVisibility(View.GONE);
            }
        } else {                    // Hide functionPrompt
            mFunctionCardArea.setVisibility(View.GONE);
            if (isWifiPhoneOrPad) {
                functionCardPlaceHolder.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshFuncCardAdapter() {
        showFuncCard();
    }

    /**
     * Redraws the space, memory, traffic and autorun views from the controller's current data,
     * then the intercept red dot, then the card list.
     */
    private void refreshUI() {
        LogUtil.i(TAG, "time1 = " + System.currentTimeMillis());
        refreshSpaceUI();
        refreshMemoryUI();
        refreshTrafficUI();
        refreshAutoRunUI();

        // The red dot is only turned on here: at least one intercepted SMS, or an intercept-call
        // value of exactly 1, shows it. Removing it is left to InterceptCallContentObserver.
        if (HealthScanner.getInstance(mContext).getInterceptSmsCount() > 0 || HealthScanner.getInstance(mContext).getIfInterceptCall() == 1
                ) {
            mController.getRedPotAgent().showInterceptRedPot();
        }


        mController.getFunctionCardManager().refreshUI();
        showFuncCard();
    }

    //刷新启动项UI
    private void refreshAutoRunUI() {
        // Landscape phones look up autorun_num on every call and skip it when the layout lacks it.
        // Portrait phones and pads use the autorun_remain13 template. Pads also refresh the memory
        // details text with the running-app count.
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {

            if (isLandScape(this)) {
                mAutoRunTipLandscape = (TextView) mTitleAreaView.findViewById(R.id.autorun_num);
                if (mAutoRunTipLandscape != null) {
                    mAutoRunTipLandscape.setText("" + mController.getAutorunAppCount());
                }
            } else {
                mAutoRunTip.setText(mContext.getResources().getString(R.string.manui_autorun_remain13, "" + mController.getAutorunAppCount()));
            }
            mController.isAutorunBeyondThreshold();
        } else {
            mAutoRunTip.setText(mContext.getResources().getString(R.string.manui_autorun_remain13, "" + mController.getAutorunAppCount()));
            String memoryTips = mContext.getResources().getString(R.string.manui_funccard_promptopt_memory_disp);
            tvMemoryDetails.setText(String.format(memoryTips, mController.getModels().getRunningAppNum()));
        }
    }

    //刷新空间清理UI
    private void refreshSpaceUI() {
        // The unused-storage string must hold a number and a unit separated by a space. For
        // example "12.5 GB" splits into "12.5" and "GB", which fill the tip, the large number and
        // the pad detail text. A null value skips the whole refresh.
        if (mController.getUnusedStorage() == null) return;
        String av_storage[] = mController.getUnusedStorage().split(" ");
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
            LogUtil.i(TAG, "refreshSpaceUI() ");

            mSpaceTip.setText(mContext.getResources().getString(R.string.manui_space_format13, av_storage[0], av_storage[1]));
            mSpaceContent.setText("" + av_storage[0]);
            if (isLandScape(this)) {
                mTvSpaceContent = (TextView) mTitleAreaView.findViewById(R.id.space_content);
                // Only landscape phones recolour the number; the warning colour marks space beyond
                // the controller's threshold.
                if (mController.isSpaceBeyondThreshold()) {
                    mTvSpaceContent.setTextColor(getResources().getColor(R.color.info_warning));
                } else {
                    mTvSpaceContent.setTextColor(getResources().getColor(R.color.mainui_titlebar_text_color));
                }
            }

        } else {
            // On pads the threshold swaps the clean button and the progress ring between the red
            // and blue colour sets.
            if (mController.isSpaceBeyondThreshold()) {
                tvCleanSpace.setBackgroundResource(R.drawable.select_manui_beyond_btn);
                tvCleanSpace.setTextColor(getResources().getColor(R.color.manui_home_beyond_btn));
                barUsedSpace.setInsideColor(getResources().getColor(R.color.red_33F04D58));
                barUsedSpace.setOutsideColor(getResources().getColor(R.color.red_F04D58));
                barUsedSpace.setProgressTextColor(getResources().getColor(R.color.red_F04D58));
            } else {
                tvCleanSpace.setBackgroundResource(R.drawable.select_manui_space_btn);
                tvCleanSpace.setTextColor(getResources().getColor(R.color.manui_home_storage_btn));
                barUsedSpace.setInsideColor(getResources().getColor(R.color.blue_33697BFF));
                barUsedSpace.setOutsideColor(getResources().getColor(R.color.blue_697BFF));
                barUsedSpace.setProgressTextColor(getResources().getColor(R.color.blue_697BFF));
            }

            tvCleanDetails.setText(mContext.getResources().getString(R.string.manui_available_space, av_storage[0] + " " + av_storage[1]));
            int progress = mController.getModels().getStoragePercent();

            // The bar is set only when the stored percentage differs from the current one, and
            // only after the first onResume, so callbacks arriving before that leave it alone.
            if (barUsedSpace.getTotalProgress() != progress) {
                if (isResume) {
                    barUsedSpace.setProgress(progress);
                }
            }
        }
    }

    /**
     * Scales the available size to the bar's range, with the ratio rounded to two decimals first.
     * Example: max 100 and total 64 give 1.5625, rounded to 1.56; 20 available gives 31.2, floored
     * to 31.
     */
    private int getUsedSpaceProgress(float availableStorage, float storageTotal) {
        BigDecimal decimal = new BigDecimal(barUsedSpace.getMaxProgress() / storageTotal);
        int progress = (int) Math.floor(decimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() * availableStorage);
        return progress;
    }


    //刷新内存UI
    private void refreshMemoryUI() {
        // Phones show the used-memory percentage as text. Pads move the progress ring, under the
        // same differ-and-resumed rule as the space bar.
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
            mTvMemoryNum.setText("" + mController.getUsedMemPercentage());
            mTvMemoryNum.requestLayout();
        } else {
            if (barUsedMemory.getTotalProgress() != mController.getUsedMemPercentage()) {
                if (isResume) {
                    barUsedMemory.setProgress(mController.getUsedMemPercentage());
                }
            }
        }

        //内存占用大于阈值
        if (mController.isMemBeyondThreshold()) {
            // Above the memory threshold, phones switch the circle and the three texts to the
            // alert colours and pads switch the button and ring to red. Otherwise both return to
            // the normal colours, so every call resets the previous state.
            if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
                mIvBgCircleMemory.setBackgroundResource(com.zenderen.utils.R.drawable.three_module_red_circle);
                mTvMemoryNum.setTextColor(getResources().getColor(R.color.mainui_titlebar_main_text_alert_color));
                mTvMemorySignal.setTextColor(getResources().getColor(R.color.mainui_titlebar_main_subtext_alert_color));
                mTvMemoryDesc.setTextColor(getResources().getColor(R.color.mainui_titlebar_subtext_alert_color));
            } else {
                tvAccelerate.setBackgroundResource(R.drawable.select_manui_beyond_btn);
                tvAccelerate.setTextColor(getResources().getColor(R.color.manui_home_beyond_btn));
                barUsedMemory.setInsideColor(getResources().getColor(R.color.red_33F04D58));
                barUsedMemory.setOutsideColor(getResources().getColor(R.color.red_F04D58));
                barUsedMemory.setProgressTextColor(getResources().getColor(R.color.red_F04D58));
            }
        } else {
            if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {
                mIvBgCircleMemory.setBackgroundResource(com.zenderen.utils.R.drawable.three_module_blue_circle);
                mTvMemoryNum.setTextColor(getResources().getColor(R.color.mainui_titlebar_main_text_color));
                mTvMemorySignal.setTextColor(getResources().getColor(R.color.mainui_titlebar_main_subtext_color));
                mTvMemoryDesc.setTextColor(getResources().getColor(R.color.mainui_titlebar_subtext_color));
            } else {
                tvAccelerate.setBackgroundResource(R.drawable.select_manui_accelerate_btn);
                tvAccelerate.setTextColor(getResources().getColor(R.color.manui_home_ram_btn));
                barUsedMemory.setInsideColor(getResources().getColor(R.color.blue_3346CED9));
                barUsedMemory.setOutsideColor(getResources().getColor(R.color.blue_46CED9));
                barUsedMemory.setProgressTextColor(getResources().getColor(R.color.blue_46CED9));
            }
        }
    }

    //刷新流量监控UI
    private void refreshTrafficUI() {
        // Pads skip this entirely. Without a SIM card, phones show the no-card text, clear the
        // traffic red dot and return before reading any traffic data.
        if (!ActivityUtil.isPadWithWifi() && !ActivityUtil.isPadWithSim()) {

            //检测是否有SIM卡
            if (SimCardUtils.checkSimcardExist(this) == false) {
                //显示无卡提示
                mTvTrafficNum.setText(R.string.mainui_low_nocard);
                mTvTrafficDisp.setText(R.string.manui_residual_remain);
                mController.getRedPotAgent().removeTrafficRedPot();
                LogUtil.i(TAG, "Check no simcard, text = " + mTvTrafficNum.getText());
                return;
            }
            // Number of trailing characters taken as the unit: 2 when the formatted text contains
            // KB, MB, GB, TB or PB, otherwise 1.
            final int NON_UNIT = 1;
            final int UNIT = 2;
            // Types 1 and 3 show the used format and type 2 the remaining or exceeded format. Any
            // other value shows the not-set text and clears the red dot.
            switch (mController.getModels().getTrafficType()) {

                case 1:
                    String traffic = CommonUtils.newFormat(Math.abs(mController.getModels().getTrafficData()));
                    int size = NON_UNIT;
                    if (traffic.contains("KB") || traffic.contains("MB") || traffic.contains("GB") || traffic.contains("TB") || traffic.contains("PB")) {
                        size = UNIT;
                    }
                    // Example: for a formatted string "12.3 MB" the size is 2, so the number view
                    // gets "12.3" and the template gets "MB". For "512B" the size is 1, giving
                    // "512" and "B".
                    mTvTrafficNum.setText(traffic.substring(0, traffic.length() - size).trim());
                    mTvTrafficDisp.setText(mContext.getResources().getString(R.string.manui_traffic_used_format, traffic.substring(traffic.length() - size, traffic.length()).trim()));
                    break;
                case 2:
                    //剩余X
                    long trafficData = mController.getModels().getTrafficData();
                    String rtraffic = CommonUtils.newFormat(Math.abs(trafficData));
                    int unitSize = NON_UNIT;
                    if (rtraffic.contains("KB") || rtraffic.contains("MB") || rtraffic.contains("GB") || rtraffic.contains("TB") || rtraffic.contains("PB")) {
                        unitSize = UNIT;
                    }
                    // 如果超标
                    if (trafficData < 0) {
                        // A negative value means the plan is exceeded. The absolute value is
                        // displayed in the warning colour, and the red dot appears unless
                        // is_enter_traffic_redpot is already true.
                        mTvTrafficNum.setText(rtraffic.substring(0, rtraffic.length() - unitSize).trim());
                        mTvTrafficNum.setTextColor(getResources().getColor(R.color.info_warning));
                        // 未进入过流量页面时显示红点
                        if (!DefaultPreferenceUtils.get(this).getBooleanValue("is_enter_traffic_redpot", false)) {
                            mController.getRedPotAgent().showTrafficRedPot();
                        }
                        mTvTrafficDisp.setText(mContext.getResources().getString(R.string.manui_beyond_format, rtraffic.substring(rtraffic.length() - unitSize, rtraffic.length()).trim()));
                    } else {
                        mTvTrafficNum.setText(rtraffic.substring(0, rtraffic.length() - unitSize).trim());
                        mTvTrafficNum.setTextColor(getResources().getColor(R.color.mainui_titlebar_text_color));
                        mController.getRedPotAgent().removeTrafficRedPot();
                        // Back under the limit, the flag is reset so the red dot can appear again
                        // the next time the limit is exceeded.
                        DefaultPreferenceUtils.get(this).putBooleanValue("is_enter_traffic_redpot", false);
                        mTvTrafficDisp.setText(mContext.getResources().getString(R.string.manui_residual_format, rtraffic.substring(rtraffic.length() - unitSize, rtraffic.length()).trim()));
                    }//end else

                    break;
                case 3:
                    //已用X
                    String straffic = CommonUtils.newFormat(Math.abs(mController.getModels().getTrafficData()));
                    int ssize = NON_UNIT;
                    if (straffic.contains("KB") || straffic.contains("MB") || straffic.contains("GB") || straffic.contains("TB") || straffic.contains("PB")) {
                        ssize = UNIT;
                    }
                    mTvTrafficNum.setText(straffic.substring(0, straffic.length() - ssize).trim());
                    mTvTrafficDisp.setText(mContext.getResources().getString(R.string.manui_traffic_used_format, straffic.substring(straffic.length() - ssize, straffic.length()).trim()));
                    break;
                // Also covers an unknown type value, which the view treats the same as a plan that
                // has not been set.
                default:
                    //未设置
                    mTvTrafficNum.setText(R.string.mainui_low_notset);
                    mTvTrafficDisp.setText(R.string.manui_residual_remain);
                    mController.getRedPotAgent().removeTrafficRedPot();
                    break;
            }
            LogUtil.i(TAG, "mTvTrafficNum = " + mTvTrafficNum.getText() + "  Width = " + mTvTrafficNum.getWidth());
            LogUtil.i(TAG, "mTvTrafficDisp = " + mTvTrafficDisp.getText() + "  Width = " + mTvTrafficDisp.getWidth());
        }

    }

    /**
     * Receives the controller's data events and passes each one to the matching refresh method.
     * The card events redraw the first card or record the card type's wait step.
     */
    private class ModelDataChangeListener implements TransactionController.DataChangeListener {
        @Override
        public void onMemoryDataReady() {
            refreshMemoryUI();
        }

        @Override
        public void onSpaceDataReady() {
            refreshSpaceUI();
        }

        @Override
        public void onTrafficDataReady() {
            refreshTrafficUI();
        }

        @Override
        public void onAutoRunDataReady() {
            refreshAutoRunUI();
        }

        //--------------------------------funccard datachangelistener-----------------
        @Override
        public void onFuntionCardChange() {
            refreshFuncCardAdapter();
        }

        @Override
        public void onFuntionCardAddItem(int type) {
            // Types 1 to 4 map to the virus, memory, space and autorun wait steps. Any other type
            // leaves mStatus unchanged.
            switch (type) {
                case 1: // 病毒
                    mStatus = STATUS_VIRUS_WAITPROCESS;
                    break;
                case 2: // 内存
                    mStatus = STATUS_MEMORY_WAITPROCESS;
                    break;
                case 3: // 空间
                    mStatus = STATUS_SPACE_WAITPROCESS;
                    break;
                case 4: // 启动项
                    mStatus = STATUS_AUTORUN_WAITPROCESS;
                    break;
            }
        }
    }

    /**
     * Wi-Fi pads get their own word arrays; every other device, SIM pads included, gets the
     * default arrays.
     */
    private int getCTAShortMessageWord() {
        if (ActivityUtil.isPadWithWifi()) {
            return R.array.mainui_cta_short_message_word_wifi;
        }

        return R.array.mainui_cta_short_message_word;
    }

    private int getCTAShortTitleWord() {
        if (ActivityUtil.isPadWithWifi()) {
            return R.array.mainui_cta_short_title_word_wifi;
        }

        return R.array.mainui_cta_short_title_word;
    }

    /**
     * Reads xui_server_domain from this package's manifest meta-data and only logs it. A missing
     * package is logged and ignored.
     */
    private void getServerDomain() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            LogUtil.d(TAG, "domain = " + info.metaData.getString("xui_server_domain"));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * First records a start time when none is stored (0), reading it back for the log. It then
     * builds the agreement dialog only while the stored preference still asks for it, so once the
     * user agrees, later calls do nothing.
     */
    private void showProtocolDialog() {
        // 展示用户协议
        DefaultPreferenceUtils.get(mContext);
        long lZendeRenCTA_BeginTime = DefaultPreferenceUtils.getZendeRenCTA_BeginTime(mContext, 0L);
        LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime);
        if (0L == lZendeRenCTA_BeginTime) {
            LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime);
            DefaultPreferenceUtils.get(this.getApplication());
            DefaultPreferenceUtils.setZendeRenCTA_BeginTime(this.getApplication(), System.currentTimeMillis());
            DefaultPreferenceUtils.get(mContext);
            lZendeRenCTA_BeginTime = DefaultPreferenceUtils.getZendeRenCTA_BeginTime(mContext, 0L);
            LogUtil.d(TAG, "lZendeRenCTA_BeginTime = " + lZendeRenCTA_BeginTime);
        }

        if (DefaultPreferenceUtils.get(getApplication()).getIsShowUserProtocol()) {

            // Message type 3 with one permission group, index 0. The network item is always added,
            // and the description's privacy-policy text opens PrivacyPolicyActivity.
            MessageDialog.Builder builder = new MessageDialog.Builder(this)
                    .setMessageDialogType(3)
                    .setTitle(R.string.mainui_cta_word1)
                    .addGroup(R.string.manui_permission_window_per_title, 0)
                    .addPairedItem2Group(0, getString(R.string.manui_permission_window_per_name), getString(R.string.manui_permission_window_per_desc), getDrawable(R.drawable.ic_vector_wifi))
                    .setDescription(getString(R.string.manui_permission_window_desc), new CharSequence[]{getString(R.string.manui_privacy_policy), "《" + getString(R.string.manui_privacy_policy) + "》"}, new MessageDialog.OnDescriptionClickableTextListener() {
                        @Override
                        public void onClickableTextClicked(View view, CharSequence clickableText, CharSequence fullText) {
                            Intent intent = new Intent(ZendeRenMainActivity.this, PrivacyPolicyActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setPositiveButton(R.string.manui_permission_window_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Agreement is stored in both the app preferences and Settings.System.
                            // If a settings write throws, the later setIsShowUserProtocol(false)
                            // is skipped, so the dialog is offered again on the next focus gain.
                            try {
                                // 点击同意之后不再展示用户协议
                                DefaultPreferenceUtils.get(ZendeRenMainActivity.this.getApplication()).setUserIsCheckNextNotPrompt(true);
                                Settings.System.putInt(mContext.getContentResolver(), "UserIsCheckNextNotPrompt", 1);
                                Settings.System.putInt(mContext.getContentResolver(), "IsShowUserProtocol", 0);
                                DefaultPreferenceUtils.get(ZendeRenMainActivity.this.getApplication()).setIsShowUserProtocol(false);

                            } catch (Exception e) {
                                LogUtil.w(TAG, e.getMessage(), e);
                            }
                        }
                    })
                    .setNegativeButton(R.string.mainui_cta_refuse, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing closes the main screen.
                            ZendeRenMainActivity.this.finish();
                        }
                    });

            // Wi-Fi-only pads do not list the SMS permission item; SIM pads and phones do.
            if (!ActivityUtil.isPadWithWifi()) {
                builder.addPairedItem2Group(0, getString(R.string.manui_permission_window_sms_name), getString(R.string.manui_permission_window_sms_desc), getDrawable(R.drawable.ic_vector_sms));
            }
            dlg = builder.create();

            // Showing a dialog for an activity that is already finishing can fail, so the dialog
            // is built but only shown while the activity is alive.
            if (!ZendeRenMainActivity.this.isFinishing()) {
                dlg.show();
            }
        }
    }

    private void registerFromReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_START_FROM_DISKCLEAN);
        // The permission argument restricts delivery to senders holding that permission; the null
        // scheduler delivers onReceive on the main thread.
        registerReceiver(mFromReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
    }

    private void unregisterFromReceiver() {
        if (mFromReceiver == null) {
            return;
        }
        unregisterReceiver(mFromReceiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CALLS_TABLE_ADD_ENTRY);
        filter.addAction(ACTION_KILL_VIRUS_FINISH);
        // Both actions share one receiver, which tells them apart by comparing the action string.
        registerReceiver(mReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast", null);
    }

    private void unregisterReceiver() {
        if (mReceiver == null) {
            return;
        }
        unregisterReceiver(mReceiver);
    }

    private void registerObserver() {
        // Unregistering first keeps one registration per observer when onResume runs repeatedly.
        unregisterObserver();
        try {
            // The true argument also delivers changes to URIs below each setting's URI.
            getContentResolver().registerContentObserver(Settings.System.getUriFor("package_show_data"), true, mSlotLeftObserver);
            getContentResolver().registerContentObserver(Settings.System.getUriFor("call_intercept_flag"), true, mCallHarassInterceptObserver);
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * Each observer is unregistered separately. Any exception is only logged, so teardown in
     * onPause and onDestroy continues.
     */
    private void unregisterObserver() {
        try {
            if (mCallHarassInterceptObserver != null) {
                getContentResolver().unregisterContentObserver(mCallHarassInterceptObserver);
            }
            if (mSlotLeftObserver != null) {
                getContentResolver().unregisterContentObserver(mSlotLeftObserver);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unregisterObserver fail");
        }
    }

    /**
     * Mirrors the call_intercept_flag setting onto the red dot. onChange runs on the handler
     * passed in, which is mHandler here, so the red-dot calls happen on the main thread.
     */
    public class InterceptCallContentObserver extends ContentObserver {
        private final Context ctx;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public InterceptCallContentObserver(Context context, Handler handler) {
            super(handler);
            ctx = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "InterceptCallContentObserver onChange:");

            // Any positive value shows the intercept red dot; zero or an absent setting removes
            // it.
            if (Settings.System.getInt(mContext.getContentResolver(), "call_intercept_flag", 0) > 0) {
                mController.getRedPotAgent().showInterceptRedPot();
            } else {
                mController.getRedPotAgent().removeInterceptRedPot();
            }
        }
    }

    /**
     * Watches the package_show_data setting and refreshes the traffic view when it changes.
     */
    public class SlotLeftContentObserver extends ContentObserver {
        private final Context ctx;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public SlotLeftContentObserver(Context context, Handler handler) {
            super(handler);
            ctx = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "ContentObserver onChange:");
            // The data is synced here, and HANDLER_REFRESH_TRAFFIC syncs again through the
            // controller before redrawing the traffic view.
            mController.getModels().syncTrafficDatas();
            sendMessageToHandler(HANDLER_REFRESH_TRAFFIC, null, mHandler);
        }
    }

    /**
     * Created during construction on the main thread, so a Handler with no arguments binds to the
     * main looper. Every UI update from the background threads and observers arrives through this
     * switch.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_REFRESH_SPACE:
                    mController.syncSpaceCleanDatas();
                    refreshSpaceUI();
                    break;
                case HANDLER_REFRESH_MEMORY:
                    mController.syncMemAccelerateDatas();
                    // Skips the redraw while a later memory refresh is still queued, so a burst of
                    // scheduled refreshes draws only once, on the last message.
                    if (!hasMessages(HANDLER_REFRESH_MEMORY)) {
                        refreshMemoryUI();
                    }
                    break;
                case HANDLER_REFRESH_TRAFFIC:
                    mController.syncTrafficDatas();
                    refreshTrafficUI();
                    break;
                case HANDLER_REFRESH_LOG:
                    // 优化后刷新log和栏目
                    mLogsAgent.refreshLogs();
                    refreshUI();
                    // Invalid space data schedules one space refresh after REFRESH_INTERVAL. Each
                    // later log refresh that still sees invalid data schedules another.
                    if (mController.getModels().isSpaceDataInvalid()) {
                        sendMessageDelayToHandler(HANDLER_REFRESH_SPACE, null, mHandler, REFRESH_INTERVAL);
                    }
                    break;
                case HANDLER_START_APP_LOCK:
                    authPass();
                    break;
                case HANDLER_ANIMATION_SWTICH_LOGS:

                    // 日志列表渐入动画
                    PropertyValuesHolder animator = PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);
                    // Fades the log list from transparent to opaque over 300 ms.
                    ObjectAnimator.ofPropertyValuesHolder(mLayoutListLog, animator).setDuration(300).start();
                    break;
                case HANDLER_BOTTOM_NEXT_PAGE:
                    // The checks below are separate ifs, not else-ifs, so each reads mStatus at
                    // the moment it runs. Any branch that matches renders from msg.obj, which is
                    // the card the message was posted with.
                    FunctionItem fiNext = (FunctionItem) msg.obj;
                    if (mStatus == STATUS_VIRUS_PROCESSING) {
                        toProcessingStatus(fiNext);
                    }
                    if (mStatus == STATUS_VIRUS_FINISH) {
                        mController.getModels().syncAntivirusDatas();
                        // If other prompt cards remain, the finished card stays with a continue
                        // button, the completed title and an empty description; the next click
                        // removes it via buttonClick. Otherwise the card is dropped and the virus
                        // item is rescanned before a full log refresh.
                        if (FuncCardManager.hasOtherPromptFuncItem(mController.getFunctionCardManager().getFunctionCards())) {
                            fiNext.setBtnText(getString(R.string.mainui_two_row_optimise_goon));
                            fiNext.setTitleText(getString(R.string.mainui_optimise_virus_completed));
                            fiNext.setDispText("");
                            fiNext.setBtnEnable(true);
                            showFuncCard();
                        } else {
                            mController.getFunctionCardManager().removeItem(fiNext);
                            showFuncCard();

                            // 重新扫描病毒项
                            HealthScanner.getInstance(mContext).scanOneItem(HealthKey.KEY_KILL_VIRUS);
                            // Queued behind this message, so the log and UI refresh runs after the
                            // card has been removed.
                            sendMessageToHandler(HANDLER_REFRESH_LOG, null, mHandler);

                        }
                    }

                    if (mStatus == STATUS_MEMORY_PROCESSING) {
                        fiNext.setBtnText(getString(R.string.mainui_two_row_speeding));
                        fiNext.setBtnEnable(false);
                        refreshFuncCardAdapter();
                    }

                    // The memory data is synced and redrawn first, then the card is either turned
                    // into the continue state or replaced by a full log refresh when no other
                    // prompt card remains.
                    if (mStatus == STATUS_MEMORY_FINISH) {
                        mController.syncMemAccelerateDatas();
                        refreshMemoryUI();
                        if (FuncCardManager.hasOtherPromptFuncItem(mController.getFunctionCardManager().getFunctionCards())) {
                            fiNext.setBtnText(getString(R.string.mainui_two_row_optimise_goon));
                            fiNext.setTitleText(getString(R.string.mainui_speed_completed));
                            fiNext.setDispText("");
                            fiNext.setBtnEnable(true);
                            refreshFuncCardAdapter();
                        } else {
                            sendMessageToHandler(HANDLER_REFRESH_LOG, null, mHandler);
                        }

                    }
                    break;
                case HANDLER_START_DEAL_PROMPT:
                    FunctionItem fi2 = (FunctionItem) msg.obj;
                    // Card buttons post this code with their FunctionItem, so buttonClick always
                    // runs on the main thread.
                    buttonClick(fi2);
                    break;
                case HANDLER_REFRESH_OPTITEM:
                    // 刷新功能卡片数据后刷新页面
                    mController.getFunctionCardManager().refreshData();
                    // The card data is rebuilt first, so refreshUI draws the first card from the
                    // updated list.
                    refreshUI();
                    break;
            }

            // Codes not handled above fall through to the default Handler handling.
            super.handleMessage(msg);
        }
    };
}
