/*
 * Exercises the external interface's finding counts and actions against a real database and the
 * fake signature list. Counting drops rows whose file or package no longer exists, and the
 * re-verify scan drops rows that now scan clean. A separate test stores findings while another
 * thread reads them. The rest check the realtime switch default, the library-age check and
 * dealVirus. Each test starts from a reset VirusSignatures state and the shared Application.
 */
package com.lenovo.safecenter.antivirus.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.zenderen.utils.mode.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusInterfaceTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        VirusSignatures.reset();
    }

    /**
     * Builds a stored finding; in these tests, type 1 rows are keyed by package name and type 2
     * rows by file path.
     */
    private static ResultEntity row(String key, int type) {
        ResultEntity e = new ResultEntity();
        e.packageName = key;
        e.type = type;
        e.name = "Trojan";
        e.discription = "[Risk] stored finding";
        return e;
    }

    @Test
    public void virusCountDropsGoneAndNowCleanFindings() throws Exception {
        File dir = new File(app.getCacheDir(), "apks");
        File badApk = VirusSignatures.file(dir, "bad.apk", "infected file");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        File fine = VirusSignatures.file(dir, "fine.apk", "clean app");
        File cleanedApk = VirusSignatures.file(dir, "cleaned.apk", "no longer listed");
        VirusSignatures.install(app, badApk, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        VirusSignatures.installPackage(app, "com.example.fine", fine);
        AntiVirusDBManager db = AntiVirusDBManager.getDBManger(app);
        db.insertOrUpdateVirus(row(badApk.getPath(), 2));
        db.insertOrUpdateVirus(row(new File(dir, "gone.apk").getPath(), 2));
        db.insertOrUpdateVirus(row("com.example.evil", 1));
        db.insertOrUpdateVirus(row("com.example.fine", 1));
        // Of the three type-2 rows, gone.apk has no file on disk, so bad.apk and cleaned.apk
        // remain and the apk count is 2.
        db.insertOrUpdateVirus(row(cleanedApk.getPath(), 2));

        // rows whose file or package is gone leave at once
        assertEquals(2, AntiVirusInterface.getVirusApkCount(app));
        // the re-verify scan runs on its own thread and drops the now-clean package and file
        com.lenovo.safecenter.antivirus.utils.VirusUtils.initVirusScanner(app);
        // A fixed 1.5-second real-time wait for the re-verify thread; there is no completion
        // signal to poll.
        Thread.sleep(1500);
        assertEquals(null, db.getVirusAppInfo("com.example.fine"));
        assertEquals(null, db.getVirusAppInfo(cleanedApk.getPath()));
        // After fine and cleaned.apk are dropped, bad.apk and com.example.evil remain, so the
        // count across both kinds is 2.
        assertEquals(2, AntiVirusInterface.getVirusCount(app));
    }

    @Test
    public void findingsStoredWhileAnotherThreadReadsThemAreKept() throws Exception {
        AntiVirusDBManager db = AntiVirusDBManager.getDBManger(app);
        java.util.concurrent.atomic.AtomicBoolean stored = new java.util.concurrent.atomic.AtomicBoolean();
        // Reads in a tight loop until every write has been made, so reads and inserts overlap as
        // much as possible.
        Thread reader = new Thread(() -> { // as the health scan reads the findings on its own thread
            while (!stored.get()) {
                db.getVirusAppsInfo();
            }
        });
        reader.start();
        for (int i = 0; i < 100; i++) {
            db.insertOrUpdateVirus(row("com.example.app" + i, 1));
        }
        stored.set(true);
        reader.join();
        // All 100 inserts must survive the concurrent reads; a lost write would show up as a
        // smaller size.
        assertEquals(100, db.getVirusAppsInfo().size());
    }

    @Test
    public void realtimeSwitchAndUpdateAge() {
        // With nothing stored, the realtime switch reads as on.
        assertTrue(AntiVirusInterface.getVirusRealtimeSwitch(app));
        AntiVirusInterface.setVirusRealtimeSwitch(app, false);
        assertFalse(AntiVirusInterface.getVirusRealtimeSwitch(app));
        // Stamps the last update 31 days back, that is 31 × 86,400,000 = 2,678,400,000 ms before
        // now.
        com.lenovo.safecenter.antivirus.utils.VirusUtils.UpdateConfig("update_tmsdb_time",
                String.valueOf(System.currentTimeMillis() - 31L * 86400000L), app);
        assertTrue(AntiVirusInterface.isOneMonthNotUpdateLib(app));
    }

    @Test
    public void dealDeletesInfectedFilesAndUninstallsInfectedApps() throws Exception {
        File dir = new File(app.getCacheDir(), "apks");
        File badApk = VirusSignatures.file(dir, "bad.apk", "infected file");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        AntiVirusDBManager db = AntiVirusDBManager.getDBManger(app);
        db.insertOrUpdateVirus(row(badApk.getPath(), 2));
        db.insertOrUpdateVirus(row("com.example.evil", 1));

        // The file is deleted and its row removed before dealVirus returns, so those are asserted
        // straight away; the app removal completes later and is awaited.
        AntiVirusInterface.dealVirus(app);

        assertFalse(badApk.exists());
        assertEquals(null, db.getVirusAppInfo(badApk.getPath()));
        // the package installer removes the app and the removal clears its finding
        VirusSignatures.await(() -> AntiVirusInterface.getVirusAppCount(app) == 0);
        assertEquals(0, AntiVirusInterface.getVirusAppCount(app));
        assertFalse(VirusSignatures.installed(app, "com.example.evil"));
    }
}
