/*
 * Static entry points for starting the policy framework and its daemon service. init only obtains
 * the PolicyAgent singleton for the context; the start and stop methods each send a startService
 * intent with the same service_id extra, and only the intent action tells them apart.
 */
package com.lenovo.policycenter.externel;

import android.content.Context;
import android.content.Intent;

import com.lenovo.policycenter.PolicyAgent;
import com.zenderen.utils.log.LogUtil;

/** Policy API
 */
public class PolicyInterface {
	private static final String TAG = "PolicyInterface";

	/** 
	 * Init framework of avatar schedule manager.
	 */
	public static void init(Context context, boolean isPrivate) {
		PolicyAgent.getInstance(context);
	}

	/**
	 * Start PolicyDaemonService through MainService.
	 * 
	 * @param context
	 */
	public static void startPolicyDaemonService(final Context context) {
		// The service class is resolved by name at run time; if it cannot be found, the intent is
		// still sent with only its action set.
		Class<?> clazz = null;
		try {
			clazz = Class.forName("com.lenovo.safecenter.services.MainService");
		} catch (ClassNotFoundException e) {
			LogUtil.e(TAG, "startPolicyDaemonService:" + e);
		}

		Intent intent = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
		if (clazz != null) {
			intent.setClass(context, clazz);
		}
		intent.putExtra("service_id", 5);
		context.startService(intent);
		LogUtil.d(TAG, "startPolicyDaemonService");
	}

	/**
	 * Stop PolicyDaemonService through MainService.
	 *
	 * @param context
	 */
	public static void stopPolicyDaemonService(final Context context) {
		LogUtil.d(TAG, "stopPolicyDaemonService");
		Class<?> clazz = null;
		try {
			clazz = Class.forName("com.lenovo.safecenter.services.MainService");
		} catch (ClassNotFoundException e) {
		}

		Intent intent = new Intent("com.lenovo.safecenter.intent.action.STOP_SERVICE_ACTION");
		if (clazz != null) {
			intent.setClass(context, clazz);
		}
		intent.putExtra("service_id", 5);
		context.startService(intent);
	}

}
