/*
 * Reacts to system and app broadcasts to drive the data updater. A connectivity change or screen
 * unlock schedules a delayed data update, and a connected network also starts the download
 * service. A download-completed broadcast verifies XUI files through XuiUpdateChecker and records
 * a success or failure event. It then either relays the result to the package named in the decoded
 * UpdateInfo or closes the matching update in UpdateManager. A check response is either finished
 * in UpdateManager or relayed to the requesting package, and a clock change clears the stored last
 * update time.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.UserHandle;
import android.text.TextUtils;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.download.DownloadService;
import com.syteza.safecenter.lesafedatasdk.download.Downloads;

import java.util.Timer;
import java.util.TimerTask;

public class UpdateReceiver extends BroadcastReceiver{
	private static final String TAG = "ZendeRen_UpdaterReceiver";

	public UpdateReceiver() {}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.d(TAG, "onReceive: action = " + action);

		// Both triggers share the same path: a one-shot delayed update check, plus a download
		// service start that only the connectivity action can cause.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(Intent.ACTION_USER_PRESENT)) {

			// A new Timer is made for each broadcast, and cancelling it inside run ends its thread
			// after the single run. The network state is read 10000 ms after the broadcast, not at
			// once.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask(){
				@Override
				public void run() {
					timer.cancel();
					ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext()
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo ni_Wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo ni_Mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// The update runs if either Wi-Fi or mobile data is connected; a missing
					// NetworkInfo for a type counts as not connected.
					if ((ni_Wifi != null && ni_Wifi.isConnected()) ||                                      
							(ni_Mobile != null && ni_Mobile.isConnected())){
						UpdateManager.updateAllData();
					}
				}
			}, 10000);
			
			// The service start reads EXTRA_NETWORK_INFO and is limited to the connectivity
			// action, so a user-present broadcast never starts the service here.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	            NetworkInfo mobNetInfo = (NetworkInfo) intent
	                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
	            if (mobNetInfo != null && mobNetInfo.isConnected()) {
	                Intent myIntent = new Intent(context, DownloadService.class);
	                context.startService(myIntent);
	            }
	        } 		
		}else if (action.equals("com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED")) {
			// A missing status extra defaults to success, so the outcome then rests on the XUI
			// check below.
			int status = intent.getIntExtra("status", Downloads.STATUS_SUCCESS);
			String filename = intent.getStringExtra("notificationapkid");
			String extras = intent.getStringExtra("notificationextras");
			String downloadedFilename = intent.getStringExtra("notificationsavepath");
			
			// A duration of -1 marks a missing extra and later suppresses the SUS report.
			long duration = intent.getLongExtra("nitificationduration", -1);

			LogUtil.d(TAG, "DOWNLOAD_COMPLETED: status = " + status);
			LogUtil.d(TAG, "DOWNLOAD_COMPLETED: filename = " + filename);
			LogUtil.d(TAG, "DOWNLOAD_COMPLETED: downloadedFilename = " + downloadedFilename);
			LogUtil.d(TAG, "DOWNLOAD_COMPLETED: duration = " + duration);
			LogUtil.d(TAG, "DOWNLOAD_COMPLETED: extras = " + extras);
			
            // info stays null when no extras string was sent; every later step that needs it is
            // then skipped, and the result goes to the UpdateManager path.
            UpdateInfo info = null;
            if (!TextUtils.isEmpty(extras)) {
                info = UpdateInfo.fromString(extras);
            }

            if (status == Downloads.STATUS_SUCCESS && info != null) {
            	//Xui 文件需要进行MD5校验合并
            	if (info.mType.equals("XUI")) {
            		// A null return means an MD5 mismatch or a failed merge, which turns the whole
            		// download into a file error for the analytics, relay and finish steps below.
            		downloadedFilename = XuiUpdateChecker.afterDownloadCompleted(context, status, downloadedFilename, info);
            		if (downloadedFilename == null)
            			status = Downloads.STATUS_FILE_ERROR;
				}
            }
            
            //下载完成统计
            if (status == Downloads.STATUS_SUCCESS){
            	// The event value is 1 for success and 0 for any other status, keyed by the name
            	// derived from the file path.
            	ZenderenAnalyticsTracker.trackEvent("SQ_Data", "DataDown", ZenderenUpdater.filePath2Name(filename), 1);
            }else{            	
            	ZenderenAnalyticsTracker.trackEvent("SQ_Data", "DataDown", ZenderenUpdater.filePath2Name(filename), 0);
            }      

            // 作为中介，将下载完成的消息传给更新者
            if (info != null && !TextUtils.isEmpty(info.mReceiver)) {
                // When info names a receiver package, this receiver acts only as a relay and
                // leaves UpdateManager untouched; the broadcast is limited to that package and
                // sent to the current user.
                Intent intent2 = new Intent("com.syteza.safecenter.update.FILE_DOWNLOADED");
                intent2.setPackage(info.mReceiver);
                intent2.putExtra("filename", filename);
                intent2.putExtra("downloadpath", downloadedFilename);
                intent2.putExtra("statuscode", status);
                intent2.putExtra("extras", extras);
                context.sendBroadcastAsUser(intent2, UserHandle.CURRENT);
            } else {
            	// Otherwise the update is closed only if UpdateManager still tracks this file:
            	// code 3 with no path on failure, or code 1 with the final, possibly merged, path
            	// on success.
            	if(UpdateManager.find(filename) != null){
	            	if (status != Downloads.STATUS_SUCCESS) {
		            	UpdateManager.finishUpdate(context, filename, 3, null, info);
		            } else {
		            	UpdateManager.finishUpdate(context, filename, 1, downloadedFilename, info);
		            }
            	}
            }
            
            // SUS downloads are reported only on success with a known duration, and the report
            // runs on a new thread so it does not block onReceive.
            if (status == Downloads.STATUS_SUCCESS && info != null && !TextUtils.isEmpty(info.mType) && info.mType.equals("SUS")) {
            	if (duration >= 0)
            	{
            		final UpdateInfo susInfo = info;
            		new Thread() {
            			@Override
			            public void run() {
            				SUSUpdateChecker.reportSusDownload(context, susInfo, duration);
			            }
            		}.start();
            	}
            }        	
		} else if (action.equals("com.syteza.safecenter.update.response")) {
			String filename = intent.getStringExtra("filename");
			// A missing status code reads as 0, which is handled like any code other than 200.
			int statusCode = intent.getIntExtra("statuscode", 0);
			boolean autoDownload = intent.getBooleanExtra("autodownload", false);
			LogUtil.d(TAG, "update.response: filename = " + filename);
			LogUtil.d(TAG, "update.response: statusCode = " + statusCode);
			LogUtil.d(TAG, "update.response: autoDownload = " + autoDownload);
			// With autodownload the check result closes the tracked update directly: status 200
			// gives code 0, anything else gives code 3.
			if (autoDownload) {
				if( UpdateManager.find(filename) != null){
					if (statusCode == 200) {
						UpdateManager.finishUpdate(context, filename, 0, null, null);
					} else {
						UpdateManager.finishUpdate(context, filename, 3, null, null);
					}
				}
			} else {
				String rcvPkg = intent.getStringExtra("rcvpckg");
				LogUtil.d(TAG, "update.response: rcvpkg = " + rcvPkg);
				// Without autodownload the result is forwarded to the requesting package, copying
				// hasnewversion and the UpdateInfo string; without rcvpckg nothing is sent.
				if (!TextUtils.isEmpty(rcvPkg)) {
					Intent intent2 = new Intent("com.syteza.safecenter.update.CHECK_RESPONSE");
	                intent2.setPackage(rcvPkg);
					intent2.putExtra("filename", filename);
					intent2.putExtra("statuscode", statusCode);
					intent2.putExtra("hasnewversion", intent.getBooleanExtra("hasnewversion", false));
					intent2.putExtra("UpdateInfo", intent.getStringExtra("UpdateInfo"));
					context.sendBroadcastAsUser(intent2, UserHandle.CURRENT);
				}
			}
		} else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
			//时间被改变时，清除上一次更新时间
			LogUtil.w(TAG, "Time changed");
			// The next update interval is then measured without the timestamp taken under the old
			// clock.
			UpdateManager.resetLastUpdateTime();
		}
	}
}
