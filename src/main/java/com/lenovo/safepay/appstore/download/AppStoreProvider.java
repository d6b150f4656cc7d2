/*
 * Exposes a local SQLite database through a content provider with two tables, download and
 * updatable, each addressable as a whole or by numeric row id. sUriMatcher routes every request.
 * query builds the SQL itself, while insert, update and delete pass the work to Downloads or
 * Updatable. getWhereClause merges the caller's selection with an _id condition for single-row
 * paths. The helper is created in onCreate, and successful updates and deletes notify observers of
 * the request URI.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zenderen.utils.log.LogUtil;

public class AppStoreProvider extends ContentProvider {

    private static final String TAG = AppStoreProvider.class.getSimpleName();
    private static final boolean DEBUG = true;

    private static final String MIME_TYPE_DIR = "vnd.android.cursor.dir/";
    private static final String MIME_TYPE_ITEM = "vnd.android.cursor.item/";

    private static final String DOWNLOAD_LIST_TYPE = MIME_TYPE_DIR + "download";
    private static final String DOWNLOAD_ITEM_TYPE = MIME_TYPE_ITEM + "download";

    private static final String UPDATABLE_LIST_TYPE = MIME_TYPE_DIR + "updatable";
    private static final String UPDATABLE_ITEM_TYPE = MIME_TYPE_ITEM + "updatable";

    /**
     * Codes returned by sUriMatcher. The odd values are whole-table paths and the even values are
     * single-row paths, which getWhereClause turns into an _id condition.
     */
    private static final int MATCH_DOWNLOAD = 1;
    private static final int MATCH_DOWNLOAD_ID = 2;

    private static final int MATCH_UPDATABLE = 3;
    private static final int MATCH_UPDATABLE_ID = 4;

    private static final UriMatcher sUriMatcher;

    static {
         // NO_MATCH makes unregistered paths match -1, which every switch below sends to its
         // default branch. The # wildcard matches only a numeric segment, so download/42 is
         // MATCH_DOWNLOAD_ID while download/abc matches nothing.
         sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
         sUriMatcher.addURI(Constants.AUTHORITY, "download", MATCH_DOWNLOAD);
         sUriMatcher.addURI(Constants.AUTHORITY, "download" + Constants.SLASH + "#", MATCH_DOWNLOAD_ID);

         sUriMatcher.addURI(Constants.AUTHORITY, "updatable", MATCH_UPDATABLE);
         sUriMatcher.addURI(Constants.AUTHORITY, "updatable" + Constants.SLASH + "#", MATCH_UPDATABLE_ID);
    }

    private DatabaseHelper mOpenHelper = null;

    @Override
    public boolean onCreate() {
         // Only builds the helper. The database file is opened or created on the first
         // getReadableDatabase or getWritableDatabase call.
         mOpenHelper = new DatabaseHelper(getContext());
         return true;
    }

    /**
     * Creation and upgrades share one step-by-step path, so a new schema version needs a new case
     * in upgradeTo and a higher DB_VERSION.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 1;
        private static final String DB_NAME = "appstore.db";

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (DEBUG) {
                LogUtil.w(TAG, "DatabaseHelper.onCreate()");
            }
            // Treats a fresh database as an upgrade from version 0, so the version 1 case creates
            // both tables.
            onUpgrade(db, 0, DB_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
            // The pre-increment runs each step once: going from 0 to 1, the loop calls
            // upgradeTo(db, 1) and stops when oldV reaches 2.
            while (++oldV <= newV) {
                upgradeTo(db, oldV);
            }
        }

        private void upgradeTo(SQLiteDatabase db, int version) {
            switch (version) {
                case 1:
                    Downloads.createTable(db);
                    Updatable.createTable(db);
                    break;

                default:
                    // Any version without a case aborts opening the database, so DB_VERSION must
                    // not exceed the highest case here.
                    throw new IllegalStateException("Don't know how to upgrade to " + version);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        int match = sUriMatcher.match(uri);
        // Computed before the URI is checked; for unknown URIs the default branch below throws
        // before it is used.
        ProviderUtil.SqlSelection where = getWhereClause(uri, selection, selectionArgs, match);

        switch(match) {
            case MATCH_DOWNLOAD:
            case MATCH_DOWNLOAD_ID: {
                qb.setTables("download");
                // Strict mode makes the builder validate the selection before running it.
                qb.setStrict(true);
                break;
            }
            case MATCH_UPDATABLE:
            case MATCH_UPDATABLE_ID: {
                qb.setTables("updatable");
                qb.setStrict(true);
                break;
            }
            default: {
                LogUtil.e(TAG, "calling query on an unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        // No GROUP BY or HAVING. The projection and sort order pass through as given.
        Cursor ret = qb.query(db,projection, where.getSelection(), where.getParameters(),null, null, sortOrder);

        // A null cursor is logged and still returned, not turned into an exception.
        if (ret == null) {
            LogUtil.e(TAG, "query failed in database, uri = " + uri);
        }
        return ret;
    }

    @Override
    public String getType(Uri uri) {
        // Single-row paths map to item types and table paths to dir types; for example,
        // updatable/7 gives vnd.android.cursor.item/updatable.
        int match = sUriMatcher.match(uri);
        switch (match) {
            case MATCH_DOWNLOAD: {
                return DOWNLOAD_LIST_TYPE;
            }
            case MATCH_DOWNLOAD_ID: {
                return DOWNLOAD_ITEM_TYPE;
            }
            case MATCH_UPDATABLE: {
                return UPDATABLE_LIST_TYPE;
            }
            case MATCH_UPDATABLE_ID: {
                return UPDATABLE_ITEM_TYPE;
            }
            default: {
                LogUtil.e(TAG, "calling getType on an unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        LogUtil.w(TAG, "insert, values = " + values + ", match = " + match);
        // Only whole-table URIs are accepted, so inserting at a row path such as download/5 falls
        // to the default branch and throws.
        switch (match) {
            case MATCH_UPDATABLE: {
                return Updatable.insert(getContext(), db, uri, values);
            }
            case MATCH_DOWNLOAD: {
                return Downloads.insert(getContext(), db, uri, values);
            }
            default: {
                LogUtil.e(TAG, "calling insert on an unknown/invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
            }
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        LogUtil.w(TAG, "uri = " + uri + ", where = " + where + ", whereArgs = " + whereArgs);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);

        ProviderUtil.SqlSelection selection = getWhereClause(uri, where, whereArgs, match);

        int count = 0;
        switch (match) {
            case MATCH_DOWNLOAD:
            case MATCH_DOWNLOAD_ID: {
                count = Downloads.delete(context, db, selection.getSelection(), selection.getParameters());
                break;
            }
            case MATCH_UPDATABLE:
            case MATCH_UPDATABLE_ID: {
                count = Updatable.delete(db, selection.getSelection(), selection.getParameters());
                break;
            }
            // Unlike query and insert, unknown URIs here throw UnsupportedOperationException.
            default: {
                LogUtil.e(TAG, "deleting unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
        }
        // Observers hear of the request URI only when rows actually changed, so a delete that
        // matches nothing sends no notification.
        if (count > 0) {
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        int match = sUriMatcher.match(uri);

        ProviderUtil.SqlSelection selection = getWhereClause(uri, where, whereArgs, match);

        int count = 0;
        switch (match) {
            case MATCH_DOWNLOAD:
            case MATCH_DOWNLOAD_ID: {
                // The download table update also receives this provider and the request URI, while
                // the updatable table update gets only the database, values and selection.
                count = Downloads.update(context, db, values, selection.getSelection(), selection.getParameters(), this, uri);
                break;
            }
            case MATCH_UPDATABLE:
            case MATCH_UPDATABLE_ID: {
                count = Updatable.update(db, values, selection.getSelection(), selection.getParameters());
                break;
            }
            default: {
                LogUtil.e(TAG, "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        }
        if (count > 0) {
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Starts from the caller's selection, then for single-row matches appends an _id condition
     * parsed from the last path segment. For example, download/42 with where "status = ?" carries
     * both that clause and "_id = ?" with 42. How the clauses are joined is up to
     * ProviderUtil.SqlSelection.
     */
    private ProviderUtil.SqlSelection getWhereClause(Uri uri, String where, String[] whereArgs, int match) {
        ProviderUtil.SqlSelection ret = new ProviderUtil.SqlSelection();
        ret.appendClause(where, whereArgs);

        switch (match) {
            case MATCH_DOWNLOAD_ID: {
                ret.appendClause("_id = ?", new Long[] {ContentUris.parseId(uri)});
                break;
            }
            case MATCH_UPDATABLE_ID: {
                ret.appendClause("_id = ?", new Long[] {ContentUris.parseId(uri)});
                break;
            }
            default:
                break;
        }
        return ret;
    }
}
