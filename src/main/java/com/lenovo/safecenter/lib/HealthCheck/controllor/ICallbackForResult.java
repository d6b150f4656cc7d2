/*
 * Receives per-item events from health checks. HealthManager implements it by adjusting its
 * progress, score or status, or by forwarding the event to the UI.
 */
package com.lenovo.safecenter.lib.HealthCheck.controllor;

import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;

public interface ICallbackForResult {
    void itemProcess(HealthItemResult healthItemResult);

    void manualOptimizeSucces();

    void onPackageScanUpdated(HealthItemResult healthItemResult);

    void onProgressPlus1();

    void onProgressToNext();

    void onResult(HealthItemResult healthItemResult);

    void onScoreChanged(int value);

    void setProgressBarIndeterminate(boolean isShow);
}
