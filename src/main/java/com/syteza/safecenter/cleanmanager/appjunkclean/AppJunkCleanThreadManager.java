/*
 * Pairs the cache scan thread and the duplicate-photo scan thread for one scan id. Both are built
 * in the constructor, started together by startAllThread and flagged together by StopAllThread.
 * Stopping only sets each thread's flag, so the scans run until they return but then skip their
 * final writes to the manager.
 */
package com.syteza.safecenter.cleanmanager.appjunkclean;

import android.content.Context;

public class AppJunkCleanThreadManager  {

    private long id = -1;
    private AppJunkCacheThread fmScanCacheThread;
    private AppJunkDupuliPhotoThread fmScanImageThread;
    private boolean isScanCacheFinish;
    private boolean isScanImageFinish;

    public AppJunkCleanThreadManager( Context context,long id, String packageName, int userId){
        this.id = id;
        fmScanCacheThread = new AppJunkCacheThread(context, id, packageName, userId);
        fmScanImageThread = new AppJunkDupuliPhotoThread(context, id, userId);

    }

    public void StopAllThread(){

        fmScanCacheThread.setStop(true);
        fmScanImageThread.setStop(true);
    }

    public AppJunkCacheThread getFmScanCacheThread() {
        return fmScanCacheThread;
    }

    public AppJunkDupuliPhotoThread getFmScanImageThread() {
        return fmScanImageThread;
    }

    public boolean isScanCacheFinish() {
        return isScanCacheFinish;
    }

    public void setScanCacheFinish(boolean isScanCacheFinish) {
        this.isScanCacheFinish = isScanCacheFinish;
    }

    public boolean isScanImageFinish() {
        return isScanImageFinish;
    }

    public void setScanImageFinish(boolean isScanImageFinish) {
        this.isScanImageFinish = isScanImageFinish;
    }

    /**
     * A Thread can be started only once, so a second call on the same manager throws
     * IllegalThreadStateException at the first start.
     */
    public void startAllThread() {
        fmScanCacheThread.start();
        fmScanImageThread.start();
    }
}
