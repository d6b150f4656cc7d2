/*
 * Stores whether the install location is external as an int preference, where 2 means external and
 * 1 means internal. A missing key reads as 1, and any stored value other than 2 reads as not
 * external.
 */
package com.lenovo.safecenter.cleanmanager.diskinfo;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;

public class InstallLocation {

	public static boolean isExternal(Context ctx) {
		int isInstall = LenovoSharePrefsUtils.getInt(ctx,
				"cleanmgr_install_location", 1);
		return isInstall == 2;
	}

	public static void setInstallLocation(Context ctx, boolean isExternal) {
		if (isExternal) {
			LenovoSharePrefsUtils.putInt(ctx, "cleanmgr_install_location", 2);
		} else {
			LenovoSharePrefsUtils.putInt(ctx, "cleanmgr_install_location", 1);
		}
	}
}
