/*
 * Receives the broadcasts routed to it and does nothing on receipt.
 */
package com.lenovo.policycenter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EngineStaticReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
