/*
 * Owns the SQLite database file that holds the log table and hands out a single static helper
 * through getInstance. LogUtil gets the helper from getInstance and opens the database from it for
 * inserts, deletes and queries. The table is created on first open. On an upgrade from a version
 * below 10 it is dropped and rebuilt. Column names and the create statement live in the nested
 * DatabaseTable, so writers and readers agree on them.
 */
package com.zenderen.utils.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LogDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "powercenter.db";
	/**
	 * getInstance passes this version to SQLiteOpenHelper. Raising it runs onUpgrade on the next
	 * open, and a stored version above it runs onDowngrade instead.
	 */
	private static final int DatabaseVersion = 100;
	/**
	 * Created lazily under the class lock in getInstance and kept for the life of the process,
	 * holding the Context from the first call.
	 */
	private static LogDBHelper sDBHelper;

	/**
	 * Synchronized so that concurrent first calls, such as one from the log executor and one from
	 * a reader thread, create only one helper. A null context fails even when the helper already
	 * exists.
	 */
	public static synchronized LogDBHelper getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException();
		}
		if (sDBHelper == null) {
			sDBHelper = new LogDBHelper(context);
		}
		return sDBHelper;
	}

	private LogDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DatabaseVersion);
	}

	/**
	 * Package-private way to open the same file at another version. It does not touch sDBHelper.
	 */
	LogDBHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	/**
	 * Only versions below 10 lose their data: upgrading from 5 to 100 drops and recreates
	 * log_infos, while upgrading from 10 or higher to 100 keeps every row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 10) {
			dropTable(db);
			createTable(db);
		}
	}

	/**
	 * Overridden because SQLiteOpenHelper's default onDowngrade throws, which would make opening a
	 * file stored at a higher version fail. Here the data is kept as it is.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVerison, int newVersion) {
		// NOP
	}

	private void createTable(SQLiteDatabase db) {
		String sql = DatabaseTable.TABLE_LOG_CREATION;
		db.execSQL(sql);
	}

	private void dropTable(SQLiteDatabase db) {
		// "if exists" keeps the drop from failing when the table was never created.
		db.execSQL("drop table if exists " + DatabaseTable.TABLE_LOG + ";");
	}

	/**
	 * LOG BASE DATABASE TABLES
	 */
	public static class DatabaseTable {
		public static final String TABLE_LOG = "log_infos";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_EVENT_SEVERITY = "severity";
		public static final String COLUMN_EVENT_TIME = "time";
		public static final String COLUMN_EVENT_TAG = "tag";
		public static final String COLUMN_EVENT_DESCRIPTION = "describe";

		/**
		 * With autoincrement, each row gets a rising _id, which single-row deletion matches on.
		 * The time column is wide enough for the 23-character timestamp LogUtil writes. Only these
		 * five columns are created; the other names in this class are not part of this statement.
		 */
		public static final String TABLE_LOG_CREATION = "create table if not exists "
				+ TABLE_LOG
				+ "("
				+ COLUMN_ID
				+ " integer primary key autoincrement,"
				+ COLUMN_EVENT_SEVERITY
				+ " integer,"
				+ COLUMN_EVENT_TIME
				+ " varchar(30),"
				+ COLUMN_EVENT_TAG
				+ " varchar(20),"
				+ COLUMN_EVENT_DESCRIPTION + " varchar(200));";

		public static final String APPLIST_COLUMN_ID = "_id";
		public static final String APPLIST_COLUMN_APPNAME = "appname";
		public static final String APPLIST_COLUMN_PACKAGENAME = "packagename";
		public static final String APPLIST_COLUMN_NETPROTECTWHITELIST = "netprotect_whitelist";
		public static final String APPLIST_COLUMN_CLEARWHITELIST = "clearwhitelist";
		public static final String APPLIST_COLUMN_SUPERMODE_DISABLED = "super_mode_disabledlist";
		public static final String APPLIST_COLUMN_FROZENADVICE = "frozen_advice";
		public static final String APPLIST_COLUMN_ALARMADVICE = "alarm_advice";
		public static final String APPLIST_COLUMN_FROZENPROTECT = "frozen_protect";
		public static final String APPLIST_COLUMN_ALARMFORCEIGNORE = "alarm_forceignore";
		public static final String APPLIST_COLUMN_ALARMADVICEIGNORE = "alarm_adviceignore";

		public static final String COLUMN_MODE_NAME = "mode_name";
		public static final String COLUMN_MODE_WIFI = "wifi";
		public static final String COLUMN_MODE_BRIGHTNESS = "brightness";
		public static final String COLUMN_MODE_DATA = "data";
		public static final String COLUMN_MODE_VIBRATOR = "vibrator";
		public static final String COLUMN_MODE_RINGTONE = "ringtone";
		public static final String COLUMN_MODE_TIMEOUT = "timeout";
		public static final String COLUMN_MODE_AUTOSYNC = "autosync";
		public static final String COLUMN_MODE_AUTOROTATE = "autorotate";
		public static final String COLUMN_MODE_BLUETOOTH = "bluetooth";
		public static final String COLUMN_MODE_FLIGHT = "airplane";
		public static final String COLUMN_PERCENT = "percent";
		public static final String COLUMN_CONSUME = "consume";

		private DatabaseTable() {
			// NOP
		}
	}
}
