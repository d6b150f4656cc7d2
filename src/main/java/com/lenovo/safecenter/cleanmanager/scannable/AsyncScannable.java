/*
 * Contract for asynchronous scans: start, cancel, completion callback.
 */
package com.lenovo.safecenter.cleanmanager.scannable;

public interface AsyncScannable {
    void startScan();

    void cancelScan();
    
    void onScanFinished();
}
