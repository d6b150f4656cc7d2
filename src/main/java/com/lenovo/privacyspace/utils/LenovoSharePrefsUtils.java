/*
 * Stores typed preference values in one of two places picked by the isShare flag. With isShare
 * false, which every three-argument overload passes, each call goes straight to the matching typed
 * method of SafeCenterSharedPrefs. With isShare true, values go through the UiPreferenceFile
 * singleton as strings: booleans as "1" or "0", ints and longs as decimal text, parsed back on
 * read. In that string store a getter returns its default only when the key is absent.
 */
package com.lenovo.privacyspace.utils;

import android.content.Context;

import com.zenderen.utils.services.SafeCenterSharedPrefs;

public class LenovoSharePrefsUtils {

	public static boolean putString(Context context, String key, String value) {
		return putString(context, key, value, false);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getString(context, key, defaultValue, false);
	}

	public static boolean putInt(Context context, String key, int value) {
		return putInt(context, key, value, false);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getInt(context, key, defaultValue, false);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return putBoolean(context, key, value, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getBoolean(context, key, defaultValue, false);
	}

	public static boolean putLong(Context context, String key, long value) {
		return putLong(context, key, value, false);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		return getLong(context, key, defaultValue, false);
	}

	/**
	 * In the string store only the text "1" reads as true, and any other stored text, "0"
	 * included, reads as false, so the default matters only for an absent key. Example: stored "0"
	 * with default true returns false.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.getBooleanValue(context, key, defaultValue);
		}
		String value = getStringValue(context, key, null);
		boolean result = defaultValue;
		if (value != null) {
			result = false;
		}
		if ("1".equals(value)) {
			return true;
		}
		return result;
	}

	/**
	 * A stored text that is not a decimal int, such as one written by putLong beyond int range,
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getInt(Context context, String key, int defaultValue, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.getIntValue(context, key, defaultValue);
		} else {
			String value = getStringValue(context, key, null);
			return value != null ? Integer.valueOf(value).intValue() : defaultValue;
		}
	}

	/**
	 * Reads the singleton directly rather than through getStringValue, so it takes no class lock,
	 * though the singleton's get is itself synchronized.
	 */
	public static String getString(Context context, String key, String defaultValue, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.getStringValue(context, key, defaultValue);
		} else {
			UiPreferenceFile mServicePreferenceFile = UiPreferenceFile.getInstance(context);
			String value = mServicePreferenceFile != null ? mServicePreferenceFile.get(key) : null;
			return value != null ? value : defaultValue;
		}
	}

	public static long getLong(Context context, String key, long defaultValue, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.getLongValue(context, key, defaultValue);
		} else {
			String value = getStringValue(context, key, null);
			return value != null ? Long.valueOf(value).longValue() : defaultValue;
		}
	}

	/**
	 * Writes the "1"/"0" encoding that the shared getBoolean branch decodes.
	 */
	public static boolean putBoolean(Context context, String key, boolean value, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.putBooleanValue(context, key, value);
		}
		return value ? putStringValue(context, key, "1"): putStringValue(context, key, "0");
	}

	public static boolean putInt(Context context, String key, int value, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.putIntValue(context, key, value);
		}
		
		return putStringValue(context, key, String.valueOf(value));
	}

	public static boolean putString(Context context, String key, String value, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.putStringValue(context, key, value);
		}
		// Same store as putStringValue but without its class lock; returns the commit result.
		return UiPreferenceFile.getInstance(context).put(key, value);
	}

	public static boolean putLong(Context context, String key, long value, boolean isShare) {
		if (!isShare) {
			return SafeCenterSharedPrefs.putLongValue(context, key, value);
		}
		
		return putStringValue(context, key, String.valueOf(value));
	}

	/**
	 * Locks the class so it cannot interleave with putStringValue; a null singleton or an absent
	 * key gives defaultValue.
	 */
	public static synchronized String getStringValue(Context context, String key, String defaultValue) {
		UiPreferenceFile mServicePreferenceFile =UiPreferenceFile.getInstance(context);
		String value=null;
		if(mServicePreferenceFile != null){
			value=mServicePreferenceFile.get(key);
		}
		if(value==null){
			value = defaultValue;
		}
		return value;
	}

	/**
	 * Returns the commit result, true only when the write reached the preferences file.
	 */
	public static synchronized boolean putStringValue(Context context, String key, String value) {
		return UiPreferenceFile.getInstance(context).put(key, value);
	}
}
