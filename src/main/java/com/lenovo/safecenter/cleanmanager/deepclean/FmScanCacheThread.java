/*
 * Builds the deep-clean cache and leftover ("remanent") lists from rows in a scan-result database,
 * not by walking storage. run goes through scanCache to initDeepCleanCache, which clears the
 * manager's lists and loads delete_list. It may first copy the junk databases, then calls
 * fillInformationFromDB, whose add2RubbishInfo groups the junk rows by package and user. The
 * results and their sizes are published to DeepCleanManager, and CACHE finish is reported only
 * when isStop was not set.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.fmsafe.cleanmanager.controller.FmCleanController;
import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.database.AppInfoDBItem;
import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppInfoDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.InitDataBase;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FmScanCacheThread extends Thread {
	private static final String TAG = "FmScanCacheThread";
	private Context mContext;
	private DeepCleanManager deepCleanManager;
	private long id;
	private volatile boolean isStop;

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public FmScanCacheThread(Context context, long id) {
		this.mContext = context;
		deepCleanManager = DeepCleanManager.getInstance(context);
		this.id = id;
	}

	@Override
	public void run() {
		// The constructor passes no Runnable, so Thread.run has nothing to execute and the real
		// work follows.
		super.run();
		scanCache();

		if (!isStop)
			deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.CACHE, id);
	}

	private void scanCache() {
		initDeepCleanCache(id);
	}

	private void initDeepCleanCache(long id) {
		// The manager's lists are emptied first. Because they are refilled only at the end of
		// add2RubbishInfo, a stop or a failed query leaves them empty.
		DeepCleanManager.getInstance(mContext).getDeepCleanCacheList().clear();
		DeepCleanManager.getInstance(mContext).getDeepCleanRemanentList()
				.clear();
		// Must run before fillInformationFromDB, because add2RubbishInfo filters rows against
		// delete_list.
		delete_list = getDeleteList();
		if (delete_list.size() == 0) {
			LogUtil.d(TAG, " delete_list.size=0");
		} else {
			LogUtil.d(TAG, delete_list.toString());
		}

		LogUtil.d(TAG, "DisPreferenceFile.getIsScanCacheState(mContext)="
				+ DisPreferenceFile.getIsScanCacheState(mContext));

		// When the stored scan-cache state is 3 or more, the junk databases are copied before they
		// are queried.
		if (DisPreferenceFile.getIsScanCacheState(mContext) >= 3) {
			InitDataBase.cpAllJuckDataBase(mContext);
		}
		fillInformationFromDB(id);
	}

	
	/**
	 * Both are shared state: delete_list is set on each initDeepCleanCache call, and pathList is
	 * loaded once and then reused for the life of this thread object.
	 */
	List<String> delete_list = null;
	Map<Integer, List<String>> pathList = null;

	private int getUserIdByPath(String path) {
		if (pathList == null) {
			pathList = NewDeviceDisk
					.getRealUserAndPath(mContext);
		}
		// Returns the key of the first entry that has a path prefixing the given path. For
		// example, a path under a user-10 storage root returns 10. With no match the result is 0.
		for (Map.Entry<Integer, List<String>> entry : pathList.entrySet()) {
			for (String userPath : entry.getValue()) {
				if (path.startsWith(userPath)) {
					return entry.getKey();
				}
			}
		}
		return 0;
	}

	private void fillInformationFromDB(long id) {
		ScanResultAppJunkDBHelper scanResultAppJunkDBHelper = ScanResultAppJunkDBHelper
				.getInstance();
		ScanResultAppInfoDBHelper scanResultAppInfoDBHelper = ScanResultAppInfoDBHelper
				.getInstance();

		List<AppJunkDBItem> appJunkList = null;
		List<AppInfoDBItem> scanResultAppInfoList = null;
		SQLiteDatabase readableDatabase = null;
		try {
			// getDB(1) is paired with closeDatabase(1) in the finally block, so the database is
			// closed even when a query throws.
			readableDatabase = ScanResultBaseDBHelper.getInstance(mContext)
					.getDB(1);
			appJunkList = scanResultAppJunkDBHelper.queryAppJunk(
					readableDatabase, 0);
			scanResultAppInfoList = scanResultAppInfoDBHelper
					.queryAllAppInfo(readableDatabase);
			// If either query returns null, nothing is built and the manager keeps the empty lists
			// from initDeepCleanCache.
			if (appJunkList == null || scanResultAppInfoList == null) {
			} else {
				if (!isStop)
					add2RubbishInfo(id, scanResultAppInfoList, appJunkList);
			}
		} catch (Exception e) {
			LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
		} finally {
			ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(1);
		}

	}

	private void add2RubbishInfo(long id,
			List<AppInfoDBItem> scanResultAppInfoList,
			List<AppJunkDBItem> appJunkList) {
		AppJunkDBItem appJunkDBItem = null;
		boolean isNewItem;
		long cache_size = 0;
		long remanent_size = 0;
		List<CacheSdPackageInfoItem> remanentList = new ArrayList<>();
		List<CacheSdPackageInfoItem> cacheList = new ArrayList<>();
		// Each junk row becomes one folder item, which is either merged into an existing package
		// group or starts a new group.
		for (int i = 0; i < appJunkList.size(); i++) {
			appJunkDBItem = appJunkList.get(i);
			isNewItem = true;
			if (isStop)
				return;
			if (appJunkDBItem == null) {
				continue;
			}
			CacheSdFolderInfoItem cacheSdFolderInfoItem = new CacheSdFolderInfoItem(
					appJunkDBItem);
			cacheSdFolderInfoItem.setChecked(false);
			int deep = appJunkDBItem.getDeep();
			int type = appJunkDBItem.getType();

			String path = appJunkDBItem.getPath();
			// Resolved before the delete-list check, so the user mapping is loaded even for rows
			// that are skipped.
			int userId = getUserIdByPath(path);

			if (delete_list != null && delete_list.size() != 0 && path != null) {
				if (delete_list.contains(path)) {
					LogUtil.d(TAG, "contain path=" + path);
					continue;
				}
			}
			List<CacheSdPackageInfoItem> tmpl = null;
			// Type 0 rows go to the remanent list and all others to the cache list. Only the cache
			// size and progress are pushed while the loop runs; the remanent size is published at
			// the end.
			if (type == 0) {
				tmpl = remanentList;
				cacheSdFolderInfoItem.setHasCaculated(false);
				remanent_size += cacheSdFolderInfoItem.getFilesSize();
			} else {
				tmpl = cacheList;
				cacheSdFolderInfoItem.setHasCaculated(false);
				cache_size += cacheSdFolderInfoItem.getFilesSize();

				DeepCleanManager.getInstance(mContext)
						.setCacheSize(cache_size);
				DeepCleanManager.getInstance(mContext).refresh(id,
						cacheSdFolderInfoItem.getPathName());

			}

			for (CacheSdPackageInfoItem cacheSdPackageInfoItem : tmpl) {
				if (isStop)
					return;
				boolean isSameUser;
				// Remanent groups merge across users. Cache groups merge only when the user ids
				// match, so com.a for user 0 and com.a for user 10 form two groups.
				if (type == 0 || cacheSdPackageInfoItem.getUserId() == userId) {
					isSameUser = true;
				} else {
					isSameUser = false;
				}
				// The row joins the first group with the same package name. The package name
				// "ffffffff" never merges, so each such row becomes its own group.
				if (cacheSdPackageInfoItem != null
						&& cacheSdPackageInfoItem.getPackageName().equals(
								appJunkDBItem.getPackageName()) && isSameUser
						&& !appJunkDBItem.getPackageName().equals("ffffffff")) {
					LogUtil.i(TAG, appJunkDBItem.getLable()
							+ " is not new and add new ");
					cacheSdPackageInfoItem.addFolderItem(cacheSdFolderInfoItem);
					isNewItem = false;
					break;
				}

			}
			LogUtil.i(TAG, appJunkDBItem.getLable() + " isNewItem = "
					+ isNewItem + " deep = " + deep);
			if (isNewItem || appJunkDBItem.getPackageName().equals("ffffffff")) {
				LogUtil.i(TAG, appJunkDBItem.getLable()
						+ " isNewItem and add new ");
				CacheSdPackageInfoItem cacheSdPackageInfoItem;
				ArrayList<CacheSdFolderInfoItem> cacheSdFolderInfoItemList = new ArrayList<CacheSdFolderInfoItem>();
				cacheSdFolderInfoItemList.add(cacheSdFolderInfoItem);
				cacheSdPackageInfoItem = new CacheSdPackageInfoItem(
						cacheSdFolderInfoItemList, userId);
				if (type == 0) {
					remanentList.add(cacheSdPackageInfoItem);
				} else {
					cacheList.add(cacheSdPackageInfoItem);
				}
			}
		}

		if (appJunkDBItem != null) {
			appJunkDBItem.getPath();
		}
		if (isStop)
			return;
		// Reached only without a stop; the built lists and final sizes are all published together
		// here.
		DeepCleanManager.getInstance(mContext).setDeepCleanCacheList(cacheList);
		DeepCleanManager.getInstance(mContext).setDeepCleanRemanentList(
				remanentList);

		DeepCleanManager.getInstance(mContext).setCacheSize(cache_size);
		DeepCleanManager.getInstance(mContext).setRemanentSize(remanent_size);

		// The display lists are taken from FmCleanController's deep-clean item lists, not built
		// directly from cacheList and remanentList.
		DeepCleanManager.getInstance(mContext).setCacheList(
				FmCleanController.getInstance(mContext)
						.getDeepCleanCacheItemList());
		DeepCleanManager.getInstance(mContext).setRemanentList(
				FmCleanController.getInstance(mContext)
						.getDeepCleanRemanentItemList());

		for (CleanDetailedItem cacheItem : DeepCleanManager.getInstance(
				mContext).getCacheList()) {
			LogUtil.d(TAG, "cache:" + cacheItem.getmCleanItemName());
		}
		for (CleanDetailedItem cacheItem : DeepCleanManager.getInstance(
				mContext).getRemanentList()) {
			LogUtil.d(TAG, "remanent:" + cacheItem.getmCleanItemName() + " count=" + cacheItem.getFileCount());
		}
	}

	/**
	 * Returns the delete-table paths only while the "is_deep_clean_doing" preference is true.
	 * Otherwise, any rows found are logged, removed from the table, and the list is cleared, so an
	 * empty list is returned.
	 */
	private List<String> getDeleteList() {
		List<String> delete_list = new ArrayList<String>();
		LogUtil.d(TAG, "DeleteDB is available!");
		SQLiteDatabase db = null;
		List<DeleteItemInfo> deleteItemInfoList = null;
		DeepDeleteTableHelper deepDeleteTableHelper = null;
		try {

			db = DeleteBaseDBHelper.getInstance(mContext).getDB();
			deepDeleteTableHelper = DeepDeleteTableHelper.getInstance();
			deleteItemInfoList = deepDeleteTableHelper
					.queryAllDeleteItemInfo(db);

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
		Boolean isCleanDoing = LenovoSharePrefsUtils.getBoolean(mContext,
				"is_deep_clean_doing", false);
		LogUtil.d(TAG, "isCleanDoing=" + isCleanDoing);

		if (deleteItemInfoList != null) {
			for (DeleteItemInfo deleteItemInfo : deleteItemInfoList) {
				delete_list.add(deleteItemInfo.getPath());
			}

		}

		if (!isCleanDoing && deleteItemInfoList != null && deleteItemInfoList.size() != 0) {
			LogUtil.d(TAG, "some delete list path not delete");

			LogUtil.de(mContext, "detele_file",
					"error to insert to delete path but not delete path= "
							+ delete_list.toString());

			// Removal is skipped if the database or helper was not obtained, but the returned list
			// is still cleared.
			if (deepDeleteTableHelper != null && db != null) {
				for (String item : delete_list) {

					deepDeleteTableHelper.removeDeleteItemInfo(db, item);

					LogUtil.d(TAG, "remove item in detele table path =" + item);
				}
			}
			delete_list.clear();
		}
		return delete_list;
	}
}
