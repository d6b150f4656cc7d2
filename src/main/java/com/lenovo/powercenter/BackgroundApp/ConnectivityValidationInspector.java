package com.lenovo.powercenter.BackgroundApp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenderen.utils.services.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches whether Google services are reachable (the active network passed the system's
 * connectivity validation, NetworkUtils.getGmsAccessState) and tells its callbacks, on the given
 * looper, each time that changes. ConnectivityReceiver asks it to look again.
 */
public class ConnectivityValidationInspector {
    private final Handler mHandler;
    private final List<OnAccessStatusChanged> mCallbacks = new CopyOnWriteArrayList<>();
    /** -1 until the first look, then 1 reachable / 0 not. */
    private int mState = -1;

    public ConnectivityValidationInspector(Context context, Looper looper) {
        mHandler = new Handler(looper);
    }

    public void registerCallback(OnAccessStatusChanged callback) {
        mCallbacks.add(callback);
    }

    /** Looks at the network again on the inspector's looper; callbacks hear only a change. */
    public void inspect() {
        mHandler.post(() -> {
            int state = NetworkUtils.getGmsAccessState() ? 1 : 0;
            if (state != mState) {
                mState = state;
                for (OnAccessStatusChanged callback : mCallbacks) {
                    callback.onChanged(state == 1);
                }
            }
        });
    }
}
