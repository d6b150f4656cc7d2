/*
 * Forwards each typed preference read and write unchanged to SafeCenterSharedPrefs, returning its
 * result as is. Keys, values and defaults pass straight through, so any string, boolean, int or
 * long conversion and the handling of missing keys happen in SafeCenterSharedPrefs.
 */
package com.lenovo.safecenter.utils.external;

import android.content.Context;

import com.zenderen.utils.services.SafeCenterSharedPrefs;

/**
 * Holds no state of its own, so calls from any caller see the same values SafeCenterSharedPrefs
 * holds.
 */
public class SharedPrefsUtils {

    public static boolean putString(Context context, String key, String data) {
        return SafeCenterSharedPrefs.putStringValue(context, key, data);
    }

    public static String getString(Context context, String key, String def) {
        return SafeCenterSharedPrefs.getStringValue(context, key, def);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return SafeCenterSharedPrefs.putBooleanValue(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return SafeCenterSharedPrefs.getBooleanValue(context, key, def);
    }

    public static boolean putInt(Context context, String key, int value) {
        return SafeCenterSharedPrefs.putIntValue(context, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return SafeCenterSharedPrefs.getIntValue(context, key, def);
    }

    public static boolean putLong(Context context, String key, long value) {
        return SafeCenterSharedPrefs.putLongValue(context, key, value);
    }

    public static long getLong(Context context, String key, long def) {
        return SafeCenterSharedPrefs.getLongValue(context, key, def);
    }
}
