/*
 * Posts a fixed result for this item with no real check behind it. scan() always reports view type
 * 5 with weight 9 and no score change, then advances progress. It calls mHealthManager without a
 * null check. clear() drops the result. The other callbacks do nothing, and getResult() returns
 * null.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;

public class HealthChargeMonitor extends BaseHealthCheck{


	public HealthChargeMonitor(Context context, HealthManager healthManager){
	     this.mContext = context;
	     mKey = HealthKey.KEY_CHARGE_RT_MONITOR;
	     isRootItem = false;
	     mHealthManager = healthManager;
	}
	
	@Override
	public void scan() {
		
		result = new HealthItemResult();
		result.setKey(mKey);
		result.setViewType(5);
		result.setWeight(9);
	
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}


	@Override
	public void optimiza() {

	}


	@Override
	public HealthItemResult getResult() {
		return null;
	}


	@Override
	public void onAction(int action) {
		
		
	}


	@Override
	public void clear() {
		result = null;
	}


	@Override
	public void click() {
		
		
	}


	@Override
	public void onCancel() {
	
		
	}


	@Override
	public void onResumeFromManualOptimizeUI() {
		
		
	}

}
