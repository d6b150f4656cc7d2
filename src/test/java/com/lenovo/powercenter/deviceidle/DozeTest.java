/*
 * Exercises the power module's device-idle whitelist and night-doze paths under Robolectric. Each
 * test installs packages through the shadow package manager. It then drives the module either
 * directly, by running the whitelist service's onHandleIntent, or through broadcasts and alarms
 * after PowerModuleHost.start. Results are checked through the static whitelist, PowerManager, the
 * shadow activity manager or the events database. Much of the work finishes off the test thread,
 * so results are polled with waitFor, and broadcast idles the main looper once so main-thread
 * receivers run before polling starts.
 */
package com.lenovo.powercenter.deviceidle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.app.AlarmManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.powercenter.PowerModuleHost;

import java.io.File;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

/** Doze whitelist (installed packages of the cloud list go to the device-idle whitelist) and night doze. */
@RunWith(RobolectricTestRunner.class)
public class DozeTest {
    /**
     * Robolectric's application for the current test, set in setUp and used for the package
     * manager, broadcasts and system services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Installs three packages before each test; the cloud list's second row,
        // com.example.absent, is not among them, which is why the first assertion of the cloud
        // test leaves it out.
        for (String pkg : new String[]{"com.example.chat", "com.syteza.calendar", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /** The host phone's device-idle whitelist, read as the power module reads it. */
    private static Set<String> whitelist() {
        // Copies the array into a TreeSet so assertions compare contents in sorted order, ignoring
        // the array's order and any duplicates.
        return new TreeSet<>(java.util.Arrays.asList(ZuiDeviceIdleController.getFullWhitelist()));
    }

    private void runService() {
        // Builds and creates the service through Robolectric, then calls onHandleIntent directly
        // on the test thread instead of queueing the intent.
        ZuiPowerWhitelistService service = Robolectric.buildService(ZuiPowerWhitelistService.class).create().get();
        service.onHandleIntent(new Intent(app, ZuiPowerWhitelistService.class));
    }

    @Test
    public void cloudListInstalledAppsAreWhitelisted() throws Exception {
        // The provider is registered before the service runs, since the service reads the cloud
        // list from it.
        registerCloudList();
        runService();
        // cloud list plus the persistent entries; com.tencent.mm is only on the local list
        assertEquals(new TreeSet<>(java.util.Arrays.asList("com.example.chat", "com.syteza.calendar")), whitelist());

        // a newly installed app of the list joins it
        PowerModuleHost.start(app);
        // Installed only after the module is started, so its joining the list depends on the
        // package-added broadcast rather than on the service's first pass.
        PackageInfo added = new PackageInfo();
        added.packageName = "com.example.absent";
        shadowOf(app.getPackageManager()).installPackage(added);
        // The data URI names the package in the package: scheme form used for package broadcasts,
        // with a uid extra beside it.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.absent"))
                .putExtra(Intent.EXTRA_UID, 10080));
        // waitFor never fails by itself, so a timeout shows up as a failure of the assertion on
        // the next line.
        waitFor(() -> whitelist().contains("com.example.absent"));
        assertEquals(true, whitelist().contains("com.example.absent"));
    }

    private void registerCloudList() {
        // Registers under the authority the module queries; the provider ignores URI, projection
        // and selection, always returns the same two-row pkgName cursor, and its write methods do
        // nothing.
        ShadowContentResolver.registerProviderInternal("com.lenovo.policycenter.policy.provider.querydata",
                new ContentProvider() {
                    @Override public boolean onCreate() { return true; }
                    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                        MatrixCursor cursor = new MatrixCursor(new String[]{"pkgName"});
                        cursor.addRow(new Object[]{"com.example.chat"});
                        cursor.addRow(new Object[]{"com.example.absent"});
                        return cursor;
                    }
                    @Override public String getType(Uri uri) { return null; }
                    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
                    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
                    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
                });
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only posts the delivery, so the main looper is idled to run the receivers
        // before returning.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void preCleanStepsToDeepIdleClearsAppsAndCancelRestoresNightList() throws Exception {
        // Starts the module so its receivers are registered before the pre-clean broadcasts.
        PowerModuleHost.start(app);
        // Puts the local-list package on the whitelist first so the test can see it removed and
        // later restored.
        ZuiDeviceIdleController.addWhitelist("com.tencent.mm");
        // Marks both packages as running and keeps the shadow activity manager to check
        // force-stops afterwards.
        ShadowActivityManager activityManager = AccelerateTestState.running(app, "com.example.chat", "com.tencent.mm");

        // Enabling pre-clean removes the night-doze whitelist; the flag polled next is the
        // module's own record of that removal.
        broadcast(new Intent(ZuiNightDozeReceiver.ZUI_DOZE_PRE_CLEAN_ENABLE_P));
        waitFor(() -> ZuiDozeUtil.isNightDozeRemoved(app));
        assertEquals(false, whitelist().contains("com.tencent.mm"));
        // the host's device-idle service is stepped, a second apart, to deep idle
        PowerManager power = app.getSystemService(PowerManager.class);
        // Polls up to 1000 times, 10 ms apart, about ten seconds, which leaves room for the
        // one-second steps to deep idle.
        waitFor(power::isDeviceIdleMode, 1000);
        assertEquals(true, power.isDeviceIdleMode());

        // in deep idle, the next pre-clean clears the running apps (com.tencent.mm is always spared)
        broadcast(new Intent(ZuiNightDozeReceiver.ZUI_DOZE_PRE_CLEAN_LOOP_P));
        // Force-stops are checked for USER_ALL; the second check below shows the local-list
        // package was not stopped.
        waitFor(() -> activityManager.isPackageForceStoppedAsUser("com.example.chat", UserHandle.USER_ALL));
        assertEquals(true, activityManager.isPackageForceStoppedAsUser("com.example.chat", UserHandle.USER_ALL));
        assertEquals(false, activityManager.isPackageForceStoppedAsUser("com.tencent.mm", UserHandle.USER_ALL));

        broadcast(new Intent(ZuiNightDozeReceiver.ZUI_DOZE_PRE_CLEAN_CANCEL_P));
        // Cancel puts the night list back, so the package removed earlier returns to the
        // whitelist.
        waitFor(() -> !ZuiDozeUtil.isNightDozeRemoved(app));
        assertEquals(true, whitelist().contains("com.tencent.mm"));
    }

    @Test
    public void nightWindowAlarmRecordsDozeEntry() throws Exception {
        // Clears the recorder singleton's mZuiDozeAvatarDB field before the module starts, since
        // the static instance can outlive a single test.
        ReflectionHelpers.setField(ZuiDozeAvatarRecorder.getInstance(), "mZuiDozeAvatarDB", null);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42);
        // Sticky, so the module can read level 42 whenever it asks; the recorded row's
        // battery_level must match it.
        app.sendStickyBroadcast(battery);
        // Today at 22:30 in the default time zone; seconds and milliseconds keep their current
        // values, and only hour and minute of the alarm are checked.
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.HOUR_OF_DAY, 22);
        begin.set(Calendar.MINUTE, 30);
        // The begin time and enabled flag are written before start so the module schedules its
        // night window from them.
        Settings.System.putLong(app.getContentResolver(), "zui_battery_extreme_begin_time", begin.getTimeInMillis());
        Settings.System.putInt(app.getContentResolver(), "zui_battery_extreme_enabled", 1);

        PowerModuleHost.start(app);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm beginAlarm = null;
        // Picks the alarm whose saved intent has the begin action; if several match the last wins,
        // and if none does beginAlarm stays null and the test fails when the trigger time is read.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ZuiNightDozeReceiver.ACTION_NDOZE_TIME_TO_BEGIN.equals(
                    shadowOf(alarm.operation).getSavedIntent().getAction())) {
                beginAlarm = alarm;
            }
        }
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(beginAlarm.getTriggerAtMs());
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Fires the alarm's PendingIntent by hand, then idles the main looper so its receiver
        // runs.
        beginAlarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        File db = app.getDatabasePath("ZuiNightDozeEvents.db");
        String[] row = new String[0];
        // Polls up to 1000 times at 10 ms because the recorder writes on its own thread; row stays
        // empty until a query finds a record.
        for (int i = 0; i < 1000 && row.length == 0; i++) {
            Thread.sleep(10);
            if (db.exists()) {
                try (SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = sqlite.rawQuery("select event, battery_level, state, reason from ZuiDozeEvents", null)) {
                    if (c.moveToFirst()) {
                        row = new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)};
                    }
                } catch (android.database.sqlite.SQLiteException notYetCreated) {
                    // the recorder's thread is still creating the table
                }
            }
        }
        // An empty row here means no record appeared within the polling time.
        assertEquals(java.util.Arrays.asList("NDOZE_ENTER", "42", "5", "settings_time"), java.util.Arrays.asList(row));
    }

    /**
     * Default of 1000 tries, roughly ten seconds.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 1000);
    }

    /**
     * Checks the condition before each 10 ms sleep and returns silently when tries run out; it
     * does not idle the main looper, so posted main-thread work does not run while it waits.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
