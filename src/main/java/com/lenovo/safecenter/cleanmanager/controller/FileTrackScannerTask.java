/*
 * Walks external storage in the background and tallies files into counts and byte totals by
 * category: image, audio, video, other, files over 10 MiB, and directories. doInBackground first
 * asks DataInterface for each installed package's type-2 records, resolves them on every storage
 * root, and keeps a TrackPackageInfo for each package that has at least one resolved path. It then
 * walks each root with scanFile, which hands a subtree to an installed package when the
 * directory's absolute path is in that package's list, or to an uninstalled package found by a
 * type-1 lookup on the directory's path. dealFile classifies each file and adds it to the global
 * TrackInfo and to any package tallies in scope. A receiver registered in onPreExecute cancels the
 * walk on screen-on or non-charging broadcasts, and onPostExecute reports getTrackMap's JSON only
 * when the task was not cancelled.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.application.packages.InstalledPackageManager;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFile;
import com.lenovo.safecenter.cleanmanager.utils.CleanAnalyticsTracker;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.io.FileUtils;
import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileTrackScannerTask extends AsyncTask<Void, Void, Integer> {
    /**
     * Tallies for installed packages; doInBackground adds a package only after at least one of its
     * records resolves to an existing absolute path, and scanFile matches directories against
     * these paths exactly.
     */
    private List<TrackPackageInfo> mInstallTrackPackageInfos;
    /**
     * Tallies for packages whose path records match a scanned directory while none of those
     * records names an installed package; scanFile adds an entry when a package is first matched
     * and reuses it after that.
     */
    private List<TrackPackageInfo> mResidualTrackPackageInfos;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes. dealFile counts a file as big only when it is strictly
     * larger, so a file of exactly 10485760 bytes is not big. A big file is still counted in its
     * type category as well.
     */
    private static final long SIZE_10M_INT = 10 * 1024 * 1024;
    private Context mContext;
    private static final String TAG = "FileTrackScannerTask";

    /**
     * One instance is registered in onPreExecute and unregistered in onPostExecute or onCancelled;
     * AsyncTask runs only one of those two, so it is unregistered once.
     */
    private PowerConnectionReceiver powerConnectionReceiver = new PowerConnectionReceiver();

    /**
     * Global tally for every file walked; doInBackground replaces its cacheList with the union of
     * all resolved package paths before the walk starts.
     */
    private TrackInfo trackInfo;

    public FileTrackScannerTask(Context context) {
        // Registering and unregistering the receiver on the same application context keeps the
        // pair matched whatever context the caller passed.
        mContext = context.getApplicationContext();
        mInstallTrackPackageInfos = new ArrayList<TrackPackageInfo>();
        trackInfo = new TrackInfo();
        mResidualTrackPackageInfos = new ArrayList<TrackPackageInfo>();
    }

    /**
     * Runs on the worker thread in three passes: a media-store pass whose values are only logged,
     * a pass that builds the installed-package path lists, and the recursive walk of every storage
     * root. Each pass checks isCancelled so a cancel from the receiver stops it early. The
     * returned value is always 0 and is not used by onPostExecute.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Log.d(TAG, "doInBackground");
        ContentResolver contentresolver = mContext.getContentResolver();
        Uri uri = Uri.parse("content://media/external/file"); //FileColumns.getContentUri
        // Build.VERSION.SDK is the API level as a string, so it is parsed here; a non-numeric
        // value would throw before any scanning starts.
        int iVersion = Integer.valueOf(Build.VERSION.SDK);
        Cursor cursor = null;
        // The media-store query runs only on API level 14 or higher; on lower levels the task goes
        // straight to the package pass.
        if (iVersion >= 14) {
            try {
                cursor = contentresolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // getColumnIndexOrThrow throws when a column is absent, and a null _data
                        // value makes the File constructor throw. Either exception lands in the
                        // catch below, which logs it and ends this pass without affecting the
                        // later passes.
                        String name = cursor
                                .getString(cursor.getColumnIndexOrThrow("title"));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        String oringinalPath = cursor.getString(cursor.getColumnIndex("_data"));
                        String type = cursor.getString(cursor.getColumnIndex("mime_type"));
                        LogUtil.d("cleanmgr_ui","name = " + name + " size = "+ size+" path= "+oringinalPath);
                        File file = new File(oringinalPath);
                        boolean isExt = file.exists();
                    }
                }
            } catch (Exception e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        DataInterface dataInterface = new DataInterface();

        ArrayList<CleanRecordBaseItem> records = null;
        InstalledPackageManager packageManager = new InstalledPackageManager(mContext);
        List<String> packageNames = packageManager.getInstalledPackagesName(0);

        // Collects every resolved path for every package. It becomes trackInfo's list so scanFile
        // can run one membership check on a directory before it searches each package's own list.
        List<String> cacheList = new ArrayList<String>();
        for (String installPkgName : packageNames) {
            // Returning here skips the walk. Because the task is cancelled, AsyncTask calls
            // onCancelled instead of onPostExecute.
            if (isCancelled()) {
                return 0;
            }
            Log.d(TAG,"installPkgName="+installPkgName);
            TrackPackageInfo trackPackageInfo = null;
            // Reuses an existing entry when a package name appears more than once in the list, so
            // its paths all go into one tally.
            for (TrackPackageInfo info : mInstallTrackPackageInfos) {
                if (info.getPackageName().equals(installPkgName)) {
                    trackPackageInfo = info;
                    break;
                }
            }
            if (trackPackageInfo == null) {
                trackPackageInfo = new TrackPackageInfo(installPkgName);
            }

            // Type-2 records for this package; each record's path is relative to a storage root
            // and is resolved below.
            records = dataInterface.getSpaceCleanRecByPkgName(mContext, installPkgName, 2);
            for (CleanRecordBaseItem record : records) {
                // One record can yield several absolute paths. For example, with roots
                // /storage/emulated/0 and /storage/sdcard1 and a record path a/b present on both,
                // two paths are added.
                List<String> paths = getRealPathByQueryPath(mContext, record.getPath());
                cacheList.addAll(paths);
                for(String path: paths){
                    // AddCachePath drops duplicates within a package, while cacheList keeps every
                    // copy, which only affects the contains check in scanFile.
                    trackPackageInfo.AddCachePath(path);
                }
            }
            // Packages with no resolved path are discarded here, so scanFile can never attribute a
            // directory to them.
            if(trackPackageInfo.getCacheList().size() > 0) {
                mInstallTrackPackageInfos.add(trackPackageInfo);
            }
        }

        List<File> onSDCardList = NewDeviceDisk.getRealExpathByUserId(mContext);
        // This must run before the walk, because scanFile reads trackInfo's cacheList to spot
        // package directories.
        trackInfo.setCacheList(cacheList);

        for (File root : onSDCardList) {
            if (isCancelled()) {
                return 0;
            }
            // Each root starts with no package in scope; scanFile attributes subtrees as it finds
            // matching directories.
            scanFile(root, trackInfo, null, null, null);
        }

        Log.d(TAG,"trackInfo : "+trackInfo);

        // Packages whose subtrees held no files are left out of the log; getTrackMap applies the
        // same zero-count filter.
        for(TrackPackageInfo info: mInstallTrackPackageInfos){
            if(info.getInfo().getAllCount() > 0) {
                Log.d(TAG,"Install :  "+ info);
            }
        }
        for(TrackPackageInfo info: mResidualTrackPackageInfos){
            if(info.getInfo().getAllCount() > 0) {
                Log.d(TAG,"Residual : "+info);
            }
        }

        return 0;
    }

    /**
     * Cancels the scan when the screen turns on or the device is not charging.
     */
    public class PowerConnectionReceiver extends BroadcastReceiver {
        /**
         * A screen-on broadcast always counts as not charging, and a power-connected broadcast
         * always counts as charging. Any other action from the filter, in practice
         * power-disconnected, reads EXTRA_STATUS, which defaults to -1 when absent. Only CHARGING
         * or FULL counts as charging, so -1 leads to cancel. cancel(true) sets the flag that
         * scanFile and dealFile check on each entry.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "intent.getAction()=" + intent.getAction());
            boolean isCharging = false;
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                isCharging = false;
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                // Connecting the charger means charging, even though this broadcast has no status extra.
                isCharging = true;
            }else {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                Log.d(TAG, "status=" + status);
                isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;
            }
            if (!isCharging) {
                cancel(true);
            }
        }
    }

    /**
     * Converts the directory path with Utils.truncFromRoot and looks up type-1 records for it.
     * Returns null when there are no records or when any record's package is installed; otherwise
     * returns the first record's package name, so the other records only matter for the installed
     * check.
     */
    private String getResidualPkg(String path, DataInterface dataInterface){
        String truncPath = Utils.truncFromRoot(path,mContext);

        ArrayList<CleanRecordBaseItem> records = dataInterface.getSpaceCleanRecByPath(mContext,truncPath,1);
        if(records == null || records.size() == 0){
            return null;
        }

        if(isPackageInstall(records)){
            return null;
        }

        return records.get(0).getPackageName();
    }

    /**
     * Returns true at the first record whose package name getPackageInfo resolves. A
     * NameNotFoundException is logged and any other exception is ignored, so a failed lookup
     * counts as not installed. A null or empty list gives false.
     */
    private boolean isPackageInstall(ArrayList<CleanRecordBaseItem> records) {
        if(records == null){
            return false;
        }
        for(CleanRecordBaseItem item: records) {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(item.getPackageName(), 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException il) {
                LogUtil.e(TAG, il.getMessage(), il);
            }catch (Exception ignore){
            }
        }

        return false;
    }


    /**
     * Builds two entries. externalState holds the global totals plus the installed and residual
     * package arrays, and weeklySate holds the weekly clean counters and data-storage figures. A
     * JSONException stops the build and returns whatever entries were already put, possibly none.
     */
    private Map<String, String> getTrackMap() {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject subJobj;
        try {
            subJobj = new JSONObject();

            subJobj.put("videoCount",trackInfo.getVideoCount());
            subJobj.put("videoSize",trackInfo.getVideoSize());

            subJobj.put("audioCount",trackInfo.getAudioCount());
            subJobj.put("audioSize",trackInfo.getAudioSize());

            subJobj.put("imageCount",trackInfo.getImageCount());
            subJobj.put("imageSize",trackInfo.getImageSize());

            subJobj.put("bigFileCount",trackInfo.getBigFileCount());
            subJobj.put("bigFileSize",trackInfo.getBigFileSize());

            subJobj.put("otherCount",trackInfo.getOtherCount());
            subJobj.put("otherSize",trackInfo.getOtherSize());

            subJobj.put("directoryCount",trackInfo.getDirectoryCount());

            subJobj.put("fileCount",trackInfo.getAllCount());
            subJobj.put("fileSize",trackInfo.getAllSize());

            // Only packages with a non-zero file count are emitted, and each category field
            // appears only when its count is above zero. directoryCount, fileCount and fileSize
            // are always present.
            JSONArray packGFileArrayJs = new JSONArray();
            for(TrackPackageInfo packageInfo: mInstallTrackPackageInfos){
                if(packageInfo.getInfo().getAllCount() == 0){
                    continue;
                }

                JSONObject infoObj = new JSONObject();
                infoObj.put("packageName",packageInfo.getPackageName());
                if(packageInfo.getInfo().getVideoCount() > 0) {
                    infoObj.put("videoCount", packageInfo.getInfo().getVideoCount());
                    infoObj.put("videoSize", packageInfo.getInfo().getVideoSize());
                }

                if(packageInfo.getInfo().getAudioCount() > 0) {
                    infoObj.put("audioCount", packageInfo.getInfo().getAudioCount());
                    infoObj.put("audioSize", packageInfo.getInfo().getAudioSize());
                }

                if(packageInfo.getInfo().getImageCount() > 0) {
                    infoObj.put("imageCount", packageInfo.getInfo().getImageCount());
                    infoObj.put("imageSize", packageInfo.getInfo().getImageSize());
                }

                if(packageInfo.getInfo().getBigFileCount() > 0) {
                    infoObj.put("bigFileCount", packageInfo.getInfo().getBigFileCount());
                    infoObj.put("bigFileSize", packageInfo.getInfo().getBigFileSize());
                }

                if(packageInfo.getInfo().getOtherCount() > 0) {
                    infoObj.put("otherCount", packageInfo.getInfo().getOtherCount());
                    infoObj.put("otherSize", packageInfo.getInfo().getOtherSize());
                }

                infoObj.put("directoryCount",packageInfo.getInfo().getDirectoryCount());

                infoObj.put("fileCount",packageInfo.getInfo().getAllCount());
                infoObj.put("fileSize",packageInfo.getInfo().getAllSize());
                packGFileArrayJs.put(infoObj);
            }
            // The array is stored as its string form, so consumers see a JSON string value that
            // must be parsed again, not a nested array.
            subJobj.put("packageFile", packGFileArrayJs.toString());

            JSONArray residualFileArrayJs = new JSONArray();
            // The object is created and given a packageName before the zero-count check, but it is
            // thrown away when the check skips the entry.
            for (TrackPackageInfo residualPackageInfo : mResidualTrackPackageInfos) {
                JSONObject subJ;
                subJ = new JSONObject();
                subJ.put("packageName",residualPackageInfo.getPackageName());

                // A residual package with directories but no files is left out, even though its
                // directoryCount may be non-zero.
                if(residualPackageInfo.getInfo().getAllCount() == 0){
                    continue;
                }
                if(residualPackageInfo.getInfo().getVideoCount() > 0) {
                    subJ.put("videoCount", residualPackageInfo.getInfo().getVideoCount());
                    subJ.put("videoSize", residualPackageInfo.getInfo().getVideoSize());
                }

                if(residualPackageInfo.getInfo().getAudioCount() > 0) {
                    subJ.put("audioCount", residualPackageInfo.getInfo().getAudioCount());
                    subJ.put("audioSize", residualPackageInfo.getInfo().getAudioSize());
                }

                if(residualPackageInfo.getInfo().getImageCount() > 0) {
                    subJ.put("imageCount", residualPackageInfo.getInfo().getImageCount());
                    subJ.put("imageSize", residualPackageInfo.getInfo().getImageSize());
                }

                if(residualPackageInfo.getInfo().getBigFileCount() > 0) {
                    subJ.put("bigFileCount", residualPackageInfo.getInfo().getBigFileCount());
                    subJ.put("bigFileSize", residualPackageInfo.getInfo().getBigFileSize());
                }

                if(residualPackageInfo.getInfo().getOtherCount() > 0) {
                    subJ.put("otherCount", residualPackageInfo.getInfo().getOtherCount());
                    subJ.put("otherSize", residualPackageInfo.getInfo().getOtherSize());
                }

                subJ.put("directoryCount", residualPackageInfo.getInfo().getDirectoryCount());

                subJ.put("fileCount",residualPackageInfo.getInfo().getAllCount());
                subJ.put("fileSize",residualPackageInfo.getInfo().getAllSize());
                residualFileArrayJs.put(subJ);

            }
            // Stored as a string for the same reason as packageFile.
            subJobj.put("residualFile", residualFileArrayJs.toString());

            String externalJson = subJobj.toString();
            LogUtil.d(TAG, externalJson);
            LogUtil.d(TAG, "externalJson=" + externalJson);

            map.put("externalState", externalJson);
            // Weekly counters come from shared preferences and default to 0 when they have never
            // been written.
            int cleanCount = LenovoSharePrefsUtils.getInt(mContext,"one_week_clean_count",0);
            long cleanSize = LenovoSharePrefsUtils.getLong(mContext,"one_week_clean_size",0);
            LogUtil.d(TAG, "cleancount=" + cleanCount);
            LogUtil.d(TAG, "cleansize=" + cleanSize);
            JSONObject weeklyJobj = new JSONObject();
            weeklyJobj.put("cleancount",cleanCount);
            weeklyJobj.put("cleansize",cleanSize);
            // Both storage figures are for data storage, not for the external roots that were
            // walked.
            weeklyJobj.put("StorageFree",NewDeviceDisk.getAvailableDataStorageSize(mContext));
            weeklyJobj.put("StorageTotal",NewDeviceDisk.getTotalDataStorageSize(mContext));
            LogUtil.d(TAG, "weeklyJson=" + weeklyJobj.toString());
            // Calling toString on a string literal returns the same string, so the key is exactly
            // weeklySate.
            map.put("weeklySate".toString(), weeklyJobj.toString());
        } catch (JSONException il) {
            LogUtil.d(TAG, il.getMessage(), il);
        }

        return map;
    }

    /**
     * Runs on the main thread before doInBackground, so the receiver is in place before any
     * scanning begins.
     */
    @Override
    protected void onPreExecute() {
        Log.d(TAG, "onPreExecute");
        super.onPreExecute();

        PowerManager powerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        IntentFilter powerIntentFilter = new IntentFilter();
        // The filter does not include the battery-changed action, so the status branch in the
        // receiver sees only the power-disconnected broadcast.
        powerIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        powerIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        powerIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mContext.registerReceiver(powerConnectionReceiver, powerIntentFilter);

        Log.d(TAG, "onPreExecute end");
    }

    /**
     * AsyncTask calls this only for a run that was not cancelled; the isCancelled check is a
     * further guard. The timestamp and the report are written together only for a finished walk.
     */
    @Override
    protected void onPostExecute(Integer result) {
        Log.d(TAG, "onPostExecute");
        if (!isCancelled()) {
            LenovoSharePrefsUtils.putLong(mContext, "last_auto_tarce_time", System.currentTimeMillis());

            // getTrackMap reads the tallies that doInBackground filled; by the time this runs on
            // the main thread, the worker has finished with them.
            CleanAnalyticsTracker.reportOneWeek(getTrackMap());
        }

        mContext.unregisterReceiver(powerConnectionReceiver);
    }

    /**
     * Replaces onPostExecute for a cancelled run, so the receiver is unregistered on this path
     * instead and no report is sent.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "onCancelled");
        mContext.unregisterReceiver(powerConnectionReceiver);
    }

    /**
     * Depth-first walk. The installed and residual package tallies are passed down, so once a
     * directory is attributed, its whole subtree counts toward that package. Lookups run only
     * while the matching argument is still null, so nested directories never switch to another
     * package. Every unattributed directory triggers a type-1 record query.
     */
    private void scanFile(File file, TrackInfo trackInfo, TrackPackageInfo trackPackageInfo,
                            TrackPackageInfo trackResidualInfo, Handler handler) {

        if (isCancelled()) {

            return;
        }
        // file is dereferenced here, so the null check below only matters for the exists test;
        // callers always pass non-null files.
        Log.d(TAG, " scanFile file:" + file.getAbsolutePath());
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                // The global list is checked first as a shortcut, then each package is searched,
                // and the first package holding the path wins if two share it.
                if (trackPackageInfo == null && trackInfo.getCacheList().contains(file.getAbsolutePath())){
                    for( TrackPackageInfo info: mInstallTrackPackageInfos){
                        if(info.getCacheList().contains(file.getAbsolutePath())){
                            Log.d(TAG,"install file n packageName:"+info.getPackageName());
                            trackPackageInfo = info;
                            break;
                        }
                    }
                }

                // The matching directory itself counts in the package's directoryCount, because
                // trackPackageInfo is assigned before this increment.
                if (trackPackageInfo != null) {
                    trackPackageInfo.getInfo().setDirectoryCount(trackPackageInfo.getInfo().getDirectoryCount() + 1);
                }
                // Every existing directory is counted, including each root. For example, a root
                // with two subdirectories and no deeper levels adds 3.
                trackInfo.setDirectoryCount(trackInfo.getDirectoryCount() + 1);

                // A new DataInterface and a record lookup run for each directory until a residual
                // package is found for the branch.
                if(trackResidualInfo == null){
                    DataInterface dataInterface = new DataInterface();
                    String packageName = getResidualPkg(file.getAbsolutePath(), dataInterface);
                    if (!TextUtils.isEmpty(packageName)) {
                        boolean isExit = false;
                        for (TrackPackageInfo info : mResidualTrackPackageInfos) {
                            if (info.getPackageName().equals(packageName)) {
                                isExit = true;
                                // Residual entries store the truncated path, while installed
                                // entries store absolute paths; only installed paths are matched
                                // during the walk.
                                info.AddCachePath(Utils.truncFromRoot(file.getAbsolutePath(), mContext));
                                trackResidualInfo = info;
                                Log.d(TAG,"residual file find packageName:"+trackResidualInfo.getPackageName());
                                break;
                            }
                        }
                        if (!isExit) {
                            trackResidualInfo = new TrackPackageInfo(packageName);
                            trackResidualInfo.AddCachePath(Utils.truncFromRoot(file.getAbsolutePath(), mContext));
                            Log.d(TAG,"residual add packageName:"+trackResidualInfo.getPackageName());
                            mResidualTrackPackageInfos.add(trackResidualInfo);
                        }
                    }
                }
                Log.d(TAG, " file isDirectory:" + file.getPath());
                // listFiles returns null for unreadable directories and an empty array for empty
                // ones; both cases are skipped, so only the directory itself was counted.
                File[] childFileArr = file.listFiles();
                if (childFileArr != null && childFileArr.length > 0) {
                    for (int i = 0; i < childFileArr.length; i++) {
                        if (isCancelled()) {
                            return;
                        }
                        File childFile = childFileArr[i];
                        // Each child is routed by its own isDirectory result. Files go straight to
                        // dealFile, while subdirectories recurse with the same package context.
                        if (!childFile.isDirectory()) {
                            dealFile(childFile, trackInfo, trackPackageInfo, trackResidualInfo, handler);
                        } else {
                            Log.d(TAG, " file isDirectory:" + childFile.getPath());
                            scanFile(childFile, trackInfo, trackPackageInfo, trackResidualInfo, handler);
                        }
                    }
                }
            } else {
                // A root that is a plain file is classified directly, without counting a
                // directory.
                dealFile(file, trackInfo, trackPackageInfo, trackResidualInfo, handler);
            }
        }else{
            Log.d(TAG, " file not exist:");
        }
    }

    /**
     * Adds one file to the global tally and to whichever package tallies are non-null. The
     * big-file check runs first and independently of the type. The type then comes from the path,
     * with a header check only when the whole absolute path has no dot. The result falls into
     * exactly one of image, audio, video or other.
     */
    private void dealFile(File file, TrackInfo mainTrackInfo,
            TrackPackageInfo trackPackageInfo, TrackPackageInfo trackResidualPackageInfo, Handler handler) {
        if (isCancelled()) {
            return;
        }
        Log.d(TAG, " file:" + file.getPath());

        if (trackPackageInfo != null) {
            Log.d(TAG, " file packageName:" + trackPackageInfo.getPackageName());
        }
        if (trackResidualPackageInfo != null) {
            Log.d(TAG, " file packageName:" + trackResidualPackageInfo.getPackageName());
        }
        // File.length returns 0 for a file that vanished after listing, so it is still counted,
        // with 0 bytes.
        long fileSize = file.length();

        if (fileSize > SIZE_10M_INT) {
            mainTrackInfo.setBigFileCount(mainTrackInfo.getBigFileCount() + 1);
            mainTrackInfo.setBigFileSize(mainTrackInfo.getBigFileSize() + fileSize);

            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setBigFileCount(trackPackageInfo.getInfo().getBigFileCount() + 1);
                trackPackageInfo.getInfo().setBigFileSize(trackPackageInfo.getInfo().getBigFileSize() + fileSize);
            }

            if(trackResidualPackageInfo != null) {
                trackResidualPackageInfo.getInfo().setBigFileCount(trackResidualPackageInfo.getInfo().getBigFileCount() + 1);
                trackResidualPackageInfo.getInfo().setBigFileSize(trackResidualPackageInfo.getInfo().getBigFileSize() + fileSize);
            }
        }

        MediaFile.MediaFileType type = MediaFile.getFileType(file.getAbsolutePath());
        if(type == null){
            // No extension: try to detect the type from the file header
            int lastDot = file.getAbsolutePath().lastIndexOf('.');
            Log.d(TAG," lastDot:" + lastDot);
            if(lastDot < 0){
                String ends = MediaFile.getFileTypeByHeader(file.getAbsolutePath());
                Log.d(TAG,"ends="+ends);
                if(ends != null){
                    // The extension detected from the header is appended to the path so that the
                    // same path-based lookup can classify it.
                    type = MediaFile.getFileType(file.getAbsolutePath() + "." +ends);
                }
            }

            // Still unknown after the header attempt, the file counts as other, and the early
            // return keeps it out of the branches below.
            if(type == null) {
                mainTrackInfo.setOtherCount(mainTrackInfo.getOtherCount() + 1);
                mainTrackInfo.setOtherSize(mainTrackInfo.getOtherSize() + fileSize);

                if (trackPackageInfo != null) {
                    trackPackageInfo.getInfo().setOtherCount(trackPackageInfo.getInfo().getOtherCount() + 1);
                    trackPackageInfo.getInfo().setOtherSize(trackPackageInfo.getInfo().getOtherSize() + fileSize);
                    Log.d(TAG, "pkg:" + trackPackageInfo.getPackageName() + ",AddOtherSize:" + FormatsizeToolUtils.newFormat(fileSize)
                            + ",count:" + trackPackageInfo.getInfo().getOtherCount()
                            + ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getOtherSize()));
                }

                if (trackResidualPackageInfo != null ) {
                    trackResidualPackageInfo.getInfo().setOtherCount(trackResidualPackageInfo.getInfo().getOtherCount() + 1);
                    trackResidualPackageInfo.getInfo().setOtherSize(trackResidualPackageInfo.getInfo().getOtherSize() + fileSize);
                    Log.d(TAG, "residual pkg:" + trackResidualPackageInfo.getPackageName() + ",AddOtherSize:" + FormatsizeToolUtils.newFormat(fileSize)
                            + ", residual count:" + trackResidualPackageInfo.getInfo().getOtherCount()
                            + ", residual size:" + FormatsizeToolUtils.newFormat(trackResidualPackageInfo.getInfo().getOtherSize()));
                }

                return;
            }

        }

        // type is non-null here. The checks run in the order image, audio, then video, and
        // anything else falls to other.
        if(MediaFile.isImageFileType(type.fileType)) {
            mainTrackInfo.setImageCount(mainTrackInfo.getImageCount() + 1);
            mainTrackInfo.setImageSize(mainTrackInfo.getImageSize() + fileSize);

            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setImageCount(trackPackageInfo.getInfo().getImageCount() + 1);
                trackPackageInfo.getInfo().setImageSize(trackPackageInfo.getInfo().getImageSize() + fileSize);
                Log.d(TAG, "pkg:" + trackPackageInfo.getPackageName() + ",AddImageSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ",count:" + trackPackageInfo.getInfo().getImageCount()
                        + ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getImageSize()));
            }

            if(trackResidualPackageInfo != null) {
                trackResidualPackageInfo.getInfo().setImageCount(trackResidualPackageInfo.getInfo().getImageCount() + 1);
                trackResidualPackageInfo.getInfo().setImageSize(trackResidualPackageInfo.getInfo().getImageSize() + fileSize);
                Log.d(TAG, "residual pkg:" + trackResidualPackageInfo.getPackageName() + ",AddImageSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ", residual count:" + trackResidualPackageInfo.getInfo().getImageCount()
                        + ", residual size:" + FormatsizeToolUtils.newFormat(trackResidualPackageInfo.getInfo().getImageSize()));
            }
        }else if(MediaFile.isAudioFileType(type.fileType)){
            mainTrackInfo.setAudioCount(mainTrackInfo.getAudioCount() + 1);
            mainTrackInfo.setAudioSize(mainTrackInfo.getAudioSize() + fileSize);

            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setAudioCount(trackPackageInfo.getInfo().getAudioCount() + 1);
                trackPackageInfo.getInfo().setAudioSize(trackPackageInfo.getInfo().getAudioSize() + fileSize);
                Log.d(TAG, "pkg:" + trackPackageInfo.getPackageName() + ",AddAudioSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ",count:" + trackPackageInfo.getInfo().getAudioCount()
                        + ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getAudioSize()));
            }

            if(trackResidualPackageInfo != null) {
                trackResidualPackageInfo.getInfo().setAudioCount(trackResidualPackageInfo.getInfo().getAudioCount() + 1);
                trackResidualPackageInfo.getInfo().setAudioSize(trackResidualPackageInfo.getInfo().getAudioSize() + fileSize);
                Log.d(TAG, "residual pkg:" + trackResidualPackageInfo.getPackageName() + ",AddAudioSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ", residual count:" + trackResidualPackageInfo.getInfo().getAudioCount()
                        + ", residual size:" + FormatsizeToolUtils.newFormat(trackResidualPackageInfo.getInfo().getAudioSize()));
            }
        }else if(MediaFile.isVideoFileType(type.fileType)){
            mainTrackInfo.setVideoCount(mainTrackInfo.getVideoCount() + 1);
            mainTrackInfo.setVideoSize(mainTrackInfo.getVideoSize() + fileSize);

            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setVideoCount(trackPackageInfo.getInfo().getVideoCount() + 1);
                trackPackageInfo.getInfo().setVideoSize(trackPackageInfo.getInfo().getVideoSize() + fileSize);
                Log.d(TAG, "pkg:" + trackPackageInfo.getPackageName() + ",AddVideoSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ",count:" + trackPackageInfo.getInfo().getVideoCount()
                        + ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getVideoSize()));
            }

            if(trackResidualPackageInfo != null) {
                trackResidualPackageInfo.getInfo().setVideoCount(trackResidualPackageInfo.getInfo().getVideoCount() + 1);
                trackResidualPackageInfo.getInfo().setVideoSize(trackResidualPackageInfo.getInfo().getVideoSize() + fileSize);
                Log.d(TAG, "residual pkg:" + trackResidualPackageInfo.getPackageName() + ",AddVideoSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ", residual count:" + trackResidualPackageInfo.getInfo().getVideoCount()
                        + ", residual size:" + FormatsizeToolUtils.newFormat(trackResidualPackageInfo.getInfo().getVideoSize()));
            }
        }else{
            mainTrackInfo.setOtherCount(mainTrackInfo.getOtherCount() + 1);
            mainTrackInfo.setOtherSize(mainTrackInfo.getOtherSize() + fileSize);

            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setOtherCount(trackPackageInfo.getInfo().getOtherCount() + 1);
                trackPackageInfo.getInfo().setOtherSize(trackPackageInfo.getInfo().getOtherSize() + fileSize);
                Log.d(TAG, "pkg:" + trackPackageInfo.getPackageName() + ",AddOtherSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ",count:" + trackPackageInfo.getInfo().getOtherCount()
                        + ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getOtherSize()));
            }

            if(trackResidualPackageInfo != null) {
                trackResidualPackageInfo.getInfo().setOtherCount(trackResidualPackageInfo.getInfo().getOtherCount() + 1);
                trackResidualPackageInfo.getInfo().setOtherSize(trackResidualPackageInfo.getInfo().getOtherSize() + fileSize);
                Log.d(TAG, "residual pkg:" + trackResidualPackageInfo.getPackageName() + ",AddOtherSize:" + FormatsizeToolUtils.newFormat(fileSize)
                        + ", residual count:" + trackResidualPackageInfo.getInfo().getOtherCount()
                        + ", residual size:" + FormatsizeToolUtils.newFormat(trackResidualPackageInfo.getInfo().getOtherSize()));
            }
        }
    }

    /**
     * Resolves a record path against every external storage root.
     *
     * @param context   the context
     * @param queryPath path relative to the storage root, without a leading '/'
     * @return the absolute paths that exist
     */
    private List<String> getRealPathByQueryPath(Context context, String queryPath) {
        // For each storage root, the relative path is joined with a slash and kept only if it
        // exists. For example, root /storage/emulated/0 and query a/b give
        // /storage/emulated/0/a/b. Queries that start with the special prefix take the branch
        // below instead.
        List<String> rets = new ArrayList<String>();
        List<File> listFiles = NewDeviceDisk.getRealExpathByUserId(context);
        for (File file : listFiles) {
            String approot = file.getAbsolutePath();
            if (!queryPath.startsWith("tencent/MicroMsg")) {
                if (FileUtils.fileExist(approot + "/" + queryPath)) {
                    rets.add(approot + "/" + queryPath);
                }
            } else {
                Log.i(TAG, "--------have a special replace for tencent  root = "
                        + approot + " purePath= " + queryPath);
                String microdir = approot + "/tencent/MicroMsg";
                String[] pathParts = queryPath.split("/");
                // Splitting on slashes, a query of the prefix plus one more segment has 3 parts
                // and resolves the plain way.
                if (pathParts.length < 4) {
                    if (FileUtils.fileExist(approot + "/" + queryPath)) {
                        rets.add(approot + "/" + queryPath);
                    }
                } else {
                    // The fourth segment is matched against the entries of candidate directories
                    // to pick the right one.
                    String suffix = pathParts[3];
                    File f;
                    String realpath;
                    // With four or more parts, this branch only resolves anything when the third
                    // segment equals the fixed string; any other third segment adds nothing for
                    // this root.
                    if (FileUtils.fileExist(microdir)
                            && pathParts[2].equals("cb86fc29e0718974541170b758c9c4b0")) {
                        File[] realFiles = new File(
                                FilenameUtils.normalize(microdir)).listFiles();
                        if (realFiles == null) {
                            // An unlistable directory skips to the next root, not just to the next
                            // child.
                            continue;
                        }
                        for (File childFile : realFiles) {
                            if (!childFile.isDirectory()) {
                                continue;
                            }

                            // The child path is the directory path, a slash, and the name, so this
                            // test holds only for names of at least 20 characters.
                            if (childFile.getAbsolutePath().length() > microdir.length() + 20) {
                                boolean tb = false;
                                File[] filess = childFile.listFiles();
                                if (filess != null) {
                                    for (File tf : filess) {
                                        // endsWith compares the end of the full entry path, so an
                                        // entry named xdata also matches the suffix data.
                                        if (tf.getAbsolutePath().endsWith(suffix)) {
                                            tb = true;
                                        }
                                    }
                                }
                                if (tb) {
                                    f = childFile;
                                    Log.i(TAG, "f.getAbsolutePath() :" + f.getAbsolutePath());
                                    // Removing the directory prefix leaves just the child
                                    // directory's name.
                                    String replacestr = f.getAbsolutePath().replace(microdir + "/", "");
                                    Log.i(TAG, "replace " + replacestr);
                                    // replace swaps every occurrence of the fixed segment in the
                                    // joined path. For a child named D with entry image2, the
                                    // result is root/prefix/D/image2.
                                    realpath = (approot + "/" + queryPath)
                                            .replace("cb86fc29e0718974541170b758c9c4b0", replacestr);
                                    Log.i(TAG, "add realPath " + realpath);
                                    // Several qualifying child directories can each add a path for
                                    // the same root.
                                    if (FileUtils.fileExist(realpath)) {
                                        rets.add(realpath);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
        return rets;
    }

    /**
     * One package's tally: its name, its own TrackInfo counters, and the directories attributed to
     * it.
     */
    private class TrackPackageInfo {
        private TrackInfo info;
        private String packageName;
        private List<String> cacheList;

        public TrackPackageInfo(String pkgName) {
            info = new TrackInfo();
            packageName = pkgName;
            cacheList = new ArrayList<String>();
        }

        public TrackInfo getInfo() {
            return info;
        }

        public String getPackageName() {
            return packageName;
        }

        public List<String> getCacheList() {
            return cacheList;
        }

        /**
         * contains is a linear scan, which keeps the list free of duplicates at a cost that grows
         * with the list.
         */
        public void AddCachePath(String path){
            if(!cacheList.contains(path)) {
                cacheList.add(path);
            }
        }

        @Override
        public String toString() {
            return "TrackPackageInfo{" +
                    "info=" + info +
                    ", packageName='" + packageName + '\'' +
                    '}';
        }
    }

    /**
     * Counters for one scope: the whole walk, or one package. Counts are int and byte sizes are
     * long.
     */
    private class TrackInfo {
        private int videoCount;
        private long videoSize;

        private int audioCount;
        private long audioSize;

        private int imageCount;
        private long imageSize;

        private int bigFileCount;
        private long bigFileSize;

        private int directoryCount;

        private int otherCount;
        private long otherSize;

        /**
         * The installed-package membership check in scanFile reads this list only on the global
         * instance; package instances keep their paths in TrackPackageInfo instead.
         */
        private List<String> cacheList;

        public List<String> getCacheList() {
            return cacheList;
        }

        public void setCacheList(List<String> cacheList) {
            this.cacheList = cacheList;
        }

        public int getDirectoryCount() {
            return directoryCount;
        }

        public void setDirectoryCount(int directoryCount) {
            this.directoryCount = directoryCount;
        }


        public TrackInfo() {
            videoCount = 0;
            videoSize = 0;

            audioCount = 0;
            audioSize = 0;

            imageCount = 0;
            imageSize = 0;

            bigFileCount = 0;
            bigFileSize = 0;

            directoryCount = 0;
            otherCount = 0;
            otherSize = 0;

            cacheList = new ArrayList<String>();
        }

        public int getVideoCount() {
            return videoCount;
        }

        public void setVideoCount(int videoCount) {
            this.videoCount = videoCount;
        }

        public long getVideoSize() {
            return videoSize;
        }

        public void setVideoSize(long videoSize) {
            this.videoSize = videoSize;
        }

        public int getAudioCount() {
            return audioCount;
        }

        public void setAudioCount(int audioCount) {
            this.audioCount = audioCount;
        }

        public long getAudioSize() {
            return audioSize;
        }

        public void setAudioSize(long audioSize) {
            this.audioSize = audioSize;
        }

        public int getImageCount() {
            return imageCount;
        }

        public void setImageCount(int imageCount) {
            this.imageCount = imageCount;
        }

        public long getImageSize() {
            return imageSize;
        }

        public void setImageSize(long imageSize) {
            this.imageSize = imageSize;
        }

        public int getBigFileCount() {
            return bigFileCount;
        }

        public void setBigFileCount(int bigFileCount) {
            this.bigFileCount = bigFileCount;
        }

        public long getBigFileSize() {
            return bigFileSize;
        }

        public void setBigFileSize(long bigFileSize) {
            this.bigFileSize = bigFileSize;
        }

        public int getOtherCount() {
            return otherCount;
        }

        public void setOtherCount(int otherCount) {
            this.otherCount = otherCount;
        }

        public long getOtherSize() {
            return otherSize;
        }

        public void setOtherSize(long otherSize) {
            this.otherSize = otherSize;
        }

        /**
         * Big files and directories are excluded because every big file is already counted in its
         * type. For example, one 12 MiB video gives videoCount 1 and bigFileCount 1, but an
         * all-count of 1.
         */
        public int getAllCount(){
            return videoCount + audioCount + imageCount + otherCount;
        }

        /**
         * Leaves out bigFileSize for the same reason, so a 12 MiB video adds 12 MiB once.
         */
        public long getAllSize(){
            return videoSize + audioSize + imageSize + otherSize;
        }

        /**
         * Sizes are formatted for reading, so this string is for logs, not for parsing.
         */
        @Override
        public String toString() {
            return "TrackInfo{" +
                    "videoCount=" + videoCount +
                    ", videoSize=" + FormatsizeToolUtils.newFormat(videoSize) +
                    ", audioCount=" + audioCount +
                    ", audioSize=" + FormatsizeToolUtils.newFormat(audioSize) +
                    ", imageCount=" + imageCount +
                    ", imageSize=" + FormatsizeToolUtils.newFormat(imageSize) +
                    ", bigFileCount=" + bigFileCount +
                    ", bigFileSize=" + FormatsizeToolUtils.newFormat(bigFileSize) +
                    ", otherCount=" + otherCount +
                    ", otherSize=" + FormatsizeToolUtils.newFormat(otherSize) +
                    ", directoryCount=" + directoryCount +
                    '}';
        }
    }

}
