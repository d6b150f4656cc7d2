/*
 * Screen that shows the junk found by the last disk scan, runs a one-key clean, and shows the
 * outcome, or a monthly total when automatic cleaning is on. The int field STATE drives the UI:
 * onClick and binder callbacks change it, and setView redraws the layout for it. Two worker paths
 * feed the main-thread handler: a two-thread pool (disk rescans, waiting for shared preferences),
 * and a HandlerThread that runs the count-up number animation. Cleaning itself runs through
 * WatchListInterface. Its callback, or a five-minute timer, posts MSG_TRANSLATE, which ends the
 * cleaning animation and moves to the finish state.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.lenovo.fmsafe.cleanmanager.adapter.JunkDataAdapter;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskScanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.media.MediaManager;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zui.widget.ListViewX;

public class SpaceCleanActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SpaceCleanActivity";
    /**
     * Values for STATE. Default shows the junk list and a clean button, auto shows the monthly
     * auto-clean total, cleaning runs the pulse animation with the button disabled, and finish and
     * no-junk both offer deep clean.
     */
    private static final int CLEAN_DEFAULT_STATE = 0;
    private static final int CLEAN_AUTO_STATE = 1;
    private static final int CLEANING_STATE = 2;
    private static final int CLEAN_FINISH_STATE = 3;
    private static final int NO_JUNK_STATE = 4;
    /**
     * Message codes. The first four are handled by mainHandleMessage on the main thread;
     * MSG_ANIMATION_COMPUTE is handled by ThreadHandler on the background looper.
     */
    private static final int MSG_TRANSLATE = 10;
    private static final int BINDER_FINISH = 11;
    private static final int MSG_REFRESH = 12;
    private static final int MSG_COUNT_FINISH = 13;
    private static final int MSG_ANIMATION_COMPUTE = 100;
    /**
     * Durations in milliseconds: FIVE_MIN is 300,000 and TEN_MIN is 600,000. Both are compared in
     * setView against the time since the last manual clean.
     */
    private static final long FIVE_MIN = 5 * 60 * 1000;
    private static final long TEN_MIN = 10 * 60 * 1000;
    /**
     * Fallback delay after which the timer in onekeyclean forces the cleaning UI to finish, in
     * case the remote callback never arrives.
     */
    private static final long STOP_CLEANING_TIME = FIVE_MIN;

    private Button btn_next;
    private LinearLayout layout_status;
    private TextView tv_junk_size;
    private ListViewX lv_junk_info;
    private TextView tv_junk_size_detail;
    private TextView tv_junk_info;
    private ImageView img_no_junk;
    private TextView tv_clean_status;
    private TextView tv_clean_status_detail;

    /**
     * Current screen state, one of the *_STATE constants above. It is read and written only on the
     * main thread.
     */
    private int STATE = 0;
    private JunkDataAdapter junkDataAdapter;
    private boolean isAutoCleanModeOn;
    private long todayCleanJunkSize;
    private boolean isCleanDoing;
    private Handler mainHandler;

    /**
     * Runs disk rescans and the preference-readiness wait off the main thread. It is shut down
     * with shutdownNow in onDestroy, so later submissions must check isShutdown first.
     */
    final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);
    /**
     * Pulse animators created by rotate. They are kept so onPause and the finish state can cancel
     * them, and so binderFinish can tell whether the pulse is already running.
     */
    private ObjectAnimator scaleX;
    private ObjectAnimator scaleY;
    private ObjectAnimator alpha;
    /**
     * Per-category junk sizes in bytes, loaded from preferences in the default state. The cleaning
     * tips step through the categories that are non-zero.
     */
    private long mCacheSize = 0;
    private long mSystemCacheSize = 0;
    private long mRemanentSize = 0;
    private long mSystemJunkSize = 0;
    private long mDamagedApkSize = 0;
    private Context mContext;
    /**
     * Counts pulse start and repeat events during a manual clean to decide which category tip to
     * show. msgTranslate resets it to 0.
     */
    private int cleanRotateRepeatCount = 0;
    private long noneSystemCacheSize = 0;
    /**
     * Always rebuilt in the fixed order cache, remanent, system junk, damaged APK. The indices 0
     * to 3 are hard-coded in updateDeletingScore, rotate and onAnimationStart.
     */
    private List<FmCleanItem> fmCleanItemList = new ArrayList<FmCleanItem>();
    private String startPackageName;
    private Timer time;
    private TimerTask timetask;
    /**
     * Set true by msgTranslate once the cleaning UI has finished, so onStartDeleteFile does not
     * post MSG_TRANSLATE again.
     */
    private boolean isDeteleAnimationFinish = false;
    /**
     * Total bytes shown to the user as cleanable, taken from the adapter. It is shown again on the
     * finish screen and reported, in MB, to the analytics event.
     */
    private long mReleaseSize;
    private List<String> packageNameList = new ArrayList<String>();

    private HandlerThread handlerThread = null;
    /**
     * Handler bound to handlerThread's looper. animationCompute sleeps between steps, so it must
     * run here and not on the main thread.
     */
    private Handler mThreadHander = null;

    @Override
    public int inflateLayout() {
        return R.layout.activity_space_clean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = SpaceCleanActivity.this;

        CleanAnalyticsTracker.reportFMCleanMain();

        LogUtil.d("cleanmgr_onekeyclear", "FmCleanMainActivity onCreate");

        // Creates the main handler before the worker threads start, because their results are
        // delivered through it.
        mainHandler = createMainHandler(this);
        handlerThread = new HandlerThread("FmCleanMain Thread");
        handlerThread.start();
        mThreadHander = new ThreadHandler(this, handlerThread.getLooper());

        // Stores the time this screen was opened under its own key. This is separate from
        // last_manual_clean_time, which setView uses for its interval checks.
        LenovoSharePrefsUtils.putLong(SpaceCleanActivity.this, "manual_clean_time_last_chance",
                System.currentTimeMillis());

        Intent intent = getIntent();
        if (intent != null) {
            // onCreate accepts the caller package only when it equals one specific hard-coded
            // name; any other value leaves startPackageName null.
            String pkgname = intent.getStringExtra("startpackagename");
            if (pkgname != null) {
                if (pkgname.equals("com.syteza.filemanager")) {
                    startPackageName = pkgname;
                }
            }
        }
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DiskScanInterface.restartScan(getApplicationContext());

            }
        });
        // The auto-clean switch defaults to true when it was never set. Background and pulse are
        // applied right away, and binderFinish checks the value again later.
        isAutoCleanModeOn = LenovoSharePrefsUtils.getBoolean(getApplicationContext(), "clean_auto_clean_switch",
                true);
        onAutoCleanModeChanged(isAutoCleanModeOn);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // Polls readiness every 100 ms. The i > 10 check ends the wait after the eleventh sleep,
        // about 1.1 s, so BINDER_FINISH is posted whether or not the preferences became ready.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (!(SafeCenterSharedPrefs.PreferenceReady(mContext.getApplicationContext())) && i < 50) {
                    i++;
                    try {
                        LogUtil.d(TAG, "wait.... flag="
                                + SafeCenterSharedPrefs.PreferenceReady(mContext.getApplicationContext()));
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (i > 10) {
                        LogUtil.d(TAG, "beyond 50 and binder fail");
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(BINDER_FINISH);
                        }
                        return;
                    }
                }
                LogUtil.d(TAG,
                        "binder =...." + SafeCenterSharedPrefs.PreferenceReady(getApplicationContext()));
                LogUtil.d(TAG,
                        "FmCleanMainActivity onResume isAutoCleanJunk === "
                                + LenovoSharePrefsUtils.getBoolean(SpaceCleanActivity.this.getApplicationContext(),
                                "clean_auto_clean_switch", true));
                // The normal path once preferences report ready. binderFinish then recomputes the
                // state and redraws on the main thread.
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(BINDER_FINISH);
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            LogUtil.d("hu0hu", "FmCleanMainActivity onNewIntent()");
            // Unlike onCreate, any non-null package name is taken here. The value is used by the
            // next onekeyclean.
            String pgkname = intent.getStringExtra("startpackagename");
            LogUtil.d(TAG, "FmCleanMain onNewIntent startPackageName " + pgkname);
            if (pgkname != null) {
                LogUtil.d(TAG, "startPackageName " + pgkname);
                startPackageName = pgkname;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pushes the latest clean figures to the home-screen widget each time the screen leaves
        // the foreground.
        ActivityUtil.refreshWidgetData(SpaceCleanActivity.this);
    }

    @Override
    public void mainHandleMessage(Message msg) {
        super.mainHandleMessage(msg);
        switch (msg.what) {
            case MSG_TRANSLATE:
                msgTranslate();
                break;
            case BINDER_FINISH:
                binderFinish();
                break;
            case MSG_REFRESH:
                // msg.obj may be an Integer, a Float or a formatted String, depending on the unit
                // branch in animationCompute; concatenating with "" turns any of them into text.
                tv_junk_size.setText("" + msg.obj);
                break;
            case MSG_COUNT_FINISH:
                tv_junk_size.setText("" + msg.obj);
                // The final count value triggers a short zoom-in and zoom-out on the number.
                AnimationZoomStart(tv_junk_size);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        tv_junk_size = (TextView) findViewById(R.id.tv_junk_size);
        tv_junk_size_detail = (TextView) findViewById(R.id.tv_junk_size_detail);
        tv_junk_info = (TextView) findViewById(R.id.tv_junk_info);
        lv_junk_info = (ListViewX) findViewById(R.id.lv_junk_info);
        layout_status = (LinearLayout) findViewById(R.id.layout_status);
        tv_clean_status = (TextView) findViewById(R.id.tv_clean_status);
        tv_clean_status_detail = (TextView) findViewById(R.id.tv_clean_status_detail);
        img_no_junk = (ImageView) findViewById(R.id.img_no_junk);

        btn_next = (Button) findViewById(R.id.btn_next);

        // Back-button visibility is set in a task posted 10 ms later instead of inline, so
        // showBackButton runs after this method returns.
        getWindow().getDecorView().postDelayed(() ->
                findViewById(R.id.layout_back).setVisibility(
                        showBackButton(this)
                                ? View.VISIBLE
                                : View.GONE
                ), 10);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());

        RelativeLayout settingView = (RelativeLayout) findViewById(R.id.layout_setting);
        settingView.setOnClickListener(this);
        settingView.setVisibility(View.VISIBLE);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        btn_next.setOnClickListener(this);
        tv_title.setText(R.string.cleanmgr_fm_normalclean_title);
        // The same roomy margins as the non-cleaning layouts in setView. setView overwrites them
        // on every redraw.
        lv_junk_info.setListItemMode(0);
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.fmsafe_accelerate_top_margin_top);
        findViewById(R.id.layout_container).setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.dp_18));
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_detail_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.dp_12);
    }

    /**
     * With the extra missing (default 1) or any value other than 0, the back button always shows.
     * With 0, or with no intent at all, it shows only when the activity is not embedded in an
     * activity-embedding split.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getIntent();
        if (intent != null) {
            int show = intent.getIntExtra("extra_show_back_button", 1);
            if (show == 0) {
                SplitController splitController = SplitController.getInstance();

                return !splitController.isActivityEmbedded(activity);
            } else {
                return true;
            }
        } else {
            SplitController splitController = SplitController.getInstance();

            return !splitController.isActivityEmbedded(activity);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            LogUtil.d("hu0hu", "oneKeyCleanCLick");
            // The button's meaning depends on STATE. In the default state it starts the clean and
            // switches to cleaning before redrawing; while cleaning, taps are ignored; in every
            // other state it opens deep clean.
            switch (STATE) {
                case CLEAN_DEFAULT_STATE:
                    LogUtil.d("hu0hu", "FmCleanMain  oneKeyCleanClick CLEANABLE_STATE");
                    STATE = CLEANING_STATE;
                    onekeyclean();
                    setView();
                    break;
                case CLEANING_STATE:
                    break;
                case CLEAN_AUTO_STATE:
                case CLEAN_FINISH_STATE:
                case NO_JUNK_STATE:
                    CleanAnalyticsTracker.reportAfterOnekeyIntoDeepClean();
                    Intent intent = new Intent(this, DeepCleanActivity.class);
                    intent.putExtra("isFromFmCleanMainActivity", true);
                    // Stores a flag before launching deep clean, in addition to the intent extra
                    // that marks where the launch came from.
                    DisPreferenceFile.putIsStartDeepClean(getApplicationContext(), true);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.layout_setting){
            startActivity(new Intent(this, FmCleanSettingActivity.class));
            EventTrackerUtils.trackZSC117Event(this);
        }
    }

    /**
     * 开始一键清理
     */
    private void onekeyclean() {
        CleanAnalyticsTracker.reportStartOnekeyClean();

        // The timer is the fallback path: if no onStartDeleteFile arrives within
        // STOP_CLEANING_TIME (300,000 ms), MSG_TRANSLATE is posted anyway. Whichever path runs
        // first cancels the timer.
        time = new Timer();
        timetask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The flag is cleared so the finish handling that
                // follows is not treated as already done.
                isDeteleAnimationFinish = false;
                LogUtil.d("hu0hu", "FmCleanMain timetask start run");
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(MSG_TRANSLATE);
                }
            }
        };
        time.schedule(timetask, STOP_CLEANING_TIME);
        // startPackageName may be null here, and the list keeps growing across repeated cleans
        // because it is never cleared.
        packageNameList.add(startPackageName);
        for (String item : packageNameList) {
            LogUtil.d("hu0hu", "FmCleanMain onekeyclean() packageNameList item=" + item);
        }
        // Starts the remote clean with icall as the callback; its onStartDeleteFile drives the UI
        // toward the finish state.
        WatchListInterface.cleanJunk(mContext, false, false, null, icall);
    }

    private void msgTranslate() {
        // Cancels the fallback timer so the finish handling does not run a second time from the
        // timer thread.
        if (time != null && timetask != null) {
            time.cancel();
            timetask.cancel();
        }
        // With auto-clean on, STATE stays CLEAN_AUTO_STATE and the auto view remains; only manual
        // mode switches to the finish screen.
        if (!isAutoCleanModeOn) {
            STATE = CLEAN_FINISH_STATE;
            setView();
        }
        cleanRotateRepeatCount = 0;
        isDeteleAnimationFinish = true;
        if (!isAutoCleanModeOn) {
            // After shutdownNow in onDestroy, execute would throw RejectedExecutionException, so a
            // late MSG_TRANSLATE skips the rescan instead.
            if (!fixedThreadPool.isShutdown()) {
                fixedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        DiskScanInterface.restartScan(getApplicationContext());
                    }
                });

            } else {
                LogUtil.w(TAG, "fixedThreadPool has shutdown");
            }
        }
    }

    private void binderFinish() {
        LogUtil.d(TAG, "binderFinish");
        // Reads the switch again because the settings screen may have changed it while this
        // activity was paused.
        boolean autoClean = LenovoSharePrefsUtils.getBoolean(getApplicationContext(),
                "clean_auto_clean_switch", true);
        // On a change, the background and pulse are reconfigured. If the switch is unchanged and
        // on, the pulse is restarted only when it is not running, for example after onPause
        // cancelled it.
        if (autoClean != isAutoCleanModeOn) {
            isAutoCleanModeOn = autoClean;
            onAutoCleanModeChanged(autoClean);
        } else if (autoClean && (scaleX == null || !scaleX.isStarted())) {
            rotate(findViewById(R.id.img_animator));
        }
        isAutoCleanModeOn = autoClean;
        // Auto mode always wins. In manual mode, the cleaning, finish and no-junk states survive a
        // resume; anything else falls back to the default list.
        if (isAutoCleanModeOn) {
            STATE = CLEAN_AUTO_STATE;
        } else if (!(STATE == CLEANING_STATE || STATE == CLEAN_FINISH_STATE || STATE == NO_JUNK_STATE)) {
            STATE = CLEAN_DEFAULT_STATE;
        }

        ReflectClass.setAutoCleanJunk(isAutoCleanModeOn);
        LogUtil.d("hu0hu", "onCreate isAutoCleanModeOn =" + isAutoCleanModeOn);
        // Flag stored in preferences, not in this class. setView uses it together with the
        // ten-minute window to show no junk while a clean may still be running.
        isCleanDoing = LenovoSharePrefsUtils.getBoolean(mContext, "is_clean_doing", false);
        LogUtil.d("hu0hu", "FmCleanMainActivity onResume isAutoCleanModeOn === " + isAutoCleanModeOn
                + " ;isCleanDoing ==" + isCleanDoing + ";isDeteleAnimationFinish=" + isDeteleAnimationFinish);
        setMonthChange();
        setView();
    }

    /**
     * Sets last_manual_clean_time to 0 when the stored month or day differs from today. The
     * interval in setView then becomes the full current epoch time, which passes the five-minute
     * check.
     */
    private void setMonthChange() {
        String currentMonth = CleanDateUtil.getToMonth();
        String lastMonth = LenovoSharePrefsUtils.getString(mContext,
                "clean_total_cleaned_monthly_month_value", "");
        // An empty stored month never equals the current month, so a first run counts as a new
        // month.
        if (!currentMonth.equals(lastMonth)) {
            LenovoSharePrefsUtils.putBoolean(SpaceCleanActivity.this, "is_other_month_dong", true);
            LenovoSharePrefsUtils.putLong(SpaceCleanActivity.this, "last_manual_clean_time", 0);
        } else {
            LenovoSharePrefsUtils.putBoolean(SpaceCleanActivity.this, "is_other_month_dong", false);
        }
        String currentDat = CleanDateUtil.getToDate();
        String dateValue = LenovoSharePrefsUtils.getString(mContext,
                "clean_total_cleaned_daily_day_value", "");
        if (!currentDat.equals(dateValue)) {
            LenovoSharePrefsUtils.putLong(SpaceCleanActivity.this, "last_manual_clean_time", 0);
        }
    }

    /**
     * Every state first restores the roomy margins and the visible detail text. The cleaning and
     * default states then shrink the margins again.
     */
    private void setView() {
        LogUtil.d(TAG, "setView state " + STATE);
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.fmsafe_accelerate_top_margin_top);
        findViewById(R.id.layout_container).setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.dp_18));
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_detail_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.dp_12);
        tv_clean_status_detail.setVisibility(View.VISIBLE);
        switch (STATE) {
            case CLEAN_DEFAULT_STATE:
                break;
            case CLEAN_AUTO_STATE:
                tv_junk_info.setVisibility(View.GONE);
                lv_junk_info.setVisibility(View.GONE);
                img_no_junk.setVisibility(View.GONE);

                layout_status.setVisibility(View.VISIBLE);
                tv_junk_size.setVisibility(View.VISIBLE);
                tv_junk_size_detail.setVisibility(View.VISIBLE);
                String currentMonth = CleanDateUtil.getToMonth();
                String lastMonth = LenovoSharePrefsUtils.getString(mContext,
                        "clean_total_cleaned_monthly_month_value", "");
                long monthCleanJunkSize = LenovoSharePrefsUtils.getLong(mContext,
                        "clean_total_cleaned_monthly_size_value", 0);
                LogUtil.d("hu0hu",
                        "onResume currentMonth = " + currentMonth + ",lastMonth=" + lastMonth + ",monthCleanJunkSize="
                                + FormatsizeToolUtils.newFormat(monthCleanJunkSize));
                // A positive total starts the count-up on the background looper, while the text is
                // set straight to the final value. The animation then overwrites it from zero
                // upward.
                if (monthCleanJunkSize > 0) {
                    LogUtil.d("hu0hu", "set autoCleanMonthSize =" + FormatsizeToolUtils.newFormat(monthCleanJunkSize));
                    mThreadHander.sendEmptyMessage(MSG_ANIMATION_COMPUTE);
                    LogUtil.d(TAG, "begin animation compute");
                    String[] newSize = FormatsizeToolUtils.newFormatArray(monthCleanJunkSize);
                    tv_junk_size.setText(newSize[0]);
                    tv_junk_size_detail.setText(getString(R.string.cleanmgr_fm_autoclean_30days_text,
                            newSize[0] + newSize[1]));
                } else {
                    tv_junk_size_detail.setText(getString(R.string.cleanmgr_fm_autoclean_30days_text,
                            "0" + "KB"));
                    tv_junk_size.setText("" + "0");
                }
                tv_clean_status.setText(R.string.cleanmgr_fm_autoclean_open);
                tv_clean_status_detail.setText(getString(R.string.cleanmgr_fm_gotodeepclean_text3));
                btn_next.setText(R.string.cleanmgr_fm_deepclean_click);
                btn_next.setEnabled(true);
                break;
            case CLEAN_FINISH_STATE:
                // Stops the endless pulse animators before the finish content is shown; otherwise
                // they keep running with the image hidden.
                if (scaleX != null) {
                    scaleX.cancel();
                }
                if (scaleY != null) {
                    scaleY.cancel();
                }
                if (alpha != null) {
                    alpha.cancel();
                }
                setReleaseSize();
                // The deep-clean size is computed only for the log line below it; the finish UI
                // does not display it.
                long deepCleanSize = DeepCleanManager.getInstance(SpaceCleanActivity.this.getApplicationContext())
                        .getDeepCleanCacheSize()
                        + MediaManager.getMediaSize();
                LogUtil.d("hu0hu", "setCleanFinishUI deepCleanSize=" + deepCleanSize);
                tv_junk_info.setVisibility(View.GONE);
                lv_junk_info.setVisibility(View.GONE);
                img_no_junk.setVisibility(View.GONE);
                tv_junk_size.setVisibility(View.VISIBLE);
                tv_junk_size_detail.setVisibility(View.VISIBLE);

                layout_status.setVisibility(View.VISIBLE);
                tv_clean_status_detail.setText(getString(R.string.cleanmgr_fm_gotodeepclean_text3));
                btn_next.setText(R.string.cleanmgr_fm_deepclean_click);
                btn_next.setEnabled(true);
                findViewById(R.id.img_animator).setVisibility(View.GONE);
                // Rounded to the nearest MB. 5,767,168 bytes (5.5 MB) is reported as 6.
                EventTrackerUtils.trackZSC116Event(this, (int) Math.round(mReleaseSize / (1024.0 * 1024)));
                break;
            case CLEANING_STATE:
                ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams()).topMargin = 0;
                findViewById(R.id.layout_container).setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.dp_7));
                ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_detail_container).getLayoutParams()).topMargin =
                        getResources().getDimensionPixelSize(R.dimen.dp_7);
                LogUtil.d("hu0hu", "FmCleanMain setCleaningUI STATE = CLEANING_STATE");
                tv_junk_info.setText(getResources().getString(R.string.cleanmgr_fm_cleantips, ""));

                btn_next.setText(R.string.cleanmgr_fm_deepclean_title_cleaning);
                btn_next.setEnabled(false);

                findViewById(R.id.img_animator).setVisibility(View.VISIBLE);
                // Shows the first category tip at once. rotate then attaches the repeat listener
                // that steps through the rest, because STATE can only reach cleaning from the
                // manual default state.
                onAnimationStart();
                rotate(findViewById(R.id.img_animator));

                break;
            case NO_JUNK_STATE:
                tv_junk_info.setVisibility(View.GONE);
                lv_junk_info.setVisibility(View.GONE);

                layout_status.setVisibility(View.VISIBLE);
                tv_junk_size.setVisibility(View.GONE);
                tv_junk_size_detail.setVisibility(View.GONE);

                img_no_junk.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // The default state is handled after the switch because it can change STATE to
        // NO_JUNK_STATE through setNoJunkUI.
        if (STATE == CLEAN_DEFAULT_STATE) {
            tv_junk_info.setVisibility(View.VISIBLE);
            lv_junk_info.setVisibility(View.VISIBLE);
            ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams()).topMargin = 0;
            findViewById(R.id.layout_container).setPadding(0, 0, 0,
                    getResources().getDimensionPixelSize(R.dimen.dp_7));
            ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_detail_container).getLayoutParams()).topMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_7);
            layout_status.setVisibility(View.GONE);
            img_no_junk.setVisibility(View.GONE);
            btn_next.setText(R.string.cleanmgr_fm_deepclean_show_tab_activity_btn);
            btn_next.setEnabled(true);
            // Clears and rebuilds the four items from stored sizes on every redraw, so the list
            // always reflects the latest scan values.
            fmCleanItemList.clear();
            if (junkDataAdapter != null) {
                junkDataAdapter.notifyDataSetChanged();
            }
            mCacheSize = LenovoSharePrefsUtils.getLong(this, "cleanmgr_fm_key_cache_size", 0);
            mSystemCacheSize = LenovoSharePrefsUtils.getLong(this,
                    "clean_last_system_cache_size", 0);
            mRemanentSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_remanent_size", 0);
            mSystemJunkSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_systemjunk_size", 0);
            mDamagedApkSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_damagedapk_size", 0);
            LogUtil.d("hu0hu", "onResume initDatacacheSize=" + FormatsizeToolUtils.newFormat(mCacheSize)
                    + ";mSystemCacheSize=" + FormatsizeToolUtils.newFormat(mSystemCacheSize) + ";remanentSize="
                    + FormatsizeToolUtils.newFormat(mRemanentSize) + ";systemJunkSize="
                    + FormatsizeToolUtils.newFormat(mSystemJunkSize) + ";mDamagedApkSize="
                    + FormatsizeToolUtils.newFormat(mDamagedApkSize));
            // The system cache size is loaded but left out of this sum and out of the four list
            // items; it is used only in the first tip check of onAnimationStart.
            noneSystemCacheSize = mCacheSize + mRemanentSize + mSystemJunkSize + mDamagedApkSize;
            fmCleanItemList.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_cache), mCacheSize,
                    FmCleanItemType.CACHE));
            fmCleanItemList.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_remanent), mRemanentSize,
                    FmCleanItemType.REMANENT));
            fmCleanItemList.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_systemjunk), mSystemJunkSize,
                    FmCleanItemType.SYSTEMJUNK));
            fmCleanItemList.add(new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_damaged_apk),
                    mDamagedApkSize, FmCleanItemType.DAMAGEDAPK));

            long allJunkSize = 0;
            for (FmCleanItem item : fmCleanItemList) {
                allJunkSize += item.getSize();
            }
            long cTime = System.currentTimeMillis();

            long lastManualClean = LenovoSharePrefsUtils.getLong(mContext,
                    "last_manual_clean_time", 0);
            LogUtil.d("hu0hu", "cTime = " + cTime + ";lastManualClean time = " + lastManualClean);
            String newFormat = FormatsizeToolUtils.newFormat(allJunkSize);
            // Time since the last manual clean. When setMonthChange has set the stored time to 0,
            // this equals the current epoch millis and passes both windows.
            long interval = cTime - lastManualClean;
            LogUtil.d("hu0hu", "allJunkSize = " + newFormat + ",interval=" + interval / 1000 + "s");
            // A clean still flagged as running within ten minutes shows no junk. For example, a
            // flag set 3 minutes ago (interval 180,000 < 600,000) skips the list even if the
            // stored sizes are positive.
            if (isCleanDoing && interval < TEN_MIN) {
                LogUtil.d("hu0hu", "onResume isCleanDoing = true, running CleanJunk");
                setNoJunkUI();
            } else if (allJunkSize > 0) {
                // The list is shown only when more than five minutes have passed since the last
                // manual clean. At interval 240,000 ms (4 minutes) the no-junk screen is shown
                // even with junk present.
                if (noneSystemCacheSize > 0 && interval > FIVE_MIN) {
                    junkDataAdapter = new JunkDataAdapter(this, fmCleanItemList);
                    lv_junk_info.setAdapter(junkDataAdapter);
                    // Remembered so the finish screen and its analytics event show the amount that
                    // was on offer before cleaning.
                    mReleaseSize = junkDataAdapter.getTotalSize();
                    setTotalSize(FormatsizeToolUtils.newFormat(junkDataAdapter.getTotalSize()));
                } else {
                    LogUtil.d("hu0hu",
                            "onResume noneSystemCacheSize=" + noneSystemCacheSize + ";is above interval="
                                    + ((interval > FIVE_MIN) ? true : false));
                    setNoJunkUI();
                }
            } else {
                setNoJunkUI();
            }
        }
        LogUtil.d(TAG, "setView finish");
    }

    /**
     * Sums the items from position through index 3, the ones not yet cleaned. With sizes 0, 2 MB,
     * 0 and 1 MB, position 1 gives 3 MB and position 3 gives 1 MB. The list must hold all four
     * items.
     */
    private void updateDeletingScore(int position) {
        LogUtil.d("hu0hu", "updateDeleteingScore position==" + position);
        long allJunkSize = 0;
        for (int i = position; i < 4; i++) {
            allJunkSize += fmCleanItemList.get(i).getSize();
        }
        setTotalSize(FormatsizeToolUtils.newFormat(allJunkSize));
    }

    private void setTotalSize(String size) {
        LogUtil.d("hu0hu", "FmCleanMain setTotalSize() size=" + size);
        // Expects the formatted size as a number and a unit separated by one space; index 0 goes
        // to the big number and both parts to the detail text.
        String[] newSize = size.split(" ");
        tv_junk_size.setText(newSize[0]);
        String currentDate = CleanDateUtil.getToDate();
        String lastDat = LenovoSharePrefsUtils.getString(mContext,
                "clean_total_cleaned_daily_day_value", "");
        // A positive compare means the stored day is before today, so today's cleaned total is
        // treated as 0 instead of using the stored value.
        if (CleanDateUtil.compare_date(currentDate, lastDat) > 0) {
            todayCleanJunkSize = 0;
        } else {
            todayCleanJunkSize = LenovoSharePrefsUtils
                    .getLong(mContext, "clean_total_cleaned_daily_size_value", 0);
        }
        String currentMonth = CleanDateUtil.getToMonth();
        String lastMonth = LenovoSharePrefsUtils.getString(mContext,
                "clean_total_cleaned_monthly_month_value", "");
        long monthCleanJunkSize = LenovoSharePrefsUtils.getLong(mContext,
                "clean_total_cleaned_monthly_size_value", 0);
        LogUtil.d("hu0hu", "currentMonthString =" + currentMonth + ",lastMonthString=" + lastMonth);
        LogUtil.d("hu0hu", "initUI setTotalSize monthCleanJunkSize = " + monthCleanJunkSize);
        tv_junk_size_detail.setText(getString(R.string.cleanmgr_fm_current_junk, newSize[0] + newSize[1]));
        // With nothing cleaned today, the monthly total is shown, or a literal zero MB. When today
        // is positive but the month total is 0, neither branch runs and tv_junk_info keeps its old
        // text.
        if (todayCleanJunkSize == 0) {
            if (monthCleanJunkSize > 0) {
                tv_junk_info.setText(getString(R.string.cleanmgr_fm_autoclean_30days_size,
                        FormatsizeToolUtils.newFormat(monthCleanJunkSize)));
            } else {
                tv_junk_info.setText(getString(R.string.cleanmgr_fm_autoclean_30days_size, "0" + "MB"));
            }
        } else if (todayCleanJunkSize > 0 && monthCleanJunkSize > 0) {
            tv_junk_info.setText(getString(R.string.cleanmgr_fm_autoclean_today_month_junksize,
                    FormatsizeToolUtils.newFormat(todayCleanJunkSize),
                    FormatsizeToolUtils.newFormat(monthCleanJunkSize)));
        }
    }

    private void setReleaseSize() {
        // Uses the same space-separated value and unit split as setTotalSize.
        String size = FormatsizeToolUtils.newFormat(mReleaseSize);
        LogUtil.d("hu0hu", "FmCleanMain setReleaseSize() size=" + size);
        String[] newSize = size.split(" ");
        tv_junk_size.setText(newSize[0]);
        tv_clean_status.setText(getString(R.string.cleanmgr_fm_finishjunk_text, size));
        tv_junk_size_detail.setText(getString(R.string.cleanmgr_fm_finishjunk_status_text));
        // Computed only for the log line; this method does not display it.
        long deepCleanSize = DeepCleanManager.getInstance(SpaceCleanActivity.this.getApplicationContext())
                .getDeepCleanCacheSize()
                + MediaManager.getMediaSize();
        LogUtil.d("hu0hu", "setCleanFinishUI deepCleanSize=" + deepCleanSize);
    }

    private void setNoJunkUI() {
        // Sets STATE directly, so a later click on the button opens deep clean.
        STATE = NO_JUNK_STATE;
        LogUtil.d("hu0hu", "FmCleanMain setNoJunkUI()");
        tv_junk_info.setVisibility(View.GONE);
        tv_junk_size.setVisibility(View.GONE);
        tv_junk_size_detail.setVisibility(View.GONE);
        lv_junk_info.setVisibility(View.GONE);
        layout_status.setVisibility(View.VISIBLE);
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.fmsafe_accelerate_top_margin_top);
        findViewById(R.id.layout_container).setPadding(0, 0, 0,
                getResources().getDimensionPixelSize(R.dimen.dp_18));
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.layout_detail_container).getLayoutParams()).topMargin =
                getResources().getDimensionPixelSize(R.dimen.dp_12);
        img_no_junk.setVisibility(View.VISIBLE);
        tv_clean_status.setText(R.string.cleanmgr_fm_nojunk_text);
        tv_clean_status_detail.setText(R.string.cleanmgr_fm_gotodeepclean_text3);
        btn_next.setText(R.string.cleanmgr_fm_deepclean_click);
        btn_next.setEnabled(true);
        long deepCleanSize = DeepCleanManager.getInstance(SpaceCleanActivity.this.getApplicationContext())
                .getDeepCleanCacheSize()
                + MediaManager.getMediaSize();
        LogUtil.d("hu0hu", "setNoJunkUI deepCleanSize=" + deepCleanSize);
    }

    /**
     * Remote callback. Its methods run on a binder thread, so they reach the UI only through
     * mainHandler.
     */
    IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {

        @Override
        public void onStartDeleteFile() throws RemoteException {
            LogUtil.d("hu0hu", "FmCleanMain IRemoteCleanCallback onStartDeleteFile");
            // Deletion has started, so the five-minute fallback is no longer needed.
            if (time != null && timetask != null) {
                time.cancel();
                timetask.cancel();
            }
            // The 100 ms delay posts the finish to the main thread. The flag stops a second finish
            // when msgTranslate has already run.
            if (!isDeteleAnimationFinish && mainHandler != null) {
                mainHandler.sendEmptyMessageDelayed(MSG_TRANSLATE, 100);
            }
        }

        @Override
        public void onResult(long releaseSize) throws RemoteException {
            LogUtil.d("hu0hu", "FmCleanMain IRemoteCleanCallback onResult " + releaseSize);
        }

    };

    private static class ThreadHandler extends Handler {
        /**
         * Weak reference, so a message still queued on the background looper does not keep a
         * destroyed activity alive.
         */
        WeakReference<SpaceCleanActivity> theCorrector;

        ThreadHandler(SpaceCleanActivity corrector, Looper looper) {
            super(looper);
            theCorrector = new WeakReference<SpaceCleanActivity>(corrector);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            SpaceCleanActivity corrector = theCorrector.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (corrector != null) {
                switch (msg.what) {
                    case MSG_ANIMATION_COMPUTE:
                        corrector.animationCompute();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void animationCompute() {
        LogUtil.d(TAG, "animationCompute start");
        long autoMonthJunkSize = LenovoSharePrefsUtils.getLong(mContext,
                "clean_total_cleaned_monthly_size_value", 0);
        // Splits the monthly auto-clean total into a number and a unit string. Only GB, MB and KB
        // are animated; any other unit sends no messages at all.
        String[] newSizeArrays = FormatsizeToolUtils.newFormatArray(autoMonthJunkSize);
        String format = newSizeArrays[1];
        String updateValue = newSizeArrays[0];
        try {
            Message msg;
            int totalValue;
            float totalFloatValue;
            float tempFloatValue;
            if (format.equals("GB")) {
                totalFloatValue = 0f;
                try {
                    // A parse failure leaves the total at 0, so the loop below never runs and the
                    // text keeps the value that setView set.
                    tempFloatValue = Float.parseFloat(updateValue);
                    totalFloatValue = tempFloatValue;
                } catch (NumberFormatException e) {

                }
                tempFloatValue = 0f;
                while (tempFloatValue < totalFloatValue) {
                    msg = new Message();
                    // Each step adds 2% of the total, so a GB count takes about 50 messages,
                    // roughly 3 s at 60 ms each. The step that reaches the total posts the exact
                    // total instead of an intermediate value.
                    float addValue = tempFloatValue + totalFloatValue * 0.02f;
                    if (addValue >= totalFloatValue) {
                        msg.what = MSG_COUNT_FINISH;
                        msg.obj = totalFloatValue;
                    } else {
                        msg.what = MSG_REFRESH;
                        msg.obj = String.format("%.2f", tempFloatValue);
                    }
                    // Stops counting if the handler is gone instead of sending into nothing.
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.sendMessage(msg);
                    tempFloatValue = addValue;
                    Thread.sleep(60);
                }

            } else if (format.equals("MB")) {
                totalValue = 0;
                try {
                    // The int cast truncates the parsed value, so 12.7 MB counts up to 12.
                    totalValue = (int) Float.parseFloat(updateValue);
                } catch (NumberFormatException e) {

                }
                int tempValue = 0;
                while (tempValue < totalValue) {
                    msg = new Message();
                    // Steps of 5 units. For 23 the main thread gets 0, 5, 10, 15 and 20 as
                    // refreshes, then 23 as the finishing count, because 20 + 5 reaches 23.
                    if (tempValue + 5 >= totalValue) {
                        msg.what = MSG_COUNT_FINISH;
                        msg.obj = totalValue;
                        tempValue = totalValue;
                    } else {
                        msg.what = MSG_REFRESH;
                        msg.obj = tempValue;
                        tempValue += 5;
                    }
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.sendMessage(msg);
                    Thread.sleep(60);
                }
            } else if (format.equals("KB")) {
                totalValue = 0;
                try {
                    // Same truncation and 5-unit stepping as the MB branch, but applied to a KB
                    // value.
                    totalValue = (int) Float.parseFloat(updateValue);
                } catch (NumberFormatException e) {

                }
                int tempValue = 0;
                while (tempValue < totalValue) {
                    msg = new Message();
                    if (tempValue + 5 >= totalValue) {
                        msg.what = MSG_COUNT_FINISH;
                        msg.obj = totalValue;
                        tempValue = totalValue;
                    } else {
                        msg.what = MSG_REFRESH;
                        msg.obj = tempValue;
                        tempValue += 5;
                    }
                    if (mainHandler == null) {
                        return;
                    }
                    mainHandler.sendMessage(msg);
                    Thread.sleep(60);
                }
            }
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "InterruptedException e：" + e.getMessage(), e);
            e.printStackTrace();
        }
        LogUtil.d(TAG, "animationCompute end");
    }

    /**
     * Scales the view to 1.1 over 200 ms, then from the end listener back to 1.0 over 200 ms, for
     * a 400 ms pulse on the final count value.
     */
    private void AnimationZoomStart(final View v) {
        PropertyValuesHolder zoomIn1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
        PropertyValuesHolder zoomIn2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
        ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(v, zoomIn1, zoomIn2);
        QuadInterpolator quadReverseInterpolator = new QuadInterpolator((byte) 2);
        rotateAnimator.setInterpolator(quadReverseInterpolator);
        rotateAnimator.setDuration(200).start();
        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder zoomOut1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1f);
                PropertyValuesHolder zoomOut2 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1f);
                ObjectAnimator rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(v, zoomOut1, zoomOut2);
                QuadInterpolator quadReverseInterpolator = new QuadInterpolator((byte) 2);
                rotateAnimator.setInterpolator(quadReverseInterpolator);
                rotateAnimator.setDuration(200).start();
                rotateAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a readiness wait or rescan still running in the pool. Later code
        // checks isShutdown before submitting more work.
        fixedThreadPool.shutdownNow();
        // Stops the five-minute fallback so it cannot post to a destroyed activity.
        if (time != null) {
            time.cancel();
        }
        if (handlerThread != null && handlerThread.isAlive()) {
            if (mThreadHander != null) {
                Looper thHandlerLooper = mThreadHander.getLooper();
                // Quitting the looper ends handlerThread. Messages still queued for
                // animationCompute are discarded.
                thHandlerLooper.quit();
            }
            mThreadHander = null;
            handlerThread = null;
        }
        System.gc();
    }

    /**
     * Auto mode shows its own background with the endless pulse image; manual mode switches to the
     * other background and hides the pulse until a clean starts.
     */
    private void onAutoCleanModeChanged(boolean autoCleanModeOn) {
        if (autoCleanModeOn) {
            findViewById(R.id.layout_detail_container).setBackgroundResource(R.drawable.auto_clean_inside_pad);
            findViewById(R.id.img_animator).setVisibility(View.VISIBLE);
            rotate(findViewById(R.id.img_animator));

        } else {
            findViewById(R.id.layout_detail_container).setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
            findViewById(R.id.img_animator).setVisibility(View.GONE);
        }
    }

    private void rotate(View imageView) {
        LogUtil.d("hu0hu", "FmCleanMain rotate()");
        // The three animators repeat without end (repeat count -1) with a 1000 ms cycle. The pulse
        // stops only when they are cancelled in onPause or in the finish state.
        scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", new float[]{0.9f, 1f});
        scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", new float[]{0.9f, 1f});
        alpha = ObjectAnimator.ofFloat(imageView, "alpha", new float[]{0.1f, 0.2f, 0.04f});
        scaleX.setRepeatCount(-1);
        scaleY.setRepeatCount(-1);
        alpha.setRepeatCount(-1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.start();

        // The tip-stepping listener is attached only in manual mode. Auto mode uses the pulse
        // purely as decoration.
        if (!isAutoCleanModeOn) {
            scaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    SpaceCleanActivity.this.onAnimationStart();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    cleanRotateRepeatCount++;
                    LogUtil.d("hu0hu", "rotateAnimation Repeat cleanRotateRepeatCount　: " + cleanRotateRepeatCount);
                    // Each repeat moves one category along, using the counter that
                    // onAnimationStart set to 1. Repeat 2 shows the remanent tip, 3 system junk,
                    // and 4 or more damaged APK; a category of size 0 leaves the previous tip and
                    // total in place.
                    if (cleanRotateRepeatCount == 2) {
                        if (mRemanentSize > 0) {
                            tv_junk_info.setText(
                                    getResources().getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(1).getName()));
                            updateDeletingScore(1);
                        }
                    } else if (cleanRotateRepeatCount == 3) {
                        if (mSystemJunkSize > 0) {
                            tv_junk_info.setText(
                                    getResources().getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(2).getName()));
                            updateDeletingScore(2);
                        }
                    } else if (cleanRotateRepeatCount >= 4) {
                        if (mDamagedApkSize > 0) {
                            tv_junk_info.setText(
                                    getResources().getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(3).getName()));
                            updateDeletingScore(3);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtil.d("hu0hu", "onAnimationEnd");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LogUtil.d("hu0hu", "onAnimationCancel");
                }
            });
        }
    }

    /**
     * Increments the counter so the first repeat makes it 2, then shows the tip for the first
     * category with a non-zero size. The cache check also counts the system cache size; if every
     * size is 0, the tip is left unchanged.
     */
    private void onAnimationStart() {
        LogUtil.d("hu0hu", "onAnimationStart ");
        cleanRotateRepeatCount++;
        if ((mCacheSize + mSystemCacheSize) > 0) {
            LogUtil.d("hu0hu", "onAnimationStart 1");
            tv_junk_info.setText(getResources().getString(R.string.cleanmgr_fm_cleantips,
                    fmCleanItemList.get(0).getName()));
        } else if (mRemanentSize > 0) {
            LogUtil.d("hu0hu", "onAnimationStart 2");
            tv_junk_info.setText(getResources().getString(R.string.cleanmgr_fm_cleantips,
                    fmCleanItemList.get(1).getName()));
        } else if (mSystemJunkSize > 0) {
            LogUtil.d("hu0hu", "onAnimationStart 3");
            tv_junk_info.setText(getResources().getString(R.string.cleanmgr_fm_cleantips,
                    fmCleanItemList.get(2).getName()));
        } else if (mDamagedApkSize > 0) {
            LogUtil.d("hu0hu", "onAnimationStart 4");
            tv_junk_info.setText(getResources().getString(R.string.cleanmgr_fm_cleantips,
                    fmCleanItemList.get(3).getName()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pulse while the screen is hidden. binderFinish restarts it on resume in auto
        // mode, because scaleX then reports not started.
        if (scaleX != null) {
            scaleX.cancel();
        }
        if (scaleY != null) {
            scaleY.cancel();
        }
        if (alpha != null) {
            alpha.cancel();
        }
        LogUtil.d(TAG, "SpaceCleanActivity onPause");
    }

}
