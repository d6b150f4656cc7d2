/*
 * Finds up to 21 recent tasks, leaving out those that cannot be relaunched, and either reports
 * their packages or removes them from recents. The constructor looks up two removeTask overloads
 * by reflection, and removeRecentTask picks one by SDK level. The clearing methods run on a new
 * background thread for each call and never touch the home activity or this app's own package.
 * They remove either every task whose package no allow list protects, or only the tasks of the
 * named packages.
 */
package com.lenovo.performance.runningapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecentAppManager {
	private static final String TAG = "FMSC::RecentAppManager";
	private final Context mContext;
	private final boolean scanContinue = true;
	/**
	 * Set from the FLAG_SYSTEM bit of this app's own ApplicationInfo. When it is false,
	 * removeRecentTask returns at once, so the clearing methods only log.
	 */
	private boolean mIsSystemApp;
	private Method mRemoveRecentTaskMethod;
	private Method mRemoveRecentTaskMethodOldVersion;

	public RecentAppManager(Context context) {
		mContext = context;
		mIsSystemApp = ((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == 1);
		try {
			Class<?> am = Class.forName("android.app.ActivityManager");
			// Each overload has its own try block, so a missing two-argument form does not stop
			// the one-argument lookup. A failed lookup is swallowed and leaves its field null, and
			// removeRecentTask then skips that path.
			this.mRemoveRecentTaskMethodOldVersion = am.getMethod("removeTask",
					new Class[] { Integer.TYPE, Integer.TYPE });
		} catch (ClassNotFoundException | NoSuchMethodException e) {
		}

		try {
			Class<?> am = Class.forName("android.app.ActivityManager");
			this.mRemoveRecentTaskMethod = am.getMethod("removeTask",
					new Class[] { Integer.TYPE });
		} catch (ClassNotFoundException | NoSuchMethodException e) {
		}
	}

	public void clearRecentAppList() {
		LogUtil.i(TAG, "in getRecentAppList....");

		// Build.VERSION.SDK holds the API level as a string. Below 14, nothing is cleared and no
		// thread starts.
		int sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (sdk < 14) {
			return;
		}
		// The caller returns before any task is removed. Every call starts its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PackageManager pm = mContext.getPackageManager();
				ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				// Up to 21 entries; RECENT_IGNORE_UNAVAILABLE leaves out tasks that cannot be
				// relaunched.
				List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(21, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
				int numTasks = recentTasks.size();
				// Resolved once per run and passed in, so the launcher is not looked up again for
				// each task.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.HOME");
				ActivityInfo homeInfo = mainIntent.resolveActivityInfo(pm, 0);
				for (int i = 0; i < numTasks; i++) {
					ActivityManager.RecentTaskInfo info = recentTasks.get(i);
					Intent intent = new Intent(info.baseIntent);
					// The activity that first launched the task decides its package, ahead of the
					// base intent's component.
					if (info.origActivity != null) {
						intent.setComponent(info.origActivity);
					}
					if (isCurrentHomeActivity(intent.getComponent(), homeInfo))
						continue;
					if (intent.getComponent().getPackageName().equals(mContext.getPackageName()))
						continue;
					// Only packages that isManage reports as unprotected lose their task.
					if (isManage(intent.getComponent().getPackageName())) {
						Log.d("FMSC::RecentAppManager", "Remove recent task for " + intent.getComponent().getPackageName());
						removeRecentTask(am, info.persistentId);
					}
				}
			}
		}, "Acclerate_recentAppManager1").start();
	}

	/**
	 * Runs on the caller's thread and returns the base package of each recent task in recents
	 * order. A package with several tasks appears more than once, and empty names are skipped. The
	 * top activity is only logged.
	 */
	public List<String> getRecentTaskPackageNameList() {
		List<String> list = new ArrayList<>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(21, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		int numTasks = recentTasks.size();
		for (int i = 0; i < numTasks; i++) {
			ActivityManager.RecentTaskInfo info = recentTasks.get(i);
			Intent intent = new Intent(info.baseIntent);
			if (info.origActivity != null) {
				intent.setComponent(info.origActivity);
			}
			if (TextUtils.isEmpty(intent.getComponent().getPackageName())) {
				continue;
			}
			list.add(intent.getComponent().getPackageName());
			LogUtil.d("FMSC::RecentAppManager", "origActivity = " + intent.getComponent().getPackageName());
			if (info.topActivity != null) {
				intent.setComponent(info.topActivity);
				LogUtil.d("FMSC::RecentAppManager", "topActivity = " + intent.getComponent().getPackageName());
			}
		}
		return list;
	}

	/**
	 * Maps a task's top-activity package to the package that started the task, when the two differ
	 * and the base does not begin with this app's package name. For example, a task started by
	 * com.a whose top activity is in com.b gives com.b -> com.a. If two tasks share a top package,
	 * the later task's entry wins.
	 */
	public Map<String, String> getLinkedPackages() {
		Map<String, String> linkedPackages = new HashMap<>();
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(21, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

		int numTasks = recentTasks.size();
		for (int i = 0; i < numTasks; i++) {
			ActivityManager.RecentTaskInfo info = recentTasks.get(i);
			Intent intent = new Intent(info.baseIntent);
			if (info.origActivity != null) {
				intent.setComponent(info.origActivity);
			}
			if (TextUtils.isEmpty(intent.getComponent().getPackageName())) {
				continue;
			}
			String basePkg = intent.getComponent().getPackageName();
			LogUtil.d("FMSC::RecentAppManager", "origActivity = " + basePkg);
			if (info.topActivity != null) {
				intent.setComponent(info.topActivity);
				String topPkg = intent.getComponent().getPackageName();
				LogUtil.d("FMSC::RecentAppManager", "topActivity = " + intent.getComponent().getPackageName());
				if (!topPkg.equals(basePkg) && !basePkg.startsWith(mContext.getPackageName())) {
					linkedPackages.put(topPkg, basePkg);
				}
			}
		}
		return linkedPackages;
	}

	/**
	 * Removes tasks only for the listed packages, still skipping home and this app. The list is
	 * read by the background thread after this method returns, so the caller must not change it
	 * meanwhile.
	 */
	public void clearRecentAppList(List<String> removePackageNameList) {
		LogUtil.i("FMSC::RecentAppManager", "in getRecentAppList....");

		int sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
		if (sdk < 14) {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d("FMSC::RecentAppManager", "start run() ");
				PackageManager pm = mContext.getPackageManager();
				ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(21, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
				int numTasks = recentTasks.size();
				Intent mainIntent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.HOME");
				ActivityInfo homeInfo = mainIntent.resolveActivityInfo(pm, 0);
				for (int i = 0; i < numTasks; i++) {
					ActivityManager.RecentTaskInfo info = recentTasks.get(i);
					Intent intent = new Intent(info.baseIntent);
					if (info.origActivity != null) {
						intent.setComponent(info.origActivity);
					}
					if (isCurrentHomeActivity(intent.getComponent(), homeInfo))
						continue;
					if (intent.getComponent().getPackageName().equals(mContext.getPackageName()))
						continue;
					// A failure on one task is logged, and the loop goes on to the next task.
					try {
						if ((removePackageNameList.contains(intent.getComponent().getPackageName())) && (info != null)) {
							Log.d("FMSC::RecentAppManager", "Remove recent task for "
									+ intent.getComponent().getPackageName());
							removeRecentTask(am, info.persistentId);
						}
					} catch (Exception e) {
						LogUtil.e("FMSC::RecentAppManager", "removeRecentTask", e);
					}
				}
			}
		}, "Acclerate_recentAppManager2").start();
	}

	/**
	 * Wraps one name in a list and delegates, so it too returns before anything is removed.
	 */
	public void clearRecentAppList(String packageName) {
		List<String> removePackageNameList = new ArrayList<>();
		removePackageNameList.add(packageName);
		this.clearRecentAppList(removePackageNameList);
	}

	/**
	 * True only when both the package and the class match the home activity. A null homeInfo is
	 * resolved again, and if that also fails the result is false.
	 */
	private boolean isCurrentHomeActivity(ComponentName component, ActivityInfo homeInfo) {
		if (homeInfo == null) {
			PackageManager pm = mContext.getPackageManager();
			homeInfo = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.HOME")
					.resolveActivityInfo(pm, 0);
		}
		return (homeInfo != null
				&& homeInfo.packageName.equals(component.getPackageName())
				&& homeInfo.name.equals(component.getClassName()));
	}

	/**
	 * True when none of four sources protects the package: the user list (counted only if the
	 * package also appears among launcher apps), the hidden list, the wallpaper binding and the
	 * high-level list. The lists are rebuilt on every call, so once per task.
	 */
	private boolean isManage(String pkgName) {
		WhiteListManager manager = new WhiteListManager(mContext);
		ArrayList<String> userWhiteList = manager.getUserWhiteList();
		List<String> hiddenList = DemandAppManager.getWhiteListHidden(mContext);
		ArrayList<String> lenovoWhiteList = DemandAppManager.getWhiteListLenovoHighLevel(mContext);
		boolean isUserWhite = false;
		if (AppCategory.getInstalledAppInLauncher(mContext).contains(pkgName)) {
			if (userWhiteList.contains(pkgName)) {
				isUserWhite = true;
			}
		}
		boolean isHiddenWhite = hiddenList.contains(pkgName);
		boolean isWallpaperWhite = AppCategory.checkBindWallpaper(mContext, pkgName);
		boolean isLenovoWhite = lenovoWhiteList.contains(pkgName);
		return !isUserWhite && !isHiddenWhite && !isWallpaperWhite && !isLenovoWhite;
	}

	/**
	 * From API 22 this calls removeTask(taskId); below that it passes the id and 0. A null handle
	 * for that level means no call at all. Reflection errors are printed, not thrown.
	 */
	private void removeRecentTask(ActivityManager activityManager, int taskid) {
		if (!mIsSystemApp) {
			return;
		}
		int sdk = Integer.valueOf(Build.VERSION.SDK).intValue();
		try {
			if (sdk >= 22) {
				if (mRemoveRecentTaskMethod != null)
					mRemoveRecentTaskMethod.invoke(activityManager, new Object[] { Integer.valueOf(taskid) });
			} else if (mRemoveRecentTaskMethodOldVersion != null) {
				mRemoveRecentTaskMethodOldVersion.invoke(activityManager, new Object[] { Integer.valueOf(taskid), Integer.valueOf(0) });
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
