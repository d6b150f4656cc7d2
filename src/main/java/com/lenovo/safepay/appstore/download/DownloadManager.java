/*
 * Keeps an in-memory mirror of the download table, split into a downloading list and a pending
 * list, and turns row changes into listener callbacks and install steps. Public calls such as
 * pause, resume and delete change a task only by writing its row. The content observer, running on
 * the AsyncHandler thread, reads the changed row back in updateFromDatabaseLocked, moves entries
 * between the lists, starts a waiting task and queues MSG_STATUS, MSG_PROGRESS or MSG_DELETE.
 * Status messages drive installation on a second background thread, and install results come back
 * as further status writes. List access is guarded by lock and listener access by listLock.
 */
package com.lenovo.safepay.appstore.download;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.lenovo.safepay.appstore.download.Downloads.Control;
import com.lenovo.safepay.appstore.download.Downloads.Status;
import com.lenovo.safepay.utils.MD5Util;
import com.lenovo.safepay.utils.PackageManagerZSpace;
import com.zenderen.utils.log.LogUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.WeakHashMap;

public class DownloadManager {
    private static final boolean DEBUG = true;
    private static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * Receives only messages sent by this class, each carrying a DownloadInfo in obj, and fans
     * each one out to every registered listener on the AsyncHandler background thread.
     */
    public class AsyncHandler extends Handler {
        public AsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DownloadInfo info = (DownloadInfo) msg.obj;
            // Codes other than the three MSG_ values are only logged.
            if (msg.what == MSG_STATUS || msg.what == MSG_PROGRESS
                    || msg.what == MSG_DELETE) {
                // A status message first queues any install or delete step on the install thread,
                // then goes on to listener dispatch like the other two codes.
                if (msg.what == MSG_STATUS) {
                    handleStatusMessage(info);
                }
                // Listeners are called while listLock is held, so registerWeakListener and
                // unregisterWeakListener on other threads wait until dispatch ends.
                synchronized (listLock) {
                    Set<Entry<DownloadListener, String>> set = weakListeners
                            .entrySet();
                    for (Iterator<Entry<DownloadListener, String>> iter = set
                            .iterator(); iter.hasNext();) {
                        Entry<DownloadListener, String> entry = iter.next();
                        DownloadListener listener = entry.getKey();
                        if (listener != null) {
                            if (msg.what == MSG_STATUS) {
                                Log.e("lvmingttt", "MSG_STATUS info= "+info.status);
                                listener.onStatusChanged(info);
                            }
                            if (msg.what == MSG_PROGRESS) {
                                listener.onProgressChanged(info);
                            }
                            if (msg.what == MSG_DELETE) {
                                listener.onDelete(info);
                            }
                        }
                    }
                }

            } else {
                LogUtil.w(TAG, "Message was not handled, msg = " + msg);
            }
        }
    }
    /**
     * Resolver from the Application context. It is used for every query, insert, update and delete
     * except in updateInfoStatus, which asks appContext again.
     */
    private ContentResolver contentResolver;

    /**
     * Set by the first successful getInstance call and never cleared by this class.
     */
    private static DownloadManager sInstance;
    /**
     * Listeners are weak keys, so one that nothing else references drops out without an unregister
     * call. The value is the listener's toString text.
     */
    private Map<DownloadListener, String> weakListeners = new WeakHashMap<DownloadListener, String>();
    /**
     * Guards weakListeners only.
     */
    private Object listLock = new Object();

    /**
     * Guards downloadingList and pendingList. Each method whose name ends in Locked or Lock is
     * called with it held.
     */
    private Object lock = new Object();

    /**
     * Tasks treated as active. An entry leaves this list for pendingList when its row turns paused
     * or error.
     */
    private List<DownloadInfo> downloadingList = new ArrayList<DownloadInfo>();
    /**
     * Tasks not running: everything loaded at start-up, plus paused, failed or waiting tasks. An
     * entry moves to downloadingList when its row becomes ready to download.
     */
    private List<DownloadInfo> pendingList = new ArrayList<DownloadInfo>();

    private Context appContext;
    private AsyncHandler asyncHandler;
    private Handler installHandler;

    /**
     * Message codes for AsyncHandler.
     */
    private static final int MSG_STATUS = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DELETE = 2;

    /**
     * Where updateFromDatabaseLocked found the task's existing entry.
     */
    private static final int NOT_FOUND = -1;
    private static final int IN_DOWNLOADING_LIST = 0;
    private static final int IN_PENDING_LIST = 1;

    /**
     * Lazily starts a background thread for install work, separate from the thread that receives
     * observer callbacks and dispatches listeners. The constructor calls it, so later calls return
     * the same handler.
     */
    private Handler getInstallHandler() {
        if (installHandler == null) {
            HandlerThread ht = new HandlerThread("InstallHandlerThread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            ht.start();
            installHandler = new Handler(ht.getLooper());
        }
        return installHandler;
    }

    /**
     * Lazily starts the thread shared by AsyncHandler messages, the database observer and posted
     * download starts. The databaseObserver field initializer calls this before the constructor
     * body runs, so the observer and asyncHandler share one thread and the constructor's call
     * returns the existing handler.
     */
    private AsyncHandler getAsyncHandler() {
        if (asyncHandler == null) {
            HandlerThread ht = new HandlerThread("AsyncHandlerThread",
                    Process.THREAD_PRIORITY_BACKGROUND);
            ht.start();
            asyncHandler = new AsyncHandler(ht.getLooper());
        }
        return asyncHandler;
    }

    /**
     * Writes only the status column of the task's row. The in-memory info is not touched here; it
     * gets the new status when the observer reads the row back.
     */
    private void updateInfoStatus(final DownloadInfo info, final int aStatus) {
        ContentValues values = new ContentValues();
        values.put("status", aStatus);
        appContext.getContentResolver().update(
                DownloadUtil.getUriById(info.taskId), values, null, null);
    }

    /**
     * Runs on the AsyncHandler thread with the freshly read info. A downloaded task is marked
     * installing and handed to installApp on the install thread, after a 500 ms wait when
     * zPkgMgr's binder is down. An installed task has its row deleted on the install thread.
     */
    private void handleStatusMessage(final DownloadInfo info) {
        switch (info.status) {
        case Status.STATUS_DOWNLOADED:
            int delay = 0;
            if (!zPkgMgr.isBinderAlive()) {
                delay = 500;
            }
            getInstallHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateInfoStatus(info, Status.STATUS_INSTALLING);
                    installApp(info);
                }

            }, delay);
            break;
        case Status.STATUS_INSTALLED:
            getInstallHandler().post(new Runnable() {

                @Override
                public void run() {
                    delete(info);
                }
            });
            break;
        default:
            break;
        }
    }

    /**
     * Loads every readable row into pendingList, then pauses each one with network type 1, so no
     * task runs after start-up until it is resumed. Unreadable rows are skipped. Any observer
     * callback caused by these pauses waits for lock, which the constructor holds.
     */
    private void initDownloadListLocked(ContentResolver contentResolver) {
        Uri uri = Downloads.CONTENT_URI;
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        DownloadInfo info = null;
        while (cursor.moveToNext()) {
            info = DownloadInfo.readFromDatabase(cursor);
            if (info == null) {
                LogUtil.w(TAG,
                        "initDownloadList, info read from database is null, cursor = "
                                + cursor);
                continue;
            } else {
                pendingList.add(info);
            }
        }

        for (DownloadInfo dlInfo : pendingList) {
            dlInfo.networkType = 1;
            pause(dlInfo);
        }

        cursor.close();
    }

    /**
     * Reconciles one task with its row. A missing row removes the entry and sends MSG_DELETE. A
     * known task is updated in place, moved between lists by its new status and reported only for
     * what changed. An unknown task is added and reported with both messages. Example: a
     * downloadingList entry whose row now reads paused moves to pendingList, and MSG_STATUS is
     * sent because its status differs from the stored one.
     */
    private void updateFromDatabaseLocked(Uri uri, int taskId) {
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (DEBUG) {
            LogUtil.i(TAG,
                    "updateFromDatabaseLocked, uri = " + uri + ", cursor = "
                            + cursor + ", cursor.getCount() = "
                            + (cursor != null ? cursor.getCount() : 0));
        }

        DownloadInfo oldInfo = null;
        // downloadingList is searched first, so if a taskId is in both lists the downloading entry
        // wins.
        int found = NOT_FOUND;
        oldInfo = findItem(downloadingList, taskId);
        if (oldInfo != null) {
            found = IN_DOWNLOADING_LIST;
        } else {
            oldInfo = findItem(pendingList, taskId);
            if (oldInfo != null) {
                found = IN_PENDING_LIST;
            }
        }
        if (oldInfo != null) {
            Log.e("lvmingttt", "found = "+found + "oldInfo.status="+oldInfo.status);
        }
        // A null cursor leaves both lists unchanged and sends nothing.
        if (cursor == null) {
            LogUtil.w(TAG, "Error: updateFromDatabaseLocked, cursor = null"
                    + ", taskId = " + taskId + ", uri = " + uri);
        } else if (!cursor.moveToFirst()) {
            switch (found) {
            case IN_DOWNLOADING_LIST:
                downloadingList.remove(oldInfo);
                break;
            case IN_PENDING_LIST:
                pendingList.remove(oldInfo);
                break;
            default:
                LogUtil.w(TAG, "Not found the info by taskId = " + taskId);
                cursor.close();
                return;
            }

            // MSG_DELETE carries the removed entry itself.
            Message message = Message.obtain(getAsyncHandler(), MSG_DELETE,
                    oldInfo);
            getAsyncHandler().sendMessage(message);
            cursor.close();
        } else {
            DownloadInfo newInfo = DownloadInfo.readFromDatabase(cursor);
            cursor.close();
            Log.e("lvmingttt", "found = "+found+"newInfo.status="+newInfo.status);
            if (DEBUG) {
                LogUtil.d(TAG, "updateFromDatabaseLocked, found = " + found);
                LogUtil.d(TAG, "updateFromDatabaseLocked, oldInfo = "
                        + DownloadInfo.toString(oldInfo));
                LogUtil.d(TAG, "updateFromDatabaseLocked, newInfo = "
                        + DownloadInfo.toString(newInfo));
            }

            boolean statusChanged = false;
            boolean progressChanged = false;
            if (found == IN_DOWNLOADING_LIST || found == IN_PENDING_LIST) {
                // A paused or errored status moves the entry out of downloadingList, and a
                // ready-to-download status moves it out of pendingList. The same entry object is
                // kept in both cases.
                if (found == IN_DOWNLOADING_LIST
                        && DownloadInfo.isPausedOrError(newInfo.status)) {
                    downloadingList.remove(oldInfo);
                    pendingList.add(oldInfo);
                }

                if (found == IN_PENDING_LIST
                        && DownloadInfo.isReadyToDownload(newInfo.status)) {
                    pendingList.remove(oldInfo);
                    downloadingList.add(oldInfo);
                }

                // Both flags are computed before oldInfo.updateInfo runs. The messages below carry
                // newInfo, the object just read from the row, not the list entry.
                statusChanged = (newInfo.status != oldInfo.status);
                progressChanged = (newInfo.curBytes != oldInfo.curBytes);
                oldInfo.updateInfo(newInfo);

                // Runs after any move, so a slot freed by a pause can start the next waiting task.
                schedulePendingTaskLock();
                Log.e("lvmingttt", "statusChanged = "+statusChanged);
                if (statusChanged) {
                    Message message = Message.obtain(getAsyncHandler(),
                            MSG_STATUS, newInfo);
                    getAsyncHandler().sendMessage(message);
                }
                if (progressChanged) {
                    Message message = Message.obtain(getAsyncHandler(),
                            MSG_PROGRESS, newInfo);
                    getAsyncHandler().sendMessage(message);
                }
            } else {
                // A task not yet tracked, such as a newly inserted row, is filed by its status.
                // Only the pending branch tries to start a waiting task.
                if (DownloadInfo.isReadyToDownload(newInfo.status)) {
                    downloadingList.add(newInfo);
                } else {
                    pendingList.add(newInfo);
                    schedulePendingTaskLock();
                }

                Message message = Message.obtain(getAsyncHandler(),
                        MSG_STATUS, newInfo);
                getAsyncHandler().sendMessage(message);

                message = Message.obtain(getAsyncHandler(), MSG_PROGRESS,
                        newInfo);
                getAsyncHandler().sendMessage(message);
            }

            if (DEBUG) {
                DownloadInfo tmpInfo = findItem(downloadingList, newInfo.taskId);
                boolean inDownloadList = (tmpInfo != null);
                tmpInfo = findItem(pendingList, newInfo.taskId);
                boolean inPendingList = (tmpInfo != null);
                LogUtil.d(TAG, "in downloading list: " + inDownloadList
                        + ", in pending list: " + inPendingList);
                LogUtil.d(TAG,
                        "updateFromDatabaseLocked, info updated: "
                                + DownloadInfo.toString(newInfo));
            }

        }

    }

    /**
     * Counts downloadingList entries whose status is ready to download. When there are fewer than
     * three, it posts a start for the first pendingList entry whose status is exactly
     * STATUS_PENDING and returns, so at most one task starts per call. The start runs later on the
     * AsyncHandler thread under lock and writes STATUS_RUNNING via doDownloadLocked. Example: two
     * ready downloads and pending entries [paused, pending, pending] post a start for the second
     * entry only.
     */
    private void schedulePendingTaskLock() {
        int count = 0;
        for (DownloadInfo info : downloadingList) {
            if (DownloadInfo.isReadyToDownload(info.status)) {
                count++;
            }
        }

        // 当在下载的任务小于3时，准备启动添加进去的任务
        final int PENDING_TASK_LIMIT = 3;
        if (count < PENDING_TASK_LIMIT) {
            if (pendingList.isEmpty()) {
                return;
            }
            for (final DownloadInfo info : pendingList) {
                if (DEBUG) {
                    LogUtil.d(TAG, "schedulePendingTaskLock, info.status = "
                            + info.status);
                }
                switch (info.status) {
                case Status.STATUS_PENDING:
                    Runnable r = new Runnable() {

                        @Override
                        public void run() {
                            synchronized (lock) {
                                doDownloadLocked(info, true, true);
                            }
                        }
                    };
                    getAsyncHandler().post(r);
                    return;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Linear scan that returns the first entry with the taskId, or null.
     */
    private DownloadInfo findItem(List<DownloadInfo> list, int taskId) {
        DownloadInfo info = null;
        for (DownloadInfo dInfo : list) {
            if (dInfo.taskId == taskId) {
                info = dInfo;
                break;
            }
        }
        return info;
    }

    // ZSpace wrapper class
    private PackageManagerZSpace zPkgMgr;
    /**
     * Install results arrive here. The status write is moved to the AsyncHandler thread and done
     * under lock. Only downloadingList is searched, by exact package name, and only the first
     * match is set to installed or install-failed. With no match, nothing is written.
     */
    private PackageManagerZSpace.PackageChangeListener zPkgMgrListener = new PackageManagerZSpace.PackageChangeListener() {

        @Override
        public void onResult(final String pkgName, final boolean result,
                final int errorType) {

            LogUtil.w(TAG, "onResult, pkgName = " + pkgName + ", success = "
                    + result + ", errorType = " + errorType);
            getAsyncHandler().post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        for (DownloadInfo info : downloadingList) {
                            if (info.pkgName.equals(pkgName)) {
                                updateInfoStatus(info, result ? Status.STATUS_INSTALLED : Status.STATUS_INSTALL_FAILED);
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Only the first successful call builds the instance; later calls ignore context. A
     * non-Application context on that first call builds nothing and returns null.
     */
    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            if (context instanceof Application) {
                sInstance = new DownloadManager(context);
            } else {
                LogUtil.w(
                        TAG,
                        "getInstance must pass Application for parameter context!");
                return null;
            }
        }
        return sInstance;
    }

    /**
     * Holds lock for the whole set-up, so observer callbacks, which take lock on the AsyncHandler
     * thread, wait until the lists are loaded. The observer is registered before loading and also
     * covers descendant URIs of CONTENT_URI.
     */
    private DownloadManager(Context context) {
        synchronized (lock) {
            this.appContext = context;
            contentResolver = appContext.getContentResolver();
            asyncHandler = getAsyncHandler();
            installHandler = getInstallHandler();
            contentResolver.registerContentObserver(Downloads.CONTENT_URI,
                    true, databaseObserver);

            zPkgMgr = PackageManagerZSpace.getPackageManagerSpec(appContext);
            initDownloadListLocked(contentResolver);
        }
    }

    /**
     * Delivers changes under CONTENT_URI, including per-task descendant URIs, on the AsyncHandler
     * thread.
     */
    private ContentObserver databaseObserver = new ContentObserver(
            getAsyncHandler()) {
        @Override
        public boolean deliverSelfNotifications() {
            LogUtil.d(TAG, "deliverSelfNotifications");
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            LogUtil.d("lvmingttt", "onChange, selfChange = " + selfChange
                    + ", uri = " + uri);
            if (DEBUG) {
                LogUtil.d(TAG, "onChange, selfChange = " + selfChange
                        + ", uri = " + uri);
            }
            int taskId = 0;
            // A URI whose id cannot be parsed ends the callback without touching the lists.
            try {
                taskId = (int) ContentUris.parseId(uri);
            } catch (Exception e) {
                LogUtil.w(TAG, "Ignore it, uri = " + uri);
                return;
            }

            uri.toString();

            // The row is re-read under lock, so list changes are serialised with the public calls
            // that take lock.
            synchronized (lock) {
                updateFromDatabaseLocked(uri, taskId);
            }
        }
    };

    /**
     * A listener that is already present is not added twice.
     */
    public void registerWeakListener(DownloadListener listener) {
        synchronized (listLock) {
            if (!weakListeners.containsKey(listener)) {
                Log.e("lvmingttt", "listener="+listener);
                weakListeners.put(listener, listener.toString());
            }
        }
    }

    public void unregisterWeakListener(DownloadListener listener) {
        synchronized (listLock) {
            if (weakListeners.containsKey(listener)) {
                weakListeners.remove(listener);
            }
        }
    }

    /**
     * Builds a new list from DownloadInfo.copyFrom of each entry, downloading entries before
     * pending ones. The manager's own lists are not returned.
     */
    public List<DownloadInfo> getDownloadInfos() {
        LogUtil.d(TAG, "TRACE_ANR, getDownloadInfos...");
        synchronized (lock) {
            List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
            LogUtil.d(TAG, "getDownloadInfos(downloadingList): "
                    + "-----------------------------");
            for (DownloadInfo info : downloadingList) {
                downloads.add(DownloadInfo.copyFrom(info));
                LogUtil.d(TAG, "info: " + info);
            }
            LogUtil.d(TAG, "getDownloadInfos(pendingList): "
                    + "-----------------------------");
            for (DownloadInfo info : pendingList) {
                downloads.add(DownloadInfo.copyFrom(info));
                LogUtil.d(TAG, "info: " + info);
            }
            return downloads;
        }
    }

    /**
     * Replaces any earlier task for the same package. Old rows are deleted, a new row is inserted
     * from the request, and that row is read back so the result reflects what was stored. Returns
     * null when the insert or the read-back fails.
     */
    private DownloadInfo insertLocked(DownloadRequest request) {
        LogUtil.i(TAG, "insertLocked, request = " + request);
        deleteIfExistLocked(request.pkgName);

        ContentValues values = request.toContentValues();
        Uri uri = contentResolver.insert(Downloads.CONTENT_URI, values);
        if (uri == null) {
            LogUtil.w(TAG, "insert failed, request = " + request);
            return null;
        }

        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        DownloadInfo info = null;
        if (cursor != null && cursor.moveToFirst()) {
            info = DownloadInfo.readFromDatabase(cursor);
            LogUtil.i(TAG, "insertLocked, info = " + info);
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            LogUtil.w(TAG, "Error: insertLocked, cursor = " + cursor);
        }

        return info;
    }

    /**
     * Deletes every row whose apk_pkgname equals pkgName, and also every row whose total_bytes is
     * 0. In memory it removes at most one entry, matched ignoring case and looked for in
     * downloadingList first; once one is removed there, pendingList is not checked.
     */
    private void deleteIfExistLocked(String pkgName) {
        String selection = "(" + "apk_pkgname" + "=?" + ") OR "
                + "(" + "total_bytes" + "=?" + ")";
        String[] selectionArgs1 = new String[] {
                pkgName, String.valueOf(0) };

        contentResolver.delete(Downloads.CONTENT_URI, selection, selectionArgs1);
        int size = downloadingList.size();
        for (int i = 0; i < size; ++i) {
            DownloadInfo info = downloadingList.get(i);
            if (info.pkgName.equalsIgnoreCase(pkgName)) {
                downloadingList.remove(info);
                return;
            }
        }

        size = pendingList.size();
        for (int i = 0; i < size; ++i) {
            DownloadInfo info = pendingList.get(i);
            if (info.pkgName.equalsIgnoreCase(pkgName)) {
                pendingList.remove(info);
                break;
            }
        }
    }

    /**
     * Pauses, resets current_bytes to 0, then resumes, each as its own row write. lock is taken
     * for each step, not across all three. The argument itself is returned.
     */
    public DownloadInfo restart(DownloadInfo info) {
        LogUtil.d(TAG, "TRACE_ANR, restart, info = "
                + DownloadInfo.toString(info));
        pause(info);
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        contentResolver.update(DownloadUtil.getUriById(info.taskId), values,
                null, null);
        resume(info);
        return info;
    }

    /**
     * Resumes only pendingList entries whose status is paused or error, each written back as
     * pending. Returns true even when a write fails.
     */
    public boolean resumeAll() {
        LogUtil.d(TAG, "TRACE_ANR, resumeAll...");
        synchronized (lock) {
            if (!pendingList.isEmpty()) {
                for (DownloadInfo info : pendingList) {
                    if (!DownloadInfo.isPausedOrError(info.status)) {
                        continue;
                    }
                    doDownloadLocked(info, true, false);
                }
            }
        }
        return true;
    }

    /**
     * Holds lock across the delete-then-insert in insertLocked.
     */
    public DownloadInfo download(DownloadRequest request) {
        LogUtil.i(TAG, "download, request = " + request);
        synchronized (lock) {
            return insertLocked(request);
        }
    }

    public boolean resume(DownloadInfo info) {
        LogUtil.d(TAG, "TRACE_ANR, resume...");
        synchronized (lock) {
            return doDownloadLocked(info, true, false);
        }
    }

    public boolean pause(DownloadInfo info) {
        LogUtil.d(TAG, "TRACE_ANR, pause...");
        synchronized (lock) {
            return doDownloadLocked(info, false, false);
        }
    }

    public static long downloadFile(URL url) {

        return 0;
    }

    /**
     * Writes control, status and network type to the task's row; the lists change later through
     * the observer. Status follows the flags: download with fromPending gives running, download
     * alone gives pending, and no download gives paused by app. Returns true only when exactly one
     * row was updated. An info that fails isValid writes nothing.
     */
    private boolean doDownloadLocked(DownloadInfo info, boolean download,
            boolean fromPending) {
        LogUtil.d(TAG, "TRACE_ANR, doDownloadLocked, download = " + download
                + ", fromPending = " + fromPending + ", info = "
                + DownloadInfo.toString(info));
        if (!DownloadInfo.isValid(info)) {
            LogUtil.w(TAG, "doDownloadLocked, DownloadInfo is invalid.");
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("control", download ? Control.CONTROL_RUN : Control.CONTROL_PAUSED);
        values.put("status",
                download ? (fromPending ? Status.STATUS_RUNNING : Status.STATUS_PENDING) : Status.STATUS_PAUSED_BY_APP);
        values.put("network_type", info.networkType);

        int count = contentResolver.update(Uri.parse(Downloads.CONTENT_URI
                .toString() + "/" + info.taskId), values, null, null);
        LogUtil.d("lvmingttt", "doDownloadLocked count = "+count);
        if (count == 1) {

            return true;
        } else {
            LogUtil.w(TAG, "doDownloadLocked failed! info = "
                    + DownloadInfo.toString(info));
            return false;
        }
    }

    /**
     * Removes only the row. updateFromDatabaseLocked drops the entry and sends MSG_DELETE when it
     * reads the task back and finds no row. Returns true when at least one row was deleted.
     */
    public boolean delete(DownloadInfo info) {
        LogUtil.d(TAG, "TRACE_ANR, delete...");
        synchronized (lock) {
            if (!DownloadInfo.isValid(info)) {
                LogUtil.w(TAG, "remove, DownloadInfo is invalid.");
                return false;
            }

            int count = contentResolver.delete(Uri.parse(Downloads.CONTENT_URI
                    .toString() + "/" + info.taskId), null, null);
            return (count > 0);
        }
    }

    /**
     * An MD5 mismatch writes status 10 and stops. An accepted install waits for zPkgMgrListener.
     * If the binder is down or the install call is refused, status 2 is written. A
     * DownloadException is printed and also writes status 2.
     */
    public void installApp(final DownloadInfo info) {
        try {
            String path = DownloadUtil.getFilePath(appContext, info);
            // The file at the task's path is checked against the MD5 stored for this task before
            // any install attempt.
            if (!MD5Util.isValid(path,
                    DownloadUtil.queryMD5(appContext, info.taskId))) {
                LogUtil.w(TAG, "installApp, MD5 verify failed! info = " + info);
                updateInfoStatus(info, Status.STATUS_MD5_FAILED);
                return;
            }

            if (zPkgMgr.isBinderAlive()) {
                // A true return means the request was accepted, and the status stays as
                // handleStatusMessage wrote it until zPkgMgrListener reports.
                if (zPkgMgr.installPackageInSercurity(path, true,
                        zPkgMgrListener)) {
                    return;
                }
            }

            LogUtil.w(TAG, "Binder not connected, pause it!");
            updateInfoStatus(info, Status.STATUS_PAUSED_BY_APP);
        } catch (DownloadException e) {
            e.printStackTrace();
            updateInfoStatus(info, Status.STATUS_PAUSED_BY_APP);
        }
    }
}
