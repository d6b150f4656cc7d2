/*
 * The constructor is private, so register is the only way to create the receiver. It triggers one
 * inspect right away, so callbacks get a first state without waiting for a broadcast.
 */
package com.lenovo.powercenter.BackgroundApp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Has the inspector look at Google reachability again whenever connectivity changes, and once
 * when registered.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final ConnectivityValidationInspector mInspector;

    private ConnectivityReceiver(ConnectivityValidationInspector inspector) {
        mInspector = inspector;
    }

    public static void register(Context context, ConnectivityValidationInspector inspector) {
        context.registerReceiver(new ConnectivityReceiver(inspector),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        inspector.inspect();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast triggers a new look; the inspector reports only changes, so repeated
        // broadcasts notify no one.
        mInspector.inspect();
    }
}
