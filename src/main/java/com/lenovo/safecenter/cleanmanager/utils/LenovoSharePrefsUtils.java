/*
 * Typed get and put helpers over two stores. With isUrl false, calls go straight to the typed
 * SafeCenterSharedPrefs methods. With isUrl true, every value is kept as a string in
 * UiPreferenceFile: booleans are stored as "1" or "0", numbers through String.valueOf, and both
 * are parsed back on read. Each overload without isUrl passes false.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

import com.zenderen.utils.services.SafeCenterSharedPrefs;

/**
 * SharePrefs ToolKit
 */
public class LenovoSharePrefsUtils {

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue, false);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, key, defValue, false);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, key, defValue, false);
    }

    public static String getString(Context context, String key, String defValue) {
        return getString(context, key, defValue, false);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return putBoolean(context, key, value, false);
    }

    public static boolean putInt(Context context, String key, int value) {
        return putInt(context, key, value, false);
    }

    public static boolean putLong(Context context, String key, long value) {
        return putLong(context, key, value, false);
    }

    public static boolean putString(Context context, String key, String value) {
        return putString(context, key, value, false);
    }

    /**
     * In the string store an absent key yields defValue, but any stored string other than "1"
     * reads as false; for example "0" gives false, "true" gives false, and a missing key gives
     * defValue.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.getBooleanValue(context, key, defValue);
        } else {
            String defValueStr = getStringValue(context, key, null);
            boolean value = (defValueStr == null) ? defValue : false;
            if ("1".equals(defValueStr))
                value = true;
            return value;
        }
    }

    /**
     * A stored string that is not a decimal int makes Integer.valueOf throw NumberFormatException,
     * which is not caught here.
     */
    public static int getInt(Context context, String key, int defValue, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.getIntValue(context, key, defValue);
        } else {
            int value = defValue;
            String defValueStr = getStringValue(context, key, null);
            if (defValueStr != null) {
                value = Integer.valueOf(defValueStr);
            }
            return value;
        }
    }

    /**
     * Same parsing rule as getInt, with Long.valueOf throwing NumberFormatException on non-numeric
     * text.
     */
    public static long getLong(Context context, String key, long defValue, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.getLongValue(context, key, defValue);
        } else {
            long value = defValue;
            String defValueStr = getStringValue(context, key, null);
            if (defValueStr != null)
                value = Long.valueOf(defValueStr);
            return value;
        }
    }

    /**
     * In the string store an absent key returns defValue, but a null UiPreferenceFile instance
     * returns null instead.
     */
    public static String getString(Context context, String key, String defValue, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.getStringValue(context, key, defValue);
        } else {
            UiPreferenceFile sp = UiPreferenceFile.getInstance(context);
            if (sp != null) {
                String value = sp.get(key);
                return value != null ? value : defValue;
            }
        }
        return null;
    }

    public static boolean putBoolean(Context context, String key, boolean value, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.putBooleanValue(context, key, value);
        } else {
            // Writes the "1" and "0" encoding that the isUrl branch of getBoolean reads back.
            return value ? putStringValue(context, key, "1") : putStringValue(context, key, "0");
        }
    }

    public static boolean putInt(Context context, String key, int value, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.putIntValue(context, key, value);
        } else {
            return putStringValue(context, key, String.valueOf(value));
        }
    }

    public static boolean putLong(Context context, String key, long value, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.putLongValue(context, key, value);
        } else {
            return putStringValue(context, key, String.valueOf(value));
        }
    }

    public static boolean putString(Context context, String key, String value, boolean isUrl) {
        if (!isUrl) {
            return SafeCenterSharedPrefs.putStringValue(context, key, value);
        } else {
            return UiPreferenceFile.getInstance(context).put(key, value);
        }
    }

    /**
     * Synchronized on the class, shared with putStringValue. Falls back to defaultValue both when
     * no UiPreferenceFile instance is available and when the key is absent.
     */
    public static synchronized String getStringValue(Context context, String key,String defaultValue) {
        UiPreferenceFile instance = UiPreferenceFile.getInstance(context);
        String value = null;
        if (instance != null) {
            value = instance.get(key);
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Takes the same class lock as getStringValue; the isUrl branches of getString and putString
     * call UiPreferenceFile directly and take no lock.
     */
    public static synchronized boolean putStringValue(Context context, String key, String value) {
        return UiPreferenceFile.getInstance(context).put(key, value);
    }
}
