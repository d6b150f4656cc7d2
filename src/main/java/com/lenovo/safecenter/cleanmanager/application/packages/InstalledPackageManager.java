package com.lenovo.safecenter.cleanmanager.application.packages;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of the packages installed for the current user (the scan uses them to tell caches of
 * installed apps from leftovers of removed ones).
 */
public class InstalledPackageManager {
    private final Context mContext;

    public InstalledPackageManager(Context context) {
        mContext = context;
    }

    /** Package names of getInstalledPackages(flags); an ArrayList, which callers sort in place. */
    public List<String> getInstalledPackagesName(int flags) {
        ArrayList<String> names = new ArrayList<String>();
        for (PackageInfo info : mContext.getPackageManager().getInstalledPackages(flags)) {
            names.add(info.packageName);
        }
        return names;
    }
}
