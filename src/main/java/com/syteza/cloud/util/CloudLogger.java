package com.syteza.cloud.util;

import android.util.Log;

/** Debug log of the cloud client. */
public final class CloudLogger {
    private CloudLogger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
