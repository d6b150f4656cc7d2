/*
 * Receives the download-completed broadcast. When the download succeeded and the broadcast reports
 * a save path, the receiver records that path under db_path in private shared preferences, so
 * later code can locate the downloaded file.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zenderen.utils.log.LogUtil;

public class CleanMgrDBDownloadReceiver extends BroadcastReceiver {
	private static final String TAG = "weimin-CleanMgrDBDownloadReceiver";

	public static final int STATUS_SUCCESS = 200;
	public static final String ACTION_DOWNLOAD_COMPLETED = "com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED";

	public static final String _ID = "_id";
	/**
	 * The status and save-path keys name the intent extras that onReceive reads.
	 */
	public static final String COLUMN_STATUS = "status";
	
	public static final String COLUMN_NOTIFICATION_CLASS = "notificationclass";
	public static final String COLUMN_NOTIFICATION_EXTRAS = "notificationextras";
	public static final String COLUMN_NOTIFICATION_SAVEPATH = "notificationsavepath";

	public CleanMgrDBDownloadReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action
				.equals(ACTION_DOWNLOAD_COMPLETED)) {
			// A broadcast without a status extra counts as a success, because the default is
			// STATUS_SUCCESS. Any other status code ends handling with nothing stored.
			int status = intent.getIntExtra(COLUMN_STATUS, STATUS_SUCCESS);
			if (status != STATUS_SUCCESS) {
				return;
			}
			String extrasPath = intent.getStringExtra(COLUMN_NOTIFICATION_SAVEPATH);
			LogUtil.i("weimin", "get into download completed database " + extrasPath);
			if (extrasPath != null) {
				LogUtil.i("weimin", "has downloaded the database successfully, begin to record the file information");
				SharedPreferences spf = context.getSharedPreferences("clean_manager_db_path", Context.MODE_PRIVATE);
				// commit writes synchronously. A null save path skips this step and leaves any
				// path stored earlier untouched.
				spf.edit().putString("db_path", extrasPath).commit();
			}
		} else if (action.equals("com.lenovo.safecenter.update.response")) {
			
		}
	}
}
