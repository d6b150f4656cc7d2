/*
 * Public entry point for GPU profiles. It lists, reads, saves and deletes per-package profile
 * files through ProfileIOUtils, and after a change it passes the file path to native code through
 * nativeSaveProfile, nativeDeleteProfile or nativeSyncProfiles. A native call counts as success
 * only when it returns 0. Saving reads the current profile, merges the new entries into it with
 * ProfileUtils and writes it back before the native save.
 */
package com.lenovo.powercenter.gpuprofile;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileManager {

    /**
     * Calling these before the library that defines them is loaded throws UnsatisfiedLinkError.
     */
    private static native int nativeSaveProfile(String path);
    private static native int nativeSyncProfiles(String path);
    private static native int nativeDeleteProfile(String path);

    private static final String LOG_TAG = "ProfileManager";
    private static final int NATIVE_SUCCESS = 0;
    private static final int NATIVE_FAILURE = -1;

    private static boolean kOverrideOnSync = false;
    private static boolean kAllowUninstalledApps = false;

    public static boolean doesExist(Context c, String packageName) {
        return ProfileIOUtils.doesExist(c, packageName, false);
    }

    public static boolean isPrePackaged(Context c, String packageName) {
        return ProfileIOUtils.doesExist(c, packageName, true);
    }

    /**
     * Returns "package;label" strings, one for each "-gpu" file in the data directory. While
     * kAllowUninstalledApps is false, packages that are not installed are left out. A failed label
     * lookup gives a string like "com.a;".
     */
    public static List<String> getProfiles(Context c) {
        List<String> ret = new ArrayList<String>();
        PackageManager pm = c.getPackageManager();

        try {
            File[] files = ProfileIOUtils.getProfiles(c);
            if (files != null) {
                for (File file : files) {
                    String packageName = ProfileIOUtils.getPackageName(file.getName());
                    if (kAllowUninstalledApps || AppUtils.isPackageInstalled(c, packageName)) {
                        ret.add(packageName + ";" + AppUtils.loadLabel(pm, packageName));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static List<HashMap<String, String>> getProfile(Context c, String packageName) {
        InputStream is = null;
        try {
            is = ProfileIOUtils.getInputStream(c, packageName);
            return ProfileUtils.getEntries(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs in this order: delete the writable file, tell native code it is gone, copy the packed
     * profile back, then register that path again. The result reflects only the final native save.
     */
    public static boolean deleteProfile(Context c, String packageName) {
        IOUtils.deleteFile(ProfileIOUtils.getPath(c, packageName));
        ProfileManager.nativeDeleteProfile(ProfileIOUtils.getPath(c, packageName));
        ProfileIOUtils.restoreProfile(c, packageName);

        return ProfileManager.nativeSaveProfile(ProfileIOUtils.getPath(c, packageName)) == NATIVE_SUCCESS;
    }

    public static boolean saveProfile(Context c, String packageName, List<HashMap<String, String>> entries) {
        boolean ret = false;

        for (HashMap<String, String> entry : entries) {
            LogUtil.d(LOG_TAG, "---------------------start, " + packageName);
            for (Map.Entry<String, String> entry1 : entry.entrySet()) {
                LogUtil.d(LOG_TAG, "Key = " + entry1.getKey() + ", Value = " + entry1.getValue());
            }
        }

        LogUtil.d(LOG_TAG, "---------------------end, " + packageName);
        // Any IOException from the read, merge or write makes the method return false, and the
        // native save is skipped.
        try {
            Object list = ProfileUtils.readProfile(c, packageName);
            list = ProfileUtils.merge(list, entries);
            ProfileUtils.writeProfile(c, packageName, list);

            ret = ProfileManager.nativeSaveProfile(ProfileIOUtils.getPath(c, packageName)) == NATIVE_SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public static boolean syncProfiles(Context c) {
        // A null package gives the path of the profiles folder, so native code syncs the whole
        // directory.
        return ProfileManager.nativeSyncProfiles(ProfileIOUtils.getPath(c, null)) == NATIVE_SUCCESS;
    }
}
