/*
 * Turns two days of usage-service data into one minutes-since-last-use item per package.
 * sortByLastUsed and the two filter methods then reorder or narrow that list in place against the
 * set of running packages.
 */
package com.lenovo.performance.runningapp;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsageStatsHelper {
	private Context mContext;
	private final String TAG = "FMSC::UsageStatsHelper";

	public UsageStatsHelper(Context context) {
		this.mContext = context;
	}

	/**
	 * Covers the last two days, with interval INTERVAL_BEST. Entries for the same package are
	 * merged into the first one, so each package appears once, carrying minutes since last use.
	 */
	public List<UsageStatsItem> getAppUsageStats() {
		List<UsageStatsItem> result = new ArrayList();
		UsageStatsManager statsManager = (UsageStatsManager) this.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
		Calendar beginCal = Calendar.getInstance();
		beginCal.add(Calendar.DAY_OF_YEAR, -2);
		List<UsageStats> original = statsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST,
				beginCal.getTimeInMillis(), System.currentTimeMillis());
		Map<String, UsageStats> mapUsageStats = new HashMap();
		int size = original.size();
		for (int i = 0; i < size; i++) {
			UsageStats stat = original.get(i);
			String key = stat.getPackageName();
			if (!mapUsageStats.containsKey(key)) {
				mapUsageStats.put(key, stat);
			} else {
				// UsageStats.add folds this entry into the one already stored, so the map keeps a
				// single merged object per package.
				mapUsageStats.get(key).add(stat);
			}
		}
		// The result order follows the map's iteration order, which is not sorted; sortByLastUsed
		// gives a defined order.
		for (String key : mapUsageStats.keySet()) {
			long time = lastUsedInMinutes(mapUsageStats.get(key).getLastTimeUsed());
			result.add(new UsageStatsItem(key, time));
		}
		return result;
	}

	/**
	 * Sorts ascending by minutes since last use, so the most recently used package comes first.
	 */
	public void sortByLastUsed(List<UsageStatsItem> list) {
		Collections.sort(list, new Comparator<UsageStatsItem>() {
			public int compare(UsageStatsHelper.UsageStatsItem a, UsageStatsHelper.UsageStatsItem b) {
				return a.mLastUsedTime > b.mLastUsedTime ? 1 : a.mLastUsedTime < b.mLastUsedTime ? -1 : 0;
			}
		});
	}

	/**
	 * Drops items whose package is not running or was last used more than 60 minutes ago. Walking
	 * from the end keeps indices valid while removing. If either collection is empty, the list is
	 * left as it is.
	 */
	public void filterByRunningPacakges(List<UsageStatsItem> usageStatsList, Set<String> runningPacakges) {
		if ((usageStatsList.size() <= 0) || (runningPacakges.size() <= 0)) {
			return;
		}
		for (int i = usageStatsList.size() - 1; i >= 0; i--) {
			if ((!runningPacakges.contains(usageStatsList.get(i).mPkgName))
					|| (usageStatsList.get(i).mLastUsedTime > 60L)) {
				usageStatsList.remove(i);
			}
		}
	}

	/**
	 * Drops only the packages that are not running, whatever their last-use time. The same
	 * empty-input rule applies.
	 */
	public void filterByRunningPacakgesKeepTime(List<UsageStatsItem> usageStatsList, List<String> runningPacakges) {
		if ((usageStatsList.size() <= 0) || (runningPacakges.size() <= 0)) {
			return;
		}
		for (int i = usageStatsList.size() - 1; i >= 0; i--) {
			if (!runningPacakges.contains(usageStatsList.get(i).mPkgName)) {
				usageStatsList.remove(i);
			}
		}
	}

	/**
	 * Counts whole minutes, truncated: a use 150000 ms ago gives 2.
	 */
	private long lastUsedInMinutes(long lastTime) {
		return (System.currentTimeMillis() - lastTime) / 1000L / 60L;
	}

	public static class UsageStatsItem {
		public String mPkgName;
		public long mLastUsedTime;

		public UsageStatsItem(String pkgName, long minutes) {
			this.mPkgName = pkgName;
			this.mLastUsedTime = minutes;
		}
	}
}
