/*
 * Holds the fixed strings and numbers the app uses to reach other screens and apps, tag cards on
 * the main screen, name preference entries and send broadcasts, plus one cached alarm broadcast.
 * Fields marked final are compile-time constants that callers inline, so changing one only takes
 * effect in classes that are recompiled. The non-final static strings are shared mutable state:
 * any code can reassign them at runtime, and every later reader in the process sees the change.
 * The only behaviour is the lazy creation of the health check PendingIntent, which is kept in a
 * private static field and returned on later calls.
 */
package com.lenovo.safecenter.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Declares no constructor, so the implicit public one is what getDefault calls; since every member
 * is static, an instance adds no state of its own.
 */
public class MainConst {

    /**
     * Both flags are final, so code guarded by them is fixed at build time and cannot be switched
     * at runtime.
     */
    public static final boolean isDebug = true;
    public static final boolean isTrial = false;

    /**
     * Unlike the flags above, this one is not final, so any caller can flip it at runtime and all
     * readers see the new value.
     */
    public static boolean isTariff = true;
    /**
     * Inlined into callers as 6; editing it does not reach classes compiled against the old value
     * until they are rebuilt.
     */
    public static final int PASSWORD_LENGTH = 6;
    public static final int REFRESH_MAINUI_ROTATE_IMAGE = -100;

    public static final String INTENT_SAFEMESSAGE_URL = "safemessageurl";
    /**
     * The second package string matches the literal that PrivacySpaceUtils passes into its
     * ComponentName objects, but that class does not read this field, so reassigning it does not
     * redirect those intents.
     */
    public static String PACKAGE_NAME = "com.lenovo.safecenter";
    public static String SAFE_CENTER_PACK_NAME = "com.syteza.safecenter";

    public static final String PACKAGENAME_LENOVO_BATTERY = "com.lenovo.powercenter";
    public static final String PACKAGENAME_KID_MODE = "com.lenovo.kidmode";
    public static final String PACKAGENAME_APP_LOCK = "com.lenovo.safebox";
    public static final String PACKAGENAME_LE_APPSTORE = "com.lenovo.leos.appstore";
    public static final String PACKAGENAME_LE_CLOUD = "com.lenovo.leos.cloud.sync";
    /**
     * Holds the same text as ACTION_JUMP_CHILD_MODE; the two are separate constants, so editing
     * one leaves the other unchanged.
     */
    public static final String PACKAGENAME_LE_FORBIDDEN = "com.lenovo.safecenter.view.ForbiddenApplication";

    /**
     * Fully qualified class names like this one only start a screen when paired with the package
     * that owns the class in a ComponentName; they are not final and can be reassigned at runtime.
     */
    public static String LAUNCHER_ACTIVITY = "com.syteza.safecenter.ui.MainNavigationActivity";
    public static String ONEKEY_OPTIMIZE_ACTIVITY = "com.lenovo.safecenter.healthcheck.OptimizationActivity";
    public static String APP_LOCK_ACTIVITY = "com.android.settings.fap.activities.FapAppLockActivity";
    public static String PHONE_ACCELERATE_ACTIVITY = "com.lenovo.performancecenter.performance.MemoryAccelerationActivity";
    /**
     * This suffixed variant holds the same class name as the unsuffixed field above, while the
     * other suffixed pairs below hold different names.
     */
    public static String PHONE_ACCELERATE_ACTIVITY_ZUI15 = "com.lenovo.performancecenter.performance.MemoryAccelerationActivity";
    /**
     * Some fields here, including several named ..._ACTIVITY such as GUEST_MODE_ACTIVITY and
     * CHARGE_GUARD_ACTIVITY, hold action-style strings rather than class names, so a caller has to
     * use them as an intent action and not as a class.
     */
    public static String PHONE_ACCELERATE_ACTION = "com.lenovo.safecenter.action.START_ACCEACTIVITY";
    public static String ANTIVIRUS_ACTIVITY = "com.lenovo.safecenter.antivirus.AntiVirusMainActivity";
    public static String ANTIVIRUS_ACTIVITY_ZUI15 = "com.lenovo.safecenter.antivirus.VirusMainActivity";
    public static String ANTIVIRUS_INFO_ACTIVITY = "com.lenovo.safecenter.antivirus.views.VirusInfo";
    public static String ANTIVIRUS_INFO_ACTIVITY_ZUI15 = "com.lenovo.safecenter.antivirus.views.VirusDetailActivity";
    public static String GUEST_MODE_ACTIVITY = "com.lenovo.safecenter.action.START_GUESTMODE_ACTIVITY";
    public static String CHARGE_GUARD_ACTIVITY = "com.lenovo.safecenter.action.START_CHARGE_GUARD_MAIN";
    public static String OPTITEM_DEEP_CLEAN_ACTIVITY = "com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanOneTabActivity";
    public static String APP_MANAGER_ACTIVITY = "com.lenovo.safecenter.amg.ui.AppsManagerMainActivity";
    public static String CLEAN_SPACE_ACTIVITY = "com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainActivity";
    public static String CLEAN_SPACE_ACTIVITY_ZUI15 = "com.lenovo.fmsafe.cleanmanager.activity.SpaceCleanActivity";
    public static String CLEAN_ACCELERATE_ACTIVITY = "com.lenovo.fmsafe.cleanmanager.activity.FmCleanActivity";
    public static String DEEP_CLEAN_ACTIVITY = "com.lenovo.fmsafe.cleanmanager.activity.FmDeepCleanActivity";
    public static String DEEP_CLEAN_ACTIVITY_ZUI15 = "com.lenovo.fmsafe.cleanmanager.activity.DeepCleanActivity";
    public static String CLEAN_AUTO_OPEN_ACTIVITY = "com.lenovo.fmsafe.cleanmanager.activity.FmCleanAutoOpenActivity";
    public static String ANTITHEFT_UI_ACTIVITY = "com.lenovo.safecenter.action.ANTI_THEFT";
    public static String SAFE_BACKUP_ACTION = "com.lenovo.leos.cloud.sync.intent.action.SYNC_SETTING";
    public static String SAFEPAY_UI_ACTIVITY = "com.lenovo.safepay.ui.SafePayMainUiActivity";
    public static String PRIVACY_BOARD = "com.lenovo.privacyboard.activity.PrivacyBoardActivity";
    public static String PERMISSION_MAIN_ACTIVITY = "com.lenovo.xuipermissionmanager.XuiPermissionManagerZui13";
    public static String PRIVACY_SHIELD = "com.lenovo.xuipermissionmanager.BlackFunctionSettingActivity";
    public static String SAFEMODE_UI_ACTIVITY = "com.lenovo.safecenter.safemode.ui.MainActivity";
    public static String ADVERTISEINTERCEPT_ACTIVITY = "com.lenovo.safecenter.adblock.AdBlockMainActivity";
    public static String ADVERTISESCAN_ACTIVITY = "com.lenovo.safecenter.adblock.AdManager";

    /**
     * Card keys are plain string identifiers matched by value; two constants with the same text
     * could not be told apart, so each new key needs a distinct value.
     */
    public static final String CARD_SAFE_MESSAGE = "safemessage";
    public static final String CARD_KEY_SAFEREPORT = "safereport";
    public static final String CARD_KEY_NEWFUNCTION = "newfunction";
    public static final String CARD_KEY_LOWFREQFUNC = "lowfreqfunc";
    public static final String CARD_LOWFREQFUNCITEM_KEY_VERITYCODE = "smsverifycode";
    public static final String CARD_LOWFREQFUNCITEM_KEY_SCREENSHOT = "screenshot";

    /**
     * Keys in this group carry the MANUALCLOSE prefix in their names, but the strings themselves
     * carry no prefix, so their values must stay distinct from the other card keys.
     */
    public static final String CARD_MANUALCLOSE_KEY_AUTOACCELERATE = "accelerate";
    public static final String CARD_MANUALCLOSE_KEY_AUTOCLEAN = "autoclean";
    public static final String CARD_MANUALCLOSE_KEY_SENSITIVE = "sensitive";
    public static final String CARD_MANUALCLOSE_KEY_BLACKBLOCK = "blackblock";
    public static final String CARD_MANUALCLOSE_KEY_DEEPCLEAN = "deepclean";
    public static final String CARD_MANUALCLOSE_KEY_SAFEURL = "safeurl";
    public static final String CARD_MANUALCLOSE_KEY_SAFEWLAN = "safewlan";

    public static final String CARD_OPTITEM_KEY_INSTALLEDAPP = "installedapp";
    public static final String CARD_OPTITEM_KEY_REPEATPICS = "repeatphotos";
    public static final String CARD_OPTITEM_KEY_NOTCOMMONUSEDAPP = "notcommonusedapp";
    public static final String CARD_NEWFUNCTION_KEY_WECHATCLEAN = "weixinclean";

    public static final String CARD_FUNCOPENGUIDE_KEY_APPLOCK = "applock";
    public static final String CARD_FUNCOPENGUIDE_KEY_FINDPHONE = "findphone";
    public static final String CARD_FUNCOPENGUIDE_KEY_TRAFFICMONITOR = "trafficmonitor";
    public static final String CARD_FUNCOPENGUIDE_KEY_BACKUP = "backup";
    public static final String CARD_FUNCOPENGUIDE_KEY_ZSPACE = "zspace";

    public static final String CARD_PROMPTITEM_KEY_SPACE = "space";
    public static final String CARD_PROMPTITEM_KEY_MEMORY = "memory";
    public static final String CARD_PROMPTITEM_KEY_VIRUS = "virusfiles";
    public static final String CARD_PROMPTITEM_KEY_AUTOSTART = "autostart";
    public static final String CARD_PROMPTITEM_KEY_RELATEDAUTOSTART = "relatedautostart";

    /**
     * These four are category keys; their values share no text with the item keys above, so a
     * category and an item cannot collide.
     */
    public static final String CARD_KEY_PROMPT = "promptopt";
    public static final String CARD_KEY_FUNCOPENGUIDE = "funcopenguide";
    public static final String CARD_KEY_MANUALCLOSE = "manualclose";
    public static final String CARD_KEY_OPTITEM = "optitem";

    /**
     * The traffic screen, its package and its settings screen are separate mutable fields; a
     * reassignment of one does not update the others.
     */
    public static String TRAFFIC_MONITOR_ACTIVITY = "com.lenovo.net.MultiSimNetMonitorSubSetings";
    public static String TRAFFIC_MONITOR_PACKAGENAME = "com.lenovo.net.data.monitor";
    public static String TRAFFIC_MONITOR_SETTINGS = "com.lenovo.net.TrafficPackageSettingActivity";

    public static String PRIVACY_SPACE_PACKAGENAME = "com.lenovo.privacyspace";
    public static String PRIVACY_SPACE_PRIVACY_SAPCE_ACTIVITY = "com.lenovo.privacyspace.activity.PrivacySpaceActivity";

    public static final String EVENT_NAME = "lesafeevent";

    /**
     * Five consecutive values from 0 to 4, so they can serve as array indexes or switch cases; a
     * new level must take an unused number.
     */
    public static final int LIGHT_GREEN = 0;
    public static final int LIGHT_ORANGE = 1;
    public static final int LIGHT_RED = 2;
    public static final int LIGHT_WHITE = 3;
    public static final int LIGHT_DARKMODE_RED = 4;

    public static final String KEY_URL_BLACK_EXP_FLAG = "safe_new_url_black_exp_flag";
    public static final String KEY_URL_BLACK_LAST_FLAG = "safe_new_url_black_last_flag";

    public static String SMART_OPTIMIZATION = "com.syteza.safecenter.ui.SmartOptimizationActivity";

    /**
     * Each of the five show actions has a remove action for the same feature below; sender and
     * receiver must use the same constant for the broadcast to match.
     */
    public static final String ACTION_DISKCLEAN_SHOW_RED_POT = "com.lenovo.safecenter.diskclean.showRedPot";
    public static final String ACTION_ACCELERATE_SHOW_RED_POT = "com.lenovo.safecenter.accelerate.showRedPot";
    public static final String ACTION_AUTORUN_SHOW_RED_POT = "com.lenovo.safecenter.autorun.showRedPot";
    public static final String ACTION_TRAFFIC_SHOW_RED_POT = "com.lenovo.safecenter.traffic.showRedPot";
    public static final String ACTION_KILLVIRUS_SHOW_RED_POT = "com.lenovo.safecenter.killvirus.showRedPot";

    public static final String ACTION_ACCELERATE_REMOVE_RED_POT = "com.lenovo.safecenter.accelerate.removeRedPot";
    public static final String ACTION_AUTORUN_REMOVE_RED_POT = "com.lenovo.safecenter.autorun.removeRedPot";
    public static final String ACTION_TRAFFIC_REMOVE_RED_POT = "com.lenovo.safecenter.traffic.removeRedPot";
    public static final String ACTION_KILLVIRUS_REMOVE_RED_POT = "com.lenovo.safecenter.killvirus.removeRedPot";
    public static final String ACTION_DISKCLEAN_REMOVE_RED_POT = "com.lenovo.safecenter.diskclean.removeRedPot";
    /**
     * The intercept pair follows a different string pattern from the red-dot actions above, so it
     * cannot be derived from them by text replacement.
     */
    public static final String ACTION_INTERCEPT_REMOVE_RED_HOT = "com.lenovo.safecenter.removeHarassIntercept";
    public static final String ACTION_UNREAD_INTERCEPT = "com.lenovo.safecenter.harassIntercept";
    public static final String ACTION_COMMON_WEBVIEW = "android.settings.safecenter.common.WebView";
    public static final String ACTION_PRIVACYPOLICY = "android.settings.PrivacyPolicy.WebView";
    public static final String ACTION_PRIVACYPOLICY_MOTO = "com.motorola.intent.action.MOTOROLA_FULL_PRIVACY_POLICY";

    public static final String FILENAME_HOLIDAY_IMG = "holiday_img.jpg";

    /**
     * Preference key names only; the stored values live in whatever preference file the caller
     * opens.
     */
    public static final String KEY_GET_HOLIDAY_IMG_TIME = "getHolidayImgTime";
    public static final String KEY_GET_SAFEPAYMENT_TIME = "getSafePaymentTime";
    public static final String KEY_HOLIDAY_IMG_STARTTIME = "holiday_img_starttime";
    public static final String KEY_HOLIDAY_IMG_ENDTIME = "holiday_img_endtime";
    /**
     * The ACTION_JUMP strings mix dotted action names, class names and short unqualified keys such
     * as switch_guest_mode, so each has to be used in the form its value has.
     */
    public static final String ACTION_JUMP_KID_MODE = "com.lenovo.intent.action.kidmode";
    public static final String ACTION_JUMP_APP_LOCK = "com.lenovo.safecenter.LENOVO_APPLOCK";
    public static final String ACTION_JUMP_SETTING_PASSWORD = "com.lenovo.safecenter.safemode.SettingPassword";
    public static final String ACTION_JUMP_PROTECT_THIEF = "com.lenovo.safecenter.AgainstTheftSet";
    public static final String ACTION_JUMP_ADMIN_GESTURE = "com.lenovo.safecenter.privacygesture.GestureAdminActivity";
    public static final String ACTION_JUMP_SET_GESTURE = "com.lenovo.safecenter.privacygesture.LePrivacyGestureTutorial";
    /**
     * Like ACTION_MODIFY_PASSWORD_USE_ANSWER further down, this value is not namespaced and simply
     * repeats its own constant name in lower case.
     */
    public static final String ACTION_MODIFY_PASSWORD_USE_PRE_PASSWORD = "action_modify_password_use_pre_password";
    public static final String ACTION_JUMP_GUEST_MODE = "com.lenovo.safecenter.view.GuestModeSet";
    public static final String ACTION_JUMP_GUEST_MODE_SWITCH = "switch_guest_mode";
    public static final String ACTION_JUMP_CHILD_MODE = "com.lenovo.safecenter.view.ForbiddenApplication";
    public static final String ACTION_JUMP_CHILD_MODE_SWITCH = "switch_child_mode";
    public static final String ACTION_JUMP_RPIVACY_SAFE = "com.lenovo.safecenter.privatezone";
    public static final String ACTION_MAINTAB_CHANGE_BTOA = "com.lenovo.safecenter.maintab.changeBToA";
    public static String VERIFY_CODE_ACTION = "com.syteza.mms.action.VERIFY_CODE_SMS";
    /**
     * Used as the action of the broadcast built in getHealthCheckTimerAlarm; a receiver must
     * register this exact action to get the alarm.
     */
    public static final String HEALTHCHECK_TIMER_INTENT = "com.lenovo.safecenter.healthcheck.timer.intent";

    public static final String KILL_PID = "com.lenovo.safecenter.killserviceprocess";
    public static final String PF_SHOW_MUST_UPDATE_APPLOCK_DIALOG_TIME = "ShowMustUpdateAppLockDialogTime";
    /**
     * Matches the package name plus _preferences, the file name that
     * PreferenceManager.getDefaultSharedPreferences opens.
     */
    public static final String DEFAULT_SP_NAME = "com.lenovo.safecenter_preferences";
    public static final String MAIN_UI_PREFERENCE = "main_preferences";

    public static String TRAFFIC_MONITOR_ACTION = "zui.intent.action.DATA_USAGE_MAIN";

    public static final String ACTION_MODIFY_PASSWORD_USE_ANSWER = "action_modify_password_use_answer";

    public static String ANTI_SPAM_ACTION = "com.intent.action.xui.launchharass";
    public static String ANTI_SPAM_ACTIVITY = "com.android.messaging.zui.antispamlogs.SpamRecordsActivity";
    public static String ANTI_SPAM_PACKAGENAME = "com.syteza.mms";
    public static String MAIN_ACTIVE_ICON = "android.intent.category.ACTIVE_ICON";

    public static String PHONE_WHITELIST_ACTION = "com.lenovo.performancecenter.performance.PerfWhitelistActivity";
    public static String PHONE_WECHAT_ACTION = "com.syteza.safecenter.other.appjunkactivity";
    public static String PHONE_BOOTSPEED_ACTION = "com.lenovo.performance.autorun.activitys.AutoRunMainActivity";

    public static String DATA_MONITOR_PACKAGE_NAME = "com.syteza.net.data.monitor";

    public static String PRIVACY_SPACE_BIND_LENOVO_ID_ACTIVITY = "com.lenovo.privacyspace.activity.BindLenovoIDActivity";
    public static String PRIVACY_SPACE_CHOOSE_UNLOCK_METHOD_ACTIVITY = "com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity";

    public static String SYSTEMINFO_ACTIVITY = "com.lenovo.safecenter.toolkits.ui.SystemInfoActivity";
    public static String NUMBER_AREA_ACTIVITY = "com.lenovo.safecenter.toolkits.ui.NumberAreaActivity";
    public static String COMMONNUMBER_ACTIVITY = "com.lenovo.safecenter.toolkits.ui.CommonNumberActivity";

    public static String ROOT_TOOLS_ACTIVITY = "com.lenovo.roottools.activity.LeRootActivity";

    /**
     * Null until the first getHealthCheckTimerAlarm call, then kept for the life of the process.
     */
    private static PendingIntent mHealthCheckTimerAlarm = null;

    public static String DATA_NET_WORK_APP_LIST_ACTIVITY = "com.syteza.datamonitor.applist.NetWorkAppListActivity";

    public static String PERMISSION_MANAGER = "com.lenovo.xuipermissionmanager.XuiPermissionManager";
    public static String PERMISSION_PACKAGENAME = "com.lenovo.xuipermissionmanager";

    public static String PERMISSION_STATE_LIST_ACTIVITY = "com.lenovo.xuipermissionmanager.StateListActivity";

    /**
     * Unlike most fields, this is date-time text, not a name; its month is not zero-padded, so a
     * parser needs a pattern that accepts one-digit fields.
     */
    public static final String ACTIVE_TIME = "2020-9-1 00:00:00";
    public static final String SYSTEM_ACTIVE_TIME = "systemActiveTime";

    public static String NOTIFICATION_INTERCEPT_ACTIVITY = "com.lenovo.safecenter.action.START_NOTIFICATION_INTERCEPT_APP_LIST";
    public static String PERMISSION_INTERCEPT_RECORD_ACTIVITY = "com.lenovo.safecenter.action.START_PERMISSION_INTERCEPT_RECORD";

    /**
     * Returns a fresh object on each call, not a shared instance; since all fields are static,
     * every instance reads the same values.
     */
    public static MainConst getDefault() {
        return new MainConst();
    }

    // Lazily creates the broadcast used for the periodic health check alarm.
    public static PendingIntent getHealthCheckTimerAlarm(Context context) {
        // Only the first call uses its context argument; later calls return the cached object
        // whatever context they pass.
        if (mHealthCheckTimerAlarm == null) {
            // The intent has an action but no component, and request code and flags are both 0, so
            // the system matches it to any equal pending broadcast.
            mHealthCheckTimerAlarm = PendingIntent.getBroadcast(context, 0,
                    new Intent(HEALTHCHECK_TIMER_INTENT), 0);
        }
        return mHealthCheckTimerAlarm;
    }

}
