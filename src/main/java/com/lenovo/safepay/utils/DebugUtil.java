package com.lenovo.safepay.utils;

/**
 * Debug switch.
 */
public class DebugUtil {
	/**
	 * flag for debug.
	 */
	public static final boolean IS_DEBUGGABLE = true;
}
