/*
 * Reads four bundled database version numbers once, when a lazily created singleton is built, from
 * one of two raw properties resources chosen by whether memory acceleration is enabled, and serves
 * them through getters. Separate methods query a caller-supplied database on each call for the
 * version stored in BWListVersion under business id 2 (autorun), 1 (accelerate) or 3 (pausing
 * app), returning -1 when none can be read.
 */
package com.syteza.safecenter.lesafedatasdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.syteza.safecenter.lesafedatasdk.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ReleasedDBVersionHelper {
    private static final String ACCELERATE_DB_VERSION = "acceleratedbversion";
    private static final String AUTORUN_DB_VERSION = "autorundbversion";
    private static final String DISKCLEAN_DB_VERSION = "diskcleandbversion";
    private static final String PAUSINGAPP_DB_VERSION = "pausingappdbversion";
    private static ReleasedDBVersionHelper mInstance;
    private long mAccelerateDBVersion;
    private long mAutoRunDBVersion;
    private long mDiskCleanDBVersion;
    private long mPausingAppDBVersion;

    private Context mContext;

    protected ReleasedDBVersionHelper(Context context){
        this.mContext = context;
        initDBVersionFromConfig();
    }

    /**
     * The first call's Context is kept; later calls return the same instance and ignore their
     * argument, so the resource choice is made only once.
     */
    public static ReleasedDBVersionHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new ReleasedDBVersionHelper(context);
        }

        return mInstance;
    }

    private void initDBVersionFromConfig(){
        Properties properties = new Properties();
        InputStream inputStream = null;

        Resources resources = mContext.getResources();

        // Each key must be present and numeric in the chosen resource: only IOException is caught,
        // and Long.parseLong throws on a null or non-numeric value.
        int resId = ZuiMemoryCleanerUtils.getInstance(mContext).isMemoryAccelerationEnabled() ? R.raw.releasedbversion : R.raw.releasedbversion_low;
        inputStream = resources.openRawResource(resId);

        try {
            properties.load(inputStream);

            // If load throws IOException no field is assigned, so every bundled-version getter
            // returns 0.
            mAutoRunDBVersion = Long.parseLong(properties.getProperty(AUTORUN_DB_VERSION));
            mAccelerateDBVersion = Long.parseLong(properties.getProperty(ACCELERATE_DB_VERSION));
            mDiskCleanDBVersion = Long.parseLong(properties.getProperty(DISKCLEAN_DB_VERSION));
            mPausingAppDBVersion = Long.parseLong(properties.getProperty(PAUSINGAPP_DB_VERSION));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public long getAutoRunDBVersion(){
        return mAutoRunDBVersion;
    }

    public long getAccelerateDBVersion(){
        return mAccelerateDBVersion;
    }

    public long getDiskCleanDBVersion(){
        return mDiskCleanDBVersion;
    }

    public long getPausingAppDBVersion() { return mPausingAppDBVersion; }

    /**
     * A missing row or SQLiteException gives the string -1, parsed to -1; a null or non-numeric
     * Version makes parseLong throw, caught here to return -1 as well.
     */
    public long getUsingAutoRunDBVersion(SQLiteDatabase db) {
        try{
            return Long.parseLong(getBusinessIdVersionFromDB(db, 2));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return -1;
    }
    public long getUsingAccelerateDBVersion(SQLiteDatabase db) {
        try{
            return Long.parseLong(getBusinessIdVersionFromDB(db, 1));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return -1;
    }
    public long getUsingPausingAppDBVersion(SQLiteDatabase db) {
        try{
            return Long.parseLong(getBusinessIdVersionFromDB(db, 3));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The id is an int, so the concatenated query holds only a number. Only the first row is read
     * whatever the count, and the cursor is closed in finally even when reading fails.
     */
    private String getBusinessIdVersionFromDB(SQLiteDatabase db, int bussinessId){
        String Version = "-1";
        Cursor cursor = null;

        String sql = "select Version from BWListVersion where BusinessId=" + String.valueOf(bussinessId);

        try{
            cursor = db.rawQuery(sql, null);

            if(cursor != null && cursor.getCount() > 0){
                cursor.moveToFirst();
                Version = cursor.getString(0);
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }

        return Version;
    }
}
