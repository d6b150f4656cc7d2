package com.lenovo.powercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostServices;
import android.app.IZuiSecurityService;
import android.app.ZuiSecurityServiceStandIn;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.os.PowerProfile;
import com.lenovo.powercenter.BackgroundApp.BackgroundApp;
import com.lenovo.powercenter.deviceidle.ZuiPowerWhitelistService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/** The power module as the module host creates it: doze set-up, battery age, background-app restriction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PowerMainServiceTest {
    private static final int GMS_UID = 10050;
    private Application app;
    private ContentResolver resolver;
    private ZuiSecurityServiceStandIn security;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        ReflectionHelpers.setStaticField(BackgroundApp.class, "mInstance", null);
        HostServices.register(app, ShadowServiceManager::addBinderService);
        security = (ZuiSecurityServiceStandIn) IZuiSecurityService.Stub.asInterface(ServiceManager.getService("zuisecurity"));
        install("com.google.android.gms", GMS_UID);
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    private void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static Intent battery(int level, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstStartSetsUpDozeAndCountsBatteryCycles() throws Exception {
        new PowerMainService().onCreate(app, null);

        assertEquals(ZuiPowerWhitelistService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, Settings.System.getInt(resolver, "zui_power_whitelist"));
        assertEquals(1, Settings.System.getInt(resolver, "zui_battery_extreme_enabled"));
        assertTrue(Settings.Global.getString(resolver, "battery_saver_constants").startsWith("gps_mode=0"));

        int design = (int) new PowerProfile(app).getBatteryCapacity();
        SystemProperties.set("persist.vendor.battery.age", design + "," + design + "," + design + ",0,100");
        app.sendBroadcast(battery(49, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(design + "," + design + "," + design + ",1,100", SystemProperties.get("persist.vendor.battery.age"));
    }

    @Test
    public void gmsIsRestrictedUntilATestSuiteArrives() throws Exception {
        new PowerMainService().onCreate(app, null);
        waitFor(() -> restricted(GMS_UID));
        assertTrue(restricted(GMS_UID));

        install("com.android.cts.verifier", 10060);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.cts.verifier"))
                .putExtra(Intent.EXTRA_UID, 10060));
        waitFor(() -> SystemProperties.getLong(BackgroundApp.PERSIST_CTSMODE_PROP, -1) > 0);
        assertTrue(SystemProperties.getLong(BackgroundApp.PERSIST_CTSMODE_PROP, -1) > 0);
        assertTrue(Settings.Global.getString(resolver, "battery_saver_constants").startsWith("gps_mode=2"));
    }

    private boolean restricted(int uid) {
        List<String> list = security.getLegacyRestrictAppList(0);
        if (list != null) {
            for (String entry : list) {
                if (entry.startsWith(uid + ":")) {
                    return true;
                }
            }
        }
        return false;
    }
}
