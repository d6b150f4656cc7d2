/*
 * Runs a multi-part storage scan for each scan id and collects its results: cache and leftover
 * data, big files, APKs, unused apps, audio, video and images. startDeepCleanScan starts an
 * AsyncTask. Its onPreExecute calls init, which resets the totals and finish flags and registers a
 * DeepCleanThreadManager under the id string. Its doInBackground loads per-package paths from
 * DataInterface, and its onPostExecute merges those paths into cleanPathList and starts the scan
 * threads. Each thread reports through setScanFinish, which starts the big-file scan once audio,
 * video and APK are done. When every flag is set, setScanFinish merges the held-back "avoid" items
 * into the result lists and pushes state and sizes to the listener.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.application.packages.InstalledPackageManager;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfoManager;
import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.external.LaunchTime;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One process-wide instance holds every result list, total and flag. All scan ids share these
 * fields, while threadMap and pathTask_list keep the per-id task and threads, keyed by the id
 * turned into a string.
 */
public class DeepCleanManager {
    private static final String TAG = "DeepCleanManager";
    /**
     * Created lazily by getInstance and never replaced, so every caller sees the same lists and
     * totals.
     */
    private static DeepCleanManager mInstance;
    /**
     * The listener is held softly, so it can be reclaimed while the manager lives on. setListener
     * must run before refresh, getListener or setScanFinish, because they call get() on this
     * reference directly.
     */
    private SoftReference<DeepCleanScanListener> mListener;

    /**
     * True from the end of onPostExecute, once the scan threads are started, until init or
     * onCancelled sets it back to false.
     */
    public boolean isDeepCleanScanThreadStart() {
        return isDeepCleanScanThreadStart;
    }

    private boolean isDeepCleanScanThreadStart;
    /**
     * Set by setScanFinish as each scan type reports, and all cleared together by init at the
     * start of a scan.
     */
    private boolean isScanDeepCleanCacheFinish;
    private boolean isScanBigfileFinish;
    /**
     * The combined big-file category: it becomes true only once both the BIGFILE and the APK scans
     * have finished.
     */
    private boolean isScanDeepCleanBigfileFinish;
    private boolean isScanUnuseAppSizeFinish;
    private boolean isScanAudioFinish;
    private boolean isScanVideoFinish;
    private boolean isScanImageFinish;
    private boolean isScanApkFinish;
    /**
     * Makes sure the big-file thread starts at most once per scan; init clears it and
     * startScanBigfile sets it.
     */
    private boolean startScanBigfile;
    private SdcardApkInfoManager mSdcardApkInfoManager;
    /**
     * A number of days, compared with the day count since the recorded launch time to decide
     * whether the unused-app scan runs.
     */
    private static final int TWO_WEEKS = 14;
    private Boolean temp_flag=true;
    /**
     * Path prefixes loaded in doInBackground and merged in onPostExecute. They are fetched only
     * while this list is empty, so in practice they load once per process. NeedavoidPath matches
     * candidate paths against them.
     */
    private List<String> cleanPathList = new ArrayList<String>();

    private List<CacheSdPackageInfoItem> deepCleanCacheList = new ArrayList<CacheSdPackageInfoItem>();
    private List<CacheSdPackageInfoItem> deepCleanRemanentList = new ArrayList<CacheSdPackageInfoItem>();
    private List<CleanDetailedItem> remanentList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> cacheList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> audioList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> videoList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> bigfileList = new ArrayList<CleanDetailedItem>();
    /**
     * The avoid lists hold items the scan threads kept out of the main lists. setScanFinish adds
     * them back, unless they lie under a cache garbage folder or are already listed.
     */
    private List<CleanDetailedItem> audioList_avoid = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> videoList_avoid = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> bigfileList_avoid = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> apkList_avoid = new ArrayList<CleanDetailedItem>();
    private List<PhotoGroup> manualImageList = new ArrayList<PhotoGroup>();
    private List<PhotoGroup> otherImageList = new ArrayList<PhotoGroup>();
    private List<PhotoGroup> cameraImageList = new ArrayList<PhotoGroup>();

    private List<PhotoGroup> BlackImageList = new ArrayList<PhotoGroup>();
    private List<CleanDetailedItem> apkList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> appListMorethan1Months = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> appListMorethan2Weeks = new ArrayList<CleanDetailedItem>();
    /**
     * cacheSize and remanentSize feed deepCleanCacheSize. bigfileSize and apkSize feed
     * deepCleanBigfileSize. audioSize, videoSize and imageSize feed deepCleanMultimediaSize. The
     * per-part setters recompute each sum.
     */
    private long cacheSize = 0;
    private long remanentSize = 0;
    private long deepCleanCacheSize = 0;
    private long bigfileSize = 0;
    private long apkSize = 0;
    private long deepCleanBigfileSize = 0;
    private long unuseAppSize = 0;
    private long morethan2weeksSize = 0;
    private long morethan1monthSIze = 0;
    private long audioSize = 0;
    private long videoSize = 0;
    private long imageSize = 0;
    private long deepCleanMultimediaSize = 0;
    private long duplicate_size = 0;

    /**
     * Filled by the addDeleteItem overloads and searched by isContainInDeleteList. It persists
     * until clearDeleteItem, independent of any scan id.
     */
    private List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();


    /**
     * Tags sent to setScanFinish to say which scan finished. BIGFILE and APK both feed the single
     * big-file state flag.
     */
    public enum DeepCleanType {
        CACHE, BIGFILE, APK, UNUSEAPP, AUDIO, VIDEO, IMAGE
    }

    /**
     * AsyncTask per scan id, so stopDeepCleanScan can cancel it.
     */
    private Map<String, getAovidPathTask> pathTask_list = new HashMap<String, getAovidPathTask>();
    /**
     * Scan threads per scan id. Setters that take an id drop their value when the id is no longer
     * here.
     */
    private Map<String, DeepCleanThreadManager> threadMap = new HashMap<String, DeepCleanThreadManager>();

    public List<String> getCleanPathList() {
        return cleanPathList;
    }

    public List<PhotoGroup> getBlackImageList() {
        return BlackImageList;
    }

    public List<PhotoGroup> getCameraImageList() {
        return cameraImageList;
    }

    public void setCameraImageList(List<PhotoGroup> cameraImageList) {
        this.cameraImageList = cameraImageList;
    }

    public void setBlackImageList(List<PhotoGroup> blackImageList) {
        BlackImageList = blackImageList;
    }

    public List<PhotoGroup> getOtherImageList() {
        return otherImageList;
    }

    public void setOtherImageList(List<PhotoGroup> otherImageList) {
        this.otherImageList = otherImageList;
    }


    public long getDuplicate_size() {
        return duplicate_size;
    }

    public void setDuplicate_size(long duplicate_size) {
        this.duplicate_size = duplicate_size;
    }



    /**
     * Expands the item into one or more DeleteItemInfo entries through Utils and appends them;
     * duplicates are not filtered.
     */
    public void addDeleteItem(CleanDetailedItem item){
        deleteItemList.addAll(Utils.getPathFromCleanItem(item));
    }

    /**
     * Same as above for a photo group, with the expansion done by Tools.
     */
    public void addDeleteItem(PhotoGroup item){
        deleteItemList.addAll(Tools.getPathFromPhotoGroup(item));
    }

    public void clearDeleteItem(){
        deleteItemList.clear();
        Log.d("ClearJunkReceiver", "clearDeleteItem");
    }

    public List<DeleteItemInfo> getDeleteItemList() {
        return deleteItemList;
    }

    /**
     * Storage root paths grouped by an integer key, read once in the constructor. truncFromRoot
     * strips these roots from absolute paths.
     */
    private Map<Integer, List<String>> pathMap;

    private Context mContext;

    /**
     * Private, so instances come only from getInstance, which passes the application context.
     */
    private DeepCleanManager(Context context) {
        super();
        mContext = context;
        pathMap = NewDeviceDisk.getRealUserAndPath(mContext);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. On later calls the
     * context argument is ignored.
     */
    public static synchronized DeepCleanManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DeepCleanManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public DeepCleanScanListener getListener() {
        return mListener.get();
    }

    public void setListener(DeepCleanScanListener listener) {
        mListener = new SoftReference<DeepCleanScanListener>(listener);
    }

    /**
     * Pushes all six category totals, then the directory being scanned, so the UI updates both
     * sizes and progress text in one call.
     */
    public void refresh(long id, String dir) {
        if (mListener.get() != null) {
            mListener.get().onRefreshSize(id, deepCleanCacheSize, deepCleanBigfileSize,
                    unuseAppSize, audioSize, videoSize, imageSize);
            mListener.get().onScan(id, dir);
        } else {
            LogUtil.d(TAG, "mListener =null refresh");
        }

    }

    /**
     * Reads the deep-delete table under a shared flag in DeleteBaseDBHelper. If the flag stays set
     * for about one second, the method gives up and returns an empty list.
     */
    public List<String> getDeleteList() {
        List<String> list = new ArrayList<String>();
        // Up to 10 waits of 100 ms while another user holds the flag; an interrupt is logged and
        // the loop goes on.
        for (int i = 0; DeleteBaseDBHelper.getmMutex() && i < 10; i++) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Log.e("cleanmgr_onekeyclear", e.getMessage(), e);
            }
            LogUtil.d("cleanmgr_onekeyclear", "waiting for DeleteDB available...");
        }
        // Still busy after the waits, so the empty list is returned without touching the database.
        if (DeleteBaseDBHelper.getmMutex()) {

            return list;
        }
        // Takes the flag before opening the database so other readers wait in the same way.
        DeleteBaseDBHelper.setmMutex(true);
        LogUtil.d("cleanmgr_onekeyclear", "DeleteDB is available!");
        try {
            SQLiteDatabase db = DeleteBaseDBHelper.getInstance(mContext).getDB();
            list = DeepDeleteTableHelper.getInstance().queryAll(db);
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage(), e);
        }
        // Runs after the catch, so the flag is released even when the query throws an Exception;
        // the result then stays the empty list.
        DeleteBaseDBHelper.setmMutex(false);
        return list;
    }


    /**
     * On API 11 and later the task runs on a new cached thread pool rather than the default
     * AsyncTask executor. Both branches record the task under the id so stopDeepCleanScan can
     * cancel it.
     */
    public void startDeepCleanScan(long id) {
        LogUtil.d("FmDeepCleanActivity", "startDeepCleanScan in deepcleanManager");
        getAovidPathTask pathTask = new getAovidPathTask(id);
        if (Build.VERSION.SDK_INT >= 11)
        {
            pathTask.executeOnExecutor(Executors.newCachedThreadPool());
            LogUtil.d("FmDeepCleanActivity", "pathTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)");
            pathTask_list.put(id + "", pathTask);
        }
        else
        {
            pathTask.execute();
            LogUtil.d("FmDeepCleanActivity", "execute");
            pathTask_list.put(id + "", pathTask);
        }

    }

    /**
     * Returns true when more than 14 days have passed since the recorded launch time. For example,
     * with launch at day 0, install at day 10 and now at day 30, the launch time moves to day 10
     * and the gap of 20 days gives true.
     */
    private Boolean checkSafecenterInstallTimeAndLanchTime() {
        LogUtil.d(TAG, "mContext.getPackageName()=" + mContext.getPackageName());
        PackageManager pm = mContext.getPackageManager();
        long safecenterInstallTime = 0;
        try {
            // If the package lookup fails, the install time stays 0. Then the adjustment below can
            // never apply.
            safecenterInstallTime = pm.getPackageInfo(mContext.getPackageName(), 0).firstInstallTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.d(
                TAG,
                "safecenterInstallTime="
                        + CleanDateUtil.getDateString(new Date(safecenterInstallTime),
                        CleanDateUtil.NOW_DATE));
        long LanchTime = LaunchTime.getFmSafeLaunchTime(mContext);
        LogUtil.d(TAG, "LanchTime="
                + CleanDateUtil.getDateString(new Date(LanchTime), CleanDateUtil.NOW_DATE));

        // A recorded launch time of 0 is left as is. Otherwise a launch time earlier than this
        // install is raised to the install time and saved.
        if (!(LanchTime == 0) && safecenterInstallTime > LanchTime) {
            LaunchTime.ChangeFmSafeLaunchTime(mContext, safecenterInstallTime);
            LanchTime = safecenterInstallTime;
        }
        return CleanDateUtil.getDayBetween(new Date(LanchTime), new Date(System.currentTimeMillis())) > TWO_WEEKS;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on the executor, as
     * with any AsyncTask. The task captures its scan id for all the threadMap lookups.
     */
    private class getAovidPathTask extends AsyncTask<String, String, Integer> {
        private long id = 0;
        /**
         * Created in doInBackground and read in onPostExecute, so it is never shared with the
         * long-lived cleanPathList while loading.
         */
        private List<String> tempPathList;

        public getAovidPathTask(long id) {
            super();
            this.id = id;
            LogUtil.d("FmDeepCleanActivity", "id＝ " + id);
        }

        public long getId() {
            return id;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A cancelled task neither merges paths nor starts threads.
            if (isCancelled())
                return;
            cleanPathList.addAll(tempPathList);
            LogUtil.d("FmDeepCleanActivity",
                    "onPostExecute " + Thread.currentThread().getId());
            super.onPostExecute(result);
            LogUtil.d(
                    "FmDeepCleanActivity",
                    "DisPreferenceFile.getIsScanCacheState(mContext)="
                            + DisPreferenceFile.getIsScanCacheState(mContext));
            // The cache thread waits on a preference value on its own thread. This keeps the main
            // thread free, while the other scan threads below start at once.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    int temp = 0;
                    // Polls while the stored cache-scan state is below 3. temp counts the sleeps,
                    // and on the fourth check it breaks, so the wait tops out at 3 × 3 s = 9 s.
                    while (DisPreferenceFile.getIsScanCacheState(mContext) < 3) {
                        if (temp < 3) {
                            temp++;
                            try {
                                Thread.sleep(3000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                    // Looked up again after the wait, because stopDeepCleanScan may have removed
                    // this id in the meantime; then no thread starts.
                    DeepCleanThreadManager manager = threadMap.get("" + id);
                    if (manager != null)
                        manager.getFmScanCacheThread().start();
                }
            }).start();
            // Starts the APK, unused-app, audio, image and video threads. The big-file thread is
            // not among them: startScanBigfile starts it later.
            if (threadMap.containsKey("" + id)) {
                threadMap.get("" + id).getFmScanApkThread().start();
                if (checkSafecenterInstallTimeAndLanchTime()) {
                    threadMap.get("" + id).getFmScanUnusedAppThread().start();
                } else {
                    // With no unused-app thread running, the flag is set here so setScanFinish's
                    // all-finished check can still pass.
                    isScanUnuseAppSizeFinish = true;
                }

                threadMap.get("" + id).getFmScanAudioThread().start();
                threadMap.get("" + id).getFmScanImageThread().start();
                threadMap.get("" + id).getFmScanVideoThread().start();
            }

            isDeepCleanScanThreadStart = true;
        }

        @Override
        protected void onCancelled() {
            LogUtil.d("FmDeepCleanActivity",
                    "onCancelled " + Thread.currentThread().getId());
            // Cancelling before onPostExecute leaves threads unstarted, so the started flag
            // returns to false.
            isDeepCleanScanThreadStart = false;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d("FmDeepCleanActivity",
                    "onPreExecute " + Thread.currentThread().getId());
            // Goes through the singleton, which is this same outer instance. It resets totals and
            // flags and registers a fresh DeepCleanThreadManager for this id before any thread is
            // started.
            DeepCleanManager.getInstance(mContext).init(id);
            // Empties the category lists before background work starts. cameraImageList,
            // BlackImageList, the app-age lists, the deepClean lists and cleanPathList are not
            // cleared here.
            if (getCacheList() != null) {
                getCacheList().clear();
            }
            if (getRemanentList() != null) {
                getRemanentList().clear();
            }
            if (getApkList() != null) {
                getApkList().clear();
            }
            if (getAudioList() != null) {
                getAudioList().clear();
            }
            if (getVideoList() != null) {
                getVideoList().clear();
            }
            if (getBigfileList() != null) {
                getBigfileList().clear();
            }
            if (getManualImageList() != null) {
                getManualImageList().clear();
            }
            if (getOtherImageList() != null) {
                getOtherImageList().clear();
            }
            if (getAudioList_avoid() != null) {
                getAudioList_avoid().clear();
            }
            if (getVideoList_avoid() != null) {
                getVideoList_avoid().clear();
            }
            if (getBigfileList_avoid() != null) {
                getBigfileList_avoid().clear();
            }
            if (getApkList_avoid() != null) {
                getApkList_avoid().clear();
            }
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each published path arrives on the main thread and goes to the listener with the
            // current totals.
            refresh(id, values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected Integer doInBackground(String... params) {
            LogUtil.d("FmDeepCleanActivity",
                    "doInBackground " + Thread.currentThread().getId());
            LogUtil.d("FmDeepCleanActivity", "threadMap.size " + threadMap.size());
            // Wait briefly until only one scan is registered in threadMap
            int i = 0;
            // Waits while threadMap does not hold exactly one entry. i reaches 11 after 10 sleeps
            // of 200 ms, about 2 s, and then the loop breaks and work goes on regardless.
            while (threadMap.size() != 1) {
                i++;
                try {
                    LogUtil.d("FmDeepCleanActivity", "wait_time= " + i);
                    if (i > 10)
                        break;
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            DataInterface di = new DataInterface();
            tempPathList = new ArrayList<String>();
            LogUtil.d("FmDeepCleanActivity", "cleanPathList.size=" + cleanPathList.size());
            // Paths are fetched only when DataInterface returns a version and no paths have been
            // loaded yet. Otherwise tempPathList stays empty and onPostExecute adds nothing.
            if (di.getSpaceCleanVersion(mContext) != null && cleanPathList.size() == 0 && temp_flag) {

                List<String> mInstalledPackages = new InstalledPackageManager(mContext).getInstalledPackagesName(0);
                LogUtil.d("FmDeepCleanActivity", "mInstalledPackages.size=" + mInstalledPackages.size());
                for (String packagname : mInstalledPackages) {
                    // Cancellation is checked before and after each package lookup, so
                    // stopDeepCleanScan ends the loop within one package. The null result is never
                    // delivered to onPostExecute.
                    if (isCancelled())
                        return null;
                    List<String> pathlist = di.getSpacePathPkgName(mContext, packagname);
                    if (pathlist != null) {
                        if (isCancelled())
                            return null;
                        for (String pathname : pathlist) {

                            // Each path goes to onProgressUpdate, so the listener sees progress as
                            // paths are found.
                            publishProgress(pathname);
                        }
                        tempPathList.addAll(pathlist);
                    }
                }
            } else {
                LogUtil.d("FmDeepCleanActivity", "di.getSpaceCleanVersion(mContext)="+di.getSpaceCleanVersion(mContext) );
                LogUtil.d("FmDeepCleanActivity", "tempPathList.size() == 0");
            }
            LogUtil.d("FmDeepCleanActivity", "tempPathList.size=" + tempPathList.size());
            return null;
        }

    }

    /**
     * Cancels the path task with interruption, stops every scan thread for the id and removes both
     * map entries. An unknown id changes nothing. Later setters that carry this id are then
     * ignored.
     */
    public void stopDeepCleanScan(long id) {
        LogUtil.d("lvming111", "stopDeepCleanScan");
        if (pathTask_list.containsKey(id + "")) {
            pathTask_list.get(id + "").cancel(true);
            pathTask_list.remove(id + "");
        }
        if (threadMap.containsKey(id + "")) {
            threadMap.get(id + "").StopAllThread();
            threadMap.remove(id + "");
        }
        LogUtil.d("lvming111", "remove after pathTask_list.size=" + pathTask_list.size());
        LogUtil.d("lvming111", "remove after threadMap.size=" + threadMap.size());
    }

    /**
     * Resets the per-scan totals and finish flags and clears the SD-card APK info. cacheSize and
     * remanentSize are not reset, so the next setCacheSize or setRemanentSize adds in whatever the
     * other one still holds.
     */
    private void init(long id) {
        mSdcardApkInfoManager = SdcardApkInfoManager.getInstance(mContext);
        if (mSdcardApkInfoManager != null) {
            mSdcardApkInfoManager.clear();
        }

        startScanBigfile = false;

        deepCleanCacheSize = 0;
        bigfileSize = 0;
        apkSize = 0;
        deepCleanBigfileSize = 0;
        unuseAppSize = 0;
        audioSize = 0;
        videoSize = 0;
        imageSize = 0;
        deepCleanMultimediaSize = 0;


        isDeepCleanScanThreadStart = false;
        isScanDeepCleanCacheFinish = false;
        isScanApkFinish = false;
        isScanAudioFinish = false;
        isScanBigfileFinish = false;
        isScanDeepCleanBigfileFinish = false;
        isScanImageFinish = false;
        isScanUnuseAppSizeFinish = false;
        isScanVideoFinish = false;

        // Replaces any manager already stored under the same id; the old one is not stopped here.
        DeepCleanThreadManager threadmanager = new DeepCleanThreadManager(mContext, id);

        threadMap.put(id + "", threadmanager);

    }

    /**
     * Built at the start of the final merge in setScanFinish and cleared after it. The APK, audio
     * and video passes add every avoid item that lies outside cache folders, and AddBigFileAvoid
     * then reads it.
     */
    private List<CleanDetailedItem> InAvoidAndAddList;

    /**
     * Synchronized on the manager, like setScanFinish, so the check and the flag update cannot
     * interleave. Audio, video and APK must all be finished; the image scan does not gate it.
     */
    synchronized private void startScanBigfile(long id) {
        if (isScanAudioFinish && isScanVideoFinish && isScanApkFinish && !startScanBigfile) {
            try {
                // Set before the thread is built, so a second finishing scan cannot start another
                // one, even if the start below throws.
                startScanBigfile = true;
                DeepCleanThreadManager manager = threadMap.get(id + "");
                if (manager != null)
                    new Thread(manager.getFmScanBigFileThread()).start();
            } catch (IllegalThreadStateException e) {
                LogUtil.w("cleanmgr", e.getMessage(), e);
            }
        }
    }

    /**
     * Ignoring case, the path is the folder itself or lies beneath it, so "/a/b" does not take
     * "/a/bc/x".
     */
    private static boolean isUnderFolder(String path, String folder) {
        return Utils.isInFolder(path.toLowerCase(), folder.toLowerCase());
    }

    /**
     * Adds each avoided big file back to bigfileList unless its path lies under a garbage folder
     * of some cacheList entry. The comparison ignores case and takes whole folder names. need_add true
     * means the path was found in the cache, and such an item is skipped. Unlike the other passes,
     * this one has no duplicate check.
     */
    private void AddBigFileAvoid(long id) {
        for (CleanDetailedItem item_other : bigfileList_avoid) {
            Log.d("cleanmgr_ui_scan", "AddBigFileAvoid avoid item path== " + item_other.getFilePath());
            Iterator<CleanDetailedItem> cache_iter = cacheList.iterator();
            Boolean need_add = false;
            while (cache_iter.hasNext()) {
                CleanDetailedItem item = cache_iter.next();
                // Checks every garbage folder of every cache entry, with no early exit; one match
                // is enough to keep the item out.
                for (CacheSdFolderInfoItem c_item : item.getGarbageList()) {
                    if (isUnderFolder(item_other.getFilePath(), c_item.getPath())) {
                        Log.d("DeepCleanManager1", "find path in cache " + item_other.getFilePath());
                        need_add = true;
                    }
                }
            }
            if (need_add == false) {
                for (CleanDetailedItem tempitem : InAvoidAndAddList) {
                    if (isAudioListAlreadyExists(tempitem.getFilePath()) == false && isVideoListAlreadyExists(tempitem.getFilePath()) == false && isImageListAlreadyExists(tempitem.getFilePath()) == false && isApkListAlreadyExists(tempitem.getFilePath()) == false) {
                        if (tempitem.getFilePath().toLowerCase().equals(item_other.getFilePath().toLowerCase())) {
                        }
                    }
                }
                LogUtil.d("cleanmgr_ui_scan", "AddBigFileAvoid etra add" + item_other.getFilePath());
                // Added through the size setter, so deepCleanBigfileSize is recomputed as
                // bigfileSize + apkSize before the refresh.
                bigfileList.add(item_other);
                setBigfileSize(getBigfileSize() + item_other.getmCleanItemSize());
                refresh(id, truncFromRoot(item_other.getFilePath()));
            }
        }
    }

    /**
     * Adds APKs held back by the scan back to apkList, unless the path lies under a cache garbage
     * folder or an APK with the same path is already listed.
     */
    private void AddApkAvoid(long id) {
        Iterator<CleanDetailedItem> avoid_iter = apkList_avoid.iterator();
        while (avoid_iter.hasNext()) {
            CleanDetailedItem item_other = avoid_iter.next();
            LogUtil.d("cleanmgr_ui_scan", "AddApkAvoid avoid item path== " + item_other.getFilePath());
            Iterator<CleanDetailedItem> cache_iter = cacheList.iterator();
            Boolean need_add = false;
            while (cache_iter.hasNext()) {
                CleanDetailedItem item = cache_iter.next();
                for (CacheSdFolderInfoItem c_item : item.getGarbageList()) {
                    Log.d("AddApkAvoid", "c_item" + c_item.getPath().toLowerCase());
                    Log.d("AddApkAvoid", "item_other.getFilePath()" + item_other.getFilePath().toLowerCase());
                    Log.d("AddApkAvoid", "－－－－－－－－");
                    if (isUnderFolder(item_other.getFilePath(), c_item.getPath())) {
                        Log.d("DeepCleanManager1", "find path in cache " + item_other.getFilePath());
                        Log.d("AddApkAvoid", "find path in cache " + item_other.getFilePath());
                        need_add = true;
                    }
                }
            }
            if (need_add == false) {
                // Recorded before the duplicate check, so InAvoidAndAddList also holds items that
                // were already in apkList.
                InAvoidAndAddList.add(item_other);
                // Exact, case-sensitive path match, unlike the case-insensitive folder test above.
                if (isApkListAlreadyExists(item_other.getFilePath())) {
                    continue;
                } else {
                    LogUtil.d("cleanmgr_ui_scan", "AddApkAvoid etra add" + item_other.getFilePath());
                    apkList.add(item_other);
                    // setApkSize also refreshes deepCleanBigfileSize, so APK additions count
                    // toward the big-file total shown to the listener.
                    setApkSize(getApkSize() + item_other.getmCleanItemSize());
                    refresh(id, truncFromRoot(item_other.getFilePath()));
                }
            }
        }
    }

    /**
     * Strips the first matching storage root and the separator after it. For root
     * "/storage/emulated/0", "/storage/emulated/0/DCIM/a.jpg" becomes "DCIM/a.jpg". Roots are
     * tried in the map's iteration order.
     */
    public String truncFromRoot(String dir) {
        for (Map.Entry<Integer, List<String>> entry : pathMap.entrySet()) {
            for (String my_path : entry.getValue()) {
                if (dir.startsWith(my_path)) {
                    LogUtil.d("truncFromRoot", "my_path=" + my_path + "||dir.replace(my_path, )=" + dir.replace(my_path, ""));
                    return dir.substring(my_path.length() + 1);
                }
            }
        }
        // Fallback when no root prefixes dir: it cuts the external storage path length plus one
        // without checking the prefix. "/sdcard" gives 8, and "/sdcard/x" gives "x".
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        int i = 0;
        if (sdcardPath != null) {
            i = sdcardPath.length() + 1;
        }
        String purePath = null;
        // Returns null when dir is shorter than that cut or the storage path is null.
        if (i != 0 && i <= dir.length()) {
            purePath = dir.substring(i);
        }
        LogUtil.d("truncFromRoot", "purePath=" + purePath);
        return purePath;
    }

    /**
     * Same filter and bookkeeping as AddApkAvoid, for held-back videos: outside cache folders,
     * recorded in InAvoidAndAddList, then added unless a video with the same path exists.
     */
    private void AddVideoAvoid(long id) {
        Iterator<CleanDetailedItem> avoid_iter = videoList_avoid.iterator();
        while (avoid_iter.hasNext()) {
            CleanDetailedItem item_other = avoid_iter.next();
            Log.d("DeepCleanManager1", "AddVideoAvoid avoid item path== " + item_other.getFilePath());
            Iterator<CleanDetailedItem> cache_iter = cacheList.iterator();
            LogUtil.d("lvming222", "find path in cache " + item_other.getFilePath());
            Boolean need_add = false;
            while (cache_iter.hasNext()) {
                CleanDetailedItem item = cache_iter.next();
                for (CacheSdFolderInfoItem c_item : item.getGarbageList()) {
                    if (isUnderFolder(item_other.getFilePath(), c_item.getPath())) {
                        Log.d("DeepCleanManager1", "find path in cache " + item_other.getFilePath());
                        LogUtil.d("lvming222", "find path in cache " + item_other.getFilePath());
                        need_add = true;
                    }
                }
            }
            if (need_add == false) {
                InAvoidAndAddList.add(item_other);
                LogUtil.d("cleanmgr_ui_scan", "AddVideoAvoid etra add " + item_other.getFilePath());
                if (isVideoListAlreadyExists(item_other.getFilePath())) {
                    continue;
                } else {
                    videoList.add(item_other);
                    // Goes through setVideoSize so deepCleanMultimediaSize is recomputed from
                    // audio, video and image.
                    setVideoSize(getVideoSize() + item_other.getmCleanItemSize());
                    refresh(id, truncFromRoot(item_other.getFilePath()));
                }
            }
        }
    }

    /**
     * Same pattern for held-back audio items, checked against audioList for duplicates.
     */
    private void AddAudioAvoid(long id) {
        Iterator<CleanDetailedItem> avoid_iter = audioList_avoid.iterator();
        while (avoid_iter.hasNext()) {
            CleanDetailedItem item_other = avoid_iter.next();
            Boolean need_add = false;
            Log.d("DeepCleanManager1", "AddAudioAvoid avoid item path== " + item_other.getFilePath());
            Iterator<CleanDetailedItem> cache_iter = cacheList.iterator();
            while (cache_iter.hasNext()) {
                CleanDetailedItem item = cache_iter.next();
                for (CacheSdFolderInfoItem c_item : item.getGarbageList()) {
                    if (isUnderFolder(item_other.getFilePath(), c_item.getPath())) {
                        Log.d("DeepCleanManager1", "find path in cache " + item_other.getFilePath());
                        need_add = true;
                    }
                }
            }
            if (need_add == false) {
                InAvoidAndAddList.add(item_other);
                LogUtil.d("cleanmgr_ui_scan", "AddAudioAvoid etra add " + item_other.getFilePath());
                if (isAudioListAlreadyExists(item_other.getFilePath())) {
                    continue;
                } else {
                    audioList.add(item_other);
                    setAudioSize(getAudioSize() + item_other.getmCleanItemSize());
                    refresh(id, truncFromRoot(item_other.getFilePath()));
                }
            }
        }

    }

    /**
     * Records one finished scan type and, once all are done, runs the final merge. Synchronized
     * with startScanBigfile on the same monitor, so concurrent thread reports are applied one at a
     * time.
     */
    synchronized public void setScanFinish(DeepCleanType deepCleanType, long id) {
        if (deepCleanType == DeepCleanType.CACHE) {
            isScanDeepCleanCacheFinish = true;
        } else if (deepCleanType == DeepCleanType.BIGFILE) {
            isScanBigfileFinish = true;
            // The big-file thread starts only after APK is finished, so this branch normally finds
            // isScanApkFinish already true.
            if (isScanApkFinish) {
                isScanDeepCleanBigfileFinish = true;
            }
        } else if (deepCleanType == DeepCleanType.APK) {
            isScanApkFinish = true;
            // APK, AUDIO, VIDEO and IMAGE each try to start the big-file scan. Whichever of the
            // first three finishes last succeeds; the others return at the check.
            startScanBigfile(id);
            if (isScanBigfileFinish && isScanApkFinish) {
                isScanDeepCleanBigfileFinish = true;
            }
        } else if (deepCleanType == DeepCleanType.UNUSEAPP) {
            isScanUnuseAppSizeFinish = true;
        } else if (deepCleanType == DeepCleanType.AUDIO) {
            isScanAudioFinish = true;
            startScanBigfile(id);
            Log.d("DeepCleanManager", "isScanAudioFinish=" + isScanAudioFinish);
        } else if (deepCleanType == DeepCleanType.VIDEO) {
            isScanVideoFinish = true;
            startScanBigfile(id);
            Log.d("DeepCleanManager", " isScanVideoFinish=" + isScanVideoFinish);
        } else if (deepCleanType == DeepCleanType.IMAGE) {
            isScanImageFinish = true;
            startScanBigfile(id);
            Log.d("DeepCleanManager", " isScanImageFinish=" + isScanImageFinish);
        }
        // Without a live listener nothing is pushed and the avoid merge does not run for this
        // report.
        if (mListener.get() != null) {
            // The single & on booleans evaluates both sides but yields the same result as &&; all
            // six flags must be true.
            if (isScanDeepCleanCacheFinish && isScanDeepCleanBigfileFinish
                    && isScanUnuseAppSizeFinish & isScanAudioFinish
                    & isScanVideoFinish & isScanImageFinish) {
                LogUtil.d(
                        "DeepCleanManager",
                        "finish scan begin "
                                + CleanDateUtil.getDateString(new Date(System.currentTimeMillis()),
                                CleanDateUtil.NOW_TIME));
                // APK, audio and video run first so they fill InAvoidAndAddList before
                // AddBigFileAvoid reads it.
                InAvoidAndAddList = new ArrayList<CleanDetailedItem>();
                AddApkAvoid(id);
                AddAudioAvoid(id);
                AddVideoAvoid(id);
                AddBigFileAvoid(id);
                // Emptied once the merge is done; the field keeps the emptied list until the next
                // merge replaces it.
                InAvoidAndAddList.clear();
                LogUtil.d(
                        "DeepCleanManager",
                        "finish scan end "
                                + CleanDateUtil.getDateString(new Date(System.currentTimeMillis()),
                                CleanDateUtil.NOW_TIME));
                // Both branches send the same state; the all-finished branch differs only in
                // running the merge first.
                mListener.get().onRefreshState(id, isScanDeepCleanCacheFinish,
                        isScanDeepCleanBigfileFinish, isScanUnuseAppSizeFinish, isScanAudioFinish,
                        isScanVideoFinish, isScanImageFinish);
            } else {
                mListener.get().onRefreshState(id, isScanDeepCleanCacheFinish,
                        isScanDeepCleanBigfileFinish, isScanUnuseAppSizeFinish, isScanAudioFinish,
                        isScanVideoFinish, isScanImageFinish);
            }
            // Sizes are sent after the merge, so they include any items added back.
            mListener.get().onRefreshSize(id, deepCleanCacheSize, deepCleanBigfileSize,
                    unuseAppSize, audioSize, videoSize, imageSize);
        } else {
            LogUtil.d("DeepCleanManager", "mListener =null refresh state");
        }

    }

    /**
     * Callbacks for scan progress. Each call carries the scan id, so a listener can ignore reports
     * from other scans.
     */
    public static interface DeepCleanScanListener {
        public abstract void onRefreshSize(long id, long deepCleanCacheSize,
                                           long deepCleanBigfileSize, long unuseAppSize, long audioSize,
                                           long videoSize, long imageSize);

        public abstract void onRefreshState(long id, boolean isScanDeepCleanCacheFinish,
                                            boolean isScanDeepCleanBigfileFinish, boolean isScanUnuseAppSizeFinish,
                                            boolean isScanAudioFinish, boolean isScanVideoFinish,
                                            boolean isScanImageFinish);

        public abstract void onScan(long id, String dir);

    }

    public long getCacheSize() {
        return cacheSize;
    }

    /**
     * Keeps deepCleanCacheSize equal to cache plus remanent: cacheSize 300 with remanentSize 200
     * gives 500.
     */
    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
        deepCleanCacheSize = this.cacheSize + this.remanentSize;
    }

    public long getRemanentSize() {
        return remanentSize;
    }

    public void setRemanentSize(long remanentSize) {
        this.remanentSize = remanentSize;
        deepCleanCacheSize = this.cacheSize + this.remanentSize;
    }

    public long getDeepCleanCacheSize() {
        return deepCleanCacheSize;
    }

    /**
     * Sets the total directly; the next setCacheSize or setRemanentSize overwrites it with the
     * recomputed sum.
     */
    public void setDeepCleanCacheSize(long deepCleanCacheSize) {
        this.deepCleanCacheSize = deepCleanCacheSize;
    }

    public long getBigfileSize() {
        return bigfileSize;
    }

    /**
     * deepCleanBigfileSize follows bigfileSize + apkSize, the sum the listener receives as the
     * big-file total.
     */
    public void setBigfileSize(long bigfileSize) {
        this.bigfileSize = bigfileSize;
        deepCleanBigfileSize = this.bigfileSize + this.apkSize;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
        deepCleanBigfileSize = this.bigfileSize + this.apkSize;
    }

    public long getDeepCleanBigfileSize() {
        return deepCleanBigfileSize;
    }

    /**
     * A direct value that lasts only until setBigfileSize or setApkSize recomputes the sum.
     */
    public void setDeepCleanBigfileSize(long deepCleanBigfileSize) {
        this.deepCleanBigfileSize = deepCleanBigfileSize;
    }

    public long getUnuseAppSize() {
        return unuseAppSize;
    }

    public void setUnuseAppSize(long unuseAppSize) {
        this.unuseAppSize = unuseAppSize;
    }

    public long getMorethan2weeksSize() {
        return morethan2weeksSize;
    }

    public void setMorethan2weeksSize(long morethan2weeksSize) {
        this.morethan2weeksSize = morethan2weeksSize;
    }

    public long getMorethan1monthSIze() {
        return morethan1monthSIze;
    }

    public void setMorethan1monthSIze(long morethan1monthSIze) {
        this.morethan1monthSIze = morethan1monthSIze;
    }

    public long getAudioSize() {
        return audioSize;
    }

    /**
     * Each multimedia setter recomputes the sum of all three parts, so the parts can be set in any
     * order.
     */
    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
        deepCleanMultimediaSize = this.audioSize + this.videoSize + this.imageSize;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
        deepCleanMultimediaSize = this.audioSize + this.videoSize + this.imageSize;
    }

    public long getImageSize() {
        return imageSize;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
        deepCleanMultimediaSize = this.audioSize + this.videoSize + this.imageSize;
    }

    /**
     * Dropped when the scan id is no longer registered, so a stopped scan's late image total
     * leaves the current totals alone.
     */
    public void setImageSize(long imageSize, long id) {
        if (threadMap.containsKey(id + "")) {
            this.imageSize = imageSize;
            deepCleanMultimediaSize = this.audioSize + this.videoSize + this.imageSize;
        }
    }

    public long getDeepCleanMultimediaSize() {
        return deepCleanMultimediaSize;
    }

    /**
     * Overwritten by the next audio, video or image setter.
     */
    public void setDeepCleanMultimediaSize(long deepCleanMultimediaSize) {
        this.deepCleanMultimediaSize = deepCleanMultimediaSize;
    }

    public List<CacheSdPackageInfoItem> getDeepCleanCacheList() {
        return deepCleanCacheList;
    }

    public void setDeepCleanCacheList(List<CacheSdPackageInfoItem> deepCleanCacheList) {
        this.deepCleanCacheList = deepCleanCacheList;
    }

    public List<CacheSdPackageInfoItem> getDeepCleanRemanentList() {
        return deepCleanRemanentList;
    }

    public void setDeepCleanRemanentList(List<CacheSdPackageInfoItem> deepCleanRemanentList) {
        this.deepCleanRemanentList = deepCleanRemanentList;
    }

    public List<CleanDetailedItem> getCacheList() {
        return cacheList;
    }

    public void setCacheList(List<CleanDetailedItem> cacheList) {
        this.cacheList = cacheList;
    }

    public List<CleanDetailedItem> getRemanentList() {
        return remanentList;
    }

    public void setRemanentList(List<CleanDetailedItem> remanentList) {
        this.remanentList = remanentList;
    }

    public List<CleanDetailedItem> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<CleanDetailedItem> audioList) {
        this.audioList = audioList;
    }

    public List<CleanDetailedItem> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<CleanDetailedItem> videoList) {
        this.videoList = videoList;
    }

    public List<CleanDetailedItem> getBigfileList() {
        return bigfileList;
    }

    public void setBigfileList(List<CleanDetailedItem> bigfileList) {
        this.bigfileList = bigfileList;
    }

    /**
     * Synchronized on the manager, sharing a monitor with setScanFinish and startScanBigfile; the
     * list contents themselves are not guarded.
     */
    synchronized public List<PhotoGroup> getManualImageList() {
        return manualImageList;
    }

    synchronized public void setManualImageList(List<PhotoGroup> manualImageList) {
        this.manualImageList = manualImageList;
    }

    public List<CleanDetailedItem> getApkList() {
        return apkList;
    }

    public void setApkList(List<CleanDetailedItem> apkList) {
        this.apkList = apkList;
    }

    public List<CleanDetailedItem> getAppListMorethan1Months() {
        return appListMorethan1Months;
    }

    public void setAppListMorethan1Months(List<CleanDetailedItem> appListMorethan1Months) {
        this.appListMorethan1Months = appListMorethan1Months;
    }

    public List<CleanDetailedItem> getAppListMorethan2Weeks() {
        return appListMorethan2Weeks;
    }

    public void setAppListMorethan2Weeks(List<CleanDetailedItem> appListMorethan2Weeks) {
        this.appListMorethan2Weeks = appListMorethan2Weeks;
    }

    public List<CleanDetailedItem> getAudioList_avoid() {
        return audioList_avoid;
    }

    /**
     * The avoid setters replace the list only while the id is registered. They swap the reference,
     * so the list onPreExecute cleared is replaced, not filled.
     */
    public void setAudioList_avoid(List<CleanDetailedItem> audioList_avoid, long id) {
        if (threadMap.containsKey(id + "")) {
            this.audioList_avoid = audioList_avoid;
        }
    }

    public List<CleanDetailedItem> getVideoList_avoid() {

        return videoList_avoid;
    }

    public void setVideoList_avoid(List<CleanDetailedItem> videoList_avoid, long id) {
        if (threadMap.containsKey(id + "")) {
            this.videoList_avoid = videoList_avoid;
        }
    }

    public List<CleanDetailedItem> getBigfileList_avoid() {
        return bigfileList_avoid;
    }

    public void setBigfileList_avoid(List<CleanDetailedItem> bigfileList_avoid, long id) {
        if (threadMap.containsKey(id + "")) {
            this.bigfileList_avoid = bigfileList_avoid;
        }

    }

    public List<CleanDetailedItem> getApkList_avoid() {
        return apkList_avoid;
    }

    public void setApkList_avoid(List<CleanDetailedItem> apkList_avoid, long id) {
        if (threadMap.containsKey(id + "")) {
            this.apkList_avoid = apkList_avoid;
        }
    }

    /**
     * An exact path match counts only for file entries (audio, video, image, APK, big file). Cache
     * and remanent entries match by prefix: CACHE "/sd/app/cache" matches "/sd/app/cache/f.tmp". A
     * path equal to a cache entry takes the first branch and does not match that entry.
     */
    public boolean isContainInDeleteList(String path) {
        List<DeleteItemInfo> deleteLists = getDeleteItemList();
        for (DeleteItemInfo item : deleteLists) {
            if (item.getPath().equals(path)) {
                if (item.getType() == DeleteItemInfo.AUDIO || item.getType() == DeleteItemInfo.VIDEO
                        || item.getType() == DeleteItemInfo.IMAGE || item.getType()==DeleteItemInfo.APK||item.getType()==DeleteItemInfo.BIGFILE) {
                    return true;
                }
            } else if (path.startsWith(item.getPath())
                    && (item.getType() == DeleteItemInfo.CACHE || item.getType() == DeleteItemInfo.REMANENT)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the root-relative form from Utils against each loaded prefix with a plain,
     * case-sensitive startsWith. With cleanPathList empty, it returns false.
     */
    public Boolean NeedavoidPath(String path) {
        final String key = Utils.truncFromRoot(path, mContext);
        for (String str : cleanPathList) {
            if (key.startsWith(str)) {
                LogUtil.d("lvming222", "NeedavoidPath()=" + path);
                LogUtil.d("lvming222", "avoidPath=" + str);
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match of the whole path; the first hit returns at once.
     */
    private boolean isAudioListAlreadyExists(String path) {
        boolean ret = false;
        List<CleanDetailedItem> lisCleanDetailedItems = getAudioList();
        for (CleanDetailedItem item : lisCleanDetailedItems) {
            if (item.getFilePath().equals(path)) {
                ret = true;
                return ret;
            }
        }

        return ret;
    }

    private boolean isVideoListAlreadyExists(String path) {
        boolean ret = false;
        List<CleanDetailedItem> lisCleanDetailedItems = getVideoList();
        for (CleanDetailedItem item : lisCleanDetailedItems) {
            if (item.getFilePath().equals(path)) {
                ret = true;
                return ret;
            }
        }

        return ret;
    }

    /**
     * Looks only in the manual and other image groups; camera and black image groups are not
     * checked. The break leaves only the inner loop, so scanning goes on, but the result is the
     * same.
     */
    private boolean isImageListAlreadyExists(String path) {
        boolean ret = false;
        List<PhotoGroup> manualImageList = getManualImageList();
        for (PhotoGroup photoGroup : manualImageList) {
            for (Photo photo : photoGroup.getPhotoList()) {
                if (photo.getPath().equals(path)) {
                    ret = true;
                    break;
                }
            }
        }
        List<PhotoGroup> otherImageList = getOtherImageList();
        for (PhotoGroup photoGroup : otherImageList) {
            for (Photo photo : photoGroup.getPhotoList()) {
                if (photo.getPath().equals(path)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Exact, case-sensitive match against apkList. It gives AddApkAvoid its duplicate check, and
     * AddBigFileAvoid calls it too.
     */
    private boolean isApkListAlreadyExists(String path) {
        boolean ret = false;
        List<CleanDetailedItem> lisCleanDetailedItems = getApkList();
        for (CleanDetailedItem item : lisCleanDetailedItems) {
            if (item.getFilePath().equals(path)) {
                ret = true;
                return ret;
            }
        }

        return ret;
    }

}
