/*
 * Reads device telephony and network state. getIMEI returns the IMEI for a subscription, or an
 * empty string. isDataConnected reports whether the active network is Wi-Fi or mobile and
 * connected. formatIpAddresses, with getLinkAddresses, picks one address string out of
 * LinkProperties.
 */
package com.lenovo.safepay.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TelephonyUtil {
    private static final String TAG = TelephonyUtil.class.getSimpleName();

    /**
     * Returns "" both when the telephony service is missing and when READ_PHONE_STATE is not
     * granted, so callers cannot tell the two apart. The permission is checked on the context
     * passed in.
     */
    public static String getIMEI(Context context, int subscription) {
        TelephonyManager telephonyManager = (TelephonyManager)
                context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return telephonyManager.getImei(subscription);
            } else {
                LogUtil.e(TAG, "getIMEI, Manifest.permission.READ_PHONE_STATE is not granted!");
            }
        }

        return "";
    }

    /**
     * Always returns null; the default IP address is not resolved.
     */
    public static  String getDefaultIpAddresses(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return null;
    }

    private static  String formatIpAddresses(LinkProperties prop) {
        // Null properties and an empty address list both give null rather than an empty string.
        if (prop == null){
            LogUtil.e(TAG,"formatIpAddresses, prop == null");
            return null;
        }

        Iterator<InetAddress> iter = getLinkAddresses(prop).iterator();
        if (!iter.hasNext()) {
            LogUtil.e(TAG,"formatIpAddresses, iter.hasNext() == false");
            return null;
        }
        String ip = "";
        while (iter.hasNext()) {
            ip = iter.next().getHostAddress();
            if (TextUtils.isEmpty(ip) || ip.indexOf('.') == -1) {
                continue;
            }else{
                return ip;
            }
        }

        // Reached only when no address has a dot. ip then holds the text of the last address seen,
        // such as "fe80::1", rather than null.
        LogUtil.w(TAG,"formatIpAddresses, address = "+ip);
        return ip;
    }

    private static  List<InetAddress> getLinkAddresses(LinkProperties linkProperty) {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        // Keeps only each address and drops its prefix length.
        for (LinkAddress linkAddress : linkProperty.getLinkAddresses()) {
            addresses.add(linkAddress.getAddress());
        }
        return addresses;
    }


    //check is data connected
    public static boolean isDataConnected(Context context){
        ConnectivityManager connMgr = (ConnectivityManager)  context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as not connected.
        if (activeInfo == null) {
            return false;
        }
        boolean isconnectted = false;
        // Only Wi-Fi and mobile count; an active network of any other type returns false even when
        // it is connected.
        switch (activeInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_MOBILE:
                if (activeInfo.isConnected()) {
                    isconnectted = true;
                }
                break;
            default:
                isconnectted = false;
                break;
        }
        return isconnectted;
    }
}
