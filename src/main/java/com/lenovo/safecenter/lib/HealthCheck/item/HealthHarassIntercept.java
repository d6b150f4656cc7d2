/*
 * Tracks whether the harassment-intercept switch is on, using reflective static getter and setter
 * calls on a named class, and keeps an 8-point score in step with it. scan() builds a fresh
 * result: "on" gives view type 5 and weight 9, while "off" gives view type 3 and weight 3 and
 * deducts 8 points. onAction() and optimiza() move the result between type 3 and types 4/5, adding
 * or removing the 8 points. The result's view type therefore also records whether the points are
 * currently deducted.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class HealthHarassIntercept extends BaseHealthCheck {
    private static final String TAG = "HealthCheck-HarassIntercept";
    private static final String REFLECT_CLASS = "com.lenovo.safecenter.antispam.utils.Utils";

    public HealthHarassIntercept(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_HARASS_INTERCEPT_SWITCH;
        isRootItem = false;
        mHealthManager = manager;
    }

    /**
     * Failures are logged and swallowed, so the caller cannot tell whether the switch actually
     * changed.
     */
    private void setHarassState(Context context, boolean open) {
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod("setHarassState", Context.class, boolean.class);
            LogUtil.d(TAG, "setHarassState");
            method.invoke(null, context, open);
        } catch (Exception ex) {
            LogUtil.d(TAG, "call setHarassState failure!");
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
    }

    private boolean getHarassState(Context context) {
        // Defaults to true: a reflection failure or a null return is reported as "on", so scan()
        // deducts nothing.
        boolean result = true;
        try {
            Class<?> clazz = Class.forName(REFLECT_CLASS);
            Method method = clazz.getMethod("getHarassState", Context.class);
            LogUtil.d(TAG, "getHarassState");
            result = (Boolean) method.invoke(null, context);
        } catch (Exception ex) {
            LogUtil.d(TAG, "call getHarassState failure!");
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public void onAction(int arg) {
        // Action 0 acts only on types 4/5, and action 1 acts only on type 3. Any other pairing
        // does nothing, including a repeat of the same action. For example, scan finds it off
        // (-8), onAction(1) gives +8 and type 4, and a second onAction(1) is ignored.
        if (result != null) {
            if (result.getViewType() == 4 ||
                    result.getViewType() == 5) {
                if (arg == 0) {//cancel
                    result.setViewType(3);
                    result.setWeight(3);
                    mHealthManager.onScoreChanged(-8);
                    mHealthManager.onResult(result);
                }
            } else if (result.getViewType() == 3) {
                if (arg == 1) {//set
                    result.setViewType(4);
                    result.setWeight(7);
                    mHealthManager.onScoreChanged(8);
                    mHealthManager.onResult(result);
                }
            }
        }

    }

    @Override
    public void optimiza() {
        refreshTitle(mKey, null, null, mHealthManager);
        // Switched on before the null check, so this happens even without a scan. The 8 points
        // come back only when a result shows them deducted.
        setHarassState(mContext, true);
        if (result != null) {
            // Read before the view type is overwritten, because the overwrite would hide whether
            // points were deducted.
            boolean deducted = result.getViewType() == 3;
            result.setViewType(4);
            result.setWeight(7);
            result.setOnly(false);
            if (deducted) {
                mHealthManager.onScoreChanged(8);
            }
            mHealthManager.onResult(result);
        }

    }

    @Override
    public void clear() {
        result = null;

    }

    @Override
    public void scan() {
        boolean isOn = getHarassState(mContext);
        LogUtil.d(TAG, "isOn=" + isOn);
        // Every scan replaces any earlier result with a new one.
        result = new HealthItemResult();
        result.setKey(mKey);
        if (isOn) {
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
    public HealthItemResult getResult() {
        return null;
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResumeFromManualOptimizeUI() {

    }

    @Override
    public void click() {

    }

}
