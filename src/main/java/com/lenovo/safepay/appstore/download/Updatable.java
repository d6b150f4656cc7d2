/*
 * Defines the updatable table and the insert, update and delete steps a content provider runs on
 * it, along with its column names. Insert requires the package name, app name, version code,
 * version name and size, defaults the notes to an empty string, and notifies observers of the new
 * row. Update writes whichever of the six columns are supplied. Unlike the download table, no jobs
 * or helpers are involved: each method makes a direct database call.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenderen.utils.log.LogUtil;

public class Updatable {
    /**
     * When true, insert logs the incoming values.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = Updatable.class.getSimpleName();

    public static final String TABLE_UPDATABLE = "updatable";

    public static final String CONTENT_URI_STRING = "content://com.syteza.providers.appstore/updatable";
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

    /**
     * Drops any existing updatable table before creating it, so stored rows are lost. SQL errors
     * are logged and rethrown.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_UPDATABLE);
            db.execSQL("CREATE TABLE " + TABLE_UPDATABLE + "("
                    + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Columns.COLUMN_UP_PKGNAME + " TEXT, "
                    + Columns.COLUMN_UP_APPNAME + " TEXT, "
                    + Columns.COLUMN_UP_VERSIONCODE + " INTEGER, "
                    + Columns.COLUMN_UP_VERSIONNAME + " TEXT, "
                    + Columns.COLUMN_UP_SIZE + " INTEGER, "
                    + Columns.COLUMN_UP_NOTES + " TEXT"
                    + ");");
        } catch(SQLiteException ex) {
            LogUtil.e(TAG, "couldn't create table in [" + TABLE_UPDATABLE + "] database.");
            throw ex;
        }
    }

    public static Uri insert(Context context, SQLiteDatabase db, Uri uri,
                             ContentValues values) {
        if (DEBUG) {
            LogUtil.i(TAG, "insert, uri = " + uri + ", values = " + values);
        }

        ContentValues contentValues = new ContentValues();
        boolean valueValid = false;
        // The && chain stops at the first missing or null required value and leaves valueValid
        // false. Notes are optional and default to an empty string.
        if(ProviderUtil.copyString(Columns.COLUMN_UP_PKGNAME, values, contentValues)
                && ProviderUtil.copyString(Columns.COLUMN_UP_APPNAME, values, contentValues)
                && ProviderUtil.copyInteger(Columns.COLUMN_UP_VERSIONCODE, values, contentValues)
                && ProviderUtil.copyString(Columns.COLUMN_UP_VERSIONNAME, values, contentValues)
                && ProviderUtil.copyInteger(Columns.COLUMN_UP_SIZE, values, contentValues)) {
            ProviderUtil.copyStringWithDefault(Columns.COLUMN_UP_NOTES, values, contentValues, "");
            valueValid = true;
        }

        if (valueValid == false) {
            LogUtil.e(TAG, "insert, some attributes must be set, values = " + values);
            return null;
        }

        // SQLiteDatabase.insert returns -1 when the insert fails.
        long rowID = db.insert(TABLE_UPDATABLE, null, contentValues);
        if (rowID == -1) {
            LogUtil.e(TAG, "couldn't insert into database, uri = " + uri);
            return null;
        }

        Uri contentUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
        // Observers of the new row's URI are notified only after a successful insert.
        context.getContentResolver().notifyChange(contentUri, null);
        return contentUri;
    }

    /**
     * Deletes matching rows directly and returns how many were removed.
     */
    public static int delete(SQLiteDatabase db, String selection, String[] selectionArgs) {
        return db.delete(TABLE_UPDATABLE, selection, selectionArgs);
    }

    /**
     * Only the six known columns pass through; any other keys in values are dropped. Returns 0
     * without touching the database when none of them is present.
     */
    public static int update(SQLiteDatabase db, ContentValues values,
                             String selection, String[] selectionArgs) {
        ContentValues contentValues = new ContentValues();
        ProviderUtil.copyString(Columns.COLUMN_UP_PKGNAME, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_UP_APPNAME, values, contentValues);
        ProviderUtil.copyInteger(Columns.COLUMN_UP_VERSIONCODE, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_UP_VERSIONNAME, values, contentValues);
        ProviderUtil.copyInteger(Columns.COLUMN_UP_SIZE, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_UP_NOTES, values, contentValues);

        if (contentValues.size() == 0) {
            LogUtil.w(TAG, "These request should not be changed, values = " + values.toString());
            return 0;
        }
        return db.update(TABLE_UPDATABLE, contentValues, selection, selectionArgs);
    }

    /**
     * Column names of the updatable table; _ID comes from BaseColumns.
     */
    public static final class Columns implements BaseColumns {
        public static final String COLUMN_UP_PKGNAME = "up_pkgname";
        public static final String COLUMN_UP_APPNAME = "up_appname";
        public static final String COLUMN_UP_VERSIONCODE = "up_versioncode";
        public static final String COLUMN_UP_VERSIONNAME = "up_versionname";
        public static final String COLUMN_UP_SIZE = "up_size";
        public static final String COLUMN_UP_NOTES = "up_notes";
    }
}
