package com.lenovo.safecenter.host;

import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.Executor;

/** The phone's telephony registry: a new telephony callback gets the current state later, from the service, not inside the call. */
@Implements(TelephonyManager.class)
public class HostTelephony extends ShadowTelephonyManager {
    @Implementation
    @Override
    public void registerTelephonyCallback(Executor executor, Object callback) {
        new Handler(Looper.getMainLooper()).post(() -> super.registerTelephonyCallback(executor, callback));
    }
}
