/*
 * Tests stored autorun values: a whole value of 0 means disabled and 1 means allowed. The type
 * checks test bit masks from AutoRunStoreData and return true only when every bit of the mask is
 * set.
 */
package com.lenovo.performance.autorun.utils;

import com.lenovo.performance.autorun.AutoRunStoreData;

public final class AutoRunCheck {
    /**
     * These compare the whole value, so a value that carries any other bits is neither disabled
     * nor allowed.
     */
    public static boolean isDisableAutoRun(int value) {
        return (value == 0);
    }

    public static boolean isAllowAutoRun(int value) {
        return (value == 1);
    }

    public static boolean isNormalApp(int value) {
        return ((value & AutoRunStoreData.NORMAL_APP) == AutoRunStoreData.NORMAL_APP);
    }

    public static boolean isStubbornApp(int value) {
        return ((value & AutoRunStoreData.STUBBORN_APP) == AutoRunStoreData.STUBBORN_APP);
    }

    public static boolean isRelativeApp(int value) {
        return ((value & AutoRunStoreData.RELATIVE_START_APP) == AutoRunStoreData.RELATIVE_START_APP);
    }

    public static boolean isRelativeWhiteListApp(int value) {
        return ((value & AutoRunStoreData.RELATIVE_APP_WHITE_LIST) == AutoRunStoreData.RELATIVE_APP_WHITE_LIST);
    }

    public static boolean isUseWhiteListApp(int value) {
        return ((value & AutoRunStoreData.USER_WHITE_LIST_APP) == AutoRunStoreData.USER_WHITE_LIST_APP);
    }
}
