/*
 * Tests the battery saver manager. setUp clears its singleton, writes 120.0 as the user's rate
 * through the refresh-rate provider, and starts the manager's monitor on the Application. setSaver
 * switches the shadow PowerManager's saver state, broadcasts the change and runs the main looper,
 * so the manager's receiver and observers run. peak reads the peak_refresh_rate setting that the
 * manager writes. The tests cover capping at 60 and restoring the rate, the night-mode backup when
 * the dark-mode switch changes, and the switch that turns the rate cap off.
 */
package com.lenovo.powercenter.batterysavemode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Battery saver: the refresh rate drops to 60 while it is on and comes back from the backup after. */
@RunWith(RobolectricTestRunner.class)
public class ZuiBatterySaveModeManagerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, getInstance would return a manager built with an earlier test's context.
        ReflectionHelpers.setStaticField(ZuiBatterySaveModeManager.class, "sZuiBatterySaveModeManager", null);
        ContentValues values = new ContentValues();
        values.put("Setting", "120.0");
        // Stores 120.0 under "Setting" as the user's chosen rate, the value the saver later backs
        // up and restores.
        app.getContentResolver().update(Uri.parse("content://com.lenovo.safecenter.power.RefreshRateProvider"),
                values, null, null);
        // as PowerMainService.onCreate does; started here on the Application's context, because
        // Robolectric keeps the saver state per PowerManager and the module's own one is out of reach
        ZuiBatterySaveModeManager.getInstance(app).startBatterySaveModeMonitor();
    }

    private void setSaver(boolean on) {
        // The shadow's state must change before the broadcast, because the manager reads
        // isPowerSaveMode when it receives the broadcast.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(on);
        app.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float peak() throws Exception {
        // getFloat throws if the setting has never been written, hence the throws clause.
        return Settings.System.getFloat(app.getContentResolver(), "peak_refresh_rate");
    }

    @Test
    public void saverCapsRefreshRateAndRestoresIt() throws Exception {
        setSaver(true);
        assertEquals(60f, peak(), 0f);
        // The user's rate is backed up as the same string the provider was given.
        assertEquals("120.0", Settings.Global.getString(app.getContentResolver(),
                "auto_refresh_battery_save_mode_value_backup"));

        setSaver(false);
        assertEquals(120f, peak(), 0f);
    }

    @Test
    public void darkModeSwitchWhileSaverOnBacksUpAndRestoresNightMode() {
        setSaver(true);
        int nightMode = app.getSystemService(android.app.UiModeManager.class).getNightMode();
        // Turning the dark-mode switch on while the saver is on backs up the current night mode.
        Settings.Global.putString(app.getContentResolver(), "zui_power_save_auto_start_darkmode_enabled", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.valueOf(nightMode), Settings.Global.getString(app.getContentResolver(),
                "zui_power_save_auto_start_darkmode_night_mode_backup"));

        Settings.Global.putString(app.getContentResolver(), "zui_power_save_auto_start_darkmode_enabled", "0");
        shadowOf(Looper.getMainLooper()).idle();
        // "-1" means the backup was cleared when the switch went off.
        assertEquals("-1", Settings.Global.getString(app.getContentResolver(),
                "zui_power_save_auto_start_darkmode_night_mode_backup"));
    }

    @Test
    public void switchTurnedOnWhileSaverOnStillRestoresTheUsersRate() throws Exception {
        // With the switch off when the saver starts, the rate is left alone at first. Turning the
        // switch on mid-saver then caps it to 60, and ending the saver restores 120 from the
        // backup.
        Settings.Global.putString(app.getContentResolver(), "zui_power_save_disable_auto_refresh_enabled", "0");
        setSaver(true);
        Settings.Global.putString(app.getContentResolver(), "zui_power_save_disable_auto_refresh_enabled", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60f, peak(), 0f);

        setSaver(false);
        assertEquals(120f, peak(), 0f);
    }

    @Test
    public void userSwitchOffLeavesRateAlone() throws Exception {
        Settings.Global.putString(app.getContentResolver(), "zui_power_save_disable_auto_refresh_enabled", "0");
        setSaver(true);
        // With the switch at 0, turning the saver on leaves the user's 120 in place.
        assertEquals(120f, peak(), 0f);
    }
}
