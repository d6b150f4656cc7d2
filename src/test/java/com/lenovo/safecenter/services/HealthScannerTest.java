package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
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
        HealthScanner.getInstance(mApp).destroy();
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
