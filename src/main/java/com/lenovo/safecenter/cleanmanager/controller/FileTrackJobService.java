/*
 * JobService that runs each started job on its own FileTrackThread and tracks those threads by job
 * id. onStartJob registers and starts a thread, onStopJob removes it and asks it to shut down, and
 * jobFinishedInternal unregisters the calling thread before reporting completion to the scheduler.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;
import android.util.SparseArray;

public class FileTrackJobService extends JobService {

    protected static final String TAG = "FileTrackJobService";
    public static final int JOB_ID = 9001;
    /**
     * One minute in milliseconds: 1 × 60 × 1000 = 60000.
     */
    public static final Long JOB_OVERDIDE_DEADLINE = 1 * 60 * 1000l;

    /**
     * Maps job id to its running thread; every access synchronizes on this map, since job threads
     * and the main thread both touch it.
     */
    private SparseArray<FileTrackThread> activeThreads = new SparseArray<FileTrackThread>();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.w(TAG, "fileTrackJobService onCreate()");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "fileTrackJobService destroyed.");
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.w(TAG, "fileTrackJobService onStartJob()");
        int id = params.getJobId();
        FileTrackThread task;
        synchronized (activeThreads) {
            task = new FileTrackThread(FileTrackJobService.this, this, params);
            // A newer thread replaces any entry already stored under the same id.
            activeThreads.put(id, task);
        }
        task.start();
        // return false when task is done sync.
        // return true when task is done async.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.w(TAG, "EllisonsJobService stopped & wait to restart params:" +params);
        int id = params.getJobId();
        FileTrackThread task;
        synchronized (activeThreads) {
            task = activeThreads.get(id);
            // Removed under the lock, but shutdown is requested outside it, so the lock is never
            // held while the thread is signalled.
            activeThreads.remove(id);
        }
        if (task != null) {
            task.requestShutdown();
        }
        // return true for reschedule
        return true;
    }

    /**
     * Called from a FileTrackThread when its work is done; needsReschedule is passed straight to
     * jobFinished.
     */
    public void jobFinishedInternal(JobParameters params, boolean needsReschedule) {
        synchronized (activeThreads) {
            int id = params.getJobId();
            // Compares by identity, so an older thread finishing late cannot remove a newer thread
            // registered under the same id; jobFinished is still called either way.
            if (activeThreads.get(id) == Thread.currentThread()) {
                activeThreads.remove(id);
            }
        }
        jobFinished(params, needsReschedule);
    }
}
