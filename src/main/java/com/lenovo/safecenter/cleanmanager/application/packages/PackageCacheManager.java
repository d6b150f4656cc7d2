package com.lenovo.safecenter.cleanmanager.application.packages;

/**
 * Holder of the per-package cache sizes shown as cache items.
 */
public class PackageCacheManager {

    /** The cache size of one installed package. */
    public static class PackageCacheInfo {
        public String packageName;
        public long cacheSize;

        public PackageCacheInfo(String packageName, long cacheSize) {
            this.packageName = packageName;
            this.cacheSize = cacheSize;
        }
    }
}
