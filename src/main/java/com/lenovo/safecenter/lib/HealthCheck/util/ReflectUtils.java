/*
 * Calls into classes that may be absent at runtime by looking them up by name through reflection.
 * The two fetchers invoke a static method that takes a Context, and they log and return a zero
 * default if the class, the method or the call fails. getMethod only resolves a declared method
 * from argument objects and returns null when the lookup fails.
 */
package com.lenovo.safecenter.lib.HealthCheck.util;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class ReflectUtils {

	private static final String TAG = "HealthCheck-ReflectUtils";
	
	public static int[] getRunningAppInfo(Context context){
		// Kept as {0, 0} whenever the lookup, the call or the cast throws.
		int[] result = {0,0};
		try{
			Class<?> mClass = Class.forName("com.lenovo.performance.external_interface.AccelerateInterface");
			Method method = mClass.getMethod("getRunningAppInfo", new Class[]{Context.class});
			LogUtil.d(TAG, "getRunningAppInfo");
			// A null receiver only works for a static target; otherwise invoke throws, and the
			// default is returned.
			result = (int[]) method.invoke(null, new Object[]{context});
		}catch (Exception e) {
			LogUtil.d(TAG, "call getRunningAppInfo failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	public static long getCacheSize(Context context){
		long result = 0;
		try{
			Class<?> mClass = Class.forName("com.lenovo.safecenter.cleanmanager.external.OneKeyScanCache");
			Method method = mClass.getMethod("getCacheSize", new Class[]{Context.class});
			LogUtil.d(TAG, "getCacheSize");
			// The boxed Long is unboxed here, so a null return throws inside the try and 0 is
			// returned.
			result = (Long) method.invoke(null, new Object[]{context});
		}catch (Exception e) {
			LogUtil.d(TAG, "call getCacheSize failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	/**
	 * 根据外部插件类名,方法名,参数，获取method对象
	 * @param className 插件类名
	 * @param methodName 方法名
	 * @param params  参数
	 * @return method对象，找不到时为null
	 */
	public static Method getMethod(String className, String methodName , Object[] params){
		Class<?> mClass = null;
		try {
			mClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			LogUtil.d(TAG, "Get class failure " + className);
			e.printStackTrace();
			return null;
		}
		
		// Left null when params is null, which getDeclaredMethod treats as an empty, no-argument
		// signature.
		Class<?>[] classes = null;
		if (params != null) {
			int l = params.length;
			classes = new Class<?>[l];
			for (int i = 0; i < l; i++) {
				// Types come from each argument's runtime class, so an Integer argument matches an
				// Integer parameter and not an int one; a null element throws NullPointerException
				// here, outside any catch.
				classes[i] = params[i].getClass();
			}
		}
		Method method = null;
		try {
			// getDeclaredMethod sees methods declared on this class itself, including non-public
			// ones, but no inherited ones; on failure method stays null.
			method = mClass.getDeclaredMethod(methodName,classes);
		} catch (Exception e) {
			LogUtil.d(TAG, "Method not found" + methodName);
			LogUtil.e(TAG, e.getMessage(), e);
		}
		
		return method;
	}
	
}
