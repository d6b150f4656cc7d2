package com.lenovo.lsf.lenovoid.common;

import android.util.Log;

/** Part of the stand-in for the vendor account (sign-in) SDK: its logger, over android.util.Log. */
public class LogUtil {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
