package com.lenovo.safecenter.host;

import android.app.usage.StorageStatsManager;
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
 * file system that holds the app's data dir, read when asked.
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
}
