/*
 * Tests two asynchronous effects of the auto-run code. A foreground switch reported to the
 * security service's process listeners must be rebroadcast with the new package and uid. A
 * recorded relative start must be copied to a database file on external storage. Both effects
 * finish later, so each test polls with real sleeps instead of asserting at once. Setup only
 * prepares device state for the chat package, each test starts what it needs, and teardown resets
 * the shared state.
 */
package com.lenovo.performance.autorun.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.app.ZuiSecurityServiceStandIn;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.Looper;
import android.os.ServiceManager;

import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.rule.NormalAutoRun;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoRunServiceTest {
    private static final String CHAT = "com.example.chat";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, CHAT);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void foregroundSwitchIsBroadcast() throws Exception {
        AccelerateTestState.startAutoRunModule(context);

        ZuiSecurityServiceStandIn security = (ZuiSecurityServiceStandIn) IZuiSecurityService.Stub.asInterface(
                ServiceManager.getService("zuisecurity"));
        // The OS reports that the user brought the chat app to the front.
        for (IZuiProcessStateListener l : security.getProcessStateListeners().keySet()) {
            l.onProcessStarted(10001, "com.android.systemui", 10050, CHAT, "activity", CHAT + ".Main");
        }
        // Twenty rounds of a 100 ms sleep plus a main-looper idle give the broadcast about two
        // seconds to be sent.
        for (int i = 0; i < 20; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        Intent sent = null;
        // Scans every recorded broadcast, so if the action was sent more than once, the last
        // matching intent is the one checked.
        for (Intent intent : shadowOf((Application) context).getBroadcastIntents()) {
            if ("com.lenovo.safecenter.activityswitch".equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertEquals(CHAT, sent.getStringExtra("newPkg"));
        // The default of 0 makes a missing extra fail against 10050 instead of passing by
        // accident.
        assertEquals(10050, sent.getIntExtra("newUid", 0));
    }

    @Test
    public void relativeStartIsBackedUpOnSharedStorage() throws Exception {
        NormalAutoRun.init(context);
        // Records the chat package's sync service as a relative start, which the backup read below
        // must contain.
        AutoRunStoreData.getInstance(context).recordAppRelativeStart(CHAT, "service", CHAT + ".SyncService", 0);
        File backup = new File(Environment.getExternalStorageDirectory(), "data/zenderen/relative");
        String component = null;
        // the backup runs on a thread of its own
        for (int i = 0; i < 50 && component == null; i++) {
            Thread.sleep(100);
            if (!backup.exists()) continue;
            // The file is opened read-only, and try-with-resources closes both the cursor and the
            // database on each round so the next attempt opens a fresh view of the file.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("select componentName from RelativeStartTable", null)) {
                // Only the first row's componentName is read, so a single recorded start is
                // expected.
                component = c.moveToFirst() ? c.getString(0) : null;
            } catch (SQLiteException e) {
                // still being written
            }
        }
        assertEquals(CHAT + ".SyncService", component);
    }
}
