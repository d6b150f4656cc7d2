package com.lenovo.safecenter.lib.HealthCheck.model;

import android.os.Bundle;

/**
 * Event carrying health check progress and results. The key gives the kind of event; result and
 * bundle are optional payloads.
 */
public class HealthResultEvent {
	public static enum HealthResultEventKey {
		SET_PROGRESSBAR_INDETERMINATE,/*设置进度条按一定频率匀速前进*/
		ON_PROGRESS_CHANGED,/*设置进度条的绝对进度*/
		ON_SCORE_CHANGED,/*设置体检分数，并计算出百分比显示在界面*/
		ON_STATUS_CHANGED,/*设置当前体检条目*/
		ON_STARTED,/*开始体检*/
		ON_OPERATION_TIPS_UPDATED,/*根据体检分数刷新体检结果*/
		ON_RESULT,/*结果数据*/
		ON_FINISHED, /*体检完成*/
		ON_PACKAGE_SCAN_UPDATED /*更新已扫描的包名*/
	}
	private HealthResultEventKey mKey;
	/**
	 * Starts non-null, but setBundle may replace it with null. After that the getters return null,
	 * -1 or the given default, while the put methods and getBundleIntArray need it non-null.
	 */
	private Bundle mBundle = new Bundle();
	/**
	 * Stays null unless setResult is called, so receivers must check it.
	 */
	private HealthItemResult mResult = null;

	/**
	 * @param key HealthResultEventKey对象
	 */
	public HealthResultEvent(HealthResultEventKey key) {
		mKey = key;
	}

	/**
	 * @return 返回体检结果的实体类对象
	 */
	public HealthItemResult getResult() {
		return mResult;
	}

	/**
	 * @param result 体检结果的实体类
	 */
	public void setResult(HealthItemResult result) {
		mResult = result;
	}
	public HealthResultEventKey getKey() {
		return mKey;
	}

	/**
	 * @param bundle 存储数据的对象
	 */
	public void setBundle(Bundle bundle) {
		// Keeps the caller's bundle by reference, so later puts change it.
		mBundle = bundle;
	}

	/**
	 * @return Bundle对象
	 */
	public Bundle getBundle() {
		return mBundle;
	}

	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public Object getBundleData(String string) {
		if (null == mBundle) {
			return null;
		}
		return mBundle.get(string);
	}

	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public String getBundleString(String string) {
		if (null == mBundle) {
			return null;
		}
		return mBundle.getString(string);
	}

	/**
	 * @param key 键
	 * @param data 字符串
	 */
	public void putBundleString(String key, String data) {
		mBundle.putString(key, data);
	}

	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public String[] getBundleStringArray(String string) {
		if (null == mBundle) {
			return null;
		}
		return mBundle.getStringArray(string);
	}

	/**
	 * @param key 键
	 * @param data 字符串数组
	 */
	public void putBundleStringArray(String key, String[] data) {
		mBundle.putStringArray(key, data);
	}

	/**
	 * @param key 键
	 * @param data 长整型数据
	 */
	public void putBundleLong(String key, long data) {
		mBundle.putLong(key, data);		
	}
	
	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public long getBundleLong(String string) {
		// -1 only marks a null bundle. A missing key gets 0 from Bundle.getLong, so 0 is
		// ambiguous; the overload with a default can detect absence.
		if (null == mBundle) {
			return -1;
		}
		return mBundle.getLong(string);
	}
	
	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public long getBundleLong(String string,long defaultvalue) {
		if (null == mBundle) {
			return defaultvalue;
		}
		return mBundle.getLong(string, defaultvalue);
	}
	
	/**
	 * @param key 键
	 * @param data 整型数据
	 */
	public void putBundleInt(String key, int data) {
		mBundle.putInt(key, data);
	}

	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public int getBundleInt(String string) {
		// Same rule as getBundleLong: -1 only for a null bundle, and 0 for a missing key.
		if (null == mBundle) {
			return -1;
		}
		return mBundle.getInt(string);
	}
	
	/**
	 * @param string 键
	 * @param defaultValue 缺省值
	 * @return 键对应的值
	 */
	public int getBundleInt(String string, int defaultValue) {
		if (null == mBundle) {
			return defaultValue;
		}
		return mBundle.getInt(string, defaultValue);
	}

	/**
	 * @param key 键
	 * @param data 整型数组的数据
	 */
	public void putBundleIntArray(String key, int[] data) {
		mBundle.putIntArray(key, data);
	}

	/**
	 * @param string 键
	 * @return 键对应的值
	 */
	public int[] getBundleIntArray(String string) {
		return mBundle.getIntArray(string);
	}

	/**
	 * @param key 键
	 * @param data 布尔类型数据
	 */
	public void putBundleBoolean(String key, boolean data) {
		mBundle.putBoolean(key, data);
	}
	
	/**
	 * @param string 键
	 * @param defaultValue 缺省值
	 * @return 键对应值
	 */
	public boolean getBundleBoolean(String string, boolean defaultValue) {
		if (null == mBundle) {
			return defaultValue;
		}
		return mBundle.getBoolean(string, defaultValue);
	}
}
