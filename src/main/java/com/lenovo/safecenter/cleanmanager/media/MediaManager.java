/*
 * Holds one media size in a static field, shared process-wide through its getter and setter.
 */
package com.lenovo.safecenter.cleanmanager.media;

public class MediaManager {
    private static long mediaSize;

    public static long getMediaSize() {
        return mediaSize;
    }

    public static void setMediaSize(long mediaSize) {
        MediaManager.mediaSize = mediaSize;
    }
}
