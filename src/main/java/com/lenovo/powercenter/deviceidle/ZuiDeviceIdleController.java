/*
 * Reaches the system device-idle service by reflection, through ServiceManager.getService and the
 * IDeviceIdleController stub's asInterface. It adds or removes power-save whitelist entries,
 * removes or restores system whitelist entries and reads the full whitelist. addWhitelist and
 * removeWhitelist resolve the service afresh on each call. The other three share one static
 * interface object and cache each Method after its first successful lookup. Failures are logged
 * and swallowed: the boolean methods return false and getFullWhitelist returns null.
 */
package com.lenovo.powercenter.deviceidle;

import android.os.IBinder;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class ZuiDeviceIdleController {
	private final static String DEVICE_IDLE_SERVICE = "deviceidle";
	private static String TAG = "ZuiDeviceIdleController";
	/**
	 * Interface proxy shared by the three caching methods; if the lookup fails it stays null and
	 * is tried again on the next call.
	 */
	static Object mIPowerManager;
	/**
	 * Each Method is resolved against the proxy's runtime class and stays null, to be retried,
	 * until a lookup succeeds.
	 */
	static Method removeSystemPowerWhitelistApp;
	static Method restoreSystemPowerWhiteListApp;
	static Method getFullPowerWhitelist;
	public static void addWhitelist(String pkgName){
		LogUtil.w(TAG,"addWhitelist : " + pkgName);
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", String.class);
			// getService returns the binder registered as "deviceidle", and asInterface wraps it
			// in a proxy whose runtime class exposes the interface methods.
			Object deviceIdleControllerObject = getService.invoke(null,DEVICE_IDLE_SERVICE);
			Class<?> idleControllerClass = Class.forName("android.os.IDeviceIdleController$Stub");
			Method asInterface = idleControllerClass.getMethod("asInterface", IBinder.class);
			Object idleControllerAsInterface = asInterface.invoke(null,deviceIdleControllerObject);
			// Any failure here, including a remote error wrapped in InvocationTargetException, is
			// only logged, so callers get no sign of success.
			Method addPowerSaveWhitelistApp = idleControllerAsInterface.getClass().getMethod("addPowerSaveWhitelistApp", String.class);
			addPowerSaveWhitelistApp.invoke(idleControllerAsInterface,pkgName);
		}catch (Exception e) {
			Log.d(TAG, e.toString(), e);
		}
	}
	
	public static void removeWhitelist(String pkgName) {
		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", String.class);
			Object deviceIdleControllerObject = getService.invoke(null,DEVICE_IDLE_SERVICE);
			Class<?> idleControllerClass = Class.forName("android.os.IDeviceIdleController$Stub");
			Method asInterface = idleControllerClass.getMethod("asInterface", IBinder.class);
			Object idleControllerAsInterface = asInterface.invoke(null,deviceIdleControllerObject);
			Method removePowerSaveWhitelistApp = idleControllerAsInterface.getClass().getMethod("removePowerSaveWhitelistApp", String.class);
			removePowerSaveWhitelistApp.invoke(idleControllerAsInterface,pkgName);
		}catch (Exception e) {
			Log.d(TAG, e.toString(), e);
		}
	}

	/**
	 * For "deviceidle" and "android.os.IDeviceIdleController" this loads
	 * "android.os.IDeviceIdleController$Stub" and returns asInterface applied to the binder, or
	 * null if any step throws.
	 */
	public static Object getServiceIF(String serviceName, String manageName) {
		Object mInterface = null;

		try {
			Class<?> serviceManager = Class.forName("android.os.ServiceManager");
			Method getService = serviceManager.getMethod("getService", String.class);
			Object mService = getService.invoke(null, serviceName);
			Class<?> idleControllerClass = Class.forName(manageName + "$Stub");
			Method asInterface = idleControllerClass.getMethod("asInterface", IBinder.class);

			mInterface = asInterface.invoke(null, mService);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mInterface;
	}

	/**
	 * Returns the public method of the object's runtime class with this name and these parameter
	 * types, or null for a null object or a missing method.
	 */
	public static Method getServiceMethod(Object serviceManager, String method, Class<?>... types) {
		Method deviceMethod = null;
		try {
			if (serviceManager != null) {
				deviceMethod = serviceManager.getClass().getMethod(method, types);
			}
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		return deviceMethod;
	}

	public static boolean removeSystemWhitelistApp(String pkgName) {
		if (mIPowerManager == null) {
			mIPowerManager = getServiceIF(DEVICE_IDLE_SERVICE, "android.os.IDeviceIdleController");
		}

		if (removeSystemPowerWhitelistApp == null)
			removeSystemPowerWhitelistApp = getServiceMethod(mIPowerManager, "removeSystemPowerWhitelistApp", String.class);

		if (removeSystemPowerWhitelistApp != null) {
			try {
				// True means the call returned without throwing; false covers both a method that
				// could not be found and a call that failed.
				removeSystemPowerWhitelistApp.invoke(mIPowerManager, pkgName);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static boolean restoreSystemWhitelistApp(String pkgName) {
		if (mIPowerManager == null) {
			mIPowerManager = getServiceIF(DEVICE_IDLE_SERVICE, "android.os.IDeviceIdleController");
		}

		if (restoreSystemPowerWhiteListApp == null)
			restoreSystemPowerWhiteListApp = getServiceMethod(mIPowerManager, "restoreSystemPowerWhitelistApp", String.class);

		if (restoreSystemPowerWhiteListApp != null) {
			try {
				restoreSystemPowerWhiteListApp.invoke(mIPowerManager, pkgName);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	public static String[] getFullWhitelist() {
		if (mIPowerManager == null) {
			mIPowerManager = getServiceIF(DEVICE_IDLE_SERVICE, "android.os.IDeviceIdleController");
		}
		if (getFullPowerWhitelist == null)
			getFullPowerWhitelist = getServiceMethod(mIPowerManager, "getFullPowerWhitelist");

		if (getFullPowerWhitelist != null) {
			try {
				return (String[])getFullPowerWhitelist.invoke(mIPowerManager);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
