/*
 * Reads the current battery level and charging state from the sticky battery-changed broadcast and
 * caches them for the getters. updateBattery must run before getLevel and isCharged report real
 * values; until then they return -1 and false.
 */
package com.lenovo.policycenter.profile.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lenovo.policycenter.service.component.PgComponent;

public class BatteryStatusMonitor implements PgComponent {

    private int level = -1;
    private boolean isCharged = false;

    public BatteryStatusMonitor() {
    }

    public int getLevel() {
        return level;
    }

    public boolean isCharged() {
        return isCharged;
    }

    /**
     * registerReceiver with a null receiver only returns the last sticky intent. Both fields are
     * reset first, so a missing intent leaves -1 and false. isCharged is true when the status is
     * either charging or full.
     */
    public void updateBattery(Context context) {
        level = -1;
        isCharged = false;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        if (batteryStatus == null) {
            isCharged = false;
            return;
        }
        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        boolean isChargingFull = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        if (!isChargingFull) {
            isCharged = false;
            return;
        }

        isCharged = true;
    }
}
