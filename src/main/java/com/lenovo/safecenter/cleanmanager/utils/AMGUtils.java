/*
 * Lists installed third-party packages. An app counts as third-party when its flags mark it
 * neither as a system app nor as an updated system app.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AMGUtils {
	/**
	 * Returns the names of installed third-party packages that are not in pkgs, and a null pkgs
	 * excludes nothing. The exclusion test runs a linear indexOf for each package, and the method
	 * is synchronized on the class, so concurrent calls run one at a time.
	 */
	public synchronized static List<String> getApps(Context context,
			PackageManager packageManager, List<String> pkgs) {
		if (pkgs == null) {
			pkgs = new ArrayList<String>();
		}

		List<String> installApps = new ArrayList<String>();
		List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packageInfos) {
			if (pkgs.indexOf(packageInfo.packageName) == -1
					&& isThirdApp(packageInfo.applicationInfo)) {
				installApps.add(packageInfo.packageName);
			}
		}
		return installApps;
	}

	public static boolean isThirdApp(android.content.pm.ApplicationInfo appInfo) {
		if (isSystemApp(appInfo)) {
			return false;
		}
		if (isSystemUpdateApp(appInfo)) {
			return false;
		}
		return true;
	}

	public static boolean isSystemApp(android.content.pm.ApplicationInfo appInfo) {
		return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static boolean isSystemUpdateApp(
			android.content.pm.ApplicationInfo appInfo) {
		return (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}
}
