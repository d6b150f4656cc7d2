/*
 * Exposes one SQLite table of download records through a content provider with two URI shapes: the
 * whole list ("download") and one row by numeric id ("download/#"). query, insert, update and
 * delete route by the matched code and open the database through the nested helper. That helper
 * returns null instead of throwing when opening fails, so each operation checks for null and gives
 * back null or 0. Inserts keep only known columns, force the bookkeeping columns and start
 * DownloadService; updates that carry a control value start it too. Writes notify observers on the
 * caller's URI, and query cursors are registered for those notifications.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;

import com.zenderen.utils.log.LogUtil;

import java.util.Date;

/**
 * Provides access to a database of download files.
 */
public class DownloadProvider extends ContentProvider {

    public static final String TAG = "ZendeRen_DownloadProvider";

    /** Database filename */
    public static final String DB_NAME = "ZenderenDownloads.db";
    /** Database version */
    private static final int DB_VERSION = 104;
    /** Name of table in the database */
    private static final String DB_TABLE = "DownloadTable";

    /**
     * The root node carries code 1, the same value as DOWNLOADS; URIs that match no added pattern
     * yield UriMatcher.NO_MATCH and fall to the default branches.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(1);

    /**
     * Returned by getType for a download/# URI.
     */
    private static final String DOWNLOAD_TYPE = "vnd.android.cursor.item/vnd.com.zui.safecenter.download";

    /**
     * Returned by getType for the list URI.
     */
    private static final String DOWNLOAD_LIST_TYPE = "vnd.android.cursor.dir/vnd.com.zui.safecenter.download";

    /**
     * DOWNLOADS addresses the whole table; DOWNLOADS_ID addresses one row whose id is the second
     * path segment.
     */
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOADS_ID = 2;

    static {
        // AUTHORITY is a compile-time constant, so using it here before its declaration at the end
        // of the class is fine.
        sURIMatcher.addURI(DownloadProvider.AUTHORITY, "download", DOWNLOADS);
        sURIMatcher.addURI(DownloadProvider.AUTHORITY, "download/#", DOWNLOADS_ID);
    }

    /**
     * Set in onCreate; SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper = null;

    @Override
    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Creates and updates the database structure (tables and indices etc.).
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * When the stored version differs from DB_VERSION, SQLiteOpenHelper calls onUpgrade or
         * onDowngrade on first open.
         */
        public DatabaseHelper(final Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            LogUtil.d(TAG, "init " + DB_NAME + ", DB_VERSION = " + DB_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            LogUtil.v(TAG, "populating new database");
            createTable(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldV, final int newV) {
            LogUtil.i(TAG, "Upgrading downloads database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            // The drop comes first because the CREATE TABLE has no IF NOT EXISTS and would fail on
            // the existing table; all stored rows are lost on any version increase.
            dropTable(db);
            createTable(db);
        }

        /**
         * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade; here a
         * lower DB_VERSION opens a newer database and leaves its table as is.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldV, final int newV) {
        //donothing
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            // Open errors are logged and turned into null, which every caller in the provider
            // checks for.
            try {
                return super.getReadableDatabase();
            } catch (SQLiteException e) {
                LogUtil.e(TAG, e.getMessage());
                return null;
            }
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            // Same null-on-failure contract as getReadableDatabase.
            try {
                return super.getWritableDatabase();
            } catch (SQLiteException e) {
                LogUtil.e(TAG, e.getMessage());
                return null;
            }
        }

    }

    /**
     * Creates the download table.
     */
    private void createDownloadTable(final SQLiteDatabase db) throws SQLException {
        // _id autoincrements and is the id addressed by download/# URIs. insertDownloadRecord
        // fills only some columns; the rest stay NULL until an update writes them. Failure is
        // logged and rethrown so the helper's onCreate or onUpgrade fails.
        try {
            db.execSQL("CREATE TABLE " + DB_TABLE + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT, " + "method INTEGER, " + "entity TEXT, " + "no_integrity BOOLEAN, "
                    + "hint TEXT, " + "otaupdate BOOLEAN, " + "savepath TEXT, " + "mimetype TEXT, "
                    + "destination INTEGER, " + "no_system BOOLEAN, " + "visibility INTEGER, "
                    + "control INTEGER, " + "status INTEGER, " + "numfailed INTEGER, "
                    + "lastmod BIGINT, " + "notificationpackage TEXT, " + "notificationclass TEXT, "
                    + "notificationextras TEXT, " + "cookiedata TEXT, " + "useragent TEXT, "
                    + "referer TEXT, " + "total_bytes INTEGER, " + "current_bytes INTEGER, "
                    + "etag TEXT, " + "uid INTEGER, " + "otheruid INTEGER, " + "title TEXT, "
                    + "description TEXT, " + "apkid TEXT, " + "downloadicon BLOB, "
                    + "completed INTEGER, " + "wifionly INTEGER, " + "starttime BIGINT, "
                    + "reserve1 TEXT, " + "reserve2 TEXT, " + "scanned BOOLEAN);");
        } catch (SQLException ex) {
            LogUtil.e(TAG, "couldn't create table in database " + DB_NAME);
            throw ex;
        }
    }

    /**
     * create table in database
     */
    private void createTable(final SQLiteDatabase db) {
        try {
            LogUtil.d(TAG, "create db table " + DB_TABLE);
            createDownloadTable(db);
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * drop table in database
     */
    private void dropTable(final SQLiteDatabase db) {
        try {
            // IF EXISTS keeps an upgrade from failing when the table is absent.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
        } catch (SQLException ex) {
            LogUtil.e(TAG, "couldn't drop table in database " + DB_NAME);
            throw ex;
        }
    }

    @Override
    public int delete(final Uri uri, final String where, final String[] whereArgs) {
        int count = 0;

        // Both shapes go to deleteDownloadRecord, which adds the id condition for download/#; an
        // unknown URI is logged and returns 0 instead of throwing.
        int match = sURIMatcher.match(uri);
        switch (match) {
            case DOWNLOADS:
            case DOWNLOADS_ID:
                count = deleteDownloadRecord(uri, where, whereArgs);
                break;
            default:
                LogUtil.w(TAG, "deleting unknown/invalid URI: " + uri);
                break;
        }

        return count;
    }

    @Override
    public String getType(final Uri uri) {

        // An unknown URI gives null rather than an exception.
        int match = sURIMatcher.match(uri);
        switch (match) {
            case DOWNLOADS:
                return DOWNLOAD_LIST_TYPE;
            case DOWNLOADS_ID:
                return DOWNLOAD_TYPE;
            default:
                LogUtil.w(TAG, "calling getType on an unknown URI: " + uri);
                return null;
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        int match = sURIMatcher.match(uri);
        Uri ret = null;

        // Only the list URI accepts inserts; download/# and unknown URIs return null, as does a
        // failed insert.
        switch (match) {
            case DOWNLOADS:
                ret = insertDownloadRecord(uri, values);
                break;
            default:
                LogUtil.w(TAG, "calling insert on an unknown/invalid URI: " + uri);
                return null;
        }

        return ret;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {

        // The database is opened before the URI is matched, so an unopenable database gives null
        // even for an unknown URI, while an openable one throws IllegalArgumentException for it.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        if (db == null) {
            return null;
        }

        Cursor ret = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        int match = sURIMatcher.match(uri);
        switch (match) {
            case DOWNLOADS: {
                qb.setTables(DB_TABLE);
                break;
            }
            case DOWNLOADS_ID:
                qb.setTables(DB_TABLE);
                // The id is the second path segment: download/42 has segments download and 42,
                // giving _id=42. The # pattern only matches digits, so the appended text is
                // numeric.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;

            default:
                LogUtil.v(TAG, "querying unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        try {
            // SQLiteQueryBuilder ANDs any caller selection with the _id clause. Exceptions are
            // printed and swallowed, and the caller gets whatever ret holds at that point,
            // possibly null.
            ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
            // wrap the result as a CrossProcessCursor
            if (ret != null) {
                // The wrapper keeps the cursor's window methods reachable when it is handed to
                // another process.
                ret = new ReadOnlyCursorWrapper(ret);
            }
            if (ret != null) {
                // Registering the request URI lets the notifyChange calls in the write paths reach
                // holders of this cursor.
                ret.setNotificationUri(getContext().getContentResolver(), uri);
                LogUtil.d(TAG, "created cursor " + ret + " on behalf of " + Binder.getCallingPid());
            } else {
                LogUtil.e(TAG, "query failed in database " + DB_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String where,
            final String[] whereArgs) {
        int count = 0;
        // Unlike delete, an unknown URI here throws UnsupportedOperationException.
        int match = sURIMatcher.match(uri);
        switch (match) {
            case DOWNLOADS:
            case DOWNLOADS_ID:
                count = updateDownloadRecord(uri, values, where, whereArgs);
                break;

            default:
                LogUtil.d(TAG, "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        return count;
    }

    /**
     * Inserts a row in the database
     */
    private Uri insertDownloadRecord(Uri u, final ContentValues values) {
        // A fresh ContentValues receives only the keys listed below, so any other key the caller
        // sent is dropped.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return null;
        }

        ContentValues filteredValues = new ContentValues();

        copyString("apkid", values, filteredValues);

        // save the request details.
        copyString("uri", values, filteredValues);
        copyString("entity", values, filteredValues);
        copyBoolean("no_integrity", values, filteredValues);
        copyString("hint", values, filteredValues);
        copyString("mimetype", values, filteredValues);

        final Integer dest = values.getAsInteger("destination");
        if (dest != null) {
            filteredValues.put("destination", dest);
        }

        // without an explicit visibility, destination 0 gets visibility 1, anything else 2
        final Integer vis = values.getAsInteger("visibility");
        // E.g. destination 0 with no visibility stores 1; destination 3, or no destination, stores
        // 2; a given visibility is stored unchanged.
        if (vis == null) {
            if (dest != null && dest == 0) {
                filteredValues.put("visibility", 1);
            } else {
                filteredValues.put("visibility", 2);
            }
        } else {
            filteredValues.put("visibility", vis);
        }

        copyInteger("control", values, filteredValues);
        // Each new row starts as Downloads.STATUS_PENDING, with lastmod and starttime set to the
        // current time in milliseconds and completed 0, whatever the caller passed.
        filteredValues.put("status", Downloads.STATUS_PENDING);
        filteredValues.put("lastmod", (new Date()).getTime());

        String pckg = values.getAsString("notificationpackage");
        String clazz = values.getAsString("notificationclass");
        // The notification target is kept only as a pair; if one of them is missing, both are
        // dropped.
        if (pckg != null && clazz != null) {
            filteredValues.put("notificationpackage", pckg);
            filteredValues.put("notificationclass", clazz);
        }

        copyString("notificationextras", values, filteredValues);
        copyString("cookiedata", values, filteredValues);
        copyString("useragent", values, filteredValues);
        copyString("referer", values, filteredValues);
        copyInteger("otheruid", values, filteredValues);

        // uid is taken from Binder.getCallingUid(), so any uid in values is ignored; otheruid is
        // copied as given.
        filteredValues.put("uid", Binder.getCallingUid());

        copyString("title", values, filteredValues);
        copyString("description", values, filteredValues);
        copyInteger("total_bytes", values, filteredValues);
        copyBlob("downloadicon", values, filteredValues);

        // wifionly defaults to 0 when absent or not convertible to an integer.
        Integer wifionly = values.getAsInteger("wifionly");
        if (wifionly == null) {
            filteredValues.put("wifionly", 0);
        } else {
            filteredValues.put("wifionly", wifionly);
        }
        filteredValues.put("starttime", (new Date()).getTime());
        filteredValues.put("completed", 0);
        copyString("reserve1", values, filteredValues);
        copyString("reserve2", values, filteredValues);

        Uri ret = null;
        long rowID = -1;
        try {
            // db.insert returns -1 on failure, in which case nothing is notified and null is
            // returned. On success the result is Downloads.CONTENT_URI plus "/" and the row id,
            // observers of the request URI are notified and DownloadService is started. Exceptions
            // are printed and swallowed.
            rowID = db.insert(DB_TABLE, null, filteredValues);
            if (rowID != -1) {
                Context context = getContext();
                ret = Uri.parse(Downloads.CONTENT_URI + "/" + rowID);
                context.getContentResolver().notifyChange(u, null);
                context.startService(new Intent(context, DownloadService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Updates a row in the database
     */
    private int updateDownloadRecord(final Uri uri, final ContentValues values,
            final String where, final String[] whereArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        boolean startService = false;
        // Only a control value triggers the service start below. Writing it back stores the
        // Integer that getAsInteger produced in place of the original value.
        Integer dlControl = values.getAsInteger("control");
        if (dlControl != null) {
            values.put("control", dlControl);
            startService = true;
        }

        String myWhere = "";
        int count = 0;
        int match = sURIMatcher.match(uri);
        // E.g. where "status=?" on download/7 becomes "( status=? ) AND  ( _id = 7 ) "; on the
        // list URI it is just "( status=? )". With no where on the list URI the clause stays
        // empty, so every row is updated.
        if (where != null) {
            myWhere = match == DOWNLOADS ? "( " + where + " )" : "( " + where + " ) AND ";
        }
        if (match == DOWNLOADS_ID) {
            // A digit string beyond long range makes parseLong throw NumberFormatException before
            // any write.
            myWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
        }

        try {
            // Empty values skip the update and return 0, but observers are still notified below.
            if (values.size() > 0) {
                count = db.update(DB_TABLE, values, myWhere, whereArgs);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            // The exception is rethrown after printing, so the notification and service start are
            // skipped.
            throw e;
        }

        // The request URI is notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        if (startService) {
            Context context = getContext();
            context.startService(new Intent(context, DownloadService.class));
        }
        return count;

    }

    /**
     * Deletes a row in the database
     */

    private int deleteDownloadRecord(final Uri uri, final String where, final String[] whereArgs) {
        int count = 0;
        String myWhere = "";

        // An unopenable database deletes nothing and returns 0.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return 0;
        }

        int match = sURIMatcher.match(uri);
        // The clause is built as in update: download/7 with "status=?" gives "( status=? ) AND (
        // _id = 7 ) ". With no where on the list URI the clause is empty and every row is deleted.
        if (where != null) {
            myWhere = match == DOWNLOADS ? "( " + where + " )" : "( " + where + " ) AND";
        }

        if (match == DOWNLOADS_ID) {
            myWhere += " ( _id = " + Long.parseLong(uri.getPathSegments().get(1)) + " ) ";
        }

        try {
            count = db.delete(DB_TABLE, myWhere, whereArgs);
            // Observers are notified only after a successful delete; errors are logged and
            // rethrown.
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (RuntimeException e) {
            LogUtil.d(TAG, String.valueOf(e.getMessage()));
            throw e;
        }
        return count;
    }

    /**
     * Copy an Integer from one ContentValues to another
     */
    private static final void copyInteger(final String columnName, final ContentValues from,
            final ContentValues to) {
        // getAsInteger yields null for a missing key, a null value or one it can't convert, and
        // then nothing is copied, so the column is left out of the target.
        Integer i = from.getAsInteger(columnName);
        if (i != null) {
            to.put(columnName, i);
        }
    }

    /**
     * Copy a Boolean from one ContentValues to another
     */
    private static final void copyBoolean(final String columnName, final ContentValues from,
            final ContentValues to) {
        // Same skip rule as copyInteger, using getAsBoolean's conversion.
        Boolean b = from.getAsBoolean(columnName);
        if (b != null) {
            to.put(columnName, b);
        }
    }

    /**
     * Copy a String from one ContentValues to another
     */
    private static final void copyString(final String columnName, final ContentValues from,
            final ContentValues to) {
        // Same skip rule; getAsString returns the value's string form, so non-string values are
        // copied as text.
        String s = from.getAsString(columnName);
        if (s != null) {
            to.put(columnName, s);
        }
    }

    /**
     * Copy a byte[] from one ContentValues to another.
     */
    private static final void copyBlob(final String columnName, final ContentValues from,
            final ContentValues to) {
        // Same skip rule; a value that is not a byte array is not copied.
        byte[] b = from.getAsByteArray(columnName);
        if (b != null) {
            to.put(columnName, b);
        }
    }

    private class ReadOnlyCursorWrapper extends CursorWrapper
            implements CrossProcessCursor {
        /**
         * The same object as the wrapped cursor, typed so the window calls can be forwarded.
         */
        private final CrossProcessCursor mCursor;

        public ReadOnlyCursorWrapper(final Cursor cursor) {
            super(cursor);
            // The cast throws ClassCastException unless the cursor implements CrossProcessCursor,
            // which the cursors from SQLiteQueryBuilder.query do.
            mCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(final int position, final CursorWindow window) {
            mCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return mCursor.getWindow();
        }

        @Override
        public boolean onMove(final int oldPosition, final int newPosition) {
            // Forwarding onMove lets the wrapped cursor fill its window for the new position.
            return mCursor.onMove(oldPosition, newPosition);
        }
    }

    /** The authority for the downloads provider */
    public static final String AUTHORITY = "com.syteza.lesafedownload";
}
