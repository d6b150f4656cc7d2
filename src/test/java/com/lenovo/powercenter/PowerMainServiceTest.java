/*
 * Tests the power module started through PowerModuleHost. setUp gets the security service
 * registered as "zuisecurity", installs the package under GMS_UID, and posts a sticky 50%
 * discharging battery state that the module finds when it starts. tearDown resets the shared
 * acceleration state. The tests check the settings written on the first start, the battery-age
 * property after a level drop, and background restrictions. Restrictions are read from the
 * security service's legacy restrict list, whose entries have the form "uid:flags". The module
 * works on other threads, so waitFor polls a condition while running the main looper.
 */
package com.lenovo.powercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.IZuiSecurityService;
import android.app.ZuiSecurityServiceStandIn;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;

import com.android.internal.os.PowerProfile;
import com.lenovo.performance.AccelerateTestState;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.powercenter.BackgroundApp.BackgroundApp;
import com.lenovo.powercenter.deviceidle.ZuiPowerWhitelistService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The power module as the app starts it: the Application's start-up calls PowerCenterInterface.init,
 * which asks MainService for module 7; the host runs that start. Doze set-up, battery age,
 * background-app restriction.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerMainServiceTest {
    private static final int GMS_UID = 10050;
    private static final int CHAT_UID = 10070;
    private Application app;
    private ContentResolver resolver;
    /**
     * The tests read restriction entries from this object's legacy restrict list.
     */
    private ZuiSecurityServiceStandIn security;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        security = (ZuiSecurityServiceStandIn) IZuiSecurityService.Stub.asInterface(ServiceManager.getService("zuisecurity"));
        install("com.google.android.gms", GMS_UID);
        // Sticky, so a receiver the module registers later still receives this state when it
        // registers.
        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_DISCHARGING));
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(app);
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
        // With the scale at 100, level is the battery percentage.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    /**
     * Polls up to 3000 times at 10 ms, about 30 s, and returns quietly on a timeout, so callers
     * assert afterwards.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Runs main-thread work that the module's background threads have posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void firstStartSetsUpDozeAndCountsBatteryCycles() throws Exception {
        // start returns the service intents the module requested after it started.
        List<Intent> started = PowerModuleHost.start(app);

        assertTrue(started.stream().anyMatch(i -> i.getComponent() != null
                && ZuiPowerWhitelistService.class.getName().equals(i.getComponent().getClassName())));
        assertEquals(1, Settings.System.getInt(resolver, "zui_power_whitelist"));
        assertEquals(1, Settings.System.getInt(resolver, "zui_battery_extreme_enabled"));
        // Before the verifier package arrives, the saver constants begin with gps_mode=0.
        assertTrue(Settings.Global.getString(resolver, "battery_saver_constants").startsWith("gps_mode=0"));

        int design = (int) new PowerProfile(app).getBatteryCapacity();
        // Traced with a design capacity of 3000: "3000,3000,3000,0,100" is written here, and a
        // discharge from 50 to 49 must turn the fourth field into 1.
        SystemProperties.set("persist.vendor.battery.age", design + "," + design + "," + design + ",0,100");
        app.sendBroadcast(battery(49, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(design + "," + design + "," + design + ",1,100", SystemProperties.get("persist.vendor.battery.age"));
    }

    @Test
    public void autostartBlockedAppAndGmsAreRestrictedUntilATestSuiteArrives() throws Exception {
        // an app whose autostart the autorun rules block (its row in the autorun provider is off)
        install("com.example.chat", CHAT_UID);
        // A launcher activity and a boot receiver make the chat app an autostart candidate that
        // the autorun rules judge.
        ComponentName main = new ComponentName("com.example.chat", "com.example.chat.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ComponentName boot = new ComponentName("com.example.chat", "com.example.chat.BootReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(boot);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        NormalAutoRun.init(app);

        PowerModuleHost.start(app);
        // Both uids must appear before the exact flags are checked.
        waitFor(() -> restricted(GMS_UID) && restricted(CHAT_UID));
        // A blocked app gets RESTRICT_ALL | RESTRICT_ENABLED.
        assertEquals(CHAT_UID + ":" + (BackgroundApp.RESTRICT_ALL | BackgroundApp.RESTRICT_ENABLED), entry(CHAT_UID));
        assertTrue(restricted(GMS_UID));

        install("com.android.cts.verifier", 10060);
        // The package-added broadcast carries the uid, like the system's own.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.android.cts.verifier"))
                .putExtra(Intent.EXTRA_UID, 10060));
        // String.valueOf turns a missing setting into "null", so the poll keeps waiting instead of
        // throwing.
        waitFor(() -> String.valueOf(Settings.Global.getString(resolver, "battery_saver_constants")).startsWith("gps_mode=2"));
        // The module records that the verifier package arrived by setting this property to a
        // positive value.
        assertTrue(SystemProperties.getLong(BackgroundApp.PERSIST_CTSMODE_PROP, -1) > 0);
        assertTrue(Settings.Global.getString(resolver, "battery_saver_constants").startsWith("gps_mode=2"));
    }

    @Test
    public void serviceAllowanceOfATemporaryWhitelistEndsWhenTheAppStops() throws Exception {
        install("com.example.chat", CHAT_UID);
        // Only a boot receiver is added here, and no launcher activity; the test expects the same
        // blocked entry as before.
        ComponentName boot = new ComponentName("com.example.chat", "com.example.chat.BootReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(boot);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        NormalAutoRun.init(app);
        PowerModuleHost.start(app);
        String blocked = CHAT_UID + ":" + (BackgroundApp.RESTRICT_ALL | BackgroundApp.RESTRICT_ENABLED);
        waitFor(() -> blocked.equals(entry(CHAT_UID)));

        // The temporary white list adds RESTRICT_ALLOW_SERVICE to the blocked entry's flags.
        BackgroundApp.sendMessage(BackgroundApp.MESSAGE_BGAPP_ADD_TEMP_WHITELIST_APP, CHAT_UID, 0, null);
        String allowed = CHAT_UID + ":" + (BackgroundApp.RESTRICT_ALL | BackgroundApp.RESTRICT_ENABLED
                | BackgroundApp.RESTRICT_ALLOW_SERVICE);
        waitFor(() -> allowed.equals(entry(CHAT_UID)));
        assertEquals(allowed, entry(CHAT_UID));

        // ACTION_PACKAGE_RESTARTED marks the app as stopped, which must remove the service
        // allowance again.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_RESTARTED, Uri.parse("package:com.example.chat"))
                .putExtra(Intent.EXTRA_UID, CHAT_UID));
        waitFor(() -> blocked.equals(entry(CHAT_UID)));
        assertEquals(blocked, entry(CHAT_UID));
    }

    private boolean restricted(int uid) {
        return entry(uid) != null;
    }

    private String entry(int uid) {
        List<String> list = security.getLegacyRestrictAppList(0);
        if (list != null) {
            for (String entry : list) {
                // The colon in the prefix keeps uid 10070 from matching an entry such as
                // "100701:...".
                if (entry.startsWith(uid + ":")) {
                    return entry;
                }
            }
        }
        return null;
    }
}
