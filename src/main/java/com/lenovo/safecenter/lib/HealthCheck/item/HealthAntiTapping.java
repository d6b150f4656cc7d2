/*
 * Reads an on/off setting by calling static methods on a class looked up by name through
 * reflection. It turns that state into a scored HealthItemResult for the HealthManager. scan()
 * must run first, because optimiza() and onAction() only act on a non-null result. An enabled
 * setting gives view type 5 with weight 9. A disabled one gives view type 3 with weight 3 and
 * costs 2 points. optimiza() switches the setting on and moves the result to view type 4 with
 * weight 7, giving the 2 points back.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class HealthAntiTapping extends BaseHealthCheck{

	private static final String TAG = "HealthCheck-AntiTapping";

	private static final String REFLECT_CLASS = "com.lenovo.safecenter.permission.external.SafeCenterSettingPreference";

	public HealthAntiTapping(Context context, HealthManager healthManager){
	     this.mContext = context;
	     mKey = HealthKey.KEY_ANTI_TAPPING;
	     isRootItem = false;
	     mHealthManager = healthManager;
	}
	
	/**
	 * Any failure to find, call or unbox the reflected method falls through to true, so the item
	 * then reports as enabled and no score is taken off.
	 */
	private boolean getAntiTappingEnabled(Context context) {
		try{
		     Class<?> claz = Class.forName(REFLECT_CLASS);
		     Method method = claz.getMethod("getAntiTappingEnabled",Context.class);
		     LogUtil.d(TAG, "getAntiTappingEnabled");
		     // A null return would throw NullPointerException while unboxing to boolean, and the
		     // catch below turns that into the true fallback.
		     return (boolean) method.invoke(null,context);
		}catch(Exception e){
		     LogUtil.e(TAG, "call getAntiTappingEnabled failure!" + e.getMessage(), e);
		}
		return true;
	}

	/**
	 * Failures are only logged, and optimiza() still marks the result as view type 4 whether or
	 * not the call worked.
	 */
	private void setAntiTappingEnabled(Context context, boolean enabled) {
		try{
		     Class<?> claz = Class.forName(REFLECT_CLASS);
		     Method method = claz.getMethod("setAntiTappingEnabled",Context.class, boolean.class);
		     LogUtil.i(TAG, "setAntiTappingEnabled");
		     method.invoke(null,context, enabled);
		}catch(Exception e){
		     LogUtil.e(TAG, "call setAntiTappingEnabled failure!" + e.getMessage(), e);
		}
	}

	
	@Override
	public void scan() {
		final boolean isOn = getAntiTappingEnabled(mContext);
	    LogUtil.d(TAG, "isOn=" + isOn);
		result = new HealthItemResult();
		result.setKey(mKey);
		if(isOn){
			result.setViewType(5);
			result.setWeight(9);
		}else{
			result.setViewType(3);
			result.setWeight(3);
			// This -2 is paired with the +2 in optimiza() and onAction(), so moving from state 3
			// to state 4 restores exactly what the scan removed.
			mHealthManager.onScoreChanged(-2);
		}

		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	
	}

	@Override
	public void click() {
		
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
		
	}

	@Override
	public void optimiza() {
		refreshTitle(mKey, null, null, mHealthManager);
		setAntiTappingEnabled(mContext, true);
		if(result != null){
			result.setViewType(4);
			result.setWeight(7);
			result.setOnly(false);
			mHealthManager.onScoreChanged(2);
			mHealthManager.onResult(result);
		}

	}

	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onAction(int action) {
		// Two moves are handled. Action 0 moves view type 5 or 4 down to 3 with a -2 score. Action
		// 1 moves view type 3 up to 4 with a +2 score. Any other pairing of view type and action
		// is ignored.
		if(result != null){
			if(result.getViewType() == 5 
					|| result.getViewType() == 4){
				if(action == 0){
					result.setViewType(3);
					result.setWeight(3);
					mHealthManager.onScoreChanged(-2);
					mHealthManager.onResult(result);
				}
			}else if(result.getViewType() == 3){
				if(action == 1){
					result.setViewType(4);
					result.setWeight(7);
					mHealthManager.onScoreChanged(2);
					mHealthManager.onResult(result);
				}
			}
		}

	}

	@Override
	public HealthItemResult getResult() {
		return null;
	}

	

}
