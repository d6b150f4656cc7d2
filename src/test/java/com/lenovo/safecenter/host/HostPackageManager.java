package com.lenovo.safecenter.host;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's package manager for its one user (0): a per-user query answers what is installed for
 * user 0 and nothing (an empty list, or NameNotFoundException) for any other user, which the phone
 * lacks. freeStorageAndNotify calls its observer back from another thread once done, as the
 * package manager service does; nothing can be freed here, so it succeeds when the bytes asked for
 * are already free.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
    private static boolean owner(int userId) {
        return userId == UserHandle.USER_SYSTEM;
    }

    @Implementation
    protected List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return owner(userId) ? getInstalledPackages(flags) : new ArrayList<>();
    }

    @Implementation
    protected List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return owner(userId) ? getInstalledApplications(flags) : new ArrayList<>();
    }

    @Implementation
    protected List<ResolveInfo> queryBroadcastReceiversAsUser(Intent intent, int flags, int userId) {
        return owner(userId) ? queryBroadcastReceivers(intent, flags) : new ArrayList<>();
    }

    @Implementation
    protected List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        return owner(userId) ? queryIntentActivities(intent, flags) : new ArrayList<>();
    }

    @Implementation
    protected PackageInfo getPackageInfoAsUser(String name, int flags, int userId) throws NameNotFoundException {
        if (!owner(userId)) {
            throw new NameNotFoundException(name);
        }
        return getPackageInfo(name, flags);
    }

    @Implementation
    protected ApplicationInfo getApplicationInfoAsUser(String name, int flags, int userId) throws NameNotFoundException {
        if (!owner(userId)) {
            throw new NameNotFoundException(name);
        }
        return getApplicationInfo(name, flags);
    }

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        freeStorageAndNotify(null, freeStorageSize, observer);
    }

    @Implementation
    @Override
    protected void freeStorageAndNotify(String volumeUuid, long freeStorageSize, IPackageDataObserver observer) {
        if (observer == null) {
            return;
        }
        boolean freed = freeStorageSize <= HostStorageStats.dataDir().getUsableSpace();
        new Thread(() -> {
            try {
                observer.onRemoveCompleted(null, freed);
            } catch (RemoteException e) {
                // the caller is gone
            }
        }, "host-free-storage").start();
    }
}
