/*
 * Runs the app-lock module inside the host MainService and drives it only by system broadcasts.
 * The test registers the provider and initializes the external interface. It then picks module 3's
 * start intent from those the application queued, builds the host service from it, and sends
 * screen off, user present and package removed. After each broadcast it checks the security
 * service's last-unlocked app or protected list.
 */
package com.syteza.safecenter.applock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IZuiSecurityService;
import android.app.ULockAppInfo;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.safecenter.services.MainService;
import com.syteza.safecenter.applock.db.AppLockProvider;
import com.syteza.safecenter.applock.external.AppLockExternalInterface;
import com.syteza.safecenter.applock.utils.ZuiSecurityServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The app-lock module in the module host: screen off disarms, user present re-arms, a removed app leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class AppLockMainServiceTest {

    @Test
    public void moduleFollowsScreenAndPackageRemoval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same service object the module reaches through the helper, so its changes are
        // visible here.
        IZuiSecurityService service = ZuiSecurityServiceHelper.getISecurityService();
        service.addProtectedApp(Collections.singletonList(new ULockAppInfo("com.example.mail", 0)));

        // On a device the manifest's providers are up before any service of the process starts.
        Robolectric.setupContentProvider(AppLockProvider.class, "com.syteza.safecenter.applock.provider");
        AppLockExternalInterface.init(app, true);
        // Skips the start intents of other modules until the one with service_id 3 appears; if
        // none is queued, getNextStartedService returns null and the loop throws.
        Intent start; // the Application's start-up starts modules of its own too
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start.getIntExtra("service_id", -1) != 3);
        // Create followed by startCommand with flags 0 and startId 1 runs the host's start
        // handling as the system would.
        Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
        // Idles so the receivers the module registers are in place before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // After screen off, the last unlocked app is set to the package name fakeapk.
        assertEquals("fakeapk", service.getLastUnlockedApp().getPkgName());

        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // User present clears the last unlocked app again.
        assertNull(service.getLastUnlockedApp());

        // EXTRA_REPLACING false marks a full removal rather than an update; user handle 0 matches
        // the user id of the protected entry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail"))
                .putExtra(Intent.EXTRA_REPLACING, false).putExtra(Intent.EXTRA_USER_HANDLE, 0));
        // Removal is handled off the main thread, so the test polls up to 100 rounds of 20 ms,
        // about 2 s.
        for (int i = 0; i < 100 && !service.getProtectedAppList().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(service.getProtectedAppList().isEmpty());
    }
}
