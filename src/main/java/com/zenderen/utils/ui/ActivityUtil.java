/*
 * Static helpers for activity windows and app state. They style the status and navigation bars,
 * size a status-bar placeholder, pick a theme by orientation, classify the device from system
 * properties, measure the screen in dp, and query widgets, tasks, processes and broadcast
 * receivers. Several status-bar methods first ask StatusBarUtil.isSupport, which is true from API
 * 19. The bar height comes from an internal platform dimen and the windowing mode from a hidden
 * configuration field; both are found by reflection and fall back to defaults on failure.
 * configureStatusBarStyle and setTheme must run before the content view is set. The only shared
 * mutable state is the last-click time used by isFastDoubleClick.
 */
package com.zenderen.utils.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.WindowConfiguration;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenderen.utils.R;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.services.CommonUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Holds only static members, and the private constructor keeps it from being instantiated.
 */
public final class ActivityUtil {
    /**
     * Theme codes run from 0 to 3, and getCurrentTheme returns only DEFAULT_THEME.
     */
    public static final int BLUE_THEME = 2;
    public static final int DARK_THEME = 1;
    public static final int DEFAULT_THEME = 0;
    private static final String FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = "FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS";
    private static final String FLAG_TRANSLUCENT_NAVIGATION = "FLAG_TRANSLUCENT_NAVIGATION";
    private static final String FLAG_TRANSLUCENT_STATUS = "FLAG_TRANSLUCENT_STATUS";
    public static final int RED_THEME = 3;
    private static final String SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN";
    private static final String SYSTEM_UI_FLAG_LAYOUT_STABLE = "SYSTEM_UI_FLAG_LAYOUT_STABLE";
    private static final String TAG = "ActivityUtil";
    /**
     * Time in ms of the last click that isFastDoubleClick accepted. It is static, so every caller
     * in the process shares it. It starts at 0, so the first call is never treated as a double
     * click.
     */
    private static long mLastClickTime;

    private ActivityUtil() {
    }

    /**
     * Returns false, and changes nothing, when activity is null, when customization is unsupported
     * (API below 19) or when the view isn't found. Otherwise it sets the top padding to the status
     * bar height and sets the other three paddings to 0, which drops any padding they had.
     */
    public static boolean setPaddingAsStatusBarHeight(Activity activity, int viewId) {
        if (activity == null) {
            return false;
        }
        if (!StatusBarUtil.getInstance().isSupport()) {
            return false;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            return false;
        }
        view.setPadding(0, getStatusBarHeight(activity), 0, 0);
        return true;
    }

    public static void configureStatusBarStyle(Activity activity) {
        // The feature has to be requested before the content view is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The two-argument overload picks the icon shade from isWhiteTheme, not from the true
        // passed here.
        SetStatusIconDark(activity, true);
    }

    public static boolean isStatusBarCustomizeSupported() {
        return StatusBarUtil.getInstance().isSupport();
    }

    public static void setStatusBarHeight(Activity activity, int viewId) {
        LogUtil.d("HeightTrace", "setStatusBarHeight 1 " + viewId);
        if (activity == null) {
            return;
        }
        View view = activity.findViewById(viewId);
        if (view == null) {
            LogUtil.d("HeightTrace", "setStatusBarHeight 2");
        } else if (CommonUtils.isPcMode(activity)) {
            // The placeholder is hidden in PC mode, when customization is unsupported, and in
            // freeform windowing mode.
            view.setVisibility(View.GONE);
        } else if (!isStatusBarCustomizeSupported()) {
            view.setVisibility(View.GONE);
        } else if (getWindowingMode(activity) == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            view.setVisibility(View.GONE);
        } else {
            // The view must already have layout params, as an inflated view does. Only the height
            // is replaced, so the other params are kept.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = getStatusBarHeight(activity);
            view.setLayoutParams(layoutParams);
            LogUtil.d("HeightTrace", "setStatusBarHeight 3");
        }
    }

    /**
     * Returns true only for windowing modes 3 and 4. The -1 that getWindowingMode returns on a
     * failed read gives false.
     */
    public static boolean isSplitScreenMode(Activity activity) {
        int windowingMode = getWindowingMode(activity);
        return windowingMode == 3 || windowingMode == 4;
    }

    // Reads the hidden windowConfiguration field by reflection; -1 if it can't be read.
    public static int getWindowingMode(Activity activity) {
        // Reads the application context's configuration, not the activity's own.
        Configuration configuration = activity.getApplicationContext().getResources().getConfiguration();
        try {
            // The field is looked up on the configuration's runtime class. A missing field or
            // denied access is printed and falls through to -1.
            Field declaredField = configuration.getClass().getDeclaredField("windowConfiguration");
            declaredField.setAccessible(true);
            WindowConfiguration windowConfiguration = (WindowConfiguration) declaredField.get(configuration);
            if (windowConfiguration != null) {
                return windowConfiguration.getWindowingMode();
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        }
        return -1;
    }

    // Falls back to 90 px when the internal dimen can't be resolved.
    public static int getStatusBarHeight(Context context) {
        // Set before the try so that the catch can return it as the fallback.
        int height = 90;
        try {
            // Loads the platform's internal dimen class and reads its static status_bar_height
            // field as a resource id. The new instance only serves as the argument to Field.get,
            // which ignores it for static fields.
            Class<?> cls = Class.forName("com.android.internal.R$dimen");
            Object instance = cls.newInstance();
            int resId = Integer.parseInt(cls.getField("status_bar_height").get(instance).toString());
            // Converts the dimen to whole pixels. For example, 24dp at density 3.0 gives 72 px.
            height = context.getResources().getDimensionPixelSize(resId);
            LogUtil.d(TAG, "StatusBar height: " + height);
            return height;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return height;
        }
    }

    /**
     * Neither Boolean may be null, because both are unboxed. dark toggles the light status bar
     * flag, and alsoNavigationBar also toggles the light navigation bar flag.
     */
    public static void SetStatusIconDark(Activity activity, Boolean dark, Boolean alsoNavigationBar) {
        if (!StatusBarUtil.getInstance().isSupport()) {
            return;
        }
        // API 21 and up uses system UI flags. API 19 and 20 are at most KITKAT_WATCH, so they take
        // the reflective branch instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int systemUiVisibility = decorView.getSystemUiVisibility();
                // Example: dark true with alsoNavigationBar false sets only LIGHT_STATUS_BAR and
                // leaves the navigation bar flag as it was.
                if (dark) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (alsoNavigationBar) {
                        systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                } else {
                    systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (alsoNavigationBar) {
                        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
                // LAYOUT_FULLSCREEN and LAYOUT_STABLE are always added, so content draws under the
                // status bar whichever icon shade is chosen.
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                // The translucent-status flag is cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS is added
                // first. Otherwise setStatusBarColor below has no effect.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                decorView.setSystemUiVisibility(systemUiVisibility);
                // The transparent color, together with LAYOUT_FULLSCREEN, lets the content behind
                // show through the status bar. The navigation bar color is not touched here.
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                Class<?> cls = Class.forName("android.view.Window");
                // Only dark is passed on these API levels, and alsoNavigationBar is not used. Any
                // failure, such as the method not existing on Window, is logged and ignored.
                cls.getDeclaredMethod("setDarkStatusIcon", Boolean.TYPE).invoke(activity.getWindow(), dark);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * The dark argument is never read. Dark icons are set only when isWhiteTheme is true, and
     * light icons appear in night mode or when the mode is undefined.
     */
    public static void SetStatusIconDark(Activity activity, Boolean dark) {
        if (!StatusBarUtil.getInstance().isSupport()) {
            return;
        }
        boolean whiteTheme = isWhiteTheme(activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int systemUiVisibility = decorView.getSystemUiVisibility();
                // The same as the 3-argument version with both flags: the light status and
                // navigation bar flags are set or cleared together, then the layout flags are added.
                systemUiVisibility = ((whiteTheme ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                decorView.setSystemUiVisibility(systemUiVisibility);
                // In a white theme the status bar is also made transparent; otherwise its color is
                // left as it is. Both branches set the navigation bar to the background color
                // resource.
                if (whiteTheme) {
                    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                    activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
                } else {
                    activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
                }
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                Class<?> cls = Class.forName("android.view.Window");
                // Passes whiteTheme as the dark-icon argument, which matches the shade the flag
                // branch would choose.
                cls.getDeclaredMethod("setDarkStatusIcon", Boolean.TYPE).invoke(activity.getWindow(), whiteTheme);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * colorResId is a color resource id, resolved to an ARGB int before the reflective call. Every
     * failure, including a Window without this method, is swallowed with nothing logged, so
     * callers can't tell whether the color was applied.
     */
    public static void setStatusBarIconColor(Activity activity, int colorResId) {
        try {
            Log.i("IconColor", "setStatusBarIconColor");
            Window.class.getDeclaredMethod("setStatusBarIconColor", Integer.TYPE).invoke(activity.getWindow(), Integer.valueOf(activity.getResources().getColor(colorResId)));
        } catch (Exception e) {
        }
    }

    /**
     * Reads a theme code stored as a dimension resource. The cast truncates the float, so 1.0
     * gives 1.
     */
    public static int getAppLockCurrentTheme(Context context) {
        return (int) context.getResources().getDimension(R.dimen.zuk_black_theme);
    }

    public static boolean isWhiteTheme(Context context) {
        // An undefined night mode counts as not white.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        LogUtil.i("ThemeTrace", "uiMode:" + nightMode);
        return nightMode == Configuration.UI_MODE_NIGHT_NO;
    }

    /**
     * Looks up startActivityAsUser on Context by reflection and invokes it on the given context,
     * so the call runs the context's own implementation. Any failure, such as the method being
     * inaccessible or the call throwing, is logged as a warning and the activity is not started.
     */
    public static void startActivityAsUser(Context context, Intent intent, UserHandle userHandle) {
        try {
            LogUtil.d(TAG, "startActivityAsUser");
            Method declaredMethod = Context.class.getDeclaredMethod("startActivityAsUser", Intent.class, UserHandle.class);
            if (declaredMethod != null) {
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(context, intent, userHandle);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "startActivityAsUser Exception " + e);
        }
    }

    /**
     * As in the two-argument SetStatusIconDark, dark is not read and the shade follows
     * isWhiteTheme. Unlike it, there is no support or API-level check, and no window flags are
     * cleared or added.
     */
    public static void SetNavbarIconDark(Activity activity, Boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        boolean whiteTheme = isWhiteTheme(activity);
        if (decorView != null) {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (whiteTheme) {
                // Only the light navigation bar flag changes; the status bar flags stay as they are.
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
            } else {
                systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                activity.getWindow().setNavigationBarColor(activity.getResources().getColor(R.color.background_zui));
            }
            decorView.setSystemUiVisibility(systemUiVisibility);
        }
    }

    public static void setNavbarColor(Activity activity, int color) {
    }

    /**
     * The horizontal theme is used only in landscape outside multi-window mode. Because setTheme
     * is used, this must run before any views are inflated for the theme to apply to them.
     */
    public static void setTheme(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !activity.isInMultiWindowMode()) {
            activity.setTheme(R.style.Theme_Zui_Horizontal);
            return;
        }
        activity.setTheme(R.style.Theme_Zui);
    }

    /**
     * Uses the same rule as setTheme but applies a different landscape style.
     */
    public static void setThemeForZuiActivity(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !activity.isInMultiWindowMode()) {
            activity.setTheme(R.style.MyHorizontalTheme);
            return;
        }
        activity.setTheme(R.style.Theme_Zui);
    }

    /**
     * True when the first device-type property is pad (in any case) and the net-type property is
     * wifi. Otherwise it falls back to a second device-type property equal to PAD. Unset
     * properties read as empty and match nothing.
     */
    public static boolean isPadWithWifi() {
        String deviceType = SystemProperties.get("ro.config.lgsi.device.type", "");
        if (!TextUtils.isEmpty(deviceType) && "pad".equalsIgnoreCase(deviceType) && "wifi".equalsIgnoreCase(SystemProperties.get("ro.config.lgsi.device.nettype", ""))) {
            return true;
        }
        return "PAD".equalsIgnoreCase(SystemProperties.get("ro.config.zui.devicetype", ""));
    }

    /**
     * Uses the same two-step check as isPadWithWifi, but with lte as the net type and PAD_WITH_SIM
     * as the fallback value.
     */
    public static boolean isPadWithSim() {
        String deviceType = SystemProperties.get("ro.config.lgsi.device.type", "");
        if (!TextUtils.isEmpty(deviceType) && "pad".equalsIgnoreCase(deviceType) && "lte".equalsIgnoreCase(SystemProperties.get("ro.config.lgsi.device.nettype", ""))) {
            return true;
        }
        return "PAD_WITH_SIM".equalsIgnoreCase(SystemProperties.get("ro.config.zui.devicetype", ""));
    }

    /**
     * The SIM check runs first, and a device matching both checks is still just a pad.
     */
    public static boolean isPadDevice() {
        return isPadWithSim() || isPadWithWifi();
    }

    public static String getPadDeviceSN() {
        return SystemProperties.get("ro.odm.lenovo.gsn");
    }

    public static boolean isCurrentLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // Returns {width, height} in dp.
    public static float[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        // Example: 1080 x 2340 px at density 2.75 gives about 392.7 x 850.9 dp.
        return new float[]{displayMetrics.widthPixels / displayMetrics.density, displayMetrics.heightPixels / displayMetrics.density};
    }

    /**
     * Pads follow the actual orientation. Other devices use the landscape layout only when the
     * width exceeds the height by at least 100 dp, so a near-square window stays portrait.
     * Example: 850.9 x 392.7 dp differ by 458.2, giving true, while 500 x 450 differ by 50, giving
     * false.
     */
    public static boolean isUseLandscapeLayout(Context context) {
        if (isPadDevice()) {
            return isCurrentLandscape(context);
        }
        float[] screenSize = getScreenSize(context);
        return screenSize.length == 2 && screenSize[0] - screenSize[1] >= 100.0d;
    }

    public static boolean isHasWidget(Context context, String className) {
        for (AppWidgetProviderInfo appWidgetProviderInfo : AppWidgetManager.getInstance(context.getApplicationContext()).getInstalledProviders()) {
            // Matching is by substring, not equality. A provider counts when its package contains
            // this app's package name and its class name contains className. A short className can
            // therefore match several providers, and an empty one matches any provider of this
            // package.
            if (appWidgetProviderInfo.provider.getPackageName().contains(context.getPackageName()) && appWidgetProviderInfo.provider.getClassName().contains(className)) {
                return true;
            }
        }
        return false;
    }

    public static void startEmptyDataAnimation(ImageView imageView, int resId, boolean oneShot) {
        if (imageView != null) {
            // Resetting to 0 first means the view is no longer showing resId when resId is set
            // again.
            imageView.setImageResource(0);
            imageView.setImageResource(resId);
            AnimationDrawable animationDrawable = null;
            if (imageView.getDrawable() != null && (imageView.getDrawable() instanceof AnimationDrawable)) {
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
            }
            // A drawable that isn't an AnimationDrawable is still shown, but nothing is started.
            if (animationDrawable != null) {
                // oneShot true plays the frames once; false loops them until
                // releaseEmptyDataAnimation stops them.
                animationDrawable.setOneShot(oneShot);
                animationDrawable.start();
            }
        }
    }

    /**
     * Stops the animation but keeps the drawable shown. It does nothing for a null view or for a
     * drawable that isn't animated.
     */
    public static void releaseEmptyDataAnimation(ImageView imageView) {
        if (imageView != null) {
            AnimationDrawable animationDrawable = null;
            if (imageView.getDrawable() != null && (imageView.getDrawable() instanceof AnimationDrawable)) {
                animationDrawable = (AnimationDrawable) imageView.getDrawable();
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    public static void refreshWidgetData(Context context) {
        try {
            // Looks up a public static refreshData(Context) on a class loaded by name. The null
            // receiver passed to invoke works only because the method is static. If the class or
            // method isn't present, the error is printed and logged and nothing else happens.
            Method method = Class.forName("com.syteza.safecenter.BaseWidget").getMethod("refreshData", Context.class);
            LogUtil.d(TAG, "refreshWidgetData");
            method.invoke(null, context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.v(TAG, "refreshWidgetData error");
        }
    }

    public static String getTopActivity(Activity activity) {
        // Asks for at most one task, the most recent one, and returns its top activity's class
        // name, or null when the list itself is null.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (runningTasks != null) {
            LogUtil.d(TAG, "getTopActivity result:" + runningTasks.get(0).topActivity.getClassName());
            return runningTasks.get(0).topActivity.getClassName();
        }
        return null;
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        // A null process list counts as being in the background.
        if (runningAppProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            // Only a process named exactly after the package counts, so ":suffix" processes are
            // ignored.
            if (runningAppProcessInfo.processName.equals(packageName) && runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes and removes every task of this app that still holds an activity, which can include
     * the caller's own task. Tasks with no activities are left. An exception ends the loop early
     * and is printed.
     */
    public static void cleanMainTask(Context context) {
        try {
            for (ActivityManager.AppTask appTask : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks()) {
                if (appTask.getTaskInfo().numActivities > 0) {
                    appTask.finishAndRemoveTask();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getLauncherLayoutConfig(Context context) {
        // Returns the raw setting string, or null when the setting has never been written.
        return Settings.System.getString(context.getContentResolver(), "extra_new_layout_config");
    }

    public static void setDialogType(Dialog dialog) {
        // Set it before the dialog is shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
    }

    /**
     * Registers the receiver for the close-system-dialogs broadcast. The caller must later
     * unregister it with the same context.
     */
    public static void registerDialogDismissReceiver(DialogDismissReceiver dialogDismissReceiver, Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(dialogDismissReceiver, intentFilter);
    }

    /**
     * Checks each action in turn with the same Intent and returns true at the first action that
     * has any manifest-declared receiver. Receivers registered at runtime are not found this way,
     * and passing no actions gives false.
     */
    public static boolean isRegisteredReceiver(Context context, String... actions) {
        Intent intent = new Intent();
        for (String action : actions) {
            intent.setAction(action);
            List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (receivers != null && receivers.size() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Example: calls at 5000 and 5600 ms. The second returns true and keeps the stored time at
     * 5000, so a call at 6100 is accepted, being 1100 ms after the last accepted click. Because of
     * abs, a clock that moved back by less than a second also counts as a double click.
     */
    public static boolean isFastDoubleClick() {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - mLastClickTime) < 1000) {
            return true;
        }
        mLastClickTime = currentTimeMillis;
        return false;
    }

    /**
     * Returns 0, which is DEFAULT_THEME, for every context.
     */
    public static int getCurrentTheme(Context context) {
        return 0;
    }
}
