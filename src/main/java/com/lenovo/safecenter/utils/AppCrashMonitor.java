/*
 * Handles uncaught exceptions by recording each crash time in preferences. A crash within five
 * minutes of the previous one kills the process outright. Any other crash is forwarded to the
 * handler that was the default when the monitor was built.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;

import com.zenderen.utils.log.LogUtil;

public class AppCrashMonitor implements Thread.UncaughtExceptionHandler {

	private final String TAG = "AppCrashMonitor";
	private static final long CRASH_TIME_CHECK_INTERVAL = 5*60*1000;
	private Context mContext;
	private static volatile AppCrashMonitor mInstance;
	/**
	 * This is captured at construction, before setDefaultUncaughtExceptionHandler replaces it, so
	 * forwarding reaches the earlier handler instead of looping back to this one.
	 */
	private Thread.UncaughtExceptionHandler mDefaultCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
	
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		processException(thread, throwable);
	}

	private AppCrashMonitor(Context context) {
		mContext = context;
	}
	
	/**
	 * Uses double-checked locking on the volatile field. Only the context from the first call is
	 * kept.
	 */
	public static AppCrashMonitor getmInstance(Context context) {
		if(mInstance == null){
			synchronized (AppCrashMonitor.class) {
				if(mInstance == null){
					mInstance = new AppCrashMonitor(context);
				}
			}
		}
		
		return mInstance;
	}
	
	public void setDefaultUncaughtExceptionHandler(){
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	private void processException(Thread thread, Throwable throwable) {
		DefaultPreferenceUtils.get(mContext);
		// When no crash is stored, the Long.MAX_VALUE default makes the difference negative, so
		// the first crash takes the default path.
		long pastCrashTime = DefaultPreferenceUtils.getLastCrashTime(Long.MAX_VALUE);
		long currentTime = System.currentTimeMillis();
		long crashDetalTime = currentTime - pastCrashTime;
		
		DefaultPreferenceUtils.get(mContext);
		DefaultPreferenceUtils.updateCrashTime(System.currentTimeMillis());
		// The window is 300000 ms. For example, a previous crash at 1000000 and the current one at
		// 1100000 give 100000, which triggers the kill. The new time is saved before this check
		// either way.
		if(crashDetalTime > 0 && crashDetalTime < CRASH_TIME_CHECK_INTERVAL){
			LogUtil.w(TAG,"Safecenter has crashed more than one time in 5 minutes, Exception infor:\n " + throwable.getMessage());
			android.os.Process.killProcess(android.os.Process.myPid());
		}else{
			LogUtil.w(TAG,"Safecenter has crashed using default handler: " + throwable.getMessage());
			if(mDefaultCaughtExceptionHandler != null){
				mDefaultCaughtExceptionHandler.uncaughtException(thread, throwable);
			}
		}
	}
}
