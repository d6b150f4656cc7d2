package com.lenovo.safecenter.antivirus;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/** Host part Robolectric lacks: packages of another user; the device has no secure space (user 999), so none. */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowUserPackages extends ShadowApplicationPackageManager {
    @Implementation
    protected List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return userId == 0 ? getInstalledPackages(flags) : new ArrayList<>();
    }
}
