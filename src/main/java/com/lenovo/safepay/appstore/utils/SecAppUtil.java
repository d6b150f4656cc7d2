/*
 * Package-manager helpers for other users' spaces, plus the bridge to the store cache. install
 * hands an APK path to a settings receiver by broadcast. getInstalledApps, existInMainSpace and
 * getAppName query packages. updateStoreAppsCache and getStoreSecApps move the store list into and
 * out of StoreAppsCache, which AppStoreUtil then compares against installed apps.
 */
package com.lenovo.safepay.appstore.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.lenovo.safepay.appstore.cache.StoreAppsCache;
import com.lenovo.safepay.appstore.model.AppListJsonInfo;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SecAppUtil {
    private static final boolean DEBUG = true;
    private static final String TAG = SecAppUtil.class.getSimpleName();

    private final static String ACTION_INSTALL = "com.android.settings.core.install";
    private final static String ACTION_INSTALL_RECEIVER = "com.android.settings.core.AutoInstallReceiver";
    private final static String PACKAGE_NAME_SETTINGS = "com.android.settings";
    private final static String PERMISSION_SILENT_INSTALL = "android.settings.core.SYSTEM_INSTALL";
    private final static String EXTRA_PACKAGE_NAME = "installPackageName";
    private final static String EXTRA_PATH = "filePath";

    /**
     * Posts the request onto handler, so the broadcast is sent on that handler's thread after this
     * call returns. The intent is explicit to the settings receiver and carries the package name
     * and file path as extras. It also reaches packages in the stopped state, and only a receiver
     * holding PERMISSION_SILENT_INSTALL gets it. No result comes back to the caller.
     */
    public static void install(final Context mContext, Handler handler, final String pkgName, final String path) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(ACTION_INSTALL);
                intent.putExtra(EXTRA_PACKAGE_NAME, pkgName);
                intent.putExtra(EXTRA_PATH, path);
                intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intent.setComponent(new ComponentName(PACKAGE_NAME_SETTINGS, ACTION_INSTALL_RECEIVER));
                mContext.sendBroadcast(intent, PERMISSION_SILENT_INSTALL);
            }
        });
    }

    /**
     * Returns the installed packages of userId with system apps removed; a null context gives an
     * empty list. Flags 0 request no extra package data. While DEBUG is on, each kept app also
     * costs one label lookup for logging.
     */
    public static List<PackageInfo> getInstalledApps(Context context, int userId) {
        List<PackageInfo> installedApps = new ArrayList<>();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> allApps = pm.getInstalledPackagesAsUser(0, userId);
            for (PackageInfo pkgInfo : allApps) {
                // Updated system apps keep FLAG_SYSTEM, so they are excluded as well.
                if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    continue;
                } else {
                    if (DEBUG) {
                        String appName = pm.getApplicationLabel(pkgInfo.applicationInfo).toString();
                        LogUtil.d(TAG, "getInstalledApps, appName = " + appName +
                                ", pkgName = " + pkgInfo.packageName +
                                ", versionCode = " + pkgInfo.versionCode);
                    }
                    installedApps.add(pkgInfo);
                }
            }
        }
        return installedApps;
    }

    /**
     * Returns the label of pkgname as installed for user 0. Returns null when either input is
     * empty or the package is absent there.
     */
    public static String existInMainSpace(Context context, String pkgname) {
        if (context == null || TextUtils.isEmpty(pkgname)) {
            LogUtil.e(TAG, "existInMainSpace, context = " + context + ", pkgName = " + pkgname);
            return null;
        }

        PackageInfo packageInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            // user 0 is the main space owner
            packageInfo = pm.getPackageInfoAsUser(pkgname, 0, 0);
            LogUtil.d(TAG, "inMain getPkgName=" + packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        } else {
            return pm.getApplicationLabel(packageInfo.applicationInfo).toString();
        }
    }

    /**
     * Looks the package up for the user this process runs as; any failure, including an unknown
     * name, is printed and gives null.
     */
    public static String getAppName(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            return pm.getApplicationLabel(appInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Divides by 1024 twice and keeps two decimals, so 1572864 gives "1.50MB"; the default locale
     * is used, so some locales print a comma.
     */
    public static String byte2MB(int size) {
        float value = (float) size / 1024 / 1024;

        return String.format("%.2fMB", value);
    }

    /**
     * Copies each app in the response's data list into a StoreAppInfo and passes the whole list to
     * StoreAppsCache.update, returning its result. A null response returns false and leaves the
     * cache untouched.
     */
    public static boolean updateStoreAppsCache(AppListJsonInfo mAppListInfo) {
        if (mAppListInfo != null) {
            List<StoreAppsCache.StoreAppInfo> appsToUpdate = new ArrayList<>();

            List<AppListJsonInfo.AppListDataJson.AppJsonInfo> appInfoList =
                    mAppListInfo.getData().getDatalist();
            for (AppListJsonInfo.AppListDataJson.AppJsonInfo info : appInfoList) {
                StoreAppsCache.StoreAppInfo appInfo = new StoreAppsCache.StoreAppInfo();
                appInfo.setPkgName(info.getPackageName());
                appInfo.setVersionCode(info.getVersioncode());
                appInfo.setVersionName(info.getVersion());
                appInfo.setAppName(info.getName());
                appInfo.setIconAddr(info.getIconAddr());
                appInfo.setShortDesc(info.getShortDesc());
                appInfo.setUpdateDesc(info.getUpdateDesc());
                appInfo.setSize(info.getSize());
                appInfo.setDownloadCount(info.getDownloadCount());

                appsToUpdate.add(appInfo);
            }

            return StoreAppsCache.getInstance().update(appsToUpdate);
        }

        return false;
    }

    /**
     * Returns whatever the cache currently holds; AppStoreUtil treats an empty result as having no
     * catalogue.
     */
    public static List<StoreAppsCache.StoreAppInfo> getStoreSecApps() {
        return StoreAppsCache.getInstance().query();
    }
}
