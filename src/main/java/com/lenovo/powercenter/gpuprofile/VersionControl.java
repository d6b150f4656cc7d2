/*
 * Tells whether the app version differs from the one recorded at the last sync by comparing
 * AppUtils.getCurrentVersion with an int kept in a private SharedPreferences file. saveSyncVersion
 * stores the current version, so mismatch returns false until the version changes again.
 */
package com.lenovo.powercenter.gpuprofile;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenderen.utils.log.LogUtil;

public class VersionControl {
    private static final String SHARED_PREF_NAME = "___";
    private static final String SHARED_PREF_KEY_VERSION = "Xfrd3@5";

    private static final String LOG_TAG = "ProfileManager";

    static boolean mismatch(Context context) {
        int curAppVersion = AppUtils.getCurrentVersion(context);
        // Yields -1 when nothing has been saved yet, so before the first saveSyncVersion a
        // mismatch is reported for any real version number.
        int lastSyncVersion = _getLastSyncedVersion(context);
        final boolean isMismatch = curAppVersion != lastSyncVersion;
        LogUtil.w(LOG_TAG, "AppVersion = " + curAppVersion + ", Last Sync Version = " + lastSyncVersion + " , mismatch = " + isMismatch);
        return isMismatch;
    }

    private static int _getLastSyncedVersion(Context context) {
        int result;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        result = sharedPreferences.getInt(SHARED_PREF_KEY_VERSION, -1);
        return result;
    }

    public static void saveSyncVersion(Context context) {
        LogUtil.w(LOG_TAG, "saveSyncVersion = " + AppUtils.getCurrentVersion(context));
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, 0);
        // apply() writes to disk in the background, but the in-memory preferences hold the new
        // value at once, so a following mismatch call already sees it.
        sharedPreferences.edit().putInt(SHARED_PREF_KEY_VERSION, AppUtils.getCurrentVersion(context)).apply();
    }
}
