/*
 * Checks that ActiveView, set as an activity's content, follows the HealthScanner singleton's
 * badge and writes the launcher icon state to the system safecentericon setting: a badge of 2
 * gives 1, a badge of 0 gives 0. The scanner is destroyed before the view exists, and after each
 * change the main looper is idled so posted work has run before the setting is read.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.lenovo.safecenter.services.HealthScanner;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The launcher's active icon follows the badge the health scan sends. */
@RunWith(RobolectricTestRunner.class)
public class ActiveViewTest {

    @Test
    public void iconSwitchesWithScannerBadge() {
        Application app = RuntimeEnvironment.getApplication();
        HealthScanner.getInstance(app).destroy();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        launcher.setContentView(new ActiveView(launcher));
        shadowOf(app.getMainLooper()).idle();

        HealthScanner.getInstance(app).setNumIcon(2);
        shadowOf(app.getMainLooper()).idle();
        // Default -1 makes an unwritten setting fail.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "safecentericon", -1));

        HealthScanner.getInstance(app).setNumIcon(0);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "safecentericon", -1));
    }
}
