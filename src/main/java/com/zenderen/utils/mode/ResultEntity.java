/*
 * Holds one app or APK scan result and fills in its details from the package manager. Instances
 * start from raw scan values, a full set of display fields, or just a description. initEntityData
 * then calls getPackageInfo, which chooses archive parsing or an installed-package lookup from the
 * packageName suffix, and overwrites size, version, label and apkType with what it finds. All
 * fields are public and mutable, and nothing changes when no PackageInfo is found.
 */
package com.zenderen.utils.mode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lenovo.safecenter.utils.MD5Helper;
import com.zenderen.utils.log.LogUtil;

import java.io.File;

public class ResultEntity {
    /**
     * apkType holds APK_TYPE_PACKAGE_NORMAL (0) or APK_TYPE_PACKAGE_SYSTEM (1). initEntityData
     * sets it from the application flags via isThirdpartApp.
     */
    public static final int APK_TYPE_PACKAGE_NORMAL = 0;
    public static final int APK_TYPE_PACKAGE_SYSTEM = 1;
    /**
     * The TYPE_ values are kept in the type field and are not declared in numeric order:
     * NOTINSTALLED_APKS is 2, ALL is 3 and CLOUD_VIRUS is 4.
     */
    public static final int TYPE_ALL = 3;
    public static final int TYPE_CLOUD_VIRUS = 4;
    public static final int TYPE_NOTINSTALLED_APKS = 2;
    public static final int TYPE_OK = 0;
    public static final int TYPE_VIRUS = 1;
    private static final String TAG = "ResultEntity";
    public String certMd5;
    public String discription;
    public long fileSize;
    public int isAlreadyDel;
    public Drawable app_icon;
    public String name;
    public String packageName;
    public String path;
    public String sha1;
    public String softName;
    public String version;
    public int apkType;
    public int type;
    public int versionCode;

    public ResultEntity(String packageName, String certMd5, String sha1, String fileSize,
            String softName) {
        this.packageName = packageName;
        this.certMd5 = certMd5;
        this.sha1 = sha1;
        this.softName = softName;
        // fileSize arrives as text, and Long.parseLong throws NumberFormatException for null,
        // empty or non-numeric input such as "12ab", so a bad value aborts construction.
        this.fileSize = Long.parseLong(fileSize);
    }

    public ResultEntity(String discription, String softName, String certMd5, String path,
            String packageName, String version, int apkType, int type, int versionCode,
            String name, long fileSize, Drawable icon) {
        this.discription = discription;
        this.softName = softName;
        this.certMd5 = certMd5;
        this.path = path;
        this.packageName = packageName;
        this.version = version;
        this.apkType = apkType;
        this.type = type;
        this.versionCode = versionCode;
        this.name = name;
        this.fileSize = fileSize;
        this.app_icon = icon;
    }

    public ResultEntity(String string) {
        this.discription = string;
    }

    public PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        if (!TextUtils.isEmpty(this.packageName)) {
            try {
                // A name ending in .apk, compared case-insensitively (for example
                // "/sdcard/A.APK"), is treated as a file path and parsed as an archive. Anything
                // else is looked up as an installed package name.
                if (this.packageName.toLowerCase().endsWith(".apk")) {
                    packageInfo = context.getPackageManager().getPackageArchiveInfo(this.packageName,
                            PackageManager.GET_ACTIVITIES);
                }
                else {
                    // GET_UNINSTALLED_PACKAGES lets the lookup also find packages that were
                    // removed while their data was kept.
                    packageInfo = context.getPackageManager().getPackageInfo(this.packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                }
            }
            catch (Exception e) {
                // Any lookup failure, including NameNotFoundException, is only logged and the
                // method returns null, so callers must check the result.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return packageInfo;
    }

    public void initEntityData(Context context) {
        PackageInfo packInfo = getPackageInfo(context);
        if (packInfo != null) {
            // An archive result may carry no sourceDir. Pointing both source dirs at the APK path
            // lets the File below measure the APK itself.
            if (packInfo.applicationInfo.sourceDir == null) {
                packInfo.applicationInfo.sourceDir = this.packageName;
                packInfo.applicationInfo.publicSourceDir = this.packageName;
            }
            File file = new File(packInfo.applicationInfo.sourceDir);
            this.fileSize = file.length();
            this.version = packInfo.versionName;
            this.versionCode = packInfo.versionCode;
            this.softName = packInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // Worked cases: a non-system app gives NORMAL, a system app with the updated bit set
            // also gives NORMAL, and a plain system app gives SYSTEM.
            this.apkType = isThirdpartApp(packInfo.applicationInfo) ? APK_TYPE_PACKAGE_NORMAL : APK_TYPE_PACKAGE_SYSTEM;
        }
    }

    /**
     * Use this variant when the caller already knows the file path and label. The size comes from
     * path rather than sourceDir, the given softName replaces the loaded label, and certMd5 is
     * reset to null.
     */
    public void initEntityData(Context context, String path, String softName) {
        PackageInfo packInfo = getPackageInfo(context);
        if (packInfo != null) {
            File file = new File(path);
            this.fileSize = file.length();
            this.version = packInfo.versionName;
            this.versionCode = packInfo.versionCode;
            this.softName = softName;
            this.certMd5 = null;
            this.apkType = isThirdpartApp(packInfo.applicationInfo) ? APK_TYPE_PACKAGE_NORMAL
                    : APK_TYPE_PACKAGE_SYSTEM;
        }
    }

    private boolean isThirdpartApp(ApplicationInfo applicationInfo) {
        // 128 is ApplicationInfo.FLAG_UPDATED_SYSTEM_APP and 1 is FLAG_SYSTEM, so an app counts as
        // third-party when it is not a system app or is an updated system app.
        return (((applicationInfo.flags & 128) != 0) || ((applicationInfo.flags & 1) == 0)) ? true
                : false;
    }

    /**
     * Returns the upper-case MD5 hex of the installed package's signature. With several
     * signatures, each pass overwrites psHex, so the last one is kept. A missing package gives
     * null.
     */
    private String getCretMD5(Context context, String pkg) {
        String psHex = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg,
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (int i = 0; i < signs.length; i++) {
                psHex = MD5Helper.getMD5String(signs[i].toByteArray());
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        if (psHex != null) {
            psHex = psHex.toUpperCase();
        }
        return psHex;
    }

    public ResultEntity() {

    }

    /**
     * Lists every instance field for logging; app_icon prints through the Drawable's own toString.
     */
    @Override
    public String toString() {
        return "ResultEntity{" +
                "discription='" + discription + '\'' +
                ", softName='" + softName + '\'' +
                ", certMd5='" + certMd5 + '\'' +
                ", path='" + path + '\'' +
                ", packageName='" + packageName + '\'' +
                ", version='" + version + '\'' +
                ", name='" + name + '\'' +
                ", apkType=" + apkType +
                ", type=" + type +
                ", versionCode=" + versionCode +
                ", fileSize=" + fileSize +
                ", sha1='" + sha1 + '\'' +
                ", isAlreadyDel=" + isAlreadyDel +
                ", app_icon=" + app_icon +
                '}';
    }
}
