/*
 * Holds one running package's name, uid, launcher flag and process ids, and derives a single OOM
 * adjustment for the package. initOOMAdjFromPids needs the pids added first. It reads each
 * process's value through one of three paths and keeps the lowest.
 */
package com.lenovo.performance.runningapp;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.lenovo.performance.root.LedroidRootWrapper;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningAppBasicBean {

	private static final String PROC_PATH = "/proc/";
	private static final String OOM_ADJ_FILE = "oom_adj";
	/**
	 * Evaluated once, at class load, for this process's own pid. When it is false,
	 * getOOMAdjFromPids asks the root wrapper instead of reading /proc.
	 */
	private static boolean sOomFileCanRead = LedroidRootWrapper.isOomAdjValueCanWrite(android.os.Process.myPid());
	private static final String TAG = "FMSC::RunningAppBasicBean";
	public static final int FLAG_NOT_IN_LAUNCHER = 0;
	public static final int FLAG_IN_LAUNCHER = 1;
	private List<Integer> mPids;
	private String mPkgName;
	private int mUid;
	private int mFlagInLauncher;
	private int mOOMAdjValue;

	protected RunningAppBasicBean(String pkgName) {
		this.mPkgName = pkgName;
	}

	/**
	 * Appends one pid per call, creating the list on first use. Duplicates are kept.
	 */
	protected void setPids(int pid) {
		if (this.mPids == null) {
			this.mPids = new ArrayList<>();
		}

		this.mPids.add(Integer.valueOf(pid));
	}

	protected void setUid(int uid) {
		this.mUid = uid;
	}

	protected void setFlagInLauncher(int flag) {
		this.mFlagInLauncher = flag;
	}

	public String getPkgName() {
		return this.mPkgName;
	}

	/**
	 * setPids must have run at least once first, because the list is created lazily.
	 */
	public int[] getPids() {
		int[] pids = new int[this.mPids.size()];
		for (int i = 0; i < this.mPids.size(); i++) {
			pids[i] = (this.mPids.get(i)).intValue();
		}
		return pids;
	}

	public int getUid() {
		return this.mUid;
	}

	public int getFlagInLauncher() {
		return this.mFlagInLauncher;
	}

	/**
	 * Starts at 15 and lowers it to the smallest value read; a package with no pids gets 7. For
	 * example, readings 9 and 2 give 2. A failed read returns -1, which then becomes the result.
	 */
	public void initOOMAdjFromPids(Context context) {
		this.mOOMAdjValue = 15;
		int tmpoomadj = -1;
		if ((this.mPids == null) || (this.mPids.size() <= 0)) {
			this.mOOMAdjValue = 7;
			return;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (Iterator iterator = this.mPids.iterator();iterator.hasNext();) {
			int pid = ((Integer) iterator.next()).intValue();
			if(LedroidRootWrapper.isGetOomAdjvalueReadyForO()){
				tmpoomadj = LedroidRootWrapper.getProcessOomAdjForO(pid);
			}
			else if(LedroidRootWrapper.isGetOomAdjvalueReadyForN()){
				tmpoomadj = LedroidRootWrapper.getOomAdjValueByPid(am, pid);
			}
			else {
				tmpoomadj = getOOMAdjFromPids(pid);
			}
			LogUtil.d(TAG, "call get OOM adj value for pid: " + pid + " tmpoomadj = " + tmpoomadj);
			if (tmpoomadj < this.mOOMAdjValue) {
				this.mOOMAdjValue = tmpoomadj;
			}
		}
	}

	/**
	 * Reads /proc/<pid>/oom_adj as text. A missing file, an empty read or an I/O error gives -1.
	 */
	private int getOOMAdjFromPids(int pid) {
		if (!sOomFileCanRead) {
			return LedroidRootWrapper.getOomAdjValue(pid);
		}
		File procPath = new File(PROC_PATH + pid, OOM_ADJ_FILE);

		if (!procPath.exists()) {
			LogUtil.d(TAG, "Error: not exist OOM file " + procPath.getAbsolutePath());
			return -1;
		} else {
			LogUtil.d(TAG, "OOM file " + procPath.getAbsolutePath());
		}

		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(procPath);
			// This is a single read of up to 256 bytes. trim strips the trailing newline and the
			// unused zero bytes of the buffer before parsing.
			byte[] buff = new byte[256];
			if (inputStream.read(buff) > 0) {
				return Integer.parseInt((new String(buff)).trim());
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return -1;
	}

	public int getOOMAdjValue() {
		return this.mOOMAdjValue;
	}
}
