/*
 * Holds the state for one deep-clean pass. It builds seven scan-thread objects (cache, big file,
 * unused app, APK, audio, video, image) from the same context and id, and keeps a size and a
 * finished flag for each category. It does not start the threads; callers fetch each one through
 * its getter, and StopAllThread passes true to every thread's setStop. The size and flag fields
 * change only through their setters, so they hold whatever value was last written.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;

public class DeepCleanThreadManager {

    private FmScanCacheThread fmScanCacheThread;
    private FmScanBigFileThread fmScanBigFileThread;
    private FmScanUnusedAppThread fmScanUnusedAppThread;
    private FmScanApkThread fmScanApkThread;
    private FmScanAudioThread fmScanAudioThread;
    private FmScanVideoThread fmScanVideoThread;
    private FmScanImageThread fmScanImageThread;

    /**
     * Per-category totals start at 0 and stay there until a setter writes them; remanentSize has
     * no scan thread of its own in this class.
     */
    private long cacheSize = 0;
    private long remanentSize = 0;
    private long bigfileSize = 0;
    private long apkSize = 0;
    /**
     * The unused-app total is kept as two separate values, over one month and over two weeks, each
     * set independently.
     */
    private long UnusedAppOneMonth = 0;
    private long UnusedAppTwoWeek = 0;
    private long AudioSize = 0;
    private long VideoSize = 0;
    private long ImageSize = 0;
    /**
     * Taken from the constructor and handed unchanged to every thread's constructor; -1 is only
     * the value before the constructor assigns it.
     */
    private long id = -1;

    /**
     * Finished flags start as false, and this class never sets them itself; each setter simply
     * overwrites the flag.
     */
    private boolean isScanCacheFinish;
    private boolean isScanBigFileFinish;
    private boolean isScanUnuseAppSizeFinish;
    private boolean isScanApkFinish;
    private boolean isScanAudioFinish;
    private boolean isScanVideoFinish;
    private boolean isScanImageFinish;

    /**
     * All seven threads are created eagerly, so the thread getters never return null once the
     * manager exists.
     */
    public DeepCleanThreadManager(Context context, long id) {
        this.id = id;
        fmScanCacheThread = new FmScanCacheThread(context, id);
        fmScanBigFileThread = new FmScanBigFileThread(context, id);
        fmScanUnusedAppThread = new FmScanUnusedAppThread(context, id);
        fmScanApkThread = new FmScanApkThread(context, id);
        fmScanAudioThread = new FmScanAudioThread(context, id);
        fmScanVideoThread = new FmScanVideoThread(context, id);
        fmScanImageThread = new FmScanImageThread(context, id);
    }

    /**
     * Only raises each thread's stop flag; it neither waits for the threads nor resets the sizes
     * or finished flags, so these keep their last written values.
     */
    public void StopAllThread() {
        fmScanCacheThread.setStop(true);
        fmScanBigFileThread.setStop(true);
        fmScanUnusedAppThread.setStop(true);
        fmScanApkThread.setStop(true);
        fmScanAudioThread.setStop(true);
        fmScanVideoThread.setStop(true);
        fmScanImageThread.setStop(true);
    }

    /**
     * Returns the instance created in the constructor; the manager never replaces it.
     */
    public FmScanCacheThread getFmScanCacheThread() {
        return fmScanCacheThread;
    }

    public FmScanBigFileThread getFmScanBigFileThread() {
        return fmScanBigFileThread;
    }

    public FmScanUnusedAppThread getFmScanUnusedAppThread() {
        return fmScanUnusedAppThread;
    }

    public FmScanApkThread getFmScanApkThread() {
        return fmScanApkThread;
    }

    public FmScanAudioThread getFmScanAudioThread() {
        return fmScanAudioThread;
    }

    public FmScanVideoThread getFmScanVideoThread() {
        return fmScanVideoThread;
    }

    public FmScanImageThread getFmScanImageThread() {
        return fmScanImageThread;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public long getRemanentSize() {
        return remanentSize;
    }

    public void setRemanentSize(long remanentSize) {
        this.remanentSize = remanentSize;
    }

    public long getBigfileSize() {
        return bigfileSize;
    }

    public void setBigfileSize(long bigfileSize) {
        this.bigfileSize = bigfileSize;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public long getUnusedAppOneMonth() {
        return UnusedAppOneMonth;
    }

    public void setUnusedAppOneMonth(long unusedAppOneMonth) {
        UnusedAppOneMonth = unusedAppOneMonth;
    }

    public long getUnusedAppTwoWeek() {
        return UnusedAppTwoWeek;
    }

    public void setUnusedAppTwoWeek(long unusedAppTwoWeek) {
        UnusedAppTwoWeek = unusedAppTwoWeek;
    }

    public long getAudioSize() {
        return AudioSize;
    }

    public void setAudioSize(long audioSize) {
        AudioSize = audioSize;
    }

    public long getVideoSize() {
        return VideoSize;
    }

    public void setVideoSize(long videoSize) {
        VideoSize = videoSize;
    }

    public long getImageSize() {
        return ImageSize;
    }

    public void setImageSize(long imageSize) {
        ImageSize = imageSize;
    }

    public boolean isScanCacheFinish() {
        return isScanCacheFinish;
    }

    public void setScanCacheFinish(boolean isScanCacheFinish) {
        this.isScanCacheFinish = isScanCacheFinish;
    }

    public boolean isScanBigFileFinish() {
        return isScanBigFileFinish;
    }

    public void setScanBigFileFinish(boolean isScanBigFileFinish) {
        this.isScanBigFileFinish = isScanBigFileFinish;
    }

    public boolean isScanUnuseAppSizeFinish() {
        return isScanUnuseAppSizeFinish;
    }

    public void setScanUnuseAppSizeFinish(boolean isScanUnuseAppSizeFinish) {
        this.isScanUnuseAppSizeFinish = isScanUnuseAppSizeFinish;
    }

    public boolean isScanApkFinish() {
        return isScanApkFinish;
    }

    public void setScanApkFinish(boolean isScanApkFinish) {
        this.isScanApkFinish = isScanApkFinish;
    }

    public boolean isScanAudioFinish() {
        return isScanAudioFinish;
    }

    public void setScanAudioFinish(boolean isScanAudioFinish) {
        this.isScanAudioFinish = isScanAudioFinish;
    }

    public boolean isScanVideoFinish() {
        return isScanVideoFinish;
    }

    public void setScanVideoFinish(boolean isScanVideoFinish) {
        this.isScanVideoFinish = isScanVideoFinish;
    }

    public boolean isScanImageFinish() {
        return isScanImageFinish;
    }

    public void setScanImageFinish(boolean isScanImageFinish) {
        this.isScanImageFinish = isScanImageFinish;
    }

}
