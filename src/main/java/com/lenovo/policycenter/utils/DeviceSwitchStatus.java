/*
 * Reads whether Wi-Fi, Bluetooth, mobile data and GPS are switched on and reports each as a string
 * such as "SwitchStatusWIFI-1" through AvatarManagerCmp.reportDeviceStatus. The system managers
 * are fetched once in the constructor, and recordDeviceStatus skips any that came back null, such
 * as a device with no Bluetooth adapter.
 */
package com.lenovo.policycenter.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.lenovo.policycenter.service.component.AvatarManagerCmp;

import java.lang.reflect.Method;

public class DeviceSwitchStatus {
    private static final String ACTION_DEVICE_STATUS = "SwitchStatus";
    private static final String ACTION_BLUETOOTH_SWITCH = "BT";
    private static final String STATUS_WIFI_SWITCH = "WIFI";
    private static final String ACTION_DATA_CON_SWITCH = "DATACON";
    private static final String ACTION_GPS_SWITCH = "GPS";

    private Context mContext;
    private WifiManager mWifiManager;
    private BluetoothAdapter mBluetoothAdapter;
    private ConnectivityManager mConnectivityManager;
    private LocationManager mLocationManager;

    public DeviceSwitchStatus(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mConnectivityManager = (ConnectivityManager) mContext.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Sends up to four reports in the order Wi-Fi, Bluetooth, mobile data, GPS, each carrying 1
     * for on and 0 for off.
     */
    public void recordDeviceStatus() {
        if (mWifiManager != null) {
            trackDeviceStatus(STATUS_WIFI_SWITCH,
                    mWifiManager.isWifiEnabled() ? 1 : 0);
        }
        if (mBluetoothAdapter != null) {
            trackDeviceStatus(ACTION_BLUETOOTH_SWITCH,
                    mBluetoothAdapter.isEnabled() ? 1: 0);
        }
        if (mConnectivityManager != null) {
            trackDeviceStatus(ACTION_DATA_CON_SWITCH,
                    getMobileDataStatus() ? 1: 0);
        }
        if (mLocationManager != null) {
            trackDeviceStatus(ACTION_GPS_SWITCH,
                    getGpsStatus() ? 1: 0);
        }
    }

    /**
     * Calls getMobileDataEnabled on the ConnectivityManager by reflection; if the method is
     * missing or the call throws, the error goes to ThrowReport and the status stays false, so it
     * is reported as 0.
     */
    private boolean getMobileDataStatus() {
        boolean status = false;
        try {
            Class cmClass = mConnectivityManager.getClass();
            Method method = cmClass != null ? cmClass.getMethod("getMobileDataEnabled",(Class[])null) : null;
            // The Object returned by invoke is cast to boolean, which unboxes a Boolean result.
            status = method != null ? (boolean)method.invoke(mConnectivityManager, (Object[])null) : false;
        } catch (Exception e) {
            ThrowReport.report(e);
        }
        return status;
    }

    private boolean getGpsStatus() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Joins the prefix, the switch name, a dash and the flag, e.g. action "GPS" with extra 1 gives
     * "SwitchStatusGPS-1".
     */
    private void trackDeviceStatus(String action, int extra) {
        StringBuffer actionBuffer = new StringBuffer()
                .append(ACTION_DEVICE_STATUS + action)
                .append("-")
                .append(Integer.toString(extra));
        AvatarManagerCmp.reportDeviceStatus(mContext, actionBuffer.toString());
    }
}
