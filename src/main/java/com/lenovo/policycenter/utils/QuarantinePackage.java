/*
 * Stops and turns on components of other apps' packages. The constructor finds ActivityManager's
 * declared forceStopPackage(String) by reflection once, and tobeStopPackage uses it to force-stop
 * the package of an EngineKillItem unless the system already flags that package as stopped. The
 * component methods switch one named component, or every declared service, receiver, provider and
 * activity of a package, through CmpTool. Exceptions from the reflective and package-manager
 * lookups are passed to ThrowReport.report.
 */
package com.lenovo.policycenter.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lenovo.policycenter.externel.EngineKillItem;

import java.lang.reflect.Method;

/**
 * QuarantinePackage
 */
public class QuarantinePackage {
	/**
	 * Remains null if Init could not find the method; tobeStopPackage then fails on invoke and
	 * returns false.
	 */
	private Method mforcestoppackage = null;
	private Context mContext = null;
	private ActivityManager mAMstoppk = null;

	public QuarantinePackage(Context con) {
		mContext = con;
		Init();
	}

	/**
	 * setAccessible(true) is needed because the method is taken from getDeclaredMethod and may not
	 * be public.
	 */
	private void Init() {
		try {
			mAMstoppk = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			
			mforcestoppackage = mAMstoppk.getClass().getDeclaredMethod("forceStopPackage",
					String.class);
			mforcestoppackage.setAccessible(true);
		} catch (Exception e) {
			ThrowReport.report(e);
		}
	}

	/**
	 * Returns true both after a force-stop and when the package is already stopped. Returns false
	 * on any exception, including a package that is not installed.
	 */
	public boolean tobeStopPackage(EngineKillItem ek) {
		try {
			ApplicationInfo ai = mContext.getPackageManager()
					.getApplicationInfo(ek.pkg, 0);
			if (ai != null) {
				// Skips packages that already carry FLAG_STOPPED, so a package is not
				// force-stopped twice.
				if ((ai.flags & ApplicationInfo.FLAG_STOPPED) == 0)
					mforcestoppackage.invoke(mAMstoppk, ek.pkg);
			}
		} catch (Exception e) {
			ThrowReport.report(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Does nothing when StringUtils.isEmpty reports either the package or the class name.
	 */
	public void enableDisableCmpInPackage(String pkg, String cls, boolean enable) {
		if (!StringUtils.isEmpty(pkg) && !StringUtils.isEmpty(cls)) {
			if (enable) {
				ComponentName cn = new ComponentName(pkg, cls);
				CmpTool.enableCmp(mContext, cn);
			} else {
				ComponentName cn = new ComponentName(pkg, cls);
				CmpTool.disableCmp(mContext, cn);
			}
		}
	}
	
	/**
	 * Queries the package once for each component kind, each with its own flag. A failed lookup is
	 * reported and only that kind is skipped, so the remaining kinds are still enabled.
	 * Synchronized on this instance.
	 */
	public synchronized void enableAppCmps(Context context, String packageName) {
        PackageInfo packageInfo;
        PackageManager pm = context.getPackageManager();
        // Services
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e2) {
            ThrowReport.report(e2);
            packageInfo = null;
        }
        
        // The null checks cover both a failed lookup and a package that declares no components of
        // that kind.
        int Length = (packageInfo != null && packageInfo.services != null) ? packageInfo.services.length : 0;
        for (int j = 0; j < Length; j++) {
            String ClassName = packageInfo.services[j].name;
            CmpTool.enableCmp(context, new ComponentName(packageName, ClassName));
        }

        // Receivers
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException e2) {
            ThrowReport.report(e2);
            packageInfo = null;
        }
        Length = (packageInfo != null && packageInfo.receivers != null) ? packageInfo.receivers.length : 0;
        for (int j = 0; j < Length; j++) {
            String ClassName = packageInfo.receivers[j].name;
            CmpTool.enableCmp(context, new ComponentName(packageName, ClassName));
        }
        // Provider
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e2) {
            ThrowReport.report(e2);
            packageInfo = null;
        }
        Length = (packageInfo != null && packageInfo.providers != null) ? packageInfo.providers.length : 0;
        for (int j = 0; j < Length; j++) {
            String ClassName = packageInfo.providers[j].name;
            CmpTool.enableCmp(context, new ComponentName(packageName, ClassName));
        }
        // Activity
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e2) {
            ThrowReport.report(e2);
            packageInfo = null;
        }
        Length = (packageInfo != null && packageInfo.activities != null) ? packageInfo.activities.length : 0;
        for (int j = 0; j < Length; j++) {
            String ClassName = packageInfo.activities[j].name;
            CmpTool.enableCmp(context, new ComponentName(packageName, ClassName));
        }
    }
	
}
