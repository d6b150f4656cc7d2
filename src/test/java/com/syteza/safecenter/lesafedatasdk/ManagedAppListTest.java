/*
 * Installs three packages in Robolectric's package manager, re-runs the data provider's updater
 * registration so the managed-app list syncs again, then polls the provider's installed-game query
 * until the single game appears. It then reads what was pushed to the mode service registered as
 * "zuimode". It also checks that a game installed later arrives through the package-added
 * broadcast and leaves again on uninstall. The static list instance is cleared before
 * re-registration so the sync starts from the packages installed here, and every later step reads
 * the provider and service state left by the one before, so their order matters.
 */
package com.syteza.safecenter.lesafedatasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ZuiModeServiceStandIn;
import android.app.IZuiModeService;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ServiceManager;

import com.lenovo.safecenter.antivirus.VirusSignatures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Managed apps (R.raw.managed_app): the installed games are listed and pushed to the mode service, and kept in step with installs and removals. */
@RunWith(RobolectricTestRunner.class)
public class ManagedAppListTest {
    /**
     * Authority of the data provider; the test appends the "registerupdater" and
     * "managedapp/installedgame" paths to it.
     */
    private static final Uri BASE = Uri.parse("content://com.syteza.safecenter.lesafedata");

    @Test
    public void installedGamesAreListedAndSentToTheModeServiceAndKeptInStep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the first of these is expected back as a game; another still reaches the mode
        // service as a video entry, and the last is pushed nowhere.
        for (String pkg : new String[]{"com.tencent.tmgp.sgame", "com.google.android.youtube", "com.example.other"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // re-registration runs the sub-providers' start again, now with the mode service present; the list is
        // dropped first, as the app's own start-up re-registration may already have synced it without these apps
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.syteza.safecenter.lesafedatasdk.database.ManagedAppList.class, "mInstance", null);
        // An update on this path triggers the re-registration; the sync runs off the test thread,
        // hence the poll that follows.
        app.getContentResolver().update(Uri.withAppendedPath(BASE, "registerupdater"), null, null, null);

        // Polls up to 200 times at 25 ms, about five seconds, stopping as soon as the query
        // returns anything; on timeout the assertion below fails on an empty list.
        for (int i = 0; i < 200 && games(app).isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(Collections.singletonList("com.tencent.tmgp.sgame"), games(app));

        // Sorted so the checks do not depend on push order; "com.google..." sorts before
        // "com.tencent...", so index 0 is the video entry and index 1 the game.
        List<String> pushed = modeService().getManagedAppList();
        Collections.sort(pushed);
        assertEquals("com.google.android.youtube,video,010", pushed.get(0));
        assertEquals("com.tencent.tmgp.sgame,game,L11", pushed.get(1));

        // a game installed after the sync is handed on by the package receiver, and its removal likewise
        PackageInfo pi = new PackageInfo();
        // The uid set on the application info matches the EXTRA_UID of the broadcast below.
        pi.packageName = "com.tencent.ig";
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = "com.tencent.ig";
        pi.applicationInfo.uid = 10123;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Installing alone does not touch the list; the package receiver acts on this
        // ACTION_PACKAGE_ADDED broadcast, sent for user handle 0.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "com.tencent.ig", null))
                .putExtra(Intent.EXTRA_UID, 10123).putExtra(Intent.EXTRA_USER_HANDLE, 0));
        // Runs the queued broadcast delivery on the main looper before the list is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("com.tencent.ig", "com.tencent.tmgp.sgame"), games(app));
        // The new game is pushed with its own entry string, which differs from the one checked for
        // the first game.
        assertTrue(modeService().getManagedAppList().contains("com.tencent.ig,game,L01"));
        // The removal goes through VirusSignatures.uninstall, and the idle that follows lets it
        // reach the list.
        VirusSignatures.uninstall(app, "com.tencent.ig");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("com.tencent.tmgp.sgame"), games(app));
        // Two entries remain, the video app and the first game, so the removal also took the new
        // game out of the pushed list.
        assertEquals(2, modeService().getManagedAppList().size());
    }

    /**
     * Reads column 0 of each row of the installed-game query; a null cursor yields an empty list,
     * and sorting makes the comparison independent of row order.
     */
    private static List<String> games(Application app) {
        List<String> games = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(BASE, "managedapp/installedgame"),
                null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                games.add(c.getString(0));
            }
        }
        Collections.sort(games);
        return games;
    }

    private static ZuiModeServiceStandIn modeService() {
        // Looks up the "zuimode" binder and casts what asInterface returns to the class whose
        // pushed list the test can read; the cast holds only when that class is the registered
        // service.
        return (ZuiModeServiceStandIn) IZuiModeService.Stub.asInterface(ServiceManager.getService("zuimode"));
    }
}
