package com.lenovo.safecenter;

import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The manifest's Application as the tests start it (robolectric.properties): the vendor OS's system
 * services are up before the app starts, as on a device, and the device state a phone always has is
 * there (the sticky battery state: off the charger, 80 %; a default input method), then the real
 * onCreate runs. The framework answers are the shadows in com.lenovo.safecenter.host.
 */
public class HostedSafeCenterApplication extends SafeCenterApplication {
    @Override
    public void onCreate() {
        android.app.HostServices.register(this, ShadowServiceManager::addBinderService);
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
        Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        super.onCreate();
    }
}
