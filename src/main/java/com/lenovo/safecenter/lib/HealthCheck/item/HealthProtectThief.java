/*
 * Health-check item for an anti-theft switch, read and set through static methods found by
 * reflection on another class. scan first checks for a SIM. It then reads the switch and builds a
 * result: view type 5 with weight 9 when the switch is on, otherwise view type 3 or 2 with a
 * 5-point penalty. Each result is sent to the HealthManager, and progress advances. optimiza turns
 * the switch on and raises the result to view type 4 with weight 7, giving the 5 points back.
 * onAction moves the result between these states as the switch changes.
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

public class HealthProtectThief extends BaseHealthCheck {
	private static final String TAG = "HealthCheck-ProtectThief";
	private static final String REFLECT_CLASS = "com.lenovo.safecenter.antitheft.external.AntiTheftManager";

	public HealthProtectThief(Context context, HealthManager mHealthManager) {
		this.mContext = context;
		this.mKey = HealthKey.KEY_PROTECT_THIEF_SWITCH;
		this.isRootItem = false;
		this.mHealthManager = mHealthManager;
	}

	@Override
	public void scan() {
		// The reflective check returns true when the call fails, so a failed lookup counts as a
		// ready SIM and the scan goes on.
		boolean isSim = isSimcardReady(mContext);
		LogUtil.d(TAG, "isSim=" + isSim);
		// Without a SIM no result is built or sent, so `result` keeps its previous value (null
		// after clear); only progress advances.
		if (!isSim) { // no sim card so don't check
			LogUtil.d(TAG, "No sim card!");
			mHealthManager.onProgressToNext();
			return;
		}
		boolean isOn = getAntiTheftSwitchState(mContext);
		LogUtil.d(TAG, "isOn=" + isOn);
		result = new HealthItemResult();
		result.setKey(mKey);
		// A failed switch read also lands here, because the getter defaults to true, so failures
		// cost no score.
		if (isOn) {
			result.setViewType(5);
			result.setWeight(9);
		} else {

			// Both branches cost 5 points. View type 3 with weight 3 is chosen only when both the
			// safe phone number and the password are set; otherwise the result gets view type 2
			// with weight 5.
			if (canAutoOptimize()) {
				result.setViewType(3);
				result.setWeight(3);
				mHealthManager.onScoreChanged(-5);
			} else {
				result.setViewType(2);
				result.setWeight(5);
				mHealthManager.onScoreChanged(-5);
			}
		}
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}

	@Override
	public HealthItemResult getResult() {
		// Returns null rather than the `result` field, so callers get the result only through
		// HealthManager.onResult.
		return null;
	}

	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void click() {
		// Reports the tap to analytics, posts a click event on the EventBus and records this key
		// as the item currently being optimized by hand.
		HealthCheckAnalyticsTracker.reportUserOpenAntiTheft();
		HealthClickEvent event = new HealthClickEvent(
				HealthClickEvent.EventType.NO_PASSWORD_PROTECT_THIEF);
		EventBus.getDefault().post(event);
		mHealthManager.setCurrentManualOptimizeItemKey(mKey);

	}

	@Override
	public void optimiza() {
		refreshTitle(mKey, null, null, mHealthManager);
		setAntiTheftSwitchState(mContext, true);
		// `result` is null if scan skipped the item for lack of a SIM or clear ran; then only the
		// switch is set and the score is untouched.
		if (result != null) {
			result.setViewType(4);
			result.setWeight(7);
			mHealthManager.onScoreChanged(5);
			mHealthManager.onResult(result);
		}
	}

	/**
	 * Each reflective getter looks up a static method taking a Context and invokes it with a null
	 * receiver. Any exception (missing class, missing method, failed cast) is logged, and the
	 * method falls through to true.
	 */
	private boolean getAntiTheftSwitchState(Context mContext) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method_getState;
			method_getState = class_.getMethod("getAntiTheftSwitchState",
					Context.class);
			LogUtil.d(TAG, "getAntiTheftSwitchState");
			return (Boolean) method_getState.invoke(null, mContext);
		} catch (Exception e) {
			LogUtil.d(TAG, "call getAntiTheftSwitchState failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return true; // some error occur and return default as true
	}

	private boolean isPasswordSet(Context mContext) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method_getState;
			method_getState = class_.getMethod("isPasswordSet", Context.class);
			LogUtil.d(TAG, "isPasswordSet");
			return (Boolean) method_getState.invoke(null, mContext);
		} catch (Exception e) {
			LogUtil.d(TAG, "call isPasswordSet failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return true; // some error occur and return default as true
	}

	private boolean isSafephoneNumberSet(Context mContext) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method_getState;
			method_getState = class_.getMethod("isSafephoneNumberSet",
					Context.class);
			LogUtil.d(TAG, "isSafephoneNumberSet");
			return (Boolean) method_getState.invoke(null, mContext);
		} catch (Exception e) {
			LogUtil.d(TAG, "call isSafephoneNumberSet failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return true; // some error occur and return default as true
	}

	private boolean isSimcardReady(Context mContext) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method_getState;
			method_getState = class_.getMethod("isSimcardReady", Context.class);
			LogUtil.d(TAG, "isSimcardReady");
			return (Boolean) method_getState.invoke(null, mContext);
		} catch (Exception e) {
			LogUtil.d(TAG, "call isSimcardReady failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
		return true; // some error occur and return default as true
	}

	/**
	 * Failures are only logged, so optimiza still marks the result fixed and adds 5 points even if
	 * the switch could not be set.
	 */
	private void setAntiTheftSwitchState(Context mContext, boolean state) {
		try {
			Class<?> class_ = Class.forName(REFLECT_CLASS);
			Method method_getState;
			method_getState = class_.getMethod("setAntiTheftSwitchState",
					Context.class, boolean.class);
			LogUtil.d(TAG, "setAntiTheftSwitchState");
			method_getState.invoke(null, mContext, state);
		} catch (Exception e) {
			LogUtil.d(TAG, "call setAntiTheftSwitchState failure!");
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	private boolean canAutoOptimize() {
		boolean alSafePN = isSafephoneNumberSet(mContext);
		LogUtil.d(TAG, "isPn=" + alSafePN);
		boolean alPSet = isPasswordSet(mContext);
		LogUtil.d(TAG, "isSet=" + alPSet);
		// True only when both checks are true; since each defaults to true on failure, failed
		// lookups give view type 3.
		return alSafePN && alPSet ? true : false;
	}

	@Override
	public void onAction(int action) {
		// Action 1 on a failing result (type 2 or 3) moves it to type 4, weight 7, with +5. Action
		// 0 on a passing result (type 5 or 4) drops it back to type 3 or 2 with -5. Any other
		// combination changes nothing, so each move is matched by an equal and opposite score
		// change.
		if (result != null) {
			if (result.getViewType() == 2
					|| result.getViewType() == 3) {
				if (action == 1) {
					result.setViewType(4);
					result.setWeight(7);
					mHealthManager.onScoreChanged(5);
					mHealthManager.onResult(result);
				}

			} else if (result.getViewType() == 5
					|| result.getViewType() == 4) {
				if (action == 0) {
					if (canAutoOptimize()) {
						result.setViewType(3);
						result.setWeight(3);
						mHealthManager.onScoreChanged(-5);
					} else {
						result.setViewType(2);
						result.setWeight(5);
						mHealthManager.onScoreChanged(-5);
					}
					mHealthManager.onResult(result);

				}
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
