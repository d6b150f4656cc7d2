/*
 * Runs one screen that scans memory, junk files and malware, shows the results in three tiles, and
 * then works through those results one category at a time in a one-tap optimization. Scan progress
 * arrives through OptimizationController listener callbacks and TransactionController data-change
 * callbacks. Each callback becomes a message to the handler made by createMainHandler, and views
 * are only updated in mainHandleMessage. The fields appInfos, junkInfos, virusInfos and
 * mNoneSystemCacheSize hold the latest results; the refresh methods read them to fill the tiles,
 * set the overall rating and decide whether the bottom button rescans or optimizes.
 * oneKeyOptimization is called again through HANDLER_ONE_KEY_OPTIMIZATION after each category
 * finishes, and it acts on the first category whose data is still non-empty, so clearing a list
 * moves the run forward.
 */
package com.syteza.safecenter.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.lenovo.fmsafe.cleanmanager.adapter.JunkDataAdapter;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.performance.util.SystemMemory;
import com.lenovo.performancecenter.adapter.RunningAppAdapter;
import com.lenovo.privacyspace.activity.VerifySeparatePwdActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.privacyspace.utils.UnlockUtils;
import com.lenovo.safecenter.MainTab.FuncCardAdapter;
import com.lenovo.safecenter.MainTab.FuncCardManager;
import com.lenovo.safecenter.MainTab.FunctionCardItemViewHolder;
import com.lenovo.safecenter.Model.ActionsAgent;
import com.lenovo.safecenter.Model.FunctionCard.FuncPolicyUtil;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.Model.TransactionController;
import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.antivirus.support.VirusInfoAdapter;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.main.ui.activity.PrivacyPolicyActivity;
import com.lenovo.safecenter.services.HealthScanner;
import com.lenovo.safecenter.utils.DateTimeUtils;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.lenovo.safecenter.utils.reaper.ZendeRenMainAnalyticsTracker;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;
import com.syteza.safecenter.OptimizationController;
import com.syteza.safecenter.R;

import java.util.ArrayList;
import java.util.List;

import zui.widget.ListViewX;

/**
 * Implements OptimizationListener so the shared OptimizationController can report scan progress
 * here. The listener is added in initData and removed in onDestroy, and the click listener is
 * wired to the views bound in initView.
 */
public class SmartOptimizationActivity extends BaseActivity
        implements View.OnClickListener, OptimizationController.OptimizationListener {

    private static final String TAG = "SmartOptimizationActivity";
    /**
     * Values for mStatus, in per-category groups of waiting, processing and finished. STATUS_LOGS
     * is the idle state; buttonClick returns to it after it removes a finished card.
     */
    private static final int STATUS_LOGS = 0;
    private static final int STATUS_VIRUS_WAITPROCESS = 1;
    private static final int STATUS_VIRUS_PROCESSING = 2;
    private static final int STATUS_VIRUS_FINISH = 3;
    private static final int STATUS_MEMORY_WAITPROCESS = 4;
    private static final int STATUS_MEMORY_PROCESSING = 5;
    private static final int STATUS_MEMORY_FINISH = 6;
    private static final int STATUS_SPACE_WAITPROCESS = 7;
    private static final int STATUS_SPACE_PROCESSING = 8;
    private static final int STATUS_SPACE_FINISH = 9;
    private static final int STATUS_AUTORUN_WAITPROCESS = 10;
    private static final int STATUS_AUTORUN_PROCESSING = 11;
    private static final int STATUS_AUTORUN_FINISH = 12;
    /**
     * Tags kept on btn_default so onClick knows whether a tap starts a fresh scan or runs the
     * one-tap optimization. refreshUI and the HANDLER_REFRESH_ALL case choose between them by
     * whether any results remain.
     */
    private static final int ONE_KEY_OPTIMIZATION = 101;
    private static final int SMART_SCAN = 100;
    /**
     * Ratings returned by getOptimizedStatus. They only choose which status and description
     * strings the header shows.
     */
    private static final int POORLY_OPTIMIZED = 3;
    private static final int BETTER_OPTIMIZED = 1;
    private static final int GENERAL_OPTIMIZED = 2;
    /**
     * Codes for messages posted to mHandler and dispatched in mainHandleMessage. Every value is
     * distinct, so the hasMessages check in sendMessageDelayToHandler removes duplicates for one
     * code without affecting others.
     */
    private static final int HANDLER_BOTTOM_NEXT_PAGE = 2;
    private static final int HANDLER_REFRESH_ALL = 3;
    private static final int HANDLER_REFRESH_TRAFFIC = 6;
    private static final int HANDLER_REFRESH_MEMORY = 8;
    private static final int HANDLER_REFRESH_SPACE = 9;
    private static final int HANDLER_REFRESH_CIRCLE_ANIMATE = 16;
    public static final int HANDLER_START_APP_LOCK = 17;
    public static final int HANDLER_REFRESH_VIRUS = 18;
    public static final int HANDLER_SCAN_STARTED = 19;
    public static final int HANDLER_SCAN_ALL_COMPLETE = 20;
    public static final int HANDLER_REFRESH_OPTITEM = 15;
    public static final int HANDLER_ONE_KEY_OPTIMIZATION = 21;
    public static final int HANDLER_REFRESH_FUNCTION_CARD = 22;
    public static final int HANDLER_PRIVACY_BLACK_BLOCK = 23;
    public static final int HANDLER_START_DEAL_PROMPT = 10;
    public static final int HANDLER_ANIMATION_SWTICH_LOGS = 5;
    /**
     * The two actions InterceptCallReceiver listens for. registerReceiver also requires the sender
     * to hold the app's broadcast permission.
     */
    private static final String ACTION_KILL_VIRUS_FINISH = "com.lenovo.safecenter.intent"
            + ".action.ANTIVIRUS_DEAL_COMPLETED";
    private static final String ACTION_START_FROM_DISKCLEAN = "com.lenovo.safecenter.intent"
            + ".action.START_FROM_DISKCLEAN";
    private static final String ACTION_CALLS_TABLE_ADD_ENTRY = "com.android.server.telecom.intent"
            + ".action.CALLS_ADD_ENTRY";
    /**
     * State of the function-card flow. buttonClick and the receiver write it on the main thread,
     * and the memory-acceleration worker thread in buttonClick writes it as well.
     */
    private int mStatus = STATUS_LOGS;
    /**
     * True from the optimize tap until oneKeyOptimization reaches its summary branch or a new scan
     * starts. It blocks a second run, and it tells the malware-finished broadcast to animate the
     * list away.
     */
    private boolean isOptimizing;
    /**
     * Set once all three scans have reported. Until then the refresh methods do not compute the
     * overall rating, and data-change callbacks post no tile refreshes.
     */
    private boolean isAllScanComplete;
    /**
     * Checked and cleared in onResume; when it is true, one RELEASE_PROCESS broadcast is sent on
     * that resume.
     */
    boolean isClick;
    /**
     * Share of RAM freed by the last app stop, with a floor of 1. It is shown in the summary,
     * reported to analytics and then reset to 0.
     */
    private int mAcceleratePercentage;
    /**
     * Number of malware results captured when removal starts. The summary needs it after
     * virusInfos has been cleared.
     */
    private int virusNumber;
    /**
     * Junk total in bytes, captured from the adapter before cleaning; junkTotalSize is the same
     * amount formatted for the summary text.
     */
    private long junkTotalSizeUnitB;
    private String junkTotalSize;
    /**
     * Delay in milliseconds for deferred refreshes, such as retrying space data that is still
     * marked invalid.
     */
    private final int REFRESH_INTERVAL = 2000;
    /**
     * Handler created in initData; the send helpers drop messages silently while it is still null.
     */
    private Handler mHandler;

    /**
     * Application-wide controller that supplies the models, function cards and red-dot state used
     * across this screen.
     */
    private TransactionController mController = null;
    private ActionsAgent mActions = null;
    private FunctionCardItemViewHolder mItemViewHolder = null;

    private Button btn_default;
    private Button btn_optimized;
    private TextView tv_app_number;
    private TextView tv_accelerate_desc;
    private TextView tv_accelerate_optimizated_result;
    private TextView tv_accelerate_optimizated_result_desc;
    private TextView tv_clean_optimizated_result;
    private TextView tv_clean_optimizated_result_desc;
    private TextView tv_virus_optimizated_result;
    private TextView tv_virus_optimizated_result_desc;
    private TextView tv_junk_size;
    private TextView tv_junk_unit;
    private TextView tv_junk_desc;
    private TextView tv_virus_number;
    private TextView tv_virus_desc;
    private RelativeLayout layout_accelerate;
    private RelativeLayout layout_clean;
    private RelativeLayout layout_virus;
    private LinearLayout layout_optimization_complete;
    private LinearLayout layout_clean_complete;
    private LinearLayout layout_virus_complete;
    private LinearLayout layout_accelerate_complete;
    private LinearLayout layout_optimizing;
    private RelativeLayout layout_scan_accelerate;
    private RelativeLayout layout_scan_clean;
    private RelativeLayout layout_scan_virus;
    private ImageView layout_scan_virus_indicator;
    private ScrollView layout_default;
    private TextView tv_status;
    private TextView tv_desc;
    private TextView tv_optimizing;
    private TextView tv_optimization_complete;
    private ListViewX lv_function;
    private Context mContext = null;
    private LinearLayout layout_root_accelerate;
    private LinearLayout layout_root_clean;
    private LinearLayout layout_root_virus;
    private String totalsize;
    /**
     * Last rating from getOptimizedStatus; each refresh method computes it again once all scans
     * are complete.
     */
    private int optimized_status;
    private float slideY;
    /**
     * Created on the first scan start and reused afterwards. It fades the junk scan indicator
     * between alpha 1 and 0.5 every 700 ms, reversing each time, until HANDLER_SCAN_ALL_COMPLETE
     * cancels it.
     */
    private ValueAnimator mDiskCheckingAnimator;
    private ListViewX lv_optimization;
    private RunningAppAdapter runningAppAdapter = null;
    private VirusInfoAdapter virusInfoAdapter;
    private ImageView img_optimizing;
    private ImageView img_privacy_policy;
    private RelativeLayout function_item;
    /**
     * Used-memory percentage sampled when initData starts a scan. The summary lowers it by the
     * share freed by stopping apps.
     */
    private long mMemoryUsedPercentage;

    /**
     * Latest results per category, set by the scan callbacks or by refreshSpaceUI.
     * oneKeyOptimization clears each list when its category is done, and that is what moves the
     * run to the next category.
     */
    private List<RunningAppItem> appInfos;
    private List<FmCleanItem> junkInfos;
    private List<ResultEntity> virusInfos;
    /**
     * Sum in bytes of the cache, leftover, system junk and damaged package sizes read in
     * refreshSpaceUI; the system cache size it also logs is not added. Junk cleaning only runs
     * while this is positive.
     */
    private long mNoneSystemCacheSize;
    private JunkDataAdapter junkDataAdapter;
    /**
     * Shared singleton that runs the scans and calls back through the OptimizationListener methods
     * below.
     */
    private OptimizationController optimizationController;

    public SmartOptimizationActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The controller is obtained or created before anything that uses it. The data-change
        // listener set next is cleared again in onDestroy.
        mController = ((SafeCenterApplication) getApplication()).getTransactionControllerOrCreate
                ();
        mController.setDataChangeListener(new ModelDataChangeListener());
        mActions = new ActionsAgent(this, mController);
        // Only built here; the observer is registered in registerObserver, which runs on every
        // onResume.
        mCallHarassInterceptObserver = new InterceptCallContentObserver(this, mHandler);
        mController.initialize();
        ZendeRenMainAnalyticsTracker.reportEnterFrIcon();//功能使用率统计
        // Only reads a manifest meta-data value and logs it.
        getServerDomain();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume = " + System.currentTimeMillis());
        // Runs after a 10 ms post and is skipped while the activity is embedded in a split window,
        // so the application's protocol dialog is only shown when the activity is not embedded.
        getWindow().getDecorView().postDelayed(() -> {
            if (!SplitController.getInstance().isActivityEmbedded(this)) {
                LogUtil.d(TAG, "showProtocolDialog");
                ((SafeCenterApplication) getApplication()).showProtocolDialog(this);
            }
        }, 10);
        if (isClick) {
            sendBroadcast(new Intent("com.lenovo.safecenter.intent.action.RELEASE_PROCESS"));
            isClick = false;
        }
        // Registration is repeated on every resume because onPause removes both the observer and
        // the receiver.
        registerObserver();//用于监听小号拦截动态小红点
        registerReceiver();
        // The refresh work runs off the main thread in a fixed order: reload the function cards,
        // run the health scan, rescan the optimizable items, then ask the handler for a full
        // refresh. Memory is refreshed and the card list redrawn after that, and the widget data
        // is updated last.
        new Thread("Main_HealthScanner") {
            @Override
            public void run() {
                mController.getFunctionCardManager().refreshData();
                HealthScanner.getInstance(mContext).scan();
                mController.getFunctionCardManager().scanOptItemData();
                sendMessageToHandler(HANDLER_REFRESH_ALL, null, mHandler);
                optimizationController.refreshMemory();
                sendMessageToHandler(HANDLER_REFRESH_FUNCTION_CARD, null, mHandler);
                ActivityUtil.refreshWidgetData(mContext);
            }
        }.start();
        LogUtil.d(TAG, "onResume finish " + System.currentTimeMillis());
    }

    /**
     * Runs on the handler created in initData and is the one place where scan and card results
     * reach the views. Each case maps one message code to a UI step, and some cases post further
     * codes back to the same handler.
     */
    @Override
    protected void mainHandleMessage(Message msg) {
        super.mainHandleMessage(msg);
        switch (msg.what) {
            case HANDLER_REFRESH_ALL:
                // The card UI is refreshed on its own thread, while the tiles below are updated at
                // once on this thread.
                new Thread(() -> mController.getFunctionCardManager().refreshUI()).start();
                // Space data marked invalid is retried after REFRESH_INTERVAL. Valid data is shown
                // at once unless the controller still needs a scan; in that case the scan-complete
                // case calls refreshUI, which includes the space tile.
                if (mController.getModels().isSpaceDataInvalid()) {
                    sendMessageDelayToHandler(HANDLER_REFRESH_SPACE, null, mHandler,
                            REFRESH_INTERVAL);
                } else {
                    if (!OptimizationController.getInstance(mContext).isNeedScan) {
                        sendMessageToHandler(HANDLER_REFRESH_SPACE, null, mHandler);
                    }
                }
                refreshMemoryUI();
                virusInfos = OptimizationController.getInstance(mContext).getVirusInfos();
                refreshVirusUI();
                // With no junk, no malware and no apps to stop, the button becomes a rescan;
                // otherwise it offers one-tap optimization. For example, 0 bytes of junk, an empty
                // malware list and a null app list give SMART_SCAN.
                if (mNoneSystemCacheSize <= 0 && (virusInfos == null || virusInfos.size() <= 0)
                        && (appInfos == null || appInfos.size() <= 0)) {
                    btn_default.setTag(SMART_SCAN);
                    btn_default.setText(R.string.manui_rescan);
                } else {
                    btn_default.setTag(ONE_KEY_OPTIMIZATION);
                    btn_default.setText(R.string.manui_onekey_optimization);
                }
                break;
            case HANDLER_START_DEAL_PROMPT:
                FunctionItem fi = (FunctionItem) msg.obj;
                buttonClick(fi);
                break;
            case HANDLER_REFRESH_MEMORY:
                // hasMessages is only true while another HANDLER_REFRESH_MEMORY is still queued,
                // so a burst of memory updates collapses into the last one.
                if (!mHandler.hasMessages(HANDLER_REFRESH_MEMORY)) {
                    refreshMemoryUI();
                }
                break;
            case HANDLER_START_APP_LOCK:
                authPass();
                break;
            case HANDLER_REFRESH_SPACE:
                // Space data is synced into the models before the tile reads its sizes.
                mController.syncSpaceCleanDatas();
                refreshSpaceUI();
                break;
            case HANDLER_REFRESH_VIRUS:
                refreshVirusUI();
                break;
            case HANDLER_REFRESH_OPTITEM:
                refreshUI();
                break;
            // Moves a function card between its busy and finished looks. Each if block tests
            // mStatus for one state, and the memory and malware states are handled separately.
            case HANDLER_BOTTOM_NEXT_PAGE:
                FunctionItem fi2 = (FunctionItem) msg.obj;
                if (mStatus == STATUS_MEMORY_PROCESSING) {
                    fi2.setBtnText(getString(R.string.mainui_two_row_speeding));
                    fi2.setBtnEnable(false);
                    showFuncCard();
                }
                if (mStatus == STATUS_VIRUS_PROCESSING) {
                    toProcessingStatus(fi2);
                }
                // When memory acceleration has finished, the card is relabelled so the user can
                // continue if other prompt cards remain; otherwise a full refresh is requested at
                // once.
                if (mStatus == STATUS_MEMORY_FINISH) {
                    mController.syncMemAccelerateDatas();
                    refreshMemoryUI();
                    if (FuncCardManager
                            .hasOtherPromptFuncItem(mController.getFunctionCardManager()
                                    .getFunctionCards())) {
                        fi2.setBtnText(getString(R.string.mainui_two_row_optimise_goon));
                        fi2.setTitleText(getString(R.string.mainui_speed_completed));
                        fi2.setDispText("");
                        fi2.setBtnEnable(true);
                        showFuncCard();
                    } else {
                        sendMessageToHandler(HANDLER_REFRESH_ALL, null, mHandler);
                    }
                }
                // When malware removal has finished, the card is either relabelled or removed
                // along with virusInfos. A full refresh follows 2 s later in both cases.
                if (mStatus == STATUS_VIRUS_FINISH) {
                    mController.getModels().syncAntivirusDatas();
                    if (FuncCardManager
                            .hasOtherPromptFuncItem(mController.getFunctionCardManager()
                                    .getFunctionCards())) {
                        fi2.setBtnText(getString(R.string.mainui_two_row_optimise_goon));
                        fi2.setTitleText(getString(R.string.mainui_optimise_virus_completed));
                        fi2.setDispText("");
                        fi2.setBtnEnable(true);
                    } else {
                        virusInfos = null;
                        mController.getFunctionCardManager().removeItem(fi2);
                    }
                    sendMessageDelayToHandler(HANDLER_REFRESH_ALL, null, mHandler,
                            REFRESH_INTERVAL);
                }
                break;
            // Switches each tile to its scanning placeholder and starts both indicator animations.
            // The button and all three tiles are disabled so nothing can be opened or started
            // during the scan.
            case HANDLER_SCAN_STARTED: {
                layout_accelerate.setVisibility(View.GONE);
                layout_clean.setVisibility(View.GONE);
                layout_virus.setVisibility(View.GONE);
                layout_scan_accelerate.setVisibility(View.VISIBLE);
                layout_scan_clean.setVisibility(View.VISIBLE);
                layout_scan_virus.setVisibility(View.VISIBLE);
                tv_status.setText(R.string.manui_smart_optimization_status_scaning);
                tv_desc.setText(R.string.manui_smart_optimization_status_scaning_desc);
                if (mDiskCheckingAnimator == null) {
                    mDiskCheckingAnimator = ObjectAnimator.ofFloat(findViewById(R.id
                            .layout_scan_clean_indicator), "alpha", 1, 0.5f);
                    mDiskCheckingAnimator.setDuration(700);
                    mDiskCheckingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    mDiskCheckingAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                }
                mDiskCheckingAnimator.start();
                layout_scan_virus_indicator.setImageResource(R.drawable.ic_vector_virus_white_icon_anim);
                layout_scan_virus_indicator.getDrawable().setTint(this.getColor(R.color.white));
                // The virus indicator drawable is a layer list whose progress layer is a frame
                // animation, and that animation must be started explicitly after the image is set.
                AnimationDrawable drawable = (AnimationDrawable) ((LayerDrawable) layout_scan_virus_indicator.getDrawable()).findDrawableByLayerId(R.id.progress);
                drawable.start();
                findViewById(R.id.loading).setVisibility(View.VISIBLE);
                tv_accelerate_desc.setText(R.string.manui_memory_scanning_desc);
                tv_junk_desc.setText(R.string.manui_junk_scanning_desc);
                tv_virus_desc.setText(R.string.manui_virus_scanning);
                //Should not click but not transparent button
                btn_default.setEnabled(false);
                // The tag stays SMART_SCAN while the button is disabled; refreshUI in the
                // scan-complete case sets the real tag afterwards.
                btn_default.setTag(SMART_SCAN);
                btn_default.setTextColor(this.getColor(R.color.mainui_white));
                btn_default.setBackgroundResource(R.drawable.bg_bottom_button_ing);
                layout_root_accelerate.setEnabled(false);
                layout_root_clean.setEnabled(false);
                layout_root_virus.setEnabled(false);
                break;
            }
            // Reverses the scanning state: stops the fade, restores the static virus icon, shows
            // the result tiles and re-enables the button and tiles around a full refresh.
            case HANDLER_SCAN_ALL_COMPLETE:
                if (mDiskCheckingAnimator != null) {
                    mDiskCheckingAnimator.cancel();
                }
                layout_scan_virus_indicator.setImageResource(R.drawable.ic_vector_virus_white_icon);
                findViewById(R.id.loading).setVisibility(View.GONE);
                layout_accelerate.setVisibility(View.VISIBLE);
                layout_clean.setVisibility(View.VISIBLE);
                layout_virus.setVisibility(View.VISIBLE);
                layout_scan_accelerate.setVisibility(View.GONE);
                layout_scan_clean.setVisibility(View.GONE);
                layout_scan_virus.setVisibility(View.GONE);
                btn_default.setEnabled(true);
                btn_default.setTextColor(this.getColor(R.color.mainui_white));
                btn_default.setBackgroundResource(R.drawable.bg_bottom_button);
                // Memory data is synced before refreshUI so the memory tile reflects the finished
                // scan.
                mController.syncMemAccelerateDatas();
                refreshUI();
                if (mController.getModels().isSpaceDataInvalid()) {
                    sendMessageDelayToHandler(HANDLER_REFRESH_SPACE, null, mHandler,
                            REFRESH_INTERVAL);
                }
                layout_root_accelerate.setEnabled(true);
                layout_root_clean.setEnabled(true);
                layout_root_virus.setEnabled(true);
                break;
            case HANDLER_ONE_KEY_OPTIMIZATION:
                oneKeyOptimization();
                break;
            case HANDLER_REFRESH_FUNCTION_CARD:
                // An item attached to the message is removed before the list is rebuilt; a null
                // obj only redraws the list.
                if (msg.obj != null) {
                    mController.getFunctionCardManager().removeItem((FunctionItem) msg.obj);
                }
                showFuncCard();
                break;
            // Opens the privacy shield screen with extra_show_back_button set to 0, the same extra
            // this activity reads in showBackButton.
            case HANDLER_PRIVACY_BLACK_BLOCK: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(MainConst.PACKAGE_NAME, MainConst
                        .PRIVACY_SHIELD));
                intent.putExtra("extra_show_back_button", 0);
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    protected int inflateLayout() {
        return R.layout.activity_smart_optimization;
    }

    /**
     * Binds the views and registers this activity as click handler for the button, the three
     * tiles, the junk summary, the privacy-policy icon and the done button. The routing for those
     * taps is in onClick.
     */
    @Override
    protected void initView() {
        function_item = findViewById(R.id.function_item);
        btn_default = findViewById(R.id.btn_default);
        tv_app_number = findViewById(R.id.tv_app_number);
        tv_accelerate_desc = findViewById(R.id.tv_accelerate_desc);
        tv_junk_size = findViewById(R.id.tv_junk_size);
        tv_junk_unit = findViewById(R.id.tv_junk_unit);
        tv_junk_desc = findViewById(R.id.tv_junk_desc);
        tv_virus_number = findViewById(R.id.tv_virus_number);
        tv_virus_desc = findViewById(R.id.tv_virus_desc);
        layout_accelerate = findViewById(R.id.layout_accelerate);
        layout_clean = findViewById(R.id.layout_clean);
        layout_virus = findViewById(R.id.layout_virus);
        layout_default = findViewById(R.id.layout_default);
        layout_optimizing = findViewById(R.id.layout_optimizing);
        lv_optimization = findViewById(R.id.lv_optimization);
        layout_scan_accelerate = findViewById(R.id.layout_scan_accelerate);
        layout_scan_clean = findViewById(R.id.layout_scan_clean);
        layout_scan_virus = findViewById(R.id.layout_scan_virus);
        layout_scan_virus_indicator = findViewById(R.id.layout_scan_virus_indicator);
        tv_status = findViewById(R.id.tv_status);
        tv_desc = findViewById(R.id.tv_desc);
        layout_optimization_complete = findViewById(R.id.layout_optimization_complete);
        tv_accelerate_optimizated_result = findViewById(R.id.tv_accelerate_optimizated_result);
        tv_accelerate_optimizated_result_desc = findViewById(R.id
                .tv_accelerate_optimizated_result_desc);
        tv_clean_optimizated_result = findViewById(R.id.tv_clean_optimizated_result);
        tv_clean_optimizated_result_desc = findViewById(R.id.tv_clean_optimizated_result_desc);
        tv_virus_optimizated_result = findViewById(R.id.tv_virus_optimizated_result);
        tv_virus_optimizated_result_desc = findViewById(R.id.tv_virus_optimizated_result_desc);
        img_optimizing = findViewById(R.id.img_optimizing);
        img_privacy_policy = findViewById(R.id.privacy_policy_img);
        tv_optimizing = findViewById(R.id.tv_optimizing);
        tv_optimization_complete = findViewById(R.id.tv_optimization_complete);
        layout_accelerate_complete = findViewById(R.id.layout_accelerate_complete);
        layout_clean_complete = findViewById(R.id.layout_clean_complete);
        layout_virus_complete = findViewById(R.id.layout_virus_complete);
        layout_root_accelerate = findViewById(R.id.layout_root_accelerate);
        layout_root_clean = findViewById(R.id.layout_root_clean);
        layout_root_virus = findViewById(R.id.layout_root_virus);
        lv_function = findViewById(R.id.lv_function);
        btn_optimized = findViewById(R.id.btn_optimized);
        btn_default.setOnClickListener(this);
        layout_root_accelerate.setOnClickListener(this);
        layout_root_clean.setOnClickListener(this);
        layout_root_virus.setOnClickListener(this);
        layout_clean_complete.setOnClickListener(this);
        img_privacy_policy.setOnClickListener(this);
        btn_optimized.setOnClickListener(this);

        // Title bar visibility is decided after a 10 ms post, using showBackButton.
        getWindow().getDecorView().postDelayed(() -> {
            findViewById(R.id.title_bar).setVisibility(
                    showBackButton(SmartOptimizationActivity.this)
                            ? View.VISIBLE : View.GONE);
        }, 10);
        findViewById(R.id.layout_back).setOnClickListener(view -> {
            finish();
        });

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.manui_smart_optimization);
    }

    /**
     * Decides whether to show the title bar with its back button. With no intent, or with
     * extra_show_back_button set to 0, it shows only when the activity is not embedded in a split.
     * Any other extra value, including the default 1, always shows it. For example, an extra of 0
     * while embedded returns false.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getIntExtra("extra_show_back_button", 1) == 0) {
                Log.d(TAG, "embedded " + SplitController.getInstance().isActivityEmbedded(activity));
                return !SplitController.getInstance().isActivityEmbedded(activity);
            }
            return true;
        }
        return !SplitController.getInstance().isActivityEmbedded(activity);
    }

    /**
     * The handler is created before the listener is added, because every callback posts through
     * mHandler and messages are dropped while it is null.
     */
    @Override
    protected void initData() {
        btn_default.setTag(ONE_KEY_OPTIMIZATION);
        mHandler = this.createMainHandler(this);
        optimizationController = OptimizationController.getInstance(this);
        optimizationController.init();
        // When no scan is needed, the previous results count as complete. The rating is then
        // computed on the first refresh, and appInfos comes from the last scan.
        isAllScanComplete = !optimizationController.isNeedScan;
        optimizationController.addOptimizationListener(this);
        if (optimizationController.isNeedScan) {
            optimizationController.startScanMemory();
            optimizationController.startScanJunk();
            optimizationController.startScanVirus();
            // Sampled here, at scan start, so the optimization summary can subtract the freed
            // share from it.
            mMemoryUsedPercentage = SystemMemory.getUsedPercentage(this);
        } else {
            appInfos = optimizationController.getLastAppInfos();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_default) {
            // The int cast depends on every path storing an Integer tag; initData sets
            // ONE_KEY_OPTIMIZATION before any tap can happen.
            int tag = (int) btn_default.getTag();
            if (tag == SMART_SCAN) {
                // Resets the recorded last malware scan time to 0, then starts all three scans.
                // Their callbacks drive the scanning UI.
                DefaultPreferenceUtils.get(mContext);
                DefaultPreferenceUtils.recordLastVirusSmartScanTime(0);
                optimizationController.startScanMemory();
                optimizationController.startScanJunk();
                optimizationController.startScanVirus();
            } else if (tag == ONE_KEY_OPTIMIZATION) {
                // isOptimizing blocks repeated taps. The button is disabled, and the run is posted
                // to the handler instead of being called directly.
                if (!isOptimizing) {
                    isOptimizing = true;
                    btn_default.setEnabled(false);
                    btn_default.setTextColor(this.getColor(R.color.mainui_white));
                    btn_default.setBackgroundResource(R.drawable.bg_bottom_button_ing);
                    sendMessageToHandler(HANDLER_ONE_KEY_OPTIMIZATION, null, mHandler);
                }
            }
        } else if (v.getId() == R.id.btn_optimized) {
            // Done button on the summary: returns to the tile view, refreshes it and offers a
            // rescan.
            layout_default.setVisibility(View.VISIBLE);
            layout_optimization_complete.setVisibility(View.GONE);
            refreshUI();
            tv_desc.setText(R.string.manui_optimization_complete_desc);
            btn_default.setText(R.string.manui_rescan);
            btn_default.setTag(SMART_SCAN);
        } else if (v.getId() == R.id.layout_root_accelerate) {
            // Opens the accelerate screen with HealthScanner's current used percentage as the
            // memory extra, then records an analytics event. The clean and malware tiles follow
            // the same pattern.
            ReflectUtils.jumpActivityWithExtra(SmartOptimizationActivity.this,
                    MainConst.PACKAGE_NAME,
                    MainConst.PHONE_ACCELERATE_ACTIVITY_ZUI15, "memory", HealthScanner.getInstance(this).getUsedPercentage());
            EventTrackerUtils.trackZSC105Event(SmartOptimizationActivity.this, 1, null);
        } else if (v.getId() == R.id.layout_root_clean) {
            ReflectUtils.jumpActivity(SmartOptimizationActivity.this, MainConst.PACKAGE_NAME,
                    MainConst.CLEAN_SPACE_ACTIVITY_ZUI15);
            EventTrackerUtils.trackZSC106Event(SmartOptimizationActivity.this, 1, null);
        } else if (v.getId() == R.id.layout_root_virus) {
            ReflectUtils.jumpActivity(SmartOptimizationActivity.this, MainConst.PACKAGE_NAME,
                    MainConst.ANTIVIRUS_ACTIVITY_ZUI15);
            EventTrackerUtils.trackZSC107Event(SmartOptimizationActivity.this, 1);
        } else if (v.getId() == R.id.layout_clean_complete) {
            ReflectUtils.jumpActivity(SmartOptimizationActivity.this, MainConst.PACKAGE_NAME,
                    MainConst.DEEP_CLEAN_ACTIVITY_ZUI15);
        } else if (v.getId() == R.id.privacy_policy_img) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
        }
    }

    /**
     * Handles one category per call, in a fixed order: apps to stop, then junk (only when
     * mNoneSystemCacheSize is positive and junkInfos is non-empty), then malware, then the
     * summary. The app and junk steps clear their list and post HANDLER_ONE_KEY_OPTIMIZATION
     * again; the malware step waits for the removal-finished broadcast instead. Adapters created
     * on the way stay set until the summary, which uses them to choose which result rows appear.
     */
    private void oneKeyOptimization() {
        layout_default.setVisibility(View.GONE);
        layout_optimizing.setVisibility(View.VISIBLE);
        btn_default.setEnabled(false);
        if (appInfos != null && appInfos.size() > 0) {
            runningAppAdapter = new RunningAppAdapter(this, appInfos);
            lv_optimization.setAdapter(runningAppAdapter);
            img_optimizing.setImageResource(R.drawable.ic_vector_accelerate_icon);
            tv_optimizing.setText(R.string.manui_memory_accelerating);
            // Apps are stopped in the background. appInfos is cleared while holding the activity
            // lock, the same lock used by scanMemoryComplete and refreshMemoryUI.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AccelerateInterface.updateManualCleanTimeFlag(mContext);
                    AccelerateInterface.stopAllExcludeNotChecked(mContext, null);
                    synchronized (SmartOptimizationActivity.this) {
                        appInfos = null;
                    }
                }
            }).start();
            // Resets any row left transparent and shifted by an earlier exit animation before the
            // new one runs.
            lv_optimization.post(
                    () -> {
                        int visibleChildCount = lv_optimization.getChildCount();
                        for (int i = 0; i < visibleChildCount; i++) {
                            lv_optimization.getChildAt(i).setAlpha(1.0f);
                            lv_optimization.getChildAt(i).setTranslationX(0);
                        }
                    });
            // Exit animation: 1500 ms is divided among the visible rows, and each row starts a
            // third of that row time after the one before. With 5 rows each runs 300 ms and they
            // start 100 ms apart, so the last ends at 4·100+300 = 700 ms. Its end action clears
            // appInfos and schedules the next step 1.5 s later.
            lv_optimization.postDelayed(() -> {
                int visibleChildCount = lv_optimization.getChildCount();
                // With no visible rows the method returns here, so this run posts no next step.
                if (visibleChildCount == 0) {
                    return;
                }
                long duration = 1500 / visibleChildCount;
                long startOffset = duration / 3;
                for (int i = 0; i < visibleChildCount; i++) {
                    if (i != visibleChildCount - 1) {
                        lv_optimization.getChildAt(i).animate().alpha(0).translationX(1000)
                                .setStartDelay(
                                        (long) i * startOffset).setDuration(duration).start();

                    } else {
                        lv_optimization.getChildAt(i).animate().alpha(0).translationX(1000)
                                .setStartDelay(
                                (long) i * startOffset).setDuration(duration).withEndAction(() -> {
                                    appInfos = null;
                                    sendMessageDelayToHandler(HANDLER_ONE_KEY_OPTIMIZATION, null,
                                            mHandler, 1500);
                                }).start();
                    }
                }
            }, 10);

        } else if (mNoneSystemCacheSize > 0 && junkInfos != null && junkInfos.size() > 0) {
            junkDataAdapter = new JunkDataAdapter(this, junkInfos);
            lv_optimization.setAdapter(junkDataAdapter);
            lv_optimization.post(() -> {
                int visibleChildCount = lv_optimization.getChildCount();
                for (int i = 0; i < visibleChildCount; i++) {
                    lv_optimization.getChildAt(i).setAlpha(1.0f);
                    lv_optimization.getChildAt(i).setTranslationX(0);
                }
            });
            // The total is read from the adapter before cleaning, so the summary and analytics
            // still have it after junkInfos is cleared.
            junkTotalSizeUnitB = junkDataAdapter.getTotalSize();
            junkTotalSize = FormatsizeToolUtils.newFormat(junkDataAdapter.getTotalSize());
            img_optimizing.setImageResource(R.drawable.ic_vector_clean_icon);
            tv_optimizing.setText(R.string.manui_junk_cleaning);
            // Cleaning runs through a remote callback. The exit animation and the next step start
            // from onStartDeleteFile; onResult only logs the cleaned amount.
            WatchListInterface.cleanJunk(mContext, false, false, null,
                    new IRemoteCleanCallback.Stub() {
                        @Override
                        public void onResult(long cleaned_result) throws RemoteException {
                            LogUtil.d(TAG, "onResult " + cleaned_result);

                        }

                        @Override
                        public void onStartDeleteFile() throws RemoteException {
                            LogUtil.d(TAG, "onStartDeleteFile ");
                            // Clearing junkInfos makes the next call skip this branch. The
                            // animation is posted to the list so it runs on the UI thread.
                            junkInfos = null;
                            lv_optimization.post(() -> {
                                int visibleChildCount = lv_optimization.getChildCount();
                                if (visibleChildCount == 0) {
                                    return;
                                }
                                for (int i = 0; i < visibleChildCount; i++) {
                                    if (i != visibleChildCount - 1) {
                                        // Fixed timing here: each row runs 200 ms and starts 100
                                        // ms after the one before, so the four junk rows finish at
                                        // 3·100+200 = 500 ms. The next step follows 1 s after
                                        // that.
                                        lv_optimization.getChildAt(i).animate().alpha(0)
                                                .translationX(1000)
                                                .setStartDelay((long) i * 100).setDuration(200)
                                                .start();
                                    } else {
                                        lv_optimization.getChildAt(i).animate().alpha(0)
                                                .translationX(1000)
                                                .setStartDelay((long) i * 100)
                                                .setDuration(200)
                                                .withEndAction(() -> {
                                                    appInfos = null;
                                                    sendMessageDelayToHandler(HANDLER_ONE_KEY_OPTIMIZATION,
                                                            null, mHandler, 1000);
                                                }).start();
                                    }
                                }
                            });
                        }
                    });
        } else if (virusInfos != null && virusInfos.size() > 0) {
            // The count is captured now because the removal-finished broadcast clears virusInfos
            // before the summary reads it.
            virusNumber = virusInfos.size();
            virusInfoAdapter = new VirusInfoAdapter(this, virusInfos);
            lv_optimization.setAdapter(virusInfoAdapter);
            lv_optimization.post(() -> {
                int visibleChildCount = lv_optimization.getChildCount();
                for (int i = 0; i < visibleChildCount; i++) {
                    lv_optimization.getChildAt(i).setAlpha(1.0f);
                    lv_optimization.getChildAt(i).setTranslationX(0);
                }
            });
            img_optimizing.setImageResource(R.drawable.ic_vector_virus_icon);
            tv_optimizing.setText(R.string.manui_virus_cleaning);
            // Starts malware removal. This branch posts no next step; InterceptCallReceiver
            // continues the run when ACTION_KILL_VIRUS_FINISH arrives.
            HealthScanner.getInstance(mContext).clickOptimize(HealthKey.KEY_KILL_VIRUS);
        } else {
            // Summary branch, reached when every category's data is empty. It shows one result row
            // for each adapter still set, then resets state for the next run.
            isOptimizing = false;
            tv_optimization_complete.setText(R.string.optimize_done_text);
            layout_default.setVisibility(View.GONE);
            layout_optimizing.setVisibility(View.GONE);
            layout_optimization_complete.setVisibility(View.VISIBLE);
            btn_default.setEnabled(true);
            btn_default.setText(R.string.zenderen_ok);
            btn_default.setTextColor(this.getColor(R.color.mainui_white));
            btn_default.setBackgroundResource(R.drawable.bg_bottom_button);
            if (runningAppAdapter != null) {
                layout_accelerate_complete.setVisibility(View.VISIBLE);
                // Uses 2048 when the device RAM is unknown. The value is treated as megabytes in
                // the formula below.
                long deviceRam = SystemMemory.getDeviceRAM();
                if (deviceRam <= 0) {
                    deviceRam = 2048;
                }
                long cleanedBytes = runningAppAdapter.getTotalReleasedMemory();
                long memoryUsePct = mMemoryUsedPercentage;
                // Integer math: freed megabytes times 100, divided by RAM in megabytes. For 300 MB
                // freed on 4096 MB, 300·100/4096 = 7; any share under 1 percent becomes 0 and is
                // then shown as 1.
                int releasedMemoryPct = (int) ((cleanedBytes / 1024 / 1024) * 100 / deviceRam);
                // The used percentage is lowered by the truncated share, not by the value raised
                // to 1.
                mMemoryUsedPercentage = memoryUsePct - releasedMemoryPct;
                mAcceleratePercentage = releasedMemoryPct;
                if (mAcceleratePercentage <= 0) {
                    // 注：最少按 1% 计
                    mAcceleratePercentage = 1;
                }
                String totalMemory = Formatter.formatFileSize(this, cleanedBytes);
                int acceleratedTimes = AccelerateInterface
                        .getSavedTimeByCleanPercent(this, mAcceleratePercentage);
                tv_accelerate_optimizated_result.setText(getString(R
                        .string.opti_name) + mAcceleratePercentage + "%");
                String memoryReleased =
                        getString(R.string.fm_memory_released_percentage_text_part1, totalMemory)
                                + "，"
                                + getString(R.string.fm_memory_released_percentage_text_part2,
                                "" + acceleratedTimes);
                tv_accelerate_optimizated_result_desc.setText(memoryReleased);
            } else {
                layout_accelerate_complete.setVisibility(View.GONE);
            }
            // The junk row appears only when the adapter's total is positive; the text uses the
            // formatted total captured before cleaning.
            if (junkDataAdapter != null && junkDataAdapter.getTotalSize() > 0) {
                layout_clean_complete.setVisibility(View.VISIBLE);

                tv_clean_optimizated_result.setText(getString(R
                        .string.manui_release_space) + junkTotalSize);
                // The monthly cleaned total is read from shared preferences, and a zero or missing
                // value shows a literal 0MB.
                long totalCleanedMonthlySize = LenovoSharePrefsUtils.
                        getLong(mContext, "clean_total_cleaned_monthly_size_value", 0);
                if (totalCleanedMonthlySize > 0) {
                    tv_clean_optimizated_result_desc.setText(
                            getString(R
                                            .string.cleanmgr_fm_autoclean_30days_size
                                    , FormatsizeToolUtils.newFormat(totalCleanedMonthlySize)));
                } else {
                    tv_clean_optimizated_result_desc.setText(
                            getString(R.string.cleanmgr_fm_autoclean_30days_size, "0MB"));
                }
            } else {
                layout_clean_complete.setVisibility(View.GONE);
            }
            if (virusInfoAdapter != null) {
                layout_virus_complete.setVisibility(View.VISIBLE);
                tv_virus_optimizated_result.setText(
                        getString(R
                                .string.manui_virus_optimization_complete, virusNumber));
                tv_virus_optimizated_result_desc.setText(R
                        .string.manui_virus_optimization_complete_desc);
            } else {
                layout_virus_complete.setVisibility(View.GONE);
            }
            // Adapters are cleared so the next run's summary only shows the categories processed
            // in that run.
            runningAppAdapter = null;
            junkDataAdapter = null;
            virusInfoAdapter = null;
            int junkSizeMb = 0;
            if(junkTotalSizeUnitB > 0) {
                // The division is done in float so Math.round rounds to the nearest megabyte. So
                // 1,992,294 bytes (about 1.9 MB) is reported as 2.
                junkSizeMb = Math.round(junkTotalSizeUnitB / (1024f * 1024));
            }
            // Reports the freed percentage, junk megabytes and malware count, then resets those
            // three values for the next run.
            EventTrackerUtils
                    .trackZSC109Event(mContext, 1, mAcceleratePercentage, junkSizeMb, virusNumber);
            mAcceleratePercentage = 0;
            junkTotalSizeUnitB = 0;
            virusNumber = 0;
        }
    }

    /**
     * A new scan clears both the optimization guard and the complete flag before the handler
     * switches the tiles to scanning.
     */
    @Override
    public void scanStarted(int scanMode) {
        LogUtil.d(TAG, "scanStarted " + scanMode);
        isOptimizing = false;
        isAllScanComplete = false;
        sendMessageToHandler(HANDLER_SCAN_STARTED, null, mHandler);
    }

    /**
     * synchronized on the activity, like refreshMemoryUI and the background clear in
     * oneKeyOptimization, so appInfos is not replaced while one of them is using it.
     */
    @Override
    public synchronized void scanMemoryComplete(List<RunningAppItem> appInfos) {
        this.appInfos = appInfos;
        LogUtil.d(TAG, "scanMemoryComplete " + (appInfos != null ? appInfos.size() : 0)
                + " appInfos " + this.appInfos);
        sendMessageToHandler(HANDLER_REFRESH_MEMORY, null, mHandler);
    }

    @Override
    public void scanJunkComplete() {
        LogUtil.d(TAG, "scanJunkComplete");
    }

    /**
     * Only stores the list; the malware tile is updated later by the full refresh that
     * scanAllComplete triggers.
     */
    @Override
    public void scanVirusComplete(List<ResultEntity> virusInfos) {
        LogUtil.d(TAG, "scanVirusComplete virus number " + virusInfos.size());
        this.virusInfos = virusInfos;
    }

    /**
     * The flag is set before posting, so the refreshes run by HANDLER_SCAN_ALL_COMPLETE compute
     * the overall rating.
     */
    @Override
    public void scanAllComplete() {
        isAllScanComplete = true;
        sendMessageToHandler(HANDLER_SCAN_ALL_COMPLETE, null, mHandler);
    }

    /**
     * Forwards controller data changes to the handler. Memory, space and auto-run changes only
     * post tile refreshes once all scans are complete, while function card changes always post a
     * redraw.
     */
    private class ModelDataChangeListener
            implements TransactionController.DataChangeListener {

        @Override
        public void onTrafficDataReady() {
        }

        @Override
        public void onMemoryDataReady() {
            if (isAllScanComplete) {
                sendMessageToHandler(HANDLER_REFRESH_MEMORY, null, mHandler);
            }
        }

        @Override
        public void onSpaceDataReady() {
            if (isAllScanComplete) {
                sendMessageToHandler(HANDLER_REFRESH_SPACE, null, mHandler);
            }
        }

        /**
         * Auto-run changes refresh the memory tile, the same as memory changes.
         */
        @Override
        public void onAutoRunDataReady() {
            if (isAllScanComplete) {
                sendMessageToHandler(HANDLER_REFRESH_MEMORY, null, mHandler);
            }
        }

        @Override
        public void onFuntionCardChange() {
            sendMessageToHandler(HANDLER_REFRESH_FUNCTION_CARD, null, mHandler);
        }

        @Override
        public void onFuntionCardAddItem(int position) {
        }

    }

    /**
     * Rebuilds the whole screen from current data. Cards are refreshed on a background thread; the
     * space, memory and malware tiles are updated right away, then the button mode is chosen by
     * the same rule as in HANDLER_REFRESH_ALL.
     */
    private void refreshUI() {
        refreshFunctionCard();
        LogUtil.i(TAG, "time1 = " + System.currentTimeMillis());
        refreshSpaceUI();
        refreshMemoryUI();
        refreshVirusUI();
        if (mNoneSystemCacheSize <= 0 && (virusInfos == null || virusInfos.size() <= 0)
                && (appInfos == null || appInfos.size() <= 0)) {
            btn_default.setTag(SMART_SCAN);
            btn_default.setText(R.string.manui_rescan);
        } else {
            btn_default.setTag(ONE_KEY_OPTIMIZATION);
            btn_default.setText(R.string.manui_onekey_optimization);
        }
    }

    private void refreshSpaceUI() {
        long cacheSize = SafeCenterSharedPrefs.getLongValue(this,
                "cleanmgr_fm_key_cache_size", 0);
        long systemCacheSize = LenovoSharePrefsUtils.getLong(this,
                "clean_last_system_cache_size", 0);
        long remanentSize = LenovoSharePrefsUtils.getLong(this,
                "cleanmgr_fm_key_remanent_size", 0);
        long systemJunkSize = LenovoSharePrefsUtils.getLong(this,
                "cleanmgr_fm_key_systemjunk_size", 0);
        long damagedApkSize = LenovoSharePrefsUtils.getLong(this,
                "cleanmgr_fm_key_damagedapk_size", 0);
        LogUtil.d(TAG, "refreshSpaceUI" +
                "cacheSize=" + FormatsizeToolUtils.newFormat(cacheSize) +
                ";mSystemCacheSize=" + FormatsizeToolUtils.newFormat(systemCacheSize) +
                ";remanentSize=" + FormatsizeToolUtils.newFormat(remanentSize) +
                ";systemJunkSize=" + FormatsizeToolUtils.newFormat(systemJunkSize) +
                ";mDamagedApkSize=" + FormatsizeToolUtils.newFormat(damagedApkSize));
        // junkInfos is rebuilt on every call with the same four entries in a fixed order; the junk
        // step of oneKeyOptimization shows this list.
        junkInfos = new ArrayList<>();
        junkInfos.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_cache), cacheSize, FmCleanItemType.CACHE));
        junkInfos.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_remanent), remanentSize, FmCleanItemType.REMANENT));
        junkInfos.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_systemjunk), systemJunkSize, FmCleanItemType.SYSTEMJUNK));
        junkInfos.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_damaged_apk), damagedApkSize, FmCleanItemType.DAMAGEDAPK));
        mNoneSystemCacheSize = cacheSize + remanentSize + systemJunkSize + damagedApkSize;
        // The code expects newFormat to return a number and a unit separated by a space, such as
        // "12.5 MB", and puts the two parts into separate text views.
        String totalsize = FormatsizeToolUtils.newFormat(mNoneSystemCacheSize);
        String[] sizeArray = totalsize.split(" ");
        LogUtil.i(TAG, "refreshSpaceUI() ");
        // A total that formats to zero hides the tile and shows the placeholder, with a 0 MB
        // description.
        if (Float.parseFloat(sizeArray[0]) > 0) {
            layout_clean.setVisibility(View.VISIBLE);
            layout_scan_clean.setVisibility(View.GONE);
            tv_junk_size.setText(sizeArray[0]);
            tv_junk_unit.setText(sizeArray[1]);
            tv_junk_desc.setText(getString(R
                    .string.manui_junk_size, "" + sizeArray[0] + sizeArray[1]));
            // Above the space threshold, the warning background is used only when the storage red
            // dot has not been entered and more days have passed since the last prompt than the
            // card's tip frequency. For example, a frequency of 3 needs at least 4 days.
            if (mController.isSpaceBeyondThreshold()) {
                boolean isEnterStorageSpace_redpot = SafeCenterSharedPrefs.getBooleanValue(mContext,
                        "isEnterStorageSpace_redpot", false);
                layout_clean.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_background);
                if (!isEnterStorageSpace_redpot) {
                    FunctionItem fiCleanBeyond = FuncPolicyUtil.getInstance(mContext)
                            .findCardItem("promptopt", "space");
                    if (fiCleanBeyond != null) {
                        long timeOfOper = SafeCenterSharedPrefs.getLongValue(mContext,
                                "prompt_space_beyond_time", 0);
                        int freq = DateTimeUtils.getDaysNumFromToday(timeOfOper);
                        if (freq > fiCleanBeyond.getTipFreq()) {
                            layout_clean.setBackgroundResource(R
                                    .drawable.ic_vector_rhombus_with_line_warn_background);
                        }
                    }
                }
            } else {
                layout_clean.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_background);
            }
        } else {
            layout_clean.setVisibility(View.GONE);
            layout_scan_clean.setVisibility(View.VISIBLE);
            layout_clean.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
            tv_junk_desc.setText(getString(R.string.manui_junk_size, "0 MB"));
        }

        // Rating text only changes once all scans are complete. The memory and malware refreshes
        // repeat this block, so the one that runs last sets the header.
        if (isAllScanComplete) {
            optimized_status = getOptimizedStatus();
            if (optimized_status == POORLY_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_poorly);
                tv_desc.setText(R.string.manui_smart_optimization_status_poorly_desc);
            }
            if (optimized_status == BETTER_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_good);
                tv_desc.setText(R.string.manui_smart_optimization_status_good_desc);
            }
            if (optimized_status == GENERAL_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_general);
                tv_desc.setText(R.string.manui_smart_optimization_status_general_desc);
            }
        }
    }

    /**
     * synchronized because scanMemoryComplete replaces appInfos and the acceleration thread clears
     * it.
     */
    private synchronized void refreshMemoryUI() {
        String accelerateDesc = mContext.getResources()
                .getString(R.string.manui_funccard_promptopt_memory_disp);
        if (appInfos != null && appInfos.size() > 0) {
            layout_accelerate.setVisibility(View.VISIBLE);
            layout_scan_accelerate.setVisibility(View.GONE);
            tv_app_number.setText("" + appInfos.size());
            // The format string takes the app count; 0 is used when there is nothing to stop.
            tv_accelerate_desc.setText(String.format(accelerateDesc, appInfos.size()));
            LogUtil.d(TAG, "refreshMemoryUI appInfos " + appInfos + " size " + appInfos.size());
            // Above the memory threshold, the warning background is used only when the memory red
            // dot has not been entered and the stored prompt time is not from today.
            if (mController.isMemBeyondThreshold()) {
                layout_accelerate.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_background);
                boolean isEnterMemory_redpot = SafeCenterSharedPrefs.getBooleanValue(mContext,
                        "isEnterMemory_redpot", false);
                if (!isEnterMemory_redpot) {
                    FunctionItem fiAccBeyond = FuncPolicyUtil.getInstance(mContext)
                            .findCardItem("promptopt", "memory");
                    if (fiAccBeyond != null) {
                        long timeOfOper = SafeCenterSharedPrefs.getLongValue(mContext,
                                "prompt_memory_beyond_time", 0);
                        if (!DateTimeUtils.isInTheSameDay(System.currentTimeMillis(), timeOfOper)) {
                            layout_accelerate.setBackgroundResource(R
                                    .drawable.ic_vector_rhombus_with_line_warn_background);
                        }
                    }
                }
            } else {
                layout_accelerate.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_background);
            }
        } else {
            layout_accelerate.setVisibility(View.GONE);
            layout_scan_accelerate.setVisibility(View.VISIBLE);
            tv_accelerate_desc.setText(String.format(accelerateDesc, 0));
            layout_accelerate.setBackgroundResource(R
                    .drawable.ic_vector_rhombus_with_line_background);
        }
        if (isAllScanComplete) {
            optimized_status = getOptimizedStatus();
            if (optimized_status == POORLY_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_poorly);
                tv_desc.setText(R.string.manui_smart_optimization_status_poorly_desc);
            }
            if (optimized_status == BETTER_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_good);
                tv_desc.setText(R.string.manui_smart_optimization_status_good_desc);
            }
            if (optimized_status == GENERAL_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_general);
                tv_desc.setText(R.string.manui_smart_optimization_status_general_desc);
            }
        }

    }

    /**
     * Does nothing until all scans are complete, so the malware tile keeps its scanning
     * placeholder until then.
     */
    private void refreshVirusUI() {
        if (isAllScanComplete) {
            tv_virus_number.setText(virusInfos != null ? "" + virusInfos.size() : "0");
            // The default text colour is set first and replaced by orange only when malware was
            // found.
            tv_virus_desc.setTextColor(getColorStateList(R.color.primary_text_zui));
            if (virusInfos != null && virusInfos.size() > 0) {
                layout_virus.setVisibility(View.VISIBLE);
                layout_scan_virus.setVisibility(View.GONE);
                tv_virus_desc.setText(R.string.manui_virus_scanned_complete_wran_desc);
                tv_virus_desc.setTextColor(this.getColor(R.color.orange_memory));
                layout_virus.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_warn_background);
            } else {
                layout_virus.setVisibility(View.GONE);
                layout_scan_virus.setVisibility(View.VISIBLE);
                tv_virus_desc.setText(R.string.manui_virus_no_find);
                layout_virus.setBackgroundResource(R
                        .drawable.ic_vector_rhombus_with_line_background);
            }
            optimized_status = getOptimizedStatus();
            if (optimized_status == POORLY_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_poorly);
                tv_desc.setText(R.string.manui_smart_optimization_status_poorly_desc);
            }
            if (optimized_status == BETTER_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_good);
                tv_desc.setText(R.string.manui_smart_optimization_status_good_desc);
            }
            if (optimized_status == GENERAL_OPTIMIZED) {
                tv_status.setText(R.string.manui_smart_optimization_status_general);
                tv_desc.setText(R.string.manui_smart_optimization_status_general_desc);
            }
        }
    }

    /**
     * Rates the device from three inputs. unUsedMemoryPercent holds getUsedMemPercentage, storage
     * is turned into a free percentage, and the space threshold is turned into the matching free
     * limit. Example: a threshold of 90 gives a limit of 10, so 15 percent free storage with
     * memory at 60 is GENERAL, while 25 percent free is BETTER.
     */
    private int getOptimizedStatus() {

        int unUsedMemoryPercent = mController.getModels().getUsedMemPercentage();
        int unUsedStoragePercent = 100 - mController.getModels().getStoragePercent();
        long spaceThreshold = 100 - mController.getModels().getSpaceThreshold();

        int virusAppNumber = virusInfos != null ? virusInfos.size() : 0 ;
        int status = GENERAL_OPTIMIZED;
        Log.d(TAG, "The " + " spaceThreshold: " + spaceThreshold
                + " unUsedStoragePercent " + unUsedStoragePercent + " spaceThreshold " +
                spaceThreshold + " virusAppNumbers " + virusAppNumber +
                " usedMemPercentage " + unUsedMemoryPercent);
        // Any malware, memory above 80, or free storage at or below the limit gives POORLY. Memory
        // from 70 to 79, or free storage up to twice the limit, gives GENERAL. Memory under 70
        // with more storage gives BETTER. Memory of exactly 80 with ample storage matches no
        // branch and keeps the GENERAL default.
        if (unUsedMemoryPercent > 80
                || unUsedStoragePercent <= spaceThreshold || virusAppNumber > 0) {
            status = POORLY_OPTIMIZED;  //差
        } else if ((unUsedMemoryPercent < 80 && unUsedMemoryPercent >= 70) ||
                unUsedStoragePercent <= spaceThreshold * 2) {
            status = GENERAL_OPTIMIZED;//良
        } else if (unUsedMemoryPercent < 70 && unUsedStoragePercent > spaceThreshold * 2) {
            status = BETTER_OPTIMIZED; //优
        }
        return status;
    }

    /**
     * Builds a new card adapter on each call and gives it mHandler; a list with no cards hides the
     * card view.
     */
    private void showFuncCard() {
        List<FunctionItem> list = mController.getFunctionCardManager().getFunctionCards();
        LogUtil.d(TAG, "showFuncCard " + list.size());
        if (list != null && list.size() > 0) {
            FuncCardAdapter adapter = new FuncCardAdapter(this, list, mHandler);
            lv_function.setAdapter(adapter);
            lv_function.setVisibility(View.VISIBLE);
        } else {
            lv_function.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses how to verify the user. The lock-screen credential is used when it is enabled and no
     * separate password exists; the separate-password screen is used whenever one exists; the
     * unlock-method chooser is opened when neither is set. Both verification routes use request
     * code 9, which onActivityResult handles.
     */
    private void authPass() {
        boolean isPwdLockSwitchSet = UnlockUtils.isLockPatternPasswdType(mContext) != 0;
        boolean startLockScreenSwitchStatus =
                LenovoSharePrefsUtils.getBoolean(mContext, "sp_lockscreen_unlock", false);
        if ((isPwdLockSwitchSet && startLockScreenSwitchStatus)
                || SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
            if ((isPwdLockSwitchSet && startLockScreenSwitchStatus)
                    && !SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                UnlockUtils.startLockScreenVerification(this, 9, 3);
            } else if (SeparatePwdUtils.getInstance(mContext).hasSeparatePwd()) {
                Intent intent = new Intent(mContext, VerifySeparatePwdActivity.class);
                intent.putExtra("verify_title", 3);
                startActivityForResult(intent, 9);
            }
        } else {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.syteza.safecenter", "com.lenovo.privacyspace" +
                    ".activity.ChooseUnlockMethodActivity"));
            startActivityForResult(intent, 7);
        }
    }

    /**
     * Same background sequence as the worker in onResume, without the memory and widget updates,
     * and it ends with a card redraw message.
     */
    private void refreshFunctionCard() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mController.getFunctionCardManager().refreshData();
                HealthScanner.getInstance(mContext).scan();
                mController.getFunctionCardManager().scanOptItemData();
                mController.getFunctionCardManager().refreshUI();
                sendMessageToHandler(HANDLER_REFRESH_FUNCTION_CARD, null, mHandler);
            }
        }).start();

    }

    /**
     * Sets the busy label by what is being removed: apps only, files only, or both. When both
     * counts are 0 the label is left unchanged, but the button is disabled in every case.
     */
    private void toProcessingStatus(FunctionItem fi) {
        if (mController.getModels().getVirusAppNum() >= 1 && mController.getModels().
                getVirusFileNum() == 0) {
            fi.setBtnText(getString(R.string.manui_two_row_uninstall_ing));
        } else if (mController.getModels().getVirusAppNum() == 0 && mController.getModels().
                getVirusFileNum() >= 1) {
            fi.setBtnText(getString(R.string.manui_two_row_deleted_ing));
        } else if (mController.getModels().getVirusAppNum() >= 1 && mController.getModels().
                getVirusFileNum() >= 1) {
            fi.setBtnText(getString(R.string.manui_two_row_deal_ing));
        }
        fi.setBtnEnable(false);
        showFuncCard();
    }

    /**
     * Handles a card button tap posted as HANDLER_START_DEAL_PROMPT. A finished malware card with
     * no results left, or any finished memory, space or auto-run card, is removed and the flow
     * returns to STATUS_LOGS. Otherwise the card's health key picks the action.
     */
    private void buttonClick(FunctionItem fi) {
        int healthKey = -1;
        if (mStatus == STATUS_VIRUS_FINISH && (virusInfos == null || virusInfos.size() == 0)) {
            mController.getFunctionCardManager().removeItem(fi);
            mStatus = STATUS_LOGS;
            showFuncCard();
            return;
        }
        if (mStatus == STATUS_AUTORUN_FINISH || mStatus == STATUS_SPACE_FINISH
                || mStatus == STATUS_MEMORY_FINISH) {
            mController.getFunctionCardManager().removeItem(fi);
            mStatus = STATUS_LOGS;
            showFuncCard();
            return;
        }
        healthKey = fi.getHealthKey();
        switch (healthKey) {
            case HealthKey.KEY_KILL_VIRUS: {
                // The card shows its busy state before removal is requested; the finished state
                // comes later, when the receiver posts HANDLER_BOTTOM_NEXT_PAGE.
                mStatus = STATUS_VIRUS_PROCESSING;
                sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler);
                HealthScanner.getInstance(mContext).clickOptimize(HealthKey.KEY_KILL_VIRUS);
                // Builds a comma-separated list of package names from malware entries only, for
                // analytics. Two apps give "first,second", and files of other types are skipped.
                String pkgName = "";
                int virus_app = 0;
                if (virusInfos != null) {
                    for (ResultEntity item : virusInfos) {
                        if (item.type == ResultEntity.TYPE_VIRUS) {
                            virus_app++;
                            if (virus_app > 1) {
                                pkgName += ",";
                            }
                            pkgName = pkgName + item.packageName;
                        }
                    }
                    if (virus_app > 0) {
                        LogUtil.d(TAG, "trackZSC141Event pkgName " + pkgName);
                        EventTrackerUtils.trackZSC141Event(this, pkgName);
                    }
                }
                break;
            }
            case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS: {
                {
                    ZendeRenMainAnalyticsTracker.reportEnterH1WFSpeedUp();
                    // The card turns busy at once. The worker thread then reads the freed
                    // percentage, marks the flow finished, schedules the finished card 3 s later,
                    // starts the optimization and logs the operation with the app count and saved
                    // time.
                    mStatus = STATUS_MEMORY_PROCESSING;
                    sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler);
                    new Thread("Main_killProcess") {
                        public void run() {
                            int percent = ReflectUtils.getAcceleratedPercent(mContext);
                            mStatus = STATUS_MEMORY_FINISH;
                            sendMessageDelayToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi, mHandler,
                                    3 * 1000);
                            HealthScanner.getInstance(mContext).
                                    clickOptimize(HealthKey.KEY_SCAN_RUNNING_APP_PROCESS);
                            long num = mController.getModels().getRunningAppNum();
                            OpRecordUtil.saveOpRecord(mContext, 3,
                                    String.format(getString(R.string.mainui_log_accelerate), num, ReflectUtils.getSavedTimeByCleanPercent(mContext, percent)));
                            // When the accelerate red dot is shown, this tap marks it as entered
                            // and stores the time; refreshMemoryUI reads both and skips the
                            // warning background.
                            if (mController.getRedPotAgent().isShowAccelerateRedPot) {
                                SafeCenterSharedPrefs.putBooleanValue(mContext,
                                        "isEnterMemory_redpot", true);
                                long enterTime = System.currentTimeMillis();
                                SafeCenterSharedPrefs.putLongValue(mContext,
                                        "prompt_memory_beyond_time", enterTime);
                            }
                        }
                    }.start();
                }
                break;
            }
            case HealthKey.KEY_BOOT_SPEED_APP: {
                mActions.gotoAutoRunManager();
                mController.getFunctionCardManager().removeItem(fi);
                break;
            }
            // The card with health key 103 opens the deep clean screen, drops the card and records
            // an analytics event.
            case 103: {
                mActions.gotoDeepClean();
                mController.getFunctionCardManager().removeItem(fi);
                EventTrackerUtils.trackZSC121Event(this);
                break;
                }

        }
    }

    /**
     * One receiver instance handles both actions. It is registered in onResume and removed in
     * onPause.
     */
    private final BroadcastReceiver mReceiver = new InterceptCallReceiver();
    private ContentObserver mCallHarassInterceptObserver;

    private class InterceptCallReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }

            String action = intent.getAction();

            // A new call log entry with call_intercept_flag at 1 shows the intercept red dot and
            // resets the flag to 0, so each flag is acted on once.
            if (action.equals(ACTION_CALLS_TABLE_ADD_ENTRY)) {
                if (1 == android.provider.Settings.System.getInt(context.getContentResolver(),
                        "call_intercept_flag", 0)) {
                    mController.getRedPotAgent().showInterceptRedPot();
                    android.provider.Settings.System.putInt(context.getContentResolver(),
                            "call_intercept_flag", 0);
                }
            }
            // Malware removal finished: the card flow moves on, and during a one-tap run the list
            // is animated away (200 ms per row, 100 ms apart) before the next optimization step is
            // scheduled 1 s later.
            if (action.equals(ACTION_KILL_VIRUS_FINISH)) {
                LogUtil.i(TAG, "ACTION_KILL_VIRUS_FINISH");
                mStatus = STATUS_VIRUS_FINISH;
                if (isOptimizing) {
                    virusInfos = null;
                    lv_optimization.post(
                            () -> {
                                int visibleChildCount = lv_optimization.getChildCount();
                                if (visibleChildCount == 0) {
                                    return;
                                }
                                for (int i = 0; i < visibleChildCount; i++) {
                                    if (i != visibleChildCount - 1) {
                                        lv_optimization.getChildAt(i).animate().alpha(0)
                                                .translationX(1000)
                                                .setStartDelay((long) i * 100).setDuration(200)
                                                .start();
                                    } else {
                                        lv_optimization.getChildAt(i).animate().alpha(0)
                                                .translationX(1000)
                                                .setStartDelay((long) i * 100)
                                                .setDuration(200)
                                                .withEndAction(() -> {
                                                            appInfos = null;
                                                            sendMessageDelayToHandler(
                                                                    HANDLER_ONE_KEY_OPTIMIZATION,
                                                                    null, mHandler, 1000);
                                                        }
                                                ).start();
                                    }
                                }
                            });
                }
                // The health scan runs off the main thread. The malware card is then looked up by
                // its key and passed to HANDLER_BOTTOM_NEXT_PAGE to show its finished state.
                new Thread("Main_HealthScanner2") {
                    @Override
                    public void run() {
                        HealthScanner.getInstance(mContext).scan();
                        FunctionItem fi2 = FuncCardManager.findItem(
                                mController.getFunctionCardManager().getFunctionCards(),
                                "virusfiles");
                        sendMessageToHandler(HANDLER_BOTTOM_NEXT_PAGE, fi2, mHandler);
                    }
                }.start();
            }
        }
    }

    /**
     * Result code 1001 finishes the activity for any request. For request 9, success opens the app
     * lock screen, again with request 9, result code 2 runs authPass again, and any other result
     * is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1001) {
            finish();
        }
        if (requestCode == 9) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter" +
                        ".applock.ui.AppLockMainActivity"));
                startActivityForResult(intent, 9);
            } else if (resultCode == 2) {
                authPass();
            }
        }
    }

    /**
     * Only senders that hold the app's broadcast permission reach the receiver. No handler is
     * given, so onReceive runs on the main thread.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CALLS_TABLE_ADD_ENTRY);
        filter.addAction(ACTION_KILL_VIRUS_FINISH);
        registerReceiver(mReceiver, filter, "com.syteza.safecenter.permission.mainui.sendbroadcast",
                null);
    }

    /**
     * Paired with registerReceiver through onPause and onResume. The platform throws
     * IllegalArgumentException if the receiver is not currently registered.
     */
    private void unregisterReceiver() {
        if (mReceiver == null) {
            return;
        }

        unregisterReceiver(mReceiver);
    }

    private void registerObserver() {
        // Unregistering first means repeated resumes never leave two registrations. The observer
        // also fires for descendant URIs, and failures are logged rather than thrown.
        unregisterObserver();
        try {
            getContentResolver().registerContentObserver(android.provider.Settings.System.
                            getUriFor(
                                    "call_intercept_flag"),
                    true, mCallHarassInterceptObserver);
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage(), e);
        }
    }

    private void unregisterObserver() {
        try {
            if (mCallHarassInterceptObserver != null) {
                getContentResolver().unregisterContentObserver(mCallHarassInterceptObserver);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "unregisterObserver fail");
        }
    }

    /**
     * 通过handler机制传递消息
     */
    private void sendMessageToHandler(int what, Object obj, Handler handler) {
        // A null handler drops the message silently, for example a callback that arrives before
        // initData has created mHandler.
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void sendMessageDelayToHandler(int what, Object obj, Handler handler, long delayTime) {
        if (handler == null) {
            return;
        }
        // Delayed sends are de-duplicated by code: if a message with the same code is already
        // queued, the new one and its obj are dropped. Two HANDLER_REFRESH_SPACE retries within 2
        // s therefore collapse into one.
        if (!handler.hasMessages(what)) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = obj;
            handler.sendMessageDelayed(msg, delayTime);
        }
    }

    /**
     * Reads the server domain entry from the application's manifest meta-data and only logs it.
     */
    private void getServerDomain() {
        ApplicationInfo info = null;
        try {
            info = this.getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            Bundle bundle = info.metaData;
            CharSequence domain = bundle.getString("xui_server_domain");
            LogUtil.d(TAG, "domain = " + domain);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * Watches call_intercept_flag: a positive value shows the intercept red dot, and any other
     * value removes it.
     */
    public class InterceptCallContentObserver extends ContentObserver {

        private final Context ctx;

        public InterceptCallContentObserver(Context ctx, Handler handler) {
            super(handler);
            this.ctx = ctx;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onChange(boolean selfChange) {
            LogUtil.d(TAG, "InterceptCallContentObserver onChange:");

            int interceptVal = android.provider.Settings.System.getInt(mContext
                    .getContentResolver(), "call_intercept_flag", 0);

            if (interceptVal > 0) {
                mController.getRedPotAgent().showInterceptRedPot();
            } else {
                mController.getRedPotAgent().removeInterceptRedPot();
            }
        }
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    /**
     * Undoes both registrations made in onResume, so broadcasts and flag changes are not handled
     * while paused.
     */
    @Override
    protected void onPause() {
        LogUtil.i(TAG, "onPause");
        ZenderenAnalyticsTracker.trackPagePause(getClass().getName(), getClass().getName());
        unregisterObserver();
        unregisterReceiver();
        super.onPause();
    }

    /**
     * All queued handler messages and callbacks are removed before teardown. The controller
     * listener and optimization listener are then detached, and the optimization controller is
     * shut down.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        unregisterObserver();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        mController.setDataChangeListener(null);
        optimizationController.removeOptimizationListener(this);
        optimizationController.onDestory();
    }

}
