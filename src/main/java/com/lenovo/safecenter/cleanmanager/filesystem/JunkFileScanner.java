/*
 * Finds junk on storage roots and records what it finds: per-package cache folders taken from
 * clean records supplied by DataInterface, loose system junk (lost, log, temp and thumbnail files,
 * empty directories), leftover folders reported by a RemanentFileFilter, and unreadable APK files
 * listed by the media provider. scanSDCard drives the work. initScanData first resets the shared
 * lists held by ServiceAllRubbishInfoManager and builds the package list. Then, for each root, it
 * sets the manager's current scan path, runs addCacheSdFolder for each package and, unless the
 * mRooted flag is set, runs scanJunkFiles and copies the holder's lists into the normal and deep
 * result objects. Paths that addCacheSdFolder collects in mRealSdPathList are skipped by
 * scanJunkFiles, so cache collection has to come first. The results are stored in one database
 * transaction and the size totals in shared preferences, and subclasses implement
 * onJunkFileScancancel.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.BigFileItem;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.RemanentFileFilter;
import com.lenovo.safecenter.cleanmanager.application.packages.InstalledPackageManager;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultDBModel;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.services.ICallBack;
import com.lenovo.safecenter.cleanmanager.services.ICleanService;
import com.lenovo.safecenter.cleanmanager.services.ScanInfo;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.LibTools;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class JunkFileScanner {
    private final String TAG = "cleanmgr_scanner";
    private final String TAG1 = "extra_scan";
    /**
     * Package key with special handling: addToExistsCacheSdFolder_2 adds it to the scan list even
     * without being installed, and addCacheSdFolder emits each of its folders as a separate normal
     * item.
     */
    private static final String PKG_NAME_AD = "ffffffff";
    private static final String TENCENT_MSG_ROOT_LOWER_PATH = "tencent/micromsg";
    private Context mContext = null;
    private IJunkFileFilter mJunkFileFilter;
    /**
     * Recursion budget for scanJunkFiles; the constructors overwrite this default, and the
     * context-only ones set it to 3.
     */
    private int mDirDeepLevel = 100;
    /**
     * Reset to true at the start of each addCacheSdFolder call; getPkgItem clears it when the
     * package already has a normal item, so that item is reused rather than added twice.
     */
    private boolean misNewNormalItem = true;
    private boolean misNewDeepItem = true;
    private ArrayList<String> mInstalledPackages;
    private static final long LEN_10M = 10 * 1024 * 1024;
    private ICallBack mCallback = null;
    /**
     * Start percentage of each scanned root, keyed by absolute path: root j of n gets j*100/n,
     * e.g. the second of three roots gets 33.
     */
    Map<String, Integer> mSTPercentage = new HashMap<String, Integer>();
    /**
     * Share of progress per root, 100 divided by the number of roots; three roots give 33 each.
     */
    private int mPart = 0;
    public boolean interrupt = false;
    private int mStagePart = 0;
    /**
     * Every package name the data source has clean records for (type 2), loaded by
     * initCacheSdFolder.
     */
    private ArrayList<String> CacheSdPackageNames;
    /**
     * Packages whose cache folders are collected: the installed ones that also have records, plus
     * PKG_NAME_AD and any one-shot extras; stays null until the first initScanData.
     */
    private ArrayList<String> CacheSdInstalledPackageNames = null;
    /**
     * Names of the current root's top-level entries, relative to the root; refilled for each root
     * in scanSDCard.
     */
    private final ArrayList<String> mRootFolder = new ArrayList<String>();
    private List<File> mApkInfos;
    private int mVersion;
    /**
     * Relative path of every cache record seen during the scan, whether or not its folder exists;
     * the list object comes from the manager and is cleared by initScanData.
     */
    private List<String> mFullCacheFolders;
    private NormalRubbishData scanNormalData = null;
    private DeepRubbishData scanDeepData = null;
    private final int SCAN_FINISHED_DATA_SIZE = -100;
    /**
     * Volatile because setStop may be called from another thread while a scan runs; it is checked
     * between per-package steps.
     */
    private volatile boolean isStop = false;
    private ScanInfo mScanInfo = null;
    /**
     * Byte totals built up during one scan and written to shared preferences at its end;
     * initScanData zeroes the cache and remanent totals.
     */
    private long mCacheNormalSize = 0;
    private long mCacheDeepSize = 0;
    private long mRemantNormalSize = 0;
    private long mDamageApkSize = 0;
    /**
     * Folders relative to a storage root, each with leading and trailing slashes so they can be
     * appended directly to a root path.
     */
    private static final List<String> ApkFileFolders = new CopyOnWriteArrayList<String>();
    DataInterface mDI = new DataInterface();
    private ICleanService bpBinder;
    /**
     * Volatile cancel flag polled by scanJunkFiles and between roots in scanSDCard.
     */
    private volatile boolean isCancel = false;
    /**
     * Absolute paths already taken as package cache folders; scanJunkFiles skips any directory
     * that is a string prefix of one of them.
     */
    private List<String> mRealSdPathList;
    /**
     * Storage paths from NewDeviceDisk, passed to every addFileIfJunk call.
     */
    private ArrayList<File> mPathlist = null;
    private List<BigFileItem> mBigFileList;
    static {
        ApkFileFolders.add("/QieZi/apps/");
        ApkFileFolders.add("/download/");
        ApkFileFolders.add("/wandoujia/app/");
        ApkFileFolders.add("/legc/");
        ApkFileFolders.add("/legc/download/");
        ApkFileFolders.add("/QieZi/apps/");
        ApkFileFolders.add("/Download/");
        ApkFileFolders.add("/wandoujia/app/");
        ApkFileFolders.add("/LestoreDownloads/");
        ApkFileFolders.add("/360Download/");
        ApkFileFolders.add("/.LeStore/download/");
        ApkFileFolders.add("/anzhi/download/");
        ApkFileFolders.add("/91 WireLess/PandaSpace/apps/");
        ApkFileFolders.add("/QQSecureDownload/");
    }

    /**
     * The context and filter-and-context constructors delegate here with a depth of 3. initScanData
     * replaces the filter on every scan.
     */
    public JunkFileScanner(IJunkFileFilter junkFileFilter, int dirDeepLevel,
                           Context context) {
        // A filter given here is only used until the first scan, since initScanData installs its
        // own.
        mJunkFileFilter = junkFileFilter;
        mDirDeepLevel = dirDeepLevel;
        mContext = context;
        LogUtil.i("cleanmgr_scanner" , "come into JunkFileScanner");
        getCallback();
        // Holds scan info for the lifetime of the scanner; it is created once here.
        mScanInfo = new ScanInfo();
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Besides setting the flag, swaps in an empty package list when one exists, so later passes
     * over the field find no packages; an iteration already in progress keeps its old iterator and
     * relies on the isStop checks instead.
     */
    public void setStop(boolean stop) {
        isStop = stop;
        if (CacheSdInstalledPackageNames != null) {
            CacheSdInstalledPackageNames = new ArrayList<String>();
        }
    }

    public JunkFileScanner() {
        // Resolves to the filter-and-context constructor, so the depth becomes 3 and the context
        // stays null until a constructor with a context is used.
        this(null, null);
    }

    public JunkFileScanner(Context context) {
        this(null,context);
        mContext = context;
    }

    public JunkFileScanner(IJunkFileFilter junkFileFilter, Context context) {
        this(junkFileFilter, 3, context);
        mContext = context;
    }

    public JunkFileScanner(int dirDeepLevel, Context context) {
        this(null, dirDeepLevel, context);
        mContext = context;
    }

    /**
     * Collects the cache folders recorded for one package under the current root. Each record path
     * is resolved against the manager's current scan path, then handled by specialDealTencent or
     * kept when its folder exists with a nonzero size. Kept folders are sorted by deepness (0 =
     * normal, other = deep) into package items that are added to the result lists once. The root
     * path argument is not read; the manager's path is used instead.
     */
    private void addCacheSdFolder(String packageName, String rootPath,
                                  JunkFileHolder holder, ArrayList<String> root_folder) {
        if(isStop())return;
        CacheSdPackageInfoItem cachePkgNormalItem = null;
        CacheSdPackageInfoItem cachePkgDeepItem = null;
        List<CleanRecordBaseItem> cleanRecordBaseItems = null;
        String path = null;
        String strReplace = null;
        String str = null;

        // Set by scanSDCard just before this call, so it names the root being scanned.
        String strCurCardPath = ServiceAllRubbishInfoManager.getInstance().getmCurScanPath();
        // Both flags start true; getPkgItem below clears them if the package already has items
        // from an earlier root, which stops a second add at the end of this method.
        misNewNormalItem = true;
        misNewDeepItem = true;

        if (mDI != null) {
            cleanRecordBaseItems = mDI.getSpaceCleanRecByPkgName(mContext,
                    packageName, 2);
        }

        // Nothing is collected when the package has no records; both items are looked up before
        // the loop so all of its folders go into the same two items.
        if (cleanRecordBaseItems != null && cleanRecordBaseItems.size() != 0) {
            cachePkgNormalItem = getPkgItem(true, packageName);
            cachePkgDeepItem = getPkgItem(false, packageName);
            for (CleanRecordBaseItem cleanRecordItem : cleanRecordBaseItems) {
                boolean isReplaceTencent = false;
                CacheSdFolderInfoItem cacheItem = new CacheSdFolderInfoItem(cleanRecordItem);
                str = cacheItem.getPath();// /packageName

                // Example: card "/storage/emulated/0", record "Android/data/p/cache/" gives path
                // "/storage/emulated/0/Android/data/p/cache/" and relative
                // "Android/data/p/cache/". A record that already starts with the card path keeps
                // its full path, and its relative part keeps the leading slash. Without a current
                // path the record is skipped.
                if (strCurCardPath != null && str.startsWith(strCurCardPath) == false) {
                    path = strCurCardPath + "/" + str;
                    strReplace = str;
                } else if(strCurCardPath != null){
                    strReplace = str.substring(strCurCardPath.length());
                    path = str;
                } else{
                  continue;
                }
                // Drops one trailing slash, so ".../cache/" becomes ".../cache" before it is
                // stored and compared.
                if (!TextUtils.isEmpty(path) && path.endsWith("/")) {
                    path = path.substring(0, path.length() - 1);
                }
                cacheItem.setPath(path);

                mFullCacheFolders.add(strReplace);
                // Lower-casing makes the prefix test case-insensitive, so "Tencent/MicroMsg/..."
                // matches too.
                if (strReplace.toLowerCase().startsWith(TENCENT_MSG_ROOT_LOWER_PATH)) {
                    if(cleanRecordItem.getDeepness() == 0) {
                        isReplaceTencent = specialDealTencent(cachePkgNormalItem, mRealSdPathList, cacheItem, strReplace, strCurCardPath);
                    }else{
                        isReplaceTencent = specialDealTencent(cachePkgDeepItem, mRealSdPathList, cacheItem, strReplace, strCurCardPath);
                    }
                }

                // A record handled by specialDealTencent is not added again here. Otherwise it
                // must pass LibTools.hasSubFolder against the root's top-level names, the folder
                // must exist, and its size must be nonzero.
                if (!isReplaceTencent && LibTools.hasSubFolder(root_folder, strReplace)
                        && FileUtils.fileExist(path) && cacheItem.getFilesSize() != 0) {
                    if (cleanRecordItem.getDeepness() == 0) {
                        LogUtil.d(TAG, "cachePkgNormalItem " + cachePkgNormalItem.getPackageName() + " add " + cacheItem.getPathName() + cacheItem.getPath());
                        cachePkgNormalItem.getCacheFolderInfo().add(cacheItem);
                        mCacheNormalSize += cacheItem.getFilesSize();
                        LogUtil.d(TAG, "mCacheNormalSize= " + mCacheNormalSize);
                    } else {
                        LogUtil.d(TAG, "cachePkgDeepItem " + cachePkgDeepItem.getPackageName() + " add " + cacheItem.getPathName() + cacheItem.getPath());
                        cachePkgDeepItem.getCacheFolderInfo().add(cacheItem);
                        mCacheDeepSize += cacheItem.getFilesSize();
                        LogUtil.d(TAG, "mCacheDeepSize= " + mCacheDeepSize);
                    }
                    // Ad folders are pushed one by one: the current normal item is added to the
                    // results and replaced with a fresh empty item, so the end-of-method add below
                    // is not used for this package.
                    if (packageName.equals(PKG_NAME_AD) && !isStop()) {
                        LogUtil.d(TAG, "scanNormalData  add ad" + cachePkgNormalItem.getPackageName() + cacheItem.getPath());
                        scanNormalData.AddCacheSdPkgNormal(cachePkgNormalItem);
                        ArrayList<CacheSdFolderInfoItem> arrayList = new ArrayList<CacheSdFolderInfoItem>();
                        cachePkgNormalItem = new CacheSdPackageInfoItem(arrayList);
                    }

                    // Recording the absolute path here is what makes scanJunkFiles skip this
                    // folder and every directory above it later.
                    mRealSdPathList.add(path);
                    holder.setJunkFileName(cacheItem.getLable());
                }
            }
            // The normal item is added only when it gained folders, is not the ad package (already
            // pushed in the loop) and was newly created by getPkgItem; a reused item is already in
            // the list.
            if (cachePkgNormalItem != null && cachePkgNormalItem.getCacheFolderInfo().size() != 0) {
                cachePkgNormalItem.getFilesSize();
                if(packageName.equals(PKG_NAME_AD) == false && misNewNormalItem && !isStop()){
                    LogUtil.d(TAG, "scanNormalData.getcasd size=" + scanNormalData.getCacheSdPkgNormal().size());

                    LogUtil.d(TAG, "normal add " + cachePkgNormalItem.getLable());
                    scanNormalData.AddCacheSdPkgNormal(cachePkgNormalItem);
                }
            }

            // Same rule for the deep item; a deep item that already exists is only extended in
            // place.
            if (cachePkgDeepItem != null && cachePkgDeepItem.getCacheFolderInfo().size() != 0
                    && misNewDeepItem && !isStop()) {
                LogUtil.d(TAG, "scanDeepData.getcasd size=" + scanDeepData.getCacheSdPkgDeep().size());
                scanDeepData.AddCacheSdPkgNormal(cachePkgDeepItem);
            }
        }
    }

    /**
     * Adds every file and directory under dir with one type and recurses into every subdirectory
     * with no depth limit, returning the sum of addFileIfJunk results.
     */
    private int AddJunkAllFiles(File dir, JunkFileHolder scanDirHolder, JunkFile.JunkFileType junkFileType) {
        int count = 0;
        File[] files = dir.listFiles();
        if (null == files) {
            return 0;
        }
        for (File f : files) {
            count += scanDirHolder.addFileIfJunk(f, mJunkFileFilter, junkFileType, mPathlist);
            if (f.exists() && !FileUtils.isFile(f)) {
                count += AddJunkAllFiles(f, scanDirHolder, junkFileType);
            }
        }
        return count;
    }

    /**
     * Builds the package list for this scan: installed packages that also have records, kept in
     * the order of mInstalledPackages (sorted by initScanData), then PKG_NAME_AD. If either source
     * list is null, the result stays empty and no cache folders are collected.
     */
    private void addToExistsCacheSdFolder_2() {
        CacheSdInstalledPackageNames = new ArrayList<String>();
        if (CacheSdPackageNames != null && mInstalledPackages != null) {
            Iterator<String> pkgNamesIterator = mInstalledPackages.iterator();
            while (pkgNamesIterator.hasNext()) {
                String pkgName = pkgNamesIterator.next();
                if (CacheSdPackageNames.contains(pkgName)) {
                    CacheSdInstalledPackageNames.add(pkgName);
                }
            }
            if (!CacheSdInstalledPackageNames.contains(PKG_NAME_AD)) {
                CacheSdInstalledPackageNames.add(PKG_NAME_AD);
            }
            // Extra packages are added only once: the preference flag is cleared before the list
            // is read, so the next scan skips them unless something sets the flag again.
            if(DisPreferenceFile.getIsScanExtra(mContext)){
                DisPreferenceFile.putIsScanExtra(mContext,false);
                List<String> extraList = Utils.getExtraPkgNameList(mContext);
                for (int i = 0;i < extraList.size();i++){
                    if (!CacheSdInstalledPackageNames.contains(extraList.get(i))) {
                        CacheSdInstalledPackageNames.add(extraList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Writes each system-junk list with its own numeric type: empty directories 10, logs 11, lost
     * files 12, thumbnails 13, temp files 14.
     */
    private void BackupSystemRubbishIntoDB(SQLiteDatabase db) {
        ServiceAllRubbishInfoManager.getInstance();

        ScanResultDBModel.AddSystemJunkListIntoDB(mContext, db, (ArrayList) scanNormalData.getEmptyFilesInfos(), 10);
        ScanResultDBModel.AddSystemJunkListIntoDB(mContext, db, (ArrayList) scanNormalData.getThumbFilesInfos(), 13);
        ScanResultDBModel.AddSystemJunkListIntoDB(mContext, db, (ArrayList) scanNormalData.getTmpFilesInfos(), 14);
        ScanResultDBModel.AddSystemJunkListIntoDB(mContext, db, (ArrayList) scanNormalData.getLogFilesInfos(), 11);
        ScanResultDBModel.AddSystemJunkListIntoDB(mContext, db, (ArrayList) scanNormalData.getLostFilesInfos(), 12);
    }

    private void BackupAppInfoIntoDB(SQLiteDatabase db, boolean mRooted) {

        // Deep items are written before normal ones; residual lists are written only when mRooted
        // is false, matching the scan, which fills them only in that case.
        ScanResultDBModel.AddAppInfoListIntoDB(mContext, db, scanDeepData.getCacheSdPkgDeep());
        ScanResultDBModel.AddAppInfoListIntoDB(mContext, db, scanNormalData.getCacheSdPkgNormal());
        if(!mRooted) {
            ScanResultDBModel.AddAppInfoListIntoDB(mContext, db, scanDeepData.getResidualDeep());
            ScanResultDBModel.AddAppInfoListIntoDB(mContext, db, scanNormalData.getReresiDualNormal());
        }

    }

    private void BackupAppJunkIntoDB(SQLiteDatabase db, boolean mRooted) {
        // The second-to-last argument is 1 for deep lists and 0 for normal ones; the last is 1 for
        // cache lists and 0 for residual lists.
        ScanResultDBModel.AddAppJunkListIntoDB(mContext, db, scanDeepData.getCacheSdPkgDeep(), 1, 1);
        ScanResultDBModel.AddAppJunkListIntoDB(mContext, db, scanNormalData.getCacheSdPkgNormal(), 0, 1);
        if(!mRooted) {
            ScanResultDBModel.AddAppJunkListIntoDB(mContext, db, scanDeepData.getResidualDeep(), 1, 0);
            ScanResultDBModel.AddAppJunkListIntoDB(mContext, db, scanNormalData.getReresiDualNormal(), 0, 0);
        }
    }

    /**
     * Writes all results through database handle 0 in a single transaction. If any step throws,
     * the exception is logged and setTransactionSuccessful is skipped, so ending the transaction
     * rolls back every write from this call. The handle is closed in every case where it was
     * opened.
     */
    private void BackupAllInfoIntoDB(boolean mRooted){
        SQLiteDatabase db = null;
        try{
            db = ScanResultBaseDBHelper.getInstance(mContext).getDB(0);
            db.beginTransaction();

            BackupAppInfoIntoDB(db, mRooted);
            BackupAppJunkIntoDB(db, mRooted);
            if(!mRooted){
                BackupSystemRubbishIntoDB(db);
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            Log.e(TAG , e.getMessage(), e);
        }finally {
            if(db != null){
                try{
                    // Checking inTransaction avoids calling endTransaction when beginTransaction
                    // itself failed.
                    if(db.inTransaction())
                        db.endTransaction();
                }catch (Exception e){
                    LogUtil.w("BackupAllInfoIntoDB", e.getMessage(), e);
                }
                ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(0);
            }
            System.gc();
        }
    }
    /**
     * Full scan of the given roots; synchronized so two scans cannot share the result fields. When
     * mRooted is true, only package cache folders are collected, and system junk, remanent folders
     * and damaged APKs are skipped.
     */
    public synchronized void scanSDCard(ArrayList<File> scanDirs, IBinder bp, boolean mRooted) {

        LogUtil.i(TAG,"destDirs.size " + (null == scanDirs ? "null" : scanDirs.size()));
        LogUtil.i("specialDealTencent","getSpaceCleanVersion=" + mDI.getSpaceCleanVersion(mContext));

        // An empty or null root list returns before any state is reset or any preference is
        // written.
        if (null == scanDirs || scanDirs.size() == 0) {
            LogUtil.i(TAG,"destDirs  ==  null");
            return;
        }
        JunkFileHolder holder = new JunkFileHolder(mContext);
        int sum = 0;
        bpBinder = (ICleanService)bp;
        LogUtil.i(TAG,"coming into scanSDCard");
        mCallback = null;
        // Must come before the loop: it fills CacheSdInstalledPackageNames, installs the filter
        // and clears the shared path lists.
        initScanData();
        mPart = 100 / scanDirs.size();
        ServiceAllRubbishInfoManager manager = ServiceAllRubbishInfoManager.getInstance();
        for (int j = 0; j < scanDirs.size(); j++) {
            File destDir = scanDirs.get(j);
            LogUtil.i(TAG,"destDir.toString() " + destDir);
            if (null != destDir && null != destDir.getAbsolutePath()) {
                LogUtil.i(TAG,"file scanner dir " + destDir.toString());
                mSTPercentage.put(destDir.getAbsolutePath(), j * 100 / scanDirs.size() + 0);
                mStagePart = j * 100 / scanDirs.size();
                // addCacheSdFolder reads this path back from the manager, so it must be set before
                // the package loop for this root.
                manager.setmCurScanPath(destDir.getAbsolutePath());
                if(mRootFolder != null) {
                    mRootFolder.clear();
                }

                File[] sdFiles = destDir.listFiles();
                if(null == sdFiles){
                    continue;
                }
                int count_sdFiles = sdFiles.length;
                // The +1 skips the separator: for root "/storage/emulated/0" (19 chars) the child
                // "/storage/emulated/0/DCIM" becomes "DCIM".
                int rootPathLen = destDir.getAbsolutePath().length() + 1;
                for(int i = 0; i < count_sdFiles; i++) {
                    if (sdFiles[i].getAbsolutePath().length() > rootPathLen) {
                        mRootFolder.add(sdFiles[i].getAbsolutePath().substring(rootPathLen));
                    }
                }
                Iterator<String> cacheSdIterator;
                // Collects cache folders first, so mRealSdPathList is filled before scanJunkFiles
                // uses it to skip those paths.
                if(!isStop())
                for (cacheSdIterator = CacheSdInstalledPackageNames.iterator(); cacheSdIterator
                        .hasNext(); ) {
                    String cacheSdPackageName = cacheSdIterator.next();
                    addCacheSdFolder(cacheSdPackageName, destDir.getAbsolutePath(), holder,mRootFolder);

                }
               if(!mRooted) {
                   int count_file = scanJunkFiles(destDir, holder, mDirDeepLevel);
                   sum += count_file;
                   addThumbnails(destDir,holder);
                   // A single holder serves all roots, so the lists are cleared and refilled from
                   // it after each root rather than appended to.
                   if(scanNormalData != null) {
                       scanNormalData.getEmptyFilesInfos().clear();
                       scanNormalData.getLogFilesInfos().clear();
                       scanNormalData.getThumbFilesInfos().clear();
                       scanNormalData.getLostFilesInfos().clear();
                       scanNormalData.getTmpFilesInfos().clear();
                       scanNormalData.getEmptyFilesInfos().addAll(holder.getJunkFileList(JunkFile.JunkFileType.EMPTY_DIR));
                       scanNormalData.getLogFilesInfos().addAll(holder.getJunkFileList(JunkFile.JunkFileType.LOG_FILE));
                       scanNormalData.getThumbFilesInfos().addAll(holder.getJunkFileList(JunkFile.JunkFileType.THUMB_FILE));
                       scanNormalData.getLostFilesInfos().addAll(holder.getJunkFileList(JunkFile.JunkFileType.LOST_FILE));
                       scanNormalData.getTmpFilesInfos().addAll(holder.getJunkFileList(JunkFile.JunkFileType.TEMP_FILE));
                       RemanentFileFilter filter = null;
                       try {
                           // initScanData installs a RemanentFileFilter, so this cast normally
                           // succeeds; a failed cast is logged and the residual lists are left
                           // unchanged.
                           filter = (RemanentFileFilter) mJunkFileFilter;
                       }catch (ClassCastException e){
                           LogUtil.d(TAG , "excption=" + e.getMessage());
                       }
                       if(filter != null) {
                           scanDeepData.getResidualDeep().clear();
                           scanNormalData.getReresiDualNormal().clear();
                           scanDeepData.getResidualDeep().addAll(filter.getmCanliuResultDeep());
                           scanNormalData.getReresiDualNormal().addAll(filter.getmCanliuResultNormal());
                       }

                   }
               }
            }
            // Checked once after each root finishes; cancelling stops the loop, but the results
            // gathered so far are still stored below.
            if (isCancelled()) {
                onJunkFileScancancel();
                break;
            }
        }

        LogUtil.d("lvming111","scanNormalData.getCacheSdPkgNormal().size()" + scanNormalData.getCacheSdPkgNormal().size());
        for(CacheSdPackageInfoItem item : scanNormalData.getCacheSdPkgNormal()) {
            LogUtil.d("lvming111","cachesd name=" + item.getLable());
            for(CacheSdFolderInfoItem item1 : item.getCacheFolderInfo()) {
                LogUtil.d("lvming111", "cachesd child=" + item1.getPathName());
            }
        }
        LogUtil.d("lvming111","----------------------------");
        LogUtil.d("lvming111","scanDeepData.getCacheSdPkgDeep().size()" + scanDeepData.getCacheSdPkgDeep().size());
        for(CacheSdPackageInfoItem item : scanDeepData.getCacheSdPkgDeep()) {
            LogUtil.d("lvming111","cachesd name=" + item.getLable());
            for(CacheSdFolderInfoItem item1 : item.getCacheFolderInfo()) {
                LogUtil.d("lvming111", "cachesd child=" + item1.getPathName());
            }
        }
        if (isCancelled()) {
            onJunkFileScancancel();
        }
        LogUtil.d(TAG , "mCacheNormalSize=" + FormatsizeToolUtils.newFormat(mCacheNormalSize));

        // Saved before BackupAllInfoIntoDB, which runs whether or not the scan was cancelled.
        LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_cache_size",mCacheNormalSize);
        BackupAllInfoIntoDB(mRooted);
        holder.setJunFileCount(sum);
        if(!mRooted){
            LogUtil.d(TAG , "mRemantNormalSize=" + FormatsizeToolUtils.newFormat(mRemantNormalSize));
            LogUtil.d(TAG , "mSystemSize=" + FormatsizeToolUtils.newFormat(holder.getCurrentJunkSize()));
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_remanent_size", mRemantNormalSize);
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_systemjunk_size", holder.getCurrentJunkSize());
            scanDamageApk();
            LogUtil.d(TAG , "mDamageApkSize=" + FormatsizeToolUtils.newFormat(mDamageApkSize));
            LenovoSharePrefsUtils.putLong(mContext, "cleanmgr_fm_key_damagedapk_size", mDamageApkSize);
            // The overall total is the sum of the four categories, e.g. 200 MB cache + 50 MB
            // remanent + 30 MB system junk + 20 MB damaged APKs = 300 MB.
            LenovoSharePrefsUtils.putLong(mContext,"clean_garbage_count",(mCacheNormalSize + mRemantNormalSize + holder.getCurrentJunkSize() + mDamageApkSize));
        }else{
            long last_other_size = LenovoSharePrefsUtils.getLong(mContext,"clean_garbage_count",0) - LenovoSharePrefsUtils.getLong(mContext,"cleanmgr_fm_key_cache_size",0);
            LogUtil.d(TAG,"last_other_size=" + FormatsizeToolUtils.newFormat(last_other_size));
            LenovoSharePrefsUtils.putLong(mContext,"clean_garbage_count",(last_other_size
                    + mCacheNormalSize));
        }
        LogUtil.de(mContext,"cleanmgr_scanner" , "full scan sdcard" + " scanCacheOnly = "+ mRooted);

    }

    /**
     * Adds the root's DCIM/.thumbnails folder as one thumbnail item when it exists and is not
     * empty; the count it returns is not used by scanSDCard.
     */
    private int addThumbnails(File destDir, JunkFileHolder holder) {

        int iCount = 0;
        String str = destDir.getAbsolutePath() + "/DCIM/.thumbnails";
        File thumbFile = new File(str);
        if (thumbFile.exists() && !FileUtils.isEmptryDir(thumbFile)) {
            iCount += holder.addFileIfJunk(thumbFile, mJunkFileFilter, JunkFile.JunkFileType.THUMB_FILE ,mPathlist);
        }
        return iCount;
    }

    /**
     * Lists files whose path ends in ".apk" or ".APK" from the media provider's external files
     * table and passes each existing, non-empty, non-whitelisted file to addApkInfo. It returns
     * right after resetting mApkInfos while the media scanner runs, because the provider's table
     * may then be incomplete.
     */
    private void scanDamageApk() {
        Uri ext_uri = null;
        String path = null;
        ext_uri = Uri.parse("content://media/external/file");
        String mCondition = "( _data " + " like ?" + " or " + " _data " + " like ?)";
        String[] mArgs = {"%.apk","%.APK"};
        File file = null;
        Cursor cursor = null;
        mApkInfos = new ArrayList<File>();
        if(Utils.isMediaScannerRunning(mContext))
        return;
        ContentResolver contentResolver = mContext.getContentResolver();
        try {
            cursor = contentResolver.query(ext_uri, null,
                    mCondition, mArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    path = cursor.getString(cursor
                            .getColumnIndex("_data"));
                    LogUtil.d("hu0hu"," check damagedApk path ===" + path);
                    if (WhiteList.needAvoid(mContext,path)) {
                        continue;
                    }
                    file = new File(path);
                    // Skips entries the provider still lists but whose file is now missing, empty
                    // or not a regular file.
                    if (file.length() == 0 || !file.exists() || !FileUtils.isFile(file)) {
                        continue;
                    }
                    addApkInfo(file);
                }
            }
        } catch (Exception e) {
           // A query failure is only logged, so the damaged-APK total stays at whatever was added
           // before the error.
           LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
    /**
     * Linear search over mApkInfos by absolute path, so adding n files costs O(n²) comparisons.
     */
    public boolean isContain(String absolutePath) {
        boolean result = false;
        for (File file : mApkInfos) {
            if (file.getAbsolutePath().equals(absolutePath)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns true only when the file was newly added to mApkInfos. A new file counts as damaged
     * when the package manager cannot parse it or gives no applicationInfo, and it is not already
     * in the damaged-APK table. Its size is added to mDamageApkSize only when the insert returns
     * nonzero.
     */
    public boolean addApkInfo(File apkfile) {
        boolean ret = false;
        LogUtil.d("hu0hu"," addApkInfo ===" + apkfile.getAbsolutePath());
        try {
            if (null == mApkInfos) {
                mApkInfos = new ArrayList<File>();
            }
            if (!isContain(apkfile.getAbsolutePath())) {
                ret = mApkInfos.add(apkfile);
                // When the stored status is 3, files are only listed, and the archive parse and
                // database work below are skipped.
                if (LenovoSharePrefsUtils.getInt(mContext,
                        "zenderen_apk_db_status", 1) == 3) {
                    return ret;
                }
                try {
                    if (((mContext.getPackageManager().getPackageArchiveInfo(
                            apkfile.getAbsolutePath(), 0) == null) || (mContext
                            .getPackageManager().getPackageArchiveInfo(
                                    apkfile.getAbsolutePath(), 0).applicationInfo == null))
                            && !MediaFileDataBase.getInstance(mContext).exist(
                            "lesafemedia_damagedapk",
                            apkfile.getAbsolutePath())) {
                        if (MediaFileDataBase.getInstance(mContext)
                                .insertDamagedApk(apkfile.getAbsolutePath()) != 0) {
                            mDamageApkSize += FileUtils.getFileSize(apkfile);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d("hu0hu","e ===" + e.getMessage());
                    LenovoSharePrefsUtils.putInt(mContext,
                            "zenderen_apk_db_status", 2);
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
        }
        return ret;
    }


    public boolean isCancelled() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    /**
     * Looks up the item already collected for this package in the normal or deep list, and clears
     * the matching flag when one is found. A fresh empty item is returned when none is found.
     * The PKG_NAME_AD package is never looked up and always gets a fresh item.
     */
    private CacheSdPackageInfoItem getPkgItem(boolean normal, String packageName) {
        CacheSdPackageInfoItem pkgItem = null;
        List<CacheSdPackageInfoItem> pkgItemsList = null;
        if (!packageName.equals(PKG_NAME_AD)) {
            if (normal) {
                pkgItemsList = scanNormalData.getCacheSdPkgNormal();
            } else {
                pkgItemsList = scanDeepData.getCacheSdPkgDeep();
            }
            Iterator<CacheSdPackageInfoItem> iterator = pkgItemsList
                    .iterator();
            while (iterator.hasNext()) {
                CacheSdPackageInfoItem item = iterator.next();
                if (item.isSamePackage(packageName)) {
                    pkgItem = item;
                    if (normal) {
                        misNewNormalItem = false;
                    } else {
                        misNewDeepItem = false;
                    }
                    break;
                }
            }
        }
        if (pkgItem == null) {
            ArrayList<CacheSdFolderInfoItem> infoItemsList = new ArrayList<CacheSdFolderInfoItem>();
            pkgItem = new CacheSdPackageInfoItem(infoItemsList);
        }
        return pkgItem;
    }


    /**
     * Returns true when any listed path starts with strPath. Example: with
     * "/sd/Android/data/p/cache" listed, both "/sd/Android" and "/sd/Android/data" match, so
     * scanJunkFiles skips them. The test is a plain string prefix, so "/sd/And" would match as
     * well. The lock is taken on the list object itself.
     */
    private boolean hasContainedInstallFolder(List<String> strPathLst,
                                              String strPath) {
        boolean hasContained = false;
        synchronized (strPathLst) {
            Iterator<String> iterator = strPathLst.iterator();
            while (iterator.hasNext()) {
                String strTemp = iterator.next();
                if (strTemp.startsWith(strPath)) {
                    hasContained = true;
                    break;
                }
            }
        }
        return hasContained;
    }

    private boolean hasParentFolder(ArrayList<String> root_folder,
                                    String package_path) {
        boolean hasParent = false;
        Iterator<String> iterator = root_folder.iterator();
        while (iterator.hasNext()) {
            String folder = iterator.next();
            if (folder.startsWith(package_path)) {
                hasParent = true;
                ServiceAllRubbishInfoManager manager = ServiceAllRubbishInfoManager
                        .getInstance();
                if (null != manager) {
                    List<String> list = manager.getInStalledPackageFolder();
                    if (null != list && !list.contains(package_path)) {
                        list.add(package_path);
                    }
                }
                break;
            }
        }
        return hasParent;
    }

    /**
     * Leaves CacheSdPackageNames unchanged when mDI is null.
     */
    private void initCacheSdFolder() {
        if (mDI != null) {
            CacheSdPackageNames = mDI
                    .getSpaceCleanAllPkg(mContext, 2);
        }
    }

    /**
     * Resets per-scan state. The result objects and counters are new, and the manager's shared
     * path lists are cleared in place. The installed package names are loaded and sorted before
     * the package list and the remanent filter are built from them. The filter gets a fresh
     * RemanentFileFilter each scan, so its residual results cover only this scan.
     */
    private void initScanData() {
        ServiceAllRubbishInfoManager manager = ServiceAllRubbishInfoManager.getInstance();
        scanNormalData = new NormalRubbishData();
        scanDeepData = new DeepRubbishData();
        mCacheNormalSize = 0;
        mCacheDeepSize = 0;
        mRemantNormalSize = 0;
        mRealSdPathList = manager.getInStalledPackageFolder();
        mRealSdPathList.clear();
        mFullCacheFolders = manager.getFullCacheFolders();
        mFullCacheFolders.clear();
        List<String> packageFolders = manager.getInStalledPackageFolder();
        packageFolders.clear();

        // Build.VERSION.SDK is the API level as a string, so parsing it gives the same number as
        // SDK_INT.
        mVersion = Integer.valueOf(Build.VERSION.SDK).intValue();
        InstalledPackageManager ipm = new InstalledPackageManager(mContext);
        mInstalledPackages = (ArrayList<String>) ipm
                .getInstalledPackagesName(0);
        mPathlist = NewDeviceDisk.getRealExpathByUserId(mContext);
        Collections.sort(mInstalledPackages);

        initCacheSdFolder();
        addToExistsCacheSdFolder_2();
        mJunkFileFilter = new RemanentFileFilter(mContext,mInstalledPackages, false);
    }

    public boolean isLink(File file_1, File file_2) {
        long size_1 = file_1.length();
        long size_2 = file_2.length();

        if (size_1 == size_2) {
            return true;
        } else {
            return false;
        }
    }

    private long getCleanResidualSize(boolean bNormal) {
        List<CacheSdPackageInfoItem> resultList = new ArrayList<>();
        RemanentFileFilter filter = null;
        try {
            filter = (RemanentFileFilter) mJunkFileFilter;
        }catch (ClassCastException e){
            LogUtil.d(TAG , "excption=" + e.getMessage());
        }
        if(filter != null){
            if(bNormal){
                resultList.addAll(filter.getmCanliuResultDeep());
            } else {
                resultList.addAll(filter.getmCanliuResultNormal());
            }
        }
        long size = 0;
        Iterator<CacheSdPackageInfoItem> itemIterator = resultList.iterator();
        while(itemIterator != null && itemIterator.hasNext()){
            CacheSdPackageInfoItem item = itemIterator.next();
            size += item.getFilesSize();
        }
        return size;
    }

    private void scanApkNormal(File destDir, JunkFileHolder scanDirHolder, int iLevel){
        String strCard = destDir.getAbsolutePath();
        int iCount = ApkFileFolders.size();

        for (int i = 0; i < iCount; i++) {
            String strDir = ApkFileFolders.get(i);
            File dir = new File(strCard + strDir);
            if (!dir.exists()) {
                continue;
            }
            AddJunkAllFiles(dir, scanDirHolder, JunkFile.JunkFileType.APK_FILE);
        }
    }

    /**
     * Depth-limited walk that sorts each entry into one junk type, where the first matching test
     * wins: lost, log, temp, thumbnail, then general classification. A starting level of 3 lists
     * the root's children, grandchildren and great-grandchildren; the fourth call receives 0 and
     * returns at once. The return value is the sum of addFileIfJunk results.
     */
    private synchronized int scanJunkFiles(File destDir,
                                           JunkFileHolder scanDirHolder, int iLevel) {

        if (0 == iLevel || isCancelled()) {
            return 0;
        }
        // The decremented level is also passed to the Utils tests, so they judge each entry by the
        // depth still left.
        iLevel = iLevel - 1; // the deepin level while be decreased when search in
        // next layer

        File[] files = destDir.listFiles();
        if (null == files) {
            return 0;
        }
        int iCount = 0;

        for (File file : files) {
            if (isCancelled()) {
                break;
            }

            String dir = file.getAbsolutePath();
            String fileName = file.getAbsolutePath();
            // Mount points and directories at or above a collected cache path are left out
            // entirely, so cache folders are not counted twice as system junk.
            if (!MountPoint.isMountPoint(dir) && !hasContainedInstallFolder(mRealSdPathList, dir)) {
                if (Utils.isLostFile(fileName)) {
                    // A lost entry is added itself, and so are its direct children; deeper levels
                    // under it are not added.
                    iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.LOST_FILE,mPathlist);
                    File[] listfiles = file.listFiles();
                    if (listfiles != null) {
                        for (File lostfile : listfiles) {
                            iCount += scanDirHolder.addFileIfJunk(lostfile, mJunkFileFilter, JunkFile.JunkFileType.LOST_FILE,mPathlist);
                        }
                    }
                } else if (Utils.isLogFile(fileName, iLevel)) {
                    iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.LOG_FILE ,mPathlist);
                } else if (Utils.isTmpFile(fileName, iLevel)) {
                    iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.TEMP_FILE ,mPathlist);
                } else if (Utils.isThumbFile(fileName)) {
                    iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.THUMB_FILE ,mPathlist);
                } else if (!Utils.needAvoidScan(fileName, true , iLevel)) {
                    // status 3: empty directory, 0: not classified, 1: remanent folder
                    int temp = scanDirHolder.addFileIfJunk(file, mJunkFileFilter ,mPathlist);
                    // Status 3 adds the entry as an empty directory without looking inside it.
                    if (3 == temp) {
                        iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.EMPTY_DIR,mPathlist);
                    } else if (0 == temp) {
                        // Unclassified directories that are empty within the remaining depth are
                        // added whole; others are descended into with the reduced level.
                        if (Utils.isEmptyDir(file, iLevel)) {
                            iCount += scanDirHolder.addFileIfJunk(file, mJunkFileFilter, JunkFile.JunkFileType.EMPTY_DIR ,mPathlist);
                        } else {
                            iCount += scanJunkFiles(file, scanDirHolder, iLevel);
                        }
                    } else if (1 == temp) {
                        // Remanent folders only add their size to mRemantNormalSize and are not
                        // descended into; the folders themselves come from the filter's result
                        // lists, which scanSDCard reads.
                        mRemantNormalSize += FileUtils.getFileSize(file);
                        LogUtil.i(TAG,"folder  = " + file + " RemanentStatus = " + temp + " need to be avoided ");
                        continue;
                    } else {
                        LogUtil.i(TAG,"folder  = " + file + " RemanentStatus = " + temp + " need to be avoided ");
                        continue;
                    }
                } else {
                    if(Utils.needAvoidScan(fileName, true , iLevel)){
                        continue;
                    }
                    iCount += scanJunkFiles(file, scanDirHolder, iLevel);
                }
            }
        }
        return iCount;

    }

    /**
     * Replaces a record under TENCENT_MSG_ROOT_LOWER_PATH with the matching folder inside each
     * long-named account subdirectory. It applies when the relative path has at least four
     * segments, its third segment equals a fixed string, and root/tencent/MicroMsg exists. Each
     * matching folder with a nonzero size is added to pkgItem and to realSdPathList. The return
     * value is true when any match was found, even one of size zero, and the caller then drops the
     * original record.
     */
    private boolean specialDealTencent(CacheSdPackageInfoItem pkgItem, List<String> realSdPathList,CacheSdFolderInfoItem item , String path , String rootpath_){
        LogUtil.i("specialDealTencent","--------have a special replace for tencent  root = " + rootpath_ + " purePath= " + path);

        String[] strings = path.split("/");
        if(strings.length < 4)return false;

        boolean ret = false;
        CacheSdFolderInfoItem tencentItem = new CacheSdFolderInfoItem(item);
        // The root folder is added to the skip list before any check below, so scanJunkFiles skips
        // it and its ancestors even when this method returns false.
        String filePath = rootpath_ + "/tencent/MicroMsg";
        realSdPathList.add(filePath);


        if (!FileUtils.fileExist(filePath) || !strings[2].equals("cb86fc29e0718974541170b758c9c4b0")) {
            return ret;
        }


        File file = new File(filePath);
        File[] fileArr = file.listFiles();
        if(null == fileArr){
            return false;
        }
        for (File file1 : fileArr) {
            if (file1.isDirectory()) {
                String name = file1.getAbsolutePath();
                // Only subdirectories whose own name is at least 20 characters long are searched,
                // since their absolute path must be more than 20 characters longer than filePath,
                // separator included.
                if (name.length() <= filePath.length() + 20) {
                    continue;
                }
                File[] subFiles = file1.listFiles();
                if (subFiles == null) {
                    continue;
                }
                for (File file2 : subFiles) {
                    // Takes the first child whose path ends with the record's fourth segment, e.g.
                    // for "tencent/MicroMsg/x/sns" the first child ending in "sns"; inner search
                    // stops there either way.
                    if (file2.getAbsolutePath().endsWith(strings[3])) {
                        tencentItem.setPath(file2.getAbsolutePath());

                        ret = true;
                        LogUtil.i(TAG,"++++++ have a special replace for tencent = " + file2.getAbsolutePath());
                        if (0 == tencentItem.getFilesSize()) {
                            break;
                        } else {
                            realSdPathList.add(file2.getAbsolutePath());
                            pkgItem.getCacheFolderInfo().add(tencentItem);
                            // A new copy is made after each add so that items already added keep
                            // their own paths when the next subdirectory matches.
                            tencentItem = new CacheSdFolderInfoItem(item);

                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Reads the UI callback from the service binder when one is set; a RemoteException only gets
     * logged and leaves mCallback unchanged.
     */
    private void getCallback() {
        if(null != bpBinder){
            try {
                mCallback = bpBinder.getUIHandler();
            } catch (RemoteException e) {
                Log.e(TAG , e.getMessage(), e);
            }
        }
    }

    /**
     * Called by scanSDCard when isCancelled() is true, after the loop over roots has been broken.
     */
    protected abstract void onJunkFileScancancel();

}
