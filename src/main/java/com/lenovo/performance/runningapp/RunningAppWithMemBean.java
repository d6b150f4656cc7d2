/*
 * Pairs a RunningAppBasicBean with a memory figure for its processes. The figure comes either from
 * ActivityManager at construction, as total PSS in bytes, or from a pid-to-memory map via
 * fetchMemoryData.
 */
package com.lenovo.performance.runningapp;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.Map;

public class RunningAppWithMemBean {
	private RunningAppBasicBean mBasicBean;
	private int mMem;

	public RunningAppWithMemBean(RunningAppBasicBean basic, ActivityManager am) {
		this.mBasicBean = basic;
		this.mMem = computeMemory(am, this.mBasicBean.getPids());
	}

	/**
	 * Memory stays 0 until fetchMemoryData runs.
	 */
	public RunningAppWithMemBean(RunningAppBasicBean basic) {
		this.mBasicBean = basic;
	}

	public String getPkgName() {
		return this.mBasicBean.getPkgName();
	}

	public int getFlagInLauncher() {
		return this.mBasicBean.getFlagInLauncher();
	}

	public int getMem() {
		return this.mMem;
	}

	/**
	 * Resets memory, then adds the map's value for each pid, counting absent pids as 0. The units
	 * are those of the map. For example, pids 10 and 11 with only 10 -> 500 in the map give 500.
	 */
	public void fetchMemoryData(Map<Integer, Integer> memoryMap) {
		this.mMem = 0;
		int[] pids = this.mBasicBean.getPids();
		if ((pids == null) || (pids.length <= 0) ) {
			return;
		}
		for (int i = 0; i < pids.length; i++) {
			this.mMem += memoryMap.get(Integer.valueOf(pids[i])) == null ? 0 : memoryMap.get(Integer.valueOf(pids[i]));
		}
	}

	private int computeMemory(ActivityManager am, int[] pids) {
		Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
		if ((infos == null) || (infos.length <= 0)) {
			return 0;
		}
		int memorySize = 0;
		for (int i = 0; i < infos.length; i++) {
			memorySize += infos[i].getTotalPss();
		}
		return memorySize > 0 ? memorySize * 1024 : 0;
	}
}
