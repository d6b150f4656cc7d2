/*
 * Tests the file updater against a local update server that serves files from a temporary folder.
 * setUp enables background data, points the app's xui_server_domain meta-data at the server and
 * initializes UpdaterInterface. register retries until an id comes back, and queuedUrl polls the
 * downloads table for a local file's row. The tests run UpdateManager.updateAllData and
 * DownloadService, then wait for the callback to record the delivered path.
 */
package com.syteza.safecenter.lesafedatasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.syteza.cloud.server.XuiCloudServerStandIn;
import com.syteza.safecenter.lesafedatasdk.download.DownloadService;
import com.syteza.safecenter.lesafedatasdk.download.Downloads;
import com.syteza.safecenter.lesafedatasdk.provider.FileUpdateDataProvider;
import com.syteza.safecenter.lesafedatasdk.updater.UpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The file updater: a registered file is checked daily against the update server, a newer
 * version is queued for download, downloaded, verified and handed to the registrant.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUpdaterTest {
    /**
     * Each test gets a fresh folder that is deleted afterwards; the server serves its files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private XuiCloudServerStandIn server;
    private Application app;
    /**
     * A one-element array lets the anonymous callback write the path, and the test reads it back.
     */
    private final String[] delivered = new String[1];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Forces the system property persist.backgrounddata.enable to true before the updater
        // reads it.
        ShadowSystemProperties.override("persist.backgrounddata.enable", "true");
        server = XuiCloudServerStandIn.start(folder.getRoot());
        // Edits the app's own meta-data in place, so the updater builds its URLs from the server's
        // base URL.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("xui_server_domain", server.getBaseUrl());
        UpdaterInterface.init(app);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private int register(String localFile, String key) throws InterruptedException {
        int id = -1;
        // Registration returns a negative id until the provider is ready, so it is retried up to
        // 200 times at 25 ms.
        for (int i = 0; i < 200 && id < 0; i++) {
            id = UpdaterInterface.registerFileUpdater(app, localFile, "XUI", key, "default", null, 0, false,
                    new OnFileDownloaded() {
                        @Override
                        public boolean onFileDownloaded(android.content.Context c, String path, UpdateInfo info) {
                            delivered[0] = path;
                            // Returning true reports the downloaded file as taken.
                            return true;
                        }
                    });
            Thread.sleep(25);
        }
        return id;
    }

    private String queuedUrl(String localFile) throws InterruptedException {
        // Looks for the row whose apkid is the local path and returns its uri; after about 5 s it
        // gives up and returns null.
        for (int i = 0; i < 200; i++) {
            try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, new String[]{"uri"},
                    "apkid = ?", new String[]{localFile}, null)) {
                if (c != null && c.moveToFirst()) {
                    return c.getString(0);
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void newerServerFileIsDownloadedAndHandedToTheRegistrant() throws Exception {
        byte[] body = "rules v2".getBytes(StandardCharsets.UTF_8);
        // The served file is named by the registration key, so the server offers it at
        // /files/test_rules.
        Files.write(new File(folder.getRoot(), "test_rules").toPath(), body);
        String local = new File(app.getFilesDir(), "test_rules.db").getPath();

        assertTrue(register(local, "test_rules") >= 0);
        Thread.sleep(300); // the provider loads its updaters on its own thread
        UpdateManager.updateAllData();

        assertEquals(server.getBaseUrl() + "/files/test_rules", queuedUrl(local));
        // The service is started once to process the queued download.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        for (int i = 0; i < 200 && delivered[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // The delivered file holds exactly the served bytes.
        assertArrayEquals(body, Files.readAllBytes(new File(delivered[0]).toPath()));
    }

    @Test
    public void fileNotNewerThanTheLocalVersionIsNotQueued() throws Exception {
        File served = new File(folder.getRoot(), "old_rules");
        Files.write(served.toPath(), new byte[]{1});
        String local = new File(app.getFilesDir(), "old_rules.db").getPath();
        // The local version is the served file's modification time in whole seconds (5,000 ms
        // gives 5), so the served file is not newer.
        int localVersion = (int) (served.lastModified() / 1000);
        int id = -1;
        for (int i = 0; i < 200 && id < 0; i++) {
            id = UpdaterInterface.registerFileUpdater(app, local, "XUI", "old_rules", "default", localVersion, 0,
                    false, null);
            Thread.sleep(25);
        }
        Thread.sleep(300);
        UpdateManager.updateAllData();
        // Waits 1.5 s, long enough for a check that would queue a download, before counting the
        // rows.
        Thread.sleep(1500);
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, null, "apkid = ?",
                new String[]{local}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void nextCheckOfAnAlreadyDownloadedFileReusesTheDownload() throws Exception {
        Files.write(new File(folder.getRoot(), "same_rules").toPath(), new byte[]{7});
        String local = new File(app.getFilesDir(), "same_rules.db").getPath();
        // Clearing the static receiver makes init register it again on this test's application.
        UpdaterInterface.mFileUpdateReceiver = null; // an earlier test registered it on its own app
        UpdaterInterface.init(app);
        assertTrue(register(local, "same_rules") >= 0);
        Thread.sleep(300);
        for (int round = 0; round < 2; round++) {
            // the next day's check: the finished download of the same file is handed over again
            ContentValues due = new ContentValues();
            // A last-update time of 0 makes the file due for its daily check again.
            due.put(FileUpdateDataProvider.COLUMN_LASTUPDATETIME, 0);
            app.getContentResolver().update(Uri.parse(FileUpdateDataProvider.URI + "/fileupdate"), due,
                    "filename = ?", new String[]{local});
            delivered[0] = null;
            UpdateManager.updateAllData();
            // Only the first round starts the download service, so the second delivery must come
            // from the finished download.
            if (round == 0) {
                queuedUrl(local);
                Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
            }
            for (int i = 0; i < 200 && delivered[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            assertTrue(delivered[0] != null);
        }
        try (Cursor c = app.getContentResolver().query(Downloads.CONTENT_URI, null, "apkid = ?",
                new String[]{local}, null)) {
            // One row shows the second check reused the download rather than queueing another.
            assertEquals(1, c.getCount());
        }
    }
}
