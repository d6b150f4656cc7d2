/*
 * Wraps the context's PackageManager, routing component enable changes and package deletes through
 * it, with fallbacks when the direct call throws. Component changes are retried by reflection
 * through a ReflectClass bound to the same PackageManager instance, while delete failures become
 * an observer callback instead of an exception.
 */
package com.zenderen.utils.PackageManager;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class LedroidPackageManager {

	private static final String TAG = "LedroidPackageManager";
	private final PackageManager mPackageManager;
	private final ReflectClass mPMClass = new ReflectClass(PackageManager.class);

	public LedroidPackageManager(Context context) {
		mPackageManager = context.getPackageManager();
		// Binds the reflection helper to this PackageManager so any method it invokes runs on this
		// instance.
		mPMClass.setInstance(mPackageManager);
	}

	public PackageManager getAndroidPackageManager() {
		return mPackageManager;
	}

	/**
	 * Sets the component state, falling back to reflection if the direct
	 * call fails.
	 */
	public void setComponentEnabledSetting(ComponentName componentName,
			int newState, int flags) {
		try {
			mPackageManager.setComponentEnabledSetting(componentName, newState,
					flags);
		} catch (Exception ee) {
			// Any exception routes to the reflective overloads, whose own errors are only logged,
			// so the caller never sees a failure.
			setComponentEnabledSetting_internel(componentName, newState, flags);
		}
	}

	public void deletePackage(String packageName, IPackageDeleteObserver observer,
			int flags) {
        try {
        	LogUtil.e("dev_trace", "unstall exception 000");
        	mPackageManager.deletePackage(packageName, observer, flags);
        } catch (Exception ee) {
        	// Failures are never rethrown; they are logged and reported to the observer.
        	LogUtil.e("dev_trace", "unstall exception+" + ee.getMessage());
        	if (observer != null) {
        		try {
        			// Reports DELETE_FAILED_INTERNAL_ERROR so an observer waiting for a result is
        			// still released; with a null observer the failure is only logged.
        			observer.packageDeleted(packageName,
        					PackageManager.DELETE_FAILED_INTERNAL_ERROR);
        		} catch (Exception e) {
        			LogUtil.e(TAG, e.getMessage(), e);
        		}
        	}
        }	
	}

	/**
	 * Invokes setComponentEnabledSetting by reflection, trying the
	 * four-argument overload first and then the three-argument one.
	 */
	private void setComponentEnabledSetting_internel(ComponentName componentName,
			int newState, int flags) {
		if (mPackageManager == null) {
			return;
		}

		if (mPMClass == null) {
			return;
		}

		try {
			Class<?>[] paramTypes = { ComponentName.class, int.class,
					int.class, int.class };
			Method method = mPMClass.getDeclaredMethod(
					"setComponentEnabledSetting", paramTypes);
			if (method != null) {
				// The trailing 0 fills the fourth int parameter of this overload.
				Object[] values = { componentName, newState, flags, 0 };
				mPMClass.invoke(method, values);
				// Returning here keeps the three-argument overload from also running.
				return;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}

		// Reached when the four-argument lookup or call threw or yielded no method.
		try {
			Class<?>[] paramTypes = { ComponentName.class, int.class,
					int.class };
			Method method = mPMClass.getDeclaredMethod(
					"setComponentEnabledSetting", paramTypes);
			if (method != null) {
				Object[] values = { componentName, newState, flags };
				mPMClass.invoke(method, values);
				return;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

}
