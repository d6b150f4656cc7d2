/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext runs.
 */
package com.syteza.safecenter;

import android.content.Context;

/**
 * Store the Launcher context.
 */
public class LauncherContextUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
