/*
 * Exposes the policy database to other apps through content URIs. query maps each registered path
 * to a fixed read of function_switch_tb or white_list_tb. update upserts rows of
 * function_switch_tb and then notifies observers that switch data changed. Insert, delete and
 * getType do nothing, so update is the only write path. An unregistered path matches no case and
 * yields a null cursor or a result of 0.
 */
package com.lenovo.policycenter.policy;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.policycenter.db.PolicyDatabaseHelper;
import com.zenderen.utils.log.LogUtil;

public class PolicyProvider extends ContentProvider {
    private static String TAG = PolicyProvider.class.getSimpleName();
    public static final String AUTHORITY = "com.lenovo.policycenter.policy.provider.querydata";

    private PolicyDatabaseHelper mDbHelper = null;

    /**
     * Filled once by the static block; each path string under AUTHORITY maps to the integer code
     * beside it.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final int QUERY_AUTORUN_SWITCH = 1;
    public static final String QUERY_AUTORUN_SWITCH_URI = "queryAutorunSwitch";
    public static final int QUERY_ACCELERATE_SWITCH = 2;
    public static final String QUERY_ACCELERATE_SWITCH_URI = "queryAccelerateSwitch";
    public static final int QUERY_FUNCTION_SWITCH = 4;
    public static final String QUERY_FUNCTION_SWITCH_URI = "queryFunctionSwitch";
    public static final int UPDATE_FUNCTION_SWITCH = 5;
    public static final String UPDATE_FUNCTION_SWITCH_URI = "updateFunctionSwitch";
    public static final int QUERY_STANDBY_WHITELIST = 6;
    public static final String QUERY_STANDBY_WHITELIST_URI = "queryStandbyWhiteList";

    public static final int QUERY_DOZE_WHITELIST = 11;
    public static final String QUERY_DOZE_WHITELIST_URI = "queryDozeWhiteList";

    public static final int QUERY_ENABLE_NETWORK_WHITELIST = 7;
    public static final String QUERY_ENABLE_NETWORK_WHITELIST_URI = "queryEnableNetworkWhiteList";
    public static final int QUERY_LOCKSCREEN_DATAUSAGE_WHITELIST = 8;
    public static final String QUERY_LOCKSCREEN_DATAUSAGE_WHITELIST_URI = "queryLockScreenDataUsageWhiteList";

    public static final int QUERY_APPLICATION_LOCK_WHITELIST = 9;
    public static final String QUERY_APPLICATION_LOCK_WHITELIST_URI = "queryApplicationLockWhiteList";

    static {
        mUriMatcher.addURI(AUTHORITY, QUERY_AUTORUN_SWITCH_URI, QUERY_AUTORUN_SWITCH);
        mUriMatcher.addURI(AUTHORITY, QUERY_ACCELERATE_SWITCH_URI, QUERY_ACCELERATE_SWITCH);
        mUriMatcher.addURI(AUTHORITY, QUERY_FUNCTION_SWITCH_URI, QUERY_FUNCTION_SWITCH);
        mUriMatcher.addURI(AUTHORITY, UPDATE_FUNCTION_SWITCH_URI, UPDATE_FUNCTION_SWITCH);
        mUriMatcher.addURI(AUTHORITY, QUERY_STANDBY_WHITELIST_URI, QUERY_STANDBY_WHITELIST);
        mUriMatcher.addURI(AUTHORITY,QUERY_DOZE_WHITELIST_URI,QUERY_DOZE_WHITELIST);
        mUriMatcher.addURI(AUTHORITY,QUERY_ENABLE_NETWORK_WHITELIST_URI,QUERY_ENABLE_NETWORK_WHITELIST);
        mUriMatcher.addURI(AUTHORITY,QUERY_LOCKSCREEN_DATAUSAGE_WHITELIST_URI,QUERY_LOCKSCREEN_DATAUSAGE_WHITELIST);
        mUriMatcher.addURI(AUTHORITY,QUERY_APPLICATION_LOCK_WHITELIST_URI,QUERY_APPLICATION_LOCK_WHITELIST);
    }

    public boolean onCreate() {
        mDbHelper = PolicyDatabaseHelper.getInstance(getContext());
        return false;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    /**
     * Only QUERY_FUNCTION_SWITCH passes the caller's projection, selection and arguments through.
     * Every other code ignores them, reads one fixed column filtered by a fixed key or module, and
     * keeps only sortOrder. For example, queryDozeWhiteList returns pkg_name for each
     * white_list_tb row whose module is doze.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        LogUtil.d(TAG, "[query] uri = " + uri+", "+selection);

        int match = mUriMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getDatabase(false);

        switch (match) {

            case QUERY_FUNCTION_SWITCH:
                cursor=db.query("function_switch_tb",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case QUERY_AUTORUN_SWITCH:
                // The cursor has the single switch_value column of the autorun_enabled row, or no
                // rows if that switch was never stored.
                cursor=db.query("function_switch_tb", new String[]{"switch_value"},"switch_key=?", new String[]{"autorun_enabled"}, null, null, sortOrder);
                break;
            case QUERY_ACCELERATE_SWITCH:
                cursor=db.query("function_switch_tb", new String[]{"switch_value"},"switch_key=?", new String[]{"accelerate_enabled"}, null, null, sortOrder);
                break;
            case QUERY_STANDBY_WHITELIST:
                cursor=db.query("white_list_tb", new String[]{"pkg_name"},"module=?", new String[]{"standby"}, null, null, sortOrder);
                break;
            case QUERY_DOZE_WHITELIST:
                cursor=db.query("white_list_tb", new String[]{"pkg_name"},"module=?", new String[]{"doze"}, null, null, sortOrder);
                break;
            case QUERY_ENABLE_NETWORK_WHITELIST:
                cursor=db.query("white_list_tb", new String[]{"pkg_name"},"module=?", new String[]{"system_whitelist"}, null, null, sortOrder);
                break;
            case QUERY_LOCKSCREEN_DATAUSAGE_WHITELIST:
                cursor=db.query("white_list_tb", new String[]{"pkg_name"},"module=?", new String[]{"lockscren_blacklist"}, null, null, sortOrder);
                break;

            case QUERY_APPLICATION_LOCK_WHITELIST:
                cursor=db.query("white_list_tb", new String[]{"pkg_name"},"module=?", new String[]{"application_lock_blacklist"}, null, null, sortOrder);
                break;
        }

        return cursor;
    }

    /**
     * Acts as insert-or-update: if the caller's selection changes no row, the same values are
     * inserted. For example, values for accelerate_enabled with a selection matching no row give
     * code 0; the insert succeeds and 1 is returned. If two rows matched, 2 is returned. The
     * selection must match the row being written, or a new row is added instead of the intended
     * one being changed.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        LogUtil.d(TAG, "[update] uri = " + uri);

        int match = mUriMatcher.match(uri);
        int result = 0;
        SQLiteDatabase db = mDbHelper.getDatabase(false);

        switch (match) {
            case UPDATE_FUNCTION_SWITCH:
                int code = db.update("function_switch_tb", values, selection, selectionArgs);
                if (code == 0) {
                    long id = db.insert("function_switch_tb", null, values);
                    if (id >= 0)
                        result = 1;
                } else {
                    result = code;
                }
                // Runs after both branches, so observers are notified even when the insert fails.
                notifySwitchChange(getContext().getContentResolver());
                break;
        }

        return result;
    }

    /**
     * Notifies five paths: the three switch paths plus the standby and doze whitelists. The
     * network, lock-screen and application-lock paths get no notification. Exceptions thrown while
     * notifying are swallowed.
     */
    public static void notifySwitchChange(ContentResolver contentResolver) {
        LogUtil.d(TAG, "notifySwitchChange");
        try {
            contentResolver.notifyChange(Uri.parse("content://" + PolicyProvider.AUTHORITY + "/" + PolicyProvider.QUERY_AUTORUN_SWITCH_URI), null);
            contentResolver.notifyChange(Uri.parse("content://" + PolicyProvider.AUTHORITY + "/" + PolicyProvider.QUERY_ACCELERATE_SWITCH_URI), null);
            contentResolver.notifyChange(Uri.parse("content://" + PolicyProvider.AUTHORITY + "/" + PolicyProvider.QUERY_FUNCTION_SWITCH_URI), null);
            contentResolver.notifyChange(Uri.parse("content://" + PolicyProvider.AUTHORITY + "/" + PolicyProvider.QUERY_STANDBY_WHITELIST_URI), null);
            contentResolver.notifyChange(Uri.parse("content://" + PolicyProvider.AUTHORITY + "/" + PolicyProvider.QUERY_DOZE_WHITELIST_URI), null);
        } catch (Exception e) {}
    }
}
