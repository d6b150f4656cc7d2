/*
 * Answers one query path with the package names of installed managed apps whose type is "game",
 * taken from ManagedAppList. onCreate initializes that list, calls syncManagedAppListToService,
 * and after a delay registers an XUI file updater for the list's file. Insert, update and delete
 * do nothing and return null or 0.
 */
package com.syteza.safecenter.lesafedatasdk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.ArrayMap;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.OnFileDownloaded;
import com.syteza.safecenter.lesafedatasdk.R;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.UpdaterInterface;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;

import java.util.Timer;
import java.util.TimerTask;

public class ManagedAppListProvider extends ProviderInterface {

    private static final String URI_PATH_QUERY_INSTALLED_GAME = "managedapp/installedgame";

    private static final int URI_QUERY_INSTALLED_GAME = 501;

    private static final UriMatcher sURIMatcher;
    /**
     * The result cursor has a single column, pkgName.
     */
    private static final String[] columnNames = new String[]{"pkgName"};

    static {

        sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sURIMatcher.addURI(mAuthority, URI_PATH_QUERY_INSTALLED_GAME, URI_QUERY_INSTALLED_GAME);
    }

    /**
     * The download callback reports success without acting, so no broadcast follows a download of
     * the list file.
     */
    private OnFileDownloaded onFileDownloaded = new OnFileDownloaded() {
        @Override
        public boolean onFileDownloaded(Context context, String downloadFile, UpdateInfo info) {
            // do nothing
            return true;
        }
    };

    public ManagedAppListProvider(Context context) {
        super(context);
    }

    @Override
    public boolean MatchURI(Uri uri) {
        return (sURIMatcher.match(uri) == URI_QUERY_INSTALLED_GAME);
    }

    @Override
    public boolean onCreate() {
        LogUtil.d("ZendeRen_ManagedAppList", "onCreate");

        ManagedAppList.init(mContext, false);
        ManagedAppList.syncManagedAppListToService(mContext, false);

        // One-shot timer: the task cancels its own timer, so the timer thread ends after the
        // single run 14 * 1000 ms, or 14 seconds, after onCreate.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                // Registers the file returned by getDatabaseFile under check type XUI and key
                // "ManagedApp_List".
                UpdaterInterface.registerFileUpdater(getContext(), getDatabaseFile(), "XUI", "ManagedApp_List", "", null, 12, true, onFileDownloaded);
            }
        }, 14 * 1000);

        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        if(sURIMatcher.match(uri) != URI_QUERY_INSTALLED_GAME) {
            return null;
        }

        MatrixCursor cur = new MatrixCursor(columnNames);

        ArrayMap<String, ManagedAppList.ManagedApp> appList = ManagedAppList.getInstalledAppList();
        // A null app list closes the cursor and returns null. A list with no games returns an
        // empty cursor instead.
        if (appList != null) {
            for (int i = 0; i < appList.size(); i ++) {
                ManagedAppList.ManagedApp app = appList.valueAt(i);
                if (app.mType.equals("game") == true) {
                    cur.addRow(new Object[]{app.mPkgName});
                }
            }
            return cur;
        } else {
            cur.close();
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getDatabaseFile() {
        // The list's file path comes from ManagedAppList, and the raw resource below is the
        // packaged copy of that list.
        return ManagedAppList.getFilePath(mContext);
    }

    @Override
    public int getDatabaseResourceId() {
        return R.raw.managed_app;
    }

    @Override
    public void checkInstalledDBFileVersion() {

    }

}
