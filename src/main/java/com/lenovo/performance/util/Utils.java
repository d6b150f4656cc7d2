/*
 * Static helpers for a memory-cleaning feature: pixel and size conversions, drawable-to-bitmap
 * rendering, device and app queries, and a shared-preferences record of the last clean.
 * recordKillTimeAndPosition and recordEndMemory write the time, entry position and remaining
 * memory into the SHORTCUT preference file, opened in multi-process mode. The getter methods read
 * those values back, with defaults when nothing has been written. Kill and shortcut events are
 * also announced through broadcasts. The display width is a static field that stays 0 until
 * setDisPlayWidth is called, and several helpers reach hidden platform classes directly or by
 * reflection.
 */
package com.lenovo.performance.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.zenderen.utils.log.LogUtil;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.List;

public class Utils {

    public final static long CLICK_INTERVAL = 15 * 1000;
    /**
     * Entry positions stored by recordKillTimeAndPosition; getLastClickPosition falls back to 0,
     * which none of these values uses, so a 0 there marks a missing record rather than one of
     * these positions.
     */
    public static final int POSITION_RF_HOMEPAGE = 1;
    public static final int POSITION_TASKMANAGER_ACTIVITY = 2;
    public static final int POSITION_CLEANVIEW_SHORTCUT = 3;
    public static final int POSITION_HEALTHCHECK_ACTIVITY = 4;
    public static final int POSITION_RESET_TIME = 5;
    public final static int POSITION_OTHER_APP_WIDGET = 6;
    public static final boolean IS_ENABLE_IGNORE = false;

    /**
     * Threshold compared in getLevel: a total above 256 picks 80, and anything up to and including
     * 256 picks 90.
     */
    private static final long DEVICE_RAM_BOUNDARY = 256;

    public static String CLEAN_SPACE_ACTIVITY = "com.lenovo.safecenter.cleanmanager.CleanMainActivity";

    /**
     * Shared by every caller in the process; it is written only by setDisPlayWidth and is 0 until
     * then.
     */
    private static int mDisplayWidth;

    public static String PACKAGE_NAME = "com.lenovo.safecenter";

    private Utils() {

    }

    private static String TAG = "FMSC::UtilsTool";

    /**
     * Used by drawableToBitmap for both width and height, so each bitmap it returns is 100 by 100
     * whatever the drawable's intrinsic size.
     */
    private static int length = 100;

    private static final String EXTRA_KILL_TIME = "com.lenovo.safecenter.PERFORMANCE_KILL_TIME";
    private static final String EXTRA_KILL_POSITION = "com.lenovo.safecenter.PERFORMANCE_KILL_POSITION";
    private static final String EXTRA_END_MEMORY = "com.lenovo.safecenter.PERFORMANCE_SHORTCUT_END_MEMORY";

    private static final String ACTION_RECORD_KILL_EVENT = "com.lenovo.safecenter.PERFORMANCE_RECORD_KILL_EVENT";
    private static final String ACTION_EXE_CLEAR_SHORTCUT = "com.lenovo.safecenter.PERFORMANCE_EXE_SHORTCUT";

    /**
     * Name of the preferences file that holds the last-clean record; the three SHORTCUT keys below
     * are its entries.
     */
    public static final String SP_SHORTCUT = "SHORTCUT";
    public static final String SP_SHORTCUT_LASTCLICK = "SHORTCUT_LASTCLICK";
    public static final String SP_SHORTCUT_CLICKPOSTION = "SHORTCUT_CLICKPOSTION";
    public static final String SP_SHORTCUT_ENDMEMORY = "SHORTCUT_ENDMEMORY";
    public static final String SP_AUTORUN = "autorun_dialog";
    public static final String SP_AUTORUN_NEVER_DIALOG = "autorun_never_dialog";
    public static final String SP_AUTOTUN_SHOULD_DIALOG = "autorun_should_dialog";

    /**
     * convert dp to px
     */
    public static int convertDpToPixel(Context context, float dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi relative to the 160 dpi baseline and truncates toward zero: 10 dp
        // at 480 dpi gives 10 * 3.0 = 30 px, while 10.5 dp at 240 dpi gives 15.75, returned as 15.
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Turn drawable into bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (null != drawable) {
            // Translucent drawables get ARGB_8888 so their alpha survives; opaque ones use
            // RGB_565, which has no alpha channel and half the bytes per pixel. A null drawable
            // skips all of this and returns null.
            bitmap = Bitmap.createBitmap(
                    length,
                    length,
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, length, length);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * get used time of a component from the usage stats service
     */
    public static long getApplicationUsedTime(ComponentName myComponentPkgInfo) {
        long totalTime = 0;
        try {
            // Gets the service binder through the hidden ServiceManager, wraps it with the Stub's
            // asInterface, then reads the usageTime field of the returned stats object. Any
            // failure along this chain, including a class or method missing on the running
            // platform, is logged and leaves the result at 0.
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Object retbinder = getService.invoke(null, "usagestats");
            Class<?> statsServiceClass = Class.forName("com.android.internal.app.IUsageStats$Stub");
            Method asInterface = statsServiceClass.getMethod("asInterface", IBinder.class);
            Object usageStatsService = asInterface.invoke(null, retbinder);

            Method getPkgUsageStats = usageStatsService.getClass().getMethod("getPkgUsageStats", ComponentName.class);

            Object pkgUsageStats = getPkgUsageStats.invoke(usageStatsService, myComponentPkgInfo);
            Class<?> classPkgUsageStats = Class.forName("com.android.internal.os.PkgUsageStats");
            Field UsageTime_field = classPkgUsageStats.getDeclaredField("usageTime");
            // If getPkgUsageStats returns null, reading an instance field from it throws, and the
            // catch below turns that into a 0 result.
            totalTime = UsageTime_field.getLong(pkgUsageStats);

        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }

        return totalTime;
    }

    public static int getDisPlayWidth() {
        return mDisplayWidth;
    }

    /**
     * get softreference
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSoftreference(T t) {
        // The reference is created and read in one step while t is still strongly held by the
        // parameter, so get() returns t itself, or null for null.
        SoftReference<T> wr = new SoftReference<T>(t);
        return wr.get();
    }

    /**
     * whether the given activity can be resolved
     */
    public static boolean isActivityExist(Context mContext, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            // Flag 0 asks for no extra matching options; a null ResolveInfo means no installed
            // activity matches the explicit package and class name. Any exception thrown inside
            // the try is logged and reported as false.
            ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent, 0);

            if (resolveInfo == null) {
                LogUtil.i(TAG, " packageName = " + packageName + " className = " + className + " isn't exist");
                return false;
            }

            // activity is exist
            return true;
        } catch (Exception e) {
            LogUtil.i(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * judge whether is system or not
     */
    public static boolean isSystemApp(Context context) {
        boolean returnValue = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            LogUtil.d(TAG, "in isSystemApp info.flags= " + info.flags);
            // Only the FLAG_SYSTEM bit is tested, so other flag bits do not affect the result; an
            // exception while reading the info leaves the result false.
            if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                returnValue = true;
                LogUtil.d(TAG, "returnValue = " + returnValue);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString(), e);
        }

        return returnValue;
    }

    /**
     * record end memory after kill processes
     */
    public static void recordEndMemory(Context context, int endMemory) {
        // MODE_MULTI_PROCESS makes the file be checked on disk for changes made by other
        // processes. Every reader and writer of SP_SHORTCUT in this class opens it the same way.
        SharedPreferences prefs = context.getSharedPreferences(SP_SHORTCUT, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SP_SHORTCUT_ENDMEMORY, endMemory);
        // commit writes synchronously on the calling thread, and its success result is ignored.
        editor.commit();
    }

    /**
     * record last clean time and position
     */
    public static void recordKillTimeAndPosition(Context context, long killTime, int position) {
        SharedPreferences prefs = context.getSharedPreferences(SP_SHORTCUT, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        // Both values are written in one commit, so they are stored together.
        editor.putLong(SP_SHORTCUT_LASTCLICK, killTime);
        editor.putInt(SP_SHORTCUT_CLICKPOSTION, position);
        editor.commit();

        // The broadcast is sent only after the synchronous commit, so a receiver that reads
        // getLastKillTime or getLastClickPosition already finds the new values.
        sendBroadcastAboutKillEvent(context, killTime, position);

    }

    /**
     * send broadcast end clean event
     */
    public static void sendBroadcastAboutExeClearShortcut(Context context, int endAvailableMem) {
        // Unlike the kill record, this broadcast stores nothing; recordEndMemory is the separate
        // call that persists the value.
        Intent intentEndCleanMemory = new Intent(ACTION_EXE_CLEAR_SHORTCUT);
        intentEndCleanMemory.putExtra(EXTRA_END_MEMORY, endAvailableMem);
        context.sendBroadcast(intentEndCleanMemory);
    }

    /**
     * send broadcast kill process event
     */
    public static void sendBroadcastAboutKillEvent(Context context, long killTime, int position) {
        // Carries the same time and position that recordKillTimeAndPosition has just stored.
        Intent intent = new Intent(ACTION_RECORD_KILL_EVENT);
        intent.putExtra(EXTRA_KILL_TIME, killTime);
        intent.putExtra(EXTRA_KILL_POSITION, position);
        context.sendBroadcast(intent);
    }

    /**
     * get last clean time
     */
    public static long getLastKillTime(Context context) {
        // Returns 0 when no clean has been recorded yet.
        return context.getSharedPreferences(SP_SHORTCUT, Context.MODE_MULTI_PROCESS).getLong(SP_SHORTCUT_LASTCLICK, 0);
    }

    /**
     * get last clean position
     */
    public static int getLastClickPosition(Context context) {
        return context.getSharedPreferences(SP_SHORTCUT, Context.MODE_MULTI_PROCESS).getInt(SP_SHORTCUT_CLICKPOSTION, 0);
    }

    /**
     * get end memory recorded after the last clean
     */
    public static int getEndMemory(Context context) {
        // Defaults to 1, not 0, when recordEndMemory has never run.
        return context.getSharedPreferences(SP_SHORTCUT, Context.MODE_MULTI_PROCESS).getInt(SP_SHORTCUT_ENDMEMORY, 1);
    }

    public static void setDisPlayWidth(int mDisPlayWidth) {
        Utils.mDisplayWidth = mDisPlayWidth;
    }

    /**
     * size transform to string
     */
    public static String size2string(long size) {
        // Thresholds are strict, so exactly 1024 prints as 1024B and exactly 1048576 as 1024K.
        // Otherwise the value is divided down and rounded half up to a whole number: 1536 is 1.5K,
        // rounded to 2K, and 1572864 is 1.5M, rounded to 2M.
        if (size > 1024 * 1024) {
            return new BigDecimal(size / 1024f / 1024f).setScale(0, BigDecimal.ROUND_HALF_UP) + "M";
        } else if (size > 1024) {
            return new BigDecimal(size / 1024f).setScale(0, BigDecimal.ROUND_HALF_UP) + "K";
        } else {
            return new BigDecimal(size).setScale(0, BigDecimal.ROUND_HALF_UP) + "B";
        }
    }

    public static int getPixelByDip(Context context, int dp) {
        // add 0.5f to round to the nearest pixel
        float scale = context.getResources().getDisplayMetrics().density;
        // Uses the density factor rather than densityDpi and rounds: 3 dp at density 1.5 gives
        // 4.5, plus 0.5 is 5.0, returned as 5, where convertDpToPixel's truncation would give 4.
        return (int) ((dp * scale) + 0.5f);
    }

    // level depends on whether device memory is above the RAM boundary
    public static int getLevel(long totalDeviceMemory) {
        // For example, 512 is above the boundary and returns 80, while 256 itself returns 90.
        if (totalDeviceMemory > DEVICE_RAM_BOUNDARY) {
            return 80;
        } else {
            return 90;
        }
    }

    public static void releaseIONHeap() {
        LogUtil.d(TAG, "Release ION heap by set property sys.drop_caches = 3");
        // The value is written as a string property; nothing here checks whether the write took
        // effect.
        SystemProperties.set("sys.drop_caches", "3");
    }

    public static String getTopAppPackage(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent, whose top activity gives the foreground
        // package. An empty string is returned when the list is null or empty, or when the task
        // has no top activity.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if ((tasks == null) || (tasks.size() == 0)) {
            LogUtil.d(TAG, "exit for no data from getRunningTasks");
            return "";
        }

        ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
        LogUtil.d(TAG, "current task id = " + runningTaskInfo.id + " runningTaskInfo.topActivity " + runningTaskInfo.topActivity);
        if (runningTaskInfo.topActivity != null) {
            return runningTaskInfo.topActivity.getPackageName();
        }

        return "";
    }

    public static boolean isCurrentLandscape(Context context) {
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined orientations both return
        // false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPadDevice() {
        Boolean flag = Boolean.valueOf(false);
        // The second property is read only when the first is missing or empty, so a non-empty
        // first value wins even if it matches neither pad type.
        String prop_value = SystemProperties.get("ro.config.lgsi.device.type", "");
        if (TextUtils.isEmpty(prop_value)) {
            prop_value = SystemProperties.get("ro.config.zui.devicetype", "");
        }
        // Matching ignores case, so "pad" and "Pad_With_Sim" also count as a pad.
        if (("PAD".equalsIgnoreCase(prop_value)) || ("PAD_WITH_SIM".equalsIgnoreCase(prop_value))) {
            flag = Boolean.valueOf(true);
        }
        return flag;
    }
}
