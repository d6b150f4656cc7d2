/*
 * Runs a junk scan for one app package under one user and shows its progress. onCreate reads the
 * package and user from the intent, builds the views and starts the scan on AppJunkCleanManager,
 * using the current time as the scan id. Scan callbacks become messages on MyHandler, which
 * updates the path text, the byte total and finally the finished state from handleMessage. Once
 * the scan finishes, the button opens FmAppJunkCleanTabActivity for a result; when that screen
 * returns cancelled with new sizes, the totals are redrawn without the zoom pulse. The scan id
 * lets stale callbacks be dropped and lets onDestroy stop the matching scan.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.Interpolator.RotateAngleInterpolator;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;
import com.zenderen.utils.ui.StatusBarUtil;
import com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkCleanManager;

import java.lang.ref.WeakReference;

public class FmAppJunkCleanActivity extends FragmentActivity {
    private static final String TAG = "FmAppJunkCleanActivity";
    /**
     * Codes for MyHandler messages; the scan callbacks and onActivityResult post these instead of
     * touching views, so every view update happens inside handleMessage.
     */
    private static final int MSG_RETURN_FROM_TAB = 0;
    private static final int MSG_FINISH_SCAN = 1;
    private static final int MSG_REFRESH_TEXT = 2;
    private static final int MSG_REFRESH_SCAN_LIST = 3;
    private static final int MSG_INIT_DATA = 4;
    private static final int MSG_FINISH_SELF = 5;
    private LinearLayout scan_clean_talk_ll = null;
    private Button goto_tab_btn = null;
    private TextView scan_show_text;
    private ImageView scan_clean_talk_imageview;
    private TextView scan_clean_talk_text;
    private TextView text_loading_all_size;
    private long all_size = 0;
    /**
     * Bytes last reported as cache plus image size; MsgRefreshScanList overwrites it and
     * MsgFinishScan formats it for the headline number and the summary text.
     */
    private long handler_all_size = 0;
    /**
     * When true, MsgFinishScan plays the zoom pulse on the total; MsgReturnFromTab clears it to
     * skip one pulse, and MsgFinishScan sets it back to true afterwards.
     */
    private Boolean is_anmition = true;
    private Handler mHandler = null;
    private TextView text_loading_all_size_unit;
    private ImageView loading_image_circle = null;

    private Context mContext;
    private int StatusBar;
    private TextView title_text;
    private ImageView title_back;
    private ImageView title_setting;
    private DisplayMetrics mDisplayMetrics;
    /**
     * User whose data is scanned and whose profile receives the launch intents; onCreate replaces
     * the -1 with the intent extra, which defaults to 0 when absent.
     */
    private int userId = -1;
    /**
     * Keeps gotoTabActivity from launching the tab screen twice from repeated taps; it is cleared
     * in onResume once this screen is visible again.
     */
    private Boolean startActivity = false;
    private RelativeLayout title_back_ll = null;
    private RelativeLayout title_setting_ll;
    private AppJunkCleanManager appJunkCleanManager;

    /**
     * Target package, used unless the launching intent supplies a non-empty packageName extra.
     */
    private String packageName = "com.tencent.mm";

    protected long mPhoneTotalSize;
    protected long mRemanentSize;
    /**
     * Size read from preferences in MsgFinishScan; a second summary sentence is appended only when
     * it is non-zero.
     */
    private long current_month_all_size = 0;
    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; once the
     * activity has been collected, each message is dropped.
     */
    private static final class MyHandler extends Handler {
        WeakReference<FmAppJunkCleanActivity> mMainActivityWeakReference;
        public MyHandler(FmAppJunkCleanActivity activity) {
            mMainActivityWeakReference = new WeakReference<FmAppJunkCleanActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final FmAppJunkCleanActivity activity = mMainActivityWeakReference.get();
            if (activity == null) {
                return;
            }
            Bundle bundle = msg.getData();
            // Sizes read from the bundle default to 0 when a key is absent, so a refresh message
            // without data sets the total to zero.
            switch (msg.what) {
                case MSG_RETURN_FROM_TAB:
                    LogUtil.d("imagetest", "MsgReturnFromTab bundle.getLong(Constant.Cache,0l)=" + bundle.getLong("image", 0));

                    activity.MsgReturnFromTab(bundle.getLong("cache", 0), bundle.getLong("image", 0));
                    break;
                case MSG_REFRESH_TEXT:
                    activity.MsgRefreshText("" + msg.obj);
                    break;
                case MSG_REFRESH_SCAN_LIST:
                    activity.MsgRefreshScanList(bundle.getLong("cache", 0), bundle.getLong("image", 0));
                    break;
                case MSG_FINISH_SCAN:
                    activity.MsgFinishScan();
                    break;
                case MSG_FINISH_SELF:
                    activity.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data there are no sizes to restore, so nothing is refreshed.
        if (data == null) {
            return;
        }
        // The tab screen is started with request code 100; only a cancelled result carries sizes
        // back here, while code 200 is merely logged.
        switch (resultCode) {
            case RESULT_CANCELED: {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putLong("cache", data.getLongExtra("cache", 0L));
                bundle.putLong("image", data.getLongExtra("image", 0L));
                LogUtil.d("imagetest", "RESULT_CANCELED" + " imagesize=" + data.getLongExtra("image", 0L));
                msg.setData(bundle);
                msg.what = MSG_RETURN_FROM_TAB;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
                Log.e(TAG, "RESULT_CANCELED");
            }
            break;
            case 200:
                LogUtil.i(TAG, "RESULT_OK");
                break;
        }
    }

    /**
     * Posts the refresh before the finish message; the handler delivers them in that order, so
     * MsgFinishScan formats the new total. Clearing is_anmition keeps the zoom pulse from
     * replaying on return.
     */
    private void MsgReturnFromTab(Long size, Long image_size) {
        if (mHandler != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putLong("cache", size);
            bundle.putLong("image", image_size);
            LogUtil.d("imagetest", "MsgReturnFromTab image_size=" + image_size);
            msg.setData(bundle);
            msg.what = MSG_REFRESH_SCAN_LIST;
            mHandler.sendMessage(msg);
            is_anmition = false;
            mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
        }
    }

    /**
     * Stops the endless rotation started by rotate, then builds the summary: a zero total shows
     * "0M", otherwise the formatted total, followed by the stored monthly size when that is above
     * zero. It finally reveals the button that opens the tab screen at index 0.
     */
    private void MsgFinishScan() {
        loading_image_circle.clearAnimation();
        loading_image_circle.setBackgroundResource(R.drawable.cleanmgr_fm_clean_bg_new);
        String thread_show_text = handler_all_size == 0 ? mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_month_size, "0" + "M") : mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_month_size, FormatsizeToolUtils.newFormat(handler_all_size));
        current_month_all_size = DisPreferenceFile.getCurrentMonthWeixinSize(mContext);
        thread_show_text += current_month_all_size == 0 ? "" : mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_month_size1, FormatsizeToolUtils.newFormat(current_month_all_size));
        LogUtil.d(TAG, " des=" + thread_show_text);

        // All size gets updated in time.
        String[] all_size_infos = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        // Token 0 of the space-split format goes to the number view and token 1 into the unit
        // string, so the formatted size must contain a space.
        text_loading_all_size_unit.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, all_size_infos[1]));
        text_loading_all_size.setText(all_size_infos[0]);
        scan_show_text.setText(thread_show_text);

        if (is_anmition) {
            AnimationZoomStart(text_loading_all_size);
        }
        is_anmition = true;
        goto_tab_btn.setVisibility(View.VISIBLE);
        goto_tab_btn.setText(R.string.cleanmgr_fm_deepclean_show_tab_activity_btn);
        goto_tab_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTabActivity(0);
            }
        });
    }

    private void MsgRefreshText(String obj) {
        scan_show_text.setText(obj);
    }

    private void MsgRefreshScanList(long size, long image_size) {
        LogUtil.d("imagetest", "image_size=" + image_size);
        handler_all_size = 0;
        // The total is the sum of both sizes; for example, cache 3,000,000 plus image 2,000,000
        // gives 5,000,000 bytes, which is then split into number and unit as in MsgFinishScan.
        handler_all_size = size + image_size;

        // All size gets updated in time.
        String[] all_size_infos = FormatsizeToolUtils.newFormat(handler_all_size).split(" ");
        text_loading_all_size_unit.setText(mContext.getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, all_size_infos[1]));
        text_loading_all_size.setText(all_size_infos[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.d(TAG, "FmDeepCleanActivity onCreate");

        ActivityUtil.configureStatusBarStyle(this);
        ActivityUtil.setNavbarColor(this, R.color.cleanmgr_fm_background3_0);
        getWindow().setBackgroundDrawableResource(R.color.cleanmgr_fm_background3_0);

        // Created before the scan is started, so callbacks find a handler to post to.
        mHandler = new MyHandler(this);
        setContentView(R.layout.appjunk_clean_main_activity);
        userId = getIntent().getIntExtra("userId", 0);
        // An empty or missing extra keeps the default package.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("packageName"))){
            packageName = getIntent().getStringExtra("packageName");
        }
        StatusBarUtil statusBarUtil = StatusBarUtil.getInstance();

        // Must be set before initViews, which uses it for the label lookup, and before the status
        // bar height is read.
        mContext = this;
        // When supported, the status bar placeholder is shown and the title is laid out below it;
        // otherwise the stored height stays 0.
        if (statusBarUtil.isSupport()) {
            StatusBar = ActivityUtil.getStatusBarHeight(mContext);
            View statusBarView = findViewById(R.id.cleanmgr_fm_statusbar);
            RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, statusBarView.getId());
            statusBarView.setVisibility(View.VISIBLE);
            ActivityUtil.setStatusBarHeight(this, R.id.cleanmgr_fm_statusbar);
        } else {
            StatusBar = 0;
        }
        Tools.setStatusBarDrakIcon(this);
        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        appJunkCleanManager = AppJunkCleanManager.getInstance(mContext.getApplicationContext());
        // Views must exist before startDeepCleanScan, which starts the spinner and shows the path
        // text.
        initViews();
        startDeepCleanScan();
    }

    /**
     * Returns at once while a launch is pending; onResume resets the flag. It marks a deep clean
     * as started in DiskCleanInterface before launching, and the result comes back through
     * onActivityResult with request code 100.
     */
    private void gotoTabActivity(int index) {
        if (startActivity) {
            return;
        }
        System.gc();
        startActivity = true;
        Intent intent = new Intent(this, FmAppJunkCleanTabActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("packageName", packageName);
        DiskCleanInterface.setIsStartDeepClean(mContext, true);
        startActivityForResult(intent, 100);
    }

    private void initViews() {
        title_setting_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_settings_ll);
        title_back_ll = (RelativeLayout) findViewById(R.id.fmsafe_title_back_ll);
        title_back = (ImageView) findViewById(R.id.fmsafe_title_back);
        title_setting = (ImageView) findViewById(R.id.fmsafe_title_settings);
        title_setting.setVisibility(View.GONE);
        title_setting_ll.setVisibility(View.GONE);
        title_setting_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FmAppJunkCleanActivity.this, FmCleanSettingActivity.class);
                startActivity(intent);
            }
        });
        title_text = (TextView) findViewById(R.id.fmsafe_title);
        // The title shows the app label looked up for packageName through the icon and label
        // cache.
        title_text.setText(getString(R.string.cleanmgr_fm_appjuckacitivity_title,IconAndLableCache.getInstance(mContext).getLable(packageName)));
        goto_tab_btn = (Button) findViewById(R.id.goto_tab_btn);
        goto_tab_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoTabActivity(0);
            }
        });
        title_setting_ll.setVisibility(View.GONE);
        title_back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scan_show_text = (TextView) findViewById(R.id.scan_show_text);
        scan_show_text.setVisibility(View.GONE);
        text_loading_all_size_unit = (TextView) findViewById(R.id.text_loading_all_size_unit);
        // Starts with a byte unit until the first size report replaces it.
        text_loading_all_size_unit.setText(getResources().getString(R.string.cleanmgr_fm_deepclean_current_junk, "B"));
        text_loading_all_size = (TextView) findViewById(R.id.text_loading_all_size);
        scan_clean_talk_text = (TextView) findViewById(R.id.scan_clean_talk_text);
        scan_clean_talk_ll = (LinearLayout) findViewById(R.id.scan_clean_talk_ll);
        loading_image_circle = (ImageView) findViewById(R.id.loading_image_circle);
        // Opens an activity of the fixed target app in userId's profile: a cleaning screen when
        // Utils.isLogin reports a login for packageName, and its launcher screen otherwise. Both
        // component names are fixed strings and do not follow packageName.
        scan_clean_talk_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserHandle appUserdrID = new UserHandle(userId);
                if(Utils.isLogin(mContext,userId,packageName)){
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.clean.ui.fileindexui.CleanChattingUI");
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(comp);
                    startActivityAsUser(intent, appUserdrID);
                } else {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(comp);
                    startActivityAsUser(intent, appUserdrID);
                }
            }
        });

    }

    /**
     * Listener handed to the manager; each callback compares its id with thread_start_time and
     * ignores reports from any other scan.
     */
    private AppJunkCleanManager.AppJunkCleanScanListener wListener = null;
    /**
     * Start time in milliseconds, which also serves as the scan id passed to both
     * startDeepCleanScan and stopDeepCleanScan.
     */
    private long thread_start_time;

    private void startDeepCleanScan() {
        LogUtil.d(TAG, "startDeepCleanScan");
        wListener = new AppJunkCleanManager.AppJunkCleanScanListener() {
            @Override
            public void onScan(long id, String packagePath) {
                if (thread_start_time == id && mHandler != null) {
                    // Progress paths are posted rather than set directly, so the text view changes
                    // only inside handleMessage.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_REFRESH_TEXT, packagePath));
                }
            }

            @Override
            public void onRefreshSize(long id, long cacheSize, long imageSize) {
                if (thread_start_time == id) {
                    Message message = new Message();
                    message.what = MSG_REFRESH_SCAN_LIST;
                    Bundle data = new Bundle();
                    data.putLong("cache", cacheSize);
                    data.putLong("image", imageSize);
                    message.setData(data);
                    if (mHandler != null) {
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onRefreshState(long id, boolean isFinish, boolean isOutTime) {
                if (thread_start_time == id) {
                    if (isFinish) {
                        Log.d(TAG, "finish scan=");

                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
                        }
                    } else {
                        // TIMEOUT
                        long thread_runtime_time = System.currentTimeMillis() - thread_start_time;
                        // A not-finished report that arrives more than 1000 * 60 * 5 = 300,000 ms
                        // (five minutes) after the start still ends the scan view; earlier
                        // not-finished reports are ignored.
                        if (thread_runtime_time > 1000 * 60 * 5 && mHandler != null) {
                            mHandler.sendEmptyMessage(MSG_FINISH_SCAN);
                        }
                    }
                }
            }
        };
        // The id is taken before setListener and startDeepCleanScan, so the first callbacks
        // already compare against the right value.
        thread_start_time = System.currentTimeMillis();
        appJunkCleanManager.setListener(wListener);
        appJunkCleanManager.startDeepCleanScan(thread_start_time, packageName, userId);
        loading_image_circle.setBackgroundResource(R.drawable.cleanmgr_fm_clean_bg_new);
        rotate(loading_image_circle);
        scan_show_text.setVisibility(View.VISIBLE);
    }

    /**
     * @param iv 后台正在扫描的动画
     */
    private void rotate(View iv) {
        LogUtil.d("hu0hu", "FmCleanMain rotate()");
        // Turns the view from 0 to 360 degrees about its centre, 2000 ms per turn, repeating until
        // MsgFinishScan calls clearAnimation.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        RotateAngleInterpolator angleInterpolator = new RotateAngleInterpolator();
        rotateAnimation.setInterpolator(angleInterpolator);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setFillAfter(true);
        iv.startAnimation(rotateAnimation);

    }

    /**
     * Pulses the view: it scales from 1 to 1.1 in 200 ms, and when that ends a second animator
     * scales it back to 1 in another 200 ms, 400 ms in total.
     */
    private void AnimationZoomStart(final View view) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f,
                1.1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f,
                1.1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
        animator.setInterpolator(new QuadInterpolator((byte) 2));
        animator.setDuration(200).start();
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f,
                        1f);
                PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f,
                        1f);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
                animator.setInterpolator(new QuadInterpolator((byte) 2));
                animator.setDuration(200).start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Reset here so the tab screen can be opened again after returning from it.
        startActivity = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed first so no queued refresh touches views after destruction;
        // the scan is then stopped by the same id it was started with.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        appJunkCleanManager.stopDeepCleanScan(thread_start_time);
        wListener = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called again after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
