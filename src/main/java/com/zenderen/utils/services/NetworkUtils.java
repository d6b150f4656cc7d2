package com.zenderen.utils.services;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.SystemProperties;

import com.lenovo.performance.update.NetWorkAssistor;
import com.zenderen.utils.cons.PrebuiltVersion;

/**
 * Network checks shared by the modules.
 */
public final class NetworkUtils {
    private static final String PROP_BACKGROUND_DATA = "persist.backgrounddata.enable";

    /**
     * The user's background-data switch, a system property; unset counts as on for a store
     * release and as off for a prebuilt one.
     */
    public static boolean backgroundDataEnabled(Context context) {
        String def = PrebuiltVersion.isStoreRelease(context) ? "true" : "false";
        return "true".equals(SystemProperties.get(PROP_BACKGROUND_DATA, def));
    }

    /** A Wi-Fi or mobile network is connected. */
    public static boolean isNetworkAvailable(Context context) {
        return NetWorkAssistor.isNetworkAvailable(context);
    }

    /**
     * Whether Google services are reachable: the active network passed the system's connectivity
     * validation, which probes a Google server.
     */
    public static boolean getGmsAccessState() {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    private NetworkUtils() {
    }
}
