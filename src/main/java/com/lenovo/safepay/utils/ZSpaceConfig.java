/*
 * Shared constants: intent action names and a broadcast permission name built on BASE_URI, an
 * extra key, a log tag prefix, a store activity class name, and the user id 999, kept both as an
 * int and as a UserHandle.
 */
package com.lenovo.safepay.utils;

import android.os.UserHandle;

public class ZSpaceConfig {

	public final static String BASE_URI = "com.lenovo.safepay";
	/**
	 * Built from the same number as ZSPACE_USER_ID, so changing one means changing the other.
	 */
	public final static UserHandle ZSPACE_USER_HANDLER = new UserHandle(999);
	public final static int ZSPACE_USER_ID = 999;
	
	
	public final static String ACTION_PACKAGE_ADDED = BASE_URI + ".intent.action.ACTION_PACKAGE_ADDED";
	public final static String ACTION_PACKAGE_REMOVED = BASE_URI + ".intent.action.ACTION_PACKAGE_REMOVED";
	public final static String ACTION_PACKAGE_VIRUS_REMOVED= BASE_URI + ".intent.action.ACTION_PACKAGE_VIRUS_REMOVED";
	
	public static final String VIRUS_PKG = "virus_pkg";
	
	public static final String BROADCAST_PERMISSION = BASE_URI + ".BRODCAST";
	
	/**
	 * The string value ends in ISVIRUS and ISDANGER rather than the field names, so receivers must
	 * filter on the string value.
	 */
	public static final String ACTION_PACKAGE_HASVIRUS = BASE_URI + ".intent.action.ACTION_PACKAGE_ISVIRUS";
	public static final String ACTION_PACKAGE_HASDANGER = BASE_URI + ".intent.action.ACTION_PACKAGE_ISDANGER";

	public static final String TAG = "ZSpace.";
	
	public static final String STORE_LAUNCH_PAGE = "com.lenovo.safepay.appstore.ui.activities.AppStoreActivity";
	
}
