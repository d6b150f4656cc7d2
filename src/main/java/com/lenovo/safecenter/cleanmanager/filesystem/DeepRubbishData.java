/*
 * Collects deep-scan results into two lists, cache items and residual items, and keeps a running
 * byte total for each. The Add methods append an item and add its getFilesSize() to the matching
 * total. The setters overwrite a total without touching the lists, so lists and totals agree only
 * while items arrive through the Add methods.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;

import java.util.ArrayList;
import java.util.List;

public class DeepRubbishData {
	private List<CacheSdPackageInfoItem> cacheSdPkgDeep;//缓存
	private List<CacheSdPackageInfoItem> residualDeep;//残留

    private long CacheSize=0;
    private long ResidualSize=0;
	public DeepRubbishData() {
		this.cacheSdPkgDeep = new ArrayList<CacheSdPackageInfoItem>();
		this.residualDeep = new ArrayList<CacheSdPackageInfoItem>();
	}
	/**
	 * Returns the live list itself, so items added to it directly are not counted in CacheSize.
	 */
	public List<CacheSdPackageInfoItem> getCacheSdPkgDeep() {
		return cacheSdPkgDeep;
	}

	public List<CacheSdPackageInfoItem> getResidualDeep() {
		return residualDeep;
	}
	public void AddCacheSdPkgNormal(CacheSdPackageInfoItem CacheSdPkg)
	{
          this.CacheSize=this.CacheSize+CacheSdPkg.getFilesSize();
          cacheSdPkgDeep.add(CacheSdPkg);
	}
	public void AddReresiDualNormal(CacheSdPackageInfoItem ReresiDualNormal)
	{
		this.ResidualSize=ResidualSize+ReresiDualNormal.getFilesSize();
		residualDeep.add(ReresiDualNormal);
	}
	public long getCacheSize() {
		return CacheSize;
	}
	public void setCacheSize(long cacheSize) {
		CacheSize = cacheSize;
	}
	public long getResidualSize() {
		return ResidualSize;
	}
	public void setResidualSize(long residualSize) {
		ResidualSize = residualSize;
	}
	
	
}
