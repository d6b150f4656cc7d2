package com.lenovo.safecenter.host;

import android.app.ApplicationPackageManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;

/**
 * The phone's package manager for its owner (0) and the users the vendor OS adds (the secure space,
 * 999, whose packages its Settings service installs and removes, in {@link #newUser}): a per-user
 * query of installed packages or package/application info answers that user's packages; the other
 * per-user queries answer user 0's and nothing for any other user. Package/application info asked
 * with MATCH_UNINSTALLED_PACKAGES also answers a package that only another user has, and a null
 * name is not found. An APK archive asked for
 * GET_SIGNATURES carries the certificate of its signature block (META-INF/*.RSA|DSA|EC), and an
 * unsigned one isn't parsed; the platform's own permissions (the framework manifest's) have their
 * info. freeStorageAndNotify calls its observer back from another thread once done, as the
 * package manager service does; nothing can be freed here, so it succeeds when the bytes asked for
 * are already free. Every package sits on the internal volume: its application info carries that
 * volume's storage UUID (UUID_DEFAULT).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class HostPackageManager extends ShadowApplicationPackageManager {
    private static final Map<Integer, Map<String, PackageInfo>> USERS = new ConcurrentHashMap<>();
    private static Map<String, PermissionInfo> platformPermissions;

    private static boolean owner(int userId) {
        return userId == UserHandle.USER_SYSTEM;
    }

    /** A new, empty package table for the given user (the host's start makes the secure space's). */
    public static Map<String, PackageInfo> newUser(int userId) {
        Map<String, PackageInfo> packages = new ConcurrentHashMap<>();
        USERS.put(userId, packages);
        return packages;
    }

    private static PackageInfo of(String name, int userId) throws NameNotFoundException {
        PackageInfo info = name == null ? null : USERS.getOrDefault(userId, new HashMap<>()).get(name);
        if (info == null) {
            throw new NameNotFoundException(name);
        }
        return info;
    }

    /** Another user's package, which the owner asking with MATCH_UNINSTALLED_PACKAGES knows; else the owner's answer. */
    private static PackageInfo known(String name, int flags, NameNotFoundException owners) throws NameNotFoundException {
        PackageInfo info = name == null || (flags & PackageManager.MATCH_UNINSTALLED_PACKAGES) == 0 ? null
                : USERS.values().stream().map(user -> user.get(name)).filter(p -> p != null).findFirst().orElse(null);
        if (info == null) {
            throw owners;
        }
        return info;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String name, int flags) throws NameNotFoundException {
        PackageInfo info;
        try {
            info = super.getPackageInfo(name, flags);
        } catch (NameNotFoundException e) {
            info = known(name, flags, e);
        }
        if (info.applicationInfo != null && info.applicationInfo.storageUuid == null) {
            info.applicationInfo.storageUuid = StorageManager.UUID_DEFAULT;
        }
        return info;
    }

    @Implementation
    @Override
    protected ApplicationInfo getApplicationInfo(String name, int flags) throws NameNotFoundException {
        try {
            return super.getApplicationInfo(name, flags);
        } catch (NameNotFoundException e) {
            return known(name, flags, e).applicationInfo;
        }
    }

    @Implementation
    protected List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        return owner(userId) ? getInstalledPackages(flags)
                : new ArrayList<>(USERS.getOrDefault(userId, new HashMap<>()).values());
    }

    @Implementation
    protected List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        return owner(userId) ? getInstalledApplications(flags) : getInstalledPackagesAsUser(flags, userId).stream()
                .map(info -> info.applicationInfo).collect(Collectors.toList());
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
        return owner(userId) ? getPackageInfo(name, flags) : of(name, userId);
    }

    @Implementation
    protected ApplicationInfo getApplicationInfoAsUser(String name, int flags, int userId) throws NameNotFoundException {
        return owner(userId) ? getApplicationInfo(name, flags) : of(name, userId).applicationInfo;
    }

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String path, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        try (ZipFile apk = new ZipFile(path)) {
            for (ZipEntry entry : java.util.Collections.list(apk.entries())) {
                if (entry.getName().matches("META-INF/[^/]+\\.(RSA|DSA|EC)")) {
                    try (InputStream block = apk.getInputStream(entry)) {
                        Certificate signer = CertificateFactory.getInstance("X.509").generateCertificates(block)
                                .iterator().next();
                        info.signatures = new Signature[] {new Signature(signer.getEncoded())};
                        return info;
                    }
                }
            }
        } catch (Exception e) {
            // no readable signature block
        }
        return null;
    }

    @Implementation
    @Override
    protected PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        try {
            return super.getPermissionInfo(name, flags);
        } catch (NameNotFoundException e) {
            PermissionInfo platform = platformPermissions().get(name);
            if (platform == null) {
                throw e;
            }
            return new PermissionInfo(platform);
        }
    }

    /** The permissions the framework's manifest declares, with their group and label. */
    private static synchronized Map<String, PermissionInfo> platformPermissions() {
        if (platformPermissions == null) {
            platformPermissions = new HashMap<>();
            String ns = "http://schemas.android.com/apk/res/android";
            try (XmlResourceParser xml = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml")) {
                while (xml.next() != XmlPullParser.END_DOCUMENT) {
                    if (xml.getEventType() == XmlPullParser.START_TAG && "permission".equals(xml.getName())) {
                        PermissionInfo info = new PermissionInfo();
                        info.name = xml.getAttributeValue(ns, "name");
                        info.packageName = "android";
                        info.group = xml.getAttributeValue(ns, "permissionGroup");
                        int label = xml.getAttributeResourceValue(ns, "label", 0);
                        info.nonLocalizedLabel = label == 0 ? null : Resources.getSystem().getText(label);
                        info.protectionLevel = xml.getAttributeIntValue(ns, "protectionLevel", 0);
                        platformPermissions.put(info.name, info);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("framework manifest unreadable", e);
            }
        }
        return platformPermissions;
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
