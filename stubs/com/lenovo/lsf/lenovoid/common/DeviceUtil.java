package com.lenovo.lsf.lenovoid.common;

import android.content.Context;
import android.provider.Settings;

/**
 * Part of the stand-in for the vendor account (sign-in) SDK: the device id sent to the sign-in
 * server. The stand-in uses the platform's per-device id, so its type is "androidid".
 */
public class DeviceUtil {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceIdType(Context context) {
        return "androidid";
    }
}
