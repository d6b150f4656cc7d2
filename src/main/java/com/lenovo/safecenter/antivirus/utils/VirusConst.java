/*
 * Shared constants: intent action names, Intent extra keys, a broadcast permission, two groups of
 * MSG_ codes and a group of VIRUS_ status codes. The private constructor prevents instances.
 */
package com.lenovo.safecenter.antivirus.utils;

public class VirusConst {

	private VirusConst() {
	}

	/**
	 * 查询杀毒库的状态
	 */
	public static final String ACTION_NOTICE_QUERY_VIRUS_LAB = "com.lenovo.safecenter.intent.action.ANTIVIRUS_QUERY";
	public static final String ACTION_NOTICE_UPDATE_VIRUS_LAB = "com.lenovo.safecenter.update.updatestatus";
	public static final String ANTIVIRUS_INIT = "com.lenovo.safecenter.antivirus.initent.action.ANTIVIRUS_INIT";
	public static final String ACTION_MAIN_APP_DEL = "com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_APP_DEL";
	public static final String ACTION_MAIN_ADD_APP = "com.lenovo.safecenter.intent.action.ANTIVIRUS_MAIN_ADD_APP";
	public static final String ACTION_KEEP_PROCESS = "com.lenovo.safecenter.intent.action.KEEP_PROCESS";
	public static final String ACTION_RELEASE_PROCESS= "com.lenovo.safecenter.intent.action.RELEASE_PROCESS";
	public static final String ACTION_MAIN_APP_TO_DEL = "com.lenovo.safecenter.intent.action.ACTION_MAIN_APP_TO_DEL";
	public static final String ACTION_MAIN_APP_DEL_FROM_OTHERS="com.syteza.safecenter.intent.action.ACTION_MAIN_APP_DEL_FROM_OTHERS";
	/**
	 * Updated is false and updating is true, so a single boolean can hold the virus database
	 * status under these two names.
	 */
	public static final boolean VIRUS_LAB_STATUS_UPDATED = false;
	public static final boolean VIRUS_LAB_STATUS_UPDATING = true;
	
	
	/**
	 * These codes run from 0x100 to 0x104, above every MSG_UI_ and VIRUS_ value, so they cannot
	 * collide with either group.
	 */
	public static final int MSG_INIT = 0x100;
	public static final int MSG_SCAN_INSTALLED_PKGS = 0x101;
	public static final int MSG_SCAN_UNSTALLED_APKS = 0x102;
	public static final int MSG_FREE = 0x103;
	public static final int MSG_SCAN_INSTALLED_ZSPACE_PKGS = 0x104;
	// UI thread
	public static final int MSG_UI_LOCAL_SCAN_FILE = 0x01;
	public static final int MSG_UI_CLOUD_SCAN_FILE = 0x02;
	public static final int MSG_UI_LOCAL_SCAN_APP = 0x03;
	public static final int MSG_UI_CLOUD_SCAN_APP = 0x04;
	public static final int MSG_UI_SCANNING = 0x05;
	public static final int MSG_UI_SCAN_FINISH = 0x06;
	public static final int MSG_UI_LOCAL_SCAN_ZAPP = 0x07;
	public static final int MSG_UI_CLOUD_SCAN_ZAPP = 0x08;
	public static final int MSG_UI_DEAL_VIRUS = 0x09;
	//处理其他程序广播
	public static final int MSG_UI_DEAL_VIRUS_OTHERS = 100;
	/**
	 * 0x0B here equals VIRUS_REMOVE_FINISHED, and MSG_UI_ codes 0x01 to 0x09 reuse VIRUS_ values
	 * too, so a code only has meaning together with the group it came from.
	 */
	public static final int MSG_UI_DEAL_VIRUS_COMPLETED = 0x0B;
	public static final int MSG_UI_FRAME_SCAING = 0x0C;
	/**
	 * DynamicRegister requires this permission from senders of its two app-specific actions.
	 */
	public static final String BROADCAST_PERMISSION = "com.lenovo.safecenter.APPSCAN";
	
	public static final int APP_NAME_COUNT = 5;
	public static final int APP_NAME_COUNT_ENGLISH = 10;
	public static final String EXTRA_ACTION_FROM = "from";
	public static final String EXTRA_VIRUS_COUNT="count";
	
	public static final String EXTRA_INTALLED_VIRUS_NAME = "virusname";
	public static final String EXTRA_INTALLED_VIRUS_PACKAGE_NAME = "packageName";
	public static final String EXTRA_INTALLED_VIRUS_TYPE = "virustype";
	public static final String EXTRA_INTALLED_VIRUS_DESCRIPTION = "message";

	public static final String ANTIVIRUS_NOTICE = "com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE";
	
	public static final String ANTIVIRUS_SMDFRAUD_NOTICE = "com.lenovo.safecenter.antivirus.intent.action.SMSFRAUD_NOTICE";
	
	public static final String ANTIVIRUS_STOP_DOWNLOADSERVICE = "com.lenovo.safecenter.antivirus.intent.action.STOP_DOWNLOADSERVICE";
	public static final String ACTION_VALUE_CLOUDSCAN = "cloudscan";

	public static final String FORCESTOP_ANTIVIRUS = "com.lenovo.safecenter.antivirus.initent.action.FORCESTOP_ANTIVIRUS";
	/**
	 * Status codes run from 0x01 to 0x0B, with VIRUS_REMOVE_FINISHED at 0x0B after
	 * VIRUS_START_HASVIRUS at 0x0A, so all eleven values are distinct.
	 */
	public static final int VIRUS_REMOVE_FINISHED = 0x0B;
	public static final int VIRUS_SCANING = 0x01;
	public static final int VIRUS_SCANCOMPLETED_NOVIRUS = 0x02;
	public static final int VIRUS_SCANCOMPLETED_ONEVIRUS_APP = 0x03;
	public static final int VIRUS_SCANCOMPLETED_ONEVIRUS_FILE = 0x04;
	public static final int VIRUS_SCANCOMPLETED_HASVIRUS_FILE = 0x05;
	public static final int VIRUS_SCANCOMPLETED_HASVIRUS_APP = 0x06;
	public static final int VIRUS_SCANCOMPLETED_HASVIRUS_APPFILE = 0x07;
	public static final int VIRUS_SCANCOMPLETED_HASVIRUS = 0x08;
	public static final int VIRUS_START_NOVIRUS=0x09;
	public static final int VIRUS_START_HASVIRUS=0x0A;
	

}
