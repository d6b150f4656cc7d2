/*
 * Preference keys and small integer status codes shared by the cleaning features. Data saved under
 * one of these keys can be read back only with the same string, so changing a value, rather than
 * the constant name, leaves earlier saved data behind.
 */
package com.lenovo.safecenter.cleanmanager.utils;

public class ConfigKey {
	public static final String KEY_LAST_SYSTEM_CACHE_SIZE = "clean_last_system_cache_size";

	public static final String JUNK_COLLETOR_SPACE_ITEM = "junk_collector_space_item";

	/**
	 * The value contains a space and is spelled differently from the constant, so always refer to
	 * it through the constant.
	 */
	public static final String JUNK_DELETE_IS_REAL = "junk_delete_is real";

	public static final String JUNK_COLLETOR_SPACE_SIZE = "junk_collector_space_size";

	public static final String TOTAL_JUNK_COLLETOR_SIZE = "total_junk_collector_size";

	public static final String COMPLETE_SCAN_AND_INSERT_JUNK = "complete_scan_and_insert_junk";

	public static final int RUNNING = 0;
	public static final int FREE = 1;

	/**
	 * 数据库备份结果查看后，更改备份结果
	 */
	public static final String SD_RESULT_DB_STATUS = "zenderen_sd_result_db_status";
	/**
	 * 数据库下载状态
	 */
	public static final String APK_DB_STATUS = "zenderen_apk_db_status";

	/**
	 * 快速清理中，白名单列表的缓存状态
	 */
	public static final String DELETE_LIST_STATUS = "zenderen_delete_list_status";

	/**
	 * 深度清理中，白名单列表的缓存状态
	 */
	public static final String DEEP_DELETE_LIST_STATUS = "zenderen_deep_delete_list_status";

	public static final String JUNK_VEDIO_SORT_TYPE = "vedio_sort_type";

	public static final String JUNK_AUDIO_SORT_TYPE = "audio_sort_type";

	public static final String INSTALL_LOCATION = "cleanmgr_install_location";

	/**
	 * Quick cleaning and deep cleaning each have their own in-progress key.
	 */
	public static final String IS_CLEAN_DOING = "is_clean_doing";

	public static final String IS_DEEP_CLEAN_DOING = "is_deep_clean_doing";

	public static final String IS_CLICK_DISKINFO = "cleanmgr_is_click_diskinfo";

	/**
	 * 记录上传uclean是否在同一个月使用，true为不在同一个月使用
	 */
	public static final String IS_MONTH_CHANGED = "is_other_month_dong";

	/**
	 * Size keys come paired with period keys, one pair monthly and one pair daily.
	 */
	public static final String KEY_TOTAL_CLEANED_MONTHLY_SIZE_VALUE = "clean_total_cleaned_monthly_size_value";

	public static final String KEY_TOTAL_CLEANED_MONTHLY_MONTH_VALUE = "clean_total_cleaned_monthly_month_value";

	public static final String KEY_MONTH_LAST_SEND_FLAG = "clean_monthly_send_flag";

	public static final String KEY_TOTAL_CLEANED_DAILY_SIZE_VALUE = "clean_total_cleaned_daily_size_value";
	public static final String KEY_TOTAL_CLEANED_DAILY_DAY_VALUE = "clean_total_cleaned_daily_day_value";

	public static final String KEY_LAST_UNLOCK_SCREEN_TIME_CHANCE = "last_unlock_screen_time_chance";

	public static final String KEY_MANUAL_CLEAN_TIME_CHANCE = "manual_clean_time_last_chance";
	public static final String KEY_AUTO_CLEAN_TIME_CHANCE = "auto_clean_time_last_chance";

	public static final String KEY_LAST_CLEAN_CACHE_QUEUE_TIME = "last_clean_cache_queue_time";

	// 一周按月统计的清理垃圾的次数和个数
	public static final String ONE_WEEK_CLEAN_SIZE = "one_week_clean_size";
	public static final String ONE_WEEK_CLEAN_COUNT = "one_week_clean_count";

	// 上次定时任务
	public static final String LAST_MANUAL_CLEAN_TIME = "last_manual_clean_time";
	public static final String LAST_AUTO_CLEAN_TIMES = "last_auto_clean_times";
	public static final String LAST_AUTO_CLEAN_SIZE = "last_auto_clean_size";
	public static final String LAST_AUTO_TARCE_TIME = "last_auto_tarce_time";
	
	/**
	 * This is a suffix rather than a whole key: its value starts with an underscore, so it reads
	 * as the tail joined onto another string.
	 */
	public static final String APP_AUTO_CLEAN_KEY_ENDWITH = "_app_autoclean";
	public static final String KEY_AUTO_CLEAN_DAILY_SIZE = "clean_auto_clean_daily_size";
	public static final String KEY_AUTO_CLEAN_SIZE_VALUE = "clean_auto_clean_size_value";

	// 清理垃圾个数
	public static final String KEY_FLOAT_CLEAN_COUNT = "clean_garbage_count";
	
	public static final String KEY_AUTO_FULL_SCAN_TIME_CHANCE = "auto_full_scan_time_last_chance";
	
	public static final String KEY_SENSITIVE_BEHAVIOR_SWITCH = "sensitive_behavior_switch";
	
	public static final String FIRST_LAUNCHTIME = "cleanmgr_first_launchtime";

	/**
	 * Five keys share the cleanmgr_fm_key_ prefix, and four of them are for sizes.
	 */
	public static final String KEY_SYSTEMJUNK_SIZE = "cleanmgr_fm_key_systemjunk_size";
	public static final String KEY_UNINSTALLING = "cleanmgr_fm_key_uninstalling";
	public static final String KEY_DAMAGEDAPK_SIZE = "cleanmgr_fm_key_damagedapk_size";
	public static final String KEY_CACHE_SIZE = "cleanmgr_fm_key_cache_size";
	public static final String KEY_REMANENT_SIZE = "cleanmgr_fm_key_remanent_size";
	/**
	 * FM_FIRST_LAUNCHTIME and FIRST_LAUNCHTIME are different strings, so each keeps its own stored
	 * value.
	 */
	public static final String FM_FIRST_LAUNCHTIME = "fm_cleanmgr_first_launchtime";
	
	
	/**
	 * Database state codes run from 1 to 4. Zero is not one of them, so an int that defaults to 0
	 * matches none of these.
	 */
	public static final int DB_INIT = 1;// 数据库从服务器未下载
	public static final int DB_EXCEPTION = 2;// 数据库异常，如正在下载或者异常崩溃
	public static final int DB_VALID = 3;// 数据库有效
	public static final int DB_REBASE = 4;// 数据库本地备份
}
