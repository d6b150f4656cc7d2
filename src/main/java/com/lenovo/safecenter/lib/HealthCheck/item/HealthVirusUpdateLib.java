/*
 * Health-check item that asks the antivirus module, by reflection, whether the virus library has
 * gone a month without an update, and scores that answer. scan() records a flagged result with a
 * -5 score change when the answer is true. click() posts an UPDATE_VIRUS_LIB click event on the
 * event bus and marks this key as the item being optimized manually.
 * onResumeFromManualOptimizeUI() asks again when the user returns, and if the check no longer
 * fires it moves the result to the optimized state and gives back the 5 points.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.reaper.HealthCheckAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

import java.lang.reflect.Method;

public class HealthVirusUpdateLib extends BaseHealthCheck {
	private static final String TAG = "HealthCheck-VirusUpdateLib";
	private static final String REFLECT_CLASS = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface"; 
    	
	public HealthVirusUpdateLib(Context context, HealthManager manager) {
		mContext =  context;
		mKey = HealthKey.KEY_VIRUS_UPDATE_LIB;
		isRootItem = false;
		mHealthManager = manager;
	}
	
	@Override
	public void scan() {
        // True means the one-month check fired and leads to the -5 branch; a reflection failure,
        // including a null return that fails unboxing, yields false and scores as up to date.
        boolean isRight = isOneMonthNotUpdateLib(mContext);
        LogUtil.d(TAG, "isRight=" + isRight);
		result = new HealthItemResult();
        result.setKey(mKey);
        if (!isRight) {
			result.setViewType(5);
			result.setWeight(9);
		} else {
			result.setViewType(2);
			result.setWeight(5);
			mHealthManager.onScoreChanged(-5);
		}
		
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}
	@Override
	public void clear(){
		result = null;
	}
	@Override
	public void optimiza() {		
	}
	@Override
	public void click(){
		HealthCheckAnalyticsTracker.reportUserDisAutoStart();
		HealthClickEvent event = new HealthClickEvent(HealthClickEvent.EventType.UPDATE_VIRUS_LIB);
		EventBus.getDefault().post(event);
		mHealthManager.setCurrentManualOptimizeItemKey(mKey);
	}
	@Override
	public void onCancel() {
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
		boolean isRight = isOneMonthNotUpdateLib(mContext);
        LogUtil.d(TAG, "isRight=" + isRight);
        // Without a prior scan() there is no result to update, so returning from the manual page
        // changes nothing and the +5 is not applied.
        if (result != null) {
        	if(!isRight){
        		result.setViewType(4);
        		result.setWeight(7);
        		mHealthManager.onScoreChanged(5);
        	} else {
			   result.setViewType(2);
			   result.setWeight(5);
        	} 
			mHealthManager.onResult(result);
		}
	}
	private boolean isOneMonthNotUpdateLib(Context context) {
		boolean result = false;
		try {
			Class cls = Class.forName(REFLECT_CLASS);
			Method m = cls.getMethod("isOneMonthNotUpdateLib", Context.class);
			LogUtil.d(TAG, "isOneMonthNotUpdateLib");
			result = (Boolean) m.invoke(null, context);
		} catch (Exception e) {
			result = false;
			LogUtil.d(TAG,"call isOneMonthNotUpdateLib failure!");
			LogUtil.e(TAG,e.getMessage(), e);
		} 
		
		return result;
	}
	@Override
	public HealthItemResult getResult() {
		return null;
	}

	@Override
	public void onAction( int userAction) {
	}
}
