/*
 * Exposes InstallLocation.isExternal as a static call in this external package.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.diskinfo.InstallLocation;

public class GetInstallLocation {
    public static boolean isExternal(Context context) {
        return InstallLocation.isExternal(context);
    }
}
