/*
 * Writes a small file under Download in external storage, asks PackageManagerUtil to install it
 * and inspects the activity it started. That should be a VIEW intent with the APK MIME type and a
 * content URI at the util's FileProvider authority. It should also grant read permission and carry
 * the given request code. A path that does not exist makes the call return false.
 */
package com.zenderen.utils.PackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Deep clean offers to install an APK it found: the file goes to the system installer through the app's FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class PackageManagerUtilTest {

    @Test
    public void foundApkIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/game.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // PK 3 4 is the ZIP local-header signature that an APK file starts with.
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        PackageManagerUtil util = PackageManagerUtil.getInstance(activity);

        assertTrue(util.installAppByPacakgeInstaller(activity, 200, apk.getPath()));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals(PackageManagerUtil.FILE_PROVIDER_AU, intent.getData().getAuthority());
        // Only the suffix is checked: the file's relative path survives in the content URI, while
        // the prefix depends on how the provider maps external storage.
        assertTrue(intent.getData().getPath().endsWith("/Download/game.apk"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Same request code and activity, but a missing file: the call reports false.
        assertFalse(util.installAppByPacakgeInstaller(activity, 200, apk.getPath() + ".gone"));
    }
}
