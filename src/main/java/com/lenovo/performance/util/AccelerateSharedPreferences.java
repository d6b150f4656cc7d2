/*
 * Stores the accelerate feature's flags, counters, timestamps and strings in one SharedPreferences
 * file named by SP_ACCELERATE, through static getter and setter pairs keyed by the constants
 * below. Every accessor gets the preferences through getSharedPreferences, so all of them and
 * every process that uses this class read and write the same file. Getters return a fixed default
 * when a key has never been written. Setters open an editor, put one value and commit
 * synchronously. The class keeps no state of its own, so values carry over between calls and app
 * restarts only through the file.
 */
package com.lenovo.performance.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds only static members; callers pass a Context to each method instead of keeping an instance.
 */
public final class AccelerateSharedPreferences {
	/**
	 * Name of the preferences file on disk; every value here is stored under it, so changing the
	 * string leaves earlier saved values behind in the old file.
	 */
	private static final String SP_ACCELERATE = "accelerate";
    /**
     * Public so other classes can refer to the same key; both tag getters fall back to "0" when
     * nothing is stored.
     */
    public static final String KEY_ACCELERATE_CLOUD_EXPIRED_WHITE_LIST_TAG = "accelerate_cloud_last_white_list_tag";
    public static final String KEY_ACCELERATE_CLOUD_LAST_WHITE_LIST_TAG = "accelerate_cloud_last_white_list_tag";
    /**
     * The key strings, not the constant names, are what the file stores, so renaming a constant is
     * harmless but editing a string value makes the matching getter return its default again.
     */
    private static final String KEY_ACCELERATE_FLOAT_WINDOW_CLEAN_IGNORE_TIME = "accelerate_float_window_clean_ignore_time";
    private static final String KEY_ACCELERATE_FLOAT_WINDOW_SHOW = "accelerate_float_window_show";
    private static final String KEY_ACCELERATE_FLOAT_WINDOW_SHOW_COUNT = "accelerate_float_window_show_count";
    private static final String KEY_ACCELERATE_MEMORY_NOTIFICATION_LAST_TIME_UPDATE = "accelerate_emeory_usage_notification_check";
    private static final String KEY_ACCELERATE_FLOAT_WINDOW_FIRST_SHOW = "accelerate_float_window_first_show";
    private static final String KEY_HIDDEN_WHITE_LIST_INITIALIZED = "hidden_white_list_initialized";
    private static final String KEY_IS_ALL_AUTO_BOOT_APP_DENIED = "is_all_auto_boot_app_denied";
    private static final String KEY_IS_FIRST_CLICK_ACCELERATE = "is_first_click_accelerate";
    private static final String KEY_MEMORY_ACCELERATION_INITIALIZED = "memory_acceleration_initialized";
    private static final String KEY_WHITE_LIST_INITIALIZED = "white_list_initialized";

	/**
	 * Keys from here on hold the disk monitor switch, the smart memory clean switch and
	 * statistics, and several day-based markers stored as long values.
	 */
	private static final String KEY_ACCELERATE_DISK_SPACE_MONITOR_ENABLED
            = "accelerate_disk_space_monitor_enabled";
	private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_ENABLED 
			= "accelerate_smart_memory_clean_enabled";
	private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_LATEST
			= "accelerate_smart_memory_clean_saved_time_latest";
    private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_COUNTER_ONEDAY
            = "accelerate_smart_memory_clean_counter_oneday";
    private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_ONEDAY
            = "accelerate_smart_memory_clean_saved_time_oneday";
    private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_DAYTIME_FLAG 
            = "accelerate_smart_memory_clean_daytime_flag";
    private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_STATUS_SHOW_DAYTIME_FLAG 
                = "accelerate_smart_memory_clean_status_show_daytime_flag";
	private static final String KEY_ACCELERATE_SET_DEEP_CLEAN_FALG
				= "accelerate_set_deep_clean_flag";
	private static final String KEY_ACCELERATE_SMART_MEMORY_CLEAN_SETTING_DAYTIME_FLAG
				= "accelerate_smart_memory_clean_setting_log_daytime_flag";
	private static final String KEY_ACCELERATE_MEMORY_CLEAN_MANUAL_RUNNING_TIME_FLAG
				= "accelerate_memory_clean_manual_running_time_flag";
	/**
	 * These two keys hold free-form strings whose format is neither built nor parsed in this
	 * class; their getters default to an empty string.
	 */
	private static final String KEY_ACCELERATE_MEMORY_RUNNING_PROTECTED_APPS
				= "accelerate_smart_memory_clean_running_protected_apps";
	private static final String KEY_ACCELERATE_MEMORY_APP_INFO
				= "accelerate_set_appinfo_string";
    /**
     * Returns "0" on a fresh install, before any tag has been saved.
     */
    public static String getExpiredAccCloudWhiteListTag(Context context) {
        return getSharedPreferences(context).getString(KEY_ACCELERATE_CLOUD_EXPIRED_WHITE_LIST_TAG, "0");
    }

    /**
     * 0L means no ignore time has been recorded yet; the setter stores whatever time the caller
     * passes, with no clock read here.
     */
    public static long getFloatWindowCleanIgnoreTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_ACCELERATE_FLOAT_WINDOW_CLEAN_IGNORE_TIME, 0L);
    }

    public static long getMemoryLowNotificationLastUpdateTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_ACCELERATE_MEMORY_NOTIFICATION_LAST_TIME_UPDATE, 0L);
    }
    
    /**
     * Reads the count that seFloatWindowIgnoreCount writes, or 0 when unset; to count up, a caller
     * reads this value, adds one and writes it back.
     */
    public static int getFloatWindowIgnoreCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_ACCELERATE_FLOAT_WINDOW_SHOW_COUNT, 0);
    }

    /**
     * Stays false until setHasClickOnKeyAccelerate stores true.
     */
    public static boolean getHasClickOnKeyAccelerate(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_IS_FIRST_CLICK_ACCELERATE, false);
    }

    public static boolean getIsAllAutoBootAppDenied(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_IS_ALL_AUTO_BOOT_APP_DENIED, false);
    }

    public static String getLastAccCloudWhiteListTag(Context context) {
        return getSharedPreferences(context).getString(KEY_ACCELERATE_CLOUD_LAST_WHITE_LIST_TAG, "0");
    }

    /**
     * Defaults to true, so the float window counts as enabled until
     * setAccelerateFloatWindowShow(false) is stored.
     */
    public static boolean isAccelerateFloatWindowShow(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ACCELERATE_FLOAT_WINDOW_SHOW, true);
    }

    /**
     * Also defaults to true, so the first-show state holds until setFirstFloatWindowShow(false) is
     * written.
     */
    public static boolean isFirstFloatWindowShow(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ACCELERATE_FLOAT_WINDOW_FIRST_SHOW, true);
    }

    /**
     * These initialization markers default to false, so on a fresh install each reports "not
     * initialized" until its setter stores true.
     */
    public static boolean isHiddenWhiteListInitialized(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_HIDDEN_WHITE_LIST_INITIALIZED, false);
    }

    public static boolean isMemoryAccelerationInitialized(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_MEMORY_ACCELERATION_INITIALIZED, false);
    }

    public static boolean isWhiteListInitialized(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_WHITE_LIST_INITIALIZED, false);
    }

    /**
     * Overwrites the stored count with the given value; there is no increment or bound check here.
     */
    public static void seFloatWindowIgnoreCount(Context context, int count) {
        getSharedPreferences(context).edit().putInt(KEY_ACCELERATE_FLOAT_WINDOW_SHOW_COUNT, count).commit();
    }
    
    public static void setAccCloudWhiteListTag(Context context, String expiredTag, String lastTag) {
        getSharedPreferences(context).edit().putString(KEY_ACCELERATE_CLOUD_LAST_WHITE_LIST_TAG, expiredTag).commit();
        getSharedPreferences(context).edit().putString(KEY_ACCELERATE_CLOUD_LAST_WHITE_LIST_TAG, lastTag).commit();
    }

    /**
     * commit() writes to disk before returning, so each setter blocks the calling thread for the
     * write.
     */
    public static void setAccelerateFloatWindowShow(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_ACCELERATE_FLOAT_WINDOW_SHOW, value).commit();
    }

    public static void setFirstFloatWindowShow(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_ACCELERATE_FLOAT_WINDOW_FIRST_SHOW, value).commit();
    }

    public static void setFloatWindowCleanIgnoreTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_FLOAT_WINDOW_CLEAN_IGNORE_TIME, time).commit();
    }

    public static void setHasClickOnKeyAccelerate(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_FIRST_CLICK_ACCELERATE, value).commit();
    }

    public static void setHiddenWhiteListInitialized(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_HIDDEN_WHITE_LIST_INITIALIZED, value).commit();
    }

    public static void setIsAllAutoBootAppDenied(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_IS_ALL_AUTO_BOOT_APP_DENIED, value).commit();
    }

    /**
     * Writes the same key that isMemoryAccelerationInitialized reads, even though the method names
     * differ.
     */
    public static void setNewMemoryAccelerationInitialized(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_MEMORY_ACCELERATION_INITIALIZED, value).commit();
    }

    public static void setWhiteListInitialized(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_WHITE_LIST_INITIALIZED, value).commit();
    }

    /**
     * Pairs with getMemoryLowNotificationLastUpdateTime; the caller supplies the time, and 0L from
     * the getter means no update has been stored.
     */
    public static void setMemoryLowNotificationLastUpdateTime(Context context, long time) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_MEMORY_NOTIFICATION_LAST_TIME_UPDATE, time).commit();
    }

    /**
     * With Context.MODE_MULTI_PROCESS the file is reloaded when another process changes it. The
     * instance is fetched on every call rather than kept in a field.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        // Every accessor goes through this line, so the file name and mode are set in one place;
        // changing either changes where all keys above are read and written.
        return context.getSharedPreferences(SP_ACCELERATE, Context.MODE_MULTI_PROCESS);
    }
    
    /**
     * Defaults to false, so disk space monitoring is off until setIsDiskSpaceMonitorEnabled(true)
     * is stored.
     */
    public static boolean isDiskSpaceMonitorEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ACCELERATE_DISK_SPACE_MONITOR_ENABLED, false);
	}

	public static void setIsDiskSpaceMonitorEnabled(Context context, boolean value) {
		getSharedPreferences(context).edit().putBoolean(KEY_ACCELERATE_DISK_SPACE_MONITOR_ENABLED, value).commit();
	}

    /**
     * Unlike the disk monitor flag, smart memory clean defaults to true and stays on until it is
     * explicitly stored as false.
     */
    public static boolean isSmartMemoryCleanEnabled(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_ACCELERATE_SMART_MEMORY_CLEAN_ENABLED, true);
    }

    public static void setIsSmartMemoryCleanEnabled(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_ACCELERATE_SMART_MEMORY_CLEAN_ENABLED, value).commit();
    }
    /**
     * Plain int counter, 0 when unset; this class never resets it, so any daily rollover happens
     * only when a caller writes a new value through setHisotrySmartMemoryCleanCount.
     */
    public static int getHistorySmartMemoryCleanCount(Context context) {
        return getSharedPreferences(context).getInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_COUNTER_ONEDAY, 0);
    }
    
    public static void setHisotrySmartMemoryCleanCount(Context context, int count) {
        getSharedPreferences(context).edit().putInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_COUNTER_ONEDAY, count).commit();
    }

    /**
     * Total saved time for one day as an int, 0 when unset; it is kept under a separate key from
     * the latest single-run value read by getLatestSmartMemoryCleanSavedTime.
     */
    public static int getHistorySmartMemoryCleanSavedTime(Context context) {
        return getSharedPreferences(context).getInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_ONEDAY, 0);
    }
    
    public static void setHistorySmartMemoryCleanSavedTime(Context context, int savedTime) {
        getSharedPreferences(context).edit().putInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_ONEDAY, savedTime).commit();
    }
    
    /**
     * Holds only the most recent value written by setLatestSmartMemoryCleanSavedTime; each write
     * replaces it, and nothing is added to the one-day total here.
     */
    public static int getLatestSmartMemoryCleanSavedTime(Context context) {
        return getSharedPreferences(context).getInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_LATEST, 0);
    }
    
    public static void setLatestSmartMemoryCleanSavedTime(Context context, int savedTime) {
        getSharedPreferences(context).edit().putInt(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SAVED_TIME_LATEST, savedTime).commit();
    }

    /**
     * Long marker, 0 when unset; it stores whatever value the caller passes as daytime, with no
     * date handling in this class.
     */
    public static long getSmartMemoryCleanDaytimeFlag(Context context) {
        return getSharedPreferences(context).getLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_DAYTIME_FLAG, 0);
    }
    
    public static void setSmartMemoryCleanDaytimeFlag(Context context, long daytime) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_DAYTIME_FLAG, daytime).commit();
    }

    /**
     * Separate marker from getSmartMemoryCleanDaytimeFlag, so the clean and the status-show
     * markers can hold different days.
     */
    public static long getSmartMemoryCleanStatusShowDaytimeFlag(Context context) {
        return getSharedPreferences(context).getLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_STATUS_SHOW_DAYTIME_FLAG, 0);
    }
    
    public static void setSmartMemoryCleanStatusShowDaytimeFlag(Context context, long daytime) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_STATUS_SHOW_DAYTIME_FLAG, daytime).commit();
    }

	/**
	 * Defaults to false until setStartDeepCleanActivityFlag stores true.
	 */
	public static boolean getStartDeepCleanActivityFlag(Context context) {
		return getSharedPreferences(context).getBoolean(KEY_ACCELERATE_SET_DEEP_CLEAN_FALG, false);
	}

    public static void setStartDeepCleanActivityFlag(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(KEY_ACCELERATE_SET_DEEP_CLEAN_FALG, value).commit();
    }

	/**
	 * Another long day marker with a 0 default, kept under its own key apart from the other two
	 * daytime flags.
	 */
	public static long getSmartMemoryCleanSettingLogDaytimeFlag(Context context) {
		return getSharedPreferences(context).getLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SETTING_DAYTIME_FLAG, 0);
	}

    public static void setSmartMemoryCleanSettingLogDaytimeFlag(Context context, long daytime) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_SMART_MEMORY_CLEAN_SETTING_DAYTIME_FLAG, daytime).commit();
    }

	/**
	 * Long value, 0 when unset, written through setMemoryCleanManualRunningTimeFlag.
	 */
	public static long getMemoryCleanManualRunningTimeFlag(Context context) {
		return getSharedPreferences(context).getLong(KEY_ACCELERATE_MEMORY_CLEAN_MANUAL_RUNNING_TIME_FLAG, 0);
	}

    public static void setMemoryCleanManualRunningTimeFlag(Context context, long daytime) {
        getSharedPreferences(context).edit().putLong(KEY_ACCELERATE_MEMORY_CLEAN_MANUAL_RUNNING_TIME_FLAG, daytime).commit();
    }

	/**
	 * Returns the stored string unchanged, or an empty string when the key is absent.
	 */
	public static String getMemoryAppInfoString(Context context){
		return getSharedPreferences(context).getString(KEY_ACCELERATE_MEMORY_APP_INFO, "");
	}

	/**
	 * putString with null removes the key, after which getMemoryAppInfoString falls back to its
	 * empty-string default.
	 */
	public static void setMemoryAppInfoString(Context context, String value ) {
		getSharedPreferences(context).edit().putString(KEY_ACCELERATE_MEMORY_APP_INFO, value).commit();
	}

	public static String getRunningProtectedAppsString(Context context){
		return getSharedPreferences(context).getString(KEY_ACCELERATE_MEMORY_RUNNING_PROTECTED_APPS, "");
	}

	/**
	 * Stores the value as given; as with setMemoryAppInfoString, passing null removes the key, so
	 * the getter then returns its empty default.
	 */
	public static  void setRunningProtectedAppsString(Context context, String value) {
		getSharedPreferences(context).edit().putString(KEY_ACCELERATE_MEMORY_RUNNING_PROTECTED_APPS, value).commit();
	}
}
