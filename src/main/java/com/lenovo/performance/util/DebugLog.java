/*
 * Holds four public boolean constants, all set to true, for debug areas; the private constructor
 * stops instantiation.
 */
package com.lenovo.performance.util;

public class DebugLog {

    public static final boolean DEBUG_ACCELERATE_ACTIVITY = true;
    public static final boolean DEBUG_BOOTSPEED_ACTIVITY = true;
    public static final boolean DEBUG_PERFWHITELIST_ACTIVITY = true;
    public static final boolean DEBUG_SHORTCUT = true;

    private DebugLog(){}
}
