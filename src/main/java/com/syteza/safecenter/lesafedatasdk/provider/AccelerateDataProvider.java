/*
 * Serves read-only content-provider queries over a local SQLite file, BlackWhite.db, which holds
 * three app lists (accelerate, autorun, pausing) and a version table, each reached through URIs
 * under "blackwhite/". onCreate prepares and opens the file read-only, then after a delay
 * registers it with UpdaterInterface. When a new file arrives, the download callback closes the
 * handle, swaps the file, broadcasts and re-registers on success, then reopens the file. query and
 * that callback share mOpendDb and both lock on the provider instance. A corrupt database found
 * during a query, or an older installed list version, leads to restoreBlackWhiteDB.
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

import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.OnFileDownloaded;
import com.syteza.safecenter.lesafedatasdk.R;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.UpdaterInterface;
import com.syteza.safecenter.lesafedatasdk.utils.ReleasedDBVersionHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AccelerateDataProvider extends ProviderInterface {
    private static final String TAG = "ZendeRen_AccelerateDataProvider";
    
	private static final int URI_BWLIST_VERSION = 101;
	private static final int URI_ACCELERATE_LIST_MULTIPLE = 102;
	private static final int URI_ACCELERATE_LIST_SINGLE = 103;

    private static final int URI_AUTORUN_APP_LIST_MULTIPLE = 104;
    private static final int URI_AUTORUN_APP_LIST_SINGLE = 105;

    private static final int URI_PAUSING_APP_LIST_MULTIPLE = 106;
    private static final int URI_PAUSING_APP_LIST_SINGLE = 107;

	/**
	 * Routes each URI to a code. The "#" patterns match only a numeric segment, so single-row URIs
	 * always end in a number that query can splice into its Id filter.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sURIMatcher.addURI(mAuthority, "blackwhite/version", URI_BWLIST_VERSION);
		sURIMatcher.addURI(mAuthority, "blackwhite/accelerate", URI_ACCELERATE_LIST_MULTIPLE);
		sURIMatcher.addURI(mAuthority, "blackwhite/accelerate/#", URI_ACCELERATE_LIST_SINGLE);
        sURIMatcher.addURI(mAuthority, "blackwhite/autorunapp", URI_AUTORUN_APP_LIST_MULTIPLE);
        sURIMatcher.addURI(mAuthority, "blackwhite/autorunapp/#", URI_AUTORUN_APP_LIST_SINGLE);
        sURIMatcher.addURI(mAuthority, "blackwhite/pausingapp", URI_PAUSING_APP_LIST_MULTIPLE);
        sURIMatcher.addURI(mAuthority, "blackwhite/pausingapp/#", URI_PAUSING_APP_LIST_SINGLE);
	}

	private static final String UPDATEKEY = "safe_black_white";

	/**
	 * The one read-only handle used by every query. It stays null if the first open fails, in
	 * which case query's generic catch returns null.
	 */
	private SQLiteDatabase mOpendDb;

	public AccelerateDataProvider(Context context) {
		super(context);
	}

	@Override
	public boolean MatchURI(Uri uri) {
		switch (sURIMatcher.match(uri)) {
		case URI_BWLIST_VERSION:
		case URI_ACCELERATE_LIST_MULTIPLE:
		case URI_ACCELERATE_LIST_SINGLE:
        case URI_AUTORUN_APP_LIST_MULTIPLE:
        case URI_AUTORUN_APP_LIST_SINGLE:
        case URI_PAUSING_APP_LIST_MULTIPLE:
        case URI_PAUSING_APP_LIST_SINGLE:
			return true;
		}
		return false;
	}

	@Override
	public boolean onCreate() {
		// Runs before the open below so that the open targets the file this call prepares.
		checkAndInitDBFile();
		if(mOpendDb == null){
			String path = mContext.getDatabasePath("BlackWhite.db").getPath();
			try {
				mOpendDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        // Register the database file for updates after a delay
        final Timer timer = new Timer();
        // The task cancels its own Timer, so it runs once and the timer thread ends. The delay is
        // 12 * 1000 ms, or 12 seconds. The first registration passes null where the callback later
        // passes the downloaded version code.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                UpdaterInterface.registerFileUpdater(getContext(), getDatabaseFile(), "XUI",
                        UPDATEKEY, "default", null, 0, false, onDBFileDownloaded);
            }
        }, 12 * 1000);
		return true;
	}
	
	/**
	 * Closes the current handle before restoreDBFile replaces the file, then reopens it read-only.
	 * Any failure is only logged, which can leave mOpendDb closed until a later reopen. query
	 * calls this while holding the provider lock; checkInstalledDBFileVersion calls it without the
	 * lock.
	 */
	public void restoreBlackWhiteDB() {
	    try {
	        if(mOpendDb != null && mOpendDb.isOpen()) {
	            mOpendDb.close();
	        }
            restoreDBFile();  
            mOpendDb = SQLiteDatabase.openDatabase(mContext.getDatabasePath("BlackWhite.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
	        LogUtil.d(TAG, "restoreBlackWhiteDB");
	    } catch (Exception e) {
	        LogUtil.e(TAG, "e = " + e.getMessage());
	    }
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = null;
	    String where = null;
	    
        // Example: ".../blackwhite/autorunapp/7" gives table AutorunAppList and the filter Id=7.
        // The caller's selection is then combined with that filter by the query builder.
        switch (sURIMatcher.match(uri)) {
        case URI_BWLIST_VERSION:
            table = "BWListVersion";
            break;
        case URI_ACCELERATE_LIST_MULTIPLE:
            table = "AccelerateList";
            break;
        case URI_ACCELERATE_LIST_SINGLE:
            table = "AccelerateList";
            where = "Id=" + uri.getLastPathSegment();
            break;
        case URI_AUTORUN_APP_LIST_MULTIPLE:
            table = "AutorunAppList";
            break;
        case URI_AUTORUN_APP_LIST_SINGLE:
            table = "AutorunAppList";
            where = "Id=" + uri.getLastPathSegment();
            break;
        case URI_PAUSING_APP_LIST_MULTIPLE:
            table = "PausingAppList";
            break;
        case URI_PAUSING_APP_LIST_SINGLE:
            table = "PausingAppList";
            where = "Id=" + uri.getLastPathSegment();
            break;
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        if (!TextUtils.isEmpty(where)) {
        	qb.appendWhere(where);
        }
        
        // Without a caller order, rows come newest Id first.
        String orderBy;
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            orderBy = "Id DESC";
        }
        
        Cursor cursor = null;
        // Locks on the same monitor as onDBFileDownloaded, so a query never runs while the handle
        // is being closed and swapped.
        synchronized (this) {
            try {
                cursor = qb.query(mOpendDb, projection, selection, selectionArgs, null, null, orderBy);
            } catch (SQLiteDatabaseCorruptException e) {
                LogUtil.d(TAG, "e = " + e.getMessage());
                restoreBlackWhiteDB();
                return null;
            } catch (Exception e) {
                LogUtil.d(TAG, "e = " + e.getMessage());
                return null;
            }
        }
        
        return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Reports no MIME type for any URI.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// This provider is read-only: insert, delete and update change nothing and report no rows.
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
		// The same path that onCreate, the download callback and the version check open.
		return getContext().getDatabasePath("BlackWhite.db").getAbsolutePath();
	}

	@Override
	public int getDatabaseResourceId() {
		// Picks the full or the low list resource according to whether memory acceleration is
		// enabled at call time.
		if (ZuiMemoryCleanerUtils.getInstance(getContext()).isMemoryAccelerationEnabled()) {
		    return R.raw.blackwhite;
		} else {
		    return R.raw.blackwhite_low;
		}
	}

	/**
	 * Called by the updater with a downloaded file. It returns whether the installed file was
	 * replaced.
	 */
	private OnFileDownloaded onDBFileDownloaded = new OnFileDownloaded() {
		@Override
		public boolean onFileDownloaded(Context context, String filePath, UpdateInfo info) {
			synchronized (AccelerateDataProvider.this) {
				if(mOpendDb != null && mOpendDb.isOpen()) {
                    mOpendDb.close();
                }
                // The handle is closed first so the file is not swapped under an open connection.
                boolean updateDBSucc = updateDatabaseFile(filePath);
                LogUtil.d(TAG, "updateDB succ = " + updateDBSucc);
                if (updateDBSucc) {
                    Intent intent = new Intent("com.syteza.safecenter.action.data_updated");
                    intent.putExtra("name", "BWLIST");
                    mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
                    // Runs only on success. It registers again with the new info.verCode so the
                    // updater tracks the version now installed.
                    UpdaterInterface.registerFileUpdater(getContext(), getDatabaseFile(), "XUI",
                            UPDATEKEY, "default", info.verCode, 0, false, onDBFileDownloaded);
                }
                // Reopens whether or not the update succeeded. An open failure is swallowed,
                // leaving the handle closed until something reopens it.
                String path = mContext.getDatabasePath("BlackWhite.db").getPath();
                try {
                    mOpendDb = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                } catch (Exception e) {
                }
                return updateDBSucc;
            }
		}
	};

    @Override
    public void checkInstalledDBFileVersion() {
        try {
            // Opens a fresh handle so the version helper can read the versions the installed file
            // reports.
            mOpendDb = SQLiteDatabase.openDatabase(
                    mContext.getDatabasePath("BlackWhite.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            
            ReleasedDBVersionHelper versionHelper = ReleasedDBVersionHelper.getInstance(mContext);

            long releasedAutoRunDBVersion = versionHelper.getAutoRunDBVersion();
            long releasedAccelerateAppDBVersion = versionHelper.getAccelerateDBVersion();
            long releasedPausingAppDBVersion = versionHelper.getPausingAppDBVersion();

            long curAutoRunDBVersion = versionHelper.getUsingAutoRunDBVersion(mOpendDb);
            long curAcceleratePAppDBVersion = versionHelper.getUsingAccelerateDBVersion(mOpendDb);
            long curPausingAppDBVersion = versionHelper.getUsingPausingAppDBVersion(mOpendDb);

            LogUtil.d(TAG, "AutoRunDBVersion: " + releasedAutoRunDBVersion
                    + " AccelerateDBVersion: " + releasedAccelerateAppDBVersion
                    + " pausingAppDBVersion: " + releasedPausingAppDBVersion    
                    + "\nUsingAutoRunDBVersion: " + curAutoRunDBVersion
                    + " UsingAccelerateDBVersion: " + curAcceleratePAppDBVersion
                    + " UsingPausingAppDBVersion: " + curPausingAppDBVersion);

            // Restores if any of the three released versions is newer than the installed one. For
            // example, released autorun 5 against installed 4 triggers a restore even when the
            // other two match.
            if (releasedAutoRunDBVersion > curAutoRunDBVersion
                    || releasedAccelerateAppDBVersion > curAcceleratePAppDBVersion
                    || releasedPausingAppDBVersion > curPausingAppDBVersion) {
                restoreBlackWhiteDB();
            }
        } catch (Exception e) {
            // Failures, such as an unopenable file, are only logged and leave the installed file
            // as it is.
            LogUtil.w(TAG, "checkInstalledDBFileVersion fail with exception : " + e);
        }
    }

}
