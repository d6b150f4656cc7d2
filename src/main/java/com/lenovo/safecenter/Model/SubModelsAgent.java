/*
 * Wraps a HealthScanner so callers can refresh and read storage, data-traffic, memory, auto-run
 * and virus figures, and decide whether each one crosses a prompt threshold. Each sync method asks
 * the scanner to rescan one item and returns true whatever happens, and the getters then read
 * whatever the scanner currently holds. Thresholds for memory, auto-run and space come from items
 * of the "promptopt" card in FuncPolicyUtil, with built-in defaults when no item exists. The
 * scanner field is static, so all instances share the scanner fetched by the most recently
 * constructed one.
 */
package com.lenovo.safecenter.Model;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.safecenter.Model.FunctionCard.FuncPolicyUtil;
import com.lenovo.safecenter.Model.FunctionCard.FunctionItem;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.services.HealthScanner;

import java.util.Map;
import java.util.TreeMap;

public class SubModelsAgent {

	/**
	 * Values documented for getTrafficType. Nothing in this class compares against them; they are
	 * for callers interpreting the scanner's package type.
	 */
	public static final int TRAFFIC_TYPE_NOTSET = 0;
	public static final int TRAFFIC_TYPE_USED = 1;
	public static final int TRAFFIC_TYPE_RESIDUAL = 2;
	public static final int TRAFFIC_TYPE_TOTAL = 3;
	public static final int TRAFFIC_TYPE_NOSIMCARD = -1;

	private Context mContext;
	/**
	 * Static, so each constructor call overwrites it for every existing instance.
	 */
	private static HealthScanner mScanner;
	

	public SubModelsAgent(Context context) {
		mContext = context;
		mScanner = HealthScanner.getInstance(mContext);
	}

	/**
	 * 同步空间数据
	 * 
	 * @return 是否同步数据
	 */
	public boolean syncSpaceCleanDatas() {		
		// The returned true carries no success information; callers learn whether data is usable
		// through isSpaceDataInvalid.
		mScanner.scanOneItem(HealthKey.KEY_SPACE);
		return true;
	}


	/**
	 * 返回剩余空间数据
	 * 
	 * @return 剩余空间数据
	 */
	public String getUnusedStorage() {
		return mScanner.getUnusedStorageSize();
	}
	
	/**
	 * 返回总空间数据
	 * 
	 * @return 总空间数据
	 */
	public String getTotalStorage() {
		return mScanner.getTotalStorageSize();
	}
	
	/**
	 * 返回已用空间数据
	 * 
	 * @return 已用空间数据
	 */
	public String getUsedStorage() {
		return mScanner.getUsedStorageSize();
	}
	
	/**
	 * 返回使用百分比
	 * 
	 * @return 使用百分比
	 */
	public int getStoragePercent() {
		return mScanner.getStoragePercent();
	}
	

	public boolean isSpaceBeyondThreshold() {
		// Compares the scanner's used percentage with getSpaceThreshold, and equality counts as
		// beyond. For example, 80 against a threshold of 80 gives true, and 79 gives false.
		return mScanner.getStoragePercent() >= getSpaceThreshold();
	}

	public boolean isSpaceDataInvalid() {
		// Any one of these makes the data invalid: a percentage of 0, or a null or empty total or
		// used size string, since TextUtils.isEmpty treats null as empty.
		return mScanner.getStoragePercent() == 0
				|| TextUtils.isEmpty(mScanner.getTotalStorageSize())
				|| TextUtils.isEmpty(mScanner.getUsedStorageSize());
	}
	
	/**
	 * 同步流量数据
	 * 
	 * @return 是否同步数据
	 */
	public boolean syncTrafficDatas() {
		mScanner.scanOneItem(HealthKey.KEY_TRAFFIC_RT_MONITOR);
		return true;
	}

	/**
	 * 返回剩余流量类型 
	 * 0: 不设置 1: 已用流量 2: 剩余流量 3: 总流量
	 */
	public int getTrafficType() {
		return mScanner.getFlowPackageType();
	}

	/**
	 * 根据流量类型返回对应的流量数据
	 * 
	 * @return 总流量或者剩余流量
	 */
	public long getTrafficData() {
		return mScanner.getFlowPackageValue();
	}

	/*
	* 多卡，判断slot是否设置套餐
	*/
	public boolean isSlotSetTraffic(int slot) {
		boolean result = false;
		// Only a scanner flag of 1 yields true. A flag of -1, any other value, or any exception
		// thrown by the scanner all leave the result false.
		try {
		 	int flag = mScanner.getIfSetSlot(slot);
		 	if (flag == 1) {
		 		result = true;
		 	} else if (flag == -1) {
		 		result = false;
		 	}
		 } catch (Exception e) {
		 	result = false;
		 }
		 return result;
	}

	/*
	* 多卡，判断slot是否设置无限流量
	*/
	public boolean isSlotSetUnlimitTraffic(int slot) {
		boolean result = false;
		try {
			// Uses the same rule as isSlotSetTraffic: only 1 means unlimited traffic is set, and
			// every other outcome gives false.
			int flag =  mScanner.getIfUnLimitSetSlot(slot);
			if (flag == 1) {
				result = true;
			} else if (flag == -1) {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public long getSlotTrafficLimit(int slot) {
		long result = 0l;
		// Any exception is swallowed and reported as 0, so a zero limit cannot be told apart from
		// a failed read.
		try {
			result = mScanner.getSlotLimit(slot);
		 } catch (Exception e) {
		 	result = 0l;
		 }
		 return result;
	}

	public long getUsedSlotTraffic(int slot) {
		long result = 0l;
		// A failed read also returns 0 here, which is indistinguishable from no traffic used.
		try {
			result = mScanner.getSlotUsed(slot);
		 } catch (Exception e) {
		 	result = 0l;
		 }
		 return result;
	}

	public long getCurrentSlotRemain() {
		long result = 0l;
		// Unlike the slot getters, this takes no slot and relies on the scanner's notion of the
		// current slot. Failures again yield 0.
		try {
			result = mScanner.getCurrentSlotRemain();
		 } catch (Exception e) {
		 	result = 0l;
		 }
		 return result;
	}
	
	/**
	 * 同步内存数据
	 * 
	 * @return 是否同步数据
	 */
	public boolean syncMemAccelerateDatas() {
		mScanner.scanOneItem(HealthKey.KEY_MEMORY);
		return true;
	}

	/**
	 * 已用内存比例
	 */
	public int getUsedMemPercentage() {
		return mScanner.getUsedPercentage();
	}

	public long getRunningAppNum(){
		return mScanner.getRunningAppNum();
	}
	
	public String getUsedMemByRunningApp() {
		return mScanner.getUsedMemoryByRunningApp();
	}

	public boolean isMemBeyondThreshold() {
		// The condition of the "memory" item in the "promptopt" card overrides the default of 54
		// percent. For example, 60 percent used with no item gives 60 >= 54, which is true.
		FunctionItem item = FuncPolicyUtil.getInstance(mContext)
				.findCardItem("promptopt",
						"memory");
		long threshold = 54;
		if (item != null) {
			threshold = item.getCondition();
		}
		return mScanner.getUsedPercentage() >= threshold;
	}

	/**
	 * 同步自启动数据
	 */
	public boolean syncAutorunDatas() {
		mScanner.scanOneItem(HealthKey.KEY_BOOT_SPEED_APP);
		return true;
	}

	public long getAutorunAppCount() {
		return mScanner.getAutoRunAppCount();
	}
	
	public long getAutorunSilentStartAppCount() {
		return mScanner.getAutoRunSlientStartAppCount();
	}

	public boolean isAutorunBeyondThreshold() {
		// The "autostart" item's condition replaces the default of 5 apps. For example, 5 auto-run
		// apps with no item counts as beyond the threshold, because the comparison is >=.
		FunctionItem item = FuncPolicyUtil.getInstance(mContext)
				.findCardItem("promptopt",
						"autostart");
		long threshold = 5;
		if (item != null) {
			threshold = item.getCondition();
		}
		return mScanner.getAutoRunAppCount() >= threshold;
	}
	/**
	 * 同步杀毒数据
	 */
	public boolean syncAntivirusDatas() {
		// No scan is triggered. getVirusNum and the related getters read whatever the scanner
		// already holds.
		return true;
	}
	
	public int getVirusNum() {
		return mScanner.getVirusNum();
	
	}
	public int getVirusAppNum() {
		return mScanner.getVirusAppNum();
	}
	
	public int getVirusFileNum() {
		return mScanner.getVirusFileNum();
	}
	
	public long getSpaceThreshold(){
		long threshold;
		FunctionItem item = FuncPolicyUtil.getInstance(mContext).findCardItem("promptopt", "space");
		if (item != null) {
			TreeMap<Long, Long> map = item.getConditionMap();
			// The value of the largest key is the fallback when the total space exceeds every key.
			// An empty map makes lastKey throw NoSuchElementException.
			threshold = map.get(map.lastKey());
			// first size bucket that covers the total space decides the threshold
			for (Map.Entry<Long, Long> entry : map.entrySet()) {
				// TreeMap iterates its keys in ascending order. For example, with {16:90, 64:85,
				// 128:80} and a total of 32, key 16 is skipped and 85 is picked. A total of 200
				// matches no key and keeps the fallback of 80.
				if (mScanner.getTotalSpaceSize() <= entry.getKey()) {
					threshold = entry.getValue();
					break;
				}
			}
		} else {
			// Without a "space" policy item, the scanner supplies the default threshold and the
			// size buckets play no part.
			threshold = mScanner.getDefaultSpaceThreshold();
		}
		return threshold;
	}

}
