/*
 * A broadcast receiver that logs the Wi-Fi state carried by the intent, plus syncPolicy, which
 * starts a policy-sync service in another package by explicit component. That service is started
 * only when background data is enabled and either of two local policy files is more than a day
 * old. needSyncPolicy sets forceUpdate, and syncPolicy reads it right afterwards to put it in the
 * service intent, so the check must come first. Both file handles are created lazily on the first
 * check and then reused. getInstance hands out a single static instance.
 */
package com.lenovo.xuipermissionmanager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.NetworkUtils;

import java.io.File;

public class WifiConnectChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "WifiChangeReceiver";
    public static final String SERVICE_PACKAGE = "com.syteza.safecenter";
    public static final String SERVICE_CLASS = "com.lenovo.xuipermissionmanager.PolicySyncService";
    public static final String SERVICE_ACTION = "com.lenovo.xuipermissionmanager.action.PolicySyncService";
    public static final String FORCE_UPDATE = "force_update";
    private static WifiConnectChangedReceiver mInstance = new WifiConnectChangedReceiver();
    /**
     * Equals 86,400,000 ms, which still fits in int arithmetic before widening.
     */
    private static final long ONEDAY_MILLIS = 24 * 3600 * 1000;
    private File mFile = null;
    private File mPMFile = null;
    private boolean forceUpdate = false;

    public static synchronized WifiConnectChangedReceiver getInstance() {
        return mInstance;
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "WifiConnectChangedReceiver receive wifi change intent:" + intent);
        // A missing extra defaults to 0, which equals WIFI_STATE_DISABLING, so it is logged as
        // disabling.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLED:
            LogUtil.d(TAG, "WIFI STATE IS ENABLED, CHECK FILE TIMESTAMP");
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            LogUtil.d(TAG, "WIFI STATE IS DISABLED");
            break;
        case WifiManager.WIFI_STATE_DISABLING:
            LogUtil.d(TAG, "WIFI STATE IS DISABLING");
            break;
        case WifiManager.WIFI_STATE_ENABLING:
            LogUtil.d(TAG, "WIFI STATE IS ENABLING");
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            LogUtil.d(TAG, "WIFI STATE IS UNKNOWN");
            break;
        }
    }

    public void syncPolicy(Context context) {
        try {
            boolean enableBackgroundData = NetworkUtils.backgroundDataEnabled(context);
            LogUtil.d(TAG, "enableBackgroundData " + enableBackgroundData);
            // needSyncPolicy is evaluated first, so it logs and updates forceUpdate even when
            // background data is off.
            if (needSyncPolicy(context) && enableBackgroundData) {
                ComponentName componentName = new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS);
                Intent serviceIntent = new Intent(SERVICE_ACTION);
                serviceIntent.putExtra(FORCE_UPDATE, forceUpdate);
                serviceIntent.setComponent(componentName);
                context.startService(serviceIntent);
                LogUtil.d(TAG, "STARTING sync policy file service");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to start sync policy file service", e);
        }
    }

    private boolean needSyncPolicy(Context context) {
        if (mFile == null) {
            mFile = new File(ZuiOpsWrapper.getPolicyFile());
        }
        if (mPMFile == null) {
            // Second timestamp source: pmconfig.xml in this app's private files directory.
            String pmConfigXML = context.getFilesDir().getAbsolutePath() + File.separator + "pmconfig.xml";
            if (pmConfigXML != null) {
                mPMFile = new File(pmConfigXML);
            }
        }
        // File.lastModified returns 0 for a file that does not exist, which makes the age equal
        // the current epoch time, far beyond one day.
        long lastTime = mFile.lastModified();
        long currentTime = System.currentTimeMillis();
        long syncTime = currentTime - lastTime;
        Log.d(TAG, "lastTime:" + lastTime + " currentTime:" + currentTime + " the sync time in millis:" + syncTime
                + "  ONEDAY:" + ONEDAY_MILLIS);
        long lastTimePM = mPMFile.lastModified();
        long syncTimePM = currentTime - lastTimePM;
        Log.d(TAG, "lastTimePM:" + lastTimePM + " currentTime:" + currentTime + " the sync time in millis:"
                + syncTimePM + "  ONEDAY:" + ONEDAY_MILLIS);
        // Either file being stale triggers a sync. For example, a file changed 25 hours ago gives
        // 90,000,000 ms, which is above the limit. If both files exist, the service is told not to
        // force.
        if (syncTime > ONEDAY_MILLIS || syncTimePM > ONEDAY_MILLIS) {
            Log.i(TAG, "need sync policy");
            // A zero timestamp means one file is missing, so the service is asked for a forced
            // update.
            if ((lastTime == 0) || (lastTimePM == 0)) {
                Log.i(TAG, "there is no policy file, force update.");
                forceUpdate = true;
            } else {
                forceUpdate = false;
            }
            return true;
        } else {
            Log.i(TAG, "last sync is less than one day, not sync.");
            return false;
        }
    }
}
