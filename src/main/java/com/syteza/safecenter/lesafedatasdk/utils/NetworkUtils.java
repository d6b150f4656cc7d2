/*
 * Gives the data SDK its network checks by forwarding each call unchanged to a shared helper, so
 * the SDK gets the same answers as the rest of the app.
 */
package com.syteza.safecenter.lesafedatasdk.utils;

import android.content.Context;

import com.lenovo.performance.update.NetWorkAssistor;

/**
 * Network checks of the data SDK, answered by the app's shared helpers.
 */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean backgroundDataEnabled(Context context) {
        // The fully qualified name is needed because this class has the same simple name; the
        // shared helper reads the background-data system property.
        return com.zenderen.utils.services.NetworkUtils.backgroundDataEnabled(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetWorkAssistor.isNetworkAvailable(context);
    }

    public static boolean isWifiNetwork(Context context) {
        return NetWorkAssistor.isWifiNetwork(context);
    }
}
