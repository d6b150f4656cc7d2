/*
 * Checks VirusMainActivity against files and apps whose digests are installed as signatures. One
 * test covers a full scan that finds an infected download and two infected apps, then deals with
 * all of them. Another covers a risky app found only in the secure space. A third shows a finding
 * stored directly in the database, where the app's label is styled text. settle, a fixed wait that
 * keeps running the main looper, is also used by AntiVirusMainActivityTest. tearDown resets the
 * singletons tied to each test's application.
 */
package com.lenovo.safecenter.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.antivirus.db.AntiVirusDBManager;
import com.zenderen.utils.mode.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class VirusMainActivityTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    /**
     * Set again in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Twenty rounds of a 50 ms sleep followed by a main-looper idle, about one second in all, so
     * background threads can post their results and those results get run.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void fullScanListsInfectedFileAndAppThenDealsWithThem() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        // good.apk is written beside it, but its digest is not installed, so it must survive the
        // deal.
        File badApk = VirusSignatures.file(download, "bad.apk", "infected download");
        VirusSignatures.file(download, "good.apk", "clean download");
        File dir = new File(app.getCacheDir(), "apps");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        File worm = VirusSignatures.file(dir, "worm.apk", "infected worm");
        // All three digests are installed in one signature update before the two packages are
        // created.
        VirusSignatures.install(app, badApk, evil, worm);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        VirusSignatures.installPackage(app, "com.example.worm", worm);

        // setup takes the activity through create, start and resume; the controller is kept for
        // the teardown at the end.
        ActivityController<VirusMainActivity> controller = Robolectric.buildActivity(VirusMainActivity.class).setup();
        VirusMainActivity activity = controller.get();
        settle();
        Button next = activity.findViewById(R.id.btn_next);
        // The same button starts the scan here and deals with all findings further down.
        next.performClick();
        // Waits for both the shown count and the database, since either can be updated first.
        VirusSignatures.await(() -> "3".equals(((TextView) activity.findViewById(R.id.tv_virus_number)).getText().toString())
                && AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size() == 3); // the findings are written off the UI thread

        List<ResultEntity> found = AntiVirusDBManager.getDBManger(app).getVirusAppsInfo();
        Set<String> keys = new HashSet<>();
        for (ResultEntity e : found) {
            // Keys as type:packageName; according to the expected set, type 2 is the file finding
            // keyed by path and type 1 an app keyed by package name.
            keys.add(e.type + ":" + e.packageName);
        }
        assertEquals(Set.of("2:" + badApk.getPath(), "1:com.example.evil", "1:com.example.worm"), keys);
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_virus_number)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_virus_number_desc)).getText().toString()
                .startsWith("Found 3 risky items"));
        // One list row per finding.
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_virus_file)).getAdapter().getCount());

        // deal with all: the file is deleted, the two apps are uninstalled, and the screen lists neither
        // and shows its done state
        next.performClick();
        // The default layout becoming visible marks the done state.
        VirusSignatures.await(() -> activity.findViewById(R.id.layout_default).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_virus).getVisibility());
        assertFalse(badApk.exists());
        // Only the infected file in the download folder is removed.
        assertTrue(new File(download, "good.apk").exists());
        assertFalse(VirusSignatures.installed(app, "com.example.evil") || VirusSignatures.installed(app, "com.example.worm"));
        assertTrue(AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().isEmpty());
        // Takes the activity through the rest of its lifecycle before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void scanListsRiskyAppOfTheSecureSpace() throws Exception {
        // A real APK for package com.example.bank, linked and signed by the helper's tools.
        File apk = VirusSignatures.apk(new File(app.getCacheDir(), "zspace"), "bank.apk", "com.example.bank");
        VirusSignatures.install(app, apk);
        // Installed only in the secure space and never as a package for the phone's user, yet it
        // is expected as an app finding.
        VirusSignatures.installInSecureSpace(app, apk);

        ActivityController<VirusMainActivity> controller = Robolectric.buildActivity(VirusMainActivity.class).setup();
        VirusMainActivity activity = controller.get();
        settle();
        activity.findViewById(R.id.btn_next).performClick();
        VirusSignatures.await(() -> AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().size() == 1
                && "1".equals(((TextView) activity.findViewById(R.id.tv_virus_number)).getText().toString()));

        ResultEntity found = AntiVirusDBManager.getDBManger(app).getVirusAppsInfo().get(0);
        assertEquals("1:com.example.bank", found.type + ":" + found.packageName);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_virus_file)).getAdapter().getCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void listShowsAFoundAppWhoseLabelIsStyledText() throws Exception {
        File apk = VirusSignatures.file(new File(app.getCacheDir(), "bold"), "bold.apk", "infected notes");
        VirusSignatures.install(app, apk);
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = "com.example.bold";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.example.bold";
        info.applicationInfo.sourceDir = apk.getPath();
        // The label is a Spanned with bold markup, not a plain String.
        info.applicationInfo.nonLocalizedLabel = android.text.Html.fromHtml("<b>Bold</b> Notes", 0);
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        // The finding is written straight into the database, with no scan, as an app row for the
        // installed package.
        ResultEntity row = new ResultEntity();
        row.packageName = "com.example.bold";
        row.type = 1;
        row.name = "Trojan";
        AntiVirusDBManager.getDBManger(app).insertOrUpdateVirus(row);

        // On start the screen lists the findings already stored in the database.
        VirusMainActivity activity = Robolectric.buildActivity(VirusMainActivity.class).setup().get();
        settle();
        ListView list = activity.findViewById(R.id.lv_virus_file);

        // Builds row 0 with no view to reuse, so the text comes from the adapter's own binding.
        View item = list.getAdapter().getView(0, null, list);
        // The row shows the label's plain text, without the markup.
        assertEquals("Bold Notes", ((TextView) item.findViewById(R.id.appname)).getText().toString());
    }
}
