/*
 * Small package lookups on the PackageManager. Each one turns a lookup failure into a fallback
 * value (0, false or an empty label) instead of throwing.
 */
package com.lenovo.powercenter.gpuprofile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * Returns this app's own versionCode, or 0 when the lookup of its own package fails.
     */
    public static int getCurrentVersion(Context context) {
        int ret = 0;
        try {
            ret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean ret = false;
        try {
            pm.getApplicationInfo(packageName, 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Any exception, not just a missing package, leaves the label as the empty string.
     */
    public static String loadLabel(PackageManager pm, String packageName) {
        String label = "";
        try {
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            label = pm.getApplicationLabel(app).toString();

        } catch (Exception e) {

        }
        return label;
    }
}
