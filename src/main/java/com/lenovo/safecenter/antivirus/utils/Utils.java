package com.lenovo.safecenter.antivirus.utils;

import android.content.Context;

/** Network check used by the scan screens and the home part; the logic stands in VirusUtils. */
public class Utils {
    public static boolean isNetworkAvailable(Context context) {
        return VirusUtils.isNetworkAvailable(context);
    }
}
