/*
 * Holds the results of a normal junk scan: package cache items, residual items, and lists of
 * temporary, thumbnail, log, lost and empty files. The default constructor starts every list empty
 * as an ArrayList. The copy constructor takes a snapshot of each list of another instance into a
 * CopyOnWriteArrayList. Later changes to the source do not reach the copy, and the copy can be
 * iterated while other code adds to it.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NormalRubbishData {
	private List<CacheSdPackageInfoItem> cacheSdPkgNormal;
	private List<CacheSdPackageInfoItem> residualNormal;
	
	private List<File> tmpFilesInfos;
	private List<File> thumbFilesInfos;
	private List<File> logFilesInfos;
	private List<File> lostFilesInfos;
	private List<File> emptyFilesInfos;
	
	public NormalRubbishData() {
		cacheSdPkgNormal = new ArrayList<CacheSdPackageInfoItem>();
		tmpFilesInfos = new ArrayList<File>();
		thumbFilesInfos = new ArrayList<File>();
		logFilesInfos = new ArrayList<File>();
		lostFilesInfos = new ArrayList<File>();
		emptyFilesInfos = new ArrayList<File>();
		residualNormal = new ArrayList<CacheSdPackageInfoItem>();
	}
	
	/**
	 * Requires a non-null source. Each list is copied element by element at this moment.
	 */
	public NormalRubbishData(NormalRubbishData rubbishData) {
		cacheSdPkgNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>(rubbishData.getCacheSdPkgNormal());
		tmpFilesInfos = new CopyOnWriteArrayList<File>(rubbishData.getTmpFilesInfos());
		thumbFilesInfos = new CopyOnWriteArrayList<File>(
				rubbishData.getThumbFilesInfos());
		logFilesInfos = new CopyOnWriteArrayList<File>(rubbishData.getLogFilesInfos());
		lostFilesInfos = new CopyOnWriteArrayList<File>(rubbishData.getLostFilesInfos());
		emptyFilesInfos = new CopyOnWriteArrayList<File>(rubbishData.getEmptyFilesInfos());
		residualNormal = new CopyOnWriteArrayList<CacheSdPackageInfoItem>(rubbishData.getReresiDualNormal());
	}

	/**
	 * All getters return the live lists, so callers' changes alter this object directly.
	 */
	public List<CacheSdPackageInfoItem> getCacheSdPkgNormal() {
		return cacheSdPkgNormal;
	}
	public List<CacheSdPackageInfoItem>  getReresiDualNormal(){
		return residualNormal;
	}
	public List<File> getTmpFilesInfos() {
		return tmpFilesInfos;
	}

	public List<File> getThumbFilesInfos() {
		return thumbFilesInfos;
	}

	public List<File> getLogFilesInfos() {
		return logFilesInfos;
	}
	
	public List<File> getLostFilesInfos() {
		return lostFilesInfos;
	}
	public List<File> getEmptyFilesInfos() {
		return emptyFilesInfos;
	}
	/**
	 * Appends without checking for duplicates or null.
	 */
	public void AddCacheSdPkgNormal(CacheSdPackageInfoItem Cache)
	{    
		cacheSdPkgNormal.add(Cache);
	}
	public void AddReresiDualNormal(CacheSdPackageInfoItem Cache)
	{    
		residualNormal.add(Cache);
	}

}
