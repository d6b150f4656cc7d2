package com.lenovo.safecenter.host;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone's sync manager behind ContentResolver.addStatusChangeListener, which Robolectric lacks:
 * it hands back a handle. No sync status ever changes here.
 */
@Implements(ContentResolver.class)
public class HostSyncStatus extends ShadowContentResolver {
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return new Object();
    }
}
