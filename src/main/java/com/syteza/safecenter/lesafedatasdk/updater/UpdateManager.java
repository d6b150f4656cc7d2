/*
 * Keeps a process-wide list of DataUpdater objects, one per file name, and runs their update
 * checks at most about once a day. When background data and a network are available, updateAll()
 * walks the list. It calls startUpdate() on each updater whose last update time is more than 24
 * hours old; these times are stored per file name in FileUpdateDataProvider. startUpdate() calls
 * the subclass update(), which hands an update checker to ZenderenUpdater, and arms a 10-second
 * timer. The result comes back through the static finishUpdate(), which finds the updater by file
 * name, and if no result arrives in time the timer finishes the run with result 0. Until
 * initInstance() has run, the static helpers do nothing or return false or null.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.OnFileDownloaded;
import com.syteza.safecenter.lesafedatasdk.UpdateInfo;
import com.syteza.safecenter.lesafedatasdk.provider.FileUpdateDataProvider;
import com.syteza.safecenter.lesafedatasdk.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateManager 
{
	public final static int AUTOUPDATE_WIFIONLY = 0;
	public final static int AUTOUPDATE_ENABLE = 1;
	public final static int AUTOUPDATE_DISABLE = 2;
	
	private final static String TAG = "ZendeRen_UpdaterManager";
    /**
     * Set by initInstance(), and every static helper checks it for null.
     */
    private static UpdateManager mInstance = null;
    /**
     * Guarded by its own monitor in every method that reads or changes it; file names are unique
     * within it.
     */
    private final ArrayList<DataUpdater> mUpdaterList = new ArrayList<DataUpdater>();
    private Context mContext = null;
    
    private UpdateManager(Context cxt)
    {
        mContext = cxt;
    }

    /**
     * Not synchronized; the context passed on the first call is kept, and later contexts are
     * ignored.
     */
    public static UpdateManager initInstance(Context cxt)    {
        if (mInstance == null)  {
            mInstance = new UpdateManager(cxt);
        }
        return mInstance;
    }
    
    public boolean addUpdater(DataUpdater updater) 
    {
        // A null updater, or one with no file name, is ignored but still reported as success.
        if (updater == null || updater.mFileName == null) {
            return true;
        }
        synchronized(mUpdaterList) {
            DataUpdater old = null;
            for (DataUpdater l : mUpdaterList) {
                // Registering a file name that is already present replaces the old updater, and
                // the new one goes to the end of the list.
                if (l.mFileName.equals(updater.mFileName)) {
                    LogUtil.d(TAG, "RemoveUpdater:" + l.mFileName);
                    old = l;
                    break;
                }
            }
            if (old != null) {
                mUpdaterList.remove(old);
            }
            LogUtil.d(TAG, "AddUpdater: " + updater.mFileName);
            mUpdaterList.add(updater);
            return true;
        }
    }
    
    public static boolean addDataUpdater(DataUpdater updater) 
    {
        if (mInstance != null) {
            return mInstance.addUpdater(updater);
        }
        return false;
    }
    
    public void clear()
    {
        synchronized(mUpdaterList) {
            LogUtil.d(TAG, "clear all DataUpdater");
            mUpdaterList.clear();
        }
    }

    public static void clearAll()
    {
        if (mInstance != null) {
            mInstance.clear();
        }
    }

    public static void updateAllData() 
    {
        if (mInstance != null) {
            mInstance.updateAll();
        }
    }
    
    /**
     * Always returns AUTOUPDATE_ENABLE and ignores the context, so updateAll() requires only an
     * available network.
     */
    public int getAutoUpdateMode(Context context) 
    {
        return AUTOUPDATE_ENABLE;
    }
    
    public void setAutoUpdateMode(Context context, int mode) 
    {
    }
    
    public void updateAll() 
    {
        // Nothing runs when background data is disabled.
        if (!NetworkUtils.backgroundDataEnabled(mContext)) {
            return;
        }
        int mode = getAutoUpdateMode(mContext);
        LogUtil.d(TAG, "updateAll");
        synchronized(mUpdaterList) {
            if (mode == AUTOUPDATE_WIFIONLY && NetworkUtils.isWifiNetwork(mContext)
                    || mode == AUTOUPDATE_ENABLE && NetworkUtils.isNetworkAvailable(mContext)) {
                for (DataUpdater l : mUpdaterList) {
                    // For updaters that expect a local file, mFileName is also used as a path, and
                    // the updater is skipped unless a regular file exists there.
                    if (l.mLocalExist) {
                        File lf = new File(l.mFileName);
                        if (!lf.exists() || !lf.isFile()) {
                            continue;
                        }
                    }
                    LogUtil.d(TAG, "update: " + l.mFileName + ". currentTime: " + System.currentTimeMillis() + ", LastUpdateTime: " + l.getLastUpdateTime());
                    // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. A file never seen before has
                    // a last time of 0, because getLastUpdateTime inserts its row and returns 0,
                    // so it always qualifies on its first pass.
                    if (System.currentTimeMillis() - l.getLastUpdateTime() > 24 * 60 * 60 * 1000) {
                        l.startUpdate();
                    }
                }
                // With fewer than five updaters registered, an empty update is sent to the
                // provider's registerupdater path after the loop.
                if (mUpdaterList.size() < 5) {
                    ContentValues values = new ContentValues();
                    mContext.getContentResolver().update(Uri.parse(FileUpdateDataProvider.URI + "/registerupdater"), values, null, null);
                    LogUtil.w(TAG, "RegisterUpdater for Accelarate & DiskClean");
                }
            }
        }
    }

    /**
     * Linear search by exact file name; returns null when none matches.
     */
    public DataUpdater findUpdater(String fileName)
    {
        synchronized(mUpdaterList) {
            for (DataUpdater l : mUpdaterList) {
                if (l.mFileName.equals(fileName)) {
                    return l;
                }
            }
            return null;
        }
    }
    
    public static DataUpdater find(String fileName) 
    {
        if (mInstance != null) {
            return mInstance.findUpdater(fileName);
        }
        return null;
    }

    /**
     * Reports a result by file name and returns false when there is no manager or no matching
     * updater; otherwise it returns the updater's own return value.
     */
    public static boolean finishUpdate(Context context, String fileName, int result, String filePath, UpdateInfo updateInfo) 
    {
        if (mInstance != null) {
            DataUpdater updater = mInstance.findUpdater(fileName);
            if (updater != null) {
                return updater.finishUpdate(result, filePath, updateInfo);
            } 
        }
        return false;
    }

    /**
     * Touches only updaters whose stored time is more than a day ahead of now. Without this, now
     * minus that time stays negative and updateAll() would never start them. setLastUpdateTime(0)
     * then stores the current time for them.
     */
    public static void resetLastUpdateTime()
    {
        long currentTime = System.currentTimeMillis();
        if (mInstance != null && mInstance.mUpdaterList != null) {
            synchronized(mInstance.mUpdaterList) {
                for (DataUpdater l : mInstance.mUpdaterList) {
                    if (l.getLastUpdateTime() - currentTime > 24 * 60 * 60 * 1000) {
                        LogUtil.w(TAG, "resetUpdateTIme for " + l.mFileName);
                        l.setLastUpdateTime(0);
                    }
                }
            }
        }
    }
    
    /**
     * Base for one file's update job: subclasses supply update(), which starts the check, and
     * results come back through finishUpdate(). mOperateStatus stops a second startUpdate() from
     * running while one is in flight.
     */
    public abstract static class DataUpdater 
    {
            public final static int STATUS_NA = 0;
            public final static int STATUS_AVAILABLE = 1;  //has new version
            public final static int STATUS_NEWEST = 2;  //no new version
            public final static int STATUS_NET_ERROR = 3;  //network error, cannot connect to server.
            
            public final static int OPERATE_READY = 0;
            public final static int OPERATE_QUERYING = 1;  //querying, not ready
            public final static int OPERATE_UPDATING = 2;//downloading, not ready
            
            protected final Context mContext;
            public String mFileName = "";
            public int mWifiOnly = 0;
            public OnFileDownloaded mOnFileDownloaded = null;
            public boolean mLocalExist;
            
            public int mOperateStatus;    //current operation status
            
            public DataUpdater(Context mContext, String mFileName, int mWifiOnly,
                    boolean mLocalExist, OnFileDownloaded mOnFileDownloaded) {
                super();
                this.mContext = mContext;
                this.mFileName = mFileName;
                this.mWifiOnly = mWifiOnly;
                this.mOnFileDownloaded = mOnFileDownloaded;
                this.mLocalExist = mLocalExist;
                mOperateStatus = OPERATE_READY;
            }

            /**
             * Fallback timer for the current run; it is replaced on every start and cancelled on
             * finish.
             */
            private Timer mTimer = null;
            
            abstract public void update();

            /**
             * Starts only from OPERATE_READY. update() is called before the status changes to
             * OPERATE_UPDATING, and any earlier timer is cancelled so only one timeout stays
             * pending.
             */
            public synchronized void startUpdate() 
            {
                if (mOperateStatus == OPERATE_READY) {
                    update();
                    mOperateStatus = OPERATE_UPDATING;
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    mTimer = new Timer();
                    // If no result arrives within 10,000 ms, the run is finished as result 0,
                    // which records the current time, so the file waits another day before its
                    // next check.
                    mTimer.schedule(new TimerTask(){
                            @Override
                            public void run() {
                                finishUpdate(0, null, null);
                            }
                        }, 10000);
                }
            }

            /**
             * Result 0 only records the time. Result 1 passes the downloaded file to
             * mOnFileDownloaded, which must then be non-null, and also records the time. Any other
             * value records nothing, so the next updateAll() may retry. Every result returns the
             * updater to OPERATE_READY, and the return value is true unless the callback returns
             * false.
             */
            public boolean finishUpdate(int result, String filePath, UpdateInfo updateInfo) 
            {
                boolean retval = true;
                // The timer is cancelled under the same lock that startUpdate() holds, so
                // cancelling it does not interleave with startUpdate() replacing it.
                synchronized (this) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                }
                switch (result) {
                    case 0:
                        setLastUpdateTime(System.currentTimeMillis());
                        break;
                    case 1:
                        retval = mOnFileDownloaded.onFileDownloaded(mContext, filePath, updateInfo);
                        setLastUpdateTime(System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
                mOperateStatus = OPERATE_READY;
                return retval;
            }

            public long getLastUpdateTime()
            {
                Cursor cursor = null;
                try {
                    // Reads the stored time for this file name; when no row exists yet, one is
                    // inserted with just the file name and 0 is returned. Query failures are
                    // logged and also give 0.
                    cursor = mContext.getContentResolver().query(Uri.parse(FileUpdateDataProvider.URI + "/fileupdate"), null, "filename = ?", new String [] {mFileName}, null);
                    long retval = 0;
                    if (cursor != null && cursor.moveToFirst()) {
                        retval = cursor.getLong(cursor.getColumnIndex("lastupdatetime"));
                    } else {
                        ContentValues values2 = new ContentValues();
                        values2.put("filename", mFileName);
                        mContext.getContentResolver().insert(Uri.parse(FileUpdateDataProvider.URI + "/fileupdate"), values2);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    return retval;
                } catch (Exception e) {
                    LogUtil.w(TAG, "getLastUpdateTime failed:", e);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return 0;
            }

            public void setLastUpdateTime(long time)
            {
                try {
                    // 0 means "now", so this method can never reset a stored time to 0.
                    if (time == 0) {
                        time = System.currentTimeMillis();
                    }
                    ContentValues values = new ContentValues();
                    values.put("lastupdatetime", time);
                    mContext.getContentResolver().update(Uri.parse(FileUpdateDataProvider.URI + "/fileupdate"), values, "filename = ?", new String [] {mFileName});
                } catch (Exception e) {
                    LogUtil.w(TAG, "setLastUpdateTime failed:", e);
                }
            }
    }

    /**
     * Update job for a SUS-served file: each run builds a SUSUpdateChecker from the key, channel
     * and local version with auto-download on, and hands it to ZenderenUpdater.
     */
    public static class SUSDataUpdater extends DataUpdater
    {
            public String mKey;
            public String mChannel;
            public Integer mLocalVersion;
            
            public SUSDataUpdater(Context context, String fileName, String key, String channel, int wifiOnly, Integer localVersion, boolean localExist, OnFileDownloaded onFileDownloaded) 
            {
                super(context, fileName, wifiOnly, localExist, onFileDownloaded);
                this.mKey = key;
                this.mChannel = channel;
                this.mLocalVersion = localVersion;
            }
            
            @Override
            public void update() 
            {
                LogUtil.d(TAG, "new SUSDataUpdater for " + mFileName);
                int localVersion = 0;
                // A null local version is sent as 0.
                if (mLocalVersion != null) {
                    localVersion = mLocalVersion.intValue();
                }
                SUSUpdateChecker updateChecker = new SUSUpdateChecker(mContext, mFileName, mKey, mChannel, localVersion, true, mWifiOnly, null);
                ZenderenUpdater.getInstance(mContext).startUpdate(mContext, updateChecker);
            }
    }

    /**
     * Works like SUSDataUpdater but uses XuiUpdateChecker with the update key, and passes the
     * local version through as it is.
     */
    public static class XuiDataUpdater extends DataUpdater
    {
            public String mUpdateKey;
            public String mChannel;
            public Integer mLocalVersion;
            
            public XuiDataUpdater(Context context, String fileName, String updatekey, String channel, Integer localVersion, int wifiOnly, boolean localExist, OnFileDownloaded onfileDownloaded) 
            {
                super(context, fileName, wifiOnly, localExist, onfileDownloaded);
                this.mUpdateKey = updatekey;
                this.mChannel = channel;
                this.mLocalVersion = localVersion;
            }
            
            @Override
            public void update() 
            {
                LogUtil.d(TAG, "new XuiUpdateChecker for " + mFileName );
                XuiUpdateChecker updateChecker = new XuiUpdateChecker(mContext, mFileName, mUpdateKey, mChannel, mLocalVersion, true, mWifiOnly, null);
                ZenderenUpdater.getInstance(mContext).startUpdate(mContext, updateChecker);
            }
    }    
}
