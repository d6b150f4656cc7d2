/*
 * Checks the auto-run content provider end to end. Setup prepares device state for one chat
 * package that starts at boot, initialises the auto-run rules and starts the auto-run module. The
 * test then sends a process-start event through every listener registered with the security
 * service and reads two provider paths. The foreground path must report the package and uid from
 * that event. The root path, filtered by package, must return one row. Teardown resets the shared
 * test state so later tests start from scratch.
 */
package com.lenovo.performance.autorun.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.app.ZuiSecurityServiceStandIn;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ServiceManager;

import com.lenovo.performance.autorun.rule.NormalAutoRun;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoRunProviderTest {
    private static final String CHAT = "com.example.chat";
    /**
     * The trailing slash lets each query path be appended directly, so an empty path gives the
     * provider's root URI.
     */
    private static final String BASE = "content://" + AutoRunProvider.mAuthority + "/";
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, CHAT);
        AccelerateTestState.startsAtBoot(context, CHAT);
        NormalAutoRun.init(context);
        AccelerateTestState.startAutoRunModule(context);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void providerGivesTheForegroundAppAndTheAutostartRows() throws Exception {
        ZuiSecurityServiceStandIn security = (ZuiSecurityServiceStandIn) IZuiSecurityService.Stub.asInterface(
                ServiceManager.getService("zuisecurity"));
        // Every registered listener gets the same event, and it carries uid 10050 and the chat
        // package, the values asserted below.
        for (IZuiProcessStateListener l : security.getProcessStateListeners().keySet()) {
            l.onProcessStarted(10001, "com.android.systemui", 10050, CHAT, "activity", CHAT + ".Main");
        }
        // Handling of the event is not finished when the listeners return, so the queries wait for
        // idle() first.
        idle();

        try (Cursor c = query("getforeground", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CHAT, c.getString(c.getColumnIndex("pkgName")));
            assertEquals(10050, c.getInt(c.getColumnIndex("uid")));
        }
        // An empty path with a pkgName selection must give exactly one row for the single package
        // set to start at boot.
        try (Cursor c = query("", "pkgName = ?", new String[]{CHAT})) {
            assertEquals(1, c.getCount());
        }
    }

    private Cursor query(String path, String selection, String[] args) {
        return context.getContentResolver().query(Uri.parse(BASE + path), null, selection, args, null);
    }

    /**
     * Waits about two seconds of real time in 20 steps of 100 ms, draining the main looper after
     * each step so that both background work and the main-thread tasks it posts can finish.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
