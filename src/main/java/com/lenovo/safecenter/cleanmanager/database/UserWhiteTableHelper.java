/*
 * Reads and writes rows of the SQLite table UserWhiteTable, each holding a file path, a delete
 * count and a switch_deep value, and maps them to and from UserBlackWhiteItem objects. Callers get
 * the shared helper from getInstance and pass an open SQLiteDatabase into each call; the helper
 * never opens or closes a database itself. Queries and existence checks catch exceptions, log them
 * and fall back to an empty list, null or false. insertAll writes a batch inside one transaction.
 * updateWhiteItem changes nothing when the path is absent, so a new path has to be added through
 * insertAll.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state of its own. Every method works on the database the caller passes in, and rows of
 * UserWhiteTable are matched by file_path.
 */
public class UserWhiteTableHelper {

    /**
     * Lazily created shared instance; it is only read and written inside the class lock in
     * getInstance.
     */
    private static UserWhiteTableHelper db;
    private static final String TAG = "cleanmgr_onekeyclear" ;

    /**
     * Creates the instance on the first call and returns that same object afterwards; the check
     * and the assignment both run under the class lock, so two threads calling at once cannot
     * create two instances.
     */
    public static UserWhiteTableHelper getInstance() {
        synchronized (UserWhiteTableHelper.class) {
            if (db == null) {
                db =  new UserWhiteTableHelper();
            }

            return db;
        }
    }

    /**
     * 查询表中所有UserWhiteItem
     *
     * @return
     */
    public List<UserBlackWhiteItem> queryAllUserWhiteItem(SQLiteDatabase mHelper) {

        // Returned even when the query throws, so callers get an empty list rather than null, both
        // on error and on an empty table.
        List<UserBlackWhiteItem> lstUserWhiteItem = new ArrayList<UserBlackWhiteItem>();
        Cursor c = null;
        try {
            c = mHelper.rawQuery("select * from UserWhiteTable", null);
            while (c.moveToNext()) {
                String filePath = c.getString(c.getColumnIndex("file_path"));
                int times = c.getInt(c.getColumnIndex("delete_times"));
                int switchDeep = c.getInt(c.getColumnIndex("switch_deep"));
                lstUserWhiteItem.add(new UserBlackWhiteItem(filePath, times, switchDeep));
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            // rawQuery may have thrown before c was assigned, so c can still be null here.
            if (c != null) {
                c.close();
            }
        }

        return lstUserWhiteItem;
    }

    /**
     * 根据文件路径查询对应文件项内容
     *
     * @return
     */
    public UserBlackWhiteItem queryUserWhiteItem(SQLiteDatabase mHelper,String filePath) {

        // Stays null when no row has this path or when the query throws.
        UserBlackWhiteItem viewItem = null;
        Cursor c = null;
        try {
            c = mHelper.rawQuery("select * from UserWhiteTable Where " + "file_path" + "=?",
                    new String[]{filePath});

            // If several rows share the path, each pass overwrites viewItem, so the last row read
            // is the one returned.
            while (c.moveToNext()) {

                String _filePath = c.getString(c.getColumnIndex("file_path"));
                int times = c.getInt(c.getColumnIndex("delete_times"));
                int switchDeep = c.getInt(c.getColumnIndex("switch_deep"));
                viewItem = new UserBlackWhiteItem(_filePath, times, switchDeep);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return viewItem;
    }

    /**
     * 插入多条数据至“已删除”表
     *
     * @param juItems
     * @hide
     */
    public void insertAll(SQLiteDatabase mHelper, List<UserBlackWhiteItem> juItems) {
        if (mHelper == null) {
            return;
        }

        LogUtil.d(TAG, "start insertAll() time =" + System.currentTimeMillis());
        try {

            // All inserts share one transaction, so a batch of N rows is committed once at
            // endTransaction rather than N separate times.
            mHelper.beginTransaction();

            for (UserBlackWhiteItem item : juItems) {
                ContentValues cv = new ContentValues();
                cv.put("file_path", item.getFilePath());
                cv.put("delete_times",item.getTimes());
                cv.put("switch_deep", item.getMove());
                // This inner catch logs a failed row and moves on, so one bad row does not stop
                // the loop, and the rows that did insert are still committed by
                // setTransactionSuccessful.
                try {
                    // insert returns the new row ID, or -1 when SQLite reports an error without
                    // throwing.
                    long rawID = mHelper.insert("UserWhiteTable", null, cv);
                    LogUtil.d(TAG, "DB insert delete item"
                            + item.getFilePath()
                            + "times = " + item.getTimes() +
                            " move =" +  item.getMove()+
                            " rawID=" + rawID);
                } catch (Exception e) {
                    LogUtil.e(TAG, "insertAll() e:" + e.getMessage(), e);
                }
            }

            mHelper.setTransactionSuccessful();

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            // Runs even after an exception; if setTransactionSuccessful was not reached, the whole
            // batch is rolled back here.
            mHelper.endTransaction();
            LogUtil.d(TAG, "end   insertAll() time =" + System.currentTimeMillis());
        }
    }

    /**
     * True when at least one row matches the path; false when none match or the query throws.
     */
    public boolean isExistItems(SQLiteDatabase mHelper,String filePath) {

        boolean isExist = false;
        Cursor c = null;
        try {
            c = mHelper.rawQuery("select * from UserWhiteTable Where " + "file_path" + "=?",
                    new String[]{filePath});

            if (c != null && c.getCount() > 0) {
                isExist = true;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "queryAllJunkCollectorItem e:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return isExist;
    }

    /**
     * 更新白名单文件
     *
     * @param mHelper
     * @param item
     */
    public void updateWhiteItem(SQLiteDatabase mHelper, UserBlackWhiteItem item) {
        if (mHelper == null) {
            return;
        }

        try {


            ContentValues cv = new ContentValues();
            cv.put("file_path", item.getFilePath());
            cv.put("delete_times", item.getTimes());
            cv.put("switch_deep", item.getMove());
            try {
                // update returns the number of rows changed; it is 0 when no row has this path,
                // and in that case no row is added.
                int rawID = mHelper.update("UserWhiteTable", cv, "file_path" + "=?",
                        new String[] {item.getFilePath()});
                LogUtil.d(TAG, "DB insert delete item"
                        + item.getFilePath()
                        + "times = " + item.getTimes() +
                        " move =" +  item.getMove()+
                        " rawID=" + rawID);
            } catch (Exception e) {
                LogUtil.e(TAG, "insertAll() e:" + e.getMessage(), e);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
    /**
     * 清空表中数据
     *
     * @param mDB
     */
    private void clearTable(SQLiteDatabase mDB) {
        // Removes every row but keeps the table; nothing here catches SQL errors, so they reach
        // the caller.
        mDB.execSQL("DELETE FROM " + "UserWhiteTable");
    }

    /**
     * 根据文件路径检测是否存在对应指定文件项
     *
     * @param filePath
     * @return
     */
    public boolean isExistUserWhiteItem(SQLiteDatabase mHelper,String filePath) {

        boolean isExist = false;
        int count;

        Cursor c = null;
        try {
            // Only the id column is selected because just the row count is used.
            c = mHelper.rawQuery("select id from UserWhiteTable Where " + "file_path" + "=?",
                    new String[]{filePath});
            count = c.getCount();
            if (count >= 1) {
                isExist = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isExist;
    }

    /**
     * 删除表中对应数据
     *
     * @param filePath
     */
    public void removeUserWhiteItem(SQLiteDatabase mHelper,String filePath) {
        try {

            // The existence check runs its own query first; when the path is absent, nothing is
            // deleted and nothing is logged.
            if (isExistUserWhiteItem(mHelper, filePath)) {
                mHelper.delete("UserWhiteTable", "file_path" + "=?", new String[]{filePath});
                LogUtil.d(TAG, "DB removeUserBlackItem " + filePath);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }
}
