/*
 * Static helpers for an app-lock feature. A binder proxy to the security service is fetched on
 * demand by getZuiSecurityService and cached in mService; the protected-app wrappers use it and
 * turn a missing service or a RemoteException into a default result such as null, 0 or false.
 * Other helpers query PackageManager and UserManager for launcher, home and input-method packages,
 * and read system resources, settings and a slip-cover sysfs file. The moto display methods share
 * the "motodisplay" preferences: addMotoDisplay saves a package's lockscreen visibility before
 * forcing VISIBILITY_PRIVATE. recoverMotoDisplay writes the saved mode back, or VISIBILITY_PUBLIC
 * when nothing was saved.
 */
package com.syteza.safecenter.applock.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.IZuiSecurityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.ULockAppInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.UserInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PatternMatcher;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenderen.utils.R;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.zenderen.utils.ui.StatusBarUtil;
import com.syteza.safecenter.applock.beans.AppInfo;
import com.syteza.safecenter.applock.beans.NotificationBackend;
import com.syteza.safecenter.applock.datalayer.DataManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用工具类
 */
public final class Utils {
	/**
	 * Binder name looked up in getZuiSecurityService; the resulting proxy is cached in mService.
	 */
	private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";
	public static final String TAG = "APPLOCK::Utils";
	public static final String ACTION_SLIP_COVER = "zui.intent.action.SLIP_COVER";
	/**
	 * Name of a bool resource in the android package, looked up by isCameraLowPerformance.
	 */
	private static final String CONFIG_IS_CAMERA_LOW_PERF = "config_isCameraLowPerf";
	// 系统 integer 资源名：导航栏交互模式
	private static final String NAV_BAR_INTERACTION_MODE_RES_NAME = "config_navBarInteractionMode";
	/**
	 * Action that watchZUI4DTouchSettings listens for, filtered to data package:android.
	 */
	private static final String ACTION_OVERLAY_CHANGED = "android.intent.action.OVERLAY_CHANGED";

	// 不希望被加入列表的界面ComponentName（隐藏界面/透明界面）
	private static final String[] sInvisibleComponents = {
			"com.ss.android.article.news/com.ss.android.lockscreen_wrapper.NoViewLockScreenActivity",
			"com.ss.android.essay.joke/com.ss.android.message.sswo.SswoActivity",
			"com.tencent.news/com.tencent.news.push.alive.offactivity.HollowActivity",
			"com.lenovo.menu_assistant/com.lenovo.lasf.tts.CheckVoiceData",
			"com.ss.android.ugc.aweme/com.ss.android.message.sswo.SswoActivity",
			"com.Qunar/com.mqunar.qutui.KActivity",
			"com.tencent.android.qqdownloader/com.qq.AppService.StartApp" };

	// 运行中需要忽略watch的界面ComponentName
	private static final String[] sIgnoreComponents = {
			"com.lenovo.menu_assistant/com.lenovo.lasf.tts.CheckVoiceData",
			"com.lenovo.leos.appstore/.activities.BgStartupActivity",
			"com.lenovo.leos.appstore/com.lenovo.leos.appstore.activities.BgStartupActivity" };

	// 默认不是个性化桌面
	private static boolean isCurrentInHomeSetting = false;

	/**
	 * Shared proxy used by every service wrapper. It stays null while the binder lookup fails, and
	 * each wrapper retries the lookup on its next call while it is null.
	 */
	private static IZuiSecurityService mService;
	/**
	 * Created in the static block when the class loads, so the moto display methods always find it
	 * set.
	 */
	protected static NotificationBackend mBackend;

	/**
	 * 0 means the id isn't known yet, because getIdentifier returns 0 when no resource matches;
	 * isCameraLowPerformance retries the lookup while it stays 0.
	 */
	private static int isLowPerfId;
	/**
	 * Cached result of isCameraLowPerformance; it stays false if the resource can't be found or
	 * read.
	 */
	private static boolean isLowPerf;

	/**
	 * Path read by isSlipCoverOpen; filled by loadConfigs, which runs again whenever this is null
	 * or empty.
	 */
	private static String sysFile;
	/**
	 * Result of isSlipCoverOpen when the cover feature is off or the file can't be read.
	 */
	public static boolean COVER_IS_OPENED;
	private static String EMPTY_STRING;
	private static String CONFIG_SLIPCOVER_ENABLED;
	private static boolean slipCoverEnabled;
	private static String CONFIG_SLIPCOVER_SYSFILE;
	private static String CloudSyncActivity;
	private static final String OPEN_LID_ANIMTIP = "open_lid_animtip";

	/**
	 * Key under the applock_config preferences that holds one of the APPLOCK_RESTORE_DB_* values.
	 */
	private static final String APPLOCK_RESTORE_DB = "applock_restore_db";
	public static final int APPLOCK_RESTORE_DB_START = 0;
	public static final int APPLOCK_RESTORE_DB_SUCCESS = 1;
	private static final String APPLOCK_CONFIG = "applock_config";

	static {
		mBackend = new NotificationBackend();
		isLowPerfId = 0;
		isLowPerf = false;
		COVER_IS_OPENED = true;
		EMPTY_STRING = "";
		CONFIG_SLIPCOVER_ENABLED = "config_slipcover_enabled";
		CONFIG_SLIPCOVER_SYSFILE = "config_slipcover_sysfile";
		CloudSyncActivity = "com.syteza.cloudservice/com.lenovo.leos.cloud.sync.common.activity.v6.ExBackAllActivity";
	}

	/**
	 * 检查是否为隐藏activity窗体
	 *
	 * @return 是否在隐藏界面列表中
	 */
	public static boolean checkInvisibleActivity(String className) {
		// Exact, case-sensitive match on the whole package/class string. A null className returns
		// false, because equals is called on the list entry.
		for (int i = 0; i < sInvisibleComponents.length; ++i) {
			if (sInvisibleComponents[i].equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检查是否为需要在观察线程里面忽略activity窗体
	 *
	 * @return 是否在忽略的界面列表中
	 */
	public static boolean checkIgnoreActivity(String className) {
		// Same exact match as checkInvisibleActivity. No normalisation is done, so the list holds
		// both the short .Class form and the full form of one component.
		for (int i = 0; i < sIgnoreComponents.length; ++i) {
			if (sIgnoreComponents[i].equals(className)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 检查某些应用调用其他应用进行权限申请的时候导致锁屏切换错误，需要单独处理
	 * @param pkg
	 * @param className
	 * @return
	 */
	public static boolean checkNeedStartForResult(String pkg, String className) {
		// Returns false only when com.syteza.notes opens one of these three camera activities. Every
		// other pair returns true.
		if("com.syteza.notes".equals(pkg)) {
			if("com.syteza.camera/com.syteza.camera.CaptureActivity".equals(className)) {
				return false;
			}
			if("com.motorola.camera2/com.motorola.camera.Camera".equals(className)) {
				return false;
			}
			if("com.motorola.ts.camera/com.android.camera.PermissionsActivity".equals(className)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 通过packageName 启动activity
	 *
	 * @param packageName
	 */
	public static void startActivityByPackage(Context context, String packageName, int userId) {
		// Maps each launcher package to one activity name; a package with several launcher
		// activities keeps the last one the query returns.
		Map<String, String> packageList = new HashMap<>();
		PackageManager pm = context.getPackageManager();
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			// The query runs for the context's own user with flags 0; userId is used only when the
			// activity is started.
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(localIntent, 0);

			for (ResolveInfo resolveInfo : resolveInfos) {
				packageList.put(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			}
		} catch (Exception e) {
		}
		ComponentName component = new ComponentName(packageName, packageList.get(packageName));
		startupAppByPkgName(context, component, userId);
	}

	public static void startupAppByPkgName(Context context, ComponentName component, int userId) {
		try {
			LogUtil.w(TAG, "Start target app by component : " + component + ", userid: " + userId);
			Intent intent = new Intent();
			intent.setComponent(component);
			// NEW_TASK allows starting from a non-activity context. CLEAR_TASK with it clears any
			// existing task of the app, so the app starts at its root activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// Starts the component in the given user's profile. A failure such as a missing
			// activity or permission lands in the catch and is only logged.
			context.startActivityAsUser(intent, new UserHandle(userId));
		} catch (Exception e) {
			LogUtil.w(TAG, "Failed for starting target app : "
					+ component.getPackageName() + " for target: " + component.getClassName());
		}
	}
	public static void setApplockRestoreDbState(Context context, int state) {
		SharedPreferences.Editor prefrences = context.getSharedPreferences(APPLOCK_CONFIG, Context.MODE_PRIVATE).edit();
		// commit writes to disk before returning, unlike apply.
		prefrences.putInt(APPLOCK_RESTORE_DB, state).commit();
	}
	public static int getApplockRestoreDbState(Context context) {
		// Defaults to APPLOCK_RESTORE_DB_SUCCESS when never written, so the value reads START (0)
		// only after an explicit setApplockRestoreDbState call.
		return context.getSharedPreferences(APPLOCK_CONFIG, Context.MODE_PRIVATE).getInt(APPLOCK_RESTORE_DB, APPLOCK_RESTORE_DB_SUCCESS);
	}
	/**
	 * START CALL HOME
	 */
	public static void goHome(Context context) {
		Log.w("APPLOCK", "GO HOME");
		// start call home
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK is needed because the context may not be an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}

	/**
	 * Builds one AppInfo for each pair of an installed package, across all users, and a protected
	 * entry with the same package name. A package installed for two users therefore yields two
	 * rows. The entry's own user id isn't compared, and duplicate entries give duplicate rows.
	 */
	public static List<AppInfo> getRemoteAppInfo(List<ULockAppInfo> protectedAppList, Context context) {
		List<AppInfo> loadApp = new ArrayList<>();
		PackageManager pManager = context.getPackageManager();

		UserManager um = UserManager.get(context);
		List<UserInfo> list = um.getUsers();
		List<PackageInfo> packageInfos = new ArrayList<>();
		for (UserInfo userInfo : list) {
			packageInfos.addAll(pManager.getInstalledPackagesAsUser(0, userInfo.id));
		}

		for (PackageInfo packageInfo : packageInfos) {
			for (ULockAppInfo app : protectedAppList) {
				if (!TextUtils.equals(packageInfo.packageName, app.getPkgName())) continue;
				// Appending "" turns the CharSequence label into a String.
				String appName = packageInfo.applicationInfo.loadLabel(pManager) + "";
				// The user id comes from the app's uid divided by the per-user range of 100000;
				// for example, uid 1010123 gives user 10.
				Drawable icon = IconAndLableCache.getInstance(context).getIconAsUser(packageInfo.packageName, UserHandle.getUserId(packageInfo.applicationInfo.uid));
				String pakName = packageInfo.packageName;
				int userId = UserHandle.getUserId(packageInfo.applicationInfo.uid);
				AppInfo loadThem = new AppInfo(pakName, appName, icon, null, String.valueOf(userId));
				Log.i(Utils.TAG, "getRemoteAppInfo : info.packageName == " + packageInfo.packageName);
				loadApp.add(loadThem);
			}
		}
		return loadApp;
	}

	/**
	 * Users are scanned in the order getUsers lists them, and the first user that has the package
	 * wins. If no user has it, the caller's own user id is returned.
	 */
	public static int getCurrentUserId(Context context, String packageName) {
		List<AppInfo> loadApp = new ArrayList<>();
		PackageManager pManager = context.getPackageManager();

		UserManager um = UserManager.get(context);
		List<UserInfo> list = um.getUsers();
		List<PackageInfo> packageInfos = new ArrayList<>();
		for (UserInfo userInfo : list) {
			packageInfos.addAll(pManager.getInstalledPackagesAsUser(0, userInfo.id));
		}

		for (PackageInfo packageInfo : packageInfos) {
			if (!TextUtils.equals(packageInfo.packageName, packageName)) continue;
			return UserHandle.getUserId(packageInfo.applicationInfo.uid);
		}
		return UserHandle.getCallingUserId();
	}

	/**
	 * synchronized so two threads can't both build the proxy. The lookup runs only while mService
	 * is null, so a missing service is retried on later calls.
	 */
	public static synchronized IZuiSecurityService getZuiSecurityService() {
		try {
			LogUtil.d(Utils.TAG, "getService");
			if (mService == null) {
				Log.d(TAG, "getService() called");
				// Returns null when the service isn't registered, which leaves mService null.
				IBinder binder = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
				if (binder != null) {
					Log.d(TAG, "getService() called1111=;");
					// asInterface wraps the binder in a proxy, or returns the local object when
					// the service lives in the same process.
					mService = IZuiSecurityService.Stub.asInterface(binder);
					LogUtil.d(Utils.TAG, "getService " + mService);
				}
			}
		} catch (Exception e) {
			LogUtil.e(Utils.TAG, "getService Exception " + e);
		}
		return mService;
	}

	/**
	 * Returns null when the service can't be reached or the call throws, so callers must handle
	 * null as well as an empty list.
	 */
	public static List<ULockAppInfo> getProtectedAppList() {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		List<ULockAppInfo> ret = null;
		try {
			if (mService != null) {
				ret = mService.getProtectedAppList();
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "getProtectedAppList Exception " + e);
		}

		return ret;
	}

	/**
	 * Writes the one mode saved for pkg to every channel of every group the backend returns.
	 * Because the saved key is per package, channels that had different modes before
	 * addMotoDisplay all get the same value back.
	 */
	public static void  recoverMotoDisplay(Context context, String pkg,int uid) {
		ParceledListSlice<NotificationChannelGroup> channelGroupList =
				mBackend.getChannelGroups(pkg, uid);
		List<NotificationChannelGroup> groups = channelGroupList.getList();
		int groupSize = groups.size();
		for (int i = 0; i < groupSize; i++) {
			NotificationChannelGroup group = groups.get(i);
			List<NotificationChannel> childChannels = group.getChannels();
			final int N = childChannels.size();
			for(int c = 0; c < N; c++) {
				NotificationChannel channelItem = childChannels.get(c);
				int savedMode = getMotoDisplay(context, pkg);
				LogUtil.d(Utils.TAG, "recoverMotoDisplay() called with: mPkg = [" + pkg
						+ "], mUid = [" + uid + "]" + "savedMode" + savedMode);
				channelItem.setLockscreenVisibility(savedMode);
				// Marks visibility as set by the user, so the app's own channel updates don't
				// override it.
				channelItem.lockFields(NotificationChannel.USER_LOCKED_VISIBILITY);
				mBackend.updateChannel(pkg, uid, channelItem);
			}
		}
	}

	/**
	 * 保存各通知渠道当前的锁屏可见性，并将其设为 VISIBILITY_PRIVATE
	 */
	public static void addMotoDisplay(Context context, String pkg, int uid) {
		LogUtil.d(TAG, "addMotoDisplay");
		ParceledListSlice<NotificationChannelGroup> channelGroupList =
				mBackend.getChannelGroups(pkg, uid);
		List<NotificationChannelGroup> groups = channelGroupList.getList();
		int groupSize = groups.size();
		for (int i = 0; i < groupSize; i++) {
			NotificationChannelGroup group = groups.get(i);
			List<NotificationChannel> childChannels = group.getChannels();
			final int N = childChannels.size();
			for(int c = 0; c < N; c++) {
				NotificationChannel channelItem = childChannels.get(c);
				int currentMode = channelItem.getLockscreenVisibility();
				int savedMode = getMotoDisplay(context, pkg);
				LogUtil.d(Utils.TAG, "enableMotoDisplay() called with: mPkg = [" + pkg
						+ "], mUid = [" + uid + "]" + "currentMode = " + currentMode
						+ " savedMode =" + savedMode);
				// 当前锁屏可见性与已保存的值不同时，保存当前值
				if (currentMode != savedMode) {
					// There is one key per package, so the last channel whose mode differs from
					// the saved one wins. For example, channels at PUBLIC (1) and SECRET (-1) with
					// nothing saved end with -1 stored.
					saveMotoDisplay(context, pkg, currentMode);
				}
				LogUtil.d(Utils.TAG, "addMotoDisplay() called with: mPkg = [" + pkg
						+ "], mUid = [" + uid + "]");
				// Every channel ends at VISIBILITY_PRIVATE whatever was saved, which hides
				// notification content on the lock screen.
				channelItem.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				channelItem.lockFields(NotificationChannel.USER_LOCKED_VISIBILITY);
				mBackend.updateChannel(pkg, uid, channelItem);
			}
		}
	}

	/**
	 * Visits only packages that have a saved entry. A package whose channels all matched the
	 * PUBLIC default was never saved, so it is skipped here.
	 */
	public static void addAllMotoDisplay(Context context) {
		LogUtil.d(TAG,"addAllMotoDisplay");
		SharedPreferences motoPref = context.getSharedPreferences("motodisplay", Context.MODE_PRIVATE);
		// The values are ints written by saveMotoDisplay; only the keys are used here.
		Map<String, Integer> maps = (Map<String, Integer>) (motoPref.getAll());
		LogUtil.d(TAG, "size = " + maps.size());
		Iterator<String> keys = maps.keySet().iterator();
		while (keys.hasNext()) {
			String pkgName = keys.next();
			// The uid is the one seen by the context's user, or -1 when the package isn't
			// installed.
			int uid = getUidByPkgName(context, pkgName);
			addMotoDisplay(context, pkgName, uid);
		}
	}

	public static void saveMotoDisplay(Context context,String pkgName, int motoDisplayMode) {
		LogUtil.d(TAG, "add to preference pkgName = " + pkgName
				+ " motoDisplayMode = " + motoDisplayMode);
		SharedPreferences motoPref = context.getSharedPreferences("motodisplay", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = motoPref.edit();
		editor.putInt(pkgName, motoDisplayMode);
		// commit writes to disk before returning, so a read right after sees the new mode.
		editor.commit();
	}

	public static void recoverAllMotoDisplay(Context context) {
		LogUtil.d(TAG,"recoverAllMotoDisplay");
		SharedPreferences motoPref = context.getSharedPreferences("motodisplay", Context.MODE_PRIVATE);
		Map<String, Integer> maps = (Map<String, Integer>) (motoPref.getAll());
		LogUtil.d(TAG, "size = " + maps.size());
		Iterator<String> keys = maps.keySet().iterator();
		while (keys.hasNext()) {
			String pkgName = keys.next();
			int uid = getUidByPkgName(context, pkgName);
			LogUtil.d(TAG, "addMotoDisplay() called with: mPkg = [" + pkgName
					+ "], mUid = [" + uid + "]");
			recoverMotoDisplay(context, pkgName, uid);
		}
	}

	/**
	 * Defaults to VISIBILITY_PUBLIC, the same value addMotoDisplay compares against. A PUBLIC mode
	 * is therefore stored only when it replaces a different saved value.
	 */
	public static int getMotoDisplay(Context context, String pkgName) {
		SharedPreferences motoPref = context.getSharedPreferences("motodisplay", Context.MODE_PRIVATE);
		return motoPref.getInt(pkgName, Notification.VISIBILITY_PUBLIC);
	}


	/**
	 * Returns 0 when the service is unavailable or the call throws; otherwise it returns whatever
	 * the service reports.
	 */
	public static int removeProtectedApp(List<ULockAppInfo> ulockAppInfoList) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		int ret = 0;
		try {
			if (mService != null) {
				ret = mService.removeProtectedApp(ulockAppInfoList);
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "removeProtectedApp Exception " + e);
		}
		return ret;
	}

	public static void addProtectedApp(List<ULockAppInfo> ulockAppInfoList) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		try {
			if (mService != null) {
				mService.addProtectedApp(ulockAppInfoList);
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "addProtectedApp Exception " + e);
		}
	}

	/**
	 * Returns false both when the service reports failure and when it can't be reached.
	 */
	public static boolean setLocked(boolean locked) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		boolean ret = false;
		try {
			if (mService != null) {
				ret = mService.setLocked(locked);
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "setLocked Exception " + e);
		}
		return ret;
	}

	public static boolean setLastUnlockedApp(ULockAppInfo appInfo) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		boolean ret = false;
		try {
			if (mService != null) {
				ret = mService.setLastUnlockedApp(appInfo);
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "setLastUnlockedApp Exception " + e);
		}
		return ret;
	}

	public static boolean isProtectedApp(ULockAppInfo appInfo) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		boolean ret = false;
		try {
			if (mService != null) {
				ret = mService.isProtectedApp(appInfo);
			}
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "isProtectedApp Exception " + e);
		}
		return ret;
	}

	public static void OTA(Context context, SQLiteDatabase db, String newVersionName, List<AppInfo> apps) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}

		List<ULockAppInfo> ulockAppInfoList = new ArrayList<>();
		for (AppInfo appInfo : apps) {
			String pkg = appInfo.getPakcageName();
			int uid = getUidByPkgName(context, pkg);
			int userId = 0;
			try {
				// A null or non-numeric id makes parseInt throw, and userId then stays 0, the
				// owner user.
				userId = Integer.parseInt(appInfo.getUserId());
			} catch (Exception e) {
				LogUtil.e(Utils.TAG, "OTA, parseInt, e = " + e);
			}

			ulockAppInfoList.add(new ULockAppInfo(pkg, userId));
		}
		if (mService == null) {
			// Without the service nothing was moved, so the old database stays for the next start.
			return;
		}
		try {
			mService.addProtectedApp(ulockAppInfoList);
		} catch (RemoteException e) {
			LogUtil.e(Utils.TAG, "OTA, RemoteException e = " + e);
		}
		// Reached after the add call whether or not it threw a RemoteException.
		dropDB();
	}

	private static void dropDB() {
		LogUtil.d(Utils.TAG, "dropDB() called");
		// Absolute path inside this app's data directory; the boolean result of delete isn't
		// checked.
		File file = new File("/data/data/com.syteza.safecenter/databases/applock.db");
		file.delete();
		// Removing the rollback journal as well keeps a database later created at the same path
		// from meeting a leftover journal.
		File fileJ = new File("/data/data/com.syteza.safecenter/databases/applock.db-journal");
		fileJ.delete();
	}

	/**
	 * Returns -1 when the package isn't installed for the context's user.
	 */
	public static int getUidByPkgName(Context context, String pkgName) {
		int uid = -1;
		try {
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
			uid = applicationInfo.uid;
		} catch (Exception e) {
			LogUtil.d(Utils.TAG, "getUidByPkgName  pkgName is not found");
		}
		return uid;
	}

	/**
	 * Counts sqlite_master rows of type table with the given name, which is bound as a parameter.
	 * Any exception gives false. The finally block also closes db, so the caller must reopen it
	 * before using it again.
	 */
	public static boolean IsTableExist(SQLiteDatabase db,String tbName)
	{
		boolean result = false;
		if(tbName == null)
		{
			return false;
		}
		Cursor cs = null;
		String sql = " select count(*) as c from sqlite_master where type ='table' and name = ? ";

		try
		{
			LogUtil.d("Morgan","IsTableExist sql "+ sql);
			cs =  db.rawQuery(sql,new String[] { tbName });
			if(cs.moveToNext())
			{
				int count = cs.getInt(0);
				if(count>0)
				{
					result = true;
				}
			}
		}
		catch(Exception e)
		{
			LogUtil.d(TAG, "IsTableExist Ex" + e);
		}
		finally
		{
			if (cs != null)
			{
				cs.close();
			}
			db.close();
		}
		return result;
	}


	public static void  dropTable(SQLiteDatabase db)
	{
		String sql_drop_table = "  DROP TABLE database_name.table_name; " ;
		db.execSQL(sql_drop_table);
	}
	/**
	 * check is default laucher
	 * @param context
	 * @param pkgName
	 * @return
	 */
	public static boolean isDefaultLauncher(Context context, String pkgName) {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
		launcherIntent.addCategory(Intent.CATEGORY_HOME);
		PackageManager mPackageManager = context.getPackageManager();
		List<ResolveInfo> infos = mPackageManager.queryIntentActivities(launcherIntent, 0);
		for (int i = 0; i < infos.size(); i++) {
			if (pkgName.equals(infos.get(i).activityInfo.packageName)) {
				return true;
			}
		}
		return false;
	}

	public static String getPackagesForUid(PackageManager pm, int uid) {
		String packageName = null;
		if (pm == null)
			return null;
		try {
			String[] packages = pm.getPackagesForUid(uid);
			// Only the first package is returned, though several packages can share one uid. A
			// null or empty array lands in the catch, so null is returned.
			packageName = packages[0];
		} catch (Exception e) {
		}
		return packageName;
	}

	/**
	 * 检查是否可查询到指定包的桌面快捷方式
	 * @return
	 */
	public static boolean ifAddShortCut(Context context, String packageName) {
		LauncherApps mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
		// Shortcuts can be queried only with shortcut-host permission; without it the answer is
		// false.
		if (mLauncherApps.hasShortcutHostPermission()) {
			LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
			query.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED_BY_ANY_LAUNCHER);
			// A null packageName leaves the query unfiltered, so any pinned shortcut of any
			// package makes the result true.
			if (packageName != null) {
				query.setPackage(packageName);
			}
			try {
				// Only the owner user's shortcuts are queried.
				List<ShortcutInfo> mQueryResult = mLauncherApps.getShortcuts(query, new UserHandle(UserHandle.USER_OWNER));
				if (mQueryResult != null && mQueryResult.size() > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(Utils.TAG, "Utils ifAddShortCut:" + e.getStackTrace());
			}
		}
		return false;
	}

	/**
	 * 获取桌面能程序列表
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getInstalledAppInLauncher(Context context) {
		// Checked first so the data-URI query below runs only when that package has a pinned
		// shortcut.
		boolean isGameShortCut = Utils.ifAddShortCut(context, "com.syteza.ugame");
		ArrayList<String> result = new ArrayList<>();
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = context.getPackageManager();
		try {
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(localIntent, 0);
			/*For ZUK ugame*/
			if (isGameShortCut) {
				Intent ugameIntent = new Intent();
				ugameIntent.setData(Uri.parse("zui.ugame.hall.activity://zui.ugame.hall"));
				// Activities matching that data URI are appended, so their packages are listed
				// along with the launcher apps.
				resolveInfos.addAll(pm.queryIntentActivities(ugameIntent, 0));
			}

			for (ResolveInfo resolveInfo : resolveInfos) {
				// Duplicates are kept; a package with two launcher activities appears twice.
				result.add(resolveInfo.activityInfo.packageName);
			}
		} catch (Exception e) {
			LogUtil.e(Utils.TAG, "Utils getInstalledAppInLauncher:" + e.getStackTrace());
		}
		// The result always contains com.syteza.mms and com.syteza.contacts, even when they have no
		// launcher activity.
		if (!result.contains("com.syteza.mms")) {
			result.add("com.syteza.mms");
		}
		if (!result.contains("com.syteza.contacts")) {
			result.add("com.syteza.contacts");
		}
		if (result.contains("com.android.dialer")) {
			// Each remove call drops one occurrence, so the loop runs until every copy is gone.
			while (result.remove("com.android.dialer")) {
			}
			LogUtil.d(Utils.TAG, "remove com.android.dialer");
		}

		return result;
	}

	/**
	 * 获取输入法列表
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getInputMethod(Context context) {
		ArrayList<String> result = new ArrayList<>();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Lists every installed input method, enabled or not.
			List<InputMethodInfo> inputMethodList = imm.getInputMethodList();
			for (int i = 0; i < inputMethodList.size(); i++) {
				result.add(inputMethodList.get(i).getPackageName());
			}
		}
		return result;
	}

	/**
	 * 获取安装的launcher程序
	 * @param context
	 * @return
	 */
	public static ArrayList<String> getInstalledLauncher(Context context) {
		PackageManager pm = context.getPackageManager();
		ArrayList<String> result = new ArrayList<>();
		Intent localIntent = new Intent(Intent.ACTION_MAIN);
		localIntent.addCategory(Intent.CATEGORY_HOME);
		try {
			// Includes every app with a home activity, not only the default launcher.
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(localIntent, 0);

			for (ResolveInfo resolveInfo : resolveInfos) {
				result.add(resolveInfo.activityInfo.packageName);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Draws into a fixed 100x100 pixel bitmap whatever the drawable's own size, scaling it to fit;
	 * returns null for a null drawable.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			bitmap = Bitmap.createBitmap(
					100,
					100,
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, 100, 100);
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public static IBinder getService(String name) {
		IBinder remote = null;
		try {
			// Called through reflection. A reflective failure is swallowed and returns null, as
			// does a name with no registered service.
			Class<?> c = Class.forName("android.os.ServiceManager");
			Method getService = c.getMethod("getService", String.class);
			if (getService != null) {
				remote = (IBinder) getService.invoke(null, name);
			}
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
		}
		return remote;
	}

	/**
	 * A new list on each call, so callers may change it.
	 */
	public static List<String> getFilterApp() {
		List<String> filterList = new ArrayList<>();
		filterList.add("com.syteza.ota");
		filterList.add("com.android.settings");
		filterList.add("com.syteza.safecenter");
		filterList.add("com.syteza.deskclock");
		filterList.add("com.syteza.alarmclock");
		filterList.add("com.syteza.compass");
		filterList.add("sina.mobile.tianqitong");
		filterList.add("com.syteza.calculator");
		return filterList;
	}

	public static boolean isFaceIDEnabled(final Context context) {
		// Current faceid_settings state
		int faceIdState = Settings.Secure.getInt(context.getContentResolver(), "app_lock_face_enabled", -1);
		LogUtil.e(TAG, "faceid settings value = " + faceIdState);
		return (faceIdState == 1);
	}

	public static boolean isScreenFingerprintDevice() {
		// Case-insensitive match. An unset property yields the default, so the result is false.
		final String fpPos = SystemProperties.get("ro.config.zuk.fingerprint.position", "");
		return "screen".equalsIgnoreCase(fpPos);
	}

	/**
	 * 删除被删除的用户的数据库数据
	 *
	 * @param userid
	 */
	public static void removeLockAppByUserId(final Context context, final int userid) {
		// Runs on a new thread so the database work stays off the caller's thread; the caller gets
		// no signal when it finishes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataManager manager = new DataManager(context);
				List<AppInfo> result = manager.getLockApp();
				if (result != null && result.size() > 0) {
					for (AppInfo data : result) {
						int deletedUserId = Integer.valueOf(data.getUserId());
						if (deletedUserId == userid) {
							// Deletes by package and the stored user id string, so for a package
							// locked under several users only the removed user's row goes.
							manager.delete(data.getPakcageName(), data.getUserId());
							LogUtil.w(TAG, "Remove package: " + data.getPakcageName() + " for userid deleted: " + userid);
						}
					}
				}
			}
		}).start();
	}

	public static boolean isCameraLowPerformance() {
		// The lookup is repeated only until an id is found. After that the cached isLowPerf is
		// returned, even if reading the value failed.
		if (0 == isLowPerfId) {
			isLowPerfId = Resources.getSystem().getIdentifier(
					CONFIG_IS_CAMERA_LOW_PERF, "bool", "android");
			if (0 != isLowPerfId) {
				try {
					isLowPerf = Resources.getSystem().getBoolean(isLowPerfId);
					LogUtil.d(TAG, "load is_low_perf success: " + isLowPerf);
				} catch (Exception e) {
					LogUtil.e(TAG, "load is_low_perf failed! e = " + e);
				}
			} else {
				LogUtil.e(TAG, "load is_low_perf failed! id not found.");
			}
		}

		return isLowPerf;
	}

	/**
	 * Returns def when the platform defines no such bool or it can't be read.
	 */
	public static boolean getResourceBoolean(final String name, final boolean def) {
		final Resources resources = Resources.getSystem();
		final int id = resources.getIdentifier(name, "bool", "android");
		if (id != 0) {
			try {
				return resources.getBoolean(id);
			} catch (Exception e) {
				LogUtil.e(TAG, "getBoolean failed! e = " + e);
			}
		}
		LogUtil.e(TAG, "getBoolean failed! Use default value, name = " + name + ", def = " + def);
		return def;
	}

	/**
	 * Same lookup as getResourceBoolean for a string resource; def is returned on any miss.
	 */
	public static String getResouceString(final String name, final String def) {
		final Resources resources = Resources.getSystem();
		final int id = resources.getIdentifier(name, "string", "android");
		if (id != 0) {
			try {
				return resources.getString(id);
			} catch (Exception e) {
				LogUtil.e(TAG, "getString failed! e = " + e);
			}
		}
		LogUtil.e(TAG, "getString failed! Use default value, name = " + name + ", def = " + def);
		return def;
	}

	/**
	 * Same lookup for an integer resource; def is returned on any miss.
	 */
	public static int getResourceInteger(final String name, final int def) {
		final Resources resources = Resources.getSystem();
		final int id = resources.getIdentifier(name, "integer", "android");
		if (id != 0) {
			try {
				return resources.getInteger(id);
			} catch (Exception e) {
				LogUtil.e(TAG, "getInteger failed! e = " + e);
			}
		}
		LogUtil.e(TAG, "getInteger failed! Use default value, name = " + name + ", def = " + def);
		return def;
	}

	/**
	 * When the feature is on, the file's first line is parsed as an integer on every call, and 0
	 * means open. For example, a file holding 1 gives false, while unreadable or non-numeric
	 * content keeps the COVER_IS_OPENED default.
	 */
	public static boolean isSlipCoverOpen() {
		boolean coverOpened = COVER_IS_OPENED;

		// A platform without the path resource gives an empty path, so loadConfigs runs again on
		// each call.
		if (TextUtils.isEmpty(sysFile)) {
			loadConfigs();
		}

		if (slipCoverEnabled && !TextUtils.isEmpty(sysFile)) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(sysFile));
				final int state = Integer.parseInt(reader.readLine());
				coverOpened = (0 == state);
			} catch (Exception e) {
				Log.e(TAG, "isSlipCoverOpen, read sys file failed(" + sysFile + "), e = " + e);
			} finally {
				if (null != reader) {
					try {
						reader.close();
					} catch (Exception E) {
					}
				}
			}
		}

		LogUtil.d(TAG, "isSlipCoverOpen, coverOpened = " + coverOpened);

		return coverOpened;
	}

	private static void loadConfigs() {
		slipCoverEnabled = getResourceBoolean(CONFIG_SLIPCOVER_ENABLED, false);
		sysFile = getResouceString(CONFIG_SLIPCOVER_SYSFILE, EMPTY_STRING);

		LogUtil.d(TAG, "loadConfigs, enabled = " + slipCoverEnabled + ", file = " + sysFile);
	}

	public static void registerSlipCoverReceiver(final Context context,
	                                             final IntentFilter filter, final BroadcastReceiver receiver) {
		// The caller must pass the same receiver to unregisterSlipCoverReceiver, which throws
		// IllegalArgumentException for a receiver that isn't registered.
		context.registerReceiver(receiver, filter);
	}

	public static void unregisterSlipCoverReceiver(final Context context,
	                                               final BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}

	public static void triggerSlipCoverAnimation(final ContentResolver resolver) {
		if (null != resolver) {
			LogUtil.d(TAG, "Trigger SlipCover Animation");
			// Writing to Settings.Global requires the WRITE_SECURE_SETTINGS permission.
			Settings.Global.putInt(resolver, OPEN_LID_ANIMTIP, 1);
		} else {
			LogUtil.e(TAG, "triggerSlipCoverAnimation failed! resolver is null.");
		}
	}

	/**
	 * 进入个性化桌面设置时临时关闭应用锁
	 * @param packageName
	 */
	public static void updateActivitySwitch(String packageName) {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		// Only this package triggers the calls. setLocked(false) is sent first, then a placeholder
		// last-unlocked entry with user -1.
		if ("com.syteza.homesettings".equals(packageName)) {
			LogUtil.w(TAG, "Temporarily Disable applock function!");
			if (mService != null) {
				try {
					mService.setLocked(false);
					mService.setLastUnlockedApp(new ULockAppInfo("fakename", -1));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		LogUtil.d(TAG, "curent value : " + isCurrentInHomeSetting);
	}

	/**
	 * Returns the top task's id only when its top activity belongs to topPkgName; otherwise, or
	 * when no task is reported, it returns -1.
	 */
	public static int getTopTaskId(Context context, String topPkgName){
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
			LogUtil.d(TAG, "exit for no data from getRunningTasks");
			return -1;
		}

		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
		LogUtil.d(TAG, "current task id = " + runningTaskInfo.id
				+ " runningTaskInfo.topActivity " + runningTaskInfo.topActivity);
		if (runningTaskInfo.topActivity != null && runningTaskInfo.topActivity
				.getPackageName().equals(topPkgName)) {
			return runningTaskInfo.id;
		}else {
			return -1;
		}
	}
	/**
	 * 获取栈顶应用的包名
	 * @param context
	 * @return
	 */
	public static String getTopPackage(Context context){
		// An empty string, not null, is returned when no task or top activity is reported.
		String pkgName = "";

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
			LogUtil.d(TAG, "exit for no data from getRunningTasks");
			return pkgName;
		}

		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);

		LogUtil.d(TAG, "current task id = " + runningTaskInfo.id
				+ " runningTaskInfo.topActivity " + runningTaskInfo.topActivity);


		if (runningTaskInfo.topActivity != null) {
			pkgName = runningTaskInfo.topActivity.getPackageName();
		}
		return pkgName;
	}

	/**
	 * 判读是否打开防盗开关
	 *
	 * @param context
	 * @return
	 */
	public static boolean getAntiTheftStatus(Context context) {
		boolean canUseAntiTheft = false;

		try {
			// A missing setting throws SettingNotFoundException, which is caught, so absence reads
			// as off; only the value 1 means on.
			int antiTheftStatus = Settings.System.getInt(context.getContentResolver(),
					"theft_lockscreen_status");
			if (antiTheftStatus == 1) {
				canUseAntiTheft = true;
			}
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return canUseAntiTheft;
	}

	public static boolean checkStartCloudsyncActivity(Context mContext, String className, AMSHideMethodHelper amsHelper) {
		if (!CloudSyncActivity.equals(className)) {
			return false;
		}
		return true;
	}
	/**
	 * Removes whatever task is on top at the time of the call, with no check of its package, so
	 * callers must know the top task is the intended one.
	 */
	public static void removeToptask( Context context, AMSHideMethodHelper amsHelper){
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
			LogUtil.d(TAG, "exit for no data from getRunningTasks");
			return ;
		}

		ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);

		LogUtil.d(TAG, "current task id = " + runningTaskInfo.id
				+ " runningTaskInfo.topActivity " + runningTaskInfo.topActivity);
		amsHelper.invokeRemoveTask(runningTaskInfo.id);

	}

	/**
	 * Sends the same two calls as updateActivitySwitch, without the package check.
	 */
	public static void blockAppLockUI() {
		if (mService == null) {
			mService = getZuiSecurityService();
		}
		if (mService != null) {
			try {
				LogUtil.d(TAG, "block applock ui temporary！");
				mService.setLocked(false);
				mService.setLastUnlockedApp(new ULockAppInfo("fakename", -1));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On the new path, dark=true sets the light bar flags, which make the bar icons dark, and a
	 * transparent status bar. dark=false clears both light flags. The layout flags let content
	 * draw under the status bar in both cases.
	 */
	public static void SetStatusIconDark(Activity activity, Boolean dark) {
		if (!StatusBarUtil.getInstance().isSupport()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final View decorView = activity.getWindow().getDecorView();
			if (decorView != null) {
				int vis = decorView.getSystemUiVisibility();
				if (dark) {
					vis |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				} else {
					// ~A & ~B equals ~(A|B), so both light flags are cleared and all other bits
					// stay.
					vis &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				vis |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
				// setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
				// and FLAG_TRANSLUCENT_STATUS cleared.
				activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				decorView.setSystemUiVisibility(vis);
				if (dark) {
					activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
					activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
				} else {
					activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
				}
			}
		} else {
			try {
				Method mSetDarkStatusIconMethod;
				// Older releases try a Window method found by reflection; if it's absent, the
				// error is only logged.
				mSetDarkStatusIconMethod = Window.class.getDeclaredMethod("setDarkStatusIcon", boolean.class);
				mSetDarkStatusIconMethod.invoke(activity.getWindow(), dark);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	}

	public static boolean isCurrentLandscape(Context context) {
		return context.getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 获取默认桌面的包名
	 *
	 * @param context
	 * @return
	 */
	public static String getDefaultLuancher(Context context) {
		String mDefaultLauncher = null;
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(homeIntent, 0);

		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			// In PC mode a fixed package is returned without looking at the resolved activity, but
			// only after resolveActivity found one.
			if (CommonUtils.isPcMode(context)) {
				return "com.syteza.desktoplauncher";
			}
			LogUtil.d(Utils.TAG, "getDefaultLuancher " + resolveInfo.activityInfo.packageName);
			// With several launchers and no default chosen, the platform resolver activity in
			// package "android" is returned. That case maps to com.syteza.launcher, as do the setup
			// wizards.
			if (resolveInfo.activityInfo.packageName.equals("android")) {
				mDefaultLauncher = "com.syteza.launcher";
			} else if ("com.google.android.setupwizard".equals(resolveInfo.activityInfo.packageName)
					|| "com.syteza.setupwizard".equals(resolveInfo.activityInfo.packageName)) {
				mDefaultLauncher = "com.syteza.launcher";
			} else {
				mDefaultLauncher = resolveInfo.activityInfo.packageName;
			}
		}
		return mDefaultLauncher;
	}

	public static String getDefaultLuancherBack(Context context) {
		List<android.content.pm.ResolveInfo> activities = new ArrayList<>();
		ComponentName componentName = context.getPackageManager()
				.getHomeActivities(activities);
		if (componentName != null) {
			// Short form, for example package/.Class when the class lies in the package.
			return componentName.flattenToShortString();
		}
		return null;
	}

	/**
	 * The receiver sends the disable calls only through mService and doesn't look the service up,
	 * so it does nothing while mService is null.
	 */
	public static BroadcastReceiver watchZUI4DTouchSettings(Context context) {
		BroadcastReceiver SettingsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The mode is only logged; every broadcast leads to the same calls.
				LogUtil.d(TAG, "ZUI4TouchMode, modeInt = " + Utils.getSystemIntegerRes(context, NAV_BAR_INTERACTION_MODE_RES_NAME));
				LogUtil.w(TAG, "Temporarily Disable applock function!");
				if (mService != null) {
					try {
						mService.setLocked(false);
						mService.setLastUnlockedApp(new ULockAppInfo("fakename", -1));
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		// A receiver is registered on every call; the caller unregisters the one returned. It
		// fires only for OVERLAY_CHANGED broadcasts whose data is exactly package:android.
		context.registerReceiver(SettingsReceiver, Utils.getPackageFilter("android", ACTION_OVERLAY_CHANGED));
		return SettingsReceiver;
	}

	public static IntentFilter getPackageFilter(String pkg, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addDataScheme("package");
		// The package name must match exactly, not as a prefix or glob.
		filter.addDataSchemeSpecificPart(pkg, PatternMatcher.PATTERN_LITERAL);
		return filter;
	}

	/**
	 * Uses the context's resources, unlike getResourceInteger, which uses Resources.getSystem;
	 * returns -1 when the name isn't defined.
	 */
	private static int getSystemIntegerRes(Context context, String name) {
		int mode = -1;
		Resources res = context.getResources();
		int resId = res.getIdentifier(name, "integer", "android");

		if (resId != 0) {
			mode = res.getInteger(resId);
		} else {
			LogUtil.e(TAG, "Failed to get system resource ID. Incompatible framework version?");
		}

		return mode;
	}

	/**
	 * 通过PackageName获取ProgramName
	 *
	 * @param mContext
	 * @param mPackageName
	 * @return
	 */

	public static String getProgramNameByPackageName(Context mContext, String mPackageName) {
		PackageManager pm = mContext.getPackageManager();
		String name = null;
		try {
			// Returns null when the package isn't installed for the context's user.
			name = pm.getApplicationLabel(pm.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.w(TAG, "getProgramNameByPackageName, name = " + name);
		return name;
	}

	public static ActivityInfo getActivityInfo(Context context, PackageManager pm, String flatComponent) {
		if (pm == null) {
			pm = context.getPackageManager();
		}

		// Expects package/class; a class starting with a dot is expanded against the package name.
		ComponentName componentName = ComponentName.unflattenFromString(flatComponent);
		ActivityInfo info = null;
		try {
			info = pm.getActivityInfo(componentName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}

	public static float dp2px(float dpValue) {
		// Uses the system display density with no rounding; for example, 16dp at density 2.75
		// gives 44 px.
		return (dpValue * Resources.getSystem().getDisplayMetrics().density);
	}
}
