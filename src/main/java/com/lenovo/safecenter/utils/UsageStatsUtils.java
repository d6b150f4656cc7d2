/*
 * Keeps per-package launch statistics in an AppUsageStats table: a launch count, a first-record
 * time, a system-app flag, the last use time and a day-by-day frequency string. Each operation
 * checks SafeCenterApplication.isServiceProcess to pick its route. Inside the service process it
 * calls the UsageStatsProvider singleton directly; elsewhere it goes through the ContentResolver
 * with mUri, using the same Packagename selection. increaseLaunchCount reads the current row, then
 * either inserts a new row through insertPkgUsageStats or writes back an incremented count and a
 * frequency rebuilt by UpdateFrequency. Query failures are swallowed, so callers get defaults or
 * no change rather than an exception.
 */
package com.lenovo.safecenter.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.policycenter.utils.SQLFilter;
import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.providers.UsageStatsProvider;

import java.util.Date;

public class UsageStatsUtils {
    /**
     * Launch count reported by getPkgUsageStats when no row exists or the query fails.
     */
    public static final int NOT_USE = -1;
    public static final int NEW_INSTALL = 0;
    /**
     * Content URI used by every call made outside the service process, built by appending id 1 to
     * the provider's base URI.
     */
    static final Uri mUri = ContentUris.withAppendedId(Uri.parse("content://com.lenovo.safecenter.usagestats"), 1);

    /**
     * The package name is bound to the ? placeholder rather than concatenated into the selection.
     * Exceptions from either delete route are not caught here and reach the caller.
     */
    public static void deletePkgUsageStats(Context context, String Packagename) {
        if (SafeCenterApplication.isServiceProcess) {
            UsageStatsProvider.getInstance(context.getApplicationContext()).delete("AppUsageStats",
                    "Packagename = ?",
                    new String[]{Packagename});
        } else
            context.getContentResolver().delete(mUri, "Packagename = ?",
                    new String[]{Packagename});
    }

    public static AppUsageStats getPkgUsageStats(Context context, String Packagename) {
        // Defaults returned unchanged when there is no row: NOT_USE launches, record time 0, not a
        // system app, last use set to the moment of the call, and an empty frequency.
        AppUsageStats mAppUsageStats = new AppUsageStats(Packagename, NOT_USE,
                0, false, System.currentTimeMillis(), "");
        Cursor cursor = null;
        if (SafeCenterApplication.isServiceProcess) {
            try {
                cursor = UsageStatsProvider.getInstance(context.getApplicationContext()).
                        query("AppUsageStats", null,
                                "Packagename =?",
                                new String[]{Packagename}, null);
            } catch (Exception e) {
                // a failed query leaves the cursor null and the defaults are returned
            }
        } else {
            try {
                cursor = context.getContentResolver().query(mUri, null,
                        "Packagename =?",
                        new String[]{Packagename}, null);
            } catch (Exception e) {
                // a failed query leaves the cursor null and the defaults are returned
            }
        }
        try {
            // Only the first matching row is read. IsSystemApp is stored as an integer, and any
            // positive value maps to true.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                mAppUsageStats.setPageStats(Packagename,
                        cursor.getInt(cursor.getColumnIndex("LaunchCount")),
                        cursor.getLong(cursor.getColumnIndex("RecordStateTime")),
                        cursor.getInt(cursor.getColumnIndex("IsSystemApp")) > 0 ? true : false,
                        cursor.getLong(cursor.getColumnIndex("LastUseTime")),
                        cursor.getString(cursor.getColumnIndex("Frequency")));
            }
        } catch (Exception e) {
            // unreadable rows keep the defaults
        } finally {
            // Closed here whether reading succeeded or threw, so no path leaks the cursor.
            if (cursor != null)
                cursor.close();
        }
        return mAppUsageStats;
    }

    public static void increaseLaunchCount(Context context, String Packagename,
                                           boolean isSystemApp) {
        Cursor cursor = null;
        if (SafeCenterApplication.isServiceProcess) {
            try {
                cursor = UsageStatsProvider.getInstance(context.getApplicationContext()).
                        query("AppUsageStats", null,
                                "Packagename =?",
                                new String[]{Packagename}, null);
            } catch (Exception e) {
                // a failed query is treated as a missing record
            }
        } else {
            try {
                cursor = context.getContentResolver().query(mUri, null,
                        "Packagename =?",
                        new String[]{Packagename}, null);
            } catch (Exception e) {
                // a failed query is treated as a missing record
            }
        }
        try {
            // A null cursor from a failed query and an empty cursor are both treated as a first
            // launch.
            if (cursor == null || cursor.getCount() == 0) {
                // A first launch starts at count 1, with both times set to now and a frequency of
                // "1", the same string UpdateFrequency returns for a null history.
                AppUsageStats appUsageStats = new AppUsageStats(Packagename, 1,
                        System.currentTimeMillis(), isSystemApp,
                        System.currentTimeMillis(), "1");
                insertPkgUsageStats(context, appUsageStats);
                // Returning inside the try still runs the finally block, so the cursor is closed
                // on this path too.
                return;
            }
            cursor.moveToFirst();
            int lauchCount = cursor.getInt(cursor.getColumnIndex("LaunchCount"));
            String frequencyStr = cursor.getString(cursor.getColumnIndex("Frequency"));
            // The stored last use time must be read before it is overwritten below, because
            // UpdateFrequency uses it to count the days since the previous launch.
            long lastUseTime = cursor.getLong(cursor.getColumnIndex("LastUseTime"));
            // A non-numeric newest entry makes UpdateFrequency throw on a same-day launch; the
            // catch below then drops the whole update, so the count is not incremented either.
            frequencyStr = UpdateFrequency(SQLFilter.doSQLFilter(frequencyStr), lastUseTime);
            ContentValues values = new ContentValues();
            // Only the count, last use time and frequency are written. RecordStateTime and
            // IsSystemApp keep their stored values, so the isSystemApp argument matters only when
            // a new row is inserted.
            values.put("LaunchCount", ++lauchCount);
            values.put("LastUseTime", System.currentTimeMillis());
            values.put("Frequency", frequencyStr);
            if (SafeCenterApplication.isServiceProcess) {
                UsageStatsProvider.getInstance(context.getApplicationContext()).
                        update("AppUsageStats", values,
                                "Packagename = ?",
                                new String[]{Packagename});
            } else
                context.getContentResolver().update(mUri, values, "Packagename = ?",
                        new String[]{Packagename});
        } catch (Exception e) {
            // update failures are ignored
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Synchronized on the class, so inserts from this process run one at a time. The Frequency
     * column is filled from getData(). Exceptions are not caught here; when called from
     * increaseLaunchCount, its outer catch swallows them.
     */
    synchronized public static void insertPkgUsageStats(Context context,
                                                        AppUsageStats appUsageStats) {
        ContentValues values = new ContentValues();
        values.put("Packagename", appUsageStats.getPackagename());
        values.put("LaunchCount", appUsageStats.getLaunchCount());
        values.put("RecordStateTime", appUsageStats.getRecordStateTime());
        values.put("IsSystemApp", appUsageStats.isSystemApp());
        values.put("LastUseTime", appUsageStats.getLastUseTime());
        values.put("Frequency", appUsageStats.getData());
        if (SafeCenterApplication.isServiceProcess) {
            UsageStatsProvider.getInstance(context.getApplicationContext()).
                    insert("AppUsageStats", values);
        } else
            context.getContentResolver().insert(mUri, values);
    }

    /**
     * Frequency holds underscore-separated counts, newest first. Example: old "3_2" last used two
     * days ago gives diffDay 2 and "1_0_3_2". The same value used earlier today gives "4_2". A
     * null input starts a new "1".
     */
    private static String UpdateFrequency(String oldFrequency, long mLastUseTime) {
        StringBuffer buffer = new StringBuffer();
        if (oldFrequency == null)
            return "1";
        String[] oldFrequencyArray = oldFrequency.split("_");
        // Both times are truncated to the start of their day, so diffDay counts calendar days, not
        // 24-hour spans: a launch at 23:50 followed by one at 00:10 gives diffDay 1.
        Date lastDate = DateTimeUtils.getStartOfDay(mLastUseTime);
        Date currentData = DateTimeUtils.getStartOfDay(System.currentTimeMillis());
        long diffDay = (currentData.getTime() - lastDate.getTime()) / (1000 * 60 * 60 * 24);
        if (diffDay >= 1) {
            buffer.append("1");
            // Padding stops at 29 zeros and the copied history at 30 - diffDay entries, so this
            // branch never yields more than 30 entries: diffDay 40 gives "1" plus 29 zeros and no
            // old counts.
            for (int tempIndex = 0; tempIndex < diffDay - 1 && tempIndex < 29; ++tempIndex) {
                buffer.append("_0");
            }
            for (int tempIndex = 0, lastIndex = (int) (30 - diffDay);
                 tempIndex < lastIndex && tempIndex < oldFrequencyArray.length; ++tempIndex) {
                buffer.append("_" + oldFrequencyArray[tempIndex]);
            }
        } else {
            // When diffDay is 0 or less, for example after the clock moves back, only the newest
            // count is incremented and the rest are copied unchanged.
            int currentFirstValue = Integer.parseInt(oldFrequencyArray[0]);
            oldFrequencyArray[0] = (currentFirstValue + 1) + "";
            buffer.append(oldFrequencyArray[0]);
            for (int tempIndex = 1; tempIndex < oldFrequencyArray.length; ++tempIndex) {
                buffer.append("_" + oldFrequencyArray[tempIndex]);
            }
        }
        return buffer.toString();
    }
}
