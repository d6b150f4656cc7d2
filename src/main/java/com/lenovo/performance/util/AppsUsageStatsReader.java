/*
 * Takes a snapshot of the last hour of per-app usage records from the usage stats service, calling
 * it only through reflection, and uses that snapshot to pick which of the caller's running apps to
 * spare, favouring the most recently used. The constructor resolves the service and the reflected
 * methods. snapAppsUsageInfo fills the shared history list and the snapshot time. findIgnoreApps
 * reads both, so it returns an empty list until a snapshot holds data. It sorts the history in
 * place, takes up to a policy limit of recent matches, falls back to the newest entry, and trims
 * again on low battery.
 */
package com.lenovo.performance.util;

import android.content.Context;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Reads recent app usage statistics from UsageStatsManager via reflection.
 */

public class AppsUsageStatsReader {
    public static final String TAG = "FMSC::AppsUsageStatsReader";
    /**
     * Held as a plain Object because it is only used as the receiver of reflected calls; it is
     * whatever the context returns for the "usagestats" service name and is not null-checked here.
     */
    private Object mUsageStatsManager;

    // Time interval for the apps Check
    private static final long TIME_INTERVAL_FOR_APPS_CHECK  = 60 * 60 * 1000L; // 1 hour
    private static final int MAX_NUMBER_APPS_TO_IGNORE = 5;
    /**
     * Replaced by each snapshot that returns at least one record, and sorted in place by
     * findIgnoreApps, so its order changes after that call.
     */
    private List<AppUsageInfo> mHistoryAppsInfo = null;
    /**
     * Wall-clock milliseconds of the latest snapAppsUsageInfo call; it is both the end of the
     * query window and the reference point for the one-hour recency test in findIgnoreApps, and
     * stays 0 until the first snapshot.
     */
    private long mSnapLastTime = 0;

    /**
     * Resolves the service and the reflected methods once; any method that could not be resolved
     * stays null.
     */
    public AppsUsageStatsReader(Context context) {
        mUsageStatsManager = context.getSystemService("usagestats");
        mHistoryAppsInfo = new ArrayList<AppUsageInfo>();
        initMethods();
    }

    /**
     * Copy of the four values read from one usage record; the constructor takes lastTimeStamp
     * before totalTimeInForeground, unlike the field order.
     */
    class AppUsageInfo {
        public String mPkgName;
        public long mTotalTimeInForeground;
        public long mLastTimeUsed;
        public long mLastTimeStamp;

        public AppUsageInfo(String pkgName, long lastTimeStamp, long totalTimeInForeground,
                                long lastTimeUsed) {
            mPkgName = pkgName;
            mLastTimeStamp = lastTimeStamp;
            mTotalTimeInForeground = totalTimeInForeground;
            mLastTimeUsed = lastTimeUsed;
        }

        @Override
        public String toString() {
            // Each entry begins with a newline, so appending several entries, as
            // logForAppsUsageStats does, puts one entry per line.
            StringBuilder builder = new StringBuilder();
            builder.append("\nPkgName : " + mPkgName);
            builder.append(" LastTimeUsed = " + mLastTimeUsed);
            builder.append(" TotalTimeInForeground = " + mTotalTimeInForeground);
            builder.append(" LastTimeStamp = " + mLastTimeStamp);

            return builder.toString();
        }
    }

    // Sorts by last time used, most recent first
    class AppUsageInfoComparator implements Comparator<AppUsageInfo> {
        @Override
        public int compare(AppUsageInfo appUsageInfo, AppUsageInfo t1) {
            if (t1.mLastTimeUsed == appUsageInfo.mLastTimeUsed) {
                return 0;
            } else if (t1.mLastTimeUsed > appUsageInfo.mLastTimeUsed) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Reflected handles filled by initMethods; a null handle means that lookup did not happen or
     * failed.
     */
    private Method mQueryUsageStats = null;
    private Method mGetPackageName = null;
    private Method mGetTotalTimeInForeground = null;
    private Method mGetLastTimeUsed = null;
    private Method mGetLastTimeStamp = null;

    /**
     * Looks up queryUsageStats(int, long, long) and four UsageStats getters in one try block, so
     * the first failure is printed and every later handle stays null; only mQueryUsageStats is
     * checked before use.
     */
    private void initMethods() {
        try {
            Class<?> cUsageStatsManagerClz = Class.forName(
                "android.app.usage.UsageStatsManager");
            mQueryUsageStats = cUsageStatsManagerClz.getMethod("queryUsageStats", int.class,
                        long.class, long.class);

            Class<?> cUsageStatsClz = Class.forName("android.app.usage.UsageStats");
            mGetPackageName = cUsageStatsClz.getMethod("getPackageName");
            mGetTotalTimeInForeground = cUsageStatsClz.getMethod("getTotalTimeInForeground");
            mGetLastTimeUsed = cUsageStatsClz.getMethod("getLastTimeUsed");
            mGetLastTimeStamp = cUsageStatsClz.getMethod("getLastTimeStamp");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void snapAppsUsageInfo() {
        // Stamped before the null check, so the snapshot time advances even when the query method
        // is unavailable and no data is read.
        mSnapLastTime = System.currentTimeMillis();

        try {
            if (null == mQueryUsageStats) {
                return;
            }
            // Asks for records from one hour before the snapshot up to the snapshot, with 0 as the
            // interval type argument; for a snapshot at 10,000,000 ms the window is 6,400,000 to
            // 10,000,000.
            @SuppressWarnings("unchecked")
            List<Object> usageStats = (List<Object>) mQueryUsageStats.invoke(mUsageStatsManager, 0,
                                        mSnapLastTime - TIME_INTERVAL_FOR_APPS_CHECK,
                                        mSnapLastTime);

            // An empty result leaves the previous snapshot's entries in mHistoryAppsInfo rather
            // than clearing them.
            if (usageStats.size() > 0) {
                extractAppUsageInfo(usageStats);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    private void extractAppUsageInfo(List<Object> usageInfos) {
        // Cleared before refilling; if a reflected getter throws partway, the list keeps only the
        // records read before the failure.
        mHistoryAppsInfo.clear();
        try {
            for (Object usageInfo : usageInfos) {
                String pkgName = (String) mGetPackageName.invoke(usageInfo);
                // The getters return boxed Long values, which these casts unbox.
                long totalTimeInForeground = (long) mGetTotalTimeInForeground.invoke(usageInfo);
                long lastTimeUsed = (long) mGetLastTimeUsed.invoke(usageInfo);
                long lastTimeStamp = (long) mGetLastTimeStamp.invoke(usageInfo);
                AppUsageInfo appUsageInfo = new AppUsageInfo(pkgName, lastTimeStamp,
                                        totalTimeInForeground, lastTimeUsed);
                mHistoryAppsInfo.add(appUsageInfo);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: snapshot at T, policy limit 2, low-power limit 1, history A (T−10 min), B (T−20
     * min), C (T−2 h), currentApps [C, B, A]; A and B qualify, giving [A, B], and with
     * isLowBattery the result becomes [A]. An empty history yields an empty list.
     */
    public List<String> findIgnoreApps(List<String> currentApps, boolean isLowBattery) {
        List<String> resultNames = new ArrayList<String>();
        // Sorting in place changes the shared list, so later readers such as logForAppsUsageStats
        // see it most-recent-first.
        Collections.sort(mHistoryAppsInfo, new AppUsageInfoComparator());

        // ensure the count of ignoring apps DOES NOT EXCEED the max ignore number
        int count = 0;

        for (AppUsageInfo clz : mHistoryAppsInfo) {
            // Recent means used less than 3,600,000 ms before the snapshot; the policy limit is
            // read again on each pass, and once count reaches it no more names are added though
            // the loop runs to the end.
            if (mSnapLastTime - clz.mLastTimeUsed < TIME_INTERVAL_FOR_APPS_CHECK
                    && count < AccelerateInterface.getSmartMemoryCleanPolicy()
                            .getIgnoredLatestUsedApps()) {
                if (currentApps.contains(clz.mPkgName)) {
                    resultNames.add(clz.mPkgName);
                    count++;
                }
            }
        }

        // If no recent entry matched, the newest history entry is returned even when it is absent
        // from currentApps or older than an hour, so the result is never empty while history
        // exists.
        if (resultNames.size() <= 0 && mHistoryAppsInfo.size() > 0) {
            resultNames.add(mHistoryAppsInfo.get(0).mPkgName);
        }

        final int ignoredLatestUsedAppsOnLowPower = AccelerateInterface
                .getSmartMemoryCleanPolicy().getIgnoredLatestUsedAppsOnLowPower();
        // Trims only when the battery is low and the result holds at least the low-power limit; a
        // shorter result is returned whole.
        if (isLowBattery && resultNames.size() >= ignoredLatestUsedAppsOnLowPower) {
            // subList returns a view over resultNames. With a limit of 3 and 4 results, the first
            // 3 entries are kept.
            resultNames = resultNames.subList(0, ignoredLatestUsedAppsOnLowPower);
        }

        return resultNames;
    }

    /**
     * Runs the selection first, which also sorts the history, then logs every history entry and,
     * in a second message, the snapshot time and the chosen names.
     */
    public void logForAppsUsageStats(List<String> currentApps, boolean isLowBtty) {
        StringBuilder sb = new StringBuilder();

        List<String> ignoreList = findIgnoreApps(currentApps, isLowBtty);
        for (AppUsageInfo usageInfo : mHistoryAppsInfo) {
            sb.append(usageInfo.toString());
        }
        LogUtil.d(TAG, sb.toString());

        // Reuses the builder for the second message.
        sb.setLength(0);
        sb.append("\nSnapped Time Flag: " + mSnapLastTime);
        sb.append("\nIgnore App List:\n");
        Iterator<String> iterator = ignoreList.iterator();
        while (iterator.hasNext()) {
            sb.append("\n" + iterator.next());
        }
        LogUtil.d(TAG, sb.toString());
    }
}
