/*
 * Opens one app-wide SQLite database holding stuck-app records and memory-status records, and
 * creates both tables from the schema strings in AppStuckDBTables. Callers get the shared instance
 * from getInstance and then ask getDatabase for a readable or writable handle. A version change in
 * either direction reruns onCreate. Because its statements use "if not exists", tables that
 * already exist keep their columns and rows.
 */
package com.lenovo.appstuckdetection.appstuckdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

public class AppStuckDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "FMSC::AppStuckDBHelper";

	private static AppStuckDBHelper sInstance;
	
	private static final int DatabaseVersion = 2;
	public static final String AppStuckRecordDatabaseName = "appstuckrecord.db";

	private AppStuckDBHelper(Context context) {
		super(context, AppStuckRecordDatabaseName, null, DatabaseVersion);
		LogUtil.d(TAG, "DB file path: " + AppStuckRecordDatabaseName);
	}
	
    /* Singleton */
    public synchronized static AppStuckDBHelper getInstance(Context context) {
    	if (sInstance == null) {
    		// The application context is stored so that this long-lived singleton does not keep
    		// the caller's Activity or other short-lived context alive.
    		sInstance = new AppStuckDBHelper(context.getApplicationContext());
    	}
    	return sInstance;
    }
	
	public SQLiteDatabase getDatabase(boolean isWriteable){
		// The first SQLiteException closes the shared helper, is logged, and the open is tried
		// once more. If that second attempt throws, the exception reaches the caller.
		try {
			return isWriteable ? this.getWritableDatabase() : this.getReadableDatabase();
		} catch (SQLiteException se) {
			// Close the helper and retry opening once
			sInstance.close();
			LogUtil.e(TAG, se.getMessage(), se);
			return isWriteable ? this.getWritableDatabase() : this.getReadableDatabase();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(AppStuckDBTables.Create_appstuck_record_Table);
		db.execSQL(AppStuckDBTables.Create_memory_status_record_Table);
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		onCreate(db);  
	} 
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		onCreate(db);  
	}
}
