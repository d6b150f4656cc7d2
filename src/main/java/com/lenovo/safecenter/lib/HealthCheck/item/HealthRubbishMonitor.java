/*
 * Health-check item that always passes: scan reads no state, builds a result with view type 5 and
 * weight 9, sends it to the HealthManager and advances progress. The click, action and optimize
 * callbacks do nothing.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;

public class HealthRubbishMonitor extends BaseHealthCheck {
	public HealthRubbishMonitor(Context context, HealthManager mHealthManager) {
		this.mContext = context;
		this.mKey = HealthKey.KEY_RUBBISH_RT_MONITOR;
		this.isRootItem = false;
		this.mHealthManager = mHealthManager;
	}

	@Override
	public void scan() {
		// 在scan阶段不做任何检查，直接设定result
		result = new HealthItemResult();
		result.setKey(mKey);
		result.setViewType(5);
		result.setWeight(9);
		mHealthManager.onResult(result);
		mHealthManager.onProgressToNext();
	}

	@Override
	public HealthItemResult getResult() { 
		// Returns null rather than the stored result; the field is only ever read by clear, which
		// resets it.
		return null;
	}

	@Override
	public void clear() {
		result = null;
	}

	@Override
	public void click() {
		// nothing to do
	}

	@Override
	public void onAction(int action) {
		// nothing to do
	}

	@Override
	public void optimiza() {
		// nothing to do
	}
	@Override
	public void onCancel() {
	}

	@Override
	public void onResumeFromManualOptimizeUI() {
	}
}
