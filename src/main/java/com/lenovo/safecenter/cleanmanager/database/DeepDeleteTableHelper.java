/*
 * Reads and writes the deep-delete table through a database handle that the caller passes in; the
 * class opens no connection and closes only its own cursors. One lazily created instance serves
 * all callers. Rows are read in Id order, inserted in a single transaction, and looked up or
 * deleted by exact path. The query, insert and delete methods catch and log their exceptions, so
 * callers get an empty or partial list, or false, instead of an error.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * DeepDeleteTable rows: the paths of a deep clean in progress (what DeleteTableHelper does for
 * DeleteTable).
 */
public class DeepDeleteTableHelper {
    private static final String TAG = "cleanmgr_onekeyclear";
    private static final String TABLE = DeepDeleteTable.TABLE_NAME;
    private static DeepDeleteTableHelper sHelper = null;

    private DeepDeleteTableHelper() {
    }

    public static DeepDeleteTableHelper getInstance() {
        // Locking on the class means only one instance is created, even when threads race on the
        // first call.
        synchronized (DeepDeleteTableHelper.class) {
            if (sHelper == null) {
                sHelper = new DeepDeleteTableHelper();
            }
            return sHelper;
        }
    }

    public List<DeleteItemInfo> queryAllDeleteItemInfo(SQLiteDatabase db) {
        List<DeleteItemInfo> files = new ArrayList<DeleteItemInfo>();
        Cursor cursor = null;
        try {
            // An exception partway through the loop keeps the rows already read, so the caller can
            // get a partial list.
            cursor = db.query(TABLE, null, null, null, null, null, DeepDeleteTable.Columns.Id);
            while (cursor.moveToNext()) {
                files.add(new DeleteItemInfo(cursor.getString(cursor.getColumnIndex(DeepDeleteTable.Columns.Path)),
                        cursor.getInt(cursor.getColumnIndex(DeepDeleteTable.Columns.Type))));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllDeleteItemInfo e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    /**
     * Same order as the rows. A query error gives an empty or partial list here too.
     */
    public List<String> queryAll(SQLiteDatabase db) {
        List<String> paths = new ArrayList<String>();
        for (DeleteItemInfo info : queryAllDeleteItemInfo(db)) {
            paths.add(info.getPath());
        }
        return paths;
    }

    /** All rows in one transaction; a failed row is logged and skipped. */
    public void insertAll(SQLiteDatabase db, List<DeleteItemInfo> files) {
        // A null database returns before any transaction begins. A null list throws inside the
        // try, and the transaction then rolls back.
        if (db == null) {
            return;
        }
        db.beginTransaction();
        try {
            for (DeleteItemInfo file : files) {
                ContentValues cv = new ContentValues();
                cv.put(DeepDeleteTable.Columns.Path, file.getPath());
                cv.put(DeepDeleteTable.Columns.Type, file.getType());
                // insert reports failure as a negative id instead of throwing. That row is logged
                // and the loop goes on, so the other rows still commit.
                if (db.insert(TABLE, null, cv) < 0) {
                    LogUtil.e(TAG, "insertAll failed for " + file.getPath());
                }
            }
            // Reached only after the whole loop. An exception skips it, so endTransaction rolls
            // back every row of this call.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
        }
    }

    public boolean isExistDeleteItemInfo(SQLiteDatabase db, String path) {
        Cursor cursor = null;
        try {
            // The path is bound as a parameter. Any matching row counts, so duplicate paths give
            // the same answer as one.
            cursor = db.rawQuery("select id from " + TABLE + " where path=?", new String[]{path});
            return cursor.getCount() >= 1;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so a failed query reads as "not present".
        return false;
    }

    public void removeDeleteItemInfo(SQLiteDatabase db, String path) {
        try {
            // Removes every row with this path; when no row matches, nothing happens and no error
            // is logged.
            db.delete(TABLE, "path=?", new String[]{path});
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
