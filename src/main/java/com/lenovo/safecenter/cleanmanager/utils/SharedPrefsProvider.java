/*
 * Exposes a small SQLite database as a ContentProvider, with named settings in table
 * cleanmgr_prefs and named integer values with a time column in table usage_stats. Each Uri-based
 * method turns the Uri's last path segment into a table name with getTableName and passes the call
 * to a synchronized overload of the same name that takes the table name directly. All those
 * overloads work through one static DataBaseHelp, which onCreate builds through init, so the
 * provider must be created before any of them runs. The schema is created on first open and run
 * again on upgrade.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class SharedPrefsProvider extends ContentProvider {

    public static final int DATA_TYPE_LONG = 0;

    public static final int DATA_TYPE_INT = 1;

    public static final int DATA_TYPE_STRING = 2;

    public static final int DATA_TYPE_BOOLEAN = 3;

    /**
     * TABLE_ID and USAGE_STATS_ID are the numbers getTableName expects as the Uri's last path
     * segment: 0 selects cleanmgr_prefs and 1 selects usage_stats.
     */
    public static final int TABLE_ID = 0;

    public static final int USAGE_STATS_ID = 1;

    public static final String TABLE = "cleanmgr_prefs";

    public static final String USAGE_STATS = "usage_stats";

    public static final String mAuthority = "com.lenovo.safecenter.cleanmanager.shareprefsapp";

    public static final Uri CONTENT_URI = Uri.parse("content://com.lenovo.safecenter.cleanmanager.shareprefs");


    /**
     * SQL fragments that onCreateTable joins into statements, with SQL_STATEMENT_SPACE between
     * each column name and its type.
     */
    public static final String CREATE_TABLE_STATEMENT = "CREATE TABLE IF NOT EXISTS";

    public static final String DEFINE_PRIMARY_KEY = "integer primary key autoincrement ";

    public static final String SQL_INTEGER = "Integer";

    public static final String SQL_VARCHAR = "varchar";

    public static final String SQL_STATEMENT_SPACE = " ";

    public static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * interface of column .
     */
    public static interface baseColumns extends BaseColumns {
        public final static String NAME = "name";

        public final static String VALUE = "value";
        
        /**
         * Only the usage_stats table has this column.
         */
        public final static String TIME = "time";

        /**
         * Only the cleanmgr_prefs table has this column.
         */
        public final static String TYPE = "type";
        /**
         * Both tables define dummy1 and dummy2 as varchar columns.
         */
        public final static String dummy1 = "dummy1";
        public final static String dummy2 = "dummy2";
    }

    static {
        // Registers the path cleanmgr_prefs under mAuthority with code TABLE_ID.
        URL_MATCHER.addURI(mAuthority, TABLE, TABLE_ID);
    }

    /**
     * Static, so every instance of this provider in the process shares one helper, which init
     * creates once.
     */
    private static DataBaseHelp mDbHelper;
    private final String DATABASE_NAME = "cleanmgr_sharedPrefs.db";
    private final int DATABASE_VERSION = 1;

    /**
     * Opens cleanmgr_sharedPrefs.db at version 1 and creates both tables the first time the file
     * is opened.
     */
    private class DataBaseHelp extends SQLiteOpenHelper {

        public DataBaseHelp(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onCreateTable(db);

        }

        /**
         * Every statement uses IF NOT EXISTS, so running it again keeps existing tables, rows and
         * indexes; onUpgrade relies on this. In both tables name is NOT NULL UNIQUE, so inserting
         * an existing name makes insert return -1.
         */
        public void onCreateTable(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_STATEMENT
                    + SQL_STATEMENT_SPACE + TABLE + "("
                    + BaseColumns._ID + SQL_STATEMENT_SPACE + DEFINE_PRIMARY_KEY + ","
                    + baseColumns.NAME + SQL_STATEMENT_SPACE + SQL_VARCHAR + SQL_STATEMENT_SPACE
                    + "NOT NULL UNIQUE,"
                    + baseColumns.VALUE + SQL_STATEMENT_SPACE + SQL_VARCHAR + ","
                    + baseColumns.TYPE + SQL_STATEMENT_SPACE + SQL_INTEGER + ","
                    + baseColumns.dummy1 + SQL_STATEMENT_SPACE + SQL_VARCHAR + ","
                    + baseColumns.dummy2 + SQL_STATEMENT_SPACE + SQL_VARCHAR + ")");
            db.execSQL("Create Index IF NOT EXISTS " + TABLE + "_index on " + TABLE + "("
                    + baseColumns.NAME + ")");
            
            db.execSQL(CREATE_TABLE_STATEMENT
                    + SQL_STATEMENT_SPACE + USAGE_STATS + "("
                    + BaseColumns._ID + SQL_STATEMENT_SPACE + DEFINE_PRIMARY_KEY + ","
                    + baseColumns.NAME + SQL_STATEMENT_SPACE + SQL_VARCHAR + SQL_STATEMENT_SPACE
                    + "NOT NULL UNIQUE,"
                    + baseColumns.VALUE + SQL_STATEMENT_SPACE + SQL_INTEGER + ","
                    + baseColumns.TIME + SQL_STATEMENT_SPACE + SQL_INTEGER + ","
                    + baseColumns.dummy1 + SQL_STATEMENT_SPACE + SQL_VARCHAR + ","
                    + baseColumns.dummy2 + SQL_STATEMENT_SPACE + SQL_VARCHAR + ")");
            db.execSQL("Create Index IF NOT EXISTS " + USAGE_STATS + "_index on " + TABLE + "("
                    + baseColumns.NAME + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Running the create path again only adds tables or indexes that are missing; existing
            // columns are not changed.
            onCreate(db);
        }

        /**
         * An empty body replaces SQLiteOpenHelper's default, which throws when the stored version
         * is higher, so the database opens as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
        }
    }

    /**
     * The path .../0 gives cleanmgr_prefs, .../1 gives usage_stats, and any other number gives an
     * empty string that is passed on to SQLite unchanged. A missing or non-numeric last segment
     * makes Integer.valueOf throw NumberFormatException to the caller.
     */
    private String getTableName(Uri url) {
        String code = url.getLastPathSegment();
        String tableName = "";
        switch (Integer.valueOf(code)) {
            case TABLE_ID:
                tableName = TABLE;
                break;
            case USAGE_STATS_ID:
                tableName = USAGE_STATS;
                break;

            default:
                break;
        }
        return tableName;
    }

    /**
     * Synchronized check-then-create, so the helper is built only once; it takes the application
     * context because the helper is static and outlives any one component.
     */
    private synchronized void init(Context context) {
        if (mDbHelper == null) {
            mDbHelper = new DataBaseHelp(context.getApplicationContext());
        }
    }

    /**
     * Returns the number of rows deleted; a null whereClause deletes every row. Like the other
     * table-name overloads, it locks the provider so these calls never interleave.
     */
    public synchronized int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.delete(tableName, whereClause, whereArgs);
    }

    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        int status = delete(getTableName(url), selection, selectionArgs);
        return status;
    }

    @Override
    public String getType(Uri url) {
        return null;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example because the name
     * already exists.
     */
    public synchronized long insert(String tableName, ContentValues values) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.insert(tableName, null, values);
        
    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        Uri retUri = null;
        long status = insert(getTableName(url), values);
        // Only a positive id produces a Uri: inserting into .../0 with new id 5 returns .../0/5,
        // while -1 returns null.
        if (status > 0) {
            retUri = ContentUris.withAppendedId(url, status);
        }
        return retUri;
    }

    @Override
    public boolean onCreate() {
        // Builds only the helper; the database file is opened later, by the first
        // getWritableDatabase call.
        init(getContext());
        return true;
    }

    public synchronized Cursor query(String tableName, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Opens the writable database even for reads, and no grouping or having clause is applied.
        // The cursor is returned open, so the caller must close it.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        cursor = db.query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);

        return cursor;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = query(getTableName(url), projection, selection, selectionArgs, sortOrder);
        return cursor;
    }

    public synchronized int update(String tableName, ContentValues values, String selection,
            String[] selectionArgs) {

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Returns how many rows were changed; 0 means no row matched the selection.
        int status = db.update(tableName, values, selection, selectionArgs);
        return status;
    }

    @Override
    public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
        int status = update(getTableName(url), values, selection, selectionArgs);
        return status;
    }
}
