/*
 * Mirrors download rows from the Downloads content provider into an in-memory list of status
 * items, optionally filtered to one apk id, and hands that list to every registered listener after
 * each refresh. registerContentObserver refreshes once and then subscribes a ChangeObserver whose
 * onChange calls refresh again, so the list follows provider changes. refresh updates existing
 * items in place by download id, adds new ones and drops items the query no longer returns. Pause
 * and resume requests read the cached status to decide whether to forward to Downloads. Neither
 * list is synchronized; the observer's callbacks run on the Looper of the thread that built the
 * manager.
 */
package com.syteza.safecenter.lesafedatasdk.download;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadManager {
    private static final String TAG = "ZendeRen_DownloadManager";
    public static final int DOWNLOAD_UNKNOWN = -1;
    public static final int DOWNLOAD_NOT_START = -2;
    private final Context mContext;
    /**
     * Listeners receive this live list itself, not a copy, so it changes under them on each
     * refresh.
     */
    private final ArrayList<DownloadStatusItem> mDownloadList;
    private final ChangeObserver mObserver;
    private ArrayList<DownloadStatusChangeListener> mListenerList = null;

    /**
     * Null or empty means no filter, and refresh then queries every row.
     */
    private String mInterstedApkId = null;

    public DownloadManager(Context context) {
        mContext = context;
        mDownloadList = new ArrayList<DownloadStatusItem>();
        mInterstedApkId = "";
        mListenerList = new ArrayList<DownloadStatusChangeListener>();
        mObserver = new ChangeObserver();
    }

    public DownloadManager(Context context,String interestedApkId) {
        mContext = context;
        mDownloadList = new ArrayList<DownloadStatusItem>();
        mInterstedApkId = interestedApkId;
        mListenerList = new ArrayList<DownloadStatusChangeListener>();
        mObserver = new ChangeObserver();
    }

    /**
     * Refreshing first gives listeners and lookups data before any change arrives; true also
     * reports changes on URIs below CONTENT_URI.
     */
    public void registerContentObserver() {
        refresh();
        mContext.getContentResolver().registerContentObserver(
                Downloads.CONTENT_URI, true, mObserver);
    }

    public void unRegisterContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    public interface DownloadStatusChangeListener {
        void downloadStatusChange(ArrayList<DownloadStatusItem> downloadItemList);
    }

    public void setDownloadStatusListener(DownloadStatusChangeListener listener) {
        // A null listener is ignored. Duplicates are not checked, so adding the same listener
        // twice makes it receive each update twice.
        if (listener == null) {
            return;
        }

        mListenerList.add(listener);
        // The new listener gets the current list at once, without waiting for the next refresh.
        listener.downloadStatusChange(mDownloadList);
    }

    public void removeDownloadStatusListener(DownloadStatusChangeListener listener) {
        // Removes only the first matching registration.
        mListenerList.remove(listener);
    }

    private void setDownloadStatus(DownloadStatusItem status, int newStatus) {
        status.mStatus = newStatus;
    }

    /**
     * Queries the provider, reconciles the cached list with the returned rows, then notifies all
     * listeners, even when nothing changed.
     */
    public void refresh() {
        LogUtil.d(TAG, "DownloadManager.refresh");

        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(mInterstedApkId)) {
            selection = "apkid=?";
            selectionArgs = new String[] { mInterstedApkId };
        }

        Cursor query = null;
        long timer = System.currentTimeMillis();
        ArrayList<DownloadStatusItem> currentDownloads = new ArrayList<DownloadStatusItem>();
        try {
            query = mContext.getContentResolver().query(
                    Downloads.CONTENT_URI,
                    Downloads.DOWNLOAD_PROJECTION,
                    selection, selectionArgs, null);
            // An empty or null cursor skips the loop; every cached item is then dropped below, and
            // listeners receive an empty list.
            if (query != null && query.moveToFirst() && query.getCount() > 0) {
                int idColumn = query.getColumnIndexOrThrow("_id");
                int titleColumn = query.getColumnIndexOrThrow("title");
                // The index is discarded; the call only makes the query fail if the column is
                // missing.
                query.getColumnIndexOrThrow("description");
                int statusColumn = query.getColumnIndexOrThrow("status");
                int totalBytesColumn = query.getColumnIndexOrThrow("total_bytes");
                int currentBytesColumn = query.getColumnIndexOrThrow("current_bytes");
                int apkIdColumn = query.getColumnIndexOrThrow("apkid");
                int savePathColumn = query.getColumnIndexOrThrow("savepath");
                int notificationPackageColumn = query.getColumnIndexOrThrow("notificationpackage");
                int mLastModColumn = query.getColumnIndexOrThrow("lastmod");
                while (!query.isAfterLast()) {
                    long downloadId = query.getLong(idColumn);
                    String title = query.getString(titleColumn);
                    long current = query.getLong(currentBytesColumn);
                    long total = query.getLong(totalBytesColumn);
                    String savePath = query.getString(savePathColumn);
                    String apkId = query.getString(apkIdColumn);
                    String notificationPackage = query.getString(notificationPackageColumn);
                    long modifiedTime = query.getLong(mLastModColumn);
                    int status = query.getInt(statusColumn);

                    // Existing items keep their identity, so references that listeners hold see
                    // the new values; title, apk id and notification package are set only when an
                    // item is created.
                    DownloadStatusItem statusItem = getDownloadStatus(downloadId);
                    if (statusItem != null) {
                        statusItem.mModifiedTime = modifiedTime;
                        statusItem.mCurrentBytes = current;
                        statusItem.mTotalBytes = total;
                        statusItem.mSavedPath = savePath;
                        setDownloadStatus(statusItem, status);
                    } else {
                        statusItem = new DownloadStatusItem(downloadId,
                                title, apkId, status, savePath, notificationPackage, current, total,
                                modifiedTime);
                        mDownloadList.add(statusItem);
                    }

                    // Collects every item returned by this query, so stale cached items can be
                    // found after the loop.
                    currentDownloads.add(statusItem);
                    query.moveToNext();
                }
            }
        } finally {
            // The cursor is closed even if a missing column throws inside the try.
            if (query != null) {
                query.close();
            }
        }

        int size = mDownloadList.size();
        ArrayList<DownloadStatusItem> filterDownloads = new ArrayList<DownloadStatusItem>();
        for (int i = 0; i < size; i++) {
            DownloadStatusItem status = mDownloadList.get(i);
            // Cached items the query did not return, such as deleted rows, are gathered and then
            // removed in one call.
            if (currentDownloads.indexOf(status) < 0) {
                filterDownloads.add(status);
            }
        }

        if (filterDownloads.size() > 0) {
            mDownloadList.removeAll(filterDownloads);
        }

        LogUtil.d(TAG, "mDownloadList size " + mDownloadList.size());        
        size = mListenerList.size();
        // Each listener is called synchronously on the refreshing thread, in registration order.
        for (int i = 0; i < size; i++) {
            mListenerList.get(i).downloadStatusChange(mDownloadList);
        }

        timer = System.currentTimeMillis() - timer;
        LogUtil.i(TAG, "query period is " + timer);
    }

    public DownloadStatusItem getDownloadStatus(String apkId) {
        // Linear scan that returns the first item whose apk id matches, ignoring case, or null if
        // none matches.
        int size = mDownloadList.size();
        for (int i = 0; i < size; i++) {
            DownloadStatusItem item = mDownloadList.get(i);
            if (item.mApkId.equalsIgnoreCase(apkId)) {
                return item;
            }
        }
        return null;
    }

    public DownloadStatusItem getDownloadStatus(long downloadId) {
        // Linear scan by id over the cached list only, so a row added since the last refresh is
        // not found.
        int size = mDownloadList.size();
        for (int i = 0; i < size; i++) {
            DownloadStatusItem item = mDownloadList.get(i);
            if (item.mDownloadId == downloadId) {
                return item;
            }
        }

        return null;
    }

    public static void deleteDownload(Context context, long downloadId, String path) {
        // The record is deleted before the file, and no outcome of the file step affects it.
        Downloads.deleteDownloadRecord(context, downloadId);
        try {
            // The result of delete and any exception are ignored, so a file that cannot be removed
            // stays on disk silently.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
    }

    public void pauseDownload(long downloadId) {
        // Ids not in the cache are ignored, and only a running or pending download is forwarded
        // for pausing.
        DownloadStatusItem status = getDownloadStatus(downloadId);
        if (status == null) {
            return;
        }

        int downloadStatus = status.mStatus;
        if (downloadStatus == Downloads.STATUS_RUNNING
                || downloadStatus == Downloads.STATUS_PENDING) {
            Downloads.pauseDownload(mContext, downloadId);
        }
    }

    public void resumeDownload(long downloadId) {
        DownloadStatusItem status = getDownloadStatus(downloadId);
        if (status == null) {
            return;
        }

        int downloadStatus = status.mStatus;
        // Any status other than running or pending is forwarded for resuming.
        if (downloadStatus != Downloads.STATUS_RUNNING
                && downloadStatus != Downloads.STATUS_PENDING) {
            Downloads.resumeDownload(mContext, downloadId);
        }
    }

    public void pauseOrResumeDownload(long downloadId) {
        DownloadStatusItem status = getDownloadStatus(downloadId);
        if (status == null) {
            return;
        }

        int downloadStatus = status.mStatus;
        // Running or pending is toggled to paused; a paused or error status is toggled to resumed;
        // any other status does nothing.
        if (downloadStatus == Downloads.STATUS_RUNNING
                || downloadStatus == Downloads.STATUS_PENDING) {
            // The cached item shows STATUS_WAITING at once, until the next refresh replaces it
            // with the provider's value.
            status.mStatus = Downloads.STATUS_WAITING;
            Downloads.pauseDownload(mContext, downloadId);
        } else if (Downloads.isStatusPaused(downloadStatus)
                || Downloads.isStatusError(downloadStatus)) {
            status.mStatus = Downloads.STATUS_WAITING;
            Downloads.resumeDownload(mContext, downloadId);
        }
    }

    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            // new Handler() binds to the constructing thread's Looper, so the manager must be
            // built on a thread that has one.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            LogUtil.i(TAG, "db changed");
            // Each reported change triggers a full requery of the provider.
            refresh();
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true delivers onChange even for changes that name this observer as their
            // origin.
            return true;
        }

    }
}
