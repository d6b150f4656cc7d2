package com.lenovo.performance;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and cannot load on
 * SDK 35 (robolectric issue 11520); this one stands in for it: no live wallpaper is set.
 */
@Implements(WallpaperManager.class)
public class NoLiveWallpaperShadow {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
