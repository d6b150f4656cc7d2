/*
 * Adds trash clearing and its completion callback to asynchronous scanning.
 */
package com.lenovo.safecenter.cleanmanager.scannable;

public interface AsyncScannableTrashClear extends AsyncScannable {

    void startClearTrash();

    void onClearFinished();

}
