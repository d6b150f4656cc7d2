/*
 * Reads and writes rows of the system-junk table on a database the caller supplies, with no
 * transaction or closing done here. The field-wise and item overloads of insert and update funnel
 * into one toValues mapping, and both path lookups share a private query that returns rows in id
 * order. Each method logs and swallows its exceptions, so failures surface only as unchanged rows
 * or short lists.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the SystemJunk table (empty folders 10, logs 11, lost files 12, thumbnails 13, temp
 * files 14), keyed by path.
 */
public class ScanResultSystemDBHelper {
    private static final String TAG = "cleanmgr_filewatcher";
    private static final String TABLE = ScanResultSystemTable.SCANRESULT_TABLE_NAME;
    private static ScanResultSystemDBHelper mdbHelper = null;

    public static ScanResultSystemDBHelper getInstance() {
        synchronized (ScanResultSystemDBHelper.class) {
            if (mdbHelper == null) {
                mdbHelper = new ScanResultSystemDBHelper();
            }
        }
        return mdbHelper;
    }

    private ScanResultSystemDBHelper() {
    }

    /**
     * Index1 is always stored empty, so an update also resets it.
     */
    private ContentValues toValues(String path, long size, int count, int type, int deep, int isCheck) {
        ContentValues values = new ContentValues();
        values.put(ScanResultSystemTable.Columns.Path, path);
        values.put(ScanResultSystemTable.Columns.Size, size);
        values.put(ScanResultSystemTable.Columns.Count, count);
        values.put(ScanResultSystemTable.Columns.Type, type);
        values.put(ScanResultSystemTable.Columns.Deep, deep);
        values.put(ScanResultSystemTable.Columns.IsCheck, isCheck);
        values.put(ScanResultSystemTable.Columns.Index1, "");
        return values;
    }

    public void insertSystemJunk(SQLiteDatabase db, String path, long size, int count, int type, int deep, int isCheck) {
        try {
            // No check for an existing row with this path; callers test isExistSystemJunk first to
            // avoid duplicates.
            db.insert(TABLE, null, toValues(path, size, count, type, deep, isCheck));
        } catch (Exception e) {
            LogUtil.e(TAG, "insertSystemJunk e:" + e.getMessage(), e);
        }
    }

    public void insertSystemJunk(SQLiteDatabase db, ScanSystemDBItem item) {
        // The item's id is not written; the database assigns its own on insert.
        insertSystemJunk(db, item.getPath(), item.getSize(), item.getCount(), item.getType(), item.getDeep(), item.getIsCheck());
    }

    public void updateSystemJunk(SQLiteDatabase db, String path, long size, int count, int type, int deep, int isCheck) {
        try {
            // The path serves as both the match key and the new value, so this method can never
            // move a row to a different path.
            db.update(TABLE, toValues(path, size, count, type, deep, isCheck),
                    ScanResultSystemTable.Columns.Path + "=?", new String[]{path});
        } catch (Exception e) {
            LogUtil.e(TAG, "updateSystemJunk e:" + e.getMessage(), e);
        }
    }

    public void updateSystemJunk(SQLiteDatabase db, ScanSystemDBItem item) {
        // Unpacks the item exactly as the insert overload does, so both write paths store the same
        // columns.
        updateSystemJunk(db, item.getPath(), item.getSize(), item.getCount(), item.getType(), item.getDeep(), item.getIsCheck());
    }

    public boolean isExistSystemJunk(SQLiteDatabase db, String path) {
        // Fetches the whole row only to test whether it exists.
        return querySystemJunk(db, path) != null;
    }

    public void removeSystemDBItem(SQLiteDatabase db, String path) {
        try {
            db.delete(TABLE, ScanResultSystemTable.Columns.Path + "=?", new String[]{path});
        } catch (Exception e) {
            LogUtil.e(TAG, "removeSystemDBItem e:" + e.getMessage(), e);
        }
    }

    public List<ScanSystemDBItem> querySystemJunk(SQLiteDatabase db) {
        // Every row, deep and one-key alike, with no filter.
        return query(db, null, null);
    }

    /** The row of the path, or null. */
    public ScanSystemDBItem querySystemJunk(SQLiteDatabase db, String path) {
        List<ScanSystemDBItem> list = query(db, ScanResultSystemTable.Columns.Path + "=?", new String[]{path});
        // Duplicates by path resolve to the lowest id, since query sorts by id.
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ScanSystemDBItem> query(SQLiteDatabase db, String selection, String[] args) {
        List<ScanSystemDBItem> list = new ArrayList<ScanSystemDBItem>();
        Cursor c = null;
        try {
            // Null columns means all of them; the order is ascending id.
            c = db.query(TABLE, null, selection, args, null, null, ScanResultSystemTable.Columns.Id);
            while (c.moveToNext()) {
                list.add(new ScanSystemDBItem(
                        c.getInt(c.getColumnIndex(ScanResultSystemTable.Columns.Id)),
                        c.getInt(c.getColumnIndex(ScanResultSystemTable.Columns.Type)),
                        c.getString(c.getColumnIndex(ScanResultSystemTable.Columns.Path)),
                        c.getLong(c.getColumnIndex(ScanResultSystemTable.Columns.Size)),
                        c.getInt(c.getColumnIndex(ScanResultSystemTable.Columns.Count)),
                        c.getInt(c.getColumnIndex(ScanResultSystemTable.Columns.Deep)),
                        c.getInt(c.getColumnIndex(ScanResultSystemTable.Columns.IsCheck))));
            }
        } catch (Exception e) {
            // A missing column or a closed database lands here, and the rows read so far are still
            // returned.
            LogUtil.e(TAG, "querySystemJunk e:" + e.getMessage(), e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
