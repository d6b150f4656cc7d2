/*
 * Ties download tasks to JobScheduler jobs and deletes downloaded APK files. A task's id doubles
 * as its job id, so cancelJob, cancel and scheduleJob address the same job for one download row.
 * scheduleJob always cancels that job for a valid task, then reschedules only if the task is
 * ready.
 */
package com.lenovo.safepay.appstore.download;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.lenovo.safepay.appstore.download.Downloads.Control;
import com.lenovo.safepay.appstore.download.Downloads.Status;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.IOException;

public class DownloadHelper {

    private static final String TAG = DownloadHelper.class.getSimpleName();

    /**
     * The file name is the row's md5 column plus .apk, inside the app-specific external directory
     * .zSpace, so the cursor must sit on a row. Nothing happens unless external storage is
     * mounted; a missing file is ignored, and a failed delete or path error is only logged.
     */
    public static void deleteFile(Context context, Cursor cursor) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File cacheDir = context.getExternalFilesDir(".zSpace");
            String fileName = ProviderUtil.getString(cursor, "md5") + ".apk";

            try {
                File file = new File(cacheDir, fileName);
                file = file.getCanonicalFile();
                if (file.exists()) {
                    boolean delete = file.delete();
                    if (!delete) {
                        LogUtil.e(TAG, "delete, file.delete() failed! file: " + file.getCanonicalPath());
                    } else {
                        LogUtil.w(TAG, "delete file success, file: " + file.getCanonicalPath());
                    }
                }
            } catch (IOException e) {
                LogUtil.e(TAG, "delete(), e = " + e);
            }
        } else {
            LogUtil.w(TAG, "External Storage is not mounted.");
        }
    }

    public static void cancelJob(Context context, int jobId) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.cancel(jobId);
    }

    /**
     * Loads the task by id and defers to the DownloadInfo overload.
     */
    public static boolean scheduleJob(Context context, int jobId) {
        return scheduleJob(context, DownloadUtil.queryDownloadInfo(context, jobId));
    }

    public static boolean scheduleJob(Context context, DownloadInfo downloadInfo) {
        boolean isValid = DownloadInfo.isValid(downloadInfo);
        if (!isValid) {
            return false;
        }

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Cancelling comes before the readiness check, so a task that is no longer ready loses its
        // pending job and gets false.
        jobScheduler.cancel(downloadInfo.taskId);
        if (!DownloadInfo.isReadyToDownload(downloadInfo.status)) {
            return false;
        }
        JobInfo.Builder jobBuilder = new JobInfo.Builder(downloadInfo.taskId,
                new ComponentName(context, DownloadJobService.class));

        // A task waiting to retry gets a short delay before the job runs.
        final boolean restart = DownloadUtil.queryStatus(context, downloadInfo.taskId) == Status.STATUS_WAITING_TO_RETRY;
        // Status is re-read through DownloadUtil rather than taken from downloadInfo.status. A
        // retry job waits at least 500 ms and is forced to run by 1000 ms even if its constraints
        // are unmet.
        if (restart) {
            jobBuilder.setMinimumLatency(500L);
            jobBuilder.setOverrideDeadline(1000L);
        }

        // Every job waits for a network connection of any kind.
        jobBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        jobScheduler.schedule(jobBuilder.build());

        return true;
    }

    public static void cancel(Context context, Cursor cursor) {
        // The row's _id is cast to int because job ids are ints.
        long jobId = ProviderUtil.getLong(cursor, "_id");
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.cancel((int)jobId);
    }

    /**
     * Only checks the value: CONTROL_RUN and CONTROL_PAUSED fall through to break, and anything
     * else is logged as an error.
     */
    public static void updateControl(Context context, int jobId, int control) {
        switch (control) {
            case Control.CONTROL_RUN:
            case Control.CONTROL_PAUSED: {
                break;
            }
            default: {
                LogUtil.e(TAG, "This CONTROL operation is not supported, control = " + control);
            }
        }
    }

    /**
     * Same pattern as updateControl: the listed statuses are accepted without further action, and
     * any other value is logged as an error.
     */
    public static void updateStatus(Context context, int jobId, int status) {
        switch (status) {
            case Status.STATUS_PENDING:
            case Status.STATUS_RUNNING:
            case Status.STATUS_PAUSED_BY_APP:
            case Status.STATUS_WAITING_FOR_NETWORK:
            case Status.STATUS_HTTP_EXCEPTION:
            case Status.STATUS_INSUFFICIENT_SPACE_ERROR:
            case Status.STATUS_DOWNLOADED:
            case Status.STATUS_INSTALLING:
            case Status.STATUS_MD5_FAILED:
            case Status.STATUS_INSTALLED:
            case Status.STATUS_INSTALL_FAILED:
            case Status.STATUS_BAD_REQUEST:
            case Status.STATUS_UNKNOWN_ERROR:
            case Status.STATUS_FILE_ERROR: {
                break;
            }
            default: {
                LogUtil.e(TAG, "This STATUS is not supported, status = " + status);
            }
        }
    }

}
