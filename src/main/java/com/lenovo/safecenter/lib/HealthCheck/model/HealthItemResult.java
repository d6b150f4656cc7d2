/*
 * Mutable record describing one health item's outcome, which items build in scan() and hand to
 * HealthManager.onResult(). The two virus items set the key, view type and weight and later change
 * them on the same instance, so whoever holds the reference sees those changes. The remaining
 * fields, including six general counters and a format string, are plain getter and setter slots
 * with no checks.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

import java.util.List;

public class HealthItemResult {
	
	/**
	 * One of the HealthKey constants, for example KEY_VIRUS_UPDATE_LIB (13).
	 */
	private int mKey;
	private String mTitle;
	private String mTitleDetail;
	private String mActionDescription;
	private String mContent;
	private List<String> mListContent;
	/**
	 * Numeric state code set by the items; the virus items use 2, 3, 4 and 5, and
	 * HealthVirusRealTimeprotection.onAction() branches on it.
	 */
	private int mViewType;
	/**
	 * Set together with the view type in each shown transition, for example 9 with type 5 and 7
	 * with type 4.
	 */
	private int mWeight;
	private boolean mIsOnly;
	private int mReportType;
	private int mSecurityLevel;
	/**
	 * Six counters with no fixed meaning here; each is a long and reads 0 until set.
	 */
	private long mCount1;
	private long mCount2;
	private long mCount3;
	private long mCount4;
	private long mCount5;
	private long mCount6;
	private String mDataFormate;

	
	public int getKey() {
		return mKey;
	}
	public void setKey(int key) {
		mKey = key;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title;
	}
	public String getTitleDetail() {
		return mTitleDetail;
	}
	public void setTitleDetail(String detail) {
		mTitleDetail = detail;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String content) {
		mContent = content;
	}
	public List<String> getListContent() {
		return mListContent;
	}
	public void setListContent(List<String> mListContent) {
		this.mListContent = mListContent;
	}
	public int getViewType() {
		return mViewType;
	}
	public void setViewType(int viewType) {
		mViewType = viewType;
	}
	public int getWeight() {
		return mWeight;
	}
	public void setWeight(int weight) {
		mWeight = weight;
	}
	public boolean isOnly() {
		return mIsOnly;
	}
	public void setOnly(boolean isOnly) {
		mIsOnly = isOnly;
	}
	public String getActionDescription() {
		return mActionDescription;
	}
	public void setActionDescription(String mActionDescription) {
		this.mActionDescription = mActionDescription;
	}
	public int getReportType() {
		return mReportType;
	}
	public void setReportType(int viewType) {
		mReportType = viewType;
	}
	public int getSecurityLevel() {
		return mSecurityLevel;
	}
	public void setSecurityLevel(int securityLevel) {
		mSecurityLevel = securityLevel;
	}
	public void setCount1(long count1) {
		mCount1 = count1;
	}
	public long getCount1() {
		return mCount1;
	}
	public void setCount2(long count2) {
		mCount2 = count2;
	}
	public long getCount2() {
		return mCount2;
	}
	public void setCount3(long count3) {
		mCount3 = count3;
	}
	public long getCount3() {
		return mCount3;
	}
	public void setCount4(long count4) {
		mCount4 = count4;
	}
	public long getCount4() {
		return mCount4;
	}
	public void setCount5(long count5) {
		mCount5 = count5;
	}
	public long getCount5() {
		return mCount5;
	}
	public void setCount6(long count6) {
		mCount6 = count6;
	}
	public long getCount6() {
		return mCount6;
	}
	public void setDataFormate(String dateFormate){
		mDataFormate = dateFormate;
	}
	public String getDataFormate(){
		return mDataFormate;
	}
}
