/*
 * Holds one app's entry for a running-apps list: package name, memory, label, icon, pids, a flag,
 * and checked and lock state. Only the package name and memory size cross a Parcel. Every other
 * field comes back at its default.
 */
package com.lenovo.performance.runningapp;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RunningAppItem implements Parcelable {
	public static final int APP_3PARTY = 0;
	public static final int APP_SYSTEM = 1;
	private final String mPkgName;
	private Bitmap mAppIcon;
	private String mAppLable;
	private List<Integer> mPids;
	private int mFlag;
	private int mMemorySize;
	private boolean mChecked;
	private boolean mLockStatus = false;

	public RunningAppItem(String pkgName) {
		this.mPkgName = pkgName;
	}

	public RunningAppItem(String pkgName, int memory) {
		this.mPkgName = pkgName;
		this.mMemorySize = memory;
	}

	public RunningAppItem(String pkgName, int memory, int mFlag) {
		this.mPkgName = pkgName;
		this.mMemorySize = memory;
		this.mFlag = mFlag;
	}

	/**
	 * Sums total PSS, given in kilobytes, over the processes and returns bytes. For example, 3000
	 * and 5000 KB give 8000 * 1024 = 8192000. No info or a non-positive sum gives 0. The result is
	 * not stored in mMemorySize.
	 */
	public int computeMemory(ActivityManager am, int[] pids) {
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
		if ((infos == null) || (infos.length <= 0 ))
			return 0;
		int memorySize = 0;
		for (int i = 0; i < infos.length; i++) {
			memorySize += infos[i].getTotalPss();
		}
		return memorySize > 0 ? memorySize * 1024 : 0;
	}

	public static final Parcelable.Creator<RunningAppItem> CREATOR = new Parcelable.Creator<RunningAppItem>() {
		public RunningAppItem createFromParcel(Parcel source) {
			return new RunningAppItem(source);
		}

		public RunningAppItem[] newArray(int size) {
			return new RunningAppItem[size];
		}
	};

	/**
	 * Reads the fields in the same order that writeToParcel writes them, so both sides must change
	 * together.
	 */
	private RunningAppItem(Parcel in) {
		this.mPkgName = in.readString();
		this.mMemorySize = in.readInt();
	}

	public Bitmap getAppIcon() {
		return this.mAppIcon;
	}

	public String getAppLable() {
		return this.mAppLable;
	}

	public int getFlag() {
		return this.mFlag;
	}

	public int getMemorySize() {
		return this.mMemorySize;
	}

	/**
	 * setPids must have been called at least once, since the list is created lazily.
	 */
	public int[] getPids() {
		int[] pids = new int[this.mPids.size()];
		for (int i = 0; i < this.mPids.size(); i++) {
			pids[i] = (this.mPids.get(i)).intValue();
		}
		return pids;
	}

	public String getPkgName() {
		return this.mPkgName;
	}

	public boolean isChecked() {
		return this.mChecked;
	}

	public void setChecked(boolean checked) {
		this.mChecked = checked;
	}

	public void setLableAndIcon(String name, Bitmap icon) {
		this.mAppLable = name;
		this.mAppIcon = icon;
	}

	public void setMemorySize(int size) {
		this.mMemorySize = size;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(this.mPkgName);
		out.writeInt(this.mMemorySize);
	}

	protected void setPids(int pid) {
		if (this.mPids == null) {
			this.mPids = new ArrayList<>();
		}
		this.mPids.add(Integer.valueOf(pid));
	}

	public boolean getLockStatus() {
		return this.mLockStatus;
	}

	public void flipLockStatus() {
		this.mLockStatus = (!this.mLockStatus);
	}
}
