package com.lenovo.safecenter.host;

import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The phone's internal volume: findVolumeById("private") answers it, mounted at the data directory, with
 * no fs uuid (so StorageManager.convert gives UUID_DEFAULT); no other volume id is known.
 */
@Implements(StorageManager.class)
public class HostStorageVolumes extends ShadowStorageManager {
    @Implementation
    protected VolumeInfo findVolumeById(String id) {
        if (!VolumeInfo.ID_PRIVATE_INTERNAL.equals(id)) {
            return null;
        }
        VolumeInfo internal = new VolumeInfo(id, VolumeInfo.TYPE_PRIVATE, null, null);
        internal.state = VolumeInfo.STATE_MOUNTED;
        internal.path = Environment.getDataDirectory().getPath();
        return internal;
    }
}
