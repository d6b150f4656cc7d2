/*
 * Runs the download pipeline against a local file server rooted in a temporary folder. A download
 * is queued through Downloads.startDownload, the matching service start is found, and
 * DownloadService is created and started by hand. The test then polls the provider row until its
 * status is final and looks for the completion broadcast, which the service sends from its own
 * thread after recording the status. One case serves an existing file and checks the saved bytes;
 * the other asks for an absent file and expects the HTTP 404 status to be carried through.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;

import com.syteza.cloud.server.XuiCloudServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in setUp and closed in tearDown, so each test gets its own server and folder.
     */
    private XuiCloudServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The server serves files from the temporary folder, so a test writes its file there
        // before queueing it.
        server = XuiCloudServerStandIn.start(folder.getRoot());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private int queue(String name) {
        // The URL is the server base plus "/files/" plus the name; "com.example.Done" is the class
        // name the completion broadcast is expected to target.
        int id = Downloads.startDownload(app, "/data/rules/" + name, server.getBaseUrl() + "/files/" + name,
                "/data/rules/" + name, null, false, 0, app.getPackageName(), "com.example.Done", "extras");
        // Skips started-service intents that have no component or name another class, until the
        // DownloadService start appears; if none ever does, getNextStartedService returns null and
        // started.getComponent() throws.
        Intent started; // the Application's start-up starts its own services too, some by action
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started.getComponent() == null
                || !DownloadService.class.getName().equals(started.getComponent().getClassName()));
        // The service is built and given a start command with start id 1 here, so the queued
        // download is actually run.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        return id;
    }

    private int awaitStatus(int id) throws InterruptedException {
        // Up to 200 polls at 50 ms, about ten seconds, each reading only the status column of the
        // row for this id.
        for (int i = 0; i < 200; i++) {
            try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Downloads.CONTENT_URI, id),
                    new String[]{"status"}, null, null, null)) {
                c.moveToFirst();
                // Returns the first status that Downloads counts as completed, success or error
                // alike, so a failure is reported by its value rather than by a timeout.
                if (Downloads.isStatusCompleted(c.getInt(0))) {
                    return c.getInt(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("download " + id + " did not finish");
    }

    /** The service records the status before it announces it, on its own thread. */
    private Intent completedBroadcast() throws InterruptedException {
        // Rescans every broadcast sent so far on each pass, since the announcement may come after
        // the status row has already changed.
        for (int n = 0; n < 200; n++) {
            for (Intent i : shadowOf(app).getBroadcastIntents()) {
                if (Downloads.ACTION_DOWNLOAD_COMPLETED.equals(i.getAction())) {
                    return i;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no completion broadcast");
    }

    @Test
    public void queuedDownloadIsFetchedSavedAndAnnounced() throws Exception {
        byte[] body = "rule file v2".getBytes(StandardCharsets.UTF_8);
        // The file name must match what queue appends to the URL.
        Files.write(new File(folder.getRoot(), "rules.db").toPath(), body);

        int id = queue("rules.db");
        assertEquals(Downloads.STATUS_SUCCESS, awaitStatus(id));

        Intent done = completedBroadcast();
        assertEquals("com.example.Done", done.getComponent().getClassName());
        // The completion broadcast carries 200 in its int "status" extra for this download.
        assertEquals(200, done.getIntExtra("status", 0));
        // "notificationapkid" echoes the first argument of startDownload, and
        // "notificationsavepath" names the file written, whose bytes must equal the served body.
        assertEquals("/data/rules/rules.db", done.getStringExtra("notificationapkid"));
        assertArrayEquals(body, Files.readAllBytes(new File(done.getStringExtra("notificationsavepath")).toPath()));
    }

    @Test
    public void missingFileEndsWithHttpErrorStatus() throws Exception {
        // No file of this name is written to the folder, so the server answers with a not-found
        // status.
        int id = queue("absent.db");
        assertEquals(404, awaitStatus(id));
        assertEquals(404, completedBroadcast().getIntExtra("status", 0));
        // 404 counts as a completed status, since awaitStatus returned it, and as an error status.
        assertTrue(Downloads.isStatusError(404));
    }
}
