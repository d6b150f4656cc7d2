package com.lenovo.safecenter.host;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's wallpaper manager with a still wallpaper: no live wallpaper is set. It stands in for
 * Robolectric 4.18.1's own WallpaperManager shadow, which names an SDK 36 class and cannot load on
 * SDK 35 (robolectric issue 11520).
 */
@Implements(WallpaperManager.class)
public class HostWallpaper {
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
