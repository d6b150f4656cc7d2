/*
 * Reads and writes UserBlackTable rows keyed by file path, mapping each row to a
 * UserBlackWhiteItem of path, delete count and switch value. Every method takes the SQLiteDatabase
 * from its caller instead of holding one, so the stateless singleton works with any connection.
 * The public methods catch and log exceptions and fall back to an empty list, null or false.
 * insertAll batches rows in one transaction, updateBlackItem changes only rows already present,
 * and removeUserBlackItem looks a row up before deleting it.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.safecenter.cleanmanager.database.UserBlackTable.Columns;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserBlackTableHelper {

    private static final String TAG = "cleanmgr_onekeyclear";

    private static UserBlackTableHelper db = null;

    /**
     * Creates the instance lazily under the class lock; it holds no state, so every call returns
     * the same object.
     */
    public static UserBlackTableHelper getInstance() {
        synchronized (UserBlackTableHelper.class) {
            synchronized (UserBlackTableHelper.class) {
                if (null == db) {
                    db = new UserBlackTableHelper();
                }
            }
            return db;
        }
    }

    public List<UserBlackWhiteItem> queryAllUserBlackItem(SQLiteDatabase db) {
        List<UserBlackWhiteItem> items = new ArrayList<UserBlackWhiteItem>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + UserBlackTable.TABLE_NAME, null);
            // Columns are found by name, so their order in the table does not matter; an exception
            // mid-loop is logged and the rows read so far are returned.
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(Columns.mFilePath));
                int times = cursor.getInt(cursor.getColumnIndex(Columns.mDeleteTimes));
                int move = cursor.getInt(cursor.getColumnIndex(Columns.mSwitchDeep));
                UserBlackWhiteItem userBlackWhiteItem = new UserBlackWhiteItem(path, times, move);
                items.add(userBlackWhiteItem);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return items;
    }

    public UserBlackWhiteItem queryUserBlackItem(SQLiteDatabase db, String filePath) {
        UserBlackWhiteItem userBlackWhiteItem = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select * from " + UserBlackTable.TABLE_NAME + " Where file_path=?", new String[] {filePath});
            // Only the last matching row is kept, so with duplicate paths the result is whichever
            // row the cursor returns last; with no match the method returns null.
            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndex(Columns.mFilePath));

                int times = cursor.getInt(cursor.getColumnIndex(Columns.mDeleteTimes));
                int move = cursor.getInt(cursor.getColumnIndex(Columns.mSwitchDeep));
                userBlackWhiteItem = new UserBlackWhiteItem(path, times, move);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return userBlackWhiteItem;
    }

    public boolean isExistItems(SQLiteDatabase db, String filePath) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            cursor = db.rawQuery("select * from " + UserBlackTable.TABLE_NAME + " Where file_path=?", new String[] {filePath});
            // True when at least one row has this path; on any query failure the result stays
            // false.
            if (cursor != null && cursor.getCount() >= 1) {
                ret = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return ret;
    }

    public void updateBlackItem(SQLiteDatabase db, UserBlackWhiteItem items) {
        if (db == null) {
            return;
        }

        try {
            {
                ContentValues values = new ContentValues();
                values.put(Columns.mFilePath, items.getFilePath());
                values.put(Columns.mDeleteTimes, items.getTimes());
                values.put(Columns.mSwitchDeep, items.getMove());
                long rawId = -1;
                try {
                    // update touches only rows whose file_path already matches and returns how
                    // many it changed, so for a path with no row nothing is written and the logged
                    // rawId is 0.
                    rawId = db.update(UserBlackTable.TABLE_NAME, values, "file_path=?", new String[] {items.getFilePath()});
                    LogUtil.d(TAG, "DB insert delete item" + items.getFilePath() + "times = " + items.getTimes() + " move =" + items.getMove() + " rawID=" + rawId);
                } catch (Exception e) {
                    LogUtil.e(TAG, "insertAll() e:" + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    public void insertAll(SQLiteDatabase db, List<UserBlackWhiteItem> items) {
        if (db == null) {
            return;
        }
        LogUtil.d(TAG, "start insertAll() time =" + System.currentTimeMillis());
        try {
            {
                // All inserts share one transaction. A failed insert is logged inside the loop and
                // does not stop the others, so the transaction is still marked successful and the
                // other rows are kept. An exception outside the loop, such as from a null list,
                // skips setTransactionSuccessful, so endTransaction rolls every row back.
                db.beginTransaction();
                for (UserBlackWhiteItem userBlackWhiteItem : items) {
                    ContentValues values = new ContentValues();
                    values.put(Columns.mFilePath, userBlackWhiteItem.getFilePath());
                    values.put(Columns.mDeleteTimes, userBlackWhiteItem.getTimes());
                    values.put(Columns.mSwitchDeep, userBlackWhiteItem.getMove());
                    long rawId = -1;
                    try {
                        // insert returns the new row id, or -1 when the row could not be added.
                        rawId = db.insert(UserBlackTable.TABLE_NAME, null, values);
                        LogUtil.d(TAG, "DB insert delete item" + userBlackWhiteItem.getFilePath() + "times = " + userBlackWhiteItem.getTimes() + " move =" + userBlackWhiteItem.getMove() + " rawID=" + rawId);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "insertAll() e:" + e.getMessage(), e);
                    }
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            db.endTransaction();
            LogUtil.d(TAG, "end   insertAll() time =" + System.currentTimeMillis());
        }
    }

    @SuppressWarnings("unused")
    private void clearTable(SQLiteDatabase db) {
        // Removes every row but keeps the table itself.
        db.execSQL(UserBlackTable.CLEAR_TABLE);
    }

    public boolean isExistUserBlackItem(SQLiteDatabase db, String path) {
        Cursor cursor = null;
        try {
            // Selects only the id column, since just the number of matching rows is used.
            cursor = db.rawQuery("select id from " + UserBlackTable.TABLE_NAME + " Where file_path=?", new String[] {
                path
            });
            return cursor.getCount() >= 1;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }

    public void removeUserBlackItem(SQLiteDatabase db, String path) {
        try {
            // Deletes only after a lookup finds the path, so the log line appears only when a row
            // existed; every row with that path is removed.
            if (isExistUserBlackItem(db, path)) {
                db.delete(UserBlackTable.TABLE_NAME, "file_path=?", new String[] {
                    path
                });
                LogUtil.d(TAG, "DB removeUserBlackItem " + path);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
