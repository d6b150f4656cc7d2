/*
 * Calls the app-lock content provider by method name through the ContentResolver, as another app
 * would. Each test first puts state into the security service the app caches, then checks the
 * returned Bundle or the service's state.
 */
package com.syteza.safecenter.applock.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IZuiSecurityService;
import android.app.ULockAppInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.syteza.safecenter.applock.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Other apps ask the app-lock provider for the locked apps and to re-arm the lock. */
@RunWith(RobolectricTestRunner.class)
public class AppLockProviderTest {
    /**
     * Built from TableLockApp's authority, so the resolver routes the calls to the app-lock
     * provider.
     */
    private static final Uri URI = Uri.parse("content://" + TableLockApp.AUTHORITY);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Fetching the cached service here makes the provider and the test share one object.
        Utils.getZuiSecurityService(); // the app's cached binder, as on the device
    }

    @Test
    public void lockedAppsOfInstalledPackagesAreListed() throws Exception {
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Two apps are protected, but only com.example.mail is installed.
        Utils.getZuiSecurityService().addProtectedApp(Arrays.asList(
                new ULockAppInfo("com.example.mail", 0), new ULockAppInfo("com.example.gone", 0)));

        Bundle result = app.getContentResolver().call(URI, "getLockedApp", null, null);
        // The locked apps come back as a parcelable list under the key lockedApp.
        ArrayList<ULockAppInfo> locked = result.getParcelableArrayList("lockedApp");

        // The uninstalled com.example.gone is dropped, which leaves one of the two entries.
        assertEquals(1, locked.size());
        assertEquals("com.example.mail", locked.get(0).getPkgName());
    }

    @Test
    public void clearAppLockRearmsTheLock() throws Exception {
        IZuiSecurityService service = Utils.getZuiSecurityService();
        // Sets up the unlocked state with a recorded app, so clearAppLock has something to undo.
        service.setLocked(false);
        service.setLastUnlockedApp(new ULockAppInfo("com.example.mail", 0));

        // clearAppLock returns no Bundle.
        assertNull(app.getContentResolver().call(URI, "clearAppLock", null, null));

        // isLocked is read through the concrete service class, so the cast is needed.
        assertTrue(((android.app.ZuiSecurityServiceStandIn) service).isLocked());
        assertNull(service.getLastUnlockedApp());
    }
}
