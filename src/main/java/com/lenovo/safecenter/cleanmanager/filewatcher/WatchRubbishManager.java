/*
 * Tracks junk files reported by callers, keeps their sizes in a scan-result SQLite database and in
 * shared preference totals, and runs the one-key clean and restore operations. Changed files enter
 * through handleCacheFiles and handleSystemJunk, which feed junkMap and needCalculateMap via
 * updateJunk, deleteJunk and updateCalculateMap, while a dedicated CalculateThread recounts whole
 * folders on its own Looper. refreshCacheToDB flushes those maps in one transaction once enough
 * operations pile up, or at once when syncDB forces it, moving each preference total by the size
 * difference of every row it writes. getDataFromDB reads the database back into a
 * NormalRubbishData. cleanJunk deletes the listed items inside a transaction, fixes rows through
 * realDelete and updateJunkdb, then resets the totals, with a static mutex flag in
 * ScanResultBaseDBHelper guarding the scan database during both the flush and the clean.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.controller.OneKeyCleanTask;
import com.lenovo.safecenter.cleanmanager.controller.OneKeyCleanTaskWithOther;
import com.lenovo.safecenter.cleanmanager.controller.OneKeyRestoreTask;
import com.lenovo.safecenter.cleanmanager.database.AppInfoDBItem;
import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.Junk;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppInfoDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultSystemDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanSystemDBItem;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.filesystem.NormalRubbishData;
import com.lenovo.safecenter.cleanmanager.mediafile.database.ApkTable;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FileHolder;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.InitDataBase;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.ServiceContext;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton obtained through getInstance. Its maps are written from caller threads,
 * from the CalculateThread handler and from the flush, which is why they are ConcurrentHashMaps.
 * The instance is never released once it has been created.
 */
public class WatchRubbishManager {

    /**
     * Shared monitor. cleanJunk waits on it for at most 2000 ms, and the freeStorageAndNotify
     * callback calls notifyAll on it after the renamed cache folders have been moved back.
     */
    private static Object mWaitLable = new Object();

    /**
     * Relative folder under external storage whose per-package children moveExternalCache scans.
     * The trailing slash matters, because the package name is appended directly to it.
     */
    private static final String EXT_CACHE_FOLDER = "Android/data/";

    private static final String TAG = "cleanmgr_filewatcher";

    private static final boolean DEBUG = true;

    /**
     * Sentinel passed to onResult as the very last callback of cleanJunk, so a listener can tell
     * the end of the clean apart from a running size, which is never negative.
     */
    public static final long FINISH_TAG = -100;

    /**
     * Package name that is exempt from the installed-package check in handleCacheFiles, and whose
     * folders are never merged into a shared package entry in add2RubbishInfo.
     */
    private static final String PKG_NAME_AD = "ffffffff";

    /**
     * Declared final and false, so every branch in realDelete and recordDeleteLog that is guarded
     * by this flag is not taken in this code.
     */
    public static final Boolean is_debug = false;
    /**
     * Paths of the clean in progress. cleanJunk adds all of them before deleting, and realDelete
     * removes each one as it is handled, so an entry left behind means that item was skipped.
     */
    private List<String> deleting_PathList = new ArrayList<String>();
    /**
     * Sum of the remaining sizes of CACHE items in the latest realDelete. It is reset at the start
     * of each call, and after an auto clean updateAllCleanSize writes it as the new cache size
     * preference.
     */
    private long delete_cache_remain_size = 0;
    /**
     * One hour in milliseconds (60 × 60 × 1000 = 3,600,000).
     */
    public static int avoidDeleteInterval = 60 * 60 * 1000;

    private static final int MSG_CALCULATE = 100;
    /**
     * Written once, on CalculateThread, after its Looper is prepared, and read by
     * updateCalculateMap on other threads. The volatile keyword lets the spin loop there see the
     * new value.
     */
    private static volatile Handler mHandler = null;
    private static WatchRubbishManager mInstance = null;
    private Context mContext = ServiceContext.getContext();

    private ArrayList<File> sdcardList = new ArrayList<File>();

    /**
     * Aggregate for one junk folder path. It carries either a running size and count (isCalculate)
     * or a delete mark (isDelete), together with the Junk it belongs to, and the flush reads it to
     * decide between update, insert and delete.
     */
    static class Holder {
        public long size = 0;
        public int count = 0;
        public boolean isCalculate = false;
        public boolean isDelete = false;
        public Junk junk;
    }

    /**
     * Lazily creates the singleton under the class lock. The first call also starts
     * CalculateThread through the constructor.
     */
    public static synchronized WatchRubbishManager getInstance() {
        if (mInstance == null) {
            mInstance = new WatchRubbishManager();
        }
        return mInstance;
    }

    /**
     * Field initializers, calculateThread included, run before this body whatever their textual
     * position, so the thread object already exists when start is called here.
     */
    private WatchRubbishManager() {
        CleanConfigManager.getInstance();
        LogUtil.i("cleanmgr_clearball", "WatchRubbishManager mContext=" + mContext);
        calculateThread.start();
    }

    private CalculateThread calculateThread = new CalculateThread();

    /**
     * Background thread with its own Looper. Every folder recount queued through MSG_CALCULATE
     * runs here one at a time, off the caller's thread.
     */
    class CalculateThread extends Thread {
        public CalculateThread() {
            this.setName("CalculateThread");
        }

        @Override
        public void run() {
            // The Handler is created only after Looper.prepare on this thread, so messages sent to
            // mHandler are handled here. Looper.loop then blocks for the life of the thread.
            super.run();
            Looper.prepare();
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Recounts the whole folder of the junk. A folder that exists and has at least
                    // one child gets a Holder with isCalculate set and the freshly measured size
                    // and count; a folder that is missing or empty gets a Holder marked isDelete.
                    // Either way, any earlier Holder for that path in needCalculateMap is
                    // replaced.
                    if (msg.what == MSG_CALCULATE) {
                        Junk junk = (Junk)msg.obj;
                        // Marks the path as busy so that updateCalculateMap does not queue a
                        // second recount while this one runs. The finally block always clears the
                        // mark, even when measuring throws.
                        workingMap.put(junk.getPath(), true);
                        try {
                            File file = new File(junk.getPath());
                            File[] files = file.listFiles();
                            if (file.exists() && files != null && files.length > 0) {
                                FileHolder holder = FileHelper.getFilefolderSizeAndCount(new File(junk
                                        .getPath()));
                                Holder rtHolder = new Holder();
                                rtHolder.count = holder.getCount();
                                rtHolder.size = holder.getSize();
                                rtHolder.isCalculate = true;
                                rtHolder.junk = junk;
                                needCalculateMap.put(junk.getPath(), rtHolder);
                                LogUtil.i(TAG, "-------- MSG_CALCULATE path=" + junk.getPath() + " size="
                                        + rtHolder.size + " count=" + rtHolder.count);
                            } else {
                                Holder rtHolder = new Holder();
                                rtHolder.isDelete = true;
                                rtHolder.junk = junk;
                                needCalculateMap.put(junk.getPath(), rtHolder);
                                LogUtil.i(TAG, "-------- MSG_CALCULATE path=" + junk.getPath() + " delete");
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                        } finally {
                            if (workingMap.containsKey(junk.getPath())) {
                                workingMap.remove(junk.getPath());
                            }
                        }
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Linear search of mKnownCacheQueue comparing each item's getQueryPath with the argument. It
     * returns the first match, or null when nothing matches or the queue is empty.
     */
    public KnownCacheQueueItem queryPathInCache(String queryPath){
        KnownCacheQueueItem Item = null;
        for (int i = 0; i < mKnownCacheQueue.size(); i++) {
            String listItem = mKnownCacheQueue.get(i).getQueryPath();
            if (listItem.equals(queryPath)){
                Item = mKnownCacheQueue.get(i);
                break;
            }
        }
        return Item;
    }

    /**
     * Queue of pending known-cache items. syncDB drains it from the front, and the getter hands
     * out this same list, so callers append to it directly.
     */
    private LinkedList<KnownCacheQueueItem> mKnownCacheQueue = new LinkedList<KnownCacheQueueItem>();
    private List<String> mCurKnownSystemQueue = new LinkedList<String>();

    public LinkedList<KnownCacheQueueItem> getKnownCacheQueue() {
        return mKnownCacheQueue;
    }

    public List<String> getCurKnownSystemQueue() {
        return mCurKnownSystemQueue;
    }

    public List<String> getDeletingPathList() {
        return deleting_PathList;
    }

    /**
     * Routes one changed file. With isUpdate it records the file only if it still exists;
     * otherwise the file is dropped or its folder is marked deleted, and when the flag is set a
     * full folder recount is queued as well, so that the delete mark can be replaced by real
     * numbers if the folder is not empty.
     */
    public void updateDeleteJunk(boolean isUpdate,File file,Junk junk, boolean isHandleCacheOrRemanent) {
        if (isUpdate) {
            if (file.exists()) {
                getInstance().updateJunk(file.getAbsolutePath(), junk);
            }
        }else {
            getInstance().deleteJunk(file.getAbsolutePath(), junk);
            if (isHandleCacheOrRemanent){
                getInstance().updateCalculateMap(file.getAbsolutePath(), junk);
            }
        }

    }

    /**
     * Applies one queued cache item to the in-memory maps. It returns false at once for a null
     * item or an empty file map. Records whose package is not installed are skipped, except
     * PKG_NAME_AD. The result turns true as soon as one record passes that check and stays true,
     * so every later updateDeleteJunk call in the loop also queues recounts.
     */
    public boolean handleCacheFiles(KnownCacheQueueItem item,Context context) {
        boolean isHandleCacheOrRemanent = false;
        if (item == null) {
            return isHandleCacheOrRemanent;
        }else if(item != null && item.getFileMap().isEmpty()){
            return isHandleCacheOrRemanent;
        }
        List<CleanRecordBaseItem> list = item.getCachelist();
        String path = item.getPath();
        SQLiteDatabase tableDB = null;
        ScanResultAppInfoDBHelper appInfoDbHelper = ScanResultAppInfoDBHelper.getInstance();
        try {
            // Database index 0 is opened here and always closed in the finally block, including
            // when a record throws part way through the loop.
            tableDB = ScanResultBaseDBHelper.getInstance(context).getDB(0);
            // add cache item to dbfile
            for (CleanRecordBaseItem itemInfo : list) {
                String pkgName = itemInfo.getPackageName();
                if (!PKG_NAME_AD.equals(pkgName)) {
                    if (!Utils.isInstalled(context, pkgName)) {
                        continue;
                    }
                }
                isHandleCacheOrRemanent = true;
                // save app info
                LogUtil.i(TAG, "in handleCacheFiles: queryPath = "
                        + itemInfo.getPath() + " packagename="+ pkgName);
                // Stores the label and icon of the package once, so that later reads can show app
                // info without asking the package manager again.
                if (!appInfoDbHelper.isExistAppInfo(tableDB, pkgName)) {
                    appInfoDbHelper.insertAppInfo(
                            tableDB,
                            pkgName,
                            IconAndLableCache.getInstance(context)
                                    .getLable(pkgName),
                            Utils.drawableToBitmap(IconAndLableCache
                                    .getInstance(context).getIcon(pkgName)));
                }
                LogUtil.i(TAG, "in handleCacheFiles: packageName = " + pkgName + "  =  ");
                // get file size
                for (Map.Entry<File, Boolean> entry : item.getFileMap().entrySet()) {
                    File file = entry.getKey();
                    Boolean isUpdate = entry.getValue();
                    // The Junk is looked up in this order: the in-memory entry for the file, then
                    // the database row for the item's folder (item path plus "/" plus record
                    // path), and only then a new AppJunkDBItem with zero size and count is built
                    // from the record.
                    Junk junk = WatchRubbishManager.getInstance().queryJunk(
                            file.getAbsolutePath());
                    if (junk == null) {
                        junk = ScanResultAppJunkDBHelper.getInstance()
                                .queryAppJunk(tableDB, path + "/" + itemInfo.getPath());
                    }
                    if (junk == null) {
                        junk = new AppJunkDBItem(itemInfo.getPackageName(),
                                itemInfo.getAppName(), path + "/" + itemInfo.getPath(), 0,
                                0, itemInfo.getLabel(),
                                itemInfo.getDescription(), itemInfo.getUserPrompts(),
                                itemInfo.getDeepness(), 0, 1);
                    }
                    // Only junk of type 1 gets its size measured and recorded; junk of any other
                    // type found in memory or in the database is left untouched by this loop.
                    if (junk.getType() == 1) {
                        long size = getObserverCorrectSize(file);
                        junk.setSize(size);
                        updateDeleteJunk(isUpdate, file, junk, isHandleCacheOrRemanent);
                    }
                    LogUtil.e(TAG, "WatchRM Line 219 isHandleCacheOrRemanent=true");
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            ScanResultBaseDBHelper.getInstance(context).closeDatabase(0);
        }
        return isHandleCacheOrRemanent;
    }

    // waits until the file size stops changing, at most three times
    private long getObserverCorrectSize(File file) {
        long size = file.length();
        int mCount = 0;
        boolean mFlag = true;
        // Sleeps 2 s and re-reads the length until two reads match, three times at most. Example:
        // 100, 250, 250 stops after the second sleep with 250; a file still growing at 100, 200,
        // 300, 400 returns 400 after about 6 s. An interrupted sleep does not count towards the
        // three tries.
        while (mFlag && mCount < 3) {
            try {
                Thread.sleep(2000);
                mCount++;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long tis = size;
            size = file.length();
            LogUtil.d(TAG, "file.length() b ="
                    + FormatsizeToolUtils.newFormat(tis));
            LogUtil.d(TAG, "file.length() a="
                    + FormatsizeToolUtils.newFormat(size));
            if (size == tis) {
                mFlag = false;
            }
        }
        return size;
    }

    /**
     * Handles a file change that may be system junk. Directories and null files are ignored. Lost,
     * thumbnail and tmp files become types 12, 13 and 14, and any other file leaves the type at
     * -1, so nothing is recorded. The relative path must not have a leading slash, because one is
     * prepended here.
     */
    public void handleSystemJunk(int type,String path, File rf,File file,boolean isUpdate) {
        if (file == null || file.isDirectory()) {
            return;
        }
        // The avoid-scan level falls as the relative path gets deeper: "a/b" splits into 2 parts
        // and gives level 1, and "a/b/c/d" gives -1. split never returns null, so the fallback of
        // 3 is not reached.
        String[] dirString = path.split("/");
        int level = 3;
        if (dirString != null) {
            level = 3 - dirString.length;
        }
        String queryPath = "/"+path;
        boolean isAvoidScan = (Utils.needAvoidScan(queryPath, level) || Utils.needAvoidScan(file.getAbsolutePath(), level));
        LogUtil.i(TAG,"queryPath = " + queryPath + " originfile = " + file.getAbsolutePath()+"  level =  "+level+" needAvoid= "+isAvoidScan);
        if (isAvoidScan) {
            return;
        }
        ScanResultSystemDBHelper systemDBHelper = ScanResultSystemDBHelper.getInstance();
        SQLiteDatabase tableDB = null;
        try {
            tableDB = ScanResultBaseDBHelper.getInstance(mContext)
                    .getDB(0);
            int systemJunkType = -1;
            if (Utils.isLostFile(file)) {
                // check is lost folder
                systemJunkType = 12;
            } else if (Utils.isThumbFile(file)) {
                // check is thumbnails folder
                systemJunkType = 13;
            } else if (Utils.isTmpFile(file)) {
                // check is tmp file
                systemJunkType = 14;
            }

            if (systemJunkType >= 10) {
                LogUtil.d(TAG, "------------ find a System junk " + file.getAbsolutePath() + " type=" + systemJunkType);
                // Same lookup order as the cache path: memory first, then the system table by
                // absolute path, then a new ScanSystemDBItem holding the current length.
                Junk junk = WatchRubbishManager.getInstance().queryJunk(file.getAbsolutePath());
                if (junk == null) {
                    junk = systemDBHelper.querySystemJunk(tableDB, file.getAbsolutePath());
                }
                if (junk == null) {
                    junk = new ScanSystemDBItem(0, systemJunkType,
                            file.getAbsolutePath(), file.length(), 1, 0, 1);
                }
                if (junk.getType() >= 10) {
                    // insert data to db
                    long size = getObserverCorrectSize(file);
                    junk.setSize(size);
                    updateDeleteJunk(isUpdate, file, junk, false);
                }
                // Counts towards the flush threshold but does not force it, so several found
                // system files are written together once MAX_OPERATION_CAPACITY is reached.
                WatchRubbishManager.getInstance().refreshCacheToDB(false);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(0);
        }
    }

    /**
     * The item count is taken once at the start, so items appended while this runs stay queued for
     * the next call. Every polled item gets its file map cleared even when handling it failed. The
     * flush is then forced, and the time is stored whether or not it succeeded.
     */
    public boolean syncDB() {

        int times =  getKnownCacheQueue().size();
        final long lookTime = System.currentTimeMillis();
        for (int i = 0; i < times; i++) {
            KnownCacheQueueItem Item = getKnownCacheQueue().pollFirst();

            handleCacheFiles(Item,mContext);

            if (Item != null && Item.getFileMap() != null) {
                Item.getFileMap().clear();
            }
        }
        boolean isSync = refreshCacheToDB(true);

        LenovoSharePrefsUtils.putLong(mContext, "last_clean_cache_queue_time", lookTime);
        return isSync;
    }

    /**
     * Synchronized with the spin, so that callers starting before CalculateThread has built
     * mHandler wait (yielding) rather than hit a null handler. No message is sent while a recount
     * of the same folder is marked busy in workingMap.
     */
    public synchronized void updateCalculateMap(String rootPath, Junk junk) {
        while (mHandler == null) {
            Thread.yield();
        }
        if (!workingMap.containsKey(junk.getPath())) {
            mHandler.obtainMessage(MSG_CALCULATE, junk).sendToTarget();
        }
    }

    /**
     * Records a changed file under its absolute path. If the folder has a pending recount, the
     * file's length and one to the count are added to it; if the folder was marked deleted, that
     * mark is dropped, because the folder has a file again. Every accepted call adds one to
     * mOperationCount.
     */
    public void updateJunk(String rootPath, Junk junk) {
        if (junk == null || junk.getPath() == null)
            return;
        junkMap.put(rootPath, junk);
        if (needCalculateMap.containsKey(junk.getPath())) {
            Holder holder = needCalculateMap.get(junk.getPath());
            if (holder != null) {
                if (holder.isCalculate) {
                    File f = new File(rootPath);
                    holder.size += f.length();
                    holder.count++;
                } else if (holder.isDelete) {
                    needCalculateMap.remove(junk.getPath());
                }
            }
        } else {
            LogUtil.i(TAG, "WRM updateJunk not in NMP" + rootPath + " belong " + junk.getPath() + " mOperationCount == " + mOperationCount);
        }
        mOperationCount++;
    }

    public Junk queryJunk(String absolutePath) {
        return junkMap.get(absolutePath);
    }

    /**
     * A file that is still tracked is simply dropped from junkMap. A file that is not tracked
     * instead marks the whole junk folder path for deletion in needCalculateMap, replacing any
     * Holder already there, so a later flush removes that row unless a recount puts real numbers
     * back first.
     */
    public void deleteJunk(String rootPath, Junk junk) {
        if (rootPath == null)
            return;
        if (junkMap.containsKey(rootPath)){
            junkMap.remove(rootPath);
            LogUtil.i(TAG, "WRM deleteJunk " + rootPath + "  mOperationCount == " + (mOperationCount++));
        }else {
            Holder holder = new Holder();
            holder.isDelete = true;
            holder.junk = junk;
            String junKey = junk.getPath();
            LogUtil.i(TAG, "WRM deleteJunk " + rootPath + " isDelete = " +holder.isDelete+ "  mOperationCount == " + (mOperationCount++));
            needCalculateMap.put(junKey, holder);
        }
    }

    /**
     * Absolute file path to the Junk it belongs to, for files seen since the last successful
     * flush. Several files can map to the same junk folder.
     */
    private Map<String, Junk> junkMap = new ConcurrentHashMap<String, Junk>();
    /**
     * Junk folder path to a pending recount or delete mark. It is read and cleared by the flush,
     * and written by the CalculateThread handler, updateJunk and deleteJunk.
     */
    private Map<String, Holder> needCalculateMap = new ConcurrentHashMap<String, Holder>();
    private Map<String, Boolean> workingMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Number of updates and deletes since the last successful flush. refreshCacheToDB compares it
     * against MAX_OPERATION_CAPACITY and resets it only when the flush succeeds.
     */
    private int mOperationCount = 0;

    /**
     * The three totals are read first so they can be written back if the flush fails. The deal
     * methods change these preferences step by step while the transaction is open, and a
     * rolled-back transaction would leave them out of step with the database. On success both maps
     * are cleared, so data is not applied twice.
     */
    public boolean refreshCacheToDB(boolean isForce) {
        LogUtil.i(TAG, "in refreshCacheToDB : mOperationCount ==  " + mOperationCount);
        boolean isSuccess = false;
        if (isForce || mOperationCount >= CleanConfigManager.getInstance().getMAX_OPERATION_CAPACITY()) {
            long cache = LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_cache_size", 0);
            long total = LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0);
            long systemTotal = LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0);

            isSuccess = insertScanDataBase();
            if (isSuccess) {
                mOperationCount = 0;
                junkMap.clear();
                needCalculateMap.clear();
            } else {
                LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", cache);
                LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", total);
                LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", systemTotal);
            }
        }
        return isSuccess;
    }

    @SuppressWarnings("unused")
    public boolean insertScanDataBase() {
        LogUtil.i(TAG, "--------------Start insertScanDataBase...");
        boolean isSuccess = true;
        // Returns false at once when another writer holds the scan database flag, leaving both
        // maps intact so that the next flush retries them.
        if (ScanResultBaseDBHelper.getmMutex()) { // data base is locked by other clent
            Log.i(TAG, "return  in insertScanDataBase ScanResultBaseDBHelper.getmMutex()...");
            isSuccess = false;
            return isSuccess;
        }
        ScanResultBaseDBHelper.setmMutex(true);
        SQLiteDatabase tableDB = null;
        Hashtable<String, Holder> tempMap = new Hashtable<String, WatchRubbishManager.Holder>();
        // The snapshot is built before the transaction, from files that still exist on disk. Files
        // removed since they were recorded drop out here rather than being written.
        makeNewMap(tempMap);
        try {
            tableDB = ScanResultBaseDBHelper.getInstance(mContext).getDB(0);
            tableDB.beginTransactionWithListener(new SQLiteTransactionListener() {
                @Override
                public void onCommit() {
                    LogUtil.i(TAG, "commit finish ---- " + System.currentTimeMillis());
                }

                @Override
                public void onRollback() {

                }

                @Override
                public void onBegin() {

                }
            });

            // Individual file totals are applied first, then folder recounts and delete marks.
            // dealAllJunkMap skips app folders that are also in needCalculateMap, so a recounted
            // folder is written once, by the second pass.
            dealAllJunkMap(tempMap, tableDB);
            dealAllJunkNeedCacualte(tableDB);

            // Without this call, endTransaction in the finally block rolls back every row written
            // above. An exception before this point therefore discards the whole flush.
            tableDB.setTransactionSuccessful();
        } catch (Exception e) {
            isSuccess = false;
            LogUtil.e(TAG, "insertScanDataBase Exception " + e.getMessage(), e);
        } finally {
            if (tableDB != null) {
                if (tableDB.inTransaction()) {
                    tableDB.endTransaction();
                }
                ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(0);
            }
        }
        // Cleared after the finally block, on both the success and the failure path.
        ScanResultBaseDBHelper.setmMutex(false);
        LogUtil.d(TAG, "End insertScanDataBase...");
        return isSuccess;
    }

    /**
     * Applies recounts and delete marks. For an app folder already in the database, a delete mark
     * removes the row and subtracts its stored size from the cache and total preferences, while a
     * recount replaces the row through insertUpdateJunk. New app folders are inserted only when
     * not marked deleted. For system junk only delete marks act: an existing row is removed and
     * its size subtracted.
     */
    private void dealAllJunkNeedCacualte(SQLiteDatabase tableDB) {
        LogUtil.d(TAG, "dealAllJunkNeedCacualte");
        for (Map.Entry<String, Holder> entry : needCalculateMap.entrySet()) {
            long add = 0;
            String path = entry.getKey();
            Holder value = entry.getValue();
            Junk junk = value.junk;
            if (junk instanceof AppJunkDBItem) {
                ScanResultAppJunkDBHelper junkDBHelper = ScanResultAppJunkDBHelper
                        .getInstance();
                AppJunkDBItem appQueryJunk = junkDBHelper.queryAppJunk(tableDB, junk.getPath());
                if (appQueryJunk != null) {// found in db
                    if (value.isDelete) {
                        add = (0 - junkDBHelper.queryAppJunk(tableDB, appQueryJunk.getPath()).getSize());
                        junkDBHelper.deleteAppJunkByPath(tableDB, appQueryJunk);
                    } else {
                        insertUpdateJunk(tableDB, appQueryJunk, value, junkDBHelper, true, true);
                    }
                } else {
                    if (!value.isDelete) {
                        insertUpdateJunk(tableDB, (AppJunkDBItem)junk, value, junkDBHelper, false, true);
                    }
                }
                // For the recount branch add stays 0 here, because insertUpdateJunk has already
                // moved the preferences itself, so only the delete case actually changes the
                // totals. Only rows at deep level 0 count towards them.
                if (appQueryJunk != null && appQueryJunk.getDeep() == 0) {
                    if (DEBUG) LogUtil.d(TAG, "add=" + FormatsizeToolUtils.newFormat(add));
                    if (DEBUG) LogUtil.d(TAG, "new cache=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_cache_size", 0)+add));
                    LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_cache_size", 0)+add);
                    if (DEBUG) LogUtil.d(TAG, "new all=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add));
                    LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add);
                }
            } else if (junk instanceof ScanSystemDBItem) {
                ScanSystemDBItem item = (ScanSystemDBItem) junk;
                if (value.isDelete) {
                    ScanResultSystemDBHelper helper = ScanResultSystemDBHelper
                            .getInstance();
                    if (helper.isExistSystemJunk(tableDB, item.getPath())) {
                        add = (0 - helper.querySystemJunk(tableDB, item.getPath()).getSize());
                        helper.removeSystemDBItem(tableDB, item.getPath());
                    }
                    if (item != null && item.getDeep() == 0) {
                        if (DEBUG) LogUtil.d(TAG, "add=" + FormatsizeToolUtils.newFormat(add));
                        if (DEBUG) LogUtil.d(TAG, "new system=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0)+add));
                        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0)+add);
                        if (DEBUG) LogUtil.d(TAG, "new all=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add));
                        LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add);
                    }
                }
            }
        }
    }

    /**
     * Applies the per-file totals grouped by makeNewMap. App folders are merged into their rows
     * through insertUpdateJunk, and system items are updated or inserted with the preferences
     * moved by the size change. Example: a stored row of 300 bytes now measured at 500 adds 200; a
     * new 500-byte item adds 500.
     */
    private void dealAllJunkMap(Hashtable<String, Holder> tempMap, SQLiteDatabase tableDB) {
        for (Map.Entry<String, Holder> entry : tempMap.entrySet()) {
            String path = entry.getKey();
            Holder value = entry.getValue();
            Junk junk = value.junk;
            if (junk instanceof AppJunkDBItem) {
                // app junk
                if (!needCalculateMap.containsKey(path)) {
                    LogUtil.i(TAG, "tempMap handle AppJunkDBItem " + junk.getPath());
                    ScanResultAppJunkDBHelper junkDBHelper = ScanResultAppJunkDBHelper.getInstance();
                    AppJunkDBItem appQueryJunk = junkDBHelper.queryAppJunk(tableDB, junk.getPath());
                    if (appQueryJunk != null) {
                        insertUpdateJunk(tableDB, appQueryJunk, value, junkDBHelper, true, false);
                    } else {
                        insertUpdateJunk(tableDB, (AppJunkDBItem) junk, value, junkDBHelper, false, false);
                    }
                }
            } else if (junk instanceof ScanSystemDBItem) {
                // system junk
                LogUtil.i(TAG, "tempMap handle ScanSystemDBItem " + junk.getPath());
                long add = 0;
                ScanSystemDBItem dbItem = (ScanSystemDBItem) junk;
                ScanResultSystemDBHelper systemDBHelper = ScanResultSystemDBHelper.getInstance();
                if (systemDBHelper.isExistSystemJunk(tableDB, dbItem.getPath())) {
                    ScanSystemDBItem itemm = systemDBHelper.querySystemJunk(tableDB, dbItem.getPath());
                    add = dbItem.getSize() - itemm.getSize();
                    systemDBHelper.updateSystemJunk(tableDB, dbItem);
                } else {
                    add = dbItem.getSize();
                    systemDBHelper.insertSystemJunk(tableDB, dbItem);
                }
                if (dbItem != null && dbItem.getDeep() == 0) {
                    if (DEBUG) LogUtil.d(TAG, "add=" + FormatsizeToolUtils.newFormat(add));
                    if (DEBUG) LogUtil.d(TAG, "new system=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0)+add));
                    LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0)+add);
                    if (DEBUG) LogUtil.d(TAG, "new all=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add));
                    LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add);
                }
            }
        }
    }

    /**
     * Writes one app junk row and moves the cache and total preferences by how much the row grew.
     * With isCalculate the holder's numbers replace the stored ones; otherwise they are added to
     * them. Both results are then overwritten by a fresh measurement of the folder on disk when
     * that succeeds.
     */
    private void insertUpdateJunk(SQLiteDatabase tableDB, AppJunkDBItem appQueryJunk,Holder value, ScanResultAppJunkDBHelper junkDBHelper,boolean isExist,boolean isCalculate) {
        LogUtil.d(TAG,"insertUpdateJunk　isExist="+isExist + "  isCaculate="+isCalculate+" ||appItem="+appQueryJunk);
        long size = value.size;
        int count = value.count;
        long add = 0;
        long new_size = 0;
        int new_count = 0;
        if (isCalculate) {
            new_count = count;
            new_size = size;
        } else {
            new_count = count+appQueryJunk.getCount();
            new_size = size+appQueryJunk.getSize();
        }
        appQueryJunk.setSize(new_size);
        appQueryJunk.setCount(new_count);
        add = new_size;

        try {
            // The disk measurement wins over the holder's numbers. If it throws, the values
            // computed above stay, and add keeps the holder-based new size.
            long appfilecount = FileHelper.getFileCount(new File(appQueryJunk.getPath()));
            long appfilesize = FileHelper.getFilefolderSize(new File(appQueryJunk.getPath()));
            appQueryJunk.setSize(appfilesize);
            add = appfilesize;
            appQueryJunk.setCount(Integer.parseInt("" + appfilecount));
            Integer.parseInt("" + appfilecount);
            LogUtil.i(TAG, "TEST ********** " + appQueryJunk.getPath() + " count=" + appfilecount + " size=" + appfilesize);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // For an existing row, add becomes the difference against the size still stored in the
        // database, read before the update. Example: stored 1000, measured 1500 gives +500;
        // measured 400 gives -600. A new row adds its whole size.
        if (isExist) {
            add = add - junkDBHelper.queryAppJunk(tableDB, appQueryJunk.getPath()).getSize();
            junkDBHelper.updateAppJunk(tableDB, appQueryJunk);
        } else {
            junkDBHelper.insertAppJunk(tableDB, appQueryJunk);
        }

        // update clean status info
        if (appQueryJunk.getDeep() == 0) {
            if (DEBUG) LogUtil.d(TAG, "add=" + FormatsizeToolUtils.newFormat(add));
            if (DEBUG) LogUtil.d(TAG, "new cache=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_cache_size", 0)+add));
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_cache_size", 0)+add);
            if (DEBUG) LogUtil.d(TAG, "new all=" + FormatsizeToolUtils.newFormat(LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add));
            LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0)+add);
        }
    }

    // groups the watched files by their junk path and sums size and count
    private void makeNewMap(Hashtable<String, Holder> tempMap) {
        // Several watched files of one folder sum into a single Holder. Example: two files of 100
        // and 50 bytes under the same junk path give count 2 and size 150, and the Holder keeps
        // the Junk of whichever file came first.
        for (Map.Entry<String, Junk> entry : junkMap.entrySet()) {
            String absolutePath = entry.getKey();
            Junk junk = entry.getValue();
            File file = new File(absolutePath);
            if (file.exists() && file.isFile()) {
                Holder holder = tempMap.get(junk.getPath());
                if (holder == null) {
                    holder = new Holder();
                    holder.junk = junk;
                }
                holder.count += 1;
                holder.size += file.length();
                tempMap.put(junk.getPath(), holder);
            }
        }
    }

    /**
     * Measures a junk folder's file count and size from disk and logs them, with no change to any
     * map, row or preference.
     */
    private void test(Junk junk) {
        try {
            long appfilecount = FileHelper.getFileCount(new File(junk.getPath()));
            long appfilesize = FileHelper.getFilefolderSize(new File(junk.getPath()));
            LogUtil.i(TAG, "TEST ********** " + junk.getPath() + " count=" + appfilecount + " size=" + appfilesize);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the totals from the database rather than adjusting them. The system total is
     * written first; add2RubbishInfo then writes the cache and remanent sizes; the grand total
     * written last also includes the stored damaged APK size, which is not part of the returned
     * value.
     */
    private long getJunkSumSizeAndFillData(SQLiteDatabase tableDB,NormalRubbishData normalRubbishData) {
        LogUtil.i(TAG, "---------come into getJunkSumSize----------");
        long junksize = 0;
        long temp = fillInSystemDataFromDB(tableDB, null, normalRubbishData);

        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", temp);
        junksize += temp;
        LogUtil.i(TAG, "system junk size = " + temp + " (" + FormatsizeToolUtils.newFormat(temp) + ")");
        ScanResultAppJunkDBHelper appJunkHelper = ScanResultAppJunkDBHelper.getInstance();
        ScanResultAppInfoDBHelper appInfoHelper = ScanResultAppInfoDBHelper.getInstance();
        try {

            List<AppJunkDBItem> junkList = appJunkHelper.queryAppJunk(tableDB, 1);

            List<AppInfoDBItem> appList = appInfoHelper.queryAllAppInfo(tableDB);
            // If either query returns null, no app junk is added and only the system size counts
            // towards the result.
            if (junkList != null && appList != null) {
                junksize += add2RubbishInfo(appList, junkList, null, normalRubbishData);
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        LogUtil.i(TAG, "sum junk size = " + junksize + " (" + FormatsizeToolUtils.newFormat(junksize) + ")");
        LogUtil.i(TAG, "---------end getJunkSumSize----------");
        LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", junksize + LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_damagedapk_size", 0));

        return junksize;
    }

    public ArrayList<File> getSdcardList() {
        return sdcardList;
    }

    public void setSdcardList(ArrayList<File> sdcardList) {
        this.sdcardList = sdcardList;
    }

    // adds the app junk items to the rubbish data, grouped by package, and returns their total size
    private long add2RubbishInfo(List<AppInfoDBItem> infolist, List<AppJunkDBItem> junkArray,
                                 List<String> ignorePathList,NormalRubbishData normalRubbishData) {

        // Type 0 rows go to the residual list and to remanentSize; rows of every other type go to
        // the cache list and to cacheSize.
        long cacheSize = 0, remanentSize = 0;

        for (AppJunkDBItem appJunkDBItem : junkArray) {
            if (appJunkDBItem == null) {
                continue;
            }
            boolean isFind = true;
            // here we have to make a
            // junkItemInfo,cause we need to
            // extra things like root path and
            // path info
            CacheSdFolderInfoItem junkItemInfo = new CacheSdFolderInfoItem(appJunkDBItem);

            int type = appJunkDBItem.getType();
            String rootPath = appJunkDBItem.getPath();
            // Rows are skipped for the ignore list only when one is given. With a list, a row with
            // a null path is skipped as well.
            if (ignorePathList != null) {
                if (rootPath == null || ignorePathList.contains(rootPath)) {
                    continue;
                }
            }
            Iterator<CacheSdPackageInfoItem> iter;
            if (type == 0) {
                iter = normalRubbishData.getReresiDualNormal().iterator();
                remanentSize += junkItemInfo.getFilesSize();
            } else {
                iter = normalRubbishData.getCacheSdPkgNormal().iterator();
                cacheSize += junkItemInfo.getFilesSize();
            }

            // A row joins the first entry with the same package name; when none exists, isFind
            // stays true and a new entry is created below.
            while (iter != null && iter.hasNext()) {
                CacheSdPackageInfoItem item = iter.next();
                if (item != null && item.getPackageName().equals(appJunkDBItem.getPackageName())
                        && !PKG_NAME_AD.equals(appJunkDBItem.getPackageName())) {
                    item.addFolderItem(junkItemInfo);
                    isFind =  false;
                    break;
                }
            }
            // Each PKG_NAME_AD folder gets a package entry of its own.
            if (isFind || appJunkDBItem.getPackageName().equals(PKG_NAME_AD)) { // the package has not been added in package list
                ArrayList<CacheSdFolderInfoItem> perPackageList = new ArrayList<CacheSdFolderInfoItem>();
                perPackageList.add(junkItemInfo); // add the first object
                CacheSdPackageInfoItem item = new CacheSdPackageInfoItem(perPackageList); // create a new package item
                if (type == 0) {
                    normalRubbishData.getReresiDualNormal().add(item);
                } else {
                    normalRubbishData.getCacheSdPkgNormal().add(item);
                }
            }
        }
        // anyway, we get Cache info
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", cacheSize);
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_remanent_size", remanentSize);
        LogUtil.d("cleanmgr_onekeyclear", "remanent count=" + normalRubbishData.getCacheSdPkgNormal().size() + " size =  " + cacheSize);
        return (remanentSize + cacheSize);
    }

    /**
     * Types 10 to 14 go to their own file lists and count towards the returned size; rows of any
     * other type are neither listed nor counted. Database errors are logged, and whatever size was
     * summed before the error is returned.
     */
    private long fillInSystemDataFromDB(SQLiteDatabase tableDB, List<String> ignorePathList , NormalRubbishData normalRubbishData) {

        long junkSize = 0;
        ScanResultSystemDBHelper systemDBHelper = ScanResultSystemDBHelper.getInstance();
        try {
            List<ScanSystemDBItem> systemjunkList = systemDBHelper.querySystemJunk(tableDB);
            if (systemjunkList != null) {
                for (int i = 0; i < systemjunkList.size(); i++) {
                    ScanSystemDBItem databaseItem = systemjunkList.get(i);
                    String rootPath = databaseItem.getPath();
                    if (ignorePathList != null
                            && (rootPath == null || ignorePathList
                            .contains(rootPath))) {
                        continue;
                    }
                    switch (databaseItem.getType()) {
                        case 13:
                            normalRubbishData.getThumbFilesInfos().add(
                                    new File(databaseItem.getPath()));
                            junkSize += (databaseItem.getSize());
                            break;
                        case 14:
                            normalRubbishData.getTmpFilesInfos().add(
                                    new File(databaseItem.getPath()));
                            junkSize += (databaseItem.getSize());
                            break;
                        case 10:
                            normalRubbishData.getEmptyFilesInfos().add(
                                    new File(databaseItem.getPath()));
                            junkSize += (databaseItem.getSize());

                            break;
                        case 11:
                            normalRubbishData.getLogFilesInfos().add(
                                    new File(databaseItem.getPath()));
                            junkSize += (databaseItem.getSize());

                            break;
                        case 12:
                            normalRubbishData.getLostFilesInfos().add(
                                    new File(databaseItem.getPath()));
                            junkSize += (databaseItem.getSize());
                            break;
                        default:
                            break;
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return junkSize;
    }

    /**
     * The setters of this map, ignorePathList and remanentMap replace the whole field rather than
     * copying, so the caller's object becomes the shared one.
     */
    private Map<String, List<String>> ignoreMap = new ConcurrentHashMap<String, List<String>>();
    private List<String> ignorePathList = new ArrayList<String>();

    public List<String> getIgnorePathList() {
        return ignorePathList;
    }

    public void setIgnorePathList(List<String> ignorePathList) {
        this.ignorePathList = ignorePathList;
    }

    public Map<String, List<String>> getIgnoreMap() {
        return ignoreMap;
    }

    public void setIgnoreMap(Hashtable<String, List<String>> ignoreMap) {
        this.ignoreMap = ignoreMap;
    }

    public Map<String, List<AppJunkDBItem>> getRemanentMap() {
        return remanentMap;
    }

    public void setRemanentMap(Hashtable<String, List<AppJunkDBItem>> remanentMap) {
        this.remanentMap = remanentMap;
    }

    private Map<String, List<AppJunkDBItem>> remanentMap = new ConcurrentHashMap<String, List<AppJunkDBItem>>();

    /**
     * Each call returns a fresh NormalRubbishData, so lists from an earlier call are never
     * appended to. Reading uses database index 1, whereas the watcher and the clean write through
     * index 0.
     */
    public NormalRubbishData getDataFromDB() {
        CheckAndCpDB();

        SQLiteDatabase tableDB = null;

        NormalRubbishData normalRubbishData = new NormalRubbishData();
        LogUtil.i("cleanmgr_onekeyclear", "-----------come into getDataFromDB-------------------------");
        try {
            tableDB = ScanResultBaseDBHelper.getInstance(mContext).getDB(1);
            // get junk type size from database
            getJunkSumSizeAndFillData(tableDB,normalRubbishData);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (tableDB != null) {
                ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(1);
            }
        }

        LogUtil.i("cleanmgr_onekeyclear", "-----------leave from  getDataFromDB-------------------------");

        return normalRubbishData;
    }

    // waits until the scan database is written, then copies it
    private void CheckAndCpDB() {
        int count = 0;
        // Polls once a second while the scan state stays below 3, ten times at most, about 10 s.
        // The copy and the extra 1 s pause happen only if the state has reached 3; after a timeout
        // the read goes ahead without a copy.
        while (DisPreferenceFile.getIsScanCacheState(mContext) < 3
                && count < 10) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("cleanmgr_onekeyclear",e.getMessage(),e);
            }
            count++;
            LogUtil.d("cleanmgr_onekeyclear", "waiting for DeleteDB available...");
        }
        if (DisPreferenceFile.getIsScanCacheState(mContext) >= 3) {
            LogUtil.d(TAG, "cp database");
            InitDataBase.cpAllJuckDataBase(mContext);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Log.e("cleanmgr_onekeyclear",e.getMessage(),e);
            }
        }
    }

    /**
     * Returns at once; the work runs on an AsyncTask. The deep path passes delete_list to its
     * task, while the normal path does not pass it. Each path sets its own in-progress preference
     * flag before starting, and cleanJunk clears is_clean_doing again for non-deep cleans. From
     * API 11 the thread-pool executor lets the task run beside other AsyncTasks.
     */
    public void startCleanTask(boolean isDeep,boolean isAutoClean,List<DeleteItemInfo> delete_list, IRemoteCleanCallback callback){
        LogUtil.d("cleanmgr_onekeyclear", "------------------------------------");
        LogUtil.d("cleanmgr_onekeyclear", "---------WatchRubbishManager startCleanTask detele_list = -------------" + delete_list);
        LogUtil.d("cleanmgr_onekeyclear", "------------------------------------");
        LogUtil.d(TAG, "cleanJunkInterface");
        if (isDeep) {
            LenovoSharePrefsUtils.putBoolean(mContext, "is_deep_clean_doing", true);
            OneKeyCleanTaskWithOther task = new OneKeyCleanTaskWithOther(mContext,delete_list,callback);
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                task.execute(new Void[]{});
            }
        } else {
            LenovoSharePrefsUtils.putBoolean(mContext, "is_clean_doing", true);
            OneKeyCleanTask task = new OneKeyCleanTask(mContext,false,isAutoClean);
            task.setRemoteCallBack(callback);
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
            } else {
                task.execute(new Void[]{});
            }
        }
    }

    /**
     * Same executor choice as startCleanTask, with the restore list, the callback and the deep
     * flag handed to the task.
     */
    public void startRestoreTask(List<JunkCollectorItemInfo> restore_list,boolean isDeep, IRemoteCleanCallback callback){
        OneKeyRestoreTask task = new OneKeyRestoreTask(mContext,restore_list,callback,isDeep);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        } else {
            task.execute(new Void[]{});
        }
    }

    /**
     * Restores junk items from the junk collector.
     * @param restore_list
     * @param isDeep
     * @param callback
     */
    public void ResotreJunk(List<JunkCollectorItemInfo> restore_list,boolean isDeep,
                            IRemoteCleanCallback callback) {
        // Unlike startRestoreTask this runs on the calling thread, and the callback argument is
        // not used. Exceptions are printed and swallowed.
        LogUtil.d("cleanmgr_junk_collector", "RestoreJunk");
        try {
            SQLiteDatabase mDeleteDB = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();
            JunkCollectorManager.restoreFromJunkCollector(mContext ,mDeleteDB, restore_list,isDeep);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void waitForDeleteDB(){
        int count = 0;
        // Polls the delete-database flag every 100 ms, at most 20 times, about 2 s, and then
        // proceeds whether the flag is clear or not.
        while (DeleteBaseDBHelper.getmMutex() && count < 20) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG,e.getMessage(),e);
            }
            count++;
            LogUtil.w("cleanmgr_onekeyclear", "--- cleanJunk waiting for writerDB available! waitCount = " + count);
        }
        LogUtil.d("cleanmgr_onekeyclear", "start cleanJunk because writerDB is available!");
    }
    /**
     * Returns the label of the first clean record matching the directory's path relative to the
     * storage root, or an empty string for non-directories or when nothing matches.
     */
    private  String getCacheLable(DataInterface mDataInterface,DeleteItemInfo itemInfo){
        String lable = "";
        if (new File(itemInfo.getPath()).isDirectory()){
            String queryPath = Utils.truncFromRoot(itemInfo.getPath(), mContext);
            List<CleanRecordBaseItem> records = mDataInterface.getSpaceCleanRecByPathWithNoCleanType(mContext, queryPath);
            LogUtil.d("lvming100", "queryPath in getCacheLable is " + queryPath);
            if (records != null && records.size()>0){
                lable = records.get(0).getLabel();
            }
        }
        return lable;
    }

    /**
     * True when any clean record for this directory has deepness 1. realDelete then skips the item
     * during a non-deep clean. Files are never flagged.
     */
    private Boolean checkItemIsNotCorrect(DataInterface mDataInterface,DeleteItemInfo itemInfo) {
        boolean isDeep = false;
        if (new File(itemInfo.getPath()).isDirectory()) {
            // normalize the MicroMsg account folder before querying
            String queryPath = Utils.truncFromRoot(itemInfo.getPath(), mContext);
            if (queryPath.toLowerCase().startsWith("tencent/micromsg/")){
                String[] sList = queryPath.split("/");
                // A path is rewritten only when it has at least four segments, the third is longer
                // than 20 characters and the fourth is listed in
                // Constant.TENCENT_MICROMSG_SUBPATH. The first three segments are then replaced by
                // fixed values and the fourth and later segments are kept, joined again with "/".
                if (sList.length>=4 && sList[2].length() > 20 && Constant.TENCENT_MICROMSG_SUBPATH.contains(sList[3])){
                    sList[0] = "tencent";
                    sList[1] = "MicroMsg";
                    sList[2] = "cb86fc29e0718974541170b758c9c4b0";
                    queryPath = "";
                    for (int i = 0; i < sList.length; i++) {
                        queryPath = queryPath + sList[i];
                        if (i != (sList.length -1)){
                            queryPath = queryPath + "/";
                        }
                    }
                }
            }
            List<CleanRecordBaseItem> records = mDataInterface.getSpaceCleanRecByPathWithNoCleanType(mContext, queryPath);
            LogUtil.d("lvming100", "queryPath in checkItemIsNotCorrect is " + queryPath);
            if (records != null){
                for (CleanRecordBaseItem itemInfo2 : records) {
                    if (itemInfo2.getDeepness() == 1){
                        LogUtil.d("lvming100", "CleanRecordBaseItem is " + itemInfo2);
                        LogUtil.d("lvming100", "remove item is " + itemInfo.getPath());
                        isDeep = true;
                        break;
                    }
                }
            }
        }
        return isDeep;
    }

    /**
     * Builds one log line per deleted item. Sizes are only detailed for CACHE, AD, REMANENT and
     * SYSTEM_JUNK; any other type logs its size as fully deleted. realDelete passes isAutoClean2
     * as the second argument, which is true for every clean that is not an auto clean.
     */
    private void recordDeleteLog(DeleteItemInfo itemInfo, Boolean isAutoClean, long itemSize, long reaminSize,ScanSystemDBItem databaseItem){
        StringBuffer sb = new StringBuffer();
        sb.append("remove");
        if (new File(itemInfo.getPath()).isDirectory()) {
            sb.append(" Directory ");
        } else {
            sb.append(" file ");
        }
        sb.append(itemInfo.getPath()).append(" || ").append(Utils.getDeleteItemInfoName(itemInfo.getType()));

        if (itemInfo.getType() != DeleteItemInfo.CACHE && itemInfo.getType() != DeleteItemInfo.AD
                && itemInfo.getType() != DeleteItemInfo.REMANENT && itemInfo.getType() != DeleteItemInfo.SYSTEM_JUNK){
            sb.append(" || ").append("All Delete "+FormatsizeToolUtils.newFormat(itemSize));
        }else{
            if (itemInfo.getType() == DeleteItemInfo.SYSTEM_JUNK) {
                if (databaseItem != null) {
                    switch (databaseItem.getType()) {
                        case 10:
                            sb.append(" (TYPE_EMPTY) ");
                            break;
                        case 11:
                            sb.append(" (TYPE_LOG) ");
                            break;
                        case 12:
                            sb.append(" (TYPE_LOST) ");
                            break;
                        case 14:
                            sb.append(" (TYPE_TMP) ");
                            break;
                        case 13:
                            sb.append(" (TYPE_THUMBNAIL) ");
                            break;
                        default:
                            sb.append(" (null) ");
                            break;
                    }
                }else{
                    sb.append(" (null) ");
                }
            }
            if (isAutoClean){
                sb.append(" || ").append("All Delete "+FormatsizeToolUtils.newFormat(itemSize));
            }else{
                // With the flag false: nothing deleted logs the kept size, a partial delete logs
                // the remaining size, and a full delete logs the deleted size. Example: itemSize 0
                // with 5 MB remaining logs "All keep"; itemSize 3 MB with 2 MB remaining logs
                // "Reamin file".
                if (!(itemSize > 0)){
                    sb.append(" || ").append("All keep "+FormatsizeToolUtils.newFormat(reaminSize));
                }else{
                    if (reaminSize > 0) {
                        sb.append(" || ").append("Reamin file "+FormatsizeToolUtils.newFormat(reaminSize));
                    }else {
                        sb.append(" || ").append("All Delete "+FormatsizeToolUtils.newFormat(itemSize));
                    }
                }
            }
        }

        String isCleanMingdebug = is_debug?"| \u79fb\u5165\u56de\u6536\u7ad9 |":"";

        sb.append(" || ").append(isCleanMingdebug);

        LogUtil.de(mContext, "detele_file", sb.toString());
    }

    private void recordDeleteType(boolean isDeep,boolean isAutoClean){
        LogUtil.d("cleanmgr_onekeyclear", "cleanJunk start file.delete() isDeep = " + isDeep +" isAutoClean= "+isAutoClean);
        // log the clean type
        if (isDeep) {
            LogUtil.de(mContext, "detele_file", "deep clean detele!");
        } else {
            if (isAutoClean){
                LogUtil.de(mContext, "detele_file", "auto clean detele!");
            }else{
                LogUtil.de(mContext, "detele_file", "manual clean detele!");
            }
        }
    }

    /**
     * clean junk while deleting file
     *
     * @param delete_list
     * @param remoteCallback
     * @param isDeep
     * @return size remain size.
     *    when remove a file failed, this method will calculate the size of the folder and return the value.
     */
    protected long realDelete(List<DeleteItemInfo> delete_list, IRemoteCleanCallback remoteCallback,
                              boolean isDeep,boolean isAutoClean, SQLiteDatabase mDeleteDB) {
        // Named as a count, it sums the remaining size that updateJunkdb returns for each item,
        // and that sum is what realDelete returns.
        long deepCleandeleteCount = 0;
        delete_cache_remain_size = 0;
        LogUtil.d("lvming100", "realDelete begin ");
        long reaminratio = 0;
        long itemRealSize = 0;
        long cacheSizeTotal = 0;
        List<JunkCollectorItemInfo> collectorItemInfo = new LinkedList<JunkCollectorItemInfo>();

        // remember the time of a manual clean
        if (!isDeep && !isAutoClean) {
            long lastManualClean = System.currentTimeMillis();
            LenovoSharePrefsUtils.putLong(mContext, "last_manual_clean_time", lastManualClean);
        }
        // log the clean type
        recordDeleteType(isDeep, isAutoClean);

        // true unless this is an auto clean
        boolean isAutoClean2 = false;
        if (!isAutoClean) {
            isAutoClean2 = true;
        }
        DataInterface mDataInterface = new DataInterface();
        // Without a clean-record version no item is checked or deleted and 0 is returned, so
        // callers see nothing left over.
        if (mDataInterface.getSpaceCleanVersion(mContext) == null){
            LogUtil.de(mContext, "cleanmgr_error_dbinfo", "db vesion is null");
            return 0;
        }

        for (DeleteItemInfo itemInfo : delete_list) {
            // check if is not correct
            File file = new File(itemInfo.getPath());
            boolean isComeFromWrongDB = checkItemIsNotCorrect(mDataInterface, itemInfo);
            // Skips an item when a non-deep clean meets a folder that the clean records mark as
            // deep, and logs the mismatch instead.
            if (!isDeep && isComeFromWrongDB){
                LogUtil.de(mContext, "cleanmgr_error_dbinfo", "remove item is "+Utils.getDeleteItemInfoName(itemInfo.getType())+" is not deepclean" +
                        " || but database is deep || path ="+itemInfo.getPath());
                continue;
            }

            LogUtil.d("cleanmgr_filewatcher", "delete path " + itemInfo.getPath());
            if (itemInfo.getType() == DeleteItemInfo.CACHE) {
                LogUtil.d("cleanmgr_filewatcher", "========cache ::: will remove the file = " + itemInfo.getPath());
                LogUtil.d("cleanmgr_mediascanner", "========cache ::: will remove the file = " + itemInfo.getPath() + "isDeep"+isDeep+" DBisDeep = "+isComeFromWrongDB);
                // A CACHE item is deleted only when it exists on disk and has a row in the scan
                // database given by the caller; otherwise it is passed over with no callback and
                // no log line.
                if (file.exists()) {
                    AppJunkDBItem rubbishFile = null;
                    AppJunkDBItem appItem = ScanResultAppJunkDBHelper.getInstance().queryAppJunk(mDeleteDB,
                            itemInfo.getPath());
                    if (appItem != null) {
                        rubbishFile = appItem;
                    } else {
                        LogUtil.i(TAG, "---IN REAL DELETE an NULL DB ITEM in attemp to get the appItem.getPathName() = " + itemInfo.getPath());
                        rubbishFile = null;
                    }

                    if (rubbishFile != null) {
                        LogUtil.d("cleanmgr_onekeyclear", "begin to delete = " + file.getAbsolutePath());
                        if (is_debug) {
                            String lable = getCacheLable(mDataInterface, itemInfo);
                            boolean moveToIgnoreFile = lable.contains("日志") || lable.contains("缓存") || lable.contains("广告");
                            if (moveToIgnoreFile) {
                                LogUtil.d("cleanmgr_junk_collector", "get a folder need to avoid move into junk folder: " + itemInfo.getPath() + " lable =  " + lable);
                            }
                            boolean isMoveIntoIgnoreFile = (moveToIgnoreFile && !isDeep) ? true : false;
                            if (isMoveIntoIgnoreFile) {
                                itemRealSize = FileHelper.removeFile(file, true, isAutoClean2);
                                FileHelper.sendMediaMsg(mContext, file);
                            } else {
                                JunkCollectorItemInfo junkitem = new JunkCollectorItemInfo(
                                        rubbishFile.getPathName(), "", rubbishFile.getPackageName(), itemInfo.getPath(),
                                        "", itemInfo.getSize(), System.currentTimeMillis(),13,isDeep);
                                collectorItemInfo.add(junkitem);
                                itemRealSize = 0;
                            }
                        } else {
                            itemRealSize = FileHelper.removeFile(file, true, isAutoClean2);
                            FileHelper.sendMediaMsg(mContext, file);
                        }
                        LogUtil.d("cleanmgr_onekeyclear", "begin to updateJunkdb = " + file.getAbsolutePath());
                        // The remaining size is computed right after the delete, from the same
                        // database and inside the caller's transaction, and it feeds both the
                        // return value and delete_cache_remain_size.
                        reaminratio = updateJunkdb(mDeleteDB, itemInfo, itemRealSize, isAutoClean2);
                        deleting_PathList.remove(itemInfo.getPath());

                        deepCleandeleteCount += reaminratio;
                        delete_cache_remain_size += reaminratio;
                        recordDeleteLog(itemInfo,isAutoClean2,itemRealSize,reaminratio,null);
                        LogUtil.i("send message","recordDeleteLog success = "+file.getAbsolutePath());
                        cacheSizeTotal += itemRealSize;
                        // The callback receives the running total of bytes removed so far, not the
                        // size of this item, so each report is at least the one before it.
                        setIcallStatus(remoteCallback, cacheSizeTotal, false);
                        LogUtil.i("send message","setIcallStatus success = "+file.getAbsolutePath());
                        if (isDeep) {
                            FileHelper.sendMediaMsg(mContext, file);
                            LogUtil.i("cleanmgr_mediascanner", "file path = " + file.getAbsolutePath());
                        }

                    }
                }
            } else {
                LogUtil.d("cleanmgr_filewatcher", "========others ::: will remove the file = " + itemInfo.getPath());
                if (file.exists()) {
                    int junkType = itemInfo.getType();
                    // Types 12, 14 and 15 go through updateJunkdb so their database rows are
                    // adjusted; every other type is just removed from disk with a remaining size
                    // of 0.
                    if (junkType == 12 ||
                            junkType == 14
                            || junkType == 15) {
                        ScanSystemDBItem databaseItem = null;
                        // type of the system junk item, unknown unless found in the database
                        int systemJunkType = 9;
                        if (junkType == 15){
                            ScanResultSystemDBHelper systemDBHelper = ScanResultSystemDBHelper
                                    .getInstance();
                            databaseItem = systemDBHelper.querySystemJunk(mDeleteDB, itemInfo.getPath());
                            if (databaseItem != null) {
                                systemJunkType = databaseItem.getType();
                                // A row of type 10 whose directory is no longer empty is treated
                                // as a stale entry: the row is removed and the directory is kept,
                                // skipping the rest of the item.
                                if (systemJunkType == 10) {
                                    if (!file.exists() || !Utils.isEmptyDir(file)) {
                                        systemDBHelper.removeSystemDBItem(mDeleteDB, databaseItem.getPath());
                                        LogUtil.de(mContext, "cleanmgr_error_dbinfo",
                                                "originally wrong remove item is SYSTEM_JUNK || TYPE_EMPTY ||"+
                                                        "EmptyDis is not Empty || path ="+itemInfo.getPath());
                                        continue;
                                    }
                                }
                            }
                        }
                        if (is_debug && systemJunkType != 13 && junkType != 12) {
                            JunkCollectorItemInfo junkitem = new JunkCollectorItemInfo("",
                                    "", "", itemInfo.getPath(),
                                    "", itemInfo.getSize(), System.currentTimeMillis(),junkType,isDeep);
                            collectorItemInfo.add(junkitem);
                            itemRealSize = 0;
                        } else {
                            itemRealSize = FileHelper.removeFile(file, false, isAutoClean2);
                            FileHelper.sendMediaMsg(mContext, file);
                        }
                        reaminratio = updateJunkdb(mDeleteDB, itemInfo, itemRealSize, isAutoClean2);
                        deleting_PathList.remove(itemInfo.getPath());

                        recordDeleteLog(itemInfo,isAutoClean2,itemRealSize,reaminratio,databaseItem);
                    }else{
                        itemRealSize = FileHelper.removeFile(file, false);
                        FileHelper.sendMediaMsg(mContext, file);
                        reaminratio = 0;
                        deleting_PathList.remove(itemInfo.getPath());
                        recordDeleteLog(itemInfo,isAutoClean2,itemRealSize,reaminratio,null);
                    }
                    cacheSizeTotal += itemRealSize;
                    deepCleandeleteCount += reaminratio;
                    // For these types sendMediaMsg is called again here after the branch above has
                    // already called it, and the callback again receives the running total.
                    FileHelper.sendMediaMsg(mContext, file);
                    setIcallStatus(remoteCallback, cacheSizeTotal, false);
                }
            }

        }
        // Items gathered in collectorItemInfo are handed over in one batch after the loop; the
        // list stays empty while is_debug is false.
        if (is_debug) {
            try {
                SQLiteDatabase junkCollectorDB = JunkCollectorBaseDBHelper.getInstance(mContext).getDB();
                if (collectorItemInfo.size() != 0) {
                    JunkCollectorManager.judgeAndMoveJunkItem(mContext, junkCollectorDB, collectorItemInfo,isDeep);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LogUtil.i("cleanmgr_onekeyclear", "clean sumsize=" + cacheSizeTotal +" " +  FormatsizeToolUtils.newFormat(cacheSizeTotal)
                + " sumRemainSize = " + deepCleandeleteCount);
        LogUtil.de(mContext, "detele_file", "clean sumsize= " +FormatsizeToolUtils.newFormat(cacheSizeTotal)
                + " sumRemainSize = "+ FormatsizeToolUtils.newFormat(deepCleandeleteCount));
        return deepCleandeleteCount;
    }

    /**
     * update cache and remnant size. if remove failed, will return the calculate value of the updated file size, instead of 0.
     * @return updated file size in database.
     */
    private long updateJunkdb(SQLiteDatabase database, DeleteItemInfo itemInfo,
                              long delsize, boolean isAutoClean) {
        LogUtil.d("cleanmgr_onekeyclear", "updateJunkdb" + itemInfo.getPath() + "|| removeAll+"+isAutoClean);
        long updateFileSize = 0;
        // The flag comes in as isAutoClean2 from realDelete, so it is true for every clean that is
        // not an auto clean.
        if (itemInfo.getType() == DeleteItemInfo.CACHE || itemInfo.getType() == DeleteItemInfo.REMANENT
                || itemInfo.getType() == DeleteItemInfo.AD) {
            ScanResultAppJunkDBHelper junkDBHelper = ScanResultAppJunkDBHelper.getInstance();
            AppJunkDBItem appItem = junkDBHelper.queryAppJunk(database, itemInfo.getPath());
            if (delsize > 0) {
                if (isAutoClean || itemInfo.getSize() - delsize == 0) {
                    LogUtil.d("cleanmgr_onekeyclear", "deleteAppJunkByPath");
                    junkDBHelper.deleteAppJunkByPath(database, appItem);
                } else {
                    long size = itemInfo.getSize() - delsize;
                    if (size > 0) {
                        updateFileSize += size;
                        appItem.setSize(size);
                    } else {
                        appItem.setSize(0);
                    }

                    junkDBHelper.updateAppJunk(database, appItem);
                }
            }else {
                updateFileSize = FileUtils.getFileSize(new File(itemInfo.getPath()));
            }
        } else {
            if (itemInfo.getType() == DeleteItemInfo.SYSTEM_JUNK) {
                ScanResultSystemDBHelper systemDBHelper = ScanResultSystemDBHelper.getInstance();
                // query database item
                ScanSystemDBItem databaseItem = systemDBHelper.querySystemJunk(database, itemInfo.getPath());
                if (databaseItem != null) {
                    // Same idea for system junk: with the flag false, nothing deleted and a type
                    // other than 10, the row stays and the current disk size is returned; in every
                    // other case the row is removed and 0 is returned.
                    if (!isAutoClean && delsize <= 0 && databaseItem.getType() != 10) {
                        // remove file failed, return file size
                        updateFileSize = FileUtils.getFileSize(new File(itemInfo.getPath()));
                    }else {
                        systemDBHelper.removeSystemDBItem(database, databaseItem.getPath());
                    }
                }
            }
        }
        return updateFileSize;
    }

    /**
     * Turns the old totals and the remaining size into the amount cleaned, then resets the
     * category totals. Example for an auto clean: total 500 MB, damaged APKs 20 MB, remaining 30
     * MB gives 490 MB, which is added to the auto-clean statistics and saved as a record. A manual
     * clean also adds the last system cache size and zeroes it.
     */
    private void updateAllCleanSize(long reaminTotalSize, boolean isAutoClean) {
        long thisizetotalClean = LenovoSharePrefsUtils.getLong(mContext, "clean_garbage_count", 0);
        long cleanNow = 0;
        LogUtil.d("cleanmgr_onekeyclear", " in cleanJunk isDeep == false, currentJunkSize = " + FormatsizeToolUtils.newFormat(thisizetotalClean) + " reMainSize=  " + FormatsizeToolUtils.newFormat(reaminTotalSize));
        if (isAutoClean) {
            cleanNow = LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_damagedapk_size",0) - reaminTotalSize + (thisizetotalClean);
            if (cleanNow > 0) {
                long lastAutoSize = LenovoSharePrefsUtils.getLong(mContext, "last_auto_clean_size",0);
                LenovoSharePrefsUtils.putLong(mContext, "last_auto_clean_size", lastAutoSize + cleanNow);
                long times = LenovoSharePrefsUtils.getLong(mContext, "last_auto_clean_times",0);
                LenovoSharePrefsUtils.putLong(mContext, "last_auto_clean_times", times
                        + 1);
                LogUtil.d("hu0hu", "cleanJunk autoclean saveOpRecord ,lastAutoCleanSize="+FormatsizeToolUtils.newFormat(lastAutoSize));
                OpRecordUtil.saveOpRecord(mContext, 2,
                        mContext.getString(Utils.getStringId(mContext, "cleanmgr_fm_autoclean_record_size"),
                                FormatsizeToolUtils.newFormat(cleanNow)));
            }
            // After an auto clean the cache total becomes what realDelete left in CACHE items,
            // whereas a manual clean zeroes it.
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", delete_cache_remain_size);
        } else {
            cleanNow = LenovoSharePrefsUtils.getLong(mContext, "clean_last_system_cache_size",0) + LenovoSharePrefsUtils.getLong(mContext, "cleanmgr_fm_key_damagedapk_size",0) + (thisizetotalClean) - reaminTotalSize;
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size", 0);
            LenovoSharePrefsUtils.putLong(mContext, "clean_last_system_cache_size", 0);
        }
        Utils.updateAccumulateCleanedSize(mContext, cleanNow);

        // The grand total becomes the remaining size, which cleanJunk sets to 0 for every clean
        // that is not an auto clean.
        LenovoSharePrefsUtils.putLong(mContext, "clean_garbage_count", reaminTotalSize);
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_remanent_size", 0);
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", 0);
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_damagedapk_size", 0);
        LogUtil.d("hu0hu", "WatchRubbishManager KEY_FLOAT_CLEAN_COUNT :" + reaminTotalSize);
    }

    /**
     * Moves the external cache folders of all packages to a backup folder, or back.
     *
     * @param mContext
     *            Context
     * @param isBack
     *            boolean we move to backup
     */
    private static void moveExternalCache(Context mContext, boolean isBack) {
        // With isBack true each package's cache folder is renamed to .cacheBackup; with false an
        // existing .cacheBackup is renamed back to cache. renameTo results are not checked, and
        // the method returns when the folder cannot be listed.
        String[] pkgNames;
        String folder = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + EXT_CACHE_FOLDER;
        File pkgFolder = new File(folder);
        pkgNames = pkgFolder.list();
        if (pkgNames == null) {
            return;
        }
        for (int i = 0; i < pkgNames.length; i++) {
            if (isBack) {
                // will move to backup folder
                String pkgCachePath = folder + pkgNames[i] + "/cache";
                File pkgCacheFolder = new File(pkgCachePath);
                String sysCacheFolderPath = EXT_CACHE_FOLDER + pkgNames[i]
                        + "/cache";
                File newPkgCacheFolder = new File(folder + pkgNames[i] + "/.cacheBackup");
                pkgCacheFolder.renameTo(newPkgCacheFolder);
                LogUtil.d("cleanmgr_onekeyclear", "will backup a folder pkgCacheFolder = " + pkgCacheFolder);
            } else {
                // will move back the backup folder
                String pkgCacheBackupPath = folder + pkgNames[i]
                        + "/.cacheBackup";
                File pkgCacheBackupFolder = new File(pkgCacheBackupPath);
                if (pkgCacheBackupFolder.exists()) {
                    File newPkgCacheFolder = new File(folder + pkgNames[i] + "/cache");
                    pkgCacheBackupFolder.renameTo(newPkgCacheFolder);
                    LogUtil.d("cleanmgr_onekeyclear", "will restore back a folder pkgCacheBackupFolder = " + pkgCacheBackupFolder);
                }
            }
        }
    }

    /**
     * Frees the system cache through PackageManager.freeStorageAndNotify.
     *
     * @param mContext
     */
    private void freeStorageAndNotify(final Context mContext) {
        // Calls the hidden PackageManager method freeStorageAndNotify(long, IPackageDataObserver)
        // by reflection on the runtime class of the package manager, asking for the total data
        // storage size.
        Class<?> c;
        Class<?>[] cs;
        cs = new Class<?>[]{long.class, IPackageDataObserver.class};
        PackageManager mPackageManager = mContext.getPackageManager();
        c = mPackageManager.getClass();
        // The external cache folders are renamed away before the system cache is freed. They are
        // renamed back in onRemoveCompleted, or at once if the call fails.
        moveExternalCache(mContext, true);
        try {
            Method removeCaches;
            removeCaches = c.getMethod("freeStorageAndNotify", cs);
            Long freeStorageOnlyParam = NewDeviceDisk.getTotalDataStorageSize(mContext);
            // The observer's callback is what renames the cache folders back and then wakes any
            // thread waiting on mWaitLable.
            Object[] args = {freeStorageOnlyParam,
                    new IPackageDataObserver.Stub() {

                        @Override
                        public void onRemoveCompleted(String packageName,
                                                      boolean succeeded) throws RemoteException {

                            LogUtil.i("cleanmgr_onekeyclear", "before notifyall remove the cache of "
                                    + packageName + " succeeded= "
                                    + succeeded);
                            moveExternalCache(mContext, false);
                            synchronized (mWaitLable) {
                                mWaitLable.notifyAll();
                            }
                            LogUtil.d("cleanmgr_onekeyclear", "after notifyall remove the cache of "
                                    + packageName + " succeeded= "
                                    + succeeded);
                        }
                    }};
            removeCaches.invoke(mPackageManager, args);
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
            moveExternalCache(mContext, false);
        }
    }

    /**
     * Runs one clean synchronously on the calling thread. Every item is deleted inside a single
     * transaction on database index 0 while the scan mutex blocks the watcher's flush. The
     * callback always gets onStartDeleteFile from the finally block and then FINISH_TAG last, even
     * for an empty list.
     */
    public void cleanJunk(boolean isDeep, boolean isAutoClean, IRemoteCleanCallback remoteCallback, List<DeleteItemInfo> deletePathList) {
        LogUtil.d("cleanmgr_onekeyclear", "WatchRubbishManager cleanJunk name=" + Thread.currentThread().getName() + " isDeep =" + isDeep + " isAutoClean= " +isAutoClean);

        if (deletePathList != null && deletePathList.size() > 0) {
            LogUtil.d("cleanmgr_onekeyclear", "deletePathList size=" + deletePathList.size());
            SQLiteDatabase mDeleteDB = null;
            // Set before opening the database so a concurrent insertScanDataBase returns false
            // instead of writing while the clean runs; it is cleared in the finally block.
            ScanResultBaseDBHelper.setmMutex(true);
            long total = 0;
            try {
                mDeleteDB = ScanResultBaseDBHelper.getInstance(mContext).getDB(0);
                mDeleteDB.beginTransaction();
                for (DeleteItemInfo info : deletePathList) {
                    deleting_PathList.add(info.getPath());
                }
                // when is not deepclean, remove damageapk
                if (!isDeep) {
                    List<DeleteItemInfo> damagedDeList = new ArrayList<DeleteItemInfo>();
                    List<ApkTable> damageList = MediaFileDataBase.getInstance(mContext).selectDamagedApk();
                    if (damageList != null && damageList.size() > 0) {
                        for (ApkTable table : damageList) {
                            DeleteItemInfo deleteItemInfo = new DeleteItemInfo();
                            deleteItemInfo.setPath(table.getPath());
                            deleteItemInfo.setType(DeleteItemInfo.DAMAGEDAPK);
                            deleteItemInfo.setSize(FileUtils.getFileSize(new File(deleteItemInfo.getPath())));
                            damagedDeList.add(deleteItemInfo);
                        }
                    }
                    deletePathList.addAll(damagedDeList);
                    LogUtil.d(TAG, "WatchRubbishManager cleanJunk delete damagedApk in db");
                    MediaFileDataBase.getInstance(mContext).deleteAllDamagedApk();
                    if (!isAutoClean){
                        // Waits up to 2 s on mWaitLable; the clean continues after the timeout
                        // even if nothing calls notifyAll.
                        synchronized (mWaitLable) {// avoid monitor exception
                            try {
                                mWaitLable.wait(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                long begin = System.currentTimeMillis();
                total = realDelete(deletePathList, remoteCallback,isDeep,isAutoClean, mDeleteDB);
                long end = System.currentTimeMillis();
                LogUtil.d(TAG, "WatchRubbishManager realDelete time = " + (end - begin));
                // The transaction is marked successful before the system cache is freed, so a
                // failure in that later step still commits the row changes.
                mDeleteDB.setTransactionSuccessful();
                if (!isAutoClean) {
                    LogUtil.d("cleanmgr_onekeyclear", "will clear system Cache");
                    freeStorageAndNotify(mContext);
                    LogUtil.de(mContext, "cleanmgr_error_dbinfo", "after free system Cache");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
                LogUtil.de(mContext, "cleanmgr_error_dbinfo", "cleanJunk have exception" + e.getMessage() + e.getStackTrace());
            } finally {
                if (mDeleteDB != null) {
                    if (mDeleteDB.inTransaction())
                        mDeleteDB.endTransaction();
                    ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(0);
                }
                ScanResultBaseDBHelper.setmMutex(false);
                setIcallStatus(remoteCallback, 0, true);
            }
            LogUtil.d(TAG, "+++++cleanJunk start file.delete() finish. start clear deletingPathList and DeleteDB !");

            // Every clean except an auto clean discards the remaining size, which makes
            // updateAllCleanSize record the whole total as cleaned and set the grand total to 0.
            if (!isAutoClean){
                total = 0;// only an auto clean keeps the remaining size
            }

            // Clears is_clean_doing before updating the totals for a non-deep clean; a deep clean
            // instead waits up to about 2 s for the delete database before removing the deleted
            // paths from it.
            if (!isDeep) {
                LogUtil.d("hu0hu", "when updateAllCleanSize, put IS_CLEAN_DOING false");
                LenovoSharePrefsUtils.putBoolean(mContext, "is_clean_doing", false);
                updateAllCleanSize(total, isAutoClean);
            } else {
                // remove clean junk item in persistables database
                waitForDeleteDB();
                removeItemInDeleteList(deletePathList, isDeep);
            }
            long start = System.currentTimeMillis();
            removeItemInDeleteList(deletePathList,isDeep);
            long stop = System.currentTimeMillis();
            LogUtil.d(TAG, "clear deletingPathList and DeleteDB time=" + (stop - start));
        } else {
            LogUtil.d("hu0hu", "cleanJunk deletePathList.size=0,run else setIcallStatus true");
            setIcallStatus(remoteCallback, 0, true);
        }

        LogUtil.i(TAG, "---in cleanJunk isDeep = " + isDeep);
        if (isDeep) {
            Intent intent = new Intent();
            // Only a deep clean sends the finish broadcast, to the current user.
            intent.setAction("com.lenovo.fmsafe.cleanmanager.clearjunk.finish");
            mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        }
        LogUtil.d(TAG, "cleanJunk finish !");
        setIcallStatus(remoteCallback, FINISH_TAG, false);
    }

    /**
     * A null callback is ignored. isStart selects onStartDeleteFile; otherwise onResult gets the
     * given total. RemoteException is logged and never propagated, so a dead client cannot stop
     * the clean.
     */
    protected void setIcallStatus(IRemoteCleanCallback remoteCallback, long total,
            boolean isStart) {
        try {
            if (remoteCallback != null) {
                if (isStart) {
                    remoteCallback.onStartDeleteFile();
                } else {
                    remoteCallback.onResult(total);
                }
            }
        } catch (RemoteException e1) {
            Log.e(TAG, e1.getMessage(), e1);
        }
    }

    /**
     * Holds the delete-database flag while removing each path's row, so waitForDeleteDB callers
     * wait for it. An exception ends the loop early, but the flag is still cleared afterwards.
     */
    protected void removeItemInDeleteList(List<DeleteItemInfo> deletePathList, boolean isDeep) {
        DeleteBaseDBHelper.setmMutex(true);
        try {
            SQLiteDatabase detele_Db = DeleteBaseDBHelper.getInstance(mContext).getDB();
            for (DeleteItemInfo info : deletePathList) {
                DeepDeleteTableHelper.getInstance().removeDeleteItemInfo(detele_Db, info.getPath());
                Log.e(TAG, "remove item in DeleteList db path=" + info.getPath());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        DeleteBaseDBHelper.setmMutex(false);
    }

}
