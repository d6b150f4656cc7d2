/*
 * Shows a junk-cleaning screen in one of two modes, chosen by a stored auto-clean switch. On each
 * resume, a pool thread waits briefly for SafeCenterSharedPrefs to be ready and then posts
 * BINDER_FINISH to the main-thread handler. That handler reloads the switch and the cleaning flag,
 * resets stale month and day markers in setMonthChange, and builds the screen in setView. In auto
 * mode, a background HandlerThread runs animationCompute, which posts count-up messages so the
 * monthly cleaned size ticks upward. In manual mode, stored per-category sizes fill a list; a tap
 * starts WatchListInterface.cleanJunk with a callback plus a five-minute timer, and either one
 * posts MSG_TRANSLATE to end on the finish screen. The static STATE field records which screen is
 * showing and steers the clean button and the pulse animation.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.fmsafe.cleanmanager.adapter.FmCleanItemNewAdapter;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmCleanItemType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.external.DiskScanInterface;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.media.MediaManager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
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

public class FmCleanMainActivity extends Activity {

    /**
     * Delay before the fallback TimerTask in onekeyclean posts MSG_TRANSLATE, unless
     * onStartDeleteFile cancels it first.
     */
    private static final long FIVE_MIN = 5L * 60L * 1000L;
    // 清理进行中状态的判定时长
    private static final long TEN_MIN = 10L * 60L * 1000L;
    public static final String DEEPCLEAN_SIZE = "deepclean_size";
    /**
     * Has the same value, 11, as BINDER_FINISH, so a message with this code sent to mHandler would
     * run binderFinish.
     */
    public static final int REFRESH_DEEPCLEAN_SIZE = 11;
    private static final String TAG = "FmCleanMainActivity";

    /**
     * 可以清理的状态
     */
    private static final int CLEANABLE_STATE = 0;
    /**
     * 正在清理的状态
     */
    private static final int CLEANING_STATE = 1;
    /**
     * 清理完的状态
     */
    private static final int CLEAN_FINISH_STATE = 2;
    /**
     * 无垃圾的状态
     */
    private static final int NO_JUNK_STATE = 3;

    /**
     * Static, so its value outlives a single activity instance and starts at 0 (CLEANABLE_STATE).
     * setInitUI, setNoJunkUI, setCleaningUI and setCleanFinishUI each set it; oneKeyCleanClick and
     * setAutoCleanOffView read it to decide what a tap does and whether to pulse.
     */
    private static int STATE;

    /**
     * Manual mode shows the clean list only when more than this much time has passed since
     * last_manual_clean_time; otherwise setView falls back to the no-junk screen.
     */
    private static final long STOP_CLEANING_TIME = 5 * 60 * 1000;

    /**
     * Static and assigned only in binderFinish, so before the first BINDER_FINISH it holds
     * whatever an earlier instance left, or false. rotate and msgTranslate read it.
     */
    private static boolean isAutoCleanJunk; // 保存是否开启自动清理

    /**
     * Handled by ThreadHandler on the background looper, not by mHandler, so the sleeps inside
     * animationCompute stay off the main thread.
     */
    private static final int MSG_ANIMATION_COMPUTE = 100;

    /**
     * Message codes dispatched by mainHandler on the main thread.
     */
    private static final int BINDER_FINISH = 11;
    private static final int MSG_TRANSLATE = 10;
    private static final int MSG_REFRESH = 12;
    private static final int MSG_COUNT_FINISH = 13;

    /**
     * Set to this in onCreate; the onResume pool thread and onekeyclean use it.
     */
    private Context mContext;

    private View fmCleanRootLayout;
    private View fmFinishRootLayout;

    private View fm_autoclean_background_plate2;
    private View fm_clean_background;
    private View fmCleanmgrAutoCleanLayout;
    private TextView fmCleanmgrAutoCleanMonth;
    private TextView fmCleanmgrAutoCleanMonthText;
    private View fmHasJunkBG;
    private View fmCleanJunkBg;
    private TextView fmScanJunkSizeTextView;
    /**
     * Unit token taken from the formatted total in setTotalSize; setCleaningUI reuses it for the
     * summary text.
     */
    private String fmScanJunkSizeUnit;
    private TextView fmScanJunkSummaryTextView;
    private View fmSizeLayout;
    private TextView fmSdcardJunkSizeTextView;
    private TextView fmCleanJunkTipsTextView;

    private TextView fmCleanFinishTextView;
    private View fmCleanFinishSizeLayout;
    private View fmNoJunkBg;
    private TextView fmCleanJunkSizeTextView;
    private TextView fmCleanJunkSummaryTextView;
    private TextView fmGotoDeepCleanTextView;
    private TextView fmGotoDeepCleanTextViewPart1;
    private TextView fmGotoDeepCleanTextViewPart2;
    private TextView fmCleanTV;
    private TextView fmCleanJunkAutoText;

    private RecyclerView fmCleanGridView;

    /**
     * The four category sizes below, plus mSystemCacheSize, are reloaded from preferences in
     * setView. rotate's listener tests them to pick which category name the cleaning tip shows.
     */
    private long mCacheSize = 0;
    private long mSystemCacheSize = 0;
    private long mRemanentSize = 0;
    private long mSystemJunkSize = 0;
    private long mDamagedApkSize = 0;
    /**
     * Total captured from the adapter in setInitUI, before any cleaning, and shown later by
     * setReleaseSize on the finish screen.
     */
    private long mReleaseSize;

    /**
     * Counts start and repeat events of the pulse animation in manual mode. Values 2, 3 and 4 or
     * more select the next category tip. msgTranslate resets it to 0.
     */
    private int cleanRotateRepeatCount = 0;

    private FmCleanItemNewAdapter fmCleanItemAdapter;

    /**
     * Sum of the four listed categories. mSystemCacheSize is not included; setView requires this
     * to be above zero before it shows the list.
     */
    private long noneSystemCacheSize = 0;

    /**
     * Always rebuilt in this fixed order by setView: 0 cache, 1 remanent, 2 system junk, 3 damaged
     * APK. rotate and updateDeletingScore index into it by these positions.
     */
    private List<FmCleanItem> fmCleanItemList = new ArrayList<>();
    List<DeleteItemInfo> pathList = new ArrayList<>();
    /**
     * onekeyclean appends startPackageName, which may be null, on every call and then logs each
     * entry. Nothing here removes entries.
     */
    private List<String> packageNameList = new ArrayList<>();

    /**
     * Set in setTotalSize. It is 0 when the stored day is older than today, otherwise it is the
     * stored daily cleaned size.
     */
    private long todayCleanJunkSize;

    /**
     * Hold the animators from the latest rotate call, so onPause and setCleanFinishUI can cancel
     * them. Each rotate call replaces them.
     */
    private ObjectAnimator scaleX;
    private ObjectAnimator scaleY;
    private ObjectAnimator alpha;

    private long SIZE_MB = 1024 * 1024;

    /**
     * Read from the switch in onCreate and passed to ReflectClass. It is separate from the static
     * isAutoCleanJunk, which binderFinish reloads.
     */
    private boolean isAutoCleanModeOn;

    /**
     * Main-thread handler. onDestroy sets it to null, which is why background code copies it into
     * a local and checks for null before sending.
     */
    private Handler mHandler;

    /**
     * Created anew by each onekeyclean call. Cancelled by onStartDeleteFile, msgTranslate and
     * onDestroy.
     */
    private Timer time = null;
    private TimerTask timetask = null;
    /**
     * onCreate accepts only one specific value of the extra; onNewIntent accepts any non-null
     * value.
     */
    private String startPackageName;
    /**
     * Loaded from is_clean_doing in binderFinish. setView combines it with TEN_MIN to keep the
     * no-junk screen while a clean is recent.
     */
    private boolean isCleanDoing;

    private Thread threadCounting = null;
    /**
     * Set true in msgTranslate and false in onCreate and when the timer fires. While it is false,
     * onStartDeleteFile posts MSG_TRANSLATE.
     */
    private boolean isDeteleAnimationFinish = false;
    private AnimationDrawable plate_animationDrawable;
    private float rotatePercentage;
    /**
     * Background looper for ThreadHandler. Started in onCreate and quit in onDestroy.
     */
    private HandlerThread handlerThread = null;
    private Handler mThreadHander = null;
    /**
     * Two worker threads that run DiskScanInterface.restartScan and the preference wait in
     * onResume. onDestroy calls shutdownNow on it.
     */
    final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(2);

    private FrameLayout.LayoutParams extendViewParams;


    /**
     * Runs on handlerThread via MSG_ANIMATION_COMPUTE. It counts from 0 up to the stored monthly
     * cleaned size in its formatted unit, posting MSG_REFRESH for each intermediate value and
     * MSG_COUNT_FINISH for the last one, with a 60 ms pause between messages. If the unit is not
     * GB, MB or KB, the value does not parse, or the value is below one step, no message is sent
     * and the label keeps what setView set.
     */
    private void animationCompute() {

        LogUtil.d(TAG, "animationCompute start");

        float monthCleanJunkSizeFloat = 0;

        String msg = "";

        // newFormatArray splits the byte count into a value string at index 0 and a unit string at
        // index 1.
        String[] sizeParts = FormatsizeToolUtils.newFormatArray(LenovoSharePrefsUtils.getLong(this,
                "clean_total_cleaned_monthly_size_value", 0L));
        String sizeUnit = sizeParts[1];
        String sizeValue = sizeParts[0];
        try {
            // GB values keep two decimals, so this branch steps by a fraction instead of by whole
            // units.
            if (sizeUnit.equals("GB")) { // GB

                float gigabytes = 0;
                try {
                    gigabytes = Float.parseFloat(sizeValue);
                } catch (NumberFormatException e) {
                }
                while (monthCleanJunkSizeFloat < gigabytes) {
                    Message msgUI = new Message();
                    // Each step adds 2% of the total. For 1.5 GB the step is 0.03, so roughly 50
                    // messages are sent: 0.00, 0.03, 0.06 and so on.
                    float temp = monthCleanJunkSizeFloat + gigabytes * 0.02f;

                    // The final message carries the exact parsed total rather than the last
                    // partial sum, so the label ends on the real figure.
                    if (temp >= gigabytes) {
                        msgUI.what = MSG_COUNT_FINISH;
                        msg = String.valueOf(gigabytes);
                    } else {
                        msgUI.what = MSG_REFRESH;
                        msg = String.format("%.2f", monthCleanJunkSizeFloat);
                    }

                    msgUI.obj = msg;

                    // onDestroy may null mHandler on the main thread at any time. Reading it once
                    // per step and returning on null stops the count after the activity is gone.
                    Handler handler = mHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.sendMessage(msgUI);
                    // Sets the pace of the count: about 50 steps of 60 ms, roughly 3 s, for GB
                    // values.
                    Thread.sleep(60);
                    monthCleanJunkSizeFloat = temp;
                }

            } else if (sizeUnit.equals("MB")) { // MB

                float megabytes = 0;
                try {
                    megabytes = Float.parseFloat(sizeValue);
                } catch (NumberFormatException e) {
                }
                // The fraction is dropped, so 0.8 MB becomes 0 and the loop below never runs.
                int megabytesInt = (int) megabytes;
                int i = 0;
                while (i < megabytesInt) {
                    Message msgUI = new Message();

                    // Steps are 5 units. For 12 MB: i=0 sends "0" and moves to 5, i=5 sends "5"
                    // and moves to 10, and i=10 sees 15 >= 12, so it sends finish "12" and sets
                    // i=12 to end the loop.
                    if (i + 5 >= megabytesInt) {
                        i = megabytesInt;
                        msgUI.what = MSG_COUNT_FINISH;
                        msg = String.valueOf(megabytesInt);
                    } else {
                        msgUI.what = MSG_REFRESH;
                        msg = String.valueOf(i);
                        i = i + 5;
                    }

                    msgUI.obj = msg;

                    Handler handler = mHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.sendMessage(msgUI);
                    Thread.sleep(60);
                }

            } else if (sizeUnit.equals("KB")) { // KB

                float kilobytes = 0;
                try {
                    kilobytes = Float.parseFloat(sizeValue);
                } catch (NumberFormatException e) {
                }

                // Same 5-unit stepping as the MB branch, applied to the truncated kilobyte count.
                int kilobytesInt = (int) kilobytes;
                int i = 0;
                while (i < kilobytesInt) {
                    Message msgUI = new Message();

                    if (i + 5 >= kilobytesInt) {
                        i = kilobytesInt;
                        msgUI.what = MSG_COUNT_FINISH;
                        msg = String.valueOf(kilobytesInt);
                    } else {
                        msgUI.what = MSG_REFRESH;
                        msg = String.valueOf(i);
                        i = i + 5;
                    }

                    msgUI.obj = msg;

                    Handler handler = mHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.sendMessage(msgUI);
                    Thread.sleep(60);
                }
            }

        } catch (InterruptedException e) {
            // Reached if the sleeping thread is interrupted. Counting stops wherever it was, and
            // the label keeps the last value sent.
            LogUtil.d(TAG, "InterruptedException e：" + e.getMessage(), e);
            e.printStackTrace();
        }

        LogUtil.d(TAG, "animationCompute end");

    }

    /**
     * Shows the final monthly figure and plays a short zoom pulse on it.
     */
    private void msgCountFinish(String obj) {
        fmCleanmgrAutoCleanMonth.setText(obj);
        AnimationZoomStart(fmCleanmgrAutoCleanMonth);
    }

    private void msgRefresh(String obj) {
        fmCleanmgrAutoCleanMonth.setText(obj);
    }

    /**
     * Main-thread end of a one-key clean, reached from the fallback timer or from
     * onStartDeleteFile. It marks that a one-key clean ran, which gotoDeepClean uses for
     * analytics, cancels the fallback timer, and in manual mode shows the finish screen and
     * restarts the disk scan on the pool.
     */
    private void msgTranslate() {

        is_one_key_clean = true;

        if (time != null && timetask != null) {
            time.cancel();
            timetask.cancel();
        }

        if (!isAutoCleanJunk) {
            onCleanFinish();
        }

        // Resetting the counter lets the next rotate call start the tip sequence from the
        // beginning. The flag stops any later onStartDeleteFile from posting MSG_TRANSLATE again.
        cleanRotateRepeatCount = 0;
        isDeteleAnimationFinish = true;

        if (!isAutoCleanJunk) {
            fixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    DiskScanInterface.restartScan(getApplicationContext());
                }
            });
        }
    }

    /**
     * Runs on the main thread for each BINDER_FINISH. It reloads the switch (default true) and the
     * cleaning flag, then calls setMonthChange before setView, because setMonthChange may zero
     * last_manual_clean_time and setView reads it to compute the interval.
     */
    private void binderFinish() {
        LogUtil.d(TAG, "binderFinish");

        isAutoCleanJunk = LenovoSharePrefsUtils.getBoolean(getApplicationContext(),
                "clean_auto_clean_switch", true);
        isCleanDoing = LenovoSharePrefsUtils.getBoolean(this, "is_clean_doing", false);
        LogUtil.d("cleantrace", "FmCleanMainActivity onResume isAutoCleanJunk === " + isAutoCleanJunk + " ;isCleanDoing ==" + isCleanDoing + ";isDeteleAnimationFinish="+isDeteleAnimationFinish);

        setMonthChange();
        setView();
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper. It
     * holds the activity weakly so queued messages do not keep a destroyed activity alive. msg.obj
     * + "" turns the payload into a String, and a null payload becomes "null".
     */
    private static class mainHandler extends Handler {
        WeakReference<FmCleanMainActivity> theCorrector;

        mainHandler(FmCleanMainActivity act) {
            theCorrector = new WeakReference<FmCleanMainActivity>(act);
        }

        public void handleMessage(Message msg) {

            FmCleanMainActivity act = theCorrector.get();

            if (act != null) {
                switch (msg.what) {
                    case BINDER_FINISH:
                        act.binderFinish();
                        break;
                    case MSG_REFRESH:
                        act.msgRefresh(msg.obj + "");
                        break;
                    case MSG_COUNT_FINISH:
                        act.msgCountFinish(msg.obj + "");
                        break;
                    case MSG_TRANSLATE:
                        act.msgTranslate();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        if (ActivityUtil.isUseLandscapeLayout(this)) {
            setContentView(R.layout.cleanmgr_activity_fmcleanmain_land);
        } else {
            setContentView(R.layout.cleanmgr_activity_fmcleanmain);
        }
        // Must be created on the main thread so mainHandler binds to the main looper.
        mHandler = new mainHandler(this);
        handlerThread = new HandlerThread("FmCleanMain Thread");
        handlerThread.start();
        // Uses the started HandlerThread's looper, so animationCompute runs off the main thread.
        mThreadHander = new ThreadHandler(this, handlerThread.getLooper());
        LogUtil.d("cleanmgr_onekeyclear", "FmCleanMainActivity onCreate");
        LogUtil.d("cleantrace", "FmCleanMainActivity onCreate");
        mContext = this;
        LenovoSharePrefsUtils.putLong(this,
                "manual_clean_time_last_chance", System.currentTimeMillis());
        Intent intent = getIntent();
        // Only one specific package name is kept here; any other value leaves startPackageName
        // null.
        if (intent != null) {
            String temp = intent.getStringExtra("startpackagename");
            if (temp != null && temp.equals("com.syteza.filemanager")) {
                startPackageName = temp;
            }
        }

        TextView fmTitle = (TextView) findViewById(R.id.fmsafe_title);
        fmTitle.setText(getString(R.string.cleanmgr_fm_normalclean_title));
        View settingIv = findViewById(R.id.fmsafe_title_settings_ll);
        settingIv.setContentDescription(getResources().getString(R.string.cleanmgr_fm_setting_talkback));
        settingIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSetting();
            }
        });

        View backIv = findViewById(R.id.fmsafe_title_back_ll);
        backIv.setContentDescription(getResources().getString(R.string.fmsafe_titlebar_back_talkback));
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onQuit onclick");
                onQuit();
                LogUtil.d(TAG, "onQuit onclick end");
            }
        });

        CleanAnalyticsTracker.reportFMCleanMain();
        // scan all

        isDeteleAnimationFinish =false;
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                DiskScanInterface.restartScan(getApplicationContext());

            }
        });

        // Missing preference defaults to true, so a fresh install starts in auto-clean mode.
        isAutoCleanModeOn = LenovoSharePrefsUtils.getBoolean(getApplicationContext(),
                "clean_auto_clean_switch", true);

        ReflectClass.setAutoCleanJunk(isAutoCleanModeOn);
        initView();

        LogUtil.d("cleantrace", "onCreate isAutoCleanModeOn =" + isAutoCleanModeOn);

    }

    /**
     * Caches view references and sets the default auto-clean text of "0" with unit KB. In
     * landscape, only the two-part deep-clean views are found and fmGotoDeepCleanTextView stays
     * null; in portrait, the reverse holds. Callers check for that null but use the Part1 and
     * Part2 views only under a landscape check.
     */
    private void initView() {

        fmCleanRootLayout = findViewById(R.id.cleanmgr_fm_clean_rootlayout);
        fmScanJunkSizeTextView = (TextView) findViewById(R.id.cleanmgr_fm_junk_size);
        fmScanJunkSummaryTextView = (TextView) findViewById(R.id.image_text_summary);
        fmSizeLayout = findViewById(R.id.cleanmgr_fm_sdcard_and_memory_size_layout);
        fmSdcardJunkSizeTextView = (TextView) findViewById(R.id.cleanmgr_fm_sdcard_junk_size);
        fmHasJunkBG = findViewById(R.id.cleanmgr_fm_hasjunk_bg);
        fmCleanJunkBg = findViewById(R.id.cleanmgr_fm_clean_bg);
        fmCleanJunkTipsTextView = (TextView) findViewById(R.id.cleanmgr_fm_cleanjunk_tip);

        fmFinishRootLayout = findViewById(R.id.cleanmgr_fm_finish_rootlayout);
        fmNoJunkBg = findViewById(R.id.cleanmgr_fm_nojunk_bg);
        fmCleanFinishTextView = (TextView) findViewById(R.id.cleanmgr_fm_finish_text);
        fmCleanFinishSizeLayout = findViewById(R.id.cleanmgr_fm_finish_cleansize_layout);
        fmCleanJunkSizeTextView = (TextView) findViewById(R.id.cleanmgr_fm_clean_junk_size);
        fmCleanJunkSummaryTextView = (TextView) findViewById(R.id.cleanmgr_fm_clean_junk_text);
        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1 = (TextView) findViewById(R.id.cleanmgr_fm_gotodeepclean_text_part1);
            fmGotoDeepCleanTextViewPart2 = (TextView) findViewById(R.id.cleanmgr_fm_gotodeepclean_text_part2);
        } else {
            fmGotoDeepCleanTextView = (TextView) findViewById(R.id.cleanmgr_fm_gotodeepclean_text);
        }
        fmCleanTV = (TextView) findViewById(R.id.cleanmgr_interface_title);

        fmCleanGridView = (RecyclerView) findViewById(R.id.cleanmgr_fm_cleangridview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        fmCleanGridView.setLayoutManager(manager);

        fmCleanmgrAutoCleanLayout = findViewById(R.id.cleanmgr_fm_autoclean);
        fmCleanmgrAutoCleanMonth = (TextView) findViewById(R.id.cleanmgr_fm_month_autoclean_num);
        fmCleanmgrAutoCleanMonthText = (TextView) findViewById(R.id.cleanmgr_fm_month_autoclean);
        fmCleanmgrAutoCleanMonthText.setText(getString(R.string.cleanmgr_fm_autoclean_30days_text,"KB"));
        fmCleanmgrAutoCleanMonth.setText("0");
        fmCleanJunkAutoText = (TextView) findViewById(R.id.cleanmgr_fm_autoclean_text);
        fm_autoclean_background_plate2 = findViewById(R.id.iv_fm_autoclean2);
        fm_clean_background = findViewById(R.id.iv_fm_clean);
        ImageView fm_clean_bg = findViewById(R.id.cleanmgr_clean_bg);
        ImageView fm_autoclean_bg = findViewById(R.id.iv_fm_autoclean);
        // Pad devices get pad backgrounds, and with the white theme also pad text colours for the
        // size and monthly labels.
        if (ActivityUtil.isPadDevice()) {
            fmHasJunkBG.setBackgroundResource(R.drawable.auto_clean_inside_pad);
            fmCleanJunkBg.setBackgroundResource(R.drawable.auto_clean_inside_pad);
            fm_autoclean_bg.setBackgroundResource(R.drawable.auto_clean_inside_pad);
            fm_clean_bg.setBackgroundResource(R.drawable.three_module_blue_circle_pad);
            if (ActivityUtil.isWhiteTheme(this)) {
                fmScanJunkSizeTextView.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_big_pad));
                fmScanJunkSummaryTextView.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_little_pad));
                fmCleanmgrAutoCleanMonth.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_big_pad));
                fmCleanmgrAutoCleanMonthText.setTextColor(getResources().getColor(R.color.cleanmgr_fm_main_text_little_pad));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume");

        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                // Polls readiness every 100 ms. If still not ready after the eleventh sleep, about
                // 1.1 s, it posts BINDER_FINISH anyway and returns, so the screen is drawn even
                // when preferences never become ready.
                int i = 0;
                while (!SafeCenterSharedPrefs.PreferenceReady(mContext
                        .getApplicationContext())) {
                    if (i >= 50) {
                        break;
                    }
                    i++;
                    try {
                        LogUtil.d(TAG, "wait.... flag="
                                + SafeCenterSharedPrefs.PreferenceReady(mContext
                                        .getApplicationContext()));
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 等待超过10次仍未就绪时直接通知
                    if(i>10){
                        LogUtil.d(TAG, "beyond 50 and binder fail");
                        Handler handler = mHandler;
                        if (null != handler) {
                            handler.sendEmptyMessage(BINDER_FINISH);
                        }
                        return;

                    }

                }

                LogUtil.d(TAG, "binder =...."
                        + SafeCenterSharedPrefs.PreferenceReady(getApplicationContext()));

                LogUtil.d(TAG, "FmCleanMainActivity onResume isAutoCleanJunk === "
                                  + LenovoSharePrefsUtils.getBoolean(getApplicationContext(),
                                          "clean_auto_clean_switch", true));

                // Reached once preferences report ready. The local copy guards against onDestroy
                // having cleared mHandler.
                Handler handler = mHandler;
                if (null != handler) {
                    handler.sendEmptyMessage(BINDER_FINISH);
                }

            }

        });

    }

    /**
     * Builds the screen for the current mode. In auto mode it shows the monthly figure and, if
     * that figure is above zero, starts the count-up. In manual mode it rebuilds the four-item
     * list from stored sizes and picks the list, or the no-junk screen, from the cleaning flag,
     * the sizes and the time since the last manual clean.
     */
    private void setView() {
        LogUtil.d(TAG, "setView");

        if (isAutoCleanJunk) {
            setAutoCleanOnView();
            changeFmCleanTVClick(true);

            String currentMonth = CleanDateUtil.getToMonth();
            String lastMonth = LenovoSharePrefsUtils.getString(this, "clean_total_cleaned_monthly_month_value", "");
            long monthCleanJunkSize = LenovoSharePrefsUtils.getLong(this, "clean_total_cleaned_monthly_size_value", 0);
            LogUtil.d("cleantrace", "onResume currentMonth = " + currentMonth + ",lastMonth=" + lastMonth + ",monthCleanJunkSize=" + FormatsizeToolUtils.newFormat(monthCleanJunkSize));
            if (monthCleanJunkSize > 0) {
                LogUtil.d("cleantrace", "set autoCleanMonthSize =" + FormatsizeToolUtils.newFormat(monthCleanJunkSize));

                // The count-up starts on the background thread, while the unit label is set right
                // away here on the main thread. The number label counts up from the value it
                // already shows.
                mThreadHander.sendEmptyMessage(MSG_ANIMATION_COMPUTE);

                // 处理动画效果
                LogUtil.d(TAG, "begin animation compute");
                String[] sizeParts = FormatsizeToolUtils.newFormatArray(monthCleanJunkSize);
                fmCleanmgrAutoCleanMonthText.setText(getString(R.string.cleanmgr_fm_autoclean_30days_text, sizeParts[1]));
            } else {
                fmCleanmgrAutoCleanMonthText.setText(getString(R.string.cleanmgr_fm_autoclean_30days_text,"KB"));
                fmCleanmgrAutoCleanMonth.setText("0");
            }
            if (!ActivityUtil.isUseLandscapeLayout(this)) {
                if (null != fmGotoDeepCleanTextView) {
                    fmGotoDeepCleanTextView.setText(getString(
                            R.string.cleanmgr_fm_gotodeepclean_text3));
                }
            }
        } else {
            setAutoCleanOffView();
            changeFmCleanTVClick(false);

            // 初始化
            fmCleanItemList.clear();
            // The list is cleared before it is rebuilt below, so any earlier adapter is told that
            // its data changed.
            if (null != fmCleanItemAdapter) {
                fmCleanItemAdapter.notifyDataSetChanged();
            }

            mCacheSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_cache_size", 0L);
            mSystemCacheSize = LenovoSharePrefsUtils.getLong(this,
                    "clean_last_system_cache_size", 0L);
            mRemanentSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_remanent_size", 0L);
            mSystemJunkSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_systemjunk_size", 0L);
            mDamagedApkSize = LenovoSharePrefsUtils.getLong(this,
                    "cleanmgr_fm_key_damagedapk_size", 0L);

            LogUtil.d("cleantrace", "onResume initDatacacheSize=" + FormatsizeToolUtils.newFormat(mCacheSize) + ";mSystemCacheSize=" + FormatsizeToolUtils.newFormat(mSystemCacheSize) + ";remanentSize=" + FormatsizeToolUtils.newFormat(mRemanentSize) + ";systemJunkSize=" + FormatsizeToolUtils.newFormat(mSystemJunkSize) + ";mDamagedApkSize=" + FormatsizeToolUtils.newFormat(mDamagedApkSize));
            noneSystemCacheSize = mCacheSize + mRemanentSize + mSystemJunkSize + mDamagedApkSize;
            fmCleanItemList.add(
                    new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_cache),
                            mCacheSize, FmCleanItemType.CACHE));
            fmCleanItemList.add(
                    new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_remanent),
                            mRemanentSize, FmCleanItemType.REMANENT));
            fmCleanItemList.add(
                    new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_systemjunk),
                            mSystemJunkSize, FmCleanItemType.SYSTEMJUNK));
            fmCleanItemList.add(
                    new FmCleanItem(getString(R.string.cleanmgr_fm_cleanitem_damaged_apk),
                            mDamagedApkSize, FmCleanItemType.DAMAGEDAPK));

            long allJunkSize = 0;
            for (FmCleanItem cleanItem : fmCleanItemList) {
                allJunkSize += cleanItem.getSize();
            }

            // If setMonthChange has reset last_manual_clean_time to 0, the interval becomes the
            // whole current epoch time and passes both time checks.
            long cTime = System.currentTimeMillis();
            long lastManualClean = LenovoSharePrefsUtils.getLong(this,
                    "last_manual_clean_time", 0);
            LogUtil.d("cleantrace", "cTime = " + cTime + ";lastManualClean time = " + lastManualClean);
            String allJunkSizeTemp = FormatsizeToolUtils.newFormat(allJunkSize);
            long intervel = cTime - lastManualClean;
            LogUtil.d("cleantrace", "allJunkSize = " + allJunkSizeTemp + ",interval=" + (intervel / 1000) + "s");

            // A clean marked as in progress within the last ten minutes keeps the no-junk screen,
            // whatever the sizes are.
            if (isCleanDoing && intervel < TEN_MIN) {
                LogUtil.d("cleantrace", "onResume isCleanDoing = true, running CleanJunk");
                setNoJunkUI();
            } else {
                if (allJunkSize > 0) {// 存在垃圾
                    // Example: cache 3 MB and the rest 0. With the last manual clean 2 minutes ago
                    // this goes to the no-junk screen; after 6 minutes a fresh adapter is built
                    // and the list shows 3 MB.
                    if (noneSystemCacheSize > 0 && intervel > STOP_CLEANING_TIME) {
                        fmCleanItemAdapter = new FmCleanItemNewAdapter(this, fmCleanItemList, fmCleanGridView);
                        setInitUI();
                    } else {
                        LogUtil.d("cleantrace", "onResume noneSystemCacheSize=" + noneSystemCacheSize + ";is above interval=" + (intervel > STOP_CLEANING_TIME));
                        setNoJunkUI();
                    }
                } else {
                    setNoJunkUI();
                }
            }

        }
        LogUtil.d(TAG, "setView finish");
    }

    /**
     * Scales the view up to 1.1x over 200 ms, then, when that ends, chains a second 200 ms
     * animator back to 1.0x. The listener is added just after start(), but the end event comes
     * later on the main thread, so it still fires.
     */
    private void AnimationZoomStart(final View view) {
        final PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f);
        final PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f);
        final ObjectAnimator scaleZoomOut = ObjectAnimator.ofPropertyValuesHolder(view, holder1, holder2);
        final QuadInterpolator quadInterpolator = new QuadInterpolator((byte) 2);
        scaleZoomOut.setInterpolator(quadInterpolator);
        scaleZoomOut.setDuration(200).start();
        scaleZoomOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
                PropertyValuesHolder holder4 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);
                ObjectAnimator scaleZoomIn = ObjectAnimator.ofPropertyValuesHolder(view, holder3, holder4);
                QuadInterpolator quadInterpolator = new QuadInterpolator((byte) 2);
                scaleZoomIn.setInterpolator(quadInterpolator);
                scaleZoomIn.setDuration(200).start();
                scaleZoomIn.addListener(new Animator.AnimatorListener() {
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

    /**
     * 设置自动清理的画面
     */
    private void setAutoCleanOnView() {
        // Hides the manual layouts, shows the auto-clean panel and deep-clean hint, and starts the
        // pulse on the second plate. Because auto mode is on, rotate adds no tip listener.
        fmCleanRootLayout.setVisibility(View.GONE);
        fmCleanGridView.setVisibility(View.GONE);
        fmFinishRootLayout.setVisibility(View.GONE);

        fmCleanmgrAutoCleanLayout.setVisibility(View.VISIBLE);
        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1.setVisibility(View.VISIBLE);
            fmGotoDeepCleanTextViewPart2.setVisibility(View.VISIBLE);
        } else {
            if (null != fmGotoDeepCleanTextView) {
                fmGotoDeepCleanTextView.setVisibility(View.VISIBLE);
            }
        }
        fmCleanGridView.setVisibility(View.GONE);
        fmCleanJunkAutoText.setVisibility(View.VISIBLE);
        fmSizeLayout.setVisibility(View.GONE);
        fmCleanFinishTextView.setVisibility(View.GONE);

        rotate(fm_autoclean_background_plate2);
    }

    /**
     * 设置自动清理关闭的画面
     */
    private void setAutoCleanOffView() {
        // Shows the list and size areas and hides the auto panel. The pulse restarts only when the
        // static STATE is already CLEANING_STATE.
        fmCleanGridView.setVisibility(View.VISIBLE);
        fmCleanmgrAutoCleanLayout.setVisibility(View.GONE);

        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1.setVisibility(View.GONE);
            fmGotoDeepCleanTextViewPart2.setVisibility(View.GONE);
        } else {
            if (null != fmGotoDeepCleanTextView) {
                fmGotoDeepCleanTextView.setVisibility(View.GONE);
            }
        }
        fmCleanGridView.setVisibility(View.VISIBLE);
        fmCleanJunkAutoText.setVisibility(View.GONE);
        fmSizeLayout.setVisibility(View.VISIBLE);
        fmCleanFinishTextView.setVisibility(View.GONE);
        if (STATE == CLEANING_STATE) {
            rotate(fm_clean_background);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            LogUtil.d("cleantrace", "FmCleanMainActivity onNewIntent()");
            String temp = intent.getStringExtra("startpackagename");
            LogUtil.d(TAG, "FmCleanMain onNewIntent startPackageName " + temp);
            if (temp != null) {
                LogUtil.d(TAG, "startPackageName " + temp);
                startPackageName = temp;
            }

        }
    }

    /**
     * 设置初始画面
     */
    private void setInitUI() {
        // Requires fmCleanItemAdapter to be assigned first; setView creates it just before calling
        // this. It also stores the adapter total as mReleaseSize for the finish screen.
        STATE = CLEANABLE_STATE;
        LogUtil.d("cleantrace", "FmCleanMain setInitUI()　");
        fmCleanRootLayout.setVisibility(View.VISIBLE);
        fmFinishRootLayout.setVisibility(View.GONE);
        fmCleanJunkBg.setVisibility(View.GONE);
        fmHasJunkBG.setVisibility(View.VISIBLE);
        fmSizeLayout.setVisibility(View.VISIBLE);
        fmCleanJunkTipsTextView.setVisibility(View.GONE);
        fmCleanGridView.setVisibility(View.VISIBLE);
        fmCleanGridView.setAdapter(fmCleanItemAdapter);
        mReleaseSize = fmCleanItemAdapter.getTotalSize();

        setTotalSize(FormatsizeToolUtils.newFormat(fmCleanItemAdapter.getTotalSize()));
    }

    /**
     * 设置无垃圾的画面
     */
    private void setNoJunkUI() {
        // Shows the finish layout with the no-junk message and no size block, and switches the
        // main button to open deep clean.
        STATE = NO_JUNK_STATE;
        LogUtil.d("cleantrace", "FmCleanMain setNoJunkUI()");
        fmCleanRootLayout.setVisibility(View.GONE);
        fmFinishRootLayout.setVisibility(View.VISIBLE);
        fmCleanFinishTextView.setVisibility(View.VISIBLE);
        fmNoJunkBg.setVisibility(View.VISIBLE);
        fmCleanFinishSizeLayout.setVisibility(View.GONE);
        fmCleanGridView.setVisibility(View.GONE);
        fmCleanFinishTextView
                .setText(R.string.cleanmgr_fm_nojunk_text);
        long deepCleanSize = 0;
        fmCleanGridView.setVisibility(View.GONE);
        deepCleanSize = DeepCleanManager.getInstance(getApplicationContext())
                .getDeepCleanCacheSize()
                + MediaManager.getMediaSize();
        LogUtil.d("cleantrace", "setNoJunkUI deepCleanSize="
                + deepCleanSize);

        changeFmCleanTVClick(true);

        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1.setVisibility(View.VISIBLE);
            fmGotoDeepCleanTextViewPart2.setVisibility(View.VISIBLE);
        } else {
            if (null != fmGotoDeepCleanTextView) {
                fmGotoDeepCleanTextView.setVisibility(View.VISIBLE);
                fmGotoDeepCleanTextView.setText(getString(
                        R.string.cleanmgr_fm_gotodeepclean_text3));
            }
        }
    }

    /**
     * 设置正在清理的画面
     */
    private void setCleaningUI() {
        // Setting CLEANING_STATE makes a second tap on the button end the clean at once through
        // onCleanFinish. The tip starts with an empty category name until rotate's listener fills
        // it in.
        STATE = CLEANING_STATE;
        fmCleanTV.setVisibility(View.INVISIBLE);
        LogUtil.d("cleantrace", "FmCleanMain setCleaningUI STATE = CLEANING_STATE");
        if (!ActivityUtil.isUseLandscapeLayout(this)) {
            fmSizeLayout.setVisibility(View.GONE);
        }
        fmHasJunkBG.setVisibility(View.GONE);
        fmScanJunkSummaryTextView.setText(getString(
                R.string.cleanmgr_fm_current_junk, fmScanJunkSizeUnit));
        fmCleanJunkBg.setVisibility(View.VISIBLE);
        fmCleanJunkTipsTextView.setVisibility(View.VISIBLE);
        fmCleanGridView.setVisibility(View.VISIBLE);

        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1.setVisibility(View.GONE);
            fmGotoDeepCleanTextViewPart2.setVisibility(View.GONE);
        } else {
            if (null != fmGotoDeepCleanTextView) {
                fmGotoDeepCleanTextView.setVisibility(View.GONE);
            }
        }
        fmCleanJunkTipsTextView.setText(getResources().getString(
                R.string.cleanmgr_fm_cleantips, ""));
        rotate(fm_clean_background);
    }

    /**
     * 设置清理完毕的画面
     */
    private void setCleanFinishUI() {
        // Cancels the pulse animators before hiding the clean layout, then shows the finish layout
        // with the size released, taken from mReleaseSize.
        STATE = CLEAN_FINISH_STATE;
        LogUtil.d("cleantrace", "FmCleanMain setCleanFinishUI()　");
        if (null != scaleX) {
            scaleX.cancel();
        }
        if (null != scaleY) {
            scaleY.cancel();
        }
        if (null != alpha) {
            alpha.cancel();
        }
        fmCleanJunkBg.clearAnimation();
        fm_clean_background.clearAnimation();
        fmCleanRootLayout.setVisibility(View.GONE);
        fmNoJunkBg.setVisibility(View.GONE);
        fmFinishRootLayout.setVisibility(View.VISIBLE);
        fmCleanFinishSizeLayout.setVisibility(View.VISIBLE);
        fmCleanGridView.setVisibility(View.GONE);
        setReleaseSize();

        long deepCleanSize = 0;
        deepCleanSize = DeepCleanManager.getInstance(getApplicationContext())
                .getDeepCleanCacheSize()
                + MediaManager.getMediaSize();
        LogUtil.d("cleantrace", "setCleanFinishUI deepCleanSize="
                + deepCleanSize);
        if (ActivityUtil.isUseLandscapeLayout(this)) {
            fmGotoDeepCleanTextViewPart1.setVisibility(View.VISIBLE);
            fmGotoDeepCleanTextViewPart2.setVisibility(View.VISIBLE);
        } else {
            if (null != fmGotoDeepCleanTextView) {
                fmGotoDeepCleanTextView.setVisibility(View.VISIBLE);
                fmGotoDeepCleanTextView
                        .setText(getString(R.string.cleanmgr_fm_gotodeepclean_text3));
            }
        }
    }

    /**
     * 清理完毕
     */
    private void onCleanFinish() {
        // Draws the finish screen and changes the button to open deep clean; in manual mode this
        // is also how msgTranslate ends a clean.
        LogUtil.d("cleantrace", "FmCleanMainActivity onCleanFinish()");

        int topMargin = getResources().getDimensionPixelSize(R.dimen.cleanmgr_fm_main_topmargin);
        int topMarginreduce = getResources().getDimensionPixelSize(R.dimen.cleanmgr_fm_finish_topmargin);
        setCleanFinishUI();
        changeFmCleanTVClick(true);
        fmCleanTV.setVisibility(View.VISIBLE);
        fmSdcardJunkSizeTextView.setVisibility(View.GONE);
        fmCleanFinishTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Expects a "value unit" string with one space, for example "12.5 MB", which gives "12.5" and
     * "MB".
     */
    private void setTotalSize(String size) {
        LogUtil.d("cleantrace", "FmCleanMain setTotalSize() size=" + size);
        String[] list = size.split(" ");
        fmScanJunkSizeTextView.setText(list[0]); // 数值
        fmScanJunkSizeUnit = list[1]; // 单位
        String todayString = CleanDateUtil.getToDate();
        String lastDayString = LenovoSharePrefsUtils.getString(this, "clean_total_cleaned_daily_day_value", "");
        int dayApart = CleanDateUtil.compare_date(todayString, lastDayString);

        // A positive day difference means the stored day is before today, so today's cleaned size
        // counts as zero.
        if (dayApart > 0) {
            todayCleanJunkSize = 0;
        } else {
            todayCleanJunkSize = LenovoSharePrefsUtils.getLong(this, "clean_total_cleaned_daily_size_value", 0);
        }

        String currentMonthString = CleanDateUtil.getToMonth();
        String lastMonthString = LenovoSharePrefsUtils.getString(this, "clean_total_cleaned_monthly_month_value", "");
        long monthCleanJunkSize = LenovoSharePrefsUtils.getLong(this, "clean_total_cleaned_monthly_size_value", 0);

        LogUtil.d("cleantrace", "currentMonthString =" + currentMonthString + ",lastMonthString=" + lastMonthString);
        LogUtil.d("cleantrace", "initUI setTotalSize monthCleanJunkSize = " + monthCleanJunkSize);

        fmScanJunkSummaryTextView.setText(getString(
                R.string.cleanmgr_fm_current_junk, fmScanJunkSizeUnit));

        // If today is zero, it shows the monthly figure, or "0MB" when that is zero too. If today
        // and the month are both positive, it shows both. In any other case the text is left as it
        // was.
        if (todayCleanJunkSize == 0) {
            if (monthCleanJunkSize > 0) {
                fmSdcardJunkSizeTextView.setText(getString(R.string.cleanmgr_fm_autoclean_30days_size, FormatsizeToolUtils.newFormat(monthCleanJunkSize)));
            } else {
                fmSdcardJunkSizeTextView.setText(getString(R.string.cleanmgr_fm_autoclean_30days_size, "0MB"));
            }
        } else {
            if (todayCleanJunkSize > 0 && monthCleanJunkSize > 0) {
                fmSdcardJunkSizeTextView.setText(getString(R.string.cleanmgr_fm_autoclean_today_month_junksize, FormatsizeToolUtils.newFormat(todayCleanJunkSize), FormatsizeToolUtils.newFormat(monthCleanJunkSize)));
            }
        }

    }

    /**
     * Splits the formatted mReleaseSize into value and unit for the finish screen, and also puts
     * the whole string into the finish message.
     */
    private void setReleaseSize() {
        String size = FormatsizeToolUtils.newFormat(mReleaseSize);
        LogUtil.d("cleantrace", "FmCleanMain setReleaseSize() size=" + size);
        String[] list = size.split(" ");
        fmCleanJunkSizeTextView.setText(list[0]);
        fmCleanJunkSummaryTextView.setText(getString(
                R.string.cleanmgr_fm_release, list[1]));
        Log.d("cleanlog", "The Clean completed");
        fmCleanFinishTextView.setText(getString(
                R.string.cleanmgr_fm_finishjunk_text, size));
    }

    /**
     * Pulses the view endlessly: scale from 0.9 to 1.0 and alpha through 0.1, 0.2, 0.04, all in a
     * 1000 ms set. In manual mode a listener on scaleX steps the tip text through the categories.
     * The animators are stored in fields so they can be cancelled.
     */
    private void rotate(View view) {
        LogUtil.d("cleantrace", "FmCleanMain rotate()");
        scaleX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.9F, 1.0F});
        scaleY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.9F, 1.0F});
        alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{0.1F, 0.2F, 0.04F});

        scaleX.setRepeatCount(ValueAnimator.INFINITE);

        scaleY.setRepeatCount(ValueAnimator.INFINITE);

        alpha.setRepeatCount(ValueAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(this.scaleX, this.scaleY, this.alpha);
        set.setDuration(1000L);
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        if (!isAutoCleanJunk) {
            scaleX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    LogUtil.d("cleantrace", "rotateAnimation Start");
                    cleanRotateRepeatCount++;
                    // At start the tip names the first category with a non-zero size, checked in
                    // list order. Cache counts as non-zero when cache plus system cache is above
                    // zero.
                    if (mCacheSize + mSystemCacheSize > 0) {
                        LogUtil.d("cleantrace", "onAnimationStart 1");
                        fmCleanJunkTipsTextView.setText(getResources()
                                .getString(R.string.cleanmgr_fm_cleantips,
                                        fmCleanItemList.get(0).getName()));
                    } else {
                        if (mRemanentSize > 0) {
                            LogUtil.d("cleantrace", "onAnimationStart 2");
                            fmCleanJunkTipsTextView.setText(getResources()
                                    .getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(1).getName()));
                        } else {
                            if (mSystemJunkSize > 0) {
                                LogUtil.d("cleantrace", "onAnimationStart 3");
                                fmCleanJunkTipsTextView.setText(getResources()
                                        .getString(R.string.cleanmgr_fm_cleantips,
                                                fmCleanItemList.get(2).getName()));
                            } else {
                                if (mDamagedApkSize > 0) {
                                    LogUtil.d("cleantrace", "onAnimationStart 4");
                                    fmCleanJunkTipsTextView.setText(getResources()
                                            .getString(R.string.cleanmgr_fm_cleantips,
                                                    fmCleanItemList.get(3).getName()));
                                }
                            }
                        }
                    }

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // The start event counted 1, so the first repeat (after 1 s) gives 2 and moves
                    // to remanent, the second gives 3 and moves to system junk, and every later
                    // repeat gives 4 or more and stays on damaged APK. A step whose category size
                    // is zero leaves the tip unchanged.
                    cleanRotateRepeatCount++;
                    LogUtil.d("cleantrace", "rotateAnimation Repeat cleanRotateRepeatCount　: "
                            + cleanRotateRepeatCount);
                    if (cleanRotateRepeatCount == 2) {
                        if (mRemanentSize > 0) {
                            fmCleanJunkTipsTextView.setText(getResources()
                                    .getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(1).getName()));
                            updateDeletingScore(1);
                        }
                    } else if (cleanRotateRepeatCount == 3) {
                        if (mSystemJunkSize > 0) {
                            fmCleanJunkTipsTextView.setText(getResources()
                                    .getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(2).getName()));
                            updateDeletingScore(2);
                        }
                    } else if (cleanRotateRepeatCount >= 4) {
                        if (mDamagedApkSize > 0) {
                            fmCleanJunkTipsTextView.setText(getResources()
                                    .getString(R.string.cleanmgr_fm_cleantips,
                                            fmCleanItemList.get(3).getName()));
                            updateDeletingScore(3);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
        }
        set.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != scaleX) {
            scaleX.cancel();
        }
        if (null != scaleY) {
            scaleY.cancel();
        }
        if (null != alpha) {
            alpha.cancel();
        }
        fm_autoclean_background_plate2.clearAnimation();
        fm_clean_background.clearAnimation();

        LogUtil.d(TAG, "FmCleanMainActivity onPause");
    }

    /**
     * Shows the total still left to clean as the sum of list items from index to 3. Example: sizes
     * 4, 2, 1 and 0 MB with index 1 give 3 MB. It relies on setView having built exactly four
     * items.
     */
    private void updateDeletingScore(int index) {
        LogUtil.d("cleantrace", "updateDeleteingScore position==" + index);
        long deletingSize = 0;

        for (int i = index; i < 4; i++) {
            deletingSize = deletingSize + fmCleanItemList.get(i).getSize();
        }
        setTotalSize(FormatsizeToolUtils.newFormat(deletingSize));
    }

    /**
     * 设置全盘清理入口;
     *
     * @param disableAutoCleanFunction
     *         true为全盘清理，false是一键清理入口
     */
    private void changeFmCleanTVClick(boolean disableAutoCleanFunction) {
        // In the deep-clean branch, text is 12 sp for non-Chinese locales, and English then
        // overrides it to 17 sp; Chinese keeps the layout size.
        if (disableAutoCleanFunction) {// 设置扫描页面点击 事件，进入到深度清理
            if (!Utils.isZh(this)) {
                this.fmCleanTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }
            if (Utils.isEn(this)){
                this.fmCleanTV.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            }
            this.fmCleanTV.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_click));
            this.fmCleanTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.d("cleantrace", "clean onclick gotoDeepClean");
                    gotoDeepClean();
                }
            });
        } else {// 设置扫描页面点击 事件，进行一键清理
            this.fmCleanTV.setText(getResources().getString(R.string.cleanmgr_fm_nowclean));
            this.fmCleanTV.setOnClickListener(oneKeyCleanClick);
        }
    }

    /**
     * 作用：进入时判断月份和日期是否改变 需求：①当月清理记录更新为0；②今日清理记录更新为0
     */
    private void setMonthChange() {
        // Does not store the new month or day. It only flags a month change and, on a new month or
        // a new day, zeroes last_manual_clean_time so setView's five- and ten-minute checks pass.
        String currentMonthString = CleanDateUtil.getToMonth();
        String lastMonthString = LenovoSharePrefsUtils.getString(this, "clean_total_cleaned_monthly_month_value", "");

        if (!currentMonthString.equals(lastMonthString)) {
            LenovoSharePrefsUtils.putBoolean(this, "is_other_month_dong", true);
            LenovoSharePrefsUtils.putLong(this, "last_manual_clean_time", 0);
        } else {
            LenovoSharePrefsUtils.putBoolean(this, "is_other_month_dong", false);
        }
        String currentDayString = CleanDateUtil.getToDate();
        String lastDayString = LenovoSharePrefsUtils.getString(this, "clean_total_cleaned_daily_day_value", "");

        if (!currentDayString.equals(lastDayString)) {
            LenovoSharePrefsUtils.putLong(this, "last_manual_clean_time", 0);
        }
    }
    /**
     * Set in msgTranslate and read in gotoDeepClean to report entering deep clean after a one-key
     * clean.
     */
    private boolean is_one_key_clean = false;

    /**
     * 一键清理点击事件
     */
    private void onekeyclean() {
        // Starts a clean through WatchListInterface with icall as the callback. The TimerTask runs
        // on the Timer's own thread, so it only posts MSG_TRANSLATE to mHandler. Each call creates
        // a new Timer and replaces the previous reference.
        CleanAnalyticsTracker.reportStartOnekeyClean();
        time = new Timer();
        timetask = new TimerTask() {
            @Override
            public void run() {
                isDeteleAnimationFinish = false;
                LogUtil.d("cleantrace", "FmCleanMain timetask start run");
                Handler handler = mHandler;
                if (null != handler) {
                    handler.sendEmptyMessage(MSG_TRANSLATE);
                }
            }

        };
        time.schedule(timetask, FIVE_MIN);
        packageNameList.add(startPackageName);
        for (String item : packageNameList) {
            LogUtil.d("cleantrace", "FmCleanMain onekeyclean() packageNameList item="
                    + item);
        }
        WatchListInterface.cleanJunk(mContext, false, false, null, icall);
    }

    /**
     * Only CLEANABLE_STATE and CLEANING_STATE react: the first starts cleaning and switches to the
     * cleaning screen, the second finishes at once. Taps in the other states do nothing.
     */
    View.OnClickListener oneKeyCleanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (STATE) {
                case CLEANABLE_STATE:
                    LogUtil.d("cleantrace", "FmCleanMain  oneKeyCleanClick CLEANABLE_STATE");
                    onekeyclean();
                    setCleaningUI();
                    break;
                case CLEANING_STATE:
                    LogUtil.d("cleantrace", "FmCleanMain  oneKeyCleanClick CLEANING_STATE");
                    onCleanFinish();
                    break;
            }
            LogUtil.d("cleantrace", "oneKeyCleanCLick");
        }
    };

    /**
     * Binder callback that can run off the main thread, so it only posts to mHandler. The first
     * delete notification cancels the fallback timer and, unless msgTranslate has already run,
     * ends the clean 100 ms later.
     */
    IRemoteCleanCallback.Stub icall = new IRemoteCleanCallback.Stub() {
        @Override
        public void onStartDeleteFile() throws RemoteException {
            LogUtil.d("cleantrace", "FmCleanMain IRemoteCleanCallback onStartDeleteFile");
            if (time != null && timetask != null) {
                time.cancel();
                timetask.cancel();
            }
            /*由于动画开始后单独处理 所以onStartDeleteFile 执行完后就不再调用MSG_TRANSLATE*/
            if (!isDeteleAnimationFinish) {
                Handler handler = mHandler;
                if (null != handler) {
                    handler.sendEmptyMessageDelayed(MSG_TRANSLATE, 100L);
                }
            }
        }

        @Override
        public void onResult(long result) throws RemoteException {
        }
    };

    /**
     * Sets the start-deep-clean preference to true before launching FmDeepCleanActivity with a
     * flag marking this screen as the source.
     */
    private void gotoDeepClean() {
        if(is_one_key_clean){
            CleanAnalyticsTracker.reportAfterOnekeyIntoDeepClean();
        }
        Intent intentDeepClean = new Intent(this, FmDeepCleanActivity.class);
        intentDeepClean.putExtra(
                "isFromFmCleanMainActivity", true);
        DisPreferenceFile.putIsStartDeepClean(getApplicationContext(),
                true);
        startActivity(intentDeepClean);
    }

    private void gotoSetting() {
        Intent intent = new Intent(this, FmCleanSettingActivity.class);
        startActivity(intent);
    }

    private void onQuit() {
        LogUtil.d(TAG, "onQuit start");
        finish();
        LogUtil.d(TAG, "onQuit end");
    }

    /**
     * Bound to handlerThread's looper. Messages run one at a time, so a second
     * MSG_ANIMATION_COMPUTE waits until the current count-up has finished or returned.
     */
    private static class ThreadHandler extends Handler {
        WeakReference<FmCleanMainActivity> theCorrector;

        ThreadHandler(FmCleanMainActivity act, Looper looper) {
            super(looper);
            theCorrector = new WeakReference<FmCleanMainActivity>(act);
        }

        public void handleMessage(Message msg) {
            FmCleanMainActivity act = theCorrector.get();
            if (act != null) {
                switch (msg.what) {
                    case MSG_ANIMATION_COMPUTE:
                        act.animationCompute();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy");
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        fixedThreadPool.shutdownNow();
        if (time != null) {
            time.cancel();
        }

        if (null != handlerThread && handlerThread.isAlive()) {
            if (mThreadHander != null) {
                mThreadHander.getLooper().quit();
                mThreadHander = null;
            } else {
                mThreadHander = null;
            }
            handlerThread = null;

        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.d("cleantrace", "onKeyDown call finish　time = "
                    + System.currentTimeMillis()
                    + ";isCleanDoing=" + isCleanDoing);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop");
    }
}
