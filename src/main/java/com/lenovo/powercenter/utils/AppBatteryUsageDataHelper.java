/*
 * Collects per-UID battery usage from BatteryStatsManager and reports it through logs and, when a
 * stored timestamp allows, through a JSON summary passed to AvatarManagerCmp.
 * startLoadBatteryUsageInfo must run first. It fetches a fresh BatteryUsageStats snapshot,
 * including battery history, into mBatteryUsageStats, and it rebuilds mInstalledApps, the
 * UID-to-package map that getPackageNameByUid reads. dumpAppBatteryUsageInfo then sorts the
 * consumers by consumed power, highest first, and logs each one in a short or a detailed
 * per-component form. On the upload path it also sends the top 15. Two system properties control
 * optional output, and a shared-preferences timestamp throttles uploads to the upload interval.
 */
package com.lenovo.powercenter.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryConsumer;
import android.os.BatteryStatsManager;
import android.os.BatteryUsageStats;
import android.os.BatteryUsageStatsQuery;
import android.os.SystemProperties;
import android.os.UidBatteryConsumer;
import android.text.TextUtils;

import com.lenovo.performance.autorun.utils.AutoRunLog;
import com.lenovo.policycenter.service.component.AvatarManagerCmp;
import com.lenovo.powercenter.powersavewithcpu.BatteryStatusUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBatteryUsageDataHelper {
	private static final String TAG = "AppBatteryUsageDataHelper";
	/**
	 * Fixed UIDs that getPackageNameByUid labels as system, radio and shell before it consults
	 * mInstalledApps.
	 */
	private static final int SYSTEM_UID = 1000;
	private static final int PHONE_UID = 1001;
	private static final int SHELL_UID = 2000;
	private BatteryStatsManager mBatteryStatsManager;
	/**
	 * Null until the first startLoadBatteryUsageInfo call and replaced on each later call, so
	 * dumpAppBatteryUsageInfo depends on that call having run.
	 */
	private BatteryUsageStats mBatteryUsageStats;
	/**
	 * Keyed by application UID; when several packages share a UID, only the last one put is kept.
	 */
	private Map<Integer, PackageInfo> mInstalledApps;
	private Context mContext;
    private static final long BATTERY_INFO_CHECK_INTERVAL = 6 * 3600 * 1000; // 6 hours.
    /**
     * 6 * 3600 * 1000 = 21,600,000 ms, which fits in int arithmetic; it is compared against the
     * time stored under BATTERY_USAGE_UPLOAD_TIME_KEY.
     */
    private static final long BATTERY_INFO_UPLOAD_INTERVAL = 6 * 3600 * 1000; // 6 hours.
    private static final String BATTERY_USAGE_UPLOAD_TIME_KEY = "latest_upload_battery_usage_time";
    
	public AppBatteryUsageDataHelper(Context context) {
		mInstalledApps = new HashMap<>();
	    mContext = context;
		mBatteryStatsManager = context.getApplicationContext().getSystemService(BatteryStatsManager.class);
	}

	public void startLoadBatteryUsageInfo() {
		LogUtil.d(TAG, "enter into startLoadBatteryUsageInfo");
		long mTimeStart = System.currentTimeMillis();
		BatteryUsageStatsQuery.Builder builder = new BatteryUsageStatsQuery.Builder();
		builder.includeBatteryHistory();
		// The new snapshot is assigned before the old one is closed, so the field never refers to
		// a closed object; a failed close is only logged.
		BatteryUsageStats previousStats = mBatteryUsageStats;
		mBatteryUsageStats = mBatteryStatsManager.getBatteryUsageStats(builder.build());
		if (previousStats != null) {
			try {
				previousStats.close();
			} catch (IOException e) {
				LogUtil.w(TAG, "close previous BatteryUsageStats failed: " + e);
			}
		}
		long mTimeEnd = System.currentTimeMillis() - mTimeStart;
		LogUtil.d(TAG, "leave startLoadBatteryUsageInfo Time used: " + mTimeEnd + "ms");
		// The package map is rebuilt after every stats load, so that UIDs in the new snapshot can
		// be named by getPackageNameByUid.
		initInstallAppInfo();
	}

	/**
	 * Resolves a label for a UID in order: the three fixed UIDs, then the installed-package map,
	 * otherwise a synthetic name. For example, an unmapped UID 10123 becomes "Uid_10123", so the
	 * result is never null or empty.
	 */
	public String getPackageNameByUid(int uid) {
		if (uid == SYSTEM_UID) {
			return "system";
		}
		if (uid == PHONE_UID) {
			return "radio";
		}
		if (uid == SHELL_UID) {
			return "shell";
		}
		if (mInstalledApps.get(uid) != null) {
			return mInstalledApps.get(uid).packageName;
		}
		return ("Uid_" + uid);
	}

	/**
	 * Logs every consumer from the snapshot; needUpload selects the short log form and allows the
	 * throttled upload. A null or empty consumer list returns before any logging or upload.
	 */
	public void dumpAppBatteryUsageInfo(boolean needUpload) {
		List<UidBatteryConsumer> usageList = mBatteryUsageStats.getUidBatteryConsumers();
		if (usageList == null || usageList.size() <= 0) {
			LogUtil.w(TAG, "dumpAppBatterUsageInfo empty Battery usage info!");
			return;
		}
		Collections.sort(usageList, new UidBatteryConsumerComparator());
		LogUtil.d(TAG, "Battery Usage Summary, Total Number " + usageList.size());
		LogUtil.d(TAG, "Dump detail info:");
		for (UidBatteryConsumer mUidBatteryConsumer : usageList) {
			 if (needUpload) {
	            directDumpUidBatteryConsumer(mUidBatteryConsumer);
			 } else {
				dumpUidBatteryConsumer(mUidBatteryConsumer);
			 }
		}
		// The upload check runs only when needUpload is true, because of short-circuiting, so a
		// logging-only call never advances the stored upload time.
		if (needUpload && checkNeedUploadBatteryUsageInfo()) {
			List<UidBatteryConsumer> uploadList;
			// The list is sorted descending, so the first 15 entries are the highest consumers;
			// for example, 40 consumers yield indices 0 to 14.
			if (usageList.size() > 15) {
				uploadList= usageList.subList(0, 15);
			} else {
				uploadList = usageList;
			}
			uploadAvatarPowerUsageInfo(uploadList);
		}
	}

	/**
	 * Builds {"battery":{"battery_left":level},"app_power_usage":[{package, consume_power,
	 * running_foreground, running_background}, ...]} and hands the string to
	 * reportPowerUsageSummary. If a JSONException interrupts building, whatever was added so far
	 * is still sent.
	 */
	private void uploadAvatarPowerUsageInfo(List<UidBatteryConsumer> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		JSONObject uploadContent = new JSONObject();
        JSONArray appUsageArray = new JSONArray();
		int i = 0;
		try {
			for (i = 0; i < list.size(); i++) {
				JSONObject mJSONObject = new JSONObject();
				String packageName = getPackageNameByUid(list.get(i).getUid());
				if (TextUtils.isEmpty(packageName)) {
					packageName = "UID_" + list.get(i).getUid();
				}
				mJSONObject.put("package", packageName);
				mJSONObject.put("consume_power", list.get(i).getConsumedPower());
				mJSONObject.put("running_foreground", list.get(i).getTimeInStateMs(0));
				mJSONObject.put("running_background", list.get(i).getTimeInStateMs(1));
				appUsageArray.put(mJSONObject);
			}
			// The battery level is read once per upload, after all per-app entries have been
			// built.
			int currenLevel = BatteryStatusUtil.getCurrentBatteryLevel(mContext);
			JSONObject battryLeft = new JSONObject();
			battryLeft.put("battery_left", currenLevel);
			uploadContent.put("battery", battryLeft);
			uploadContent.put("app_power_usage", appUsageArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d(TAG, "uploadAvatarPowerUsageInfo uploadContent: " + uploadContent.toString());
		AvatarManagerCmp.reportPowerUsageSummary(uploadContent.toString());

	}

	private void initInstallAppInfo() {
		LogUtil.d(TAG, "enter into initInstallAppInfo");
		long mTimeStart = System.currentTimeMillis();
		List<PackageInfo> installList = mContext.getPackageManager().getInstalledPackagesAsUser(0, 0);
		LogUtil.d(TAG, "getInstalledPackages " + installList.size());
		// Also include the packages installed for user 999.
		List<PackageInfo> holdInstallList =  mContext.getPackageManager().getInstalledPackagesAsUser(0, 999);
		if (holdInstallList != null && holdInstallList.size() > 0) {
			LogUtil.d(TAG, "getInstalledPackages of Z " + holdInstallList.size());
			installList.addAll(holdInstallList);
		}
		// Cleared just before refilling, so UIDs of removed packages do not survive a reload. User
		// 999 packages follow the user 0 packages in the list, so on a UID collision the later
		// entry wins.
		mInstalledApps.clear();
		for (PackageInfo packageInfo : installList) {
			mInstalledApps.put(packageInfo.applicationInfo.uid, packageInfo);
		}
		long mTimeEnd = System.currentTimeMillis() - mTimeStart;
		LogUtil.d(TAG, "leave initInstallAppInfo Time used: " + mTimeEnd+ "ms");
	}

	/**
	 * Looks the package up by name. Returns false when the package is missing, its PackageInfo is
	 * null, or any exception is thrown; otherwise the result comes from the flag check.
	 */
	public boolean isSystemApp(String pkgName) {
		PackageManager lPackageManager = mContext.getPackageManager();
		try {
			PackageInfo packageInfo = lPackageManager.getPackageInfo(pkgName, 0);
			if (packageInfo == null) {
				AutoRunLog.e(TAG, "PackageInfo for " + pkgName + " is null.");
				return false;
			}
			return isSystemApp(packageInfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
			AutoRunLog.e(TAG, pkgName + " not exist.");
		} catch (Exception e) {
			AutoRunLog.e(TAG, "getPackageInfo failed.", e);
		}
		return false;
	}

	private boolean isSystemApp(ApplicationInfo applicationInfo) {
		// True if either FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP is set, so an updated preinstalled
		// app still counts as system; a null ApplicationInfo gives false.
		return applicationInfo != null ? (ApplicationInfo.FLAG_SYSTEM & applicationInfo.flags) != 0 || (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP & applicationInfo.flags) != 0 ? true : false : false;
	}

    /**
     * Short log form used on the upload path. It skips consumers at or below 0.1 (logged as mAh)
     * and labels each UID by its highest-drain package, falling back to "UID_<uid>" rather than
     * skipping the consumer.
     */
    public void directDumpUidBatteryConsumer(UidBatteryConsumer mUidBatteryConsumer) {
        if (mUidBatteryConsumer.getConsumedPower() <= 0.1) {
            LogUtil.d(TAG,"directDumpUidBatteryConsumer ignore for no power usage UID = "
                            + mUidBatteryConsumer.getUid());
            return;
        }
        String packageName = mUidBatteryConsumer.getPackageWithHighestDrain();
        if (TextUtils.isEmpty(packageName)) {
        	packageName = "UID_" + mUidBatteryConsumer.getUid();
        }
        LogUtil.w(TAG,"App Battery Usage Info: UID = "  + mUidBatteryConsumer.getUid() + " Package = "
                        + packageName  + " used " + mUidBatteryConsumer.getConsumedPower() + " in mAh");
    }
    
	/**
	 * Detailed form. It skips consumers at or below 0.1, those with no highest-drain package, and
	 * system apps unless the system-app property is true. Here the Package field comes from
	 * getPackageNameByUid, not from the highest-drain package.
	 */
	public void dumpUidBatteryConsumer(UidBatteryConsumer mUidBatteryConsumer) {
		if (mUidBatteryConsumer.getConsumedPower() <= 0.1) {
			LogUtil.d(TAG,"dumpUidBatteryConsumer ignore for no power usage UID = "
							+ mUidBatteryConsumer.getUid());
			return;
		}
		String packageName = mUidBatteryConsumer.getPackageWithHighestDrain();
		if (TextUtils.isEmpty(packageName)) {
			LogUtil.d(TAG,"dumpUidBatteryConsumer ignore for empty packageName = " + mUidBatteryConsumer.getUid());
			return;
		}
		// Because of short-circuiting, the property is read only for system apps, once per
		// consumer.
		boolean isSystem = isSystemApp(packageName);
		if (isSystem && !checkDumpBatteryWithSystemFlag()) {
			LogUtil.d(TAG,"dumpUidBatteryConsumer ignore for System App UID = " + mUidBatteryConsumer.getUid() 
			      + " Package = " + packageName);
			return;
		}

		String uidInfo = "Uid," + mUidBatteryConsumer.getUid() + ";Package,"
				+ getPackageNameByUid(mUidBatteryConsumer.getUid());
		String powerInfo = "ConsumedPower," + mUidBatteryConsumer.getConsumedPower();
		String foregroundInfo = "ForegroundTime," + mUidBatteryConsumer.getTimeInStateMs(0);
		String backgroundInfo = "BackgroundTime," + mUidBatteryConsumer.getTimeInStateMs(1);
		 
		// Component IDs 0 through 16 are each written as the library's name for that ID, a comma,
		// and this UID's consumed power for it.
		String mNormalPowerString = BatteryConsumer.powerComponentIdToString(0)
				+ "," + mUidBatteryConsumer.getConsumedPower(0);
		String mScreenPowerString = BatteryConsumer.powerComponentIdToString(1)
				+ "," + mUidBatteryConsumer.getConsumedPower(1);
		String mProcessorPowerString = BatteryConsumer.powerComponentIdToString(2)
				+ "," + mUidBatteryConsumer.getConsumedPower(2);
		String mCameraPowerString = BatteryConsumer.powerComponentIdToString(3)
				+ "," + mUidBatteryConsumer.getConsumedPower(3);
		String mFlashlightPowerString = BatteryConsumer.powerComponentIdToString(4)
				+ "," + mUidBatteryConsumer.getConsumedPower(4);
		String mAudioPowerString = BatteryConsumer.powerComponentIdToString(5)
				+ "," + mUidBatteryConsumer.getConsumedPower(5);
		String mVideoPowerString = BatteryConsumer.powerComponentIdToString(6)
				+ "," + mUidBatteryConsumer.getConsumedPower(6);
		String mGnssPowerString = BatteryConsumer.powerComponentIdToString(7)
				+ "," + mUidBatteryConsumer.getConsumedPower(7);
		String mCpuPowerString = BatteryConsumer.powerComponentIdToString(8)
				+ "," + mUidBatteryConsumer.getConsumedPower(8);
		String mBluetoothPowerString = BatteryConsumer.powerComponentIdToString(9)
				+ "," + mUidBatteryConsumer.getConsumedPower(9);
		String mWifiPowerString = BatteryConsumer.powerComponentIdToString(10)
				+ "," + mUidBatteryConsumer.getConsumedPower(10);
		String mCellularPowerString = BatteryConsumer.powerComponentIdToString(11)
				+ "," + mUidBatteryConsumer.getConsumedPower(11);
		String mSensorPowerString = BatteryConsumer.powerComponentIdToString(12)
				+ "," + mUidBatteryConsumer.getConsumedPower(12);
		String mGpsPowerString = BatteryConsumer.powerComponentIdToString(13)
				+ "," + mUidBatteryConsumer.getConsumedPower(13);
		String mWakeLockPowerString = BatteryConsumer.powerComponentIdToString(14)
				+ "," + mUidBatteryConsumer.getConsumedPower(14);
		String mMemoryPowerString = BatteryConsumer.powerComponentIdToString(15)
				+ "," + mUidBatteryConsumer.getConsumedPower(15);
		String mPhoneEnergyString = BatteryConsumer.powerComponentIdToString(16)
				+ "," + mUidBatteryConsumer.getConsumedPower(16);
		
		// Fields are joined with semicolons, each as name,value, e.g.
		// "Uid,10123;Package,<name>;ConsumedPower,12.5;ForegroundTime,...;BackgroundTime,..."
		// followed by the 17 component pairs.
		String tempString = uidInfo 
						+ ";" + powerInfo 
						+ ";" + foregroundInfo 
						+ ";" + backgroundInfo
						+ ";" + mNormalPowerString
						+ ";" + mScreenPowerString
						+ ";" + mProcessorPowerString
						+ ";" + mCameraPowerString
						+ ";" + mFlashlightPowerString
						+ ";" + mAudioPowerString
						+ ";" + mVideoPowerString
						+ ";" + mGnssPowerString
						+ ";" + mCpuPowerString
						+ ";" + mBluetoothPowerString
						+ ";" + mWifiPowerString
						+ ";" + mCellularPowerString
						+ ";" + mSensorPowerString
						+ ";" + mGpsPowerString
						+ ";" + mWakeLockPowerString
						+ ";" + mMemoryPowerString
						+ ";" + mPhoneEnergyString;

		LogUtil.w(TAG,"UidBatteryConsumerDump " + tempString);
	}

	/**
	 * Orders by consumed power, descending. compare(5.0, 2.0) returns -1, so 5.0 comes first;
	 * equal powers return 0, and Collections.sort, being stable, keeps their existing order.
	 */
	class UidBatteryConsumerComparator implements Comparator<UidBatteryConsumer> {
		public int compare(UidBatteryConsumer c0, UidBatteryConsumer c1) {
			double consumerPower0 = c0.getConsumedPower();
			double consumerPower1 = c1.getConsumedPower();
			if (consumerPower0 == consumerPower1) {
				return 0;
			}
			return consumerPower1 > consumerPower0 ? 1 : -1;
		}
	}

	/**
	 * Reads a persistent debug property that defaults to false; any exception while reading is
	 * swallowed and yields false.
	 */
	public static boolean checkNeedDumpBatteryFlag() {
		boolean needCheckDumpBattery = false;
		try {
			needCheckDumpBattery = SystemProperties.getBoolean("persist.debug.lenovo_app_dump_battery",false);
			LogUtil.d(TAG, "in checkNeedDumpBatteryFlag needCheckDumpBattery = "
							+ needCheckDumpBattery);
		} catch (Exception e) {
		}
		return needCheckDumpBattery;
	}
	
	/**
	 * Same pattern for the property that lets dumpUidBatteryConsumer include system apps.
	 */
	public static boolean checkDumpBatteryWithSystemFlag() {
		boolean needDumpBatteryWithSystemApp = false;
		try {
			needDumpBatteryWithSystemApp = SystemProperties.getBoolean(
				"persist.debug.dump_battery_with_system_app",false);
			LogUtil.d(TAG,
					"in checkDumpBatteryWithSystemFlag needDumpBatteryWithSystemApp = "
							+ needDumpBatteryWithSystemApp);
		} catch (Exception e) {
		}
		return needDumpBatteryWithSystemApp;
	}
	
	/**
	 * A true result immediately stores the current time, so each true answer starts a new interval
	 * and the caller is expected to upload. With no stored value, the default 0 makes the first
	 * check succeed.
	 */
	private boolean checkNeedUploadBatteryUsageInfo() {
		long time = SafeCenterSharedPrefs.getLongValue(mContext, BATTERY_USAGE_UPLOAD_TIME_KEY, 0);
        if (System.currentTimeMillis() - time >= BATTERY_INFO_UPLOAD_INTERVAL) {
        	SafeCenterSharedPrefs.putLongValue(mContext, BATTERY_USAGE_UPLOAD_TIME_KEY,
        			System.currentTimeMillis());
            return true;
        }
        return false;
	}
   
}
