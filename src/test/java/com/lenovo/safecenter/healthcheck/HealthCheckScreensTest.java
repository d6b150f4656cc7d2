/*
 * Robolectric tests of the health-check screens. The first builds MainActivity and pumps the main
 * looper until the score has text, which must be a number below 100. It then builds
 * OptimizationActivity, pumps until the back button shows the complete string, and stops the scan
 * last. The second test only checks that the optimization and debug screens come up.
 */
package com.lenovo.safecenter.healthcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import com.syteza.safecenter.R;

import com.lenovo.safecenter.healthcheck.external.HealthCheckInterface;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The one-key health check screen opens by intent, scans its items and shows a score; optimizing then completes. */
@RunWith(RobolectricTestRunner.class)
public class HealthCheckScreensTest {

    @Test
    public void mainScreenScansAndOptimizationScreenRunsToComplete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().get();
        TextView score = activity.findViewById(R.id.tv_score);
        // The score wait ends at a deadline 20000 ms past the uptime clock's current value, or as
        // soon as the score has text.
        long end = SystemClock.uptimeMillis() + 20000;
        while (TextUtils.isEmpty(score.getText()) && SystemClock.uptimeMillis() < end) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // parseInt throws if the score text is not an integer, so an empty or non-numeric score
        // also fails the test here.
        assertTrue(Integer.parseInt(score.getText().toString()) < 100);
        // the optimization screen follows the run to its end and offers to complete
        TextView back = Robolectric.buildActivity(OptimizationActivity.class,
                new Intent(app, OptimizationActivity.class)).setup().get().findViewById(R.id.btn_back);
        String complete = app.getString(R.string.complete);
        // contentEquals compares the string with the button's CharSequence text; the wait is
        // capped at 400 rounds of 50 ms sleeps.
        for (int i = 0; i < 400 && !complete.contentEquals(back.getText()); i++) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(complete, back.getText().toString());
        // the scan runs on its own thread; stop it as leaving the screen does
        HealthCheckInterface.healthCheckExit();
    }

    @Test
    public void optimizationAndDebugScreensOpenByIntent() {
        Application app = RuntimeEnvironment.getApplication();
        OptimizationActivity optimization = Robolectric.buildActivity(OptimizationActivity.class,
                new Intent(app, OptimizationActivity.class)).setup().get();
        assertTrue(optimization.findViewById(R.id.homepage_health_scan_list) != null);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class,
                new Intent(app, DebugActivity.class).putExtra("item", 3)).setup().get();
        assertTrue(!debug.isFinishing());
    }
}
