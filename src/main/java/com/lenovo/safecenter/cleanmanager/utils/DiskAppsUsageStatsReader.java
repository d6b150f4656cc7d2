/*
 * Reads per-app usage statistics from the platform usage-stats service through reflection and
 * keeps them as a list of AppUsageInfo snapshots. The constructor looks up the service and
 * resolves the needed methods. snapAppsUsageInfo then queries aggregated stats from time 0 to now,
 * and extractAppUsageInfo turns each returned object into an AppUsageInfo. Callers read the result
 * through getmHistoryAppsInfo, so they must call snapAppsUsageInfo first; until then the list is
 * empty.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiskAppsUsageStatsReader {
    public static final String TAG = "DiskAppsUsageStatsReader";
    /**
     * Rebuilt by extractAppUsageInfo and returned directly by getmHistoryAppsInfo. A caller
     * holding it sees later refreshes, and any edits it makes affect this reader.
     */
    private List<AppUsageInfo> mHistoryAppsInfo;
    private Context mContext;
    private final static long TIME_INTERVAL_FOR_APPS_CHECK = 1 * 24 * 60 * 60 * 1000;//1day in Millis
    private final static int MAX_NUMBER_APPS_TO_IGNORE = 5;
    private Object mUsageStatsManager;
    private Method mQueryUsageStats;
    private Method mGetPackageName;
    private Method mGetTotalTimeInForeground;
    private Method mGetLastTimeUsed;
    private Method queryAndAggregateUsageStats;
    private long mSnapLastTime;
    private Method mGetLastTimeStamp;
    private Method mGetFirstimeStamp;

    /**
     * Holds one app's usage values as read from the platform, all as millisecond longs. The
     * constructor takes the last time stamp second and the last time used fourth, which is not the
     * order the fields are declared in.
     */
    public class AppUsageInfo {
        public String mPkgName;
        public long mLastTimeUsed;
        public long mTotalTimeInForeground;
        public long mLastTimeStamp;
        public long mFirstTimeStamp;

        public AppUsageInfo(String pkgName, long timeStamp, long timeInForeground, long timeUsed, long firsttimestamp) {
            mPkgName = pkgName;
            mLastTimeStamp = timeStamp;
            mTotalTimeInForeground = timeInForeground;
            mLastTimeUsed = timeUsed;
            mFirstTimeStamp = firsttimestamp;
        }

        public String toString() {
            return "nPkgName : " + mPkgName + " LastTimeUsed = " + CleanDateUtil.getDateString(new Date(mLastTimeUsed), CleanDateUtil.NOW_TIME)
                    + " TotalTimeInForeground = "
                    + CleanDateUtil.getDateString(new Date(mTotalTimeInForeground), CleanDateUtil.NOW_TIME)
                    + " LastTimeStamp = " + CleanDateUtil.getDateString(new Date(mLastTimeStamp), CleanDateUtil.NOW_TIME)
                    + " mFirstTimeStamp = " + CleanDateUtil.getDateString(new Date(mFirstTimeStamp), CleanDateUtil.NOW_TIME);
        }
    }

    ;

    class AppUsageInfoComparator implements Comparator<AppUsageInfo> {
        //sort from big to small
        @Override
        public int compare(AppUsageInfo lhs, AppUsageInfo rhs) {
            // Sorts by mLastTimeStamp, newest first: for lhs 100 and rhs 200, Long.compare(200,
            // 100) is positive, so rhs sorts ahead.
            return Long.compare(rhs.mLastTimeStamp, lhs.mLastTimeStamp);
        }
    }

    ;

    public DiskAppsUsageStatsReader(Context context) {
        mContext = context;
        mUsageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE);
        mHistoryAppsInfo = new ArrayList<AppUsageInfo>();
        initMethods();
    }

    // UsageStatsManager is reached through reflection
    private void initMethods() {
        try {
            LogUtil.e(TAG, "initMethods");
            Class<?> usageStatsManagerClass = Class.forName("android.app.usage.UsageStatsManager");

            mQueryUsageStats = usageStatsManagerClass.getMethod("queryUsageStats", new Class[]{int.class, long.class, long.class});

            Class<?> usageStatsClass = Class.forName("android.app.usage.UsageStats");

            mGetPackageName = usageStatsClass.getMethod("getPackageName");
            mGetTotalTimeInForeground = usageStatsClass.getMethod("getTotalTimeInForeground");
            mGetLastTimeUsed = usageStatsClass.getMethod("getLastTimeUsed");
            mGetLastTimeStamp = usageStatsClass.getMethod("getLastTimeStamp");
            mGetFirstimeStamp = usageStatsClass.getMethod("getFirstTimeStamp");

            queryAndAggregateUsageStats = usageStatsManagerClass
                    .getMethod("queryAndAggregateUsageStats", new Class[]{long.class, long.class});
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public void snapAppsUsageInfo() {
        mSnapLastTime = System.currentTimeMillis();

        try {
            // If reflection setup failed, returns without touching the list, so any earlier
            // snapshot remains.
            if (queryAndAggregateUsageStats == null) {
                return;
            }
            // A begin time of 0 asks for all records from the epoch up to the snapshot time; the
            // returned map is keyed by package name.
            Map<String, Object> map = (Map<String, Object>) queryAndAggregateUsageStats.invoke(mUsageStatsManager, (0), mSnapLastTime);
            // An empty result skips extraction, so the list keeps whatever the previous snapshot
            // stored instead of being cleared.
            if (map.size() > 0) {
                extractAppUsageInfo(map);
            }

            if (mQueryUsageStats == null) {
                return;
            }

        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    private void extractAppUsageInfo(Map<String, Object> stats) {
        // Cleared before filling. If an invocation throws partway, the list keeps only the entries
        // added before the failure.
        mHistoryAppsInfo.clear();
        try {
            for (Iterator iter = stats.keySet().iterator(); iter.hasNext(); ) {
                String pkgName = (String) iter.next();

                // The stored package name comes from the stats object itself, not from the map
                // key.
                String packageStat = (String) mGetPackageName.invoke(stats.get(pkgName));
                long timeInForeground = (long) mGetTotalTimeInForeground.invoke(stats.get(pkgName));
                long timeUsed = (long) mGetLastTimeUsed.invoke(stats.get(pkgName));
                long timeStamp = (long) mGetLastTimeStamp.invoke(stats.get(pkgName));
                long firsttimestamp = (long) mGetFirstimeStamp.invoke(stats.get(pkgName));
                AppUsageInfo info = new AppUsageInfo(packageStat, timeStamp, timeInForeground, timeUsed, firsttimestamp);
                LogUtil.d(TAG, info.toString());
                mHistoryAppsInfo.add(info);
            }

        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            e.printStackTrace();
        }
    }

    public List<AppUsageInfo> getmHistoryAppsInfo() {
        return mHistoryAppsInfo;
    }
}
