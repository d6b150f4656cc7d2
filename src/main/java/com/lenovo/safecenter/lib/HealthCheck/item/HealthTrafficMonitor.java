/*
 * Reads three display settings from the system settings table and reports them in a result. The
 * result always has view type 5 and weight 9. scan stores the values in count1 to count3. The
 * result is sent, and progress advanced, only when a manager exists. The one-argument constructor
 * leaves the manager null, so the result is read back through getResult instead.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

public class HealthTrafficMonitor extends BaseHealthCheck {
	private static final String TAG = "HealthTrafficMonitor";
	
	public HealthTrafficMonitor(Context context,HealthManager manager) {
		mContext = context;
		mKey = HealthKey.KEY_TRAFFIC_RT_MONITOR;
		isRootItem = false;
		mHealthManager = manager;
	}
	
	public HealthTrafficMonitor(Context context) {
		mContext = context;
		mKey = HealthKey.KEY_TRAFFIC_RT_MONITOR;
		isRootItem = false;
		mHealthManager = null;
	}

	@Override
	public void scan() {
        int showType = 0;
		long showData = 0;
		int showProgress = 0;
		try {
        	// Each read returns 0 when its key is absent. If a read throws, the later values stay
        	// 0, but the result is still built and reported.
        	showType = Settings.System.getInt(mContext.getContentResolver(), "package_show_type", 0);
        	showData = Settings.System.getLong(mContext.getContentResolver(), "package_show_data", 0);
        	showProgress = Settings.System.getInt(mContext.getContentResolver(), "package_show_progress", 0);
        } catch (Exception e){
        	LogUtil.e(TAG, e.getMessage(),e);
        }
		result =new HealthItemResult();
		result.setKey(mKey);
		result.setCount1(showType);
		result.setCount2(showData);
		result.setCount3(showProgress);
		result.setViewType(5);
		result.setWeight(9);
		// Without a manager, no progress step is sent either.
		if (mHealthManager != null) {
			mHealthManager.onResult(result);
			mHealthManager.onProgressToNext();
		}
	}

	@Override
	public void onResumeFromManualOptimizeUI() {

	}

	@Override
	public void click() {

	}

	@Override
	public void onCancel() {

	}

	@Override
	public HealthItemResult getResult() {
            return result;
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

}
