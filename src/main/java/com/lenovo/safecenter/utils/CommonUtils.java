/*
 * Static helpers for an Android app, covering device and build checks, manifest channel meta-data,
 * screen sizes and unit conversion, copying assets, and formatting byte counts for display. Each
 * method stands alone and keeps no state between calls, apart from the size constants used by
 * newFormat. The channel-based methods read the same application meta-data key and compare it
 * against the constants declared below.
 */
package com.lenovo.safecenter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {
    private static final String TAG = "CommonUtils";
    public final static String LEFACTORY_CHANNEL_NUMBER = "LEFACTORY";
    public final static String APPSTORE_CHANNEL_NUMBER = "AQ10001";
    public final static String ANDROIDMARKET_CHANNEL_NUMBER = "AQ10002";
    public final static String NOAPPSTORE_CHANNEL_NUMBER = "AQ30268";
    public final static String NOAPPSTORE2_CHANNEL_NUMBER = "AQ10004";
    public final static String ASSISTANT91_CHANNEL_NUMBER = "AQ10006";
    public final static String XIAOMI_CHANNEL_NUMBER = "AQ10025";
    public final static String TAOBAO_CHANNEL_NUMBER = "AQ10081";
    public final static String BAIDU_CHANNEL_NUMBER = "AQ10030";
    public final static String YOUSI_CHANNEL_NUMBER = "AQ30205";
    public final static String HUAQIN_CHANNEL_NUMBER = "AQ30203";
    public final static String SHANGHAI_CHANNEL_NUMBER = "AQ30237";
    public final static String SHANGHAI2_CHANNEL_NUMBER = "AQ30256";
    public final static String SOGOU_CHANNEL_NUMBER = "AQ10094";
    public final static String NOAPPSTORE3_CHANNEL_NUMBER = "AQ10023";

    public static final String NAC_SERVER_PATH = "nac_server";

    /**
     * Despite the names, KB_SIZE is one mebibyte and is the divisor for the MB unit, and B_SIZE is
     * the divisor for the KB unit. The *_HUMAN thresholds are 999 of each unit, so a value moves
     * to the next unit before it can print four digits.
     */
    private final static long KB_SIZE = 1024 * 1024;
    private final static long B_SIZE = 1024;
    private final static long B_SIZE_HUMAN = 999;
    private final static long KB_SIZE_HUMAN = 999 * 1024;
    /**
     * MB_SIZE is 1024^3 and divides for GB; MB_SIZE_HUMAN is 999 * 1024 * 1024, the GB threshold.
     */
    private static long MB_SIZE = KB_SIZE * B_SIZE;
    private static long MB_SIZE_HUMAN = KB_SIZE_HUMAN * B_SIZE;

    /** 判断 /system/bin/nac_server 是否存在且非空 */
    public static boolean nacServerIsExist() {
        File nacServer = new File(new File("/system", "bin"), NAC_SERVER_PATH);
        return nacServer.exists() && nacServer.length() > 0L;
    }

    /**
     * The telephony service is fetched from the application context, and the ID comes straight
     * from TelephonyManager.getDeviceId().
     */
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return imei;
    }

    public static String getDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(new Date(System.currentTimeMillis()));
        return dateTime;
    }

    public static boolean isBrandMoto() {
        boolean isMoto = false;
        // A specific value of this market property forces false, whatever the manufacturer
        // property says.
        String market = SafeCenterSystemProperties.get("ro.zuk.product.market");
        if (!TextUtils.isEmpty(market) && market.equals("moto p30")) {
            return isMoto;
        }
        // Otherwise the result is true when the manufacturer property contains the substring, so
        // matching is case-sensitive and partial.
        if (SafeCenterSystemProperties.get("ro.product.manufacturer").contains("moto")) {
            isMoto = true;
        }
        return isMoto;
    }

    public static void startInstallUIWithSystem(Context context, String mPackageName) {
        final Intent i = new Intent(Intent.ACTION_VIEW);
        // The argument is treated as an absolute file path, and the system installer is opened on
        // that file URI with the APK MIME type.
        i.setDataAndType(Uri.parse("file://" + mPackageName), "application/vnd.android.package-archive");
        // NEW_TASK is needed because the context may not be an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static boolean isEqualChannelNumber(Context context, String channelNumber) {
        String strChannelNum = "";
        PackageManager pm;

        try {
            pm = context.getPackageManager();
            ApplicationInfo info = null;
            if (pm != null)
                info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            strChannelNum = bundle.getString("lenovo:channel");
        } catch (NameNotFoundException e) {
            LogUtil.i(TAG, "NameNotFoundException");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d(TAG, "strChannelNum=" + strChannelNum);
        // A missing meta-data key makes getString return null, so this comparison is false rather
        // than throwing.
        if (channelNumber.equals(strChannelNum))
            return true;
        else
            return false;
    }

    public static boolean isFirstRelease(Context context) {
        PackageManager pm;
        boolean isFirstLaunch = false;
        try {
            pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // getBoolean returns false when the key is absent.
            isFirstLaunch = bundle.getBoolean("lenovo:firstlaunch");
        } catch (NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        LogUtil.d(TAG, "isFirstRelease=" + isFirstLaunch);
        return isFirstLaunch;
    }

    public static boolean isAppExistence(Context context, String packageName) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // Any failure in the lookup leaves pi null, so the package counts as not installed.
        if (pi == null) {
            return false;
        } else {
            return true;
        }
    }

    /** 判断当前手机是否是联想手机 */
    public static boolean isLenovoPhone() {
        boolean hasProviderClass = false;
        try {
            // Only the presence of this framework class is checked; its members are never used.
            hasProviderClass = (Class.forName("android.provider.MultiSIMUtils") != null);
        } catch (ClassNotFoundException e) {
        }
        return hasProviderClass;
    }

    @SuppressWarnings("deprecation")
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        // Setting the target density to the device dpi lets BitmapFactory scale density-tagged
        // resources to the screen.
        opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        // The raw stream is closed right after decoding, so the returned bitmap does not depend on
        // it.
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static final int APP_LOCK_PATCH_VERSIONCODE = 3900369;

    public static int getAppVersionCode(Context context, String pkg) {
        try {
            LogUtil.i(TAG, "versionCode = " + context.getPackageManager().getPackageInfo(pkg, 0).versionCode);
            // The package info is queried again here, after the log line, instead of reusing the
            // first lookup.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return -1;

    }

    public static boolean mustUpdateAppLock(Context context) {

        // getAppVersionCode returns -1 for a missing package, so this is also true when the
        // package is not installed.
        return getAppVersionCode(context, "com.lenovo.safebox") < APP_LOCK_PATCH_VERSIONCODE;

    }

    public static void sendMessageToHandler(int msgId, Object obj, Handler myhHandler) {
        Message msg = new Message();
        msg.what = msgId;
        msg.obj = obj;
        myhHandler.sendMessage(msg);
    }

    public final static int IN_THE_TIME = 3;

    /** 是不是需要创建一键清理快捷方式 */
    public static boolean isAutoCreateCleanShortCut(Context context) {
        String strChannelNum = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            strChannelNum = bundle.getString("lenovo:channel");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "NameNotFoundException");
        }
        LogUtil.d(TAG, "strChannelNum=" + strChannelNum);

        // Only the one channel constant turns this off; an empty or unreadable channel still gives
        // true.
        if (XIAOMI_CHANNEL_NUMBER.equals(strChannelNum)) {
            return false;
        }
        return true;
    }

    /** 是不是需要创建一键断电快捷方式 */
    public static boolean isAutoCreateSwitchShortCut(Context context) {
        String strChannelNum = "";
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            strChannelNum = bundle.getString("lenovo:channel");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            LogUtil.i(TAG, "NameNotFoundException");
        }
        LogUtil.d(TAG, "strChannelNum=" + strChannelNum);

        if (XIAOMI_CHANNEL_NUMBER.equals(strChannelNum)) {
            return false;
        }
        // These two channel constants disable the switch shortcut as well, so they must be checked
        // along with the first.
        if (SHANGHAI_CHANNEL_NUMBER.equals(strChannelNum)) {
            return false;
        }
        if (SHANGHAI2_CHANNEL_NUMBER.equals(strChannelNum)) {
            return false;
        }
        return true;
    }

    public static void setReadAndWritePermission(File file) {
        if (file == null) {
            return;
        } else {
            String filepath = file.getAbsolutePath();
            // 755 is owner rwx plus group and others r-x, applied to the file and then to its
            // parent directory.
            String cmmond = "chmod 755 " + filepath;
            String parent = file.getParent();
            String parentCmd = "chmod 755 " + parent;
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(cmmond);
                runtime.exec(parentCmd);
                // The exec'd processes are not waited on; the caller's thread just blocks for one
                // second.
                Thread.sleep(1 * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static File copyAssetsFile(Context context, String fileName, String fileDirPath) {
        LogUtil.i(TAG, "fileName = " + fileName + " fileDirPath = " + fileDirPath);
        File mFile = null;

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            String filePath = fileDirPath + "/" + fileName;
            mFile = new File(filePath);
            // Any existing copy is deleted so the asset is always written fresh.
            if (mFile.exists()) {
                mFile.delete();
                LogUtil.i(TAG, "filedelete  fileDirPath = " + fileDirPath);
            }
            // When the delete above fails, the file still exists, and the old copy is returned
            // untouched.
            if (!mFile.exists()) {
                is = context.getResources().getAssets().open(fileName);
                // Bytes are copied in 8 KB chunks until read returns -1.
                byte[] buffer = new byte[8192];

                fos = new FileOutputStream(mFile);
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
        // The File is returned even when copying failed, so callers should check exists() or
        // length().
        return mFile;
    }

    // dip转换px
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer; at density
        // 2.75, 10 dip gives 27.5 + 0.5 = 28 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static float dip2pxf(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dipValue * scale;
    }

    // px转换dip
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, truncated to 10
        // dip.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void setStatusBarHeight(Activity activity, int viewId) {
        if (activity == null) {
            return;
        }
        View statusBar = activity.findViewById(viewId);
        if (statusBar == null) {
            return;
        }
        // The view is hidden instead of sized when status bar customization is unsupported.
        if (!ActivityUtil.isStatusBarCustomizeSupported()) {
            statusBar.setVisibility(View.GONE);
            return;
        }

        // 5: freeform windowing mode
        if (ActivityUtil.getWindowingMode(activity) == 5) {
            statusBar.setVisibility(View.GONE);
            return;
        }
        // The status bar view must sit in a RelativeLayout; any other parent's params make this
        // cast throw.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = getStatusBarHeight(activity);
        statusBar.setLayoutParams(layoutParams);
    }

    public static int getStatusBarHeight(Context context) {
        // 50 px is the fallback whenever the reflective lookup below fails.
        int height = 50;
        try {
            // The resource ID is read by reflection from the framework's internal dimen class,
            // then resolved to pixels for the current display.
            Class<?> aClass = Class.forName("com.android.internal.R$dimen");
            Object obj = aClass.newInstance();
            Field aField = aClass.getField("status_bar_height");
            String str = aField.get(obj).toString();
            int id = Integer.parseInt(str);
            height = context.getResources().getDimensionPixelSize(id);
        } catch (Exception ex) {
            LogUtil.e(TAG, ex.getMessage(), ex);
        }
        return height;
    }

    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the default display's width; the height is fetched but not used.
        int width = wm.getDefaultDisplay().getWidth();
        @SuppressWarnings("unused")
        int height = wm.getDefaultDisplay().getHeight();
        return width;
    }

    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("unused")
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return height;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // The default JVM locale decides the result, not the context's configuration locale.
        String language = Locale.getDefault().toString();

        if (language.contains("zh_CN")) {
            return "zh-CN";
        } else if (language.contains("zh_HK")) {
            return "zh-HK";
        } else if (language.contains("zh_TW")) {
            return "zh-TW";
        } else if (language.contains("en")) {
            return "en-US";
        }
        return language;

    }

    public static boolean isEn(Context context) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        // Compares only the language code, so "en" from any region counts as English.
        if (language.endsWith("en"))
            return true;
        else
            return false;
    }

    public static String newFormat(long srcNumber) {
        StringBuffer sb = new StringBuffer();
        String parsedString;
        String units;
        float floatNumber;
        int floatNumberStringSize;

        // Negative input short-circuits to "0.00 KB".
        if (srcNumber < 0) {
            sb.append("-1");
            return "0.00 KB";
        }

        // Example: 1000 bytes is not below 999, so the KB branch gives 0.977, whose integer part
        // has one digit and prints "0.98 KB"; 1536 bytes gives "1.50 KB".
        if (srcNumber < B_SIZE_HUMAN) {
            floatNumber = srcNumber;
            units = "B";
        } else if (srcNumber < KB_SIZE_HUMAN) {
            floatNumber = (float) srcNumber / B_SIZE;
            units = "KB";
        } else if (srcNumber < MB_SIZE_HUMAN) {
            floatNumber = (float) srcNumber / KB_SIZE;
            units = "MB";
        } else {
            floatNumber = (float) srcNumber / MB_SIZE;
            units = "GB";
        }

        // The number of digits in the integer part picks the precision, which keeps about three
        // significant digits: one digit prints two decimals, two digits print one, and three print
        // the integer.
        Integer i = Integer.valueOf((int) floatNumber);
        floatNumberStringSize = i.toString().length();

        switch (floatNumberStringSize) {
        case 1:
            sb.append(String.format("%.2f", floatNumber));
            break;
        case 2:
            sb.append(String.format("%.1f", floatNumber));
            break;
        case 3:
            sb.append(i);
            break;
        // A four-digit integer part can only come from the GB branch, at 1000 GB or more, and is
        // shown capped as "999 GB".
        case 4:
            sb.append(Integer.valueOf((int) B_SIZE_HUMAN));
            break;
        }
        sb.append(" " + units);
        parsedString = sb.toString();

        return parsedString;
    }

}
