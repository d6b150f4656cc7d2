package com.lenovo.safecenter.cleanmanager.mediafile.database;

public class ConfigKey {
	
	/*correlative database info.*/
	public final static String APK_DB_STATUS = "zenderen_apk_db_status";
	
	/**
	 * .apk file database status
	 */
	/**
	 * initial status
	 */
	public final static int DB_INIT = 0;
	
	/**
	 * exception status.
	 */
	public final static int DB_EXCEPTION = 1;
	
	/*db invalid*/
	public final static int DB_INVALID = 2;
	
	/**
	 * db valid status.
	 */
	public final static int DB_VALID = 3;
}
