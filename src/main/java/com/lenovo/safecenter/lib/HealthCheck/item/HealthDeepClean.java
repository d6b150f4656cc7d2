/*
 * Shows a deep-clean suggestion no more than once per day, with no score change. scan() reads the
 * last time it was shown from the "Optimization" preferences. If less than a full day has passed,
 * it only advances progress; otherwise it reports a result with view type 2 and stores the current
 * time. click() posts a DEEP_CLEAN event on the event bus and records this item's key with the
 * manager. onResumeFromManualOptimizeUI() then re-reports the stored result as view type 4, weight
 * 7.
 */
package com.lenovo.safecenter.lib.HealthCheck.item;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.safecenter.lib.HealthCheck.controllor.HealthManager;
import com.lenovo.safecenter.lib.HealthCheck.model.BaseHealthCheck;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthClickEvent;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthKey;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.EventBus;

public class HealthDeepClean extends BaseHealthCheck {
    private static final String TAG = "HealthCheck-DeepClean";
    private static final String KEY_SCAN_DEEP_TIME = "scanDeepTime";

    public HealthDeepClean(Context context, HealthManager manager) {
        mContext = context;
        mKey = HealthKey.KEY_DEEP_CLEAN;
        isRootItem = false;
        mHealthManager = manager;
    }

    @Override
    public void onAction(int arg) {
        // do nothing

    }

    @Override
    public void optimiza() {
        //nothing optimiza

    }

    @Override
    public void clear() {
        result = null;

    }

    @Override
    public void scan() {
        SharedPreferences spref = mContext.getSharedPreferences("Optimization", Context.MODE_PRIVATE);
        long time = spref.getLong(KEY_SCAN_DEEP_TIME, 0);
        // Integer division truncates. After 23 hours the quotient is 0, so the item is skipped;
        // after 25 hours it is 1, so it is shown. A missing key defaults to 0, so the first scan
        // shows it. A clock set earlier than the stored time gives a negative quotient, which also
        // skips.
        if ((System.currentTimeMillis() - time) / (60 * 60 * 1000 * 24) < 1) {//scanned less than one day ago
            mHealthManager.onProgressToNext();
        } else {
            result = new HealthItemResult();
            result.setKey(mKey);
            result.setViewType(2);
            result.setWeight(5);
            mHealthManager.onResult(result);
            mHealthManager.onProgressToNext();
            // The time is stored only when the suggestion is shown, so the one-day window counts
            // from the last time it was displayed.
            spref.edit().putLong(KEY_SCAN_DEEP_TIME, System.currentTimeMillis()).commit();
        }

    }

    @Override
    public HealthItemResult getResult() {
        return null;
    }

    @Override
    public void onCancel() {
        // do nothing


    }

    @Override
    public void onResumeFromManualOptimizeUI() {
        doManual();

    }

    @Override
    public void click() {
        HealthClickEvent event = new HealthClickEvent(HealthClickEvent.EventType.DEEP_CLEAN);
        EventBus.getDefault().post(event);
        mHealthManager.setCurrentManualOptimizeItemKey(mKey);
    }

    private void doManual() {
        LogUtil.d(TAG, "HealthBootApp doMannual....");
        // Does nothing when scan() skipped this item or clear() has dropped the result.
        if (result != null) {
            result.setViewType(4);
            result.setWeight(7);
            mHealthManager.onResult(result);
        }
    }

}
