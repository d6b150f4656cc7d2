/*
 * Reports whether the payment-protection switch in another module is on, and reaches that module
 * only through reflection, by class and method name. scan reads the switch and builds a result
 * whose view type and weight encode its state. It then pushes that result to the HealthManager
 * with a score change and a progress step. optimiza turns the switch on and moves the result to
 * the optimized state. onAction then flips the result between off and on with score changes of -8
 * or +8. All three methods share the result field that scan sets.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class HealthSafepaymen extends BaseHealthCheck{

    private static final String TAG = "HealthCheck-SafePaymen";

    /**
     * safepayment模块暴露给外部使用的类
     * */
    private static final String REFLECT_CLASS =
            "com.lenovo.safecenter.safepayment.external.FeatureController";

        /**
         * 模块对外打开开关的方法。
         * */
        private void enableSafePayment(Context context, boolean enable) {
            final String TAG_ENABLE_SAFE_PAYMENT = "enableSafePayment";
            try {
                // The class is loaded by name on every call. If it is absent, Class.forName
                // throws, and the catch below logs the error and returns.
                Class<?> clazz = Class.forName(REFLECT_CLASS);
            	// The lookup expects a public method taking (Context, boolean). invoke passes a
            	// null receiver, so the method must be static. Any failure, including an exception
            	// thrown inside the target, is caught here, so the caller gets no signal either
            	// way.
            	Method m = clazz.getMethod(TAG_ENABLE_SAFE_PAYMENT, Context.class, boolean.class);
            	LogUtil.d(TAG, TAG_ENABLE_SAFE_PAYMENT);
            	m.invoke(null, context, enable);
            } catch (Exception e) {
                LogUtil.d(TAG, "call "+TAG_ENABLE_SAFE_PAYMENT+" failure!");
                LogUtil.e(TAG, e.getMessage(), e);
            } 
        }

        /**
         * 检测开关是否打开的方法。
         * return true: safepayment 开关打开。
         * return false: safepayment 开关没打开。
         * */
        private boolean isSafePaymentEnabled(Context context) {
            final String TAG_ENABLE_SAFE_PAYMENT = "isSafePaymentEnabled";
            // Starts as true, so any reflection failure reports the switch as on. The item then
            // shows the healthy state and costs no score.
            boolean isEnable = true;

            try {
                Class<?> clazz = Class.forName(REFLECT_CLASS);
            	Method m = clazz.getMethod(TAG_ENABLE_SAFE_PAYMENT,Context.class);
            	LogUtil.d(TAG, TAG_ENABLE_SAFE_PAYMENT);
            	// A null or non-Boolean return fails the cast or the unboxing. That exception is
            	// caught and leaves isEnable true.
            	isEnable = (Boolean)m.invoke(null, context);
            } catch (Exception e) {
                LogUtil.d(TAG, "call "+TAG_ENABLE_SAFE_PAYMENT+" failure!");
                LogUtil.e(TAG, e.getMessage(), e);
                return isEnable;
            } 

            return isEnable;
        }


	/**
	 * The manager must be non-null, because scan, optimiza and onAction call it without checks.
	 */
	public HealthSafepaymen(Context context,HealthManager manager) {
		mContext = context;
		mKey = HealthKey.KEY_SAFE_PAY_MEN_ON;
		isRootItem = false;
		mHealthManager = manager;
	}

	@Override
	public void scan() {
		boolean b = isSafePaymentEnabled(mContext);
		LogUtil.d(TAG, "isOn="+b);
		
		result =new HealthItemResult();
		result.setKey(mKey);
		// If the switch is on, the result gets view type 5 and weight 9 with no score change. If
		// it is off, it gets view type 3 and weight 3 and the score changes by -8. Either way the
		// result is sent and progress advances.
		if (b) {
			result.setViewType(5);
			result.setWeight(9);
		} else {
			result.setViewType(3);
			result.setWeight(3);
			mHealthManager.onScoreChanged(-8);
		}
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
		// Once result is null, optimiza and onAction do nothing until the next scan.
		result =null;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void optimiza() {
		refreshTitle(mKey,null, null,mHealthManager);	
		// enableSafePayment returns nothing, so whenever a result exists it moves to view type 4,
		// weight 7 and +8. This offsets the -8 from an off scan.
		enableSafePayment(mContext,true);
		if (null != result) {
			result.setViewType(4);
			result.setWeight(7);
			mHealthManager.onScoreChanged(8);
			mHealthManager.onResult(result);
		}
	}

	@Override
	public void onAction(int action) {
		// From view type 5 or 4 (on), action 0 goes to 3 with -8. From view type 3 (off), action 1
		// goes to 4 with +8. Other pairs are ignored, so repeating an action never applies its
		// delta twice.
		if ((null != result) ) {
			if (result.getViewType() == 5 || result.getViewType() == 4){
				if (action == 0) {
					result.setViewType(3);
					result.setWeight(3);
					mHealthManager.onScoreChanged(-8);
					mHealthManager.onResult(result);
				}
			} else {
				if (result.getViewType() == 3) {
					if (action == 1) {
						result.setViewType(4);
						result.setWeight(7);
						mHealthManager.onScoreChanged(8);
						mHealthManager.onResult(result);						
					}
				}
			}
		}	
	}

}
