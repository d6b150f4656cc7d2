/*
 * Static helpers that read one row of the download table through the content resolver by task id,
 * and build the local path of a downloaded APK. Each query builds the row URI with getUriById and
 * asks for one column, or every column for queryDownloadInfo. It reads only the first row and
 * closes the cursor in a finally block. When the row is missing or no cursor comes back, the typed
 * getters return a default chosen by their caller, so a missing row looks the same as a stored
 * value equal to that default.
 */
package com.lenovo.safepay.appstore.download;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.safepay.appstore.download.Downloads.Columns;
import com.lenovo.safepay.appstore.download.Downloads.Control;
import com.lenovo.safepay.appstore.download.Downloads.NetworkType;
import com.lenovo.safepay.appstore.download.Downloads.Status;

import java.io.File;
import java.io.IOException;

class DownloadUtil {
    private static final String TAG = "DownloadUtil";

    /**
     * Reads every column of the row with this id and turns the first row into a DownloadInfo.
     * Returns null when no row matches or no cursor comes back. The finally block closes the
     * cursor even after the early return.
     */
    public static DownloadInfo queryDownloadInfo(Context context, int id) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUriById(id),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return DownloadInfo.readFromDatabase(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static int queryStatus(Context context,int id) {
        // A missing row reads as STATUS_RUNNING (1), not as an error.
        return queryInt(context, id, Columns.COLUMN_STATUS, Status.STATUS_RUNNING);
    }

    public static int queryControl(Context context,int id) {
        // Defaults to CONTROL_RUN (0) when the row is absent.
        return queryInt(context, id, Columns.COLUMN_CONTROL, Control.CONTROL_RUN);
    }

    public static int queryNetworkType(Context context,int id) {
        // A missing row reads as TYPE_WIFI (1).
        return queryInt(context, id, Columns.COLUMN_NETWORK_TYPE, NetworkType.TYPE_WIFI);
    }

    public static int queryRetryCount(Context context,int id) {
        // With no row this returns MAX_RETRY_TIMES (5), not 0.
        return queryInt(context, id, Columns.COLUMN_RETRY_COUNT, Downloads.MAX_RETRY_TIMES);
    }

    public static String queryDownloadUri(Context context,int id) {
        // Null when the row is absent; a stored NULL also comes back as null.
        return queryString(context, id, Columns.COLUMN_URI, null);
    }

    public static String queryETag(Context context,int id) {
        return queryString(context, id, Columns.COLUMN_ETAG, null);
    }
    
    public static String queryMD5(Context context,int id) {
        return queryString(context, id, Columns.COLUMN_MD5, null);
    }

    public static String queryVersionName(Context context, int id) {
        return queryString(context, id, Columns.COLUMN_APK_VERSIONNAME, null);
    }

    public static long queryCurBytes(Context context,int id) {
        // Returns 0 when the row is absent.
        return queryLong(context, id, Columns.COLUMN_CURRENT_BYTES, 0L);
    }

    static Uri getUriById(int id) {
        // Appends the id as the last path segment of the download content URI; for example, id 7
        // gives CONTENT_URI followed by /7.
        return ContentUris.withAppendedId(Downloads.CONTENT_URI, id);
    }
    
    /**
     * Shared body of the int getters. Only the requested column is projected, so index 0 is that
     * column. The default is returned only when there is no cursor or no row.
     */
    private static int queryInt(Context context,int id, String columnName, int defVal) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUriById(id),
                    new String[]{columnName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defVal;
    }

    /**
     * Same pattern as queryInt, but reads the column as a long.
     */
    private static long queryLong(Context context,int id, String columnName, long defVal) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUriById(id),
                    new String[]{columnName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defVal;
    }

    /**
     * Same pattern as queryInt for text columns; a stored NULL comes back as null rather than
     * defVal.
     */
    private static String queryString(Context context,int id, String columnName, String defVal) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUriById(id),
                    new String[]{columnName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return defVal;
    }

    /**
     * Takes only taskId from the DownloadInfo and builds the name from the MD5 stored for that
     * task. For an MD5 value m, the file is m.apk inside the .zSpace folder of the app's external
     * files directory. Returns the canonical form of the path; an IOException while resolving it
     * becomes a DownloadException with STATUS_FILE_ERROR.
     */
    public static String getFilePath(Context context,DownloadInfo download) throws DownloadException {
        File fileDir = context.getExternalFilesDir(Downloads.ZSPACE_FOLDER);
        String fileName = queryMD5(context,download.taskId) + Downloads.APK_SUFFIX;
        File file = new File(fileDir, fileName);
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            throw new DownloadException(Status.STATUS_FILE_ERROR, "getCanonicalPath failed");
        }
    }

}
