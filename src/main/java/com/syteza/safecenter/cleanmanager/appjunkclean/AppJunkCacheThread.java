/*
 * Runs one cache scan on its own thread and feeds the progress and the result into the shared
 * AppJunkCleanManager singleton. The scanner gets a handler bound to the main looper, so each
 * progress message is handled on the main thread. There, refreshCache adds to a running total and
 * pushes the total and the current path to the manager's listener. When the scan call returns, run
 * stores the total and the returned groups and reports the cache part finished under this thread's
 * id. setStop only suppresses these updates; it does not interrupt the scan.
 */
package com.syteza.safecenter.cleanmanager.appjunkclean;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.safecenter.cleanmanager.controller.AppJunkScanCacheManager;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.zenderen.utils.log.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppJunkCacheThread extends Thread {
    private static final String TAG = "AppJunkCacheThread";
    private Context mContext;
    private Handler mHandler;
    /**
     * Volatile because it is set from the thread that stops the scan and read both on this thread
     * and on the main thread.
     */
    private volatile boolean isStop = false;
    int userId = -1;
    /**
     * Running total in bytes, reset when run starts; refreshCache changes it on the main thread
     * and run reads it on this thread once the scan returns.
     */
    private long cacheDeepSize = 0;
    private AppJunkCleanManager appJunkCleanManager;
    private long id = 0;
    String packageName;

    public AppJunkCacheThread(Context context, long id, String packageName, int userId) {
        this.mContext = context;
        this.appJunkCleanManager = AppJunkCleanManager.getInstance(context);
        this.id = id;
        this.packageName = packageName;
        this.userId = userId;
    }

    public boolean isStop() {
        return this.isStop;
    }

    public void setStop(boolean stop) {
        this.isStop = stop;
    }

    /**
     * Skips a message only when its size is zero and its path is empty, so cache 4096 with path ""
     * still adds 4096. After a stop the total keeps growing, but nothing reaches the manager.
     */
    private void refreshCache(long cache, String currentScanPath) {
        if (cache != 0 || !currentScanPath.equals("")) {
            cacheDeepSize += cache;
            if (!this.isStop) {
                AppJunkCleanManager.getInstance(this.mContext).setCacheSize(cacheDeepSize);
                AppJunkCleanManager.getInstance(this.mContext).refresh(id, currentScanPath);
            }
        }
    }

    public void run() {
        super.run();
        LogUtil.d(TAG, "AppJunkCacheThread run");
        this.cacheDeepSize = 0;
        // Built inside run, so only a started thread has a handler to pass to the scanner.
        this.mHandler = new MyHandler(this);
        LogUtil.d(TAG, "MyHandler create");
        List<AppJunkFileGroup> mNewCacheFileList = new ArrayList<>();
        // Blocks until the scan ends while progress arrives as messages on the main looper; the
        // literal package name shown here is what gets scanned.
        mNewCacheFileList = AppJunkScanCacheManager.getInstance().scanCache(
                this.mContext, userId, "com.tencent.mm", this.mHandler);
        if (!this.isStop) {
            AppJunkCleanManager.getInstance(this.mContext).setCacheSize(this.cacheDeepSize);
            AppJunkCleanManager.getInstance(this.mContext).setCacheList(mNewCacheFileList);
            this.appJunkCleanManager.setScanFinish(AppJunkCleanManager.AppJunkType.CACHE, id);
        }
    }

    private static final class MyHandler extends Handler {
        WeakReference<AppJunkCacheThread> mThreadWeakReference;

        public MyHandler(AppJunkCacheThread appJunkCacheThread) {
            super(Looper.getMainLooper());
            this.mThreadWeakReference = new WeakReference<>(appJunkCacheThread);
        }

        public void handleMessage(Message msg) {
            // The weak reference lets the thread be collected while messages are still queued;
            // once it is gone, a message is dropped without reaching super.
            AppJunkCacheThread appJunkCacheThread = this.mThreadWeakReference.get();
            if (appJunkCacheThread != null) {
                // Only what 0 carries cache progress, under the keys "cache" and "path"; a missing
                // key falls back to 0 or "".
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    appJunkCacheThread.refreshCache(bundle.getLong("cache", 0), bundle.getString("path", ""));
                }
                super.handleMessage(msg);
            }
        }
    }
}
