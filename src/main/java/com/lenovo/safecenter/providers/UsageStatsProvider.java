/*
 * Stores app usage rows in one SQLite table through a UsageStatsDB helper held in a static field,
 * so the system-created provider and the getInstance singleton share the same helper. Each Uri
 * operation resolves a table name from the Uri's last segment and forwards to a synchronized
 * overload that takes the table name directly; code in the service process can call those
 * overloads through getInstance. Insert and update turn any exception from the SQL call into 0,
 * delete does so for null-pointer and disk I/O errors, and errors from getDatabase or from query
 * reach the caller.
 */
package com.lenovo.safecenter.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.utils.UsageStatsDB;

public class UsageStatsProvider extends ContentProvider {
    public static final String AUTHORITY = "com.lenovo.safecenter.usagestats";

    public static final Uri CONTENT_URI = Uri
            .parse("content://" + AUTHORITY);
    private static volatile UsageStatsDB sUsageStatsDB = null;
    public static final UriMatcher URL_MATCHER;
    private static final String TAG = "UsageStatsProvider";

    static {
        URL_MATCHER = new UriMatcher(-1);
        URL_MATCHER.addURI(AUTHORITY,
                "AppUsageStats",
                1);
    }

    private static volatile UsageStatsProvider sUsageStatsProvider;

    /**
     * Returns null outside the service process, so callers must check; inside it, the first call
     * creates the instance and, if no helper exists yet, builds the helper from this context.
     */
    public synchronized static UsageStatsProvider getInstance(Context context) {

        if (SafeCenterApplication.isServiceProcess) {
            if (sUsageStatsProvider == null) {
                sUsageStatsProvider = new UsageStatsProvider(context);
            }
            return sUsageStatsProvider;
        } else {
            return null;
        }
    }

    public UsageStatsProvider() {
    }

    public UsageStatsProvider(Context ctx) {
        init(ctx);
    }


    /**
     * A null helper, before init has run, or a disk I/O failure yields 0 instead of an exception;
     * other SQLite errors still propagate.
     */
    public synchronized int delete(String tableName, String selection,
                                   String[] selectionArgs) {

        int ret = 0;
        try {
            SQLiteDatabase db = sUsageStatsDB.getWritableDatabase();
            ret = db.delete(tableName, selection, selectionArgs);
        } catch (NullPointerException e) {
            // ignore to avoid crash
        } catch (SQLiteDiskIOException e) {
            // ignore to avoid crash
        }

        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(getTableName(uri), selection, selectionArgs);
    }

    private String getTableName(Uri uri) {
        // The last path segment must be numeric: .../1 maps to AppUsageStats, any other number to
        // an empty table name, and a non-numeric or missing segment throws NumberFormatException.
        switch (Integer.valueOf(uri.getLastPathSegment())) {
            case 1:
                return "AppUsageStats";
            default:
                return "";
        }
    }

    /**
     * Only the first call creates the helper; later calls, from onCreate or the Context
     * constructor, keep the existing one.
     */
    private synchronized void init(Context context) {
        if (sUsageStatsDB == null)
            sUsageStatsDB = new UsageStatsDB(context);
    }

    public synchronized long insert(String tableName, ContentValues values) {
        SQLiteDatabase database = getDatabase(true);

        long rowId = 0;
        try {
            // Under CONFLICT_IGNORE a row that breaks a constraint is skipped and -1 comes back;
            // any exception leaves rowId at 0.
            rowId = database.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            // avoid crash
        }

        return rowId;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long rowId = insert(getTableName(uri), values);

        // If record is added successfully
        if (rowId > 0) {
            // Both 0 and -1 fail the check above, so conflicts and errors give null; e.g. rowId 12
            // on .../1 returns .../1/12.
            Uri rowUri = ContentUris.withAppendedId(uri, rowId);
            return rowUri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        init(context);

        return true;
    }


    public synchronized Cursor query(String tableName, String[] projection,
                                     String selection, String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = getDatabase(false);

        // No catch here: SQLite errors reach the caller, and the returned Cursor belongs to the
        // caller, who must close it.
        Cursor c = db.query(tableName, projection, selection,
                selectionArgs, null, null, sortOrder);
        return c;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        return query(getTableName(uri), projection, selection, selectionArgs,
                sortOrder);
    }

    public synchronized int update(String tableName, ContentValues values,
                                   String selection, String[] selectionArgs) {
        int numRows = 0;

        SQLiteDatabase db = getDatabase(true);
        try {
            // Rows whose update would break a constraint are skipped under CONFLICT_IGNORE; an
            // exception leaves numRows at 0.
            numRows = db.updateWithOnConflict(tableName, values, selection,
                    selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (Exception e) {
            // avoid crash
        }
        return numRows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        return update(getTableName(uri), values, selection, selectionArgs);
    }

    /**
     * On a SQLiteException the helper is closed and the same open is tried once more; a second
     * failure, or a null helper, reaches the caller.
     */
    public SQLiteDatabase getDatabase(boolean writeable) {

        SQLiteDatabase database = null;

        try {
            if (writeable)
                database = sUsageStatsDB.getWritableDatabase();
            else
                database = sUsageStatsDB.getReadableDatabase();
        } catch (SQLiteException e) {

            sUsageStatsDB.close();

            if (writeable)
                database = sUsageStatsDB.getWritableDatabase();
            else
                database = sUsageStatsDB.getReadableDatabase();

        }

        return database;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }


}
