/*
 * Checks that a file appearing after the first full scan is caught by the file watcher. It then
 * checks that, once the service is asked to flush watched junk, the file lands in the SystemJunk
 * table with its size. The second test stops and restarts the watcher first, then repeats the same
 * check. Both tests share scannedService to reach a scanned state and assertNewTempFileIsFlushed
 * to write the temp file and poll for it.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.lenovo.safecenter.cleanmanager.services.ICleanService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileObserverServiceTest {

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        CleanServiceTest.stopEngine();
    }

    /** Junk written after the full scan is picked up by the watcher and flushed into the scan results. */
    @Test
    public void newJunkIsWatchedAndFlushed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        ServiceController<CleanService> controller = scannedService(app, ext);

        // a temp file appears in a folder the watcher follows
        assertNewTempFileIsFlushed(app, ext, controller);
    }

    /** A rescan restarts the watcher (stop, then start again); junk written after that is still watched. */
    @Test
    public void newJunkIsWatchedAfterTheWatcherRestarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        ServiceController<CleanService> controller = scannedService(app, ext);
        // Stops and recreates the watcher in the same order a rescan does, passing no extra
        // argument.
        FileObserverService.getInstance().onDestroy();
        FileObserverService.getInstance().onCreate(app, null);
        // Joins every thread named FileObserverService, so the restarted watcher's start-up is
        // done before the new file is written. Otherwise the write could happen before watching
        // begins.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("FileObserverService")) {
                t.join();
            }
        }

        assertNewTempFileIsFlushed(app, ext, controller);
    }

    /** Starts the clean service on one old log file and waits for its full scan to list it. */
    private static ServiceController<CleanService> scannedService(Application app, File ext) throws Exception {
        // A 1000-byte file in a log folder gives the full scan exactly one junk folder to record.
        CleanServiceTest.write(new File(ext, "someapp/log"), "old.txt", 1000);
        ServiceController<CleanService> controller = Robolectric.buildService(CleanService.class).create();
        // Waits up to 30 s for one SystemJunk row, which marks the first full scan as done.
        assertEquals(1, CleanServiceTest.waitForSystemJunk(app, 1).size());
        return controller;
    }

    private static void assertNewTempFileIsFlushed(Application app, File ext,
            ServiceController<CleanService> controller) throws Exception {
        CleanServiceTest.write(new File(ext, "someapp"), "download.tmp", 5000);
        // Binding in-process yields the service's binder, and asInterface turns it into the
        // callable interface.
        ICleanService service = ICleanService.Stub.asInterface(controller.get().onBind(new Intent()));
        File tmp = new File(ext, "someapp/download.tmp");
        // Each pass sleeps 100 ms and asks the service to flush watched junk, for at most 100
        // passes. The loop ends once the temp file's path is a key of the table.
        for (int i = 0; i < 100 && !CleanServiceTest.systemJunk(app).containsKey(tmp.getPath()); i++) {
            Thread.sleep(100);
            service.insertWatchRubbishIntoDataBase();
        }
        // The file was written with 5000 bytes, so its row must hold 5000. A path never flushed
        // gives null and fails here.
        assertEquals(Long.valueOf(5000), CleanServiceTest.systemJunk(app).get(tmp.getPath()));
    }
}
