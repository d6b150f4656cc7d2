/*
 * Health-check item that reads the antivirus real-time protection switch by reflection on a static
 * interface class and turns it into a scored result for the HealthManager. scan() builds a fresh
 * HealthItemResult, lowers the score by 10 when the switch is off, then reports the result and
 * advances progress. optimiza() and onAction() move that same result object between states and
 * apply the matching +10 or -10 score change. These methods share the result field, so they do
 * nothing until scan() has run, and clear() resets it.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class HealthVirusRealTimeprotection extends BaseHealthCheck {
	private static final String TAG = "HealthCheck-ProtectVirus";
	private static final String REFLECT_CLASS = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface"; 
    	
	public HealthVirusRealTimeprotection(Context context, HealthManager manager) {
		mContext =  context;
		mKey = HealthKey.KEY_PROTECT_VIRUS_SWITCH;
		isRootItem = false;
		mHealthManager = manager;
	}
	
	@Override
	public void scan() {
        // If the reflective lookup fails, the answer is true, so an unreachable antivirus module
        // is scored as protection on with no penalty.
        boolean isOn = getVirusRealtimeSwitch(mContext);
        LogUtil.d(TAG, "isOn=" + isOn);
		result = new HealthItemResult();
        result.setKey(mKey);
        if (isOn) {
			result.setViewType(5);
			result.setWeight(9);
		} else {
			result.setViewType(3);
			result.setWeight(3);
			// This -10 is paired with the +10 in optimiza() or onAction(), so turning protection
			// back on restores the score: off gives type 3 and -10, then on gives type 4 and +10,
			// net 0.
			mHealthManager.onScoreChanged(-10);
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
		refreshTitle(mKey, null, null, mHealthManager);
		// The switch is set before the null check, so it is turned on even without a prior scan();
		// only the score and result update need the result object.
		setVirusRealtimeSwitch(mContext,true);
		if (result != null) {
			result.setViewType(4);
			result.setWeight(7);
			mHealthManager.onScoreChanged(10);
			mHealthManager.onResult(result);
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
	}

	@Override
	public HealthItemResult getResult() {
		return null;
	}

	@Override
	public void click() {
	}

	@Override
	public void onAction( int userAction) {
		if (result == null) {
			return;
		}
		if ((result.getViewType() == 5)
				|| (result.getViewType() == 4)) {
			if (userAction == 0) {
				result.setViewType(3);
				result.setWeight(3);
				mHealthManager.onScoreChanged(-10);
				mHealthManager.onResult(result);
			}
		} else if (result.getViewType() == 3){
			if (userAction == 1) {
				result.setViewType(4);
				result.setWeight(7);
				mHealthManager.onScoreChanged(10);
				mHealthManager.onResult(result);
			}
		}
	}
	private boolean getVirusRealtimeSwitch(Context context) {
		boolean result = true;
		try {
			Class cls = Class.forName(REFLECT_CLASS);
			Method m = cls.getMethod("getVirusRealtimeSwitch", Context.class);
			LogUtil.d(TAG, "getVirusRealtimeSwitch");
			result = (Boolean) m.invoke(null, context);
		} catch (Exception e) {
			result = true;
			LogUtil.d(TAG,"call getVirusRealtimeSwitch failure!");
			LogUtil.e(TAG,e.getMessage(), e);
		} 
		
		return result;
	}
	private void setVirusRealtimeSwitch(Context context,boolean isOn) {
		try {
			Class cls = Class.forName(REFLECT_CLASS);
			Method m = cls.getMethod("setVirusRealtimeSwitch", Context.class,boolean.class);
			LogUtil.d(TAG, "setVirusRealtimeSwitch");
			m.invoke(null, context, isOn);
		} catch (Exception e) {
			LogUtil.d(TAG,"call setVirusRealtimeSwitch failure!");
			LogUtil.e(TAG,e.getMessage(), e);
		} 
	}
}
