/*
 * Turns the scan results held by the normal-clean and deep-clean managers into lists of
 * CleanDetailedItem ready for display. Each public getter fetches a list from the matching manager
 * singleton and passes it to a converter with a deep flag. Cache conversion keeps entries for
 * installed packages and folds ad-cache entries (package name "ffffffff") into one aggregate "Ad"
 * item. Remanent conversion maps each leftover folder, and system-junk conversion builds one item
 * per non-empty junk category. Deep-mode items are created unchecked and carry icons, while the
 * controller's only state is the application context in a lazily created singleton.
 */
package com.lenovo.fmsafe.cleanmanager.controller;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lenovo.fmsafe.cleanmanager.normalclean.NormalCleanManager;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.filesystem.JunkFile.JunkFileType;
import com.lenovo.safecenter.cleanmanager.filesystem.JunkTypeFiles;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FmCleanController {
    /**
     * Always the application context, because getInstance passes context.getApplicationContext()
     * to the constructor.
     */
    private Context mContext;
    private static FmCleanController mInstance;

    private FmCleanController(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. Only the first call's
     * context is used, and later arguments are ignored.
     */
    public static synchronized FmCleanController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new FmCleanController(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns null when the manager returns null. Items are built in normal mode, without icons,
     * and keep the constructor's default checked state.
     */
    public List<CleanDetailedItem> getNormalCleanCacheItemList() {

        List<CacheSdPackageInfoItem> normalCleanCacheList = NormalCleanManager.getInstance(
                mContext.getApplicationContext()).getCacheSdPackageInfosNormal();

        return convert2CacheItem(normalCleanCacheList, false);
    }

    /**
     * Deep variant: items get per-user icons and start unchecked.
     */
    public List<CleanDetailedItem> getDeepCleanCacheItemList() {

        List<CacheSdPackageInfoItem> deepCleanCacheList = DeepCleanManager.getInstance(
                mContext.getApplicationContext()).getDeepCleanCacheList();

        return convert2CacheItem(deepCleanCacheList, true);
    }

    /**
     * In normal mode every entry is kept, including zero-size ones. Deep mode drops those.
     */
    public List<CleanDetailedItem> getNormalCleanRemanentItemList() {
        List<CacheSdPackageInfoItem> normalCleanRemanentList = NormalCleanManager.getInstance(
                mContext.getApplicationContext()).getCanliuResultInfosNormal();

        return convert2RemanentItem(normalCleanRemanentList, false);
    }

    public List<CleanDetailedItem> getDeepCleanRemanentItemList() {
        List<CacheSdPackageInfoItem> deepCleanRemanentList = DeepCleanManager.getInstance(
                mContext.getApplicationContext()).getDeepCleanRemanentList();
        Log.d("deepclean", "deepRemanentList size=" + deepCleanRemanentList.size());
        return convert2RemanentItem(deepCleanRemanentList, true);
    }

    public List<CleanDetailedItem> getSystemJunkList() {
        return convert2SystemJunkItem();
    }

    /**
     * A null input gives null and an empty input gives an empty list. Every entry must have at
     * least one folder info, since get(0) is read before any check. App items come first in the
     * result, and the single "Ad" aggregate, if any, comes last.
     */
    private List<CleanDetailedItem> convert2CacheItem(List<CacheSdPackageInfoItem> list,
            boolean isDeepclean) {
        if (list == null)
            return null;
        List<CleanDetailedItem> cacheList = new ArrayList<CleanDetailedItem>();
        List<CleanDetailedItem> adList = new ArrayList<CleanDetailedItem>();
        CleanDetailedItem item = null;
        for (int i = 0; i < list.size(); i++) {
            CacheSdPackageInfoItem cacheSdPackageInfoItem = list.get(i);
            // The first folder info alone decides the package name, and the subtitle description,
            // for the whole entry.
            String packageName = cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                    .getPackageName();
            // entries with package name "ffffffff" are ad caches, collected separately
            if (!"ffffffff".equals(packageName) && cacheSdPackageInfoItem.getFilesSize() > 0) {
                // A non-ad entry is kept only if its size is positive and its package is
                // installed. A zero-size non-ad entry matches neither branch and is dropped.
                if (Utils.isInstalled(mContext, packageName)) {

                    // Deep items resolve the icon for the entry's user id, while normal items pass
                    // a null icon. The subtitle is the file count, a space, then the first
                    // folder's description, e.g. count 12 gives "12 " followed by that
                    // description.
                    if (isDeepclean) {
                        item = new CleanDetailedItem(IconAndLableCache.getInstance(mContext)
                                .getLable(packageName), cacheSdPackageInfoItem.getFilesSize(),
                                RubbishType.CACHE_SD, IconAndLableCache.getInstance(mContext)
                                        .getIconAsUser(packageName,
                                                cacheSdPackageInfoItem.getUserId()),
                                cacheSdPackageInfoItem.getFileCount()
                                        + " "
                                        + cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                                                .getDescription(),
                                cacheSdPackageInfoItem.getFilesList(), null,
                                cacheSdPackageInfoItem.getCacheFolderInfo(),
                                cacheSdPackageInfoItem.getUserId());

                    } else {
                        item = new CleanDetailedItem(IconAndLableCache.getInstance(mContext)
                                .getLable(packageName), cacheSdPackageInfoItem.getFilesSize(),
                                RubbishType.CACHE_SD, null, cacheSdPackageInfoItem.getFileCount()
                                        + " "
                                        + cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                                                .getDescription(),
                                cacheSdPackageInfoItem.getFilesList(), null,
                                cacheSdPackageInfoItem.getCacheFolderInfo(),
                                cacheSdPackageInfoItem.getUserId());
                    }
                    // The file count is stored as a number as well, separately from the count
                    // embedded in the subtitle string.
                    item.setFileCount(cacheSdPackageInfoItem.getFileCount());
                    item.setDeep(isDeepclean);
                    if (isDeepclean) {
                        // Deep items are forced unchecked. Normal items keep whatever checked
                        // state the constructor sets.
                        item.setChecked(false);
                    }
                    cacheList.add(item);
                    Log.d("deepclean", "cacheList add " + item.getmCleanItemName());
                }
            } else if ("ffffffff".equals(packageName)) {
                // Ad entries are kept whatever their size, are labelled from the folder info
                // instead of the icon cache, and get no folder-info list. They go to adList, so
                // they reach the result only as children of the aggregate.
                item = new CleanDetailedItem(cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                        .getLable(), cacheSdPackageInfoItem.getFilesSize(), RubbishType.CACHE_AD,
                        null, cacheSdPackageInfoItem.getFileCount()
                                + " "
                                + cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                                        .getDescription(),
                        cacheSdPackageInfoItem.getFilesList(), null, null, cacheSdPackageInfoItem.getUserId());
                LogUtil.d("adcache", "AD NAME=" + cacheSdPackageInfoItem.getCacheFolderInfo().get(0)
                        .getLable());
                item.setDeep(isDeepclean);
                item.setFileCount(cacheSdPackageInfoItem.getFileCount());
                if (isDeepclean) {
                    item.setChecked(false);
                }
                adList.add(item);

            }
        }
        // Nothing is appended when the ad sizes total zero, including when there are no ad
        // entries.
        CleanDetailedItem cleanDetailedItem = getAdGarbage(adList);
        if (cleanDetailedItem != null) {
            cacheList.add(cleanDetailedItem);
        }
        Log.d("deepclean", "cacheList size " + cacheList.size());
        return cacheList;
    }

    /**
     * Sums the sizes and builds one child CacheSdFolderInfoItem per ad item, using the item name
     * as path name, a null icon, its size and its path list, each marked checked and ad. Zero-size
     * ads still become children. Example: ads of 3 MB and 5 MB give an "Ad" item of 8 MB with
     * subtitle "2" and two children. It returns null when the total is 0.
     */
    private static CleanDetailedItem getAdGarbage(List<CleanDetailedItem> adGarbageArrayList) {
        long totalSize = 0;
        List<CacheSdFolderInfoItem> cacheAdInfoItems = new ArrayList<CacheSdFolderInfoItem>();
        for (int i = 0; i < adGarbageArrayList.size(); i++) {
            CleanDetailedItem cleanDetailedItem = adGarbageArrayList.get(i);
            CacheSdFolderInfoItem cacheAdItem = null;
            totalSize += cleanDetailedItem.getmCleanItemSize();
            Drawable icon = null;
            String labelString = cleanDetailedItem.getmCleanItemName();

            cacheAdItem = new CacheSdFolderInfoItem();

            cacheAdItem.setPathName(labelString);

            cacheAdItem.setIcon(icon);

            cacheAdItem.setFileSize(cleanDetailedItem.getmCleanItemSize());
            cacheAdItem.setChecked(true);
            cacheAdItem.isAd = true;
            cacheAdItem.mFileList = cleanDetailedItem.getPathList();
            cacheAdInfoItems.add(cacheAdItem);
        }
        CleanDetailedItem item = null;
        if (totalSize > 0) {

            // The subtitle is the number of ad entries, not a file count. The aggregate is always
            // non-deep and checked, even when the inputs came from deep clean and were unchecked.
            item = new CleanDetailedItem("Ad", totalSize, RubbishType.CACHE_AD, null,
                    adGarbageArrayList.size() + "", null, null);

            item.setDeep(false);
            item.setCacheGarbageList(cacheAdInfoItems);
            item.setShrink(true);
            item.setChecked(true);
            item.setAd(true);
        }

        return item;
    }

    /**
     * A null input gives null. In deep mode, zero-size entries are skipped and a folder drawable
     * is used as icon. In normal mode every entry is kept, with no icon. The subtitle is the
     * entry's folder.
     */
    private List<CleanDetailedItem> convert2RemanentItem(List<CacheSdPackageInfoItem> list,
            boolean isDeepclean) {
        if (list == null)
            return null;
        List<CleanDetailedItem> remanentList = new ArrayList<CleanDetailedItem>();
        CleanDetailedItem item = null;
        for (int i = 0; i < list.size(); i++) {
            CacheSdPackageInfoItem cacheSdPackageInfoItem = list.get(i);
            long filesSize = cacheSdPackageInfoItem.getFilesSize();

            if (isDeepclean) {
                if (filesSize > 0) {
                    item = new CleanDetailedItem(cacheSdPackageInfoItem.getLable(), filesSize,
                            RubbishType.REMANENT, mContext.getResources().getDrawable(
                                    R.drawable.icon_filefolder),
                            cacheSdPackageInfoItem.getFolder(),
                            cacheSdPackageInfoItem.getFilesList(), null);
                } else {
                    // Skipping here also avoids the setFileCount/add steps below, which would
                    // otherwise reuse the previous iteration's item.
                    continue;
                }
            } else {
                item = new CleanDetailedItem(cacheSdPackageInfoItem.getLable(), filesSize,
                        RubbishType.REMANENT, null, cacheSdPackageInfoItem.getFolder(),
                        cacheSdPackageInfoItem.getFilesList(), null);
            }
            item.setFileCount(cacheSdPackageInfoItem.getFileCount());
            item.setDeep(isDeepclean);
            if (isDeepclean) {
                item.setChecked(false);
            }
            remanentList.add(item);
            Log.d("deepclean", "remanentList add " + item.getmCleanItemName());
        }
        Log.d("deepclean", "remanentList size " + remanentList.size());
        return remanentList;
    }

    /**
     * Queries five categories from NormalCleanManager on every call. Output order follows
     * insertion order: temp, thumbnail, log, lost, empty dir. Each item is non-deep, with a null
     * icon and the count as subtitle.
     */
    private List<CleanDetailedItem> convert2SystemJunkItem() {
        List<CleanDetailedItem> junkFileInfosList = new ArrayList<CleanDetailedItem>();
        CleanDetailedItem junkFileInfos = null;
        List<JunkTypeFiles> junkFilesInfos = new ArrayList<JunkTypeFiles>();

        junkFilesInfos.add(new JunkTypeFiles(JunkFileType.TEMP_FILE, NormalCleanManager
                .getInstance(mContext).getTmpFilesInfos()));
        junkFilesInfos.add(new JunkTypeFiles(JunkFileType.THUMB_FILE, NormalCleanManager
                .getInstance(mContext).getThumbFilesInfos()));
        junkFilesInfos.add(new JunkTypeFiles(JunkFileType.LOG_FILE, NormalCleanManager
                .getInstance(mContext).getLogFilesInfos()));
        junkFilesInfos.add(new JunkTypeFiles(JunkFileType.LOST_FILE, NormalCleanManager
                .getInstance(mContext).getLostFilesInfos()));
        junkFilesInfos.add(new JunkTypeFiles(JunkFileType.EMPTY_DIR, NormalCleanManager
                .getInstance(mContext).getEmptyDirsInfos()));
        int filesCount;
        long filesSize;
        for (int i = 0; i < junkFilesInfos.size(); i++) {
            JunkFileType type = junkFilesInfos.get(i).getType();
            filesCount = junkFilesInfos.get(i).getFilesCount();
            // Categories with a count of 0 are skipped, and their size is never read. Example: log
            // files with count 3 and size 4096 give an item labelled with the log string, size
            // 4096, subtitle "3".
            if (filesCount > 0) {
                filesSize = junkFilesInfos.get(i).getFilesSize();
                LogUtil.d("initSystemData", "initSystemData " + junkFilesInfos.get(i).getType()
                        + " count=" + filesCount + " size=" + filesSize);
                // Each JunkTypeFiles entry matches exactly one of these blocks, so each category
                // yields at most one item.
                if (type.equals(JunkFileType.TEMP_FILE)) {
                    junkFileInfos = new CleanDetailedItem(
                            mContext.getString(R.string.cleanmgr_fm_sysclear_cate_system_temp),
                            filesSize, CleanDetailedItem.RubbishType.JUNKFILE, null,
                            String.valueOf(filesCount), junkFilesInfos.get(i).getFiles(), null);
                    junkFileInfos.setDeep(false);
                    junkFileInfosList.add(junkFileInfos);
                }
                if (type.equals(JunkFileType.THUMB_FILE)) {
                    junkFileInfos = new CleanDetailedItem(
                            mContext.getString(R.string.cleanmgr_fm_sysclear_cate_thumbnail),
                            filesSize, CleanDetailedItem.RubbishType.JUNKFILE, null,
                            String.valueOf(filesCount), junkFilesInfos.get(i).getFiles(), null);
                    junkFileInfos.setDeep(false);
                    junkFileInfosList.add(junkFileInfos);

                }
                if (type.equals(JunkFileType.LOG_FILE)) {
                    junkFileInfos = new CleanDetailedItem(
                            mContext.getString(R.string.cleanmgr_fm_sysclear_cate_log), filesSize,
                            CleanDetailedItem.RubbishType.JUNKFILE, null, String.valueOf(filesCount),
                            junkFilesInfos.get(i).getFiles(), null);
                    junkFileInfos.setDeep(false);
                    junkFileInfosList.add(junkFileInfos);
                }
                if (type.equals(JunkFileType.LOST_FILE)) {
                    junkFileInfos = new CleanDetailedItem(
                            mContext.getString(R.string.cleanmgr_fm_sysclear_cate_lost_dir),
                            filesSize, CleanDetailedItem.RubbishType.JUNKFILE, null,
                            String.valueOf(filesCount), junkFilesInfos.get(i).getFiles(), null);
                    junkFileInfos.setDeep(false);
                    junkFileInfosList.add(junkFileInfos);
                }
                if (type.equals(JunkFileType.EMPTY_DIR)) {
                    junkFileInfos = new CleanDetailedItem(
                            mContext.getString(R.string.cleanmgr_fm_sysclear_cate_empty_dir),
                            filesSize, CleanDetailedItem.RubbishType.JUNKFILE, null,
                            String.valueOf(filesCount), junkFilesInfos.get(i).getFiles(), null);
                    junkFileInfos.setDeep(false);
                    junkFileInfosList.add(junkFileInfos);
                }
            }
        }
        return junkFileInfosList;
    }
}
