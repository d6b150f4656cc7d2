/*
 * Sends the app's log calls to android.util.Log under the single tag "AutoRun", with the caller's
 * tag moved into the message as a prefix. A level prints only when Log.isLoggable allows it for
 * "AutoRun" or "zui_safecenter". With USE_REFLECT true, verbose, debug, info and error go through
 * Method objects that the static initializer looks up once on Log, while warn calls Log.w
 * directly.
 */
package com.lenovo.performance.autorun.utils;

import android.util.Log;

import java.lang.reflect.Method;

public final class AutoRunLog {
    private static final String TAG = "AutoRun";
    private static final String TAG_ZUI_SAFECENTER = "zui_safecenter";
    /**
     * As a compile-time false constant, it never bypasses the isLoggable checks.
     */
    private static final boolean DEBUG_ALL = false;
    /**
     * Non-final but never changed here, so the reflective path is always the one taken.
     */
    private static boolean USE_REFLECT = true;

    public static void v(String tag, String msg) {
        // isLoggable defaults to INFO, so verbose and debug lines appear only after the log level
        // for one of the two tags is lowered.
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.VERBOSE) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.VERBOSE)) {
            if (USE_REFLECT) {
                try {
                    // For example, tag "AutoRunReceiver" with message "x" prints "AutoRunReceiver:
                    // x" under "AutoRun".
                    logv.invoke(null, TAG, tag + ": " + msg);
                } catch (Exception e) {
                    Log.w(TAG, "call log.v failed.", e);
                }
            } else {
                Log.v(TAG, tag + ": " + msg);
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.VERBOSE) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.VERBOSE)) {
            if (USE_REFLECT) {
                try {
                    logvt.invoke(null, TAG, tag + ": " + msg, tr);
                } catch (Exception e) {
                    Log.w(TAG, "call log.v with Throwable failed.", e);
                }
            } else {
                Log.v(TAG, tag + ": " + msg, tr);
            }
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.DEBUG) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.DEBUG)) {
            if (USE_REFLECT) {
                try {
                    logd.invoke(null, TAG, tag + ": " + msg);
                } catch (Exception e) {
                    Log.w(TAG, "call log.d failed.", e);
                }
            } else {
                Log.d(TAG, tag + ": " + msg);
            }
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.DEBUG) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.DEBUG)) {
            if (USE_REFLECT) {
                try {
                    logdt.invoke(null, TAG, tag + ": " + msg, tr);
                } catch (Exception e) {
                    Log.w(TAG, "call log.d with Throwable failed.", e);
                }
            } else {
                Log.d(TAG, tag + ": " + msg, tr);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.INFO) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.INFO)) {
            if (USE_REFLECT) {
                try {
                    logi.invoke(null, TAG, tag + ": " + msg);
                } catch (Exception e) {
                    Log.w(TAG, "call log.i failed.", e);
                }
            } else {
                Log.i(TAG, tag + ": " + msg);
            }
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.INFO) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.INFO)) {
            if (USE_REFLECT) {
                try {
                    logit.invoke(null, TAG, tag + ": " + msg, tr);
                } catch (Exception e) {
                    Log.w(TAG, "call log.i with Throwable failed.", e);
                }
            } else {
                Log.i(TAG, tag + ": " + msg, tr);
            }
        }
    }

    /**
     * Warn ignores both DEBUG_ALL and reflection. The fallback warnings in the other methods call
     * Log.w with no isLoggable gate.
     */
    public static void w(String tag, String msg) {
        if (Log.isLoggable(TAG, Log.WARN) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.WARN)) {
            Log.w(TAG, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (Log.isLoggable(TAG, Log.WARN) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.WARN)) {
            Log.w(TAG, tag + ": " + msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.ERROR) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.ERROR)) {
            if (USE_REFLECT) {
                try {
                    loge.invoke(null, TAG, tag + ": " + msg);
                } catch (Exception e) {
                    Log.w(TAG, "call log.e failed.", e);
                }
            } else {
                Log.e(TAG, tag + ": " + msg);
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG_ALL || Log.isLoggable(TAG, Log.ERROR) || Log.isLoggable(TAG_ZUI_SAFECENTER, Log.ERROR)) {
            if (USE_REFLECT) {
                try {
                    loget.invoke(null, TAG, tag + ": " + msg, tr);
                } catch (Exception e) {
                    Log.w(TAG, "call log.e with Throwable failed.", e);
                }
            } else {
                Log.e(TAG, tag + ": " + msg, tr);
            }
        }
    }

    /**
     * Filled by the static block below, which Java runs when the class is initialised, before any
     * method above can be called.
     */
    private static Method logv;
    private static Method logd;
    private static Method logi;
    private static Method loge;

    private static Method logvt;
    private static Method logdt;
    private static Method logit;
    private static Method loget;

    static {
        // All eight lookups share one try, so a failure leaves that field and every later one null
        // while the earlier ones stay usable.
        try {
            logv = Log.class.getMethod("v", String.class, String.class);
            logd = Log.class.getMethod("d", String.class, String.class);
            logi = Log.class.getMethod("i", String.class, String.class);
            loge = Log.class.getMethod("e", String.class, String.class);
            logvt = Log.class.getMethod("v", String.class, String.class, Throwable.class);
            logdt = Log.class.getMethod("d", String.class, String.class, Throwable.class);
            logit = Log.class.getMethod("i", String.class, String.class, Throwable.class);
            loget = Log.class.getMethod("e", String.class, String.class, Throwable.class);
            Log.w(TAG, "init log method success.");
        } catch (Exception e) {
            Log.w(TAG, "init log method error! Please check!!!", e);
        }
    }
}
