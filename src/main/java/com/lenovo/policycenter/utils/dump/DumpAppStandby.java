/*
 * Sets and queries a package's app-standby (inactive) state by calling UsageStatsManager's
 * setAppInactive and isAppInactive through reflection.
 */
package com.lenovo.policycenter.utils.dump;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class DumpAppStandby {
    // 设置后台待机模式
    public static boolean setAppStandbyMode(Context context, String packageName, boolean cancelApp) {
        String value = cancelApp ? "true" : "false";
        UsageStatsManager usageStatsManager = (UsageStatsManager)
                context.getSystemService(Context.USAGE_STATS_SERVICE);
        // cancelApp is passed straight through as the inactive flag, so true marks the package
        // inactive. Any reflection or invocation failure prints the stack trace and returns false;
        // otherwise the method logs the package name directly followed by "true" or "false" and
        // returns true.
        try {
            Class usageStatsManagerClz = usageStatsManager.getClass();
            Method method = usageStatsManagerClz.getMethod("setAppInactive", String.class,
                    boolean.class);
            if (method != null) {
                method.invoke(usageStatsManager, packageName, cancelApp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d("AppStandby", "set Appstandby:" + packageName + value);
        return true;
    }

    // true 已经进入待机模式
    public static boolean getAppStandbyMode(Context context, String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager)
                context.getSystemService(Context.USAGE_STATS_SERVICE);
        // Returns false when the call fails or yields anything but a Boolean, so false does not
        // tell an active package from a failed query.
        try {
            Class usageStatsManagerClz = usageStatsManager.getClass();
            Method method = usageStatsManagerClz.getMethod("isAppInactive", String.class);
            if (method != null) {
                Object o = method.invoke(usageStatsManager, packageName);
                if (o != null && o instanceof Boolean) {
                    return (Boolean) o;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AppStandby", "AppStandby mode enabled?" + packageName);
        return false;
    }
}
