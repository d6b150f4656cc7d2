/*
 * Inflates the launcher card inside a plain activity and checks that it fills in its autorun count
 * and free-space figures. It then checks that a click on its clean area starts an activity whose
 * target_activity extra is the space-clean screen. The card fills in later, so the test polls the
 * main looper, with a 20 second limit, before each check.
 */
package com.lenovo.safecenter.main.ui.launchercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The launcher inflates the card; it fills itself from CardviewProvider and jumps through it. */
@RunWith(RobolectricTestRunner.class)
public class SafecenterLauncherCardTest {

    @Test
    public void cardShowsProviderInfoAndOpensSpaceClean() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        SafecenterLauncherCard card = (SafecenterLauncherCard) LayoutInflater.from(launcher)
                .inflate(R.layout.safecenter_launcher_card, null);
        launcher.setContentView(card);
        TextView autorun = card.findViewById(R.id.auto_run_apps_num);
        // Idling runs the work posted to the main thread, and the sleep gives background work
        // time; after 20 seconds the assertion below fails on the empty text.
        long end = SystemClock.uptimeMillis() + 20000;
        while (TextUtils.isEmpty(autorun.getText()) && SystemClock.uptimeMillis() < end) {
            shadowOf(app.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(TextUtils.isDigitsOnly(autorun.getText()));
        // the free space of the internal volume, the file system of the data dir (it may move a little meanwhile)
        String[] free = Formatter.formatFileSize(app, app.getFilesDir().getUsableSpace()).split(" ");
        assertEquals(free[1] + " free", ((TextView) card.findViewById(R.id.clean_unit)).getText().toString());
        double shown = Double.parseDouble(((TextView) card.findViewById(R.id.clean_left_space)).getText().toString());
        // The tolerance is one percent of the expected number, e.g. 0.1234 for 12.34, because free
        // space can change between the card's read and this one.
        assertEquals(Double.parseDouble(free[0]), shown, Double.parseDouble(free[0]) / 100);

        card.findViewById(R.id.cleancontentlayout).performClick();
        Intent started = null;
        end = SystemClock.uptimeMillis() + 20000;
        // Polls the same way for the started activity; if none is recorded in time, started stays
        // null and the last assertion throws.
        while (started == null && SystemClock.uptimeMillis() < end) {
            shadowOf(app.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertEquals(MainConst.CLEAN_SPACE_ACTIVITY_ZUI15, started.getStringExtra("target_activity"));
    }
}
