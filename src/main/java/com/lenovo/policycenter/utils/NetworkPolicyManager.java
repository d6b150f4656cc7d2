/*
 * Keeps a per-uid network restriction for background battery saving and persists the restricted
 * uids as a semicolon-separated list under one PolicySettings key, for example "10023;10045;".
 * Below API 23 it applies the restriction through the hidden android.net.NetworkPolicyManager,
 * reached by reflection in the constructor; from API 23 it calls DumpAppStandby.setAppStandbyMode
 * for the uid's packages. Each method that touches the stored list reads and rewrites it inside a
 * synchronized method, and screenOn clears the platform policy for the listed uids.
 */
package com.lenovo.policycenter.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.utils.dump.DumpAppStandby;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NetworkPolicyManager {

	public static final int POLICY_NONE = 0;

	public static final int POLICY_ALLOW_BACKGROUND_BATTERY_SAVE = 1;

	private Context mContext;

	private static NetworkPolicyManager instance;

	private Object mObj = null;

	private Method setUidPolicy = null;
	
	private Method getUidPolicy = null;

	private String NET_POLICY_KEY = "pg_net_policy_app_list4";

	/**
	 * If any reflective lookup fails the error is reported and mObj or the Method fields stay
	 * null; the wrapper methods then fail inside their own try blocks and report again instead of
	 * throwing.
	 */
	private NetworkPolicyManager(Context context) {
		this.mContext = context;

		try {

			Class<?> networkPolicyClass = Class.forName("android.net.NetworkPolicyManager");
			Method from = networkPolicyClass.getMethod("from", Context.class);
			setUidPolicy = networkPolicyClass.getMethod("setUidPolicy", int.class, int.class);
			getUidPolicy = networkPolicyClass.getMethod("getUidPolicy", int.class);

			mObj = from.invoke(null, context);

		} catch (ClassNotFoundException e) {
			ThrowReport.report(e);
		} catch (IllegalAccessException e) {
			ThrowReport.report(e);
		} catch (NoSuchMethodException e) {

			ThrowReport.report(e);
		} catch (IllegalArgumentException e) {
			ThrowReport.report(e);
		} catch (InvocationTargetException e) {
			ThrowReport.report(e);
		}
	}

	/**
	 * Lazily creates one shared instance; the Context passed on the first call is kept for its
	 * lifetime and later arguments are ignored.
	 */
	public synchronized static NetworkPolicyManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkPolicyManager(context);
		}
		return instance;

	}

	/**
	 * Rewrites the stored list without uid, keeping the trailing separator: "10023;10045;" with
	 * uid 10045 becomes "10023;". It only edits the saved list and does not change any platform
	 * policy.
	 */
	public synchronized void removeUid(int uid) {

		String netKey = PolicySettings.inst().getString(mContext, NET_POLICY_KEY, "");

		String[] netRejectUids = StringUtils.split(netKey, ";");

		if (netRejectUids == null) {
			return;
		}

		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < netRejectUids.length; i++) {
			// The Integer is unboxed here, so this is a numeric comparison.
			if (Integer.valueOf(netRejectUids[i]) != uid) {
				buffer.append(netRejectUids[i]);
				buffer.append(";");
			}
		}

		PolicySettings.inst().putString(mContext, NET_POLICY_KEY, buffer.toString());
	}

	public void resumeAllPolicy() {
		screenOn();
	}

	/**
	 * Below API 23 resets every stored uid to POLICY_NONE while keeping the stored list itself;
	 * from API 23 this does nothing.
	 */
	public synchronized void screenOn() {
		if (SystemTool.getAndroidVersion() < 23) {
			String netKey = PolicySettings.inst().getString(mContext, NET_POLICY_KEY, "");

			String[] netRejectUids = StringUtils.split(netKey, ";");


			if (netRejectUids == null) {
				return;
			}

			for (int i = 0; i < netRejectUids.length; i++) {

				setUidPolicy(Integer.valueOf(netRejectUids[i]), POLICY_NONE);
			}
		}

	}

	/**
	 * Records uid in the stored list if absent, e.g. "10023;" plus 10045 gives "10023;10045;",
	 * then restricts it; the list is written back even when unchanged.
	 */
	public synchronized void uidBackgroundBatterySave(Context context, int uid) {

		String netKey = PolicySettings.inst().getString(mContext, NET_POLICY_KEY, "");

		String[] netRejectUids = StringUtils.split(netKey, ";");

		boolean uidExist = false;

		for (int i = 0; netRejectUids != null && i < netRejectUids.length; i++) {
			if (Integer.valueOf(netRejectUids[i]) == uid) {
				uidExist = true;
				break;
			}
		}

		if (!uidExist) {
			netKey += uid;
			netKey += ";";
		}

		PolicySettings.inst().putString(mContext, NET_POLICY_KEY, netKey);

		if (SystemTool.getAndroidVersion() < 23) {
			setUidPolicy(uid, POLICY_ALLOW_BACKGROUND_BATTERY_SAVE);
		} else {
			// From API 23 app standby is used instead. It applies to every package sharing the
			// uid, and only while this app holds CHANGE_APP_IDLE_STATE.
			String[] packages = mContext.getPackageManager().getPackagesForUid(uid);
			for (int i = 0; packages != null && i < packages.length; i++) {
				if (context.getPackageManager().checkPermission("android.permission.CHANGE_APP_IDLE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
					DumpAppStandby.setAppStandbyMode(context, packages[i], true);
				}
			}
		}
	}

	// **********Reflect methods*************
	private void setUidPolicy(int uid, int policy) {
		try {
			setUidPolicy.invoke(mObj, uid, policy);
		} catch (Exception e) {
			ThrowReport.report(e);
		}
	}

	/**
	 * Returns the platform policy for uid, or -1 when reflection failed or the call threw.
	 */
	public int getUidPolicy(int uid) {
		try {
			return (int) getUidPolicy.invoke(mObj, uid);
		} catch (Exception e) {
			ThrowReport.report(e);
		}
		return -1;
	}

}
