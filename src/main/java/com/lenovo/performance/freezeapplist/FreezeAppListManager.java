/*
 * Freezes and resumes the pids of running apps whose package is marked for freezing in the
 * database, and remembers which apps it has frozen so they can be resumed later. Freeze and wakeup
 * passes check an interrupt flag before each package; interruptCurrentWorking sets it from another
 * thread, and an interrupted pass asks the scheduler to queue itself again. Two locks guard shared
 * state: mCurrentWorkLocker covers the two work flags, and the object itself covers the map of
 * frozen apps. Each pause and resume is logged per pid through the database helper.
 */
package com.lenovo.performance.freezeapplist;

import android.content.Context;

import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.runningapp.RunningAppBasicBean;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.util.ProcessStatusCheckTask;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreezeAppListManager {
    private final static String TAG = "FMSC::FreezeAppListManager::Freezing";
    private Context mContext;
    private FreezeAppDatabaseLocalHelper mDatabaseHelper;
    private RunningAppManager mRunningAppManager;
    /**
     * Package name to the bean that was paused. The removal paths here take the entry out under
     * the object lock before resuming, so two of them cannot resume the same bean.
     */
    private Map<String, RunningAppBasicBean> mFreezingAppBeansMap = new HashMap<String, RunningAppBasicBean>();
    private Object mCurrentWorkLocker = new Object();
    /**
     * Set only while a pass is running; each pass clears it when it sees it or finishes.
     */
    private boolean mCurrentWorkInterruptFlag = false;
    private boolean mCurrentWorkRunningFlag = false;
    /**
     * Null with the one-argument constructor, in which case an interrupted pass simply stops and
     * is not queued again.
     */
    private FreezeAppScheduler mFreezeAppScheduler;

    public FreezeAppListManager(Context context) {
        mContext = context;
        mDatabaseHelper = new FreezeAppDatabaseLocalHelper(context);
        mRunningAppManager = new RunningAppManager(context);
    }

    public FreezeAppListManager(Context context, FreezeAppScheduler scheduler) {
        this(context);
        mFreezeAppScheduler = scheduler;
    }

    public void enterIntoFreezeState() {
        synchronized (mCurrentWorkLocker) {
            // Marked before the long work so interruptCurrentWorking is accepted for the whole
            // pass.
            mCurrentWorkRunningFlag = true;
        }

        Map<String, RunningAppBasicBean> runningAppsMap;
        // Running apps are captured once per pass; apps started afterwards wait for the next pass.
        runningAppsMap = mRunningAppManager.getFullRunningAppPackages();
        List<String> freezingAppList = mDatabaseHelper.getFreezingAppList();

        List<Integer> pids = new ArrayList<Integer>();
        for (String pkg : freezingAppList) {
            synchronized (mCurrentWorkLocker) {
                // Apps frozen earlier in this pass stay in the map for the next wakeup pass, but
                // their pids skip the status check below because of the early return.
                if (mCurrentWorkInterruptFlag) {
                    mCurrentWorkInterruptFlag = false;
                    mCurrentWorkRunningFlag = false;
                    if (mFreezeAppScheduler != null) {
                        mFreezeAppScheduler.sendEnterintoFreezeMessage();
                    }
                    return;
                }
            }
            // Apps not running are skipped, as are apps already in the map, so repeated freeze
            // passes without a wakeup never pause an app twice.
            if (runningAppsMap.containsKey(pkg)
                    && (!mFreezingAppBeansMap.containsKey(pkg))) {
                freezeApp(runningAppsMap.get(pkg));
                int[] appPids = runningAppsMap.get(pkg).getPids();
                for (int i = 0; i < appPids.length; ++i) {
                    pids.add(appPids[i]);
                }
            }
        }

        // An interrupt that arrives after the last package check is cleared here without queuing
        // another pass.
        synchronized (mCurrentWorkLocker) {
            mCurrentWorkInterruptFlag = false;
            mCurrentWorkRunningFlag = false;
        }

        /**
         * A check for everything is ok with pause app operation
         */
        ProcessStatusCheckTask.verifyPidsStatus(pids, "T");
    }

    public void wakeupFromFreezeState() {
        synchronized (mCurrentWorkLocker) {
            mCurrentWorkRunningFlag = true;
        }

        List<String> pkegs = new ArrayList<String>();
        // Keys are copied under the lock so the loop below never iterates the live map while other
        // threads remove from it.
        synchronized (this) {
            for (String pkg : mFreezingAppBeansMap.keySet()) {
                pkegs.add(pkg);
            }
        }

        List<Integer> pids = new ArrayList<Integer>();

        for (String pkg : pkegs) {
            synchronized (mCurrentWorkLocker) {
                if (mCurrentWorkInterruptFlag) {
                    mCurrentWorkInterruptFlag = false;
                    mCurrentWorkRunningFlag = false;
                    if (mFreezeAppScheduler != null) {
                        mFreezeAppScheduler.sendWakeupMessage();
                    }
                    return;
                }
            }

            // Removed under the lock before the app is resumed, so no other wakeup resumes it a
            // second time. An interrupted pass leaves the unprocessed apps in the map for the
            // requeued wakeup pass.
            RunningAppBasicBean bean;
            synchronized (this) {
                bean = mFreezingAppBeansMap.remove(pkg);
            }
            if (bean == null) {
                continue;
            }
            wakeupApp(bean);
            int[] appPids = bean.getPids();
            for (int i = 0; i < appPids.length; ++i) {
                pids.add(appPids[i]);
            }
        }

        synchronized (mCurrentWorkLocker) {
            mCurrentWorkInterruptFlag = false;
            mCurrentWorkRunningFlag = false;
        }

        /**
         * A check for everything is ok with continue app operation
         */
        ProcessStatusCheckTask.verifyPidsStatus(pids, "S");
    }

    /**
     * Has no effect unless a pass is running, so an interrupt cannot carry over into a later pass.
     */
    public void interruptCurrentWorking() {
        synchronized (mCurrentWorkLocker) {
            if (mCurrentWorkRunningFlag) {
                mCurrentWorkInterruptFlag = true;
            }
        }
    }

    public List<String> getFreezeAppList() {
        return mDatabaseHelper.getFreezingAppList();
    }

    public List<String> getFullAppList() {
        return mDatabaseHelper.getFullAppList();
    }

    /**
     * Pauses the pids first, then records the bean so a later wakeup pass resumes it, then logs
     * operation 0.
     */
    public void freezeApp(RunningAppBasicBean freezingApp) {
        if (freezingApp == null) {
            return;
        }

        LedroidRootWrapper.pauseAppByPids(freezingApp.getPids());
        synchronized (this) {
            mFreezingAppBeansMap.put(freezingApp.getPkgName(), freezingApp);
        }

        logForFreezeOperations(freezingApp, 0);
    }

    /**
     * Does not touch the map; callers that use the map remove the entry themselves first. Logs
     * operation 1.
     */
    public void wakeupApp(RunningAppBasicBean wakeupApp) {
        if (wakeupApp == null) {
            return;
        }

        LedroidRootWrapper.continueAppByPids(wakeupApp.getPids());
        logForFreezeOperations(wakeupApp, 1);
    }

    /**
     * Resumes the app immediately if it is in the map, without changing its database status, so a
     * later freeze pass can pause it again while it is still marked. An absent package gives a
     * null bean, which wakeupApp ignores.
     */
    public void tryToWakeupAppASAP(String pkgName) {
        LogUtil.d(TAG, "tryToWakeupAppASAP for app: " + pkgName);

        RunningAppBasicBean wakeupApp = null;
        synchronized (this) {
            if (mFreezingAppBeansMap.containsKey(pkgName)) {
                wakeupApp = mFreezingAppBeansMap.remove(pkgName);
            }
        }
        wakeupApp(wakeupApp);
    }

    /**
     * Like tryToWakeupAppASAP, but also resets the package's status to 0 so later freeze passes
     * leave it alone.
     */
    public void checkAndWakeupApp(String pkgName) {
		LogUtil.d(TAG, "checkAndWakeupApp for app: " + pkgName);
        RunningAppBasicBean wakeupApp = null;
        synchronized (this) {
            if (mFreezingAppBeansMap.containsKey(pkgName)) {
				wakeupApp = mFreezingAppBeansMap.remove(pkgName);
            }
        }
        wakeupApp(wakeupApp);
        removeAppFromFreezeList(pkgName);
    }

    /**
     * Null or empty input does nothing. Known packages are re-marked with status 1; unknown ones
     * are inserted with priority 0 and status 1. The full list is read once, before the loop.
     */
    public void addAppsToFreezeList(List<String> appList) {
        if ((appList != null) && (appList.size() != 0)) {
            List<String> fullAppList = getFullAppList();
            for (String appPkgName : appList) {
                if (fullAppList.contains(appPkgName)) {
                    mDatabaseHelper.setStatusForApp(appPkgName, 1);
                } else {
                    mDatabaseHelper.insertIntoNewApp(appPkgName, 0, 1);
                }
            }
        }
    }

    public void removeAppFromFreezeList(String appPkgName) {
        mDatabaseHelper.setStatusForApp(appPkgName, 0);
    }

    /**
     * Writes one log row per pid, so an app with three pids produces three rows.
     */
    private void logForFreezeOperations(RunningAppBasicBean freezingApp,
            int operation) {
        int[] pids = freezingApp.getPids();
        for (int index = 0; index < pids.length; ++index) {
            mDatabaseHelper.addOperationLog(freezingApp.getPkgName(), pids[index],
                    operation);
        }
    }
}
