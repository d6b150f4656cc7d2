/*
 * Answers three fixed query paths under WhitelistAuth.AUTHORITY. MATCHER maps each path to a code,
 * and query either reads the shared database or builds an empty one-column cursor. Every cursor it
 * returns watches its own URI, so a notifyChange on that URI reaches whoever observes the cursor.
 * Insert, delete and update change nothing: they return null or 0, and getType returns null.
 */
package com.lenovo.performancecenter.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Read-only view of the protected-app lists in perf_leemcenter.db, for other modules (the policy
 * centre's UserWhiteListManager): queryWhitelistApps gives the ApplicationsInfo rows the user
 * protects (state 1), queryHiddenWhitelistApps the HiddenWhitelist packages. WhiteListManager
 * notifies the whitelist URI when it changes.
 */
public class WhitelistProvider extends ContentProvider {
    /**
     * Starts as NO_MATCH, so a URI not added in the static block matches -1 and falls to the
     * default branch of query.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(WhitelistAuth.AUTHORITY, "queryWhitelistApps", WhitelistAuth.QUERYWHITELISTAPPS);
        MATCHER.addURI(WhitelistAuth.AUTHORITY, "queryHiddenWhitelistApps", WhitelistAuth.QUERY_HIDDEN_WHITELIST_APPS);
        MATCHER.addURI(WhitelistAuth.AUTHORITY, "querySportApps", WhitelistAuth.QUERY_SPORT_APPS);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(getContext()).getDatabase(false);
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case WhitelistAuth.QUERYWHITELISTAPPS:
                // Only rows with state 1 come back, with these five columns in this order; the
                // value is bound as a parameter, and a table with no such rows gives an empty
                // cursor, not null.
                cursor = db.rawQuery("SELECT pkgName, appName, procName, state, flag FROM ApplicationsInfo"
                        + " WHERE state = ?", new String[]{"1"});
                break;
            case WhitelistAuth.QUERY_HIDDEN_WHITELIST_APPS:
                cursor = db.rawQuery("SELECT pkgName FROM HiddenWhitelist", null);
                break;
            case WhitelistAuth.QUERY_SPORT_APPS:
                // this app keeps no sports list: the policy centre gets none
                cursor = new android.database.MatrixCursor(new String[]{"pkgName"});
                break;
            default:
                // An unknown path fails with an exception instead of returning null.
                throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
        // Set before returning, so a notifyChange on this exact URI marks the cursor's data as
        // changed for anyone observing it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
