/*
 * Runs a health optimization pass and shows its progress on one screen. onCreate reads the score
 * and status from a new HealthCheckInterface, draws them, binds the interface's shared adapter to
 * an expandable list, then posts a start message that runs doOptimization 800 ms later.
 * Optimization events come back through a static HealthEventHandler, which looks up the live
 * activity through the static mInstance. Result events update mScore or mStatus and post work to
 * mHandler, which redraws the score, ring colour, spinner and detail line on the main thread.
 * Status 1 or 3 ends the run, and the back key or back button cancels it.
 */
package com.lenovo.safecenter.healthcheck;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.lenovo.safecenter.healthcheck.external.HealthCheckInterface;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthResultEvent;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

public class OptimizationActivity extends Activity implements View.OnClickListener {

    /**
     * Shows the complete text once a run ends; a click on it always cancels and finishes through
     * onBackButtonClick.
     */
    private TextView btnBack;
    /**
     * Ring behind the score. Its paint colour follows the score bands in setBackground, and it
     * plays the diffuse scale animation once at startup.
     */
    private CircleCustomView mCircleDiffuseView;
    /**
     * Spinner image that rotates while the status is 2 and is hidden for statuses 1, 3 and 4.
     */
    private ImageView mImgBigRotate;
    private ImageView mImgSmallRotate;

    /**
     * Holds the adjusted result sentence from refreshResultDetail and is faded in by changeLayout.
     */
    private TextView mOpResult;

    /**
     * Single line naming the current step; refreshHealthDetail blanks it unless the status is 0 or
     * 2.
     */
    private TextView mTvScanDetail;
    public static final String TAG = "HealthCheck-OptimizationActivity";

    /**
     * Static, so all instances share it. Each onCreate replaces it with a new interface, and the
     * handlers, back paths and onResume all use whichever one was set last.
     */
    private static HealthCheckInterface mHci = null;
    /**
     * Bound to the static HealthCheckInterface.mAdapter, whose groups expandList reads back
     * through mHci.
     */
    private ExpandableListView mList;

    private ViewGroup mMainLayout;

    private TextView mTvScore;

    /**
     * Last known score, set from getScore at creation and then by ON_SCORE_CHANGED events. It is
     * stored unclamped and only clamped to 0..100 when it is displayed.
     */
    private int mScore = 0;

    /**
     * The following constants are what codes for mHandler; its switch shows which of them lead to
     * work.
     */
    public static final int HANDLER_REFRESH_HEALTH_DETAIL = 1;

    public static final int HANDLER_PROGRESS_CHANGED = 2;

    public static final int HANDLER_STATE_CHANGE = 3;

    public static final int HANDLER_SHOW_TOAST = 4;

    public static final int HANDLER_REFRESH_HEALTH_INDETERMINATE_PROGRESS = 5;

    public static final int HANDLER_START_OPTIMIZATION = 6;

    public static final int HANDLER_CHANGE_DISK_SIZE = 7;
    public static final int HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT = 0;

    public static final int ALL_END = 11;

    public static final int LEFT_START = 7;
    public static final int LEFT_END = 8;
    public static final int RIGHT_START = 9;
    public static final int RIGHT_END = 10;

    public static final int NOT_FIRST_TOOLS_BOX = 6;
    public static final int TESTDIALOG = 12;
    /**
     * Holds the most recently created activity. HealthEventHandler reads it, and it is cleared
     * once instanceCnt drops to zero or below, or when that activity is destroyed.
     */
    private static OptimizationActivity mInstance = null;

    /**
     * Created lazily in doOptimization and handed to mHci.optimization, so one activity reuses a
     * single event handler across repeated start messages.
     */
    private Handler eventHandler = null;

    /**
     * Counts activities between onCreate and onDestroy, so onDestroy can tell when no instance is
     * left to keep mInstance pointing at.
     */
    private static int instanceCnt = 0;

    /**
     * Status code from getStatus and ON_STATUS_CHANGED. In this class, 0 and 2 let the detail line
     * show, 2 spins the image, 1 and 3 end the run, and 1 through 4 restyle the score text.
     */
    private int mStatus = 0;

    private final int STATE_NORMAL = -1;

    /**
     * Reaches TrafficInterface.getDefaultSimcardSlot(Context) by reflection, so this class has no
     * compile-time link to it. Any failure returns -1: a missing class or method, an exception
     * inside the call, a null result (unboxing throws) or a non-Integer result (the cast throws),
     * because every Exception is caught.
     */
    public static int getDefaultSlot(Context context) {
        int sim_slot = -1;
        try {
            Class<?> reflectClazz = Class
                    .forName("com.lenovo.safecenter.net.external.TrafficInterface");
            Method mSimCards = reflectClazz.getMethod(
                    "getDefaultSimcardSlot", Context.class);
            // The receiver is null because the looked-up method is called as a static method.
            Object simObject = mSimCards.invoke(null, context);
            sim_slot = (Integer) simObject;
            LogUtil.d(TAG, "ReflectGetDefaultSlot = " + sim_slot);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return sim_slot;
    }

    /**
     * 实现动画的函数
     *
     * @param duration
     */
    private void showCircleRealDiffuseAnim(int duration) {
        LogUtil.d(TAG, "circleRealDiffuseAnim");
        Animation circleRealDiffuseAnim = AnimationUtils.loadAnimation(this,
                R.anim.rf_scale_real_circle_anim);
        circleRealDiffuseAnim.setDuration(duration);
        // Fill-after keeps the ring at the animation's final frame instead of snapping back to its
        // layout size.
        circleRealDiffuseAnim.setFillAfter(true);
        mCircleDiffuseView.setVisibility(View.VISIBLE);
        mCircleDiffuseView.startAnimation(circleRealDiffuseAnim);
    }

    /**
     * 实现动画的函数
     *
     * @param duration
     */
    private void showChangeLayoutAnim(int duration) {
        LogUtil.d(TAG, "ShouwChangeLayoutAnim");
        ScaleAnimation changeLayoutAnim = new ScaleAnimation(1F, 1F, 1F, 0.5F,
                Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 0);
        changeLayoutAnim.setFillAfter(true);
        changeLayoutAnim.setDuration(duration);
        changeLayoutAnim.start();
    }

    /**
     * 显示完成按钮
     */
    private void showCompleteBtn() {

        // Only the label changes. The button keeps its listener, so tapping it still cancels and
        // finishes the activity.
        btnBack.setText(R.string.complete);
    }

    /**
     * 优化结果界面
     *
     * @param score
     */
    private void refreshResultDetail(int score) {
        String res = "";
        int ret = 0;
        if (score >= 0 && 10 >= score) {
            mOpResult.setText(R.string.r_sobad);
            return;
        } else if (score >= 11 && 60 > score) {
            ret = score - 6;
        } else if (score >= 60 && 70 > score) {
            ret = score - 7;
        } else if (score >= 70 && 85 > score) {
            ret = score - 4;
        } else if (score >= 85 && 95 > score) {
            ret = score - 5;
        } else if (score >= 95 && 100 > score) {
            ret = 89;
        } else if (score == 100) {
            ret = 99;
        }

        res = String.format(getString(R.string.r_result), ret);
        mOpResult.setText(res);
        return;
    }

    /**
     * 以动画显示优化结果
     */
    private void changeLayout() {
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.realtime_score);
        TranslateAnimation moveAnim = new TranslateAnimation(150F, 0F, 0F, 0F);
        AlphaAnimation alphaAnim = new AlphaAnimation(0F, 1F);
        moveAnim.setDuration(1000);
        alphaAnim.setDuration(2000);
        rl.setAnimation(moveAnim);
        mOpResult.setAnimation(alphaAnim);
        moveAnim.start();
        // The fade is attached before the text becomes visible, so the text appears starting from
        // alpha 0 rather than flashing in at full opacity.
        mOpResult.setVisibility(View.VISIBLE);
        alphaAnim.start();

    }

    /**
     * Reached through HANDLER_CHANGE_DISK_SIZE. It schedules the same delayed start message that
     * onCreate posts.
     */
    private void doChangeDiskSize() {

        sendMessageToHandlerdDelay(HANDLER_START_OPTIMIZATION, null, mHandler,
                800);
    }

    /**
     * 优化
     */
    private void doOptimization() {
        changeLayoutSize();
        showBackButton();
        // A lazy check, so a second start message reuses the existing handler rather than creating
        // another.
        if (eventHandler == null) {
            LogUtil.d(TAG, "New eventhandler...");
            eventHandler = new HealthEventHandler();
        }
        LogUtil.d(TAG, "op-mScore= " + mScore);
        LogUtil.d(TAG, "op-mStatus= " + mStatus);
        if (mScore < 100) {
            mHci.optimization(this, eventHandler);
        } else {
            changeLayout();
            showCompleteBtn();
        }
    }

    /**
     * Views must be found before setBackground and init_show_score use them. expandList(true) runs
     * on whatever groups the adapter already holds, and mHci.refresh is called only after the
     * adapter is attached.
     */
    private void init() {
        initView();
        LogUtil.d("TAG", "mScore=" + mScore);
        setBackground(mScore);
        init_show_score();
        mList.setDivider(null);
        mList.setAdapter(HealthCheckInterface.mAdapter);
        mList.setGroupIndicator(null);
        expandList(true);
        mHci.refresh();
    }

    /**
     * Looks up views from activity_optimization, so it must run after setContentView.
     */
    private void initView() {
        mList = (ExpandableListView) findViewById(R.id.homepage_health_scan_list);

        mTvScanDetail = (TextView) findViewById(R.id.homepage_health_scan_detail);
        mOpResult = (TextView) findViewById(R.id.op_result);
        mCircleDiffuseView = (CircleCustomView) findViewById(R.id.img_disk_bg_circle);
        mImgBigRotate = (ImageView) findViewById(R.id.img_disk_rotate);


        mTvScore = (TextView) findViewById(R.id.tv_score);
        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);

        mMainLayout.setOnClickListener(this);

        btnBack = (TextView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

    }

    /**
     * 显示初始分数
     */

    private void init_show_score() {
        int score = mScore;
        if (score < 0) {
            score = 0;
        } else if (score > 100) {
            score = 100;
        }
        String formatValue = String.valueOf(score);
        setSpannableString(mTvScore, formatValue, 0, formatValue.length(), 0, 60);
    }

    /**
     * Removing the pending start message first means a tap within the 800 ms delay stops
     * optimization from starting after the cancel. The isFinishing check skips a second finish
     * call.
     */
    private void onBackButtonClick() {
        LogUtil.d(TAG, "ON BACK BUTTON BACK..");
        mHandler.removeMessages(HANDLER_START_OPTIMIZATION);
        mHci.cancel();
        if (!this.isFinishing()) {
            finish();
        }
    }

    /**
     * Static, so it holds no reference to an activity. It reads the static mInstance for every
     * message, so messages that arrive after onDestroy has cleared mInstance are ignored. It is
     * built inside doOptimization, which runs from mHandler, so it handles messages on the main
     * thread.
     */
    private static class HealthEventHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "msg = " + msg + " mInstance = " + mInstance);
            // Only non-null payloads of the two event types do anything; any other obj is ignored.
            if (msg.obj == null || mInstance == null) {
                return;
            }
            if (msg.obj instanceof HealthClickEvent) {
                onEventMainThread((HealthClickEvent) msg.obj);
            } else if (msg.obj instanceof HealthResultEvent) {
                onEventMainThread((HealthResultEvent) msg.obj);
            }

        }

        /**
         * 处理点击事件，打开对应界面
         *
         * @param event
         */
        public void onEventMainThread(HealthClickEvent event) {
            switch (event.getKey()) {
                case SHOW_BOOT_SPEED_PAGE:
                    boolean exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.performancecenter.performance.BootSpeedActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.performancecenter.performance.BootSpeedActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInstance.startActivity(intent);
                    }
                    break;
                case NO_SET_TRAFFIC_LIMIT:

                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.net.activity.TrafficSettingMonthPackageActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.net.activity.TrafficSettingMonthPackageActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The slot comes from getDefaultSlot, so it is -1 when the reflective
                        // lookup fails, and it is passed on unchanged as the sim_slot extra.
                        int sim_solt = getDefaultSlot(mInstance.getApplicationContext());
                        intent.putExtra("sim_slot", sim_solt);
                        mInstance.startActivity(intent);
                    }

                    break;
                case NO_PASSWORD_PROTECT_THIEF:
                    LogUtil.i(TAG, "debug.ProtectThiefOn = false");
                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.antitheft.ui.AntiTheftMainActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.antitheft.ui.AntiTheftMainActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInstance.startActivity(intent);
                    }
                    break;
                case KILL_VIRUS:
                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.antivirus.AntiVirusMainActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.antivirus.AntiVirusMainActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // KILL_VIRUS and UPDATE_VIRUS_LIB open the same activity and differ only
                        // in the operate extra: 1 here, 0 below.
                        intent.putExtra("operate", 1);
                        mInstance.startActivity(intent);
                    }
                    break;
                case UPDATE_VIRUS_LIB:
                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.antivirus.AntiVirusMainActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.antivirus.AntiVirusMainActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("operate", 0);
                        mInstance.startActivity(intent);
                    }
                    break;
                case SAFE_INPUT:
                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.safepayment.ui.SafePaymentActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.safepayment.ui.SafePaymentActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInstance.startActivity(intent);
                    }
                    break;
                case DEEP_CLEAN:
                    exist = mInstance.isActivityExist(mInstance.getApplicationContext(), "com.lenovo.safecenter",
                            "com.lenovo.safecenter.cleanmanager.CleanMainActivity");
                    if (exist) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.lenovo.safecenter", "com.lenovo.safecenter.cleanmanager.CleanMainActivity"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mInstance.startActivity(intent);
                    }

                    break;
                default:
                    break;
            }
        }

        /**
         * Sends each result key to the matching private refresh method on mInstance. Most of those
         * methods update a field and post a message to mHandler rather than touching views
         * directly.
         */
        public void onEventMainThread(HealthResultEvent event) {
            switch (event.getKey()) {
                case ON_PROGRESS_CHANGED:
                    mInstance.onProgressChangedRefreshUI(event);
                    break;
                case ON_SCORE_CHANGED:
                    mInstance.onScoreChangedRefreshUI(event);

                    break;
                case ON_STATUS_CHANGED:
                    mInstance.onStatusChangedRefreshUI(event);
                    break;
                case ON_STARTED:
                    mInstance.onStartedRefreshUI(event);
                    break;
                case ON_OPERATION_TIPS_UPDATED:
                    mInstance.onOperationTipsUpdatedRefreshUI(event);
                    break;
                case ON_RESULT:
                    mInstance.onResultRefreshUI(event);
                    break;
                case ON_FINISHED:
                    mInstance.onFinishedRefreshUI(event);
                    break;

                case ON_PACKAGE_SCAN_UPDATED:
                    mInstance.onPackageScanUpdatedRefreshUI(event);
                    break;

                case SET_PROGRESSBAR_INDETERMINATE:
                    mInstance.setProgressBarIndeterminateRefreshUI(event);

                default:
                    break;
            }
        }
    }

    /**
     * Only logs. The end-of-run layout comes from a status change to 1 or 3 instead.
     */
    private void onFinishedRefreshUI(HealthResultEvent event) {
        LogUtil.d(TAG,
                "mHealthCheckCallback onFinished action="
                        + event.getBundleInt("action"));

    }

    /**
     * Rewrites the result's title detail into the R.string.doing format, using a per-key phrase,
     * and most keys replace whatever detail was there. KEY_KILL_VIRUS keeps an existing detail: a
     * detail x becomes doing(detil_scanvirus + ":" + x), and an empty one becomes
     * doing(detil_scanvirus). Keys with no case leave the detail unchanged.
     */
    private void setDetail(Context context, HealthItemResult result) {
        String str = "";
        int key = result.getKey();
        switch (key) {
            case HealthKey.KEY_BOOT_SPEED_APP:
                str = context.getString(R.string.doing, context.getString(R.string.detil_bootapp));
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_SCAN_RUNNING_APP_PROCESS:
                str = context.getString(R.string.doing, context.getString(R.string.detil_runningapp));
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_SCAN_CACHE:
                str = context.getString(R.string.doing, context.getString(R.string.detil_cache));
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_PROTECT_THIEF_SWITCH:
                String thiefPass = context.getString(R.string.open)
                        + context.getString(R.string.against_theft);
                str = context.getString(R.string.doing, thiefPass);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_ANTI_TAPPING:
                String openAntiTapping = context.getString(R.string.open)
                        + context.getString(R.string.antitapping);
                str = context.getString(R.string.doing, openAntiTapping);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_PROTECT_VIRUS_SWITCH:
                String openVirusProtecting = context.getString(R.string.open)
                        + context.getString(R.string.virus_protecting);
                str = context.getString(R.string.doing, openVirusProtecting);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_HARASS_INTERCEPT_SWITCH:
                String openHarassIntercept = context.getString(R.string.open)
                        + context.getString(R.string.harass_intercept);
                str = context.getString(R.string.doing, openHarassIntercept);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_KILL_VIRUS:
                if (!TextUtils.isEmpty(result.getTitleDetail())) {
                    str = context.getString(R.string.detil_scanvirus) + ":"
                            + result.getTitleDetail();
                } else {
                    str = context.getString(R.string.detil_scanvirus);
                }
                result.setTitleDetail(context.getString(R.string.doing, str));
                break;
            case HealthKey.KEY_VIRUS_UPDATE_LIB:
                String updateVirusLib = context.getString(R.string.update)
                        + context.getString(R.string.virus_lib);
                str = context.getString(R.string.doing, updateVirusLib);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_SAFE_INPUT_METHOD_ON:
                String openSafeInput = context.getString(R.string.open)
                        + context.getString(R.string.safeinputmethod_protect);
                str = context.getString(R.string.doing, openSafeInput);
                result.setTitleDetail(str);
                break;
            case HealthKey.KEY_SAFE_PAY_MEN_ON:
                String openSafePayment = context.getString(R.string.open)
                        + context.getString(R.string.safepaymen_protect);
                str = context.getString(R.string.doing, openSafePayment);
                result.setTitleDetail(str);
                break;
        }
    }

    private void onOperationTipsUpdatedRefreshUI(HealthResultEvent event) {
        HealthItemResult result = event.getResult();
        if (result == null) {
            return;
        }
        // Rewrites the detail in place before it is read, so the posted text is the formatted
        // phrase.
        setDetail(this, result);
        LogUtil.d(TAG,
                "mHealthCheckCallback onOneItemProcess result="
                        + result.toString());
        if (!TextUtils.isEmpty(result.getTitleDetail())) {
            sendMessageToHandler(HANDLER_REFRESH_HEALTH_DETAIL,
                    result.getTitleDetail(), mHandler);
        }
    }

    /**
     * Unlike the tips path, this posts the detail exactly as delivered, without running setDetail.
     */
    private void onPackageScanUpdatedRefreshUI(HealthResultEvent event) {
        HealthItemResult result = event.getResult();
        if (result == null) {
            return;
        }

        LogUtil.d(TAG,
                "mHealthCheckCallback onPackageScanUpdated result="
                        + result.toString());
        if (!TextUtils.isEmpty(result.getTitleDetail())) {
            sendMessageToHandler(HANDLER_REFRESH_HEALTH_DETAIL,
                    result.getTitleDetail(), mHandler);
        }
    }

    /**
     * The progress value is only logged; the posted message carries no payload.
     */
    private void onProgressChangedRefreshUI(HealthResultEvent event) {
        LogUtil.d(TAG,
                "mHealthCheckCallback onProgressChanged progress="
                        + event.getBundleInt("progress"));
        sendMessageToHandler(HANDLER_PROGRESS_CHANGED, null, mHandler);

    }

    /**
     * Adds the result to the interface's data, which backs the list adapter. It then re-expands
     * with isFirst true once there are at least three groups, or when the result is a running-app
     * or cache scan, so the two title groups stay collapsed.
     */
    private void onResultRefreshUI(HealthResultEvent event) {
        HealthItemResult result = event.getResult();
        if (result == null) {
            return;
        }
        LogUtil.d(TAG,
                "mHealthCheckCallback onResult result=" + result.getKey());
        mHci.addData(this, result);
        if (mHci.getGroupCount() >= 3
                || result.getKey() == HealthKey.KEY_SCAN_RUNNING_APP_PROCESS
                || result.getKey() == HealthKey.KEY_SCAN_CACHE) {
            expandList(true);
        }

    }

    /**
     * mScore is set right away, but the redraw is posted. The redraw reads mScore when the message
     * runs, so several quick changes display only the latest value.
     */
    private void onScoreChangedRefreshUI(HealthResultEvent event) {
        int score = event.getBundleInt("score");
        LogUtil.d(TAG,
                "mHealthCheckCallback onScoreChanged score="
                        + score);
        mScore = score;
        sendMessageToHandler(HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT, null, mHandler);
    }

    private void onStartedRefreshUI(HealthResultEvent event) {
        LogUtil.d(TAG,
                "mHealthCheckCallback onStarted action="
                        + event.getBundleInt("action"));

    }

    /**
     * Same pattern as the score: store the status, then post HANDLER_STATE_CHANGE so views react
     * on the main thread.
     */
    private void onStatusChangedRefreshUI(HealthResultEvent event) {
        int statusId = event.getBundleInt("statusId");
        LogUtil.d(TAG, "mHealthCheckCallback onStatusChanged statusId="
                + statusId);
        mStatus = statusId;
        sendMessageToHandler(HANDLER_STATE_CHANGE, null, mHandler);
    }

    /**
     * A null message clears the line, because TextView shows null as empty text. The state-change
     * path passes null, so every status change blanks the detail until the next detail message.
     */
    private void refreshHealthDetail(String message) {
        if (mStatus == 0
                || mStatus == 2) {
            mTvScanDetail.setText(message);
        } else {
            mTvScanDetail.setText("");
        }

    }

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so it
     * is bound to the main looper. All view changes caused by events pass through here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_REFRESH_HEALTH_DETAIL:
                    // String.valueOf would turn a null obj into the text "null". The callers here
                    // only post non-empty details.
                    String message = String.valueOf(msg.obj);
                    if (!TextUtils.isEmpty(message))
                        refreshHealthDetail(message);
                    break;
                case HANDLER_REFRESH_HEALTH_DISK_BUTTON_TEXT:
                    refreshHealthDiskButtonText();
                    break;
                case HANDLER_STATE_CHANGE:
                    LogUtil.d(TAG, "HANDLER_STATE_CHANGE");
                    refreshHealthDiskButtonText();
                    refreshHealthRotateImage();
                    refreshHealthDetail(null);
                    // Statuses 1 and 3 end the run: every group, titles included, is expanded, the
                    // result text is shown, and the button reads complete.
                    if (mStatus == 1
                            || mStatus == 3) {
                        expandList(false);
                        changeLayout();
                        showCompleteBtn();
                    }
                    break;
                case HANDLER_START_OPTIMIZATION:
                    doOptimization();
                    break;

                case HANDLER_CHANGE_DISK_SIZE:
                    doChangeDiskSize();
                    break;

            }
        }

    };

    /**
     * Resolves an explicit component through PackageManager with no flags. A null ResolveInfo
     * means the component cannot be resolved, which is logged and reported as false.
     */
    private boolean isActivityExist(Context context, String packageName,
                                    String className) {
        final Intent intent = new Intent();
        intent.setClassName(packageName, className);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
                intent, 0);
        if (resolveInfo == null) {
            LogUtil.d(TAG, " packageName = " + packageName + " className = "
                    + className + " isn't exist");
            return false;
        }
        return true;
    
    }

    /**
     * Bands: 80..100 is green, 61..79 is yellow, and everything else is red, including exactly 60
     * and values outside 0..100. For example, 60 gives red and 61 gives yellow.
     */
    private void setBackground(int score) {
        if (score >= 80 && score <= 100) {
            mCircleDiffuseView.setPaintColor(getResources().getColor(R.color.o_green));
        } else if (score > 60 && score < 80) {
            mCircleDiffuseView.setPaintColor(getResources().getColor(R.color.o_yellow));
        } else {
            mCircleDiffuseView.setPaintColor(getResources().getColor(R.color.o_red));
        }

    }

    /**
     * Shrinks the score text to 45 sp, adding bottom padding only on API 15. It gives the disk
     * layout and the item layout weights of 7 and 23, which replace the 79 and 44 passed to the
     * constructors. Both views' parents must be LinearLayouts for these params to take effect.
     */
    private void changeLayoutSize() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.homepage_disk_layout);
        RelativeLayout item = (RelativeLayout) findViewById(R.id.optimizationitem_homepage);
        TextView tv = (TextView) findViewById(R.id.tv_score);
        tv.setTextSize(45);
        if (Build.VERSION.SDK_INT == 15) {
            LogUtil.d(TAG, "mTvScore must be set padding in SDK 15");
            tv.setPadding(0, 0, 0, 15);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 79F);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 44F);
        lp.weight = 7F;
        lp1.weight = 23F;
        layout.setLayoutParams(lp);
        item.setLayoutParams(lp1);
    }

    private void changeBackground(int score) {
        setBackground(score);

    }

    /**
     * Clamps mScore to 0..100, recolours the ring and updates the result sentence. It rewrites the
     * score text at 45 dp only for statuses 1 through 4; other statuses leave the digits as they
     * were. For example, mScore 130 shows 100 with result number 99.
     */
    private void refreshHealthDiskButtonText() {
        int score = mScore;
        if (score < 0) {
            score = 0;
        } else if (score > 100) {
            score = 100;
        }

        changeBackground(score);

        refreshResultDetail(score);
        String formatValue = String.valueOf(score);
        switch (mStatus) {
            case 1:
                setSpannableString(mTvScore, formatValue, 0, formatValue.length(), 0, 45);
                break;
            case 2:
                setSpannableString(mTvScore, formatValue, 0, formatValue.length(), 0, 45);
                break;
            case 3:
                setSpannableString(mTvScore, formatValue, 0, formatValue.length(), 0, 45);
                break;
            case 4:
                setSpannableString(mTvScore, formatValue, 0, formatValue.length(), 0, 45);
                break;
        }
    }

    /**
     * Status 2 swaps in the optimizing image and spins it once every 800 ms. Statuses 1, 3 and 4
     * hide it, and any other status leaves it unchanged.
     */
    private void refreshHealthRotateImage() {
        switch (mStatus) {
            case 1:
                goneBigRotateAnim();
                break;
            case 4:
                goneBigRotateAnim();
                break;
            case 2:
                changeImgBigRotate(R.drawable.disk_optimizing);
                showBigRotateAinm(800);
                break;
            case 3:
                goneBigRotateAnim();
                break;
        }

    }

    /**
     * A null handler makes this a no-op. The message is delivered after delay milliseconds unless
     * it is removed first, as the back paths do for the start message.
     */
    private void sendMessageToHandlerdDelay(int what, Object obj,
                                            Handler handler, long delay) {
        if (handler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Same as the delayed variant but queued for immediate delivery; a null handler is ignored.
     */
    private void sendMessageToHandler(int what, Object obj, Handler handler) {
        if (handler == null) {
            return;
        }

        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * on the first expand, items with key 23 or 26 stay collapsed
     */
    protected void expandList(boolean isFirst) {

        LogUtil.d(TAG, "mStatus= " + mStatus);
        LogUtil.d(TAG, "mHci.getGroupCount() = " + mHci.getGroupCount());
        // getGroupCount is read again on every pass, so the loop follows the adapter's current
        // size. Null groups are neither expanded nor skipped by the title checks.
        for (int i = 0; i < mHci.getGroupCount(); i++) {
            HealthItemResult result = (HealthItemResult) mHci.getGroup(i);
            LogUtil.d(TAG, "result = " + result);
            if (result != null) {
                LogUtil.d(TAG, "result.getKey() = " + result.getKey() + " isFirst = " + isFirst);
            }
            // With isFirst false these checks never skip, so every non-null group, titles
            // included, gets expanded.
            if (result != null
                    && result.getKey() == HealthKey.KEY_MANUAL_TITLE && isFirst) {
                continue;
            }
            if (result != null
                    && result.getKey() == HealthKey.KEY_SAFE_TITLE && isFirst) {
                continue;
            }
            if (result != null) {
                LogUtil.d(TAG, "expandgroup-" + i);
                mList.expandGroup(i);
            }
        }
    }

    /**
     * The old animation is cleared before the image is swapped, so the next showBigRotateAinm call
     * starts from a still image.
     */
    private void changeImgBigRotate(int resId) {
        mImgBigRotate.clearAnimation();
        mImgBigRotate.setVisibility(View.VISIBLE);
        mImgBigRotate.setImageResource(resId);
    }

    /**
     * One full turn about the view's centre per duration, with a linear speed and unlimited
     * repeats. Only clearAnimation, in goneBigRotateAnim or changeImgBigRotate, stops it.
     */
    private void showBigRotateAinm(int duration) {
        RotateAnimation rotateAnim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        mImgBigRotate.setVisibility(View.VISIBLE);
        mImgBigRotate.startAnimation(rotateAnim);
    }

    private void showSmallRotateAinm() {
        RotateAnimation rotateAnim = new RotateAnimation(0, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnim.setDuration(800);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        mImgSmallRotate.setVisibility(View.VISIBLE);
        mImgSmallRotate.setAnimation(rotateAnim);
        rotateAnim.startNow();
    }

    /**
     * Clearing the animation before GONE stops the infinite rotation rather than just hiding it.
     */
    private void goneBigRotateAnim() {
        mImgBigRotate.clearAnimation();
        mImgBigRotate.setVisibility(View.GONE);
    }

    /**
     * A missing isIndeterminate entry reads as false, which takes the progress-changed branch.
     */
    private void setProgressBarIndeterminateRefreshUI(HealthResultEvent event) {
        boolean indeterminate = event.getBundleBoolean("isIndeterminate", false);
        LogUtil.d(TAG, "mHealthCheckCallback setProgressBarIndeterminate="
                + indeterminate);
        if (indeterminate) {
            sendMessageToHandler(HANDLER_REFRESH_HEALTH_INDETERMINATE_PROGRESS,
                    null, mHandler);
        } else {
            sendMessageToHandler(HANDLER_PROGRESS_CHANGED, null, mHandler);
        }

    }

    /**
     * The span's second argument is true, so textSize is read as dp. The span covers startPosition
     * to endPosition, and every caller passes the whole string.
     */
    private void setSpannableString(TextView textView, String valueOf,
                                    int startPosition, int endPosition, int colorId, int textSize) {
        SpannableString ss = new SpannableString(valueOf);
        ss.setSpan(new AbsoluteSizeSpan(textSize, true), startPosition, endPosition,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
    }

    /**
     * Marking the button unclickable before acting means a quick second tap is ignored, so cancel
     * and finish run once.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            if (view.isClickable()) {
                view.setClickable(false);
                onBackButtonClick();
            }
        }
    }

    /**
     * requestWindowFeature must come before setContentView. instanceCnt is raised before the try
     * block, so an early finish still pairs with the decrement in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ActivityUtil.configureStatusBarStyle(this);
        setContentView(R.layout.activity_optimization);
        ActivityUtil.setPaddingAsStatusBarHeight(this, R.id.img_disk_bg_circle);

        instanceCnt++;
        LogUtil.i(TAG, "onCreate instanceCnt = " + instanceCnt);
        LogUtil.d(TAG, "NEW mHCI..");
        mHci = new HealthCheckInterface();

        try {
            mScore = mHci.getScore();
            mStatus = mHci.getStatus();
            LogUtil.d(TAG, "mScore= " + mScore);
            LogUtil.d(TAG, "mStatus= " + mStatus);
        } catch (Exception e) {
            // On failure the activity finishes and returns, so init, the animation, the start
            // message and mInstance are all skipped.
            this.finish();
            LogUtil.e(TAG, e.getMessage(), e);
            return;
        }

        init();
        showCircleRealDiffuseAnim(800);
        sendMessageToHandlerdDelay(HANDLER_START_OPTIMIZATION, null, mHandler,
                800);
        // Set last. The start message runs on the main thread only after onCreate returns, so
        // mInstance is already set when optimization begins.
        mInstance = this;
    }

    /**
     * The back key mirrors onBackButtonClick: it drops the pending start, cancels mHci and
     * finishes. The menu key is consumed without any action.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.d(TAG, "keyCode = " + keyCode);
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            LogUtil.d(TAG, "BACK...");
            mHandler.removeMessages(HANDLER_START_OPTIMIZATION);
            mHci.cancel();
            if (!this.isFinishing()) {
                finish();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void showBackButton() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // mInstance is cleared when no instance remains or when it refers to this activity. An
        // older activity being destroyed therefore leaves a newer one in place.
        instanceCnt--;
        LogUtil.i(TAG, "onDestroy instanceCnt = " + instanceCnt);
        if (instanceCnt <= 0 || mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Notifies the interface on every resume, including the first one after onCreate; exceptions
     * from that call are logged and do not stop the resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHci != null) {
            try {
                mHci.onResumeFromManualOptimizeUI();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }
}
