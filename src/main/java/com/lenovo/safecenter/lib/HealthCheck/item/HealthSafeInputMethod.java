/*
 * Health-check item for a safe input method, whose state is an integer read through reflection on
 * a feature-controller class. In scan, state 1 passes (view type 5, weight 9); -1 gives view type
 * 2 with weight 5 and 0 gives view type 3 with weight 3, each costing 8 points; the failure value
 * 100 skips the item. optimiza enables the feature and moves the result to view type 4 with weight
 * 7, adding 8 back. onAction toggles between failing and fixed states.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

import java.lang.reflect.Method;

public class HealthSafeInputMethod extends BaseHealthCheck {
	private static final String TAG = "HealthCheck-SafeInput";
	private static final String REFLECT_CLASS = "com.lenovo.safecenter.safepayment.external.FeatureController";

	public HealthSafeInputMethod(Context context, HealthManager mHealthManager) {
		this.mContext = context;
		this.mKey = HealthKey.KEY_SAFE_INPUT_METHOD_ON;
		this.isRootItem = false;
		this.mHealthManager = mHealthManager;
	}

	@Override
	public void scan() {
		int state = getSafeInputState(mContext);
		LogUtil.d(TAG, "state=" + state);
		// 100 means the state could not be read, so skip this item
		if(state == 100){
			mHealthManager.onProgressToNext();
			return;
		}
		result = new HealthItemResult();
		result.setKey(mKey);
		// Any other state value builds a result with only its key set and no score change, and it
		// is still sent.
		if(state == 1) {
			result.setViewType(5);
			result.setWeight(9);
		} else if(state == -1){
			result.setViewType(2);
			result.setWeight(5);
			mHealthManager.onScoreChanged(-8);
		} else if(state == 0) {
			result.setViewType(3);
			result.setWeight(3);
			mHealthManager.onScoreChanged(-8);
		}
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}

	@Override
	public HealthItemResult getResult() {
		// Returns null rather than the stored result; results reach the manager only through
		// onResult.
		return null;
	}

	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void click() {
		// Posts a click event on the EventBus and records this key as the item being optimized by
		// hand.
		HealthClickEvent event = new HealthClickEvent(
				HealthClickEvent.EventType.SAFE_INPUT);
		EventBus.getDefault().post(event);
		mHealthManager.setCurrentManualOptimizeItemKey(mKey);
	}

	private int getSafeInputState(Context context) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method;
			method = class_.getMethod("getSafeInputState", Context.class);
			LogUtil.d(TAG, "getSafeInputState");
			// A null return fails when unboxed inside the try, so it too is caught and ends as
			// 100.
			return (Integer) method.invoke(null, context);
		} catch (Exception e) {
			LogUtil.d(TAG, "call getSafeInputState failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return 100;
	}

	private void enableSafeInput(Context context, boolean enable) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method;
			method = class_.getMethod("enableSafeInput", Context.class, boolean.class);
			LogUtil.d(TAG, "enableSafeInput");
			method.invoke(null, context, enable);
		} catch (Exception e) {
			LogUtil.d(TAG, "call enableSafeInput failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void optimiza() {
		refreshTitle(mKey, null, null, mHealthManager);  
		enableSafeInput(mContext, true);
		// `result` is null when scan skipped the item or clear ran; then the feature is enabled
		// but no score changes.
		if (result != null) {
			result.setViewType(4);
			result.setWeight(7);
			mHealthManager.onScoreChanged(8);
			mHealthManager.onResult(result);
		}
	}

	@Override
	public void onAction(int action) { 
		if (result == null) {
			return;
		}
		// Action 1 on type 2 or 3 moves the result to type 4, weight 7, with +8. Action 0 on type
		// 5 or 4 always drops it to type 3, never to type 2 as scan can, with -8.
		if (result.getViewType() == 2
				|| result.getViewType() == 3) {
			if (action == 1) {
				result.setViewType(4);
				result.setWeight(7);
				mHealthManager
						.onScoreChanged(8);
				mHealthManager.onResult(result);
			}
		} else if (result.getViewType() == 5
				|| result.getViewType() == 4) {
			if (action == 0) {
				result.setViewType(3);
				result.setWeight(3);
				mHealthManager
						.onScoreChanged(-8);
				mHealthManager.onResult(result);
			}
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
	}
}
