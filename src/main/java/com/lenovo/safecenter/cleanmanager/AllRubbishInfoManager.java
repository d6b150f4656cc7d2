/*
 * Holds the results of a cleaning scan in one shared instance. It keeps file lists for leftovers,
 * tmp, thumbnail, log, lost and invalid files, plus per-package SD cache and residue entries, big
 * files, duplicate photo groups, app-age lists and pending deletions. Most getters return the live
 * field, so callers fill and read these lists directly. The manager also keeps two ignore lists:
 * path strings in mIgnoreInfos and ad-folder objects in mIgnoreAdInfos. The add, remove and check
 * methods pick their key from the item's RubbishType in the same way, so adding an item and then
 * removing it returns the ignore lists to their earlier state.
 */
package com.lenovo.safecenter.cleanmanager;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem.RubbishType;
import com.lenovo.safecenter.cleanmanager.deepclean.AppInfo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 所有文件列表管理
 * 
 */
public class AllRubbishInfoManager {

	/**
	 * Created lazily by getInstance and never reset, so every caller shares the same lists for the
	 * whole process.
	 */
	private static AllRubbishInfoManager instance;
	/**
	 * 系统缓存
	 */
	private static final String CACHE_SYSTEM = "cache_system_lable";
	/**
	 * 遗留文件(空文件去、空文件夹)
	 */
	private final ArrayList<File> mEmptyDirsInfos = new ArrayList<File>();
	/**
	 * 遗留文件（根据包名判断出来的残留文件）
	 */
	private final CopyOnWriteArrayList<CacheSdPackageInfoItem> mCanliuResultInfosDeep = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
	/**
	 * 遗留文件（文件夹上的判断出来的残留文件）
	 */
	private final CopyOnWriteArrayList<CacheSdPackageInfoItem> mCanliuResultInfosNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
	/**
	 * 垃圾文件（tmp文件）
	 */
	private final ArrayList<File> mTmpFilesInfos = new ArrayList<File>();
	/**
	 * 垃圾文件（缩略图文件）
	 */
	private final ArrayList<File> mThumbFilesInfos = new ArrayList<File>();
	/**
	 * 垃圾文件（日志和调试信息文件）
	 */
	private final ArrayList<File> mLogFilesInfos = new ArrayList<File>();
	/**
	 * 垃圾文件（丢失文件）
	 */
	private final ArrayList<File> mLostFilesInfos = new ArrayList<File>();
	/**
	 * 垃圾文件（无效文件）
	 */
	private final ArrayList<File> mInvalidFilesInfos = new ArrayList<File>();

	/**
	 * Package names recorded by hasCurListContainedPackageName. ClearAllList does not empty it, so
	 * names stay recorded across scans.
	 */
	private final List<String> mCurAppInfo = new LinkedList<String>();
	/**
	 * 应用缓存结果列表
	 */
	private final ArrayList<CacheItem> mcacheInfos = new ArrayList<CacheItem>();
	/**
	 * Filled only through its getter, and ClearAllList leaves it untouched.
	 */
	private final LinkedList<RemanentItem> mCanliuResultInfos = new LinkedList<RemanentItem>();
	/**
	 * 扫描结果中忽略的文件夹列表
	 */
	private final LinkedList<String> mIgnoreInfos = new LinkedList<String>();
	/**
	 * 扫描结果中忽略的广告文件夹列表
	 */
	private final LinkedList<CacheSdFolderInfoItem> mIgnoreAdInfos = new LinkedList<CacheSdFolderInfoItem>();
	/**
	 * 缓存文件详情列表(非深度)
	 */
	private final CopyOnWriteArrayList<CacheSdPackageInfoItem> mcacheSdPackageInfosNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
	/**
	 * 缓存文件详情列表(深度)
	 */
	private final CopyOnWriteArrayList<CacheSdPackageInfoItem> mcacheSdPackageInfosDeep = new CopyOnWriteArrayList<CacheSdPackageInfoItem>();
	/**
	 * 已安装包名列表
	 */
	private final ArrayList<String> mInStalledPackageFolder = new ArrayList<String>();
	/**
	 * 卸载残留
	 */
	private final ArrayList<String> mRemanentList = new ArrayList<String>();
	/**
	 * 超过三个月的app列表
	 */
	private List<AppInfo> appListMorethan3Months = new ArrayList<AppInfo>();
	/**
	 * 超过一个月的app列表
	 */
	private List<AppInfo> appListMorethan1Months = new ArrayList<AppInfo>();
	/**
	 * 超过两周的app列表
	 */
	private List<AppInfo> appListMorethan2Weeks = new ArrayList<AppInfo>();

	/**
	 * This map and the next two are public and are not read or written by any method in this
	 * class.
	 */
	public HashMap<String, CleanDetailedItem> cacheNormalMap = new HashMap<String, CleanDetailedItem>();

	public HashMap<String, CleanDetailedItem> cacheDeepMap = new HashMap<String, CleanDetailedItem>();

	public HashMap<String, CacheSdFolderInfoItem> systemCacheMap = new HashMap<String, CacheSdFolderInfoItem>();

	/**
	 * Replaced wholesale by setMemoryDataMap, which stores the given map itself rather than
	 * merging it.
	 */
	private HashMap<String, int[]> mMemoryDataMap = new HashMap<String, int[]>();

	/**
	 * Grows through addDeleteItem and is emptied only by clearDeleteItem.
	 */
	private List<DeleteItemInfo> deleteItemList = new ArrayList<DeleteItemInfo>();
	/**
	 * 大文件信息列表
	 */
	private final List<BigFileItem> mdeepCleanBigFileList = new CopyOnWriteArrayList<BigFileItem>();
	/**
	 * 重复照片信息列表
	 */
	private List<PhotoGroup> photoGroupList = new ArrayList<PhotoGroup>();
	/**
	 * 用来存放当前扫描文件的路径
	 */
	private String mCurScanPath = "";

	/**
	 * Synchronized so two threads racing on the first call cannot create two instances.
	 */
	public static synchronized AllRubbishInfoManager getInstance() {
		if (instance == null) {
			instance = new AllRubbishInfoManager();
		}
		return instance;
	}

	/**
	 * Check-and-record in one call: for "a" the first call adds it and returns false, and a second
	 * call returns true. The LinkedList is unsynchronized, so concurrent callers may both see
	 * false.
	 */
	public boolean hasCurListContainedPackageName(String curname) {
		if (!mCurAppInfo.contains(curname)) {
			mCurAppInfo.add(curname);
			return false;
		}
		return true;
	}

	public List<String> getCurAppInfo() {
		return mCurAppInfo;
	}

	/**
	 * Appends whatever entries Utils.getPathFromCleanItem returns for the item, with no duplicate
	 * filtering, so adding the same item twice lists its entries twice.
	 */
	public void addDeleteItem(CleanDetailedItem item) {
		this.deleteItemList.addAll(Utils.getPathFromCleanItem(item));
	}

	public void clearDeleteItem() {
		this.deleteItemList.clear();
	}

	public List<DeleteItemInfo> getDeleteItemList() {
		return this.deleteItemList;
	}

	public HashMap<String, int[]> getMemoryDataMap() {
		return mMemoryDataMap;
	}

	/**
	 * Keeps the caller's map reference, so later changes the caller makes to it show through
	 * getMemoryDataMap.
	 */
	public void setMemoryDataMap(HashMap<String, int[]> mMemoryDataMap) {
		this.mMemoryDataMap = mMemoryDataMap;
	}

	public List<AppInfo> getAppListMorethan3Months() {
		return appListMorethan3Months;
	}

	/**
	 * Replaces the list reference with the argument. The three age setters do not copy their
	 * input.
	 */
	public void setAppListMorethan3Months(List<AppInfo> appListMorethan1Months) {
		this.appListMorethan3Months = appListMorethan1Months;
	}

	public List<AppInfo> getAppListMorethan1Months() {
		return appListMorethan1Months;
	}

	public void setAppListMorethan1Months(List<AppInfo> appListMorethan1Months) {
		this.appListMorethan1Months = appListMorethan1Months;
	}

	public List<AppInfo> getAppListMorethan2Weeks() {
		return appListMorethan2Weeks;
	}

	public void setAppListMorethan2Weeks(List<AppInfo> appListMorethan1Months) {
		this.appListMorethan2Weeks = appListMorethan1Months;
	}

	public ArrayList<String> getmRemanentList() {
		return mRemanentList;
	}

	/**
	 * 把所有广告文件夹添加到忽略列表
	 * 
	 */
	private void addAdAllToIgnoreList(CleanDetailedItem citem) {
		if (mIgnoreAdInfos != null) {
			List<CacheSdFolderInfoItem> gList = citem.getGarbageList();
			// The item's own mCacheGarbageList wins whenever it is non-empty, and getGarbageList()
			// is used only as a fallback. mCacheGarbageList must be non-null because size() is
			// called on it.
			if (citem.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = citem.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					addAdToIgnoreList(it);
				}
			} else if (gList != null) {
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					addAdToIgnoreList(it);
				}
			}
		}
	}

	/**
	 * 把广告文件夹添加到忽略列表
	 * 
	 */
	public void addAdToIgnoreList(CacheSdFolderInfoItem item) {
		// Duplicates are judged by CacheSdFolderInfoItem.equals, so each distinct folder object is
		// held at most once.
		if (mIgnoreAdInfos != null) {
			if ((!mIgnoreAdInfos.contains(item))) {
				mIgnoreAdInfos.add(item);
			}
		}
	}

	/**
	 * 把扫描结果的Item添加到忽略列表
	 * 
	 */
	public void addItemToIgnoreList(CleanDetailedItem item) {
		// Item and its type must be non-null. System cache maps to the fixed CACHE_SYSTEM key,
		// remanent and junk items to their display name, APK items to their file path, SD caches
		// to every folder path and ad items to every folder object. Any other type is ignored.
		if (item.getmType().equals(RubbishType.CACHE_SYSTEM)) {
			addPathToIgnoreList(CACHE_SYSTEM);
		} else if (item.getmType().equals(RubbishType.REMANENT)
				|| item.getmType().equals(RubbishType.JUNKFILE)) {
			addPathToIgnoreList(item.getmCleanItemName());
		} else if (item.getmType().equals(RubbishType.CACHE_SD)) {
			addPkgAllToIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.CACHE_AD)) {
			addAdAllToIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.APKFILE)) {
			addPathToIgnoreList(item.getFilePath());
		}
	}

	/**
	 * 把扫描结果的路径添加到忽略列表
	 * 
	 */
	public void addPathToIgnoreList(String path) {
		// Adding a path already present does nothing, which keeps each path unique.
		// removePathFromIgnoreList relies on this.
		if (mIgnoreInfos != null) {
			if ((!mIgnoreInfos.contains(path))) {
				mIgnoreInfos.add(path);
			}
		}

	}

	/**
	 * 把一个程序的所有缓存文件夹添加到忽略列表
	 * 
	 */
	private void addPkgAllToIgnoreList(CleanDetailedItem citem) {
		// Each cache folder is ignored by its own path, so a package counts as wholly ignored only
		// once every one of these paths is present.
		if (mIgnoreInfos != null) {
			List<CacheSdFolderInfoItem> gList = citem.getGarbageList();
			if (citem.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = citem.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					if (!mIgnoreInfos.contains(it.getPath())) {
						mIgnoreInfos.add(it.getPath());
					}
				}
			} else if (gList != null) {
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					if (!mIgnoreInfos.contains(it.getPath())) {
						mIgnoreInfos.add(it.getPath());
					}
				}
			}
		}
	}

	public void setPhotoGroupList(List<PhotoGroup> pList) {
		this.photoGroupList = pList;
	}

	public List<PhotoGroup> getPhotoGroupList() {
		return photoGroupList;
	}

	/**
	 * Empties only the per-scan file and package lists. The ignore lists, mCurAppInfo,
	 * mCanliuResultInfos, the big-file, delete and installed-folder lists and the maps keep their
	 * contents.
	 */
	public void ClearAllList() {
		mEmptyDirsInfos.clear();
		mTmpFilesInfos.clear();
		mThumbFilesInfos.clear();
		mLogFilesInfos.clear();
		mLostFilesInfos.clear();
		mInvalidFilesInfos.clear();
		mCanliuResultInfosDeep.clear();
		mCanliuResultInfosNormal.clear();
		mcacheSdPackageInfosDeep.clear();
		mcacheSdPackageInfosNormal.clear();
		mcacheInfos.clear();
	}

	public ArrayList<CacheItem> getCacheInfos() {
		return mcacheInfos;
	}

	/**
	 * Sums getFilesSize over the current entries. For packages of 100 and 250 bytes the result is
	 * 350, and an empty list gives 0. The CopyOnWriteArrayList iterator walks a snapshot, so
	 * concurrent adds do not disturb the loop.
	 */
	public synchronized long getCacheSdPackageInfosNormalSize() {
		long result = 0;
		Iterator<CacheSdPackageInfoItem> it = mcacheSdPackageInfosNormal
				.iterator();
		while (it.hasNext()) {
			CacheSdPackageInfoItem citem = it.next();
			result += citem.getFilesSize();
		}
		return result;
	}

	public ArrayList<String> getInStalledPackageFolder() {
		return mInStalledPackageFolder;
	}

	public CopyOnWriteArrayList<CacheSdPackageInfoItem> getmCacheSdPackageInfosDeep() {
		return mcacheSdPackageInfosDeep;
	}

	public CopyOnWriteArrayList<CacheSdPackageInfoItem> getmCacheSdPackageInfosNormal() {
		return mcacheSdPackageInfosNormal;
	}

	public LinkedList<RemanentItem> getmCanliuResultInfos() {
		return mCanliuResultInfos;
	}

	public CopyOnWriteArrayList<CacheSdPackageInfoItem> getmCanliuResultInfosDeep() {
		return mCanliuResultInfosDeep;
	}

	public CopyOnWriteArrayList<CacheSdPackageInfoItem> getmCanliuResultInfosNormal() {
		return mCanliuResultInfosNormal;
	}

	public String getmCurScanPath() {
		return mCurScanPath;
	}

	public List<BigFileItem> getmdeepCleanBigFileList() {
		return mdeepCleanBigFileList;
	}

	public ArrayList<File> getmEmptyDirsInfos() {
		return mEmptyDirsInfos;
	}

	public ArrayList<File> getmInvalidFilesInfos() {
		return mInvalidFilesInfos;
	}

	public ArrayList<File> getmLogFilesInfos() {
		return mLogFilesInfos;
	}

	public ArrayList<File> getmLostFilesInfos() {
		return mLostFilesInfos;
	}

	public ArrayList<File> getmThumbFilesInfos() {
		return mThumbFilesInfos;
	}

	public ArrayList<File> getmTmpFilesInfos() {
		return mTmpFilesInfos;
	}

	/**
	 * Folders are read in the same order of preference as in addAdAllToIgnoreList.
	 */
	private boolean isAdAllContainInIgnoreList(CleanDetailedItem citem) {
		boolean result = false;
		if (mIgnoreInfos != null) {
			List<CacheSdFolderInfoItem> gList = citem.getGarbageList();
			if (citem.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = citem.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					// OR-accumulation: with folders A and B where only A is ignored, the result is
					// true. One ignored ad folder is enough, unlike the all-paths rule for SD
					// cache packages.
					result |= isContainAdInIgnoreList(it);
				}
			} else if (gList != null) {
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					result |= isContainAdInIgnoreList(it);
				}
			}
		}
		return result;
	}

	/**
	 * Membership is decided by CacheSdFolderInfoItem.equals.
	 */
	public boolean isContainAdInIgnoreList(CacheSdFolderInfoItem item) {
		if (mIgnoreAdInfos != null) {
			if (mIgnoreAdInfos.contains(item)) {
				return true;
			}
		}
		return false;
	}

	public boolean isContainInIgnoreList(String path) {
		if (mIgnoreInfos != null) {
			if (mIgnoreInfos.contains(path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断Item是否在忽略列表中存在
	 * 
	 */
	public boolean isItemContainInIgnoreList(CleanDetailedItem item) {
		// Uses the same key choice per type as addItemToIgnoreList, so a just-added item reports
		// true. Unhandled types report false.
		boolean result = false;
		if (item.getmType().equals(RubbishType.CACHE_SYSTEM)) {
			result = isContainInIgnoreList(CACHE_SYSTEM);

		} else if (item.getmType().equals(RubbishType.REMANENT)
				|| item.getmType().equals(RubbishType.JUNKFILE)) {
			result = isContainInIgnoreList(item.getmCleanItemName());
		} else if (item.getmType().equals(RubbishType.CACHE_SD)) {
			result = isPkgAllContainInIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.CACHE_AD)) {
			result = isAdAllContainInIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.APKFILE)) {
			result = isContainInIgnoreList(item.getFilePath());
		}
		return result;
	}

	/**
	 * Gathers every folder path of the package, then asks whether the path ignore list holds all
	 * of them.
	 */
	private boolean isPkgAllContainInIgnoreList(CleanDetailedItem itemin) {
		if (mIgnoreInfos != null) {
			List<CacheSdFolderInfoItem> gList = itemin.getGarbageList();
			ArrayList<String> path = new ArrayList<String>();
			if (itemin.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = itemin.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					path.add(it.getPath());
				}
			} else if (gList != null) {
				LogUtil.d("cleantag", "gList != null " + itemin.getmCleanItemName());
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					path.add(it.getPath());
				}
			}
			// An empty path list gives false rather than the vacuous true of containsAll. With
			// paths [p1, p2] and only p1 ignored, the result is also false.
			if (path.size() > 0 && mIgnoreInfos.containsAll(path)) {
				LogUtil.d("cleantag", "mIgnoreInfos.containsAll " + itemin.getmCleanItemName());
				return true;
			}
		}
		return false;
	}

	/**
	 * 把所有广告文件夹从忽略列表删除
	 * 
	 */
	private void removeAdAllFromIgnoreList(CleanDetailedItem citem) {
		// Mirrors addAdAllToIgnoreList, choosing the folder list the same way so the same objects
		// are removed.
		if (mIgnoreAdInfos != null) {
			List<CacheSdFolderInfoItem> gList = citem.getGarbageList();
			if (citem.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = citem.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					removeAdFromIgnoreList(it);
				}
			} else if (gList != null) {
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					removeAdFromIgnoreList(it);
				}
			}
		}
	}

	/**
	 * 把一个广告文件夹从忽略列表删除
	 * 
	 */
	public void removeAdFromIgnoreList(CacheSdFolderInfoItem item) {
		// Removal uses CacheSdFolderInfoItem.equals, matching how addAdToIgnoreList judged
		// duplicates.
		if (mIgnoreAdInfos != null) {
			if (mIgnoreAdInfos.contains(item)) {
				mIgnoreAdInfos.remove(item);
			}
		}
	}

	/**
	 * 把扫描结果的Item从忽略列表删除
	 * 
	 */
	public void removeItemToIgnoreList(CleanDetailedItem item) {

		// Dispatches on type exactly as addItemToIgnoreList does. Any other type is left alone.
		if (item.getmType().equals(RubbishType.CACHE_SYSTEM)) {
			removePathFromIgnoreList(CACHE_SYSTEM);
		} else if (item.getmType().equals(RubbishType.REMANENT)
				|| item.getmType().equals(RubbishType.JUNKFILE)) {
			removePathFromIgnoreList(item.getmCleanItemName());
		} else if (item.getmType().equals(RubbishType.CACHE_SD)) {
			removePkgAllFromIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.CACHE_AD)) {
			removeAdAllFromIgnoreList(item);
		} else if (item.getmType().equals(RubbishType.APKFILE)) {
			removePathFromIgnoreList(item.getFilePath());
		}
	}

	/**
	 * 把扫描结果的路径从忽略列表删除
	 * 
	 */
	public void removePathFromIgnoreList(String path) {
		// Since addPathToIgnoreList never stores a path twice, removing the first match removes
		// the only copy.
		if (mIgnoreInfos != null) {
			if (mIgnoreInfos.contains(path)) {
				int index = mIgnoreInfos.indexOf(path);
				mIgnoreInfos.remove(index);
			}
		}

	}

	/**
	 * 把一个程序的所有缓存文件夹从忽略列表删除
	 * 
	 */
	private void removePkgAllFromIgnoreList(CleanDetailedItem citem) {
		// Removes each folder path that is present. Paths ignored on their own through other items
		// are removed too when they match.
		if (mIgnoreInfos != null) {
			List<CacheSdFolderInfoItem> gList = citem.getGarbageList();
			if (citem.mCacheGarbageList.size() > 0) {
				Iterator<CacheSdFolderInfoItem> allAdIt = citem.mCacheGarbageList
						.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					if (mIgnoreInfos.contains(it.getPath())) {
						int index = mIgnoreInfos.indexOf(it.getPath());
						mIgnoreInfos.remove(index);
					}
				}
			} else if (gList != null) {
				Iterator<CacheSdFolderInfoItem> allAdIt = gList.iterator();
				while (allAdIt.hasNext()) {
					CacheSdFolderInfoItem it = allAdIt.next();
					if (mIgnoreInfos.contains(it.getPath())) {
						int index = mIgnoreInfos.indexOf(it.getPath());
						mIgnoreInfos.remove(index);
					}
				}
			}
		}
	}

}
