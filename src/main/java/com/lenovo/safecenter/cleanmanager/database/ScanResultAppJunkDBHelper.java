/*
 * Reads and writes rows of the app-junk table on a database the caller passes in, so opening,
 * closing and transactions stay with the caller. toValues turns an item into columns for insert
 * and update, and the private query turns cursor rows back into items ordered by id; the path
 * lookup and the existence check both go through it. Each method catches and logs its exceptions
 * instead of throwing, so a failed write shows only as an unchanged table and a failed read as a
 * short or empty list.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the appjunk table (app caches and leftovers of the last scan), keyed by path. The deep
 * column is 1 for deep-clean junk and 0 for one-key junk; type is 1 for caches and 0 for
 * leftovers (JunkFileScanner.BackupAppJunkIntoDB).
 */
public class ScanResultAppJunkDBHelper {
    private static final String TAG = "cleanmgr_filewatcher";
    private static ScanResultAppJunkDBHelper mdbHelper = null;

    public static ScanResultAppJunkDBHelper getInstance() {
        // The lock covers only the lazy creation; the helper holds no other state, so callers may
        // share the one instance freely.
        synchronized (ScanResultAppJunkDBHelper.class) {
            if (mdbHelper == null) {
                mdbHelper = new ScanResultAppJunkDBHelper();
            }
        }
        return mdbHelper;
    }

    private ScanResultAppJunkDBHelper() {
    }

    private ContentValues toValues(AppJunkDBItem item) {
        ContentValues values = new ContentValues();
        values.put(AppJunkTable.Columns.PackageName, item.getPackageName());
        values.put(AppJunkTable.Columns.Lable, item.getLable());
        values.put(AppJunkTable.Columns.Path, item.getPath());
        values.put(AppJunkTable.Columns.Size, item.getSize());
        values.put(AppJunkTable.Columns.Count, item.getCount());
        values.put(AppJunkTable.Columns.PathName, item.getPathName());
        values.put(AppJunkTable.Columns.Info, item.getInfo());
        values.put(AppJunkTable.Columns.Alert, item.getAlert());
        values.put(AppJunkTable.Columns.Deep, item.getDeep());
        values.put(AppJunkTable.Columns.IsCheck, item.getIsCheck());
        values.put(AppJunkTable.Columns.Type, item.getType());
        // Index1 is written as an empty string on update too, so an update clears whatever it
        // held.
        values.put(AppJunkTable.Columns.Index1, "");
        return values;
    }

    public void insertAppJunk(SQLiteDatabase db, AppJunkDBItem item) {
        try {
            // Nothing here checks for a row with the same path; callers wanting one row per path
            // test isExistAppJunk first.
            db.insert(AppJunkTable.TABLE_NAME, null, toValues(item));
        } catch (Exception e) {
            LogUtil.e(TAG, "insertAppJunk e:" + e.getMessage(), e);
        }
    }

    public void updateAppJunk(SQLiteDatabase db, AppJunkDBItem item) {
        try {
            // Rewrites every column of each row whose path matches; when no row matches, nothing
            // is inserted.
            db.update(AppJunkTable.TABLE_NAME, toValues(item), AppJunkTable.Columns.Path + "=?",
                    new String[]{item.getPath()});
        } catch (Exception e) {
            LogUtil.e(TAG, "updateAppJunk e:" + e.getMessage(), e);
        }
    }

    public void deleteAppJunkByPath(SQLiteDatabase db, AppJunkDBItem item) {
        try {
            // Only the item's path is used as the key.
            db.delete(AppJunkTable.TABLE_NAME, AppJunkTable.Columns.Path + "=?", new String[]{item.getPath()});
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteAppJunkByPath e:" + e.getMessage(), e);
        }
    }

    /** Drops every row of the package. */
    public void deleteAppJunkByPackageName(SQLiteDatabase db, String packageName) {
        try {
            db.delete(AppJunkTable.TABLE_NAME, AppJunkTable.Columns.PackageName + "=?", new String[]{packageName});
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteAppJunkByPackageName e:" + e.getMessage(), e);
        }
    }

    /** Drops the package's rows of one type (1 caches, 0 leftovers). */
    public void deleteAppJunkByPackageName(SQLiteDatabase db, String packageName, int type) {
        try {
            // For example, package "a.b" with type 1 removes that package's cache rows and keeps
            // its leftover rows of type 0.
            db.delete(AppJunkTable.TABLE_NAME, AppJunkTable.Columns.PackageName + "=? and "
                    + AppJunkTable.Columns.Type + "=?", new String[]{packageName, String.valueOf(type)});
        } catch (Exception e) {
            LogUtil.e(TAG, "deleteAppJunkByPackageName e:" + e.getMessage(), e);
        }
    }

    public boolean isExistAppJunk(SQLiteDatabase db, String path) {
        // Loads the full row just to test whether the path is present.
        return queryAppJunk(db, path) != null;
    }

    /** The row of the path, or null. */
    public AppJunkDBItem queryAppJunk(SQLiteDatabase db, String path) {
        List<AppJunkDBItem> list = query(db, AppJunkTable.Columns.Path + "=?", new String[]{path});
        // When several rows share the path, the one with the lowest id is returned, because query
        // sorts by id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * With oneKeyOnly 1 the one-key rows (deep 0) that the one-key totals count, with 0 every row,
     * as the deep-clean cache page lists them.
     */
    public List<AppJunkDBItem> queryAppJunk(SQLiteDatabase db, int oneKeyOnly) {
        if (oneKeyOnly == 1) {
            // Any oneKeyOnly other than 1 falls through to the unfiltered query below.
            return query(db, AppJunkTable.Columns.Deep + "=?", new String[]{"0"});
        }
        return query(db, null, null);
    }

    private List<AppJunkDBItem> query(SQLiteDatabase db, String selection, String[] args) {
        List<AppJunkDBItem> list = new ArrayList<AppJunkDBItem>();
        Cursor c = null;
        try {
            // Null columns selects all of them; rows come back in ascending id order.
            c = db.query(AppJunkTable.TABLE_NAME, null, selection, args, null, null, AppJunkTable.Columns.Id);
            while (c.moveToNext()) {
                // A column missing from the table gives index -1, so its getter throws; the catch
                // below then keeps the rows already read.
                list.add(new AppJunkDBItem(
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.PackageName)),
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.Lable)),
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.Path)),
                        c.getLong(c.getColumnIndex(AppJunkTable.Columns.Size)),
                        c.getInt(c.getColumnIndex(AppJunkTable.Columns.Count)),
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.PathName)),
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.Info)),
                        c.getString(c.getColumnIndex(AppJunkTable.Columns.Alert)),
                        c.getInt(c.getColumnIndex(AppJunkTable.Columns.Deep)),
                        c.getInt(c.getColumnIndex(AppJunkTable.Columns.IsCheck)),
                        c.getInt(c.getColumnIndex(AppJunkTable.Columns.Type))));
            }
        } catch (Exception e) {
            // The partly filled list is returned rather than null, so callers cannot tell a failed
            // read from a short table.
            LogUtil.e(TAG, "queryAppJunk e:" + e.getMessage(), e);
        } finally {
            if (c != null) {
                // Closed in finally so the cursor is released on the error path too.
                c.close();
            }
        }
        return list;
    }
}
