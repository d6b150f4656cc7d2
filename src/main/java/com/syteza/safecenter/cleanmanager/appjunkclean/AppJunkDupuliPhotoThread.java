/*
 * Runs the duplicate-photo scan on its own thread for one id and user and reports into
 * AppJunkCleanManager. Progress messages arrive on the main looper, where refreshImage adds each
 * reported size to a running total and pushes it with the path to the listener. When the scan
 * returns and the thread was not stopped, run stores the returned groups and reports the image
 * part finished. The final total is not set again here, so the manager keeps the last value
 * refreshImage pushed.
 */
package com.syteza.safecenter.cleanmanager.appjunkclean;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppJunkDupuliPhotoThread extends Thread {
    private static final String TAG = "AppJunkDupuliPhotoThread";
    private Context mContext;
    private Handler mHandler;
    /**
     * Volatile because it is set from the stopping thread and read both on this thread and on the
     * main thread.
     */
    private volatile boolean isStop;
    private int userId = -1;
    /**
     * Reset when run starts and changed only on the main thread by refreshImage.
     */
    private long cacheImageSize = 0;

    private AppJunkCleanManager appJunkCleanManager;

    private long id = 0;
    
    public AppJunkDupuliPhotoThread(Context context, long id, int userId) {
        this.mContext = context;
        this.appJunkCleanManager = AppJunkCleanManager.getInstance(context);
        this.id = id;
        this.userId = userId;
    }

    public boolean isStop() {
        return this.isStop;
    }

    public void setStop(boolean stop) {
        this.isStop = stop;
    }

    /**
     * Skips a message only when its size is zero and its path is empty, so image 0 with path "/a"
     * still refreshes the listener with an unchanged total. After a stop the total keeps growing,
     * but nothing reaches the manager.
     */
    private void refreshImage(long image, String currentScanPath) {
        if (image != 0 || !currentScanPath.equals("")) {
            cacheImageSize += image;
            if (!this.isStop) {
                AppJunkCleanManager.getInstance(this.mContext).setImageSize(cacheImageSize);
                AppJunkCleanManager.getInstance(this.mContext).refresh(id, currentScanPath);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        this.cacheImageSize = 0;
        this.mHandler = new MyHandler(this);
        List<DupulicationPhotoDateGroup> imageList = DupulucationPhotoManager.getInstance().scanDupulicationImage(
                this.mContext,
                userId,
                this.mHandler);
        if (!this.isStop) {
            this.appJunkCleanManager.setImageList(imageList);
            // If this finishes before the cache part, setScanFinish only records the flag; the
            // listener hears of it when the cache part finishes.
            this.appJunkCleanManager.setScanFinish(AppJunkCleanManager.AppJunkType.IMAGE, id);
        }
    }

    private static final class MyHandler extends Handler {
        WeakReference<AppJunkDupuliPhotoThread> mThreadWeakReference;

        public MyHandler(AppJunkDupuliPhotoThread photoThread) {
            super(Looper.getMainLooper());
            this.mThreadWeakReference = new WeakReference<>(photoThread);
        }

        public void handleMessage(Message msg) {
            AppJunkDupuliPhotoThread photoThread = this.mThreadWeakReference.get();
            if (photoThread != null) {
                // Only what 1 carries image progress, under the keys "image" and "path"; other
                // messages go only to super.
                if (msg.what == 1) {
                    Bundle bundle = msg.getData();
                    photoThread.refreshImage(bundle.getLong("image", 0), bundle.getString("path", ""));
                }
                super.handleMessage(msg);
            }
        }
    }
}
