/*
 * Static helpers that look up installed apps and measure process state. Package labels and icons
 * are cached in a shared map that is locked on itself, OOM adjustment values come either from a
 * system binder service or from an ActivityManager method found by reflection, and memory figures
 * come from ActivityManager and /proc/meminfo. The binder interface and the reflected Method are
 * kept in static fields once found. The package and OOM lookups return "", null or -1 when the
 * package, service or method cannot be found.
 */
package com.lenovo.policycenter.utils;

import android.app.ActivityManager;
import android.app.IZuiSecurityService;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.IBinder;
import android.os.ServiceManager;
import android.util.ArrayMap;

import com.zenderen.utils.log.LogUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PkgTool {
	private static final String TAG = "FMSC::PkgTool";
	/**
	 * Stays null while the reflective lookup fails, so getOomAdjValueByPid retries the lookup on
	 * every call until it succeeds.
	 */
	private static Method mGetProcessOomadj;
	/**
	 * Cache of label and icon per package name; every read and write is synchronized on the map
	 * itself, and nothing in this class removes entries.
	 */
	private static ArrayMap<String, PkgItem> pkgInfo = new ArrayMap<String, PkgItem>();
	
	/**
	 * Filled lazily by getOomAdjValueByPidForO under the class lock; it stays null when the
	 * "zuisecurity" service is not registered.
	 */
	public static IZuiSecurityService mSecurityService = null;

	/**
	 * Uses only the first package that the package manager lists for the uid, and returns "" when
	 * the uid has no packages or that package cannot be resolved.
	 */
	public static String getPkgName(Context ctx, int uid) {
		String[] pList = ctx.getPackageManager().getPackagesForUid(uid);
		if (pList != null && pList.length > 0) {
			PkgItem it = getPkgInfo(ctx, pList[0], false);
			if (it != null)
				return it.name;
		}
		return "";
	}

	public static class PkgItem {
		public String name;
		public Drawable icon;
	}

	/**
	 * Returns the cached item unless an icon is requested and the cached one has none; in that
	 * case it reloads from the package manager and adds the icon to the same item. Returns null
	 * when the package is not installed.
	 */
	public static PkgItem getPkgInfo(Context ctx, String pkg, boolean icon) {
		PkgItem pi = null;
		synchronized (pkgInfo) {
			pi = pkgInfo.get(pkg);
			if (pi != null) {
				if (icon && pi.icon != null) {
					return pi;
				} else if (!icon) {
					return pi;
				}
			}
		}

		// The package manager is queried outside the lock, so two threads can both load the same
		// package; the later put simply replaces the earlier entry.
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo app;
		try {
			app = pm.getApplicationInfo(pkg, PackageManager.GET_ACTIVITIES);
			if (app != null) {
				// A cached item that lacked only its icon is reused, which keeps its label and
				// skips a second label lookup.
				if (pi == null) {
					pi = new PkgItem();
					CharSequence sequence = pm
							.getApplicationLabel(app);
					pi.name = sequence.toString();
				}
				if (icon) {
					pi.icon = app.loadIcon(pm);
				}
				synchronized (pkgInfo) {
					pkgInfo.put(pkg, pi);
				}
				return pi;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Synchronized on the class so that only one thread resolves and stores mSecurityService.
	 * Returns -1 when the service is missing or the call throws.
	 */
	public static synchronized int getOomAdjValueByPidForO(int pid) {
		if(mSecurityService == null) {
			IBinder binder = ServiceManager.getService("zuisecurity");
			if(binder != null) {
				mSecurityService = IZuiSecurityService.Stub.asInterface(binder);
			}
		}
		if(mSecurityService != null) {
			try {
				int oomadj = mSecurityService.getProcessKernelState(pid, 1);
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					int oldOom = oomadj;
					// On P and later the raw value is squeezed into small codes: for example 900
					// becomes 5, 100 becomes 4, and 0 or negative values pass through unchanged.
					if (oomadj > 200) {
						oomadj = 5;
					} else if(oomadj > 0) {
						oomadj = 4;
					}
					LogUtil.e(TAG, "For Android P map oomadj Actual value: " + oldOom + " Mapped oomadj value: " + oomadj);
				}
				return oomadj;
			} catch (Exception e) {
				return -1;
			}
		}
		return -1;
	}

	public static int getOomAdjValueByPid(ActivityManager am, int pid) {
		// The method is looked up by name at runtime, so on builds without getProcessOomadj this
		// returns -1 rather than failing to link.
		if (mGetProcessOomadj == null) {
			try {
				Class<?> AM = Class.forName("android.app.ActivityManager");
				mGetProcessOomadj = AM.getMethod("getProcessOomadj",
						int.class);
			} catch (ClassNotFoundException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		if (mGetProcessOomadj != null) {
			try {
				int oom_adj = (Integer) mGetProcessOomadj.invoke(am, pid);
				return oom_adj;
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

	/**
	 * Sums total PSS over all given pids and converts it to MB. For example, 30720 kB plus 20480
	 * kB gives 51200 / 1024 = 50. A null or empty result gives 0.
	 */
	public static int computeMemory(ActivityManager am, int[] pids) {
		int mem;
		// Memory Load
		Debug.MemoryInfo[] memoryInfoes = am.getProcessMemoryInfo(pids);

		if ((null != memoryInfoes) && (memoryInfoes.length > 0)) {

			mem = 0;
			for (int i = 0; i < memoryInfoes.length; i++)
				mem += memoryInfoes[i].getTotalPss();
			if (mem <= 0)
				mem = 0;
		} else {
			mem = 0;
		}
		return mem / 1024;
	}

	/**
	 * Returns the used share of RAM as a whole percentage, or 0 if reading /proc/meminfo throws an
	 * IOException.
	 */
	public static int getUsedPercentage(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		long availableMegs = mi.availMem / 1024;
		java.io.FileReader fr1 = null;
		float ratio = 0;
		try {
			fr1 = new java.io.FileReader("/proc/meminfo");
			java.io.BufferedReader br1 = new java.io.BufferedReader(fr1, 2048);
			String line = br1.readLine();
			// Expects the first line of /proc/meminfo to hold MemTotal; all non-digits are then
			// stripped, leaving the size in kB.
			String part = line.substring(line.indexOf("MemTotal:"));
			br1.close();
			long totalmem = Integer.parseInt(part.replaceAll("\\D+", ""));
			// availMem / 1024 is also in kB, so the units match. For example, a total of 4000000
			// with 1000000 available gives 0.75, which is returned as 75.
			ratio = (float)(totalmem - availableMegs)/(float)totalmem;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return (int)(ratio * 100);
	}
}
