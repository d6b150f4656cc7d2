/*
 * Runs memory-clean jobs and restores "protected" background apps in response to broadcasts.
 * onReceive routes each action to a handler. A user-present broadcast or the wakeup alarm
 * relaunches the apps saved in the smart-clean running-apps info, then returns to the activity
 * that was on top. The game-helper and uhealth requests run a clean on their own thread while
 * holding a partial wake lock. The saved apps info is shared state: restoring reads it and then
 * clears it, so a saved list is restored at most once.
 */
package com.lenovo.safecenter.floatwindow;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.MemoryStatusMonitor;
import com.lenovo.performance.util.SystemMemory;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.OpRecorder.OpRecordUtil;
import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * onReceive runs on the main thread, so every handler that cleans memory, sleeps or reads app
 * lists starts its own thread rather than blocking the receiver.
 */
public class AccelerateSmartCleanReceiver extends BroadcastReceiver {
	
	private static final String TAG = "FMSC::AccelerateSmartCleanReceiver";
	
	public static final String SAFE_CENTER_SDK_DATA_UPDATE_ACTION = "com.syteza.safecenter.action.data_updated";
	
	public static final String GAME_HELPER_CLEAN_BROADCAST_ACTION = "com.syteza.gamehelper_memory_clean_task_broadcast";
	
	public static final String SWITCH_AVTIVITY_INTENT = "com.lenovo.safecenter.activityswitch";
	
	public static final String SMART_CLEAN_ALARM_BROADCAST_WAKEUP_APPS_ACTION = "com.syteza.smart_memory_clean_wakeup_apps_broadcast";
	
	public static final String UHEALTH_DEEPCLEAN_TASK_REQUEST_ACTION = "com.syteza.zhealthy.ClEAN_TASK";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "action received: " + action);
		// Screen-off is only logged; the screen state is instead polled inside the worker threads
		// through PowerManager.isScreenOn.
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			LogUtil.i(TAG, "screen off");
		}else if(Intent.ACTION_USER_PRESENT.equals(action)) {
			LogUtil.i(TAG, "user present");
			checkUserPresentOperation(context);
		}else if (SWITCH_AVTIVITY_INTENT.equals(action)) {
			// Memory status checks are started here only when memory acceleration is disabled,
			// smart memory clean is enabled, and the activity being switched to is the default
			// launcher.
			if (!ZuiMemoryCleanerUtils.getInstance(context).isMemoryAccelerationEnabled()){
				String defaultLauncher = AppCategory.getDefaultLauncher(context);
				String pkg = intent.getStringExtra("newPkg");
				LogUtil.i(TAG, "get current launcher " + defaultLauncher + " ,switch appCheck activity to " + pkg);
				// The null check on defaultLauncher stops a missing launcher from matching a
				// missing "newPkg" extra, since TextUtils.equals treats two nulls as equal.
				if (defaultLauncher != null && TextUtils.equals(pkg, defaultLauncher)){
					if (AccelerateInterface.isSmartMemoryCleanEnabled(context)){
						MemoryStatusMonitor.getInstance(context.getApplicationContext())
							.startMemoryStatusCheck();
					}
				}
			}
		}
		// These are separate ifs rather than else-ifs, but the action strings all differ, so at
		// most one branch runs per broadcast.
		if (SAFE_CENTER_SDK_DATA_UPDATE_ACTION.equals(action)){
			LogUtil.d(TAG, "receive SDK data update action: " + action);
			String name = intent.getStringExtra("name");
			// Only an update whose "name" extra is exactly "BWLIST" triggers the SDK data check;
			// any other name is ignored.
			if (name != null 
					&& name.equals("BWLIST")){
				new CheckSafeCenterSDKDataUpdate(context).start();
			}
		}
		if (SMART_CLEAN_ALARM_BROADCAST_WAKEUP_APPS_ACTION.equals(action)){
			LogUtil.w(TAG, "received smart memory clean wakeup apps alarm broadcast");
			// Waking apps sleeps one second per launched app, so it runs off the main thread.
			new Thread(){
				@Override
				public void run() {
					wakeupProtectedRunningApps(context);
				}				
			}.start();
		}
		if (UHEALTH_DEEPCLEAN_TASK_REQUEST_ACTION.equals(action)){
			LogUtil.d(TAG, "received uhealth deep clean request broadcast!");
			performUhealthCleanAccelerate(context);
		}
		if (GAME_HELPER_CLEAN_BROADCAST_ACTION.equals(action)){
			LogUtil.w(TAG, "Received memory clean request from Game assistant!");
			// The list is null when the extra is absent and is passed to the clean as it is.
			ArrayList<String> list = intent.getStringArrayListExtra("extra_game_list");
			performGameHelperMemoryClean(context, list);
		}
	}

	/**
	 * Runs the SDK data check on a named background thread using the context captured when the
	 * receiver handled the broadcast.
	 */
	class CheckSafeCenterSDKDataUpdate extends Thread {
		private Context mContext = null;
		public CheckSafeCenterSDKDataUpdate(Context context) {
			super("Check SDK data update for Phone Acceleration");
			mContext = context;
		}

		@Override
		public void run() {
			AccelerateInterface.CheckSafeCenterSDKDataUpdate(mContext);
		}
	}
	
	/**
	 * Makes the cheap checks first (setting enabled, screen off, CTS verifier not running) and
	 * only then takes the wake lock for the costly part.
	 */
	private static void performAutomaticAccelerate(final Context context) {
		new Thread(
			new Runnable() {
				@Override
				public void run() {
					if (!AccelerateInterface.isSmartMemoryCleanEnabled(context)){
						LogUtil.w(TAG, "Smart memory clean quit for Smart Memory setting trun off!");
						return;
					}
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					boolean isScreenOn = pm.isScreenOn();
	                LogUtil.w(TAG, "Screen current status: " + isScreenOn);
	                if(isScreenOn){
	                	LogUtil.w(TAG, "Smart memory clean quit for Screen Status ON!");
	                	return;
	                }
					RunningAppManager runningAppManager = new RunningAppManager(context);
					Map<String, ?> processes = runningAppManager.getFullRunningAppPackages();
					boolean found = processes.containsKey("com.android.cts.verifier");
					if (found){
						LogUtil.w(TAG, "Smart memory clean quit for CTS app Running!");
						return;
					}
					// The finally block releases the wake lock on every return path after this
					// point, including the early quits inside the try.
					WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "WakeLock for Memory Clean");
					wakeLock.acquire();
					LogUtil.w(TAG, "Acquire wake lock!");
					try{
						boolean available = AccelerateInterface.checkSmartCleanRunningAvailable(context);
						if (!available){
							LogUtil.w(TAG, "Smart memory clean quit too short interval time from last running!");
							return;
						}
						int memoryCheckPoint = AccelerateInterface.getSmartMemoryCleanPolicy().getMemoryUsedCheckPoint();
						int maxRunningApps = AccelerateInterface.getSmartMemoryCleanPolicy().getBackgoundRunningApps();
						long[] info = AccelerateInterface.getRunningAppInfo(context);
						int status = SystemMemory.getUsedPercentage(context);
						LogUtil.w(TAG, "Smart memory clean status: " + status + " Running app number: "+info[0]);
						// The clean is skipped only when both limits hold; for example, with a
						// checkpoint of 80 and a maximum of 10, 70% used with 12 apps still goes
						// ahead because the app count is over the limit.
						if ((status < memoryCheckPoint) && (info[0] < maxRunningApps)){
							LogUtil.w(TAG, "Smart memory clean quit memoryCheckPoint = " + memoryCheckPoint + " maxRunningApps = " + maxRunningApps);
							return;
						}
						
						// The screen is checked again because the earlier queries take time and
						// the user may have turned it on meanwhile.
						isScreenOn = pm.isScreenOn();
		                if(isScreenOn){
		                	LogUtil.w(TAG, "Check again, Smart memory clean quit for Screen Status ON!");
		                	return;
		                }
		                // Mode 1 is the automatic clean; a false result means nothing was cleaned,
		                // so no operation record is written.
		                if(!AccelerateInterface.performSmartPhoneAcceleration(context, 1)){
		                	LogUtil.w(TAG, "No app has been cleaned!");
		                	return;
		                }
						// The saved value is written into the operation log string next to the
						// constant 1 and is logged as minutes.
						int memory = AccelerateInterface.getLatestSmartMemoryCleanSavedTime(context);
						OpRecordUtil.saveOpRecord(
								context,
								OpRecordUtil.MODULEID_ACCELERATE,
								context.getResources().getString(R.string.fm_operation_log_smart_clean_result_text,
										1,	memory));
						LogUtil.w(TAG,"call OpRecordUtil.saveOpRecord after smart memory clean finished saved " + memory + " minutes.");
					}finally {
						wakeLock.release();
						LogUtil.w(TAG, "Release wake lock!");
					}
				}
			}, "SmartPhoneAccelerate"
		).start();
	}
	
	/**
	 * Game-helper clean uses mode 5 with the game list and, unlike the automatic clean, makes no
	 * screen, setting or interval check before cleaning.
	 */
	private void performGameHelperMemoryClean(final Context context,
			final ArrayList<String> gamelist) {
		new Thread(
			new Runnable() {
				@Override
				public void run() {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "WakeLock for Memory Clean");
					wakeLock.acquire();
					LogUtil.w(TAG, "Acquire wake lock!");
					try{
			            if(!AccelerateInterface.performSmartPhoneAcceleration(context, 5, gamelist)){
			            	LogUtil.w(TAG, "No app has been cleaned!");
			            	return;
			            }
						int memory = AccelerateInterface.getLatestSmartMemoryCleanSavedTime(context);						
						OpRecordUtil.saveOpRecord(
								context,
								OpRecordUtil.MODULEID_ACCELERATE,
								context.getResources().getString(R.string.fm_operation_log_smart_clean_result_text,
										1, memory));
						LogUtil.w(TAG,"call OpRecordUtil.saveOpRecord after smart memory clean finished saved " + memory + " minutes.");
					}finally {
						wakeLock.release();
						LogUtil.w(TAG, "Release wake lock!");
					}
				} 
			
			}, "SmartPhoneAccelerate"
		).start();
	}
	
	/**
	 * Uhealth deep clean uses mode 3 and records the result the same way as the other cleans,
	 * holding the wake lock for the whole call.
	 */
	private void performUhealthCleanAccelerate(final Context context) {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);	                
						WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK , "WakeLock for Memory Clean");		                
						wakeLock.acquire();
						LogUtil.w(TAG, "Acquire wake lock!");
						try{
			                LogUtil.w(TAG, "Start uhealth memory clean task!");
			                if(!AccelerateInterface.performSmartPhoneAcceleration(context, 3)){
			                	LogUtil.w(TAG, "No app has been cleaned!");
			                	return;
			                }
			                int memory = AccelerateInterface.getLatestSmartMemoryCleanSavedTime(context);
							OpRecordUtil.saveOpRecord(
									context,
									OpRecordUtil.MODULEID_ACCELERATE,
									context.getResources().getString(R.string.fm_operation_log_smart_clean_result_text,
											1, memory));
							LogUtil.w(TAG,"call OpRecordUtil.saveOpRecord after smart memory clean finished saved " + memory + " minutes.");
						}finally {
							wakeLock.release();
							LogUtil.w(TAG, "Release wake lock!");
						}
					}
				}, "SmartPhoneAccelerate"
				).start();
	}
	
	/**
	 * Returns the epoch millis for local time afterDays from today at targetHour:00:00.000; for
	 * example, (0, 6) gives today at 06:00. A lenient Calendar rolls day-of-year overflow into the
	 * next year.
	 */
	private long getFutureTimeFlag(int afterDays, int targetHour){
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_YEAR);
		cal.set(Calendar.DAY_OF_YEAR, today + afterDays);
		cal.set(Calendar.HOUR_OF_DAY, targetHour);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	/**
	 * Same as the two-argument form, but with the minute set to targetMinute instead of zero.
	 */
	private long getFutureTimeFlag(int afterDays, int targetHour, int targetMinute){
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_YEAR);
		cal.set(Calendar.DAY_OF_YEAR, today + afterDays);
		cal.set(Calendar.HOUR_OF_DAY, targetHour);
		cal.set(Calendar.MINUTE, targetMinute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}
	
	/**
	 * A restore happens only when the user unlocks before 06:00 today and a saved running-apps
	 * list exists.
	 */
	private void checkUserPresentOperation(final Context context){
		long userPresentTime = System.currentTimeMillis();
		if (userPresentTime < getFutureTimeFlag(0, 6)){
			String smartCleanRunningAppsInfo = AccelerateInterface.getSmartCleanRunningAppsInfo(context);
			if (TextUtils.isEmpty(smartCleanRunningAppsInfo)){
				return;
			}
			//first bring up the running apps, then cancel the scheduled wakeup alarm
			new Thread(){
				@Override
				public void run() {
					wakeupProtectedRunningApps(context);
					cancelAppsWakeup(context);
				}
				
			}.start();
		}
	}
	
	/**
	 * The cancel matches the alarm only if it was set with an equivalent PendingIntent, meaning
	 * the same action and request code 0.
	 */
	private void cancelAppsWakeup(final Context context){
		Intent intent = new Intent(SMART_CLEAN_ALARM_BROADCAST_WAKEUP_APPS_ACTION);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * The saved info has the form "time:pkg1:pkg2…", and time must equal today's 06:00 flag. A
	 * saved list whose time is another day's 06:00 is cleared without launching anything.
	 */
	private void wakeupProtectedRunningApps(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		
		boolean isScreenOn = pm.isScreenOn();
        LogUtil.w(TAG, "Screen current status: " + isScreenOn);
        // Returning while the screen is on leaves the saved info in place, so a later alarm or
        // unlock can still use it.
        if(isScreenOn){
        	LogUtil.w(TAG, "Wakeup Protected Apps quit for Screen Status ON!");
        	return;
        }
		
		String info = AccelerateInterface.getSmartCleanRunningAppsInfo(context);
		if (TextUtils.isEmpty(info)){
			return;
		}
		long todayTimeFlag = getFutureTimeFlag(0, 6);
		String[] runningAppInfo = info.split(":");
		// Fewer than two fields means no packages follow the time field.
		if (runningAppInfo.length < 2){
			LogUtil.w(TAG, "Error in Running protected apps info: " + info);
			return;
		}
		LogUtil.w(TAG, "Running protected apps info: " + info);
		long requiredTime = Long.parseLong(runningAppInfo[0]);
		if (requiredTime != todayTimeFlag){
			LogUtil.w(TAG, "Error in start Running protected apps time : requiredTime " + requiredTime + " wakeupTime " + todayTimeFlag);
			//saved time does not match, clear the running apps info
			AccelerateInterface.updateSmartCleanRunningAppsInfo(context, "");
			return;
		}
		// The top activity is read before any launches so the user can be put back where they were
		// afterwards.
		ComponentName originTop = AppCategory.getTopAcitivty(context);
		//package name -> launch activity
		Map<String,String> hap = AppCategory.getStartActivities(context);
		for (int i = 1; i < runningAppInfo.length; i++){
			// Packages with no entry in the launch-activity map are skipped silently.
			if (hap.get(runningAppInfo[i]) != null){
				startupAppByPkgName(context, new ComponentName(runningAppInfo[i],hap.get(runningAppInfo[i])));
				try{
					// A one-second pause between launches; an interrupt only ends the pause early
					// and the loop goes on.
					Thread.sleep(1000);
				}catch(InterruptedException e){
				}
			}
		}
		LogUtil.w(TAG, "bring back top activity : " + originTop.getClassName());
		bringUpOriginTop(context, originTop);

		AccelerateInterface.getRunningAppInfo(context);
		// The info is cleared after restoring, so the alarm and the unlock path cannot relaunch
		// the same list twice.
		AccelerateInterface.updateSmartCleanRunningAppsInfo(context, "");
	}
	
	private void startupAppByPkgName(Context context, ComponentName componetName){
		try { 
			LogUtil.w(TAG, "Start target app : " + componetName.getPackageName());
            Intent intent=new Intent();  
            intent.setComponent(componetName);  
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
            context.startActivity(intent);  
        } catch (Exception e) {  
        	LogUtil.w(TAG, "Failed for starting target app : " + componetName.getPackageName() + " for target: " + componetName.getClassName());
        }  
	}
	
	/**
	 * Matches tasks by base activity package only, so it brings the first matching task to the
	 * front, not the exact activity that was on top.
	 */
	private void bringUpOriginTop(Context context, ComponentName componetName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        for (ActivityManager.RunningTaskInfo task : tasks) {
        	LogUtil.w(TAG, "current package: " + task.baseActivity.getPackageName() + " target package: " + componetName.getPackageName());
            if (task.baseActivity.getPackageName().equals(componetName.getPackageName())) {
            	LogUtil.w(TAG, "call moveTaskToFront for " + task.id);
                am.moveTaskToFront(task.id, 0);
                break;
            }
        }
	}
	
}
