/*
 * Keeps a copy of the RelativeStartTable rows from the performance database in a SQLite file on
 * shared storage, and later re-enables the components those rows name. backupToSdcard starts a
 * thread that reads the source rows, replaces the backup table's contents in one transaction and
 * stores a SHA-256 digest of the rows in a secure setting. EnableRelativeComponent reads the file
 * back and rebuilds the same digest text. It passes the rows to AutoRunComponentManager only when
 * that digest matches the stored one. Backup and read share the singleton's lock and the static
 * backup path set when the instance is made.
 */
package com.lenovo.performance.autorun.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Base64;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.beans.AppRelativeStartRecord;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class RelativeStartDataBackup {
    private static final String TAG="RelativeStartDataBackup";
    /**
     * Secure setting holding the digest of the rows last backed up. Other apps can write the file
     * on shared storage but not secure settings, and settings outlive a clear of this app's data.
     */
    private static final String KEY_BACKUP_DIGEST = "autorun_relative_backup_digest";
    /**
     * Set only by the constructor, and only when shared storage is mounted then. If it is null,
     * both the backup and the read log and return early, and since the singleton's constructor
     * runs once it stays null for that instance.
     */
    private static String  BACKUP_FILE;
    private static RelativeStartDataBackup mInstance = null;
    /**
     * Run by the backup helper's onCreate and onUpgrade; "if not exists" lets it run safely on a
     * file that already holds the table.
     */
    private String mSqlCreateAppRelativeTable =
            "create table if not exists RelativeStartTable(pkgName varchar(64), "
                    + "actionName varchar(64) , " + "componentName varchar(64), "
                    + "dummy varchar(20));";

    private Context mContext;

    /**
     * Not synchronized; later calls get the same instance and their context is not used.
     */
    public static RelativeStartDataBackup getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RelativeStartDataBackup(context);
        }
        return mInstance;
    }

    private RelativeStartDataBackup(Context context) {
        mContext = context;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String SDCARD_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath();
            BACKUP_FILE = SDCARD_FOLDER + "/data/zenderen/relative";
            AutoRunLog.d(TAG, "BACKUP_FILE = " + BACKUP_FILE);
        } else {
            AutoRunLog.e(TAG, "External Storage not mounted.");
        }
    }

    /**
     * Returns at once; each call starts a new thread, and overlapping copies queue on the instance
     * lock in backupInternal.
     */
    public void backupToSdcard() {
        if (null == BACKUP_FILE) {
            AutoRunLog.e(TAG, "backupToSdcard: BACKUP_FILE == null.");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                backupInternal();
            }
        }.start();
    }

    /**
     * Synchronized with getAppRelativeBackupList on this instance, so a read never sees the file
     * while a backup is rewriting it.
     */
    private synchronized void backupInternal() {
        // With version 16 and an onUpgrade that reissues the create statement, a file made at a
        // lower version still gets the table before rows are written.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(mContext, BACKUP_FILE, null, 16) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                AutoRunLog.d(TAG, "backupInternal onCreate: execSQL: " + mSqlCreateAppRelativeTable);
                db.execSQL(mSqlCreateAppRelativeTable);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                AutoRunLog.d(TAG, "backupInternal onUpgrade: execSQL: " + mSqlCreateAppRelativeTable);
                db.execSQL(mSqlCreateAppRelativeTable);
            }
        };

        Cursor cursor = null;
        SQLiteDatabase db = null;
        SQLiteDatabase srcDB = null;

        try {
            srcDB = PerformanceDatabaseHelper.getInstance(mContext).getDatabase(false); // Data base Read access
            if (srcDB == null) {
                AutoRunLog.e(TAG, "backupInternal: get perf_leemcenter.db failed.");
                return;
            }

            // SQLite makes no folders, and shared storage has no data/zenderen of its own.
            new File(BACKUP_FILE).getParentFile().mkdirs();
            db = helper.getWritableDatabase(); // Data base Write access

            if (db == null) {
                AutoRunLog.e(TAG, "backupInternal: backup DB is null.");
                return;
            }

            // app relative backup
            ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
            // Rows are gathered into memory first, so the source cursor is read through before the
            // backup transaction starts. An empty source leaves valuesList empty, so the backup is
            // cleared and the digest of no rows is stored.
            cursor = srcDB.rawQuery("select * from " + "RelativeStartTable", null);
            if (cursor != null && cursor.moveToFirst()) {
                int pkgCol = cursor.getColumnIndex("pkgName");
                int actionCol = cursor.getColumnIndex("actionName");
                int compCol = cursor.getColumnIndex("componentName");

                do {
                    ContentValues values = new ContentValues();
                    values.put("pkgName", cursor.getString(pkgCol));
                    values.put("actionName", cursor.getString(actionCol));
                    values.put("componentName", cursor.getString(compCol));
                    valuesList.add(values);
                    AutoRunLog.d(TAG, "backupInternal: backup disabled package: " + cursor.getString(pkgCol)
                            + ", compoment: " + cursor.getString(actionCol)
                            + ", action: " + cursor.getString(compCol));
                } while (cursor.moveToNext());
                AutoRunLog.d(TAG, "backupInternal: backup disabled package count: " + valuesList.size());
            }

            db.beginTransaction();
            try {
                // The delete and inserts share one transaction: if anything here throws before
                // setTransactionSuccessful, endTransaction rolls back and the previous backup rows
                // stay in place.
                db.delete("RelativeStartTable", null, null);
                for (ContentValues values : valuesList) {
                    db.insert("RelativeStartTable", null, values);
                }
                db.setTransactionSuccessful();
                // Builds the digest text from valuesList in insert order with appendRow; the read
                // path rebuilds it the same way from the rows it reads back.
                StringBuilder rows = new StringBuilder();
                for (ContentValues values : valuesList) {
                    appendRow(rows, values.getAsString("pkgName"), values.getAsString("actionName"),
                            values.getAsString("componentName"));
                }
                // Reached only after the rows are marked successful, so a backup that throws
                // earlier leaves the old digest, which still matches the old rows the rollback
                // keeps.
                Settings.Secure.putString(mContext.getContentResolver(), KEY_BACKUP_DIGEST, digest(rows));
                AutoRunLog.d(TAG, "backupInternal: backup RelativeStartTable success.");
            } catch (Exception e) {
                AutoRunLog.e(TAG, "backupInternal: backup RelativeStartTable failed", e);
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    AutoRunLog.e(TAG, "backupInternal: backup RelativeStartTable endTransaction failed", e);
                }
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "backupInternal: backup RelativeStartTable failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        helper.close();
    }

    /**
     * Returns null when there is no path, no file, an open or query error, or rows whose digest
     * differs from the stored one. Returns an empty list only when the file has no rows and the
     * stored digest is that of no rows.
     */
    private synchronized  ArrayList<AppRelativeStartRecord> getAppRelativeBackupList() {
        if (null == BACKUP_FILE) {
            AutoRunLog.e(TAG, "getAppRelativeBackupList: BACKUP_FILE == null");
            return null;
        }

        File file = new File(BACKUP_FILE);
        if (!file.exists()) {
            AutoRunLog.e(TAG, "getAppRelativeBackupList: BACKUP_FILE not exists.");
            return null;
        }

        // Both callbacks are empty because the file is only read here. A file without the table
        // makes rawQuery throw, and the catch turns that into null.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(mContext, BACKUP_FILE, null, 16) {
            @Override
            public void onCreate(SQLiteDatabase db) {

            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };

        ArrayList<AppRelativeStartRecord> list = new ArrayList<AppRelativeStartRecord>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = helper.getReadableDatabase(); // Data base Read access
            if (db == null) {
                AutoRunLog.e(TAG, "getAppRelativeBackupList: get readable relative database failed.");
                return null;
            }

            cursor = db.rawQuery("select * from " + "RelativeStartTable", null);
            if (cursor == null) {
                AutoRunLog.e(TAG, "getAppRelativeBackupList: rawQuery relative database failed.");
                return null;
            }

            if (cursor != null && cursor.moveToFirst()) {
                int pkgCol = cursor.getColumnIndex("pkgName");
                int actionCol = cursor.getColumnIndex("actionName");
                int compCol = cursor.getColumnIndex("componentName");

                do {
                    list.add( new AppRelativeStartRecord(cursor.getString(pkgCol), cursor.getString(actionCol), cursor.getString(compCol), 0));
                } while (cursor.moveToNext());

                AutoRunLog.d(TAG, "getAppRelativeBackupList: success.");
            }
            // Only rows this app backed up are restored.
            StringBuilder rows = new StringBuilder();
            for (AppRelativeStartRecord record : list) {
                appendRow(rows, record.mPackage, record.mAction, record.mComponent);
            }
            // Settings.Secure.getString gives null when the key was never set, so equals fails and
            // nothing is restored before a first successful backup. Any row added, removed,
            // changed or reordered in the file changes the digest.
            if (!digest(rows).equals(Settings.Secure.getString(mContext.getContentResolver(), KEY_BACKUP_DIGEST))) {
                AutoRunLog.e(TAG, "getAppRelativeBackupList: rows differ from the last backup.");
                list = null;
            }
        } catch (Exception e) {
            AutoRunLog.e(TAG, "backupInternal: getAppRelativeBackupList failed", e);
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        helper.close();
        return list;
    }

    /**
     * Each field goes in with its length first (-1 for null), so two different row lists never
     * give the same text.
     */
    private static void appendRow(StringBuilder rows, String... fields) {
        for (String field : fields) {
            rows.append(field == null ? -1 : field.length()).append(':').append(field == null ? "" : field);
        }
    }

    /**
     * Hashes the UTF-8 bytes of the text with SHA-256 and returns it as Base64 without line
     * breaks. NoSuchAlgorithmException goes to the callers' catch blocks, which treat it as a
     * failed backup or read.
     */
    private static String digest(StringBuilder rows) throws NoSuchAlgorithmException {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(rows.toString().getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Hands every row that passed the digest check to AutoRunComponentManager with true and the
     * current user's id. A null or empty list, including one rejected by the digest check, does
     * nothing.
     */
    public void EnableRelativeComponent(){
        ArrayList<AppRelativeStartRecord> EnableRecordList = getAppRelativeBackupList();
        AutoRunLog.i(TAG,"EnableRelativeComponent: Enable package count： " + (EnableRecordList == null ? "0" : EnableRecordList.size()));
        if (null == EnableRecordList || EnableRecordList.size() == 0){
            return;
        }
        for (AppRelativeStartRecord recordInfo:EnableRecordList) {
            AutoRunLog.i(TAG,"EnableRelativeComponent: Enable package: " + recordInfo.mPackage
                    +", component: " + recordInfo.mComponent
                    +", action:"+recordInfo.mAction);

            AutoRunComponentManager.getInstance(mContext).
                    EnableAndDisableComponent(recordInfo.mPackage, recordInfo.mComponent,
                            recordInfo.mAction, true, UserHandle.myUserId(), 50);
        }
    }
}
