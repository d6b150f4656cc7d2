/*
 * Holds only a log tag, and its private constructor keeps it from being instantiated.
 */
package com.lenovo.safecenter.antivirus.utils;

public class ScanUtils {

    private static final String TAG = "ScanUtils";

    private ScanUtils() {
    }
}
