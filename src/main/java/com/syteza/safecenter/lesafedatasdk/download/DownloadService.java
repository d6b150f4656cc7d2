/*
 * Each start command runs updateFromProvider on a new thread. It scans the download rows in _id
 * order under the mRunning lock and starts a worker thread for each row that is not running, not
 * completed, ready by DownloadInfo and allowed on the current network, with at most
 * MAX_RUNNING_QUEUE in flight. A worker marks its row running, streams the HTTP body into a file,
 * writes the final status, failure count and byte counts back, and sends the completion intent. It
 * then leaves mRunning and rescans, so a freed slot is refilled. The service stops itself when a
 * scan leaves nothing running.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Performs the downloads queued in the download provider (DownloadTable): each row that
 * DownloadInfo finds ready to start on the current network is fetched over HTTP into the save
 * path (external files or cache, after its destination), its status and byte counts are written
 * back, and on completion the row's notification class gets
 * com.syteza.safecenter.action.zenderen_DOWNLOAD_COMPLETED. Started by the provider on every
 * insert or control change and by UpdateReceiver when a network connects.
 */
public class DownloadService extends Service {
    private static final String TAG = "ZendeRen_DownloadService";
    /** Downloads that may run at once. */
    public static final int MAX_RUNNING_QUEUE = 2;
    /**
     * From the fifth recorded failure on, a row becomes STATUS_HTTP_DATA_ERROR instead of being
     * paused for another try.
     */
    private static final int MAX_RETRIES = 5;
    /**
     * Applied to both connect and read, so a stalled server raises an IOException, which counts as
     * a failure.
     */
    private static final int TIMEOUT_MS = 20000;

    /**
     * Ids of rows that have a worker thread. It is shared between the scanning threads and the
     * workers and guarded by its own monitor, and its size is the number of running downloads.
     */
    private final Set<Integer> mRunning = new HashSet<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The scan queries the provider and may block, so it runs off the main thread;
        // START_NOT_STICKY keeps the system from restarting a killed service by itself.
        new Thread(this::updateFromProvider, "DownloadService").start();
        return START_NOT_STICKY;
    }

    private void updateFromProvider() {
        boolean idle;
        // The lock is held for the whole scan, so two scans at once (a new start command and a
        // finishing worker) can't both start the same row or go past the limit.
        synchronized (mRunning) {
            int[] net = networkType();
            long now = System.currentTimeMillis();
            try (Cursor c = getContentResolver().query(Downloads.CONTENT_URI, null, null, null, "_id")) {
                while (c != null && c.moveToNext()) {
                    DownloadInfo info = readInfo(c);
                    if (mRunning.contains(info.mId) || Downloads.isStatusCompleted(info.mStatus)) {
                        continue;
                    }
                    // isReadyToStart is given the running count and the current time; the size
                    // check then caps concurrency. For example, with two running, a third ready
                    // row waits until a worker finishes and rescans.
                    if (info.isReadyToStart(mRunning.size(), now) && mRunning.size() < MAX_RUNNING_QUEUE
                            && info.canUseNetwork(net[0], net[1] == 1)) {
                        // Added before the thread starts, so a scan waiting on the lock sees the
                        // row as running.
                        mRunning.add(info.mId);
                        info.mHasActiveThread = true;
                        new Thread(() -> download(info), "Download-" + info.mId).start();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "query downloads failed: " + e);
            }
            // Read inside the lock, so the service is stopped only when no worker is downloading.
            idle = mRunning.isEmpty();
        }
        if (idle) {
            stopSelf();
        }
    }

    /** [0] 0 = no network, 1 = Wi-Fi, 2 = other; [1] 1 when roaming. */
    private int[] networkType() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a disconnected network both count as no network, type
        // 0.
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            return new int[]{0, 0};
        }
        return new int[]{ni.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2, ni.isRoaming() ? 1 : 0};
    }

    /**
     * For these column readers, an absent column gives null for text, and an absent or SQL NULL
     * numeric value gives 0.
     */
    private static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? null : c.getString(i);
    }

    private static int num(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    private static long lng(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? 0 : c.getLong(i);
    }

    private DownloadInfo readInfo(Cursor c) {
        // Arguments follow the order of the DownloadInfo constructor; the two literal zeros fill
        // parameters that no column supplies here.
        return new DownloadInfo(num(c, Downloads._ID), str(c, Downloads.COLUMN_URI),
                num(c, Downloads.COLUMN_NO_INTEGRITY) == 1, str(c, Downloads.COLUMN_FILE_NAME_HINT),
                str(c, Downloads.COLUMN_SAVEPATH), str(c, Downloads.COLUMN_MIME_TYPE),
                num(c, Downloads.COLUMN_DESTINATION), num(c, Downloads.COLUMN_VISIBILITY),
                num(c, Downloads.COLUMN_CONTROL), num(c, Downloads.COLUMN_STATUS), num(c, "numfailed"), 0, 0,
                lng(c, Downloads.COLUMN_LAST_MODIFICATION), str(c, Downloads.COLUMN_NOTIFICATION_PACKAGE),
                str(c, Downloads.COLUMN_NOTIFICATION_CLASS), str(c, Downloads.COLUMN_NOTIFICATION_EXTRAS),
                str(c, Downloads.COLUMN_COOKIE_DATA), str(c, Downloads.COLUMN_USER_AGENT),
                str(c, Downloads.COLUMN_REFERER), num(c, Downloads.COLUMN_TOTAL_BYTES),
                num(c, Downloads.COLUMN_CURRENT_BYTES), str(c, "etag"), num(c, "scanned") == 1,
                str(c, Downloads.COLUMN_APKID), num(c, Downloads.COLUMN_WIFIONLY),
                lng(c, Downloads.COLUMN_START_TIME));
    }

    private File saveFile(DownloadInfo info) {
        // An external destination uses the app's external download folder when it is available,
        // and otherwise falls back to the download folder in the cache; mkdirs creates either when
        // needed.
        File dir = info.mDestination == Downloads.DESTINATION_EXTERNAL && getExternalFilesDir("download") != null
                ? getExternalFilesDir("download") : new File(getCacheDir(), "download");
        dir.mkdirs();
        // Directory parts of the hint are dropped. With no usable name the file is download_<id>,
        // e.g. download_7, and an existing file of the same name is overwritten.
        String name = info.mHint == null ? null : new File(info.mHint).getName();
        return new File(dir, name == null || name.isEmpty() ? "download_" + info.mId : name);
    }

    private void download(DownloadInfo info) {
        Uri rowUri = ContentUris.withAppendedId(Downloads.CONTENT_URI, info.mId);
        File target = saveFile(info);
        // The path is written to the row together with the running status before any bytes arrive,
        // so the row records where the file goes.
        info.mFileName = target.getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put(Downloads.COLUMN_STATUS, Downloads.STATUS_RUNNING);
        values.put(Downloads.COLUMN_SAVEPATH, info.mFileName);
        getContentResolver().update(rowUri, values, null, null);

        int status;
        // Starts from the row's stored count, so failures add up across runs.
        int numFailed = info.mNumFailed;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.mUri).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (info.mUserAgent != null) {
                conn.setRequestProperty("User-Agent", info.mUserAgent);
            }
            if (info.mCookies != null) {
                conn.setRequestProperty("Cookie", info.mCookies);
            }
            if (info.mReferer != null) {
                conn.setRequestProperty("Referer", info.mReferer);
            }
            int code = conn.getResponseCode();
            // Only 200 streams a body; any other code, such as 404, ends the download without
            // data.
            if (code == HttpURLConnection.HTTP_OK) {
                long total = conn.getContentLengthLong();
                long current = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                    }
                }
                // The casts keep ints, so a length above Integer.MAX_VALUE wraps. When the server
                // sends no length (-1), the total is the bytes read: 5000 bytes read gives 5000
                // for both counts.
                info.mCurrentBytes = (int) current;
                info.mTotalBytes = (int) (total >= 0 ? total : current);
                status = Downloads.STATUS_SUCCESS;
            } else {
                // Codes that Downloads counts as errors become the status itself, e.g. 404; any
                // other code becomes STATUS_UNHANDLED_HTTP_CODE.
                status = Downloads.isStatusError(code) ? code : Downloads.STATUS_UNHANDLED_HTTP_CODE;
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "download " + info.mId + " failed: " + e);
            numFailed++;
            // With a stored count of 3, this failure makes 4, which is below 5, so the row is
            // paused; a stored 4 becomes 5 and the row turns into a data error.
            status = numFailed < MAX_RETRIES ? Downloads.STATUS_RUNNING_PAUSED : Downloads.STATUS_HTTP_DATA_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // A single update writes the status, failure count, time and byte counts; COLUMN_COMPLETED
        // is 1 only for a success status.
        values.clear();
        values.put(Downloads.COLUMN_STATUS, status);
        values.put("numfailed", numFailed);
        values.put(Downloads.COLUMN_LAST_MODIFICATION, System.currentTimeMillis());
        values.put(Downloads.COLUMN_CURRENT_BYTES, info.mCurrentBytes);
        values.put(Downloads.COLUMN_TOTAL_BYTES, info.mTotalBytes);
        values.put(Downloads.COLUMN_COMPLETED, Downloads.isStatusSuccess(status) ? 1 : 0);
        getContentResolver().update(rowUri, values, null, null);
        LogUtil.d(TAG, "download " + info.mId + " " + info.mUri + " -> " + info.mFileName + ": " + status);
        // Only completed statuses send the intent, which goes to the row's notification class.
        if (Downloads.isStatusCompleted(status)) {
            info.sendIntentIfRequested(rowUri, this, status);
        }
        // Removed only after the final row write, so the rescan sees the stored status and doesn't
        // start a finished download again.
        synchronized (mRunning) {
            mRunning.remove(info.mId);
        }
        // The worker rescans on its own thread, which fills the freed slot or stops the service
        // when nothing is left.
        updateFromProvider();
    }
}
