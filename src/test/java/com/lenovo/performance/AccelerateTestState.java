package com.lenovo.performance;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.performance.autorun.services.AutoRunService;
import com.lenovo.performance.autorun.services.AutoRunServiceUtils;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performance.autorun.utils.RelativeStartDataBackup;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;

import com.zenderen.utils.services.IBaseModuleService;
import com.zenderen.utils.services.ZenderenServicesManager;

import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The part's singletons outlive a Robolectric test and keep the previous test's Application (and
 * its data directory); each test ends by dropping them, as a new process would.
 */
public final class AccelerateTestState {
    private AccelerateTestState() {
    }

    /**
     * A device as the part's jobs find it, with fresh part state: the given apps installed with a
     * launcher icon.
     */
    public static void device(Context context, String... launcherApps) {
        reset(context);
        for (String pkg : launcherApps) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /** The app also starts itself at boot. */
    public static void startsAtBoot(Context context, String pkg) {
        ComponentName boot = new ComponentName(pkg, pkg + ".BootReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(boot);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    /**
     * The apps run, each in a live process of this machine, so the security service reads a real
     * oom_score_adj for them; uids count from 10001.
     */
    public static ShadowActivityManager running(Context context, String... pkgs) {
        ShadowActivityManager activityManager =
                shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int pid = (int) ProcessHandle.current().pid();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : pkgs) {
            ActivityManager.RunningAppProcessInfo info =
                    new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
            info.uid = 10001 + processes.size();
            processes.add(info);
        }
        activityManager.setProcesses(processes);
        return activityManager;
    }

    /**
     * Module service 2 (autorun, which knows the foreground app) is created as MainService creates
     * it, and given two seconds to start.
     */
    public static void startAutoRunModule(Context context) throws Exception {
        IBaseModuleService service = (IBaseModuleService) Class.forName(
                ZenderenServicesManager.mServicesList.get(2)).newInstance();
        service.onCreate(context, null);
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The Application's start-up work (its AsyncTask, which runs the part's init) has finished, so
     * that it does not write to the database while a test resets or uses it.
     */
    private static void awaitAppStart() {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void reset(Context context) {
        awaitAppStart();
        PerformanceDatabaseHelper.getInstance(context).close();
        PerformanceDatabaseHelper.getInstance(context).clear();
        ReflectionHelpers.setStaticField(AutoRunStoreData.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunDataLayerManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunComponentManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunWhiteList.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RelativeStartDataBackup.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunServiceUtils.class, "mISecurityService", null);
        ReflectionHelpers.setStaticField(NormalAutoRun.class, "bInit", false);
        AutoRunMainActivity.mDataInterface = null;
    }
}
