/*
 * Singleton that answers package questions through the platform package manager: first-boot and
 * upgrade state, whether an app carries a system flag, and whether an app belongs in the
 * permission list. getInstance keeps the application context of the first caller. isShowPerList
 * builds on isSystemApp, and every query reports false on failure instead of throwing.
 */
package com.android.permissioncontroller.permission.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

public class PackageUtil {
    private static final String TAG = "PackageUtils";
    public static String[] PERMMISSION_APP_LIST;

    private static PackageUtil mInstance;

    /**
     * Looked up from the service registry on the first isFirstBoot call and reused afterwards.
     */
    IPackageManager mIpm;
    private PackageManager mPackageManager = null;
    private Context mContext;
    private PackageUtil(Context ctx) {
        mContext = ctx;
    }

    /**
     * The first caller's context is kept; context arguments passed to later calls are ignored.
     */
    public static synchronized PackageUtil getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (PackageUtil.class) {
                if (mInstance == null) {
                    mInstance = new PackageUtil(ctx.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public boolean isFirstBoot() {
        boolean isFirstBoot = false;

        // Any failure, including a missing package service, is printed and reported as false.
        try {
            if (mIpm == null) {
                mIpm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            }
            isFirstBoot = mIpm.isFirstBoot();
            LogUtil.w(TAG, "isFirstBoot : " + isFirstBoot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFirstBoot;
    }

    public boolean isUpgrade() {
        boolean isUpgrade = false;

        try {
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }
            // Sets and reports isUpgrade only when a package manager was obtained; otherwise false
            // is returned.
            if(mPackageManager != null) {
                isUpgrade = mPackageManager.isUpgrade();
            }
            LogUtil.w(TAG, "isUpgrade : " + isUpgrade);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUpgrade;
    }

    /**
     * Reports false for an unknown package, a null PackageInfo or any other lookup error.
     */
    public boolean isSystemApp(String packageName) {
        final PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
            if (pi == null) {
                LogUtil.e(TAG, "PackageInfo for " + packageName + " is null.");
                return false;
            }
            return isSystemApp(pi.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, packageName + " not exist.");
        } catch (Exception e) {
            LogUtil.e(TAG, "getPackageInfo failed.", e);
        }
        return false;
    }

    /**
     * Updated system apps count as system apps too.
     */
    private boolean isSystemApp(ApplicationInfo ai) {
        return ai != null &&
                (((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || ((ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0));
    }

    /**
     * Non-system apps are listed; of system apps only the two browser packages named below are,
     * and the dreams package is always excluded. Example: an unknown package fails lookup, counts
     * as non-system and returns true.
     */
    public boolean isShowPerList(String pkg) {
        // The lookup runs before the exclusion check, so it happens even for the excluded package.
        boolean isSystem = isSystemApp(pkg);
        if(TextUtils.equals(pkg,"com.android.dreams.basic")){
            return false;
        }
        if(!isSystem || TextUtils.equals(pkg, "com.syteza.browser") || TextUtils.equals(pkg,"com.lenovo.browser.hd")) {
            return true;
        }else {
            return false;
        }
    }
}
