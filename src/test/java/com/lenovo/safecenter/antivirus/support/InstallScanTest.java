/*
 * Tests install-time scanning. install broadcasts PACKAGE_ADDED to the receiver the Application
 * registers. scanStarted then finds the InstallJudgeService intent that receiver started, runs the
 * service by hand and waits until the service stops itself. The tests cover four cases: an
 * infected app gets a finding and a notice that opens the virus list; a clean one gets neither; an
 * app put into the secure space is scanned with its certificate MD5; removing an infected app
 * clears its finding, counts the removal and rebroadcasts it.
 */
package com.lenovo.safecenter.antivirus.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.VirusMainActivity;
import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Broadcasts PACKAGE_ADDED to the receiver the Application registers and runs the scan service the receiver starts; returns its intent. */
    private Intent install(String pkg) throws Exception {
        // EXTRA_REPLACING false marks this as a fresh install rather than an update.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_UID, 10123).putExtra(Intent.EXTRA_REPLACING, false));
        return scanStarted();
    }

    /** Runs the scan service that the receiver started; returns its intent. */
    private Intent scanStarted() throws Exception {
        // Lets the registered receiver handle the broadcast, which is what starts the scan
        // service.
        ShadowLooper.idleMainLooper();
        Intent started; // the Application's start-up starts its own services too
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null
                && !new android.content.ComponentName(app, InstallJudgeService.class).equals(started.getComponent()));
        assertNotNull(started);
        InstallJudgeService service =
                Robolectric.buildService(InstallJudgeService.class, started).create().startCommand(0, 1).get();
        // the service stops itself once its queue of packages is scanned
        long end = System.currentTimeMillis() + 5000;
        // Polls real time for at most 5 seconds, because the scan works on its own thread and
        // stopSelf is its only completion signal here.
        while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The margin and the extra idle let anything the scan posted to the main looper, such as
        // starting the notice, run before the caller asserts.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        return started;
    }

    @Test
    public void newInfectedAppIsRecordedAndNoticed() throws Exception {
        File dir = new File(app.getCacheDir(), "apps");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        File fine = VirusSignatures.file(dir, "fine.apk", "clean app");
        VirusSignatures.install(app, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        VirusSignatures.installPackage(app, "com.example.fine", fine);

        // The service intent carries the installed package under pkgname.
        assertEquals("com.example.evil", install("com.example.evil").getStringExtra("pkgname"));
        assertNotNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.evil"));
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lenovo.safecenter.intent.action.ANTIVIRUS_NOTICE", notice.getAction());
        assertEquals("com.example.evil", notice.getStringExtra("packageName"));
        // Resolves the notice intent through the package manager to check that the manifest routes
        // it to the virus list screen.
        ResolveInfo screen = app.getPackageManager().resolveActivity(notice, 0);
        assertEquals("com.lenovo.safecenter.antivirus.VirusMainActivity", screen.activityInfo.name);
        VirusMainActivity alert = Robolectric.buildActivity(VirusMainActivity.class, notice).setup().get();
        // The screen opened from the notice counts the single stored finding.
        assertEquals("1", ((TextView) alert.findViewById(R.id.tv_virus_number)).getText().toString());
        alert.finish();

        install("com.example.fine");
        assertNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.fine"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appPutIntoTheSecureSpaceIsScannedAtInstall() throws Exception {
        File dir = new File(app.getCacheDir(), "zspace");
        File apk = VirusSignatures.apk(dir, "bank.apk", "com.example.bank");
        VirusSignatures.install(app, apk);
        VirusSignatures.installInSecureSpace(app, apk); // the OS broadcasts PACKAGE_ADDED for user 999

        // The uid the service receives must belong to user 999, the secure space, not to the main
        // user.
        assertEquals(999, android.os.UserHandle.getUserId(scanStarted().getIntExtra("uid", 0)));
        java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
        // Signum 1 keeps the digest positive and %032x pads with leading zeros, so a digest whose
        // first byte is 0x0a still gives 32 lowercase hex digits.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, md5.digest(VirusSignatures.signer(dir)))),
                AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().get(0).certMd5);
    }

    @Test
    public void removingAnInfectedAppClearsItsFindingAndCountsTheRemoval() throws Exception {
        File evil = VirusSignatures.file(new File(app.getCacheDir(), "apps"), "evil.apk", "infected app");
        VirusSignatures.install(app, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        install("com.example.evil");
        assertNotNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.evil"));

        VirusSignatures.uninstall(app, "com.example.evil"); // gone before the broadcast, as on a phone
        // Delivers PACKAGE_REMOVED to the receiver, which clears the finding and records the
        // removal.
        ShadowLooper.idleMainLooper();

        assertNull(AntiVirusDBManager.getDBManger(app).getVirusAppInfo("com.example.evil"));
        assertEquals(1, com.lenovo.safecenter.antivirus.external.AntiVirusInterface.getAppDelCount(app, false));
        // Exactly one rebroadcast of the removal under the app's own action; a duplicate would
        // make the count 2.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.syteza.safecenter.action.PACKAGE_REMOVED".equals(i.getAction())).count());
    }
}
