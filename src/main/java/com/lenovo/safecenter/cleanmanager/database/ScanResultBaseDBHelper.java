package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The two scan-result databases: index 0 is scanresult_writer.db, which the scanner and the file
 * watcher write, index 1 is scanresult_reader.db, the copy the screens read (made by
 * InitDataBase.cpAllJuckDataBase). Both hold the appjunk, appinfo and SystemJunk tables.
 */
public class ScanResultBaseDBHelper {
    private static final String TAG = "cleanmgr_filewatcher";
    public static final int DB_VERSION = 1;
    private static final String[] DB_NAMES = {"scanresult_writer.db", "scanresult_reader.db"};
    private static ScanResultBaseDBHelper mInstance;
    private static AtomicBoolean mMutex = new AtomicBoolean(false);
    private final DBHelper[] mHelpers = new DBHelper[2];
    private final int[] mUsers = new int[2];

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
            // the reader is made by copying the writer's files: keep every commit in the main file
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(AppJunkTable.CREATE_TABLE);
            db.execSQL(AppInfoTable.CREATE_TABLE);
            db.execSQL(ScanResultSystemTable.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            // the reader is a file copy of the writer: make sure the tables are there either way
            onCreate(db);
        }
    }

    private ScanResultBaseDBHelper(Context context) {
        for (int i = 0; i < DB_NAMES.length; i++) {
            mHelpers[i] = new DBHelper(context, DB_NAMES[i]);
        }
    }

    public static synchronized ScanResultBaseDBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScanResultBaseDBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    public static synchronized Boolean getmMutex() {
        return mMutex.get();
    }

    public static synchronized void setmMutex(Boolean mutex) {
        LogUtil.i(TAG, "ScanResultBaseDB setmMutex = " + mutex);
        mMutex.set(mutex);
    }

    /** 0 = writer database, 1 = reader database. Each caller closes it again with closeDatabase. */
    public synchronized SQLiteDatabase getDB(int index) throws Exception {
        SQLiteDatabase db = mHelpers[index].getWritableDatabase();
        mUsers[index]++;
        return db;
    }

    /** Closes the database once its last caller is done: other scans may still be in a transaction on it. */
    public synchronized void closeDatabase(int index) {
        if (mUsers[index] > 0 && --mUsers[index] > 0) {
            return;
        }
        try {
            mHelpers[index].close();
        } catch (Exception e) {
            LogUtil.e(TAG, "closeDatabase e:" + e.getMessage());
        }
    }

    /** Empties the three tables of the given database. */
    public synchronized void delteAllDB(int index) throws Exception {
        SQLiteDatabase db = mHelpers[index].getWritableDatabase();
        db.execSQL(AppJunkTable.Delete_Table);
        db.execSQL(AppInfoTable.Delete_Table);
        db.execSQL(ScanResultSystemTable.Delete_Table);
    }
}
