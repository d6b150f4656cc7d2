/*
 * Scores how long it has been since the previous health check. The last check time is stored in
 * seconds in the "Optimization" SharedPreferences. Each scan() reads that stored time, overwrites
 * it with now, and takes off 0, 1, 3 or 5 points depending on the gap. optimiza() only re-posts
 * the result with a zero score change. click() only reports an analytics event.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.reaper.HealthCheckAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

/**
 *  健康检测时间差
 */
public class HealthCheckTime extends BaseHealthCheck{

	private final static String TAG = "HealthCheckTime";

	private final static int VERSIONCODE = 3940460;

	private final static String KEY_HEALTH_CHECK_UP_TIME = "health_check_time";
	
	public static final String PACKAGENAME_LE_CLOUD = "com.lenovo.leos.cloud.sync";

	private int numCanBackup = 0;
	
	public HealthCheckTime(Context context, HealthManager healthManager){
		  this.mContext = context;
	      mKey = HealthKey.KEY_UNCHECK_TIME;
	      mHealthManager = healthManager;
	}

	@Override
	public void scan() {
		// Times are kept in whole seconds, so the stored value and the thresholds below use the
		// same unit.
		long currentTimeSeconds = System.currentTimeMillis()/1000;
		long healthCheckTime = currentTimeSeconds;
		SharedPreferences prefs = mContext.getSharedPreferences(
				"Optimization", Context.MODE_PRIVATE);
		// On the first scan nothing is stored, so the default of now gives a gap of 0 and no
		// deduction.
		healthCheckTime = prefs.getLong(KEY_HEALTH_CHECK_UP_TIME,
				currentTimeSeconds);
		// Now is saved before scoring, so the next scan measures from this one.
		prefs.edit().putLong(KEY_HEALTH_CHECK_UP_TIME, currentTimeSeconds).apply();
		int score = 0;
		
		// The gap is taken as an absolute value, so a stored time in the future counts the same
		// way. For example, a 10-day gap is 864000 s, which is at least 7 days (604800 s) but
		// under 15 days, so it costs 3 points.
		if (Math.abs(healthCheckTime-currentTimeSeconds) >= 15 * 24 * 3600) {
			score = 5;
		} else if (Math.abs(healthCheckTime-currentTimeSeconds) >= 7 * 24 * 3600) {
			score = 3;
		} else if (Math.abs(healthCheckTime-currentTimeSeconds) >= 3 * 24 * 3600) {
			score = 1;
		}
		LogUtil.d(TAG, "Math.abs(healthCheckTime - currentTimeSeconds) = " 
		+Math.abs(healthCheckTime-currentTimeSeconds)/60/60+ " score = "+score);
		
		result = new HealthItemResult();
		result.setKey(mKey);
		result.setOnly(false);
		// The score is negated here because it is a deduction from the overall score.
		mHealthManager.onScoreChanged(-score);
		mHealthManager.onResult(result);

		mHealthManager.onProgressToNext();
	}
	
	@Override
	public void optimiza() {
		LogUtil.d(TAG, "HealthCheckTime...");
		mHealthManager.onResult(result);
		mHealthManager.onScoreChanged(0);
	}

	@Override
	public void click() {
		HealthCheckAnalyticsTracker.reportUserPNumListBackup();
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
		
	}


	@Override
	public void clear() {

	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onAction(int action) {
		
	}

	@Override
	public HealthItemResult getResult() {
		return null;
	}

}
