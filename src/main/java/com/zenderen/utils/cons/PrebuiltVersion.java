/*
 * Reports how the app was built by reading meta-data from its own manifest. Every isXxxPrebuilt
 * check goes through isRequiredVersion, which reads the "prebuilt" entry once and caches it in a
 * static field, so later checks compare against the cache. isBUPrebuilt and isLitePrebuilt OR
 * several of those checks together. isStoreRelease and isCmccNotNetWorkVersion bypass the cache
 * and read the manifest on each call, and each has its own answer when meta-data is missing or the
 * lookup fails.
 */
package com.zenderen.utils.cons;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

public final class PrebuiltVersion {
    private static final String META_KEY = "prebuilt";
    /**
     * Holds the cached prebuilt value. It stays null while the entry is missing, so each call then
     * re-reads the manifest.
     */
    private static String sPrebuilt;

    /**
     * Accepted values of the prebuilt entry, matched by exact, case-sensitive equality.
     */
    private static class Version {
        static final String THIRD_PARTY = "third";
        static final String EVDO = "evdo";
        static final String LIGHT = "light";
        static final String FULL = "full";
        static final String MOTO = "moto";
    }

    private static final String TAG = "PrebuiltVersion";

    public static boolean is3rdPartyPrebuilt(Context context) {
        return isRequiredVersion(context, Version.THIRD_PARTY);
    }

    public static boolean isEvdoPrebuilt(Context context) {
        return isRequiredVersion(context, Version.EVDO);
    }

    public static boolean isLightPrebuilt(Context context) {
        return isRequiredVersion(context, Version.LIGHT);
    }

    public static boolean isFullPrebuilt(Context context) {
        return isRequiredVersion(context, Version.FULL);
    }

    public static boolean isMotoPrebuilt(Context context) {
        return isRequiredVersion(context, Version.MOTO);
    }

    public static boolean isBUPrebuilt(Context context) {
        return isRequiredVersion(context, Version.EVDO)
                || isRequiredVersion(context, Version.LIGHT)
                || isRequiredVersion(context, Version.FULL)
                || isRequiredVersion(context, Version.MOTO);
    }

    /**
     * Same as isBUPrebuilt without the full variant: a cached value of full gives true there but
     * false here.
     */
    public static boolean isLitePrebuilt(Context context) {
        return isRequiredVersion(context, Version.EVDO)
                || isRequiredVersion(context, Version.LIGHT)
                || isRequiredVersion(context, Version.MOTO);
    }


    public static boolean isStoreRelease(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm != null ? pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA) : null;
            // Missing meta-data counts as a store release, and so does any exception below. Only
            // the presence of the prebuilt key, whatever its value, gives false.
            if (info == null || info.metaData == null) {
                return true;
            }
            return !info.metaData.containsKey(META_KEY);
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Synchronized on the class so that reading and filling sPrebuilt happen under one lock. Once
     * a non-empty value is cached, the manifest is not read again by this method for the life of
     * the process.
     */
    private static synchronized boolean isRequiredVersion(Context context, String version) {
        if (context == null || TextUtils.isEmpty(version)) {
            return false;
        }
        // With prebuilt=light in the manifest, the first isLitePrebuilt call tests evdo, which
        // reads and caches light and returns false. The next test, for light, hits the cache and
        // returns true.
        if (!TextUtils.isEmpty(sPrebuilt)) {
            return sPrebuilt.equals(version);
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info == null || info.metaData == null) {
                return false;
            }
            // getString gives null if the key is missing or holds a non-string value, which leaves
            // the cache empty.
            sPrebuilt = info.metaData.getString(META_KEY);
            return version.equals(sPrebuilt);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            // Clearing the cache on failure lets the next call try the manifest again.
            sPrebuilt = null;
            return false;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            sPrebuilt = null;
            return false;
        }
    }

    /**
     * Unlike isStoreRelease, missing meta-data gives false here while a failed lookup gives true.
     * Otherwise the answer is whether a fixed key is declared, whatever its value.
     */
    public static boolean isCmccNotNetWorkVersion(Context context) {
        boolean bChina = true;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm != null ? pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA) : null;
            if (info == null || info.metaData == null) {
                bChina = false;
            } else {
                bChina = info.metaData.containsKey("CMCC_NOT_NETWORK");
            }
        } catch (Exception e) {
            bChina = true;
        }
        return bChina;

    }

    private PrebuiltVersion() {
    }
}
