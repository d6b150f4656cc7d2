/*
 * Keeps a table of files registered for remote update checks, one row per filename, and turns each
 * row whose check type is XUI into an UpdateManager data updater. Each updater's download callback
 * broadcasts the result to the row's receiver package. An insert on the fileupdate path stores or
 * replaces a row and registers its updater at once. An insert on the filecheck path writes nothing
 * and starts a one-off XUI check. onCreate must run before the other calls because it builds the
 * database helper, and both onCreate and delete rebuild the full updater set from the table on a
 * background thread.
 */
package com.syteza.safecenter.lesafedatasdk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.UserHandle;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.OnFileDownloaded;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.updater.ZenderenUpdater;
import com.syteza.safecenter.lesafedatasdk.updater.UpdateManager;
import com.syteza.safecenter.lesafedatasdk.updater.XuiUpdateChecker;

public class FileUpdateDataProvider extends ProviderInterface {

    public static final String COLUMN_FILENAME = "filename";
    public static final String COLUMN_CHECKTYPE = "checktype";
    public static final String COLUMN_UPDATEKEY = "updatekey";
    public static final String COLUMN_CHANNEL = "channel";
    public static final String COLUMN_LOCALVERSION = "localversion";
    public static final String COLUMN_WIFIONLY = "wifionly";
    public static final String COLUMN_LOCALEXIST = "localexist";
    public static final String COLUMN_RECEIVERPACKAGE = "receiverpackage";
    public static final String COLUMN_LASTUPDATETIME = "lastupdatetime";

    /**
     * Match codes for the two accepted paths; matching either one is what MatchURI reports as
     * handled.
     */
    private static final int CODE_FILE_UPDATE = 1;
    private static final int CODE_FILE_CHECK = 3;

    private static final UriMatcher sURIMatcher;

    private DatabaseHelper mDBHelper = null;

    static {
        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Both paths hang off the authority inherited from ProviderInterface, so this provider
        // shares that authority with the other providers built on it.
        sURIMatcher.addURI(mAuthority, "fileupdate", CODE_FILE_UPDATE);
        sURIMatcher.addURI(mAuthority, "filecheck", CODE_FILE_CHECK);
    }

    private final static String TAG = "ZendeRen_FileUpdateDataProvider";
    private static String DB_NAME = "FileUpdateInfo.db";
    private static String UPDATE_FILE_TABLE = "UpdateFile";
    /**
     * Any change to this number, up or down, drops and recreates the table in onUpgrade or
     * onDowngrade, which loses every stored registration.
     */
    private static int DB_VERSION = 4;

    /**
     * Inner class, so each instance is tied to this provider; one is made per registered file to
     * carry its filename and receiver package into the download callback.
     */
    public class OnUpdateFileDownloaded extends OnFileDownloaded {

        public String mFilePath;
        public String mReceiverPackage;

        public OnUpdateFileDownloaded(String file, String pkgName) {
            mFilePath = file;
            mReceiverPackage = pkgName;
        }

        @Override
        public boolean onFileDownloaded(Context context, String downloadFile, UpdateInfo info) {

            Intent i = new Intent("com.syteza.safecenter.update.FILE_DOWNLOADED");
            // setPackage limits delivery to the receiver package stored with the row; the status
            // code is always 200 here.
            i.setPackage(mReceiverPackage);
            i.putExtra("filename", mFilePath);
            i.putExtra("downloadpath", downloadFile);
            i.putExtra("statuscode", 200);
            if(info != null) {
                // Nulls mReceiver on the caller's UpdateInfo before toString, so the receiver is
                // left out of the extras and stays cleared on that object afterwards.
                info.mReceiver = null;
                i.putExtra("extras", info.toString());
            }
            LogUtil.d(TAG, "onFileDownloaded: send FILE_DOWNLOADED msg to package "
                    + mReceiverPackage + ", mFilePath: " + mFilePath + ", downloadFile: " + downloadFile);

            context.sendBroadcastAsUser(i, UserHandle.CURRENT);
            return true;
        }
    }

	private final class DatabaseHelper extends SQLiteOpenHelper {
		
		public DatabaseHelper(Context context) {			
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		private void createTable(SQLiteDatabase db) {			
			
			LogUtil.d(TAG, "createTable '" + UPDATE_FILE_TABLE + "' in " + DB_NAME);
			
			// filename is the primary key, which lets insert treat a second insert of the same
			// file as an update of the existing row.
			String sql = "CREATE TABLE " + UPDATE_FILE_TABLE
					+ " (" 
					+ COLUMN_FILENAME + " TEXT PRIMARY KEY, "
					+ COLUMN_CHECKTYPE + " TEXT, "
					+ COLUMN_UPDATEKEY + " TEXT, "
					+ COLUMN_CHANNEL + " TEXT, "
					+ COLUMN_LOCALVERSION + " INTEGER, "
					+ COLUMN_RECEIVERPACKAGE + " TEXT, "
					+ COLUMN_WIFIONLY + " INTEGER, "
					+ COLUMN_LOCALEXIST + " BOOLEAN, "
					+ COLUMN_LASTUPDATETIME + " BIGINT" + ")";
	
			db.execSQL(sql);
	
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Upgrades do not migrate rows: the table is dropped and rebuilt empty.
			db.execSQL("DROP TABLE IF EXISTS " + UPDATE_FILE_TABLE);
			createTable(db);
		}

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + UPDATE_FILE_TABLE);
            createTable(db);
        }
	}
	
    public FileUpdateDataProvider(Context context) {
        super(context);
    }

    @Override
    public boolean MatchURI(Uri uri) {
        int code = sURIMatcher.match(uri);
        return (code == CODE_FILE_UPDATE || code == CODE_FILE_CHECK);
    }

    @Override
    public boolean onCreate() {

        // The helper only opens the database on the first getWritableDatabase call.
        // loadFileUpdater then reads the table back through the content resolver on its own
        // thread.
        mDBHelper = new DatabaseHelper(getContext());
        loadFileUpdater(getContext());

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count = 0;
        String where = "";
        if(null == db) {
            return 0;
        }
        final int code = sURIMatcher.match(uri);
        // Only the fileupdate path deletes. filecheck has no stored rows, so it returns 0.
        if(code != CODE_FILE_UPDATE) {
            return 0;
        }

        // The selection is wrapped in parentheses, so "filename = ?" becomes "( filename = ? )". A
        // null selection leaves where empty, and SQLiteDatabase.delete then removes every row.
        if(null != selection) {
            if(code == CODE_FILE_UPDATE) {
                where += "( ";
                where += selection;
                where += " )";
            } else {
                where += "( ";
                where += selection;
                where += " ) AND";
            }
        }
        try {
            count = db.delete(UPDATE_FILE_TABLE, where, selectionArgs);
            LogUtil.d(TAG, "delete " + where + " " + selectionArgs);
            // Rebuilds all updaters after the delete so removed files stop being checked; it runs
            // even when no row matched.
            loadFileUpdater(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        long rowID = -1;
        final int code = sURIMatcher.match(uri);
        String filename, checktype, updatekey, channel;
        String receiverpackage;
        Integer wifionly;
        Integer localversion;
        Boolean localexist;

        // Missing localexist defaults to false and missing wifionly to 0, while localversion may
        // stay null.
        filename = values.getAsString(COLUMN_FILENAME);
        checktype = values.getAsString(COLUMN_CHECKTYPE);
        updatekey = values.getAsString(COLUMN_UPDATEKEY);
        channel = values.getAsString(COLUMN_CHANNEL);
        receiverpackage = values.getAsString(COLUMN_RECEIVERPACKAGE);
        localexist = values.getAsBoolean(COLUMN_LOCALEXIST);
        if(localexist == null) {
            localexist = false;
        }
        wifionly = values.getAsInteger(COLUMN_WIFIONLY);
        if(wifionly == null) {
            wifionly = 0;
        }
        localversion = values.getAsInteger(COLUMN_LOCALVERSION);

        // An empty or missing filename is rejected before any database work, on both paths.
        if(TextUtils.isEmpty(filename)) {
            LogUtil.d(TAG, "insert: error, filename is empty!");
            return null;
        }

        if(code == CODE_FILE_UPDATE) {

            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            if(null == db) {
                LogUtil.d(TAG, "insert: fail to getWritableDatabase() !");
                return null;
            }
            try {

                // Looks up the existing row by filename to choose between update and insert.
                Cursor c = db.query(UPDATE_FILE_TABLE, new String[]{"rowid"},
                        COLUMN_FILENAME + " = ?", new String[]{filename}, null, null, null);

                try {
                if(c != null && c.moveToFirst()) {
                    rowID = c.getLong(c.getColumnIndex("rowid"));
                    LogUtil.d(TAG, "Insert : update rowID = " + rowID + " " + "filename = " + filename);
                    // Removes the key from the caller's ContentValues so the update does not
                    // rewrite the primary key. Only columns present in values change; the others
                    // keep their stored values.
                    values.remove(COLUMN_FILENAME);
                    db.update(UPDATE_FILE_TABLE, values, COLUMN_FILENAME + " = ?",
                            new String[]{filename});
                } else {
                    // SQLiteDatabase.insert returns -1 on failure, which the check below relies
                    // on.
                    rowID = db.insert(UPDATE_FILE_TABLE, null, values);
                    LogUtil.d(TAG, "Insert: new rowID = " + rowID + " " + "filename = " + filename);
                }
                } finally {
                if(c != null) {
                    c.close();
                }
                }

                // The updater is built from the request values, not the merged row. Example:
                // re-inserting only filename and updatekey gives an updater with wifionly 0 and
                // localexist false, even if the row still holds 1 and true. The stored values only
                // come back on the next loadFileUpdater.
                if(rowID >= 0 && updatekey != null) {
                    UpdateManager.DataUpdater du;
                    if("XUI".equals(checktype)) {
                        du = (new UpdateManager.XuiDataUpdater(mContext, filename, updatekey, channel,
                                localversion, wifionly, localexist, new OnUpdateFileDownloaded(filename, receiverpackage)));
                        LogUtil.d(TAG, "insert: addDataUpdater " + du.mFileName);
                        UpdateManager.addDataUpdater(du);
                    } else {
                        LogUtil.w(TAG, "insert: unknown checktype " + checktype
                        + " for CODE_FILE_UPDATE, please check!!!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returned even when an exception left rowID at -1, giving a path ending in
            // /fileupdate/-1.
            return Uri.parse(URI + "/fileupdate/" + rowID);

        } else if (code == CODE_FILE_CHECK) {

            // filecheck writes no row and keeps no updater: it hands a single checker to
            // ZenderenUpdater and returns a fixed id of 1.
            if("XUI".equals(checktype)) {

                LogUtil.d(TAG, "insert: new XuiUpdateChecker for " + filename);

                XuiUpdateChecker du = new XuiUpdateChecker(getContext(), filename, updatekey,
                        channel, localversion, false, wifionly, receiverpackage);

                ZenderenUpdater.getInstance(getContext()).startUpdate(getContext(), du);

                return Uri.parse(URI + "/filecheck/" + 1);
            } else {
                LogUtil.w(TAG, "insert: unknown checktype " + checktype
                        + " for CODE_FILE_CHECK, please check!!!");
            }
        }

        // Reached for an unmatched URI or for filecheck with a check type other than XUI.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cur = null;
        // The uri is not checked; every query reads the UpdateFile table. The result is null if
        // the query throws.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        try {
            cur = db.query(UPDATE_FILE_TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cur;
    }
    
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int count = -1;
        // Only a ContentValues holding exactly the lastupdatetime key is accepted. Example:
        // {lastupdatetime, channel} returns -1 without touching the database. -1 is also returned
        // if the update throws.
        if(values.containsKey(COLUMN_LASTUPDATETIME) && values.size() == 1) {

            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            try {
                count = db.update(UPDATE_FILE_TABLE, values, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.w(TAG, "update: only COLUMN_LASTUPDATETIME can be updated, please check!!!");
            return -1;
        }
        return count;
    }

    protected void loadFileUpdater(Context context) {

        // Runs on a new thread each time, so onCreate and delete return before the updaters are
        // rebuilt.
        new Thread() {
            public void run() {

                // Empties the manager first, then adds one updater per usable row, so the set
                // follows the current table.
                UpdateManager.clearAll();

                Cursor cur;

                try {
                    cur = context.getContentResolver().query(Uri.parse(URI + "/fileupdate"), null, null, null, null);
                    if(null == cur) {
                        LogUtil.d(TAG, "loadFileUpdater: no any fileupdate in " + DB_NAME);
                    } else {
                        if(cur != null && cur.moveToFirst()) {

                            do {
                                String filename, checktype, updatekey, channel, receiverpackage;
                                int wifionly;
                                Integer localversion;
                                boolean localexist;

                                filename = cur.getString(cur.getColumnIndex(COLUMN_FILENAME));
                                checktype = cur.getString(cur.getColumnIndex(COLUMN_CHECKTYPE));
                                updatekey = cur.getString(cur.getColumnIndex(COLUMN_UPDATEKEY));
                                channel = cur.getString(cur.getColumnIndex(COLUMN_CHANNEL));
                                receiverpackage = cur.getString(cur.getColumnIndex(COLUMN_RECEIVERPACKAGE));
                                wifionly = cur.getInt(cur.getColumnIndex(COLUMN_WIFIONLY));
                                // A NULL localversion stays null rather than becoming 0, matching
                                // what insert passes when the value is absent.
                                if(cur.isNull(cur.getColumnIndex(COLUMN_LOCALVERSION))) {
                                    localversion = null;
                                } else {
                                    localversion = cur.getInt(cur.getColumnIndex(COLUMN_LOCALVERSION));
                                }

                                // The BOOLEAN column is read as an int; only 1 counts as true.
                                int localexistint = cur.getInt(cur.getColumnIndex(COLUMN_LOCALEXIST));
                                if(localexistint == 1) {
                                    localexist = true;
                                } else {
                                    localexist = false;
                                }

                                LogUtil.d(TAG, "loadFileUpdater: filename = " + filename
                                    + ", checktype = " + checktype + ", updatekey = " + updatekey
                                    + ", channel = " + channel + ", receiverpackage = " + receiverpackage
                                    + ", wifionly = " + wifionly + ", localVersion = " + localversion
                                    + ", LocalExist = " + localexist);
                                // Rows with an empty filename are skipped. Unlike insert, this
                                // path does not require a non-null updatekey.
                                if(TextUtils.isEmpty(filename) == false) {

                                    UpdateManager.DataUpdater item = null;

                                    if("XUI".equals(checktype)) {
                                        item =  new UpdateManager.XuiDataUpdater(mContext,
                                                filename, updatekey, channel,
                                                localversion, wifionly, localexist, new OnUpdateFileDownloaded(filename, receiverpackage));
                                        LogUtil.d(TAG, "loadFileUpdater: addDataUpdater " + item.mFileName);
                                        UpdateManager.addDataUpdater(item);
                                    } else {
                                        LogUtil.w(TAG, "loadFileUpdater: unknown checktype " + checktype + ", please check!!!");
                                    }
                                }
                            } while (cur.moveToNext());
                        }

                        if(cur != null) {
                            cur.close();
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * This provider has no bundled database file or resource to install, so these hooks return
     * null, 0 and false or do nothing.
     */
    @Override
    public String getDatabaseFile() {
        return null;
    }

    @Override
    public int getDatabaseResourceId() {
        return 0;
    }

    @Override
    public boolean updateDatabaseFile(String path) {
        return false;
    }

    @Override
    public void checkInstalledDBFileVersion() {}
}
