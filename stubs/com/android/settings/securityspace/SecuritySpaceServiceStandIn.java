package com.android.settings.securityspace;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;

import java.util.Map;

/**
 * Stand-in for the vendor Settings' secure-space service (com.android.settings.feature.multiplespace.SecuritySpaceService):
 * installs an APK for user 999 into the package table that the OS package manager keeps for that user, and removes a
 * package from it, answering through the listener: (package, true, 0) when done, (path, false, 2) for a file that is no
 * APK, (package, false, 3) for a package already there, (package, false, 0) when removing one that isn't there.
 * As the OS does, an install or removal is broadcast for user 999 (PACKAGE_ADDED / PACKAGE_REMOVED, data package:NAME,
 * EXTRA_UID, EXTRA_USER_HANDLE) to the receivers registered for all users, and an installed package keeps the
 * signatures and permissions of its archive.
 */
public class SecuritySpaceServiceStandIn extends ISecuritySpaceManager.Stub {
    public static final int USER_ID = 999;
    private final Context context;
    private final Map<String, PackageInfo> space;

    /** space: the package manager's table of user 999's packages. */
    public SecuritySpaceServiceStandIn(Context context, Map<String, PackageInfo> space) {
        this.context = context;
        this.space = space;
    }

    @Override
    public void installInSecuritySpace(String path, boolean removeFromNormalSpace, ISecuritySpaceListener listener)
            throws RemoteException {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_SIGNATURES | PackageManager.GET_PERMISSIONS);
        if (info == null) {
            listener.onResult(path, false, 2);
        } else if (space.putIfAbsent(info.packageName, info) != null) {
            listener.onResult(info.packageName, false, 3);
        } else {
            info.applicationInfo.sourceDir = path;
            info.applicationInfo.publicSourceDir = path;
            info.applicationInfo.uid = UserHandle.getUid(USER_ID,
                    Process.FIRST_APPLICATION_UID + (info.packageName.hashCode() & 0xfff));
            broadcast(Intent.ACTION_PACKAGE_ADDED, info);
            listener.onResult(info.packageName, true, 0);
        }
    }

    @Override
    public void uninstall(String packageName, ISecuritySpaceListener listener) throws RemoteException {
        PackageInfo info = space.remove(packageName);
        if (info != null) {
            broadcast(Intent.ACTION_PACKAGE_REMOVED, info);
        }
        listener.onResult(packageName, info != null, 0);
    }

    private void broadcast(String action, PackageInfo info) {
        context.sendBroadcastAsUser(new Intent(action, Uri.fromParts("package", info.packageName, null))
                .putExtra(Intent.EXTRA_UID, info.applicationInfo.uid).putExtra(Intent.EXTRA_USER_HANDLE, USER_ID),
                UserHandle.of(USER_ID));
    }
}
