package com.syteza.safecenter.lesafedatasdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ZuiModeServiceStandIn;
import android.app.IZuiModeService;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Managed apps (R.raw.managed_app): the installed games are listed and pushed to the mode service. */
@RunWith(RobolectricTestRunner.class)
public class ManagedAppListTest {
    private static final Uri BASE = Uri.parse("content://com.syteza.safecenter.lesafedata");

    @Test
    public void installedGamesAreListedAndSentToTheModeService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.tencent.tmgp.sgame", "com.google.android.youtube", "com.example.other"}) {
            PackageInfo pi = new PackageInfo();
            pi.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(pi);
        }
        // re-registration runs the sub-providers' start again, now with the mode service present; the list is
        // dropped first, as the app's own start-up re-registration may already have synced it without these apps
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.syteza.safecenter.lesafedatasdk.database.ManagedAppList.class, "mInstance", null);
        app.getContentResolver().update(Uri.withAppendedPath(BASE, "registerupdater"), null, null, null);

        List<String> games = new ArrayList<>();
        for (int i = 0; i < 200 && games.isEmpty(); i++) {
            try (Cursor c = app.getContentResolver().query(Uri.withAppendedPath(BASE, "managedapp/installedgame"),
                    null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    games.add(c.getString(0));
                }
            }
            Thread.sleep(25);
        }
        assertEquals(Collections.singletonList("com.tencent.tmgp.sgame"), games);

        List<String> pushed = ((ZuiModeServiceStandIn) IZuiModeService.Stub.asInterface(ServiceManager.getService("zuimode"))).getManagedAppList();
        Collections.sort(pushed);
        assertEquals("com.google.android.youtube,video,010", pushed.get(0));
        assertEquals("com.tencent.tmgp.sgame,game,L11", pushed.get(1));
    }
}
