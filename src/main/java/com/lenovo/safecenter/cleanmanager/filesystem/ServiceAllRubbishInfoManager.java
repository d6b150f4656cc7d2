/*
 * Provides one process-wide store for state shared between scan steps: a lazily created singleton
 * holding the app paths already seen, cache folder lists, remanent results, installed package
 * folders, the current scan path and a map of system cache entries. Callers share and modify the
 * returned collections directly.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.RemanentItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ServiceAllRubbishInfoManager {

	private static ServiceAllRubbishInfoManager instance = null;
	/**
	 * Grows through hasCurListContainedPackageName; nothing here removes entries.
	 */
	private final List<String> mCurAppInfo = new LinkedList<String>();
	
	private String mLastClosePath;
	private List<String> mFullCacheFolders = new LinkedList<String>();
	private final LinkedList<RemanentItem> mCanliuResultInfos = new LinkedList<RemanentItem>();
	/**
	 * Single calls are synchronized, but iteration still needs the caller to lock on the list.
	 */
	private final List<String> mInStalledPackageFolder = Collections.synchronizedList(new ArrayList<String>());
	private String mCurScanPath = null;

	/* 保存系统缓存的hashmap，保存package信息 */
	public HashMap<String, CacheSdFolderInfoItem> systemCacheMap = new HashMap<String, CacheSdFolderInfoItem>();

	/**
	 * Static synchronized, so concurrent first calls build only one instance.
	 */
	public synchronized static ServiceAllRubbishInfoManager getInstance() {
		if (instance == null) {
			instance = new ServiceAllRubbishInfoManager();
		}
		return instance;
	}

	public String getLastClosePath() {
		return mLastClosePath;
	}
	public List<String> getFullCacheFolders() {
		return mFullCacheFolders;
	}

	/**
	 * Stores the caller's list without copying it, so getFullCacheFolders later returns that same
	 * object.
	 */
	public void setFullCacheFolders(final List<String> fullCacheFolders) {
		this.mFullCacheFolders = fullCacheFolders;
	}

	public void setLastClosePath(String mLastClosePath) {
		this.mLastClosePath = mLastClosePath;
	}
	private static final String CACHE_SYSTEM = "cache_system_lable";
	
	/**
	 * Checks for the path and records it on first sight. The first call for a path returns false
	 * and adds it; later calls return true.
	 */
	public boolean hasCurListContainedPackageName(final String pkgPath) {
        boolean contained = true;
		if (!mCurAppInfo.contains(pkgPath)) {
			mCurAppInfo.add(pkgPath);
		
			contained =false;
		}
		return contained;
	}
	public List<String> getCurAppInfo() {
		return mCurAppInfo;
	}
	public List<String> getInStalledPackageFolder() {
		return mInStalledPackageFolder;
	}

	public LinkedList<RemanentItem> getmCanliuResultInfos() {
		return mCanliuResultInfos;
	}

	public String getmCurScanPath() {
		return mCurScanPath;
	}

	public void setmCurScanPath(final String mCurScanPath) {
		this.mCurScanPath = mCurScanPath;
	}
	
	
}
