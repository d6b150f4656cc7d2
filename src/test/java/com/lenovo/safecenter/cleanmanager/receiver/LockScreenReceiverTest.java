/*
 * Checks the automatic clean that follows the screen going off. The service is started on prepared
 * files, and the test waits for its scan and for the engine to go idle. It then records a full
 * scan as just done, marks the device non-interactive and sends the screen-off broadcast.
 * Advancing Robolectric's clock past one minute releases the delayed clean. The first test expects
 * junk above the default threshold to be deleted while a recent file is kept. The second expects
 * nothing to happen when the switch preference is false.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        CleanServiceTest.stopEngine();
    }

    /**
     * Polls up to 600 times at 100 ms, about 60 s, and returns whether the file is gone. The clean
     * runs on background threads, so deletion is not immediate.
     */
    private static boolean waitGone(File f) throws InterruptedException {
        for (int i = 0; i < 600 && f.exists(); i++) {
            Thread.sleep(100);
        }
        return !f.exists();
    }

    /**
     * A minute after the screen goes off, junk above the threshold is cleaned automatically;
     * files changed in the last two hours (not_delete_interval) are kept. A fresh install's threshold
     * is the 20 MB that the clean settings screen shows, so 22 MB of junk is cleaned.
     */
    @Test
    public void screenOffCleansJunkAboveThreshold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        // 22 × 1024 × 1024 = 23,068,672 bytes, above the 20 MB default threshold.
        File log = CleanServiceTest.write(new File(ext, "someapp/log"), "run.txt", 22 * 1024 * 1024);
        // Dates the file three hours back, outside the two-hour keep window, so it is eligible.
        // The 1000-byte file written next keeps the current time and must survive.
        log.setLastModified(System.currentTimeMillis() - 3 * 60 * 60 * 1000L);
        File recent = CleanServiceTest.write(new File(ext, "someapp/log"), "now.txt", 1000);
        Robolectric.buildService(CleanService.class).create();
        CleanServiceTest.waitForSystemJunk(app, 1);
        CleanServiceTest.waitForEngineIdle();
        // a full scan just ran; no threshold is set
        LenovoSharePrefsUtils.putLong(app, "auto_full_scan_time_last_chance", System.currentTimeMillis());

        // Marks the device non-interactive to match the screen-off broadcast sent next.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the clock moves, the one-minute delay has not passed, so the junk must still be
        // there.
        assertTrue("nothing before the minute", log.exists());
        // Advances the simulated clock by 61 s, one second past the minute, so the delayed work
        // becomes due.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));

        assertTrue("auto clean deleted the junk", waitGone(log));
        assertTrue("recent file kept", recent.exists());
        // A positive last-auto-clean time shows that the clean itself ran, not just that the file
        // vanished.
        assertTrue(LenovoSharePrefsUtils.getLong(app, "auto_clean_time_last_chance", 0) > 0);
    }

    /** With the switch off, screen-off leaves the junk. */
    @Test
    public void switchOffKeepsJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        File log = CleanServiceTest.write(new File(ext, "someapp/log"), "run.txt", 4000);
        Robolectric.buildService(CleanService.class).create();
        CleanServiceTest.waitForSystemJunk(app, 1);
        CleanServiceTest.waitForEngineIdle();
        LenovoSharePrefsUtils.putLong(app, "auto_full_scan_time_last_chance", System.currentTimeMillis());
        // A 1000-byte threshold sits below the 4000-byte file, so only the off switch can stop the
        // clean.
        LenovoSharePrefsUtils.putLong(app, "clean_auto_clean_size_value", 1000L);
        LenovoSharePrefsUtils.putBoolean(app, "clean_auto_clean_switch", false);

        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        // No event signals that nothing happened, so the test gives background work 2 s before
        // checking.
        Thread.sleep(2000);
        // The time stays at its default 0 when no auto clean ran.
        assertFalse(LenovoSharePrefsUtils.getLong(app, "auto_clean_time_last_chance", 0) > 0);
        assertTrue(log.exists());
    }
}
