/*
 * Runs one background pass that measures files on shared storage, reports weekly statistics and
 * then finishes the job that started it. run first builds, for each installed package, the set of
 * cache folders named by clean records, resolving each recorded path on every storage root. It
 * then walks every MediaStore file row and files each one as an installed package's cache, a
 * leftover of an uninstalled package, or neither, adding counts and sizes to a global TrackInfo
 * and to the matching per-package TrackInfo. The order matters because scanFile matches against
 * the cache lists built in the first step. Unless stopped, the totals are written as JSON strings
 * into an analytics report and the run time is stored. requestShutdown can cut any step short, and
 * the job is reported finished either way.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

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

/**
 * Thread that does the work of one scheduled job; construct it with the service and parameters it
 * must report back to, then start it once. The counters and lists are private fields that only the
 * constructor and the methods called from run touch, while requestShutdown touches only the
 * volatile flag.
 */
public class FileTrackThread extends Thread {

    /**
     * Asks the running pass to stop. The loops, scanFile and dealFile check the flag, so work
     * stops at the next check rather than at once. run then skips the timestamp and report but
     * still reports the job finished.
     */
    public void requestShutdown() {
        shutdownRequested = true;
    }
    /**
     * Written by requestShutdown, which may run on a different thread from run; volatile makes the
     * change visible to the scanning loops without locking. Once set to true it is never reset.
     */
    private volatile boolean shutdownRequested;
    private final FileTrackJobService jobService;
    private final JobParameters jobParameters;
    private static final String TAG = "FileTrackJobService";
    /**
     * Threshold for the big-file tally: 10 * 1024 * 1024 = 10485760 bytes.
     */
    private final static long SIZE_10M_INT = 10 * 1024 * 1024;
    /**
     * The application context is kept, so the thread holds no reference to the shorter-lived
     * context passed in.
     */
    private Context mContext;
    /**
     * Installed packages that have at least one existing cache folder. getInstallCacheTrackInfos
     * fills it before the media scan, and scanFile then uses it to match files.
     */
    private List<TrackPackageInfo> mInstallTrackPackageInfos;
    /**
     * Totals over every scanned file, whichever group it falls in.
     */
    private TrackInfo trackInfo;
    /**
     * Uninstalled packages whose leftover files turned up during the media scan. scanFile creates
     * the entries lazily, one per package name.
     */
    private List<TrackPackageInfo> mResidualTrackPackageInfos;

    /**
     * Steps run in a fixed order, because cache folders must be known before the media scan can
     * assign files to them. The timestamp and report are skipped after a shutdown request so a
     * partial scan is not reported. jobFinishedInternal is reached on both the stopped and the
     * normal path, with false.
     */
    public void run() {
        super.run();
        getInstallCacheTrackInfos();
        getAllMediaStoreFile();
        if (!shutdownRequested) {
            LenovoSharePrefsUtils.putLong(mContext, "last_auto_tarce_time", System.currentTimeMillis());
            CleanAnalyticsTracker.reportOneWeek(getTrackMap());
        }
        jobService.jobFinishedInternal(jobParameters, false);
    }
    /**
     * Builds the report map with two entries. externalState is a JSON object of global counts and
     * sizes plus per-package arrays; weeklySate holds the stored weekly clean figures with free
     * and total data storage. The package arrays are embedded as JSON text through toString rather
     * than as nested arrays, so readers must parse them a second time. If a JSONException is
     * thrown, the map keeps only the entries put before it, which may be none.
     */
    private Map<String, String> getTrackMap() {
        Map<String, String> externalMap = new HashMap<>();
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("videoCount", trackInfo.getVideoCount());
            rootObject.put("videoSize", trackInfo.getVideoSize());
            rootObject.put("audioCount", trackInfo.getAudioCount());
            rootObject.put("audioSize", trackInfo.getAudioSize());
            rootObject.put("imageCount", trackInfo.getImageCount());
            rootObject.put("imageSize", trackInfo.getImageSize());
            rootObject.put("bigFileCount", trackInfo.getBigFileCount());
            rootObject.put("bigFileSize", trackInfo.getBigFileSize());
            rootObject.put("otherCount", trackInfo.getOtherCount());
            rootObject.put("otherSize", trackInfo.getOtherSize());
            rootObject.put("directoryCount", trackInfo.getDirectoryCount());
            // fileCount and fileSize come from getAllCount and getAllSize, which sum the five type
            // categories only. Big files are already counted inside those categories, and
            // directories are counted apart.
            rootObject.put("fileCount", trackInfo.getAllCount());
            rootObject.put("fileSize", trackInfo.getAllSize());
            rootObject.put("apkCount", trackInfo.getApkCount());
            rootObject.put("apkSize", trackInfo.getApkSize());
            JSONArray packageFileArray = new JSONArray();
            // Packages with no counted files are skipped, so a package with only directories has
            // allCount 0 and is left out. Type fields appear only when their count is above zero,
            // while the directory and file totals always appear. Example: 2 images of 1000 bytes
            // each give packageName, imageCount 2, imageSize 2000, directoryCount, fileCount 2,
            // fileSize 2000.
            for (TrackPackageInfo packageInfo : mInstallTrackPackageInfos) {
                if(packageInfo.getInfo().getAllCount() == 0) {
                    continue;
                }
                JSONObject mPackageJson = new JSONObject();
                mPackageJson.put("packageName", packageInfo.getPackageName());
                if (packageInfo.getInfo().getVideoCount() > 0) {
                    mPackageJson.put("videoCount", packageInfo.getInfo().getVideoCount());
                    mPackageJson.put("videoSize", packageInfo.getInfo().getVideoSize());
                }
                if (packageInfo.getInfo().getAudioCount() > 0) {
                    mPackageJson.put("audioCount", packageInfo.getInfo().getAudioCount());
                    mPackageJson.put("audioSize", packageInfo.getInfo().getAudioSize());
                }
                if (packageInfo.getInfo().getImageCount() > 0) {
                    mPackageJson.put("imageCount", packageInfo.getInfo().getImageCount());
                    mPackageJson.put("imageSize", packageInfo.getInfo().getImageSize());
                }
                if (packageInfo.getInfo().getBigFileCount() > 0) {
                    mPackageJson.put("bigFileCount", packageInfo.getInfo().getBigFileCount());
                    mPackageJson.put("bigFileSize", packageInfo.getInfo().getBigFileSize());
                }
                if (packageInfo.getInfo().getOtherCount() > 0) {
                    mPackageJson.put("otherCount", packageInfo.getInfo().getOtherCount());
                    mPackageJson.put("otherSize", packageInfo.getInfo().getOtherSize());
                }
                if (packageInfo.getInfo().getApkCount() > 0) {
                    mPackageJson.put("apkCount", packageInfo.getInfo().getApkCount());
                    mPackageJson.put("apkSize", packageInfo.getInfo().getApkSize());
                }
                mPackageJson.put("directoryCount", packageInfo.getInfo().getDirectoryCount());
                mPackageJson.put("fileCount", packageInfo.getInfo().getAllCount());
                mPackageJson.put("fileSize", packageInfo.getInfo().getAllSize());
                packageFileArray.put(mPackageJson);
            }
            rootObject.put("packageFile", packageFileArray.toString());
            JSONArray residualFileArray = new JSONArray();
            // Same shape as the installed array, built for uninstalled leftovers. An object
            // skipped by the zero-count test is dropped before it is added to the array.
            for (TrackPackageInfo packageInfo : mResidualTrackPackageInfos) {
                JSONObject mPackageJson = new JSONObject();
                mPackageJson.put("packageName", packageInfo.getPackageName());
                if(packageInfo.getInfo().getAllCount() == 0) {
                    continue;
                }
                if (packageInfo.getInfo().getVideoCount() > 0) {
                    mPackageJson.put("videoCount", packageInfo.getInfo().getVideoCount());
                    mPackageJson.put("videoSize", packageInfo.getInfo().getVideoSize());
                }
                if (packageInfo.getInfo().getAudioCount() > 0) {
                    mPackageJson.put("audioCount", packageInfo.getInfo().getAudioCount());
                    mPackageJson.put("audioSize", packageInfo.getInfo().getAudioSize());
                }
                if (packageInfo.getInfo().getImageCount() > 0) {
                    mPackageJson.put("imageCount", packageInfo.getInfo().getImageCount());
                    mPackageJson.put("imageSize", packageInfo.getInfo().getImageSize());
                }
                if (packageInfo.getInfo().getBigFileCount() > 0) {
                    mPackageJson.put("bigFileCount", packageInfo.getInfo().getBigFileCount());
                    mPackageJson.put("bigFileSize", packageInfo.getInfo().getBigFileSize());
                }
                if (packageInfo.getInfo().getApkCount() > 0) {
                    mPackageJson.put("apkCount", packageInfo.getInfo().getApkCount());
                    mPackageJson.put("apkSize", packageInfo.getInfo().getApkSize());
                }
                if (packageInfo.getInfo().getOtherCount() > 0) {
                    mPackageJson.put("otherCount", packageInfo.getInfo().getOtherCount());
                    mPackageJson.put("otherSize", packageInfo.getInfo().getOtherSize());
                }
                mPackageJson.put("directoryCount", packageInfo.getInfo().getDirectoryCount());
                mPackageJson.put("fileCount", packageInfo.getInfo().getAllCount());
                mPackageJson.put("fileSize", packageInfo.getInfo().getAllSize());
                residualFileArray.put(mPackageJson);
            }
            rootObject.put("residualFile", residualFileArray.toString());
            String externalJson = rootObject.toString();

            LogUtil.d(TAG, rootObject.toString());
            LogUtil.d(TAG, "externalJson=" + externalJson);
            externalMap.put("externalState", externalJson);

            // Weekly clean figures are read from shared preferences with defaults of 0, so a
            // device that has never cleaned reports zeros.
            int cleancount = LenovoSharePrefsUtils.getInt(mContext,"one_week_clean_count",0);
            long cleansize = LenovoSharePrefsUtils.getLong(mContext,"one_week_clean_size",0L);
            LogUtil.d(TAG,"cleancount=" + cleancount);
            LogUtil.d(TAG,"cleansize=" + cleansize);
            JSONObject weeklyJson = new JSONObject();
            weeklyJson.put("cleancount",cleancount);
            weeklyJson.put("cleansize",cleansize);
            // Free and total data storage are read at the moment of reporting, not during the
            // scan.
            weeklyJson.put("StorageFree", NewDeviceDisk.getAvailableDataStorageSize(mContext));
            weeklyJson.put("StorageTotal", NewDeviceDisk.getTotalDataStorageSize(mContext));
            LogUtil.d(TAG, "weeklyJson=" + weeklyJson.toString());
            externalMap.put("weeklySate", weeklyJson.toString());

        } catch (JSONException e) {
            LogUtil.d(TAG,e.getMessage(),e);
        }
        return externalMap;
    }
    /**
     * Stores the job handles that run reports back to, and starts all counters and lists empty so
     * getTrackMap has valid data even if the scan stops early.
     */
    public FileTrackThread(Context context, FileTrackJobService jobService, JobParameters jobParameters) {

        this.jobService = jobService;
        this.jobParameters = jobParameters;
        mContext = context.getApplicationContext();
        mInstallTrackPackageInfos = new ArrayList<>();
        trackInfo = new TrackInfo();
        mResidualTrackPackageInfos = new ArrayList<>();
    }

    /**
     * For each name returned by getInstalledPackagesName(0), asks the clean-record store for that
     * package's entries of type 2. It resolves each recorded path on every storage root with
     * getRealPathByQueryPath and keeps the package only if at least one resolved path exists. A
     * shutdown request returns at once, leaving the list with the packages finished so far.
     */
    private void getInstallCacheTrackInfos() {
        final InstalledPackageManager ipm = new InstalledPackageManager(mContext);
        List<String> uninstallPkgNames = ipm.getInstalledPackagesName(0);
        List<String> cleanRecordPkgList = new ArrayList<>();
        DataInterface dataInterface = new DataInterface();
        for (String installPkgName : uninstallPkgNames) {
            if (shutdownRequested) {
                return;
            }
            LogUtil.d(TAG, "installPkgName=" + installPkgName);
            TrackPackageInfo mTrackePackageInfo = null;
            // Reuses an entry already kept for the same name, so a repeated name never produces a
            // second entry.
            for (TrackPackageInfo trackPackageInfo : mInstallTrackPackageInfos) {
                if (trackPackageInfo.getPackageName().equals(installPkgName)) {
                    mTrackePackageInfo = trackPackageInfo;
                    break;
                }
            }
            if (mTrackePackageInfo == null) {
                mTrackePackageInfo = new TrackPackageInfo(installPkgName);
            }
            // Each record's path is treated as relative to a storage root, so one record can
            // resolve to several real paths, one per root where it exists.
            List<CleanRecordBaseItem> mCleanDetailInfos = dataInterface.getSpaceCleanRecByPkgName(mContext, installPkgName, 2);
            for (CleanRecordBaseItem detailInfo : mCleanDetailInfos) {
                if (shutdownRequested) {
                    return;
                }
                String absolutePath = detailInfo.getPath();

                List<String> realPathList = getRealPathByQueryPath(mContext, absolutePath);
                cleanRecordPkgList.addAll(realPathList);
                for (String realPath : realPathList) {
                    mTrackePackageInfo.AddCachePath(realPath);
                }

            }
            // A package whose records resolve to no existing folder is dropped, so scanFile never
            // checks it.
            if (mTrackePackageInfo.getCacheList().size() > 0) {
                mInstallTrackPackageInfos.add(mTrackePackageInfo);
            }
        }


    }

    /**
     * Returns every absolute path, across the roots from getRealExpathByUserId, at which the
     * relative path exists; an empty list means it exists on none. Most paths are resolved as root
     * + "/" + path. Paths under one special prefix may hold a fixed placeholder as their third
     * segment, and that segment is replaced by a real folder name found on disk.
     */
    private List<String> getRealPathByQueryPath(Context context, String path) {
        List<String> list = new ArrayList<>();
        for (File rootFile : NewDeviceDisk.getRealExpathByUserId(context)) {
            String rootPath = rootFile.getAbsolutePath();
            // Paths under this prefix get the handling below. Every branch here ends in continue,
            // so the plain join at the bottom is never tried for them.
            if (path.startsWith("tencent/MicroMsg")) {
                LogUtil.i(TAG,"--------have a special replace for tencent  root = " + rootPath + " purePath= " + path);
                String[] microDirs = path.split("/");
                // With fewer than four segments there is no fourth segment to search for, so the
                // path is joined as it is. For example, a path of just the two prefix segments
                // resolves to the prefix folder itself.
                if (microDirs.length < 4) {
                    if (FileUtils.fileExist(rootPath + "/" + path)) {
                        list.add(rootPath + "/" + path);
                    }
                    continue;
                }
                // If the prefix folder is missing on this root, or the third segment is not the
                // placeholder, nothing is added for this root, not even the plain join.
                String tencentRealPath = rootPath + "/tencent/MicroMsg";
                // The placeholder directory segment is swapped for the real account directory that contains the fourth segment
                if (FileUtils.fileExist(tencentRealPath) && microDirs[2].equals("cb86fc29e0718974541170b758c9c4b0")) {
                    File[] tencentFiles = new File(FilenameUtils.normalize(tencentRealPath)).listFiles();

                    // listFiles returns null when the folder cannot be read or is not a directory,
                    // and this root is then skipped.
                    if(tencentFiles == null) {
                        continue;
                    }
                    for (File f : tencentFiles) {
                        // Only directories whose absolute path is more than 20 characters longer
                        // than the prefix folder path are tried; counting the slash, that means
                        // names of at least 20 characters. Example: with a prefix folder path of
                        // length 30, a 32-character name gives 63 > 50 and is tried, while "cache"
                        // gives 36 and is not.
                        if (f.isDirectory() && f.getAbsolutePath().length() > tencentRealPath.length() + 20) {
                            boolean is_exist = false;
                            File[] mFiles = f.listFiles();
                            if (mFiles != null) {
                                for (File mm : mFiles) {
                                    // A folder qualifies if any child's full absolute path ends
                                    // with the fourth segment. The test uses endsWith, not an
                                    // exact name comparison.
                                    if (mm.getAbsolutePath().endsWith(microDirs[3])) {
                                        is_exist = true;
                                    }
                                }
                            }

                            if (is_exist) {
                                LogUtil.i(TAG,"f.getAbsolutePath() :" + f.getAbsolutePath());
                                // Stripping the prefix folder path and its slash leaves just the
                                // qualifying folder name, which then takes the placeholder's
                                // place. Example: with root R and folder R/a/b/F, the path
                                // a/b/<placeholder>/sns/x becomes R/a/b/F/sns/x. Each qualifying
                                // folder can add its own path.
                                String replace = f.getAbsolutePath().replace(tencentRealPath + "/", "");
                                LogUtil.i(TAG,"replace " + replace);
                                String new_realPath = (rootPath + "/" + path).replace("cb86fc29e0718974541170b758c9c4b0", replace);
                                LogUtil.i(TAG,"add realPath " + new_realPath);
                                // The rewritten path is kept only if it exists on disk, the same
                                // check used for plain paths.
                                if(FileUtils.fileExist(new_realPath)) {
                                    list.add(new_realPath);
                                }

                            }
                        }
                    }
                }
                continue;
            }

            String realPath = rootPath + "/" + path;
            if (FileUtils.fileExist(realPath)) {
                list.add(realPath);
            }

        }
        return list;
    }

    /**
     * Walks every row of the MediaStore external files table and builds a FileInfo from its path,
     * size, MIME type, owner package and title, then hands each one to scanFile. Any exception
     * stops the walk and is logged, and the counts made so far are kept. The cursor is closed in
     * finally, including on the early return after a shutdown request, but that return skips the
     * logging of totals.
     */
    private void getAllMediaStoreFile() {
        Cursor cursor = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Uri.parse("content://media/external/file");
            // Build.VERSION.SDK is the API level as a string. The query runs only from level 14
            // up; below that nothing is scanned, and a non-numeric value throws into the catch.
            if (Integer.valueOf(Build.VERSION.SDK) >= 14) {
                // Null projection, selection and sort order request all columns of all rows, in
                // provider order.
                cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        if (shutdownRequested) {
                            return;
                        }
                        String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow("_size"));
                        // These three use getColumnIndex, which returns -1 for a missing column
                        // instead of throwing as getColumnIndexOrThrow does.
                        String filepath = cursor.getString(cursor.getColumnIndex("_data"));
                        String mine_type = cursor.getString(cursor.getColumnIndex("mime_type"));
                        String owner_package = cursor.getString(cursor.getColumnIndex("owner_package_name"));
                        LogUtil.d(TAG,"name = " + name + " size = " + size + " path= " + filepath + " type = " + mine_type + " owner_package= " + owner_package);

                        // Cursor values pass through unchanged, so path, type or owner may be null
                        // when the row holds none.
                        FileInfo info = new FileInfo(filepath, size, owner_package, mine_type, name);

                        scanFile(info, null);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtil.d(TAG, "trackInfo : " + trackInfo);
        // Only packages with at least one counted file are logged, the same filter getTrackMap
        // uses.
        for (TrackPackageInfo packageInfo : mInstallTrackPackageInfos) {
            if (packageInfo.getInfo().getAllCount() > 0) {
                LogUtil.d(TAG, "Install :  " + packageInfo);
            }
        }
        for (TrackPackageInfo packageInfo : mResidualTrackPackageInfos) {
            if (packageInfo.getInfo().getAllCount() > 0) {
                LogUtil.d(TAG, "Residual : " + packageInfo);
            }
        }
    }

    /**
     * Places one file in exactly one group and updates the counters. It tries the cache folders of
     * installed packages first, then leftovers of uninstalled packages found through clean
     * records, and otherwise treats the file as general storage. Paths that no longer exist on
     * disk are skipped. Entries for which fileisDir returns true only raise directoryCount,
     * globally and for the matched package; all others go through dealFile for size and type.
     */
    private void scanFile(FileInfo mFileInfo, Handler handler) {
        if (shutdownRequested) {
            return;
        }
        if (!FileUtils.fileExist(mFileInfo.getPath())) {
            LogUtil.d(TAG, " file not exist : " + mFileInfo.getPath());
            return;
        }

        // The variable holds what fileisDir returns, and a true value takes the directory-count
        // branches below.
        boolean is_file = FileUtils.fileisDir(mFileInfo.getPath());

        LogUtil.d(TAG, " scanFile file:" + mFileInfo.getPath() + " is file : " + is_file);

        for (TrackPackageInfo trackPackageInfo : mInstallTrackPackageInfos) {
            for (String cacheDir : trackPackageInfo.getCacheList()) {
                // Matches the cache folder itself or anything beneath it, not a sibling whose name
                // only begins the same. The first match wins, and the return stops the same file
                // being counted for a second package.
                if (Utils.isInFolder(mFileInfo.getPath(), cacheDir)) {
                    if (is_file) {
                        trackInfo.setDirectoryCount(trackInfo.getDirectoryCount() + 1);
                        LogUtil.d(TAG, " scan package File file:" + mFileInfo.getPath() + " is file : " + is_file);
                        trackPackageInfo.getInfo().setDirectoryCount(trackPackageInfo.getInfo().getDirectoryCount() + 1);
                    } else {
                        dealFile(mFileInfo, trackInfo, trackPackageInfo, null, handler);
                    }
                    return;
                }
            }

        }

        // Reached only when no installed package's cache folder contains the file.
        DataInterface dataInterface = new DataInterface();
        String pkgName = getResidualPkg(mFileInfo.getPath(), dataInterface);
        // Two checks guard the residual case: getResidualPkg already returns null when any
        // matching record's package is installed, and Utils.isInstalled rechecks the chosen name.
        if (!TextUtils.isEmpty(pkgName) && !Utils.isInstalled(mContext, pkgName)) {
            boolean contains = false;
            TrackPackageInfo mPackageInfo = null;
            for (TrackPackageInfo residualPackageInfo : mResidualTrackPackageInfos) {
                if (residualPackageInfo.getPackageName().equals(pkgName)) {
                    contains = true;
                    mPackageInfo = residualPackageInfo;
                    break;
                }
            }
            if (contains) {
                // The trimmed path only goes into the package's cache list. Later files are
                // matched to residual packages by a fresh record lookup each time, never by this
                // list.
                mPackageInfo.AddCachePath(Utils.truncFromRoot(mFileInfo.getPath(), mContext));
                if (is_file) {
                    trackInfo.setDirectoryCount(trackInfo.getDirectoryCount() + 1);
                    LogUtil.d(TAG, " scan residual File file:" + mFileInfo.getPath() + " is file : " + is_file);
                    mPackageInfo.getInfo().setDirectoryCount(mPackageInfo.getInfo().getDirectoryCount() + 1);
                } else {
                    dealFile(mFileInfo, trackInfo, null, mPackageInfo, handler);
                }
                LogUtil.d(TAG, "residual file find packageName:" + mPackageInfo.getPackageName());
            } else {
                // First leftover seen for this package. The new entry is added to the list before
                // its counters change, so later files for the same package find it in the search
                // above.
                TrackPackageInfo trackPackageInfo = new TrackPackageInfo(pkgName);
                trackPackageInfo.AddCachePath(Utils.truncFromRoot(mFileInfo.getPath(), mContext));
                LogUtil.d(TAG, "residual add packageName:" + trackPackageInfo.getPackageName());
                mResidualTrackPackageInfos.add(trackPackageInfo);
                if (is_file) {
                    trackInfo.setDirectoryCount(trackInfo.getDirectoryCount() + 1);
                    trackPackageInfo.getInfo().setDirectoryCount(trackPackageInfo.getInfo().getDirectoryCount() + 1);
                } else {
                    dealFile(mFileInfo, trackInfo, null, trackPackageInfo, handler);
                }

            }
        } else {
            LogUtil.d(TAG, " scan normal File :" + mFileInfo.getPath() + " is file : " + !is_file);
            // Files outside every tracked group still count toward the global totals, with no
            // package entry.
            if (is_file) {
                trackInfo.setDirectoryCount(trackInfo.getDirectoryCount() + 1);
            } else {
                dealFile(mFileInfo, trackInfo, null, null, handler);
            }

        }


    }

    /**
     * Adds one file's size to the global totals and to whichever package entry is non-null;
     * scanFile passes at most one of the two. The big-file tally is separate from the type tally,
     * so a large file counts in both. The type is chosen by the first match in the order image,
     * audio, video, APK, other. Example: a 15 MB video of 15728640 bytes exceeds 10485760, so
     * bigFileCount and videoCount each rise by 1 and both sizes by 15728640, while getAllCount
     * rises by only 1.
     */
    private void dealFile(FileInfo file, TrackInfo trackInfo, TrackPackageInfo trackPackageInfo,
                          TrackPackageInfo residualPackageInfo, Handler handler) {
        if (shutdownRequested) {
            return;
        }
        LogUtil.d(TAG, " dealFile:" + file.getPath());
        if(trackPackageInfo != null) {
            LogUtil.d(TAG, " file packageName:" + trackPackageInfo.getPackageName());
        }
        if(residualPackageInfo != null) {
            LogUtil.d(TAG, " file packageName:" + residualPackageInfo.getPackageName());
        }
        long size = file.getFileSize();
        // Strictly greater, so a file of exactly 10485760 bytes does not count as big.
        if (size > SIZE_10M_INT) {
            trackInfo.setBigFileCount(trackInfo.getBigFileCount() + 1);
            trackInfo.setBigFileSize(trackInfo.getBigFileSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setBigFileCount(trackPackageInfo.getInfo().getBigFileCount() + 1);
                trackPackageInfo.getInfo().setBigFileSize(trackPackageInfo.getInfo().getBigFileSize() + size);
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setBigFileCount(residualPackageInfo.getInfo().getBigFileCount() + 1);
                residualPackageInfo.getInfo().setBigFileSize(residualPackageInfo.getInfo().getBigFileSize() + size);
            }
        }

        // The MIME type comes from the MediaStore row, while the APK test below looks at the file
        // path instead.
        if (MediaFile.isImageMimeType(file.getMine_type())) {
            trackInfo.setImageCount(trackInfo.getImageCount() + 1);
            trackInfo.setImageSize(trackInfo.getImageSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setImageCount(trackPackageInfo.getInfo().getImageCount() + 1);
                trackPackageInfo.getInfo().setImageSize(trackPackageInfo.getInfo().getImageSize() + size);
                LogUtil.d(TAG,"pkg:"+trackPackageInfo.getPackageName() +
                        ",AddImageSize:" + FormatsizeToolUtils.newFormat(size) +
                        ",count:"+trackPackageInfo.getInfo().getImageCount()+
                        ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getImageSize()));
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setImageCount(residualPackageInfo.getInfo().getImageCount() + 1);
                residualPackageInfo.getInfo().setImageSize(residualPackageInfo.getInfo().getImageSize() + size);
                LogUtil.d(TAG,"residual pkg:"+ residualPackageInfo.getPackageName() +
                        ",AddImageSize:" + FormatsizeToolUtils.newFormat(size) +
                        ", residual count:" + residualPackageInfo.getInfo().getImageCount()+
                        ", residual size:" + FormatsizeToolUtils.newFormat(residualPackageInfo.getInfo().getImageSize()));
            }
        }
        else if (MediaFile.isAudioMimeType(file.getMine_type())) {
            trackInfo.setAudioCount(trackInfo.getAudioCount() + 1);
            trackInfo.setAudioSize(trackInfo.getAudioSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setAudioCount(trackPackageInfo.getInfo().getAudioCount() + 1);
                trackPackageInfo.getInfo().setAudioSize(trackPackageInfo.getInfo().getAudioSize() + size);
                LogUtil.d(TAG,"pkg:"+trackPackageInfo.getPackageName() +
                        ",AddAudioSize:" + FormatsizeToolUtils.newFormat(size) +
                        ",count:"+trackPackageInfo.getInfo().getAudioCount()+
                        ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getAudioSize()));
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setAudioCount(residualPackageInfo.getInfo().getAudioCount() + 1);
                residualPackageInfo.getInfo().setAudioSize(residualPackageInfo.getInfo().getAudioSize() + size);
                LogUtil.d(TAG,"residual pkg:"+ residualPackageInfo.getPackageName() +
                        ",AddAudioSize:" + FormatsizeToolUtils.newFormat(size) +
                        ", residual count:" + residualPackageInfo.getInfo().getAudioCount()+
                        ", residual size:" + FormatsizeToolUtils.newFormat(residualPackageInfo.getInfo().getAudioSize()));
            }
        }
        else if (MediaFile.isVideoMimeType(file.getMine_type())) {
            trackInfo.setVideoCount(trackInfo.getVideoCount() + 1);
            trackInfo.setVideoSize(trackInfo.getVideoSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setVideoCount(trackPackageInfo.getInfo().getVideoCount() + 1);
                trackPackageInfo.getInfo().setVideoSize(trackPackageInfo.getInfo().getVideoSize() + size);
                LogUtil.d(TAG,"pkg:"+trackPackageInfo.getPackageName() +
                        ",AddVideoSize:" + FormatsizeToolUtils.newFormat(size) +
                        ",count:"+trackPackageInfo.getInfo().getVideoCount()+
                        ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getVideoSize()));
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setVideoCount(residualPackageInfo.getInfo().getVideoCount() + 1);
                residualPackageInfo.getInfo().setVideoSize(residualPackageInfo.getInfo().getVideoSize() + size);
                LogUtil.d(TAG,"residual pkg:"+ residualPackageInfo.getPackageName() +
                        ",AddVideoSize:" + FormatsizeToolUtils.newFormat(size) +
                        ", residual count:" + residualPackageInfo.getInfo().getVideoCount()+
                        ", residual size:" + FormatsizeToolUtils.newFormat(residualPackageInfo.getInfo().getVideoSize()));
            }
        }
        else if(MediaFile.isApkFile(mContext,file.getPath())) {
            trackInfo.setApkCount(trackInfo.getApkCount() + 1);
            trackInfo.setApkSize(trackInfo.getApkSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setApkCount(trackPackageInfo.getInfo().getApkCount() + 1);
                trackPackageInfo.getInfo().setApkSize(trackPackageInfo.getInfo().getApkSize() + size);
                LogUtil.d(TAG,"pkg:"+trackPackageInfo.getPackageName() +
                        ",AddApkSize:" + FormatsizeToolUtils.newFormat(size) +
                        ",count:"+trackPackageInfo.getInfo().getApkCount()+
                        ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getApkSize()));
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setApkCount(residualPackageInfo.getInfo().getApkCount() + 1);
                residualPackageInfo.getInfo().setApkSize(residualPackageInfo.getInfo().getApkSize() + size);
                LogUtil.d(TAG," pkg:"+residualPackageInfo.getPackageName() +
                        ",AddApkSize:" + FormatsizeToolUtils.newFormat(size) +
                        ", residual count:" + residualPackageInfo.getInfo().getApkCount()+
                        ", residual size:" + FormatsizeToolUtils.newFormat(residualPackageInfo.getInfo().getApkSize()));
            }
        }
        else{
            trackInfo.setOtherCount(trackInfo.getOtherCount() + 1);
            trackInfo.setOtherSize(trackInfo.getOtherSize() + size);
            if(trackPackageInfo != null) {
                trackPackageInfo.getInfo().setOtherCount(trackPackageInfo.getInfo().getOtherCount() + 1);
                trackPackageInfo.getInfo().setOtherSize(trackPackageInfo.getInfo().getOtherSize() + size);
                LogUtil.d(TAG,"pkg:"+trackPackageInfo.getPackageName() +
                        ",AddOtherSize:" + FormatsizeToolUtils.newFormat(size) +
                        ",count:"+trackPackageInfo.getInfo().getOtherCount()+
                        ",size:" + FormatsizeToolUtils.newFormat(trackPackageInfo.getInfo().getOtherSize()));
            }
            if(residualPackageInfo != null) {
                residualPackageInfo.getInfo().setOtherCount(residualPackageInfo.getInfo().getOtherCount() + 1);
                residualPackageInfo.getInfo().setOtherSize(residualPackageInfo.getInfo().getOtherSize() + size);
                LogUtil.d(TAG,"residual pkg:"+ residualPackageInfo.getPackageName() +
                        ",AddOtherSize:" + FormatsizeToolUtils.newFormat(size) +
                        ", residual count:" + residualPackageInfo.getInfo().getOtherCount()+
                        ", residual size:" + FormatsizeToolUtils.newFormat(residualPackageInfo.getInfo().getOtherSize()));
            }
        }
    }

    /**
     * Looks up clean records of type 1 for the file's path as trimmed by Utils.truncFromRoot.
     * Returns null when there are no records, or when any matching record belongs to an installed
     * package. Otherwise it returns the first record's package, so a file with several uninstalled
     * owners is charged to the first one only.
     */
    private String getResidualPkg(String path, DataInterface dataInterface) {
        String mPath = Utils.truncFromRoot(path, mContext);
        ArrayList<CleanRecordBaseItem> list = dataInterface.getSpaceCleanRecByPath(
                mContext, mPath, 1);
        if (list == null || list.size() == 0) {
            return null;
        }
        if (isPackageInstall(list)) {
            return null;
        }
        CleanRecordBaseItem item = list.get(0);
        return item.getPackageName();
    }

    /**
     * Returns true as soon as any record's package resolves through PackageManager.getPackageInfo.
     * A NameNotFoundException, which is thrown for a package that is not installed, is logged and
     * the next record is tried; any other exception is ignored and the loop moves on the same way.
     * A null or empty list returns false.
     */
    private boolean isPackageInstall(ArrayList<CleanRecordBaseItem> list) {
        if (list == null) {
            return false;
        }
        for (CleanRecordBaseItem data : list) {
            try {
                PackageInfo packageInfo = null;
                packageInfo = mContext.getPackageManager().getPackageInfo(data.getPackageName(),0);
                if (packageInfo != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.e(TAG,e.getMessage(),e);
                continue;
            } catch (Exception e2) {

            }
        }
        return false;
    }

    /**
     * One MediaStore row as read by getAllMediaStoreFile. The empty-string defaults are always
     * overwritten by the only constructor, so any of the fields can end up null.
     */
    private class FileInfo {
        private String path = "";
        private long fileSize = 0;
        private String owner_package = "";
        private String mine_type = "";
        private String name = "";

        public FileInfo(String path, long fileSize, String owner_package, String mine_type, String name) {
            this.path = path;
            this.fileSize = fileSize;
            this.owner_package = owner_package;
            this.mine_type = mine_type;
            this.name = name;
        }

        @Override
        public String toString() {
            return "FileInfo{" +
                    "path='" + path + '\'' +
                    ", fileSize=" + fileSize +
                    ", owner_package='" + owner_package + '\'' +
                    ", mine_type='" + mine_type + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMine_type() {
            return mine_type;
        }

        public void setMine_type(String mine_type) {
            this.mine_type = mine_type;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public String getOwner_package() {
            return owner_package;
        }

        public void setOwner_package(String owner_package) {
            this.owner_package = owner_package;
        }
    }

    /**
     * Per-package counters plus the paths tied to that package: absolute cache folders for
     * installed packages, and trimmed file paths for residual ones. The searches in this file
     * identify an entry by comparing package names with equals.
     */
    private class TrackPackageInfo {

        private String packageName;
        private TrackInfo info;
        private List<String> cacheList;

        public TrackPackageInfo(String packageName) {
            info = new TrackInfo();
            this.packageName = packageName;
            cacheList = new ArrayList<>();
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
         * A linear contains check keeps the list free of duplicates, so adding the same path twice
         * has no effect.
         */
        public void AddCachePath(String path) {
            if (!cacheList.contains(path)) {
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
     * Plain counters that start at zero. Counts are int and sizes are long, so byte totals stay
     * far from overflow at storage sizes.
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
        private int apkCount;
        private long apkSize;
        private int otherCount;
        private long otherSize;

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
            apkCount = 0;
            apkSize = 0;
            otherCount = 0;
            otherSize = 0;
        }

        public int getDirectoryCount() {
            return directoryCount;
        }

        public void setDirectoryCount(int directoryCount) {
            this.directoryCount = directoryCount;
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
         * Sums only the five type categories, which between them count each file passed to
         * dealFile once. bigFileCount is left out because those files are already in a type
         * category, and directoryCount because directories never reach dealFile. Example: 3
         * images, 1 APK and 2 directories give 4.
         */
        public int getAllCount() {
            return videoCount + apkCount + audioCount + imageCount + otherCount;
        }

        /**
         * Byte total over the same five categories, so big files are not counted twice.
         */
        public long getAllSize() {
            return videoSize + audioSize + imageSize + apkSize + otherSize;
        }

        public int getApkCount() {
            return apkCount;
        }

        public void setApkCount(int apkCount) {
            this.apkCount = apkCount;
        }

        public long getApkSize() {
            return apkSize;
        }

        public void setApkSize(long apkSize) {
            this.apkSize = apkSize;
        }

        @Override
        public String toString() {
            return "TrackInfo{" +
                    "videoCount=" + videoCount +
                    ", videoSize=" + videoSize +
                    ", audioCount=" + audioCount +
                    ", audioSize=" + audioSize +
                    ", imageCount=" + imageCount +
                    ", imageSize=" + imageSize +
                    ", bigFileCount=" + bigFileCount +
                    ", bigFileSize=" + bigFileSize +
                    ", directoryCount=" + directoryCount +
                    ", apkCount=" + apkCount +
                    ", apkSize=" + apkSize +
                    ", otherCount=" + otherCount +
                    ", otherSize=" + otherSize +
                    '}';
        }
    }
}
