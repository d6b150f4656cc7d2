package com.lenovo.safecenter;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * The manifest's Application as the tests start it (robolectric.properties): the vendor OS's system
 * services are up before the app starts, as on a device (the secure-space stand-in answers the bind of
 * the vendor Settings' SecuritySpaceService; a bind to a service of the app creates and binds it), the
 * media store answers each media collection with its own kind of files, and the device state a phone
 * always has is there (the sticky battery state: off the charger, 80 %; a default input method; shared
 * storage mounted at .../storage/emulated/0), then the real onCreate runs. The framework answers are the shadows in com.lenovo.safecenter.host.
 */
public class HostedSafeCenterApplication extends SafeCenterApplication {
    @Override
    public void onCreate() {
        android.app.HostServices.register(this, ShadowServiceManager::addBinderService);
        System.setProperty("robolectric.bindRealServices", "true");
        android.content.ComponentName space = new android.content.ComponentName(
                "com.android.settings", "com.android.settings.feature.multiplespace.SecuritySpaceService");
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("android.settings.action.SECURITY_SPACE_SERVICE").setComponent(space), space,
                new com.android.settings.securityspace.SecuritySpaceServiceStandIn(this,
                        com.lenovo.safecenter.host.HostPackageManager.newUser(999)));
        com.lenovo.safecenter.host.HostMediaStore.install();
        com.lenovo.safecenter.host.HostDeviceIdleController.register();
        com.lenovo.safecenter.host.HostLockSettings.register();
        com.lenovo.safecenter.host.HostNotifications.register(this);
        com.lenovo.safecenter.host.HostUEvents.reset();
        com.lenovo.safecenter.host.HostManifestReceivers.register(this);
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 250)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000));
        Settings.Secure.putInt(getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 1);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // user 0's shared storage at .../storage/emulated/0, as a phone mounts it
        ShadowEnvironment.setExternalStorageDirectory(org.robolectric.RuntimeEnvironment.getTempDirectory()
                .createIfNotExists("storage").resolve("emulated/0"));
        Environment.getExternalStorageDirectory().mkdirs();
        Shadows.shadowOf(getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                Environment.getExternalStorageDirectory(), "internal", UserHandle.SYSTEM, Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).build());
        super.onCreate();
    }
}
