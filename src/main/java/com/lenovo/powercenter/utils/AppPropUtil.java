package com.lenovo.powercenter.utils;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.lenovo.performance.autorun.services.AutoRunService;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * THIRTY_MIN is in seconds, matching getLastUsageTime.
 */
public class AppPropUtil {
    private static String TAG = "PowerCenter";
    private static int THIRTY_MIN = 1800;
	/**
	 * Get the seconds since the pkg was last used.
	 * 
	 * @param pkg
	 *            the package to get the latest using time
	 * @param context
	 *            application context.
	 * @return seconds since the package was last used, 0 while it is in use or for a null pkg
	 */
	public static long getLastUsageTime(String pkg, Context context) {
		if (pkg == null) {
			return 0;
		}
		// If we can not get foreground app,
		// It means that no apps on the top of screen, so the usage stats decide
		String foregroundApp = getForegroundApp();
		// If the pkg is on the top of the screen, it is in use now.
		if (pkg.equals(foregroundApp)) {
			return 0;
		}

		// Get lastUsageTime from the usage stats of the last day.
		// If the pkg is not found there, it was last used before that day began
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		long endTime = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long startTime = calendar.getTimeInMillis();
		UsageStatsManager usageStats = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		// A monthly bucket is requested over a one-day window. The latest use among all entries
		// for pkg is used.
		List<UsageStats> appList = usageStats.queryUsageStats(UsageStatsManager.INTERVAL_MONTHLY, startTime, endTime);
		long lastUsed = 0;
		boolean found = false;
		if (null != appList && !appList.isEmpty()) {
			for (UsageStats stat : appList) {
				if (pkg.equals(stat.getPackageName()) && (!found || stat.getLastTimeUsed() > lastUsed)) {
					lastUsed = stat.getLastTimeUsed();
					found = true;
				}
			}
		}
		if (found) {
			return (System.currentTimeMillis() - lastUsed) / 1000;
		}
		return (System.currentTimeMillis() - startTime) / 1000;
	}

	public static String getForegroundApp() {
		return AutoRunService.getInstance().getTopPkgName();
	}

	/**
	 * During the last 30min, ignore the game apps.
	 * 
	 * @return false for a game app used within the last 30 min, true otherwise
	 */
	public static boolean adaptGameMode(String pkg, Context context) {
		ManagedAppList.ManagedApp app = ManagedAppList.get(pkg);
		if (app != null && "game".equals(app.mType)) {
			boolean ret = getLastUsageTime(pkg, context) > THIRTY_MIN;
			if (!ret)
				LogUtil.w(TAG, pkg + " is not over 30 min.");
			return ret;
		}
		return true;
	}

    /**
     * pkg must be non-null. Each process is matched by the first package in its list only.
     * Importance values count down as priority rises, so foreground, visible and service processes
     * all pass.
     */
    public static boolean hasForegroundService(String pkg, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appInfo : list) {
            if (!pkg.equals(getPkgsFromProcessInfo(appInfo))) {
                continue;
            }
            if (appInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                return true;
            }
        }
        return false;
    }

    private static String getPkgsFromProcessInfo(ActivityManager.RunningAppProcessInfo appInfo) {
        if (appInfo.pkgList != null && appInfo.pkgList.length > 0) {
            return appInfo.pkgList[0];
        }
        return null;
    }

}
