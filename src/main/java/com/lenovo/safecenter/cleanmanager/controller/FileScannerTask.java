/*
 * Runs one full junk-file scan of external storage on a background thread, then records progress
 * in shared preferences. doInBackground first resets the shared WatchRubbishManager collections
 * and writes scan timestamps. It then waits for the SD card, prunes the junk collector and
 * refreshes duplicate-photo hashes. On a first scan it starts the shared FileObserverService,
 * empties the scan-result and APK tables and scans. Otherwise it copies the junk databases, mutes
 * the observer while scanning and afterwards restarts it. Both paths write db status 1 before the
 * scan and 3 after it, sync WatchRubbishManager's database, log the stored junk sizes and set the
 * completion flag.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.storage.StorageManager;

import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.filesystem.JunkFileScanner;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.lenovo.safecenter.cleanmanager.filewatcher.FileObserverService;
import com.lenovo.safecenter.cleanmanager.filewatcher.JunkCollectorManager;
import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.ImageDCTHash;
import com.lenovo.safecenter.cleanmanager.utils.InitDataBase;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Reports no progress; the Integer result is always 0, and onPostExecute ignores it.
 */
public class FileScannerTask extends AsyncTask<Void, Void, Integer> {

    private static final String TAG ="cleanmgr_scanner" ;

    /**
     * Binder handed to scanSDCard and to each fileObService.onCreate call in this task.
     */
    private IBinder mbpBinder = null;
    private Context context;
    /**
     * Boxed, but assigned from a primitive in the constructor, so it is never null.
     */
    private Boolean firstScan;
    private FileObserverService fileObService;
    /**
     * Whether fileObService.onCreate has already run; initFileObService sets it true so a second
     * call only resets the first-scan flag.
     */
    private boolean fileObserviceRunning;



    public FileScannerTask(Context context, boolean firstScan, IBinder binder,
            FileObserverService fileObService, boolean fileObserviceRunning) {
        super();
        this.context = context;
        this.firstScan = firstScan;
        this.mbpBinder = binder;
        this.fileObService = fileObService;
        this.fileObserviceRunning = fileObserviceRunning;
    }

    @Override
    protected Integer doInBackground(Void... params) {

        LogUtil.d(TAG, "FileScannerTask begin do in back");
        Thread.currentThread().setName("FileScannerTask");  //线程名字
        // Runs before the mount wait, so both timestamps mark when the task started rather than
        // when scanning began.
        initScanData(context);

        //等待sdcard挂载
        while (Utils.isSDCardMounted() == false) {
             LogUtil.d("filewatcher", "waiting for sdcard mounted");
             try {
                 Thread.sleep(1000);
             } catch (InterruptedException e) {
                LogUtil.d(TAG, e.getMessage(), e);
            }
             
        }

        LogUtil.i(TAG, "going to start scan files");
        // Resolved only after the mount wait, when the external paths can be listed.
        ArrayList<File> rootPaths = NewDeviceDisk.getRealExpathByUserId(context);
        ServiceJunkFileScanner scanSD = new ServiceJunkFileScanner(context);

        LogUtil.i(TAG, "before rm JunkFiles");
        JunkCollectorBaseDBHelper.setmMutex(false);
        ScanResultBaseDBHelper.setmMutex(false);
        JunkCollectorManager.rmOldItemsFromJunkCollector(context);

        ImageDCTHash imageDCTHash = new ImageDCTHash();

        DupulucationPhotoManager.getInstance().clearInvaidPhotoInfo(context);
        DupulucationPhotoManager.getInstance().ScanpHash(context, imageDCTHash,
                -1);

        // A first scan rebuilds the result tables from empty, while a later scan works on copies
        // made by backupReadDataBase.
        if (firstScan) {
            LogUtil.d(TAG, "firstScan");
            // Starts the observer only if it is not already running, and in both cases marks the
            // first scan as unfinished until the scan below returns.
            initFileObService(context);
            try {
                //等待FileObserveService开始
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                LogUtil.d(TAG, e.getMessage(), e);
            }

            // Must come after the observer starts and before scanSDCard: it deletes all prior scan
            // results and APK rows and sets db status 1.
            initDataBase(context);
            LogUtil.d(TAG, "prepare scanSDCard");
            // The third argument is false here and true on the repeat-scan path.
            scanSD.scanSDCard(rootPaths, mbpBinder, false);

            // Set only after scanSDCard returns, so the observer's flag stays false for the whole
            // first scan.
            fileObService.setFirstScanFinish(true);
            // Status 3 follows status 1, which initDataBase or backupReadDataBase wrote before the
            // scan.
            LenovoSharePrefsUtils.putInt(context,
                    "zenderen_sd_result_db_status", 3);
            LogUtil.d(TAG, "scanSDCard finish");
            LogUtil.d(TAG, "prepare syncDB");
            WatchRubbishManager.getInstance().syncDB();
            LogUtil.d(TAG, "first scan finish");

        } else {
            LogUtil.d(TAG, "not first Scan");
            // Sets db status 1 and copies every junk database before the rescan starts.
            backupReadDataBase(context);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            LogUtil.d(TAG, "---cp db finish!");
            LogUtil.d(TAG, "not first Scan before scanSDCard");
            fileObService.setFirstScanFinish(false);  //fileObserve需要暂时屏蔽，因为扫描过程中会产生文件变化
            scanSD.scanSDCard(rootPaths, mbpBinder,true);
            // Turned back on as soon as the scan returns, before the status and sync steps.
            fileObService.setFirstScanFinish(true);

            LogUtil.d(TAG, "not first Scan after scanSDCard");

            LenovoSharePrefsUtils.putInt(context,
                    "zenderen_sd_result_db_status", 3);

            WatchRubbishManager.getInstance().syncDB();
            // The observer is torn down and recreated with the same binder after every repeat
            // scan.
            fileObService.onDestroy();
            fileObService.onCreate(context, mbpBinder);
            LogUtil.d(TAG, "not first Scan finish");

        }

        // getCacheSizeByFramework returns 0 when any reflective step fails, so this line then logs
        // zero.
        LogUtil.d(TAG, "cache before="
                + FormatsizeToolUtils.newFormat(getCacheSizeByFramework(context).longValue()));
        // These sizes are read back from preferences with a default of 0, so a key that was never
        // written logs as zero.
        LogUtil.d(
                TAG,
                "cache ="
                        + FormatsizeToolUtils
                                .newFormat(LenovoSharePrefsUtils
                                        .getLong(
                                                context,
                                                "cleanmgr_fm_key_cache_size",
                                                0L)));
        LogUtil.d(
                TAG,
                "remanent="
                        + FormatsizeToolUtils
                                .newFormat(LenovoSharePrefsUtils
                                        .getLong(
                                                context,
                                                "cleanmgr_fm_key_remanent_size",
                                                0L)));
        LogUtil.d(
                TAG,
                "system="
                        + FormatsizeToolUtils
                                .newFormat(LenovoSharePrefsUtils
                                        .getLong(
                                                context,
                                                "cleanmgr_fm_key_systemjunk_size",
                                                0L)));
        LogUtil.d(
                TAG,
                "damage_apk="
                        + FormatsizeToolUtils
                                .newFormat(LenovoSharePrefsUtils
                                        .getLong(
                                                context,
                                                "cleanmgr_fm_key_damagedapk_size",
                                                0L)));
        LogUtil.d(
                TAG,
                "ALL="
                        + FormatsizeToolUtils
                                .newFormat(LenovoSharePrefsUtils
                                        .getLong(
                                                context,
                                                "clean_garbage_count",
                                                0L)));

        // Written at the end of both branches.
        LenovoSharePrefsUtils.putBoolean(context, "complete_scan_and_insert_junk",
                true);
        LogUtil.d(TAG, "FileScannerTask begin do in back finish");
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

    @Override
    protected void onCancelled() {
    }

    /**
     * Scanner whose cancel hook is left empty, so a cancelled scan triggers no extra work here.
     */
    private class ServiceJunkFileScanner extends JunkFileScanner {

        public ServiceJunkFileScanner(Context context) {
            super(context);
            LogUtil.i(TAG, "1111 context = " + context);
        }

        @Override
        protected void onJunkFileScancancel() {

        }

    }

    /**
     * Chains four reflective calls: find the volume with id "private", read its filesystem UUID
     * string, convert it with StorageManager.convert, then call getCacheBytes. Any exception,
     * including a null volume or a missing method, is caught and gives 0.
     */
    private Long getCacheSizeByFramework(Context context) {
        try {

            StorageStatsManager sm = context
                    .getSystemService(StorageStatsManager.class);
            StorageManager storageManager = context
                    .getSystemService(StorageManager.class);
            Method mFindVolumeBlid = storageManager.getClass().getMethod(
                    "findVolumeById", String.class);
            Method mConvertUuidBlid = storageManager.getClass().getMethod(
                    "convert", String.class);
            LogUtil.d(TAG, "getCacheSizeByFramework");
            Method mGetCacheSizeBytes = sm.getClass().getMethod(
                    "getCacheBytes", UUID.class);

            LogUtil.d(TAG, "findVolumeById");
            // If no volume matches, o is null and the next line throws a NullPointerException,
            // which the catch turns into 0.
            Object o = mFindVolumeBlid.invoke(storageManager, "private");
            LogUtil.d(TAG, "o=" + o);
            Method mGetFsUuid = o.getClass().getMethod("getFsUuid");
            LogUtil.d(TAG, "getFsUuid");
            String uuid = (String) mGetFsUuid.invoke(o);
            LogUtil.d(TAG, "uuid=" + uuid);

            UUID invoke = (UUID) mConvertUuidBlid.invoke(storageManager, uuid);
            // The returned Long is auto-unboxed; a null return would throw and be caught like the
            // other failures.
            long bytes = (Long) mGetCacheSizeBytes.invoke(sm, invoke);
            LogUtil.d(TAG, "getCacheBytes=" + bytes);
            return bytes;

        } catch (Exception e) {
            LogUtil.d(TAG, "e=" + e.getMessage(), e);
             e.printStackTrace();
        }
        return 0L;
    }

    private void initFileObService(Context context) {
        if (!fileObserviceRunning) {
            fileObService.onCreate(context, mbpBinder);
            fileObserviceRunning = true;
        } else {
            LogUtil.d(TAG, "fileObService is running");
        }
        // Runs whether or not the observer was already running, so every first scan starts with
        // the flag false.
        fileObService.setFirstScanFinish(false);
    }

    private void initDataBase(Context context) {
        ScanResultBaseDBHelper scanDBHelper = ScanResultBaseDBHelper
                .getInstance(context);
        try {
            // A failed delete is only logged; the status write and the APK deletes still run.
            scanDBHelper.delteAllDB(0);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        LenovoSharePrefsUtils.putInt(context,
                "zenderen_sd_result_db_status", 1);
        MediaFileDataBase.getInstance(context).deleteAllApk();
        MediaFileDataBase.getInstance(context).deleteAllDamagedApk();
    }

    private void backupReadDataBase(Context context) {
        LenovoSharePrefsUtils.putInt(context,
                "zenderen_sd_result_db_status", 1);
        InitDataBase.cpAllJuckDataBase(context);
    }

    private static void initScanData(Context context) {
        // These collections live on the shared singleton, so clearing them drops ignore and
        // deleting entries that other components recorded.
        WatchRubbishManager.getInstance().getIgnoreMap().clear();
        WatchRubbishManager.getInstance().getDeletingPathList().clear();
        WatchRubbishManager.getInstance().getIgnorePathList().clear();
        long currentTime = System.currentTimeMillis();
        // Both keys get the same timestamp value.
        LenovoSharePrefsUtils.putLong(context,
                "auto_full_scan_time_last_chance",
                currentTime);
        LenovoSharePrefsUtils.putLong(context,
                "last_clean_cache_queue_time",
                currentTime);
 
        
        // The version is only logged, to the plain log and to LogUtil.de.
        String version=new DataInterface().getSpaceCleanVersion(context);
        LogUtil.i(TAG, "---------Cleanmgr DB version = "+version+"  --------");
        LogUtil.de(context,TAG, "---------Cleanmgr DB version = "+version+"  --------");
    }
}
