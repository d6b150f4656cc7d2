/*
 * Builds the lists of clean candidates shown in the clean UI and reduces them to totals. APK files
 * come from the media provider's file table and become SdcardApkInfo entries, which initApkList
 * turns into CleanDetailedItem rows. Rarely used apps come from AppUsageUtils and become items
 * through initUnusedAppList. The getUnuse* methods collapse either list into a size and a count.
 * Every scanning method is static synchronized, so all of them share the class lock and only one
 * of them runs at a time.
 */
package com.lenovo.safecenter.cleanmanager.external;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import com.lenovo.fmsafe.cleanmanager.activity.FmCleanActivityManager;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.deepclean.AppInfo;
import com.lenovo.safecenter.cleanmanager.deepclean.AppUsageUtils;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FmDiskCleanUIInterface {

    private static final String TAG = "FmDiskCleanUIInterface";

    /**
     * Only forwards a true flag to FmCleanActivityManager, with a debug log line.
     */
    public static void setFromMainUI() {
        Log.d("fromMainUI", "FmDiskCleanUIInterface setFromMainUI");
        FmCleanActivityManager.setFromMainUI(true);
    }

    public static void setClickDeepClean() {
        FmCleanActivityManager.setClickDeepClean(true);
        // the deep-clean tab pages read the flag from DiskCleanInterface
        DiskCleanInterface.setClickDeepClean(true);
    }

    /**
     * Runs a full APK scan and returns a two-slot array: index 0 is the summed item size and index
     * 1 is the item count. For example, items of 100 and 250 bytes give {350, 2}, and no items
     * give {0, 0}.
     */
    public static synchronized long[] getUnuseApkSize(Context context) {
        List<CleanDetailedItem> item = scanApk(context);
        long result[] = new long[2];
        result[0] = 0;
        result[1] = 0;
        for (CleanDetailedItem temp : item) {
            result[0] += temp.getmCleanItemSize();
            result[1] += 1;
        }
        return result;
    }

    /**
     * Works the same way as getUnuseApkSize, but over scanUnusedApp, and passes flag through
     * unchanged.
     */
    public static synchronized long[] getUnuseAppCount(Context context, int flag) {
        List<CleanDetailedItem> item = scanUnusedApp(context, flag);
        long result[] = new long[2];
        result[0] = 0;
        result[1] = 0;
        for (CleanDetailedItem temp : item) {
            result[0] += temp.getmCleanItemSize();
            result[1] += 1;
        }
        return result;
    }

    /**
     * scan apk files on external storage
     */

    public static synchronized List<CleanDetailedItem> scanApk(Context context) {
        LogUtil.d(TAG, "scanApk");
        List<SdcardApkInfo> apklist = new ArrayList<SdcardApkInfo>();
        Uri uri = Uri.parse("content://media/external/file");
        Cursor cursor = null;
        // Two LIKE patterns with a leading % wildcard match rows whose _data path ends in .apk or
        // .APK; the values are bound through conditionValues.
        String condition = "( _data  like ? or " + " _data  like ?)";
        String[] conditionValues = new String[]{
                "%.apk", "%.APK"
        };
        try {
            // A null projection returns every column, and _data is then found by name.
            cursor = context.getContentResolver().query(uri, null, condition, conditionValues, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    // Paths rejected by WhiteList.needAvoid are skipped before any file access.
                    if (WhiteList.needAvoid(context, path)) {
                        continue;
                    }
                    File file = new File(path);
                    // File.length() also returns 0 for a path that does not exist, so this one
                    // test skips both empty and missing files.
                    if (file.length() == 0) {
                        continue;
                    }
                    if (file.exists() && FileUtils.isFile(file)) {

                        // Scans the APKs already collected for the same path, so a path that the
                        // provider reports twice is added only once; each check is linear in the
                        // list size.
                        boolean isValid = false;
                        for (SdcardApkInfo apkinfo : apklist) {
                            if (apkinfo.getAbsolutepath().equals(path)) {
                                isValid = true;
                                break;
                            }
                        }
                        if (isValid) {
                            continue;
                        }
                        SdcardApkInfo sdPackagInfo = new SdcardApkInfo(path,
                                context.getPackageManager(), context);
                        LogUtil.d(TAG, "scan out apk path=" + path + "  label="
                                + sdPackagInfo.loadApkLable(context));
                        apklist.add(sdPackagInfo);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            // Closing in finally releases the cursor on both the normal and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return initApkList(context, apklist);
    }

    /**
     * init apk list information
     */
    public static synchronized List<CleanDetailedItem> initApkList(Context context,
                                                                   List<SdcardApkInfo> apklist) {
        // Each surviving APK becomes an item that is unchecked and marked deep; only some of them
        // are kept, as decided by isAdd below.
        List<CleanDetailedItem> list = new ArrayList<CleanDetailedItem>();
        if (apklist != null) {
            for (int i = 0; i < apklist.size(); i++) {
                boolean isAdd = true;
                SdcardApkInfo packageInfo = apklist.get(i);
                // Entries without a version name, and files deleted since the scan, are dropped.
                if (packageInfo == null || packageInfo.getVersionName() == null) {
                    continue;
                }
                String path = packageInfo.getAbsolutepath();
                File file = new File(packageInfo.getAbsolutepath());
                if (!file.exists()) {
                    continue;
                }
                CharSequence csTitle;
                // The title falls back to the absolute path when no label can be loaded.
                String title = packageInfo.getAbsolutepath();
                csTitle = packageInfo.loadApkLable(context);
                if (csTitle != null) {
                    title = csTitle.toString();
                }

                // The version name goes in the fifth constructor slot, which the code below reads
                // back through getSummary.
                CleanDetailedItem detailItem = new CleanDetailedItem(title,
                        packageInfo.getApkSize(), CleanDetailedItem.RubbishType.APKFILE,
                        packageInfo.getIcon(context, packageInfo.getAbsolutepath()),
                        packageInfo.getVersionName(), null, packageInfo.getAbsolutepath());
                // whether installed
                if (!Utils.apkInstall(context, packageInfo) && packageInfo.getVersionName() != null) {
                    if (Utils.isOldApk(context, packageInfo)) {
                        detailItem.setChecked(false);
                        detailItem.setApkInstall(false);
                        detailItem.setOldApk(true);
                        detailItem.setDeep(true);
                    } else if (Utils.isNewApk(context, packageInfo)) {
                        detailItem.setChecked(false);
                        detailItem.setApkInstall(false);
                        detailItem.setNewApk(true);
                        detailItem.setDeep(true);
                    } else {
                        detailItem.setChecked(false);
                        detailItem.setApkInstall(false);
                        detailItem.setDeep(true);
                    }
                } else {
                    detailItem.setChecked(false);
                    detailItem.setApkInstall(true);
                    detailItem.setDeep(true);
                }

                // With no summary the item gets the damaged-version text and a broken icon, and it
                // stays in the list.
                if (detailItem.getSummary() == null) {
                    detailItem.setSummary(context
                            .getResources()
                            .getString(
                                    Utils.getStringId(context,
                                            "cleanmgr_fm_apks_manager_uninstall_damaged_version")));
                    detailItem.setmDrawable(context.getResources().getDrawable(
                            Utils.getDrawableId(context, "cleanmgr_ic_broken")));
                } else {
                    if (detailItem.getSummary() != null) {
                        String appVersion = detailItem.getSummary();
                        // Strips one leading v or V, so "v2.1" becomes "2.1" before it is put into
                        // the format strings.
                        if (appVersion.startsWith("v") || appVersion.startsWith("V")) {
                            detailItem.setSummary(appVersion.substring(1));
                        }
                    }
                    String version = detailItem.getSummary();
                    // The checks run in order: installed, then old, then new, then the rest, and
                    // each picks its own format string with the version as its argument.
                    if (detailItem.isApkInstall()) {
                        detailItem
                                .setSummary(context
                                        .getResources()
                                        .getString(
                                                Utils.getStringId(context,
                                                        "cleanmgr_fm_new_cleanmgr_installed_version"),
                                                version));
                    } else if (detailItem.isOldApk()) {
                        detailItem.setSummary(context
                                .getResources()
                                .getString(
                                        Utils.getStringId(context,
                                                "cleanmgr_fm_new_cleanmgr_old_version"), version));
                    } else if (detailItem.isNewApk()) {
                        detailItem.setSummary(context
                                .getResources()
                                .getString(
                                        Utils.getStringId(context,
                                                "cleanmgr_fm_new_cleanmgr_new_version"), version));
                        // Items flagged new are described but not added to the result.
                        isAdd = false;
                    } else {
                        detailItem
                                .setSummary(context
                                        .getResources()
                                        .getString(
                                                Utils.getStringId(context,
                                                        "cleanmgr_fm_new_cleanmgr_uninstalled_version"),
                                                version));
                        // APKs that are neither installed, old nor new are also left out, so only
                        // installed, old and no-summary items reach the list.
                        isAdd = false;
                    }
                }

                if (isAdd) {
                    LogUtil.d(TAG, "detailitem=" + detailItem.getFilePath());
                    list.add(detailItem);
                }
            }
        }
        return list;
    }

    /**
     * Registers a listener on the shared AppUsageUtils instance, then builds the items from the
     * package list that scanUseAppPkgList returns for this flag.
     */
    public static synchronized List<CleanDetailedItem> scanUnusedApp(Context context, int flag) {
        LogUtil.d(TAG, "scanUnusedApp" + flag);
        AppUsageUtils mAppUsageUtils = AppUsageUtils.getInstance(context);
        mAppUsageUtils.setListener(new AppUsageUtils.OnSizeChangedListener() {
            int count = 0;

            @Override
            public void onSizeChanged(long size, String pkgName) {
                count++;
            }
        });

        List<AppInfo> mAppInfoList = mAppUsageUtils.scanUseAppPkgList(null, flag);

        return initUnusedAppList(mAppInfoList);
    }

    /**
     * Turns each AppInfo into an unchecked LESSUSEAPPONEMONTH item, using its size, name, icon and
     * package name with an empty summary. A null input list gives an empty result.
     */
    private static List<CleanDetailedItem> initUnusedAppList(List<AppInfo> mAppInfoList) {
        List<CleanDetailedItem> cleanDetailedItemList = new ArrayList<CleanDetailedItem>();
        if (mAppInfoList != null) {
            for (int i = 0; i < mAppInfoList.size(); i++) {
                AppInfo appInfo = mAppInfoList.get(i);
                long cacheSize = appInfo.getSize();
                CleanDetailedItem cacheInfo = new CleanDetailedItem(appInfo.getAppName(), cacheSize,
                        CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH, (BitmapDrawable) appInfo.getIcon(),
                        "", appInfo.getPackageName());
                cacheInfo.setChecked(false);

                cleanDetailedItemList.add(cacheInfo);
            }

        }
        return cleanDetailedItemList;
    }
}
