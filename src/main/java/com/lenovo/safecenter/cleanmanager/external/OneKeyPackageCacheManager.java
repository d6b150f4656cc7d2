/*
 * Gathers the cache size of installed packages through PackageManager.getPackageSizeInfo, which is
 * called by reflection, and reports each result to a CacheOptListener, followed by onFinished. One
 * shared PackageStatsObserver receives every callback and compares the number of returned
 * callbacks with the number of requests it expects. startRetrieve(listener) walks all installed
 * packages in scanCache on a new thread. The overload that takes a package name queries a single
 * package in specific mode. stopRetrieve sets a flag that scanCache checks before each request,
 * and version picks the call signature, which has an extra user id argument from SDK 17 on.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;

import com.lenovo.safecenter.cleanmanager.application.packages.InstalledPackageManager;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class OneKeyPackageCacheManager {

    private final Context mContext;
    private CacheLoader mLoader = null;

    public interface CacheOptListener {

        void onRetrievProgressUpdated(PackageCacheInfo packageCache);

        void onClearCacheProgressUpdated(String packageName, boolean succeeded);

        void onFinished();
    }

    /**
     * This is an inner, non-static class, so the size text is formatted with the outer manager's
     * context.
     */
    public class PackageCacheInfo {
        public final String packageName;
        public final long cacheSize;

        public PackageCacheInfo(String packageName, long cacheSize) {
            this.packageName = packageName;
            this.cacheSize = cacheSize;
        }

        public String getCacheHumanSize() {
            return Formatter.formatFileSize(mContext, cacheSize);
        }

        @Override
        public String toString() {
            return "PackageCacheInfo{" + packageName + ": " + getCacheHumanSize() + "}";
        }
    }

    /**
     * The observer calls this listener without a null check, so it must be set before any request
     * is sent, which both startRetrieve overloads ensure.
     */
    private CacheOptListener mRetrieveListener = null;

    private final PackageStatsObserver mPackageStatsObserver = new PackageStatsObserver();
    private boolean RetriveSpecific = false;
    /**
     * volatile because the flag is written by the caller's thread and read by the scan thread
     * inside scanCache.
     */
    public volatile boolean interrupt = false;
    /**
     * The platform SDK level as an int, parsed in the constructor, for example "19" becomes 19.
     */
    public int version = 0;

    public boolean isRetriveSpecific() {
        return RetriveSpecific;
    }

    /**
     * Receives one callback per requested package. onFinished fires when the returned count
     * reaches the count given to setResultCount, less requests that could not be sent. In
     * specific mode it fires after any single result.
     */
    private class PackageStatsObserver extends IPackageStatsObserver.Stub {

        private int mObserverCount = 0;
        private int mReturnedCount = 0;

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
                throws RemoteException {
            // Every callback counts toward completion, whether it succeeded or not.
            mReturnedCount++;
            if (succeeded) {
                long cacheSize = pStats.cacheSize;
                Message msg = new Message();
                msg.what = 1;

                // From SDK 17 on, a cache of exactly 12288 bytes is ignored just like 0, unless
                // specific mode is on, in which case every result is reported.
                if (version >= 17) {
                    if ((cacheSize > 0 && cacheSize != 12288) || isRetriveSpecific()) {
                        mRetrieveListener.onRetrievProgressUpdated(new PackageCacheInfo(pStats
                                .packageName, cacheSize));
                    }
                } else {
                    if (cacheSize > 0 || isRetriveSpecific()) {
                        mRetrieveListener.onRetrievProgressUpdated(new PackageCacheInfo(pStats
                                .packageName, cacheSize));
                    }
                }
            }
            // With 50 packages requested, onFinished fires on the 50th callback; in specific mode
            // it fires on the first one.
            if (mReturnedCount == mObserverCount || isRetriveSpecific()) {
                mRetrieveListener.onFinished();
            }
        }

        public void setResultCount(int count) {
            mObserverCount = count;
        }

        /**
         * A request that could not be sent lowers the expected total. For example, with 50
         * expected and 49 already returned, one failure makes the total 49, and onFinished fires
         * at once.
         */
        private void onRequestFailed() {
            mObserverCount--;
            if (mReturnedCount == mObserverCount) {
                mRetrieveListener.onFinished();
            }
        }
    }

    /**
     * Lists installed packages off the main thread and sends the size requests from onPostExecute.
     * Failed invocations here are only logged and do not change the expected count.
     */
    private class CacheLoader extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... arg0) {
            Thread.currentThread().setName("CacheLoader");
            InstalledPackageManager installedPackageManager = new InstalledPackageManager(mContext);
            List<String> packageNames = installedPackageManager.getInstalledPackagesName(0);
            return packageNames;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(List<String> packageNames) {
            Class pmCls = PackageManager.class;
            PackageManager pmInstance = mContext.getPackageManager();
            ReflectClass pmReflect = new ReflectClass(pmCls, pmInstance);
            mPackageStatsObserver.setResultCount(packageNames.size());
            for (String packageName : packageNames) {
                if (version < 17) {
                    Method method = pmReflect.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    try {
                        method.invoke(pmInstance, packageName, mPackageStatsObserver);
                    } catch (IllegalAccessException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                    } catch (InvocationTargetException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                    }
                } else {
                    Method method = pmReflect.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                    try {
                        // Android uids are the user id times 100000 plus the app id, so for
                        // example uid 1010123 divided by 100000 gives user 10.
                        method.invoke(pmInstance, packageName, android.os.Process.myUid() / 100000, mPackageStatsObserver);
                    } catch (IllegalArgumentException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                    } catch (IllegalAccessException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                    } catch (InvocationTargetException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                    }
                }
            }
        }
    }


    public OneKeyPackageCacheManager(Context context) {
        mContext = context;
        mLoader = new CacheLoader();
        version = Integer.valueOf(Build.VERSION.SDK);
    }

    /**
     * Sends a single size request on the caller's thread. Below SDK 17 it calls the platform
     * method directly; from 17 on it uses the reflective form that takes a user id.
     */
    protected void RetrieveSpecificPkg(String packageName) {
        Class pmCls = PackageManager.class;
        PackageManager pmInstance = mContext.getPackageManager();
        ReflectClass pmReflect = new ReflectClass(pmCls, pmInstance);
        if (version < 17) {
            pmInstance.getPackageSizeInfo(packageName, mPackageStatsObserver);
        } else {
            // After Android 4.2, it need add userID
            Method method = pmReflect.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
            try {
                method.invoke(pmInstance, packageName, android.os.Process.myUid() / 100000, mPackageStatsObserver);
            } catch (IllegalArgumentException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            }
        }
    }

    /**
     * Runs on the thread started by startRetrieve. The expected count is set before any request is
     * sent, so callbacks that arrive early are compared with the full total.
     */
    private void scanCache() {
        InstalledPackageManager installedPackageManager = new InstalledPackageManager(mContext);
        try {
            List<String> packageNames = installedPackageManager.getInstalledPackagesName(0);

            Class pmCls = PackageManager.class;
            PackageManager pmInstance = mContext.getPackageManager();
            ReflectClass pmReflect = new ReflectClass(pmCls, pmInstance);
            mPackageStatsObserver.setResultCount(packageNames.size());
            for (String packageName : packageNames) {
                // Stops sending further requests. Requests already sent still deliver their
                // callbacks.
                if (interrupt) {
                    break;
                }
                if (version < 17) {
                    Method method = pmReflect.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    try {
                        method.invoke(pmInstance, packageName, mPackageStatsObserver);
                    } catch (IllegalAccessException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                        // Each failed invocation lowers the expected total, so onFinished can
                        // still fire once the remaining callbacks have arrived.
                        mPackageStatsObserver.onRequestFailed();
                    } catch (InvocationTargetException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                        mPackageStatsObserver.onRequestFailed();
                    }
                } else {
                    Method method = pmReflect.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                    try {
                        method.invoke(pmInstance, packageName, android.os.Process.myUid() / 100000, mPackageStatsObserver);
                    } catch (IllegalArgumentException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                        mPackageStatsObserver.onRequestFailed();
                    } catch (IllegalAccessException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                        mPackageStatsObserver.onRequestFailed();
                    } catch (InvocationTargetException e) {
                        LogUtil.e("cleanmanager_", e.getMessage());
                        mPackageStatsObserver.onRequestFailed();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Needs a listener, either passed in or kept from an earlier call. It clears specific mode and
     * the interrupt flag before starting the background scan.
     */
    public void startRetrieve(CacheOptListener listener) {
        if (listener == null && mRetrieveListener == null) {
            return;
        }
        if (listener != null) {
            mRetrieveListener = listener;
        }
        RetriveSpecific = false;
        interrupt = false;
        new Thread("OneKeyPackageCacheThread") {
            @Override
            public void run() {
                scanCache();
            }
        }.start();
    }

    /**
     * Ignores a null package name. It turns on specific mode, so even a size of 0 is reported and
     * onFinished follows the first result.
     */
    public void startRetrieve(CacheOptListener listener, String packageName) {
        if ((listener == null && mRetrieveListener == null)
                || packageName == null){
            return;
        }
        if (listener != null) {
            mRetrieveListener = listener;
        }
        RetriveSpecific = true;
        RetrieveSpecificPkg(packageName);
    }

    /**
     * Sets the flag that scanCache reads and also cancels the loader task created in the
     * constructor.
     */
    public void stopRetrieve() {
        interrupt = true;
        mLoader.cancel(true);
    }
}
