/*
 * Static helpers that read device state and bridge to system-side components. They cover a
 * hall-switch sysfs node, Settings and system-property flags, and a lazily cached binder behind
 * the night-doze calls. Input-method, launcher and widget queries run against the platform
 * managers and a launcher favorites provider. Several calls reach classes in other packages by
 * reflection, and clearNoneWhiteListApps chains them: it gathers playing-media packages, the
 * current input method and a persisted list into the whitelist before invoking the clearing call.
 * Most failures are logged or swallowed and turn into default results.
 */
package com.zenderen.utils.services;

import android.app.IZuiSecurityService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.ArraySet;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenderen.utils.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class CommonUtils {

    private static String TAG = "CommonUtils";

    /**
     * Cached binder proxy shared by every night-doze helper. It stays null until the service is
     * found, so each call repeats the lookup until then.
     */
    private static IZuiSecurityService mISecurityService = null;

    /**
     * Return codes of getHallSwitchStatus. HALL_NOT_EXIST covers both a missing node and an empty
     * first line.
     */
    public static final int HALL_NOT_EXIST = 0;
    public static final int HALL_OPEN = 1;
    public static final int HALL_CLOSE = 2;

    /**
     * Reads only the first line of the node. After trimming, "0" maps to HALL_CLOSE and any other
     * non-empty text, for example "1", maps to HALL_OPEN.
     */
    public static int getHallSwitchStatus() {
        FileReader reader = null;
        BufferedReader bfReader = null;
        int output = HALL_NOT_EXIST;
        try {
            reader = new FileReader("/sys/devices/system/hall-switch/hall_int_gpio");
            bfReader = new BufferedReader(reader);
            String status = bfReader.readLine();
            if (!TextUtils.isEmpty(status)) {
                if (status.trim().equals("0")) {
                    output = HALL_CLOSE;
                }
                else {
                    output = HALL_OPEN;
                }
            }
        }
        catch (FileNotFoundException e) {
            // 节点不存在，视为没有霍尔开关
        }
        catch (IOException e) {
            // Other read errors are logged and keep the default HALL_NOT_EXIST.
            LogUtil.e("getHallSwitchStatus", e.getMessage());
        }
        finally {
            // The BufferedReader is closed first. Closing the already-closed FileReader afterwards
            // does nothing, so both paths stay harmless.
            if (bfReader != null) {
                try {
                    bfReader.close();
                }
                catch (IOException e) {
                    LogUtil.e("getHallSwitchStatus", e.getMessage());
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException e) {
                    LogUtil.e("getHallSwitchStatus", e.getMessage());
                }
            }
        }
        return output;
    }

    /**
     * Favorites tables of two launcher settings providers; isSupportMotoLauncher picks which one
     * the widget queries read.
     */
    private static final Uri CONTENT_URI_WIDGET = Uri.parse("content://com.syteza.launcher.settings/favorites");
    private static final Uri CONTENT_URI_WIDGET_MOTO_LAUNCHER = Uri.parse("content://com.motorola.launcher3.settings/favorites");

    /**
     * 通过persist_zuk_shownavbar来判断是否显示虚拟按键　0=none, 1=show
     */
    public static boolean isDeviceNavigationBarDisp(Context ctx) {
        // The Settings.System value wins. Only when it is absent does the system property supply
        // the default, and that itself falls back to 1, so an unset device reports a visible bar.
        // Any value other than exactly 1 yields false.
        int paramForDvcNav = Settings.System.getInt(ctx.getContentResolver(), "persist_zuk_shownavbar",
                SystemProperties.getInt("persist.zuk.shownavbar", 1));
        Log.i("Emily", "虚拟按键　show＝" + paramForDvcNav);
        if (paramForDvcNav == 0) {
            return false;
        }
        if (paramForDvcNav == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns null while the service is not registered, and the next call then looks it up again.
     */
    public static IZuiSecurityService getISecurityService() {
        if (mISecurityService == null) {
            IBinder binder = ServiceManager.getService("zuisecurity");
            if (binder != null) {
                mISecurityService = IZuiSecurityService.Stub.asInterface(binder);
            }
        }
        return mISecurityService;
    }

    /**
     * 是否在免打扰模式中
     */
    public static boolean isInNightDoze() {
        try {
            // If the service is absent, the null proxy throws NullPointerException, which the
            // catch below logs and turns into false. NoSuchMethodError, raised when the runtime
            // interface lacks this method, is swallowed silently.
            return getISecurityService().isInNightDoze();
        }
        catch (NoSuchMethodError e) {
        }
        catch (Exception e) {
            LogUtil.e("NDoze", e.getMessage(), e);
        }
        return false;
    }

    /**
     * 用户是否选择开启 AutoSleep
     */
    public static boolean getNightDozeLocalSwitch() {
        try {
            // Same failure handling as isInNightDoze: a missing service or method reads as
            // switched off.
            return getISecurityService().getNightDozeLocalEnabled();
        }
        catch (NoSuchMethodError e) {
        }
        catch (Exception e) {
            LogUtil.e("NDoze", e.getMessage(), e);
        }
        return false;
    }

    /**
     * 设置是否选择开启 AutoSleep
     */
    public static void setNightDozeLocalSwitch(boolean enable) {
        try {
            // A missing service or method makes this a silent no-op; other exceptions are only
            // logged.
            getISecurityService().setNightDozeLocalEnabled(enable);
        }
        catch (NoSuchMethodError e) {
        }
        catch (Exception e) {
            LogUtil.e("NDoze", e.getMessage(), e);
        }
    }

    public static List<String> getNightDozeWhiteList() {
        try {
            // Unlike the boolean helpers, failure here returns null rather than an empty list, so
            // callers must check for null.
            return getISecurityService().getNightDozeWhiteList();
        }
        catch (NoSuchMethodError e) {
        }
        catch (Exception e) {
            LogUtil.e("NDoze", e.getMessage(), e);
        }
        return null;
    }

    public static List<String> getCurrentInputMethod(Context mContext) {
        List<String> mList = new ArrayList<String>();
        // DEFAULT_INPUT_METHOD holds a component id of the form "package/class". For example,
        // "com.example.ime/.ImeService" gives defaultPkg "com.example.ime".
        String defaultId =
                Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        String defaultPkg = defaultId.split("/")[0];
        String defPkgName = "";
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Checks that the default is among the enabled input methods, matching case-insensitively,
        // and keeps the enabled entry's own spelling of the package.
        for (InputMethodInfo inputMethodInfo : imm.getEnabledInputMethodList()) {
            if (defaultPkg.equalsIgnoreCase(inputMethodInfo.getPackageName())) {
                defPkgName = inputMethodInfo.getPackageName();
                break;
            }
        }
        // If no enabled input method matches, the method falls back to every enabled input-method
        // package.
        if (TextUtils.isEmpty(defPkgName)) {
            mList = getInputMethodPkg(mContext);
        }
        else {
            mList.add(defPkgName);
        }
        return mList;
    }

    public static List<String> getInputMethodPkg(Context mContext) {
        List<String> mList = new ArrayList<String>();
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Order follows getEnabledInputMethodList, and a package with several input methods
        // appears once per method.
        for (InputMethodInfo inputMethodInfo : imm.getEnabledInputMethodList()) {
            mList.add(inputMethodInfo.getPackageName());
        }
        return mList;
    }

    /* 获取所有已安装launcher列表 */
    public static List<String> getInstalledLauncher(Context mContext) {
        // Lists packages that have a HOME activity, each only once, skipping the
        // com.android.settings package.
        PackageManager pm = mContext.getPackageManager();
        List<String> mList = new ArrayList<String>();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try {
            // If the query throws, the method returns whatever was collected so far, which may be
            // an empty list but never null.
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            for (final ResolveInfo resolveInfo : resolveInfos) {
                if ("com.android.settings".equals(resolveInfo.activityInfo.packageName)) {
                    continue;
                }
                if (mList != null && !mList.contains(resolveInfo.activityInfo.packageName)) {
                    mList.add(resolveInfo.activityInfo.packageName);
                }
            }
        }
        catch (Exception e) {
        }

        return mList;
    }

    /**
     * Calls a static clearNoneWhiteListApps(Context, List, int) on a class loaded by name, passing
     * 1 as the int. If that class or method cannot be reached, the exception is only logged.
     */
    private static void reflectClearNoneWhiteListApps(Context mContext, List<String> whiteList) {
        try {
            LogUtil.d(TAG, "reflectClearNoneWhiteListApps begin");
            Class<?> mAccelerateInterface =
                    Class.forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method = mAccelerateInterface.getMethod("clearNoneWhiteListApps", Context.class, List.class, int.class);
            method.invoke(null, mContext, whiteList, 1);
            LogUtil.w(TAG, "reflectClearNoneWhiteListApps success");
        }
        catch (Exception e) {
            LogUtil.w(TAG, "reflectClearNoneWhiteListApps Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    private static List<String> reflectGetPlayingList(Context mContext) {
        try {
            LogUtil.d(TAG, "reflectGetPlayingList begin");
            // Returns the package list from a static getPlayingList(Context), or null when the
            // class or method cannot be reached. The cast is unchecked, so the element type is
            // taken on trust.
            Class<?> mClass = Class.forName("com.lenovo.policycenter.utils.dump.DumpMusicActive");
            Method method = mClass.getDeclaredMethod("getPlayingList", Context.class);
            List<String> mList = (List<String>)method.invoke(null, mContext);
            return mList;
        }
        catch (Exception e) {
            LogUtil.w(TAG, "reflectGetPlayingList Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /* 通知powercenter封开关屏事件 */
    public static void reflectNDozeEnterEvent(Context mContext) {
        try {
            LogUtil.d(TAG, "reflectNDozeEnterEvent begin");
            // Both doze events take the same route: a static getInstance call, then the event
            // method on that instance. Any failure is logged and the event is dropped.
            Class<?> mClass = Class.forName("com.lenovo.powercenter.deviceidle.ZuiDozeAvatar");
            Method method = mClass.getDeclaredMethod("getInstance");
            Object mObject = method.invoke(null);
            method = mClass.getDeclaredMethod("addEnterEvent", Context.class);
            method.invoke(mObject, mContext);
            LogUtil.d(TAG, "reflectNDozeEnterEvent");
        }
        catch (Exception e) {
            LogUtil.w(TAG, "reflectNDozeEnterEvent Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /* 通知powercenter清除白名单事件 */
    public static void reflectNDozeClearEvent(Context mContext, Set<String> whiteList) {
        try {
            LogUtil.d(TAG, "reflectNDozeClearEvent begin");
            Class<?> mClass = Class.forName("com.lenovo.powercenter.deviceidle.ZuiDozeAvatar");
            Method method = mClass.getDeclaredMethod("getInstance");
            Object mObject = method.invoke(null);
            // The whitelist is passed as a Set here, matching the addClearListEvent(Context, Set)
            // signature looked up.
            method = mClass.getDeclaredMethod("addClearListEvent", Context.class, Set.class);
            method.invoke(mObject, mContext, whiteList);
            LogUtil.d(TAG, "reflectNDozeClearEvent");
        }
        catch (Exception e) {
            LogUtil.w(TAG, "reflectNDozeClearEvent Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /* 获取persist白名单 */
    private static String[] reflectDozePersistNotKillApps() {
        try {
            LogUtil.d(TAG, "reflectDozePersistNotKillApps begin");
            Class<?> mClass = Class.forName("com.lenovo.powercenter.deviceidle.ZuiDozeUtil");
            // Reads a public static String[] field. On failure an empty array comes back, so the
            // caller can add it without a null check.
            Field field = mClass.getField("PERSIST_NOT_KILL_LIST");
            LogUtil.d(TAG, "reflectDozePersistNotKillApps end");
            return (String[])field.get(null);
        }
        catch (Exception e) {
            LogUtil.w(TAG, "reflectDozePersistNotKillApps Exception " + e);
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return new String[0];
    }

    /**
     * Builds the full whitelist before clearing, in this order: the caller's entries, packages
     * playing media, the current input method or methods, then the persisted list. Entries are not
     * deduplicated.
     */
    public static void clearNoneWhiteListApps(Context mContext, List<String> whiteList) {
        try {
            LogUtil.d(TAG, "clearNoneWhiteListApps " + whiteList);

            // A null list is replaced. A non-null one is extended in place, so the caller's list
            // keeps these additions. A fixed-size or unmodifiable list makes addAll throw; the
            // outer catch logs that and no clearing happens.
            if (whiteList == null) {
                whiteList = new ArrayList<>();
            }
            List<String> musicList = reflectGetPlayingList(mContext);
            if (musicList != null && musicList.size() > 0) {
                whiteList.addAll(musicList);
            }

            List<String> inputMethodPkgs = getCurrentInputMethod(mContext);
            if (inputMethodPkgs != null && inputMethodPkgs.size() > 0) {
                whiteList.addAll(inputMethodPkgs);
            }

            whiteList.addAll(Arrays.asList(reflectDozePersistNotKillApps()));

            // The clearing call runs last so that it sees every added package.
            reflectClearNoneWhiteListApps(mContext, whiteList);
            LogUtil.d(TAG, "clearNoneWhiteListApps end ");
        }
        catch (Exception e) {
            LogUtil.w(TAG, "clearNoneWhiteListApps Exception " + e);
        }
    }

    public static boolean isWidgetInLauncher(Context context, String pkg) {
        // Always passes autoclear true, so each call discards the cache and queries the launcher
        // again.
        return isWidgetInLauncher(context, pkg, true);
    }

    public static boolean isSupportMotoLauncher(){
        try{
            // Chooses between the two launcher providers from whether ro.product.name contains a
            // fixed marker. Any error reading it gives false.
            String value = SystemProperties.get("ro.product.name", "");
            if(value.contains("smith")){
                return true;
            }
            else{
                return false;
            }
        }
        catch(Exception e){
        }
        return false;
    }

    /**
     * Provider strings cached by isWidgetInLauncher. They are shared across calls and reused only
     * when autoclear is false. KEY_SETTINGS_PC_MODE is the Settings.System key read by isPcMode.
     */
    public static ArrayList<String> mWidgetProviderList = null;
    public static String KEY_SETTINGS_PC_MODE = "zui_pc_mode";

    /**
     * 检查pkg是否在LAUNCHER中添加了窗口小部件
     * 
     * @param context
     * @param pkg
     * @return
     */
    public static synchronized boolean isWidgetInLauncher(Context context, String pkg, boolean autoclear) {
        // The class-level lock keeps the rebuild and the scan of the shared cache from
        // interleaving between callers of this method. getWidgetPkgsInLauncher does not touch the
        // cache.
        String[] fields = new String[] {
                "appWidgetId", "appWidgetProvider"
        };
        Cursor cursor = null;
        // With autoclear the cache is dropped so the query below runs. Without it, an earlier
        // result is reused even if widgets have changed since.
        if (autoclear && mWidgetProviderList != null) {
            mWidgetProviderList.clear();
            mWidgetProviderList = null;
        }
        if (mWidgetProviderList == null) {
            mWidgetProviderList = new ArrayList<String>();
            try {
                if (!isSupportMotoLauncher()) {
                    // The query excludes rows whose appWidgetId is -1, and the loop below also
                    // drops ids of 0 or less, so only placed widgets count.
                    cursor =
                            context.getContentResolver().query(CONTENT_URI_WIDGET, fields, "appWidgetId !=?",
                                    new String[] {
                                        "-1"
                                    }, null);
                }
                else{
                    cursor =
                            context.getContentResolver().query(CONTENT_URI_WIDGET_MOTO_LAUNCHER, fields, "appWidgetId !=?",
                                    new String[] {
                                        "-1"
                                    }, null);
                }
                // The getCount check guards moveToFirst, since on an empty cursor the do-while
                // would read a missing row.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        int appWidgetId = cursor.getInt(0);
                        String appWidgetProvider = cursor.getString(1);
                        if (appWidgetId > 0 && appWidgetProvider != null) {
                            mWidgetProviderList.add(appWidgetProvider);
                            Log.w("Emily-AutoRun", "appwidget get " + appWidgetProvider);
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
            catch (Exception e) {

            }
            finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    }
                    catch (Exception e) {

                    }
                }
            }

        }
        // A failed query still leaves an empty, non-null cache, so later calls with autoclear
        // false do not retry.
        if (mWidgetProviderList != null) {
            for (String appWidgetProvider : mWidgetProviderList) {
                // Matching is a case-insensitive substring test on the whole provider string. For
                // example, pkg "com.foo" matches "com.foo.clock/com.foo.clock.Provider", as well
                // as any provider whose text merely contains it.
                if (appWidgetProvider.toLowerCase().contains(pkg.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取LAUNCHER中仍添加了窗口小部件的应用列表
     * 
     * @param context
     * @return
     */
    public static ArraySet<String> getWidgetPkgsInLauncher(Context context) {
        // Returns the package names of placed widgets, read fresh on each call, with ArraySet
        // removing duplicates. A failed query returns an empty set.
        ArraySet<String> list = new ArraySet<String>();
        LogUtil.i(TAG, "getWidgetPkgsInLauncher");

        String[] fields = new String[] {
                "appWidgetId", "appWidgetProvider"
        };
        Cursor cursor = null;
        try {
            if (!isSupportMotoLauncher()) {
                cursor =
                            context.getContentResolver().query(CONTENT_URI_WIDGET, fields, "appWidgetId !=?",
                                    new String[] {
                                        "-1"
                                    }, null);
            }
            else{
                cursor =
                            context.getContentResolver().query(CONTENT_URI_WIDGET_MOTO_LAUNCHER, fields, "appWidgetId !=?",
                                    new String[] {
                                        "-1"
                                    }, null);
            }
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    int appWidgetId = cursor.getInt(0);
                    String appWidgetProvider = cursor.getString(1);
                    if (appWidgetId > 0 && appWidgetProvider != null) {
                        // A provider string has the form "package/class". For example,
                        // "com.foo/com.foo.W" yields "com.foo", and a value with no slash is
                        // skipped.
                        String[] str = appWidgetProvider.split("/");
                        if(str != null && str.length > 1){
                            list.add(str[0]);
                        }
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e) {

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static boolean isPcMode(Context context) {
        // Only the exact value 1 means PC mode; a missing setting reads as 0.
        int isPcMode = Settings.System.getInt(context.getContentResolver(), KEY_SETTINGS_PC_MODE, 0);
        LogUtil.d(TAG, "isPcMode mode = " + isPcMode + ",,mode == 1: " + (isPcMode == 1));
        if (isPcMode == 1) {
            return true;
        }
        return false;
    }

    /** Expand DP Mode */
    public static boolean isExpandPcMode(Context context) {
        // A separate setting for the expanded display mode follows the same rule: 1 is on and
        // anything else is off.
        int isExpandPcMode = Settings.System.getInt(context.getContentResolver(), "zui_dp_display_pc_mode", 0);
        if (isExpandPcMode == 1) {
            return true;
        }
        return false;
    }

    public static boolean getCtaEnable() {
        boolean ctaEnable = false;
        try {
            // A missing property reads as false, and so does any exception thrown while reading
            // it.
            ctaEnable = SystemProperties.getBoolean("persist.sys.lenovo_setup_privacy", false);
        }
        catch (Exception e) {
        }
        return ctaEnable;
    }

}
