/*
 * Checks the idle-time scan of installed apps. First the engine's start-up service is run, which
 * sets the hasInitialized flag. Then a charging battery followed by screen-off must store a
 * finding for the infected package only after the clock passes about a minute, and must open a
 * notice activity naming that package. VirusSignatures supplies the infected file, the signature
 * list and the installed package, and tearDown resets it so state does not carry into later tests.
 */
package com.lenovo.safecenter.antivirus.autoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.lenovo.safecenter.antivirus.external.AntiVirusInterface;
import com.lenovo.safecenter.antivirus.support.InitService;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoScanTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    /**
     * Sends a sticky ACTION_BATTERY_CHANGED, so any later registration for that action reads this
     * state at once. The scale is fixed at 100, so level is a percentage: for example, level 80
     * reads as 80%.
     */
    private static void battery(Application app, int status, int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Test
    public void screenOffWhileChargingScansInstalledAppsAfterAMinute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "apps");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        VirusSignatures.install(app, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        AntiVirusInterface.init(app, true);
        Intent init; // the Application's start-up starts its own services too
        do {
            init = shadowOf(app).getNextStartedService();
        } while (init != null && !InitService.class.getName().equals(init.getComponent().getClassName()));
        assertNotNull(init);
        // Robolectric only records started services, so InitService is created and its start
        // command run by hand here.
        Robolectric.buildService(InitService.class, init).create().startCommand(0, 1);
        assertTrue(app.getSharedPreferences("virusversionconfig", 0).getBoolean("hasInitialized", false));

        battery(app, BatteryManager.BATTERY_STATUS_CHARGING, 80);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Only 30 seconds of main-looper time have passed, so the delayed scan must not have
        // stored anything yet.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.evil"));
        // Another 31 seconds takes the clock to 61 seconds, past the one-minute delay, so the scan
        // is now due.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // the scan stamps "scantime" when it has stored its findings
        long end = System.currentTimeMillis() + 5000;
        // The scan runs off the main looper, so this polls real time for at most 5 seconds rather
        // than idling the looper.
        while ("0".equals(VirusUtils.GetConfig("scantime", "0", app)) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Leaves a 200 ms margin after the stamp before the database and the started activity are
        // read.
        Thread.sleep(200);
        assertNotNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.evil"));
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE", notice.getAction());
        assertEquals("com.example.evil", notice.getStringExtra("packageName"));
    }
}
