/*
 * Answers which installed packages fall into system roles (launcher-visible apps, home apps, input
 * methods, live wallpaper, the default NFC payment app and the foreground activity) by querying
 * PackageManager, InputMethodManager, WallpaperManager, Settings.Secure and ActivityManager. All
 * members are static, and the private constructor prevents instances. Two results are cached in
 * static fields: the input method list is filled once under the class monitor, and the default
 * launcher is cached under a lock on the Tag string until defaultLauncherMaybeChanged clears it.
 * Several queries catch exceptions and then return whatever they have collected, sometimes only
 * fixed entries.
 */
package com.lenovo.performance.util;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AppCategory {
	private AppCategory() {
	}
     
	/**
	 * Besides serving as the log tag, this string is the lock object shared by getDefaultLauncher
	 * and defaultLauncherMaybeChanged.
	 */
	private static final String Tag = "FMSC::AppCategory";
	/**
	 * null means not yet resolved; it is read and written only inside synchronized (Tag) blocks.
	 */
	private static String mDefaultLauncher = null;
	/**
	 * Stays null until the first getInputMethod call; it is guarded by the class monitor, because
	 * getInputMethod is static synchronized.
	 */
	private static ArrayList<String> mInputMethods = null;
	
	/**
	 * Records a package once per launcher activity and per user queried, so duplicates are
	 * possible: an app with two launcher icons appears twice.
	 */
	public static ArrayList<String> getInstalledAppInLauncher(Context context) {
		ArrayList<String> strlist = new ArrayList<String>();
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager packageManager = context.getPackageManager();
		// If either query throws, the catch skips the loop, leaving strlist empty, and only the
		// fixed packages below are returned.
		try {
			LogUtil.i(Tag, System.currentTimeMillis() + " getInstalledAppInLauncher()...start");
			List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(
					main, 0);
			// The results for user id 999 are appended to those for the calling user, so both sets
			// go through the same loop.
			resInfoList.addAll(packageManager.queryIntentActivitiesAsUser(main, 0, 999));
			LogUtil.i(Tag, System.currentTimeMillis() + " getInstalledAppInLauncher()...end");

			for (ResolveInfo info : resInfoList) {
				LogUtil.i(Tag, "App in launcher " + info.activityInfo.packageName);
				strlist.add(info.activityInfo.packageName);
			}
		} catch (Exception e) {
		}

		/* These packages are always treated as launcher apps. */
		if (!strlist.contains("com.syteza.mms")) {
			strlist.add("com.syteza.mms");
		}
		if (!strlist.contains("com.syteza.search")) {
			strlist.add("com.syteza.search");
		}
		if (!strlist.contains("com.syteza.zhealthy")) {
			strlist.add("com.syteza.zhealthy");
		}
		if (!strlist.contains("com.fiberlink.maas360.android.pim.mop")) {
			strlist.add("com.fiberlink.maas360.android.pim.mop");
		}

		return strlist;
	}
	
	/**
     * Returns the package names of the installed input methods (cached after the first call).
     * 
     * @param context
     * @return
     */
    public  static  synchronized  ArrayList<String> getInputMethod(Context context) {
    	LogUtil.d(Tag,"getInputMethod:"+mInputMethods);
    	
    	// Returns the cached list object itself, so later installs or removals are never
    	// reflected, and any caller that changes the list changes it for every other caller.
    	if (mInputMethods != null){
    		return mInputMethods;
    	}
    	
    	mInputMethods = new ArrayList<String>();
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        
        // The empty list is already stored in mInputMethods, so a null manager leaves it cached
        // empty for the rest of the process.
        if(manager == null){
        	return mInputMethods;
        }

        List<InputMethodInfo> methodList = manager.getInputMethodList();

        for (int i = 0; i < methodList.size(); i++) {
            InputMethodInfo iminfo = methodList.get(i);
            mInputMethods.add(iminfo.getPackageName());
        }
        return mInputMethods;
    }
	
	/**
	 * Rebuilt on every call, with no caching, so it reflects home activities installed at call
	 * time.
	 */
	public static synchronized ArrayList<String> getInstalledLauncher(Context context) {
		
	    ArrayList<String> launcherstrlist = new ArrayList<String>();
    	// The fixed launcher package is always at index 0; the contains check below stops it being
    	// added a second time if it also resolves as a home activity.
    	launcherstrlist.add(0, "com.syteza.launcher");
    	PackageManager packageManager = context.getPackageManager();
        Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
        HomeIntent.addCategory(Intent.CATEGORY_HOME);
        try{
        	List<ResolveInfo> launchers=packageManager.queryIntentActivitiesAsUser(HomeIntent,0,UserHandle.myUserId());
        	for (ResolveInfo ri : launchers) {
        	    // The settings package is skipped even when it declares a home activity.
        	    if (!"com.android.settings".equals(ri.activityInfo.packageName) &&  !launcherstrlist.contains(ri.activityInfo.packageName)) {
        	    	LogUtil.d(Tag,"ri.activityInfo.packageName:"+ri.activityInfo.packageName);
        	    	launcherstrlist.add(ri.activityInfo.packageName);
        		}
        	}
        }catch(Exception e){
        }    	 
    	
		return launcherstrlist;
	}
	
	/**
	 * Clears the cached default launcher so that getDefaultLauncher resolves it again.
	 */
	public static void defaultLauncherMaybeChanged(){
		// Takes the same Tag lock as getDefaultLauncher, so clearing the cache cannot interleave
		// with a resolution in progress.
		synchronized (Tag) {
			mDefaultLauncher = null;
		}
	}
	
	/**
	 * Returns the package name of the current home app.
	 * @param context
	 * @return may be null if it cannot be resolved
	 */
	public static String getDefaultLauncher(Context context) {
		String desktops = null;
		synchronized (Tag) {
			// In PC mode the fixed package is returned without reading or filling the cache, so
			// the cache keeps the last result resolved outside PC mode.
			if (CommonUtils.isPcMode(context)) {
				desktops = "com.syteza.desktoplauncher";
			} else {
				if (mDefaultLauncher == null) {
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN);
					resolveIntent.addCategory(Intent.CATEGORY_HOME);
					PackageManager pm = context.getPackageManager();
					// If nothing resolves, mDefaultLauncher stays null and the next call tries to
					// resolve it again.
					ResolveInfo res = pm.resolveActivity(resolveIntent, 0);
			        if (res != null && res.activityInfo != null) {
			        	mDefaultLauncher = res.activityInfo.packageName;
			        }
				}
				desktops = mDefaultLauncher;
			}
		}
		return desktops;
	}
	
	public static boolean isDefaultLauncher(Context context, String pkg){
		// Objects.equals treats two nulls as equal, so passing a null pkg returns true while the
		// default launcher is unresolved.
		return Objects.equals(getDefaultLauncher(context), pkg);
	}
	/**
	 * Returns the package name of the current live wallpaper, or null if none is set.
	 */
	public static String getCurrentWallpaperPkg(Context context) {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // getWallpaperInfo returns null when a static image wallpaper is set, which gives the null
        // result below.
        WallpaperInfo info = wallpaperManager.getWallpaperInfo();
        if (info != null) {
            return info.getPackageName();
        }
        return null;
    }
	
	/**
     * Returns {@code true} if the package holds BIND_WALLPAPER, or declares a service guarded by
     * BIND_WALLPAPER and is the current wallpaper package.
     */
    public static boolean checkBindWallpaper(Context context,String pkg) {
    	// The current wallpaper is looked up first, even on the path where the permission check
    	// returns early.
    	String currentWallpaperPkg = getCurrentWallpaperPkg(context);
    	LogUtil.d(Tag, "checkBindWallpaper currentWallpaperPkg:" + currentWallpaperPkg);
    	final PackageManager pm = context.getPackageManager();
        // If the package holds the permission itself, it counts as a wallpaper app whether or not
        // it is the current wallpaper.
        if (PackageManager.PERMISSION_GRANTED
                == pm.checkPermission(android.Manifest.permission.BIND_WALLPAPER,pkg)) {
            return true;
        }
        try {
			PackageInfo pi = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES);
			if (pi.services == null) {
				return false;
			}
			for (ServiceInfo si : pi.services) {
				if (si.permission != null && si.permission.equals(android.Manifest.permission.BIND_WALLPAPER)) {				
					// A guarded service alone is not enough; for example, an app declaring a
					// BIND_WALLPAPER service returns true only while it is also the current live
					// wallpaper, and false under a static wallpaper, where currentWallpaperPkg is
					// null.
					if ((!TextUtils.isEmpty(currentWallpaperPkg)) && (TextUtils.equals(pkg, currentWallpaperPkg))){
						return true;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();	
		}
		return false;
    }
    
	/**
	 * Returns the current input method package, or all installed input method packages
	 * if the current one is not among the enabled input methods.
	 */
	public static List<String> getCurrentInputMethod(Context context) {
		List<String> activedInputMethod = new ArrayList<>();
		String currentIme = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
		// The setting holds "package/class"; for example, "com.example.ime/.Service" yields
		// "com.example.ime". A null setting becomes "", whose split gives [""], so nothing matches
		// below and the fallback is used.
		String[] versionsArray = (currentIme == null ? "" : currentIme).split("/");
		String versionsNum = versionsArray[0];
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only enabled input methods are searched, and the package comparison ignores case.
		List<InputMethodInfo> inputMethodList = imm.getEnabledInputMethodList();
		String currentMethod = "";
		for (InputMethodInfo inputMethodInfo : inputMethodList) {
			if (versionsNum.equalsIgnoreCase(inputMethodInfo.getPackageName())) {
				currentMethod = inputMethodInfo.getPackageName();
				break;
			}
		}
		// The fallback returns every installed input method from getInputMethodPkg, not just the
		// enabled ones.
		if (TextUtils.isEmpty(currentMethod)) {
			activedInputMethod= getInputMethodPkg(context);
			LogUtil.i(Tag,"installed Methods =="+activedInputMethod.toString());
		} else {
			LogUtil.i(Tag,"currentMethod=="+currentMethod);
			activedInputMethod.add(currentMethod);
		}
		return activedInputMethod;
	}
	/**
     * Returns the package names of the installed input methods.
     * @param context
     * @return
     */
    public static List<String> getInputMethodPkg(Context context) {
        // Queried fresh on each call, unlike getInputMethod, which serves a cached list.
        List<String> inputMethodsPkgList = new ArrayList<>();
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> methodList = manager.getInputMethodList();
        for (InputMethodInfo inputMethodInfo : methodList) {
        	inputMethodsPkgList.add(inputMethodInfo.getPackageName());
        }
        return inputMethodsPkgList;
    }
    
  	/**
  	 * Checks whether the given package is the default NFC payment app.
  	 * @return
  	 */
  	public static boolean isNfcPreferredPaymentApp(Context cxt, String packageName) {
  		// Component of the default NFC payment app
  		String pkg = Settings.Secure.getString(cxt.getContentResolver(), "nfc_payment_default_component");
  		// Returns false when the setting is null or empty, because no default payment component
  		// has been chosen.
  		if (pkg == null || pkg.isEmpty()) {
  			LogUtil.i(Tag, "isNfcPreferredPaymentApp: nfc_payment_default_component unset.");
  			return false;
  		}
  		// The setting is a flattened component "package/class"; for example,
  		// "com.example.pay/.PayService" matches packageName "com.example.pay" exactly, including
  		// case.
  		if (pkg.split("/")[0].equals(packageName)) {
  			return true;
  		}
  		return false;
  	}
    /**
     * Returns the launcher activity of each launchable app, keyed by package name.
     * @param cxt
     * @return
     */
    public static Map<String, String> getStartActivities(Context cxt) {
    	// A package with several launcher activities keeps only the last one in query order,
    	// because put overwrites the earlier entry; unlike getInstalledAppInLauncher, only the
    	// calling user is queried.
    	Map<String, String> packageList = new HashMap<>();
        PackageManager packageManager = cxt.getPackageManager();
        Intent  main = new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        // Any exception is swallowed, leaving an empty or partly filled map.
        try {
            List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(main, 0);
            for (ResolveInfo info : resInfoList) {
                packageList.put(info.activityInfo.packageName,info.activityInfo.name);
            }
        } catch (Exception e) {

        }
        return packageList;
    }
    
    public static ComponentName getTopAcitivty(Context cxt) {
		ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        // The first in the list of RunningTasks is always the foreground task.
        ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);
        // get(0) throws IndexOutOfBoundsException if no task is returned; otherwise the top
        // activity's package and class are copied into a new ComponentName.
        ComponentName cpn = new ComponentName(foregroundTaskInfo.topActivity.getPackageName(), 
                foregroundTaskInfo.topActivity.getClassName());
        return cpn;
	}
}
