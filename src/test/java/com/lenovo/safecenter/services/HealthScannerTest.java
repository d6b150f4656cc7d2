package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.lenovo.safecenter.lib.HealthCheck.item.HealthMemory;
import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The background health scan: item results, the policy's attention count and the launcher badge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HealthScannerTest {
    private static final String BADGE_KEY = "NEWMSG_com.syteza.safecenter/com.syteza.safecenter.ui.MainNavigationActivity";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The memory item reads total RAM from /proc/meminfo and free RAM from the ActivityManager,
        // whose stand-in reports none free: half of this machine's RAM is free here.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = totalRamKb() * 1024 / 2;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        HealthScanner.getInstance(mApp).destroy();
    }

    private static long totalRamKb() {
        try {
            return Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D+", ""));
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

    @Test
    public void scanReadsItemsAndPublishesNormalBadge() {
        Settings.System.putInt(mApp.getContentResolver(), "call_intercept_flag", 1);
        Settings.System.putLong(mApp.getContentResolver(), "package_show_data", 4096L);
        HealthScanner scanner = HealthScanner.getInstance(mApp);
        scanner.scan();
        assertEquals(1, scanner.getIfInterceptCall());
        assertEquals(4096L, scanner.getFlowPackageValue());
        assertEquals("0", Settings.System.getString(mApp.getContentResolver(), BADGE_KEY));
        assertTrue(sent("com.syteza.safecenter.action.normal_icon"));
    }

    /** Memory at or above the policy's 80 percent counts as one attention item. */
    @Test
    public void memoryAbovePolicyThresholdRaisesWarningBadge() {
        HealthScanner scanner = HealthScanner.getInstance(mApp);
        scanner.addCheckItem(102, new HealthMemory(mApp) {
            @Override
            public void scan() {
                result = new HealthItemResult();
                result.setKey(102);
                result.setCount1(91);
            }
        });
        scanner.scan();
        assertEquals(91, scanner.getUsedPercentage());
        assertEquals("1", Settings.System.getString(mApp.getContentResolver(), BADGE_KEY));
        assertTrue(sent("com.syteza.safecenter.action.warnning_icon"));
    }
}
