/*
 * Static pass-throughs that store and read boolean flags through SafeCenterSharedPrefs, returning
 * its results unchanged.
 */
package com.syteza.safecenter.applock.utils;

import android.content.Context;

import com.zenderen.utils.services.SafeCenterSharedPrefs;

public class AppLockSharePrefsUtils {

    public static boolean putBoolean(Context context, String key, boolean value){
        return SafeCenterSharedPrefs.putBooleanValue(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        return SafeCenterSharedPrefs.getBooleanValue(context, key, defValue);
    }
}
