package com.lenovo.fmsafe.cleanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FmCleanMainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // the engine runs in the service process, which the Application marks when it starts
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The older screen: it opens, starts a rescan in the engine and, with the stored settings
     * (auto clean on by default), shows the 30-day auto-clean view whose button leads to deep clean.
     */
    @Test
    public void opensAndLeadsToDeepClean() throws Exception {
        FmCleanMainActivity activity = Robolectric.buildActivity(FmCleanMainActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.cleanmgr_interface_title);
        String deepClean = activity.getString(R.string.cleanmgr_fm_deepclean_click);
        for (int i = 0; i < 60 && !deepClean.contentEquals(button.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(deepClean, button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cleanmgr_fm_autoclean).getVisibility());
        assertEquals("0", ((TextView) activity.findViewById(R.id.cleanmgr_fm_month_autoclean_num)).getText().toString());
        Intent started; // the Application's start-up starts its own services too
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !CleanService.class.getName().equals(started.getComponent().getClassName())));
        assertNotNull(started);
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FmDeepCleanActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(DisPreferenceFile.getIsStartDeepClean(app));
        activity.finish();
    }
}
