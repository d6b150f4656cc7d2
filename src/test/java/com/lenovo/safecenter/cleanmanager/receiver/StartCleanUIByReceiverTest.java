/*
 * Checks the broadcasts that open the clean screens. Each broadcast is sent with the startup
 * permission, and the main looper is idled so the receiver runs. The activity intent it started is
 * then read back and its action, extras and flags are checked. The last broadcast also creates
 * test junk files in the cache folders the rule database names. It is sent only after the shipped
 * rules have been loaded.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartCleanUIByReceiverTest {
    /**
     * Every broadcast here is sent with this permission, so only receivers holding it receive
     * them.
     */
    private static final String PERMISSION = "com.syteza.safecenter.permission.CLEANMGR_STARTUP";

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        CleanServiceTest.stopEngine();
    }

    /**
     * Returns the next activity intent the shadow application recorded, or null when none was
     * started. A null here makes the following assertion throw.
     */
    private static Intent send(Application app, Intent broadcast) {
        app.sendBroadcast(broadcast, PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The engine's broadcasts open the clean screens by their actions and add the test junk files. */
    @Test
    public void broadcastsOpenTheCleanScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CleanService.class).create();

        // The startpackagename extra must be carried over to the opened screen unchanged.
        Intent main = send(app, new Intent("com.syteza.safecenter.cleanmanager.mainui")
                .putExtra("startpackagename", "com.syteza.filemanager"));
        assertEquals("com.syteza.safecenter.other.deskcleanactivity", main.getAction());
        assertEquals("com.syteza.filemanager", main.getStringExtra("startpackagename"));

        Intent deep = send(app, new Intent("com.syteza.safecenter.cleanmanager.deepclean"));
        assertEquals("com.syteza.safecenter.other.deepcleanactivity", deep.getAction());
        // Activities started from a non-activity context need FLAG_ACTIVITY_NEW_TASK, so the
        // deep-clean intent must carry it.
        assertTrue((deep.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent records = send(app, new Intent("com.syteza.safecenter.cleanmanager.deleted.records"));
        assertEquals("com.syteza.safecenter.cleanmanager.deleted.records", records.getAction());

        // the test broadcast puts a file in each cache folder the rules name for the listed apps
        com.syteza.safecenter.lesafedatasdk.DataInterface rules = new com.syteza.safecenter.lesafedatasdk.DataInterface();
        // Waits up to 200 × 25 ms = 5 s for the rule database to report a version. The junk paths
        // below come from its rules.
        for (int i = 0; i < 200 && rules.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
        java.io.File ext = android.os.Environment.getExternalStorageDirectory();
        // This broadcast must create the files and then open the list screen with their paths in
        // the filepath extra.
        Intent added = send(app, new Intent("com.syteza.safecenter.cleanmanager.add.junk.files"));
        assertEquals("com.syteza.safecenter.cleanmanager.deleted.listtest", added.getAction());
        java.util.List<String> files = java.util.Arrays.asList(
                new java.io.File(ext, "tencent/MicroMsg/cache/myFile.txt").getPath(),
                new java.io.File(ext, "Android/data/com.tencent.mm/cache/log/myFile.txt").getPath());
        // List equality also checks order: the MicroMsg cache file first, then the app's
        // Android/data cache log file.
        assertEquals(files, added.getStringArrayListExtra("filepath"));
        for (String f : files) {
            // Each listed path must now exist as a regular file, not merely appear in the extra.
            assertTrue(f, new java.io.File(f).isFile());
        }
    }
}
