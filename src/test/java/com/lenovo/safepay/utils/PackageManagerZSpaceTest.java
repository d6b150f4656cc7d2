/*
 * Installs a built APK into secure-space user 999 through PackageManagerZSpace and records each
 * listener answer as "pkg:ok:reason". It checks the answers for a new install, a repeat install
 * and a missing file, and that the package exists only for user 999. It then opens
 * VirusDetailActivity for that package and clicks uninstall, which must remove it from the secure
 * space and finish the activity. tearDown drops the PackageManagerZSpace singleton and the
 * VirusSignatures state, so each test starts unbound.
 */
package com.lenovo.safepay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.safecenter.antivirus.R;
import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.views.VirusDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Secure space (user 999): the host's Settings service installs APKs there and removes them, answering through the listener. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerZSpaceTest {
    @After
    public void tearDown() {
        PackageManagerZSpace.release();
        VirusSignatures.reset();
    }

    @Test
    public void installedAppIsAnsweredForUser999UntilTheVirusDetailRemovesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "downloads");
        // Builds an APK in the downloads folder whose package name is com.example.bank.
        File apk = VirusSignatures.apk(dir, "bank.apk", "com.example.bank");
        PackageManagerZSpace zspace = PackageManagerZSpace.getPackageManagerSpec(app);
        // getPackageManagerSpec binds to the host's Settings service, and the connection is
        // delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle(); // the service is bound

        List<String> results = new ArrayList<>();
        PackageManagerZSpace.PackageChangeListener listener = (pkg, ok, reason) -> results.add(pkg + ":" + ok + ":" + reason);
        // The results are compared right after the three calls with no looper idle, so each answer
        // reaches the listener before its call returns.
        assertTrue(zspace.installPackageInSercurity(apk.getPath(), false, listener));
        // Installing the same path again gives ok false with TYPE_PACKAGE_EXISTED; the return
        // value is not checked.
        zspace.installPackageInSercurity(apk.getPath(), false, listener);
        String missing = new File(dir, "missing.apk").getPath();
        // For a path that does not exist, the listener gets the path in place of a package name,
        // together with TYPE_PATH_ERROR.
        zspace.installPackageInSercurity(missing, false, listener);
        assertEquals(List.of("com.example.bank:true:0", "com.example.bank:false:" + PackageManagerZSpace.TYPE_PACKAGE_EXISTED,
                missing + ":false:" + PackageManagerZSpace.TYPE_PATH_ERROR), results);
        assertTrue(zspace.hasPkgInZSpace("com.example.bank"));
        assertEquals("com.example.bank", zspace.getPackagesListInZSpace().get(0).pckName);
        // The app is installed only for user 999: its sourceDir is the APK path there, and it is
        // absent from the default user's package list.
        assertEquals(apk.getPath(), app.getPackageManager().getApplicationInfoAsUser("com.example.bank", 0, 999).sourceDir);
        assertTrue(app.getPackageManager().getInstalledPackages(0).stream().noneMatch(p -> "com.example.bank".equals(p.packageName)));

        // the virus detail's uninstall of a third-party app in the secure space removes it there and closes
        Intent detail = new Intent(app, VirusDetailActivity.class).putExtra("pkgname", "com.example.bank")
                .putExtra("virustype", 1).putExtra("type", 0);
        // setup() runs create, start and resume, so the uninstall button is laid out and can be
        // clicked.
        VirusDetailActivity activity = Robolectric.buildActivity(VirusDetailActivity.class, detail).setup().get();
        activity.findViewById(R.id.antivirusvirusinfo_uninstall).performClick();
        assertFalse(zspace.hasPkgInZSpace("com.example.bank"));
        assertTrue(zspace.getPackagesListInZSpace().isEmpty());
        assertTrue(activity.isFinishing());
    }
}
