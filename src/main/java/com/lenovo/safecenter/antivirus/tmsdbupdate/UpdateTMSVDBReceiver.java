/*
 * On a connectivity change or user-present broadcast, checks that Wi-Fi or mobile data is
 * connected and that the stored "update_tmsdb_time" throttle allows a run. It then records the
 * current time and waits 15 seconds on a Timer. After the wait it checks the network again and, if
 * still connected, obtains an UpdateManager, initialising the SDK through reflection if the first
 * lookup throws. A check runs on its own thread, and only a result listing at least one UpdateInfo
 * starts the update on a second thread. The mUpdateManager field carries the manager from the
 * lookup to both worker threads.
 */
package com.lenovo.safecenter.antivirus.tmsdbupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.NetworkUtils;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import tmsdk.common.creator.ManagerCreatorC;
import tmsdk.common.module.update.CheckResult;
import tmsdk.common.module.update.ICheckListener;
import tmsdk.common.module.update.IUpdateListener;
import tmsdk.common.module.update.UpdateInfo;
import tmsdk.common.module.update.UpdateManager;

public class UpdateTMSVDBReceiver extends BroadcastReceiver {

	private final  String TAG = "UpdateTMSVDBReceiver";
	/**
	 * Set by updateTMSVirusDB and read later by the check and update threads. If both lookups
	 * throw, it keeps its earlier value, which is null unless an earlier call on this instance set
	 * it.
	 */
	private UpdateManager mUpdateManager; 


	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.i(TAG, " action=" + action);
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(Intent.ACTION_USER_PRESENT)){
			ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Either network being connected lets the flow continue; with neither, the broadcast
			// is ignored before the throttle time is read or written.
			if (wifi != null && wifi.isConnected()) {
				LogUtil.i(TAG, " wifi.isConnected()=" + wifi.isConnected());
		 	}else if (mobile != null && mobile.isConnected()) {
		 		LogUtil.i(TAG, "  mobile.isConnected()=" + mobile.isConnected());
			}else{
				return;
			}
			
			int interval = VirusUtils.getTimeFromToday(context,
					"update_tmsdb_time");
			LogUtil.i(TAG, " interval=" + interval);
			// Below 1, the last attempt counts as too recent and this broadcast is dropped; with no
			// attempt recorded yet the update is due.
			if (interval < 1 && !"0".equals(VirusUtils.GetConfig("update_tmsdb_time", "0", context))) {

				return;
			}
			
			// The time is stored before the delayed re-check, so a broadcast whose network drops
			// within the 15 seconds still counts as an attempt even though no update runs.
			VirusUtils.UpdateConfig("update_tmsdb_time",
					String.valueOf(System.currentTimeMillis()),context);
		
			// Re-check the connection after a delay before updating
			final Timer timer = new Timer();  
	        timer.schedule(new TimerTask() {  
	            @Override
	            public void run() {
	            	// Cancelling inside the task stops the Timer's thread after this single run;
	            	// otherwise that thread would stay alive with nothing left to schedule.
	            	timer.cancel();
	            	// Wi-Fi and mobile are looked up again because the state seen at broadcast
	            	// time may have changed during the delay; with neither connected, nothing
	            	// happens.
	            	ConnectivityManager cm = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    			NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    			if (wifi != null && wifi.isConnected()) {
	    				updateTMSVirusDB(context);
	    			 }else if (mobile != null && mobile.isConnected()) {
	    				updateTMSVirusDB(context);
	    			}
	            }  
	        }, 15*1000L);  

		}
			
	}
	
	private void updateTMSVirusDB(Context context){
		LogUtil.i(TAG, "enter updateTMSVirusDB");
		// When this returns false, the method ends without touching mUpdateManager or starting a
		// check.
		if(NetworkUtils.backgroundDataEnabled(context)){
			try {
				mUpdateManager = ManagerCreatorC.getManager(UpdateManager.class);
			} catch (Exception exp) {
				exp.printStackTrace();
				try {
					// Initialise the antivirus SDK and retry
					Class<?> claz = Class.forName("com.lenovo.safecenter.antivirus.external.AntiVirusInterface");
					// init is invoked with a null target, which works only for a static method; a
					// missing method or any failure lands in the catch below, and the second
					// lookup is skipped.
					Method method = claz.getMethod("init", Context.class,boolean.class);
					method.invoke(null, context.getApplicationContext(), false);
					mUpdateManager =  ManagerCreatorC.getManager(UpdateManager.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (mUpdateManager == null) {
				return;
			}
			LogUtil.i(TAG, "before startCheckDb updateTMSVirusDB backgroundDataEnabled is true");
			startCheckDb();
		}
 	}
	
	private void startCheckDb(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The first argument and the trailing -1L are passed to check unchanged; every
				// listener callback except onCheckFinished only logs.
				mUpdateManager.check(9663676416L, new ICheckListener() {

					@Override
					public void onCheckEvent(int arg0) {
						LogUtil.i(TAG, " check MSG_NETWORK_ERROR arg0="+arg0);
					}
					@Override
					public void onCheckStarted() {
						LogUtil.i(TAG, " check onCheckStarted()");
					}
					
					@Override
					public void onCheckCanceled() {
						LogUtil.i(TAG, " check onCheckCanceled()");
					}
					
					@Override
					public void onCheckFinished(final CheckResult result) {
						LogUtil.i(TAG, " check onCheckFinished()");
						// A null result is only logged; a non-null result with a null or empty
						// mUpdateInfoList stops without an update.
						if(result!=null){
							if(result.mUpdateInfoList!=null){
								for(UpdateInfo updateinfo:result.mUpdateInfoList){
									LogUtil.v(TAG, "updateinfo"+":"+updateinfo.toString());
								}
							}
							if(result.mUpdateInfoList!=null&&result.mUpdateInfoList.size()>0){
								startUpdateDb(result);
							}
						}else{
							LogUtil.i(TAG, "onCheckFinished" + " result is null"+  ":" + result);
						}
					}
				}, -1L);
			}
		}).start();
		
	}
	
	private void startUpdateDb(final CheckResult mCheckResults){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mCheckResults == null){
					return;
				}
				// Passes the whole list from the check to update; the listener only logs, and
				// onUpdateCanceled does nothing.
				mUpdateManager.update(mCheckResults.mUpdateInfoList, new IUpdateListener() {
					
					@Override
					public void onUpdateStarted() {
						LogUtil.i(TAG, " onUpdateStarted()====");
						
					}
					
					@Override
					public void onUpdateFinished() {
						LogUtil.i(TAG, " onUpdateFinished====");
						
					}
					
					@Override
					public void onUpdateCanceled() {
						
					}
					
					@Override
					public void onUpdateEvent(final UpdateInfo arg0, final int arg1) {
						LogUtil.i(TAG, " update MSG_NETWORK_ERROR arg1="+arg1+"\n updateInfo="+arg0.toString());
					}
					@Override
					public void onProgressChanged(UpdateInfo arg0, int arg1) {
						LogUtil.i(TAG, "onProgressChanged="+arg0.toString());
					}
				});
			}
		}).start();
	}
}
