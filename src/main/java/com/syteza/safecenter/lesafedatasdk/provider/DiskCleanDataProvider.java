/*
 * Serves read-only queries over the space-clean database through one read-only connection in
 * mOpendDb, which every query and every file swap uses under the provider's monitor. The version
 * URI reads the version table, and every other spaceclean URI reads the rules joined with their
 * descriptions; the URI's kind does not narrow that query, only the caller's selection does.
 * onCreate opens the file and, 13 seconds later, registers for remote file updates. A downloaded
 * file replaces the current one and registers again with its version code. A corrupt read, or a
 * bundled release newer than the installed file, restores the bundled copy.
 */
package com.syteza.safecenter.lesafedatasdk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.OnFileDownloaded;
import com.syteza.safecenter.lesafedatasdk.R;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.UpdaterInterface;
import com.syteza.safecenter.lesafedatasdk.database.DiskCleanMetaData;
import com.syteza.safecenter.lesafedatasdk.utils.ReleasedDBVersionHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The space-clean rules (SpaceClean.db, seeded from R.raw.spaceclean) behind the URIs
 * spaceclean/... that DataInterface reads. Rule rows are joined with their descriptions, so the
 * callers can project "SpaceCleanDesc.AppName" and the like. Read-only; the file is replaced by
 * the file updater like BlackWhite.db.
 */
public class DiskCleanDataProvider extends ProviderInterface {
    private static final String TAG = "ZendeRen_DiskCleanDataProvider";

    private static final int URI_VERSION = 201;
    private static final int URI_BY_PKG = 202;
    private static final int URI_BY_PATH = 203;
    private static final int URI_ALL = 204;
    private static final int URI_LONG_PATH = 205;
    private static final int URI_FILE_MANAGER = 206;
    private static final int URI_WHITE_LIST = 207;
    private static final int URI_BLACK_LIST = 208;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // The routes use the authority in ProviderInterface's mAuthority; every route has its own
        // code, but query singles out only URI_VERSION.
        sURIMatcher.addURI(mAuthority, "spaceclean/version", URI_VERSION);
        sURIMatcher.addURI(mAuthority, "spaceclean/bypkg", URI_BY_PKG);
        sURIMatcher.addURI(mAuthority, "spaceclean/bypath", URI_BY_PATH);
        sURIMatcher.addURI(mAuthority, "spaceclean/all", URI_ALL);
        sURIMatcher.addURI(mAuthority, "spaceclean/longpath", URI_LONG_PATH);
        sURIMatcher.addURI(mAuthority, "spaceclean/filemanager", URI_FILE_MANAGER);
        sURIMatcher.addURI(mAuthority, "spaceclean/whitelist", URI_WHITE_LIST);
        sURIMatcher.addURI(mAuthority, "spaceclean/blacklist", URI_BLACK_LIST);
    }

    private static final String UPDATEKEY = "safe_space_clean";

    /**
     * The LEFT JOIN keeps rules that have no description row, whose description columns are then
     * null; it matches a rule's id with the description's package id.
     */
    private static final String RULE_TABLES = DiskCleanMetaData.DBTables.SPACECLEAN + " LEFT JOIN "
            + DiskCleanMetaData.DBTables.SPACECLEANDESC + " ON " + DiskCleanMetaData.DBTables.SPACECLEAN
            + "." + DiskCleanMetaData.SpaceCleanTableColumns.ID + " = " + DiskCleanMetaData.DBTables.SPACECLEANDESC
            + "." + DiskCleanMetaData.SpaceCleanDescTableColumns.PACKAGEID;

    /**
     * Stays null if opening fails; queries then end in the general catch and return null.
     */
    private SQLiteDatabase mOpendDb;

    public DiskCleanDataProvider(Context context) {
        super(context);
    }

    @Override
    public boolean MatchURI(Uri uri) {
        // True for all eight spaceclean paths, the version path included.
        return sURIMatcher.match(uri) != UriMatcher.NO_MATCH;
    }

    @Override
    public boolean onCreate() {
        checkAndInitDBFile();
        synchronized (this) {
            if (mOpendDb == null) {
                openDb();
            }
        }
        // The timer runs one task, which cancels the timer first so that its thread ends, then
        // registers 13 * 1000 ms, 13 seconds, after creation; this first registration passes a
        // null version.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                UpdaterInterface.registerFileUpdater(getContext(), getDatabaseFile(), "XUI",
                        UPDATEKEY, "default", null, 0, false, onDBFileDownloaded);
            }
        }, 13 * 1000);
        return true;
    }

    private void openDb() {
        try {
            // Opened read-only; insert, update and delete below change nothing.
            mOpendDb = SQLiteDatabase.openDatabase(getDatabaseFile(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            LogUtil.w(TAG, "open failed: " + e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = sortOrder;
        // By default the version route sorts newest id first and the rule routes sort by rule id;
        // a non-empty sortOrder from the caller replaces either.
        if (sURIMatcher.match(uri) == URI_VERSION) {
            qb.setTables(DiskCleanMetaData.DBTables.VERSION);
            if (TextUtils.isEmpty(orderBy)) {
                orderBy = DiskCleanMetaData.VersionTableColumns.ID + " DESC";
            }
        } else if (MatchURI(uri)) {
            qb.setTables(RULE_TABLES);
            if (TextUtils.isEmpty(orderBy)) {
                orderBy = DiskCleanMetaData.DBTables.SPACECLEAN + "." + DiskCleanMetaData.SpaceCleanTableColumns.ID;
            }
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The monitor keeps a file swap or restore from closing the connection while a query is
        // running.
        synchronized (this) {
            try {
                return qb.query(mOpendDb, projection, selection, selectionArgs, null, null, orderBy);
            } catch (SQLiteDatabaseCorruptException e) {
                LogUtil.d(TAG, "e = " + e.getMessage());
                // The corrupt file is replaced by the bundled one and reopened, but this call
                // still returns null; the next query reads the restored file.
                restoreSpaceCleanDB();
                return null;
            } catch (Exception e) {
                LogUtil.d(TAG, "e = " + e.getMessage());
                return null;
            }
        }
    }

    private void restoreSpaceCleanDB() {
        // Closes only a connection that is open, so a restore also works after a failed open.
        if (mOpendDb != null && mOpendDb.isOpen()) {
            mOpendDb.close();
        }
        restoreDBFile();
        openDb();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, delete and update accept nothing and report nothing changed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getDatabaseFile() {
        return getContext().getDatabasePath(DiskCleanMetaData.ApplicationInfoDatabaseName).getAbsolutePath();
    }

    @Override
    public int getDatabaseResourceId() {
        return R.raw.spaceclean;
    }

    private OnFileDownloaded onDBFileDownloaded = new OnFileDownloaded() {
        @Override
        public boolean onFileDownloaded(Context context, String filePath, UpdateInfo info) {
            synchronized (DiskCleanDataProvider.this) {
                // The connection is closed before the file is swapped, and the swap and reopen
                // happen under the same monitor that queries take.
                if (mOpendDb != null && mOpendDb.isOpen()) {
                    mOpendDb.close();
                }
                boolean updateDBSucc = updateDatabaseFile(filePath);
                LogUtil.d(TAG, "updateDB succ = " + updateDBSucc);
                if (updateDBSucc) {
                    // On success, data_updated with name SPACECLEAN goes to the current user, and
                    // the file updater is registered again with info.verCode, the version just
                    // installed.
                    Intent intent = new Intent("com.syteza.safecenter.action.data_updated");
                    intent.putExtra("name", "SPACECLEAN");
                    mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                    UpdaterInterface.registerFileUpdater(getContext(), getDatabaseFile(), "XUI",
                            UPDATEKEY, "default", info.verCode, 0, false, onDBFileDownloaded);
                }
                // Reopens in both cases, so after a failed update queries go on with whatever file
                // is in place.
                openDb();
                return updateDBSucc;
            }
        }
    };

    /** Restores the bundled file when its released version is newer than the installed one. */
    @Override
    public void checkInstalledDBFileVersion() {
        // -1 means no readable version, so any non-negative released version then restores the
        // bundled file.
        long installed = -1;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // A separate, short-lived connection, closed in finally, so the check doesn't depend
            // on mOpendDb.
            db = SQLiteDatabase.openDatabase(getDatabaseFile(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query(DiskCleanMetaData.DBTables.VERSION,
                    new String[]{DiskCleanMetaData.VersionTableColumns.VERSION}, null, null, null, null,
                    DiskCleanMetaData.VersionTableColumns.ID + " DESC", "1");
            if (cursor.moveToFirst()) {
                // Takes the row with the highest id and trims and parses its text; a value that is
                // not a number ends in the catch, with installed left at -1.
                installed = Long.parseLong(cursor.getString(0).trim());
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "checkInstalledDBFileVersion: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        long released = ReleasedDBVersionHelper.getInstance(mContext).getDiskCleanDBVersion();
        LogUtil.d(TAG, "released " + released + " installed " + installed);
        // For example, released 12 over installed 10 restores the file, while equal versions keep
        // the installed one.
        if (released > installed) {
            synchronized (this) {
                restoreSpaceCleanDB();
            }
        }
    }
}
