package com.lenovo.safecenter.host;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's package installer uninstalling for a caller that holds DELETE_PACKAGES (this system
 * app): the package goes with its data (unknown also to MATCH_UNINSTALLED_PACKAGES), ACTION_PACKAGE_REMOVED (data
 * package:NAME, EXTRA_UID, EXTRA_DATA_REMOVED, the user's handle) is broadcast and the
 * status sender gets STATUS_SUCCESS with the package name; a package that isn't installed gets
 * STATUS_FAILURE.
 */
@Implements(PackageInstaller.class)
public class HostPackageInstaller extends ShadowPackageInstaller {
    @Implementation
    @Override
    protected void uninstall(String packageName, IntentSender statusReceiver) {
        super.uninstall(packageName, statusReceiver);
        Context context = RuntimeEnvironment.getApplication();
        int status = PackageInstaller.STATUS_FAILURE;
        try {
            int uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
            shadowOf(context.getPackageManager()).deletePackage(packageName);
            shadowOf(context.getPackageManager()).getDeletedPackages().remove(packageName); // data not kept
            context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", packageName, null))
                    .putExtra(Intent.EXTRA_UID, uid).putExtra(Intent.EXTRA_DATA_REMOVED, true)
                    .putExtra(Intent.EXTRA_USER_HANDLE, 0));
            status = PackageInstaller.STATUS_SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            // nothing to remove
        }
        try {
            statusReceiver.sendIntent(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                    .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, packageName), null, null);
        } catch (Exception e) {
            // on a phone the system sends it: a sender that fails never reaches the caller
        }
    }
}
