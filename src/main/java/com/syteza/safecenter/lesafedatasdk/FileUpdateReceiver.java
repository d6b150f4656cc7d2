/*
 * Receives the two update broadcasts and hands each one to the callback that UpdaterInterface
 * holds for the named file. For FILE_DOWNLOADED, it picks the auto-update callback when the extras
 * carry no receiver package, and the one-shot download callback otherwise. For CHECK_RESPONSE, it
 * maps the status code and new-version flag to an OnCheckResult status. Broadcasts without a file
 * name are ignored, and a missing callback is only logged.
 */
package com.syteza.safecenter.lesafedatasdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

public class FileUpdateReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ZendeRen_FileUpdateReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(UpdaterInterface.FILE_DOWNLOADED)){//下载更新
			String filename = intent.getStringExtra("filename");
			String downloadpath = intent.getStringExtra("downloadpath");
			String extras = intent.getStringExtra("extras");
			LogUtil.d(TAG, "fileName = " + filename
					+ ", downloadpath = " + downloadpath);
			LogUtil.d(TAG, "extras = " + extras);
			UpdateInfo updateInfo = null;
			// When the extras are absent or empty, updateInfo stays null; it is also null when
			// fromString fails before building an object.
			if (!TextUtils.isEmpty(extras)) {
				updateInfo = UpdateInfo.fromString(extras);
			}
			if (filename != null) {
				OnFileDownloaded fileDownloadCallBack = null;
				// startDownload fills mReceiver, so a receiver value marks a download the caller
				// started explicitly. The download callback is removed on lookup and fires once.
				// The auto-update callback is only read, so it serves every later download of that
				// file.
				if (updateInfo == null || TextUtils.isEmpty(updateInfo.mReceiver)) {//自动更新
					fileDownloadCallBack = UpdaterInterface.getAutoUpdateCallBack(filename);
				} else {//手动更新，广播回调
					fileDownloadCallBack = UpdaterInterface.getDownloadCallBack(filename, true);
				}
				if (fileDownloadCallBack != null) {
					fileDownloadCallBack.onFileDownloaded(context, downloadpath, updateInfo);
				} else {
					LogUtil.w(TAG, "no OnFileDownloaded, please check!");
				}
			}
		} else if (action.equals(UpdaterInterface.CHECK_RESPONSE)){//检查更新
			String fileName = intent.getStringExtra("filename");
            // The defaults of 200 and false mean a broadcast carrying neither extra reports
            // STATUS_NO_NEW_VERSION.
            int statuscode = intent.getIntExtra("statuscode", 200);
            boolean hasnewversion = intent.getBooleanExtra("hasnewversion", false);
            LogUtil.d(TAG, "fileName = " + fileName
            		+ ", statuscode = " + statuscode
            		+ ", hasnewversion = " + hasnewversion);
            if (fileName != null) {//手动检查
            	// The callback is removed, so a second response for the same file finds nothing
            	// and only logs.
            	OnCheckResult onCheckResult = UpdaterInterface.getOnCheckResult(fileName, true);
				if (onCheckResult != null) {
					 int result;
	                 UpdateInfo info = null;
	                 if (!hasnewversion) {
	                     // For example, hasnewversion false with statuscode 500 gives
	                     // STATUS_CHECK_FAILED. hasnewversion true gives STATUS_HAS_NEW_VERSION
	                     // whatever the code, with info parsed from the "UpdateInfo" extra.
	                     if (statuscode == 200) {
	                         result = OnCheckResult.STATUS_NO_NEW_VERSION;
	                     } else {
	                         result = OnCheckResult.STATUS_CHECK_FAILED;
	                     }
	                 } else {
	                     result = OnCheckResult.STATUS_HAS_NEW_VERSION;
	                     info = UpdateInfo.fromString(intent.getStringExtra("UpdateInfo"));
	                 }
	                onCheckResult.onCheckResult(context, result, info);
				} else {
					LogUtil.w(TAG, "no OnCheckResult, please check!");
				}
            }
		}

	}

}
