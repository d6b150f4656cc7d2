/*
 * Frees memory when usage crosses a threshold that depends on device RAM, by killing background
 * processes and force-stopping packages. startMemoryStatusCheck is the only entry point. It limits
 * work to one pass per second and reads the used-memory percentage. At or above the checkpoint, it
 * builds the running-package map and the usage list and spares the packages at the head of the
 * last-used ordering. For every other package, it kills each process whose oom_adj is at or above
 * a cutoff chosen from RAM size and usage. Two private tables pick the spared-package count and
 * that cutoff, and the singleton keeps the throttle timestamp between calls.
 */
package com.lenovo.performance.util;

import android.content.Context;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.runningapp.RunningAppBasicBean;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.runningapp.UsageStatsHelper;
import com.zenderen.utils.log.LogUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MemoryStatusMonitor {

	private static final String TAG = "FMSC::MemoryStatusMonitor";

    /**
     * These are the cutoffs returned by getKillOomLevelByMemoryLevel. A process is killed when its
     * oom_adj is greater than or equal to the returned value, so a lower cutoff makes more
     * processes qualify.
     */
    static final int UNKNOWN_ADJ = 1001;
    static final int CACHED_APP_MAX_ADJ = 906;
    static final int CACHED_APP_MIN_ADJ = 900;
    static final int SERVICE_B_ADJ = 800;
    static final int PREVIOUS_APP_ADJ = 700;

    /**
     * Created lazily by getInstance. The Context from the first call is the one kept, and Context
     * arguments on later calls are ignored.
     */
    private static MemoryStatusMonitor sMemoryStatusMonitor = null;
    private Context mContext = null;
    /**
     * Wall-clock time of the last call that got past the throttle. The starting value of 0 lets
     * the first call through.
     */
    private long mLastTimeExecuted = 0;

    private RunningAppManager mRunningAppManager = null;
    private UsageStatsHelper mUsageStatsHelper = null;

    private MemoryStatusMonitor(Context context) {
        mContext = context;

        mRunningAppManager = new RunningAppManager(mContext);
        mUsageStatsHelper = new UsageStatsHelper(mContext);
    }

    public static MemoryStatusMonitor getInstance(Context context) {
        if (sMemoryStatusMonitor == null) {
            sMemoryStatusMonitor = new MemoryStatusMonitor(context);
        }

        return sMemoryStatusMonitor;
    }

    public void startMemoryStatusCheck() {
        long current = System.currentTimeMillis();

        // A call less than 1,000 ms after the previous accepted one returns at once. The timestamp
        // is set before the memory check, so a call that finds memory normal still restarts the
        // one-second window.
        if (current - mLastTimeExecuted < 1 * 1000) {
            LogUtil.d(TAG, "startMemoryStatusCheck exit for executed too frequently!");
            return;
        }

        mLastTimeExecuted = current;

        final int memoryUsedPercent = SystemMemory.getUsedPercentage(mContext);

        // Below the checkpoint (70 or 80 percent, see getMemoryPercentCheckPoint), nothing is
        // queried or killed.
        if (memoryUsedPercent < getMemoryPercentCheckPoint()) {
            LogUtil.d(TAG, "No more action needed for Memory status is normal!");
            return;
        }

        LogUtil.w(TAG, "Current Memory Used " + memoryUsedPercent + "%");

        Map<String, RunningAppBasicBean> runningAppMap = mRunningAppManager.getFullRunningAppPackages();
        List<UsageStatsHelper.UsageStatsItem> latestAppUsedStatInfoList = mUsageStatsHelper.getAppUsageStats();

        mUsageStatsHelper.filterByRunningPacakges(latestAppUsedStatInfoList, runningAppMap.keySet());

        // Sort by last used time.
        mUsageStatsHelper.sortByLastUsed(latestAppUsedStatInfoList);

        for (UsageStatsHelper.UsageStatsItem s : latestAppUsedStatInfoList) {
            LogUtil.d(TAG, "PackageName: " + s.mPkgName + " Last used: " + s.mLastUsedTime + " minutes");
        }

        AccelerateInterface.checkIfNeedUploadMemoryStatus(mContext);

        // Both limits use the same percentage that passed the checkpoint. Example: a RAM figure
        // that divides to 10 at 82 percent passes the checkpoint of 80. It gets a cutoff of
        // UNKNOWN_ADJ (1001) and spares (int)(10 * 1.25) = 12 packages.
        final int maxReserverdAppNum =  getReservedAppNumByMemoryLevel(memoryUsedPercent);
        final int maxAllowedProRiority = getKillOomLevelByMemoryLevel(memoryUsedPercent);

        LogUtil.w(TAG, "Reserved app count: " + maxReserverdAppNum + " Max oomadj value: " + maxAllowedProRiority);

        List<UsageStatsHelper.UsageStatsItem> subUsageStatsList;

        // Packages at the head of the sorted list are kept alive.
        if (latestAppUsedStatInfoList.size() > maxReserverdAppNum) {
            // subList is a view of the sorted list, so 15 entries with a limit of 6 spare the
            // first 6. With no more entries than the limit, every entry is spared.
            subUsageStatsList = latestAppUsedStatInfoList.subList(0, maxReserverdAppNum);
        } else {
            subUsageStatsList = latestAppUsedStatInfoList;
        }

        List<String> mustReservedAppPackages = new ArrayList<String>();
        for (UsageStatsHelper.UsageStatsItem itemInfo : subUsageStatsList) {
            mustReservedAppPackages.add(itemInfo.mPkgName);
        }

        // Walks every running package, not only those in the usage list, so a running package
        // absent from that list is never spared.
        for (String s : runningAppMap.keySet()) {
            if (mustReservedAppPackages.contains(s)) {
                LogUtil.w(TAG, "Skip " + s + " For latest used!");
                continue;
            }

            LogUtil.d(TAG, "Running App Package: " + s + " Process detail info:");

            final int[] targetRunningPids = runningAppMap.get(s).getPids();

            boolean hasHighPriorityProcess = false;
            for (int i = 0; i < targetRunningPids.length; i++) {
                int adjVal = LedroidRootWrapper.getProcessOomAdjForP(targetRunningPids[i]);
                LogUtil.d(TAG, "Process info PID:[" + targetRunningPids[i] + "] oom_adj[" + adjVal + "]");

                // Each PID is judged on its own. One at or above the cutoff is killed right away,
                // and one below it marks the package as still holding a high-priority process.
                if (adjVal >= maxAllowedProRiority) {
                    LogUtil.w(TAG, "Try to kill Process in " + s + " by PID " + targetRunningPids[i]);

                    LedroidRootWrapper.killProcess(mContext, s, targetRunningPids[i]);
                } else {
                    hasHighPriorityProcess = true;
                }
            }

            // Force stop only managed apps without any high priority process.
            if (!hasHighPriorityProcess && mRunningAppManager.isManage(s)) {
                LogUtil.d(TAG, "Call forcestop package for no high priority prcess on " + s);
                // A package with an empty PID array also arrives here with the flag false, so it
                // is force-stopped if managed.
                LedroidRootWrapper.killApp(mContext, s);
            }
        }
    }

    /**
     * Returns how many recently used packages to spare. Above 8, the count scales with the RAM
     * figure: quarterGB is memGBRate / 8, so 16 gives 2.00, and 90 percent keeps 12, 85 keeps 16,
     * 80 keeps 20, and below 80 keeps 10. Between 4 and 8, it is 6, 8 or 10. At 4 or below, it is
     * 4, 6, 8 or 10, with steps at 90, 80 and 70 percent.
     */
    private int getReservedAppNumByMemoryLevel(int memoryPercent) {
        // US symbols force '.' as the decimal separator, so Float.valueOf can parse the formatted
        // text whatever the default locale is.
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

        float memoryGB = SystemMemory.getDeviceRAM() / 1024;
        // Rounds to two decimals by formatting and parsing back.
        float memGBRate = Float.valueOf(df.format(memoryGB));
        float quarterGB = Float.valueOf(df.format(memGBRate / 8));

        int baseCount = 8;
        int maxCount = baseCount;

        if (memGBRate > 8) {
            if (memoryPercent >= 90) {
                maxCount = (int) (6 * quarterGB);
            }else if (memoryPercent >= 85){
                maxCount = (int) (8 * quarterGB);
            }else if (memoryPercent >= 80){
                maxCount = (int) (10 * quarterGB);
            }else{
                maxCount = 10;
            }
        }else if (memGBRate > 4){
            if (memoryPercent >= 90) {
                maxCount = 6;
            }else if (memoryPercent >= 85) {
                maxCount = baseCount;
            }else{
                maxCount = 10;
            }
        } else {
            if (memoryPercent >= 90) {
                maxCount = 4;
            }else if (memoryPercent >= 80) {
                maxCount = 6;
            }else if (memoryPercent >= 70) {
                maxCount = baseCount;
            }else{
                maxCount = 10;
            }
        }

        return maxCount;
    }

    /**
     * Usage percentage at which startMemoryStatusCheck starts acting: 80 when the RAM figure
     * divided by 1024 exceeds 4, otherwise 70.
     */
    private int getMemoryPercentCheckPoint() {
        return (SystemMemory.getDeviceRAM() / 1024) > 4 ? 80 : 70;
    }

    /**
     * Returns the oom_adj cutoff. Each RAM band has three usage steps, and below the lowest step
     * it returns UNKNOWN_ADJ (1001), so only processes at 1001 or above are killed. Example: 8 at
     * 87 percent falls in the up-to-8 band and gives SERVICE_B_ADJ (800).
     */
    private int getKillOomLevelByMemoryLevel(int memoryPercent) {
        int levelBaseLine = PREVIOUS_APP_ADJ;
        int memoryGB = (int)(SystemMemory.getDeviceRAM() / 1024);

        // Less than or equal 4 GB
        if (memoryGB <= 4) {
            if (memoryPercent >= 85) {
                levelBaseLine = PREVIOUS_APP_ADJ;
            }else if (memoryPercent >= 75){
                levelBaseLine = SERVICE_B_ADJ;
            }else if (memoryPercent >= 70){
                levelBaseLine = CACHED_APP_MIN_ADJ;
            }else{
                levelBaseLine = UNKNOWN_ADJ;
            }
        // Up to 8 GB
        }else if (memoryGB <= 8){
            if (memoryPercent >= 90) {
                levelBaseLine = PREVIOUS_APP_ADJ;
            }else if (memoryPercent >= 85){
                levelBaseLine = SERVICE_B_ADJ;
            }else if (memoryPercent >= 80){
                levelBaseLine = CACHED_APP_MIN_ADJ;
            }else{
                levelBaseLine = UNKNOWN_ADJ;
            }
        // Up to 12 GB
        }else if (memoryGB <= 12){
            if (memoryPercent >= 93) {
                levelBaseLine = PREVIOUS_APP_ADJ;
            }else if (memoryPercent >= 90){
                levelBaseLine = SERVICE_B_ADJ;
            }else if (memoryPercent >= 85){
                levelBaseLine = CACHED_APP_MIN_ADJ;
            }else{
                levelBaseLine = UNKNOWN_ADJ;
            }
        // More than 12 GB
        }else{
            if (memoryPercent >= 95) {
                levelBaseLine = PREVIOUS_APP_ADJ;
            }else if (memoryPercent >= 92){
                levelBaseLine = SERVICE_B_ADJ;
            }else if (memoryPercent >= 90){
                levelBaseLine = CACHED_APP_MIN_ADJ;
            }else{
                levelBaseLine = UNKNOWN_ADJ;
            }
        }

        return levelBaseLine;
    }
}
