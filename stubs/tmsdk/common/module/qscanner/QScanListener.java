/*
 * Callbacks that QScannerManagerV2.scan invokes synchronously on its caller's thread.
 */
package tmsdk.common.module.qscanner;

import java.util.List;

/** Stand-in for the virus-engine SDK's scan callbacks. */
public interface QScanListener {
    void onScanStarted(int scanType);

    void onScanProgress(int scanType, int current, int total, String softName, String pathOrPackage);

    void onScanError(int errorCode);

    void onScanPaused(int scanType);

    void onScanContinue(int scanType);

    void onScanCanceled(int scanType);

    void onScanFinished(int scanType, List<QScanResultEntity> results);
}
