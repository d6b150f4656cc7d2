/*
 * Opens and versions the SQLite file that holds operation records, using one table whose name,
 * columns and create statement are the nested DatabaseTable constants. Callers get a shared helper
 * from getInstance, which builds a new one when none exists or when the database file is missing
 * from disk. They then open a database through getDatabase or the inherited getters. A new file
 * and an upgrade from any version below 10 both end in the same create statement.
 */
package com.zenderen.utils.OpRecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderen.utils.log.LogUtil;

import java.io.File;

class OpRecordDBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "oprecord.db";

    private static final int DatabaseVersion = 100;

    /**
     * Shared helper handed out by getInstance; it is only read and replaced under the class lock,
     * because getInstance is static synchronized.
     */
    private static OpRecordDBHelper sDBHelper;

    private static String TAG = OpRecordDBHelper.class.getSimpleName();

    /**
     * A missing database file forces a fresh helper, so the next open creates the file and runs
     * onCreate; while the file exists, the cached helper is reused. A null context is rejected
     * before anything else happens.
     */
    public static synchronized OpRecordDBHelper getInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        File checker = new File(context.getDatabasePath(DATABASE_NAME).getPath());
        if (!checker.exists()) {
            LogUtil.d(TAG, "create new dbhelper");
        }
        if (null == sDBHelper || !checker.exists()) {
            sDBHelper = new OpRecordDBHelper(context);
        }
        return sDBHelper;
    }

    private OpRecordDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DatabaseVersion);
    }

    /**
     * Takes an explicit version: opening with a version above the stored one runs onUpgrade, and
     * opening with a lower one runs onDowngrade.
     */
    OpRecordDBHelper(final Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    /**
     * On SQLiteException, closes this helper, logs, and retries once with the same mode. A
     * second failure is thrown to the caller.
     */
    public SQLiteDatabase getDatabase(boolean writable) {
        SQLiteDatabase db = null;
        try {
            if (writable) {
                db = getWritableDatabase();
            } else {
                db = getReadableDatabase();
            }
        } catch (SQLiteException e) {
            // Closing drops the helper's cached connection, so the retry opens the file again
            // instead of reusing the one that failed.
            close();
            LogUtil.e(TAG, e.getMessage(), e);
            if (writable) {
                db = getWritableDatabase();
            } else {
                db = getReadableDatabase();
            }
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTable(sqLiteDatabase);
    }

    /**
     * Only stored versions below 10 are dropped and rebuilt, losing their rows; databases from
     * version 10 on keep the table and data unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 10) {
            dropTable(db);
            createTable(db);
        }
    }

    /**
     * An empty body replaces SQLiteOpenHelper's default, which throws on downgrade, so opening
     * with a lower version succeeds and leaves the schema as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * "if not exists" makes a repeated call harmless, including the call made after dropTable in
     * onUpgrade.
     */
    private void createTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(DatabaseTable.TABLE_LOG_CREATION);
    }

    private void dropTable(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("drop table if exists " + DatabaseTable.TABLE_NAME + ";");
    }

    public static class DatabaseTable {
        private DatabaseTable() {
        }

        public static final String TABLE_NAME = "OpRecord";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_EVENT_TIME_DES = "timedes";
        public static final String COLUMN_EVENT_DESCRIPTION = "description";
        public static final String COLUMN_EVENT_TIME = "time";
        public static final String COLUMN_EVENT_MODULEID = "moduleid";
        public static final String COLUMN_EVENT_RESERVED1 = "reserved1";
        public static final String COLUMN_EVENT_RESERVED2 = "reserved2";
        public static final String COLUMN_EVENT_READ = "read";

        /**
         * AUTOINCREMENT keeps ids from being reused, so a later insert always gets a higher _id;
         * the unread query in OpRecordUtil depends on this. SQLite does not enforce the varchar
         * lengths.
         */
        public static final String TABLE_LOG_CREATION = "create table if not exists " + TABLE_NAME + " (" +
                COLUMN_ID + " integer primary key autoincrement, " +
                COLUMN_EVENT_MODULEID + " integer not null, " +
                COLUMN_EVENT_DESCRIPTION + " varchar(200), " +
                COLUMN_EVENT_TIME + " long not null, " +
                COLUMN_EVENT_TIME_DES + " varchar(20), " +
                COLUMN_EVENT_READ + " integer, " +
                COLUMN_EVENT_RESERVED1 + " varchar(20), " +
                COLUMN_EVENT_RESERVED2 + " varchar(20)" +
                ");";
    }
}
