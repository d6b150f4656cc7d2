/*
 * Static helpers around the Android package manager, system services and device properties. They
 * hash the app's signature or a string to hex, read assets, map pids to packages, and read icons
 * and device identifiers. The device identifiers and the version code are cached in static fields
 * after the first successful lookup. isKillApp combines the system flag, a launcher-activity
 * check, a fixed exclusion list and database-marked system apps, and stores each verdict in
 * FastCache so later calls skip those checks. getUserInstalledPackages runs that test over every
 * launcher activity.
 */
package com.lenovo.policycenter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.lenovo.policycenter.db.PgAvatarEntity;
import com.lenovo.policycenter.db.PolicyDb;
import com.lenovo.policycenter.profile.Constant;
import com.lenovo.policycenter.utils.cache.CachePkgItem;
import com.lenovo.policycenter.utils.cache.FastCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class SystemTool {
    /**
     * Cached results of readBarcode, getImei and getVersion; each stays unset until its first
     * successful lookup and is then reused for the life of the process.
     */
    private static String barcode;
    private static String imei;
    private static int version;

    /**
     * True when this package holds FORCE_STOP_PACKAGES.
     */
    public static boolean meIsSystemApp(Context context) {
        return context.getPackageManager().checkPermission("android.permission.FORCE_STOP_PACKAGES", context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getSignMd5Str(Context context) {
        try {
            // Hashes only the first signature and uppercases the hex, so a successful digest gives
            // 64 uppercase hex digits; an unknown package or an unavailable digest name gives an
            // empty string.
            return encryptionMD5(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray()).toUpperCase();
        } catch (PackageManager.NameNotFoundException e) {
            PolicyLog.e(e);
            return "";
        }
    }

    /**
     * Digests with the algorithm named "SHA256" and returns lowercase hex, two digits per byte; if
     * that name is not supported, the exception is logged and an empty string comes back.
     */
    private static String encryptionMD5(byte[] byteStr) {
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                // Masking with 255 turns the signed byte into 0..255 before hex conversion, and
                // single-digit results get a leading zero so every byte takes two characters; e.g.
                // 10 becomes "0a" and -1 becomes "ff".
                if (Integer.toHexString(byteArray[i] & 255).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(byteArray[i] & 255));
                } else {
                    md5StrBuff.append(Integer.toHexString(byteArray[i] & 255));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            PolicyLog.e(e);
        }
        return md5StrBuff.toString();
    }

    public static String getFromAssets(Context context, String fileName) {
        InputStreamReader inputReader = null;
        BufferedReader bufReader = null;
        // Lines are joined with no separator, since readLine drops line endings: an asset holding
        // "ab" and "cd" on two lines yields "abcd".
        String Result = "";
        try {
            inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            while (true) {
                String line = bufReader.readLine();
                if (line == null) {
                    break;
                }
                Result = Result + line;
            }
        } catch (Exception e2) {
            PolicyLog.e(e2);
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    return "";
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return "";
        } catch (Throwable th) {
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                    throw th;
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        // On the normal path the readers are closed here, and a close failure is only printed, so
        // the text read so far is still returned.
        try {
            bufReader.close();
            inputReader.close();
        } catch (IOException e5) {
            e5.printStackTrace();
        }
        return Result;
    }

    public static boolean isCanRunApp(Context context, ApplicationInfo appitem) {
        PackageManager packageManager = context.getPackageManager();
        // A MAIN/LAUNCHER intent restricted to the given package, so the answer is true only if
        // that package has at least one launcher activity.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(appitem.packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
        if (apps != null && !apps.isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isSystemApp(ApplicationInfo appitem) {
        return (appitem.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getVersion(Context context) {
        // A version code of zero or less counts as not yet loaded; a failed lookup leaves it at
        // zero, so the next call tries again.
        if (version <= 0) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception exception) {
            }
        }
        return version;
    }

    public static String getImei(Context context) {
        // Only a blank cached value triggers a lookup; a SecurityException leaves the cache blank,
        // so it is retried on later calls.
        if (StringUtils.isBlank(imei)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
            }
        }
        return imei;
    }

    public static String getSystemStringProperty(String key) {
        try {
            // Reaches SystemProperties.get(String) through reflection; because that method is
            // static, the receiver passed to invoke is ignored. Any failure, including an absent
            // class or method, yields null.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", new Class[]{String.class}).invoke(clazz, new Object[]{key});
        } catch (Exception e) {
            return null;
        }
    }

    public static String readBarcode() {
        if (!StringUtils.isBlank(barcode)) {
            return barcode;
        }
        // Falls back from the build serial to two barcode properties in turn; null and empty
        // values both count as missing.
        String serial = Build.SERIAL;
        if (serial == null || serial.equals("")) {
            serial = getSystemStringProperty("ro.ril.barcode");
            if (serial == null || serial.equals("")) {
                serial = getSystemStringProperty("ro.gsm.barcode");
                if (serial == null || serial.equals("")) {
                    // When every source is empty, the literal string "null" is cached; it is not
                    // blank, so later calls return it without looking again.
                    barcode = "null";
                    return "null";
                }
            }
        }
        barcode = serial;
        return serial;
    }

    public static Drawable getAppIcon(PackageManager pm, String packageName) {
        try {
            // A package that is not installed gives null instead of an icon.
            return pm.getApplicationInfo(packageName, 1).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isInteractive();
        return isScreenOn;
    }

    public static String[] getPkgsByPids(Context context, Integer... pids) {
        // A null context, null array or empty pid list gives null rather than an empty array.
        if (context == null || pids == null || pids.length <= 0) {
            return null;
        }
        // Slot i answers pids[i]; the running-process list is fetched once and scanned linearly
        // for each pid.
        String[] pkgs = new String[pids.length];
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (int i = 0; i < pkgs.length; i++) {
            boolean find = false;
            for (int j = 0; runningAppProcesses != null && j < runningAppProcesses.size(); j++) {
                ActivityManager.RunningAppProcessInfo processInfo = runningAppProcesses.get(j);
                if (processInfo != null && processInfo.pid == pids[i].intValue()) {
                    // Prefers the first entry of the process's pkgList and falls back to the
                    // process name when that list is missing or empty.
                    String pkg = processInfo.processName;
                    if (processInfo.pkgList != null && processInfo.pkgList.length > 0) {
                        pkg = processInfo.pkgList[0];
                    }
                    pkgs[i] = pkg;
                    find = true;
                    break;
                }
            }
            // A pid with no running process keeps null in its slot; e.g. pids (100, 200) with only
            // 100 running give {package of 100, null}.
            if (!find) {
                pkgs[i] = null;
            }
        }
        return pkgs;
    }

    public static String getMD5(String content) {
        // Blank input short-circuits to an empty string, the same value returned when the digest
        // algorithm is missing.
        if (StringUtils.isBlank(content)) {
            return "";
        }
        StringBuilder md5StrBuff = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            messageDigest.reset();
            // getBytes uses the platform default charset, so the digest of a given text depends on
            // that charset.
            byte[] byteArray = messageDigest.digest(content.getBytes());
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(byteArray[i] & 255).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(byteArray[i] & 255));
                } else {
                    md5StrBuff.append(Integer.toHexString(byteArray[i] & 255));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            PolicyLog.e(e);
        }
        return md5StrBuff.toString();
    }

    public static boolean isKillApp(Context context, String mpkgname) {
        // A cached verdict from FastCache wins over every check below.
        CachePkgItem cacheCanKillItem = FastCache.getKillAppName(mpkgname);
        if (cacheCanKillItem != null) {
            return cacheCanKillItem.isKill;
        }
        boolean ret;
        ApplicationInfo pkgItem = null;
        try {
            pkgItem = context.getPackageManager().getApplicationInfo(mpkgname, 1);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Packages the package manager cannot find return false without being cached, so they are
        // looked up again next time.
        if (pkgItem == null) {
            return false;
        }
        // Starting verdict: killable only if it is not a system app and has a launcher activity.
        ret = !isSystemApp(pkgItem);
        if (ret && !isCanRunApp(context, pkgItem)) {
            ret = false;
        }
        // hasBoot is computed for every package found and stored with whichever verdict gets
        // cached.
        boolean hasBoot = CmpTool.containCmp(context, pkgItem.packageName, CmpTool.CMP_GCM);
        if (ret) {
            // Packages on Constant.DONT_SHOW_LIST are forced to false and cached as such.
            for (String str : Constant.DONT_SHOW_LIST) {
                if (StringUtils.equals(str, pkgItem.packageName)) {
                    FastCache.addPkgCache(mpkgname, false, hasBoot);
                    return false;
                }
            }
        }
        if (!ret) {
            // A system or launcher-less package becomes killable when it appears in the database's
            // marked system app list; that list is read from PolicyDb on every uncached call that
            // reaches here.
            ArrayList<PgAvatarEntity> sysAppPg = PolicyDb.getInstance(context).getMarkedSystemAppList();
            for (int j = 0; j < sysAppPg.size(); j++) {
                if (StringUtils.equals(pkgItem.packageName, sysAppPg.get(j).getPkg())) {
                    FastCache.addPkgCache(mpkgname, true, hasBoot);
                    return true;
                }
            }
        }
        // Example: a third-party app with a launcher icon that is not on the exclusion list is
        // cached and returned as true; an unmarked system app is cached as false.
        FastCache.addPkgCache(mpkgname, ret, hasBoot);
        return ret;
    }

    public static List<String> getCanKillPkgName(Context context, ActivityManager.RunningAppProcessInfo processInfo, PackageManager pm) {
        // Copies every pkgList entry in order; a null or empty pkgList gives an empty list, never
        // null.
        List<String> pkgItems = new ArrayList();
        if (!(processInfo.pkgList == null || processInfo.pkgList.length <= 0)) {
            for (int i = 0; i < processInfo.pkgList.length; i++) {
                pkgItems.add(processInfo.pkgList[i]);
            }
        }
        return pkgItems;
    }

    public static ArrayList<String> getUserInstalledPackages(Context context) {
        ArrayList<String> outPkgs = new ArrayList();
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        // Queries launcher activities across all packages; a package with several launcher
        // activities is tested and added once per activity, so it can appear more than once.
        List<ResolveInfo> launchers = pm.queryIntentActivities(i, 0);
        for (int count = 0; count < launchers.size(); count++) {
            // Each isKillApp call fills FastCache, so repeated checks of the same package are
            // answered from the cache.
            if (isKillApp(context, launchers.get(count).activityInfo.packageName)) {
                outPkgs.add(launchers.get(count).activityInfo.packageName);
            }
        }
        return outPkgs;
    }

    public static boolean isInstalledPkg(ArrayList<String> listInstalledPkg, String packageName) {
        // Either argument null gives false; otherwise this is a linear equality search over the
        // list.
        if (listInstalledPkg == null || packageName == null) {
            return false;
        }
        for (String pkg : listInstalledPkg) {
            if (StringUtils.equals(pkg, packageName)) {
                return true;
            }
        }
        return false;
    }
}
