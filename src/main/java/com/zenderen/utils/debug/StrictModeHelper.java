/*
 * Gathers StrictMode helper entry points behind a private constructor. The enable and set methods
 * have empty bodies and leave StrictMode unchanged, while getCurrentThreadPolicy returns the
 * calling thread's policy straight from StrictMode.
 */
package com.zenderen.utils.debug;

import android.os.StrictMode;

/**
 * the ways to help enable/disable strict mode.
 */
public final class StrictModeHelper {
    private static final boolean ENABLE = false;

    private StrictModeHelper() {
    }

    public static void enableStrictModeIfNeeded() {
    }

    public static void enableThreadPolicyIfNeeded() {
    }

    public static void enableVmPolicyIfNeeded() {
    }

    public static void setThreadPolicyPermitAllIfNeeded() {
    }

    public static void setThreadPolicyIfNeeded(StrictMode.ThreadPolicy policy) {
    }

    public static StrictMode.ThreadPolicy getCurrentThreadPolicy() {
        return StrictMode.getThreadPolicy();
    }
}
