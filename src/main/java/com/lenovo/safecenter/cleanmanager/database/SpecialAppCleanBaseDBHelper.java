/*
 * Opens a single SQLite file holding the DupulicationPhoto and AppJunkAutoOrDeepClean tables and
 * gives callers its connection. getInstance builds the one instance on its first call, and the
 * constructor runs table creation at once. getDB hands back the cached connection, reopening it
 * after a close. A static flag with synchronized accessors is kept alongside.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class SpecialAppCleanBaseDBHelper {
	/**
	 * Passed to the open helper, whose upgrade and downgrade callbacks do nothing, so changing
	 * this value alters no table.
	 */
	public static int DB_VERSION = 1;
	private static final String DB_NAME = "sepcial_app_clean.db";
	private Context mContext;
	private SQLiteDatabase db = null;
	private DBHelper mHelper;
	private static AtomicBoolean mMutex = new AtomicBoolean(false);

	public static synchronized Boolean getmMutex() {
		LogUtil.i("cleanmgr_filewatcher", "SpecialAppCleanBaseDBHelper getmMutex = " + mMutex.get());
		return mMutex.get();
	}

	public synchronized static void setmMutex(Boolean mMutex) {
		LogUtil.i("cleanmgr_filewatcher", "SpecialAppCleanBaseDBHelper setmMutex = " + mMutex);
		SpecialAppCleanBaseDBHelper.mMutex.set(mMutex);
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {				
				// IF NOT EXISTS makes a repeat run harmless; if this first statement throws, the
				// second is skipped and the error is only logged.
				db.execSQL("CREATE TABLE IF NOT EXISTS DupulicationPhoto (id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,name TEXT,DCTHash TEXT,lastmodifiedTime INTEGER,size INTEGER,DCTHashTime INTEGER,CreatTime INTEGER,index1 INTEGER,index2 TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS AppJunkAutoOrDeepClean (id INTEGER PRIMARY KEY AUTOINCREMENT,specialid INTEGER,path TEXT,name TEXT,packagename TEXT,startWith TEXT,removestartWith TEXT,type INTEGER,original_deepness INTEGER,deepness INTEGER,des TEXT);");
			} catch (Exception e) {
				LogUtil.e("cleanmgr", e.getMessage(), e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
	}

	private static SpecialAppCleanBaseDBHelper mInstance = null;

	public synchronized static SpecialAppCleanBaseDBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpecialAppCleanBaseDBHelper(context);
		}
		return mInstance;
	}

	private SpecialAppCleanBaseDBHelper(Context context) {
		mContext = context;
		mHelper = new DBHelper(mContext, DB_NAME);
		// Runs table creation directly, so the tables exist even for a file already at this
		// version, where the helper would not call onCreate itself.
		mHelper.onCreate(mHelper.getReadableDatabase());
	}

	public SQLiteDatabase getDB() throws Exception {
		if (db == null || !db.isOpen()) {
				db = mHelper.getReadableDatabase();
		}
		return db;
	}

}
