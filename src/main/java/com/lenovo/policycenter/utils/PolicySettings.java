/*
 * Process-wide access to a single SharedPreferences file named by GLOBAL_V, with matching put and
 * get methods for strings, longs, floats and booleans. Every put commits before it returns, so a
 * later get through this class reads the new value.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PolicySettings
 */
public class PolicySettings {
	private static final String GLOBAL_V = "com.lenovo.policycenter.settings.policy01";

	private static PolicySettings settings;

	/**
	 * Lazily creates the shared instance without synchronization; the instance holds no state, so
	 * any instance behaves the same.
	 */
	public static PolicySettings inst() {
		if (settings == null) {
			settings = new PolicySettings();
		}

		return settings;
	}

	public void putString(Context cxt, String tag, String value) {
		SharedPreferences.Editor edit = cxt.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND).edit();
		edit.putString(tag, value);
		// commit() writes to disk synchronously on the calling thread, and its success result is
		// ignored.
		edit.commit();
	}

	public String getString(Context c, String tag, String defString) {
		SharedPreferences sp = c.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND);
		// A null key or a null default skips the preference read and returns the default as given.
		if (tag == null || defString == null) {
			return defString;
		}

		return sp.getString(tag, defString);
	}

	public void putLong(Context cxt, String tag, long value) {
		SharedPreferences.Editor edit = cxt.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND).edit();
		edit.putLong(tag, value);
		edit.commit();
	}

	public long getLong(Context c, String tag, long defLong) {
		SharedPreferences sp = c.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND);
		return sp.getLong(tag, defLong);
	}

	public void putFloat(Context cxt, String tag, float value) {
		SharedPreferences.Editor edit = cxt.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND).edit();
		edit.putFloat(tag, value);
		edit.commit();
	}

	public float getFloat(Context c, String tag, float defFloat) {
		SharedPreferences sp = c.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND);
		return sp.getFloat(tag, defFloat);
	}

	public void putBoolean(Context cxt, String tag, boolean value) {
		SharedPreferences.Editor edit = cxt.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND).edit();
		edit.putBoolean(tag, value);
		edit.commit();
	}

	public boolean getBoolean(Context c, String tag, boolean defBoolean) {
		SharedPreferences sp = c.getSharedPreferences(GLOBAL_V,
				Context.MODE_APPEND);
		return sp.getBoolean(tag, defBoolean);
	}

}
