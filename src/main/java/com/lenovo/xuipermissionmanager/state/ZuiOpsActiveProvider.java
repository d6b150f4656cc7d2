/*
 * A ContentProvider over one SQLite table of op-state rows. Each of its four URIs accepts only its
 * own operation: query only on /query, insert only on /insert, and so on. Any other URI yields
 * null or -1. The helper is created in onCreate and shared statically by all calls; it creates the
 * table on first open. Only insert notifies observers; delete and update do not.
 */
package com.lenovo.xuipermissionmanager.state;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ZuiOpsActiveProvider extends ContentProvider {
    private static final String CONTENT_AUTHORITY = "com.syteza.ops.state";

    private static final String OPS_CHANGE_TABLE = "ops_state";
    private static final String sOpsChangeDbName = "ops_change.db";

    //查询使用状态
    public static final Uri CONTENT_URI_QUERY = Uri.parse("content://" + CONTENT_AUTHORITY + "/query");
    //插入使用状态
    public static final Uri CONTENT_URI_INSERT = Uri.parse("content://" + CONTENT_AUTHORITY + "/insert");
    //删除使用状态
    public static final Uri CONTENT_URI_DELETE = Uri.parse("content://" + CONTENT_AUTHORITY + "/delete");
    //修改使用状态
    public static final Uri CONTENT_URI_UPDATE = Uri.parse("content://" + CONTENT_AUTHORITY + "/update");

    private static final String STATE_URI_PATH_QUERY = "query";
    private static final String STATE_URI_PATH_INSERT = "insert";
    private static final String STATE_URI_PATH_DELETE = "delete";
    private static final String STATE_URI_PATH_UPDATE = "update";

    private static final int URI_STATE_QUERY = 101;
    private static final int URI_STATE_INSERT = 102;
    private static final int URI_STATE_DELETE = 103;
    private static final int URI_STATE_UPDATE = 104;

    public static final String DB_COLUMN_ID = "_id";

    public static final String DB_COLUMN_PKG_NAME = "pkgName";
    public static final String DB_COLUMN_TIME = "changeTime";
    public static final String DB_COLUMN_ENABLE_TIME = "enableTime";
    public static final String DB_COLUMN_DISABLE_TIME = "disableTime";
    public static final String DB_COLUMN_UID = "clientUid";
    public static final String DB_COLUMN_OP_NAME = "opName";
    public static final String DB_COLUMN_ACTIVE = "active";
    public static final String DB_COLUMN_GROUND = "ground";


    /**
     * Static and assigned only in onCreate; every operation assumes it is set.
     */
    private static SQLiteOpenHelper mOpsDataHelper;

    private static final UriMatcher mUriMatcher;

    static {
        // Only the four exact paths match; anything else, including an id appended such as
        // /insert/7, gets NO_MATCH and falls to the default branches.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(CONTENT_AUTHORITY, STATE_URI_PATH_QUERY, URI_STATE_QUERY);
        mUriMatcher.addURI(CONTENT_AUTHORITY, STATE_URI_PATH_INSERT, URI_STATE_INSERT);
        mUriMatcher.addURI(CONTENT_AUTHORITY, STATE_URI_PATH_DELETE, URI_STATE_DELETE);
        mUriMatcher.addURI(CONTENT_AUTHORITY, STATE_URI_PATH_UPDATE, URI_STATE_UPDATE);
    }

    @Override
    public boolean onCreate() {
        // Version 1; raising it runs onUpgrade, which deletes all stored rows.
        mOpsDataHelper = new OpsDataHelper(getContext(), 1);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int match = mUriMatcher.match(uri);
        switch (match) {
            case URI_STATE_QUERY:
                SQLiteDatabase database = mOpsDataHelper.getReadableDatabase();
                if (database != null) {
                    SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
                    sqLiteQueryBuilder.setTables(OPS_CHANGE_TABLE);
                    try {
                        // Projection, selection and sort order go through unchanged, with no
                        // grouping; an exception is logged and null returned.
                        return sqLiteQueryBuilder.query(database, projection, selection, selectionArgs,
                                null, null, sortOrder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                return null;
        }
        return null;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri uriReturn = null;
        int match = mUriMatcher.match(uri);
        switch (match) {
            case URI_STATE_INSERT:
                SQLiteDatabase database = mOpsDataHelper.getWritableDatabase();
                long rowId = database.insert(OPS_CHANGE_TABLE, null, values);
                if (rowId > 0) {
                    uriReturn = Uri.withAppendedPath(CONTENT_URI_INSERT, String.valueOf(rowId));
                }
                break;
            default:

                break;
        }

        try {
            // Runs for every call, including unmatched URIs where uriReturn is still null; any
            // exception is logged and the result is still returned.
            getContext().getContentResolver().notifyChange(uriReturn, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uriReturn;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int match = mUriMatcher.match(uri);
        switch (match) {
            case URI_STATE_DELETE:
                SQLiteDatabase database = mOpsDataHelper.getWritableDatabase();
                // Returns the number of rows removed; a null selection removes every row. Unlike
                // query and update, this call is not wrapped in a try.
                return database.delete(OPS_CHANGE_TABLE, selection, selectionArgs);
            default:

                break;
        }
        // -1 tells a wrong URI apart from a match that removed 0 rows.
        return -1;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        // Stays -1 for a wrong URI, null values or a failed update; otherwise it is the count of
        // changed rows.
        int num = -1;
        int match = mUriMatcher.match(uri);
        switch (match) {
            case URI_STATE_UPDATE:
                if (values != null) {
                    SQLiteDatabase sqLiteDatabase = mOpsDataHelper.getWritableDatabase();
                    try {
                        num = sqLiteDatabase.update(OPS_CHANGE_TABLE, values, selection, selectionArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }
        return num;
    }

    private static class OpsDataHelper extends SQLiteOpenHelper {
        private int mNewVersion;

        public OpsDataHelper(@Nullable Context context, int newVersion) {
            super(context, sOpsChangeDbName, null, newVersion);
            mNewVersion = newVersion;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder();
            // By SQLite's type-affinity rules the "long" columns get NUMERIC affinity and the
            // varchar ones TEXT; the 64 length is not enforced. Because of "if not exists", a
            // second run over an existing table is harmless.
            sb.append("create table if not exists ").append(OPS_CHANGE_TABLE)
                    .append(" (").append(DB_COLUMN_ID).append(" integer primary key autoincrement, ")
                    .append(DB_COLUMN_TIME).append(" long, ")
                    .append(DB_COLUMN_ENABLE_TIME).append(" long, ")
                    .append(DB_COLUMN_DISABLE_TIME).append(" long, ")
                    .append(DB_COLUMN_UID).append(" integer, ")
                    .append(DB_COLUMN_PKG_NAME).append(" varchar(64), ")
                    .append(DB_COLUMN_OP_NAME).append(" varchar(64), ")
                    .append(DB_COLUMN_ACTIVE).append(" varchar(64), ")
                    .append(DB_COLUMN_GROUND).append(" varchar(64))");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading discards all rows and rebuilds the empty table.
            db.execSQL("DROP TABLE IF EXISTS " + OPS_CHANGE_TABLE);
            onCreate(db);
        }
    }
}
