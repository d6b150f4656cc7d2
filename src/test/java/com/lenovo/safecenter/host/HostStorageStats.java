package com.lenovo.safecenter.host;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.UserHandle;
import android.os.storage.StorageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The phone's storage stats for its internal volume (UUID_DEFAULT): the total and free bytes of the
 * file system that holds the app's data dir, read when asked; for a package installed for the user on that
 * volume, its APK's bytes (app), the bytes under its data dir (data, the cache among them) and under its
 * cache dir (cache), counted when asked.
 */
@Implements(StorageStatsManager.class)
public class HostStorageStats extends ShadowStorageStatsManager {
    /** The app's data dir on the host's disk. */
    static File dataDir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Implementation
    @Override
    protected long getTotalBytes(UUID storageUuid) throws IOException {
        return StorageManager.UUID_DEFAULT.equals(storageUuid) ? dataDir().getTotalSpace() : super.getTotalBytes(storageUuid);
    }

    @Implementation
    @Override
    protected long getFreeBytes(UUID storageUuid) throws IOException {
        return StorageManager.UUID_DEFAULT.equals(storageUuid) ? dataDir().getUsableSpace() : super.getFreeBytes(storageUuid);
    }

    @Implementation
    @Override
    protected StorageStats queryStatsForPackage(UUID storageUuid, String packageName, UserHandle user)
            throws NameNotFoundException, IOException {
        ApplicationInfo app = null;
        try {
            app = RuntimeEnvironment.getApplication().getPackageManager()
                    .getApplicationInfoAsUser(packageName, 0, user.getIdentifier());
        } catch (NameNotFoundException e) {
            // not installed for that user
        }
        if (app == null || !StorageManager.UUID_DEFAULT.equals(storageUuid) || !storageUuid.equals(app.storageUuid)) {
            return super.queryStatsForPackage(storageUuid, packageName, user);
        }
        StorageStats stats = new StorageStats();
        stats.codeBytes = bytes(new File(app.sourceDir));
        if (app.dataDir != null) { // a package installed here without one has no data
            stats.dataBytes = bytes(new File(app.dataDir));
            stats.cacheBytes = bytes(new File(app.dataDir, "cache"));
        }
        return stats;
    }

    /** The bytes of a file, or of all files under a dir. */
    private static long bytes(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long sum = 0;
        for (File f : files) {
            sum += bytes(f);
        }
        return sum;
    }
}
