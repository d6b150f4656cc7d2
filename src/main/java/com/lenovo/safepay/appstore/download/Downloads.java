/*
 * Defines the download table and holds the insert, update and delete logic a content provider runs
 * on it, plus the column, control, status and network-type constants. Insert and update filter the
 * caller's values down to known columns. They pick a starting status from how many downloads
 * already count as ready, then call DownloadHelper to schedule, cancel or report the job. Status
 * follows control: turning a row on asks getDefRunningStatus whether one of the
 * MAX_DOWNLOAD_THREAD slots is free, and turning it off forces STATUS_PAUSED_BY_APP. Each
 * successful insert notifies observers of the new row's URI.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenderen.utils.log.LogUtil;

public class Downloads {
    /**
     * When true, insert and update log the incoming and filtered values at info level.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = Downloads.class.getSimpleName();
    public static final String APK_SUFFIX = ".apk";
    public static final String ZSPACE_FOLDER = ".zSpace";
    /**
     * Once this many rows count as ready, new or resumed rows start as PENDING instead of RUNNING.
     */
    public static final int MAX_DOWNLOAD_THREAD = 3;
    static final int INVALID_SIZE = -1;
    static final int MAX_REDIRECTS = 5;
    /**
     * Also the value DownloadUtil.queryRetryCount returns for a missing row.
     */
    static final int MAX_RETRY_TIMES = 5;

    public static final String TABLE_DOWNLOAD = "download";

    public static final String CONTENT_URI_STRING = "content://com.syteza.providers.appstore/download";
    /**
     * Base URI; row URIs add the row id as the last segment.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_STRING);

    /**
     * Drops any existing download table before creating it, so every stored row is lost on each
     * call. SQL errors are logged and rethrown to the caller.
     */
    public static void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
            db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + "("
                    + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + Columns.COLUMN_URI + " TEXT, "
                    + Columns.COLUMN_CONTROL + " INTEGER, "
                    + Columns.COLUMN_STATUS + " INTEGER, "
                    + Columns.COLUMN_TOTAL_BYTES + " INTEGER, "
                    + Columns.COLUMN_CURRENT_BYTES + " INTEGER, "
                    + Columns.COLUMN_APK_PKGNAME + " TEXT, "
                    + Columns.COLUMN_APP_NAME + " TEXT, "
                    + Columns.COLUMN_APK_VERSIONCODE + " INTEGER, "
                    + Columns.COLUMN_APK_VERSIONNAME + " TEXT, "
                    + Columns.COLUMN_MD5 + " TEXT, "
                    + Columns.COLUMN_ICON_URI + " TEXT, "
                    + Columns.COLUMN_SHORT_DESC + " TEXT, "
                    + Columns.COLUMN_UPDATE_DESC + " TEXT, "
                    + Columns.COLUMN_NETWORK_TYPE + " INTEGER, "
                    + Columns.COLUMN_RETRY_COUNT + " INTEGER, "
                    + Columns.COLUMN_ETAG + " TEXT"
                    + ");");
        } catch(SQLiteException ex) {
            LogUtil.e(TAG, "couldn't create table in [" + TABLE_DOWNLOAD + "] database.");
            throw ex;
        }
    }

    /**
     * Copies only known columns from values into a fresh ContentValues and fills in defaults.
     * Returns the new row's URI, or null when total_bytes is absent or the insert fails.
     */
    public static Uri insert(Context context, SQLiteDatabase db, Uri uri,
                             ContentValues values) {
        if (DEBUG) {
            LogUtil.i(TAG, "insert, insertDownload, uri = " + uri + ", values = " + values);
        }

        ContentValues contentValues = new ContentValues();
        ProviderUtil.copyString(Columns.COLUMN_URI, values, contentValues);
        // Control defaults to CONTROL_RUN, so a caller that omits it gets a running job.
        ProviderUtil.copyIntegerWithDefault(Columns.COLUMN_CONTROL, values, contentValues, Control.CONTROL_RUN);

        boolean startJob;
        Integer control = values.getAsInteger(Columns.COLUMN_CONTROL);
        // Only an explicit control other than CONTROL_RUN stops the job from being scheduled; a
        // missing control counts as run.
        if (control != null && control != Control.CONTROL_RUN) {
            startJob = false;
        }else {
            startJob = true;
        }

        // The default status is worked out before this row exists, so only other rows are counted:
        // with 2 ready rows it starts RUNNING, with 3 it starts PENDING. A status sent by the
        // caller wins over this default.
        ProviderUtil.copyIntegerWithDefault(Columns.COLUMN_STATUS, values, contentValues
                ,getDefRunningStatus(db));

        // total_bytes is the one required column; without it nothing is written and null is
        // returned.
        Integer totalBytes = values.getAsInteger(Columns.COLUMN_TOTAL_BYTES);
        if (totalBytes != null) {
            ProviderUtil.copyInteger(Columns.COLUMN_TOTAL_BYTES, values, contentValues);
        } else {
            LogUtil.e(TAG, "insertDownload, COLUMN_TOTAL_BYTES must be set!");
            return null;
        }
        ProviderUtil.copyIntegerWithDefault(Columns.COLUMN_CURRENT_BYTES, values, contentValues, 0);
        ProviderUtil.copyString(Columns.COLUMN_APK_PKGNAME, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_APP_NAME, values, contentValues);
        ProviderUtil.copyInteger(Columns.COLUMN_APK_VERSIONCODE, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_APK_VERSIONNAME, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_MD5, values, contentValues);
        ProviderUtil.copyStringWithDefault(Columns.COLUMN_ICON_URI, values, contentValues, "");
        ProviderUtil.copyStringWithDefault(Columns.COLUMN_SHORT_DESC, values, contentValues, "");
        ProviderUtil.copyStringWithDefault(Columns.COLUMN_UPDATE_DESC, values, contentValues, "");
        ProviderUtil.copyIntegerWithDefault(Columns.COLUMN_NETWORK_TYPE, values, contentValues,
                NetworkType.TYPE_WIFI);
        ProviderUtil.copyIntegerWithDefault(Columns.COLUMN_RETRY_COUNT, values, contentValues, 0);
        ProviderUtil.copyString(Columns.COLUMN_ETAG, values, contentValues);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing.
        long rowId = db.insert(TABLE_DOWNLOAD, null, contentValues);
        if (rowId == -1) {
            LogUtil.e(TAG, "couldn't insert into downloads database, uri = " + uri);
            return null;
        }

        // The job is scheduled only after the row id exists; the id is narrowed to int for
        // DownloadHelper.
        if (startJob) {
            DownloadHelper.scheduleJob(context, (int)rowId);
        }

        Uri contentUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // Tells observers of the row URI that the row was added.
        context.getContentResolver().notifyChange(contentUri, null);
        return contentUri;
    }

    /**
     * Reads the status of every row and counts those that DownloadInfo.isReadyToDownload accepts.
     * Returns STATUS_RUNNING while that count is below MAX_DOWNLOAD_THREAD (3), otherwise
     * STATUS_PENDING. The try-with-resources closes the cursor.
     */
    private static Integer getDefRunningStatus(SQLiteDatabase db) {
        Integer status;
        int runningCount = 0;
        try (Cursor cursorRunning = db.query(TABLE_DOWNLOAD,
                new String[]{Downloads.Columns.COLUMN_STATUS},
                null, null, null, null, null)) {
            while (cursorRunning.moveToNext()) {
                int dbStatus = cursorRunning.getInt(0);
                if (DownloadInfo.isReadyToDownload(dbStatus)) {
                    runningCount++;
                }
            }
        }
        if (runningCount < Downloads.MAX_DOWNLOAD_THREAD) {
            status = Status.STATUS_RUNNING;
        } else {
            status = Status.STATUS_PENDING;
        }
        return status;
    }

    /**
     * Visits each matching row first, so DownloadHelper can cancel its job and delete its file
     * using the cursor's values, then deletes the same rows. The order matters because the rows
     * must still exist when they are read. Returns the number of rows deleted.
     */
    public static int delete(Context context, SQLiteDatabase db, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_DOWNLOAD, null, selection, selectionArgs, null,
                    null, null);
            while (cursor.moveToNext()) {
                DownloadHelper.cancel(context, cursor);
                DownloadHelper.deleteFile(context,cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return db.delete(TABLE_DOWNLOAD, selection, selectionArgs);
    }

    /**
     * Applies a change to the row named by uri. current_bytes, network_type, retry_count and etag
     * are copied as given; control and status are written only when they differ from the stored
     * values. Returns the number of rows written, or 0 when the row is missing, nothing changed,
     * or an exception was caught and logged.
     */
    public static int update(Context context, SQLiteDatabase db,
                             ContentValues values, String selection, String[] selectionArgs
            , AppStoreProvider provider, Uri uri) {
        ContentValues contentValues = new ContentValues();
        ProviderUtil.copyInteger(Columns.COLUMN_CURRENT_BYTES, values, contentValues);
        ProviderUtil.copyInteger(Columns.COLUMN_NETWORK_TYPE, values, contentValues);
        ProviderUtil.copyInteger(Columns.COLUMN_RETRY_COUNT, values, contentValues);
        ProviderUtil.copyString(Columns.COLUMN_ETAG, values, contentValues);
        Cursor cursor = null;
        try {
            int result = 0;
            Integer newControl = values.getAsInteger(Columns.COLUMN_CONTROL);
            Integer newStatus =  values.getAsInteger(Columns.COLUMN_STATUS);
            // Reads the stored row through the provider so the old control and status can be
            // compared with the new ones.
            cursor = provider.query(uri, null, null, null, null );
            if(cursor != null && cursor.moveToFirst()){
                int oldControl = ProviderUtil.getInt(cursor, Columns.COLUMN_CONTROL);
                int oldStatus = ProviderUtil.getInt(cursor, Columns.COLUMN_STATUS);

                boolean controlChanged = false;
                // A control change overrides any status the caller sent: CONTROL_RUN asks
                // getDefRunningStatus for RUNNING or PENDING, and any other value forces
                // STATUS_PAUSED_BY_APP. For example, a paused row (control 1, status 2) set to
                // control 0 while 3 rows count as ready gets status PENDING.
                if (newControl != null && newControl != oldControl) {
                    ProviderUtil.copyInteger(Columns.COLUMN_CONTROL, values, contentValues);
                    if (newControl == Control.CONTROL_RUN) {
                        newStatus = getDefRunningStatus(db);
                    } else {
                        newStatus = Status.STATUS_PAUSED_BY_APP;
                    }
                    controlChanged = true;
                }

                boolean statusChanged = false;
                // Status is written only if it differs from the stored one, so resending the
                // current status changes nothing.
                if (newStatus != null && newStatus != oldStatus) {
                    contentValues.put(Columns.COLUMN_STATUS, newStatus);
                    statusChanged = true;
                }

                if (DEBUG) {
                    LogUtil.i(TAG, "update(), values: " + values.toString()
                            + ", contentValues: " + contentValues.toString());
                }
                // Nothing to write: log it and fall through with result 0.
                if (contentValues.size() == 0) {
                    if (DEBUG) {
                        LogUtil.i(TAG, "update(), newStatus = " + (newStatus == null ? "null" : newStatus) + ", oldStatus = " + oldStatus);
                    }
                    LogUtil.w(TAG, "These request should not be changed, values = " + values.toString());
                } else {
                    result = db.update(TABLE_DOWNLOAD, contentValues, selection,
                            selectionArgs);
                    if (result > 0) {
                        // The job id is the row id taken from the last segment of uri.
                        int id = (int) ContentUris.parseId(uri);
                        // isStart means control is RUN and status just changed to RUNNING; isStop
                        // means control is PAUSED and status just changed to PAUSED_BY_APP. Both
                        // read newControl from values, so they also fire when control was resent
                        // unchanged but status moved.
                        boolean isStart = newControl != null && newControl == Control.CONTROL_RUN
                                && statusChanged && newStatus != null && newStatus == Status.STATUS_RUNNING;
                        boolean isStop =  newControl != null && newControl == Control.CONTROL_PAUSED
                                && statusChanged && newStatus != null && newStatus == Status.STATUS_PAUSED_BY_APP;
                        // A stop cancels the job; any other control change, or a start, schedules
                        // it, so a row resumed into PENDING is still scheduled. DownloadHelper is
                        // told the new control only when it actually changed.
                        if (controlChanged || isStart || isStop) {
                            if (isStop) {
                                DownloadHelper.cancelJob(context, id);
                            } else {
                                DownloadHelper.scheduleJob(context, id);
                            }
                            if (controlChanged) {
                                DownloadHelper.updateControl(context, id, newControl);
                            }
                        }
                        // Status listeners are told whenever status was written, whether the
                        // caller sent it or the control change produced it.
                        if (statusChanged) {
                            DownloadHelper.updateStatus(context, id, newStatus);
                        }
                    }
                }
                return result;
            }
            // The provider found no row for uri, so nothing is updated.
            LogUtil.w(TAG, "update failed, cursor = " + cursor + ", uri = " + uri);
            return 0;
        }catch (Exception e){
            LogUtil.e(TAG, "update, ex = " + e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Column names of the download table; _ID comes from BaseColumns.
     */
    public static final class Columns implements BaseColumns {
        public static final String COLUMN_URI = "uri";
        public static final String COLUMN_CONTROL = "control";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_TOTAL_BYTES = "total_bytes";
        public static final String COLUMN_CURRENT_BYTES = "current_bytes";
        public static final String COLUMN_APK_PKGNAME = "apk_pkgname";
        public static final String COLUMN_APP_NAME = "app_name";
        public static final String COLUMN_APK_VERSIONCODE = "apk_versioncode";
        public static final String COLUMN_APK_VERSIONNAME = "apk_versionname";
        public static final String COLUMN_MD5 = "md5";
        public static final String COLUMN_ICON_URI = "icon_uri";
        public static final String COLUMN_SHORT_DESC = "short_desc";
        public static final String COLUMN_UPDATE_DESC = "update_desc";
        public static final String COLUMN_NETWORK_TYPE = "network_type";
        public static final String COLUMN_RETRY_COUNT = "retry_count";
        public static final String COLUMN_ETAG = "etag";
    }

    /** Whether the download should run or is paused. */
    public static final class Control {
        public static final int CONTROL_RUN = 0;
        public static final int CONTROL_PAUSED = 1;
    }

    /**
     * Values of the status column: getDefRunningStatus chooses between PENDING and RUNNING, update
     * writes PAUSED_BY_APP on pause, and DownloadUtil.getFilePath throws with FILE_ERROR.
     */
    public static final class Status {
        /**
         * This download hasn't started yet
         */
        public static final int STATUS_PENDING = 0;

        /**
         * This download has started
         */
        public static final int STATUS_RUNNING = 1;

        /**
         * This download has been paused by the owning app.
         */
        public static final int STATUS_PAUSED_BY_APP = 2;

        /**
         * This download is waiting for network connectivity to proceed.
         */
        public static final int STATUS_WAITING_FOR_NETWORK = 3;

        /**
         * This download is waiting for a Wi-Fi connection to proceed.
         */
        public static final int STATUS_WAITING_FOR_WIFI = 4;

        /**
         * This download failed with an HTTP exception.
         */
        public static final int STATUS_HTTP_EXCEPTION = 5;

        /**
         * This download encountered an error and is waiting before retrying.
         */
        public static final int STATUS_WAITING_TO_RETRY = 6;

        /**
         * This download failed because there is not enough storage space.
         */
        public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 7;

        /**
         * This download has completed.
         */
        public static final int STATUS_DOWNLOADED = 8;

        /**
         * This download is in installing.
         */
        public static final int STATUS_INSTALLING = 9;

        /**
         * This download is MD5 check failed.
         */
        public static final int STATUS_MD5_FAILED = 10;

        /**
         * This download has been installed.
         */
        public static final int STATUS_INSTALLED = 11;

        /**
         * This download install failed
         */
        public static final int STATUS_INSTALL_FAILED = 12;

        /**
         * This download couldn't be completed because of a bad request.
         */
        public static final int STATUS_BAD_REQUEST = 13;

        /**
         * This download couldn't be completed. This is the code used for all
         * unidentified errors.
         */
        public static final int STATUS_UNKNOWN_ERROR = 14;

        /**
         * This download couldn't be completed because of an error at the
         * filesystem level.
         */
        public static final int STATUS_FILE_ERROR = 15;

    }

    /** The network type that could make the download run. */
    public static final class NetworkType {
        /**
         * WiFi network type.
         */
        public static final int TYPE_WIFI = 1;

        /**
         * Mobile data network type.
         */
        public static final int TYPE_MOBILE = 1 << 1;

        /**
         * VPN network type. Each type is its own bit, so TYPE_ALL is 1 | 2 | 4 = 7.
         */
        public static final int TYPE_VPN = 1 << 2;

        /**
         * All networks.
         */
        public static final int TYPE_ALL = TYPE_WIFI | TYPE_MOBILE | TYPE_VPN;
    }
}
