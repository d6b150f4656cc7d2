/*
 * Opens the queued-deletion database through one lazily built helper and hands it out writable;
 * both tables are created only when the file is first made, and the upgrade hook does nothing. A
 * separate static flag can be set and read under the class lock, and each change is logged;
 * nothing in this class consults that flag before handing out the database.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance per process for delete_list.db (DeleteTable, DeepDeleteTable: paths a deep clean
 * has queued for deletion). Built like JunkCollectorBaseDBHelper.
 */
public class DeleteBaseDBHelper {
    public static final int DB_VERSION = 1;
    private static final String DB_NAME = "delete_list.db";
    private static DeleteBaseDBHelper mInstance;
    private static AtomicBoolean mMutex = new AtomicBoolean(false);
    private final DBHelper mHelper;

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DeleteTable.CREATE_TABLE);
            db.execSQL(DeepDeleteTable.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private DeleteBaseDBHelper(Context context) {
        mHelper = new DBHelper(context);
    }

    public static synchronized DeleteBaseDBHelper getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored so the process-wide singleton does not keep the
            // first caller's activity alive.
            mInstance = new DeleteBaseDBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public static synchronized Boolean getmMutex() {
        return mMutex.get();
    }

    public static synchronized void setmMutex(Boolean mutex) {
        LogUtil.i("cleanmgr_onekeyclear", "DeleteBaseDB setmMutex = " + mutex);
        mMutex.set(mutex);
    }

    public synchronized SQLiteDatabase getDB() throws Exception {
        // The first call opens or creates the file, running onCreate then; opening can throw, for
        // example when storage cannot be written, hence the throws clause.
        return mHelper.getWritableDatabase();
    }
}
