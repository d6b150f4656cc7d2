/*
 * Serves the app-lock table in a local SQLite database through a content provider, and offers two
 * call methods: one returns the locked-app list and one resets the lock state. onCreate builds the
 * shared static helper that query, insert, delete and bulkInsert all use, so those work only once
 * the provider exists; getDbHelper hands the same helper to other code. Insert and delete refuse
 * callers whose uid differs from this process's uid. Deletes that remove rows, and every bulk
 * insert, broadcast UPDATE_DB; inserts notify the new row's URI instead.
 */
package com.syteza.safecenter.applock.db;

import android.app.ULockAppInfo;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.applock.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class AppLockProvider extends ContentProvider {

    private static final String TAG = "APPLOCK::Utils";

    /**
     * Broadcast action sent after rows are deleted or bulk-inserted, so listeners can reload the
     * lock list.
     */
    public static final String UPDATE_DB = "com.syteza.safecenter.applock.UPDATE_DB";

    private static final String DATABASE_NAME = "applock.db";
    private static final int DATABASE_VERSION = 3;
    /**
     * Set in onCreate and null before it. It is static so that getDbHelper can give other classes
     * the provider's own helper.
     */
    private static AppLockDataBaseHelp dbHelper = null;

    public static AppLockDataBaseHelp getDbHelper() {
        return dbHelper;
    }

    public static class AppLockDataBaseHelp extends SQLiteOpenHelper {

        public AppLockDataBaseHelp(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TableLockApp.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "oldVersion : " + oldVersion + " , newVersion : " + newVersion);
            // Older databases may lack the cn column, so it is added first. If the table itself is
            // missing, checkColumn reports the column present, the ALTER is skipped, and onCreate
            // creates the whole table. Otherwise CREATE_TABLE's if not exists leaves existing rows
            // in place.
            if (!checkColumn(db, TableLockApp.TABLE_NAME, "cn")) {
                db.execSQL(TableLockApp.ADD_COLUMN_TALBE);
            }
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Replaces the default, which throws on a lower version, so a downgrade only logs and
            // keeps the schema unchanged.
            Log.w(TAG, "onDowngrade oldVersion : " + oldVersion + " , newVersion : " + newVersion);
        }

    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Unknown method names get an empty Bundle, while clearAppLock returns null rather than a
        // bundle.
        Bundle bundle = new Bundle();

        if ("getLockedApp".equals(method)) {
            bundle = getLockedApp(extras);
        } else if ("clearAppLock".equals(method)) {
            clearAppLock();
            return null;
        }
        return bundle;
    }

    private Bundle getLockedApp(Bundle extras) {
        LogUtil.d(TAG, "getLockedApp");
        Bundle bundle = new Bundle();
        try {
            // Entries whose package resolves to uid -1 are dropped through the iterator's remove,
            // so the list can be pruned while it is walked.
            ArrayList<ULockAppInfo> remoteList = (ArrayList<ULockAppInfo>) Utils.getProtectedAppList();
            Iterator<ULockAppInfo> iterator = remoteList.iterator();
            while (iterator.hasNext()) {
                ULockAppInfo appInfo = iterator.next();
                String pkg = appInfo.getPkgName().toString();
                int uid;
                // The uid for com.syteza.cameragallery2 is looked up under
                // com.syteza.cameragallery, so whether that entry is kept depends on the latter
                // package.
                if (TextUtils.equals(pkg, "com.syteza.cameragallery2")) {
                    uid = Utils.getUidByPkgName(getContext().getApplicationContext(),
                            "com.syteza.cameragallery");
                } else {
                    uid = Utils.getUidByPkgName(getContext().getApplicationContext(), pkg);
                }
                if (uid == -1) {
                    iterator.remove();
                }
            }

            // Stored under the key lockedApp. Any earlier exception, including a failed cast,
            // leaves the bundle empty with no such key.
            bundle.putParcelableArrayList("lockedApp", remoteList);
        } catch (Exception e) {
            LogUtil.d(TAG, "getLockedApp e " + e);
        }

        return bundle;
    }

    private void clearAppLock() {
        LogUtil.d(TAG, "clearAppLock");
        try {
            // Sets the locked flag back to true and clears the last unlocked app; failures are
            // only logged.
            Utils.setLocked(true);
            Utils.setLastUnlockedApp(null);
        } catch (Exception e) {
            LogUtil.d(TAG, "clearAppLock e " + e);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rtv = 0;

        // Callers not running under this process's uid get 0 rows, and the database is never
        // touched.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            return 0;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        rtv = db.delete("applock", selection, selectionArgs);

        // Listeners are told only when at least one row was removed.
        if (rtv > 0) {
            Intent intent = new Intent(UPDATE_DB);
            getContext().sendBroadcast(intent);
        }

        return rtv;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Check the cn column ,if not,add
        try {
            // If the check or the ALTER throws, the exception is ignored and the insert goes
            // ahead.
            if (!checkColumn(dbHelper.getReadableDatabase(), TableLockApp.TABLE_NAME, "cn")) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.execSQL(TableLockApp.ADD_COLUMN_TALBE);
            }
        } catch (Exception exp) {
        }
        // The base class calls insert for each ContentValues, so the uid check there applies row
        // by row. A row the database rejects throws before any broadcast is sent.
        int rtv = super.bulkInsert(uri, values);
        Intent intent = new Intent(UPDATE_DB);
        getContext().sendBroadcast(intent);
        return rtv;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Foreign callers get null rather than an exception.
        if (Binder.getCallingUid() != android.os.Process.myUid()) {
            return null;
        }

        Uri result = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert("applock", "", values);
        if (rowId > 0) {
            Uri rowUri = ContentUris.appendId(TableLockApp.CONTENT_URI.buildUpon(), rowId).build();
            getContext().getContentResolver().notifyChange(rowUri, null);
            result = rowUri;
        } else {
            throw new SQLException("Failed to insert row into " + uri);
        }

        return result;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new AppLockDataBaseHelp(getContext());
        return dbHelper != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Will read records from db
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Always reads the applock table whatever the uri, with no grouping or having clause.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        qb.setTables("applock");

        final String groupBy = null;

        final String having = null;

        return qb.query(db, projection, selection, selectionArgs, groupBy, having,
                sortOrder);
    }

    // Reports the column as present when the lookup itself fails
    private static boolean checkColumn(SQLiteDatabase db, String tableName, String columnName) {
        // Reads column names from the cursor of a full select. For a table with only _id, pn,
        // data1 and la, the loop ends without a match and false is returned. A matching name
        // returns true at once, and the finally block still closes the cursor.
        StringBuilder sql = new StringBuilder(64).append("select * from ").append(tableName);
        Cursor cursor = null;
        boolean result = true;
        try {
            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    if (columnName.equals(cursor.getColumnName(i))) {
                        return true;
                    }
                }
            }
            result = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are not supported, so zero rows are always reported changed.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
