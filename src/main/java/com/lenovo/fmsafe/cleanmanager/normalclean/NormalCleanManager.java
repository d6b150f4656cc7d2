/*
 * Holds, as one process-wide instance, the results of a normal clean scan for other classes to
 * read through getters. fillInformationFromDB drives loading: it first sorts system junk rows from
 * the scan result database into per-category file lists, then reads app junk and app info rows
 * from the same database and groups junk folders by package, and finally takes the cache, remanent
 * and system junk item lists from FmCleanController. Each loader opens database 1 and closes it in
 * its finally block, so the two reads run one after another on separate opens. The list getters
 * return the live lists, not copies.
 */
package com.lenovo.fmsafe.cleanmanager.normalclean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.fmsafe.cleanmanager.controller.FmCleanController;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.database.AppInfoDBItem;
import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppInfoDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultSystemDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanSystemDBItem;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.services.ScanInfo;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NormalCleanManager {

    private static NormalCleanManager mInstance;
    private Context mContext;
    private List<CleanDetailedItem> mDeleteList = new ArrayList<CleanDetailedItem>();

    /**
     * Package groups built by add2RubbishInfo: rows with a type other than 0 go here, type 0 rows
     * go to the list below. Copy-on-write lists let an iterator walk a snapshot, so an add on
     * another thread during iteration cannot raise ConcurrentModificationException.
     */
    private final List<CacheSdPackageInfoItem> mCacheSdPackageInfosNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
    private final List<CacheSdPackageInfoItem> mCanliuResultInfosNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
    /**
     * Per-category system junk files filled by fillInSystemDataFromDB; each fill appends without
     * clearing, so repeated loads add the same files again.
     */
    private final List<File> mTmpFilesInfos = new ArrayList<File>();
    private final List<File> mThumbFilesInfos = new ArrayList<File>();
    private final List<File> mLogFilesInfos = new ArrayList<File>();
    private final List<File> mLostFilesInfos = new ArrayList<File>();
    private final List<File> mEmptyDirsInfos = new ArrayList<File>();
    /**
     * Replaced wholesale at the end of add2RubbishInfo by the lists FmCleanController returns at
     * that moment.
     */
    private List<CleanDetailedItem> mCacheList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> mRemanentList = new ArrayList<CleanDetailedItem>();
    private List<CleanDetailedItem> mSystemJunkList = new ArrayList<CleanDetailedItem>();
    /**
     * Filled by getDeletePathList, which appends on every call and returns this same list.
     */
    private List<DeleteItemInfo> mDeletePathList = new ArrayList<DeleteItemInfo>();
    private long mMediaSize = 0;


    public long getMediaSize() {
        return mMediaSize;
    }

    public void setMediaSize(long mediaSize) {
        mMediaSize = mediaSize;
    }

    private NormalCleanManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create one instance; the application context is
     * stored rather than the caller's, and the context passed on later calls is ignored.
     */
    public static synchronized NormalCleanManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NormalCleanManager(context.getApplicationContext());
        }
        return mInstance;
    }


    /**
     * The system junk step runs with a null filter, so no system row is skipped by path; scanTime
     * and pathNeedClean only reach add2RubbishInfo.
     */
    private void fillInformationFromDB(long scanTime, List<String> pathNeedClean) {

        // Finishes and closes database 1 before this method opens it again below.
        fillInSystemDataFromDB(null);

        ScanResultAppJunkDBHelper mAppJunkHelper = ScanResultAppJunkDBHelper
                .getInstance();
        ScanResultAppInfoDBHelper mAppInfoHelper = ScanResultAppInfoDBHelper
                .getInstance();

        List<AppJunkDBItem> ajList = null;
        List<AppInfoDBItem> appInfos = null;
        try {
            SQLiteDatabase db = ScanResultBaseDBHelper.getInstance(mContext)
                    .getDB(1);

            ajList = mAppJunkHelper.queryAppJunk(db, 1);
            appInfos = mAppInfoHelper.queryAllAppInfo(db);

            // Grouping needs both query results; if either is null the app junk step is skipped,
            // yet the finally block still closes the database.
            if (null != ajList && appInfos != null) {
                add2RubbishInfo(scanTime, appInfos, ajList, pathNeedClean);
            }

        } catch (Exception e) {
            // Any exception is logged and swallowed, leaving the lists with whatever was added
            // before it.
            LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
        } finally {
            ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(1);
        }

    }

    /**
     * Reads system junk rows and appends each row's file to a category list. With a filter, rows
     * whose path is null or listed are skipped: for filter ["/a"], a row "/a" is dropped while a
     * row "/b" of type 11 goes to mLogFilesInfos.
     */
    private void fillInSystemDataFromDB(List<String> pathNeedClean) {

        ScanResultSystemDBHelper mSystemHelper = ScanResultSystemDBHelper
                .getInstance();

        List<ScanSystemDBItem> ssList = null;

        try {

            SQLiteDatabase db = ScanResultBaseDBHelper.getInstance(mContext)
                    .getDB(1);

            ssList = mSystemHelper.querySystemJunk(db);

            if (ssList != null) {
                for (int i = 0; i < ssList.size(); i++) {
                    ScanSystemDBItem sddi = ssList.get(i);
                    final String path = sddi.getPath();
                    // Paths contained in the given list are skipped
                    if (pathNeedClean != null
                            && (path == null || pathNeedClean.contains(path))) {
                        continue;
                    }

                    // Type codes 10 to 14 each select one list; any other code adds nothing.
                    switch (sddi.getType()) {
                        case 14:
                            mTmpFilesInfos.add(new File(sddi.getPath()));
                            break;
                        case 13:
                            mThumbFilesInfos.add(new File(sddi.getPath()));
                            break;
                        case 11:
                            mLogFilesInfos.add(new File(sddi.getPath()));
                            break;
                        case 12:
                            mLostFilesInfos.add(new File(sddi.getPath()));
                            break;
                        case 10:
                            mEmptyDirsInfos.add(new File(sddi.getPath()));
                            break;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
        } finally {
            ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(1);
        }
    }


    /**
     * Groups app junk rows into package entries: each row becomes a folder item attached to the
     * first existing group with the same package name, or to a new group when none matches. Two
     * rows of package p, both type 3, give one group in mCacheSdPackageInfosNormal holding two
     * folders.
     */
    private void add2RubbishInfo(long scanTime, List<AppInfoDBItem> appInfos, List<AppJunkDBItem> ajList, List<String> pathNeedClean) {

        CacheSdFolderInfoItem folder = null;
        boolean isNewItem = true;
        AppJunkDBItem item = null;
        Iterator<AppJunkDBItem> its = ajList.iterator();
        DeepCleanManager.getInstance(mContext).getDeepCleanRemanentList();
        DeepCleanManager.getInstance(mContext).getDeepCleanCacheList();
        while (its.hasNext()) {
            new ScanInfo();
            isNewItem = true;
            item = its.next();
            if (item == null) {
                continue;
            }
            folder = new CacheSdFolderInfoItem(item);
            folder.setChecked(false);

            int deep = item.getDeep();
            int type = item.getType();
            final String path = item.getPath();
            // Paths contained in the given list are skipped
            if (((pathNeedClean == null) || (path != null && !pathNeedClean
                    .contains(path)))) {

                Iterator<CacheSdPackageInfoItem> packageIterator;
                // Type 0 rows are matched and stored in the Canliu list, all other types in the
                // cache list.
                if (type == 0) {
                    packageIterator = mCanliuResultInfosNormal.iterator();
                } else {
                    packageIterator = mCacheSdPackageInfosNormal.iterator();
                }
                // Only the first group with a matching package name receives the folder.
                while (packageIterator.hasNext()) {
                    CacheSdPackageInfoItem pi = packageIterator.next();
                    if (pi != null && pi.getPackageName().equals(item.getPackageName())) {
                        isNewItem = false;
                        pi.addFolderItem(folder);
                        break;
                    }
                }

                LogUtil.i("cleanmgr_scanner", item.getLable() + " isNewItem = " + isNewItem + " deep = " + deep);
                // For package name ffffffff a new group is created even after a match, so that
                // folder ends up in both the matched group and a new one.
                if (isNewItem || item.getPackageName().equals("ffffffff")) {
                    ArrayList<CacheSdFolderInfoItem> folderItems = new ArrayList<CacheSdFolderInfoItem>();
                    folderItems.add(folder);
                    CacheSdPackageInfoItem packageInfoItemCanliu = new CacheSdPackageInfoItem(folderItems);
                    if (type == 0) {
                        mCanliuResultInfosNormal.add(packageInfoItemCanliu);
                    } else {
                        mCacheSdPackageInfosNormal.add(packageInfoItemCanliu);
                    }
                }
            }
        }
        if (item != null) {
            item.getPath();
        }
        // These three lists are taken by reference from the controller, replacing the previous
        // ones.
        mCacheList = FmCleanController.getInstance(mContext).getNormalCleanCacheItemList();
        mRemanentList = FmCleanController.getInstance(mContext).getNormalCleanRemanentItemList();
        mSystemJunkList = FmCleanController.getInstance(mContext).getSystemJunkList();
    }

    public List<CleanDetailedItem> getCacheList() {
        return mCacheList;
    }

    public List<CleanDetailedItem> getRemanentList() {
        return mRemanentList;
    }

    public List<CleanDetailedItem> getSystemJunkList() {
        return mSystemJunkList;
    }

    public List<CacheSdPackageInfoItem> getCacheSdPackageInfosNormal() {
        return mCacheSdPackageInfosNormal;
    }

    public List<CacheSdPackageInfoItem> getCanliuResultInfosNormal() {
        return mCanliuResultInfosNormal;
    }

    public List<File> getTmpFilesInfos() {
        return mTmpFilesInfos;
    }

    public List<File> getThumbFilesInfos() {
        return mThumbFilesInfos;
    }

    public List<File> getLogFilesInfos() {
        return mLogFilesInfos;
    }

    public List<File> getLostFilesInfos() {
        return mLostFilesInfos;
    }

    public List<File> getEmptyDirsInfos() {
        return mEmptyDirsInfos;
    }

    public void oneKeyClean(final List<String> appCachePathList, final IRemoteCleanCallback cleanCallback) {
    }

    /**
     * Converts each queued clean item into its delete paths via Utils.getPathFromCleanItem and
     * appends them; earlier results stay in the list, because it is not cleared here.
     */
    public List<DeleteItemInfo> getDeletePathList() {
        if (mDeleteList != null && mDeleteList.size() > 0) {
            for (CleanDetailedItem item : mDeleteList) {
                List<DeleteItemInfo> list = Utils.getPathFromCleanItem(item);
                mDeletePathList.addAll(list);
            }
        }
        return mDeletePathList;
    }
}
