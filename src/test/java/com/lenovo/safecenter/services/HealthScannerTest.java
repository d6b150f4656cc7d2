/*
 * Drives the HealthScanner singleton and checks what a scan publishes: each item's value, the
 * attention count in the launcher badge broadcast, that count mirrored into system settings, and
 * the warning broadcast. Memory and storage figures are compared with the host's own values, with
 * tolerances because other processes change them. memoryUsed swaps in a memory item that reports a
 * fixed percentage, for exact threshold checks.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The background health scan: item results, the policy's attention count and the launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class HealthScannerTest {
    private static final String BADGE_KEY = "NEWMSG_com.syteza.safecenter/com.syteza.safecenter.ui.MainNavigationActivity";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // Destroys the scanner getInstance returns before the test body asks for one.
        HealthScanner.getInstance(mApp).destroy();
    }

    /** The host's used memory in percent, (MemTotal - MemAvailable) / MemTotal, from /proc/meminfo. */
    private static long usedPercent() {
        try {
            String[] kb = Files.readAllLines(Paths.get("/proc/meminfo")).stream()
                    .filter(l -> l.startsWith("MemTotal:") || l.startsWith("MemAvailable:"))
                    .map(l -> l.replaceAll("\\D+", "")).toArray(String[]::new);
            // For example, MemTotal 16000000 kB and MemAvailable 4000000 kB give 12000000 * 100 /
            // 16000000 = 75. The digit-stripping drops the labels and "kB", and kb[0] is MemTotal
            // because it comes first in the file.
            return (Long.parseLong(kb[0]) - Long.parseLong(kb[1])) * 100 / Long.parseLong(kb[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean sent(String action) {
        List<Intent> intents = shadowOf(mApp).getBroadcastIntents();
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps overwriting last, so it returns the newest badge broadcast in send order, or null if
     * none was sent.
     */
    private Intent lastBadge() {
        Intent last = null;
        for (Intent intent : shadowOf(mApp).getBroadcastIntents()) {
            if ("com.android.intent.action.NEW_NOTIFICATION".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private void memoryUsed(HealthScanner scanner, final int percent) {
        // Registers a memory item under key 102, the key its result also carries; its scan skips
        // reading memory and reports the given percent as count1.
        scanner.addCheckItem(102, new HealthMemory(mApp) {
            @Override
            public void scan() {
                result = new HealthItemResult();
                result.setKey(102);
                result.setCount1(percent);
            }
        });
    }

    @Test
    public void scanReadsItemsAndPublishesBadge() {
        // These are the settings the scan reads for its call-intercept and flow-package items.
        Settings.System.putInt(mApp.getContentResolver(), "call_intercept_flag", 1);
        Settings.System.putLong(mApp.getContentResolver(), "package_show_data", 4096L);
        HealthScanner scanner = HealthScanner.getInstance(mApp);
        // Reading before and after the scan brackets the host's memory while the scan ran; the
        // 5-point slack below covers changes in between.
        long before = usedPercent();
        scanner.scan();
        long after = usedPercent();
        assertEquals(1, scanner.getIfInterceptCall());
        // the memory item: used = total - available, as the host's /proc/meminfo has them (other processes move it)
        assertTrue(scanner.getUsedPercentage() >= Math.min(before, after) - 5
                && scanner.getUsedPercentage() <= Math.max(before, after) + 5);
        assertEquals(4096L, scanner.getFlowPackageValue());
        // the space item: the internal volume is the file system of the data dir (whose size may move a little)
        File data = mApp.getFilesDir();
        // The tolerance is a thousandth of the total, e.g. 0.5 GB on a 500 GB disk, since the size
        // read may move a little.
        assertEquals(data.getTotalSpace(), scanner.getTotalSpaceSize(), data.getTotalSpace() / 1000.0);
        // For example, total 100 and usable 37 give 63 percent; integer rounding in either
        // computation is why a 1-point difference is allowed.
        long usedPercent = (data.getTotalSpace() - data.getUsableSpace()) * 100 / data.getTotalSpace();
        assertTrue(Math.abs(usedPercent - scanner.getStoragePercent()) <= 1);
        Intent badge = lastBadge();
        assertEquals("com.syteza.safecenter/com.syteza.safecenter.ui.MainNavigationActivity", badge.getStringExtra("packageName"));
        // The settings value under BADGE_KEY must equal the badge's messageNum written as a
        // string.
        assertEquals(String.valueOf(badge.getIntExtra("messageNum", -1)),
                Settings.System.getString(mApp.getContentResolver(), BADGE_KEY));
    }

    /** Memory at or above the policy's 80 percent counts as one more attention item and warns. */
    @Test
    public void memoryAbovePolicyThresholdRaisesBadge() {
        HealthScanner scanner = HealthScanner.getInstance(mApp);
        // 79 is below the 80 percent policy line, so this scan gives the baseline attention count.
        memoryUsed(scanner, 79);
        scanner.scan();
        int below = lastBadge().getIntExtra("messageNum", -1);
        // 91 is above the line, so the next scan's count must be exactly one more than the 79
        // run's.
        memoryUsed(scanner, 91);
        scanner.scan();
        assertEquals(91, scanner.getUsedPercentage());
        assertEquals(below + 1, lastBadge().getIntExtra("messageNum", -1));
        assertTrue(sent("com.syteza.safecenter.action.warnning_icon"));
    }

    /** A module's local "rescan" broadcast makes the scanner scan again on its worker thread. */
    @Test
    public void localRescanBroadcastScansAgain() throws Exception {
        HealthScanner scanner = HealthScanner.getInstance(mApp);
        Settings.System.putInt(mApp.getContentResolver(), "call_intercept_flag", 1);
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.syteza.safecenter.health_rescan"));
        long end = SystemClock.uptimeMillis() + 20000;
        // The rescan runs on a worker thread; call_intercept_flag was set to 1 just before, so
        // reading 1 shows that a scan has run since.
        while (scanner.getIfInterceptCall() != 1 && SystemClock.uptimeMillis() < end) {
            shadowOf(mApp.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, scanner.getIfInterceptCall());
        synchronized (scanner) {
            // scan() holds the scanner: this waits for the worker's scan to end
        }
    }
}
