/*
 * Static helpers for one-key cleaning built on OneKeyPackageCacheManager. getCacheSize starts a
 * full cache scan and blocks its caller until onFinished or a 15-second wait ends, then returns
 * the summed size and also stores it under clean_last_system_cache_size. clearAllTrash asks
 * PackageManager.freeStorageAndNotify to free as much as the total external storage size. The
 * manager and listener are static fields, so every instance and every call shares them, and each
 * new constructor or getCacheSize call replaces them.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

public class OneKeyScanCache {

    private static OneKeyPackageCacheManager mPackageCacheManager;
    private static OneKeyPackageCacheManager.CacheOptListener mCacheOptListener;
    private static long cacheSize;
    private static final String TAG = "cleanmgr_cache";

    public OneKeyScanCache(Context context) {
        synchronized (this) {
            mPackageCacheManager = new OneKeyPackageCacheManager(context);
        }
    }

    /**
     * Works only after the constructor or getCacheSize has set mPackageCacheManager, and acts on
     * whichever manager was created last.
     */
    public static void cancelScan() {
        LogUtil.d(TAG, "come to cancel scan");
        mPackageCacheManager.stopRetrieve();
    }

    public static void clearAllTrash(Context context) {
        freeStorageAndNotify(context);
    }

    private static void freeStorageAndNotify(Context context) {
        // The free-space target passed to the system is the total external storage size; the
        // observer only logs when the request completes.
        long mDataSize = NewDeviceDisk.getTotalSdcardStorageSize();
        context.getPackageManager().freeStorageAndNotify(mDataSize,new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                LogUtil.d("yhh","onkey healthy clean cache done");
            }
        });
    }

    public static long getCacheSize(final Context context) {
        LogUtil.i(TAG, "mCacheOptListener = " + mCacheOptListener);
        // Resets the static sum, because each call starts a fresh scan and accumulates from 0.
        cacheSize = 0l;
        // A one-slot array lets the anonymous listener set a flag that this method can read.
        final boolean[] finished = new boolean[1];
        mPackageCacheManager = new OneKeyPackageCacheManager(context);
        mCacheOptListener = new OneKeyPackageCacheManager.CacheOptListener() {

            @Override
            public void onRetrievProgressUpdated(OneKeyPackageCacheManager.PackageCacheInfo cacheInfo) {

                cacheSize += cacheInfo.cacheSize;
            }

            @Override
            public void onClearCacheProgressUpdated(String packageName,
                                                    boolean succeeded) {
            }

            @Override
            public void onFinished() {
                // Setting the flag under the listener's monitor before notifyAll means a waiter
                // either sees the flag or is woken by the notify.
                synchronized (mCacheOptListener) {
                    finished[0] = true;
                    mCacheOptListener.notifyAll();


                    LogUtil.d("hu0hu", "OneKeyScanCache getCacheSize onFinished　" + cacheSize);

                    LenovoSharePrefsUtils.putLong(context,
                            "clean_last_system_cache_size", cacheSize);
                }
            }
        };
        // set callback and scan all apps; onFinished() is called when scanning
        // completes
        mPackageCacheManager.startRetrieve(mCacheOptListener);

        // after notifyAll, stop waiting and return cacheSize
        synchronized (mCacheOptListener) {
            // The flag is checked before waiting, which covers the case where the scan finished
            // before this thread took the lock.
            while (true) {
                if (finished[0]) {
                    break;
                }
                try {
                    // if mCacheOptListener(onFinished) has not called within fifteen
                    // seconds, stop waiting
                    mCacheOptListener.wait(15 * 1000);
                } catch (InterruptedException e) {
                    LogUtil.e("cleanmanager_", e.getMessage());
                    // An interrupt starts another full 15-second wait; a normal wake-up or a
                    // timeout leaves the loop.
                    continue;
                }
                break;
            }
        }

        // After a timeout this is the partial sum collected so far.
        return cacheSize;
    }

}
