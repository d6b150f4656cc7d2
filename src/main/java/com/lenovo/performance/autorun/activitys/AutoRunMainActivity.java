/*
 * Hosts the auto-run management screen by creating a process-wide AutoRunDataInterface in a static
 * field, which AutoRunSearchActivity also reads, and placing an AutoRunTabFragment in the fragment
 * container. On every resume, data is loaded on a background LoadDataThread, while stop and
 * destroy are passed on to the same data interface. Back presses finish the activity at the last
 * back-stack entry. Otherwise the activity broadcasts a local update and then pops, unless the
 * summary view's animation is running.
 */
package com.lenovo.performance.autorun.activitys;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.performance.autorun.fragements.AutoRunSummaryView;
import com.lenovo.performance.autorun.fragements.AutoRunTabFragment;
import com.lenovo.performance.autorun.ui.interfaces.AutoRunDataInterface;
import com.lenovo.performancecenter.performance.FmActivityUtils;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.ui.ActivityUtil;

public class AutoRunMainActivity extends FragmentActivity {
    private static final String TAG = "AutoRunMainActivity";

    public static boolean bSearchStart = false;
    /**
     * Static so other activities in the process share one instance. It is reused when this
     * activity is recreated and re-initialised with the new activity in each onCreate.
     */
    public static AutoRunDataInterface mDataInterface = null;
    private LoadDataThread loadDataThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityUtil.setTheme(AutoRunMainActivity.this);
        if (mDataInterface == null) {
            mDataInterface = new AutoRunDataInterface();
        }
        mDataInterface.init(this);

        bSearchStart = false;

        ActivityUtil.configureStatusBarStyle(AutoRunMainActivity.this);
        setContentView(R.layout.autorun_main_activity_layout);
        FmActivityUtils.setStatusBarHeight(AutoRunMainActivity.this, R.id.fm_statusbar_stub_view);

        // When the activity is opened from a notification, the current time is stored under two
        // preference keys.
        if (getIntent().getBooleanExtra("fromnoti", false)) {
            SafeCenterSharedPrefs.putLongValue(this, "prompt_autorunapp_count_beyond_time", System.currentTimeMillis());
            SafeCenterSharedPrefs.putLongValue(this, "prompt_autorunslientstartapp_count_beyond10_time", System.currentTimeMillis());
        }

        // Create the main content fragment.
        AutoRunTabFragment contentFragment = new AutoRunTabFragment();
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only while the back stack is empty, so a restored activity does
        // not stack a second copy. Because this transaction goes on the back stack, onBackPressed
        // finishes at one entry instead of popping to an empty container.
        if (fm.getBackStackEntryCount() <= 0) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, contentFragment, contentFragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        }
        clearNotification();
        ZenderenAnalyticsTracker.trackEvent("SQ_SSF", "AtSSF");
        loadDataThread = new LoadDataThread();
    }

    private void clearNotification() {
        NotificationManager mm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (mm != null) {
            // Removes the notification with id 10101 if it is showing.
            mm.cancel(10101);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int iBackStack = fm.getBackStackEntryCount();
        // With one entry or none left, popping would empty the container, so the activity finishes
        // instead. Deeper entries are ignored while AutoRunSummaryView.bAniRunning is true.
        // Otherwise FRAGMENT_UPDATE_ACTION is broadcast locally before the pop.
        if (iBackStack <= 1) {
            this.finish();
        } else if (!AutoRunSummaryView.bAniRunning) {
            Intent intent = new Intent("com.syteza.safecenter.FRAGMENT_UPDATE_ACTION");
            LocalBroadcastManager.getInstance(AutoRunMainActivity.this).sendBroadcast(intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // A fresh thread is needed on every resume because a Thread can only be started once.
        loadDataThread = new LoadDataThread();
        loadDataThread.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        mDataInterface.onStop();

        super.onStop();
        ActivityUtil.refreshWidgetData(this);
    }

    @Override
    protected void onDestroy() {
        mDataInterface.onDestroy();
        super.onDestroy();
    }

    /**
     * A static nested class, so it holds no reference to the activity. It runs the shared data
     * interface's onResume off the main thread.
     */
    private static class LoadDataThread extends Thread {

        @Override
        public void run() {
            super.run();
            if (mDataInterface != null) {
                mDataInterface.onResume();
            }
        }
    }
}
