/*
 * Schedules or cancels the single periodic FileTrackJobService job with JobScheduler, using JOB_ID
 * to find an already pending job.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class FileTrackJobHelper {

    private static final String TAG = "FileTrackJobService";

    public static void schedule(Context context) {
        Log.w(TAG, "Helpers schedule()");
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Targets FileTrackJobService in this app's own package.
        JobInfo.Builder builer = new JobInfo.Builder(FileTrackJobService.JOB_ID, new ComponentName(context.getPackageName(),
                FileTrackJobService.class.getName()));

        List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
        // A null pending list is treated as empty; any pending job with this id ends the method,
        // so an existing schedule is never replaced.
        for (int i = 0; allPendingJobs != null && i < allPendingJobs.size(); i++) {
            if ((allPendingJobs.get(i)).getId() == FileTrackJobService.JOB_ID) {
                return;
            }

        }

        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, so the job repeats weekly.
        builer.setPeriodic(604800000L);
        builer.setPersisted(true);
        // The battery-not-low constraint needs API 26, so on older releases the job has no battery
        // condition.
        if (Build.VERSION.SDK_INT >= 26){
            builer.setRequiresBatteryNotLow(true);//设置为电池不低的时候
        }
        scheduler.schedule(builer.build());
    }

    /**
     * Cancel any currently scheduled jobs with this helper's id.
     */
    public static void cancelJob(Context context) {
        Log.w(TAG, "Helpers cancelJob()");
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);

        List<JobInfo> allPendingJobs =  scheduler.getAllPendingJobs();
        // cancel runs once for each matching pending entry; a null list cancels nothing.
        for (int i = 0; allPendingJobs != null && i < allPendingJobs.size(); i++) {
            if (allPendingJobs.get(i).getId() == FileTrackJobService.JOB_ID) {
                scheduler.cancel(FileTrackJobService.JOB_ID);
            }
        }
    }

}
