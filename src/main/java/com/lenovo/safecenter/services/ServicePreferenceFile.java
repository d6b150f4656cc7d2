/*
 * Stores string key-value pairs in a private SharedPreferences file that is opened only in the
 * service process. In any other process getInstance returns null, so callers must check the
 * result. Every accessor synchronizes on the single instance over the shared static preferences.
 */
package com.lenovo.safecenter.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.safecenter.SafeCenterApplication;

public class ServicePreferenceFile {
	
	public static volatile ServicePreferenceFile mServicePreferenceFile;
	private static volatile SharedPreferences mSharedPreferences;
	
	private static final String SHARED_PREFERENCES_SERVICE_FILE_NAME = "safecenter_main_preferences";
	
	public static synchronized ServicePreferenceFile getInstance(Context context) {
		if(mServicePreferenceFile == null && SafeCenterApplication.isServiceProcess)
		{
			initPreferences(context);
			mServicePreferenceFile = new ServicePreferenceFile();
		}
		
		return mServicePreferenceFile;
	}
	
	private static void initPreferences(Context context) {
		if(mSharedPreferences == null){
			mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_SERVICE_FILE_NAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public synchronized String get(String key) {
		String currentValue = mSharedPreferences.getString(key, null);
		return currentValue;
	}

	/**
	 * commit() writes synchronously and returns false if the write fails. remove() behaves the
	 * same way.
	 */
	public synchronized boolean put(String key, String value) {
		return mSharedPreferences.edit().putString(key, value).commit();
	}
	
	public synchronized boolean remove(String key) {
		return mSharedPreferences.edit().remove(key).commit();
	}

	public synchronized boolean contains(String key) {
		return mSharedPreferences.contains(key);
	}
	
	
}
