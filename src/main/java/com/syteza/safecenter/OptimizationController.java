/*
 * Runs three scans (running-app memory, junk, and virus) and reports each to the registered
 * listeners, calling scanAllComplete once a shared counter shows all three have finished.
 * getInstance creates the single instance, and init must run before any scan, since it creates the
 * database handle, the scanner manager, the handler thread and scannedCount. Memory and junk scans
 * each run on a new thread. The virus scan is a chain on the "qscan" handler thread: uninstalled
 * APKs, then installed packages, then the package list from VirusUtils.getInstallPkgInZSpace, each
 * stage queued from onScanFinished of the one before.
 */
package com.syteza.safecenter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.lenovo.safecenter.antivirus.utils.reaper.AntiVirusAnalyticsTracker;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.text.Collator;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import tmsdk.common.module.qscanner.QScanListener;
import tmsdk.common.module.qscanner.QScanResultEntity;
import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

public class OptimizationController {

    private static final String TAG = "OptimizationController";
    public static final int VIRUS_SCANNER_INIT = 1;
    public static final int SCAN_INSTALLED_PKGS = 2;
    public static final int SCAN_UNSTALLED_APKS = 3;
    public static final int SCAN_INSTALLED_ZSPACE_PKGS = 5;
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, the minimum gap between virus scans checked by
     * isNeedScanVirus.
     */
    private static final long SIXHOUR = 6 * 60 * 60 * 1000;

    public static final int MEMORY_SCAN = 10;
    public static final int JUNK_SCAN = 11;
    public static final int VIRUS_SCAN = 12;

    private int virusNumber;
    private RunningAppManager mRunningAppManager;
    private Context mContext;
    private QScannerManagerV2	mQScannerMananger;
    /**
     * Adds up the result counts of every finished scan pass and is never reset; it is only logged.
     */
    private int mScanFileAppCount=0;
    /**
     * Stays true until the uninstalled-APK stage finishes, so onScanFinished uses it to tell which
     * stage produced the results.
     */
    private boolean mNotScanPkg = true;
    /**
     * Ensures the package-list stage is queued at most once per virus run.
     */
    private boolean mNotScanZPkg = true;
    private List<RunningAppItem> mLastAppInfos;
    /**
     * Orders app labels by Chinese-locale collation when memory sizes tie.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
    private List<OptimizationListener> optimizationListeners = new ArrayList<OptimizationListener>();
    private List<ResultEntity> virusInfos;
    private boolean cloudScanEnable;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OptimizationController optimizationController;
    private AntiVirusDBManager db;
    private Handler scanVirusHandler;
    private HandlerThread mMainJobThread;
    /**
     * Reset to false at the start of each virus run and checked in onScanFinished before queuing
     * the next stage.
     */
    private boolean mCancelScan = false;
    /**
     * Counts scans finished in the current round. Reaching SCAN_MAX_COUNT triggers scanAllComplete
     * and a reset to 0.
     */
    private AtomicInteger scannedCount;
    /**
     * True from construction until a round of all three scans completes.
     */
    public boolean isNeedScan;
    /**
     * Equals the number of scan kinds, so a round ends after three completions.
     */
    private static final int SCAN_MAX_COUNT = 3;



    private OptimizationController(Context context) {
        LogUtil.d(TAG, "init OptimizationController");
        // Keeps the application context, so the singleton never holds on to a shorter-lived
        // context passed by the caller.
        mContext = context.getApplicationContext();
        VirusUtils.initVirusScanner(mContext);
        AntiVirusAnalyticsTracker.reportInterAntiVirusUi();
        VirusUtils.verifyIsVirusExist(mContext);
        isNeedScan = true;
    }
    public void init() {
        // Loads the stored virus records; virusNumber takes their count at this moment only.
        db = AntiVirusDBManager.getDBManger(mContext);
        virusInfos = db.getVirusAppsInfo();
        virusNumber = virusInfos.size();

        // Gets the scanner manager, and on failure reinitializes the SDK application and tries
        // once more. If both attempts fail, mQScannerMananger stays null, the handler drops every
        // message and startScanVirus takes its no-scan branch.
        try {
            mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            LogUtil.e(TAG, "init TMS SDK again");
            try {
                AntiVirusInterface.initTMSApplication(mContext, false);
                mQScannerMananger = ManagerCreatorF.getManager(QScannerManagerV2.class);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        mMainJobThread = new HandlerThread("qscan");
        mMainJobThread.start();

        // Every scanner call runs on this single looper thread, so scanner init and the scan
        // stages never overlap.
        scanVirusHandler = new Handler(mMainJobThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LogUtil.i(TAG, "startScanVirus status = " + msg.what);
                // With no scanner manager, the message is ignored and no further stage is queued.
                if (mQScannerMananger == null) {
                    LogUtil.w(TAG, "mQScannerMananger is null");
                    return;
                }
                switch (msg.what) {
                    case VIRUS_SCANNER_INIT:
                        int ret = mQScannerMananger.initScanner();
                        if (ret != 0) {
                            LogUtil.w(TAG, "initScanner error:[" + ret + "]");
                        }
                        break;
                    case SCAN_INSTALLED_PKGS:
                        // 6 when the network is available, 2 otherwise
                        if (VirusUtils.isNetworkAvailable(mContext)) {
                            mQScannerMananger.scanInstalledPackages(6,
                                    null, new QScanListenerUI(), 4, 10000L);
                        } else {
                            mQScannerMananger.scanInstalledPackages(2,
                                    null, new QScanListenerUI(), 4, 10000L);
                        }
                        break;
                    case SCAN_INSTALLED_ZSPACE_PKGS:
                        // The package list put here by onScanFinished.
                        List<String> lisZpkg = (List<String>) msg.obj;
                        LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZSPACE_PKGS lisZpkg=" + lisZpkg.size());
                        if (VirusUtils.isNetworkAvailable(mContext)) {
                            mQScannerMananger.scanInstalledPackages(6,
                                    lisZpkg, new QScanListenerUI(), 4, 10000L);
                        } else {
                            mQScannerMananger.scanInstalledPackages(2,
                                    lisZpkg, new QScanListenerUI(), 4, 10000L);
                        }

                        break;
                    // First stage of every virus run, queued by startScanVirus.
                    case SCAN_UNSTALLED_APKS:
                        if (VirusUtils.isNetworkAvailable(mContext)) {
                            mQScannerMananger.scanUninstallApks(6,
                                    null, new QScanListenerUI(), 0L);
                        } else {
                            mQScannerMananger.scanUninstallApks(2,
                                    null, new QScanListenerUI(), 0L);
                        }

                        break;
                    default:
                        break;
                }
            }
        };

        // The message queue is first-in first-out, so initScanner runs before any scan message
        // sent afterwards.
        scanVirusHandler.sendEmptyMessage(VIRUS_SCANNER_INIT);
        scannedCount = new AtomicInteger();

    }

    /**
     * Returns the existing instance without locking once it exists. The context is only used by
     * the first call.
     */
    public static OptimizationController getInstance(Context context){
        if(optimizationController == null) {
            synchronized (OptimizationController.class){
                if(optimizationController == null) {
                    optimizationController = new OptimizationController(context);
                }
            }
        }
        return optimizationController;
    }


    /**
     * Synchronized on the same monitor as the worker threads that write mLastAppInfos.
     */
    public synchronized List<RunningAppItem> getLastAppInfos() {
        return mLastAppInfos;
    }


    /**
     * 刷新内存显示
     */

    public void refreshMemory() {
        if(mRunningAppManager == null){
            mRunningAppManager = new RunningAppManager(mContext);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // If manual cleaning is unavailable, appInfos stays null and listeners receive
                // null.
                boolean isLoadRunningApp = AccelerateInterface.checkManualCleanAvailable(mContext);
                List<RunningAppItem> appInfos = null;
                if (isLoadRunningApp) {
                    appInfos = mRunningAppManager.getRunningAppItemOnlyInLauncher();
                    // Sorts by AppItemComparator, largest memory first.
                    Collections.sort(appInfos, new AppItemComparator());
                }
                LogUtil.d(TAG, "refreshMemory running complete! isLoadRunningApp = " + isLoadRunningApp + " appInfos " + appInfos);
                synchronized (OptimizationController.this) {
                    mLastAppInfos = appInfos;
                }

                // Unlike startScanMemory, this does not touch scannedCount, so a refresh never
                // counts toward a round.
                synchronized (optimizationListeners){
                    for(OptimizationListener listener : optimizationListeners){
                        listener.scanMemoryComplete(appInfos);
                    }
                }
            }
        }).start();

    }


    /**
     * 扫描系统内存，确定最终能够加速显示的应用
     */
    public void startScanMemory() {
        if(mRunningAppManager == null){
            mRunningAppManager = new RunningAppManager(mContext);
        }

        synchronized (optimizationListeners){
            for(OptimizationListener listener : optimizationListeners){
                listener.scanStarted(MEMORY_SCAN);
            }
        }

        // Clamps the counter to SCAN_MAX_COUNT - 1 so this scan's completion alone ends the round.
        // Example: a value of 3 becomes 2, and the completion's increment brings it back to 3.
        if (scannedCount.get() >= SCAN_MAX_COUNT){
            scannedCount.set(SCAN_MAX_COUNT);
            scannedCount.decrementAndGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLoadRunningApp = AccelerateInterface.checkManualCleanAvailable(mContext);
                List<RunningAppItem> appInfos = null;
                if (isLoadRunningApp) {
                    appInfos = mRunningAppManager.getRunningAppItemOnlyInLauncher();
                    Collections.sort(appInfos, new AppItemComparator());
                }
                LogUtil.d(TAG, "GetAppMemoryInfoTask running complete! isLoadRunningApp = " + isLoadRunningApp + " appInfos " + appInfos);
                synchronized (OptimizationController.this) {
                    mLastAppInfos = appInfos;
                }

                // True only for the completion that brings the round to three.
                boolean allDone = scannedCount.incrementAndGet() >= SCAN_MAX_COUNT;

                synchronized (optimizationListeners){
                    for(OptimizationListener listener : optimizationListeners){
                        listener.scanMemoryComplete(appInfos);
                        // The counter resets on the first listener, but the local allDone stays
                        // true, so every listener still gets scanAllComplete. With no listeners,
                        // the counter stays at 3 or more until the next start method pulls it back
                        // to 2.
                        if (allDone) {
                            isNeedScan = false;
                            scannedCount.set(0);
                            listener.scanAllComplete();
                        }
                    }
                }
            }
        }).start();
    }



    /**
     * 扫描系统垃圾
     */
    public void startScanJunk(){
        synchronized (optimizationListeners){
            for(OptimizationListener listener : optimizationListeners){
                listener.scanStarted(JUNK_SCAN);
            }
        }

        if (scannedCount.get() >= SCAN_MAX_COUNT){
            scannedCount.set(SCAN_MAX_COUNT);
            scannedCount.decrementAndGet();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts the junk scan. This thread then polls PreferenceReady every 100 ms to
                // detect that it is finished.
                ReflectUtils.startScanJunk(mContext.getApplicationContext());
                int count = 0;
                // The count > 10 branch returns after the 11th poll, about 1.1 s, so the 50-poll
                // bound is not reached. Either way the junk scan is reported complete.
                while (!SafeCenterSharedPrefs.PreferenceReady(mContext.getApplicationContext()) && count < 50){
                    count ++;
                    LogUtil.d(TAG, "wait.... flag=" + SafeCenterSharedPrefs.PreferenceReady(mContext.getApplicationContext()));
                    SystemClock.sleep(100);
                    if (count > 10) {
                        LogUtil.d(TAG, "beyond 50 and binder fail");
                        boolean allDone = scannedCount.incrementAndGet() >= SCAN_MAX_COUNT;
                        synchronized (optimizationListeners) {
                            for (OptimizationListener listener : optimizationListeners) {
                                listener.scanJunkComplete();
                                if (allDone) {
                                    isNeedScan = false;
                                    scannedCount.set(0);
                                    listener.scanAllComplete();

                                }
                            }
                        }
                        return;
                    }
                }

                // Reached when the preference became ready within the first polls.
                LogUtil.d(TAG, "binder =...." + SafeCenterSharedPrefs.PreferenceReady(mContext));
                boolean allDone = scannedCount.incrementAndGet() >= SCAN_MAX_COUNT;
                synchronized (optimizationListeners){
                    for(OptimizationListener listener : optimizationListeners){
                        listener.scanJunkComplete();
                        if (allDone){
                            isNeedScan = false;
                            scannedCount.set(0);
                            listener.scanAllComplete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 扫描病毒
     */
    public void startScanVirus(){
        // Resets the chain flags so this run starts again at the uninstalled-APK stage.
        mNotScanPkg = true;
        mNotScanZPkg = true;
        mCancelScan = false;
        synchronized (optimizationListeners){
            for(OptimizationListener listener : optimizationListeners){
                listener.scanStarted(VIRUS_SCAN);
            }
        }

        if (scannedCount.get() >= SCAN_MAX_COUNT){
            scannedCount.set(SCAN_MAX_COUNT);
            scannedCount.decrementAndGet();
        }

        // Scans only when isNeedScanVirus allows it and a scanner exists. Otherwise the stored
        // records are reported at once, and that still counts as this round's virus completion.
        if (isNeedScanVirus() && mQScannerMananger != null){
            LogUtil.d(TAG, "startScanVirus scan");

            if (scanVirusHandler != null){
                // Only the first stage is queued here; onScanFinished queues the rest.
                scanVirusHandler.sendEmptyMessage(SCAN_UNSTALLED_APKS);
            }
        } else {
            LogUtil.d(TAG, "startScanVirus no scan");
            boolean allDone = scannedCount.incrementAndGet() >= SCAN_MAX_COUNT;
            synchronized (optimizationListeners){
                for(OptimizationListener listener : optimizationListeners){
                    listener.scanVirusComplete(db.getVirusAppsInfo());
                    if (allDone){
                        isNeedScan = false;
                        scannedCount.set(0);
                        listener.scanAllComplete();
                    }
                }
            }
        }
    }

    /**
     * Stops the handler thread, drops pending messages and frees the scanner. With the handler set
     * to null, onScanFinished no longer queues stages.
     */
    public void onDestory() {
        if (mMainJobThread != null) {
            mMainJobThread.quit();
        }

        if(scanVirusHandler != null){
            scanVirusHandler.removeCallbacksAndMessages(null);
            scanVirusHandler = null;
        }

        if(mQScannerMananger != null){
            mQScannerMananger.cancelScan();
            mQScannerMananger.freeScanner();
        }
    }


    /**
     * Example: last scan at 10:00 and now 15:00 is 5 h, so false; at 16:01 it is true. A stored
     * time equal to or later than now also returns true.
     */
    public boolean isNeedScanVirus(){
        DefaultPreferenceUtils.get(mContext);
        long lastTime = DefaultPreferenceUtils.getLastVirusSmartScanTime();
        long curTime = System.currentTimeMillis();
        LogUtil.d(TAG, "isNeedScanVirus " + lastTime + ", " + curTime);
        if (curTime - lastTime > SIXHOUR || lastTime >= curTime) {
            return true;
        }
        return false;
    }

    /**
     * Reads the database on each call; returns null before init.
     */
    public List<ResultEntity> getVirusInfos(){
        if(db != null){
            return db.getVirusAppsInfo();
        }
        return null;
    }

    /**
     * A listener already present is not added again.
     */
    public void addOptimizationListener(OptimizationListener listener){
        synchronized (optimizationListeners){
            if(!optimizationListeners.contains(listener)){
                optimizationListeners.add(listener);
            }
        }
    }

    public void removeOptimizationListener(OptimizationListener listener){
        synchronized (optimizationListeners){
            if(optimizationListeners.contains(listener)){
                optimizationListeners.remove(listener);
            }
        }

    }

    /**
     * Callbacks run on the memory or junk worker thread, the qscan thread, or the caller's thread
     * when the virus scan is skipped. They are invoked while iterating the listener list, so a
     * callback must not add or remove listeners.
     */
    public static interface OptimizationListener{

        /**
         * 内存扫描完成
         * @param mLastAppInfos
         */

        void scanMemoryComplete(List<RunningAppItem> mLastAppInfos);

        /**
         * 垃圾扫描完成
         */

        void scanJunkComplete();

        /**
         * 病毒扫描完成
         * @param virusInfos
         */

        void scanVirusComplete(List<ResultEntity> virusInfos);

        /**
         * scanType is MEMORY_SCAN, JUNK_SCAN or VIRUS_SCAN.
         */
        void scanStarted(int scanType);

        /**
         * Sent to every listener when a round's third completion arrives.
         */
        void scanAllComplete();

    }

    /**
     * Larger memory first; equal sizes fall back to reverse collation order of the labels.
     * Example: sizes 300 and 120 give 120 - 300 = -180, so the 300 item sorts first.
     */
    static class AppItemComparator implements Comparator<RunningAppItem> {

        @Override
        public int compare(RunningAppItem infoA, RunningAppItem infoB) {
            // Sort by size
            int result = 0;
            if (infoA.getMemorySize() == infoB.getMemorySize()) {
                result = COLLATOR.compare(infoB.getAppLable(), infoA.getAppLable());
            } else {
                result = infoB.getMemorySize() - infoA.getMemorySize();
            }
            return result;
        }
    }


    /**
     * Only onScanFinished drives the chain; the other callbacks just log.
     */
    private class QScanListenerUI implements QScanListener {

        @Override
        public void onScanStarted(int scanType) {
            LogUtil.v(TAG, "onScanStarted, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanProgress(int scanType, int progress, int total, String extraInfo, String extraInfoOfScanProgress) {
            DecimalFormat format = new DecimalFormat("0.00");
            // Float division, so 3 of 12 logs "0.25", and a total of 0 gives a non-numeric value
            // instead of an exception.
            String result = format.format((float)(progress)/total);
            LogUtil.d(TAG, "QScanListenerUI onScanProgress curr is:" + progress + ",,total:" + total + ",,result:" + result);
        }

        @Override
        public void onScanError(int error) {
            LogUtil.v(TAG, "onScanError, errCode:[" + error + "]");
        }

        @Override
        public void onScanPaused(int scanType) {
            LogUtil.v(TAG, "onScanPaused, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanContinue(int scanType) {
            LogUtil.v(TAG, "onScanContinue, scanType:[" + scanType + "]");
        }

        @Override
        public void onScanCanceled(int scanType) {
            LogUtil.v(TAG, "onScanCanceled, scanType:[" + scanType + "]");
        }


        @Override
        public void onScanFinished(int scanType, List<QScanResultEntity> virusResult) {
            LogUtil.v(TAG, "onScanFinished, scanType:[" + scanType + "] mNotScanPkg=" + mNotScanPkg + ", mNotScanZPkg=" + mNotScanZPkg);

            // Only results whose scanResult is one of the listed codes are stored; all others are
            // ignored.
            for (QScanResultEntity result : virusResult) {
                // only results with these scan result codes are recorded
                if (result.scanResult == 260
                        || result.scanResult == 259
                        || result.scanResult == 261
                        || result.scanResult == 262
                        || result.scanResult == 258) {
                    ResultEntity entity = new ResultEntity();
                    entity.discription = result.virusDiscription;
                    entity.name = result.virusName;
                    entity.certMd5 = result.certMd5;
                    Log.d(TAG, "onScanFinished certMd5 " + result.certMd5 + " scanResult " + result.scanResult );
                    // Results from the uninstalled-APK stage store the file path as packageName,
                    // with the not-installed type and an install record.
                    if(mNotScanPkg){
                        entity.packageName = result.path;
                        entity.type = ResultEntity.TYPE_NOTINSTALLED_APKS;
                        entity.fileSize = result.size;

                        // Skips a base.apk path belonging to an installed package, so that app is
                        // recorded only by the installed-package stage.
                        if(VirusUtils.checkAppIfExist(mContext, result.packageName) && result.path.endsWith("base.apk")){
                            continue;
                        }
                        db.insertAppInstallRecord(entity.packageName, entity.type);
                    } else {
                        entity.packageName = result.packageName;
                        entity.type = ResultEntity.TYPE_VIRUS;
                        entity.fileSize = result.size;
                    }
                    // Both branches end in an insert-or-update, so rescanning the same item
                    // updates its record.
                    db.insertOrUpdateVirus(entity);
                }
            }

            mScanFileAppCount += virusResult.size();
            LogUtil.i(TAG, "mScanFileAppCount=" + mScanFileAppCount);

            // After the APK stage, this queues the installed stage. After that, the package-list
            // stage runs if the list is non-empty. Otherwise the run ends. Example: with an empty
            // list, two passes occur and the second reports completion.
            if(mNotScanPkg && !mCancelScan){
                mNotScanPkg = false;

                LogUtil.i(TAG, "MSG_SCAN_INSTALLED_PKGS");
                if(scanVirusHandler != null){
                    scanVirusHandler.sendEmptyMessage(SCAN_INSTALLED_PKGS);
                }

            } else {
                LogUtil.i(TAG, "MSG_SCAN_INSTALLED_ZPKGS");
                List<String> list = VirusUtils.getInstallPkgInZSpace(mContext.getApplicationContext());
                // A cancelled run or an empty list skips straight to the final report.
                if (list.size() > 0 && mNotScanZPkg && !mCancelScan) {
                    mNotScanZPkg = false;
                    // try to scan zspace installed packages
                    if(scanVirusHandler != null){
                        Message msg = new Message();
                        msg.what = SCAN_INSTALLED_ZSPACE_PKGS;
                        msg.obj = list;
                        scanVirusHandler.sendMessage(msg);
                    }

                } else {
                    DefaultPreferenceUtils.get(mContext);
                    // Stores the finish time that isNeedScanVirus compares against.
                    DefaultPreferenceUtils.recordLastVirusSmartScanTime(System.currentTimeMillis());
                    boolean allDone = scannedCount.incrementAndGet() >= SCAN_MAX_COUNT;
                    synchronized (optimizationListeners){
                        for(OptimizationListener listener : optimizationListeners){
                            // Listeners receive the whole stored record set, not only this run's
                            // results.
                            listener.scanVirusComplete(db.getVirusAppsInfo());
                            if (allDone){
                                isNeedScan = false;
                                scannedCount.set(0);
                                listener.scanAllComplete();
                            }
                        }
                    }
                }
            }
        }
    }

}
