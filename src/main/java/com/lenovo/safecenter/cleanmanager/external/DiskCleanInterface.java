/*
 * Static entry points for the cleaner. init either resets the clean flags and starts CleanService,
 * or creates the engine and records a launch time once. The storage methods combine the internal
 * data partition with the first external volume, leaving out a lone fuse-backed path. Other
 * methods wrap preferences for the auto-clean switch and read-and-clear counters, and total the
 * duplicate-photo and fixed-package junk scans. isClickDeepClean is an in-process static flag;
 * setIsStartDeepClean also stores a persisted copy.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.lenovo.safecenter.cleanmanager.controller.AppJunkScanCacheManager;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.filewatcher.DupulucationPhotoManager;
import com.lenovo.safecenter.cleanmanager.services.CleanEngineManager;
import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiskCleanInterface {
	private static final String TAG = "DiskCleanInterface";
	/**
	 * Lives only in memory for this process, so it starts false again in each new process.
	 */
	private static boolean isClickDeepClean = false;
	public static final int TYPE_PHONE_TOTAL = 0;
	public static final int TYPE_PHONE_AVAILABLE = 1;
	public static final int TYPE_PHONE_USED = 2;
	/**
	 * The SD selectors reuse the phone values 0, 1 and 2; each set is read only by its own getter.
	 */
	public static final int TYPE_SD_TOTAL = 0;
	public static final int TYPE_SD_AVAILABLE = 1;
	public static final int TYPE_SD_USED = 2;
	public static final String IS_FINISH_SET_TIME = "is_finish_set_time";
	public static boolean isClickDeepClean() {
		return isClickDeepClean;
	}

	public static void setClickDeepClean(boolean click) {
		isClickDeepClean = click;
	}

	/**
	 * Initialize cleaner engine
	 * 
	 * @param context
	 * @param isService
	 *            true resets the clean flags and starts the clean service,
	 *            false initializes the engine and the launch time
	 */
	public static void init(Context context, boolean isService) {
		if (isService) {
			// reset clean state flags
			LenovoSharePrefsUtils.putBoolean(context, "is_deep_clean_doing", false);
			LenovoSharePrefsUtils.putBoolean(context, "is_clean_doing", false);

			// start clean service;
			Intent intent = new Intent();
			// Setting the package keeps the start intent inside this app.
			intent.setPackage(context.getPackageName());
			intent.setClass(context, CleanService.class);
			context.startService(intent);
		} else {
			// initialize clean engine
			CleanEngineManager.getInstance(context);

			// Runs only while the stored launch time is still 0.
			if(!IsSetLaunchTime(context))
			{
				LogUtil.d(TAG, "DiskCleanInterface init");
                String cur_date=CleanDateUtil.getDateString(CleanDateUtil.STR_DATE);
                int i=CleanDateUtil.compare_date(cur_date, "20181015");
                LogUtil.d(TAG, "i="+i);
				LogUtil.d(TAG, "DiskCleanInterface init");
                // The launch time is written only when compare_date returns 1. Otherwise nothing
                // is stored, and the next init checks again.
                if(i==1)
				{
					LaunchTime.setFmSafeLaunchTime(context);
                                       int dt = 20;//wait 20s at most
                                       // Blocks the calling thread for up to 20 one-second sleeps
                                       // until the shared prefs report ready. An interrupt is
                                       // printed and the wait continues.
                                       while(!SafeCenterSharedPrefs.PreferenceReady(context) && dt-- > 0) {
                                            try{
                                                Thread.sleep(1000);
                                            }catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
					LogUtil.d(TAG, "SafeCenterSharedPrefs.PreferenceReady(context)="+SafeCenterSharedPrefs.PreferenceReady(context));
					// The finish flag is written whether or not the prefs became ready within the
					// wait.
					LenovoSharePrefsUtils.putBoolean(context,IS_FINISH_SET_TIME,true,false);
				}

			}
		}
	}

	public static Boolean IsSetLaunchTime(Context context)
	{
		// A stored value of 0 means the launch time was never set.
		long l= LaunchTime.getFmSafeLaunchTime(context);
		if(l!=0)
			return true;
		return false;
	}



	/**
	 * @param context
	 * @return percent of used storage of phone and sd card together
	 */
	public static int getStoragePercent(Context context) {
		long phone_used = 0;
		long sd_used = 0;
		long sd_available = 0;
		ArrayList<File> list;
		list = NewDeviceDisk.getRealExpath(context);
		phone_used = getPhoneStorage(TYPE_PHONE_USED, context);
		long phone_available = getPhoneStorage(TYPE_PHONE_AVAILABLE,
				context);
		// External space counts only when the list is non-empty and is not just the fuse path.
		// With fuse, that path is removed first, so index 0 is the first other volume.
		if ((!(list.size() == 0))
				&& (!(list.size() == 1 && NewDeviceDisk.isFuse(context).fuse() && list
						.get(0).equals(
								new File(NewDeviceDisk.isFuse(context)
										.getPath()))))) {
			if (NewDeviceDisk.isFuse(context).fuse())
				list.remove(new File(NewDeviceDisk.isFuse(context).getPath()));
			sd_used = getSDStorage(TYPE_SD_USED, list.get(0));
			sd_available = getSDStorage(TYPE_SD_AVAILABLE, list.get(0));
		}
		// Integer percent, truncated. For example, phone used 20, available 12, SD used 6,
		// available 2 gives 26 * 100 / 40 = 65. If all four are 0, the long division throws
		// ArithmeticException.
		int per = (int) ((phone_used + sd_used) * 100l / (phone_used
				+ phone_available + sd_used + sd_available));
		return per;
	}
	
	/**
	 * 获取手机+SD存储空间总量
	 * @param context
	 * @return
	 */
	public static long getStorageTotal(Context context) {
		long phone_used = 0;
		long sd_used = 0;
		long sd_available = 0;
		ArrayList<File> list;
		// Uses the same volume selection as getStoragePercent.
		list = NewDeviceDisk.getRealExpath(context);
		phone_used = getPhoneStorage(TYPE_PHONE_USED, context);
		long phone_available = getPhoneStorage(TYPE_PHONE_AVAILABLE,
				context);
		if ((!(list.size() == 0))
				&& (!(list.size() == 1 && NewDeviceDisk.isFuse(context).fuse() && list
						.get(0).equals(
								new File(NewDeviceDisk.isFuse(context)
										.getPath()))))) {
			if (NewDeviceDisk.isFuse(context).fuse())
				list.remove(new File(NewDeviceDisk.isFuse(context).getPath()));
			sd_used = getSDStorage(TYPE_SD_USED, list.get(0));
			sd_available = getSDStorage(TYPE_SD_AVAILABLE, list.get(0));
		}
		// Total is built as used plus available, not from the TOTAL selectors.
		return (phone_used + phone_available + sd_used + sd_available);
	}
	
	/**
	 * 获取手机+SD存储空间已使用
	 * @param context
	 * @return
	 */
	public static long getStorageUsed(Context context) {
		long phone_used = 0;
		long sd_used = 0;
		ArrayList<File> list;
		// Uses the same volume selection, but only the used amounts are read.
		list = NewDeviceDisk.getRealExpath(context);
		phone_used = getPhoneStorage(TYPE_PHONE_USED, context);
		if ((!(list.size() == 0))
				&& (!(list.size() == 1 && NewDeviceDisk.isFuse(context).fuse() && list
						.get(0).equals(
								new File(NewDeviceDisk.isFuse(context)
										.getPath()))))) {
			if (NewDeviceDisk.isFuse(context).fuse())
				list.remove(new File(NewDeviceDisk.isFuse(context).getPath()));
			sd_used = getSDStorage(TYPE_SD_USED, list.get(0));
		}
		return (phone_used + sd_used) ;
	}

	public static long getPhoneStorage(int type, Context context) {
		switch (type) {
		case TYPE_PHONE_TOTAL:
			return NewDeviceDisk.getTotalDataStorageSize(context);
		case TYPE_PHONE_USED:
			return NewDeviceDisk.getUsedDataStorageSize(context);
		case TYPE_PHONE_AVAILABLE:
			return NewDeviceDisk.getAvailableDataStorageSize(context);
		}
		// Any other type value returns 0.
		return 0;
	}

	public static long getSDStorage(int type, File file) {
		// This checks the primary external storage state, so when it is not mounted every type
		// returns 0 for any file passed in.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			switch (type) {
			case TYPE_SD_TOTAL:
				return NewDeviceDisk.getTotalSdcardSize(file);
			case TYPE_SD_USED:
				// Used is total minus available.
				return NewDeviceDisk.getTotalSdcardSize(file)
						- NewDeviceDisk.getAvailableSdcardSize(file);
			case TYPE_SD_AVAILABLE:
				return NewDeviceDisk.getAvailableSdcardSize(file);
			}
		}
		return 0;
	}

	/***
	 * when start deep clean first,set true
	 * 
	 * @param context
	 * @param isStart
	 */
	public static void setIsStartDeepClean(Context context, boolean isStart) {
		// Keeps the in-memory flag and the persisted preference in step.
		setClickDeepClean(isStart);
		DisPreferenceFile.putIsStartDeepClean(context, isStart);
	}

	/***
	 * set switch of auto clean
	 * 
	 * @param context
	 * @param isOn
	 */
	public final static void isStartAutoClean(Context context, boolean isOn) {
		LenovoSharePrefsUtils.putBoolean(context,
				"clean_auto_clean_switch", isOn);
	}

	/**
	 * get switch of auto clean, on by default
	 * 
	 * @param context
	 * @return
	 */
	public final static boolean getIsStartAutoClean(Context context) {
		// Returns true when the key was never written.
		return LenovoSharePrefsUtils.getBoolean(context,
				"clean_auto_clean_switch", true);
	}

	/**
	 * if opened sensitive behavior
	 * 
	 * @param context
	 * @return
	 */
	public final static boolean isOpenedSensitiveBehavior(Context context) {
		return LenovoSharePrefsUtils.getBoolean(context,
				"sensitive_behavior_switch", true);
	}

	/**
	 * 最近一次自动清理的体积,clear为true时读取后清零
	 * 
	 * @param context
	 * @return
	 */
	public static long autoCleanSize(Context context, boolean clear) {
		if (clear) {
			// The read and the reset are separate calls, so a second call with clear set returns
			// 0.
			long ss = LenovoSharePrefsUtils.getLong(context,
					"last_auto_clean_size", 0);
			LenovoSharePrefsUtils.putLong(context,
					"last_auto_clean_size", 0);
			return ss;

		}
		return LenovoSharePrefsUtils.getLong(context,
				"last_auto_clean_size", 0);
	}

	/**
	 * 最近一次自动清理的次数记录,clear为true时读取后清零
	 * 
	 * @param context
	 * @return
	 */
	public static long autoCleanTimes(Context context, boolean clear) {
		if (clear) {
			// The same read-then-reset pattern as autoCleanSize, on a separate key.
			long t = LenovoSharePrefsUtils.getLong(context,
					"last_auto_clean_times", 0);
			LenovoSharePrefsUtils.putLong(context,
					"last_auto_clean_times", 0);
			return t;

		}
		return LenovoSharePrefsUtils.getLong(context,
				"last_auto_clean_times", 0);
	}

	/**
	 * Static synchronized, so it shares the class lock with getWeChatJunkSize and the two scans
	 * never overlap. It walks date groups, then photo groups, then photos. Slot 0 sums file sizes
	 * and slot 1 counts photos; an empty scan gives {0, 0}.
	 */
	public synchronized static long[] getDupulicationPhotoSize(Context context,
			int fileType) {

		List<DupulicationPhotoDateGroup> listallGroups = DupulucationPhotoManager
				.getInstance().scanDupulicationImage(context, fileType, null);
		System.out.println("第三种：通过Map.entrySet遍历key和value");

		long[] returnNum = new long[2];
		returnNum[0] = 0;
		returnNum[1] = 0;
		for (DupulicationPhotoDateGroup dateGroup : listallGroups) {
			List<DupulicationPhotoGroup> photoGroupList = dateGroup
					.getPhotoGroupList();
			for (DupulicationPhotoGroup photoGroup : photoGroupList) {
				List<DupulicationPhotoInfo> photoGroupList2 = photoGroup
						.getPhotoGroupList();
				for (DupulicationPhotoInfo photoinfo : photoGroupList2) {
					returnNum[0] += photoinfo.getFileSize();
					returnNum[1] += 1;

				}
			}
		}
		return returnNum;

	}

	/**
	 * Scans the cache of the fixed package name. Slot 0 sums group sizes, while slot 1 counts
	 * groups, not individual files.
	 */
	public synchronized static long[] getWeChatJunkSize(Context context,
			int fileType) {

		List<AppJunkFileGroup> listallGroups = AppJunkScanCacheManager
				.getInstance().scanCache(context, fileType,
						"com.tencent.mm", null);
		System.out.println("第三种：通过Map.entrySet遍历key和value");

		long[] returnNum = new long[2];
		returnNum[0] = 0;
		returnNum[1] = 0;
		for (AppJunkFileGroup dateGroup : listallGroups) {
			returnNum[0] += dateGroup.getFileSize();
			returnNum[1] += 1;
		}

		return returnNum;
	}

}
