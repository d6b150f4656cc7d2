/*
 * Starts the safe center's main service and connects to the vendor performance HAL, which later
 * supplies device temperatures. init must run with init set to true before getThermalTemp can
 * return a real reading; until then every read yields -1.
 */
package com.lenovo.powercenter;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.zenderen.utils.log.LogUtil;

import vendor.lenovo.hardware.performance.V1_0.IPerformance;

public final class PowerCenterInterface {
    private static final String TAG = "PowerCenterInterface";

    /**
     * These values are passed straight to the HAL as the type argument of getThermalTemp.
     */
    public static final int HIDL_THERMAL_TEMP_FRONT = 1;  // means front temperature
    public static final int HIDL_THERMAL_TEMP_BACK  = 2;  // means back  temperature
    public static final int HIDL_THERMAL_TEMP_CPU  = 3;  // means cpu  temperature

    private static vendor.lenovo.hardware.performance.V1_0.IPerformance mPerfService;

    public static void init(Context context, boolean init) {
        if (init) {
            Class clazz = null;
            try {
                // If the class can't be loaded, the intent is sent with only its action, leaving
                // the system to resolve the target.
                clazz = Class.forName("com.lenovo.safecenter.services.MainService");
            } catch (ClassNotFoundException e) {
                LogUtil.d(TAG, "startPowerCenterService err: "+ e);
            }
            Intent intent = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
            if (clazz != null) {
                intent.setClass(context, clazz);
            }
            intent.putExtra("service_id", 7);
            context.startService(intent);
            try {
                // A failed lookup is logged and leaves mPerfService as it was, so temperature
                // reads fall back to -1.
                mPerfService = vendor.lenovo.hardware.performance.V1_0.IPerformance.getService();
            } catch (Exception e) {
                LogUtil.w(TAG, e.toString());
            }
            LogUtil.d(TAG, "startPowerCenterService");
        }
    }

    public static int getThermalTemp(int type) {
        if (mPerfService != null) {
            try {
                return mPerfService.getThemalTemp(type);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // -1 signals that there is no reading: either the HAL was never obtained or the remote
        // call failed.
        return -1;
    }
}
