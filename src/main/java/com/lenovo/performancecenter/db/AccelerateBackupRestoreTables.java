/*
 * Defines the names and CREATE statements for two backup tables. One table holds protected package
 * names, one per row. The other is a key-value settings table whose rows are looked up by the
 * settingdesc column. Both statements use "if not exists", so running them on an existing database
 * changes nothing.
 */
package com.lenovo.performancecenter.db;

/**
 * @ClassName: AccelerateBackupRestoreTables
 * @Description: 定义与备份和恢复相关的数据库表及常量。
 */

public class AccelerateBackupRestoreTables {
	
	public static final String USER_PROTECTED_APP_TABLE_NAME = "UserProtectedAppList";
	public static final String APPLICATIONS_PKG_NAME = "pkgName";//应用包名
	public static final String Create_User_Protected_Table =
			"create table if not exists " + USER_PROTECTED_APP_TABLE_NAME + 
			"(_id integer primary key autoincrement," +
			APPLICATIONS_PKG_NAME + " varchar(60)" +
			");";
	
	public static final String USER_SMART_CLEAN_SETTING_TABLE_NAME = "UserSmartCleanSetting";	
	public static final String SMART_CLEAN_SETTING_SEGMENT_DESC = "settingdesc";
	/**
	 * This is the key value stored in settingdesc for the single smart-clean row, and the helper
	 * uses it both to look the row up and to write it.
	 */
	public static final String SMART_CLEAN_SETTING_ITEM_DESC = "smartcleansetting";
	public static final String SMART_CLEAN_SETTING_VALUE = "settingvalue";
	
	public static final String Create_Smartclean_Setting_Table = 
			"create table if not exists " + USER_SMART_CLEAN_SETTING_TABLE_NAME +
			"(_id integer primary key autoincrement," +
			SMART_CLEAN_SETTING_SEGMENT_DESC + " varchar(60)," + 
			SMART_CLEAN_SETTING_VALUE + " integer" +
			");";
}
