/*
 * Tests the virus detail screen, opened by intents that carry the finding's key and type. The
 * screen can remove an infected file and its row, or whitelist an app by package and certificate
 * MD5, and removing a secure-space app also updates an open virus list. It shows an installed
 * app's size from its apk and a secure-space app's label and version. It lists human-readable
 * permission names, leaving out those the device does not know. Each test uses the shared
 * Application and database set up in setUp.
 */
package com.lenovo.safecenter.antivirus.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.zenderen.utils.mode.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import zui.app.MessageDialog;

@RunWith(RobolectricTestRunner.class)
public class VirusDetailActivityTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    private Application app;
    private AntiVirusDBManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = AntiVirusDBManager.getDBManger(app);
    }

    /**
     * Builds a stored finding: for type 2 the key is a file path, for type 1 a package name;
     * certMd5 may be null.
     */
    private static ResultEntity row(String key, int type, String certMd5) {
        ResultEntity e = new ResultEntity();
        e.packageName = key;
        e.type = type;
        e.name = "Trojan";
        e.discription = "[Risk] sends SMS";
        e.certMd5 = certMd5;
        return e;
    }

    /**
     * Up to 10 rounds of 50 ms of real time, idling the main looper after each, so background work
     * and whatever it posts back to the main thread can both finish (about 500 ms in all).
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void removeDeletesTheInfectedFileAndItsFinding() throws Exception {
        File bad = VirusSignatures.file(new File(app.getCacheDir(), "d"), "bad.apk", "infected");
        db.insertOrUpdateVirus(row(bad.getPath(), 2, null));
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", bad.getPath())
                .putExtra("virustype", 2).putExtra("desc", "[Risk] sends SMS");
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        // For a type-2 finding, the uninstall button deletes the file and its row and finishes the
        // screen, all before performClick returns.
        activity.findViewById(R.id.antivirusvirusinfo_uninstall).performClick();

        assertFalse(bad.exists());
        assertTrue(db.getVirusAppsInfo().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkDetailListsThePermissionsTheApkAsksFor() throws Exception {
        // An apk that requests SEND_SMS and CAMERA, in that order.
        File apk = VirusSignatures.apk(new File(app.getCacheDir(), "d"), "sms.apk", "com.example.sms",
                "android.permission.SEND_SMS", "android.permission.CAMERA");
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", apk.getPath()).putExtra("virustype", 2);
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        android.widget.ListAdapter perms = ((android.widget.ListView) activity.findViewById(R.id.list_apk_perms)).getAdapter();
        java.util.List<Object> labels = new java.util.ArrayList<>();
        for (int i = 0; i < perms.getCount(); i++) {
            labels.add(((java.util.Map<?, ?>) perms.getItem(i)).get("perm_name"));
        }
        // Labels come in request order and use the platform's readable permission names, not the
        // raw permission strings.
        assertEquals(java.util.List.of("send and view SMS messages", "take pictures and videos"), labels);
    }

    @Test
    public void notAVirusWhitelistsTheAppAndTheListDropsIt() throws Exception {
        VirusSignatures.installPackage(app, "com.example.evil",
                VirusSignatures.file(new File(app.getCacheDir(), "a"), "evil.apk", "infected"));
        // The row carries a certificate MD5, so the whitelist entry can be keyed on both package
        // and certificate.
        db.insertOrUpdateVirus(row("com.example.evil", 1, "c0ffee"));
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.evil")
                .putExtra("virustype", 1).putExtra("type", 0).putExtra("certMd5", "c0ffee");
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();
        // Lets the screen's background loading finish before the button is pressed.
        settle();

        activity.findViewById(R.id.add_to_whitelist).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button is disabled only once whitelisting is done, so this waits on that rather than
        // on a fixed delay.
        VirusSignatures.await(() -> !activity.findViewById(R.id.add_to_whitelist).isEnabled());
        settle();

        assertTrue(db.existInWhiteList("com.example.evil", "c0ffee"));
        assertEquals(0, db.getVirusAppsInfo().size());
        assertFalse(activity.findViewById(R.id.add_to_whitelist).isEnabled());
        // A lookup with the same package but another certificate finds nothing, so the entry is
        // tied to the certificate.
        assertNull(db.getVirusWhiteList("com.example.evil", "other"));
    }

    @Test
    public void detailOfAnInstalledAppShowsItsSizeFromItsApk() throws Exception {
        VirusSignatures.installPackage(app, "com.example.big",
                VirusSignatures.file(new File(app.getCacheDir(), "b"), "big.apk", "x".repeat(3 << 19)));
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.big")
                .putExtra("virustype", 1).putExtra("type", 0);
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        assertEquals("Size: 1.5MB", ((android.widget.TextView) activity.findViewById(R.id.antivirustext_size)).getText().toString());
    }

    @Test
    public void removingASecureSpaceAppDropsItFromTheVirusListAndItsRow() throws Exception {
        File apk = VirusSignatures.apk(new File(app.getCacheDir(), "z"), "bank.apk", "com.example.bank");
        VirusSignatures.install(app, apk);
        VirusSignatures.installInSecureSpace(app, apk);
        db.insertOrUpdateVirus(row("com.example.bank", 1, null));
        // The list screen is open before the removal, so it has to refresh itself when the package
        // goes.
        com.lenovo.safecenter.antivirus.VirusMainActivity list =
                Robolectric.buildActivity(com.lenovo.safecenter.antivirus.VirusMainActivity.class).setup().get();
        settle();
        // The list shows the single finding before the removal.
        assertEquals(1, ((android.widget.ListView) list.findViewById(R.id.lv_virus_file)).getAdapter().getCount());
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.bank")
                .putExtra("virustype", 1).putExtra("type", 0);
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        activity.findViewById(R.id.antivirusvirusinfo_uninstall).performClick(); // the OS broadcasts PACKAGE_REMOVED for 999
        settle();

        assertNull(db.getVirusAppInfo("com.example.bank"));
        // With no findings left, the list's whole layout is hidden.
        assertEquals(android.view.View.GONE, list.findViewById(R.id.layout_virus).getVisibility()); // the list is gone
    }

    @Test
    public void detailOfASecureSpaceAppShowsItsNameAndVersion() throws Exception {
        // The package is installed only in the secure space, so the title and version must come
        // from that copy.
        VirusSignatures.installInSecureSpace(app,
                VirusSignatures.apk(new File(app.getCacheDir(), "z"), "bank.apk", "com.example.bank"));
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.bank")
                .putExtra("virustype", 1).putExtra("type", 0).putExtra("desc", "[Risk] sends SMS");
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        assertEquals("com.example.bank", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Version: 1.2", ((android.widget.TextView) activity.findViewById(R.id.antivirustext_version)).getText().toString());
    }
    @Test
    public void appDetailListsThePermissionsPastOneTheDeviceDoesNotKnow() throws Exception {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.cam";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.cam";
        info.applicationInfo.sourceDir = VirusSignatures.file(new File(app.getCacheDir(), "c"), "cam.apk", "camera app").getPath();
        info.requestedPermissions = new String[] {"com.example.cam.permission.OWN", "android.permission.CAMERA"};
        // Registers the package straight with the shadow package manager, with one app-defined
        // permission the device does not know.
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.cam")
                .putExtra("virustype", 1).putExtra("type", 0);
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, intent).setup().get();

        android.widget.ListAdapter perms = ((android.widget.ListView) activity.findViewById(R.id.list_apk_perms)).getAdapter();
        // Only CAMERA gets a row; the unknown permission is left out instead of being shown under
        // its raw name.
        assertEquals(1, perms.getCount());
        assertEquals("take pictures and videos", ((java.util.Map<?, ?>) perms.getItem(0)).get("perm_name"));
    }
}
