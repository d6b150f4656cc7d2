/*
 * Checks whether a monthly mobile data quota is set for either SIM slot by reading flags from
 * system settings, and keeps a 10-point score tied to the answer. scan() first needs the SIM state
 * to be READY. Otherwise it leaves a result with count1 = -1 and no view type, and does not report
 * it. When a SIM is ready, the four flags are copied into count1 to count4. The result gets view
 * type 5 and weight 9 if a quota is set, or view type 2 and weight 5 with a 10-point deduction if
 * not. click() reports analytics, posts an event and records this item's key.
 * onResumeFromManualOptimizeUI() re-reads the settings and returns the points if a quota is now
 * set. Every manager call is null-checked, so the manager-less constructor can use scan() and
 * getResult() on their own.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.lenovo.safecenter.utils.reaper.HealthCheckAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

public class HealthNoSetTrafficLimit extends BaseHealthCheck {
    private static final String TAG = "HealthCheck-NoSetTrafficLimit";
    private static final String REFLECT_CLASS = "com.lenovo.safecenter.net.external.TrafficInterface";
    /**
     * These are filled as a side effect of isMonthlyMobileTrafficQuotaSet(); scan() copies them
     * right after that call, so the call must come first.
     */
    private int mSlot1 = 0;
    private int mSlot2 = 0;
    private int mUnLimitSlot1 = 0;
    private int mUnLimitSlot2 = 0;

    public HealthNoSetTrafficLimit(Context context) {
        mContext = context;
        mKey = HealthKey.KEY_NO_SET_TRAFFIC_LIMIT;
        isRootItem = false;
        mHealthManager = null;
    }

    public HealthNoSetTrafficLimit(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_NO_SET_TRAFFIC_LIMIT;
        isRootItem = false;
        mHealthManager = manager;
    }

    /**
     * Only the two package_setting flags decide the answer; the two unlimited flags are stored for
     * scan() but do not affect it. If the settings read fails, the method returns true, so no
     * points are deducted.
     */
    private boolean isMonthlyMobileTrafficQuotaSet(Context context, int defaultSimcard) {
        try {
            mSlot1 = Settings.System.getInt(context.getContentResolver(),"package_setting_slot1",0);
            mSlot2 = Settings.System.getInt(context.getContentResolver(),"package_setting_slot2",0);
            mUnLimitSlot1 = Settings.System.getInt(context.getContentResolver(),"package_unlimt0", 0);
            mUnLimitSlot2 = Settings.System.getInt(context.getContentResolver(),"package_unlimt1", 0);
            LogUtil.d(TAG,"slot1 = " + mSlot1 + " slot2 = " + mSlot2);
            // For example, slot1 = 0 and slot2 = 1 returns true; a quota on either slot is enough.
            if(mSlot1 == 1) {
                return true;
            } else if(mSlot2 == 1) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "call isMonthlyMobileTrafficQuotaSet failure!");
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
        return true;
    }

    private boolean checkSimcardExist(Context context) {
            // Only SIM_STATE_READY counts as present; absent, locked or unknown states are all
            // treated as no SIM.
            int result=((TelephonyManager)context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
            return result == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void onAction(int arg) {
        // Action 0 moves type 4/5 to type 2 with -10, and action 1 moves type 2 to type 4 with
        // +10. Any other pairing, including a repeat, changes nothing.
        if (result != null) {
            if (result.getViewType() == 4 ||
                    result.getViewType() == 5) {
                if (arg == 0) {// cancel
                    result.setViewType(2);
                    result.setWeight(5);
                    if (mHealthManager != null) {
                        mHealthManager.onScoreChanged(-10);
                        mHealthManager.onResult(result);
                    }
                }
            } else if (result.getViewType() == 2) {
                if (arg == 1) {// set
                    result.setViewType(4);
                    result.setWeight(7);
                    if (mHealthManager != null) {
                        mHealthManager.onScoreChanged(10);
                        mHealthManager.onResult(result);
                    }
                }
            }
        }
    }
    @Override
    public void optimiza() {

    }

    @Override
    public void clear() {
        result = null;
    }

    @Override
    public void click() {
        HealthCheckAnalyticsTracker.reportUserSetTrafficPackage();
        HealthClickEvent event = new HealthClickEvent(HealthClickEvent.EventType.NO_SET_TRAFFIC_LIMIT);
        EventBus.getDefault().post(event);
        if(mHealthManager != null) {
            mHealthManager.setCurrentManualOptimizeItemKey(mKey);
        }
    }

    @Override
    public void onResumeFromManualOptimizeUI() {
        LogUtil.i(TAG, "HealthNoSetTrafficLimit manualoptimizing...");
        boolean isRight = isMonthlyMobileTrafficQuotaSet(mContext, 0);
        if (result != null) {
            // When the quota is now set, the result moves to type 4 and weight 7 and gains 10
            // points. Otherwise the result is re-sent unchanged.
            if (isRight) {
                result.setViewType(4);
                result.setWeight(7);
                if(mHealthManager != null) {
                    mHealthManager.onScoreChanged(10);
                }
            }
            if(mHealthManager != null) {
                mHealthManager.onResult(result);
            }
        }
    }
    @Override
    public void scan() {
        result = new HealthItemResult();
        result.setKey(mKey);
        // This early return skips onResult(), yet the result with count1 = -1 stays stored and
        // getResult() returns it.
        if (!checkSimcardExist(mContext)) {// No simcard
            LogUtil.d(TAG, "No simcard");
            result.setCount1(-1);
            if(mHealthManager != null) {
                mHealthManager.onProgressToNext();
            }
            return;
        }
        boolean isRight = isMonthlyMobileTrafficQuotaSet(mContext, -1);
        LogUtil.d(TAG, "isRight=" + isRight);
        // The order is slot1 quota, slot2 quota, slot1 unlimited, slot2 unlimited, matching the
        // settings read above.
        result.setCount1(mSlot1);
        result.setCount2(mSlot2);
        result.setCount3(mUnLimitSlot1);
        result.setCount4(mUnLimitSlot2);
        if (isRight) {
            result.setViewType(5);
            result.setWeight(9);
        } else {
            result.setViewType(2);
            result.setWeight(5);
            if(mHealthManager != null) {
                mHealthManager.onScoreChanged(-10);
            }
        }
        if(mHealthManager != null) {
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
        }
    }
    @Override
    public HealthItemResult getResult() {
        return result;
    }
    @Override
    public void onCancel() {

    }
}
