/*
 * Reads the sticky ACTION_BATTERY_CHANGED broadcast, plus the BatteryManager current property, and
 * reports either a charge percentage or a one-line text summary of current, temperature, level and
 * charging state.
 */
package com.lenovo.powercenter.powersavewithcpu;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatusUtil {
    public static int getCurrentBatteryLevel(Context context){
        // A null receiver registers nothing; the call just returns the last sticky battery intent.
        Intent batteryIntent =  context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 100);
        // Integer division rounds down: level 37 on scale 50 gives 3700 / 50 = 74.
        return level*100/scale;
    }

    //get battery current, temperature, level and status
    public static String getBatteryStatus(Context context){
        Intent batteryIntent =  context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperatureValue_raw = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths of a degree Celsius, so 285 becomes "28.5°C".
        String temperatureValue = "" + temperatureValue_raw / 10 + "." + temperatureValue_raw % 10 + "\u00B0C";
        int level = batteryIntent.getIntExtra("level", 0);
        int scale = batteryIntent.getIntExtra("scale", 0);
        int batteryLevel = level*100/scale;
        String state = "N/A";
        int status = batteryIntent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Any other status, including BATTERY_STATUS_UNKNOWN, keeps the "N/A" label.
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                state = "CHGING";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                state = "DIS_CH";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                state = "NOT_CH";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                state = "FULL";
                break;
        }

        BatteryManager mBatteryManager =
                (BatteryManager) context.getApplicationContext().getSystemService(Context.BATTERY_SERVICE);
        // CURRENT_NOW is reported in microamperes; adding 500 before dividing by 1000 rounds
        // non-negative readings to the nearest milliampere, so 1234600 gives 1235.
        int curr = (mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) + 500) / 1000;

        return "Current:"+curr+"mA"+"  BatteryTemperature:" + temperatureValue
                + " BatteryLevel:"+batteryLevel
                +" BatteryStatus:"+state;
    }
}
