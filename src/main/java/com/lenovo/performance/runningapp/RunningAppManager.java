/*
 * Lists running app processes through ActivityManager and decides which packages a memory cleaner
 * may stop, attaching memory use and display data. getFullRunningAppPackages groups processes by
 * package and filters them with isManage; getRunningAppPackages also drops packages with a
 * negative OOM adj and their linked base packages; getRunningAppOnlyInLauncherWithMem keeps
 * launcher apps and adds PSS from one batched query; getRunningAppItemOnlyInLauncher turns those
 * into labelled, pre-checked items. The scans refresh mAppsInLaunchers and mUserWhiteList, which
 * isManage reads, so isManage needs a scan to run first. mRecentTaskList is set just before
 * checkLenovoSpecialPkgs reads it, and mScanContinue lets cancelScan stop item building. Other
 * helpers find pids by package, UI processes of multi-process apps, a top-memory JSON report,
 * fixed keep lists and the top task's package.
 */
package com.lenovo.performance.runningapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Debug;

import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.util.Utils;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.zenderen.utils.log.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no background thread of its own; every query reads the live process list at call time, so
 * results change between calls.
 */
public class RunningAppManager {
    private static final String TAG = "FMSC::RunningAppManager";
    private final Context mContext;
    /**
     * Used for all process, memory and task queries; getRunningServiceInfo alone fetches its own
     * instance from the Context it is passed.
     */
    private final ActivityManager mActivityManager;
    /**
     * Filled lazily on the first isManage call and kept for the object's lifetime; later changes
     * to the source list are not seen.
     */
    private ArrayList<String> mHighLevelWhiteList;
    /**
     * Also filled lazily and cached like mHighLevelWhiteList; isManage checks it before any other
     * rule, so a package here is never managed.
     */
    private List<String> mHiddenWhiteList;
    /**
     * Replaced on each full scan and by getRunningAppListWithIcon; isManage and the launcher flag
     * both read it, so it must be set before either runs.
     */
    private ArrayList<String> mAppsInLaunchers;
    private RecentAppManager mRecentAppManager;
    /**
     * True when this app itself carries FLAG_SYSTEM; checkLenovoSpecialPkgs only restricts the two
     * special packages in that case.
     */
    private boolean mIsSystemApp;
    /**
     * Cleared by cancelScan and set back to true at the start of getRunningAppItemOnlyInLauncher,
     * so a cancel only affects a scan already in progress.
     */
    private boolean mScanContinue = true;
    /**
     * Set inside getRunningAppOnlyInLauncherWithMem right before checkLenovoSpecialPkgs reads it;
     * it stays null until that method first runs.
     */
    private List<String> mRecentTaskList;
    public RunningAppManager(Context context) {
        mContext = context;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mRecentAppManager = new RecentAppManager(context);
        // Masking with FLAG_SYSTEM and comparing to it is true only when that one bit is set,
        // whatever other flags exist.
        mIsSystemApp = (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM)
            == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Only the item-building loop in getRunningAppItemOnlyInLauncher checks this flag; the other
     * scans run to the end regardless.
     */
    public void cancelScan() {
        mScanContinue = false;
    }

    /**
     * Returns the names from getRunningAppPackages in its order, so the OOM adj and linked-package
     * filtering already applies.
     */
    public ArrayList<String> getRunningApp() {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningApp()...start");
        ArrayList<RunningAppBasicBean> processList = getRunningAppPackages();
        ArrayList<String> pkgList = new ArrayList<String>();
        for (RunningAppBasicBean item : processList) {
            pkgList.add(item.getPkgName());
        }
        return pkgList;
    }

    /**
     * Builds UI items from getRunningAppOnlyInLauncherWithMem; items whose info or icon cannot be
     * loaded are left out, so the result can be shorter than the input.
     */
    public ArrayList<RunningAppItem> getRunningAppItemOnlyInLauncher() {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppItemOnlyInLauncher()...start");
        // Reset first so that a cancel from an earlier scan does not end this one at once.
        mScanContinue = true;
        ArrayList<RunningAppItem> processItemList = new ArrayList<RunningAppItem>();

        ArrayList<RunningAppWithMemBean> processList = getRunningAppOnlyInLauncherWithMem();

        PackageManager pm = mContext.getPackageManager();
        if (processList == null) {
            LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppItemOnlyInLauncher()...end");
            return processItemList;
        }
        for (RunningAppWithMemBean process : processList) {
            // Checked once per package; the items already built are still returned when the loop
            // stops early.
            if (!mScanContinue) {
                break;
            }
            try {
                ApplicationInfo appinfo = pm.getApplicationInfo(
                        process.getPkgName(), 0);
                String appName = appinfo.loadLabel(pm) + "";
                // The bitmap is read back with get() on the next line right after creation, so the
                // item receives the icon as drawn.
                SoftReference<Bitmap> icon = new SoftReference<>(Utils
                        .drawableToBitmap(appinfo.loadIcon(pm)));
                // Keeps only the FLAG_SYSTEM bit: the item gets that bit's value for system apps
                // and 0 for others.
                int flag = appinfo.flags & ApplicationInfo.FLAG_SYSTEM;
                RunningAppItem item = new RunningAppItem(
                        process.getPkgName(), process.getMem(), flag);
                item.setLableAndIcon(appName, icon.get());
                // Every returned item starts checked, so by default all listed apps are selected
                // for cleaning.
                item.setChecked(true);
                processItemList.add(item);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString());
                // When the lookup for the current user fails, it is retried through
                // getApplicationInfoAsUser with user id 999 before the package is given up.
                try {
                    ApplicationInfo appinfo = pm
                            .getApplicationInfoAsUser(process.getPkgName(), 0, 999);
                    String appName = "" + appinfo.loadLabel(pm);
                    SoftReference<Bitmap> icon = new SoftReference<Bitmap>(
                            Utils.drawableToBitmap(appinfo.loadIcon(pm)));
                    int flag = appinfo.flags & ApplicationInfo.FLAG_SYSTEM;
                    RunningAppItem item = new RunningAppItem(process.getPkgName(), process.getMem(), flag);
                    item.setLableAndIcon(appName, icon.get());
                    item.setChecked(true);
                    processItemList.add(item);
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                } catch (Exception ex) {
                    LogUtil.w(TAG, ex.toString());
                }
            }
        }
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppItemOnlyInLauncher()...end");
        return processItemList;
    }

    /*
     * 获取已加载的后台进程(带PID)
     */
    public ArrayList<RunningAppItem> getRunningAppListWithIcon() {
        // Maps package name to its item so a package shared by several processes yields one item.
        HashMap<String, RunningAppItem> processInfoMap = new HashMap<String, RunningAppItem>();
        ArrayList<RunningAppItem> processList = new ArrayList<RunningAppItem>();

        PackageManager pm = mContext.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList = mActivityManager
                .getRunningAppProcesses();
        if (allProcessInfoList == null) {
            return new ArrayList<>();
        }

        mAppsInLaunchers = AppCategory
                .getInstalledAppInLauncher(mContext);
        WhiteListManager whiteListManager = new WhiteListManager(mContext);
        // Refreshed here because isManage below reads mUserWhiteList and mAppsInLaunchers.
        mUserWhiteList = whiteListManager.getUserWhiteList();

        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            // 100 is ActivityManager.IMPORTANCE_FOREGROUND; processes at that importance or any
            // lower value are not offered for cleaning.
            if (runningAppProcessInfo.importance <= 100) {
                // 如果进程的重要性较高（在100以内），我们认为在清理时需要跳过该进程
                continue;
            }

            String[] pkgs = runningAppProcessInfo.pkgList;
            for (int k = 0; k < pkgs.length; k++) {
                String pkgName = pkgs[k];

                if (!isManage(pkgName)) {
                    continue;
                }

                if (!mAppsInLaunchers.contains(pkgName)) {
                    continue;
                }

                try {
                    // 如果清理的进程不在apk列表里，那么该进程可能是系统核心进程，需要跳过该进程
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName, 0);

                    LogUtil.d("aaa","pkgName = " + pkgName);
                    RunningAppItem item = processInfoMap.get(pkgName);
                    // Only the first process seen for a package creates the item, so the item gets
                    // that process's pid and later processes of the same package add none.
                    if (item == null) {
                        item = new RunningAppItem(pkgName);
                        item.setChecked(true);
                        item.setPids(runningAppProcessInfo.pid);
                        processInfoMap.put(pkgName, item);
                        processList.add(item);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 如果清理的进程不在apk列表里，那么该进程可能是系统核心进程，需要跳过该进程
                    e.printStackTrace();
                    continue;
                }
            }
        }
        return processList;
    }

    /**
     * Same path as getRunningApp, but keeps only packages flagged as present in the launcher when
     * the full scan built them.
     */
    public ArrayList<String> getRunningAppOnlyInLauncher() {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppOnlyInLauncher()...start");
        ArrayList<RunningAppBasicBean> processList = getRunningAppPackages();
        ArrayList<String> pkgList = new ArrayList<String>();
        for (RunningAppBasicBean runningAppWithMemBean : processList) {
            if (runningAppWithMemBean.getFlagInLauncher() == 1) {
                pkgList.add(runningAppWithMemBean.getPkgName());
            }
        }
        return pkgList;
    }

    public ArrayList<RunningAppWithMemBean> getRunningAppOnlyInLauncherWithMem() {
        return getRunningAppOnlyInLauncherWithMem(false);
    }

    /**
     * Converts bytes to whole megabytes with integer division: 52,428,800 bytes becomes 50, and
     * anything under 1,048,576 bytes becomes 0.
     */
    public Map<String, Long> getRunningAppMemoryInfo()
    {
        ArrayList<RunningAppWithMemBean> runningBeans = getRunningAppOnlyInLauncherWithMem();
        Map <String, Long> memoryInfos = new HashMap<>();
        for(RunningAppWithMemBean apps : runningBeans)
        {
            memoryInfos.put(apps.getPkgName(), (long) (apps.getMem()/(1024 *1024)));
        }
        return memoryInfos;
    }
    /**
     * getRunningAppOnlyInLauncherWithMem 可以清内存的进程（剔除白名单app等）
     */
    public ArrayList<RunningAppWithMemBean> getRunningAppOnlyInLauncherWithMem(boolean
                                                                                       ignoreUserSettings) {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppOnlyInLauncherWithMem()...start");
        ArrayList<RunningAppWithMemBean> processList = new ArrayList<RunningAppWithMemBean>();
        Map<String, RunningAppBasicBean> processInfo = getFullRunningAppPackages(ignoreUserSettings);

        // Filtered before measuring so that only launcher apps' pids go into the single
        // getProcessMemoryInfo call.
        ArrayList<RunningAppBasicBean> launcherList = new ArrayList<>();
        for (RunningAppBasicBean process : processInfo.values()) {
            if (process.getFlagInLauncher() == 1) {
                launcherList.add(process);
            }
        }
        Map<Integer, Integer> memoryUsedMaps = getMemoryUsedByPids(launcherList);
        // Must be refreshed before the loop, since checkLenovoSpecialPkgs reads it for each
        // package.
        mRecentTaskList = mRecentAppManager.getRecentTaskPackageNameList();

        for (RunningAppBasicBean process : launcherList) {
            boolean ignoreSysmsgOrContacts = checkLenovoSpecialPkgs(process);
            if (ignoreSysmsgOrContacts && process.getFlagInLauncher() == 1) {
                RunningAppWithMemBean processWithMem = new RunningAppWithMemBean(process);
                processWithMem.fetchMemoryData(memoryUsedMaps);
                LogUtil.d(TAG, "Process info " + processWithMem.getPkgName() + " Memory used: "
                        + processWithMem.getMem());
                // Packages whose processes report no PSS give 0 and are dropped, so every returned
                // bean has a positive memory value.
                if (processWithMem.getMem() > 0) {
                    processList.add(processWithMem);
                }
            }
        }

        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppOnlyInLauncherWithMem()...end");
        return processList;
    }

    ArrayList<String> mUserWhiteList;
    /**
     * Unlike getFullRunningAppPackages this applies no isManage filter and no launcher flag; every
     * package of every running process is returned.
     */
    public Map<String, RunningAppBasicBean> getCurrentRunningAppPackages() {
        Map<String, RunningAppBasicBean> processInfo = new HashMap<>();

        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();

        if (allProcessInfoList == null) {
            return processInfo;
        }

        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            LogUtil.d(TAG, "Running process info: " + getPkgsFromProcessInfo(runningAppProcessInfo) + " PID = "
                    + runningAppProcessInfo.pid + " Process importance" + runningAppProcessInfo.importance);
            String[] pkgs = runningAppProcessInfo.pkgList;
            // A package listed by several processes accumulates each process's pid and uid on one
            // bean.
            for (int k = 0; k < pkgs.length; k++) {
                String pkgName = pkgs[k];
                RunningAppBasicBean process = processInfo.get(pkgName);
                if (process == null) {
                    process = new RunningAppBasicBean(pkgName);
                }
                process.setPids(runningAppProcessInfo.pid);
                process.setUid(runningAppProcessInfo.uid);
                processInfo.put(pkgName, process);
            }
        }
        // OOM adj is read only after all pids are collected, so it is based on every process of
        // the package.
        for (String pkgName : processInfo.keySet()) {
            RunningAppBasicBean process = processInfo.get(pkgName);
            process.initOOMAdjFromPids(mContext);
        }
        return processInfo;
    }

    public Map<String, RunningAppBasicBean> getFullRunningAppPackages() {
        return getFullRunningAppPackages(false);
    }

    /**
     * Keyed by package name; a HashMap, so iteration order is not the order of the running process
     * list.
     */
    public Map<String, RunningAppBasicBean> getFullRunningAppPackages(boolean
                                                                              ignoreUserSettings) {
        Map<String, RunningAppBasicBean> processInfo = new HashMap<>();

        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();

        if (allProcessInfoList == null) {
            return processInfo;
        }
        // Both lists are reloaded on each call; isManage reads them in the loop below.
        mAppsInLaunchers = AppCategory.getInstalledAppInLauncher(mContext);
        WhiteListManager whiteListManager = new WhiteListManager(mContext);
        mUserWhiteList = whiteListManager.getUserWhiteList();

        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            LogUtil.d(TAG, "Running process info: " + getPkgsFromProcessInfo(runningAppProcessInfo) + " PID = "
                    + runningAppProcessInfo.pid + " Process importance" + runningAppProcessInfo.importance);
            String[] pkgs = runningAppProcessInfo.pkgList;
            for (int k = 0; k < pkgs.length; k++) {
                String pkgName = pkgs[k];
                // isManage is checked once per package per process; a package rejected here never
                // gets a bean.
                if (isManage(pkgName, ignoreUserSettings)) {
                    RunningAppBasicBean process = processInfo.get(pkgName);
                    if (process == null) {
                        process = new RunningAppBasicBean(pkgName);
                        // The launcher flag is set only when the bean is created, which is enough
                        // since it depends only on the package name.
                        process.setFlagInLauncher(mAppsInLaunchers.contains(pkgName) ? 1 : 0);
                    }
                    process.setPids(runningAppProcessInfo.pid);
                    process.setUid(runningAppProcessInfo.uid);
                    LogUtil.d(TAG, "Add app process info: " + process.getPkgName() + " pid: " +
                            runningAppProcessInfo.pid + " uid: " + runningAppProcessInfo.uid);
                    processInfo.put(pkgName, process);
                }
            }
        }
        return processInfo;
    }

    /**
     * Builds a space-separated package list for logging; a null pkgList yields an empty string.
     */
    private String getPkgsFromProcessInfo(ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        StringBuilder builder = new StringBuilder();
        if (runningAppProcessInfo.pkgList != null) {
            for (String i : runningAppProcessInfo.pkgList) {
                builder.append(i + " ");
            }
        }
        return builder.toString();
    }

    public ArrayList<RunningAppBasicBean> getRunningAppPackages() {
        return getRunningAppPackages(false);
    }

    /**
     *
     * getRunningAppPIds: 根据包名获取进程ID
     */
    public List<Integer> getRunningAppPIds(List<String> pkgNames) {
        List<Integer> pids = new ArrayList<>();
        if (pkgNames == null || pkgNames.size() == 0) {
            return pids;
        }
        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();

        if (allProcessInfoList == null) {
            return pids;
        }

        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            LogUtil.d(TAG, "Running process info: " + getPkgsFromProcessInfo(runningAppProcessInfo) + " PID = "
                            + runningAppProcessInfo.pid + " Process importance" + runningAppProcessInfo.importance);
            String[] pkgs = runningAppProcessInfo.pkgList;
            for (int k = 0; k < pkgs.length; k++) {
                 String pkg = pkgs[k];
                 if (pkgNames.contains(pkg)) {
                     pids.add(runningAppProcessInfo.pid);
                     break;
                 }
            }
        }
        return pids;
    }
    /**
     *
     * getRunningAppPackages: 过滤掉 OOM adj 值为负的高优先级进程及其关联的基础包
     */
    public ArrayList<RunningAppBasicBean> getRunningAppPackages(boolean ignoreUserSettings) {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppProcesses()...start");
        Map<String, RunningAppBasicBean> processInfo = getFullRunningAppPackages(ignoreUserSettings);
        ArrayList<RunningAppBasicBean> processList = new ArrayList<RunningAppBasicBean>();

        // No managed packages means nothing to filter, so the linked-package lookup is skipped.
        if (processInfo.keySet().size() == 0) {
            return processList;
        }

        Map<String, String> linkedPackages = mRecentAppManager.getLinkedPackages();

        List<String> highLevelBasePackages = new ArrayList<String>();
        for (String pkgName : processInfo.keySet()) {
            RunningAppBasicBean process = processInfo.get(pkgName);
            process.initOOMAdjFromPids(mContext);
            // OOM adj 值为负的进程优先级高，不予清理
            if (process.getOOMAdjValue() >= 0) {
                LogUtil.d(TAG, "Add package : " + pkgName + " with priority ADJ value " + process
                        .getOOMAdjValue());
                processList.add(process);
            } else {
                LogUtil.d(TAG, "Skip package : " + pkgName + " for high priority ADJ value " + process
                        .getOOMAdjValue());
                if (linkedPackages.containsKey(pkgName)) {
                    String basePkgName = linkedPackages.get(pkgName);
                    LogUtil.d(TAG, "TopPackage : " + pkgName + " BasePackage : " + basePkgName);
                    // Keeps each base package once even when several skipped packages link to it.
                    if (!highLevelBasePackages.contains(basePkgName)) {
                        highLevelBasePackages.add(basePkgName);
                    }
                }
            }
        }
        // The second pass runs only when something could be removed; otherwise processList is
        // returned as built.
        if (highLevelBasePackages.size() > 0 && processList.size() > 0) {
            ArrayList<RunningAppBasicBean> newProcessList = new ArrayList<>();
            for (RunningAppBasicBean item : processList) {
                if (highLevelBasePackages.contains(item.getPkgName())) {
                    LogUtil.d(TAG, "Skip high base package : " + item.getPkgName() + " with ADJ value " + item
                            .getOOMAdjValue());
                } else {
                    newProcessList.add(item);
                }
            }
            processList = newProcessList;
        }

        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppProcesses()...end");
        return processList;
    }

    /**
     * Each bean is built with the ActivityManager rather than the batched pid map, so memory is
     * gathered per package here.
     */
    public ArrayList<RunningAppWithMemBean> getRunningAppWithMem() {
        LogUtil.i(TAG, System.currentTimeMillis() + " getRunningAppWithMem()...start");
        ArrayList<RunningAppWithMemBean> processWithMemList = new ArrayList<>();
        ArrayList<RunningAppBasicBean> processList = getRunningAppPackages();
        for (RunningAppBasicBean process : processList) {
            RunningAppWithMemBean processWithMem = new RunningAppWithMemBean(process, mActivityManager);
            processWithMemList.add(processWithMem);
        }
        return processWithMemList;
    }

    public Map<String, Long> getRunningServiceInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 30 services; only package name and activeSince are stored, and a later
        // service of the same package overwrites an earlier one's time.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
        Map<String, Long> runningServiceInfo = new HashMap<String, Long>();
        for (ActivityManager.RunningServiceInfo info : serviceList) {
            int pid = info.pid;
            int uid = info.uid;
            String processName = info.process;
            long activeSince = info.activeSince;
            int clientCount = info.clientCount;
            ComponentName service = info.service;
            String className = service.getShortClassName();
            String packageName = service.getPackageName();
            runningServiceInfo.put(packageName, activeSince);
        }
        return runningServiceInfo;
    }

    // 内存加速开启时，用户白名单中的这些包也不予清理
    public static final List<String> PROTECTION_PACKAGE = Arrays.asList(
            "com.syteza.udevice",
            "com.tblenovo.tabpushout",
            "com.syteza.clone",
            "com.syteza.engine",
            "com.syteza.xlog",
            "com.syteza.recorder");

    /**
     * Public entry that always applies the user settings rule.
     */
    public boolean isManage(String pkgName) {
        return isManage(pkgName, false);
    }

    /**
     *
     * isManage 包有效性校验
     */
    private boolean isManage(String pkgName, boolean ignoreUserSettings) {
        boolean manage = true;

        // Lazy load on first use; both lists are then reused by every later call.
        if (mHiddenWhiteList == null) {
            mHiddenWhiteList = DemandAppManager.getWhiteListHidden(mContext);
        }

        if (mHighLevelWhiteList == null) {
            mHighLevelWhiteList = DemandAppManager.getWhiteListLenovoHighLevel(
                    mContext);
        }

        if (mHiddenWhiteList.contains(pkgName)) {
            LogUtil.d(TAG, "Skip hidden app: " + pkgName);
            return false;
        }

        // mAppsInLaunchers and mUserWhiteList must already be set by a scan; a package only in the
        // user whitelist but outside the launcher is still managed unless the protection case
        // applies.
        if (!ignoreUserSettings && ((mAppsInLaunchers.contains(pkgName) || (ZuiMemoryCleanerUtils.getInstance(mContext).isMemoryAccelerationEnabled()
                && PROTECTION_PACKAGE.contains(pkgName))))
                && mUserWhiteList.contains(pkgName)) {
            LogUtil.d(TAG, "Skip whitelist app: " + pkgName);
            manage = false;
        } else if (mHighLevelWhiteList.contains(pkgName)) {
            LogUtil.d(TAG, "Skip high level app: " + pkgName);
            manage = false;
        } else if (AppCategory.checkBindWallpaper(mContext, pkgName)) {
            LogUtil.d(TAG, "Skip bind wallpaper app: " + pkgName);
            manage = false;
        }
        return manage;
    }

    // 检测系统短信和联系人特殊包是否能被清理
    private boolean checkLenovoSpecialPkgs(RunningAppBasicBean processList) {
        boolean total = true;
        // 非系统应用直接返回可以清理
        if (false == mIsSystemApp) {
            return true;
        }
        String pkgName = processList.getPkgName();
        if (pkgName.equals("com.syteza.mms") || pkgName.equals("com.syteza.contacts")) {
            // 仅当在最近任务列表中时才允许清理
            if (mRecentTaskList.contains(pkgName)) {
                total = true;
            } else {
                total = false;
            }
        }
        return total;
    }

    /**
     * Collects the distinct pids of all given beans, asks getProcessMemoryInfo for all of them in
     * one call, and maps each pid to total PSS in bytes: 51,200 KB becomes 52,428,800.
     */
    private Map<Integer, Integer> getMemoryUsedByPids(List<RunningAppBasicBean> process) {
        long start = System.currentTimeMillis();
        Map<Integer, Integer> pidMaps = new HashMap<Integer, Integer>();
        for (int i = 0; i < process.size(); i++) {
            RunningAppBasicBean bean = process.get(i);
            int[] pids = bean.getPids();
            if (pids != null && pids.length > 0) {
                for (int j = 0; j < pids.length; j++) {
                    // Duplicate pids from packages sharing a process are stored once, so each
                    // process is measured only once.
                    if (!pidMaps.containsKey(pids[j])) {
                        pidMaps.put(pids[j], 0);
                    }
                }
            }
        }
        int size = pidMaps.keySet().size();
        int[] pids = new int[size];
        if (size > 0) {
            int i = 0;
            // The array is filled in the map's key order; the second loop below walks the same
            // unchanged key set, so index i lines up with the same pid.
            for (Integer pid : pidMaps.keySet()) {
                pids[i++] = pid;
            }
        }

        LogUtil.d(TAG, "before call getProcessMemoryInfo" + " pids size " + size);
        // An empty pid array is passed when no bean has pids; the loop below then runs zero times
        // and an empty map is returned.
        Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(pids);

        int i = 0;
        for (Integer pid : pidMaps.keySet()) {
            // Updating values of existing keys does not change the key order, which keeps
            // memoryInfo[i] paired with its pid; a null entry counts as 0.
            pidMaps.put(pid, memoryInfo[i] == null ? 0 : memoryInfo[i].getTotalPss() * 1024);
            i++;
        }
        long duration = System.currentTimeMillis() - start;
        LogUtil.d(TAG, "getMemoryUsedByPids performance time passed " + duration);
        return pidMaps;
    }

    /**
     * Selects processes whose name begins with the given prefix; processes with no name are
     * skipped.
     */
    public List<ActivityManager.RunningAppProcessInfo> getMMSmallAppProcessInfoList() {
        List<ActivityManager.RunningAppProcessInfo> processInfoList = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();
        if (allProcessInfoList == null) {
            return processInfoList;
        }
        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            if (runningAppProcessInfo.processName != null && runningAppProcessInfo.processName.startsWith("com.tencent.mm:appbrand")) {
                processInfoList.add(runningAppProcessInfo);
            }
        }
        return processInfoList;
    }
    /**
     * Returns the main process of packages in clearPkgs that run more than one process, when that
     * main process has an OOM adj of 900 or more. The main process is the one whose name equals
     * its first listed package. The multi-process set uses ignoreUserSettings true, so
     * user-whitelisted apps can qualify.
     */
    public List<ActivityManager.RunningAppProcessInfo> getUIProcessInfoList(List<String> clearPkgs) {
        Map<String, RunningAppBasicBean> processInfoMap = getFullRunningAppPackages(true);
        List<String> multiProcessPackages = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processInfoList = new ArrayList<>();
        for (String pkgName : processInfoMap.keySet()) {
            RunningAppBasicBean process = processInfoMap.get(pkgName);
            if (process.getPids().length > 1) {
                multiProcessPackages.add(pkgName);
                LogUtil.d(TAG, "Muli processes package : " + pkgName);
            }
        }
        // The map is built before this check, so a null or empty clearPkgs still costs a full
        // scan.
        if (clearPkgs == null || clearPkgs.size() <= 0) {
            return processInfoList;
        }
        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();
        if (allProcessInfoList == null || allProcessInfoList.size() <= 0) {
            return processInfoList;
        }

        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            String[] pkgs = runningAppProcessInfo.pkgList;
            if (pkgs == null || pkgs.length <= 0) {
                continue;
            }
            // Only the first package of a process is tested; processes that share several packages
            // are judged by that one.
            String pkgName = pkgs[0];
            boolean isUiProcess = LedroidRootWrapper.getProcessOomAdjForP(runningAppProcessInfo.pid) >= 900 && pkgName.equals(runningAppProcessInfo.processName);
            if (multiProcessPackages.contains(pkgName)) {
                LogUtil.d(TAG, "RunningAppProcesses info -- PackageName : " + pkgName + " ProcessName :" + runningAppProcessInfo.processName + " importance: " +
                                runningAppProcessInfo.importance + " isUiProcess: " + isUiProcess);
            }
            if (isUiProcess && multiProcessPackages.contains(pkgName) && clearPkgs.contains(pkgName) && pkgName.equals(runningAppProcessInfo.processName)) {
                processInfoList.add(runningAppProcessInfo);
            }
        }
        return processInfoList;
    }

    /**
     * Pairs a process name with its PSS in whole megabytes for the report below.
     */
    class ProcessMemoryItem {
        String mProcessName;
        int mUsedMem;

        public ProcessMemoryItem(String name, int mem) {
            mProcessName = name;
            mUsedMem = mem;
        }
    }

    /**
     * Measures every running process one pid per call, keeps those using at least 50 MB, sorts
     * them largest first and reports the top 20 as JSON under "memoryinfo". Returns an empty
     * string when there are no processes.
     */
    public String checkTopMemoryUsedProcessInfo() {
        List<ProcessMemoryItem> memLists = new ArrayList<ProcessMemoryItem>();
        List<ActivityManager.RunningAppProcessInfo> allProcessInfoList =
                mActivityManager.getRunningAppProcesses();
        int usedMemory;
        Debug.MemoryInfo[] memoryInfo;
        int index = 1;
        if (allProcessInfoList == null || allProcessInfoList.size() <= 0) {
            return "";
        }
        for (int i = 0; i < allProcessInfoList.size(); i++) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo = allProcessInfoList.get(i);
            LogUtil.d(TAG, "Process info: " + runningAppProcessInfo.processName);
            int[] pids = new int[index];
            pids[0] = runningAppProcessInfo.pid;
            memoryInfo = mActivityManager.getProcessMemoryInfo(pids);
            // Total PSS is in KB, so dividing by 1024 gives whole megabytes: 51,200 KB is 50 MB
            // and kept, 51,199 KB is 49 MB and left out.
            usedMemory = memoryInfo[0].getTotalPss() / 1024;
            LogUtil.d(TAG, "Process info: " + "ProcessName = " + runningAppProcessInfo.processName
                    + " Memory = " + usedMemory + "MB");
            if (usedMemory >= 50) {
                ProcessMemoryItem item = new ProcessMemoryItem(runningAppProcessInfo.processName, usedMemory);
                memLists.add(item);
            } else {
                continue;
            }
        }
        Collections.sort(memLists, new Comparator<ProcessMemoryItem>() {
            @Override
            public int compare(ProcessMemoryItem lhs, ProcessMemoryItem rhs) {
                // Subtracting lhs from rhs sorts by memory from largest to smallest.
                return rhs.mUsedMem - lhs.mUsedMem;
            }
        });
        if (memLists.size() > 20) {
            // subList is a view of the sorted list and is only read afterwards.
            memLists = memLists.subList(0, 20);
        }
        JSONObject memobj = new JSONObject();
        JSONArray arrjson = new JSONArray();
        try {
            for (int j = 0; j < memLists.size(); j++) {
                JSONObject obj = new JSONObject();
                obj.put("process", memLists.get(j).mProcessName);
                obj.put("memoryused", memLists.get(j).mUsedMem);
                arrjson.put(obj);
            }
            memobj.put("memoryinfo", arrjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return memobj.toString();
    }
    private static final String[] APPS_KEEP_FOR_GAME_ASSISTANT_HELPER = { "com.syteza.safecenter",
            "com.tencent.mm", "com.tencent.mobileqq", "com.syteza.safecenter.row", "com.njh.biubiu",
            "cn.wsds.gamemaster", "com.netease.uu", "com.zouqi.qingfeng", "mobi.htjsq.accelerator",
            "com.tencent.xriver", "com.qeeyou.app.accelerator", "com.lonlife.gameaccelerater",
            "com.zaozhu.netplus", "com.yf.accelerator", "cn.ccspeed", "com.tencent.cmocmna",
            "com.xunlei.gamespeed", "com.fnjiasu", "com.xiongmao886.tun","com.zhaohuan.zhisq",
    "com.excean.na", "com.max.maxaccelerator", "com.beeline.gamemaster",
            "com.lingyang.vpnjiasuqi", "com.md.jiasu", "cn.andgame.major", "com.mengdie.swordfish",
            "com.kupao.accelerator", "net.fly2cn.acc", "cn.xianniumobile.accelerator", "com.x8zs",
            "com.ls.huli.huanlepingtudashi","com.xindong.rocket", "com.leigod.accelerator", "com.mint.accelerator",
            "com.boniu.shouyoujiasuqi", "com.tingniu.mobaccelerator", "com.shunwang.paopao.accelerator",
            "com.xunlei.jsq", "com.tuoluojiasuqi","com.mengdie.xuanfeng", "com.excean.gspace", "com.hm.accelerator",
            "com.hmsyoufn.lmx","com.stnts.rocket",
            "com.syteza.continuity", "com.lenovo.levoice_agent", "com.lenovo.menu_assistant"
             };
    /**
     * Linear exact-match search over the fixed list; a null name matches nothing and returns
     * false.
     */
    public boolean checkAppIgnoreForGameAssistantClean(String pakcageName) {
        for (int i = 0; i < APPS_KEEP_FOR_GAME_ASSISTANT_HELPER.length; i++) {
            if (APPS_KEEP_FOR_GAME_ASSISTANT_HELPER[i].equals(pakcageName)) {
                return true;
            }
        }
        return false;
    }

    private static final String[] APPS_KEEP_FOR_PC_MODE_WHITE_LIST = { "com.syteza.safecenter", "com.tencent.mm", "com.tencent.mobileqq",
            "com.android.mtp", "android.process.media", "com.syteza.apprtc", "com.syteza.continuity",
            "com.lenovo.levoice_agent", "com.syteza.theme.widget", "com.syteza.theme.settings"};

    /**
     * Same exact-match search as the game assistant check, over the list used for the PC mode
     * clean.
     */
    public boolean checkAppIgnoreForPCModeAppsClean(String pakcageName) {
        for (int i = 0; i < APPS_KEEP_FOR_PC_MODE_WHITE_LIST.length; i++) {
            if (APPS_KEEP_FOR_PC_MODE_WHITE_LIST[i].equals(pakcageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取top任务栈的包名（任务栈的栈顶）
     */
    public String getTopPackage() {
        String packageName;
        // Asks for at most one task, the one on top; an empty string is returned when there is
        // none or it has no top activity.
        List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
        if (runningTasks == null || runningTasks.size() == 0) {
            LogUtil.d(TAG, "exit for no data from getRunningTasks");
            return "";
        }

        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        LogUtil.d(TAG, "current task id = " + runningTaskInfo.id
                + " runningTaskInfo.topActivity " + runningTaskInfo.topActivity);
        if (runningTaskInfo.topActivity != null) {
            packageName = runningTaskInfo.topActivity.getPackageName();
        } else {
            packageName = "";
        }
        return packageName;
    }
    /**
     * Orders items by memory size from largest to smallest; equal sizes compare as 0, so a stable
     * sort keeps their earlier order.
     */
    public static final Comparator<RunningAppItem> MY_SORT_SIZE = new Comparator<RunningAppItem>() {

        @Override
        public int compare(RunningAppItem lhs, RunningAppItem rhs) {
            if (lhs.getMemorySize() > rhs.getMemorySize()) {
                return -1;
            } else if (lhs.getMemorySize() < rhs.getMemorySize()) {
                return 1;
            } else {
                return 0;
            }
        }
    };
}
