/*
 * Tests the policy module as the host runs it. setUp registers TopApp under the autorun authority
 * so another app counts as the top app, initializes PolicyInterface, and starts MainService with
 * the START_SERVICE intent for module 5 that init queued. The tests read white lists from the
 * module's provider, drive PolicyExecution on loaded or parsed policies, ask PolicyEngineManager
 * which apps to stop, and send Bluetooth broadcasts. The engine makes its components on its own
 * handler thread, so syncCmp, btConnected and the query loop poll with sleeps. tearDown waits for
 * that handler before sending the stop request to the same host. Process-wide singletons are
 * cleared by reflection before tests that depend on them.
 */
package com.lenovo.policycenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.policycenter.service.ComponentProxy;
import com.lenovo.policycenter.service.component.PolicySyncCmp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

// file watching as on a device (the manifest's Application starts the permission part)
@RunWith(RobolectricTestRunner.class)
public class PolicyDaemonServiceTest {
    /**
     * Base URI; query appends a path such as "queryDozeWhiteList" to pick the list.
     */
    private static final String AUTHORITY = "content://com.lenovo.policycenter.policy.provider.querydata/";
    private Context mContext;
    /**
     * Kept so tearDown can deliver the stop intent to the same service instance that ran the
     * start.
     */
    private com.lenovo.safecenter.services.MainService mHost;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // the autorun part's top-app query: another app is in front
        org.robolectric.Robolectric.buildContentProvider(TopApp.class).create("com.lenovo.performance.autorun.querylist");
        // the public API the Application calls asks the module host (MainService) for module 5
        com.lenovo.policycenter.externel.PolicyInterface.init(mContext, true);
        // create then startCommand (flags 0, start id 1) runs the module 5 request as the system
        // would deliver it.
        mHost = org.robolectric.Robolectric.buildService(com.lenovo.safecenter.services.MainService.class,
                started("com.lenovo.safecenter.intent.action.START_SERVICE")).create().startCommand(0, 1).get();
    }

    /** The next intent for module 5 the app gave to startService with this action. */
    private android.content.Intent started(String action) {
        // Consumes the shadow's queue of started services in order, skipping intents of other
        // actions or modules; the default -1 means an intent without service_id never matches.
        // When the queue runs dry, the AssertionError below is thrown.
        for (android.content.Intent i; (i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()) != null; ) {
            if (action.equals(i.getAction()) && i.getIntExtra("service_id", -1) == 5) {
                return i;
            }
        }
        throw new AssertionError("no " + action);
    }

    /** The module's engine creates its components on its own thread. */
    private static PolicySyncCmp syncCmp() throws InterruptedException {
        // At most 100 tries of 50 ms, about 5 s; returns null if the component never appears.
        for (int i = 0; i < 100 && ComponentProxy.getComponent(PolicySyncCmp.class) == null; i++) {
            Thread.sleep(50);
        }
        return ComponentProxy.getComponent(PolicySyncCmp.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        // the engine's thread has made its components (the service is stopped after its start, not during it)
        java.util.concurrent.CountDownLatch made = new java.util.concurrent.CountDownLatch(1);
        // A task posted now runs only after everything already queued on the engine's handler, so
        // the latch opens once earlier setup work is done; after 10 s the wait just ends.
        ComponentProxy.getEngine(com.lenovo.policycenter.service.PolicyDaemonService.class).getHandler().post(made::countDown);
        made.await(10, java.util.concurrent.TimeUnit.SECONDS);
        // This queues the module's STOP_SERVICE_ACTION intent, which started picks up and hands to
        // mHost with start id 2.
        com.lenovo.policycenter.externel.PolicyInterface.stopPolicyDaemonService(mContext);
        mHost.onStartCommand(started("com.lenovo.safecenter.intent.action.STOP_SERVICE_ACTION"), 0, 2);
    }

    private List<String> query(String path) {
        List<String> rows = new ArrayList<>();
        // Each row's first column is collected; try-with-resources closes the cursor after the
        // loop.
        try (Cursor c = mContext.getContentResolver().query(Uri.parse(AUTHORITY + path), null, null, null, null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    /** Started by the host, the module schedules its sync job and (10 s on) loads the asset white list behind the provider. */
    @Test
    public void localWhiteListIsServedByModule() throws Exception {
        // The module schedules this job when it starts, so finding it pending with SyncJobService
        // as its service proves that the start ran.
        android.app.job.JobInfo job = ((android.app.job.JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(com.lenovo.policycenter.service.SyncJobService.SYNC_JOB);
        assertEquals(com.lenovo.policycenter.service.SyncJobService.class.getName(), job.getService().getClassName());
        // Up to 300 polls of 50 ms, about 15 s, which covers the 10 s delay before the list is
        // loaded.
        for (int i = 0; i < 300 && query("queryDozeWhiteList").isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The doze and app-lock lists must match exactly; the standby list only has to contain the
        // phone app.
        assertEquals(List.of("com.android.deskclock"), query("queryDozeWhiteList"));
        assertTrue(query("queryStandbyWhiteList").contains("com.android.phone"));
        assertEquals(List.of("com.android.settings"), query("queryApplicationLockWhiteList"));
    }

    /** The engine evaluates the loaded policy per app: a background user app is to be stopped, the top app kept. */
    @Test
    public void policyDecidesPerApp() throws Exception {
        PolicySyncCmp cmp = syncCmp();
        // initWhiteList and checkPolicySync load the white list and policy that buildAllExpression
        // below reads.
        cmp.initWhiteList();
        cmp.checkPolicySync();
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = "com.example.game";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        // The game is installed so it counts as an installed app. The browser is not installed and
        // is known only as TopApp's top app.
        org.robolectric.Shadows.shadowOf(mContext.getPackageManager()).installPackage(app);
        com.lenovo.policycenter.policy.PolicyExecution exec = new com.lenovo.policycenter.policy.PolicyExecution(mContext);
        exec.buildAllExpression(mContext);
        exec.prepare(false, false);
        // running gives the game a cached process. The assertion message is the matched
        // expression's name, so a wrong verdict shows which rule fired.
        int verdict = exec.execAcceleareteSmartClean("com.example.game", running("com.example.game"));
        assertEquals(exec.getCurrentExpName(), com.lenovo.policycenter.policy.PolicyExecution.FORCESTOP_APP, verdict);
        assertEquals("background", exec.getCurrentExpName());
        // The browser is the app TopApp reports in front, so the "foreground" rule protects it.
        assertEquals(com.lenovo.policycenter.policy.PolicyExecution.PROTECT_APP,
                exec.execAcceleareteSmartClean("com.example.browser", running("com.example.browser")));
        assertEquals("foreground", exec.getCurrentExpName());
    }

    /** A white list's data-usage parameters reach the System settings, each with its type. */
    @Test
    public void whiteListParamsAreStoredWithTheirTypes() {
        // Each value is "number,type": the test expects "0.8,2" to be stored as float 0.8 and
        // "3,0" as int 3.
        String list = "<whitelist version=\"11\"><datausage_param><datausage_warn_level>0.8,2</datausage_warn_level>"
                + "<datausage_warn_days>3,0</datausage_warn_days></datausage_param></whitelist>";
        new com.lenovo.policycenter.policy.PolicyParser(mContext).parseWhiteList(new java.io.ByteArrayInputStream(list.getBytes()));
        android.content.ContentResolver resolver = mContext.getContentResolver();
        // A delta of 0 requires the stored float to be exactly 0.8f.
        assertEquals(0.8f, android.provider.Settings.System.getFloat(resolver, "datausage_warn_level", 0f), 0f);
        assertEquals(3, android.provider.Settings.System.getInt(resolver, "datausage_warn_days", 0));
    }

    /** A policy's avatar rules read the app's own state, and && binds tighter than || in its formulas. */
    @Test
    public void avatarRulesAndMixedOperatorsDecidePerApp() throws Exception {
        // Traced: idle is 1 when isForeground is 0. With && first, "top" reads isCurrentTopApp ==
        // 1 || (isSystemApp == 1 && isForeground == 1). The browser is top, so it is protected.
        // The game is neither top nor system and its process is cached, so idle is 1 and it is
        // killed. If || bound first, the browser's cached process (isForeground 0) would make the
        // whole formula false. The &amp; entities are XML escapes for &.
        String policy = "<policies version=\"11\"><avatar><var name=\"idle\">isForeground == 0</var></avatar><local></local>"
                + "<protect><policy name=\"top\">isCurrentTopApp == 1 || isSystemApp == 1 &amp;&amp; isForeground == 1</policy></protect>"
                + "<forceStop><policy name=\"idle\" op=\"kill\">idle == 1</policy></forceStop><system></system><power_base></power_base></policies>";
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = "com.example.game";
        app.applicationInfo = new android.content.pm.ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        org.robolectric.Shadows.shadowOf(mContext.getPackageManager()).installPackage(app);
        com.lenovo.policycenter.policy.PolicyExecution exec = new com.lenovo.policycenter.policy.PolicyExecution(mContext);
        // startParse fills exec with the policy's expressions directly, in place of
        // buildAllExpression in the previous test.
        new com.lenovo.policycenter.policy.PolicyParser(mContext).startParse(new java.io.ByteArrayInputStream(policy.getBytes()), exec);
        exec.prepare(false, false);
        assertEquals(com.lenovo.policycenter.policy.PolicyExecution.FORCESTOP_APP,
                exec.execAcceleareteSmartClean("com.example.game", running("com.example.game")));
        assertEquals(com.lenovo.policycenter.policy.PolicyExecution.PROTECT_APP,
                exec.execAcceleareteSmartClean("com.example.browser", running("com.example.browser")));
    }

    /**
     * Installs pkg with the given uid and returns a running-process record whose pid is uid -
     * 5000, for example 10100 gives pid 5100; the Bluetooth test sends that pid.
     */
    private android.app.ActivityManager.RunningAppProcessInfo install(String pkg, int uid) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        org.robolectric.Shadows.shadowOf(mContext.getPackageManager()).installPackage(info);
        android.app.ActivityManager.RunningAppProcessInfo process =
                new android.app.ActivityManager.RunningAppProcessInfo(pkg, uid - 5000, new String[] {pkg});
        process.uid = uid;
        return process;
    }

    /**
     * A record with one process at pid 4242 and cached importance, so policies see the app as not
     * in front.
     */
    private static com.lenovo.policycenter.profile.AppRunningRecord running(String pkg) {
        com.lenovo.policycenter.profile.AppRunningRecord record = new com.lenovo.policycenter.profile.AppRunningRecord(new StringBuffer());
        android.app.ActivityManager.RunningAppProcessInfo info = new android.app.ActivityManager.RunningAppProcessInfo(pkg, 4242, new String[] {pkg});
        info.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        record.processInfo.add(info);
        return record;
    }

    /** The acceleration part binds the engine and gets the running apps its policy stops (one 10 s net-speed sample). */
    @Test
    public void boundEngineRecommendsAppsToStop() throws Exception {
        // Loads the policy before the manager's engine evaluates processes.
        syncCmp().checkPolicySync();
        android.app.ActivityManager.RunningAppProcessInfo game = install("com.example.game", 10100);
        android.app.ActivityManager.RunningAppProcessInfo browser = install("com.example.browser", 10101);
        // The shadow ActivityManager now reports just these two processes as running.
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(game, browser));
        // the manager (process-wide) still holds an earlier test's engine: it binds the manifest's engine service again
        org.robolectric.util.ReflectionHelpers.setStaticField(PolicyEngineManager.class, "sPolicyEngineManager", null);
        // getInstance binds the engine service; idling the main looper delivers the connection.
        PolicyEngineManager manager = PolicyEngineManager.getInstance(mContext);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        List<String> stop = new ArrayList<>();
        // Only the game is expected, because the browser is TopApp's top app and the policy keeps
        // it.
        for (AppKillItem item : manager.getRecommendProcessResultList(1, 0)) {
            stop.add(item.getPkgName());
        }
        assertEquals(List.of("com.example.game"), stop);
    }

    /** An app's net speed from two samples under a second apart is a rate (none here), not NaN. */
    @Test
    public void netSpeedOfSamplesUnderASecondApartIsARate() throws Exception {
        // Two snapshots 200 ms apart with no traffic: the computed rate must be 0, so a gap under
        // one second must not turn into NaN.
        com.lenovo.policycenter.utils.NetworkSpeedCollect speed = com.lenovo.policycenter.utils.NetworkSpeedCollect.getInstance();
        speed.init(List.of(running("com.example.player")));
        speed.makeNetspeedSnapshotForApps();
        Thread.sleep(200);
        speed.makeNetspeedSnapshotForApps();
        speed.caculateNetBitRate();
        assertEquals(0f, speed.getSpeedByPkgName("com.example.player"), 0f);
    }

    /** The system's Bluetooth broadcasts for an app's process reach the policy's isBTConnected feature, until the disconnect. */
    @Test
    public void bluetoothDisconnectEndsConnectedApp() throws Exception {
        // the tracker (process-wide) may still hold an earlier test's context
        org.robolectric.util.ReflectionHelpers.setStaticField(com.lenovo.policycenter.utils.dump.BTPolicyManager.class, "instance", null);
        android.app.ActivityManager.RunningAppProcessInfo player = install("com.example.player", 10102);
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(player));
        // Waits until the engine's handler has run its queued work, so its components exist before
        // the broadcasts go out.
        java.util.concurrent.CountDownLatch made = new java.util.concurrent.CountDownLatch(1);
        ComponentProxy.getEngine(com.lenovo.policycenter.service.PolicyDaemonService.class).getHandler().post(made::countDown);
        made.await(10, java.util.concurrent.TimeUnit.SECONDS);
        // The process's pid goes under "process" and its process name under "md5".
        mContext.sendBroadcast(new android.content.Intent("android.bluetooth.adapter.action.ACTION_BT_CONNECTED")
                .putExtra("process", player.pid).putExtra("md5", player.processName));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(btConnected("com.example.player", true));
        mContext.sendBroadcast(new android.content.Intent("android.bluetooth.adapter.action.ACTION_BT_DISCONNECTED")
                .putExtra("process", player.pid).putExtra("md5", player.processName));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(btConnected("com.example.player", false));
    }

    /** The feature's value for the app, once the module's threads have made it the expected one (or after 5 s). */
    private boolean btConnected(String pkg, boolean expected) throws InterruptedException {
        // A new item is prepared and updated on each try, so every try reads the current tracked
        // state.
        com.lenovo.policycenter.policy.item.BluetoothItem item =
                new com.lenovo.policycenter.policy.item.BluetoothItem(mContext.getPackageManager(), mContext);
        // Up to 100 tries of 50 ms; on a timeout the last value is returned, so the caller's
        // assertion still fails.
        for (int i = 0; i < 100; i++) {
            item.prepare(false);
            item.update(pkg, null);
            if (item.isGcm() == expected) {
                break;
            }
            Thread.sleep(50);
        }
        return item.isGcm();
    }

    /**
     * Answers every query with one row (_id 1, pkg com.example.browser) whatever the URI; writes
     * do nothing.
     */
    public static class TopApp extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {"_id", "pkg"});
            cursor.addRow(new Object[] {1, "com.example.browser"});
            return cursor;
        }
    }
}
