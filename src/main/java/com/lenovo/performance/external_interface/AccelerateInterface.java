/*
 * Static entry points for memory acceleration: reading which launcher apps are running and how
 * much memory they hold, choosing packages to stop for each clean mode, and handing those packages
 * to LedroidRootWrapper to kill or force-stop. A typical path gathers running apps from
 * RunningAppManager and RecentAppManager, filters them through white lists, policy-engine results,
 * protected games, network and usage checks, records a saved-time estimate, and then kills. Shared
 * state lives in static fields and in AccelerateSharedPreferences: a "count,memory" cache string,
 * clean timestamps and history counters. init must run before methods that call
 * getSmartMemoryCleanPolicy or isBatteryInLowPowerMode, because it creates the
 * SmartMemoryCleanPolicy they dereference. The class monitor is shared by the synchronized static
 * methods and the synchronized blocks, and several clean paths block for seconds or run on threads
 * they start.
 */
package com.lenovo.performance.external_interface;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.appstuckdetection.AppStunkDetectionInterface;
import com.lenovo.appstuckdetection.appstuckdb.AppStuckDBTables;
import com.lenovo.appstuckdetection.appstuckdb.AppStuckRecordManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.beans.AutoRunDbItem;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.runningapp.RecentAppManager;
import com.lenovo.performance.runningapp.RunningAppBasicBean;
import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.runningapp.RunningAppWithMemBean;
import com.lenovo.performance.runningapp.UsageStatsHelper;
import com.lenovo.performance.util.AccelerateSharedPreferences;
import com.lenovo.performance.util.AppsUsageStatsReader;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.util.EnhancedMemoryManageHelper;
import com.lenovo.performance.util.NavigationAppsUsageInfo;
import com.lenovo.performance.util.NetworkStatusMonitor;
import com.lenovo.performance.util.PCModeObserver;
import com.lenovo.performance.util.SmartMemoryCleanPolicy;
import com.lenovo.performance.util.SystemMemory;
import com.lenovo.performance.util.Utils;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.lenovo.performancecenter.db.AccelerateBackupRestoreDatabaseHelper;
import com.lenovo.policycenter.AppKillItem;
import com.lenovo.policycenter.PolicyEngineManager;
import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.services.ZuiSecurityServer;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccelerateInterface {
    private static final String TAG = "FMSC::AccelerateInterface";
    public static final int FUNCTION_RUNNING_APP = 1;

    /**
     * Created in init and returned by getSmartMemoryCleanPolicy; it stays null until init has run,
     * so the old smart-clean path, the interval check and the low-power check depend on init
     * having been called first.
     */
    private static SmartMemoryCleanPolicy mSmartMemoryCleanPolicy;
    /**
     * Holds the reflectively created receiver once initSmartAccelerate has registered it; a
     * non-null value is what makes later calls return early, so registration happens at most once
     * per process.
     */
    private static BroadcastReceiver sBroadcastReceiver;
    /**
     * Set only by registerPCModeObserver, which registers this one observer for two settings keys.
     */
    private static PCModeObserver mPCModeObserver;
    /**
     * Used-memory percentage threshold. The device-model branch of performSmartPhoneAcceleration
     * and startNewSmartCleanPolicy both stop unless used memory is at least this value; with 75, a
     * device at 74% used cleans nothing on that branch.
     */
    private static int MemoryCheckLevelWithAppFreeze = 75;


    /**
     * Marks the package with status 1, the same value restoreUserDataForAccelerate writes for each
     * backed-up protected app.
     */
    public static void addAppToWhiteListDatabase(Context context, String packageName) {
        WhiteListManager whiteListManager = new WhiteListManager(context);
        HashMap<String, int[]> map = new HashMap<String, int[]>();
        map.put(packageName, new int[]{1});
        whiteListManager.updateWhiteListDatabase(map);
    }

    /**
     * Same single-entry update as addAppToWhiteListDatabase, but the caller chooses the status
     * value stored for the package.
     */
    public static void updateAppStatusWhiteListDatabase(Context context, String packageName, int status) {
        WhiteListManager whiteListManager = new WhiteListManager(context);
        HashMap<String, int[]> map = new HashMap<String, int[]>();
        map.put(packageName, new int[]{status});
        whiteListManager.updateWhiteListDatabase(map);
    }

    /**
     * 清除所有正在运行的应用
     * @param context
     */
    public static void clearAllRunningApp(Context context) {
        // Kills everything first, then polls the launcher running-app list until it reports empty,
        // so the cached count and memory are refreshed only after the kills have taken effect.
        LedroidRootWrapper.killAllApp(context);

        int count = 0;
        long[] values;
        // At most ten polls one second apart, so the caller's thread can block for about ten
        // seconds. Each getRunningAppInfo call also rewrites the cached "count,memory" string.
        while (count < 10) {
        	values = getRunningAppInfo(context);
        	// getRunningAppInfo sets memory to the app count when the summed memory is not
        	// positive, so values[1] drops to zero only when no launcher app is left running.
        	if (values[1] > 0)
        	{
        		try {
        			Thread.sleep(1000);
        		} catch (InterruptedException e) {
        			e.printStackTrace();
        		}
        		
        		count ++;
        		LogUtil.d(TAG, "Wait for " + count + " seconds to refresh the memory value");
        	}
        	else
        		return;
        }
         
        values = getRunningAppInfo(context);
    }

    /**
     * Return memory in bytes that currently cached in launcher
     *
     * @param context
     * @return
     */
    public static long getCachedRunningAppInfo(Context context)
    {
        // Reads only the cached string written by updateMemoryCachedInfo and does no scan of its
        // own; before anything has been written, getMemoryCachedInfo returns zeros, so this
        // returns 0.
        long[] value = getMemoryCachedInfo(context);
        return value[1];
    }

    /**
     * get current running application's size and total use of memory
     *
     * @param context
     * @return int[0]: the size of running applications.
     * int[1]: the total use of memory.
     */
    public static long[] getHistoryRunningAppInfo(Context context) {
        // The scan's return value is discarded. The call exists to rewrite the cache, which is
        // then parsed back, so the result matches the fresh scan except for the trip through the
        // stored string.
        getRunningAppInfo(context);
        return getMemoryCachedInfo(context);
    }

    /**
     * 清除所有正在运行的应用
     *
     * @param context
     * @return
     */
    public static int clearAllRunningAppAndGetFreeMemory(Context context) {
        // Returns element 1 of the array produced by the kill-all call.
        return LedroidRootWrapper.killAllApp(context)[1];
    }
    
    /**
    * get the percentage of released memory after one-key clean up.
    *
    * @param context
    * @return
    */
    public static int getAcceleratedPercent(Context context) {
        // Sums the memory of every launcher app and converts it to a share of device RAM, with no
        // filter on packages.
        RunningAppManager runningAppManager = new RunningAppManager(context);
        ArrayList<RunningAppWithMemBean> runningApps = runningAppManager.getRunningAppOnlyInLauncherWithMem();

        LogUtil.d(TAG, "runningApps.size = " + runningApps.size());
        long releaseMemory = 0l;

        for (RunningAppWithMemBean bean : runningApps) {
            LogUtil.d(TAG, "bean.getMem() = " + bean.getMem());
            releaseMemory += bean.getMem();
        }
        SystemMemory mTotalSize = new SystemMemory();
        // The byte sum is divided by 1024 twice to give megabytes and then compared with
        // getDeviceRAM. Example: 314,572,800 bytes is 300 MB, and on 4096 MB of RAM that gives
        // 7.32, returned as 7.
        float percent = (float)releaseMemory / 1024.0f / 1024.0f * 100.0f / mTotalSize.getDeviceRAM();

        LogUtil.d(TAG, "releaseMemory = " + releaseMemory + " total memory = " + mTotalSize.getDeviceRAM() + " percent = " + percent);
        // Any non-zero release below 1% is reported as 1%, so a small clean still shows progress.
        // Example: 5 MB on 4096 MB gives 0.12, which becomes 1. An exact 0 stays 0.
        if (percent > 0.0f && percent < 1.0f)
        {
        	percent = 1;
        }
        return (int)(percent);
    }

    /**
     * get the percentage of released memory after one-key clean up.
     *
     * @param context
     * @return
     */
    public static int getAcceleratedPercent(Context context, List<String> acceledatedPackages, boolean forceStop) {
        RunningAppManager runningAppManager = new RunningAppManager(context);
        // forceStop is passed to the running-app query. performSmartPhoneAcceleration sets it only
        // for clean mode 2.
        ArrayList<RunningAppWithMemBean> runningApps = runningAppManager.getRunningAppOnlyInLauncherWithMem(forceStop);

        LogUtil.d(TAG, "runningApps.size = " + runningApps.size());
        long releaseMemory = 0l;

        for (RunningAppWithMemBean bean : runningApps) {
            LogUtil.d(TAG, "bean.getMem() = " + bean.getMem());
            // Only apps named in acceledatedPackages count toward the release. Callers run this
            // before killing, because once the packages are gone they no longer appear in the
            // running list.
            if (acceledatedPackages.contains(bean.getPkgName())) {
                releaseMemory += bean.getMem();
            }
        }
        SystemMemory mTotalSize = new SystemMemory();
        float percent = (float)releaseMemory / 1024.0f / 1024.0f * 100.0f / mTotalSize.getDeviceRAM();

        LogUtil.d(TAG, "releaseMemory = " + releaseMemory + " total memory = " + mTotalSize.getDeviceRAM() + " percent = " + percent);
        if (percent > 0.0f && percent < 1.0f)
        {
            percent = 1;
        }
        return (int)(percent);
    }

    /**
     * return the number of auto run enabled apps
     *
     * @param context
     * @return
     */
    public static int getAutoRunEnabledCount(Context context) {
        // Element 1 of the on-count array from AutoRunDataLayerManager.
        return AutoRunDataLayerManager.getInstance(context).getOnCount()[1];
    }

    public static int getAutoRunEnabledCountForSlientStartApp(Context context) {
        // Element 6 of the same on-count array.
        return AutoRunDataLayerManager.getInstance(context).getOnCount()[6];
    }

    public static int[] getAutoRunEnabledNumbersInfo(Context context) {
        return AutoRunDataLayerManager.getInstance(context).getOnCount();
    }

    /**
     * Builds one ContentValues row per package and writes them all in one updateEntry call. A
     * duplicate package in pkgs collapses into one map entry.
     */
    public static boolean setAutoRunEnabled(Context context, String[] pkgs, boolean enabled) {
        AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);
        if (autoRunStoreData != null) {
            HashMap<String, ContentValues> values = new HashMap<String, ContentValues>();
            for (String string : pkgs) {
                ContentValues value = new ContentValues();
                // Both the state and the stubborn_state columns take the same value, so enabling
                // or disabling always changes them together.
                value.put("state", enabled);
                value.put("stubborn_state", enabled);
                values.put(string, value);
            }
            autoRunStoreData.updateEntry(values);
            return true;
        }
        // False only when the AutoRunStoreData singleton is unavailable. A true result only means
        // the update was submitted.
        return false;
    }

    public static Map<String, List<String>> getAccelerateAppTypeMap(Context context) {
        return DemandAppManager.getAccelerateAppTypeMap(context);
    }
    /**
     * get current running application's size and total use of memory
     *
     * @param context
     * @return int[0]: the size of running applications.
     * int[1]: the total use of memory.
     */
    public static long[] getRunningAppInfo(Context context) {
        // Scans the launcher running apps, counts them, sums their memory, stores the pair as the
        // cached "count,memory" string and returns it as {count, memory}.
        RunningAppManager runningAppManager = new RunningAppManager(context);
        ArrayList<RunningAppWithMemBean> runnings = runningAppManager.getRunningAppOnlyInLauncherWithMem();
        int counter = 0;
        long memory = 0;

        for (RunningAppWithMemBean bean : runnings) {
            counter++;
            memory += bean.getMem();
        }
        // With one or more apps whose memory reads as zero, memory becomes the app count. Example:
        // 3 apps reporting 0 give {3, 3}, so polling loops that wait on memory reaching 0 keep
        // waiting until the list is empty.
        if(memory <= 0) {
            memory = counter;
        }

        long[] info = new long[]{counter, memory};
        // Locks the class monitor, the same one held by the synchronized static methods and by the
        // memory-status upload thread, so cache writes here do not interleave with those sections.
        synchronized (AccelerateInterface.class) {
            updateMemoryCachedInfo(context, info[0], info[1]);
            LogUtil.d(TAG, "Update cached app Info: appCount = " + counter + " memory = " + memory);
        }
        // Each scan also gives the analytics report a chance to run. It is sent only when more
        // than seven days have passed since the last stamp.
        updateSmartCleanSettingLogStatus(context);
        return info;
    }
    
    /**
     * Maps each launcher package to a one-element array holding its memory.
     */
    public static HashMap<String, int[]> getRunningAppInfoInLauncher(Context context)
    {
    	HashMap<String, int[]> result = new HashMap<String, int[]>();
    	RunningAppManager runningAppManager = new RunningAppManager(context);
        ArrayList<RunningAppWithMemBean> runnings = runningAppManager.getRunningAppOnlyInLauncherWithMem();
        for (RunningAppWithMemBean bean : runnings) {
        	  // When a package appears more than once in the running list, the later bean
        	  // overwrites the earlier one's entry.
        	  result.put(bean.getPkgName(), new int[]{bean.getMem()});
        }
	    return result;
    }

    /**
     * Order matters. White lists are initialised before the root wrapper is notified, and the
     * policy object is created before the first scan and before any later caller that reads it.
     * bDelayedInit selects the full start-up; false runs only the common part.
     */
    public static void init(Context context, boolean bDelayedInit) {

        if (bDelayedInit) {
        	initAutoRun(context);
            AppStunkDetectionInterface.init(context, true);
        }
        
        // The temporary white list is cleared only on the delayed, full initialisation.
        initWhiteListDatabase(context, bDelayedInit);
        
        LedroidRootWrapper.notifyAccelerateWhiteListFromInit(context, bDelayedInit);
            
        // A new policy object replaces the old one on every call, so calling init again resets the
        // policy state held here.
        mSmartMemoryCleanPolicy = new SmartMemoryCleanPolicy(context);
        getRunningAppInfo(context);
        
        LogUtil.e(TAG, "device RAM: " + SystemMemory.getDeviceRAM());
        
        // A non-delayed init stops here: no navigation-app setup, no clean alarm and no start-up
        // memory report.
        if (!bDelayedInit) {
        	return;
        }
        
        NavigationAppsUsageInfo.getInstance(context).initializeNaviApps(DemandAppManager.getNavigationAppList(context));
        
        DataInterface dataInterface = new DataInterface();
        LogUtil.e(TAG, "DBVersion AutorunVersion: " + dataInterface.getAutorunVersion(context));
        LogUtil.e(TAG, "DBVersion AccelerateVersion: " + dataInterface.getAccelerateVersion(context));
        LogUtil.e(TAG, "DBVersion SpaceCleanVersion: " + dataInterface.getSpaceCleanVersion(context));
        LogUtil.e(TAG, "DBVersion PausingAppVersion: " + dataInterface.getPausingAppVersion(context));
        
        initSmartMemoryCleanAlarmSchedule(context);
        // Boot type 1 marks this report as coming from the delayed init.
        uploadStartMemoryStatusToServer(context, 1);
    }

    public static void initAppStuckWhenSecurityReady(ZuiSecurityServer service) {
        AppStunkDetectionInterface.initFromSecurityService(service);
    }

    public static void initAutoRun(Context context)
    {
        Class<?> c = null;
        try {
            // The service class is found by name at run time. When it is absent, the method
            // returns before NormalAutoRun.init, so autorun rules are not initialised either.
            c = Class.forName("com.lenovo.safecenter.services.MainService");
        } catch (ClassNotFoundException e) {
            LogUtil.w("AutoRun","Failed to find com.lenovo.safecenter.services.MainService");
            return;
        }

        Intent intent = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
        intent.setClass(context, c);
        // The service reads service_id to pick its task; this call always sends 2.
        intent.putExtra("service_id", 2);
            
        LogUtil.w("AutoRun","initAutoRun call NormalAutoRun.init");
        NormalAutoRun.init(context);
        LogUtil.w("AutoRun","initAutoRun call startService");
        context.startService(intent);

    }
    
    /**
     * Schedules a single wake-up broadcast for 01:00 the next day. It is a one-shot alarm, so
     * whatever handles the broadcast has to schedule the next one if it is to repeat.
     */
    private static void initSmartMemoryCleanAlarmSchedule(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            Intent dummyIntent = new Intent(
                    "com.syteza.smart_memory_clean_task_broadcast");
            // Action and request code 0 are fixed, so each call produces an equal PendingIntent,
            // and AlarmManager.set replaces any earlier alarm for it instead of adding a second
            // one.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0,
                    dummyIntent, PendingIntent.FLAG_IMMUTABLE);

            // getFutureTimeFlag(1, 1) is tomorrow at 01:00:00.000 local time. RTC_WAKEUP lets the
            // alarm wake the device.
            am.set(AlarmManager.RTC_WAKEUP, getFutureTimeFlag(1, 1), sender);

            // The returned instance is not kept; the call only makes the policy engine instance
            // get obtained at this point.
            PolicyEngineManager.getInstance(context);
            LogUtil.e(TAG, "initSmartMemoryCleanAlarmSchedule completed");
        } else {
            LogUtil.e(TAG, "initSmartMemoryCleanAlarmSchedule AlarmManager is null");
        }
    }
    
    /**
     * Synchronized on the class, together with the null check, so concurrent or repeated calls
     * register the receiver only once.
     */
    public static synchronized void initSmartAccelerate(Context context) {
        if (sBroadcastReceiver != null) {
            return;
        }
        try {
            LogUtil.d(TAG, "initSmartAccelerate");
            // The receiver class is loaded by name. If it cannot be found or instantiated, the
            // field stays null and a later call tries again.
            Object object = Class.forName("com.lenovo.safecenter.floatwindow.AccelerateSmartCleanReceiver").newInstance();
            IntentFilter screenIntentFilter = new IntentFilter();
            screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
            screenIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            sBroadcastReceiver = (BroadcastReceiver) object;
            // The screen-off, user-present and time-changed broadcasts are registered with no
            // permission requirement.
            context.registerReceiver(sBroadcastReceiver, screenIntentFilter);
            // register the broadcast for performing smart memory clean
            IntentFilter otherIntentFilter = new IntentFilter();
            otherIntentFilter.addAction("com.syteza.zhealthy.ClEAN_TASK");
            otherIntentFilter.addAction("com.lenovo.safecenter.activityswitch");
            otherIntentFilter.addAction("com.syteza.safecenter.action.data_updated");
            otherIntentFilter.addAction("com.syteza.smart_memory_clean_wakeup_apps_broadcast");
            otherIntentFilter.addAction("com.syteza.gamehelper_memory_clean_task_broadcast");
            // The clean-trigger and data-update actions are registered with a permission, so only
            // senders holding it reach the same receiver instance.
            context.registerReceiver(sBroadcastReceiver, otherIntentFilter,
                    "com.lenovo.safecenter.permission.accelerate_broadcast", null);
            
        } catch (ClassNotFoundException exception) {
            // Reflection failures are only printed; the method still returns normally.
            exception.printStackTrace();
        } catch (InstantiationException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs on a new thread and returns at once. The thread kills every running package except
     * those in list, this app's own package and processes with OOM adj at or below -14. killtype
     * is passed unchanged to forceKillApps.
     */
    public static void clearNoneWhiteListApps(Context context, List<String> list, int killtype) {
        final Context fContext = context;
        final List<String> fList = list;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PowerManager powerManager = (PowerManager) fContext
                        .getSystemService(Context.POWER_SERVICE);
                if (powerManager == null) {
                    return;
                }
                PowerManager.WakeLock wakeLock = powerManager
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "WakeLock for Midnight Clean");
                // A partial wake lock keeps the CPU running while the scan and kills happen with
                // the screen off; the finally block releases it on every exit path, the early
                // return included.
                wakeLock.acquire();
                LogUtil.w(TAG, "in clearNoneWhiteListApps Acquire wake lock!");
                try {

                    RunningAppManager manager = new RunningAppManager(fContext);
                    Map<String, RunningAppBasicBean> appList = new HashMap<String, RunningAppBasicBean>();
                    Map<String, RunningAppBasicBean> runningapps = manager
                            .getCurrentRunningAppPackages();

                    for (Map.Entry<String, RunningAppBasicBean> entry : runningapps
                            .entrySet()) {

                        boolean bIgnoreIt = false;
                        String pkg = entry.getKey();
                        RunningAppBasicBean bean = entry.getValue();
                        // The caller's list and this app's own base package are always spared.
                        if (fList.contains(pkg)
                                || pkg.equals(fContext.getBasePackageName())) {
                            bIgnoreIt = true;
                            Log.w(TAG, "Ignore important app : " + pkg);

                        } else if (bean.getOOMAdjValue() <= -14) {
                            bIgnoreIt = true;
                            Log.w(TAG,
                                    "Ignore high priority app : " + pkg
                                            + " with oomadj: "
                                            + bean.getOOMAdjValue());
                        }

                        if (!bIgnoreIt) {
                            appList.put(pkg, runningapps.get(pkg));
                        }
                    }

                    // One fixed package is always removed from the kill set here, whatever list
                    // holds.
                    if (appList.containsKey("com.tencent.mm")) {
                        Log.w(TAG, "Ignore tencent MM app at anytime");
                        appList.remove("com.tencent.mm");
                    }

                    // Nothing left to kill means no clear event and no kill call; the finally
                    // block still releases the wake lock.
                    if (appList.keySet().size() == 0) {
                        LogUtil.d(TAG, "Exit for no app need to be stoped!");
                        return;
                    }
                    // The clear event is sent with the package set before the kills are issued.
                    CommonUtils.reflectNDozeClearEvent(fContext,
                            appList.keySet());
                    LedroidRootWrapper.forceKillApps(fContext, appList, killtype);
                } finally {
                    wakeLock.release();
                    LogUtil.w(TAG, "in clearNoneWhiteListApps Release wake lock!");
                }
            }
        }).start();
    }

    /**
     * True only with root permission and a non-negative enabled count from getAutoRunEnabledCount.
     */
    public static boolean isAutoRunNeedHealthCheck(Context context) {
        boolean bhasroot = LedroidRootWrapper.hasRootPermission(context);
        if (bhasroot && getAutoRunEnabledCount(context) >= 0) {
            return true;
        }
        return false;
    }
    
    public static void stopAllExcludeNotChecked(Context context, List<String> notCheckedList) {
        stopAllExcludeNotChecked(context, notCheckedList, false);
    }

    /**
     * Kills or force-stops every running package except empty names and those in notCheckedList.
     * It returns before memory settles, because the refresh polling runs on its own thread.
     */
    public static void stopAllExcludeNotChecked(Context context, List<String> notCheckedList, boolean stopService) {
        LogUtil.d(TAG, "start stopAllExcludeNotChecked " + System.currentTimeMillis());
        RunningAppManager runningAppManager = new RunningAppManager(context);
        RecentAppManager recentAppManager = new RecentAppManager(context);
        ArrayList<RunningAppBasicBean> runningApps = runningAppManager.getRunningAppPackages();
        
        LogUtil.d(TAG, "list.size() = " + runningApps.size());
        List<String> pkglist = new ArrayList<String>();
        for (RunningAppBasicBean bean : runningApps) {
            if (TextUtils.isEmpty(bean.getPkgName())) {
                continue;
            }
            // A null notCheckedList is accepted and excludes nothing.
            if (notCheckedList != null && notCheckedList.contains(bean.getPkgName())) {
                LogUtil.d(TAG, "notCheckedList.contains bean.getPkgName " + bean.getPkgName());
                continue;
            }
            pkglist.add(bean.getPkgName());
        }

        // getLinkedPackages maps a top package to its base package. When this app's own package is
        // a top key, the base package linked to it is spared, so the task this app belongs to is
        // not stopped.
        Map<String, String> RecentApps = recentAppManager.getLinkedPackages();
        if (RecentApps.containsKey(context.getPackageName()))
        {
            LogUtil.d(TAG, "Remove based package: " + RecentApps.get(context.getPackageName()));
            pkglist.remove(RecentApps.get(context.getPackageName()));
        }
        
        // stopService chooses a force-stop through forceStopPackages; otherwise the packages go to
        // killApps. The two-argument overload passes false.
        if (stopService)
        	LedroidRootWrapper.forceStopPackages(context, pkglist, true);
        else
        	LedroidRootWrapper.killApps(context, pkglist);

        // The cache is zeroed at once, so readers see 0 apps and 0 memory until the background
        // refresh writes real values.
        updateMemoryCachedInfo(context, 0, 0);
        // Polls up to ten times, 0.5 s apart, for about five seconds in all, and stops as soon as
        // memory reaches 0. Each poll rewrites the cache through getRunningAppInfo.
        Thread wrapperThread = new Thread()
        {

            @Override
            public void run() {
                int count = 0;
                long[] values = new long[2];
                while (count < 10) {
                	values = getRunningAppInfo(context);
                	if (values[1] > 0)
                	{
                		try {
                			Thread.sleep(500);
                		} catch (InterruptedException e) {
                			e.printStackTrace();
                		}
                		
                		count ++;
                		// count*0.5 turns the poll count into elapsed seconds. Example: the fourth
                		// poll logs 2.0.
                		LogUtil.d(TAG, "Wait for " + (count*0.5) + " seconds to refresh the memory value");
                	}
                	else
                		return;
                }
                 
                LogUtil.d(TAG, "Final memory value after clean: " + values[1]);
            }
            
        };
        
        wrapperThread.start();
        
        LogUtil.d(TAG, "leave stopAllExcludeNotChecked " + System.currentTimeMillis());
    }

    public static boolean performSmartPhoneAcceleration(Context context, int cleanMode, ArrayList<String> protectGames) {
        return performSmartPhoneAcceleration(context, cleanMode, null, protectGames);
    }

    public static boolean performSmartPhoneAcceleration(Context context, int cleanMode) {
        return performSmartPhoneAcceleration(context, cleanMode, null, null);
    }

    public static boolean performSmartPhoneAcceleration(Context context, int cleanMode, String protectGame) {
        return performSmartPhoneAcceleration(context, cleanMode, protectGame, null);
    }
    
    /**
     * Each branch is keyed by cleanMode. Modes 1 to 4 start from the policy engine's recommended
     * list, mode 5 uses the game-assistant list and mode 6 the PC-mode list. Returns true only
     * when packages were handed on for killing, false on every early exit.
     */
    public static boolean performSmartPhoneAcceleration(Context context, int cleanMode, String protectGame, ArrayList<String> protectGames) {
        LogUtil.w(TAG, "start smart accelerate for mode: " + cleanMode);
        // On one specific Build.MODEL value, mode 1 runs only when used memory is at or above
        // MemoryCheckLevelWithAppFreeze. That same model and mode later go to
        // startNewSmartCleanPolicy instead of a plain kill.
        if (cleanMode == 1 && "Lenovo L71091".equals(Build.MODEL)) {
            int MemoryUsedPercent = getUsedPercentage(context);
            if (MemoryUsedPercent < MemoryCheckLevelWithAppFreeze) {
                LogUtil.w(TAG, "exit smart accelerate for mode: " + cleanMode + " for Memory Status: " + MemoryUsedPercent + "%");
                return false;
            }
        }

        boolean needRootStop = false;
        // Modes above 1 kill with false as killApps' last argument. Mode 1 either passes true or
        // takes the device-model path.
        if (cleanMode > 1)
            needRootStop = true;

        List<String> cleanedPkgs = new ArrayList<String>();
        List<Integer> cleanedPIds = new ArrayList<Integer>();
        // Modes 5 and 6 skip the policy engine, because they replace cleanedPkgs with their own
        // lists further down.
        if (cleanMode != 5 && cleanMode != 6) {
            PolicyEngineManager manager = PolicyEngineManager.getInstance(context);
            // An empty or null recommendation ends the call with false before any other filtering.
            List<AppKillItem> appList = manager.getRecommendProcessResultList(1, cleanMode);
            if (appList == null || appList.size() == 0)
                return false;
            for (AppKillItem item : appList) {
                LogUtil.w(TAG, "Not in Protect App need to clean: " + item.getPkgName());
                cleanedPkgs.add(item.getPkgName());
            }

            // If the top task was second level activity, then the base
            // pkgname mybe not be detected in need-to-clean list, but
            // toply pkgname not..
            RecentAppManager recentAppManager = new RecentAppManager(context);
            Map<String, String> RecentApps = recentAppManager.getLinkedPackages();

            // When a recent task's top package is not on the list but its base package is, the
            // base is removed. Example: a link from top T to base B with only B listed takes B
            // out, so the task that T sits on is not killed.
            for (String topkey : RecentApps.keySet()) {
                String bassPkg = RecentApps.get(topkey);
                if (!cleanedPkgs.contains(topkey)
                        &&  cleanedPkgs.contains(bassPkg)) {
                    cleanedPkgs.remove(bassPkg);
                    LogUtil.w(TAG, "Ignore foreground Apps base: " + bassPkg + " top: " + topkey);
                }
            }

        }

        // Game mode proceeds only while protectGame is still the top app. A null protectGame
        // matches only a null top package.
        if (cleanMode == 4) {
            String TopPkg = Utils.getTopAppPackage(context);
            LogUtil.d(TAG, "Top app: "+ TopPkg + " expected game: " +(TextUtils.isEmpty(protectGame) ? "protectGame is null" : protectGame));
            if (!TextUtils.equals(protectGame, TopPkg)) {
                LogUtil.w(TAG, "Exit for clean app in game mode, for top app changed, current top : " + TopPkg + " Expected game: " + protectGame);
                return false;
            }
        }
        
        // The game being protected is removed even if the policy engine listed it.
        if (cleanMode == 4 && cleanedPkgs.contains(protectGame))
        {
            LogUtil.w(TAG, "Ignore protected game : " + protectGame);
            cleanedPkgs.remove(protectGame);
        }
        
        // Mode 2 adds running, user-white-listed packages from the midnight list; one already on
        // the list is added again, not merged.
        if (cleanMode == 2) {
            List<String> midNightCleanApps = getMidnightRequiredCleanList(context);
            for (String string : midNightCleanApps) {
                LogUtil.w(TAG, "Add Midnight required clean app: " + string);
                cleanedPkgs.add(string);
            }
        }
        
        // Mode 5 throws away the engine-based list and starts from the game-assistant list, then
        // removes each entry of protectGames that appears in it.
        if (cleanMode == 5) {
            cleanedPkgs = getGameAssistantAppsCleanList(context);
            if (protectGames != null && protectGames.size() > 0) {
                for (String item : protectGames) {
                    LogUtil.d(TAG, "Game need protected : " + item);
                    if (cleanedPkgs.contains(item)) {
                        LogUtil.w(TAG, "Ignore Game app : " + item);
                        cleanedPkgs.remove(item);
                    }
                }
            }
        }

        // For every mode except 4, background games that EnhancedMemoryManageHelper reports as
        // protected are removed from the list.
        if (cleanMode != 4) {
            EnhancedMemoryManageHelper manager = new EnhancedMemoryManageHelper(context);
            List<String> games = manager.getProtectedRunningGames();
            if (games != null && games.size() > 0) {
                for (String game : games) {
                    if (cleanedPkgs.contains(game)) {
                        LogUtil.w(TAG, "Protect background running game : " + game);
                        cleanedPkgs.remove(game);
                    }
                }
            }
        }

        // This replacement runs after the running-game filter above, so for mode 6 only the
        // entries in protectGames are taken out of the fresh list.
        if (cleanMode == 6) {
            cleanedPkgs = getPCModeAppsCleanList(context);
            if (protectGames != null && protectGames.size() > 0) {
                for (String item : protectGames) {
                    LogUtil.d(TAG, "App need protected : " + item);
                    if (cleanedPkgs.contains(item)) {
                        LogUtil.w(TAG, "Ignore Protect app : " + item);
                        cleanedPkgs.remove(item);
                    }
                }
            }
            
            // Only mode 6 fills the PID list; in every other mode it stays empty for
            // killProcessList.
            cleanedPIds = getPCModeAppsPidCleanList(context);
        }
        if (cleanedPkgs.size() == 0) {
            LogUtil.w(TAG, "smart acceleate exit for no app to clean!");
            return false;
        }

        // Modes 1 and 2 run only with the screen off; a screen that is on gives false before
        // anything is killed or recorded.
        if (cleanMode <= 2) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            if (pm != null && pm.isScreenOn()) {
                LogUtil.w(TAG, "Smart acceleate exit for Screen status ON");
                return false;
            }
        }

        // The percentage is measured before the kill, while the chosen apps are still in the
        // running list. It becomes the saved-time value stored in the latest and history
        // preferences.
        updateSmartMemoryCleanStatusLatest(context,
                getAcceleratedPercent(context, cleanedPkgs, cleanMode == 2));
        // needRootStop is true for modes above 1, which always kill with false. Mode 1 on the
        // specific model goes to startNewSmartCleanPolicy, which may kill fewer packages or none.
        if (needRootStop) {
            LedroidRootWrapper.killApps(context, cleanedPkgs, false);
        } else {
            if (cleanMode == 1 && "Lenovo L71091".equals(Build.MODEL)) {
                startNewSmartCleanPolicy(context, cleanedPkgs);
            } else {
                LedroidRootWrapper.killApps(context, cleanedPkgs, true);
            }
        }
        
        // Runs for every mode. The list is non-empty only when mode 6 filled it.
        LedroidRootWrapper.killProcessList(context, cleanedPIds);

        // Stamps the smart-clean time that checkSmartCleanRunningAvailable and
        // getSmartMemoryCleanStatusShowDaytimeFlag read.
        updateSmartCleanRunningTimeFlag(context);
        return true;

    }

    public static void initAccGameList(Context context, List<String> pkgs, int type) {
        WhiteListManager whiteListManager = new WhiteListManager(context);
        whiteListManager.updateAccGameList(pkgs, type);
    }
    
    /**
     * A null or empty map is logged and ignored, so stored parameters are never cleared through
     * this call.
     */
    public static void initAccCleanParam(Context context, Map<String, Integer> params) {
        if (params == null || params.keySet().size() == 0) {
            LogUtil.w(TAG, "Invalid parameters for Accelerate clean!");
            return;
        }
        
        WhiteListManager whiteListManager = new WhiteListManager(context);
        whiteListManager.updateAccCleanParam(params);
    }
    
    public static List<String> getAccGameList(Context context, int type) {
        WhiteListManager whiteListManager = new WhiteListManager(context);
        return whiteListManager.getAccGameList(type);
    }
    
    /**
     * Blocks the calling thread for at least ten seconds because of the network sampling sleep. It
     * needs init first, since it dereferences the policy object. Candidates are built from running
     * apps, then filtered by network activity, recent usage and navigation use.
     */
    public static void performSmartPhoneAccelerationOld(Context context, int cleanMode) {
        boolean needRootStop = false;
        if (cleanMode > 1)
            needRootStop = true;
        RunningAppManager runningAppManager = new RunningAppManager(context);
        RecentAppManager recentAppManager = new RecentAppManager(context);
        
        Map<String, String> RecentApps = recentAppManager.getLinkedPackages();
        List<String> ForegroundBases = new ArrayList<String>();
        ArrayList<RunningAppBasicBean> runningApps = runningAppManager.getRunningAppPackages();
        Map<String, RunningAppBasicBean> fullRunningApps = runningAppManager.getFullRunningAppPackages();
        
        NetworkStatusMonitor netMonitor = new NetworkStatusMonitor(runningApps);
        AppsUsageStatsReader appReader = new AppsUsageStatsReader(context);
          
        LogUtil.d(TAG, "smart memory clean start cleanMode = " + cleanMode);

        List<String> bgAppList = new ArrayList<String>();
        // With this policy option on, apps whose OOM adj shows them as high priority, such as one
        // playing music in the background, are kept.
        if (getSmartMemoryCleanPolicy().isIgnoreBackgroundMusicAppsOn()) {
            int allowMinOomadj = 2;
            // The OOM adj limit is 2, or 4 when SDK_INT is above M. Example: on a newer SDK an app
            // at adj 3 is kept, while on M or older it becomes a candidate.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                allowMinOomadj = 4;
            }

            LogUtil.d(TAG, "ignore background music playing app ON priorityLimit = " + allowMinOomadj);
            for (RunningAppBasicBean bean : runningApps) {
                RunningAppBasicBean fullinfo = fullRunningApps.get(bean.getPkgName());
                if (fullinfo == null)
                    continue;
                
                // The entry is removed once used, so a package listed twice in runningApps is
                // handled only once; the second lookup finds null and is skipped.
                fullRunningApps.remove(bean.getPkgName());
                fullinfo.initOOMAdjFromPids(context);
                // The adj is read from the package's PIDs first. Only values above the limit make
                // the app a kill candidate.
                if (fullinfo.getOOMAdjValue() > allowMinOomadj) {
                    bgAppList.add(fullinfo.getPkgName());
                    LogUtil.d(TAG, "add to kill list app: " + fullinfo.getPkgName());
                } else {
                    LogUtil.d(TAG, "Ignore high priority app: " + fullinfo.getPkgName());
                    // A kept app that is a recent top package has its linked base package
                    // recorded, so that base is filtered out below.
                    if (RecentApps.containsKey(fullinfo.getPkgName())) {
                        LogUtil.d(TAG, "App with high top priority app: " + fullinfo.getPkgName());
                        ForegroundBases.add(RecentApps.get(fullinfo.getPkgName()));
                    }
                }
            }
            
            // If the top task was second level activity, then the base
            // pkgname mybe not be detected in need-to-clean list, but
            // toply pkgname not..
            if (ForegroundBases.size() > 0 && bgAppList.size() > 0)
            {
                // Rebuilds the candidate list without foreground base packages; each package is
                // tested, not only the first match.
                List<String> cleanList = new ArrayList<String>();
                for (String pkg : bgAppList) {
                    if (ForegroundBases.contains(pkg))
                    {
                        LogUtil.d(TAG, "Ignore app for high top priority app: " + pkg);
                        continue;
                    }
                    cleanList.add(pkg);
                }
                
                bgAppList = cleanList;
            }
        } else {
            LogUtil.d(TAG, "ignore background music playing app off");
            // With the option off, every running package is a candidate, with no OOM adj check.
            for (RunningAppBasicBean bean : runningApps) {
                bgAppList.add(bean.getPkgName());
            }
        }

        if (cleanMode == 2) {
            List<String> midNightCleanApps = getMidnightRequiredCleanList(context);
            for (String string : midNightCleanApps) {
                LogUtil.d(TAG, "Add Midnight required clean app: " + string);
                bgAppList.add(string);
            }
        }
        
        // Takes two network snapshots ten seconds apart so that caculateNetBitRate has a time span
        // to compute a rate; apps it reports as active are spared.
        netMonitor.snapNetStatForApps();
        
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        netMonitor.snapNetStatForApps();
        netMonitor.caculateNetBitRate();
        netMonitor.logNetSpeedForApps();
        List<String> activeApp = netMonitor.getIgnoreAppList();
        // Usage statistics are taken after the network window, so the reading reflects use up to
        // that point.
        appReader.snapAppsUsageInfo();
        
        boolean isLowPower = isBatteryInLowPowerMode(context);
        LogUtil.d(TAG, "Power status isLowPower = " + isLowPower);
        appReader.logForAppsUsageStats(bgAppList, isLowPower);
        // The hot-app list depends on the battery state; isBatteryInLowPowerMode uses the policy
        // threshold, which needs init.
        List<String> hotApps = appReader.findIgnoreApps(bgAppList, isLowPower);
        
        List<String> activeNaviList = new ArrayList<String>();
        // With the GPS option on, navigation apps that NavigationAppsUsageInfo reports are
        // excluded.
        if (getSmartMemoryCleanPolicy().isIgnoreBackgroundGPSAppsOn()) {
            NavigationAppsUsageInfo.getInstance(context).logForNavAppsInfo();
            activeNaviList = NavigationAppsUsageInfo.getInstance(context).getNavigationAppExcludedList();
        }
        
        // Mode 2 spares no recently used apps. Mode 3 with more than two hot apps keeps only the
        // first one. Example: [a, b, c] becomes [a], while [a, b] keeps both.
        if (cleanMode == 2) {
            hotApps.clear();
        } else if (cleanMode == 3 && hotApps.size() > 2) {
            hotApps = hotApps.subList(0, 1);
        }

        List<String> needtoClean = new ArrayList<String>();
        for (String app : bgAppList) {
            // A candidate survives only if it appears in none of the three exclusion lists.
            if (activeApp.contains(app) || hotApps.contains(app) || activeNaviList.contains(app)) {
                LogUtil.d(TAG, "Ignore app for network or recent use: " + app);
                continue;
            }

            // Empty package names are dropped here rather than earlier, so they never reach the
            // kill call.
            if (!TextUtils.isEmpty(app)) {
                needtoClean.add(app);
            }
        }

        if (needtoClean.size() == 0)
            return;

        // Same order as the newer method: record the estimate while the apps still run, then kill
        // with false for modes above 1 and true otherwise.
        updateSmartMemoryCleanStatusLatest(context, getAcceleratedPercent(context, needtoClean, cleanMode == 2));
        if (needRootStop) {
            LedroidRootWrapper.killApps(context, needtoClean, false);
        } else {
            LedroidRootWrapper.killApps(context, needtoClean, true);
        }

        updateSmartCleanRunningTimeFlag(context);
        return;
    }

    public static int[] stopAllRunningAppAndGetInfo(Context context) {
        return LedroidRootWrapper.killAllApp(context);
    }

    public static void stopApp(Context context, String packageName) {
        LedroidRootWrapper.killApp(context, packageName);
    }

    /**
     * init white list database
     *
     * @param context
     */
    public static synchronized void initWhiteListDatabase(Context context, boolean bTempWhiteList) {
        // Synchronized on the class monitor. The base white list is initialised before the hidden
        // list is refreshed; the temporary list is cleared only when bTempWhiteList is true.
        WhiteListManager whiteListManager = new WhiteListManager(context);
        whiteListManager.initWhiteListDatabase();
        whiteListManager.updateHiddenWhiteListDatabase();
        if (bTempWhiteList)
        {
        	whiteListManager.clearTemporaryWhiteListDatabase();
        }
    }

   /**
    * The PID is passed as a string and handed to the root wrapper unchanged.
    */
   public static void StopAppForPid(String pid) {
	   LedroidRootWrapper.stopAppForPid(pid);
   }

   /**
    * Counterpart of StopAppForPid for the same PID string.
    */
   public static void ResumeStopAppForPid(String pid) {
       LedroidRootWrapper.resumeStopAppForPid(pid);
}

   
    public static void setIsDiskSpaceMonitorEnabled(Context context, boolean isEnable) {
        AccelerateSharedPreferences.setIsDiskSpaceMonitorEnabled(context, isEnable);
    }

    public static boolean isDiskSpaceMonitorEnabled(Context context) {
        return AccelerateSharedPreferences.isDiskSpaceMonitorEnabled(context);
    }
    
    public static void setIsSmartMemoryCleanEnabled(Context context, boolean isEnable) {
        AccelerateSharedPreferences.setIsSmartMemoryCleanEnabled(context, isEnable);
    }

    public static boolean isSmartMemoryCleanEnabled(Context context) {
        return AccelerateSharedPreferences.isSmartMemoryCleanEnabled(context);
    }

    /**
     * Writes through a static method found by reflection, setIsStartDeepClean(Context, boolean),
     * while the getter below reads AccelerateSharedPreferences directly. Reflection failures are
     * printed and otherwise ignored.
     */
    public static void setStartDeepCleanActivityFlag(Context context, boolean isStartFlag) {
        try {
            Class<?> object = java.lang.Class.forName("com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface");
            Method method = object.getMethod("setIsStartDeepClean", new Class[]{Context.class, Boolean.TYPE});
            method.invoke(null, new Object[]{context, isStartFlag});

        } catch (ClassNotFoundException exception) {
            exception.printStackTrace();
        } catch (NoSuchMethodException  exception) {
            exception.printStackTrace();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessException exception) {
            exception.printStackTrace();
        } catch (InvocationTargetException exception) {
            exception.printStackTrace();
        }
    }
    public static boolean getStartDeepCleanActivityFlag(Context context) {
        return AccelerateSharedPreferences.getStartDeepCleanActivityFlag(context);
    }
    
    /**
     * Turns the release percentage into a saved-time value, stores it as the latest, and adds it
     * to the running history totals.
     */
    public static void updateSmartMemoryCleanStatusLatest(Context context, int releaseMemPercentage) {
        int savedTime = getSavedTimeByCleanPercent(context, releaseMemPercentage);
        AccelerateSharedPreferences.setLatestSmartMemoryCleanSavedTime(context, savedTime);
        updateHistorySmartMemoryCleanDataCollections(context, savedTime);
    }

    public static int getLatestSmartMemoryCleanSavedTime(Context context) {
        return AccelerateSharedPreferences.getLatestSmartMemoryCleanSavedTime(context);
    }

    /**
     * Each call raises the stored count by one and the stored saved-time total by SavedTime. Both
     * are read-then-write preference updates.
     */
    public static void updateHistorySmartMemoryCleanDataCollections(Context context, int SavedTime) {
        // update history clean count.
        AccelerateSharedPreferences.setHisotrySmartMemoryCleanCount(context,
                AccelerateSharedPreferences.getHistorySmartMemoryCleanCount(context) + 1);
        // update history saved time count.
        AccelerateSharedPreferences.setHistorySmartMemoryCleanSavedTime(context,
                AccelerateSharedPreferences.getHistorySmartMemoryCleanSavedTime(context) + SavedTime);
    }

    /**
     * Returns true at most once per five days, and only while smart clean is disabled. It shares
     * its timestamp with updateSmartCleanRunningTimeFlag, so a smart-clean run also pushes back
     * the next true.
     */
    public static boolean getSmartMemoryCleanStatusShowDaytimeFlag(Context context) {
        if (isSmartMemoryCleanEnabled(context)) {
            return false;
        }
        long preferTime = AccelerateSharedPreferences.getSmartMemoryCleanDaytimeFlag(context);
        long curTime = System.currentTimeMillis();

        // five days in milliseconds
        long intervals = 5 * 60 * 1000L * 60
                * 24;
        // A stamp of zero or less counts as never shown. That case, and any stamp five or more
        // days old, writes the current time and returns true.
        if (preferTime > 0) {
            if (curTime - preferTime < intervals) {
                return false;
            } else {
                AccelerateSharedPreferences.setSmartMemoryCleanStatusShowDaytimeFlag(
                        context, curTime);
            }
        } else {
            AccelerateSharedPreferences.setSmartMemoryCleanStatusShowDaytimeFlag(
                    context, curTime);
        }

        return true;
    }

    /**
     * Reports the smart-clean setting as 1 or 0 to analytics, at most once in any period of more
     * than seven days, judged by checkNeedUpdateLog.
     */
    public static void updateSmartCleanSettingLogStatus(Context context) {
        boolean needUpdateData = checkNeedUpdateLog(AccelerateSharedPreferences
                .getSmartMemoryCleanSettingLogDaytimeFlag(context));
        if (needUpdateData) {
            // The stamp is today's local midnight, so the seven-day check counts whole calendar
            // days and not hours.
            AccelerateSharedPreferences.setSmartMemoryCleanSettingLogDaytimeFlag(context,
                    getTodayFlag());
            ZenderenAnalyticsTracker.trackEvent("SQ_SafeCH1", "AutoSpeed", null,
            		AccelerateSharedPreferences.isSmartMemoryCleanEnabled(context) ? 1: 0);
        }
    }

    /**
     * Returns today's local midnight in epoch milliseconds. Re-setting DAY_OF_YEAR to its own
     * value leaves the date unchanged; only the time fields are cleared.
     */
    private static long getTodayFlag()
    {
    	/** 
         * 先把Calendar类的实例日期设置成此刻的时间日期， 
         */  
        Calendar cal = Calendar.getInstance();  
        int today = cal.get(Calendar.DAY_OF_YEAR);  
        cal.set(Calendar.DAY_OF_YEAR, today);  
          
        cal.set(Calendar.HOUR_OF_DAY, 0);  
        cal.set(Calendar.MINUTE, 0);  
        cal.set(Calendar.SECOND, 0);  
        cal.set(Calendar.MILLISECOND, 0);  
          
        return cal.getTimeInMillis();
    }
    
    /**
     * Returns local time DayCount days from today at the given hour, with minutes, seconds and
     * milliseconds zeroed. Calendar's default lenient handling carries a day past the year's end
     * into the next year.
     */
    private static long getFutureTimeFlag(int DayCount, int hours)
    {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        // Example: on the last day of a year, today+1 rolls over to January 1 of the next year.
        cal.set(Calendar.DAY_OF_YEAR, today+DayCount);

        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }
    
    /**
     * Days are counted by day-of-year, carried across year boundaries. A stamp on day 100 gives
     * true from day 108 on. A stamp later than today gives a negative gap, and so false.
     */
    private static boolean checkNeedUpdateLog(long preferFlag){
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        int thisYear = cal.get(Calendar.YEAR);
        
        cal.setTimeInMillis(preferFlag);
        int prevday =  cal.get(Calendar.DAY_OF_YEAR);
        // Each earlier year subtracts that year's full length from prevday, making it an offset
        // from January 1 of the current year. Example: day 364 of a 365-day year becomes -1; today
        // being day 7 then gives a gap of 8.
        while (cal.get(Calendar.YEAR) < thisYear) {
            prevday -= cal.getActualMaximum(Calendar.DAY_OF_YEAR);
            cal.add(Calendar.YEAR, 1);
        }
        
        int remainday = today - prevday;
        if (remainday > 7) {
            return true;
        } else {
            return false;
        }
        
    }
    
    public static int getUsedPercentage(Context context)
    {
    	return SystemMemory.getUsedPercentage(context);
    }

    public static void CheckSafeCenterSDKDataUpdate(Context context)
    {
        WhiteListManager whiteListManager = new WhiteListManager(context);
        whiteListManager.updateHiddenWhiteListDatabase();
    }

    /**
     * Reads the last battery status broadcast and returns level/scale as a fraction, not a
     * percentage. Example: level 50 with scale 100 gives 0.5.
     */
    private static float getBatteryLeftPercentage(Context context) {
        // With a null receiver, registerReceiver just returns the current sticky
        // ACTION_BATTERY_CHANGED intent; nothing stays registered.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float batteryleftpercent = ((float)level / (float)scale);
        return batteryleftpercent;
    }
    
    public static boolean isBatteryInLowPowerMode(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);  
        // Charging or full always counts as not low power, whatever the level.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || 
                              status == BatteryManager.BATTERY_STATUS_FULL; 
        if (isCharging) {
            return false;
        }

        float pecentLeft = (float) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                / batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The policy threshold is compared with the same 0-to-1 fraction. Example: a threshold of
        // 0.2 treats level 15 of 100 as low power. The policy must already exist, so init has to
        // have run.
        float LowPower = mSmartMemoryCleanPolicy.getLowPowerBatteryLeftValue();
        
        if (pecentLeft <=  LowPower)
            return true;
        return false;
    }
    
    /**
     * Scales the release percentage by a constant and by the remaining battery fraction, then
     * clamps the result to the range 1 to 60.
     */
    public static int getSavedTimeByCleanPercent(Context context, int releaseMemPercentage) {

        float batteryleftpercent = getBatteryLeftPercentage(context);

        final double batterybaseline = 1.87;
        // Example: 10% released at half battery gives 10 × 1.87 × 0.5 = 9.35, truncated to 9. 40%
        // at full battery gives 74.8, capped at 60. A result of 0 or less becomes 1.
        int res = (int)(releaseMemPercentage * batterybaseline * batteryleftpercent);
        if (res > 60)
            res = 60;
        if (res <= 0)
            res = 1;

        return res;
    }

    public static SmartMemoryCleanPolicy getSmartMemoryCleanPolicy() {
        return mSmartMemoryCleanPolicy;
    }
    
    /**
     * Allows a manual clean only if the last stamp is at least two seconds away. The absolute
     * value means a stamp slightly in the future, for example after the clock moved back, also
     * blocks.
     */
    public static boolean checkManualCleanAvailable(Context context) {
        long prevCleanTime = AccelerateSharedPreferences.getMemoryCleanManualRunningTimeFlag(context);
        long nowTime = System.currentTimeMillis();
        
        long diff = Math.abs(nowTime - prevCleanTime);
        if (diff < 2000L) {
            return false;
        }
        return true;
    }
    
    public static void updateManualCleanTimeFlag(Context context) {
        AccelerateSharedPreferences.setMemoryCleanManualRunningTimeFlag(context, System.currentTimeMillis());
    }
    
    /**
     * Both the manual-clean stamp and the smart-clean stamp must be at least the policy interval
     * away from now. Example: a 30-minute interval requires both to be 1,800,000 ms or more in the
     * past or future.
     */
    public static boolean checkSmartCleanRunningAvailable(Context context) {
        long prevCleanTime = AccelerateSharedPreferences.getMemoryCleanManualRunningTimeFlag(context);
        long nowTime = System.currentTimeMillis();
        
        long diff = Math.abs(nowTime - prevCleanTime);
        if (diff < getSmartMemoryCleanPolicy().getAllowedIntervalTimeCheckInMinutes() * 60L * 1000L) {
            return false;
        }

        // The second check reads the same stamp that updateSmartCleanRunningTimeFlag writes and
        // that the show-daytime check also rewrites.
        prevCleanTime = AccelerateSharedPreferences.getSmartMemoryCleanDaytimeFlag(context);
        diff = Math.abs(nowTime - prevCleanTime);
        if (diff < getSmartMemoryCleanPolicy().getAllowedIntervalTimeCheckInMinutes() * 60L * 1000L) {
            return false;
        }

        return true;
    }
    
    public static void updateSmartCleanRunningTimeFlag(Context context) {
        AccelerateSharedPreferences.setSmartMemoryCleanDaytimeFlag(context, System.currentTimeMillis());
    }
    
    public static void updateNavigationAppInfo(Context context, String pkg, long duration)
    {
        NavigationAppsUsageInfo.getInstance(context).updateNavigationAppInfo(pkg, duration);
    }
    
    /**
     * Stored as "appCount,memory" in one string; getMemoryCachedInfo parses it back in that order.
     */
    public static void updateMemoryCachedInfo(Context context, long appCount, long memory)
    {
        AccelerateSharedPreferences.setMemoryAppInfoString(context, appCount + "," +memory);
    }
    
    public static long[] getMemoryCachedInfo(Context context)
    {
        long[] values = new long[2];
        String value = AccelerateSharedPreferences.getMemoryAppInfoString(context);
        // A missing or empty string gives {0, 0}.
        if (TextUtils.isEmpty(value))
        {
            return values;
        }
        
        // Expects exactly the two comma-separated longs written by updateMemoryCachedInfo; element
        // 0 is the count and element 1 the memory.
        String[] valueStrings = value.split(",");
        values[0] = Long.parseLong(valueStrings[0]);
        values[1] = Long.parseLong(valueStrings[1]);
        return values;
    }
    
    /**
     * Returns the stored intercept total; with clean true the stored value is reset to 0 after the
     * read, so the caller gets the total that was cleared.
     */
    public static long getAutoRunInterceptCount(Context context, boolean clean) {
        long count = com.lenovo.performance.autorun.utils.Utils.getAutoRunINterceptTotal(context);
        if (clean)
            com.lenovo.performance.autorun.utils.Utils.setAutoRunInterceptTotal(context, 0);
        return count;
    }
   
   /**
    * Read-then-reset like getAutoRunInterceptCount, for the history clean count.
    */
   public static long getHistorySmartCleanCount(Context context, boolean clean)
   {
       long count = AccelerateSharedPreferences.getHistorySmartMemoryCleanCount(context);
       if (clean)
           AccelerateSharedPreferences.setHisotrySmartMemoryCleanCount(context, 0);
            return count;
   }
   
   /**
    * Same read-then-reset pattern for the history saved-time total.
    */
   public static long getHistorySmartCleanSavedTime(Context context, boolean clean)
   {
       long count = AccelerateSharedPreferences.getHistorySmartMemoryCleanSavedTime(context);
       if (clean)
           AccelerateSharedPreferences.setHistorySmartMemoryCleanSavedTime(context, 0);
       return count;
   }
   
   /**
    * Copies the user white list and the smart-clean setting into the backup database, then closes
    * the helper.
    */
   public static void backupUserDataForAccelerate(Context context) {
       WhiteListManager whiteListManager = new WhiteListManager(context);
       ArrayList<String> userWhiteApps = whiteListManager.getUserWhiteList();

       AccelerateBackupRestoreDatabaseHelper databaseHelper = new AccelerateBackupRestoreDatabaseHelper(context);
       databaseHelper.makeBackupForUserProtectedAppList(userWhiteApps);
       databaseHelper.makeBackupForUserSetingOnSmartClean(isSmartMemoryCleanEnabled(context));
       databaseHelper.close();
   }
   
   /**
    * Restores each backed-up app with white-list status 1, then restores the smart-clean setting;
    * the helper is closed only after both reads.
    */
   public static void restoreUserDataForAccelerate(Context context) {
       AccelerateBackupRestoreDatabaseHelper databaseHelper = new AccelerateBackupRestoreDatabaseHelper(context);
       List<String> userWhiteApps = databaseHelper.getUserProtectedAppList();
       
       WhiteListManager whiteListManager = new WhiteListManager(context);
       HashMap<String, int[]> map = new HashMap<String, int[]>();
       for (String string : userWhiteApps) {
           map.put(string, new int[]{1});
       }
       whiteListManager.updateWhiteListDatabase(map);
       
       boolean setting = databaseHelper.getUserSettingOnSmartClean();
       setIsSmartMemoryCleanEnabled(context, setting);
       databaseHelper.close();
   }
   
   /**
    * Every running package except those that RunningAppManager says to ignore for game-assistant
    * clean and the current top package, so the app in front is never on the list.
    */
   public static List<String> getGameAssistantAppsCleanList(Context context) {
       List<String> cleanedPkgs = new ArrayList<String>();
       RunningAppManager runningAppManager = new RunningAppManager(context);
       ArrayList<RunningAppBasicBean> runningapps = runningAppManager.getRunningAppPackages(true);
       String TopApp = runningAppManager.getTopPackage();
       for (RunningAppBasicBean bean : runningapps) {
           if (runningAppManager.checkAppIgnoreForGameAssistantClean(bean.getPkgName())) {
               LogUtil.w(TAG, "App to be ignored for Game assistant clean request " + bean.getPkgName());
               continue;
           } else if (!TextUtils.isEmpty(TopApp) && TopApp.equals(bean.getPkgName())) {
               LogUtil.w(TAG, "Top App to be ignored for Game assistant clean request " + bean.getPkgName());
               continue;
           }

           LogUtil.w(TAG, "App to be cleaned for Game assistant clean request " + bean.getPkgName());
           cleanedPkgs.add(bean.getPkgName());
       }

       return cleanedPkgs;
   }
   
   
   /**
    * Every running package except those that RunningAppManager says to ignore for PC-mode clean.
    */
   public static List<String> getPCModeAppsCleanList(Context context) {
       List<String> cleanedPkgs = new ArrayList<String>();
       RunningAppManager runningAppManager = new RunningAppManager(context);
       ArrayList<RunningAppBasicBean> runningapps = runningAppManager.getRunningAppPackages(true);

       for (RunningAppBasicBean bean : runningapps) {
           if (runningAppManager.checkAppIgnoreForPCModeAppsClean(bean.getPkgName())) {
               LogUtil.w(TAG, "App to be ignored for PCMode clean request " + bean.getPkgName());
               continue;
           } 

           LogUtil.w(TAG, "App to be cleaned for PCMode clean request " + bean.getPkgName());
           cleanedPkgs.add(bean.getPkgName());
       }

       // One fixed package is always appended, whether or not it is running or already on the
       // list.
       cleanedPkgs.add("com.syteza.camera");

       return cleanedPkgs;
  }
   
   /**
    * Returns the running PIDs of one fixed package; mode 6 of performSmartPhoneAcceleration kills
    * them by PID.
    */
   public static List<Integer> getPCModeAppsPidCleanList(Context context) {
       List<Integer> cleanList = new ArrayList<Integer>();
       RunningAppManager runningAppManager = new RunningAppManager(context);
       List<String> pkgs = new ArrayList<String>();
       String sougoAppPkg = "com.sohu.inputmethod.sogou.oem";
       pkgs.add(sougoAppPkg);

       cleanList = runningAppManager.getRunningAppPIds(pkgs);
       return cleanList;
   }
   
   /**
    * Builds the intersection of running, user-white-listed and midnight-listed packages, minus
    * those allowed to auto-run.
    */
   public static List<String> getMidnightRequiredCleanList(Context context) {
       List<String> list = new ArrayList<String>();

       RunningAppManager runningAppManager = new RunningAppManager(context);
       ArrayList<RunningAppBasicBean> runningapps = runningAppManager.getRunningAppPackages(true);
       WhiteListManager whiteListManager = new WhiteListManager(context);
       ArrayList<String> whitelist = whiteListManager.getUserWhiteList();
       
       List<String> runnableapps = getAutoRunnableList(context);
       List<String> midNightCleanApps = DemandAppManager.getSmartCleanMidnightRequiredCleanList(context);
       
       // All three conditions must hold; a package that is white-listed and midnight-listed but
       // auto-runnable is kept off the list.
       for (RunningAppBasicBean bean : runningapps) {
           if (whitelist.contains(bean.getPkgName()) 
                   && midNightCleanApps.contains(bean.getPkgName()) 
                   && !runnableapps.contains(bean.getPkgName()))
           {
               list.add(bean.getPkgName());
           }
       }
       return list;
   }
   
   public static void updateSmartCleanRunningAppsInfo(Context context, String info) {
       AccelerateSharedPreferences.setRunningProtectedAppsString(context, info);
   }
   
   public static String getSmartCleanRunningAppsInfo(Context context) {
       return AccelerateSharedPreferences.getRunningProtectedAppsString(context);
   }
   
   /**
    * Lists packages allowed to auto-run: those with the flag bit below, plus those whose state is
    * 1. A null data map gives an empty list.
    */
   public static List<String> getAutoRunnableList(Context context) {
       List<String> runnableapps = new ArrayList<String>();
       AutoRunStoreData autoRunStoreData = AutoRunStoreData.getInstance(context);
       HashMap<String, AutoRunDbItem> maps = autoRunStoreData.getAutoRunManagerData();
       if (maps == null)
           return runnableapps;
       
       for (Map.Entry<String, AutoRunDbItem> entry : maps.entrySet()) {
           AutoRunDbItem item = entry.getValue();
           if (item == null )
               continue;
           // prebuilt apps flagged as self-starting
           if ( (item.getAttrs() & 0x20000000) == 0x20000000) {
               runnableapps.add(item.getPkg());
               continue;
           }
           
           // Only state 1 counts as enabled; any other value leaves the package out unless the
           // flag bit matched.
           if (item.getState() == 1) {
               runnableapps.add(item.getPkg());
           }
       }
       return runnableapps;
   }
   
   /**
    * Hands the package straight to EnhancedMemoryManageHelper.performMemoryOptimize.
    */
   public static void enhanceMemoryOptimize(Context context, String pkg)
   {
       String model = Build.MODEL;
       LogUtil.w(TAG, "Enhanced Memory policy start!");
       EnhancedMemoryManageHelper memoryHelper = new EnhancedMemoryManageHelper(context);
       memoryHelper.performMemoryOptimize(pkg);
   }
   
   /**
    * Below 80% used memory this returns at once. Otherwise it starts a thread that records the
    * high-memory state and uploads finished records.
    */
   public static void checkIfNeedUploadMemoryStatus(Context context) {
       final int percentage = SystemMemory.getUsedPercentage(context);
       LogUtil.d(TAG, "Memory used " + percentage + "%");
       if (percentage < 80) {
           LogUtil.d(TAG, "No need recording memory status for used " + percentage + "%");
           return;
       }
       
       new Thread(new Runnable() {
           @Override
           public void run() {
               // The thread holds the class monitor, so two uploads never run together and the
               // work does not overlap getRunningAppInfo's cache update.
               synchronized (AccelerateInterface.class) {
                   LogUtil.d(TAG, "checkIfNeedUploadMemoryStatus thread start!");
                   AppStuckRecordManager appStuckRecordManager = new AppStuckRecordManager(context);
                   RunningAppManager runningAppManager = new RunningAppManager(context);
                   
                   // When no high-memory state is already in progress, a new record is inserted
                   // with the top memory-using processes; otherwise no new record is added.
                   Boolean bIsHighUsedMemory = appStuckRecordManager.checkHighUsedMemoryStatus(percentage);
                   if (!bIsHighUsedMemory) {
                       LogUtil.w(TAG, "Need Add New Memory status record!");
                       String topProcInfo = runningAppManager.checkTopMemoryUsedProcessInfo();
                       appStuckRecordManager.insertNewMemoryStatusRecord(percentage, topProcInfo);
                   } else {
                       LogUtil.w(TAG, "Update existing Memory status record by duration!");
                   }
               
                   long now = System.currentTimeMillis();
                   // records that ended less than 15 minutes ago are kept for later
                   for (AppStuckDBTables.MemoryStatusDBItem record : appStuckRecordManager.fetchAllMemoryStatusRecords()) {
                       // A record is uploaded only once its end, start plus duration, is more than
                       // 900,000 ms ago. Example: start 8,000,000 and duration 500,000 end at
                       // 8,500,000; at now 10,000,000 the cut-off is 9,100,000, so it uploads.
                       if (now - 900000L <= record.mStartPoint + record.mDuration) {
                           LogUtil.w(TAG, " Very new memory status record: " + record.toString());
                           continue;
                       }
                       LogUtil.w(TAG, "Upload Memory status record " + record.toString());
                       appStuckRecordManager.uploadMemoryStatusToServer(record.mPercentage, record.mStartPoint, record.mDuration, record.mDetailInfo);
                       // Each record is deleted right after its upload, so the next pass does not
                       // send it again.
                       appStuckRecordManager.deleteMemoryStatusById(record.mID);
                   }
                   LogUtil.d(TAG, "checkIfNeedUploadMemoryStatus thread finished!");
               }
           }
       })
       .start();
   }
   
   /**
    * Runs synchronously on the caller's thread; init calls it with bootType 1.
    */
   public static void uploadStartMemoryStatusToServer(Context context,  int bootType)
   {
       final int percentage = SystemMemory.getUsedPercentage(context);
       AppStuckRecordManager appStuckRecordManager = new AppStuckRecordManager(context);
       RunningAppManager runningAppManager = new RunningAppManager(context);
       
       String topProcInfo = runningAppManager.checkTopMemoryUsedProcessInfo();
       appStuckRecordManager.uploadStartMemoryStatusToServer(percentage, topProcInfo, bootType);
   }
   
   /**
    * Scales every default minfree value by a factor chosen from device RAM in megabytes and writes
    * them back with the default adj values.
    */
   private static void resetMinfreeParameters() {
       long totalRam = SystemMemory.getDeviceRAM();
       LogUtil.d(TAG, "Device RAM: " + totalRam + "MB");
       if (totalRam <= 0) {
           LogUtil.w(TAG, "set minfree fail for invalid RAM value!");
           return;
       }
       // The factor is 3 above 7168 MB, 2 above 2048 MB and 1 at or below 2048 MB. Example: 4096
       // MB is above 3072, giving 2.
       int adjustFactor = 3;
       if (totalRam > 1024*11) {
          adjustFactor = 3;
       } else if (totalRam > 1024*7) {
           adjustFactor = 3;
       } else if (totalRam > 1024*5) {
           adjustFactor = 2;
       } else if (totalRam > 1024*3) {
           adjustFactor = 2;
       } else if (totalRam > 1024*2) {
           adjustFactor = 2;
       } else {
           adjustFactor = 1;
       }

       LogUtil.d(TAG, "Adjust factor for minfree : " + adjustFactor);
       int[] minfrees = new int[LedroidRootWrapper.mDefaultMinfree.length];
       for (int index = 0; index < LedroidRootWrapper.mDefaultMinfree.length; index ++) {
           minfrees[index] = LedroidRootWrapper.mDefaultMinfree[index] * adjustFactor;
       }
       
       // The adj array and the scaled minfree array have matching lengths, because the loop above
       // sizes minfrees from mDefaultMinfree.
       LedroidRootWrapper.updateLmkParameters(LedroidRootWrapper.mDefaultAdj, minfrees);
   }
   
   /**
    * Returns the used-memory percentage, the cleanable percentage and the launcher app count for a
    * card view.
    */
   public static Bundle getMemoryInfoForCardView(Context context)
   {
       Bundle bundle = new Bundle();
       SystemMemory mem = new SystemMemory();
       long totalRam = mem.getDeviceRAM();
       // A RAM reading of 0 or less falls back to 2048 MB, so the division below never divides by
       // zero.
       if (totalRam <= 0)
           totalRam = 2048;
       
       RunningAppManager runningAppManager = new RunningAppManager(context);
       List<RunningAppItem> runningAppItems = runningAppManager.getRunningAppItemOnlyInLauncher();
       long cleanableMemory = 0;
       for(RunningAppItem item : runningAppItems) {
           cleanableMemory += item.getMemorySize();
       }
       // Integer division truncates at every step, and unlike getAcceleratedPercent there is no
       // round-up to 1. Example: 700,000,000 bytes gives 667 MB, then 66,700 / 4096 = 16.
       int cleanable = (int)(cleanableMemory/1024/1024*100/totalRam);
       
       bundle.putInt("memoryused", SystemMemory.getUsedPercentage(context));
       bundle.putInt("memorycleanable", cleanable);
       bundle.putInt("running_app_count", runningAppItems.size());
       return bundle;
   }
   
   /**
    * Always reports success, because stopAllExcludeNotChecked returns no result and its memory
    * refresh continues on its own thread.
    */
   public static Bundle startMeoryCleanForCardView(Context context)
   {
       Bundle bundle = new Bundle();
       List<String> notCheckedList = new ArrayList<String>();
       notCheckedList.add("com.syteza.launchersdk");
       // The two-argument overload kills instead of force-stopping, sparing only the one fixed
       // package added above.
       stopAllExcludeNotChecked(context, notCheckedList);
       
       bundle.putString("result", "success");
       return bundle;
   }
   
   /**
    * Registers one observer for the two PC-mode settings keys, with notifyForDescendants set to
    * false, so only those exact URIs trigger it.
    */
   private static void registerPCModeObserver(Context context){
       mPCModeObserver=new PCModeObserver(context,null);
       LogUtil.d(TAG, "Uri for PC mode " + Settings.System.getUriFor("zui_pc_mode"));
       context.getContentResolver().registerContentObserver(Settings.System.getUriFor(PCModeObserver.KEY_SETTINGS_PC_MODE),
    false, mPCModeObserver);
       context.getContentResolver().registerContentObserver(Settings.System.getUriFor(PCModeObserver.KEY_SETTINGS_PC_MODE_ANIMATION_COMPLETED),
    false, mPCModeObserver);
   }
    
    /**
     * Kills only enough of needKillPkgs to bring memory use back under
     * MemoryCheckLevelWithAppFreeze, picking packages by usage order and each one's memory.
     */
    private static void startNewSmartCleanPolicy(Context context, List<String> needKillPkgs) {
        if (needKillPkgs == null || needKillPkgs.size() == 0) {
            LogUtil.w(TAG, "startNewSmartCleanPolicy exit for empty clean list!");
            return;
        }

        int memoryCheckLevel = MemoryCheckLevelWithAppFreeze;
        int MemoryUsedPercent = getUsedPercentage(context);
        // Below the threshold nothing is killed, even with a non-empty list.
        if (MemoryUsedPercent < memoryCheckLevel) {
            return;
        }
        
        List<String> cleanedPkgs = new ArrayList<String>();
        long deviceRAM = SystemMemory.getDeviceRAM();
        // Target megabytes: RAM × (used − level + 1) / 100. Example: 4096 MB at 80% used with
        // level 75 gives 4096 × 6 / 100 = 245 MB.
        long targetCleanedMemory = deviceRAM * (MemoryUsedPercent - memoryCheckLevel + 1)/100;
        long cleanedMemory = 0;
        RunningAppManager runningAppManager = new RunningAppManager(context);
        UsageStatsHelper usageStatsHelper = new UsageStatsHelper(context);
       
        Map<String, Long> appMemoryUsedList = runningAppManager.getRunningAppMemoryInfo();
       
        List<UsageStatsHelper.UsageStatsItem> appslist = usageStatsHelper.getAppUsageStats();
        // Only usage entries for packages in needKillPkgs stay, and they are ordered by last use
        // before the walk below.
        usageStatsHelper.filterByRunningPacakgesKeepTime(appslist, needKillPkgs);
        usageStatsHelper.sortByLastUsed(appslist);
       
        if (appslist.size() <= 0) {
            LogUtil.w(TAG, "startNewSmartCleanPolicy exit for empty clean list!");
            return;
        }
 
        // Walks from the last entry toward the front and stops before index 0; packages with no
        // memory reading are skipped and not counted.
        for (int idx = appslist.size() - 1; idx > 0; idx--) {
            String pkg = appslist.get(idx).mPkgName;
            if (appMemoryUsedList.get(pkg) != null) {
                LogUtil.d(TAG, "startNewSmartCleanPolicy Add to clean list: " + pkg + " Memory Used: " + appMemoryUsedList.get(pkg) + " MB");
                cleanedMemory +=  appMemoryUsedList.get(pkg);
                cleanedPkgs.add(pkg);
                // The package that pushes the sum past the target is still included, so slightly
                // more than the target may be freed.
                if (cleanedMemory > targetCleanedMemory) {
                    LogUtil.d(TAG, "startNewSmartCleanPolicy Target : " + targetCleanedMemory + "MB Current Clean : " + cleanedMemory + "MB");
                    break;
                }
            }
        }
 
        LogUtil.d(TAG, "startNewSmartCleanPolicy clean start!");
        LedroidRootWrapper.killApps(context, cleanedPkgs, true);
    }
}
