/*
 * Starts a real sleeping OS process whose oom_score_adj makes the kernel treat it as an idle
 * background process. It lists that process to the shadow ActivityManager as the app's ":fore"
 * process and builds a fresh ProcessKiller. The test then sends the keep broadcast and the release
 * broadcast in turn. After each one it interrupts the killer's thread so the check runs at once,
 * then asserts whether the pid was killed.
 */
package com.lenovo.safecenter.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.xuipermissionmanager.PermissionTestHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.Arrays;

/** The UI-process killer: an idle ":fore" process (oom_adj at least 6) goes, unless a screen asked to keep it. */
@RunWith(RobolectricTestRunner.class)
public class ProcessKillerTest {
    /**
     * A real child process, so the killer can read its oom value from /proc. tearDown destroys it
     * so the 60-second sleep does not outlive the test.
     */
    private Process uiProcess;

    @After
    public void tearDown() {
        if (uiProcess != null) {
            uiProcess.destroy();
        }
    }

    /** Ends the killer's 30-second wait so it checks at once. */
    private static void checkNow() throws InterruptedException {
        // The killer's thread is found only by its name, so renaming "Main_ProcessKiller" would
        // leave the wait running. The 300 ms sleep gives the woken thread time to finish its
        // check.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Main_ProcessKiller".equals(thread.getName())) {
                thread.interrupt();
            }
        }
        Thread.sleep(300);
    }

    @Test
    public void killsIdleUiProcessOnceNoKeepRequestIsOutstanding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        // the UI process: a real process the kernel rates as idle background (oom_adj 15)
        uiProcess = new ProcessBuilder("sh", "-c", "echo 1000 > /proc/self/oom_score_adj && exec sleep 60").start();
        int pid = (int) uiProcess.pid();
        // Gives the shell time to write the value before the killer reads it.
        Thread.sleep(200);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The test's own pid is listed as the main process, so only the ":fore" entry with the
        // child's pid is a target.
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":fore", pid, null)));
        Field instance = ProcessKiller.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Without this, getInstance would hand back a killer built in an earlier test for that
        // test's Application.
        instance.set(null, null); // a new service process
        ProcessKiller killer = ProcessKiller.getInstance(app);

        app.sendBroadcast(new Intent(ProcessKiller.ACTION_KEEP_PROCESS));
        shadowOf(Looper.getMainLooper()).idle();
        checkNow();
        assertFalse(ShadowProcess.wasKilled(pid));

        app.sendBroadcast(new Intent(ProcessKiller.ACTION_RELEASE_PROCESS));
        shadowOf(Looper.getMainLooper()).idle();
        checkNow();
        assertTrue(ShadowProcess.wasKilled(pid));
        // Stops the killer's thread so it does not go on checking during later tests.
        killer.stop();
    }
}
