/*
 * Wraps the private SharedPreferences file privacyspace_main_preferences as a process-wide
 * singleton holding string values. The first getInstance opens the file with whatever context it
 * gets; get returns null for an absent key, and put commits synchronously and returns whether the
 * write succeeded.
 */
package com.lenovo.privacyspace.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UiPreferenceFile {
	private static volatile SharedPreferences mSharedPreferences;
	public static volatile UiPreferenceFile mServicePreferenceFile;

	private static final String SHARED_PREFERENCES_SERVICE_FILE_NAME = "privacyspace_main_preferences";

	public static synchronized UiPreferenceFile getInstance(Context context) {
		if (mServicePreferenceFile == null) {
			initPreferences(context);
			mServicePreferenceFile = new UiPreferenceFile();
		}
		
		return mServicePreferenceFile;
	}

	private static void initPreferences(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_SERVICE_FILE_NAME,Context.MODE_PRIVATE);
		}
	}

	public synchronized String get(String key) {
		return mSharedPreferences.getString(key, null);
	}

	public synchronized boolean put(String key, String value) {
		return mSharedPreferences.edit().putString(key, value).commit();
	}
}
