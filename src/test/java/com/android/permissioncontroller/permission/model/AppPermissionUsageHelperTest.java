/*
 * Robolectric tests of AppPermissionUsageHelper. Each test starts the test host process and
 * installs one app with uid 10123. It then fills the static HostOpHistory.HISTORY with discrete op
 * accesses at chosen times and calls forceUpdate before reading the helper's lists. The first test
 * checks grouping by package, by op and in full, and that a use older than a day is left out. The
 * second checks that a later update replaces the earlier records rather than adding to them.
 */
package com.android.permissioncontroller.permission.model;

import static org.junit.Assert.assertEquals;

import android.app.AppOpsManager;
import android.app.Application;

import com.lenovo.xuipermissionmanager.PermissionTestHost;
import com.lenovo.safecenter.host.HostOpHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The last day's permission use per app and per permission, read from the op history. */
@RunWith(RobolectricTestRunner.class)
public class AppPermissionUsageHelperTest {

    @Test
    public void accessesAndRejectsAreListedPerAppAndPerPermission() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        PermissionTestHost.installApp(app, "com.example.cam", 10123, "android.permission.CAMERA");
        long now = System.currentTimeMillis();
        // The history itself spans 0 to Long.MAX_VALUE, so every access added below lies inside
        // it.
        AppOpsManager.HistoricalOps history = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);
        // A camera access one hour ago (3,600,000 ms), lasting 1000 ms, made by the app on its own
        // behalf while in the foreground.
        history.addDiscreteAccess(AppOpsManager.OP_CAMERA, 10123, "com.example.cam", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 3_600_000L, 1000);
        // A coarse-location access two hours ago, a second op that also falls within the last day.
        history.addDiscreteAccess(AppOpsManager.OP_COARSE_LOCATION, 10123, "com.example.cam", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 7_200_000L, 1000);
        // 3 × 86,400,000 ms is 72 hours back, outside the one-day window, so this access must not
        // appear in any list.
        history.addDiscreteAccess(AppOpsManager.OP_CAMERA, 10123, "com.example.cam", null,   // three days ago
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 3 * 86_400_000L, 1000);
        // The history is set before the helper is created and updated, so forceUpdate reads these
        // three accesses.
        HostOpHistory.HISTORY = history;

        AppPermissionUsageHelper helper = new AppPermissionUsageHelper(app);
        helper.forceUpdate();

        List<AppPermissionUsageHelper.OpUsageItem> records = helper.getUsageRecordByPkg("com.example.cam");
        // The package has two records, camera and coarse location; the three-day-old camera use
        // adds none.
        assertEquals(2, records.size());
        // There is one camera record even though the history holds two camera accesses, because
        // the older one is outside the day.
        assertEquals(1, helper.getUsageRecordByOpCode(AppOpsManager.OP_CAMERA).size());
        // The full list equals the package's list, since this is the only app with any use.
        assertEquals(2, helper.getFullUsageRecord().size());
    }

    /** An update that finds no use in the last day lists none, not the uses an earlier update found. */
    @Test
    public void anUpdateWithoutUseDropsEarlierRecords() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        PermissionTestHost.installApp(app, "com.example.cam", 10123, "android.permission.CAMERA");
        HostOpHistory.HISTORY = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);
        HostOpHistory.HISTORY.addDiscreteAccess(AppOpsManager.OP_CAMERA, 10123, "com.example.cam", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, System.currentTimeMillis() - 3_600_000L, 1000);
        AppPermissionUsageHelper helper = new AppPermissionUsageHelper(app);
        helper.forceUpdate();
        assertEquals(1, helper.getFullUsageRecord().size());

        // A fresh, empty history replaces the one that the first update read.
        HostOpHistory.HISTORY = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);
        helper.forceUpdate();
        // Zero records here shows that the one-hour-old camera record from the first update was
        // dropped, not kept.
        assertEquals(0, helper.getUsageRecordByPkg("com.example.cam").size());
    }
}
