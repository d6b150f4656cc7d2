package com.lenovo.powercenter.thermallimit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.Settings;

import com.lenovo.powercenter.PowerModuleHost;
import com.lenovo.safecenter.host.HostUEvents;
import com.zenderen.utils.services.ZuiSecurityServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Thermal limits as the power module runs them: the kernel's thermal uevents applied through the bundled policy,
 * and policy updates merged on broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermalLimitTest {
    /** The kernel's thermal uevent as the phone's power supply driver sends it, before its limit levels. */
    private static final String UEVENT = "ACTION=change\0DEVPATH=/devices/virtual/lenovo_supply/thermal\0"
            + "SUBSYSTEM=lenovo_supply\0LENOVO_SUPPLY_NAME=thermal\0";
    private Application app;
    private ZuiThermalLimitController controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PowerModuleHost.start(app);   // the power module: the host phone has thermal limiting, so it observes uevents
        controller = ZuiThermalLimitController.getInstance(app);
        idleWork();                   // its first read of the kernel's nodes (none here: no limit)
    }

    private void idleWork() {
        shadowOf(controller.getWorkHandler().getLooper()).idle();
        shadowOf(controller.getWorkHandler().getLooper()).idle();
    }

    @Test
    public void ueventLevelsAreResolvedAndApplied() throws Exception {
        app.getContentResolver().update(Uri.parse("content://com.lenovo.safecenter.power.RefreshRateProvider"),
                values("Setting", "120.0"), null, null);
        HostUEvents.send(UEVENT + "LENOVO_SUPPLY_THERM_DISPLAY_RATE_LIMIT=3\0LENOVO_SUPPLY_THERM_SPEAKER_LIMIT=2\0"
                + "LENOVO_SUPPLY_THERM_MODEM_5G_LIMIT=1\0");
        idleWork();

        assertEquals(60f, Settings.System.getFloat(app.getContentResolver(), "peak_refresh_rate"), 0f);
        assertEquals(2, Settings.System.getInt(app.getContentResolver(), "thermal_limit_speaker"));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "key_5g_endc_thermal_limit"));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "thermal_limit_camera"));
        assertEquals(true, controller.isLimiting());

        // an event without levels clears every limit and lifts the cap again
        HostUEvents.send(UEVENT);
        idleWork();
        assertEquals(120f, Settings.System.getFloat(app.getContentResolver(), "peak_refresh_rate"), 0f);
        assertEquals(false, controller.isLimiting());
    }

    @Test
    public void powerConnectedMergesNewerPolicyAndInstallsEngineConfig() throws Exception {
        File conf = new File(app.getFilesDir(), "zui_thermal_limit.conf");
        Files.write(conf.toPath(), ("[{\"versionCode\":1001,\"model\":\"DEFAULT\",\"enable\":true,"
                + "\"policies\":[{\"id\":1,\"enable\":true,\"levels\":{\"3\":30}},{\"id\":3,\"enable\":false}]}]").getBytes());

        new ZuiSecurityServer().onCreate(app, null);
        Files.write(new File(app.getFilesDir(), "bsp_thermal_engine.conf").toPath(), "[SS-CPU]\n".getBytes());

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleWork();

        // the downloaded engine config goes to the system's thermal directory and the engine restarts
        File installed = new File(ZuiSecurityServer.getInstance().getThermalConfigDirectory(), "bsp_thermal_engine.conf");
        assertEquals("[SS-CPU]\n", new String(Files.readAllBytes(installed.toPath())));
        assertEquals("thermal-engine", SystemProperties.get("ctl.restart"));
        ThermalLimitConfig config = ThermalLimitConfig.getInstance(app);
        assertEquals(30, config.resolvePolicy(1, 3));
        assertEquals(0, config.resolvePolicy(1, 2));
        assertEquals(0, config.resolvePolicy(3, 2));
        assertEquals(2, config.resolvePolicy(4, 2));

        // a second update within 30 s is not taken
        Files.write(conf.toPath(), ("[{\"versionCode\":1002,\"model\":\"DEFAULT\",\"enable\":true,"
                + "\"policies\":[{\"id\":4,\"enable\":false}]}]").getBytes());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        idleWork();
        assertEquals(2, config.resolvePolicy(4, 2));
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }
}
