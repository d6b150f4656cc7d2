/*
 * Uses battery broadcasts to start the automatic virus scan when charging goes above half and to
 * cancel it when charging stops. Each broadcast is throttled first: if fewer than 60 seconds have
 * passed since the stored BatteryReceivertime, it returns; otherwise it stores the current time.
 * Then, under the mAutoScanTimeSync lock that the scan listener takes when recording scantime, it
 * continues only if at least 7 whole days have passed since the last scan. The charge_or_not field
 * makes the start and the cancel happen once per charging transition seen by this receiver
 * instance.
 */
package com.lenovo.safecenter.antivirus.autoscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.lenovo.safecenter.antivirus.utils.VirusUtils;
import com.zenderen.utils.log.LogUtil;

public class BatteryBroadcastReceiver extends BroadcastReceiver {
    private final boolean DEBUG = true;
    /**
     * True once this instance has seen charging above 50%; it blocks repeat starts until a
     * non-charging broadcast resets it.
     */
    private boolean charge_or_not = false;
    private String TAG = "BatteryBroadcastReceiver";

    public void onReceive(Context context, Intent intent) {
        synchronized (AutoOverallScan.mLock) {
            LogUtil.i(this.TAG, "BatteryBroadcastReceiver");
            // With no stored time, the default "0" makes the interval huge, so the first broadcast
            // passes; one 30 seconds after a stored time gives 30 and returns.
            long interval_time = (System.currentTimeMillis() - Long.valueOf(VirusUtils.GetConfig("BatteryReceivertime", "0", context)).longValue()) / 1000;
            if (interval_time < 60) {
                LogUtil.i(this.TAG, "BatteryBroadcastReceiver...interval_time<60s");
                return;
            }
            VirusUtils.UpdateConfig("BatteryReceivertime", String.valueOf(System.currentTimeMillis()), context);
            synchronized (AutoOverallScan.mAutoScanTimeSync) {
                String lastScanTime = VirusUtils.GetConfig("scantime", "0", context);
                long nowTime = System.currentTimeMillis();
                long interval_day = ((nowTime - Long.valueOf(lastScanTime).longValue()) / 1000) / 86400;
                LogUtil.i(this.TAG, "BatteryBroadcastReceiver lastScantime=" + lastScanTime + ",nowtime=" + nowTime + "interval_day=" + interval_day);
                if (interval_day < 7) {
                    return;
                }
                LogUtil.i(this.TAG, "BatteryBroadcastReceiver day>7");
                "android.intent.action.BATTERY_CHANGED".equals(intent.getAction());
                // A missing status defaults to 1, which is neither charging nor full, so it takes
                // the non-charging branch.
                int batteryStatus = intent.getIntExtra("status", 1);
                LogUtil.i(this.TAG, "ACTION_BATTERY_CHANGED...status=" + batteryStatus);
                // Charging and full both count here, as in AutoOverallScan.
                if (BatteryManager.BATTERY_STATUS_CHARGING == batteryStatus || BatteryManager.BATTERY_STATUS_FULL == batteryStatus) {
                    int level = intent.getIntExtra("level", -1);
                    int scale = intent.getIntExtra("scale", -1);
                    float pct = (((float) level) / ((float) scale)) * 100.0f;
                    LogUtil.i(this.TAG, "ACTION_BATTERY_CHANGED...level=" + level + ", scale=" + scale + ", level/scale*100=" + pct);
                    // For example, level 40 with scale 80 gives 50.0, which is not above 50, so
                    // nothing starts.
                    if (pct > 50.0f && !this.charge_or_not) {
                        this.charge_or_not = true;
                        LogUtil.i(this.TAG, ">50 Charging..." + pct + "%");
                        VirusUtils.UpdateConfig("battery_charging", true, context);
                        // battery_charging is stored as true either way, but the scan starts only
                        // when screen_off_60 is also true.
                        if (VirusUtils.GetConfig("screen_off_60", false, context)) {
                            LogUtil.i(this.TAG, "Charging...start scanning..");
                            AutoOverallScan.getInstance().LocalOverallScanVirus(context);
                        }
                    }
                    return;
                } else if (this.charge_or_not) {
                    LogUtil.i(this.TAG, "Not Charging...");
                    VirusUtils.UpdateConfig("battery_charging", false, context);
                    this.charge_or_not = false;
                    AutoOverallScan.getInstance().cancelAutoScan(context);
                    return;
                } else {
                    return;
                }
            }
        }
    }
}
