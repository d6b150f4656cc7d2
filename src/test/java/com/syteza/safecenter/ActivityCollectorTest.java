/*
 * Creates safety-centre activities and checks what each entry does. Entering a screen while its
 * red dot shows sets that screen's flag in shared preferences and sends a local health-rescan
 * broadcast. The user-protocol dialog appears only on the first screen entered. finishOther
 * finishes every tracked activity. The collector is a process-wide singleton whose activities list
 * is emptied before each test, and AccelerateTestState prepares the device state before each test
 * and resets it after.
 */
package com.syteza.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.fmsafe.cleanmanager.activity.DeepCleanActivity;
import com.lenovo.performance.AccelerateTestState;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performancecenter.performance.MemoryAccelerationActivity;
import com.lenovo.safecenter.Model.RedPotAgent;
import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicInteger;

/** The Application's activity tracker: red dots cleared on entering a module, the protocol dialog, finishOther. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCollectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AccelerateTestState.device(app);
        // the collector is a process singleton; a new process starts with no tracked activity
        ActivityCollector.getInstance().activities.clear();
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(app);
    }

    /**
     * Only create() runs, so the assertions see just what onCreate and the collector's tracking
     * do.
     */
    private <T extends Activity> T create(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(app, cls)).create().get();
    }

    @Test
    public void enteringAModuleClearsItsRedDotAndAsksForARescan() {
        // The protocol dialog is off, so entering the screens does not stop at it.
        DefaultPreferenceUtils.get(app).setIsShowUserProtocol(false);
        AtomicInteger rescans = new AtomicInteger();
        // Counts local health_rescan broadcasts; the count should grow by one for each screen
        // entered while its red dot shows.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rescans.incrementAndGet();
            }
        }, new IntentFilter("com.syteza.safecenter.health_rescan"));
        RedPotAgent redDots = ((SafeCenterApplication) app).getTransactionControllerOrCreate().getRedPotAgent();

        // no red dot: entering changes nothing
        create(MemoryAccelerationActivity.class);
        // With no red dot showing, entering the memory screen leaves its flag false.
        assertFalse(SafeCenterSharedPrefs.getBooleanValue(app, "isEnterMemory_redpot", false));

        // All three dots are shown first, so each of the three screens entered next has a dot to
        // clear.
        redDots.showAccelerateRedPot();
        redDots.showDiskCleanRedPot();
        redDots.showAutoRunRedPot();
        create(MemoryAccelerationActivity.class);
        create(DeepCleanActivity.class);
        create(AutoRunMainActivity.class);
        // Runs the work posted to the main looper, where LocalBroadcastManager delivers broadcasts
        // sent without sendBroadcastSync.
        ShadowLooper.idleMainLooper();
        assertTrue(SafeCenterSharedPrefs.getBooleanValue(app, "isEnterMemory_redpot", false));
        assertTrue(SafeCenterSharedPrefs.getBooleanValue(app, "isEnterStorageSpace_redpot", false));
        // Entering AutoRunMainActivity sets two flags, and both are checked.
        assertTrue(SafeCenterSharedPrefs.getBooleanValue(app, "isEnterAutoRunSlient_redpot", false));
        assertTrue(SafeCenterSharedPrefs.getBooleanValue(app, "isEnterAutoRun_redpot", false));
        // One of the entries also records a positive prompt_space_beyond_time.
        assertTrue(SafeCenterSharedPrefs.getLongValue(app, "prompt_space_beyond_time", 0) > 0);
        // Three rescans, one for each entry with a dot showing and none for the first entry made
        // without a dot.
        assertEquals(3, rescans.get());
    }

    @Test
    public void protocolDialogOnTheFirstEntryScreenOnlyAndFinishOtherClosesAll() {
        DefaultPreferenceUtils.get(app).setIsShowUserProtocol(true);
        Activity first = create(AutoRunMainActivity.class);
        // The first screen entered with the protocol setting on shows the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Resetting ShadowDialog means the next check sees only dialogs shown by the second
        // screen.
        ShadowDialog.reset();
        Activity second = create(MemoryAccelerationActivity.class);
        // The second screen shows no dialog even though the protocol setting is still on.
        assertNull(ShadowDialog.getLatestDialog());
        // Both created activities are tracked, since the list was emptied in setUp.
        assertEquals(2, ActivityCollector.getInstance().activities.size());

        ActivityCollector.getInstance().finishOther();
        // finishOther finishes the first activity as well as the second.
        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
