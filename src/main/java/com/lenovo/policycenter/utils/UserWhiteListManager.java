/*
 * Holds three package-name lists, the user whitelist, the hidden list and the sports list, loaded
 * from a content provider, and answers membership checks against them. refreshUserProtectList
 * queries each list's path under one authority and replaces the in-memory copy. Until it has been
 * called, every check sees empty lists. A query that returns no cursor or no rows leaves the
 * earlier contents in place rather than clearing them. One shared instance is created lazily
 * through getInstance.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserWhiteListManager {
    /**
     * Each list is queried at AUTHORITY with one of the path names below appended after a slash,
     * e.g. queryWhitelistApps.
     */
    private static String AUTHORITY = "content://com.lenovo.performancecenter.provider.querywhitelist";
    private static String TAG = "PolicyCenter::UserWhiteListManager";
    private static UserWhiteListManager instance;
    private static String hiddenList = "queryHiddenWhitelistApps";
    private static String sportapplist = "querySportApps";
    private static String whiteList = "queryWhitelistApps";
    private List<String> mSportsWhiteList = new ArrayList();
    private List<String> mUserHiddenList = new ArrayList();
    private List<String> mUserWhiteList = new ArrayList();

    private UserWhiteListManager() {
    }

    public static synchronized UserWhiteListManager getInstance() {
        // The static synchronized method already holds the class lock, and the inner block takes
        // that same lock, so only one instance is ever created.
        synchronized (UserWhiteListManager.class) {
            if (instance == null) {
                instance = new UserWhiteListManager();
            }
        }
        return instance;
    }

    /**
     * Runs the three queries in a fixed order; each loader touches only its own list.
     */
    public void refreshUserProtectList(Context context) {
        getUserWhiteList(context);
        getUserHiddenList(context);
        getSportsWhiteList(context);
    }

    public boolean checkValidRecentTask(String pkgName) {
        // One fixed package is never a valid recent task. Otherwise an empty name is invalid, and
        // a non-empty name is valid unless it is on the user whitelist.
        if ("com.syteza.launcher".equals(pkgName)) {
            return false;
        }
        if (!TextUtils.isEmpty(pkgName)) {
            return !this.mUserWhiteList.contains(pkgName);
        }
        return false;
    }

    /**
     * True when the name is on either the user whitelist or the hidden list; empty or null names
     * are never protected.
     */
    public boolean checkInUserProcetList(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        if (this.mUserWhiteList.contains(pkgName)) {
            return true;
        }
        return this.mUserHiddenList.contains(pkgName);
    }

    public boolean isInSportsList(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            return this.mSportsWhiteList.contains(pkgName);
        }
        return false;
    }

    public boolean isInHidenList(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            return this.mUserHiddenList.contains(pkgName);
        }
        return false;
    }

    public boolean isInUserWhiteList(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            return this.mUserWhiteList.contains(pkgName);
        }
        return false;
    }

    private void getUserWhiteList(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Uri.parse(AUTHORITY), whiteList), null, null, null, null);
        // A null or empty result returns early without clearing, so the list keeps whatever the
        // previous refresh stored.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            // Five columns are read and logged, but only pkgName is kept; a duplicated row adds
            // the same name twice.
            int indexPkgName = cursor.getColumnIndex("pkgName");
            int indexAppName = cursor.getColumnIndex("appName");
            int indexProcName = cursor.getColumnIndex("procName");
            int indexState = cursor.getColumnIndex("state");
            int indexFlag = cursor.getColumnIndex("flag");
            this.mUserWhiteList.clear();
            // The cursor has at least one row here, so the do-while reads the first row before
            // advancing.
            cursor.moveToFirst();
            do {
                String pkgName = cursor.getString(indexPkgName);
                String appName = cursor.getString(indexAppName);
                String procName = cursor.getString(indexProcName);
                int state = cursor.getInt(indexState);
                int flag = cursor.getInt(indexFlag);
                LogUtil.d(TAG, "UserWhiteList, pkgName: " + pkgName + " appName: " + appName + " procName: " + procName + " state: " + state + " flag: " + flag);
                this.mUserWhiteList.add(pkgName);
            } while (cursor.moveToNext());
        } finally {
            // The finally block closes the cursor even if reading a row throws, after the list may
            // already be partly refilled.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void getUserHiddenList(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Uri.parse(AUTHORITY), hiddenList), null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        try {
            int indexPkgName = cursor.getColumnIndex("pkgName");
            // Only the pkgName column is read from this path; clearing here rather than earlier is
            // why an empty answer cannot remove stale entries.
            this.mUserHiddenList.clear();
            cursor.moveToFirst();
            do {
                String pkgName = cursor.getString(indexPkgName);
                LogUtil.d(TAG, "UserHiddenList, pkgName: " + pkgName);
                this.mUserHiddenList.add(pkgName);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void getSportsWhiteList(Context context) {
        Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(Uri.parse(AUTHORITY), sportapplist), null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            // Unlike the other two loaders, this one logs when the query comes back null or empty.
            LogUtil.d(TAG, "SportsWhiteList, pkgName: null or 0 ");
            return;
        }
        LogUtil.d(TAG, "SportsWhiteList, pkgName: count" + cursor.getCount() + " column " + cursor.getColumnCount());
        try {
            int indexPkgName = cursor.getColumnIndex("pkgName");
            // Same refill pattern as the other loaders: clear only after a non-empty result, then
            // add one name per row.
            this.mSportsWhiteList.clear();
            cursor.moveToFirst();
            do {
                String pkgName = cursor.getString(indexPkgName);
                LogUtil.d(TAG, "SportsWhiteList, pkgName: " + pkgName);
                this.mSportsWhiteList.add(pkgName);
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
