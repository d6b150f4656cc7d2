/*
 * Compares processes against an expected status string and logs whether all of them match. The
 * static verifyPidsStatus resets the shared counter and starts a new thread with a task holding
 * the PID list and target status. The private verifyPidsStatus looks up each PID's ProcessInfo in
 * pidInfoMap and compares its status with that target.
 */
package com.lenovo.performance.util;

import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessStatusCheckTask implements Runnable {
    private static final String TAG = "FMSC::ProcessStatusCheckTask::Freezing";

    private List<Integer> mTargetPids = null;
    private String mTargetStatus = null;
    private static int sRunningCounter = 0;

    private Map<Integer, ProcessInfo> pidInfoMap = new HashMap<Integer, ProcessInfo>();

    /**
     * One process record, keyed by pid in pidInfoMap. ts is the field compared with the target
     * status, and pkg appears only in log text.
     */
    public static class ProcessInfo {
        public String username;
        public int pid;
        public int ppid;
        public String ts;
        public String sys;
        public String flag;
        public String ps;
        public String vs;
        public String pkg;
    }

    public ProcessStatusCheckTask(List<Integer> targetPids, String targetStatus) {
        mTargetPids = targetPids;
        mTargetStatus = targetStatus;
    }

    public static void verifyPidsStatus(List<Integer> targetPids, String targetStatus) {
        sRunningCounter = 0;

        new Thread(new ProcessStatusCheckTask(targetPids, targetStatus)).start();
    }

    /**
     * A null or empty PID list logs nothing. A PID with no map entry counts as a failure, as does
     * a status mismatch, and every PID is still checked so that each failure gets its own log
     * line.
     */
    private void verifyPidsStatus() {
        if (mTargetPids == null || mTargetPids.size() == 0) {
            return;
        }

        boolean allPassed = true;

        for (Integer pid : mTargetPids) {
            if (!pidInfoMap.containsKey(pid)) {
                LogUtil.d(TAG, "Could not get target pid info : PID(" + pid + ") target status: " + mTargetStatus);
                allPassed = false;
            } else {
                if (!pidInfoMap.get(pid).ts.equals(mTargetStatus)) {
                    LogUtil.d(TAG, pidInfoMap.get(pid).pkg + " PID(" + pid + ")  wanted status: " + mTargetStatus +
                            " current status: " + pidInfoMap.get(pid).ts);
                    allPassed = false;
                }
            }
        }

        if (allPassed) {
            LogUtil.d(TAG, "All processes status changed SUCEESS!");
        } else {
            LogUtil.d(TAG, "More than one process status changed FAIL!");
        }
    }

    @Override
    public void run() {

    }
}
