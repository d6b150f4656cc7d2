/*
 * Bridges the app to feature modules that may or may not be present, and to a few system settings,
 * services and providers. Most methods load a module class by name, look up a static method with
 * an exact parameter list, invoke it and return the result. When anything fails they fall back to
 * a default, which is 0, false, -1, null, zeroed arrays or true depending on the method. The jump
 * methods first check through PackageManager that a target activity or action resolves, and show a
 * toast and stop if it does not; otherwise they hand off to the matching start method, which
 * builds an explicit or action intent. Shared static state is small: the dbg switch that gates
 * most error logging, a lazily fetched security service proxy, and the last looked-up blackblock
 * status method.
 */
package com.lenovo.safecenter.utils;

import android.app.Activity;
import android.app.IZuiSecurityService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.lenovo.safecenter.lib.HealthCheck.model.HealthItemResult;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.mode.ResultEntity;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectUtils {
    /**
     * Gates error logging in most reflective helpers; it starts true and no method shown changes
     * it, so those failures are logged. Some helpers, such as ReflectFreezeInit's first phase and
     * the settings readers, log errors without checking it.
     */
    private static boolean dbg = true;
    /**
     * Log tag for nearly every message here; ReflectSetDiskCleanClick logs under its own tag and
     * ReflectSetIsStartDeepClean writes one line under a separate tag.
     */
    private static String TAG = "ReflectUtils";

    /**
     * Name passed to ServiceManager.getService by getService to find the security service binder.
     */
    private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";
    /**
     * Proxy cached by getService after the first non-null binder lookup; it stays null while the
     * service is not registered, so every later getService call retries the lookup.
     */
    private static IZuiSecurityService mService = null;

    /**
     * Returns true when at least one activity handles a bare intent with this action and declares
     * CATEGORY_DEFAULT, because MATCH_DEFAULT_ONLY filters out the rest; this matches
     * startActivityWithAction, which adds that category. A failing query is logged and counts as
     * absent. Absence also shows a short toast on the given context, so the caller must be on a
     * thread that can show toasts.
     */
    public static boolean isActionExist(Context context, String action) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        Intent resolveIntent = new Intent(action);
        try {
            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // An empty list, for example when no installed app declares the action, leaves flag
            // false and leads to the toast below.
            flag = apps.size() > 0;
        } catch (Exception e) {
            LogUtil.d(TAG, e.getMessage(), e);
        }
        if (!flag) {
            Toast.makeText(context, "系统模块，尚未集成", Toast.LENGTH_SHORT).show();
            LogUtil.d(TAG, " action = " + action + " isn't exist");
        }
        return flag;
    }

    /**
     * Resolves the explicit package/class pair with no flags; a null ResolveInfo counts as missing
     * and is both logged and toasted. Most jump methods rely on this check so that a missing
     * component gives a toast instead of ActivityNotFoundException.
     */
    public static boolean isActivityExist(Context context, String packageName, String className) {
        boolean flag = true;
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            flag = false;
            LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " isn't exist");
            Toast.makeText(context, "系统模块，尚未集成", Toast.LENGTH_SHORT).show();
        }
        return flag;
    }

    /**
     * Same resolution as isActivityExist but it only logs, for callers that decide for themselves
     * how to report a missing screen.
     */
    public static boolean isActivityExistWithoutToast(Context context, String packageName, String className) {
        boolean flag = true;
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            flag = false;
            LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " isn't exist");
        }
        return flag;
    }

    /**
     * Treats the anti-theft feature as installed only when the explicit service intent resolves to
     * exactly one service; zero or several matches show the toast. When present, it opens the
     * settings screen by action with a deep-link URI and an int extra of 0, not by class name. Any
     * exception, including a failed launch, is only logged as a warning, so callers get no signal.
     */
    public static void jumpFindPhoneActivity(Context context) {
        try {
            Intent intent = new Intent();
            intent.setClassName("com.syteza.antitheft",
                    "com.syteza.antitheft.services.AntiTheftService");
            List<ResolveInfo> info = context.getPackageManager().
                    queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
            LogUtil.d(TAG, "info size:" + info.size());
            boolean isExist = info.size() != 1 ? false : true;
            if (isExist) {
                final String action = "antitheftsettings://antitheft.syteza.com?action=3";
                Uri uri = Uri.parse(action);
                Intent newIntent = new Intent("com.syteza.antitheft.settings.activity");
                newIntent.putExtra("extra_show_back_button", 0);
                newIntent.setData(uri);
                context.startActivity(newIntent);
            } else {
                Toast.makeText(context, "系统模块，尚未集成", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }
    }

    /**
     * Starts the activity only after isActivityExist succeeds, then goes through startActivity
     * with its special handling for the settings package.
     */
    public static void jumpActivity(Context context, String packageName, String className) {
        if (isActivityExist(context, packageName, className)) {
            startActivity(context, packageName, className);
        }
    }

    /**
     * Nothing is returned to the caller despite the name. The action is checked with isActionExist
     * and launched with plain startActivity, carrying one int extra and NEW_TASK|CLEAR_TOP.
     */
    public static void jumpActivityWithActionForResultWithExtra(Context context, String action, String key, int value) {
        if (isActionExist(context, action)) {
            startActivityWithActionForResultWithExtra(context, action, key, value);
        }
    }

    /**
     * Needs an Activity because the launch uses startActivityForResult with request code 0; the
     * result arrives in that activity's onActivityResult.
     */
    public static void jumpActivityForResult(Activity act, String packageName, String className) {
        if (isActivityExist(act, packageName, className)) {
            startActivityForResult(act, packageName, className);
        }
    }

    /**
     * Checked like jumpActivity, but the launch is a plain startActivity with NEW_TASK|CLEAR_TOP
     * and one int extra, so no result comes back even though the name suggests one.
     */
    public static void jumpActivityForResultWithExtra(Context context, String packageName,
                                                      String className, String key, int value) {
        if (isActivityExist(context, packageName, className)) {
            startActivityForResultWithExtra(context, packageName, className, key, value);
        }
    }

    /**
     * Existence-checked launch that clears activities above an existing instance of the target in
     * its task (NEW_TASK|CLEAR_TOP) instead of stacking a new copy.
     */
    public static void jumpActivityCleanTop(Context context, String packageName, String className) {
        if (isActivityExist(context, packageName, className)) {
            startActivityCleanTop(context, packageName, className);
        }
    }

    /**
     * Both isActionExist and startActivityWithAction match on the default category, so a positive
     * check means the action launch can resolve.
     */
    public static void jumpActivityWithAction(Context context, String action) {
        if (isActionExist(context, action)) {
            startActivityWithAction(context, action);
        }
    }

    /**
     * Existence-checked launch with one int extra and the caller's class name as extra_source; see
     * startActivityWithExtra for the package that gets no NEW_TASK flag.
     */
    public static void jumpActivityWithExtra(Context context, String packageName,
                                             String className, String key, int value) {
        if (isActivityExist(context, packageName, className)) {
            startActivityWithExtra(context, packageName, className, key, value);
        }
    }

    /**
     * Existence-checked launch carrying two int extras; if key1 equals key2, value2 overwrites
     * value1 in the intent.
     */
    public static void jumpActivityWithTwoExtra(Context context, String packageName,
                                                String className, String key1, int value1
            , String key2, int value2) {
        if (isActivityExist(context, packageName, className)) {
            startActivityWithTwoExtra(context, packageName, className, key1, value1, key2, value2);
        }
    }

    /**
     * Existence-checked launch whose flags are exactly the given value; passing 0 removes
     * NEW_TASK, which a non-Activity context needs to start an activity.
     */
    public static void jumpActivityWithFlag(Context context, String packageName,
                                            String className, int flag) {
        if (isActivityExist(context, packageName, className)) {
            startActivityWithFlag(context, packageName, className, flag);
        }
    }

    /**
     * Opens the gallery's album view through an explicit component with a VIEW action, a content
     * URI limited to one bucket, and the boolean extra isSecurityLauncher. There is no existence
     * check, no catch and no NEW_TASK flag, so a missing gallery throws ActivityNotFoundException
     * to the caller, and the context is expected to be an Activity.
     */
    public static void jumpGalleryActivity(Context context) {
        Intent intent = new Intent();

        final String action = "android.intent.action.VIEW";
        Uri uri = Uri.parse("content://media/external/file?mediaTypes=0&bucketId=1028075469");
        intent.setDataAndType(uri, "vnd.android.cursor.dir");
        intent.setAction(action);
        intent.putExtra("isSecurityLauncher", true);
        final String packageName = "com.syteza.gallery";
        final String className = "com.syteza.gallery.app.GalleryActivity";
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        context.startActivity(intent);
    }

    /**
     * Calls the static AccelerateInterface.init(Context, boolean) when that class is on the
     * classpath. ClassNotFoundException, NoSuchMethodException and anything thrown inside init are
     * caught and logged, so a build without the module keeps running. The flag is forwarded
     * unchanged, and null is the receiver because the method is static.
     */
    public static void ReflectAccelerateInit(Context context, boolean flag) {
        try {
            final String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAccelerateInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Same pattern as ReflectAccelerateInit for the one-argument initSmartAccelerate(Context); the
     * log line is written before the call, so it appears even when the call throws.
     */
    public static void ReflectInitSmartAccelerate(Context context) {
        try {
            final String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            final String methodName = "initSmartAccelerate";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAccelerateInitReceiver");
            method.invoke(null, context);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Unlike the other init helpers, this one builds an instance through the public
     * RootRisk(Context) constructor and drops it, so whatever setup happens must run inside that
     * constructor. The success log runs only if construction returned normally.
     */
    public static void ReflectInitRootRisk(Context context) {
        try {
            final String className = "com.lenovo.rootrisk.notify.RootRisk";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Constructor constructor = clazz.getConstructor(parameterTypes);
            constructor.newInstance(context);
            LogUtil.d(TAG, "ReflectInitRootRisk");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Hands one health check result to the static HealthCheckInterface.addData. getMethod matches
     * the exact types (Context, HealthItemResult), so the module must declare that signature; a
     * mismatch is logged and the item is dropped.
     */
    public static void ReflectAddData(Context context, HealthItemResult item) {
        String className = "com.lenovo.safecenter.healthcheck.external.HealthCheckInterface";
        Class clazz;
        try {
            clazz = Class.forName(className);
            String method = "addData";
            Class[] parameterTypes = new Class[]{Context.class, HealthItemResult.class};
            Method calledMethod = clazz.getMethod(method, parameterTypes);
            calledMethod.invoke(null, context, item);
            LogUtil.d(TAG, "addData ");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * AdBlockInterface.init counterpart of ReflectAccelerateInit; the flag is forwarded unchanged
     * and failures are logged when dbg is set.
     */
    public static void ReflectAdvertiseInit(Context context, boolean flag) {
        try {
            final String className = "com.lenovo.safecenter.adblock.external.AdBlockInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAdvertiseInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Runs in two guarded phases on the same class. First, isFMDEVDebug(context, flag) must return
     * true, or init is skipped. A missing class or method, a throwing check or a null result,
     * which fails the boolean unboxing, makes the first phase log without checking dbg and return.
     * Only a true result reaches the second phase.
     */
    public static void ReflectFreezeInit(Context context, boolean flag) {
        boolean rst;
        try {
            final String className = "com.lenovo.freeze.external_interface.FreezeInterface";
            final String methodName = "isFMDEVDebug";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            // The unboxing cast requires the check to return a boolean; any other return type
            // throws here and ends the method in the catch below.
            rst = (boolean) method.invoke(null, context, flag);
            if (!rst) {
                LogUtil.d(TAG, "isFMDEVDebug is false, do not start FreezeInterface.init(), return");
                return;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return;
        }

        // The class and method are looked up again, independently of the first phase; failures
        // here are gated by dbg like the other init helpers.
        try {
            final String className = "com.lenovo.freeze.external_interface.FreezeInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectFreezeInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Same reflective init pattern for AntiTheftManager.init(Context, boolean), forwarding the
     * flag unchanged.
     */
    public static void ReflectAntiTheftInit(Context context, boolean flag) {
        try {
            final String className = "com.lenovo.safecenter.antitheft.external.AntiTheftManager";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAntiTheftInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Logs success only after init returns without throwing, unlike helpers that log before
     * invoking, so the message confirms the call completed.
     */
    public static void ReflectPolicyInit(Context context, boolean flag) {
        try {
            final String className = "com.lenovo.policycenter.externel.PolicyInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, context, flag);
            LogUtil.d(TAG, "ReflectPolicyInit Success");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * PowerCenterInterface.init counterpart; as in ReflectPolicyInit, the success message is
     * logged only after the call returns.
     */
    public static void ReflectPowerInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.powercenter.PowerCenterInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, context, flag);
            LogUtil.d(TAG, "ReflectPowerCenterInit Success");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    public static void ReflectAntiSpamInit(Context context, boolean flag) {
    }

    public static void ReflectDataSdkInit(Context context, boolean flag) {
    }

    /**
     * Returns the SIM count from TrafficInterface.getSimcardNum, or 0 when the class or method is
     * missing or the call throws. Only the five listed reflective exception types are caught, and
     * they are printed to standard error rather than sent through LogUtil; any other exception
     * type reaches the caller.
     */
    public static int getSimcardNum(Context context) {
        String className = "com.lenovo.safecenter.net.external.TrafficInterface";
        String methodName = "getSimcardNum";
        Class<?> clazz;
        int simcardNum = 0;
        try {
            clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            simcardNum = (int) method.invoke(null, context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return simcardNum;
    }

    /**
     * Returns isAdFirsStart(context) from AdBlockInterface as found by exact name, or false when
     * the lookup or the call fails.
     */
    public static boolean ReflectIsAdFirstStart(Context context) {
        boolean rst = false;
        try {
            final String className = "com.lenovo.safecenter.adblock.external.AdBlockInterface";
            final String methodName = "isAdFirsStart";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (boolean) method.invoke(null, context);
            LogUtil.d(TAG, "ReflectIsAdFirstStart = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * Virus count from AntiVirusInterface.getVirusCount, with 0 on failure, so callers cannot tell
     * "no viruses" from "module absent".
     */
    public static int ReflectAntiVirusCnt(Context context) {
        int rst = 0;
        try {
            final String className = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";
            final String methodName = "getVirusCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (int) method.invoke(null, context);
            LogUtil.d(TAG, "ReflectAntiVirusCnt = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * AntiVirusInterface.init counterpart of ReflectAccelerateInit, forwarding context and flag.
     */
    public static void ReflectAntivirusInit(Context context, boolean flag) {
        try {
            final String className = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAntivirusInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * False on any failure, which reads the same as the module reporting no SIM card.
     */
    public static boolean ReflectCheckSimcardExist(Context context) {
        boolean rst = false;
        try {
            final String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "checkSimcardExist";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (boolean) method.invoke(null, context);
            LogUtil.d(TAG, "ReflectCheckSimcardExist = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * Starts at -1 so that a failed lookup stays distinguishable from a real slot index such as 0.
     */
    public static int ReflectGetDefaultSlot(Context context) {
        int rst = -1;
        try {
            final String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "getDefaultSimcardSlot";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (int) method.invoke(null, context);
            LogUtil.d(TAG, "ReflectGetDefaultSlot = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * Goes through getInfoByReflection, so the result is null when the class or method is missing
     * or a reflective exception occurs. The list's element type is not checked at runtime.
     */
    public static List<String> ReflectGetHarassInfo(Context context) {
        final String className = "com.lenovo.safecenter.antispam.external.AntispamInterface";
        final String methodName = "getHarassInfo";
        return getInfoByReflection(className, methodName, Context.class, context);
    }

    /**
     * Passes the slot through unchanged; 0 on failure looks the same as no traffic used.
     */
    public static int ReflectGetTrafficUsedProgress(Context context, int slot) {
        int rst = 0;
        try {
            final String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "getTrafficUsedProgress";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, int.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (int) method.invoke(null, context, slot);
            LogUtil.d(TAG, "ReflectGetTrafficUsedProgress = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * Calls TrafficInterface.getHasSimCard with the fixed slot argument -1 rather than a
     * caller-chosen slot; false on any failure.
     */
    public static boolean getHasSimCard(Context context) {
        boolean bHas = false;
        try {
            final String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "getHasSimCard";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, int.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            bHas = (boolean) method.invoke(null, context, -1);
            LogUtil.d(TAG, "getHasSimCard = " + bHas);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return bHas;
    }

    /**
     * Calls a no-argument static method, so getMethod and invoke get no parameter types or
     * arguments.
     */
    public static void ReflectHealthExit() {
        try {
            final String className = "com.lenovo.safecenter.healthcheck.external.HealthCheckInterface";
            final String methodName = "healthCheckExit";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            method.invoke(null);
            LogUtil.d(TAG, "ReflectHealthExit");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Unread intercept record count from PrivateGuardNotification, or 0 when the module is absent
     * or the call fails.
     */
    public static int ReflectInterceptRecordsCount(Context context) {
        int rst = 0;
        try {
            final String className = "com.lenovo.safecenter.permission.external.PrivateGuardNotification";
            final String methodName = "getInterceptUnreadRecordCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (int) method.invoke(null, context);
            LogUtil.d(TAG, "ReflectInterceptRecordsCount = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    public static int getVerifyCodeSMS(Context context) {
        return 0;
    }

    /**
     * Reflective init of PersonalProtectionInit.init(Context, boolean), using the same
     * catch-and-log pattern as the other init helpers.
     */
    public static void ReflectPersonalProtectionInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.personalprotection.external.PersonalProtectionInit";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectPersonalProtectionInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Asks whether a monthly mobile data quota is set for the given slot; false on failure, the
     * same as "not set".
     */
    public static boolean ReflectIsMonthlyMobileTrafficQuotaSet(Context context, int slot) {
        boolean rst = false;
        try {
            final String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "isMonthlyMobileTrafficQuotaSet";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, int.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            rst = (boolean) method.invoke(null, context, slot);
            LogUtil.d(TAG, "getIsMonthlyMobileTrafficQuotaSet = " + rst);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return rst;
    }

    /**
     * Reflective init of PrivacyGuard.init(Context, boolean); a missing module is logged and
     * ignored.
     */
    public static void ReflectPrivacyGuardInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.permission.external.PrivacyGuard";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectPrivacyGuardInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reflective init of SafePayment.init(Context, boolean); a missing module is logged and
     * ignored.
     */
    public static void ReflectSafePaymentInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.safepayment.external.SafePayment";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectSafePaymentInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * obj is declared as Object, but the lookup uses Handler.class, so the target takes a Handler.
     * Passing anything other than a Handler or null makes invoke throw IllegalArgumentException,
     * which is caught and logged, and no scan starts.
     */
    public static void ReflectScan(Context context, Object obj, boolean flag, int scanId) {
        String className = "com.lenovo.safecenter.healthcheck.external.HealthCheckInterface";
        Class clazz;
        try {
            clazz = Class.forName(className);
            String method = "scan";
            Class[] parameterTypes = new Class[]{Context.class, Handler.class, boolean.class, int.class};
            Method calledMethod = clazz.getMethod(method, parameterTypes);
            calledMethod.invoke(null, context, obj, flag, scanId);
            LogUtil.d(TAG, "ReflectScan ");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Calls MainConst.reflectTest() from this app's own package and logs the resolved class and
     * method, which exercises lookup by name. Returns 0 on failure, or null if the method itself
     * returns null.
     */
    public static Integer ReflectTest() {
        Integer test = 0;
        try {
            String className = "com.lenovo.safecenter.utils.MainConst";
            final String methodName = "reflectTest";
            Class<?> clazz = Class.forName(className);
            LogUtil.d(TAG, clazz.toString());
            Method method = clazz.getMethod(methodName);
            LogUtil.d(TAG, method.toString());
            test = (Integer) method.invoke(null);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return test;
    }

    /**
     * Reflective init of TrafficInterface.init(Context, boolean); the log precedes the call.
     */
    public static void ReflectTrafficInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.net.external.TrafficInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectTrafficInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reflective init of DiskCleanInterface.init(Context, boolean); the log precedes the call.
     */
    public static void ReflectDiskCleanInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectDiskCleanInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reflective init of AppLockExternalInterface.init(Context, boolean); unlike its siblings, it
     * writes no log line on success.
     */
    public static void ReflectAppLockInit(Context context, boolean flag) {
        try {
            String className = "com.syteza.safecenter.applock.external.AppLockExternalInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * The target takes no arguments, so the context is not passed on; the call only sets state
     * inside the disk clean UI module.
     */
    public static void ReflectDiskCleanSetFromMainUI(Context context) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface";
            final String methodName = "setFromMainUI";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            LogUtil.d(TAG, "ReflectDiskCleanSetFromMainUI");
            method.invoke(null);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * No-argument static call like ReflectDiskCleanSetFromMainUI, targeting setClickDeepClean.
     */
    public static void ReflectDiskCleanSetClickDeepClean(Context context) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface";
            final String methodName = "setClickDeepClean";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            LogUtil.d(TAG, "ReflectDiskCleanSetClickDeepClean");
            method.invoke(null);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Reads SafeCenterApplication.isClickDskMgr(); failures are logged without checking dbg and
     * give false.
     */
    public static boolean ReflectIsDiskCleanClick(boolean click) {
        boolean flag = false;
        try {
            String className = "com.lenovo.safecenter.SafeCenterApplication";
            final String methodName = "isClickDskMgr";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            LogUtil.d(TAG, "ReflectDiskCleanClick");
            flag = (boolean) method.invoke(null);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return flag;
    }

    /**
     * Writes the value through SafeCenterApplication.setClickDskMgr(boolean), the setter paired
     * with the getter read by ReflectIsDiskCleanClick.
     */
    public static void ReflectSetDiskCleanClick(boolean click) {
        try {
            String className = "com.lenovo.safecenter.SafeCenterApplication";
            final String methodName = "setClickDskMgr";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d("ReflectClass", "in ReflectSetDiskCleanClick ReflectSetDiskCleanClick = " + click);
            method.invoke(null, click);
        } catch (Exception e) {
            LogUtil.e("ReflectClass", e.getMessage(), e);
        }
    }

    /**
     * Forwards the flag to DiskCleanInterface.setIsStartDeepClean. Afterwards, whether or not that
     * call succeeded, it reads the is_start_deepclean preference (default false) and writes it to
     * the error log.
     */
    public static void ReflectSetIsStartDeepClean(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            final String methodName = "setIsStartDeepClean";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, context, flag);
            LogUtil.d(TAG, "setIsStartDeepClean ");
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        boolean result = SafeCenterSharedPrefs.getBooleanValue(context, "is_start_deepclean", false);
        Log.e("devuser", "after result=" + result);
    }

    /**
     * Reflective init of AppManageInterface.init(Context, boolean), with the usual catch-and-log
     * fallback.
     */
    public static void ReflectAppManageInit(Context context, boolean flag) {
        try {
            String className = "com.lenovo.safecenter.amg.external.AppManageInterface";
            final String methodName = "init";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectAppManageInit");
            method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Memory usage percentage from the static SystemMemory.getUsedPercentage(); 0 on failure, the
     * same as an empty reading.
     */
    public static int ReflectUsedPercentage() {
        int percentage = 0;
        try {
            String className = "com.lenovo.performance.util.SystemMemory";
            final String methodName = "getUsedPercentage";
            Class<?> clazz = Class.forName(className);
            Method method = clazz.getMethod(methodName);
            percentage = (int) method.invoke(null);
            LogUtil.d(TAG, "ReflectUsedPercentage = " + percentage);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return percentage;
    }

    /**
     * Calls the public static SmsMessage.createFromPdu(byte[], String) by reflection; the String
     * is the PDU format, such as "3gpp" or "3gpp2". Returns null whenever the lookup or the call
     * throws.
     */
    public static SmsMessage SmsCreateFromPdu(byte[] data, String str) {
        SmsMessage message = null;
        try {
            String className = "android.telephony.SmsMessage";
            final String methodName = "createFromPdu";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {byte[].class, String.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "SmsCreateFromPdu");
            message = (SmsMessage) method.invoke(null, data, str);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return message;
    }

    /**
     * Builds an explicit intent and tags it with the caller's runtime class name as extra_source.
     * The launch does not check existence; the jump methods do that first.
     */
    public static void startActivity(Context context, String packageName, String className) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.putExtra("extra_source", context.getClass().getName());
        // The settings package gets no FLAG_ACTIVITY_NEW_TASK, only the second-layer page extra,
        // so launching it requires an Activity context; every other package gets NEW_TASK and can
        // be started from any context.
        if (!"com.android.settings".equals(packageName)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent.putExtra(":settings:is_second_layer_page", true);
        }
        // Only the app lock screen receives is_from_user=true, matched by exact class name against
        // MainConst.APP_LOCK_ACTIVITY.
        if (className.equals(MainConst.APP_LOCK_ACTIVITY)) {
            intent.putExtra("is_from_user", true);
        }
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Starts by action with one int extra and NEW_TASK|CLEAR_TOP; no category is added, unlike
     * startActivityWithAction.
     */
    public static void startActivityWithActionForResultWithExtra(Context context, String action, String key, int value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(key, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        LogUtil.d(TAG, " action = " + action + " start!");
    }

    /**
     * Uses CLEAR_TOP without NEW_TASK so the target stays in the caller's task, and request code 0
     * identifies the result in the caller's onActivityResult.
     */
    public static void startActivityForResult(Activity act, String packageName, String className) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        act.startActivityForResult(intent, 0);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Plain startActivity with one int extra and NEW_TASK|CLEAR_TOP; despite the name, nothing is
     * returned to the caller.
     */
    public static void startActivityForResultWithExtra(Context context, String packageName,
                                                       String className, String key, int value) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.putExtra(key, value);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Explicit launch with NEW_TASK|CLEAR_TOP and no extras, so an existing instance is brought
     * forward with the activities above it removed.
     */
    public static void startActivityCleanTop(Context context, String packageName, String className) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Adds CATEGORY_DEFAULT, which implicit activity launches need to match, and NEW_TASK so
     * non-Activity contexts can call this.
     */
    public static void startActivityWithAction(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LogUtil.d(TAG, " action = " + action + " start!");
    }

    /**
     * Carries one int extra plus extra_source. The anti-theft package is started without NEW_TASK,
     * so it stays in the caller's task and needs an Activity context; every other package gets
     * NEW_TASK.
     */
    public static void startActivityWithExtra(Context context, String packageName, String className,
                                              String key, int value) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.putExtra(key, value);
        intent.putExtra("extra_source", context.getClass().getName());
        if (!"com.syteza.antitheft".equals(packageName)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Carries two int extras and extra_source, and always sets NEW_TASK.
     */
    public static void startActivityWithTwoExtra(Context context, String packageName,
                                                 String className, String key1, int value1, String key2, int value2) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        intent.putExtra("extra_source", context.getClass().getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * setFlags replaces any flags on the intent, so the caller's value is the complete flag set
     * for this launch.
     */
    public static void startActivityWithFlag(Context context, String packageName,
                                             String className, int flag) {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName(packageName, className);
        intent.setComponent(cmp);
        intent.setFlags(flag);
        context.startActivity(intent);
        LogUtil.d(TAG, " packageName = " + packageName + " className = " + className + " start!");
    }

    /**
     * Generic helper for a static one-argument method. getDeclaredMethod finds only methods
     * declared on that class itself, not inherited ones, and since accessibility is not changed, a
     * non-public method fails with IllegalAccessException. All five caught exception types turn
     * into null. The cast to T is unchecked, so a wrong result type surfaces as ClassCastException
     * where the caller uses it.
     */
    private static <T> T getInfoByReflection(String className, String methodName, Class<?> param, Object paramInfo) {
        try {
            Class clazz = Class.forName(className);
            Object result = null;
            LogUtil.d(TAG, "class = " + className + " methodName = " + methodName);
            Method method = clazz.getDeclaredMethod(methodName, param);
            result = method.invoke(null, paramInfo);
            LogUtil.d(TAG, "result = " + result);
            return (T) result;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }
    }

    /**
     * Always passes true, so this helper can only turn smart memory clean on; failures are logged
     * and ignored.
     */
    public static void setSmartMemoryCleanEnabled(Context context) {
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "setIsSmartMemoryCleanEnabled";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "setIsSmartMemoryCleanEnabled");
            method.invoke(null, context, true);
        } catch (Exception e) {
            LogUtil.d(TAG, "call setIsSmartMemoryCleanEnabled failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Returns the module's answer, but returns true when the lookup or the call fails, so a
     * missing module reads as enabled.
     */
    public static boolean isSmartMemoryCleanEnabled(Context context) {
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "isSmartMemoryCleanEnabled";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "isSmartMemoryCleanEnabled = " + (boolean) method.invoke(null, context));
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call isSmartMemoryCleanEnabled failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * Calls DiskCleanInterface.isStartAutoClean(context, true); despite the is- prefix, the method
     * takes a value, and this helper can only switch auto clean on.
     */
    public static void openStartAutoClean(Context context) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            String methodName = "isStartAutoClean";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            method.invoke(null, context, true);
        } catch (Exception e) {
            LogUtil.d(TAG, "call isStartAutoClean failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Like isSmartMemoryCleanEnabled, it falls back to true on any failure, so an absent module
     * reads as auto clean enabled.
     */
    public static boolean getIsStartAutoClean(Context context) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            String methodName = "getIsStartAutoClean";
            Class<?> clazz = Class.forName(className);
            Class parameterTypes[] = {Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "IsStartAutoClean = " + (boolean) method.invoke(null, context));
            return (boolean) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getIsStartAutoClean failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return true;
    }

    /**
     * Synchronized lazy lookup of the security service binder, so concurrent callers do not race
     * to fill mService. The proxy is cached once ServiceManager returns a binder; while it returns
     * null, each call retries. Exceptions are logged, and the cached value, possibly still null,
     * is returned.
     */
    private static synchronized IZuiSecurityService getService() {
        try {
            LogUtil.d(TAG, "getService");
            if (mService == null) {
                IBinder b = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
                if (b != null) {
                    mService = IZuiSecurityService.Stub.asInterface(b);
                    LogUtil.d(TAG, "getService " + mService);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getService Exception " + e);
        }
        return mService;
    }

    /**
     * Holds the most recent reflective lookup of getStaticBlackblockFeatureStatus; it is
     * overwritten on every call to that method, so it does not act as a lasting cache.
     */
    private static Method mGetStaticBlackblockFeatureStatus = null;

    /**
     * Looks up the declared interface method on each call, makes it accessible, makes sure the
     * service proxy is fetched, and invokes the method on mService. A status of 1 maps to true and
     * any other value to false, e.g. 0 or 2 gives false.
     */
    public static boolean getStaticBlackblockFeatureStatus(Context context) {
        try {
            String className = "android.app.IZuiSecurityService";
            String methodName = "getStaticBlackblockFeatureStatus";
            Class<?> clazz = Class.forName(className);
            mGetStaticBlackblockFeatureStatus = clazz.
                    getDeclaredMethod(methodName);
            mGetStaticBlackblockFeatureStatus.setAccessible(true);

            getService();
            if (mGetStaticBlackblockFeatureStatus != null) {
                // mService is the receiver. If getService found no binder, invoking an instance
                // method on a null target throws, and the catch turns that into false.
                int status = (int) mGetStaticBlackblockFeatureStatus.invoke(mService);
                return status == 1 ? true : false;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "call getStaticBlackblockFeatureStatus failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    /**
     * The (Long) cast requires the target to return a long. A null result or another boxed type
     * throws inside the try, so the method returns 0, the same as nothing cleaned.
     */
    public static long getCleanSpaceSize(Context context, boolean flag) {
        long spaceSize = 0;
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            String methodName = "autoCleanSize";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "autoCleanSize");
            spaceSize =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return spaceSize;
    }

    /**
     * Auto clean count from DiskCleanInterface.autoCleanTimes, using the same Long-cast rule and 0
     * fallback as getCleanSpaceSize.
     */
    public static long getCleanCnt(Context context, boolean flag) {
        long cleanCnt = 0;
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface";
            String methodName = "autoCleanTimes";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "autoCleanTimes");
            cleanCnt =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return cleanCnt;
    }

    /**
     * Smart clean saved time from AccelerateInterface; the flag is forwarded unchanged and any
     * failure, including a non-Long result, gives 0.
     */
    public static long getHistorySmartCleanSavedTime(Context context, boolean flag) {
        long time = 0;
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "getHistorySmartCleanSavedTime";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getHistorySmartCleanSavedTime");
            time =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return time;
    }

    /**
     * Smart clean count from AccelerateInterface.getHistorySmartCleanCount, with a 0 fallback.
     */
    public static long getHistorySmartCleanCnt(Context context, boolean flag) {
        long cleanCnt = 0;
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "getHistorySmartCleanCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getHistorySmartCleanCount");
            cleanCnt =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return cleanCnt;
    }

    /**
     * Auto-run intercept count from AccelerateInterface.getAutoRunInterceptCount, with a 0
     * fallback.
     */
    public static long getAutoStartCnt(Context context, boolean flag) {
        long autoStartCnt = 0;
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "getAutoRunInterceptCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getAutoRunInterceptCount");
            autoStartCnt =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return autoStartCnt;
    }

    /**
     * Count of added apps from AntiVirusInterface.getAppAddCount; 0 on failure.
     */
    public static long getInstallCnt(Context context, boolean flag) {
        long appAddCount = 0;
        try {
            String className = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";
            String methodName = "getAppAddCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getAppAddCount");
            appAddCount =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return appAddCount;
    }

    /**
     * Count of removed apps from AntiVirusInterface.getAppDelCount; 0 on failure.
     */
    public static long getUnInstallCnt(Context context, boolean flag) {
        long appDelCount = 0;
        try {
            String className = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";
            String methodName = "getAppDelCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, boolean.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getAppDelCount");
            appDelCount =  (Long) method.invoke(null, context, flag);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return appDelCount;
    }

    /**
     * Reads the system setting wifi_security_check_enabled with a default of 1, so an unset value
     * counts as enabled. Only a stored 1 gives true; a stored 0 or 2 gives false.
     */
    public static boolean isEnabelWlanSafeCheck(Context context) {
        boolean status = false;
        try {
            int result = Settings.System.getInt(context.getContentResolver(),
                    "wifi_security_check_enabled", 1);
            LogUtil.d(TAG, "isEnabelWlanSafeCheck = " + result);
            status =  result == 1 ? true : false;
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
        return status;
    }

    /**
     * Stores 1 in the system setting read by isEnabelWlanSafeCheck. Writing system settings needs
     * the matching permission; a SecurityException is caught and, with dbg set, logged.
     */
    public static void enableWlanSafeCheck(Context context) {
        try {
            Settings.System.putInt(context.getContentResolver(),
                    "wifi_security_check_enabled", 1);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Calls PermissionManagerInterface.PermissionValueReMap(Context) if that class exists;
     * otherwise it only logs.
     */
    public static void ReflectPermissionReMapForO(Context context) {
        try {
            String className = "com.lenovo.xuipermissionmanager.PermissionManagerInterface";
            String methodName = "PermissionValueReMap";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "ReflectPermissionReMapForO");
            method.invoke(null, context);
        } catch (Exception e) {
            if (dbg) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Accelerated percentage from AccelerateInterface; failures are logged unconditionally and
     * give 0.
     */
    public static int getAcceleratedPercent(Context context) {
        int cleanPercent = 0;
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "getAcceleratedPercent";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getAcceleratedPercent");
            cleanPercent = (int) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getAcceleratedPercent failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return cleanPercent;
    }

    /**
     * Passes the given percentage through unchanged to
     * AccelerateInterface.getSavedTimeByCleanPercent and returns its int result, or 0 on failure.
     */
    public static int getSavedTimeByCleanPercent(Context context, int acceleratedPercent) {
        int savedTime = 0;
        try {
            String className = "com.lenovo.performance.external_interface.AccelerateInterface";
            String methodName = "getSavedTimeByCleanPercent";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, int.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getSavedTimeByCleanPercent");
            savedTime = (int) method.invoke(null, context, acceleratedPercent);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getSavedTimeByCleanPercent failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return savedTime;
    }

    /**
     * The default for an unset safeurl_mode_on comes from the system property
     * ro.config.safeurl.def: exactly "false" gives 0, and any other property value gives 1. For
     * example, a property of "false" with no stored setting gives 0 and therefore false, while a
     * property of "true" gives 1 and therefore true. A stored setting always wins over the
     * property.
     */
    public static boolean isEnableSafeUrlCheck(Context context) {
        boolean status = false;
        try {
            String defaultSwitch = SystemProperties.get("ro.config.safeurl.def");
            int result = Settings.Global.getInt(context.getContentResolver(),
                    "safeurl_mode_on",
                    TextUtils.equals(defaultSwitch, "false") ? 0 : 1);
            LogUtil.d(TAG, "isEnableSafeUrlCheck = " + result);
            status = result == 1 ? true : false;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return status;
    }

    /**
     * Stores 1 in the global setting read by isEnableSafeUrlCheck; writing global settings needs a
     * privileged permission, and failures are only logged.
     */
    public static void enableSafeUrlCheck(Context context) {
        try {
            Settings.Global.putInt(context.getContentResolver(),
                    "safeurl_mode_on", 1);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Expects a two-element long[] from the module. If the lookup or the call throws, the
     * assignment never happens, so the preallocated array is zeroed and returned. If the module
     * itself returns null, null is passed on.
     */
    public static long[] getUnuseAppCount(Context context, int scantype) {
        long[] info = new long[2];
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface";
            String methodName = "getUnuseAppCount";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class, int.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getUnuseAppCount");
            info = (long[]) method.invoke(null, context, scantype);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getUnuseAppCount failure!");
            LogUtil.e(TAG, e.getMessage(), e);
            info[0] = 0;
            info[1] = 0;
        }
        return info;
    }

    /**
     * Same array contract as getUnuseAppCount, for the module method getDupulicationPhotoSize.
     */
    public static long[] getRepeatPhotoSize(Context context) {
        long[] info = new long[2];
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface";
            String methodName = "getDupulicationPhotoSize";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getDupulicationPhotoSize");
            info = (long[]) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getDupulicationPhotoSize failure!");
            LogUtil.e(TAG, e.getMessage(), e);
            info[0] = 0;
            info[1] = 0;
        }
        return info;
    }

    /**
     * Same array contract as getUnuseAppCount, for the module method getUnuseApkSize.
     */
    public static long[] getInstalledApkSize(Context context) {
        long[] info = new long[2];
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.FmDiskCleanUIInterface";
            String methodName = "getUnuseApkSize";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getUnuseApkSize");
            info = (long[]) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getUnuseApkSize failure!");
            LogUtil.e(TAG, e.getMessage(), e);
            info[0] = 0;
            info[1] = 0;
        }
        return info;
    }

    /**
     * Queries the gallery provider and returns {number of rows, sum of the first column over all
     * rows}; rows of 100, 200 and 300 give {3, 600}. If the query fails before the row count is
     * read, the result is {0, 0}; a failure mid-loop returns the values reached so far. The cursor
     * is closed in finally on every path.
     */
    public static long[] getScreenShotPicsSizeCount(Context context) {
        long count = 0;
        int size = 0;
        Cursor imageCursor = null;
        try {
            imageCursor = context.getContentResolver().query(
                    Uri.parse("content://com.syteza.gallery.provider/calculate/1028075469"),
                    null, null, null, null);
            size = imageCursor.getCount();
            if (imageCursor != null) {
                while (imageCursor.moveToNext()) {
                    count += imageCursor.getLong(0);
                }
            }
            LogUtil.d(TAG, "getScreenShotSize size = " + count + ",count = " + size);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getScreenShotSize failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (imageCursor != null) {
                imageCursor.close();
            }
        }
        return new long[]{size, count};
    }

    /**
     * Whether the user has entered the safe pay space, as reported by
     * SafePayInterface.hasEnterZSpace; false on failure.
     */
    public static boolean getZSpaceHasBeenEntered(Context context) {
        boolean result = false;
        try {
            String className = "com.lenovo.safepay.external.SafePayInterface";
            String methodName = "hasEnterZSpace";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getZSpaceHasBeenEntered = " + (boolean) method.invoke(null, context));
            result = (boolean) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getZSpaceHasBeenEntered failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * Reads the system setting theft_lockscreen_status with default 0; only 1 means enabled.
     */
    public static boolean getAntiTheftSwitch(Context context) {
        boolean enabled = false;
        try {
            int antiTheftLockscreenStatus = Settings.System.getInt(context.getContentResolver(),
                    "theft_lockscreen_status", 0);
            enabled = antiTheftLockscreenStatus == 1 ? true : false;
            LogUtil.d(TAG, "getAntiTheftSwitch = " + enabled);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getAntiTheftSwitch failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return enabled;
    }

    /**
     * Queries the sync provider's is_user_login path and returns true only when the first column
     * of the first row is 1. A null cursor gives false. An empty cursor makes getInt throw, which
     * is caught and also gives false. The cursor is closed in finally, including on the early
     * return.
     */
    public static boolean getSafeBackUpSwitch(Context context) {
        boolean enabled = false;
        Cursor cursor = null;
        Uri uri = Uri.parse("content://com.lenovo.leos.cloud.sync.option/is_user_login");
        String projection[] = new String[]{"*"};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null);
            if (cursor != null) {
                // only the first row carries the login state
                cursor.moveToNext();
                int value = cursor.getInt(0);
                if (value == 1) {
                    enabled = true;
                    LogUtil.d(TAG, "SafeBackUpSwitch = " + enabled);
                    return enabled;
                }
            }
            LogUtil.d(TAG, "SafeBackUpSwitch = " + enabled);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getSafeBackUpSwitch failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return enabled;
    }

    /**
     * True when FingerprintManagerCompat reports at least one enrolled fingerprint; any exception
     * gives false.
     */
    public static boolean isFingerPrintExist(Context context) {
        boolean finger = false;
        try {
            FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
            LogUtil.d(TAG, "finger = " + manager.hasEnrolledFingerprints());
            finger = manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            LogUtil.d(TAG, "call isFingerPrintExist failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return finger;
    }

    /**
     * Reads the secure setting app_lock_enabled with default 0 and maps only 1 to true; a read
     * failure gives false.
     */
    public static boolean getFingerPrintLockSwitch(Context context) {
        try {
            int result = Settings.Secure.getInt(context.getContentResolver(),
                    "app_lock_enabled", 0);
            LogUtil.d(TAG, "getFingerPrintLockSwitch = " + (result == 1));
            return result == 1 ? true : false;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the module's list unchanged, or null on failure, so callers must handle null. The
     * element type is not checked at runtime.
     */
    public static List<ResultEntity> getVirusApp(Context context) {
        List<ResultEntity> resultEntityList = null;
        try {
            String className = "com.lenovo.safecenter.antivirus.external.AntiVirusInterface";
            String methodName = "getVirusApp";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "getVirusApp");
            resultEntityList = (List<ResultEntity>) method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "call getVirusApp failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return resultEntityList;
    }

    /**
     * Asks DiskScanInterface to restart its junk scan; failures are logged unconditionally and
     * ignored.
     */
    public static void startScanJunk(Context context) {
        try {
            String className = "com.lenovo.safecenter.cleanmanager.external.DiskScanInterface";
            String methodName = "restartScan";
            Class<?> clazz = Class.forName(className);
            Class[] parameterTypes = new Class[]{Context.class};
            Method method = clazz.getMethod(methodName, parameterTypes);
            LogUtil.d(TAG, "startScanJunk");
            method.invoke(null, context);
        } catch (Exception e) {
            LogUtil.d(TAG, "startScanJunk failure!");
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

}
