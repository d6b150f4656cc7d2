/*
 * Checks that a jank report from the security bridge triggers a memory check, and that the check
 * records only when memory is under pressure. The test starts the host process and builds the host
 * service for module 8, the detection module. It then starts module 6 through that service and
 * finds the detection looper by its thread name. With ample free memory, a first report leaves the
 * records empty. After a pause longer than the check's one-second spacing, a second report with no
 * free memory produces one record at 100 percent that names the test's own process.
 */
package com.lenovo.appstuckdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.appstuckdetection.appstuckdb.AppStuckDBTables;
import com.lenovo.appstuckdetection.appstuckdb.AppStuckRecordManager;
import com.lenovo.safecenter.services.MainService;
import com.lenovo.xuipermissionmanager.PermissionTestHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Module 8: a jank the security service reports makes it check memory; memory under pressure is recorded. */
@RunWith(RobolectricTestRunner.class)
public class AppStuckDetectionServiceTest {

    /** The host's free memory: none left (every host's MemTotal is then used) or more than any host has. */
    private static void freeMemory(Application app, long bytes) {
        // Only availMem is set; the other MemoryInfo fields keep their defaults when the shadow
        // returns this object.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    /**
     * Consumes the started-service queue until it reaches an intent whose service_id extra equals
     * id, so earlier intents are discarded; returns null if none matches.
     */
    private static Intent start(int id) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && intent.getIntExtra("service_id", -1) != id) {
        }
        return intent;
    }

    @Test
    public void jankUnderMemoryPressureIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        // the acceleration part starts module 8; the app's init service starts module 6, the security bridge
        AppStunkDetectionInterface.init(app, true);
        // create() and then startCommand(0, 1) deliver the module-8 intent that init queued.
        MainService host = Robolectric.buildService(MainService.class, start(8)).create().startCommand(0, 1).get();
        host.onStartCommand(new Intent("com.lenovo.safecenter.intent.action.START_SERVICE").putExtra("service_id", 6), 0, 2);
        Looper detection = null;
        // The last looper whose thread has this name wins; if none exists, detection stays null
        // and the idleFor call below fails.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("AppStuckDetectionTask".equals(looper.getThread().getName())) {
                detection = looper;
            }
        }
        // Advancing this looper's clock by ten seconds runs whatever the module posted with a
        // delay while starting.
        shadowOf(detection).idleFor(Duration.ofSeconds(10));
        AppStuckRecordManager records = new AppStuckRecordManager(app);

        // Far more free memory than the host's total, so this report must not count as pressure.
        freeMemory(app, Long.MAX_VALUE / 2);
        PermissionTestHost.security().jankReport(1, "com.example.slow", 2, 3, 100L, 900L, 5);
        shadowOf(detection).idle();
        assertTrue(records.fetchAllMemoryStatusRecords().isEmpty());

        // Without this pause the second report would fall in the same second as the first, and its
        // check would not run.
        Thread.sleep(1100); // the check runs at most once a second
        freeMemory(app, 0);
        ActivityManager.RunningAppProcessInfo self =
                ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses().get(0);
        // 80 * 1024 = 81920 is stored against the test process's pid, so the detail text has a
        // figure for that process.
        com.lenovo.safecenter.host.HostProcessMemory.PSS_KB.put(self.pid, 80 * 1024);
        PermissionTestHost.security().jankReport(1, "com.example.slow", 2, 3, 100L, 900L, 5);
        shadowOf(detection).idle();
        List<AppStuckDBTables.MemoryStatusDBItem> list = records.fetchAllMemoryStatusRecords();
        // The record may be written off the detection looper, so this polls up to 500 × 20 ms,
        // about ten seconds.
        for (int i = 0; i < 500 && list.isEmpty(); i++) {
            Thread.sleep(20);
            list = records.fetchAllMemoryStatusRecords();
        }
        assertEquals(1, list.size());
        // With availMem 0 all of MemTotal counts as used, which gives 100.
        assertEquals(100, list.get(0).mPercentage);
        assertTrue(list.get(0).mDetailInfo, list.get(0).mDetailInfo.contains(self.processName));
    }
}
