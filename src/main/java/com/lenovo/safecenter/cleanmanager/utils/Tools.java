/*
 * Static helpers for the cleaning screens: device and display queries, package and APK version
 * checks that label sdcard APKs in detail rows, conversion of photo and junk records into
 * DeleteItemInfo lists, image-loader setup, list height sizing, and small text, hex and file
 * utilities. Shared state sits in static fields: the display width and height that callers set,
 * image display options built lazily, the enableLog switch, and a data directory path fixed when
 * the class loads. setApkCleanDetail calls apkInstall, isOldApk and isNewApk in that order and
 * keeps the first match as the APK's label. Several methods reach platform calls through
 * reflection and fall back quietly when those calls are absent.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.os.UserHandle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lenovo.safecenter.cleanmanager.AppContext;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileInfo;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.zenderen.utils.io.FilenameUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tools {

    public static enum DEVICETYPE {
        DEVICE_PHONE, DEVICE_PAD
    }

    /**
     * Uppercase lookup table indexed by a 4-bit value (0 to 15), used by toHexString2.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static final boolean IS_REPORT = true;
    public static final Boolean Deep_clean_is_expand = true;

    public static final boolean IS_BELONGTO_ZENDEREN_MODULE = true;
    public static final boolean IS_ENABLE_IGNORE = false;
    public static final boolean IS_REAL_DELETE = true;
    public static boolean LOCK;

    /**
     * Every failure path returns DEVICE_PHONE. A missing class leaves both references null. A
     * missing method leaves only get null, so neither invoke branch runs and deviceType stays
     * null. Only the exact property value "tablet" gives DEVICE_PAD.
     */
    public static DEVICETYPE detectDeviceType(Context context) {
        String deviceType = null;
        Class SystemProperties = null;
        Method get = null;
        // Reads ro.lenovo.device through the hidden SystemProperties API.
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            get = SystemProperties.getDeclaredMethod("get", String.class,
                    String.class);
        } catch (ClassNotFoundException e) {
            LogUtil.d("abc", "android.os.SystemProperties not found!!!!");
            SystemProperties = null;
            get = null;
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        }
        if (get == null && SystemProperties == null) {
            return DEVICETYPE.DEVICE_PHONE;
        }

        if (get != null && SystemProperties != null) {
            try {
                // The method is static, so the Class object passed as receiver is ignored. "phone"
                // is the default the platform returns when the property is unset.
                deviceType = (String) get.invoke(SystemProperties,
                        "ro.lenovo.device", "phone");
            } catch (IllegalArgumentException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            }
        }

        if (!TextUtils.isEmpty(deviceType) && deviceType.equals("phone")) {
            return DEVICETYPE.DEVICE_PHONE;
        } else if (!TextUtils.isEmpty(deviceType)
                && deviceType.equals("tablet")) {
            return DEVICETYPE.DEVICE_PAD;
        } else {
            return DEVICETYPE.DEVICE_PHONE;
        }
    }

    /**
     * Formats a duration as minutes and seconds, dropping leftover milliseconds. Example: 125000
     * ms gives 2 minutes and 5000 ms, so "2'5\"". 59999 ms takes the short branch and gives
     * "59\"". Negative input gives "not know".
     */
    public static String long2Duration(long ms) {
        String ret = "not know";
        if (ms < 0) {
            ret = "not know";
        } else if (ms >= MS_OF_MIN) {
            long min = ms / MS_OF_MIN;
            ms = ms % MS_OF_MIN;
            long second = ms / 1000;
            ret = min + "'" + second + "\"";
        } else {
            long second = ms / 1000;
            ret = second + "\"";
        }

        return ret;
    }

    /**
     * One minute in milliseconds. It is read only when long2Duration is called, after class
     * initialisation, so its later declaration does no harm.
     */
    private static final long MS_OF_MIN = 60 * 1000;
    /**
     * Both dimensions stay 0 until setDisPlayWidth and setDisplayHeight are called. The getters
     * return the stored values and never measure the screen.
     */
    private static int mDisplayWidth;
    private static int mDisplayHeight;

    public static int getDisPlayWidth() {
        return mDisplayWidth;
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel with the +0.5 before the cast. Example:
     * density 1.5 and 5 dip gives 7.5 + 0.5 = 8.
     */
    public static int getPixelByDip(Context ctx, int dip) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (density * dip + 0.5F);
    }

    /**
     * Joins only the frames of this throwable, one per line. The message and any cause chain are
     * left out. An empty stack gives "" and a null throwable gives null.
     */
    public static String getStackTrace(Throwable throwable) {
        if ((throwable == null) || (throwable.getStackTrace() == null))
            return null;
        StackTraceElement[] stackTrace = throwable
                .getStackTrace();
        int i = stackTrace.length;
        String trace = "";
        for (int j = 0;; ++j) {
            if (j >= i)
                return trace;
            trace = trace
                    + stackTrace[j].toString() + "\n";
        }
    }

    /**
     * This is a plain case-insensitive prefix test, so "/sdcard/abc" matches a folder
     * "/sdcard/ab". An empty entry matches every path. A null path throws.
     */
    public static boolean hasSubFolder(ArrayList<String> folderList,
                                       String path) {
        String str = path.toLowerCase();
        Iterator iterator = folderList.iterator();
        boolean ret = false;
        while (iterator.hasNext()) {
            String folder = (String) iterator.next();
            if (str.startsWith(folder.toLowerCase())){
                ret = true;
                break;
            }


        }
        return ret;
    }

    /**
     * Reads the stream in 512-byte chunks until read returns 0 or -1, then returns everything
     * read. The stream is not closed here, so the caller still owns it. Any IOException discards
     * the partial data and returns null.
     */
    public static byte[] inputStreamToBytes(InputStream input) {
        if (input == null) {
            return null;
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int len = 0;
        try {
            while ((len = input.read(buffer, 0, 512)) > 0) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            return null;
        }
        return output.toByteArray();
    }

    /**
     * Returns true for null and for a zero-length sequence. Whitespace-only text counts as
     * non-empty.
     */
    public static boolean isEmpty(CharSequence str) {
        boolean result = false;
        if (str == null || str.length() == 0) {
            result = true;
        }

        return result;
    }

    /**
     * Reads the default shared preferences. A missing key falls back to "Full". Only the exact
     * value "Light" makes this false.
     */
    public static boolean isFullVersion() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(AppContext.getInstance()
                        .getContext());
        String deployVersion = sp.getString("DeployVersion", "Full");
        if ("Light".equals(deployVersion)) {
            return false;
        }
        return true;
    }

    /**
     * The stored preference flag is checked first, and the content provider is queried only when
     * that flag is false. A true flag therefore skips the query.
     */
    public static boolean isMediaScannerRunning(Context ctx) {

        boolean ret = SafeCenterSharedPrefs.getBooleanValue(ctx,
                "Media_Scanner_Status_Running", false);
        ContentResolver cr = ctx.getContentResolver();
        if (!ret) {
            ret = isMediaScannerScanning(cr);
        }

        if (ret) {
            LogUtil.i("cleanmgr_mediascanner",
                    "-----get media scanner status of running------");
        }

        return ret;
    }

    /**
     * While a media scan is running, the scanner URI returns one row naming the volume being
     * scanned. Only a scan of the "external" volume counts. No row, several rows or another volume
     * all give false.
     */
    public static final boolean isMediaScannerScanning(ContentResolver cr) {
        boolean result = false;
        Cursor cursor = query(cr, MediaStore.getMediaScannerUri(),
                new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Wraps ContentResolver.query so that a null resolver or any exception thrown by the provider
     * gives null. Callers must check for null before using the cursor.
     */
    private static final Cursor query(ContentResolver resolver, Uri uri,
                                      String[] projection, String selection, String[] selectionArgs,
                                      String sortOrder) {
        if (resolver == null) {
            return null;
        }
        try {
            return resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setDisPlayWidth(int displayWidth) {
        mDisplayWidth = displayWidth;
    }

    @SuppressWarnings("deprecation")
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int height = (int) AppContext
                .getInstance()
                .getContext()
                .getResources()
                .getDimension(
                        R.dimen.height_list);
        int child_height = (int) AppContext
                .getInstance()
                .getContext()
                .getResources()
                .getDimension(
                        R.dimen.height_list_child);
        int totalHeight = height + child_height * (listAdapter.getCount() - 1);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + listView.getDividerHeight()
                * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Gives every row the same height_list value, plus one divider between rows. Example: 48 px
     * rows, 4 items and 2 px dividers give 4*48 + 3*2 = 198.
     */
    public static void setScanListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int height = (int) AppContext
                .getInstance()
                .getContext()
                .getResources()
                .getDimension(
                        R.dimen.height_list);
        int totalHeight = height * (listAdapter.getCount());
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + listView.getDividerHeight()
                * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Two uppercase hex digits per byte, high nibble first. The masks keep negative bytes in
     * range: (byte)0xFF gives "FF", so {0x0A, (byte)0xFF} becomes "0AFF". A null array throws.
     */
    public static String toHexString2(final byte[] b) {
        final StringBuilder hex = new StringBuilder(2 * b.length);
        for (int index = 0; index < b.length; index++) {
            hex.append(HEX_DIGITS[(b[index] & 0xF0) >>> 4]).append(
                    HEX_DIGITS[b[index] & 0x0F]);
        }

        return hex.toString();
    }

    public static String trim(String content) {
        // Removes leading and trailing whitespace runs with one regex, leaving inner spaces. A
        // null content throws.
        return content.replaceAll("(^\\s{1,})|(\\s{1,}$)", "");
    }

    /**
     * Shared display options, built once by getOptions and reused for every image request.
     */
    private static DisplayImageOptions options;

    /**
     * Configures the global image loader only if it is not initialised yet, so repeat calls do
     * nothing. One worker thread and LIFO order mean the latest request loads first. Disk-cached
     * images are limited to the screen's pixel size.
     */
    public static void initImageLoader(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration
                    .Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(1)
                    .diskCacheExtraOptions(widthPixels, heightPixels, null)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs()
                    .build();

            ImageLoader.getInstance().init(configuration);
        }
    }

    /**
     * Synchronized so concurrent first calls build a single instance. Images are cached on disk
     * only, kept at full size (ImageScaleType.NONE) in ARGB_8888, and follow EXIF orientation. A
     * missing URI or a failed load shows photo_empty.
     */
    public static synchronized DisplayImageOptions getOptions() {
        if (options == null) {
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.photo_empty)
                    .showImageOnFail(R.drawable.photo_empty)
                    .resetViewBeforeLoading(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.NONE)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();
        }
        return options;
    }

    /**
     * Broadcasts to the current user only. sendReleaseProcessIntent sends the matching release
     * action.
     */
    public static void sendKeepProcessIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.safecenter.intent.action.KEEP_PROCESS");
        context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }

    public static void sendReleaseProcessIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.lenovo.safecenter.intent.action.RELEASE_PROCESS");
        context.sendBroadcastAsUser(intent, UserHandle.CURRENT);
    }

    /**
     * Resolved once at class load: the EXTERNAL_STORAGE environment variable if set, otherwise the
     * platform external storage path, followed by Android/data.
     */
    private static final File EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY = new File(
            new File(getDirectory("EXTERNAL_STORAGE",
                    Environment.getExternalStorageDirectory().getPath()),
                    "Android"), "data");

    /**
     * Package-private helper. An unset environment variable falls back to defaultPath unchanged,
     * and a set value is passed through FilenameUtils.normalize first.
     */
    static File getDirectory(final String variableName, final String defaultPath) {
        final String path = System.getenv(variableName);
        return path == null ? new File(defaultPath) : new File(FilenameUtils.normalize(path));
    }

    /**
     * Builds the path without touching the disk, so the directory may not exist. Example: with
     * storage at /sdcard and package com.x the result is /sdcard/Android/data/com.x/cache.
     */
    public static File getExternalStorageAppCacheDirectory(String packageName) {
        return new File(new File(EXTERNAL_STORAGE_ANDROID_DATA_DIRECTORY, packageName), "cache");
    }

    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Any failure, including an unknown package, is logged and reported as not installed.
     */
    public static boolean isInstalled(Context context, String packName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        } catch (Exception e) {
            LogUtil.e("cleanmanager_", e.getMessage());
        }

        return packageInfo != null;
    }

    /**
     * Scans only packages that have a launcher activity, and returns true as soon as one of five
     * fixed package names is found.
     */
    public static boolean isInstalledThirdSafeSoft(Context context) {
        boolean isInstalled = false;
        ArrayList<String> pkgList = getAllPackage(context);
        if (pkgList != null && pkgList.size() > 0) {
            for (String pkg : pkgList) {
                if (pkg != null) {
                    if ("com.qihoo360.mobilesafe".equals(pkg) ||
                            "com.tencent.qqpimsecure".equals(pkg) ||
                            "com.sg.sledog".equals(pkg) ||
                            "com.lbe.security".equals(pkg) ||
                            "com.cootek.smartdialer".equals(pkg)) {
                        isInstalled = true;
                        break;
                    }
                }
            }
        }
        return isInstalled;
    }

    /**
     * Lists the package of every MAIN/LAUNCHER activity, so a package with several launcher
     * activities appears more than once. Any exception ends the scan silently and returns whatever
     * was collected so far.
     */
    private static ArrayList<String> getAllPackage(Context context){
        Intent filter = new Intent("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        ArrayList<String> pkgNames = new ArrayList<String>();
        try {
             List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(filter,0);
            if(resolveInfos != null && resolveInfos.size() > 0){
                for (ResolveInfo resolveInfo : resolveInfos) {
                    if (resolveInfo!=null) {
                        pkgNames.add(resolveInfo.activityInfo.applicationInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
        }
        return pkgNames;
    }


    /**
     * Reads FLAG_EXTERNAL_STORAGE from the app's info. An unknown package prints its stack trace
     * and returns false.
     */
    public static boolean isInstallOnSDCard(Context context, String packName) {
        ApplicationInfo applicationInfo;
        PackageManager pManager = context.getPackageManager();
        try {
            applicationInfo = pManager.getApplicationInfo(packName, 0);
            if ((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取当前输入法列表
     *
     * @param context,context
     * @return List<String>
     */
    public static List<String> getInputMethodList(Context context) {
        // Returns an empty list, never null, for a null context or a missing service. A package
        // offering several input methods appears once per method.
        List<String> list = new ArrayList<String>();
        if (context == null)
            return list;
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            List<InputMethodInfo> packageNames = inputMethodManager.getInputMethodList();
            if (packageNames != null) {
                for (InputMethodInfo info : packageNames) {
                    list.add(info.getPackageName());
                }
            }
        }

        return list;
    }

    /**
     * Off by default, and when it is off writeLog returns before touching storage.
     */
    public static boolean enableLog = false;

    /**
     * Appends one line to DiskCleanLog.txt at the external storage root, and only while storage is
     * mounted. Every exception is swallowed, so logging never fails the caller.
     */
    public static void writeLog(String strInfo) {
        if (!enableLog) {
            return;
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        try {
            File sdcardDir = Environment.getExternalStorageDirectory();

            File file = new File(sdcardDir.getAbsolutePath() + File.separator
                    + "DiskCleanLog.txt");

            if (!file.exists()) {
                file.setWritable(true);
                file.setReadable(true);
                file.setExecutable(true);
                file.createNewFile();
            }

            String logMessage = strInfo + "\n";
            if (logMessage != null) {
                FileWriter fileWriter = new FileWriter(file, true);
                try {
                    fileWriter.append(logMessage);
                    fileWriter.flush();
                } finally {
                    fileWriter.close();
                }
            }
        } catch (Exception e) {
        }
    }

    public static int getDisplayHeight() {
        return mDisplayHeight;
    }

    public static void setDisplayHeight(int displayHeight) {
        Tools.mDisplayHeight = displayHeight;
    }

    /**
     * Inverse of getPixelByDip with the same rounding. Example: 100 px at density 3 gives 33.33 +
     * 0.5, truncated to 33.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * APK安装状态
     */
    public static boolean apkInstall(Context context, SdcardApkInfo apk) {
        boolean ret = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
            if ((apk.getVersionName() != null && packageInfo.versionName != null)
                    && !apk.getVersionName().equals(packageInfo.versionName)
                    || apk.getVersionCode() != packageInfo.versionCode) {
            } else {
                LogUtil.d("apkInstall", apk.getPackageName());
                if (packageInfo.applicationInfo.enabled) {
                    ret = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("apkInstall", "NameNotFoundException " + apk.getPackageName());
            LogUtil.e("cleanmanager_", e.getMessage(), e);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * True when the sdcard APK has a higher version code than the installed copy and that copy is
     * enabled. An uninstalled package gives false.
     */
    public static boolean isNewApk(Context context, SdcardApkInfo apk) {
        boolean ret = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
            if (apk.getVersionCode() > packageInfo.versionCode) {
                LogUtil.d("apkInstall", apk.getPackageName());
                if (packageInfo.applicationInfo.enabled) {
                    ret = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("apkInstall", "NameNotFoundException " + apk.getPackageName());
            LogUtil.e("cleanmanager_", e.getMessage());

        }

        return ret;
    }

    /**
     * Uses <=, so an APK with the same version code also counts as old. setApkCleanDetail avoids
     * that overlap by checking apkInstall first.
     */
    public static boolean isOldApk(Context context, SdcardApkInfo apk) {
        boolean ret = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
            if (apk.getVersionCode() <= packageInfo.versionCode) {
                LogUtil.d("apkInstall", apk.getPackageName());
                if (packageInfo.applicationInfo.enabled) {
                    ret = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d("apkInstall", "NameNotFoundException " + apk.getPackageName());
            LogUtil.e("cleanmanager_", e.getMessage());
        }

        return ret;
    }

    /**
     * Maps the text of the chosen dialog option to a byte limit: the first class gives 20 MiB, the
     * third class gives 100 MiB, and anything else, or a null argument, gives 50 MiB.
     */
    public static long convert2Long(Context context, String string) {
        long number = 50 * 1024 * 1024;
        if (string != null && context != null) {
            String firstClass = context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_firstclass);
            String thirdClass = context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_thirdclass);
            if (string.equals(firstClass)) {
                number = 20 * 1024 * 1024;
            } else if (string.equals(thirdClass)) {
                number = 100 * 1024 * 1024;
            } else {
                number = 50 * 1024 * 1024;
            }
        }
        return number;
    }

    /**
     * Reverse of convert2Long: a stored 20 MiB or 100 MiB picks the matching label, and any other
     * value shows the second-class label. When auto clean is off, the "closed" text is returned
     * regardless of size.
     */
    public static String getCurrentAutoCleanSizeText(Context context) {

        if (ReflectClass.getIsAutoCleanJunk()) {
            long size = LenovoSharePrefsUtils.getLong(context, "clean_auto_clean_size_value",
                    20L * 1024 * 1024);
            if (size == 20 * 1024 * 1024) {
                return context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_firstclass);
            } else if (size == 100 * 1024 * 1024) {
                return context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_thirdclass);
            } else {
                return context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_dialog_secondclass);
            }

        } else {
            return context.getString(R.string.cleanmgr_fm_cleansetting_autoclean_close);
        }
    }

    /**
     * Returns str unchanged only when Utils.isZh says the locale is Chinese. Other locales get the
     * fixed resource text.
     */
    public static String getDeepCleanString(Context context, String str) {
        if (!Utils.isZh(context)) {
            return context.getResources().getString(R.string.cleanmgr_fm_deep_clean_check_dialog_text);
        }
        return str;
    }

    /**
     * The target is deleted before the source is checked, so a missing source leaves no target at
     * all. Both streams are closed in nested finally blocks, and any error is logged rather than
     * thrown.
     */
    public static void copyDeleteRecordDB(String oldPath, String newPath) {
        try {
            LogUtil.d("xyz0xyz", "start copyDeleteRecordDB，oldPath＝" + oldPath
                    + ",newPath=" + newPath);
            File oldFilePath = new File(oldPath);
            File newFilePath = new File(newPath);
            if (newFilePath.exists()) {
                newFilePath.delete();
            }
            if (oldFilePath.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                try {
                    FileOutputStream fs = new FileOutputStream(newPath);
                    try {
                        byte[] buffer = new byte[1444];
                        int byteread = 0;
                        while ((byteread = inStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
                LogUtil.d("xyz0xyz", "copyDeleteRecordDB sucess!");
            }
        } catch (Exception e) {
            LogUtil.d("xyz0xyz", "copyDeleteRecordDB error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Each line keeps only the text before its first '#', trimmed and with all spaces removed.
     * Example: "com.a.b # note" gives "com.a.b". Empty lines and lines starting with '#' are
     * skipped. A read error stops early and returns the names already gathered.
     */
    public static ArrayList<String> getPkgNameList(Context context) {
        ArrayList<String> pkgNameAry = new ArrayList<String>();
        InputStream inputStream = context.getResources().openRawResource(R.raw.cleanmgr_package_name);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                String[] split = line.split("#");
                if (split.length > 0 && !split[0].equals("")) {
                    pkgNameAry.add(split[0].trim().replace(" ",""));
                }
            }
        } catch (IOException e) {
            LogUtil.d("xyz0xyz", "cleanmgr_packagename file read error!");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return pkgNameAry;
    }

    /**
     * Flattens every group into one list in group order. A null list or group throws.
     */
    public static List<DeleteItemInfo> getPathFromPhotoGroupList(List<PhotoGroup> list) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        for (PhotoGroup photoGroup : list) {
            pathList.addAll(getPathFromPhotoGroup(photoGroup));
        }
        return pathList;
    }

    public static List<DeleteItemInfo> getPathFromPhotoGroup(PhotoGroup photoGroup) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        for (Photo photo : photoGroup.getPhotoList()) {
            pathList.add(new DeleteItemInfo(photo.getPath(), DeleteItemInfo.IMAGE));
        }
        return pathList;
    }

    /**
     * One DeleteItemInfo of type DUPULICATION_PHOTO per record, in input order.
     */
    public static List<DeleteItemInfo> getPathFromDupulicationPhotoInfoList(List<DupulicationPhotoInfo> list) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        for (DupulicationPhotoInfo dupulicationPhotoInfo : list) {
            pathList.addAll(getPathFromDupulicationPhotoInfo(dupulicationPhotoInfo));
        }
        return pathList;
    }

    public static List<DeleteItemInfo> getPathFromDupulicationPhotoInfo(DupulicationPhotoInfo info) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        pathList.add(new DeleteItemInfo(info.getFilePath(), DeleteItemInfo.DUPULICATION_PHOTO));
        return pathList;
    }

    /**
     * One DeleteItemInfo of type APPJUNK_FILE per record, in input order.
     */
    public static List<DeleteItemInfo> getPathFromAppJunkFileInfoList(List<AppJunkFileInfo> list) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        for (AppJunkFileInfo appJunkFileInfo : list) {
            pathList.addAll(getPathFromAppJunkFileInfo(appJunkFileInfo));
        }
        return pathList;
    }

    public static List<DeleteItemInfo> getPathFromAppJunkFileInfo(AppJunkFileInfo info) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        pathList.add(new DeleteItemInfo(info.getPath(), DeleteItemInfo.APPJUNK_FILE));
        return pathList;
    }

    public static List<DeleteItemInfo> getPathFromPhoto(Photo photo) {
        List<DeleteItemInfo> pathList = new ArrayList<DeleteItemInfo>();
        pathList.add(new DeleteItemInfo(photo.getPath(), DeleteItemInfo.IMAGE));
        return pathList;
    }

    /**
     * The check mark fades in or out over 550 ms. At the same time the scale view shrinks to 0.8
     * and springs back to 1 on both axes.
     */
    public static void performItemCheckAnimation(ImageView checkScale,
                                                 ImageView checkAlpha,
                                                 Boolean isShow) {
        ObjectAnimator alphaAnimator;
        if (isShow) {
            checkAlpha.setVisibility(View.VISIBLE);
            alphaAnimator = ObjectAnimator.ofFloat(checkAlpha, "alpha", 0, 1);

        } else {
            alphaAnimator = ObjectAnimator.ofFloat(checkAlpha, "alpha", 1, 0);
            checkAlpha.setVisibility(View.INVISIBLE);
        }
        alphaAnimator.setDuration(500 + 50);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet;
        animatorSet = new AnimatorSet();
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(checkScale, "scaleX", 1.0f,
                0.8f, 1);
        scaleXAnimator.setInterpolator(new OvershootInterpolator(1));
        scaleXAnimator.setDuration(500 + 50);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(checkScale, "scaleY", 1.0f,
                0.8f, 1);
        scaleYAnimator.setInterpolator(new OvershootInterpolator(1));
        scaleYAnimator.setDuration(500 + 50);

        // Each separate play() call adds an animator with no ordering, so all three start together
        // when the set starts.
        animatorSet.play(scaleXAnimator);
        animatorSet.play(scaleYAnimator);
        animatorSet.play(alphaAnimator);
        animatorSet.start();
    }


    /**
     * The first matching case wins: same version (or no version name), then old, then new, else
     * uninstalled. Every case clears the check and marks the row deep.
     */
    public static void setApkCleanDetail(Context context, CleanDetailedItem detail, SdcardApkInfo apk) {
        if (apkInstall(context, apk) || apk.getVersionName() == null) {
            detail.setChecked(false);
            detail.setApkInstall(true);
            detail.setDeep(true);
        } else if (isOldApk(context, apk)) {
            detail.setChecked(false);
            detail.setApkInstall(false);
            detail.setOldApk(true);
            detail.setDeep(true);
        } else if (isNewApk(context, apk)) {
            detail.setChecked(false);
            detail.setApkInstall(false);
            detail.setNewApk(true);
            detail.setDeep(true);
        } else {
            detail.setChecked(false);
            detail.setApkInstall(false);
            detail.setDeep(true);
        }
        // A null summary marks the APK as damaged and swaps in the broken icon. Otherwise one
        // leading v or V is removed, for example "v1.2" becomes "1.2", before the number is placed
        // into the label for the chosen state.
        if (detail.getSummary() == null) {
            detail.setSummary(context.getResources().getString(R.string.cleanmgr_fm_apks_manager_uninstall_damaged_version));
            detail.setmDrawable(context.getResources().getDrawable(R.drawable.cleanmgr_ic_broken));
        } else {
            if (detail.getSummary() != null) {
                String summary = detail.getSummary();
                if (summary.startsWith("v") || summary.startsWith("V")) {
                    summary = summary.substring(1);
                    detail.setSummary(summary);
                }
            }
            String version = detail.getSummary();
            if (detail.isApkInstall()) {
                detail.setSummary(context.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_installed_version, version));
            } else if (detail.isOldApk()) {
                detail.setSummary(context.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_old_version, version));
            } else if (detail.isNewApk()){
                detail.setSummary(context.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_new_version, version));
            }else {
                detail.setSummary(context.getResources().getString(R.string.cleanmgr_fm_new_cleanmgr_uninstalled_version, version));
            }
        }
    }

    /**
     * Runs only above API 23. The StrictMode method is found by name and invoked statically with a
     * null receiver, and any failure is only logged. enableDeathOnFileUriExposure turns the check
     * back on the same way.
     */
    public static void disableDeathOnFileUriExposure() {
        if (Build.VERSION.SDK_INT > 23) {
            Method[] methods = StrictMode.class.getMethods();

            try {
                for (Method m : methods) {
                    if ("disableDeathOnFileUriExposure".equals(m.getName())) {
                        m.invoke(null);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("jdoetest", e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    public static void enableDeathOnFileUriExposure() {
        if (Build.VERSION.SDK_INT > 23) {
            Method[] methods = StrictMode.class.getMethods();
            try {
                for (Method m : methods) {
                    if ("enableDeathOnFileUriExposure".equals(m.getName())) {
                        m.invoke(null);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("jdoetest", e.getMessage(), e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries a window method that takes an icon color first. If that method is missing or fails, it
     * tries Window.setDarkStatusIcon(true). If both are unavailable, nothing changes and nothing
     * is reported.
     */
    public static void setStatusBarDrakIcon(Activity activity) {

        try {
            Window window = activity.getWindow();
            int sb_iconColor = activity.getResources().getColor(R.color.status_barIcon_color);
            Method setStatusBarIconColor = window.getClass().getMethod("setStatusBarIconColor", int.class);
            if (null != setStatusBarIconColor) {
                setStatusBarIconColor.invoke(window, sb_iconColor);
            }
        } catch (Exception ex) {
            try {
                Method dark_method = Window.class.getDeclaredMethod("setDarkStatusIcon", boolean.class);
                dark_method.invoke(activity.getWindow(), true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the current configuration, so the answer can change after a rotation. Square or
     * undefined orientations give false.
     */
    public static boolean isLandSpace(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
