/*
 * Checks the usage-statistics table through its content URI. The tests install a package into
 * Robolectric's package manager, send the package broadcast and read that package's row back. A
 * removal deletes the row, while an add or remove flagged as replacing leaves the table as it was.
 * The last test seeds a row and checks how a new launch shifts the per-day counts in its Frequency
 * string.
 */
package com.lenovo.safecenter.providers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.safecenter.SafeCenterApplication;
import com.lenovo.safecenter.utils.UsageStatsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App usage statistics: the provider's table kept current by PackageMonitor on installs and removals. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsProviderTest {
    private static final Uri TABLE = Uri.parse("content://com.lenovo.safecenter.usagestats/1");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the package name and flags are set; FLAG_SYSTEM in the flags is what later reads as
     * IsSystemApp 1.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The system's package broadcast, which the manifest's receiver gets. */
    private void packageBroadcast(String action, String pkg, boolean replacing) {
        // Idling the main looper after the send delivers the broadcast before the caller queries
        // the table.
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** -1 when the package has no row, else its IsSystemApp column. */
    private int systemFlag(String pkg) {
        try (Cursor cursor = app.getContentResolver().query(TABLE, null, "Packagename = ?", new String[]{pkg}, null)) {
            // Returns -1 when there is no row, so a missing row is not confused with a 0 flag;
            // try-with-resources closes the cursor either way.
            return cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex("IsSystemApp")) : -1;
        }
    }

    @Test
    public void installAddsRowAndRemovalDeletesIt() {
        install("org.example.maps", ApplicationInfo.FLAG_SYSTEM);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.maps", false);
        // The package was installed with FLAG_SYSTEM, so its row reads 1.
        assertEquals(1, systemFlag("org.example.maps"));

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.maps", false);
        assertEquals(-1, systemFlag("org.example.maps"));
    }

    /** An update (EXTRA_REPLACING) keeps the row; the UI process writes through the provider's authority. */
    @Test
    public void updatesKeepRowsAndUiProcessGoesThroughProvider() {
        SafeCenterApplication.isServiceProcess = false;
        install("org.example.notes", 0);
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.notes", false);
        // Flags 0 give IsSystemApp 0, which is distinct from the -1 of a missing row.
        assertEquals(0, systemFlag("org.example.notes"));
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.notes", true);
        // A remove with EXTRA_REPLACING true is an update, so the row and its flag remain.
        assertEquals(0, systemFlag("org.example.notes"));
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.other", true);
        // An add with EXTRA_REPLACING true, for a package never installed, creates no row.
        assertEquals(-1, systemFlag("org.example.other"));
    }

    /** A launch two days after the last use (counts "3_2") makes that day's 3 the count of two days ago. */
    @Test
    public void launchAfterTwoDaysKeepsOldCountsOnTheirDays() {
        SafeCenterApplication.isServiceProcess = false;
        ContentValues row = new ContentValues();
        row.put("Packagename", "org.example.mail");
        row.put("LaunchCount", 5);
        // LastUseTime is two full days back, so the launch below falls two days after the last
        // use.
        row.put("LastUseTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        row.put("Frequency", "3_2");
        app.getContentResolver().insert(TABLE, row);
        UsageStatsUtils.increaseLaunchCount(app, "org.example.mail", false);
        // Trace: today's launch gives a leading 1, the day in between gets 0, and the old counts 3
        // and 2 follow, which makes "1_0_3_2".
        assertEquals("1_0_3_2", UsageStatsUtils.getPkgUsageStats(app, "org.example.mail").getData());
    }
}
