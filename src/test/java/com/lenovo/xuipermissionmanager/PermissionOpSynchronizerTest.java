/*
 * Checks PermissionOpSynchronizer's package receiver. After the receiver is registered, a
 * PACKAGE_ADDED broadcast for an installed app must set the Global setting "package_added" to 1
 * and set AppInfoData.needFresh to true.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The package-change receiver the Application registers marks the app list for reloading. */
@RunWith(RobolectricTestRunner.class)
public class PermissionOpSynchronizerTest {

    @Test
    public void anInstalledPackageMarksTheAppListForReloading() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        PermissionOpSynchronizer.registReceiver(app);
        // Cleared first, so a true value afterwards can only come from the receiver.
        AppInfoData.needFresh = false;
        PermissionTestHost.installApp(app, "com.example.fresh", 10500, "android.permission.CAMERA");

        // The EXTRA_UID matches the uid the app was installed with.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh"))
                .putExtra(Intent.EXTRA_UID, 10500));
        // Runs the receiver, which is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "package_added", 0));
        assertTrue(AppInfoData.needFresh);
    }
}
