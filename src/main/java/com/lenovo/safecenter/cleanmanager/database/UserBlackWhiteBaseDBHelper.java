/*
 * Owns the database file that holds the user black and white tables and gives out a connection to
 * it. getInstance creates the single instance and keeps the Context from its first call. The
 * constructor opens the file through an inner SQLiteOpenHelper and runs the create statements from
 * UserBlackTable and UserWhiteTable directly. getDB returns the cached connection and reopens it
 * once closed. A static flag with synchronized accessors sits alongside for callers to read and
 * set.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class UserBlackWhiteBaseDBHelper {
    /**
     * Given to the open helper; the upgrade and downgrade callbacks are empty, so raising it
     * alters no table.
     */
    public static int DB_VERSION = 1;
    private static final String DB_NAME = "cleanmgr_user_black_white.db";
    private Context mContext;
    private SQLiteDatabase db = null;
    private DBHelper mHelper;
    private static AtomicBoolean mMutex = new AtomicBoolean(false);

    public static synchronized Boolean getmMutex() {
        LogUtil.i("cleanmgr_filewatcher", "DeleteBaseDBHelper getmMutex = " + mMutex.get());
        return mMutex.get();
    }

    public synchronized static void setmMutex(Boolean mMutex) {
        LogUtil.i("cleanmgr_filewatcher", "DeleteBaseDBHelper setmMutex = " + mMutex);
        UserBlackWhiteBaseDBHelper.mMutex.set(mMutex);
    }

    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Both statements use IF NOT EXISTS, so running them on every start is harmless;
                // if the first throws, the white table is not created and the error is only
                // logged.
                db.execSQL(UserBlackTable.CREATE_TABLE);
                db.execSQL(UserWhiteTable.CREATE_TABLE);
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

    private static UserBlackWhiteBaseDBHelper mInstance = null;

    public synchronized static UserBlackWhiteBaseDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserBlackWhiteBaseDBHelper(context);
        }
        return mInstance;
    }

    private UserBlackWhiteBaseDBHelper(Context context) {
        mContext = context;
        mHelper = new DBHelper(mContext, DB_NAME);
        // Forces the create step even when the file already exists at this version, where the
        // helper would skip onCreate.
        mHelper.onCreate(mHelper.getReadableDatabase());
    }

    public SQLiteDatabase getDB() throws Exception {
        if (db == null || !db.isOpen()) {
            db = mHelper.getReadableDatabase();
        }
        return db;
    }
}
