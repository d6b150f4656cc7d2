/*
 * Returns true only when the manufacturer is samsung, in any letter case, and no installed package
 * has its application disabled. The loop checks every package, and an empty package list counts as
 * all enabled.
 */
package com.lenovo.performance.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Iterator;

public class SumsungAppFrozeUtil {
    public static boolean isAppdisabledGone(Context context) {
        PackageManager packageManager = context.getPackageManager();
        boolean allEnableApp = true;
        Iterator it = packageManager.getInstalledPackages(0).iterator();
        while (it.hasNext()) {
            if (!((PackageInfo) it.next()).applicationInfo.enabled) {
                allEnableApp = false;
            }
        }
        return allEnableApp && Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }
}
