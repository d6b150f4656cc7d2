package com.lenovo.performance.autorun.utils;

/**
 * 0 and 1 are compared as whole values; the others test single bits. Example: 6 is normal and
 * stubborn, and neither allowed nor disabled.
 */
public final class AutoRunCheck {
    public static boolean isDisableAutoRun(int value) {
        return (value == 0);
    }

    public static boolean isAllowAutoRun(int value) {
        return (value == 1);
    }

    public static boolean isNormalApp(int value) {
        return ((value & 2) == 2);
    }

    public static boolean isStubbornApp(int value) {
        return ((value & 4) == 4);
    }

    public static boolean isRelativeApp(int value) {
        return ((value & 8) == 8);
    }

    public static boolean isRelativeWhiteListApp(int value) {
        return ((value & 0x40000000) == 0x40000000);
    }

    public static boolean isUseWhiteListApp(int value) {
        return ((value & 0x20000000) == 0x20000000);
    }
}
