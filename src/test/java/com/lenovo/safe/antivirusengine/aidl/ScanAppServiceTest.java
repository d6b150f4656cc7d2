/*
 * Follows an APK from the install-time scan service to the stored finding. The test binds
 * ScanAppService by explicit component and calls its AIDL scan on an infected and a plain file. It
 * then checks the result objects, the verdict broadcast, and what the dynamically registered
 * receiver writes to the antivirus database and the virusScanconfig preferences. A later broadcast
 * reporting the file deleted must remove the database entry. tearDown resets VirusSignatures after
 * each test.
 */
package com.lenovo.safe.antivirusengine.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanAppServiceTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    @Test
    public void installerScanFlagsInfectedApkAndPassesCleanOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "downloads");
        File bad = VirusSignatures.apk(dir, "bad.apk", "com.example.bad");
        File good = VirusSignatures.file(dir, "good.apk", "an honest calculator");
        VirusSignatures.install(app, bad);
        // Registered before any scan, so the verdict broadcast has a receiver to store the
        // finding.
        com.lenovo.safecenter.antivirus.utils.DynamicRegister.registReceiver(app);

        // the installer binds the exported service by its component
        android.os.IBinder[] bound = new android.os.IBinder[1];
        // A one-element array lets the anonymous connection hand the binder out of its callback.
        app.bindService(new Intent().setClassName(app.getPackageName(), ScanAppService.class.getName()),
                new android.content.ServiceConnection() {
                    @Override public void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
                        bound[0] = service;
                    }
                    @Override public void onServiceDisconnected(android.content.ComponentName name) {}
                }, android.content.Context.BIND_AUTO_CREATE);
        // The connection is delivered only when the main looper idles; until then bound[0] is
        // null.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // For a binder in the same process asInterface returns the service's stub itself, so scan
        // runs synchronously and writes into the object passed.
        ScanApp binder = ScanApp.Stub.asInterface(bound[0]);
        ScanAppResult badResult = new ScanAppResult();
        binder.scan(bad.getPath(), badResult);
        ScanAppResult goodResult = new ScanAppResult();
        binder.scan(good.getPath(), goodResult);

        // The infected file gets type 2, a virus name of "Trojan." plus the file name, and its
        // package name; the plain file gets type 0.
        assertEquals(2, badResult.mType);
        assertEquals("Trojan.bad.apk", badResult.mVirusName);
        assertEquals("com.example.bad", badResult.mPkgName);
        // The certificate digest is 32 lowercase hex digits; %032x keeps leading zeros that
        // BigInteger's toString(16) would drop.
        assertEquals(String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest(VirusSignatures.signer(dir)))), badResult.mCertMD5); // the APK's signing certificate
        assertEquals(0, goodResult.mType);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The verdict broadcast carries the scanned path and its type; the first one with this
        // action is the infected file's.
        Intent first = sent.stream().filter(i -> "com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL"
                .equals(i.getAction())).findFirst().get();
        assertEquals(bad.getPath(), first.getStringExtra("apkpath"));
        assertTrue(first.getIntExtra("mType", 0) == 2);
        // the verdict reaches the install-time receiver, which stores the finding
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Findings are keyed by file path.
        AntiVirusDBManager db = AntiVirusDBManager.getDBManger(app);
        assertEquals(2, db.getVirusAppInfo(bad.getPath()).type);
        // kept under the APK's package name for when that package is installed
        android.content.SharedPreferences scanned = app.getSharedPreferences("virusScanconfig", 0);
        // Keys are built as has_scanned_ plus package plus _apkpath or _issafe; default true makes
        // only a written false pass.
        assertEquals(bad.getPath(), scanned.getString("has_scanned_com.example.bad_apkpath", null));
        assertEquals(false, scanned.getBoolean("has_scanned_com.example.bad_issafe", true));
        // The plain file leaves no database entry.
        assertEquals(null, db.getVirusAppInfo(good.getPath()));
        // the installer reports the file deleted: the finding goes
        app.sendBroadcast(new Intent("com.syteza.apkinstall.VIRUS_APKREMOVED")
                .putExtra("is_delete_virus_file", true).putExtra("virus_apk_path", bad.getPath()));
        // Idling delivers the removal broadcast to the receiver before the entry is looked up.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(null, db.getVirusAppInfo(bad.getPath()));
    }
}
