/*
 * Tests the memory acceleration screen's auto-clean action in two ways: once when the screen is
 * started with that action, and once when the action arrives while the screen is already open. In
 * both cases the screen must list the running apps and stop every one of them. Setup makes two
 * packages installed and running and stores a PSS value in HostProcessMemory.PSS_KB. Scans and
 * stops finish off the main thread, so the helpers poll with real sleeps and looper idling.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.UserHandle;
import android.text.format.Formatter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.accelerate.R;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.safecenter.host.HostProcessMemory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MemoryAccelerationActivityTest {
    private static final String[] APPS = {"com.example.game", "com.example.music"};

    private Context context;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, APPS);
        // 50 * 1024 KB is 50 MB, keyed by the pid of the process running the test; the result
        // check expects 50 MB per stopped app.
        HostProcessMemory.PSS_KB.put((int) ProcessHandle.current().pid(), 50 * 1024);
        activityManager = AccelerateTestState.running(context, APPS);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void autoCleanListsRunningAppsThenStopsThem() throws Exception {
        Intent intent = new Intent("com.syteza.safecenter.accelerate.auto_memory_clean");
        intent.setClass(context, MemoryAccelerationActivity.class);
        MemoryAccelerationActivity activity =
                Robolectric.buildActivity(MemoryAccelerationActivity.class, intent).setup().get();
        // The list must hold one entry per running package, here two.
        assertEquals(APPS.length, appList(activity).getAdapter().getCount());

        assertAllStopped();
        // The result shows what the stopped apps held: 2 x 50 MB.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // 100 MB is 2 x 50 MB, formatted with the same Formatter the expected string uses.
        assertEquals(context.getString(R.string.fm_memory_released_percentage_text_part1,
                        Formatter.formatFileSize(context, 100L * 1024 * 1024)),
                ((TextView) activity.findViewById(R.id.tv_status1)).getText().toString());
    }

    @Test
    public void autoCleanIntentToTheOpenScreenStopsApps() throws Exception {
        ActivityController<MemoryAccelerationActivity> controller = Robolectric.buildActivity(
                MemoryAccelerationActivity.class, new Intent(context, MemoryAccelerationActivity.class)).setup();
        // Waits for the first scan to fill the list before the new intent arrives.
        appList(controller.get());

        // The auto-clean shortcut reaches the screen while it is open.
        controller.newIntent(new Intent("com.syteza.safecenter.accelerate.auto_memory_clean")
                .setClass(context, MemoryAccelerationActivity.class));
        assertAllStopped();
    }

    /** The screen's list of running apps, once its scan has filled it. */
    private static ListView appList(MemoryAccelerationActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lv_apps);
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private void assertAllStopped() throws InterruptedException {
        // Advancing the looper by three seconds first lets delayed main-thread steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the stop runs on a worker thread: give it real time on a loaded machine
        for (int i = 0; i < 100 && !activityManager.isPackageForceStoppedAsUser(APPS[APPS.length - 1], UserHandle.USER_ALL); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (String pkg : APPS) {
            assertTrue(pkg, activityManager.isPackageForceStoppedAsUser(pkg, UserHandle.USER_ALL));
        }
    }
}
