/*
 * Reports a fixed result on every scan, view type 5 and weight 9, without checking any state or
 * changing the score, and then advances progress. The other callbacks do nothing except clear(),
 * which drops the stored result.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;

public class HealthPrivateMonitor extends BaseHealthCheck {

    public HealthPrivateMonitor(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_PRIVATE_RT_MONITOR;
        isRootItem = false;
        mHealthManager = manager;
    }

    @Override
    public void onAction(int arg) {
        //do nothing

    }

    @Override
    public void optimiza() {
        //do nothing

    }

    @Override
    public void click() {

    }

    @Override
    public void clear() {
        result = null;
    }

    @Override
    public void scan() {
        result = new HealthItemResult();
        result.setKey(mKey);
        result.setViewType(5);
        result.setWeight(9);
        // Called without a null check, so scan() needs the constructor to have received a non-null
        // manager.
        mHealthManager.onResult(result);
        mHealthManager.onProgressToNext();
    }

    @Override
    public HealthItemResult getResult() {
        return null;
    }

    @Override
    public void onCancel() {
        //do nothing

    }

    @Override
    public void onResumeFromManualOptimizeUI() {

    }

}
