package com.lenovo.safecenter.cleanmanager.imagebrowser.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, sized as a share of the app's memory class.
 */
public class ImageCache {

    /** Settings of a cache: its name and the share of memory it may use. */
    public static class ImageCacheParams {
        final String uniqueName;
        int memCacheSize;
        private final int memoryClassBytes;

        public ImageCacheParams(Context context, String uniqueName) {
            this.uniqueName = uniqueName;
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            memoryClassBytes = (am != null ? am.getMemoryClass() : 16) * 1024 * 1024;
            memCacheSize = memoryClassBytes / 8;
        }

        /** Share of the memory class, between 0.01 and 0.8. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
            }
            memCacheSize = Math.round(percent * memoryClassBytes);
        }
    }

    private final LruCache<String, Bitmap> mMemoryCache;

    ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    Bitmap get(String key) {
        return mMemoryCache.get(key);
    }

    void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    void clear() {
        mMemoryCache.evictAll();
    }
}
