/*
 * Drives MainService through Robolectric service controllers. Start and stop intents carrying a
 * "service_id" extra create and end a module, and the test watches a content observer that module
 * registers. A launcher broadcast is answered with an icon broadcast. The IMainService binder
 * reads and writes the same preference file that other code reads directly. Each test starts from
 * a cleared preference singleton, so the order of tests does not matter.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lenovo.safecenter.utils.external.SafeCenterPreferenceFile;
import com.lenovo.xuipermissionmanager.PermissionTestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** MainService: the host of the module services and the preference binder the UI process uses. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the permission manager's process-wide singletons and registers the vendor
        // services again for this test's Application.
        PermissionTestHost.startProcess(app);
        // a new service process: its preference file is opened afresh
        ServicePreferenceFile.mServicePreferenceFile = null;
        // Both static fields are cleared because Robolectric keeps static state between tests.
        // mSharedPreferences is private, so it is reached by reflection.
        java.lang.reflect.Field prefs = ServicePreferenceFile.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        ServicePreferenceFile.getInstance(app); // now, before a thread left from an earlier test opens it on that test's app
    }

    /**
     * MainService reads the action to choose between start and stop, and the "service_id" extra to
     * choose the module.
     */
    private static Intent module(String action, int id) {
        return new Intent(action).putExtra("service_id", id);
    }

    @Test
    public void startAndStopCreateAndEndTheModule() {
        // While module 6 runs it keeps one observer on this URI, so observer counts of 1 and then
        // 0 show that it was created and then ended.
        Uri resetAllModes = Settings.Global.getUriFor("reset_all_modes");
        ServiceController<MainService> host = Robolectric.buildService(MainService.class).create();
        // The start ids rise as 1, 2, 3, the way the system numbers successive startService calls.
        host.withIntent(module("com.lenovo.safecenter.intent.action.START_SERVICE", 6)).startCommand(0, 1);
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(resetAllModes).size());
        host.withIntent(module("com.lenovo.safecenter.intent.action.STOP_SERVICE_ACTION", 6)).startCommand(0, 2);
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(resetAllModes).size());
        // an id with no module listed starts nothing
        host.withIntent(module("com.lenovo.safecenter.intent.action.START_SERVICE", 42)).startCommand(0, 3);
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(resetAllModes).size());
    }

    /** The launcher's icon animation asks which icon to show: MainService answers with the stored one. */
    @Test
    public void launcherAnimationGetsTheStoredIcon() {
        Robolectric.buildService(MainService.class).create();
        Settings.System.putInt(app.getContentResolver(), "safecentericon", 1);
        app.sendBroadcast(new Intent("launcher.intent.action.ACTION_PLAY_ANIM"));
        // Receivers run on the main looper, so idling it lets MainService handle the broadcast and
        // send its reply before the list is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The test's own broadcast is also in the sent list, so only the last entry, MainService's
        // reply, is checked.
        assertEquals("com.syteza.safecenter.action.warnning_icon", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void binderKeepsPreferencesInTheServiceFile() throws Exception {
        IMainService binder = IMainService.Stub.asInterface(
                Robolectric.buildService(MainService.class).create().get().onBind(new Intent()));
        // A key never written reads back as null, not as an empty string.
        assertNull(binder.getStringPref("last_scan"));
        binder.putStringPref("last_scan", "1700000000");
        // The value must land in the file named safecenter_main_preferences in private mode, not
        // in some other store.
        assertEquals("1700000000", app.getSharedPreferences("safecenter_main_preferences", Context.MODE_PRIVATE)
                .getString("last_scan", null));
        assertEquals("1700000000", binder.getStringPref("last_scan"));
        // the service process reads the same file directly
        assertEquals(1700000000L, SafeCenterPreferenceFile.getLongValue(app, "last_scan", 0L));
    }
}
