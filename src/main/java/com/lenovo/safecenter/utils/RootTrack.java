/*
 * Probes for signs of root access on the device and reports them as analytics events. It looks for
 * non-empty su files under /system/bin and /system/xbin, and for a nac_server file or an Android
 * local socket named nac_server or nac_safe_server. doRootTrack first calls isNacServer, which
 * tries the file check and then the two socket probes in turn, stopping at the first one that
 * succeeds. It then calls isSURoot, and each of the two results picks one of two labels under the
 * "SQ_ROOT" category. Every method is static and keeps no state.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.zenderen.utils.AnalyticsTracker.ZenderenAnalyticsTracker;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;

public class RootTrack {

    private static final String TAG = "RootTrack";
    private static final String SU_FILE = "su";
    private static final String NAC_SERVER = "nac_server";
    private static final String NAC_SAFE_SERVER = "nac_safe_server";

    private RootTrack() {
    }

    /*
     * This method will only check if su exists.
     */
    public static boolean isSURoot() {

        // /system/bin is checked first, and a zero-length file counts as absent.
        File suFile = new File(new File("/system", "bin"), SU_FILE);
        if (suFile.exists() && suFile.length() > 0)
            return true;
        else {
            // Only reached when /system/bin/su is missing or empty; the same non-empty rule
            // applies.
            suFile = new File(new File("/system", "xbin"), SU_FILE);
            return (suFile.exists() && suFile.length() > 0);
        }
    }

    /*
     * Checks if the NAC_SERVER binary exists, then falls back to the socket checks.
     */
    public static boolean isNacServer() {
        // A non-empty nac_server file in /system/bin is enough, and the socket probes are then
        // skipped.
        File suFile = new File(new File("/system", "bin"), NAC_SERVER);
        if (suFile.exists() && suFile.length() > 0)
            return true;

        if (RootTrack.isNACRoot()) {
            return true;
        }
        if (RootTrack.isSAFERoot()) {
            return true;
        }
        return false;
    }

    /**
     * Tries to connect to the NAC_SERVER socket.
     */
    public static boolean isNACRoot() {
        LocalSocket localSocket = null;
        try {
            // A connect failure throws IOException, which is logged and turns into false. Success
            // only means some process is listening under this name.
            LocalSocketAddress localSocketAddress = new LocalSocketAddress(NAC_SERVER);
            localSocket = new LocalSocket();
            localSocket.connect(localSocketAddress);
            localSocket.close();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "Failed to connect to server = " + NAC_SERVER);
        } finally {
            // The socket is closed on every path, including after a failed connect, and errors
            // from closing are ignored.
            if (localSocket != null) {
                try {
                    localSocket.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * This method is to judge if has using safe root
     */
    public static boolean isSAFERoot() {
        LocalSocket localSocket = null;
        try {
            LocalSocketAddress localSocketAddress = new LocalSocketAddress(NAC_SAFE_SERVER);
            localSocket = new LocalSocket();
            localSocket.connect(localSocketAddress);
            // The result is read from isConnected rather than assumed from connect returning.
            boolean connected = localSocket.isConnected();
            localSocket.close();
            return connected;
        } catch (IOException e) {
            LogUtil.e(TAG, "Failed to connect to server = " + NAC_SAFE_SERVER);
        } finally {
            if (localSocket != null) {
                try {
                    localSocket.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Sends exactly two events per call and returns true whatever was detected.
     */
    public static boolean doRootTrack(Context context) {
        if (RootTrack.isNacServer()) {
            ZenderenAnalyticsTracker.trackEvent("SQ_ROOT", "SCRoot");

        } else {
            ZenderenAnalyticsTracker.trackEvent("SQ_ROOT", "SCNRoot");
        }

        if (RootTrack.isSURoot()) {
            ZenderenAnalyticsTracker.trackEvent("SQ_ROOT", "SQRoot");
        } else {
            // This label is sent when neither su file was found.
            ZenderenAnalyticsTracker.trackEvent("SQ_ROOT", "SQHadRoot");
        }

        return true;
    }
}
