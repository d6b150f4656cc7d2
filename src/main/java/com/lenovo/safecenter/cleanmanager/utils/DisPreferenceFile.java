/*
 * Wraps preference reads and writes for clean-manager state: the deep-clean and scan flags, the
 * last check and trace dates, and rolling byte totals cleaned per day and per month. Each total is
 * stored with a companion key that holds the period string from CleanDateUtil. A write whose
 * period matches the stored one adds to the total; otherwise it restarts the total at the new
 * amount. A read whose period does not match reports 0. Every method is static synchronized on the
 * class, so a read-modify-write update cannot interleave with another call of this class.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

public class DisPreferenceFile {

    public static final String LAST_CHECK_LOGS_SIZE_DATE = "last_check_logs_size_date";
    private static final String LAST_TRACE_DATE = "last_trace_date";
    public static final String IS_START_DEEPCLEAN = "is_start_deepclean";
    public static final String IS_SCAN_EXTRA = "is_scan_extra";

    public static final String KEY_TOTAL_DEEP_CLEANED_DAILY_DAY_VALUE = "clean_total_deep_cleaned_daily_day_value";
    public static final String KEY_TOTAL_DEPP_CLEANED_DAILY_SIZE_VALUE = "clean_total_deep_cleaned_daily_size_value";
    public static final String KEY_TOTAL_DEEP_CLEANED_MONTHLY_MONTH_VALUE = "clean_total_deep_cleaned_monthly_month_value";
    public static final String KEY_TOTAL_DEEP_CLEANED_MONTHLY_SIZE_VALUE = "clean_total_deep_cleaned_monthly_size_value";

    public static final String KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_SIZE_VALUE = "clean_total_weixin_cleaned_monthly_size_value";
    public static final String KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_MONTH_VALUE = "clean_total_weixin_cleaned_monthly_month_value";


    public synchronized static Boolean getIsStartDeepClean(Context context) {
        // The getter and setter for this flag both pass true as the final argument to
        // LenovoSharePrefsUtils, while the date, scan-state and scan-extra calls pass false; a new
        // call on this key should pass the same value.
        return LenovoSharePrefsUtils.getBoolean(context, IS_START_DEEPCLEAN, false, true);
    }

    public synchronized static void putIsStartDeepClean(Context context, Boolean isStart) {
        LenovoSharePrefsUtils.putBoolean(context, IS_START_DEEPCLEAN, isStart, true);
    }

    /**
     * Example: if the stored day equals today and 300 bytes are recorded, cleaning 200 stores 500.
     * The first clean on the next day stores only its own size, say 50, and records the new day.
     * The monthly pair is handled the same way but independently, so it keeps accumulating across
     * a day change within the month.
     */
    public static synchronized void updateDeepCleanSize(Context context, long cleanSize) {
        long dailyDeeppcleanSize = LenovoSharePrefsUtils.getLong(context, KEY_TOTAL_DEPP_CLEANED_DAILY_SIZE_VALUE, 0);
        String dailyDeepCleanDate = LenovoSharePrefsUtils.getString(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_DAILY_DAY_VALUE, "");
        long monthlyDeeppcleanSize = LenovoSharePrefsUtils.getLong(context, KEY_TOTAL_DEEP_CLEANED_MONTHLY_SIZE_VALUE, 0);
        String monthlyDeepCleanDate = LenovoSharePrefsUtils.getString(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_MONTHLY_MONTH_VALUE, "");
        String toDate = CleanDateUtil.getToDate();
        String toMonth = CleanDateUtil.getToMonth();

        if (toDate.equals(dailyDeepCleanDate)) {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_DEPP_CLEANED_DAILY_SIZE_VALUE,
                    (dailyDeeppcleanSize + cleanSize));
        } else {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_DEPP_CLEANED_DAILY_SIZE_VALUE, cleanSize);
            LenovoSharePrefsUtils.putString(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_DAILY_DAY_VALUE, toDate);
        }
        if (toMonth.equals(monthlyDeepCleanDate)) {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_MONTHLY_SIZE_VALUE,
                    (monthlyDeeppcleanSize + cleanSize));
        } else {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_MONTHLY_SIZE_VALUE, cleanSize);
            LenovoSharePrefsUtils.putString(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_MONTHLY_MONTH_VALUE, toMonth);
        }
    }

    /**
     * Returns the stored monthly deep-clean total only when its recorded month equals the current
     * month; a total left from an earlier month yields 0 and leaves the stored values untouched.
     */
    public synchronized static long getCurrentMonthSize(Context context) {
        long size = 0;
        long monthlyDeeppcleanSize = LenovoSharePrefsUtils.getLong(context, KEY_TOTAL_DEEP_CLEANED_MONTHLY_SIZE_VALUE, 0);
        String monthlyDeepCleanDate = LenovoSharePrefsUtils.getString(context, DisPreferenceFile.KEY_TOTAL_DEEP_CLEANED_MONTHLY_MONTH_VALUE, "");
        String dateString = CleanDateUtil.getToMonth();
        if (dateString.equals(monthlyDeepCleanDate)) {
            size = monthlyDeeppcleanSize;
        }
        return size;
    }

    public synchronized static long getCurrentMonthWeixinSize(Context context) {
        long size = 0;
        long monthlyWeixinSize = LenovoSharePrefsUtils.getLong(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_SIZE_VALUE, 0);
        String monthlyWeixinDate = LenovoSharePrefsUtils.getString(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_MONTH_VALUE, "");
        String dateString = CleanDateUtil.getToMonth();
        if (dateString.equals(monthlyWeixinDate)) {
            size = monthlyWeixinSize;
        }
        return size;
    }

    /**
     * Monthly-only counterpart of updateDeepCleanSize for the messaging-app totals. In the same
     * month it adds to the stored size; in a new month it overwrites the size with cleanSize and
     * records the month.
     */
    public synchronized static void updateWeixinCleanSize(Context context, long cleanSize) {
        long monthlyWeixinSize = LenovoSharePrefsUtils.getLong(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_SIZE_VALUE, 0);
        String monthlyWeixinDate = LenovoSharePrefsUtils.getString(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_MONTH_VALUE, "");

        String toMonth = CleanDateUtil.getToMonth();
        if (toMonth.equals(monthlyWeixinDate)) {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_SIZE_VALUE,
                    (monthlyWeixinSize + cleanSize));
        } else {
            LenovoSharePrefsUtils.putLong(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_SIZE_VALUE, cleanSize);
            LenovoSharePrefsUtils.putString(context, DisPreferenceFile.KEY_TOTAL_WEIXIN_CLEANED_MONTHLY_MONTH_VALUE, toMonth);
        }
    }


    public synchronized static int getIsScanCacheState(Context context) {
        // Reads a key that is not declared among this class's constants, with a default of 2 when
        // nothing has been stored.
        return LenovoSharePrefsUtils.getInt(context, "zenderen_sd_result_db_status", 2, false);
    }

    public synchronized static int getLastCheckLogsDate(Context context) {
        return LenovoSharePrefsUtils.getInt(context, LAST_CHECK_LOGS_SIZE_DATE, 0, false);
    }

    public synchronized static void putLastCheckLogsDate(Context context) {
        String dateString = CleanDateUtil.getDateString(CleanDateUtil.STR_DATE);
        // The date string is parsed as a decimal int, so CleanDateUtil.STR_DATE must yield only
        // digits within int range. Otherwise parseInt throws NumberFormatException and nothing is
        // stored.
        int i = Integer.parseInt(dateString);
        LenovoSharePrefsUtils.putInt(context, LAST_CHECK_LOGS_SIZE_DATE, i, false);
    }


    /**
     * Uses its own key, separate from getLastCheckLogsDate.
     */
    public synchronized static int getLastTraceDate(Context context) {
        return LenovoSharePrefsUtils.getInt(context, LAST_TRACE_DATE, 0, false);
    }

    public synchronized static void putLastTraceDate(Context context) {
        String dateString = CleanDateUtil.getDateString(CleanDateUtil.STR_DATE);
        int i = Integer.parseInt(dateString);
        LenovoSharePrefsUtils.putInt(context, LAST_TRACE_DATE, i, false);
    }


    public synchronized static Boolean getIsScanExtra(Context context) {
        return LenovoSharePrefsUtils.getBoolean(context, IS_SCAN_EXTRA, false, false);
    }

    public synchronized static void putIsScanExtra(Context context, Boolean isScan) {
        LenovoSharePrefsUtils.putBoolean(context, IS_SCAN_EXTRA, isScan, false);
    }
}
