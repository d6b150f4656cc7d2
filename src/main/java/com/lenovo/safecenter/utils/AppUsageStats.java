/*
 * Mutable value object for one app's usage record: package name, launch count, record-state time,
 * system-app flag, last use time and a free-form data string. None of the values are validated.
 */
package com.lenovo.safecenter.utils;

public class AppUsageStats {
	
	private String Packagename;
	private int LaunchCount;
	private long RecordStateTime;
	private boolean IsSystemApp;
	private long LastUseTime;
	private String data;
	
	public AppUsageStats(String mPackagename,int mLaunchCount,long mRecordStateTime,
			boolean isSystem,long mLastUseTime,String mData){		
   this.Packagename = mPackagename;
   this.LaunchCount  =mLaunchCount;
   this.RecordStateTime = mRecordStateTime;
   this.IsSystemApp = isSystem;
   this.LastUseTime = mLastUseTime;
   this.data = mData;
	}
	
	/**
	 * Overwrites all six fields exactly as the constructor does, so one instance can be refilled
	 * instead of creating a new one.
	 */
	public void setPageStats(String mPackagename,int mLaunchCount,long mRecordStateTime,
			boolean isSystem,long mLastUseTime,String mData){
		
	   this.Packagename = mPackagename;
	   this.LaunchCount  =mLaunchCount;
	   this.RecordStateTime = mRecordStateTime;
	   this.IsSystemApp = isSystem;
	   this.LastUseTime = mLastUseTime;
	   this.data = mData;
	}

	public String getPackagename() {
		return Packagename;
	}

	public int getLaunchCount() {
		return LaunchCount;
	}

	public long getRecordStateTime() {
		return RecordStateTime;
	}

	public boolean isSystemApp() {
		return IsSystemApp;
	}

	public long getLastUseTime() {
		return LastUseTime;
	}

	public String getData() {
		return data;
	}
	
}
