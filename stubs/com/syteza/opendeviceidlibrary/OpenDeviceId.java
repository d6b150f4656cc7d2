package com.syteza.opendeviceidlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device-id (OAID) SDK, which no registry serves: the "device id service" is
 * this class itself. The OAID is an anonymous random id made once per installation and kept in
 * the app's private preferences; init reports the service connected at once.
 */
public class OpenDeviceId {
    public static final String STATUS_CONNECTED = "Deviceid Service Connected";
    private static final String PREFS = "open_device_id";
    private static final String KEY_OAID = "oaid";

    private String mOaid;

    public interface CallBack<T> {
        void serviceConnected(T status, OpenDeviceId openDeviceId);
    }

    public void init(Context context, CallBack<String> callBack) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (OpenDeviceId.class) {
            mOaid = prefs.getString(KEY_OAID, null);
            if (mOaid == null) {
                mOaid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_OAID, mOaid).apply();
            }
        }
        if (callBack != null) {
            callBack.serviceConnected(STATUS_CONNECTED, this);
        }
    }

    public String getOAID() {
        return mOaid;
    }
}
