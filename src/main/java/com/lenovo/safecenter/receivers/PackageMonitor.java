/*
 * On a fresh install, works out whether the package is a system app, inserts a usage-stats row for
 * it and reports it to ManagedAppList; on an uninstall, deletes that row and reports the removal.
 * Both paths take the package name from the broadcast's data string. A private scan helper loads
 * an ad-scan engine by reflection, runs it on an APK path and broadcasts one or two result actions
 * chosen by the returned type code.
 */
package com.lenovo.safecenter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lenovo.safecenter.utils.AppUsageStats;
import com.lenovo.safecenter.utils.UsageStatsUtils;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Keeps the usage-stats table and the managed-app list in step with installs and removals. Updates
 * carry EXTRA_REPLACING and are skipped, so existing rows remain.
 */
public class PackageMonitor extends BroadcastReceiver {

	/**
	 * Broadcast actions sent by sendScanResultSms for ad and notification findings.
	 */
	private final String ADBLCOK_SMS_ACTION = "com.lenovo.safecenter.intent.action.HAS_AD";
	private final String NOTIFICATION_SMS_ACTION = "com.lenovo.safecenter.intent.action.HAS_NOTIFICATION";
	private final String TAG = "PackageMonitor";

	/**
	 * Counts both preinstalled and updated preinstalled apps as system apps; a null info gives
	 * false.
	 */
	public boolean isSystemApp(ApplicationInfo info)
    {
        return (info != null && (info.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP | ApplicationInfo.FLAG_SYSTEM)) != 0);
    }
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		//判断应用使用统计数据库中是否有该程序，有则忽略，没有则插入
    	String action = intent.getAction();
    	if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
    		String data = intent.getDataString();
    		if (data != null) {
    			// Package broadcast data has the form package:<name>, so package:com.example.app
    			// yields com.example.app; a string without a colon would throw here.
    			String pkg = data.split(":")[1];
    			if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
										
					boolean isSystemApp = false;
					try {
						PackageManager pm = context.getPackageManager();
	            		if (pm != null) {
							// Any lookup failure, such as a package that is already gone, leaves
							// isSystemApp false and the row is still inserted.
							ApplicationInfo appInfo = pm.getApplicationInfo(pkg, PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
							isSystemApp = isSystemApp(appInfo);
						}
					} catch (Exception e) {
						
					}
					
					// Both time arguments get the current time.
					AppUsageStats pkgUsageStats = new AppUsageStats(pkg, 0, System.currentTimeMillis(), isSystemApp, System.currentTimeMillis(), "0");	
					UsageStatsUtils.insertPkgUsageStats(context, pkgUsageStats);
					ManagedAppList.appInstalled(context, pkg);
                
    			}
    		}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			String data = intent.getDataString();
			if (data != null) {
				String pkg = data.split(":")[1];
				if (pkg != null &&
						!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					UsageStatsUtils.deletePkgUsageStats(context, pkg);
					ManagedAppList.appRemoved(pkg);
				}
			}
		}

	}

	/**
	 * Sends an implicit broadcast carrying the package name and ad name as extras; the ad name is
	 * null for notification findings.
	 */
	private void sendScanResultSms(Context context, String action, String pkgName, String AdName) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("pkgName", pkgName);
		intent.putExtra("adPlantName", AdName);
		context.sendBroadcast(intent);
	}

	/**
	 * A null context or an empty name or path is rejected with IllegalArgumentException before the
	 * engine is touched; every later failure, including a missing engine class, is only logged.
	 */
	private void scan(Context context, String packageName, String sourceDir) {
		if (context == null ||
				TextUtils.isEmpty(sourceDir) ||
				TextUtils.isEmpty(packageName)) {
			throw new IllegalArgumentException();
		}

		try {
			Class<?> adBlockScannerClazz = Class.forName("com.lenovo.safe.adscanengine.AdBlockScanner");
			// getInstance is static, so it is invoked with a null receiver; the ScanResult object
			// is filled in by scan and read back through its mType and mAdName fields.
			Object adBlockScanner = adBlockScannerClazz.getMethod("getInstance", Context.class).invoke(null, context);
			Class<?> scanResultClazz = Class.forName("com.lenovo.safe.adscanengine.ScanResult");
			Object scanResult = scanResultClazz.newInstance();

			Method method = adBlockScannerClazz.getMethod("scan", String.class,scanResult.getClass());
			method.invoke(adBlockScanner, sourceDir, scanResult);
			Field TypeField = scanResultClazz.getDeclaredField("mType");
			int TypeFieldInt = TypeField.getInt(scanResult);
			Field AdNameField = scanResultClazz.getDeclaredField("mAdName");
			String AdNameFieldString = (String)AdNameField.get(scanResult);
			LogUtil.d(TAG, "resultType = " + TypeFieldInt + " AdNameFieldString = " + AdNameFieldString +
			"pkgName=" + packageName);

			// 7: has ad, 107: has ad and notification
			if (TypeFieldInt == 7 ||
					TypeFieldInt == 107) {

				// A type of 107 passes both checks, so it sends the ad broadcast here and the
				// notification broadcast below.
				sendScanResultSms(context, ADBLCOK_SMS_ACTION, packageName, AdNameFieldString);

			}

			// 100: has notification, 107: has ad and notification
			if (TypeFieldInt == 100 ||
					TypeFieldInt == 107) {

				sendScanResultSms(context, NOTIFICATION_SMS_ACTION, packageName, null);

			}

		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

		

}
