/*
 * Gives other processes read and update access to the AutoRunManager table of the shared
 * performance database. query accepts two URI forms. pkgname/query/<pkg> returns the state column
 * for that package, and allDisablePkg/query/<any> returns the package names whose state is 0.
 * update accepts pkgname/update/<pkg> and writes the given values to that package's rows. Insert,
 * delete, bulkInsert and getType return fixed values. An unknown URI or a database error is logged
 * and becomes a null cursor or a zero count rather than an exception.
 */
package com.lenovo.performancecenter.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class AutoSetupProvider extends ContentProvider {
    private static final String TAG = "AutoSetupProvider";
    
    private static final String TABLE_APPINFO = "AutoRunManager";
    private static final String COLUMN_PKGNAME = "pkgName";
    private static final String COLUM_STATE = "state";
    
    private static final int KEY_UPDATE_PKG = 0;
    private static final int KEY_QUERY_PKG = 1;
    private static final int KEY_QUERY = 2;
    
    /**
     * match returns -1 when no pattern fits, which sends the call to the default branch.
     */
    private static final UriMatcher MATCHER = new UriMatcher(-1);
    public static final String AUTHORITY = "com.lenovo.safecenter.autosetup";
    
    static {
        MATCHER.addURI(AUTHORITY, "pkgname/query/*", KEY_QUERY_PKG);
        // The trailing wildcard segment must be present to match, but its value is never read.
        MATCHER.addURI(AUTHORITY, "allDisablePkg/query/*", KEY_QUERY);
        MATCHER.addURI(AUTHORITY, "pkgname/update/*", KEY_UPDATE_PKG);
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return -1;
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
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor ret = null;
        int matcher = MATCHER.match(uri);
        try {
            // Uses the process-wide helper instance. getDatabase retries once after closing the
            // helper if the first open throws SQLiteException.
            SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(getContext()).getDatabase(false);                
            switch (matcher) {
                case KEY_QUERY_PKG: {
                    List<String> pathSegms = uri.getPathSegments();
                    // For the path pkgname/query/com.example.app the segments are pkgname, query
                    // and com.example.app, so index 2 is the package name.
                    String pkgName = pathSegms.get(2);
                    ret = db.rawQuery("select " + COLUM_STATE + " from " + 
                            TABLE_APPINFO + " where " + COLUMN_PKGNAME + " = ?", 
                            new String[]{pkgName});
                    break;
                }
                case KEY_QUERY: {
                    ret = db.rawQuery("select " + COLUMN_PKGNAME + " from " + 
                            TABLE_APPINFO + " where " + COLUM_STATE + " = 0", null);
                    break;
                }                
                default: {
                    // This is thrown inside the try, so the catch below logs it and the method
                    // returns null.
                    throw new IllegalArgumentException("Unknown Uri:" + uri); 
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "query failed for " + uri, e);
        }
        
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int iRet = 0;
        int matcher = MATCHER.match(uri);
        try {
            SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(getContext()).getDatabase(true);     
            
            switch (matcher) {
                case KEY_UPDATE_PKG: {
                    List<String> pathSegms = uri.getPathSegments();
                    String pkgName = pathSegms.get(2);
                    // The caller's ContentValues are written as given. The result is the number of
                    // rows changed, which is 0 when the package has no row.
                    iRet = db.update(TABLE_APPINFO, values, COLUMN_PKGNAME + " = ?", new String[]{pkgName});
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Unknown Uri:" + uri); 
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "update failed for " + uri, e);
        }
        return iRet;
    }

}
