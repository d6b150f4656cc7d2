package com.lenovo.safecenter.host;

import android.content.pm.PackageManager;
import android.os.IDeviceIdleController;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The phone's device-idle service ("deviceidle"), which Robolectric lacks: its power-save (doze)
 * whitelist of user apps. An installed package can be added (an unknown one is skipped, as the
 * OS does), removed, and the list read; the host phone has no system entries.
 */
public class HostDeviceIdleController extends IDeviceIdleController.Default {
    private static final HostDeviceIdleController SERVICE = new HostDeviceIdleController();
    private final Set<String> whitelist = new ConcurrentSkipListSet<>();

    /** Enters the service with the service manager, its whitelist empty as at boot. */
    public static void register() {
        SERVICE.whitelist.clear();
        ShadowServiceManager.addBinderService("deviceidle", IDeviceIdleController.class, SERVICE);
    }

    @Override
    public void addPowerSaveWhitelistApp(String name) {
        try {
            RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(name, 0);
            whitelist.add(name);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: not added
        }
    }

    @Override
    public void removePowerSaveWhitelistApp(String name) {
        whitelist.remove(name);
    }

    @Override
    public String[] getFullPowerWhitelist() {
        return whitelist.toArray(new String[0]);
    }
}
