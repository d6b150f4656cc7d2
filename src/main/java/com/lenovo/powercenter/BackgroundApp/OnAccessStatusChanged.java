package com.lenovo.powercenter.BackgroundApp;

/**
 * Told by ConnectivityValidationInspector when Google services become reachable or unreachable.
 */
public interface OnAccessStatusChanged {
    void onChanged(boolean usable);
}
