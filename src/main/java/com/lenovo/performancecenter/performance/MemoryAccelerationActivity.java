/*
 * Shows current RAM use and lists running apps that could be stopped; on request it stops them and
 * reports how much memory was freed. The screen is driven by status values applied in
 * updateStatus. GetAppMemoryInfoTask scans apps off the main thread and moves the screen to the
 * has-apps or no-apps state. startMemoryClean stops apps on a worker thread and switches to the
 * accelerating state, and a timed runnable from startMemoryCleanAnimation then moves it to the
 * complete state. mHandler carries most delayed UI work, including the count-up percentage
 * animation and the delayed auto-clean for a specific intent action, while the whitelist broadcast
 * and onResume both lead to rescan.
 */
package com.lenovo.performancecenter.performance;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.window.embedding.SplitController;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.util.SystemMemory;
import com.lenovo.performancecenter.adapter.RunningAppAdapter;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.base.BaseActivity;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.Interpolator.QuadInterpolator;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import zui.app.FloatDialog;
import zui.widget.ListViewX;

public class MemoryAccelerationActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private static final String TAG = "FMSC::MemoryAccelerationActivity";
    /**
     * Compares app labels with Chinese-locale rules; AppItemComparator uses it only to break ties
     * between apps of equal memory size.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
    // Memory clean states.

    private static final int MEMORY_HAS_ACCELERATE_APPS = 0;
    private static final int MEMORY_NO_ACCELERATE_APPS = 1;
    private static final int MEMORY_ACCELERATING = 2;
    private static final int MEMORY_ACCELERATE_COMPLETE = 3;
    /**
     * MEMORY_NO_ACCELERATE is set when locking items leaves nothing to release, and it shares its
     * layout with MEMORY_NO_ACCELERATE_APPS.
     */
    private static final int MEMORY_NO_ACCELERATE = 4;

    //Constants for messages.
    private static final int MESSAGE_EVENT_CLEAN_FINISHED = 1;

    //Constants for auto clean.
    private static final int SHORTCUTS_START_ACCELERATE_DELAY_TIME = 2000;

    private TextView tv_usage_number;
    private TextView tv_desc;
    private TextView tv_apps_desc;
    private ListViewX lv_apps;
    private RelativeLayout layout_accelerate;
    private RelativeLayout layout_accelerating;
    private RelativeLayout layout_no_accelerate;
    private LinearLayout layout_status;
    private TextView tv_status1;
    private TextView tv_status2;
    private Button btn_next;
    private ImageView img_accelerating_icon;

    /**
     * Set by the launcher-card extra, or by a whitelist broadcast that arrives while another
     * activity is on top; onResume then forces a rescan and clears it.
     */
    private boolean mNeedUpdateAppInfo = false;
    /**
     * Filled from the comma-separated EXTRA_NOT_INCLUDE_APP_LIST extra; startMemoryClean passes it
     * to stopAllExcludeNotChecked as the apps to leave running.
     */
    private final List<String> mNotCheckedList = new ArrayList<>();

    /**
     * Used-RAM percentage from SystemMemory; 80 or more selects the warning backgrounds, and the
     * complete state lowers it by the released share.
     */
    private int mMemoryUsedPercentage;
    /**
     * Device RAM set by GetAppMemoryInfoTask on its worker thread, with 2048 as fallback; the
     * percentage formulas convert released bytes to megabytes before dividing by it.
     */
    private long mTotalDeviceMemory;
    /**
     * Current screen state, written only by updateStatus; it starts at 0, the same value as
     * MEMORY_HAS_ACCELERATE_APPS, until the first updateStatus call.
     */
    private int status;
    private WhiteListBroadcastReceiver mWhiteListBroadcastReceiver;
    private ObjectAnimator obAniTvSmall;
    private RunningAppManager mRunningAppManager;
    private Animation removeAnimation;
    private RunningAppAdapter runningAppAdapter;
    private List<RunningAppItem> appInfoList = new ArrayList<RunningAppItem>();
    /**
     * Bytes: first the adapter's total for the listed apps, then in the complete state the
     * adapter's released total plus mManualReleasedMemory.
     */
    private long mTotalReleasedMemory;
    private long mManualReleasedMemory;
    /**
     * Released memory as a whole percent of device RAM, raised to at least 1 in the complete
     * state.
     */
    private int mAcceleratePercentage;
    /**
     * 0 while a clean is offered or running, 1 after the completion zoom animation ends.
     */
    private int mCleanButtonState = 0;
    private Handler mHandler;
    private GetAppMemoryInfoTask getAppMemoryInfoTask;
    private int mTotalAppCount;
    /**
     * Number currently shown by the count-up animation in mPercentAnimation.
     */
    private int mPercentAnimationCurrentValue;
    /**
     * Read as an int; only the value 1 marks a launch that must rescan on the next onResume.
     */
    public static final String EXTRA_IS_FROM_LAUNCHER_CARD = "isFromLauncherCard";
    public static final String EXTRA_NOT_INCLUDE_APP_LIST = "extra_not_include_app_list";

    @Override
    protected int inflateLayout() {
        return R.layout.activity_memory_acceleration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler and mRunningAppManager are created before super.onCreate; initData and
        // GetAppMemoryInfoTask both depend on them.
        mHandler = createMainHandler(this);
        mRunningAppManager = new RunningAppManager(this);
        super.onCreate(savedInstanceState);
        // Any value other than 1, including a missing extra, leaves the flag false.
        mNeedUpdateAppInfo = getIntent().getIntExtra(EXTRA_IS_FROM_LAUNCHER_CARD, 0) == 1;
        String whiteList = getIntent().getStringExtra(EXTRA_NOT_INCLUDE_APP_LIST);
        if (!TextUtils.isEmpty(whiteList)) {
            // String.split drops trailing empty entries, but entries are not trimmed, so spaces
            // around commas stay in the names.
            String[] whiteListStrings = whiteList.split(",");
            mNotCheckedList.addAll(Arrays.asList(whiteListStrings));
        }

        // The auto-clean action starts a clean 2000 ms later, but only if the screen is in the
        // has-apps state at that moment; status is checked when the runnable runs.
        if ("com.syteza.safecenter.accelerate.auto_memory_clean".equals(getIntent().getAction())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status == MEMORY_HAS_ACCELERATE_APPS) {
                        startMemoryClean();
                    }
                }
            }, SHORTCUTS_START_ACCELERATE_DELAY_TIME);

        }
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerBroadcastReceiver();
        // The marker written by onSaveInstanceState shows that this is a recreation; the used
        // percentage is then read again.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("activity_restarted") != null &&
                    savedInstanceState.getString("activity_restarted").equalsIgnoreCase("true")) {
                LogUtil.d(TAG, "call  refreshSystemMemory in  oncreate");
                refreshSystemMemory();
            }
        }
        ZenderenAnalyticsTracker.trackEvent("SQ_SPEED", "AtSpeed");
    }

    @Override
    protected void onResume(){
        super.onResume();
        LogUtil.d(TAG, "in onResume mNeedUpdateAppInfo = " + mNeedUpdateAppInfo);
        // Same 80% threshold as updateStatus; mMemoryUsedPercentage here still holds the value
        // from initData or from the last rescan.
        if (mMemoryUsedPercentage >= 80) {
            layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_warn_background);
            btn_next.setBackgroundResource(R.drawable.bg_bottom_button_warn);
        } else {
            layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
            btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
        }
        // Rescans when the stored scan is not running (pending or finished) or when a rescan was
        // requested; a scan that is still running is left to deliver its result.
        if ((getAppMemoryInfoTask != null && getAppMemoryInfoTask.getStatus() != AsyncTask.Status.RUNNING) || mNeedUpdateAppInfo) {
            LogUtil.d(TAG, "in onResume rescan ");
            rescan();
            mNeedUpdateAppInfo = false;
        }
    }

    /**
     * Reads the used percentage again and starts a fresh GetAppMemoryInfoTask, whose onPostExecute
     * later calls updateStatus; the speed-up button backgrounds set here are replaced by the ones
     * that updateStatus sets for the has-apps and no-apps states.
     */
    private void rescan() {
        refreshSystemMemory();
        initAppsMemoryInfo();
        if (mMemoryUsedPercentage >= 80) {
            layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_warn_background);
            btn_next.setBackgroundResource(R.drawable.button_speedup_red);
        } else {
            layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
            btn_next.setBackgroundResource(R.drawable.button_speedup_blue);
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the auto-clean action check in the
        // complete state, see the new intent.
        setIntent(intent);
        // onResume runs after onNewIntent, so a launcher-card launch rescans right away.
        mNeedUpdateAppInfo = getIntent().getIntExtra(EXTRA_IS_FROM_LAUNCHER_CARD, 0) == 1;
        // Same delayed auto-clean as in onCreate; status is checked only when the runnable runs.
        if ("com.syteza.safecenter.accelerate.auto_memory_clean".equals(getIntent().getAction())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (status == MEMORY_HAS_ACCELERATE_APPS) {
                        startMemoryClean();
                    }
                }
            }, SHORTCUTS_START_ACCELERATE_DELAY_TIME);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to detect a recreation and refresh the percentage.
        outState.putString("activity_restarted", "true");
    }

    @Override
    protected void initView() {
        tv_usage_number = findViewById(R.id.tv_usage_number);
        tv_desc = findViewById(R.id.tv_desc);
        tv_apps_desc = findViewById(R.id.tv_apps_desc);
        lv_apps = findViewById(R.id.lv_apps);
        layout_accelerate = findViewById(R.id.layout_accelerate);
        layout_accelerating = findViewById(R.id.layout_accelerating);
        layout_no_accelerate = findViewById(R.id.layout_no_accelerate);
        layout_status = findViewById(R.id.layout_status);
        tv_status1 = findViewById(R.id.tv_status1);
        tv_status2 = findViewById(R.id.tv_status2);
        btn_next = findViewById(R.id.btn_next);
        img_accelerating_icon = findViewById(R.id.img_accelerating_icon);
        // The back button's visibility is decided 10 ms later through the decor view, using
        // showBackButton.
        getWindow().getDecorView().postDelayed(() -> findViewById(R.id.layout_back).setVisibility(showBackButton(this) ? View.VISIBLE : View.GONE), 10);
        findViewById(R.id.layout_back).setOnClickListener((view) -> finish());

        RelativeLayout layout_setting = findViewById(R.id.layout_setting);
        layout_setting.setOnClickListener(this);
        layout_setting.setVisibility(View.VISIBLE);

        TextView tv_title = findViewById(R.id.tv_title);
        btn_next.setOnClickListener(this);

        tv_title.setText(R.string.fm_memory_clean_title);

        lv_apps.setOnItemLongClickListener(this);
    }

    /**
     * The extra extra_show_back_button defaults to 1, which always shows the button; only 0 hides
     * it, and then only while the activity is embedded in a split. Without an intent the button is
     * shown unless the activity is embedded.
     */
    private boolean showBackButton(Activity activity) {
        Intent intent = getIntent();
        if (intent != null) {
            return intent.getIntExtra("extra_show_back_button", 1) == 0 ?
                    !SplitController.getInstance().isActivityEmbedded(activity) : true;
        } else {
            return !SplitController.getInstance().isActivityEmbedded(activity);
        }
    }

    @Override
    protected void initData() {
        // Starts the count-up from the current percentage and the first app scan; the scan's
        // onPostExecute makes the first updateStatus call.
        mMemoryUsedPercentage = SystemMemory.getUsedPercentage(this);
        LogUtil.d(TAG, "initData mMemoryUsedPercentage = " + mMemoryUsedPercentage);

        startPlayPercentageAnimation();
        initAppsMemoryInfo();
    }


    @Override
    public void onClick(View view) {
        // In the has-apps state the button starts a clean; in every other state it acts as rescan.
        if (view.getId() == R.id.btn_next) {
            if (status == MEMORY_HAS_ACCELERATE_APPS) {
                startMemoryClean();
            } else {
                EventTrackerUtils.trackZSC111Event(MemoryAccelerationActivity.this);
                rescan();
            }
        } else if (view.getId() == R.id.layout_setting) {
            startActivity(new Intent(this, FmAcceleratePreferenceActivity.class));
            EventTrackerUtils.trackZSC112Event(this);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
        LogUtil.d(TAG, "processItemLongClick position = " + position);

        final RunningAppItem selectItem;
        selectItem = runningAppAdapter.getData().get(position);
        // Builds a popup menu from the unlock or lock array, depending on the item's current lock
        // state; choosing any entry toggles the lock through lockStatusChangeLand.
        FloatDialog.Builder builder = new FloatDialog.Builder(this);
        builder.setGaussBlurParams(120)
                .setItems(selectItem.getLockStatus() ? R.array.fm_clean_main_context_menu_unlock : R.array.fm_clean_main_context_menu_lock, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                lockStatusChangeLand(selectItem);
            }
        }).setMaskWindowBackground(new ColorDrawable(Color.argb(0, 0,0,0)))
        .setShowAsMenuPopup(true).create();
        FloatDialog dialog = builder.create();
        // The popup is anchored to the row's memory text: its visible rect is shifted left by half
        // its width and down by its height, e.g. a 100x40 rect at (300,500) moves to (250,540).
        Rect rect = new Rect();
        ((TextView) view.findViewById(R.id.memory)).getGlobalVisibleRect(rect);
        rect.offset(-rect.width() / 2, rect.height());
        dialog.showAtLocation(rect);
        dialog.show();
        // Returning false reports the long press as not consumed.
        return false;
    }

    /**
     * Flips the lock in memory, redraws the list, and switches to MEMORY_NO_ACCELERATE if the
     * adapter now reports no releasable memory; the new state is stored as 1 for locked and 0 for
     * unlocked on a separate thread, off the UI thread.
     */
    private void lockStatusChangeLand(RunningAppItem selectItem) {
        selectItem.flipLockStatus();
        runningAppAdapter.notifyDataSetChanged();
        final int status = selectItem.getLockStatus() ? 1 : 0;
        if (runningAppAdapter.getTotalReleasedMemory() == 0) {
            updateStatus(MEMORY_NO_ACCELERATE);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AccelerateInterface.updateAppStatusWhiteListDatabase(MemoryAccelerationActivity.this, selectItem.getPkgName(), status);
            }
        }, "Update App status to White List").start();
    }

    /**
     * All state views are hidden and three top margins are reset to 0 first, so each case turns on
     * only what it needs and nothing from the previous state carries over.
     */
    private void updateStatus(int status) {
        this.status = status;
        layout_accelerate.setVisibility(View.GONE);
        layout_accelerating.setVisibility(View.GONE);
        layout_no_accelerate.setVisibility(View.GONE);
        tv_desc.setVisibility(View.GONE);
        tv_apps_desc.setVisibility(View.GONE);
        lv_apps.setVisibility(View.GONE);
        layout_status.setVisibility(View.GONE);
        btn_next.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams layoutAccelerateTopParam = ((ViewGroup.MarginLayoutParams)findViewById(R.id.layout_accelerate_top).getLayoutParams());
        layoutAccelerateTopParam.topMargin = 0;
        ViewGroup.MarginLayoutParams layoutAccelerateParam = ((ViewGroup.MarginLayoutParams)findViewById(R.id.layout_accelerate).getLayoutParams());
        layoutAccelerateParam.topMargin = 0;
        ViewGroup.MarginLayoutParams tvDescParam = ((ViewGroup.MarginLayoutParams)findViewById(R.id.tv_desc).getLayoutParams());
        tvDescParam.topMargin = 0;
        switch (status) {
            case MEMORY_HAS_ACCELERATE_APPS:
                findViewById(R.id.layout_accelerate_top).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_7));
                layout_accelerate.setVisibility(View.VISIBLE);
                tv_desc.setVisibility(View.VISIBLE);
                tv_apps_desc.setVisibility(View.VISIBLE);
                lv_apps.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.VISIBLE);
                btn_next.setText(R.string.fm_clean_clean_button_still_text);
                if (mMemoryUsedPercentage >= 80) {
                    layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_warn_background);
                    btn_next.setBackgroundResource(R.drawable.bg_bottom_button_warn);
                } else {
                    layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
                    btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
                }

                tv_desc.setText(getString(R.string.fm_memory_to_release_text, mMemoryUsedPercentage));
                mCleanButtonState = 0;
                // The adapter is built once; later scans clear it and refill it from appInfoList.
                if (runningAppAdapter == null) {
                    runningAppAdapter = new RunningAppAdapter(this, appInfoList);
                    lv_apps.setAdapter(runningAppAdapter);
                } else {
                    runningAppAdapter.clear();
                    runningAppAdapter.notifyChange(appInfoList);
                }
                // At this point mAcceleratePercentage is the potential release: e.g. 512 MB of
                // listed apps on 2048 MB of RAM gives 536870912/1024/1024 = 512, ×100 = 51200,
                // /2048 = 25.
                mTotalReleasedMemory = runningAppAdapter.getTotalMemory();
                if (mTotalDeviceMemory > 0) {
                    mAcceleratePercentage = (int) ((mTotalReleasedMemory / 1024 / 1024 * 100) / mTotalDeviceMemory);
                }
                startShowListviewAnimationLand();
                tv_apps_desc.setText(getString(R.string.fm_memory_sumary_info_text, runningAppAdapter.getCount(),
                        Formatter.formatFileSize(this, runningAppAdapter.getTotalMemory())));
                break;
            case MEMORY_NO_ACCELERATE_APPS:
            case MEMORY_NO_ACCELERATE:
                // Both no-work states share this layout and hide the bottom button, though its
                // text and background are still reset.
                layoutAccelerateTopParam.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_32);
                layout_no_accelerate.setVisibility(View.VISIBLE);
                layout_status.setVisibility(View.GONE);
                tv_status1.setText(R.string.fm_memory_status_clean_text_part1);
                tv_status2.setText(R.string.fm_memory_status_clean_text_part2);
                btn_next.setVisibility(View.GONE);
                btn_next.setText(R.string.acc_return);
                btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
                break;
            // The button stays disabled until the complete state re-enables it. The list slide-out
            // is posted to a later main-loop pass, and startMemoryCleanAnimation schedules the
            // move to the complete state.
            case MEMORY_ACCELERATING:
                findViewById(R.id.layout_accelerate_top).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_7));
                layout_accelerating.setVisibility(View.VISIBLE);
                tv_desc.setVisibility(View.VISIBLE);
                lv_apps.setVisibility(View.VISIBLE);
                btn_next.setText(R.string.fm_clean_start_clean_status_text);
                tv_desc.setText(R.string.fm_clean_start_clean_status_text);
                if (mMemoryUsedPercentage >= 80) {
                    layout_accelerating.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_warn_background);
                    btn_next.setBackgroundResource(R.drawable.button_speedup_red);
                } else {
                    layout_accelerating.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
                    btn_next.setBackgroundResource(R.drawable.button_speedup_blue);
                }
                btn_next.setEnabled(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startMemoryCleanListViewXAnimation();
                        if (runningAppAdapter != null) {
                            runningAppAdapter.notifyDataSetChanged();
                        }
                    }
                });
                startMemoryCleanAnimation();
                break;
            case MEMORY_ACCELERATE_COMPLETE:
                layoutAccelerateTopParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.fmsafe_accelerate_top_margin_top);
                layoutAccelerateParam.topMargin = getResources().getDimensionPixelSize(
                        R.dimen.fmsafe_accelerate_margin_top);
                tvDescParam.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_7);
                findViewById(R.id.layout_accelerate_top).setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_18));
                layout_accelerate.setVisibility(View.VISIBLE);
                tv_desc.setVisibility(View.VISIBLE);
                tv_desc.setText(R.string.accelerate_finished);
                layout_status.setVisibility(View.VISIBLE);
                // The released total comes from the adapter and lowers the shown used percentage.
                // Only afterwards is mManualReleasedMemory added, so that part counts in the
                // released figure but not in the lowered percentage.
                if (runningAppAdapter != null) {
                    mTotalReleasedMemory = runningAppAdapter.getTotalReleasedMemory();
                }
                caculateMemoryUsedPercentage(mTotalReleasedMemory);

                mTotalReleasedMemory += mManualReleasedMemory;

                if (mTotalDeviceMemory > 0) {
                    mAcceleratePercentage = (int) (((mTotalReleasedMemory / 1024 / 1024 * 100)) / mTotalDeviceMemory);
                }
                // A result of 0, e.g. 10 MB on 2048 MB of RAM (1000/2048 truncates to 0), is shown
                // as 1%.
                if (mAcceleratePercentage <= 0) {
                    mAcceleratePercentage = 1;
                }
                String releaseMemory = Formatter.formatFileSize(this, mTotalReleasedMemory);
                // This overwrites the lowered used percentage that caculateMemoryUsedPercentage
                // just wrote, so the large number now shows the released percent.
                tv_usage_number.setText(String.valueOf(mAcceleratePercentage));
                tv_desc.setText(getString(R.string.fm_memory_released_text, mAcceleratePercentage));
                int savedTime = AccelerateInterface.getSavedTimeByCleanPercent(this, mAcceleratePercentage);
                tv_status1.setText(getString(R.string.fm_memory_released_percentage_text_part1, releaseMemory));
                tv_status2.setText(getString(R.string.fm_memory_released_percentage_text_part2, savedTime+""));
                animationZoomStart(tv_usage_number);
                btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
                layout_accelerate.setBackgroundResource(R.drawable.ic_vector_rhombus_with_line_background);
                btn_next.setEnabled(true);
                // Whole megabytes for the analytics event; event type 4 marks an auto-clean launch
                // and 1 a manual one.
                int memory = mTotalReleasedMemory > 0 ? Math.round(mTotalReleasedMemory / (1024 * 1024)) : 0;
                if ("com.syteza.safecenter.accelerate.auto_memory_clean".equals(getIntent().getAction())) {
                    EventTrackerUtils.trackZSC110Event(this, 4, mAcceleratePercentage, memory, savedTime, null);
                } else {
                    EventTrackerUtils.trackZSC110Event(this, 1, mAcceleratePercentage, memory, savedTime, null);
                }
                break;
            default:
                break;
        }
    }

    private void registerBroadcastReceiver() {
        mWhiteListBroadcastReceiver = new WhiteListBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lenovo.performancecenter.performance.whitelist_change");
        // Only senders holding the accelerate_broadcast permission can deliver the whitelist
        // change action to this receiver.
        registerReceiver(mWhiteListBroadcastReceiver, filter, "com.lenovo.safecenter." +
                "permission.accelerate_broadcast", null);
    }

    private void unregisterBroadcastReceiver() {
        unregisterReceiver(mWhiteListBroadcastReceiver);
    }

    /**
     * The stop work runs on its own thread while the UI switches to the accelerating state at
     * once. The complete state is reached by the 1500 ms timer, not by that thread finishing, and
     * the released figures come from the adapter.
     */
    private void startMemoryClean() {
        mCleanButtonState = 0;
        if (mMemoryUsedPercentage >= 80) {
            btn_next.setBackgroundResource(R.drawable.bg_bottom_button_warn);
        } else {
            btn_next.setBackgroundResource(R.drawable.bg_bottom_button);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Marks the intent with accelerate_now before the stop calls run.
                getIntent().putExtra("accelerate_now", "");

                AccelerateInterface.updateManualCleanTimeFlag(MemoryAccelerationActivity.this);
                AccelerateInterface.stopAllExcludeNotChecked(MemoryAccelerationActivity.this, mNotCheckedList);
            }
        }, "Kill Apps from Accelerate").start();
        updateStatus(MEMORY_ACCELERATING);
    }

    /**
     * Counts up to the used percentage from 24 below it, or from 0: at 70% it shows 46, then steps
     * to 47 after 200 ms and every 24 ms after that, reaching 70 at about 752 ms.
     */
    private void startPlayPercentageAnimation() {
        mPercentAnimationCurrentValue = mMemoryUsedPercentage > 24 ? mMemoryUsedPercentage - 24 : 0;
        LogUtil.d(TAG, "startPlayPercentageAnimation mPercentAnimationCurrentValue = " + mPercentAnimationCurrentValue
                + " mMemoryUsedPercentage = " + mMemoryUsedPercentage);
        tv_usage_number.setText(String.valueOf(mPercentAnimationCurrentValue));
        mHandler.postDelayed(mPercentAnimation, 200);
    }

    private Runnable mPercentAnimation = new Runnable() {
        @Override
        public void run() {
            mPercentAnimationCurrentValue++;
            tv_usage_number.setText(String.valueOf(mPercentAnimationCurrentValue));
            LogUtil.d(TAG, "startPlayPercentageAnimation mPercentAnimationCurrentValue = " + mPercentAnimationCurrentValue);
            // Stops rescheduling once the shown value reaches the target.
            if (mPercentAnimationCurrentValue < mMemoryUsedPercentage) {
                mHandler.postDelayed(mPercentAnimation, 24);
            }
        }
    };

    /**
     * Sets the number directly, with no count-up animation.
     */
    private void refreshSystemMemory() {
        mMemoryUsedPercentage = SystemMemory.getUsedPercentage(this);
        LogUtil.d(TAG, "refreshSystemMemory mMemoryUsedPercentage = " + mMemoryUsedPercentage);
        tv_usage_number.setText(String.valueOf(mMemoryUsedPercentage));
    }

    /**
     * Subtracts the released share from the used percentage: e.g. 70% used with 256 MB freed on
     * 2048 MB gives 256*100/2048 = 12, leaving 58. Skipped while device RAM is 0.
     */
    private void caculateMemoryUsedPercentage(long size) {
        if (mTotalDeviceMemory > 0) {
            mMemoryUsedPercentage -= (int) ((size / 1024 / 1024 * 100) / mTotalDeviceMemory);
        }
        LogUtil.d(TAG, "caculateMemoryUsedPercentage mMemoryUsedPercentage = " + mMemoryUsedPercentage);
        tv_usage_number.setText(String.valueOf(mMemoryUsedPercentage));
    }

    /**
     * Each call replaces the stored task, so onResume and onDestroy see only the newest scan.
     */
    private void initAppsMemoryInfo() {
        getAppMemoryInfoTask = new GetAppMemoryInfoTask(this);
        getAppMemoryInfoTask.execute();
    }

    /**
     * Holds the activity weakly, so a pending scan does not keep a finished activity alive.
     */
    static class GetAppMemoryInfoTask extends AsyncTask<Void, Void, List<RunningAppItem>> {
        private final WeakReference<MemoryAccelerationActivity> weakReference;

        public GetAppMemoryInfoTask(MemoryAccelerationActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        protected List<RunningAppItem> doInBackground(Void... params) {
            MemoryAccelerationActivity activity = weakReference.get();
            List<RunningAppItem> appInfos = new ArrayList<>();
            if (activity != null) {
                try {
                    // Written here on the worker thread and read on the main thread by
                    // updateStatus after onPostExecute.
                    activity.mTotalDeviceMemory = SystemMemory.getDeviceRAM();
                    if (activity.mTotalDeviceMemory <= 0) {
                        activity.mTotalDeviceMemory = 2048L;
                    }

                    // When manual clean is not available the list stays empty, which leads to
                    // MEMORY_NO_ACCELERATE_APPS.
                    boolean autoflag = AccelerateInterface.checkManualCleanAvailable(activity);
                    if (autoflag) {
                        appInfos = activity.mRunningAppManager.getRunningAppItemOnlyInLauncher();
                    }

                    Collections.sort(appInfos, new AppItemComparator());

                    LogUtil.d(TAG, "GetAppMemoryInfoTask running complete!");
                } catch (Exception e) {
                    LogUtil.w(TAG, "GetAppMemoryInfoTask exception: " + e);
                }
            }
            return appInfos;
        }

        @Override
        protected void onPostExecute(List<RunningAppItem> apps) {
            MemoryAccelerationActivity activity = weakReference.get();
            // The scan result replaces appInfoList, and the next state depends only on whether the
            // result is empty.
            activity.appInfoList = apps;
            LogUtil.d(TAG, "GetAppMemoryInfoTask onPostExecute applistsize: " + apps.size());
            if (apps.size() > 0) {
                activity.updateStatus(MEMORY_HAS_ACCELERATE_APPS);
            } else {
                activity.updateStatus(MEMORY_NO_ACCELERATE_APPS);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Widget data is refreshed every time the screen stops, so it reflects any clean done
        // here.
        ActivityUtil.refreshWidgetData(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterBroadcastReceiver();

        // Removing all callbacks stops the count-up, any pending auto-clean and the 1500 ms
        // completion runnable.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;

        }
        if (obAniTvSmall != null && obAniTvSmall.isRunning()) {
            obAniTvSmall.cancel();
        }
        if (removeAnimation != null) {
            removeAnimation.cancel();
        }
        if (getAppMemoryInfoTask != null) {
            getAppMemoryInfoTask.cancel(true);
        }
    }

    /**
     * When this activity is on top the list is rescanned at once; otherwise mNeedUpdateAppInfo
     * defers the rescan to the next onResume.
     */
    private class WhiteListBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lenovo.performancecenter.performance.whitelist_change")) {
                String topActivity = ActivityUtil.getTopActivity(MemoryAccelerationActivity.this);
                if (topActivity != null && topActivity.equals(MemoryAccelerationActivity.class.getName())) {
                    LogUtil.d(TAG, "safeCenter in recent is active receive broadcast and rescan");
                    rescan();
                    mNeedUpdateAppInfo = false;
                } else {
                    mNeedUpdateAppInfo = true;
                }
                LogUtil.d(TAG, "receive broadcast " + "com.lenovo.performancecenter.performance.whitelist_change");
            }
        }
    }

    /**
     * Orders by memory size, largest first, and on equal sizes by label in reverse collation
     * order; e.g. sizes 30 and 50 put the 50 first.
     */
    static class AppItemComparator implements Comparator<RunningAppItem> {
        @Override
        public int compare(RunningAppItem objL, RunningAppItem objR) {
            if (objL.getMemorySize() != objR.getMemorySize()) {
                return objR.getMemorySize() - objL.getMemorySize();
            } else {
                return COLLATOR.compare(objR.getAppLable(), objL.getAppLable());
            }
        }
    }

    /**
     * Clears any earlier layout animation on lv_apps before passing it to
     * FmActivityUtils.TransInFromRightAnimation with a listener that does nothing.
     */
    private void startShowListviewAnimationLand() {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
        lv_apps.clearAnimation();
        lv_apps.setLayoutAnimationListener(null);
        lv_apps.setLayoutAnimation(null);
        FmActivityUtils.TransInFromRightAnimation(this, lv_apps, al);
    }

    /**
     * Works like the show version, but its listener makes lv_apps INVISIBLE, keeping its space,
     * when the animation ends; lv_apps is null-checked here since this runs from a posted
     * runnable.
     */
    private void startMemoryCleanListViewXAnimation() {
        Animation.AnimationListener al = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lv_apps.setVisibility(View.INVISIBLE);
            }
        };
        if (lv_apps != null) {
            lv_apps.clearAnimation();
            lv_apps.setLayoutAnimationListener(null);
            lv_apps.setLayoutAnimation(null);
            FmActivityUtils.TransOutToRightAnimation(this, lv_apps, al);
        }
    }

    /**
     * Scales the view up to 1.1 over 200 ms, then back to 1.0 over another 200 ms, started from
     * the first animator's end callback. When the second animator ends, the button reads rescan
     * and mCleanButtonState becomes 1.
     */
    private void animationZoomStart(final View view) {
        PropertyValuesHolder ViewanimatorX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);
        PropertyValuesHolder ViewanimatorY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);
        obAniTvSmall = ObjectAnimator.ofPropertyValuesHolder(view, ViewanimatorX, ViewanimatorY);
        obAniTvSmall.setInterpolator(new QuadInterpolator((byte) 2));
        obAniTvSmall.setDuration(200).start();
        obAniTvSmall.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PropertyValuesHolder ViewanimatorX1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f, 1.0f);
                PropertyValuesHolder ViewanimatorY1 = PropertyValuesHolder.ofFloat("scaleY", 1.1f, 1.0f);

                ObjectAnimator obAniTvSmall1 = ObjectAnimator.ofPropertyValuesHolder(view, ViewanimatorX1, ViewanimatorY1);
                obAniTvSmall1.setInterpolator(new QuadInterpolator((byte) 2));
                obAniTvSmall1.setDuration(200).start();
                obAniTvSmall1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        btn_next.setText(R.string.accelerate_rescan);
                        mCleanButtonState = 1;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Loads the rocket drawable, tinted on pad devices, and starts it on the next main-loop pass
     * if it is Animatable; 1500 ms later the screen moves to the complete state.
     */
    private void startMemoryCleanAnimation() {
        img_accelerating_icon.setImageDrawable(getDrawable(R.drawable.rocket_animation));
        if (ActivityUtil.isPadDevice()) {
            img_accelerating_icon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.acceleration_rocket_stroke_color)));
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = img_accelerating_icon.getDrawable();
                if (drawable instanceof Animatable) {
                    ((Animatable)drawable).start();
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStatus(MEMORY_ACCELERATE_COMPLETE);
                // The rescan text is set here as well as when the zoom animation ends.
                btn_next.setText(R.string.accelerate_rescan);
            }
        }, 1500);
    }

}
