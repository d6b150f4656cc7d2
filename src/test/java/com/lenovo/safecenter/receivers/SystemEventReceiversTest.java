/*
 * Starts the app's process through PermissionTestHost before each test, then drives two receivers
 * with broadcasts. A SIM state change must lead to a MainService start that carries the
 * update-notification action with notifyType 0. With its preference flag cleared, a first clock
 * change must set that flag; after that, a freshly created MainService no longer registers
 * TimeChangedRecevier.
 */
package com.lenovo.safecenter.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.safecenter.services.MainService;
import com.lenovo.safecenter.utils.external.SafeCenterPreferenceFile;
import com.lenovo.xuipermissionmanager.PermissionTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The SIM-state receiver from the manifest and the clock receiver MainService registers. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiversTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
    }

    /**
     * Matches Robolectric's dynamically registered receivers by type, because the test holds no
     * reference to the instance MainService registered.
     */
    private boolean timeReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof TimeChangedRecevier) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void simChangeRefreshesTheNotification() {
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent update;
        // Each call takes the next recorded service start in order, so this skips the starts made
        // during process start; if no matching start exists, the call returns null and getAction
        // throws.
        do { // past the start-up's own service starts
            update = shadowOf(app).getNextStartedService();
        } while (!"com.lenovo.safecenter.intent.action.UPDATE_NOTIFICATION".equals(update.getAction()));
        assertEquals(MainService.class.getName(), update.getComponent().getClassName());
        // The -1 default keeps a missing extra from passing as the expected 0.
        assertEquals(0, update.getIntExtra("notifyType", -1));
    }

    /** The first clock change after start marks the clock set; MainService then stops listening. */
    @Test
    public void firstTimeChangeIsHandledOnce() throws Exception {
        // The flag is cleared first, so MainService treats the clock as not yet set and registers
        // the receiver.
        SafeCenterPreferenceFile.putBooleanValue(app, TimeChangedRecevier.IS_FINISH_SET_TIME, false);
        Robolectric.buildService(MainService.class).create();
        assertTrue(timeReceiverRegistered());
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is set off the test thread, so this polls up to 200 times at 25 ms, about 5
        // seconds in all.
        for (int i = 0; i < 200 && !SafeCenterPreferenceFile.getBooleanValue(app, TimeChangedRecevier.IS_FINISH_SET_TIME, false); i++) {
            Thread.sleep(25);
        }
        assertTrue(SafeCenterPreferenceFile.getBooleanValue(app, TimeChangedRecevier.IS_FINISH_SET_TIME, false));
        // Clearing the registrations leaves the check below to see only what the second
        // MainService registers.
        shadowOf(app).clearRegisteredReceivers();
        Robolectric.buildService(MainService.class).create();
        assertFalse(timeReceiverRegistered());
    }
}
