/*
 * Wraps process and package control (force-stopping apps, killing PIDs, reading process OOM adj
 * values, pushing low-memory-killer whitelist and parameters) behind static helpers that pick
 * whatever route the running framework exposes. A static initializer resolves a security service
 * and looks up optional framework methods by reflection once, at class load; every later call
 * checks those cached fields and quietly does nothing, or returns -1, when a lookup failed. The
 * stop paths share one widget list, refreshed from the launcher's favorites provider before a
 * batch and read by checkSpecialWidgetApp, and they route each package through
 * tryCallKillBackground, which spares or only softly kills listed apps. Whitelist updates keep the
 * last list sent in mOldWhiteList, so only differences reach the framework.
 */
package com.lenovo.performance.root;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IZuiSecurityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.performance.autorun.logic.AutoRunScanKill;
import com.lenovo.performance.autorun.services.AutoRunServiceUtils;
import com.lenovo.performance.freezeapplist.FreezeAppScheduler;
import com.lenovo.performance.runningapp.RunningAppBasicBean;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.runningapp.RunningAppWithMemBean;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.cons.PrebuiltVersion;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint({ "NewApi", "SdCardPath" })
public class LedroidRootWrapper {
	private static final String TAG = "FMSC::LedroidRootWrapper::Freezing";
	/**
	 * List of application packages list which is set as system whitelist for
	 * framework.
	 */
	private static List<String> mOldWhiteList = new ArrayList<String>();
	// Package names that have a widget on the home screen; null until a stop path or
	// killProcess(Context, String, int) fills it, and read without a null check by
	// checkSpecialWidgetApp, so callers must refresh it first.
	private static List<String> mHomeUserWidgetsList = null;
	public static IZuiSecurityService mSecurityService = null;

	// Default LMK adj and minfree values
	public static int[] mDefaultAdj = { 0, 100, 200, 300, 900, 906 };
	// Holds six entries, the same count as mDefaultAdj.
	public static int[] mDefaultMinfree = { 18432, 23040, 27648,
			32256, 55296, 80640 };

	// Reflective handles filled once by the static block below; each stays null when the service
	// or method it needs is absent, and the callers treat null as "feature unavailable".
	private static Method mGetProcessOomadj = null;
	private static Method mUpdateLmkWhiteList = null;
	private static Method mKillProcess = null;
	private static Method mUpdateLmkParameters = null;
	static {
		// Whether the security service exists decides which lookups run: the ActivityManager
		// oom-adj method is only sought without it, killProcess and updateLmkParameters only with
		// it, and updateLmkWhiteList in either case.
		mSecurityService = AutoRunServiceUtils.getISecurityService();
		if (mSecurityService == null) {
			if (mGetProcessOomadj == null) {
				// Acquire method getProcessOomadj
				Class<?> cls;
				try {
					cls = Class.forName("android.app.ActivityManager");

					Class<?>[] types = new Class[1];
					types[0] = Integer.TYPE;
					mGetProcessOomadj = cls.getMethod("getProcessOomadj",
							types);

				} catch (ClassNotFoundException e) {
				} catch (NoSuchMethodException e) {
				}

			}
		}

		if (mUpdateLmkWhiteList == null) {
			// Acquire method updateLmkWhiteList
			Class<?> cls;
			try {
				cls = Class.forName("android.app.ActivityManager");
				Class<?>[] types = new Class[2];
				types[0] = String.class;
				types[1] = Boolean.TYPE;
				mUpdateLmkWhiteList = cls
						.getMethod("updateLmkWhiteList", types);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			}

		}

		// Acquire method killprocess
		if (mSecurityService != null) {
			if (mKillProcess == null) {
				try {
					Class<?> cls = Class
							.forName("android.app.IZuiSecurityService");
					Class<?>[] types = new Class[1];
					types[0] = Integer.TYPE;
					mKillProcess = cls.getMethod("killProcess", types);
				} catch (ClassNotFoundException e) {
					Log.w(TAG, "catch exception when get killProcess" + e);
				} catch (NoSuchMethodException e) {
					Log.w(TAG, "catch exception when get killProcess" + e);
				}
			}

		}

		if (mSecurityService != null) {
			if (mUpdateLmkParameters == null) {
				// Acquire method updateLmkParameters
				try {
					Class<?> cls = Class
							.forName("android.app.IZuiSecurityService");
					Class<?>[] types = new Class[2];
					types[0] = int[].class;
					types[1] = int[].class;
					mUpdateLmkParameters = cls.getMethod("updateLmkParameters",
							types);
				} catch (ClassNotFoundException e) {
					Log.w(TAG,
							"catch exception when get updateLmkParameters" + e);
				} catch (NoSuchMethodException e) {
					Log.w(TAG,
							"catch exception when get updateLmkParameters" + e);
				}
			}

		}
	}

	// Returns true only when the prebuilt-version check passes for this context; any other build
	// gets false.
	public static boolean hasRootPermission(Context context) {
		// If this is MOTO build, always go through.
		if (PrebuiltVersion.isMotoPrebuilt(context)) {
			return true;
		}

		return false;
	}

	// Counts and memory are summed synchronously from the launcher-visible list, but the kill runs
	// on a new thread over the full running-app list, so the returned {count, mem} pair is ready
	// before any app is stopped. Example: two launcher apps using 30 and 50 give {2, 80}.
	public static int[] killAllApp(Context context) {
		int[] result = { 0, 0 };
		int moreThanOneCount = 0;
		int memValue = 0;

		final Context thisContext = context;
		final RunningAppManager manager = new RunningAppManager(context);
		for (RunningAppWithMemBean rt : manager
				.getRunningAppOnlyInLauncherWithMem()) {
			moreThanOneCount++;
			memValue += rt.getMem();
		}
		new Thread("Acclerate_root") {
			@Override
			public void run() {
				ArrayList<String> packages = manager.getRunningApp();
				LedroidRootWrapper.killApps(thisContext, packages);
			}
		}.start();
		result[0] = moreThanOneCount;
		result[1] = memValue;
		return result;
	}

	public static void killApp(Context context, String pkg) {
		forceStopPackage(context, pkg);
	}

	public static void killAppWithForceStopPackage(final Context context,
			final String killPackage, ActivityManager am, boolean bSystemUid) {
		// This package is returned from untouched, before any system-flag check.
		if (TextUtils.equals("com.syteza.deskclock", killPackage)) {
			return;
		}
		// The system flag of the calling app, not of the target, picks the route: a system app
		// calls ActivityManager directly, otherwise the force-stop command list is built straight
		// away.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			if (am == null) {
				am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
			}

			if (am != null) {
				try {
					// With bSystemUid false the stop is requested three times in a row; the
					// SecurityException fallback mirrors that by listing the package three times,
					// which getStopPackagesCommandList turns into three identical commands.
					if (bSystemUid == true) {
						am.forceStopPackage(killPackage);
					} else {
						am.forceStopPackage(killPackage);
						am.forceStopPackage(killPackage);
						am.forceStopPackage(killPackage);
					}
				} catch (SecurityException e) {
					ArrayList<String> list = new ArrayList<String>();
					if (bSystemUid == true) {
						list.add(killPackage);
					} else {
						list.add(killPackage);
						list.add(killPackage);
						list.add(killPackage);
					}
					executeCommandList(getStopPackagesCommandList(list));
				}
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(killPackage);
			list.add(killPackage);
			list.add(killPackage);
			executeCommandList(getStopPackagesCommandList(list));
		}

	}

	// Same routing as killAppWithForceStopPackage but always with a single stop request and a
	// single fallback command.
	public static void killAppWithForceStopPackageSingle(final Context context,
			final String killPackage, ActivityManager am) {
		if (TextUtils.equals("com.syteza.deskclock", killPackage)) {
			return;
		}
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			if (am == null) {
				am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
			}

			if (am != null) {
				try {
					am.forceStopPackage(killPackage);
				} catch (SecurityException e) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(killPackage);
					executeCommandList(getStopPackagesCommandList(list));
				}
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			list.add(killPackage);
			executeCommandList(getStopPackagesCommandList(list));
		}

	}

	public static void killApps(Context context, List<String> killPackageList) {
		killApps(context, killPackageList, false);
	}

	// killType 1 force-stops every key for all users; killType 2 leaves packages running and kills
	// each PID in the bean through killProcess(int), which does nothing when the service method
	// was not found; any other value only logs. Neither route consults tryCallKillBackground.
	public static void forceKillApps(Context context,
			Map<String, RunningAppBasicBean> killPackages, int killType) {

		String pkgInfo = "";
		for (String pkg : killPackages.keySet()) {
			pkgInfo += pkg;
			pkgInfo += ",";
		}

		LogUtil.w(TAG, "Apps need kill in Packages :" + pkgInfo);
		if (killType == 1) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			for (String pkg : killPackages.keySet()) {
				Log.w(TAG, "call forceStopPackage on " + pkg);
				am.forceStopPackageAsUser(pkg,
						UserHandle.USER_ALL);
			}
		} else if (killType == 2) {
			for (String pkg : killPackages.keySet()) {
				Log.w(TAG, "call killProcess for Package: " + pkg);
				int[] pidList = killPackages.get(pkg).getPids();
				for (int i = 0; i < pidList.length; i++) {
					killProcess(pidList[i]);
				}

			}
		} else {
			Log.w(TAG, "Nothing to do for invlaid killtype : " + killType);
		}

	}

	// The packages are copied into a fresh list before either stop path sees them. isSmartClean
	// true sends them through the special-app smart-clean path, false through forceStopPackages
	// with its file write and follow-up service start.
	public static void killApps(Context context, List<String> killPackageList,
			boolean isSmartClean) {
		ArrayList<String> list = new ArrayList<String>();
		for (String pkg : killPackageList) {
			list.add(pkg);
		}

		if (isSmartClean == true) {
			stopFromSmartCleanForPackages(context, list);
		} else {
			forceStopPackages(context, list);
		}

	}

	public static void stopAppForPid(String pid) {
	}

	public static void killAppForPid(String pid) {
		executeCommandLine("kill -9" + " " + pid + " 2> /dev/null");
	}

	public static void resumeStopAppForPid(String pid) {
	}

	@SuppressWarnings({ "resource" })
	public static void cpDatabase(Context context) {
		// Do nothing.

	}

	static class ShellCommandResponseLock {
		public int value = -1;
	}

	// Reports only whether this process may write the file, e.g. pid 1234 checks
	// "/proc/1234/oom_adj"; nothing is written.
	public static boolean isOomAdjValueCanWrite(int pid) {
		String fileName = "/proc/" + pid + "/oom_adj";
		File f = new File(fileName);

		if (f.canWrite()) {
			return true;
		} else {
			return false;
		}

	}

	public static int getOomAdjValue(int pid) {
		return -1;
	}
	
	/**
	 * Get the oom adj value of a process from the security service; on
	 * Android P and later the value is mapped.
	 */
	public static synchronized int getProcessOomAdjForO(int pid) {
		// Selector 1 is passed to getProcessKernelState; any exception from the service, and a
		// missing service, both yield -1.
		if ((mSecurityService != null)) {
			try {
				final int actualOomAdjValue = mSecurityService
						.getProcessKernelState(pid, 1);
				// Below Android P the raw value is returned untouched.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
					return actualOomAdjValue;
				}

				// For Android P, do the mapping from actual value to standard
				// value as other Android OS.
				int mappedOomAdjValue;
				// Mapping examples: 250 becomes 5, 100 becomes 4, and 0 or any negative value
				// passes through unchanged, so results on P and later fall in the set of values up
				// to 5.
				if (actualOomAdjValue > 200) {
					mappedOomAdjValue = 5;
				} else {
					if (actualOomAdjValue > 0) {
						mappedOomAdjValue = 4;
					} else {
						mappedOomAdjValue = actualOomAdjValue;
					}

				}

				LogUtil.e(TAG, "For Android P map oomadj Actual value: "
						+ actualOomAdjValue + " Mapped oomadj value: "
						+ mappedOomAdjValue);
				return mappedOomAdjValue;
			} catch (Exception e) {
				return -1;
			}
		}

		return -1;
	}
	
	/**
	 * Get the unmapped oom adj value of a process from the security service.
	 */
	public static synchronized int getProcessOomAdjForP(int pid) {
		// Unlike getProcessOomAdjForO, the value is never mapped, whatever the SDK level.
		if (mSecurityService != null) {
			try {

				final int actualOomAdjValue = mSecurityService
						.getProcessKernelState(pid, 1);
				LogUtil.e(TAG, "For Android P PID: " + pid
						+ " OomAdj value: " + actualOomAdjValue);
				return actualOomAdjValue;
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	public static boolean isGetOomAdjvalueReadyForO() {
		if (mSecurityService != null) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isGetOomAdjvalueReadyForN() {
		if (mGetProcessOomadj != null) {
			return true;
		} else {
			return false;
		}

	}

	// The cached ActivityManager method is invoked on mgr and its Integer result unboxed; a
	// missing method or any reflection failure ends in -1.
	public static int getOomAdjValueByPid(ActivityManager mgr, int pid) {
		if (mGetProcessOomadj != null) {
			try {
				return (Integer) mGetProcessOomadj.invoke(mgr, pid);

			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static void removeRecentTask(Context context, int taskId, int flags) {
	}

	// The widget list is refreshed first because tryCallKillBackground reads it; only packages it
	// does not claim are force-stopped for all users.
	private static void forceStopPackage(final Context context, String pkg) {
		mHomeUserWidgetsList = getHomeUserWidgets(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (!tryCallKillBackground(context, am, pkg)) {
			Log.w(TAG, "forceStopPackage:" + pkg);
			am.forceStopPackageAsUser(pkg, UserHandle.USER_ALL);
		}

	}

	public static void forceStopPackages(final Context context,
			List<String> pkgs) {
		forceStopPackages(context, pkgs, false);
	}

	public static void forceStopPackages(final Context context, List<String> pkgs, boolean isSmartClean) {
		String print = "";
		for (String pkg : pkgs) {
			print += pkg;
			print += ",";
		}

		// Outside smart clean the comma-joined package list replaces any earlier cleanlist.txt in
		// the app's files directory; write failures are ignored so the stop still runs.
		if (!isSmartClean) {
			try {
		  		File file = new File(context.getFilesDir().getAbsolutePath() + "/cleanlist.txt");
		  		if(file.exists()) {
		  			file.delete();
		  		}
		  		FileWriter fw = new FileWriter(file);
		  		try {
		  			fw.write(print);
		  			fw.flush();
		  		} finally {
		  			fw.close();
		  		}
		  	} catch (Exception e) {
		  		
		  	}
		}
		
		LogUtil.w(TAG, "in forceStopPackages:" + print);
		// Refreshed before the loop so the widget check inside tryCallKillBackground sees the
		// current home screen.
		mHomeUserWidgetsList = getHomeUserWidgets(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (String pkg : pkgs) {
			if (!tryCallKillBackground(context, am, pkg)) {
				Log.w(TAG, "call forceStopPackage on " + pkg);
						// Each failure is logged and the loop moves on, so one bad package does
						// not stop the rest of the batch.
						try {
							am.forceStopPackageAsUser(pkg,
									UserHandle.USER_ALL);
						} catch (Exception e) {
							Log.w(TAG, "e", e);
						}
			}
		}
		// After a normal clean the AutoRunScanKill service is started; smart clean skips this and
		// skips the file write above.
		if (!isSmartClean) {
			Intent i = new Intent(context, AutoRunScanKill.class);
			context.startService(i);
		}
	}

	private static void stopFromSmartCleanForPackages(final Context context,
			List<String> pkgs) {
		String print = "";
		for (String pkg : pkgs) {
			print += pkg;
			print += ",";
		}

		LogUtil.d(TAG, "in smart clean, packages to be clean: " + print);
		// Packages in this smart-clean list are only asked to drop background processes; all
		// others are force-stopped for the current user, not all users as in forceStopPackages.
		List<String> specialType = DemandAppManager
				.getSmartCleanSpecialAppList(context);
		String strSpecialType = "";
		for (String pkg : specialType) {
			strSpecialType += pkg;
			strSpecialType += ",";
		}
		LogUtil.d(TAG, "in smart clean, special type packages: "
				+ strSpecialType);

		mHomeUserWidgetsList = getHomeUserWidgets(context);
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<String> freezPkgList = new ArrayList<String>();
		for (String pkg : pkgs) {
			if (!tryCallKillBackground(context, am, pkg)) {
				int type = -1;

				if (specialType.contains(pkg)) {
					type = 1;
				}

				if (type == 1) {
					Log.w(TAG, "call killBackgroundProcesses on " + pkg);
					am.killBackgroundProcesses(pkg);
				} else {
					Log.w(TAG, "call forceStopPackage on " + pkg);
					am.forceStopPackage(pkg);
				}

			}
		}
		FreezeAppScheduler.getInstance(context).addAppsToFreezeList(
				freezPkgList);
	}

	// True only for this one package and only when it has a widget on the home screen, which then
	// routes it to the soft background kill.
	private static boolean checkSpecialWidgetApp(String pkgName) {
		if ("com.tmall.wireless".equals(pkgName)) {
			if (mHomeUserWidgetsList.contains(pkgName)) {
				return true;
			}
		}
		return false;
	}

	private static boolean tryCallKillBackground(Context context,
			ActivityManager am, String pkg) {
		return tryCallKillBackground(context, am, pkg, true);
	}

	// Returns true when the package was handled here, so the caller must not stop it: the first
	// group gets killBackgroundProcesses (only when stopPkg is true) and the second group is
	// skipped entirely. With stopPkg false no ActivityManager call is made, which is why
	// killProcess(Context, String, int) may pass null for am.
	private static boolean tryCallKillBackground(Context context,
			ActivityManager am, String pkg, boolean stopPkg) {
		if ("com.syteza.deskclock".equals(pkg) || "com.syteza.zhealthy".equals(pkg)
				|| "com.tencent.mm".equals(pkg) || checkSpecialWidgetApp(pkg)) {
			Log.w(TAG, "For special APP Type, call killBackgroundProcesses on "
					+ pkg);
			if (stopPkg) {
				am.killBackgroundProcesses(pkg);
			}
			return true;
		} else if ("com.syteza.calendar".equals(pkg) || "com.syteza.ota".equals(pkg)
				|| "sina.mobile.tianqitong".equals(pkg)
				|| "com.lenovo.weather".equals(pkg)
				|| "com.lenovo.leos.cloud.sync".equals(pkg)
				|| "com.syteza.desktoplauncher".equals(pkg)) {
			Log.w(TAG,
					"For special APP Type, ignore call stop on " + pkg);
			return true;
		}
		return false;
	}
	
    public static void killProcess(int pid) {
        // mKillProcess can only be non-null when the security service was found at class load, so
        // the invoke target is never null when it runs; without it this call does nothing.
        if (mKillProcess != null) {
            try {
                Log.w(TAG,
                        "Kill process by PID = " + pid);
                mKillProcess.invoke(mSecurityService, pid);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void killProcess(Context context, String packageName, int pid){
        LogUtil.d(TAG, "Call killProcess for " + packageName + " by PID = " + pid);
        // The widget list is fetched only when still null, so a cached list from an earlier stop
        // batch is reused here.
        if (mHomeUserWidgetsList == null)
            mHomeUserWidgetsList = getHomeUserWidgets(context);

        // Listed special apps are left alone because stopPkg is false; only unlisted packages have
        // the PID killed.
        if (!tryCallKillBackground(context, null, packageName,false)) {
            killProcess(pid);
        }    
    }
    
    public static void killProcessList(Context context, List<Integer>pidList){
        // Null and empty lists both just log and return.
        if (pidList == null || pidList.size() == 0){
            LogUtil.d(TAG, "no Process PID need to be killed");
            return;
        }
        
        for (Integer pid :  pidList){
            killProcess(pid);
        }
    }

	public static void pauseAppByPids(int[] pids) {
		if (pids != null && pids.length > 0) {
			List<String> commands = new ArrayList<String>();
			for (int i = 0; i < pids.length; i++) {
				String stop = "kill -19 " + pids[i];
				commands.add(stop);
			}
			executeCommandList(commands);
		}

	}

	public static void continueAppByPids(int[] pids) {
		if (pids != null && pids.length > 0) {
			List<String> commands = new ArrayList<String>();
			for (int i = 0; i < pids.length; i++) {
				String stop = "kill -18 " + pids[i];
				commands.add(stop);
			}
			executeCommandList(commands);
		}
	}

	public static void setComponentEnabledSetting(ComponentName componentName,
			boolean enabled) {
		if (enabled) {
			String command = "pm enable " + componentName.getPackageName()
					+ "/" + componentName.getClassName();
			executeCommandLine(command);
		} else {
			String command = "pm disable " + componentName.getPackageName()
					+ "/" + componentName.getClassName();
			executeCommandLine(command);
		}
	}

	public static void setPackageStoppedState(String packageName,
			boolean isStopped) {
	}

	// Null or empty names are skipped and duplicates kept, so ["a", "", "a"] yields "am force-stop
	// a" twice.
	private static List<String> getStopPackagesCommandList(List<String> pkgs) {
		List<String> localCommands = new ArrayList<String>();
		for (String pkg : pkgs) {
			if (!TextUtils.isEmpty(pkg)) {
				localCommands.add("am force-stop " + pkg);
			}
		}
		return localCommands;
	}

	@SuppressWarnings("unused")
	private static boolean isSystemApp(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
	}

	private static boolean executeCommandList(List<String> commands) {
		if (commands.size() > 0) {
			return false;
		} else {
			LogUtil.e(TAG, "Empty command list!");
			return true;
		}

	}

	private static boolean executeCommandLine(String command) {
		if (command == null || command.isEmpty()) {
			LogUtil.e(TAG, "Empty command content!");
			return true;
		} else {
			return false;
		}

	}

	// Update the LMK whitelist in the framework
	public static void updateLmkWhiteList(ActivityManager am, final String pkg,
			final boolean isWhiteList) {
		// No-op when the ActivityManager method was not found; reflection failures are printed and
		// not passed on.
		if (mUpdateLmkWhiteList != null) {
			try {
				mUpdateLmkWhiteList.invoke(am, pkg, isWhiteList);
				LogUtil.e(TAG, "Update whitelist to framework: pkg = " + pkg
						+ " status = " + isWhiteList);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateLmkParameters(int[] adj, int[] minFree) {
		// Invoked on the security service with both arrays as given; nothing checks their lengths
		// here.
		if (mUpdateLmkParameters != null) {
			try {
				mUpdateLmkParameters.invoke(mSecurityService, adj, minFree);
				LogUtil.e(TAG, "call updateLmkParameters success!");
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}

	public static void notifyAccelerateWhiteListFromInit(Context context,
			boolean isMainProcess) {
		LogUtil.e(TAG,
				"call notifyAccelerateWhiteListFromInit isMainProcess = "
						+ isMainProcess);
		// Only the main process pushes whitelist changes to the framework; other processes just
		// record the current user list as the baseline so their next notifyAccelerateWhiteList
		// sends differences only.
		if (isMainProcess) {
			notifyAccelerateWhiteList(context);
		} else {
			mOldWhiteList = new WhiteListManager(context).getUserWhiteList();
		}
	}

	// Sends only the difference between the last list pushed and the current one. Example: old [a,
	// b], new [b, c] sends a as false and c as true, leaves b untouched, then stores [b, c] as the
	// new baseline. Synchronized so two callers cannot diff against the same stale baseline.
	public static synchronized void notifyAccelerateWhiteList(Context context) {
		ActivityManager mam = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<String> newUserWhiteList = new WhiteListManager(context)
				.getUserWhiteList();

		boolean isWhiteList = false;
		for (String pkg : mOldWhiteList) {

			if (!newUserWhiteList.contains(pkg)) {
				isWhiteList = false;
				LedroidRootWrapper.updateLmkWhiteList(mam, pkg, isWhiteList);
			}

		}

		for (String pkg : newUserWhiteList) {
			if (!mOldWhiteList.contains(pkg)) {
				isWhiteList = true;
				LedroidRootWrapper.updateLmkWhiteList(mam, pkg, isWhiteList);
			}
		}

		mOldWhiteList = newUserWhiteList;
	}

	public static List<String> getHomeUserWidgets(Context contex) {
		List<String> mHomeUserWidgetsList = new ArrayList<String>();
		Cursor cur = null;
		try {
			Uri content = null;
			// The launcher provider queried depends on which launcher the build supports.
			if (CommonUtils.isSupportMotoLauncher()) {
				content = Uri
						.parse("content://com.motorola.launcher3.settings/favorites?notify=false");
			} else {
				content = Uri
						.parse("content://com.syteza.launcher.settings/favorites?notify=false");
			}
			cur = contex.getContentResolver().query(
					content,
					new String[] { "appWidgetProvider" },
					"appWidgetProvider is not null  and appWidgetProvider <> ''",
					null, null);
			if (cur != null
					&& cur.getCount() > 0) {
				cur.moveToFirst();
				while (true) {
					// Each provider value is split at "/" and only the package part kept, e.g.
					// "pkg/.WidgetClass" gives "pkg"; duplicates are kept when one app has several
					// widgets.
					String[] value = cur.getString(0).split("/");
					LogUtil.i(TAG, "appwidget get " + value[0]);
					mHomeUserWidgetsList.add(value[0]);
					if (!cur.moveToNext())
						break;
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing provider, is logged and whatever was collected so
			// far is returned; the cursor is closed in finally either way.
			LogUtil.e(TAG, "error when call getHomeUserWidgets " + e);
		} finally {
			if (cur != null)
				cur.close();
		}
		return mHomeUserWidgetsList;
	}
}
