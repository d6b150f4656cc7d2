/*
 * Sends health-check analytics events by looking up the tracker class by name at run time and
 * invoking its static trackEvent, trackPause or trackResume methods through reflection. Each
 * report method sends a fixed event name under CATEGORY through the two-string trackEvent. The
 * other public methods pass the caller's category, label, value, map or Context straight through.
 * Every call resolves the class and method afresh and catches any Exception, logging it, so a
 * missing class, a missing overload or a failure inside the invoked method never reaches the
 * caller.
 */
package com.lenovo.safecenter.utils.reaper;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.Map;

public class HealthCheckAnalyticsTracker {
	
	private static final String TAG = "HealthCheckAnalyticsTracker";

	/**
	 * Event names sent by the report methods below, each paired with CATEGORY.
	 */
	private static final String QUIT_OPTIMIZE = "QuitOptimize";
	private static final String OPEN_SAFE_PAGE = "OpenSafePage";
	private static final String OPEN_ANTI_THEFT = "OpenAntiTheft";
	private static final String ONE_KEY_OPTIMIZE = "OneKeyOptimize";
	private static final String OPEN_SAFE_OPT = "OpenSafeOpt";
	private static final String OPEN_SUG_OPT = "OpenSugOpt";
	private static final String DIS_AUTO_START = "DisAutoStart";
	private static final String ONE_KEY_SCAN = "OneKeyScan";
	private static final String OPEN_CLOUD_SCAN = "OpenCloudScan";
	private static final String UNINSTALL_VIRUS = "UninstallVirus";
	private static final String QUIT_ONE_KEY_SCAN = "QuitOneKeyScan";
	private static final String PNUM_LIST_BACKUP ="PNumListBackup";
	private static final String SET_TRAFFIC_PACKAGE ="SetTrafficPackage";
	
	private static final String CATEGORY = "CG_HEALTH";
	
	public static void reportUserDisAutoStart() {
		trackEvent(CATEGORY, DIS_AUTO_START);
	}

	public static void reportUserOneKeyOptimize() {
		trackEvent(CATEGORY, ONE_KEY_OPTIMIZE);
	}
	
	public static void reportUserOneKeyScan() {
		trackEvent(CATEGORY, ONE_KEY_SCAN);
	}

	public static void reportUserOpenAntiTheft() {
		trackEvent(CATEGORY, OPEN_ANTI_THEFT);
	}

	public static void reportUserOpenSafeOpt() {
		trackEvent(CATEGORY, OPEN_SAFE_OPT);
	}

	public static void reportUserOpenSafePage() {
		trackEvent(CATEGORY, OPEN_SAFE_PAGE);
	}

	public static void reportUserOpenSugOpt() {
		trackEvent(CATEGORY, OPEN_SUG_OPT);
	}
	
	public static void reportUserPNumListBackup() {
		trackEvent(CATEGORY, PNUM_LIST_BACKUP);
	}
	
	public static void reportUserQuitOneKeyScan() {
		trackEvent(CATEGORY, QUIT_ONE_KEY_SCAN);
	}

	public static void reportUserQuitOptimize() {
		trackEvent(CATEGORY, QUIT_OPTIMIZE);
	}

	public static void reportUserSetTrafficPackage(){
		trackEvent(CATEGORY, SET_TRAFFIC_PACKAGE);
	}
	
	public static void reportOpenCloudScan() {
		trackEvent(CATEGORY, OPEN_CLOUD_SCAN);
	}
	
	public static void reportUninstallVirus() {
		trackEvent(CATEGORY, UNINSTALL_VIRUS);
	}

	/**
	 * Selects the static trackEvent(String, String) overload; invoking with a null target works
	 * only for a static method, otherwise the call throws and is caught below.
	 */
	public static void trackEvent(String category, String event) {
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.utils.AnalyticsTracker.ZenderenAnalyticsTracker");
			Method mtd = clazz.getMethod("trackEvent", new Class[] {
					String.class, String.class });

			LogUtil.d(TAG, "ReflectTrackEvent category = " + category
					+ " event = " + event);
			// An exception thrown inside the invoked method arrives wrapped in
			// InvocationTargetException, whose getMessage may be null; the full exception is still
			// passed to the log.
			mtd.invoke(null, new Object[] { category, event });
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Works like trackEvent but selects the four-parameter overload; eventValue is boxed to
	 * Integer for invoke and unboxed to match the int parameter.
	 */
	public static void trackEventWithLable(String category, String event,
			String lable, int eventValue) {
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.utils.AnalyticsTracker.ZenderenAnalyticsTracker");
			Method mtd = clazz.getMethod("trackEvent", new Class[] {
					String.class, String.class, String.class, int.class });

			LogUtil.d(TAG, "ReflectTrackEvent category = " + category
					+ " event = " + event);
			mtd.invoke(null, new Object[] { category, event, lable, eventValue });
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * getMethod matches declared parameter types exactly, so the target's last parameter must be
	 * declared as Map; a mismatch ends in a logged NoSuchMethodException.
	 */
	public static void trackEventWithMap(String category, String event, String lable, int eventValue, Map<String, String> map) { 
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.utils.AnalyticsTracker.ZenderenAnalyticsTracker");
			Method mtd = clazz.getMethod("trackEvent", new Class[] {
					String.class, String.class, String.class, int.class, Map.class });

			LogUtil.d(TAG, "ReflectTrackEvent category = " + category
					+ " event = " + event);
			mtd.invoke(null, new Object[] { category, event, lable, eventValue, map });
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
	}
	
	/**
	 * Passes the Context to the static trackPause(Context); errors are logged, never thrown.
	 */
	public static void trackPause(Context context) {
		try {
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.utils.AnalyticsTracker.ZenderenAnalyticsTracker");
			Method mtd = clazz.getMethod("trackPause", new Class[] {
					Context.class
					});

			LogUtil.d(TAG, "ReflectTrackPause ");
			mtd.invoke(null, new Object[] { context });
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
		
	}

	/**
	 * Mirrors trackPause but invokes trackResume(Context).
	 */
	public static void trackResume(Context context) {
		try {
		    	
			Class<?> clazz = Class
					.forName("com.lenovo.safecenter.utils.AnalyticsTracker.ZenderenAnalyticsTracker");
			Method mtd = clazz.getMethod("trackResume", new Class[] {
					Context.class
					});

			LogUtil.d(TAG, "ReflectTrackResume ");
			mtd.invoke(null, new Object[] { context });
		} catch (Exception ex) {
			LogUtil.e(TAG, ex.getMessage(), ex);
		}
		
	}
	
}
