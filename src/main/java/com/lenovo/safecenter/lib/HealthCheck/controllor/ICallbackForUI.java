/*
 * Receives the manager's events for display: start and finish with action 0 for a scan or 1 for an
 * optimization, plus progress, score, status and per-item results.
 */
package com.lenovo.safecenter.lib.HealthCheck.controllor;

import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;

public interface ICallbackForUI {
    void onFinished(int action);

    void onOperationTipsUpdated(HealthItemResult healthItemResult);

    void onPackageScanUpdated(HealthItemResult healthItemResult);

    void onProgressChanged(int progress);

    void onResult(HealthItemResult healthItemResult);

    void onScoreChanged(int score);

    void onStarted(int maxProgress, int action);

    void onStatusChanged(int status);

    void setProgressBarIndeterminate(boolean isShow);
}
