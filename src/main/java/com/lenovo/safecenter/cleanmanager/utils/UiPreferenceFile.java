/*
 * Keeps one process-wide wrapper around the private SharedPreferences file
 * cleanmgr_main_preferences for string values. getInstance must run first: it loads the file with
 * the first Context it receives and ignores Contexts passed later.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UiPreferenceFile {

    private static final String SHARED_PREFERENCES_SERVICE_FILE_NAME = "cleanmgr_main_preferences";
    public static volatile UiPreferenceFile mServicePreferenceFile;
    private static volatile SharedPreferences mSharedPreferences;

    public static synchronized UiPreferenceFile getInstance(Context context) {
        if (mServicePreferenceFile == null) {
            initPreferences(context);
            mServicePreferenceFile = new UiPreferenceFile();
        }
        return mServicePreferenceFile;
    }

    private static void initPreferences(Context context) {
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_SERVICE_FILE_NAME,
                    Context.MODE_PRIVATE);
        }
    }

    public synchronized String get(String key) {
        // Returns null when the key is absent.
        return mSharedPreferences.getString(key, null);
    }

    public synchronized boolean put(String key, String value) {
        // commit writes synchronously and returns whether the change reached storage.
        return mSharedPreferences.edit().putString(key, value).commit();
    }
}
