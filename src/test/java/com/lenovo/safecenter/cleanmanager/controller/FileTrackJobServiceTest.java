/*
 * Checks the weekly file-tracking job end to end under Robolectric. A media-scanner-finished
 * broadcast must leave exactly one pending job for FileTrackJobService, weekly and persisted.
 * Starting that job must end with the job marked finished. A later media-scanner-started broadcast
 * must empty the pending list. Each test starts from reset engine singletons and waits for the
 * engine to go idle afterwards, so no scan thread leaks into the next test.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTrackJobServiceTest {

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        CleanServiceTest.stopEngine();
    }

    private static void mediaScanner(Application app, String action) {
        // The intent carries the storage root as its data URI, the form a media-scanner broadcast
        // has.
        app.sendBroadcast(new Intent(action, Uri.fromFile(Environment.getExternalStorageDirectory())));
        // Broadcasts are delivered on the main looper, so idling it makes the receivers run before
        // the caller asserts on their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** After the media scanner finishes, the weekly file-track job is scheduled, and running it finishes its tally. */
    @Test
    public void mediaScanFinishedSchedulesWeeklyTrackJobThatRuns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The clean service is created before the broadcast, so its process state exists when the
        // scan-finished intent arrives.
        Robolectric.buildService(CleanService.class).create();
        mediaScanner(app, Intent.ACTION_MEDIA_SCANNER_FINISHED);

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(FileTrackJobService.JOB_ID, job.getId());
        assertEquals(FileTrackJobService.class.getName(), job.getService().getClassName());
        // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which is one week.
        assertEquals(7L * 24 * 60 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isPersisted());

        ServiceController<FileTrackJobService> controller = Robolectric.buildService(FileTrackJobService.class).create();
        // Builds the parameters directly with the job's id and an empty extras bundle; the other
        // arguments are left null or false.
        JobParameters params = new JobParameters(null, null, FileTrackJobService.JOB_ID, new PersistableBundle(),
                null, null, 0, false, false, false, null, null, null);
        // A true return means the job keeps working on another thread, so finishing is observed by
        // polling below rather than on return.
        assertTrue(controller.get().onStartJob(params));
        // Polls at most 100 times at 100 ms, about 10 s, and stops as soon as the shadow reports
        // that jobFinished was called.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).getIsJobFinished(); i++) {
            Thread.sleep(100);
        }
        assertTrue("tally finished", shadowOf(controller.get()).getIsJobFinished());

        // the next media-scanner start cancels the pending job
        mediaScanner(app, Intent.ACTION_MEDIA_SCANNER_STARTED);
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
    }
}
