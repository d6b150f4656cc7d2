/*
 * Sends broadcast intents that ask receivers elsewhere to show or remove a red badge dot for the
 * intercept, traffic, antivirus, auto-run, accelerate and disk-clean features. Each method builds
 * an Intent with a fixed action string and sends it through the Context given to the constructor.
 * For antivirus, auto-run, accelerate and disk clean, a public flag records the last request made
 * through this instance. Intercept and traffic keep no flag.
 */
package com.lenovo.safecenter.Model;

import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;

public class RedPotAgent {

	private static final String TAG = "RedPotAgent";

	/**
	 * Used by every sendBroadcast call. It is set once by the constructor, so a null context makes
	 * any show or remove call throw NullPointerException.
	 */
	private Context mContext;
	
	/**
	 * These flags start false and mirror only the last show or remove call for their feature on
	 * this instance. They say nothing about what any receiver actually displays, or about dots
	 * changed through another RedPotAgent.
	 */
	public boolean isShowAntiVirusRedPot = false;
	
	public boolean isShowAutoRunRedPot = false;

	public boolean isShowDiskCleanRedPot = false;
	
	public boolean isShowAccelerateRedPot = false;

	public RedPotAgent(Context context) {
		mContext = context;
	}

	/**
	 * 显示拦截红点
	 */
	public void showInterceptRedPot() {
		// No flag is kept for intercept, so nothing here records whether this dot was last shown
		// or removed.
		Intent intent = new Intent(
				"com.lenovo.safecenter.harassIntercept");
		mContext.sendBroadcast(intent);
	}
	/**
	 * 消除拦截红点
	 */
	public void removeInterceptRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.removeHarassIntercept");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 显示流量红点
	 */
	public void showTrafficRedPot() {
		Intent intent = new Intent("com.lenovo.safecenter.traffic.showRedPot");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 消除流量红点
	 */
	public void removeTrafficRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.traffic.removeRedPot");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 显示杀毒红点
	 */
	public void showAntiVirusRedPot() {
		Intent intent = new Intent(
		 "com.lenovo.safecenter.killvirus.showRedPot");
		 mContext.sendBroadcast(intent);
		 LogUtil.d(TAG, "sendBroadcast = com.lenovo.safecenter.killvirus.showRedPot");
		 // The flag is set right after sendBroadcast, which is asynchronous, so receivers may not
		 // have handled the intent yet while the flag already reads true.
		 isShowAntiVirusRedPot = true;
	}

	/**
	 * 消除杀毒红点
	 */
	public void removeAntiVirusRedPot() {

		Intent intent = new Intent(
		 "com.lenovo.safecenter.killvirus.removeRedPot");
		 mContext.sendBroadcast(intent);
		 LogUtil.d(TAG, "sendBroadcast = com.lenovo.safecenter.killvirus.showRedPot");
		 isShowAntiVirusRedPot = false;
	}

	/**
	 * 显示自启动红点
	 */
	public void showAutoRunRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.autorun.showRedPot");
		mContext.sendBroadcast(intent);
		// As with every flagged feature, repeated show calls send the broadcast again; the flag
		// simply stays true.
		isShowAutoRunRedPot = true;
	}

	/**
	 * 消除自启动红点
	 */
	public void removeAutoRunRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.autorun.removeRedPot");
		mContext.sendBroadcast(intent);
		isShowAutoRunRedPot = false;
	}
	
	/**
	 * 显示加速红点
	 */
	public void showAccelerateRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.accelerate.showRedPot");
		mContext.sendBroadcast(intent);
		isShowAccelerateRedPot = true;
	}

	/**
	 * 消除加速红点
	 */
	public void removeAccelerateRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.accelerate.removeRedPot");
		mContext.sendBroadcast(intent);
		isShowAccelerateRedPot = false;
	}

	/**
	 * 显示垃圾清理红点
	 */
	public void showDiskCleanRedPot() {
		Intent intent = new Intent("com.lenovo.safecenter.diskclean.showRedPot");
		mContext.sendBroadcast(intent);
		isShowDiskCleanRedPot = true;
	}

	/**
	 * 消除垃圾清理红点
	 */
	public void removeDiskCleanRedPot() {
		Intent intent = new Intent(
				"com.lenovo.safecenter.diskclean.removeRedPot");
		mContext.sendBroadcast(intent);
		isShowDiskCleanRedPot = false;
	}
}
