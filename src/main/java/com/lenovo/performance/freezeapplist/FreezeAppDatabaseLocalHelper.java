/*
 * Reads and writes two SQLite tables through the shared PerformanceDatabaseHelper. freezingappinfo
 * holds a package with a priority and a status, where status 1 marks an app to be frozen and 0
 * clears that mark; freezingappoperationslog gets one row per pid for each freeze or wakeup. Every
 * statement is built as text, with package names passed through escapeSql before being quoted.
 * Queries ask for getDatabase(false) and let exceptions propagate, while writes ask for
 * getDatabase(true) and catch and log every exception.
 */
package com.lenovo.performance.freezeapplist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;
import com.zenderen.utils.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FreezeAppDatabaseLocalHelper {
	private Context mContext;
	private final static String TAG = "FMSC::FreezeAppDatabaseLocalHelper::Freezing";

	public FreezeAppDatabaseLocalHelper(Context context) {
		mContext = context;
	}

	/* doubles single quotes so the value stays inside its SQL string literal */
	private static String escapeSql(String value) {
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns every package in freezingappinfo whatever its status, or an empty list when the
	 * table is empty; the cursor is closed in finally even if reading throws.
	 */
	public List<String> getFullAppList() {
		PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase database = helper.getDatabase(false);
		String sql = "select pkgName from freezingappinfo";
		LogUtil.d(TAG, "getFullAppList: " + sql);
		Cursor cursor = database.rawQuery(sql, null);
		List<String> result = new ArrayList<String>();

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						result.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	public List<String> getFreezingAppList() {
		PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
				.getInstance(mContext);
		SQLiteDatabase database = helper.getDatabase(false);
		// Only rows still marked 1 are returned, so packages reset to 0 by setStatusForApp drop
		// out of later freeze passes.
		String sql = "select pkgName from freezingappinfo where status = 1";
		LogUtil.d(TAG, "getFreezingAppList: " + sql);
		Cursor cursor = database.rawQuery(sql, null);
		List<String> result = new ArrayList<String>();

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {
						result.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * A plain insert: if the table rejects the row, execSQL throws and the method returns false
	 * rather than touching the existing row.
	 */
	public boolean insertIntoNewApp(String pkgName, int priority, int status) {
		try {
			PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
					.getInstance(mContext);
			SQLiteDatabase database = helper.getDatabase(true);
			StringBuffer sql = new StringBuffer();
			sql.append("insert into freezingappinfo(");
			sql.append("pkgName");
			sql.append(",");
			sql.append("priority");
			sql.append(",");
			sql.append("status");
			sql.append(") values (");
			sql.append("'");
			// Example: the name com.x'y is written as 'com.x''y'. A null name becomes the quoted
			// text 'null', because StringBuffer appends a null string as those four letters.
			sql.append(escapeSql(pkgName));
			sql.append("'");
			sql.append(",");
			sql.append(String.valueOf(priority));
			sql.append(",");
			sql.append(String.valueOf(status));
			sql.append(")");
			LogUtil.d(TAG, "insertIntoNewApp: " + sql.toString());
			database.execSQL(sql.toString());
			return true;
		} catch (Exception e) {
			LogUtil.d(TAG, "insertIntoNewApp: sql execute error: " + e);
			return false;
		}
	}

	/**
	 * Inserts the package if the table accepts a new row, otherwise overwrites only the status of
	 * the existing row, keeping its priority.
	 */
	public boolean addOrUpdateApp(String pkgName, int priority, int status) {
		try {
			PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
					.getInstance(mContext);
			SQLiteDatabase database = helper.getDatabase(true);
			StringBuffer sql = new StringBuffer();
			// insert or ignore skips the row on a constraint conflict instead of failing, which is
			// what lets the update below tell the two cases apart.
			sql.append("insert or ignore into freezingappinfo(");
			sql.append("pkgName");
			sql.append(",");
			sql.append("priority");
			sql.append(",");
			sql.append("status");
			sql.append(") values (");
			sql.append("'");
			sql.append(escapeSql(pkgName));
			sql.append("'");
			sql.append(",");
			sql.append(String.valueOf(priority));
			sql.append(",");
			sql.append(String.valueOf(status));
			sql.append(")");
			LogUtil.d(TAG, "addOrUpdateApp: " + sql.toString());
			database.execSQL(sql.toString());
			sql.setLength(0);
			sql.append("update freezingappinfo set ");
			sql.append("status = ");
			sql.append(String.valueOf(status));
			sql.append(" where ");
			// changes() still reports the insert above, the most recent completed statement on
			// this connection. For a new package the insert changed 1 row, so this update matches
			// nothing. For a package the insert ignored, changes() is 0 and the status is
			// overwritten.
			sql.append("changes()=0");
			sql.append(" and ");
			sql.append("pkgName");
			sql.append(" = ");
			sql.append("'");
			sql.append(escapeSql(pkgName));
			sql.append("'");
			sql.append(";");
			LogUtil.d(TAG, "addOrUpdateApp: " + sql.toString());
			database.execSQL(sql.toString());
			return true;
		} catch (Exception e) {
			LogUtil.d(TAG, "addOrUpdateApp: sql execute error: " + e);
			return false;
		}
	}

	/**
	 * Sets the status of every row with this package name; no row is added when none exists.
	 */
	public boolean setStatusForApp(String pkgName, int status) {
		try {
			PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
					.getInstance(mContext);
			SQLiteDatabase database = helper.getDatabase(true);
			StringBuffer sql = new StringBuffer();
			sql.append("update freezingappinfo set ");
			sql.append("status = ");
			sql.append(String.valueOf(status));
			sql.append(" ");
			sql.append("where ");
			sql.append("pkgName");
			sql.append(" = ");
			sql.append("'");
			sql.append(escapeSql(pkgName));
			sql.append("'");
			sql.append(";");
			LogUtil.d(TAG, "setStatusForApp: " + sql.toString());
			database.execSQL(sql.toString());
		} catch (Exception e) {
			LogUtil.d(TAG, "setStatusForApp: sql execute error: " + e);
		}

		// True is returned even when the update threw, because failures are only logged.
		return true;
	}

	
	/**
	 * Values of zero or below mean no bound on that side. Example: beginTime 0 and a positive
	 * endTime leave only the upper bound, so the query uses laterThanString alone.
	 */
	public List<String> getFreezingOperationsLog(long beginTime, long endTime) {
		Date beginDate = null;
		Date endDate = null;
		
		if (beginTime > 0) {
			beginDate = new Date(beginTime);
		}
		
		if (endTime > 0) {
			endDate = new Date(endTime);
		}
		
		final String olderThanString = "select * from freezingappoperationslog"
				+ " where datetime(timestamp,'localtime') >= datetime('";
		final String laterThanString = "select * from freezingappoperationslog"
				+ " where datetime(timestamp,'localtime') <= datetime('";
		String connectString = "','localtime')";

		// Formats in the device's default time zone, so the bounds are local wall-clock text; both
		// sides of each comparison then pass through the 'localtime' modifier.
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		String sql = null;

		if ((beginDate != null) && (endDate != null)) {
			sql = olderThanString + dateFormater.format(beginDate)
					+ connectString + " and " + "datetime(timestamp,'localtime') <= datetime('"
					+ dateFormater.format(endDate) + connectString;
		} else if (beginDate != null) {
			sql = olderThanString + dateFormater.format(beginDate)
					+ connectString;
		} else if (endDate != null) {
			sql = laterThanString + dateFormater.format(endDate)
					+ connectString;
		}

		// With neither bound the whole log is returned.
		if ((beginDate == null) && (endDate == null)) {
			sql = "select * from freezingappoperationslog";
		}

		LogUtil.d(TAG, "getFreezingOperationsLog: " + sql.toString());
			
		PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
				.getInstance(mContext);
		
		SQLiteDatabase database = helper.getDatabase(false);
		Cursor cursor = database.rawQuery(sql, null);
		List<String> result = new ArrayList<String>();

		if (cursor != null) {
			try {
				// Columns are found by name, so the column order produced by select * does not
				// matter.
				int pkgNameIndex = cursor.getColumnIndex("pkgName");
				int pidIndex = cursor.getColumnIndex("pid");
				int operationIndex = cursor.getColumnIndex("operation");
				int timestampIndex = cursor.getColumnIndex("timestamp");

				if (cursor.moveToFirst()) {
					do {
						result.add(combineLogString(
								cursor.getString(pkgNameIndex),
								cursor.getInt(pidIndex),
								cursor.getInt(operationIndex),
								cursor.getString(timestampIndex)));
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Adds one row for one pid; no timestamp is supplied by this statement, and any failure is
	 * only logged.
	 */
	public void addOperationLog(String pkgName, int pid, int operation) {
		try {
			PerformanceDatabaseHelper helper = PerformanceDatabaseHelper
					.getInstance(mContext);
			SQLiteDatabase database = helper.getDatabase(true);
			StringBuffer sql = new StringBuffer();
			sql.append("insert or ignore into freezingappoperationslog(");
			sql.append("pkgName");
			sql.append(",");
			sql.append("pid");
			sql.append(",");
			sql.append("operation");
			sql.append(") values (");
			sql.append("'");
			sql.append(escapeSql(pkgName));
			sql.append("'");
			sql.append(",");
			sql.append(String.valueOf(pid));
			sql.append(",");
			sql.append(String.valueOf(operation));
			sql.append(");");
			LogUtil.d(TAG, "addOperationLog: " + sql.toString());
			database.execSQL(sql.toString());
		} catch (Exception e) {
			LogUtil.d(TAG, "addOperationLog: sql execute error: " + e);
		}
	}

	/**
	 * Example: ("com.a", 120, 0, ts) gives "com.a App PID: 120 operation:freeze app" followed
	 * directly by ts with no separator; any operation other than 0 reads as wakeup.
	 */
	private String combineLogString(String pkgName, int pid, int operation,
			String timestamp) {
		StringBuilder sb = new StringBuilder();
		sb.append(pkgName);
		sb.append(" App PID: ");
		sb.append(pid);
		sb.append(" operation:");
		sb.append((operation == 0) ? "freeze app" : "wakeup app");
		sb.append(timestamp);
		return sb.toString();
	}
}
