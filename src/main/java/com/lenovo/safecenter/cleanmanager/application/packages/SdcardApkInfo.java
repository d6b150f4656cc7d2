/*
 * Wraps one APK archive found on storage as a selectable list item with a size. The public
 * constructor parses the archive through PackageManager and holds its icon only behind a weak
 * reference, so getIcon reloads the icon from the file once the drawable is collected. Getters
 * that read package fields return 0 or null when the archive could not be parsed, while size and
 * creation time come from the file itself. Labels come from the shared icon cache for installed
 * packages, from the file name for some unparsed archives, and otherwise from the archive's own
 * resources or PackageManager.
 */
package com.lenovo.safecenter.cleanmanager.application.packages;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.lenovo.safecenter.cleanmanager.media.SizableItem;
import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.zenderen.utils.iconload.IconAndLableCache;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;

public class SdcardApkInfo implements SizableItem, Checkable {
    /**
     * Fixed at construction; SdcardApkInfoManager compares entries by this exact string.
     */
    private final String mAbsolutepath;
    private boolean mIsChecked = false;
    /**
     * Null when getPackageArchiveInfo could not parse the archive; the getters below then fall
     * back to 0 or null.
     */
    private PackageInfo mPackageInfo;
    private int apkStatus = 0;
    private int duplicateStatus = 0;
    /**
     * Cached last-modified time; 0 means not yet read, so a file whose time reads as 0 is looked
     * up again on every call.
     */
    private long mCreateTime = 0;
    /**
     * Weak, so the icon can be garbage collected; getIcon loads it from disk again once it is
     * cleared.
     */
    private WeakReference<Drawable> mIcon = null;

    /**
     * Loads no icon, so mIcon stays null and every getIcon call parses the archive.
     */
    protected SdcardApkInfo(String path, PackageInfo info) {
        this.mAbsolutepath = path;
        this.mPackageInfo = info;
    }
    public SdcardApkInfo(String path, PackageManager pm,Context context) {
        this.mAbsolutepath = path;
        // Flags 0 are enough for package name, version and application info; the result is null if
        // the file cannot be parsed.
        this.mPackageInfo = pm.getPackageArchiveInfo(path, 0);
        // Loads the icon eagerly, which parses the archive a second time with GET_ACTIVITIES.
        mIcon=new WeakReference<Drawable>(getApkFileInfos(context, path));
    }

    public String getAbsolutepath() {
        return mAbsolutepath;
    }

    public String getApkHumanSize(Context context) {
        long size = getApkSize();
        return Formatter.formatFileSize(context, size);
    }

    /**
     * Returns the archive's icon, or null if the archive cannot be parsed, an exception is thrown,
     * or loading the icon runs out of memory.
     */
    public static Drawable getApkFileInfos(Context context, String apkFilePath) {
        try {
            Drawable icon = null;
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkFilePath,
                        PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    ApplicationInfo appInfo = info.applicationInfo;
                    // Pointing both source paths at the file lets loadIcon resolve the icon from
                    // the archive's resources.
                    appInfo.sourceDir = apkFilePath;
                    appInfo.publicSourceDir = apkFilePath;
                    try {
                        icon = appInfo.loadIcon(pm);
                    } catch (OutOfMemoryError e) {
                        // After an out-of-memory error icon is still null here, so this returns
                        // null.
                        return icon;
                    }
                    try {
                        String appName = pm.getApplicationLabel(appInfo).toString();
                    } catch (OutOfMemoryError e) {
                    }
                }
                return icon;
            } catch (Exception e) {
                LogUtil.e("cleanmgr", e.getMessage(), e);
                return null;
            }
        } finally {
        }

    }

    /**
     * Uses the label resource through getAssetResource when labelRes is set, otherwise
     * PackageManager's label, and falls back to ApplicationInfo.name. A null Resources makes
     * getText throw, which is caught, so label stays null and the name fallback applies.
     */
    private CharSequence getApkLabel(String path, Context mContext) {
        Resources pRes = getAssetResource(path, mContext);
        ApplicationInfo app = getApplicationInfo();
        CharSequence label = null;
        if (getLableResId() != 0) {
            try {
                label = pRes.getText(getLableResId());
            } catch (Exception e) {
            }
        } else {
            PackageManager pm = mContext.getPackageManager();
            app = getApplicationInfo();
            if (app != null) {
                label = pm.getApplicationLabel(app);
            }
        }
        if (label == null && app != null) {
            label = app.name;
        }
        return label;
    }

    /**
     * File.length gives 0 when the file is missing.
     */
    public long getApkSize() {
        File f = new File(mAbsolutepath);
        return f.length();
    }

    public int getApkStatus() {
        return apkStatus;
    }

    public ApplicationInfo getApplicationInfo() {
        if (mPackageInfo == null) {
            return null;
        }
        return mPackageInfo.applicationInfo;
    }

    /**
     * Builds a Resources over the archive through the reflected AssetManager.addAssetPath. On any
     * failure it returns null.
     */
    private Resources getAssetResource(String path, Context mContext) {
        Resources pRes = null;
        try {
            Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
            Object assetMag = assetMagCls.newInstance();
            Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
                    "addAssetPath", String.class);
            assetMag_addAssetPathMtd.invoke(assetMag, path);
            Resources res2 = mContext.getResources();
            Constructor<Resources> resCt = Resources.class
                    .getConstructor(
                            assetMag.getClass(),
                            res2.getDisplayMetrics().getClass(),
                            res2.getConfiguration().getClass());
            pRes = resCt.newInstance(assetMag, res2.getDisplayMetrics(),
                    res2.getConfiguration());
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        }

        return pRes;
    }

    /**
     * Reads the modification time in milliseconds once and then serves it from mCreateTime; it
     * returns 0 if the file does not exist.
     */
    public long getCreateTime() {
        if (mCreateTime != 0) {
            return mCreateTime;
        }
        Date date = null;
        File file = new File(mAbsolutepath);
        if (file.exists()) {
            date = new Date(file.lastModified());
        }
        if (date != null) {
            mCreateTime = date.getTime();
        }
        return mCreateTime;
    }

    public int getDuplicateStatus() {
        return duplicateStatus;
    }

    /**
     * filePath is used only on a cache miss, and the reloaded drawable is not stored back in
     * mIcon, so each miss parses the archive again.
     */
    public Drawable getIcon(Context context, String filePath) {
        Drawable drawable = mIcon == null ? null : mIcon.get();
        if (drawable == null) {
            return getApkFileInfos(context, filePath);
        }
        return drawable;
    }

    public int getIconResId() {
        return mPackageInfo == null ? 0 : mPackageInfo.applicationInfo.icon;
    }

    public int getLableResId() {
        return mPackageInfo == null ? 0 : mPackageInfo.applicationInfo.labelRes;
    }

    /**
     * Joins package name and version code; for example com.example.app at version 12 gives
     * com.example.app12. An unparsed archive gives "0", so all such archives share one key.
     */
    public String getOneKey() {
        if (mPackageInfo == null) {
            return Integer.toString(getVersionCode());
        }
        return getPackageName() + getVersionCode();
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public String getPackageName() {
        return mPackageInfo == null ? null : mPackageInfo.packageName;
    }

    @Override
    public long getSize() {
        return getApkSize();
    }

    public int getVersionCode() {
        return mPackageInfo == null ? 0 : mPackageInfo.versionCode;
    }

    public String getVersionName() {
        return mPackageInfo == null ? null : mPackageInfo.versionName;
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Counts the package as installed when PackageManager can load its resources; any exception,
     * such as NameNotFoundException for a package that is not installed, gives false.
     */
    public boolean isInstalledApk(Context context) {
        try {
            context.getPackageManager().getResourcesForApplication(getPackageName());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public CharSequence loadApkLable(Context context) {
        if (isInstalledApk(context)) {
            return IconAndLableCache.getInstance(context).getLable(getPackageName());
        }
        if (mPackageInfo == null) {
            // A null path is returned as it is, which is null.
            if (mAbsolutepath == null) {
                return mAbsolutepath;
            }
            // Takes the last '/' segment and drops a four-character .apk or .APK suffix; for
            // example /sdcard/Download/game.apk gives game. A name that is exactly ".apk" or has
            // another extension falls through to getApkLabel.
            String[] pathSegments = mAbsolutepath.split("\\/");
            int pathLength = pathSegments.length;
            if (pathLength >= 1) {
                String fileName = pathSegments[pathLength - 1];
                if (fileName.length() > 4
                        && (fileName.endsWith(".apk") || fileName
                                .endsWith(".APK"))) {
                    return fileName.subSequence(0, fileName.length() - 4);
                }
            }
        }
        return getApkLabel(mAbsolutepath, context);
    }

    public void setApkStatus(int apkStatus) {
        this.apkStatus = apkStatus;
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void setDuplicateStatus(int duplicateStatus) {
        this.duplicateStatus = duplicateStatus;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    public static final int APK_STATUS_NEW_VERSION = 1; // / New apk
    public static final int APK_STATUS_OLD_VERSION = 2; // / Old apk
    public static final int APK_STATUS_DAMAGED_VERSION = 3;
    public static final int APK_STATUS_DUPLICATE_VERSION = 4;

}
