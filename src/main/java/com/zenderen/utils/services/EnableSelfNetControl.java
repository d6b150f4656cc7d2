/*
 * Decides whether this app's network use should be blocked by combining three checks in
 * isNetDisabled: whether the APK is installed under a /system/ path, a per-user Settings.System
 * flag, and the persist.backgrounddata.enable system property. That property is read through
 * reflection on android.os.SystemProperties, whose Method handles are resolved once in the static
 * initializer and then used by get(String, String). The install-location answer is cached in two
 * static fields after the first lookup. Callers share one instance obtained from get().
 */
package com.zenderen.utils.services;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.cons.PrebuiltVersion;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class EnableSelfNetControl {
    private static final String TAG = "EnableSelfNetControl";
    /**
     * Settings.System key: any nonzero int means the user allowed network use, while 0 or a
     * missing entry means not.
     */
    public static final String USER_ENABLE_ZENDEREN_USER_NET = "userEnableZenderenUseNet";
    /**
     * Filled by the static initializer; stays null if SystemProperties cannot be loaded.
     */
    private static Method sysPropGet;
    private static Method sysPropSet;

    static {
        try {
            // Looked up by name because SystemProperties is not a public SDK class; a
            // ClassNotFoundException is only logged.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method[] methods = c.getMethods();
            for (Method m : methods) {
                String name = m.getName();
                // get is matched by name and two parameters; set by name alone, so the last
                // overload named set is kept.
                // get(String, String) below invokes it with two strings.
                if (name.equals("get") && m.getParameterTypes().length == 2) {
                    sysPropGet = m;
                } else if (name.equals("set")) {
                    sysPropSet = m;
                }
            }
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the property value, or def when the invocation throws one of the three reflective
     * exceptions caught below.
     */
    private static String get(String key, String def) {
        try {
            return (String) sysPropGet.invoke(null, key, def);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (IllegalAccessException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (InvocationTargetException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return def;
    }

    private static EnableSelfNetControl enableNetControl;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static EnableSelfNetControl get() {
        if (enableNetControl == null) {
            enableNetControl = new EnableSelfNetControl();
        }
        return enableNetControl;
    }

    private EnableSelfNetControl() {

    }

    /**
     * Returns true only when all three hold: the APK is under /system/, the user flag is 0, and
     * the background-data property is not "true". For example, an APK under /data/app returns
     * false at once, without reading settings or properties.
     */
    public boolean isNetDisabled(Context context) {
        if (!isAPKForBU(context)) {
            LogUtil.d(TAG, "disableNet=false");
            return false;
        }

        if (isNetEnabledByUser(context)) {
            LogUtil.d(TAG, "disableNet=false");
            return false;
        } else {
            if (isBGDataEnable(context)) {
                LogUtil.d(TAG, "disableNet=false");
                return false;
            }
            LogUtil.d(TAG, "disableNet=true");
            return true;
        }
    }

    public boolean isNetEnabledByUser(Context context) {
        // A missing key yields the default 0, so a device where the flag was never written reads
        // as not enabled.
        int enableByUser = Settings.System.getInt(context.getContentResolver(),
                USER_ENABLE_ZENDEREN_USER_NET, 0);
        if (enableByUser == 0) {
            LogUtil.d(TAG, USER_ENABLE_ZENDEREN_USER_NET + "=false");
            return false;
        } else {
            LogUtil.d(TAG, USER_ENABLE_ZENDEREN_USER_NET + "=true");
            return true;
        }
    }

    /**
     * b is stored exactly as given, but only the value 1 also turns on analytics tracking; 0 or
     * any other value leaves tracking as it was.
     */
    public void setEnableNetByUser(Context context, int b) {
        Settings.System.putInt(context.getContentResolver(),
                USER_ENABLE_ZENDEREN_USER_NET, b);
        if (b == 1) {
            ZenderenAnalyticsTracker.setEnable(true);
        }
    }

    /**
     * Guard for the cached answer in sIsAPKForBU, so the package-manager lookup runs at most once
     * per process.
     */
    private static boolean sIsAPKForBuInit = false;
    private static boolean sIsAPKForBU = true;

    // The APK counts as a BU build when it is installed under /system/; the result is cached.
    private static boolean isAPKForBU(Context context) {
        if (sIsAPKForBuInit) {
            LogUtil.d(TAG, "isAPKForBU = " + sIsAPKForBU);
            return sIsAPKForBU;
        }
        try {
            PackageManager pkgMg = context.getPackageManager();
            String pkgName = context.getPackageName();
            String apkPath = pkgMg.getApplicationInfo(pkgName, 0).publicSourceDir;
            LogUtil.d(TAG, "apkPath=" + apkPath);
            if (apkPath.contains("/system/")) {
                sIsAPKForBU = true;
            } else {
                sIsAPKForBU = false;
            }
        } catch (Exception e) {
            // Any failure, such as an unknown package or a null source path, counts as not under
            // /system/, and that answer is cached too.
            sIsAPKForBU = false;
            LogUtil.e(TAG, e.getMessage(), e);
        }
        LogUtil.d(TAG, "isAPKForBU = " + sIsAPKForBU);
        sIsAPKForBuInit = true;
        return sIsAPKForBU;
    }

    private boolean isBGDataEnable(Context context) {
        // Normally an unset property reads as "false"; for store releases it is read again with
        // default "true", so there an unset property counts as enabled.
        String result = get("persist.backgrounddata.enable", "false");
        if(PrebuiltVersion.isStoreRelease(context)){
            result =  get("persist.backgrounddata.enable", "true");
        }
        LogUtil.d(TAG, "persist.backgrounddata.enable=true");

        // Only the exact lowercase string "true" enables; "TRUE" or "1" count as disabled.
        if (!TextUtils.isEmpty(result) && result.equals("true")) {
            LogUtil.d(TAG, "persist.backgrounddata.enable=true");
            return true;
        } else {
            LogUtil.d(TAG, "persist.backgrounddata.enable=false");
            return false;
        }
    }
}
