/*
 * Holds two process-wide static flags, set by other screens, recording a deep-clean click and
 * entry from the main UI; both start false.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

public class FmCleanActivityManager {
	private static boolean isClickDeepClean = false; 
	private static boolean isFromMainUI = false; 
	
	public static boolean isClickDeepClean() {
		return isClickDeepClean;
	}

	public static void setClickDeepClean(boolean isClickDeepClean) {
		FmCleanActivityManager.isClickDeepClean = isClickDeepClean;
	}

	public static boolean isFromMainUI() {
		return isFromMainUI;
	}

	public static void setFromMainUI(boolean isFromMainUI) {
		FmCleanActivityManager.isFromMainUI = isFromMainUI;
	}
	
}
