/*
 * Holds debug switches for health-check items and a few mutable test values, each value with a
 * static getter and setter. Every switch is a final constant set to false, so a branch on one
 * never runs unless the source is edited and rebuilt. The values are static, so every caller in
 * the process reads and writes the same copy.
 */
package com.lenovo.safecenter.lib.HealthCheck.util;

public class debug {
	/**
	 * Constant false; a change to any switch in this block takes a rebuild.
	 */
	public static final boolean VirusKillOn = false;
	public static final boolean VirusRTProtectionOn = false;
	public static final boolean VirusCloudScanOn = false;
	public static final boolean VirusUpdateLibOn = false;
	public static final boolean RunningAppOn = false;
	public static final boolean ClearCacheOn = false;
	public static final boolean BootAppOn = false;
	public static final boolean SafeBackupOn = false;
	public static final boolean SafeHomePageOn = false;
	public static final boolean HarassInterceptOn = false;
	public static final boolean WlanAutoUpdateOn = false;
	public static final boolean AntiTappingOn = false;
	public static final boolean NoSetTrafficLimitOn = false;
	public static final boolean SafeInputOn = false;
	public static final boolean ProtectThiefOn = false;
	public static final boolean SafePayOn = false;

	/**
	 * Default test values returned by the getters until a setter replaces them. No setter checks
	 * its argument, so a negative count is stored as given.
	 */
	private static int bootAPPCount = 5;
	private static boolean isSetTL = false;
	private static boolean isSetProtectThief = false;
	private static boolean isSetSafeInput = false;
	private static int virusCount = 1;
	private static boolean isUpVirusLib = true;

	/**
	 * Has no effect; all state here is static and is shared whether or not an instance exists.
	 */
	public debug() {
	}

	public static void setBootAPPCount(int count) {
		bootAPPCount = count;
	}

	public static int getBootAPPCount() {
		return bootAPPCount;
	}

	public static void setIsSetTL(boolean b) {
		isSetTL = b;
	}

	public static boolean getIsSetTL() {
		return isSetTL;
	}

	public static void setIsSetProtectThief(boolean b) {
		isSetProtectThief = b;
	}

	public static boolean getIsSetProtectThief() {
		return isSetProtectThief;
	}

	public static void setIsSetSafeInput(boolean b) {
		isSetSafeInput = b;
	}

	public static boolean getIsSetSafeInput() {
		return isSetSafeInput;
	}

	public static void setVirusCount(int count) {
		virusCount = count;
	}

	public static int getVirusCount() {
		return virusCount;
	}

	public static boolean getUpdateVirusLib() {
		return isUpVirusLib;
	}

	public static void setUpdateVirusLib(boolean flag) {
		isUpVirusLib = flag;
	}
}
