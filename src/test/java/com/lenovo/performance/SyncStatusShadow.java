package com.lenovo.performance;

import android.content.ContentResolver;
import android.content.SyncStatusObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric has no sync-status service behind ContentResolver.addStatusChangeListener; this
 * hands back a handle, as the platform does. No sync status ever changes here.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver {
    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        return new Object();
    }
}
