/*
 * Event object posted on the event bus when a health item needs a page or action from the UI, as
 * HealthVirusUpdateLib.click() does with UPDATE_VIRUS_LIB. It pairs an EventType, fixed at
 * construction and read back through getKey(), with a Bundle for extra data, and its typed getters
 * and putters forward to that Bundle.
 */
package com.lenovo.safecenter.lib.HealthCheck.model;

import android.os.Bundle;

public class HealthClickEvent {
	
	/**
	 * Kinds of click event a listener can switch on; the Chinese comments describe the first
	 * eight.
	 */
	public static enum EventType {
		SHOW_BOOT_SPEED_PAGE,/*弹出启动速度路由页面事件*/
		NO_SET_TRAFFIC_LIMIT,/*已安装未设置流量监控应用*/
		NO_SAFE_PHONE_NUMBER_PROTECT_THIEF,/*已开启防盗功能，但是保险号码未绑定*/
		NO_PASSWORD_PROTECT_THIEF,/*已开启防盗功能，但是防盗密码没有设置*/
		KILL_VIRUS,/*发现病毒*/
		UPDATE_VIRUS_LIB,/*病毒库超过一个月没有更新*/
		SAFE_INPUT,/*安全键盘*/
		DEEP_CLEAN,/*深层清理*/
		VIEW_START_OPTIMIZATION,
		VIEW_STOP_OPTIMIZATION,
		VIEW_SCORE_PROBLEMITEMS,
		VIEW_ITEM_IGNORE,
		VIEW_ITEM_NEED_OPTIMIZATION,
		VIEW_CHANGE_SHOW_MODE,
		VIEW_PROBLEM_ITEM_SWITCHER_CLICK
	}
	
	/**
	 * Starts as an empty Bundle so the put methods work without setBundle(); setBundle() can
	 * replace it with null, which is why most getters check for null first and return null, -1 or
	 * the given default.
	 */
	private Bundle mBundle = new Bundle();
	private EventType mEventType;
	
	public HealthClickEvent(EventType eventType){
		mEventType = eventType;
	}
	
	public EventType getKey(){
		return mEventType;
	}
	
	public void setBundle(Bundle bundle){
		mBundle = bundle;
	}
	public Bundle getBundle(){
		return mBundle;
	}
	
	/**
	 * Returns the raw value under the key, or null when the key is absent or the Bundle has been
	 * set to null.
	 */
	public Object getBundleData(String string){
		if(null == mBundle){
			return null;
		}
		return mBundle.get(string);
	}
	public String getBundleString(String string){
		if(null == mBundle){
			return null;
		}
		return mBundle.getString(string);
	}
	public void putBundleString(String key,String data){
		mBundle.putString(key, data);
	}
	public String[] getBundleStringArray(String string){
		if(null == mBundle){
			return null;
		}
		return mBundle.getStringArray(string);
	}
	public void putBundleStringArray(String key,String[] data){
		mBundle.putStringArray(key, data);
	}
	public void putBundleLong(String key, long data) {
		mBundle.putLong(key, data);		
	}
	
	/**
	 * @param string
	 *            键
	 * @return 键对应的值
	 */
	public long getBundleLong(String string) {
		if (null == mBundle) {
			// -1 comes back only when the Bundle is null; a missing key in a present Bundle gives
			// Bundle's own default of 0.
			return -1;
		}
		return mBundle.getLong(string);
	}
	
	/**
	 * @param string
	 *            键
	 * @return 键对应的值
	 */
	public long getBundleLong(String string,long defaultvalue) {
		// The caller's default covers both a null Bundle and a missing key.
		if (null == mBundle) {
			return defaultvalue;
		}
		return mBundle.getLong(string, defaultvalue);
	}
	
	/**
	 * @param key
	 *            键
	 * @param data
	 *            整型的数据
	 */
	public void putBundleInt(String key, int data) {
		mBundle.putInt(key, data);
	}

	/**
	 * @param string
	 *            键
	 * @return 键对应的值
	 */
	public int getBundleInt(String string) {
		if (null == mBundle) {
			return -1;
		}
		return mBundle.getInt(string);
	}
	
	/**
	 * @param string
	 *            键
	 * @param defaultValue
	 *            缺省值
	 * @return 键对应的值
	 */
	public int getBundleInt(String string, int defaultValue) {
		if (null == mBundle) {
			return defaultValue;
		}
		return mBundle.getInt(string, defaultValue);
	}

	/**
	 * @param key
	 *            键
	 * @param data
	 *            整型数组的数据
	 */
	public void putBundleIntArray(String key, int[] data) {
		mBundle.putIntArray(key, data);
	}

	/**
	 * @param string
	 *            键
	 * @return 键对应的值
	 */
	public int[] getBundleIntArray(String string) {
		return mBundle.getIntArray(string);
	}

	/**
	 * @param key
	 *            键
	 * @param data
	 *            布尔类型数据
	 */
	public void putBundleBoolean(String key, boolean data) {
		mBundle.putBoolean(key, data);
	}
	
	/**
	 * @param string
	 *            键
	 * @param defaultValue
	 *            缺省值
	 * @return 键对应值
	 */
	public boolean getBundleBoolean(String string, boolean defaultValue) {
		if (null == mBundle) {
			return defaultValue;
		}
		return mBundle.getBoolean(string, defaultValue);
	}
	
}
