/*
 * Reads the capabilities of the active network and ranks its transports: cellular wins even when
 * Wi-Fi is also present, so a network with both reports 1.
 */
package com.lenovo.policycenter.utils.dump;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The kind of the active network: 0 none, 1 mobile, 2 Wi-Fi, 3 other.
 */
public class NetworkType {
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network and no capabilities all lead to 0.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return 0;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return 1;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 2 : 3;
    }
}
