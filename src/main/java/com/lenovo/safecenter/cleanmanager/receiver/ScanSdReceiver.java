/*
 * Tracks media scanner start and finish broadcasts. While a scan runs it stores a "running" flag
 * in shared prefs and, on Android M and later, cancels the file-tracking job. When the scan
 * finishes it schedules that job again if enough time has passed since the last automatic trace,
 * then clears the flag. The time check compares a stored timestamp with an interval taken from
 * CleanConfigManager.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lenovo.safecenter.cleanmanager.controller.FileTrackJobHelper;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.Date;

public class ScanSdReceiver extends BroadcastReceiver {

	protected static final String TAG = "FileTrackJobService";
	/**
	 * Override for isMatchTraceTimeCondition: when true, the job is scheduled however little time
	 * has passed.
	 */
	private boolean isMustTrack = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		LogUtil.w(TAG, "action : " + action);
		if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
			SafeCenterSharedPrefs.putBooleanValue(context,
					"Media_Scanner_Status_Running", true);
			// Jobs are cancelled and scheduled only on API 23 and later; older releases only get
			// the flag update.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				FileTrackJobHelper.cancelJob(context);
			}
		} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (isMatchTraceTimeCondition(context)) {
					FileTrackJobHelper.schedule(context);
				}
			}
			// The flag is cleared after the scheduling decision, so it still reads true while
			// isMatchTraceTimeCondition runs.
			SafeCenterSharedPrefs.putBooleanValue(context,
					"Media_Scanner_Status_Running", false);
		}
	}

	/**
	 * Returns true when the stored "last_auto_tarce_time" is in the future or more than the
	 * configured interval old. A missing value reads as 0, so a first run always matches. Example:
	 * interval 3600000, last 1000, now 2000000; the gap is 1999000, which is not over the
	 * interval, so the result is false unless isMustTrack is set.
	 */
	private boolean isMatchTraceTimeCondition(Context context) {
		boolean isMatchTimeCondition = false;
		long lastTimeStamp = LenovoSharePrefsUtils.getLong(context,
				"last_auto_tarce_time", 0L);
		long currentTimeStamp = System.currentTimeMillis();
		LogUtil.d(TAG, "CleanConfigManager.getInstance().getAUTO_TARCE_INTERVA()="
						+ CleanConfigManager.getInstance().getAUTO_TARCE_INTERVA());
		LogUtil.d(TAG, "lastTimeStamp="
				+ CleanDateUtil.getDateString(new Date(lastTimeStamp),
						CleanDateUtil.NOW_TIME));
		// The first test catches a wall clock moved backwards, which would otherwise give a
		// negative gap and block scheduling.
		if (lastTimeStamp > currentTimeStamp
				|| currentTimeStamp - lastTimeStamp > CleanConfigManager
						.getInstance().getAUTO_TARCE_INTERVA()) {
			isMatchTimeCondition = true;
		}
		LogUtil.d(TAG, "isMatchTimeCondition=" + isMatchTimeCondition);
		if (isMatchTimeCondition || isMustTrack) {
			return true;
		} else {
			return false;
		}
	}

}
