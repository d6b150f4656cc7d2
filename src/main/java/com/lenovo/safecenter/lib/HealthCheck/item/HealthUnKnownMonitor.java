/*
 * Always reports the healthy state for the KEY_UNKNOWN_RT_MONITOR key. scan builds a result with
 * view type 5 and weight 9, sends it to the HealthManager and advances progress. No check runs and
 * no score change is sent.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;

public class HealthUnKnownMonitor extends BaseHealthCheck {
	
	/**
	 * The manager must be non-null, because scan uses it without a check.
	 */
	public HealthUnKnownMonitor(Context context,HealthManager manager) {
		mContext = context;
		mKey = HealthKey.KEY_UNKNOWN_RT_MONITOR;
		isRootItem = false;
		mHealthManager = manager;
	}

	@Override
	public void scan() {
		result =new HealthItemResult();
		result.setKey(mKey);
		result.setViewType(5);
		result.setWeight(9);
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}

	@Override
	public void onResumeFromManualOptimizeUI() {

	}

	@Override
	public void click() {

	}

	@Override
	public HealthItemResult getResult() {
		return null;
	}

	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void optimiza() {

	}

	@Override
	public void onAction(int action) {

	}

	@Override
	public void onCancel() {

	}

}
