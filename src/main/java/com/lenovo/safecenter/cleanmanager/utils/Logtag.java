/*
 * String constants used as log tags, so call sites share one spelling per area; InitDataBase logs
 * the end of its database copy under WATCHER_TAG.
 */
package com.lenovo.safecenter.cleanmanager.utils;

public class Logtag {

	/**
	 * Most tags begin with this "cleanmgr" prefix, so filtering on it catches those areas;
	 * TMP_TEST, HU and LOG_DB don't carry it.
	 */
	public static final String TAG="cleanmgr";
	public static final String AIDL_TAG="cleanmgr_aidl";
	public static final String GENERALUI_TAG="cleanmgr_ui";
	public static final String GENERALUI_SCAN_TAG="cleanmgr_ui_scan";
	public static final String NORMALCLEAN_TAG="cleanmgr_normalclean";
	public static final String ONEKEYCLEAR_TAG="cleanmgr_onekeyclear";
	public static final String JUNK_COLLECTOR = "cleanmgr_junk_collector";
	public static final String DB_INFO_TAG="cleanmgr_dbinfo";
	public static final String DB_INFO_ERROR_TAG="cleanmgr_error_dbinfo";
	public static final String CLEARBALL_TAG="cleanmgr_clearball";
	
	public static final String RESTART_TAG = "cleanmgr_restart";
	
	public static final String MEDIASCANNER_TAG="cleanmgr_mediascanner";
	public static final String UNINSTALL_TAG="cleanmgr_uninstall";
	
	public static final String WATCHER_TAG="cleanmgr_filewatcher";
	
	public static final String SCANNER_TAG = "cleanmgr_scanner";
	
	public static final String TMP_TEST = "tmp_test";

	public static final String HU = "hu0hu";
	
	public static final String LOG_DB = "detele_file";
	

}
