/*
 * Checks AntiVirusMainActivity's scan and its one-key deal against files whose digests
 * VirusSignatures installs as engine signatures. Each test writes files and installs signatures
 * (and, for apps, packages pointing at those files). It then builds the screen, clicks scan, waits
 * for the deal button and checks the findings database. Finally it clicks deal and waits until the
 * infected file is deleted or the packages are uninstalled. tearDown drops the singletons bound to
 * the test's application.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusMainActivityTest {
    /**
     * Runs after each test only, since reset must not drop the databases the next test's
     * application has already opened.
     */
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    @Test
    public void olderScreenScansThenDeletesTheInfectedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // Only bad.apk's digest goes into the signatures; good.apk sits in the same folder with
        // other content, so the scan must tell the two apart.
        File bad = VirusSignatures.file(download, "bad.apk", "infected download");
        File good = VirusSignatures.file(download, "good.apk", "clean download");
        VirusSignatures.install(app, bad);

        AntiVirusMainActivity activity = Robolectric.buildActivity(AntiVirusMainActivity.class).setup().get();
        // Lets the activity's start-up work finish before the scan is started.
        VirusMainActivityTest.settle();
        activity.findViewById(R.id.scanning_btn).performClick();
        View dealButton = activity.findViewById(R.id.virus_deal_btn);
        VirusSignatures.await(() -> dealButton.getVisibility() == View.VISIBLE);

        assertEquals(1, AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size());
        // For a file finding the packageName field holds the file's path.
        assertEquals(bad.getPath(), AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().get(0).packageName);
        View deal = activity.findViewById(R.id.virus_deal_btn);
        assertEquals(View.VISIBLE, deal.getVisibility());

        deal.performClick();
        // Waits for the deletion, then settles so the database and views catch up with it.
        VirusSignatures.await(() -> !bad.exists());
        VirusMainActivityTest.settle();
        assertFalse(bad.exists());
        assertTrue(good.exists());
        assertEquals(0, AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size());
    }
    @Test
    public void oneKeyDealOfTwoInstalledAppsReachesTheDoneScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "apps");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        File worm = VirusSignatures.file(dir, "worm.apk", "infected worm");
        // Both digests are installed, then packages whose sourceDir is each file, so the findings
        // are the two apps.
        VirusSignatures.install(app, evil, worm);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        VirusSignatures.installPackage(app, "com.example.worm", worm);

        AntiVirusMainActivity activity = Robolectric.buildActivity(AntiVirusMainActivity.class).setup().get();
        VirusMainActivityTest.settle();
        activity.findViewById(R.id.scanning_btn).performClick();
        View deal = activity.findViewById(R.id.virus_deal_btn);
        VirusSignatures.await(() -> deal.getVisibility() == View.VISIBLE);
        assertEquals(2, AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size());

        deal.performClick();
        // both removals are reported before the screen handles either of them
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 seconds until neither package is installed any more.
        while ((VirusSignatures.installed(app, "com.example.evil") || VirusSignatures.installed(app, "com.example.worm"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Extra time and a settle let the screen handle both removal reports before its state is
        // read.
        Thread.sleep(200);
        VirusMainActivityTest.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.completed_btn).getVisibility());
        assertEquals(0, AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size());
    }
}
