/*
 * Translates between app-op codes, Android permission names, the string permission keys shown in
 * the UI and four permission categories, and pushes mode changes into both app ops and runtime
 * permission grants and flags. Op codes come from template arrays whose tail and lookup tables
 * depend on ZuiOpsWrapper.isNewZui(), so the op-to-key, op-to-permission and op-to-name lookups
 * each branch on that flag. Constructing an instance builds the key-to-ops, key-to-permissions and
 * permission-to-ops maps and refills the static ordered key list. getAppHoldingPermsKeysAsList
 * then combines those maps with a package's requested permissions and the autorun content provider
 * to decide which keys an app shows. The package list read from that provider is guarded by a lock
 * and set to null whenever the package-change listener fires, while the remaining static helpers
 * start activities, log, read settings and system properties, pick a display context and handle
 * test-package lists.
 */
package com.lenovo.xuipermissionmanager;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.android.permissioncontroller.permission.model.AppPermissionUsageHelper;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.NetworkUtils;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import zui.widget.ListViewX;

/**
 * Each instance keeps its own maps, but orderedPermsKey is static and is filled only by
 * initHashMap, so getPermsKeyOrdered returns null until some instance has been constructed.
 */
public class Utils{

    private final static String TAG = "ZuiOps::XuiPermissionManager-Utils";
    /**
     * DEBUG gates just the per-requested-permission log line in getAppHoldingPermsKeysAsList; the
     * other log calls in this class do not check it.
     */
    private final static boolean DEBUG = true;

    /**
     * Mode numbers compared against BaseStateEntry.getMode() in getAppStateEntryText: 0, 1, 2 and
     * 4 select texts directly, while UNKNOWN (3) is checked only for the floating-window and
     * write-settings keys under dialog choices 1 and 2.
     */
    private static final int MODE_ALLOWED = 0;
    private static final int MODE_IGNORED = 1;
    private static final int MODE_ASK = 2;
    private static final int MODE_FOREGROUND = 4;
    private static final int UNKNOWN = 3;

    public final static boolean NO_CACHE = true;

    /**
     * Intent and argument keys; checkMainSwitch reads ARG_FROM as an int extra and skips its
     * background-data check when the value is 0.
     */
    public static final String ARG_FROM = "from";
    public static final String ARG_PACKAGE_NAME = "package";
    public static final String ARG_PERMS_KEY = "perms_key";
    public static final String ARG_TITLE = "title";
    public static final String ARG_USERID = "userid";

    private PackageChangeIntentReceiver mPackageObserver;
    /**
     * mContext is the application context, while mResources comes from the context passed to the
     * constructor, so string arrays load from that caller's resources.
     */
    Context mContext;
    Resources mResources;

    /**
     * Permission key to the op codes it controls, filled by initHashMap; one key can list several
     * ops, e.g. location maps to seven location-related ops.
     */
    private HashMap<String,List<Integer>> mPermsKeyToOpCodes;
    /**
     * Permission key to the Android permission names behind it; a list may repeat a name
     * (message_related holds SEND_SMS twice) and access_gallery maps to an empty list.
     */
    private HashMap<String,List<String>> mPermsKeyToPermssion;
    /**
     * Permission name to every template op whose opToPermission result is that name, in template
     * order; built by initPermsToOpCode and read by permissionToOpCodes.
     */
    private HashMap<String,List<Integer>> mPermissionToOpCodes;
    private String[] modeTextCache = null;
    /**
     * Holds the name array last assembled by opToPermsName; each call rebuilds it from resources
     * before storing it here.
     */
    private String[] mOpToPermsNameCache = null;
    private String[] categeryTextCache = null;
    private String[] messCallTextCache = null;

    // Packages reported by the autorun provider; reset when package data changes
    private List<String> mAppRequestAutorunCache = null;
    /**
     * Lock shared by isAppRequestAutoRun and the package-change listener registered in the
     * constructor; both touch mAppRequestAutorunCache only while holding it, so neither sees the
     * other's half-built list.
     */
    private final Object mAutorunCacheLock = new Object();
    
    /**
     * Obtained once from the application context; changeLocationPermission and
     * changeBodysensorPermission read a mode back through it after setting that mode through a
     * separately fetched AppOpsManager.
     */
    private AppOpsManager mAppOps;
    /**
     * Plain flag written by setNeedCheckCTA and read by needCheckCTA; nothing else in this class
     * acts on it.
     */
    private boolean mNeedCheckCTA = false;
    /**
     * A Binder created per instance and handed out by getGlobalToken, so two Utils instances
     * return different tokens.
     */
    IBinder mBinder = new Binder();

    /**
     * Row indexes into mCategoryToPermsKeys and, through getCategoryText, into the perms_category
     * string array.
     */
    public final static int EXPENSE_RELATIVE = 0;
    public final static int PRIVATE_RELATIVE = 1;
    public final static int MEDIA_RELATIVE = 2;
    public final static int SETTINGS_RELATIVE = 3;

    /**
     * Matches the four rows of mCategoryToPermsKeys.
     */
    public static final int CATEGORY_NUM_PERMS_ITEM = 4;
    /**
     * First name index after the 48 native and 73 newer-op entries (48 + 73 = 121); opToPermsName
     * shifts ZUI op codes to start here, and PermsNameToOp turns an index i from here on into i -
     * 121 + 200.
     */
    private static final int OP_NEW_NATIVE_BEGIN = 121;

    public static final int APP_CLOSE_STATE = 0;
    public static final int APP_OPEN_STATE = 1;

    /**
     * Bit tested on the autorun provider's attr column; rows with it set are left out by
     * getAutoRunStateHashMap and isAppRequestAutoRun.
     */
    public static final int USER_WHITE_LIST_APP = 0x20000000;

    /**
     * Grouping keys: in initHashMap each stands for the combined ops of several finer keys, and
     * category row 0 holds just these two.
     */
    public static final String OP_PERM_CALL_RELATED = "call_related";
    public static final String OP_PERM_MESSAGE_RELATED = "message_related";

    /**
     * Permission keys used as map keys, category members and table values; everything compares
     * them with equals, so spelling and case must match exactly (RECEIVE_SMS is upper case unlike
     * the rest).
     */
    public static final String OP_PERM_CALL = "call";
    public static final String OP_PERM_WRITE_CONTACTS="write_contacts";
    public static final String OP_PERM_ACCESS_CONTACTS="access_contacts";
    public static final String OP_PERM_WRITE_CALL_LOG ="write_call_log";
    public static final String OP_PERM_WRITE_SMS="write_sms";
    public static final String OP_PERM_ACCESS_SMS="access_sms";
    public static final String OP_PERM_RECEIVE_SMS = "RECEIVE_SMS";
    public static final String OP_PERM_ACCESS_CALL_LOG = "access_call_log";
    public static final String OP_PERM_SEND_SMS="send_sms";
    public static final String OP_PERM_WRITE_MMS="write_mms";
    public static final String OP_PERM_ACCESS_MMS="access_mms";
    public static final String OP_PERM_SEND_MMS="send_mms";
    public static final String OP_BLUETOOTH_CONNECT = "bluetooth_connect";
    public static final String OP_BLUETOOTH_SCAN = "bluetooth_scan";
    public static final String OP_PERM_BLUETOOTH_ADVERTISE = "bluetooth_advertise";
    public static final String OP_PERM_UWB_RANGING = "uwb_ranging";
    public static final String OP_NEARBY_WIFI_DEVICES = "nearby_wifi_devices";
    public static final String OP_PERM_NEARBY_DEVICES = "nearby_devices";
    public static final String OP_PERM_LOCATION = "location";
    public static final String OP_PERM_ACCESS_CALENDAR = "access_calendar";
    public static final String OP_PERM_WRITE_SETTINGS = "write_settings";
    public static final String OP_PERM_FLOATING_WINDOW = "floating_window";
    public static final String OP_PERM_KEYGUARD_WINDOW = "keyguard_window";
    public static final String OP_PERM_BOOT_START_UP = "boot_start_up";
    public static final String OP_PERM_CREAT_SHORTCUT = "create_shortcut";
    public static final String OP_PERM_ACCESS_GALLERY = "access_gallery";
    public static final String OP_PERM_GET_PHONE_NUMBER = "get_phone_number";
    public static final String OP_PERM_GET_ACCOUNTS = "get_accounts";
    public static final String OP_PERM_BODY_SENSORS = "body_sensors";
    public static final String OP_PERM_SPORTS_DATA = "sports_data";
    public static final String OP_PERM_READ_MEDIA_AURAL = "read_media_aural";
    public static final String OP_PERM_READ_MEDIA_VISUAL = "read_media_visual";
    public static final String OP_PERM_CAMERA = "camera";
    public static final String OP_PERM_RECORD_AUDIO = "record_audio";
    public static final String OP_PERM_DEVICE_INFO = "device_info";
    public static final String OP_PERM_WIFI = "wifi";
    public static final String OP_PERM_BLUETOOTH_CHANGE = "bluetooth_change";
    public static final String OP_PERM_WRITE_EXTERNAL_STORAGE = "write_external_storage";
    public static final String OP_PERM_READ_EXTERNAL_STORAGE = "read_external_storage";
    public static final String OP_PERM_EXTERNAL_STORAGE = "external_storage";
    public static final String OP_PERM_DATA_CONNECT = "data_connect";

    public static final int OP_PERM_COUNT = 26;
    /**
     * Native op codes that open every template in this order; these 38 entries fill positions 0 to
     * 37 on either build flavour.
     */
    private final static int[] OP_TEMPLATE_NATIVE = {
            20, 13, 21, 14, 16, 22, 15,
            4, 5, 6, 7,
            0, 1, 2, 10, 12, 41, 42,
            8, 9,
            26, 27,
            23, 24,
            62, 56, 79,
            59, 60,
            81, 85, 83, 90,
            114, 77, 111, 112, 116,
    };

    /**
     * Op codes appended at positions 38 to 51 when ZuiOpsWrapper.isNewZui() is false; on those
     * builds opToPermission resolves them through sOpPerms at index op - 48.
     */
    private final static int[] OP_TEMPLATE_OLD_XUI = {
            48, 49, 50, 51, 52, 53, 55, 56, 57, 58, 59, 60, 61, 63,
    };

    private final static int OP_NEW_ZUI_BEGIN = ZuiOpsWrapper.ZUI_OP_BEGIN;
    /**
     * Ops appended at positions 38 to 51 when ZuiOpsWrapper.isNewZui() is true: eleven consecutive
     * ZUI ops, then OP_NEW_ZUI_BEGIN + 14, the platform READ_PHONE_STATE op and the wrapper's
     * phone-number op, 14 in all.
     */
    private final static int[] OP_TEMPLATE_NEW_ZUI = {
            OP_NEW_ZUI_BEGIN + 0,
            OP_NEW_ZUI_BEGIN + 1,
            OP_NEW_ZUI_BEGIN + 2,
            OP_NEW_ZUI_BEGIN + 3,
            OP_NEW_ZUI_BEGIN + 4,
            OP_NEW_ZUI_BEGIN + 5,
            OP_NEW_ZUI_BEGIN + 6,
            OP_NEW_ZUI_BEGIN + 7,
            OP_NEW_ZUI_BEGIN + 8,
            OP_NEW_ZUI_BEGIN + 9,
            OP_NEW_ZUI_BEGIN + 10,
            OP_NEW_ZUI_BEGIN + 14,
            AppOpsManager.OP_READ_PHONE_STATE,
            ZuiOpsWrapper.OP_GET_PHONE_NUMBER,
    };

    /**
     * Arrays.asList gives a fixed-size list, so callers may read it or test contains, but add or
     * remove throws UnsupportedOperationException.
     */
    public static final List<String> STORAGE_SUPERGROUP_PERMISSIONS = Arrays.asList(
            OP_PERM_READ_MEDIA_AURAL,
            OP_PERM_READ_MEDIA_VISUAL,
            OP_PERM_EXTERNAL_STORAGE);

    /**
     * The two media keys alone, a subset of STORAGE_SUPERGROUP_PERMISSIONS and likewise
     * fixed-size.
     */
    public final static List<String> PERM_READ_MEDIA = Arrays.asList(
            OP_PERM_READ_MEDIA_AURAL,
            OP_PERM_READ_MEDIA_VISUAL);

    /**
     * Permission keys of the native ops, indexed by op code.
     */
    private final static String[] mOpToPermsKey_Native = {
            OP_PERM_LOCATION,
            OP_PERM_LOCATION,
            OP_PERM_LOCATION,
            "VIBRATE",
            OP_PERM_ACCESS_CONTACTS,
            OP_PERM_WRITE_CONTACTS,
            OP_PERM_ACCESS_CALL_LOG,
            OP_PERM_WRITE_CALL_LOG,
            OP_PERM_ACCESS_CALENDAR,
            OP_PERM_ACCESS_CALENDAR,
            OP_PERM_LOCATION,
            "POST_NOTIFICATION",
            OP_PERM_LOCATION,
            OP_PERM_CALL,
            OP_PERM_ACCESS_SMS,
            OP_PERM_WRITE_SMS,
            OP_PERM_RECEIVE_SMS,
            "RECEIVE_EMERGECY_SMS",
            "RECEIVE_MMS",
            "RECEIVE_WAP_PUSH",
            OP_PERM_SEND_SMS,
            OP_PERM_ACCESS_SMS,
            OP_PERM_WRITE_SMS,
            OP_PERM_WRITE_SETTINGS,
            OP_PERM_FLOATING_WINDOW,
            "ACCESS_NOTIFICATIONS",
            OP_PERM_CAMERA,
            OP_PERM_RECORD_AUDIO,
            "PLAY_AUDIO",
            "READ_CLIPBOARD",
            "WRITE_CLIPBOARD",
            "TAKE_MEDIA_BUTTONS",
            "TAKE_AUDIO_FOCUS",
            "AUDIO_MASTER_VOLUME",
            "AUDIO_VOICE_VOLUME",
            "AUDIO_RING_VOLUME",
            "AUDIO_MEDIA_VOLUME",
            "AUDIO_ALARM_VOLUME",
            "AUDIO_NOTIFICATION_VOLUME",
            "AUDIO_BLUETOOTH_VOLUME",
            "WAKE_LOCK",
            OP_PERM_LOCATION,
            OP_PERM_LOCATION,
            "GET_USAGE_STATS",
            "MUTE_MICROPHONE",
            "TOAST_WINDOW",
            "PROJECT_MEDIA",
            "ACTIVATE_VPN",
    };

    /**
     * Keys for ops 48 and up on builds where ZuiOpsWrapper.isNewZui() is false, read at index op -
     * 48; its 31 entries cover ops 48 to 78, e.g. op 53 gives index 5, boot_start_up.
     */
    private final static String[] mOpToPermsKey_OldXui = {
            OP_PERM_WIFI,
            OP_PERM_BLUETOOTH_CHANGE,
            OP_PERM_SEND_MMS,
            OP_PERM_ACCESS_MMS,
            OP_PERM_WRITE_MMS,
            OP_PERM_BOOT_START_UP,
            "NFC_CHANGE",
            OP_PERM_WRITE_SMS,
            OP_PERM_WRITE_MMS,
            OP_PERM_WRITE_CONTACTS,
            OP_PERM_WRITE_CALL_LOG,
            OP_PERM_DATA_CONNECT,
            OP_PERM_DEVICE_INFO,
            OP_PERM_CREAT_SHORTCUT,
            OP_PERM_ACCESS_GALLERY,
            OP_PERM_GET_PHONE_NUMBER,
            "WRITE_WALLPAPER",
            "ASSIST_STRUCTURE",
            "ASSIST_SCREENSHOT",
            "READ_PHONE_STATE",
            "ADD_VOICEMAIL",
            "USE_SIP",
            "PROCESS_OUTGOING_CALLS",
            "USE_FINGERPRINT",
            OP_PERM_BODY_SENSORS,
            "READ_CELL_BROADCASTS",
            "MOCK_LOCATION",
            OP_PERM_EXTERNAL_STORAGE,
            OP_PERM_EXTERNAL_STORAGE,
            "TURN_ON_SCREEN",
            OP_PERM_GET_ACCOUNTS,
    };

    /**
     * Permission keys of the ops that follow the native ones on newer ZUI.
     */
    private final static String[] mOpToPermsKey_FromM = {
            "WRITE_WALLPAPER",
            "ASSIST_STRUCTURE",
            "ASSIST_SCREENSHOT",
            OP_PERM_DEVICE_INFO,
            "ADD_VOICEMAIL",
            "USE_SIP",
            "PROCESS_OUTGOING_CALLS",
            "USE_FINGERPRINT",
            OP_PERM_BODY_SENSORS,
            "READ_CELL_BROADCASTS",
            "MOCK_LOCATION",
            OP_PERM_EXTERNAL_STORAGE,
            OP_PERM_EXTERNAL_STORAGE,
            "TURN_ON_SCREEN",
            OP_PERM_GET_ACCOUNTS,
            "RUN_IN_BACKGROUND",
            "AUDIO_ACCESSIBILITY_VOLUME",
            OP_PERM_GET_PHONE_NUMBER,
            "OP_REQUEST_INSTALL_PACKAGES",
            "PICTURE_IN_PICTURE",
            "INSTANT_APP_START_FOREGROUND",
            "ANSWER_PHONE_CALLS",
            "OP_RUN_ANY_IN_BACKGROUND",
            "OP_CHANGE_WIFI_STATE",
            "OP_REQUEST_DELETE_PACKAGES",
            "OP_BIND_ACCESSIBILITY_SERVICE",
            "OP_ACCEPT_HANDOVER",
            "OP_MANAGE_IPSEC_TUNNELS",
            "OP_START_FOREGROUND",
            OP_PERM_NEARBY_DEVICES,
            "OP_USE_BIOMETRIC",
            OP_PERM_SPORTS_DATA,
            "OP_SMS_FINANCIAL_TRANSACTIONS",
            OP_PERM_READ_MEDIA_AURAL,
            "OP_WRITE_MEDIA_AUDIO",
            OP_PERM_READ_MEDIA_VISUAL,
            "OP_WRITE_MEDIA_VIDEO",
            OP_PERM_READ_MEDIA_VISUAL,
            "OP_WRITE_MEDIA_IMAGES",
            "OP_LEGACY_STORAGE",
            "OP_ACCESS_ACCESSIBILITY",
            "OP_READ_DEVICE_IDENTIFIERS",
            OP_PERM_READ_MEDIA_VISUAL,
            "APP_OP_QUERY_ALL_PACKAGES",
            "OP_MANAGE_EXTERNAL_STORAGE",
            "OP_INTERACT_ACROSS_PROFILES",
            "OP_ACTIVATE_PLATFORM_VPN",
            "OP_LOADER_USAGE_STATS",
            "OP_DEPRECATED_1",
            "OP_AUTO_REVOKE_PERMISSIONS_IF_UNUSED",
            "OP_AUTO_REVOKE_MANAGED_BY_INSTALLER",
            "OP_NO_ISOLATED_STORAGE",
            "OP_PHONE_CALL_MICROPHONE",
            "OP_PHONE_CALL_CAMERA",
            "OP_RECORD_AUDIO_HOTWORD",
            "OP_MANAGE_ONGOING_CALLS",
            "OP_MANAGE_CREDENTIALS",
            "OP_USE_ICC_AUTH_WITH_DEVICE_IDENTIFIER",
            "OP_RECORD_AUDIO_OUTPUT",
            "OP_SCHEDULE_EXACT_ALARM",
            "OP_ACCESS_FINE_LOCATION_SOURCE",
            "OP_ACCESS_COARSE_LOCATION_SOURCE",
            "OP_MANAGE_MEDIA",
            OP_PERM_NEARBY_DEVICES,
            OP_PERM_NEARBY_DEVICES,
            "OP_ACTIVITY_RECOGNITION_SOURCE",
            OP_PERM_NEARBY_DEVICES,
            "OP_RECORD_INCOMING_PHONE_AUDIO",
            OP_PERM_NEARBY_DEVICES,
            "OP_ESTABLISH_VPN_SERVICE",
            "OP_ESTABLISH_VPN_MANAGER",
            "OP_ACCESS_RESTRICTED_SETTINGS",
            "OP_RECEIVE_AMBIENT_TRIGGER_AUDIO",
    };

    /**
     * Permission keys of the ZUI ops, starting at OP_NEW_ZUI_BEGIN.
     */
    private final static String[] mOpToPermsKey_NewZui = {
            OP_PERM_BOOT_START_UP,
            OP_PERM_WIFI,
            OP_PERM_BLUETOOTH_CHANGE,
            OP_PERM_SEND_MMS,
            OP_PERM_ACCESS_MMS,
            OP_PERM_WRITE_MMS,
            OP_PERM_CREAT_SHORTCUT,
            OP_PERM_WRITE_SMS,
            OP_PERM_WRITE_MMS,
            OP_PERM_WRITE_CONTACTS,
            OP_PERM_WRITE_CALL_LOG,
            OP_PERM_DATA_CONNECT,
            OP_PERM_ACCESS_GALLERY,
            "NFC_CHANGE",
    };

    /**
     * Permissions that getAppHoldingPermsKeysAsList keeps even when the package's grant flag is
     * clear, so the write-settings and floating-window keys still appear for apps that request
     * them.
     */
    private static String[] mWhiteList = {
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.SYSTEM_ALERT_WINDOW
    };

    /**
     * Permission names for ops 48 and up on builds where ZuiOpsWrapper.isNewZui() is false, read
     * by opToPermission at index op - 48. The 40 entries reach op 87; a null entry means the op
     * has no permission and is dropped by initPermsToOpCode, and an op past 87 throws
     * ArrayIndexOutOfBoundsException, which both template walkers catch per op. Example: op 60
     * gives index 12 and op 63 gives index 15, both READ_PHONE_STATE.
     */
    private static String[] sOpPerms = {
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS,
            Manifest.permission.WRITE_SMS,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.NFC,
            Manifest.permission.WRITE_SMS,
            Manifest.permission.WRITE_SMS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.CHANGE_NETWORK_STATE,
            Manifest.permission.READ_PHONE_STATE,
            "com.android.launcher.permission.INSTALL_SHORTCUT",
            null,
            Manifest.permission.READ_PHONE_STATE,
            null,
            null,
            null,
            Manifest.permission.READ_PHONE_STATE,
            "com.android.voicemail.permission.ADD_VOICEMAIL",
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.USE_FINGERPRINT,
            Manifest.permission.BODY_SENSORS,
            "android.permission.READ_CELL_BROADCASTS",
            null,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            null,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.UWB_RANGING,
            Manifest.permission.NEARBY_WIFI_DEVICES,
    };

    /**
     * Name fragments for isCTSPackage, which matches by substring, so a package whose name merely
     * contains one of these also counts.
     */
    private static String[] sCTSPackages = {
            "android.tradefed.contentprovider",
            "android.libcorefileio.cts",
            "android.server.wm.alertwindowappsdk",
            "android.server.wm.app",
            "android.server.wm.dndsourceapp",
            "android.server.wm.dndtargetapp",
            "android.server.wm.alertwindowservice",
            "android.server.wm.third",
            "android.server.wm.deprecatedsdk",
            "android.server.wm.prerelease",
            "android.server.wm.profileable",
            "android.server.wm.translucentapp",
            "android.server.wm.shareuid",
            "android.server.wm.alertwindowapp",
            "com.android.test.notificationprovider",
            "com.android.test.notificationlistener",
            "com.android.test.notificationtrampoline.current",
            "com.android.test.notificationtrampoline.api30",
            "android.server.wm.second",
            "android.recognitionservice.service",
            "android.appthataccessescameraandmic",
    };

    /**
     * Exact package names processed by resetPermissionStatusForGTS; needCheckForGTS compares with
     * equals, unlike the substring match used for sCTSPackages.
     */
    private static String[] GTSPermissionCheckList = new String[]{
            "com.android.providers.calendar",
            "com.syteza.sdac",
            "com.syteza.xlog",
            "com.syteza.recorder",
            "com.syteza.contacts",
            "com.syteza.gallery",
            "com.lenovo.hyperengine",
            "com.syteza.feedback",
            "com.lenovo.lsf",
            "com.syteza.calendar",
            "com.syteza.bugtogo",
            "com.lenovo.leos.cloud.sync",
            "com.syteza.camera",
            "com.syteza.setupwizard",
            "com.lenovo.leos.appstore",
            "com.syteza.weather",
            "com.lenovo.lsf.device",
            "com.google.android.syncadapters.contacts",
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.android.inputmethod.latin",
            "com.syteza.wallpapercropper", 
            "com.syteza.filemanager", 
            "com.syteza.davdroid", 
            "com.baidu.map.location",
            "com.syteza.theme.settings",
            "com.syteza.ota",
            "com.syteza.wallpapersetting",
            "com.syteza.deskclock",
            "com.syteza.launcher",
            "com.lenovo.weathercenter",
            "com.syteza.homesettings",
            "com.syteza.position.travel",
            "com.syteza.notes",
            "com.android.apps.tag",
            "com.android.vending",
            "com.lenovo.leos.appstore.pad",
            "com.syteza.cloudservice",
            "com.syteza.zroaming",
            "com.ted.number",
            "com.syteza.simcontacts",
            "com.android.dialer",
            "com.syteza.mms",
            "com.motorola.ccc.devicemanagement",
            "com.syteza.browser",
            "com.syteza.compass",
            "com.syteza.zhealthy",
            "com.syteza.camera.plugin.dolphin",
            "com.google.android.marvin.talkback",
            "com.syteza.continuity",
            "com.motorola.motocit",
            "com.syteza.uface",
            "com.android.settings",
            "com.qualcomm.qti.cne",
            "com.android.systemui",
            "com.syteza.net.data.monitor",
            "com.lenovo.levoice_agent",
            "com.syteza.userexperience",
            "com.lenovo.styluspen",
            "com.lmsa.app.lmsapad",
            "com.android.fmradio",
            "com.syteza.udevice",
            "com.lenovo.udcplatform",
            "com.syteza.clone",
            "com.motorola.mobiledesktop.core",
            "com.mediatek.sensorhub.ui",
    };
    /**
     * Settings.System key read by getCurrentDisplayContext; the value 1 selects the PC-mode
     * display, while any other value or a missing setting (read as 0) keeps the given context.
     */
    public static String KEY_SETTINGS_PC_MODE = "zui_pc_mode";
    public static final String AUTORUN_SERVICE = "com.lenovo.safecenter.permission.autorun_service";
    public static final String AUTORUN_UPDATE_ACTION = "com.lenovo.safecenter.action.THIRD_APP_AUTORUN_DATA_UPDATE";
    /**
     * initHashMap runs first so every map exists before any getter is used; it also rebuilds the
     * static orderedPermsKey, so constructing another instance undoes removals
     * adjustPermissionKeyList made to that list. The anonymous listener is registered statically
     * on PackageChangeIntentReceiver and holds a reference to this instance.
     */
    public Utils(Context context) {
        mContext = context.getApplicationContext();
        initHashMap();
        mResources = context.getResources();
        mAppOps = (AppOpsManager)context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        // On a package data change the provider list is set to null under the same lock
        // isAppRequestAutoRun uses.
        PackageChangeIntentReceiver.registDataChangeListener(new IDataChangeListener(){
            @Override
            public void dataChanged(){
                synchronized (mAutorunCacheLock) {
                    mAppRequestAutorunCache = null;
                }
            }
        });
    }

    public void unregisterPackageChangeReceiver() {
        if (mPackageObserver != null) {
            mContext.unregisterReceiver(mPackageObserver);
        }
    }

    /**
     * Returns exactly what getCategoryText returns; no array is kept between calls.
     */
    public String getCategoryTextCached(int cat) {
        return getCategoryText(cat);
    }

    public String getCategoryText(int cat) {
        // The array is reloaded on each call and cat is used as a plain index, so a value outside
        // the resource array throws ArrayIndexOutOfBoundsException.
        categeryTextCache = mResources.getStringArray(R.array.perms_category);
        return categeryTextCache[cat];
    }

    public String getPermNameByKey(int permssionKey) {

        // permssionKey is an int index into the messcall_permsName array, not a key string; the
        // array is reloaded on each call.
        messCallTextCache = mResources.getStringArray(R.array.messcall_permsName);
        return messCallTextCache[permssionKey];

    }

    /**
     * Convert an app op to the permission it stands for.
     * On old XUI the ops after the native ones are looked up locally.
     * @param op
     * @return
     */
    public static String opToPermission(int op) {
        String permissionName;

        // Old builds resolve ops past the 48-entry native table locally through sOpPerms; every
        // other case, including every op on new builds, goes to ZuiOpsWrapper. Example on an old
        // build: op 48 reads sOpPerms[0], CHANGE_WIFI_STATE, while op 47 still goes to the
        // wrapper.
        if(!ZuiOpsWrapper.isNewZui() && op >= mOpToPermsKey_Native.length){
            permissionName = sOpPerms[op - mOpToPermsKey_Native.length];
        }else{
            permissionName = ZuiOpsWrapper.opToPermission(op);
        }
        return permissionName;
    }

    public static int[] getOpTemplate() {
        // Both flavours produce 38 native plus 14 extra ops, so the array has 52 entries, filled
        // position by position through getOpTemplate(int).
        int[] op_template = new int[getOpTemplateLength()];
        for (int i = 0; i < op_template.length; i++) {
            op_template[i] = getOpTemplate(i);
        }
        return op_template;
    }

    /**
     * @return
     */
    public static int getOpTemplateLength() {
        // Each branch sums to 52 (38 + 14) as the arrays stand; editing one tail array changes
        // only that flavour's length.
        if(ZuiOpsWrapper.isNewZui()){
            return (OP_TEMPLATE_NATIVE.length + OP_TEMPLATE_NEW_ZUI.length);
        }else{
            return (OP_TEMPLATE_NATIVE.length + OP_TEMPLATE_OLD_XUI.length);
        }
    }

    /**
     * Returns the native op if position < OP_TEMPLATE_NATIVE.length,
     * otherwise the op for ZuiOps.
     * @param positon
     * @return
     */
    public static int getOpTemplate(int positon) {

        int opCode = 0;
        // Position mapping: a negative position is returned unchanged as the op, 0 to 37 read
        // OP_TEMPLATE_NATIVE, 38 to 51 read the flavour's tail at position - 38, and anything
        // beyond yields op 0. Example: on a new build position 40 gives OP_TEMPLATE_NEW_ZUI[2],
        // which is OP_NEW_ZUI_BEGIN + 2.
        if(positon < 0 ){
            opCode = positon;
        }else if(positon < OP_TEMPLATE_NATIVE.length){
            opCode = OP_TEMPLATE_NATIVE[positon];
        }else if(ZuiOpsWrapper.isNewZui()){
            if(positon < (OP_TEMPLATE_NATIVE.length + OP_TEMPLATE_NEW_ZUI.length)) {
                opCode = OP_TEMPLATE_NEW_ZUI[positon - OP_TEMPLATE_NATIVE.length];
            }
        }else if(positon < (OP_TEMPLATE_NATIVE.length + OP_TEMPLATE_OLD_XUI.length)){
            opCode = OP_TEMPLATE_OLD_XUI[positon - OP_TEMPLATE_NATIVE.length];
        }
        return opCode;
    }

    /**
     * Replaces row PRIVATE_RELATIVE with a new array holding the same keys as the field
     * initializer, so code holding the old array reference keeps its unchanged copy.
     */
    public static void setCategoryToPermsKeys () {
        mCategoryToPermsKeys[PRIVATE_RELATIVE] = new String[]{
                OP_PERM_ACCESS_CONTACTS, OP_PERM_WRITE_CONTACTS,
                OP_PERM_ACCESS_CALL_LOG, OP_PERM_WRITE_CALL_LOG,
                OP_PERM_ACCESS_SMS, OP_PERM_WRITE_SMS,
                OP_PERM_ACCESS_MMS, OP_PERM_WRITE_MMS,
                OP_PERM_LOCATION,
                OP_PERM_ACCESS_CALENDAR,
                OP_PERM_GET_PHONE_NUMBER,
                OP_PERM_GET_ACCOUNTS,
                OP_PERM_BODY_SENSORS,
                OP_PERM_SPORTS_DATA,
                OP_PERM_EXTERNAL_STORAGE,
                OP_PERM_READ_MEDIA_AURAL,
                OP_PERM_READ_MEDIA_VISUAL,
                OP_PERM_NEARBY_DEVICES,
        };
    }

    /**
     * Get permsKeys list belong to specifid category.
     * @param category
     * @return
     */
    public static String[] categoryToPermsKeys ( int category) {
        // Returns the shared row itself, so writing into it changes the category for every caller;
        // a category outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return mCategoryToPermsKeys[category];
    }

    /**
     * To judge whether the permsKey  in the category or not
     * @param category
     * @param permsKey
     * @return
     */
    public boolean isInCategory(int category, String permsKey){

        boolean isIn = false;

        // A null key returns false before the scan; otherwise the row is scanned with equals, and
        // a category outside 0 to 3 throws.
        if(permsKey == null){
            return false;
        }
        for(int i = 0; i < mCategoryToPermsKeys[category].length;i++){
            if(permsKey.equals(mCategoryToPermsKeys[category][i])){
                isIn = true;
                break;
            }
        }
        return isIn;
    }
    /**
     * Row index is the category constant: 0 holds the two grouping keys, 1 private data, 2 camera
     * and microphone, 3 device settings. Row 3 is replaced by the static block below, which must
     * stay after this declaration: static initializers run in source order, so moving the block
     * above would let this initializer overwrite its result.
     */
    public static String[][] mCategoryToPermsKeys = {
            {
                    OP_PERM_CALL_RELATED, OP_PERM_MESSAGE_RELATED
            },
            {
                    OP_PERM_ACCESS_CONTACTS, OP_PERM_WRITE_CONTACTS,
                    OP_PERM_ACCESS_CALL_LOG, OP_PERM_WRITE_CALL_LOG,
                    OP_PERM_ACCESS_SMS, OP_PERM_WRITE_SMS,
                    OP_PERM_ACCESS_MMS, OP_PERM_WRITE_MMS,
                    OP_PERM_LOCATION,
                    OP_PERM_ACCESS_CALENDAR,
                    OP_PERM_GET_PHONE_NUMBER,
                    OP_PERM_GET_ACCOUNTS,
                    OP_PERM_BODY_SENSORS,
                    OP_PERM_SPORTS_DATA,
                    OP_PERM_EXTERNAL_STORAGE,
                    OP_PERM_READ_MEDIA_AURAL,
                    OP_PERM_READ_MEDIA_VISUAL,
                    OP_PERM_NEARBY_DEVICES,
            },
            {
                    OP_PERM_CAMERA,
                    OP_PERM_RECORD_AUDIO,
            },
            {
                    OP_PERM_WIFI,
                    OP_PERM_BLUETOOTH_CHANGE,
                    OP_PERM_WRITE_SETTINGS,
                    OP_PERM_DEVICE_INFO,
                    OP_PERM_CREAT_SHORTCUT,
                    OP_PERM_FLOATING_WINDOW,
                    OP_PERM_BOOT_START_UP,
            },
    };

    // Boot start up is not offered on TB360ZU
    static {
        // The model test runs once at class load; initHashMap and the ordered key list apply the
        // same test, so all three places must change together to keep categories and maps in line.
        if(!Build.MODEL.equals("TB360ZU")) {
            mCategoryToPermsKeys[3] = new String[]{
                    OP_PERM_WIFI,
                    OP_PERM_BLUETOOTH_CHANGE,
                    OP_PERM_WRITE_SETTINGS,
                    OP_PERM_DEVICE_INFO,
                    OP_PERM_CREAT_SHORTCUT,
                    OP_PERM_FLOATING_WINDOW,
                    OP_PERM_BOOT_START_UP,
            };
        } else {
            mCategoryToPermsKeys[3] = new String[]{
                    OP_PERM_WIFI,
                    OP_PERM_BLUETOOTH_CHANGE,
                    OP_PERM_WRITE_SETTINGS,
                    OP_PERM_DEVICE_INFO,
                    OP_PERM_CREAT_SHORTCUT,
                    OP_PERM_FLOATING_WINDOW,
            };
        }
    }

    /**
     * Four rows: calls with contacts and call log, sending and reading messages, then the same two
     * groups without the call and send keys.
     */
    public final static String[][] mCallMessageRelated = {
            {
                    OP_PERM_CALL,
                    OP_PERM_ACCESS_CONTACTS,
                    OP_PERM_WRITE_CONTACTS,
                    OP_PERM_ACCESS_CALL_LOG,
                    OP_PERM_WRITE_CALL_LOG
            },
            {
                    OP_PERM_SEND_SMS,
                    OP_PERM_SEND_MMS,
                    OP_PERM_ACCESS_SMS,
                    OP_PERM_WRITE_SMS,
                    OP_PERM_ACCESS_MMS,
                    OP_PERM_WRITE_MMS
            },
            {
                    OP_PERM_ACCESS_CONTACTS,
                    OP_PERM_WRITE_CONTACTS,
                    OP_PERM_ACCESS_CALL_LOG,
                    OP_PERM_WRITE_CALL_LOG
            },
            {
                    OP_PERM_ACCESS_SMS,
                    OP_PERM_WRITE_SMS,
                    OP_PERM_ACCESS_MMS,
                    OP_PERM_WRITE_MMS
            },
    };

    /**
     * convert opcode to permission key
     *
     * @param op op code
     * @return permission key
     */
    public static String opToPermsKey(int op) {
        String permsKey = "";
        log(TAG, "opToPermsKey " + op);
        // Lookup order: a negative op gives the empty string, 0 to 47 the native table, then on
        // new builds 48 to 120 the newer-op table and OP_NEW_ZUI_BEGIN onward the ZUI table, and
        // on old builds 48 to 78 the old table; anything else returns the empty string. Example on
        // a new build: op 81 is index 33 of mOpToPermsKey_FromM, read_media_aural, and
        // OP_NEW_ZUI_BEGIN + 6 gives create_shortcut.
        if(op < 0 ){
            return permsKey;
        }else if(op < mOpToPermsKey_Native.length){
            return mOpToPermsKey_Native[op];
        }else if(ZuiOpsWrapper.isNewZui()){
            if(op < mOpToPermsKey_Native.length + mOpToPermsKey_FromM.length){
                return mOpToPermsKey_FromM[op - mOpToPermsKey_Native.length];
            }else if(op >= OP_NEW_ZUI_BEGIN && op < (OP_NEW_ZUI_BEGIN + mOpToPermsKey_NewZui.length)){
                return mOpToPermsKey_NewZui[op - OP_NEW_ZUI_BEGIN];
            }
        }else{
            if (op < mOpToPermsKey_Native.length + mOpToPermsKey_OldXui.length) {
                return mOpToPermsKey_OldXui[op - mOpToPermsKey_Native.length];
            }
        }
        return permsKey;
    }

    /**
     * @param permsKey
     * @return
     */
    public List<String> permsKeyToPermssion(String permsKey) {
        // Returns the stored list itself, or null for a key initHashMap did not add, such as
        // keyguard_window when the wrapper flag is off or boot_start_up on the excluded model.
        return mPermsKeyToPermssion.get(permsKey);
    }

    /**
     * @param perm permission name
     * @return opcodes of the permission
     */
    public List<Integer> permissionToOpCodes(String perm) {
        // Returns the live list built by initPermsToOpCode, or null for a permission no template
        // op resolves to.
        return mPermissionToOpCodes.get(perm);
    }

    /**
     * Static display order of keys, rebuilt by every initHashMap call; null until the first
     * instance exists.
     */
    private static List<String> orderedPermsKey;

    public static List<String> getPermsKeyOrdered() {
        // adjustPermissionKeyList edits the shared static list in place, so removals it makes on
        // wifi-only pads persist for later callers until the next instance rebuilds the list.
        adjustPermissionKeyList(orderedPermsKey);
        return orderedPermsKey;
    }
    /**
     * @param permsKey permission key
     * @return opcodes of the permission key
     */
    public List<Integer> permsKeyToOpCodes(String permsKey) {
        // If the key map is missing, every map is rebuilt, the ordered key list included.
        if (mPermsKeyToOpCodes == null) {
            initHashMap();
        }
        return mPermsKeyToOpCodes.get(permsKey);
    }

    /**
     * @return Set<String> list of  permsKeys in a Set
     */
    public Set<String> getAllPermsKeys() {
        // A live keySet view of the map; removing from it removes the key from mPermsKeyToOpCodes.
        return mPermsKeyToOpCodes.keySet();
    }

    /**
     * @param ops op codes
     * @return permsKeys of the ops
     */
    public static List<String> opsToPermsKeys(int ops[]) {
        log(TAG, "in opsToPermsKeys");
        List<String> permsKeys = new ArrayList<String>();
        // A null array returns null rather than the empty list created above; an empty array
        // returns an empty list.
        if (ops == null) {
            return null;
        }
        // Keys are deduplicated in first-seen order, and unmapped ops contribute one empty-string
        // key. Example on a new build: ops 83, 85 and 90 all map to read_media_visual, so the
        // result has a single element.
        for (int i = 0; i < ops.length; i++) {
            if (!permsKeys.contains(opToPermsKey(ops[i]))) {
                log(TAG, "in opsToPermsKeys op = " + ops[i] + " permskey = " + opToPermsKey(ops[i]));
                permsKeys.add(opToPermsKey(ops[i]));
            }
        }

        return permsKeys;
    }

    /**
     * Every key gets freshly allocated lists, so no two keys share a list object and changing one
     * key's list leaves the others alone.
     */
    private void initHashMap() {
        mPermsKeyToOpCodes = new HashMap<String, List<Integer>>();
        mPermsKeyToPermssion = new HashMap<String, List<String>>();
        List<Integer> mOplist = new ArrayList<Integer>();
        List<String> mPermslist = new ArrayList<String>();

        //-------------send SMS--------------
        mOplist.add(AppOpsManager.OP_SEND_SMS);
        mPermslist.add(Manifest.permission.SEND_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_SEND_SMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_SEND_SMS, mPermslist);


        //-------------call related---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_CALL_PHONE);
        mPermslist.add(Manifest.permission.CALL_PHONE);
        mOplist.add(AppOpsManager.OP_READ_CONTACTS);
        mOplist.add(AppOpsManager.OP_WRITE_CONTACTS);
        // Delete ops sit next to the write ops, so every key listing a write op also lists the
        // matching delete op: contacts, call log, SMS and MMS alike.
        mOplist.add(ZuiOpsWrapper.OP_DELETE_CONTACTS);
        mPermslist.add(Manifest.permission.READ_CONTACTS);
        mPermslist.add(Manifest.permission.WRITE_CONTACTS);
        mOplist.add(AppOpsManager.OP_READ_CALL_LOG);
        mOplist.add(AppOpsManager.OP_WRITE_CALL_LOG);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_CALL_LOG);
        mPermslist.add(Manifest.permission.READ_CALL_LOG);
        mPermslist.add(Manifest.permission.WRITE_CALL_LOG);
        mPermsKeyToOpCodes.put(OP_PERM_CALL_RELATED, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_CALL_RELATED, mPermslist);

        //-------------message related------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_SEND_SMS);
        mPermslist.add(Manifest.permission.SEND_SMS);
        mOplist.add(ZuiOpsWrapper.OP_SEND_MMS);
        mPermslist.add(Manifest.permission.SEND_SMS);
        // Raw op 21 sits next to OP_READ_SMS and 22 next to OP_WRITE_SMS; in the native key table
        // index 21 is access_sms and index 22 is write_sms, so opToPermsKey maps them to the same
        // keys as their neighbours.
        mOplist.add(21);
        mOplist.add(AppOpsManager.OP_READ_SMS);
        mOplist.add(22);
        mOplist.add(AppOpsManager.OP_WRITE_SMS);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_SMS);
        mPermslist.add(Manifest.permission.READ_SMS);
        mPermslist.add(Manifest.permission.WRITE_SMS);
        mOplist.add(ZuiOpsWrapper.OP_READ_MMS);
        mOplist.add(ZuiOpsWrapper.OP_WRITE_MMS);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_MMS);
        mPermslist.add(Manifest.permission.READ_SMS);
        mPermslist.add(Manifest.permission.WRITE_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_MESSAGE_RELATED, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_MESSAGE_RELATED, mPermslist);

        //-------------call---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_CALL_PHONE);
        mPermslist.add(Manifest.permission.CALL_PHONE);
        mPermsKeyToOpCodes.put(OP_PERM_CALL, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_CALL, mPermslist);

        //-------------send MMS--------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_SEND_MMS);
        mPermslist.add(Manifest.permission.SEND_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_SEND_MMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_SEND_MMS, mPermslist);

        //-------------query SMS-------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(21);
        mOplist.add(AppOpsManager.OP_READ_SMS);
        // OP_RECEIVE_SMS is folded into access_sms, so reading and receiving SMS are one key.
        mOplist.add(AppOpsManager.OP_RECEIVE_SMS);
        mPermslist.add(Manifest.permission.READ_SMS);
        mPermslist.add(Manifest.permission.RECEIVE_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_SMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_SMS, mPermslist);

        //--------------write SMS--------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(22);
        mOplist.add(AppOpsManager.OP_WRITE_SMS);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_SMS);
        mPermslist.add(Manifest.permission.WRITE_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_WRITE_SMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WRITE_SMS, mPermslist);

        //--------------query MMS---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_READ_MMS);
        mPermslist.add(Manifest.permission.READ_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_MMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_MMS, mPermslist);

        //---------------write MMS---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_WRITE_MMS);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_MMS);
        mPermslist.add(Manifest.permission.WRITE_SMS);
        mPermsKeyToOpCodes.put(OP_PERM_WRITE_MMS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WRITE_MMS, mPermslist);

        //-------------query contacts---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_READ_CONTACTS);
        mPermslist.add(Manifest.permission.READ_CONTACTS);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_CONTACTS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_CONTACTS, mPermslist);

        //------------write contacts---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_WRITE_CONTACTS);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_CONTACTS);
        mPermslist.add(Manifest.permission.WRITE_CONTACTS);
        mPermsKeyToOpCodes.put(OP_PERM_WRITE_CONTACTS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WRITE_CONTACTS, mPermslist);

        //------------query call log----------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_READ_CALL_LOG);
        mPermslist.add(Manifest.permission.READ_CALL_LOG);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_CALL_LOG, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_CALL_LOG, mPermslist);

        //------------write call log--------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_WRITE_CALL_LOG);
        mOplist.add(ZuiOpsWrapper.OP_DELETE_CALL_LOG);
        mPermslist.add(Manifest.permission.WRITE_CALL_LOG);
        mPermsKeyToOpCodes.put(OP_PERM_WRITE_CALL_LOG, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WRITE_CALL_LOG, mPermslist);

        //-------------location-----------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_COARSE_LOCATION);
        mOplist.add(AppOpsManager.OP_FINE_LOCATION);
        mOplist.add(AppOpsManager.OP_GPS);
        mOplist.add(AppOpsManager.OP_WIFI_SCAN);
        mOplist.add(AppOpsManager.OP_NEIGHBORING_CELLS);
        mOplist.add(AppOpsManager.OP_MONITOR_LOCATION);
        mOplist.add(AppOpsManager.OP_MONITOR_HIGH_POWER_LOCATION);
        mPermslist.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        mPermslist.add(Manifest.permission.ACCESS_FINE_LOCATION);
        mPermslist.add(Manifest.permission.ACCESS_WIFI_STATE);
        mPermsKeyToOpCodes.put(OP_PERM_LOCATION, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_LOCATION, mPermslist);

        //------------calendar-------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_READ_CALENDAR);
        mOplist.add(AppOpsManager.OP_WRITE_CALENDAR);
        mPermslist.add(Manifest.permission.READ_CALENDAR);
        mPermslist.add(Manifest.permission.WRITE_CALENDAR);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_CALENDAR, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_CALENDAR, mPermslist);

        //------------device informaaion--------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_GET_DEVICE_INFO);
        mPermslist.add(Manifest.permission.READ_PHONE_STATE);
        mPermsKeyToOpCodes.put(OP_PERM_DEVICE_INFO, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_DEVICE_INFO, mPermslist);

        //------------camera-----------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_CAMERA);
        mPermslist.add(Manifest.permission.CAMERA);
        mPermsKeyToOpCodes.put(OP_PERM_CAMERA, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_CAMERA, mPermslist);

        //-----------record-------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_RECORD_AUDIO);
        mPermslist.add(Manifest.permission.RECORD_AUDIO);
        mPermsKeyToOpCodes.put(OP_PERM_RECORD_AUDIO, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_RECORD_AUDIO, mPermslist);

        //-----------wifi-----------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_CHANGE_WIFI_STATE);
        mPermslist.add(Manifest.permission.CHANGE_WIFI_STATE);
        mPermsKeyToOpCodes.put(OP_PERM_WIFI, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WIFI, mPermslist);

        //-----------device settings----------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_WRITE_SETTINGS);
        mPermslist.add(Manifest.permission.WRITE_SETTINGS);
        mPermsKeyToOpCodes.put(OP_PERM_WRITE_SETTINGS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_WRITE_SETTINGS, mPermslist);

        //-----------bluetooth-------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_BLUETOOTH);
        mPermslist.add(Manifest.permission.BLUETOOTH);
        mPermsKeyToOpCodes.put(OP_PERM_BLUETOOTH_CHANGE, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_BLUETOOTH_CHANGE, mPermslist);

        //-------------floating window-----------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_SYSTEM_ALERT_WINDOW);
        mPermslist.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        mPermsKeyToOpCodes.put(OP_PERM_FLOATING_WINDOW, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_FLOATING_WINDOW, mPermslist);

        // keyguard_window exists in both maps and in the ordered list only when the wrapper flag
        // is on; lookups for it otherwise return null.
        if (ZuiOpsWrapper.KEYGUARD_WINDOW_ENABLED) {
            mOplist = new ArrayList<Integer>();
            mPermslist = new ArrayList<String>();
            mOplist.add(ZuiOpsWrapper.OP_KEYGUARD_WINDOW);
            mPermslist.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
            mPermsKeyToOpCodes.put(OP_PERM_KEYGUARD_WINDOW, mOplist);
            mPermsKeyToPermssion.put(OP_PERM_KEYGUARD_WINDOW, mPermslist);
        }

        // Boot start up is not offered on TB360ZU
        if (!Build.MODEL.equals("TB360ZU")) {
            mOplist = new ArrayList<Integer>();
            mPermslist = new ArrayList<String>();
            mOplist.add(ZuiOpsWrapper.OP_BOOT_COMPLETED);
            mPermslist.add(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            mPermsKeyToOpCodes.put(OP_PERM_BOOT_START_UP, mOplist);
            mPermsKeyToPermssion.put(OP_PERM_BOOT_START_UP, mPermslist);
        }

        //--------------create shortcut---------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_CREATE_SHORTCUT);
        mPermslist.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        mPermsKeyToOpCodes.put(OP_PERM_CREAT_SHORTCUT, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_CREAT_SHORTCUT, mPermslist);

        //------------access gallery----------------------
        mOplist = new ArrayList<Integer>();
        // Gallery has an op but no Android permission, so permsKeyToPermssion returns an empty
        // list, not null, for this key.
        ArrayList<String> permsList = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_ACCESS_GALLERY);
        mPermsKeyToOpCodes.put(OP_PERM_ACCESS_GALLERY, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_ACCESS_GALLERY, permsList);

        //--------------get phone number-----------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(ZuiOpsWrapper.OP_GET_PHONE_NUMBER);
        mPermslist.add(Manifest.permission.READ_PHONE_STATE);
        // get_phone_number maps to both READ_PHONE_STATE and READ_PHONE_NUMBERS.
        mPermslist.add(Manifest.permission.READ_PHONE_NUMBERS);
        mPermsKeyToOpCodes.put(OP_PERM_GET_PHONE_NUMBER, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_GET_PHONE_NUMBER, mPermslist);

        //---------------get accounts-------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_GET_ACCOUNTS);
        mPermslist.add(Manifest.permission.GET_ACCOUNTS);
        mPermsKeyToOpCodes.put(OP_PERM_GET_ACCOUNTS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_GET_ACCOUNTS, mPermslist);

        //--------------body sensors--------------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_BODY_SENSORS);
        mPermslist.add(Manifest.permission.BODY_SENSORS);
        mPermsKeyToOpCodes.put(OP_PERM_BODY_SENSORS, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_BODY_SENSORS, mPermslist);

        //--------------sports data--------------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        mOplist.add(AppOpsManager.OP_ACTIVITY_RECOGNITION);
        mPermslist.add(Manifest.permission.ACTIVITY_RECOGNITION);
        mPermsKeyToOpCodes.put(OP_PERM_SPORTS_DATA, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_SPORTS_DATA, mPermslist);

        //------------------read media aural---------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        // Op 81 resolves back to read_media_aural through mOpToPermsKey_FromM at index 33 on new
        // builds.
        mOplist.add(81);
        mPermslist.add(Manifest.permission.READ_MEDIA_AUDIO);
        mPermsKeyToOpCodes.put(OP_PERM_READ_MEDIA_AURAL, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_READ_MEDIA_AURAL, mPermslist);

        //---------------read media visual------------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        // Ops 85, 83 and 90 are the three read_media_visual entries of mOpToPermsKey_FromM, at
        // indexes 37, 35 and 42.
        mOplist.add(85);
        mOplist.add(83);
        mOplist.add(90);
        mPermslist.add(Manifest.permission.READ_MEDIA_IMAGES);
        mPermslist.add(Manifest.permission.READ_MEDIA_VIDEO);
        mPermslist.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
        mPermsKeyToOpCodes.put(OP_PERM_READ_MEDIA_VISUAL, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_READ_MEDIA_VISUAL, mPermslist);

        //-----------------nearby devices------------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        // These five op numbers are the nearby_devices entries of mOpToPermsKey_FromM and also the
        // last five ops of OP_TEMPLATE_NATIVE.
        mOplist.add(114);
        mOplist.add(77);
        mOplist.add(111);
        mOplist.add(112);
        mOplist.add(116);
        mPermslist.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        mPermslist.add(Manifest.permission.BLUETOOTH_SCAN);
        mPermslist.add(Manifest.permission.BLUETOOTH_CONNECT);
        mPermslist.add(Manifest.permission.UWB_RANGING);
        mPermslist.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        mPermsKeyToOpCodes.put(OP_PERM_NEARBY_DEVICES, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_NEARBY_DEVICES, mPermslist);

        //------------------external storage--------------------------
        mOplist = new ArrayList<Integer>();
        mPermslist = new ArrayList<String>();
        // Op 90 is listed here and under read_media_visual, so both keys reach it; 59 and 60 are
        // the two external_storage entries of mOpToPermsKey_FromM.
        mOplist.add(59);
        mOplist.add(60);
        mOplist.add(90);
        mPermslist.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        mPermslist.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermslist.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
        mPermsKeyToOpCodes.put(OP_PERM_EXTERNAL_STORAGE, mOplist);
        mPermsKeyToPermssion.put(OP_PERM_EXTERNAL_STORAGE, mPermslist);

        mPermissionToOpCodes = new HashMap<String, List<Integer>>();
        ArrayList<String> permissions = new ArrayList<String>();
        // The permission list starts empty, as initPermsToOpCode requires; its return value is not
        // needed here.
        initPermsToOpCode(mPermissionToOpCodes, permissions);

        // Display order: grouping and private-data keys first, then device and settings keys; the
        // last two entries depend on the same flag and model tests as their map entries.
        orderedPermsKey = new ArrayList<String>();
        orderedPermsKey.add(OP_PERM_CALL_RELATED);
        orderedPermsKey.add(OP_PERM_MESSAGE_RELATED);
        orderedPermsKey.add(OP_PERM_LOCATION);
        orderedPermsKey.add(OP_PERM_ACCESS_CALENDAR);
        orderedPermsKey.add(OP_PERM_ACCESS_GALLERY);
        orderedPermsKey.add(OP_PERM_GET_PHONE_NUMBER);
        orderedPermsKey.add(OP_PERM_GET_ACCOUNTS);
        orderedPermsKey.add(OP_PERM_BODY_SENSORS);
        orderedPermsKey.add(OP_PERM_SPORTS_DATA);
        orderedPermsKey.add(OP_PERM_EXTERNAL_STORAGE);
        orderedPermsKey.add(OP_PERM_READ_MEDIA_AURAL);
        orderedPermsKey.add(OP_PERM_READ_MEDIA_VISUAL);
        orderedPermsKey.add(OP_PERM_NEARBY_DEVICES);

        orderedPermsKey.add(OP_PERM_CAMERA);
        orderedPermsKey.add(OP_PERM_RECORD_AUDIO);
        orderedPermsKey.add(OP_PERM_WIFI);
        orderedPermsKey.add(OP_PERM_BLUETOOTH_CHANGE);
        orderedPermsKey.add(OP_PERM_WRITE_SETTINGS);
        orderedPermsKey.add(OP_PERM_DEVICE_INFO);
        orderedPermsKey.add(OP_PERM_CREAT_SHORTCUT);
        orderedPermsKey.add(OP_PERM_FLOATING_WINDOW);
        if (ZuiOpsWrapper.KEYGUARD_WINDOW_ENABLED) {
            orderedPermsKey.add(OP_PERM_KEYGUARD_WINDOW);
        }
        // Boot start up is not offered on TB360ZU
        if(!Build.MODEL.equals("TB360ZU")) {
            orderedPermsKey.add(OP_PERM_BOOT_START_UP);
        }
    }

    /**
     * This groups template ops by permission and keeps template order within each list, so two
     * template ops sharing a permission end up in one list with the first op first. permissions
     * must start empty, because it is also the record of which keys exist. Ops whose permission is
     * null, and ops whose permission lookup throws, are left out. The return value is the list
     * touched last, or null if anything else throws; in that case the map holds only what was
     * added before the failure.
     */
    public static List<Integer> initPermsToOpCode(HashMap<String, List<Integer>> outPermsKeyToOpCodes,
                                                  ArrayList<String> permissions) {
        List<Integer> mOplist = null;
        try {
            // getOpTemplateLength is evaluated on each pass; it is 52 on either build.
            for (int i = 0; i < Utils.getOpTemplateLength(); i++) {

                int op = Utils.getOpTemplate(i);
                String permssion;
                try {
                    permssion = Utils.opToPermission(op);
                } catch (Exception ex) {
                    // On an old build, native ops such as 90 and 111 hit indexes 42 and 63 of the
                    // 40-entry sOpPerms and land here.
                    continue;
                }

                if (permssion != null && !permissions.contains(permssion)) {

                    permissions.add(permssion);

                    mOplist = new ArrayList<Integer>();
                    mOplist.add(op);
                    outPermsKeyToOpCodes.put(permssion, mOplist);

                } else if (permissions.contains(permssion)) {
                    mOplist = outPermsKeyToOpCodes.get(permssion);
                    mOplist.add(op);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return mOplist;
    }

    boolean isContains(final String[] group, final String perm) {

        for(String permgroup:group) {
            if(permgroup.equals(perm)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the keys an app shows: each template op is paired with its permission, the app's
     * requested permissions are matched against those, and every template op sharing a matched
     * permission is turned into keys. Returns null for a null packageInfo and an empty list when
     * the app requests nothing.
     */
    public List<String> getAppHoldingPermsKeysAsList(PackageInfo packageInfo) {

        int[] opTemplate = getOpTemplate();

        if (packageInfo == null) {
            return null;
        }

        List<String> permsKeys = new ArrayList<String>();
        if (packageInfo.requestedPermissions == null) {
            return permsKeys;
        }

        String permssion = null;
        List<String> permissions = new ArrayList<String>();
        List<Integer> outOpcode = new ArrayList<Integer>();
        // permissions and outOpcode are parallel lists in which index j holds a permission and the
        // first template op that produced it; later ops with the same permission are not recorded
        // here but come back through permissionToOpCodes.
        for (int i = 0; i < getOpTemplateLength(); i++) {

            int op = opTemplate[i];
            try {
                permssion = opToPermission(op);
            } catch (Exception ex) {
                Log.d("Taylorxyz", "The Exception of the code:" + ex.getLocalizedMessage());
                continue;
            }

            if (permssion != null && !permissions.contains(permssion)) {
                permissions.add(permssion);
                outOpcode.add(op);
            }

            // On new builds the phone-number op also registers the permission the wrapper reports
            // for op 51, paired with OP_GET_PHONE_NUMBER, so a request for that permission is
            // matched as well.
            if (ZuiOpsWrapper.isNewZui() && op == ZuiOpsWrapper.OP_GET_PHONE_NUMBER) {
                permssion = opToPermission(51);
                if (permssion != null && !permissions.contains(permssion)) {
                    permissions.add(permssion);
                    outOpcode.add(op);
                }
            }
        }

        if (packageInfo.requestedPermissions != null) {
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {

                // A requested permission whose grant flag is clear is skipped on old builds; on
                // new builds only the log line runs and the permission is still matched.
                // Permissions in mWhiteList bypass the grant test, and a null flags array lets
                // every request through.
                if (packageInfo.requestedPermissionsFlags != null
                        && !isContains(mWhiteList,packageInfo.requestedPermissions[i])
                        && (packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {

                    log(TAG, "Pkg " + packageInfo.packageName + " perm " + packageInfo.requestedPermissions[i] + " not granted; skipping");
                    if (!ZuiOpsWrapper.isNewZui()) {
                        continue;
                    }
                }
                if (DEBUG) {
                    log(TAG, "Pkg " + packageInfo.packageName + ": requested perm " + packageInfo.requestedPermissions[i]);
                }
                // Exact string match between the template permissions and this request; each match
                // expands to all template ops for that permission.
                for (int j = 0; j < permissions.size(); j++) {
                    if (permissions.get(j).equals(packageInfo.requestedPermissions[i])) {
                        log(TAG, "Pkg " + packageInfo.packageName + " perm " + permissions.get(j) + " has op " + outOpcode.get(j));
                        // Boot start up is reported from the autorun provider below
                        if (permissions.get(j).equals(Manifest.permission.RECEIVE_BOOT_COMPLETED)) {
                            continue;
                        }
                        // permissionToOpCodes returns every template op that resolves to this
                        // permission, in template order.
                        List<Integer> opList = permissionToOpCodes(permissions.get(j));
                        if (opList != null) {
                            int[] opArray = new int[opList.size()];
                            for (int n = 0; n < opArray.length; n++) {
                                opArray[n] = opList.get(n);
                                log(TAG, "ops[" + n + "] = " + opArray[n] + " permissions = " + permissions.get(j));
                            }

                            // The ops go back through opToPermsKey, so the app gets the keys of
                            // every op sharing the permission, not only the op that matched.
                            List<String> tempPermskeys = opsToPermsKeys(opArray);
                            for (String key : tempPermskeys) {
                                if (!permsKeys.contains(key)) {
                                    log(TAG, "permsKeys.add " + key);
                                    // Bluetooth, UWB and nearby wifi are all shown as nearby devices
                                    if (key.equals(Utils.OP_BLUETOOTH_CONNECT) || key.equals(Utils.OP_BLUETOOTH_SCAN) || key.equals(Utils.OP_PERM_BLUETOOTH_ADVERTISE) || key.equals(Utils.OP_PERM_UWB_RANGING) || key.equals(Utils.OP_PERM_NEARBY_DEVICES)) {
                                        key = Utils.OP_PERM_NEARBY_DEVICES;
                                    }
                                    permsKeys.add(key);
                                    // device_info brings get_phone_number along, added once.
                                    if(Utils.OP_PERM_DEVICE_INFO.equals(key)){
                                        if (!permsKeys.contains(Utils.OP_PERM_GET_PHONE_NUMBER)) {
                                            permsKeys.add(Utils.OP_PERM_GET_PHONE_NUMBER);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Boot start up comes from the autorun provider: the key is added when the provider
            // lists the package, whatever its manifest requests, and the provider is queried again
            // on each call.
            if (isAppRequestAutoRun(packageInfo.packageName)){
                if(!permsKeys.contains(OP_PERM_BOOT_START_UP)){
                    permsKeys.add(OP_PERM_BOOT_START_UP);
                    log(TAG, "permsKeys.add "+ OP_PERM_BOOT_START_UP);
                }
            }
        }
        // This pass runs after the provider step, so phone-only keys removed on wifi-only pads are
        // not added back.
        adjustPermissionKeyList(permsKeys);
        return permsKeys;
    }

    /**
     * Array form of getAppHoldingPermsKeysAsList, null under the same condition.
     */
    public String[] getAppHoldingPermsKeys(PackageInfo packageInfo) {
        List<String> permsKeys = getAppHoldingPermsKeysAsList(packageInfo);
        if (permsKeys == null) {
            return null;
        }
        String[] permsKeysArray = new String[permsKeys.size()];
        permsKeys.toArray(permsKeysArray);
        return permsKeysArray;
    }
    /**
     * get opname that added in array.xml
     *
     * @param op opcode
     * @return OpName, the result is not cached.
     */
    public String opToPermsNameCached (int op) {
        return opToPermsName(op);
    }


    /**
     * Reverse of opToPermsName: looks a display name up in the same combined array and returns its
     * index, or -1 if absent. The first exact match wins, and an index i from 121 on is returned
     * as i - 121 + 200, e.g. 123 becomes 202. On new builds op_to_perms_name needs at least 48
     * entries and op_to_perms_name_zui at least 87 (73 + 14), or filling the array throws.
     */
    public static int PermsNameToOp(Context context, String name) {
        int result = -1;
        String NameResult[];

        log(TAG, "opToPermsName PermsName : " + name);
        if (ZuiOpsWrapper.isNewZui()) {
            String[] NewZuiname = context.getResources().getStringArray(R.array.op_to_perms_name);
            String[] ZuiName = context.getResources().getStringArray(R.array.op_to_perms_name_zui);
            NameResult = new String[mOpToPermsKey_Native.length + mOpToPermsKey_FromM.length + mOpToPermsKey_NewZui.length];
            for (int i = 0; i < mOpToPermsKey_Native.length; i++)
                NameResult[i] = NewZuiname[i];
            for (int i = mOpToPermsKey_Native.length; i < NameResult.length; i++)
                NameResult[i] = ZuiName[i - mOpToPermsKey_Native.length];
        }else {
            NameResult = context.getResources().getStringArray(R.array.op_to_perms_name);
        }
        for (int i = 0; i < NameResult.length; i++) {
            if ((NameResult[i]).equals(name)) {
                result = i;
                break;
            }
        }
        if(OP_NEW_NATIVE_BEGIN <= result)
            result = result - OP_NEW_NATIVE_BEGIN + 200 ;
        return result;
    }

    /**
     * Builds the same combined array as PermsNameToOp, 48 + 73 + 14 = 135 names on new builds,
     * then maps an op at or above OP_NEW_ZUI_BEGIN to op - OP_NEW_ZUI_BEGIN + 121 so ZUI op k
     * reads index 121 + k. Any op at or past the array length falls back to the last entry instead
     * of throwing. Example: OP_NEW_ZUI_BEGIN + 2 reads index 123.
     */
    public String opToPermsName(int op) {
        log(TAG, "opToPermsName op : " + op);
        String[] OpNmeResult;

        if(ZuiOpsWrapper.isNewZui() ){
            String[] ZuiNewZui = mContext.getResources().getStringArray(R.array.op_to_perms_name);
            String[] ZuiName = mContext.getResources().getStringArray(R.array.op_to_perms_name_zui);

            OpNmeResult = new String[mOpToPermsKey_Native.length + mOpToPermsKey_FromM.length + mOpToPermsKey_NewZui.length];
            for(int i = 0;i < mOpToPermsKey_Native.length;i++)
                OpNmeResult[i] = ZuiNewZui[i];

            for(int i = mOpToPermsKey_Native.length ; i < OpNmeResult.length ;i++)
                OpNmeResult[i] = ZuiName[i - mOpToPermsKey_Native.length];
        } else {
            OpNmeResult = mContext.getResources().getStringArray(R.array.op_to_perms_name);
        }

        // Stored before the op index is adjusted, so the field holds the whole array, not the
        // chosen name.
        mOpToPermsNameCache = OpNmeResult;
        if (OP_NEW_ZUI_BEGIN <= op){
            op = op - OP_NEW_ZUI_BEGIN + OP_NEW_NATIVE_BEGIN;
        }
        if (OpNmeResult.length <= op) {
            op = OpNmeResult.length - 1;
        }

        log(TAG, "opToPermsName op : " + op+" name: "+OpNmeResult[op]);
        return (OpNmeResult[op]);
    }
    /**
     * Calls the static setAutoRunEnabled(Context, String[], boolean) of the named class through
     * reflection, passing the application context; if the class or method is absent, or the call
     * throws, the stack trace is printed and nothing else happens.
     */
    public  void setAutoRunMode(String pkgNames[], boolean isAllowed){
        try{
            Class<?> cls = Class.forName("com.lenovo.performance.external_interface.AccelerateInterface");
            Method method=  cls.getMethod("setAutoRunEnabled", new Class[]{Context.class, String[].class, boolean.class});
            method.invoke(null,new Object[] {mContext, pkgNames, isAllowed});
         }catch(Exception e){
             e.printStackTrace();
        }
    }
    /**
     * Reads the autorun provider into a package-to-mode map, with modes from autorunMode. Rows
     * carrying USER_WHITE_LIST_APP and packages that checkHasSystemFlag reports as system are left
     * out, and when a package repeats, its first row wins. A null cursor gives an empty map; a
     * non-null cursor is closed at the end.
     */
    public  HashMap<String,Integer> getAutoRunStateHashMap(){
        Cursor c = getAutoRunAppCursor();
        HashMap<String, Integer> h = new HashMap<String,Integer>();
        if (c != null) {
            // moveToFirst comes before the count check; the loop then reads the current row and
            // advances until moveToNext returns false.
            c.moveToFirst();
            if(c.getCount() > 0){
                while (true) {
                    String pkg = c.getString(c.getColumnIndex("pkgName"));
                    int state = c.getInt(c.getColumnIndex("state"));
                    Integer value = autorunMode(state);
                    // Apps in the user white list are not controlled
                    int appAttr = c.getInt(c.getColumnIndex("attr"));
                    if ((appAttr & USER_WHITE_LIST_APP) != 0) {
                        if (!c.moveToNext()){
                            break;
                        }
                        continue;
                    }


                    LogUtil.d(TAG, "PKG = " + pkg + " state = " + state);
                    if(!h.containsKey(pkg)){
                        if(!checkHasSystemFlag(pkg)){
                            h.put(pkg, value);
                        }else{
                            LogUtil.w(TAG, "Skip AutoRun Permission control for system App = " + pkg + " state = " + state);
                        }
                    }
                    if (!c.moveToNext())
                        break;
                }
            }
        }
        if (c != null) c.close();
        return h;
    }
    /**
     * The default 2 matches the value autorunMode uses for states other than allowed or denied,
     * and stays when the package is not in the map. With a null name the start value becomes the
     * number of mapped packages; in either case the provider is queried again for the lookup.
     */
    public int getAutoRunMode(String pkgname){
        int mode = 2;
        if(pkgname == null) {
            mode = getAutoRunStateHashMap().size();
        }
        Integer modeInt = getAutoRunStateHashMap().get(pkgname);
        if(modeInt != null) mode = modeInt;

        return mode;
    }
    /**
     * Provider state to mode: AUTORUN_DENIED (0) becomes 1, AUTORUN_ALLOWED (1) becomes 0, and any
     * other state 2, the same numbers as the private MODE_IGNORED, MODE_ALLOWED and MODE_ASK.
     */
    public static int autorunMode(int state){
        int mode = 2;
        switch(state)
        {
            case AUTORUN_DENIED: mode =1;break;
            case AUTORUN_ALLOWED: mode=0;break;
        }
        return mode;
    }

    public static final int AUTORUN_ALLOWED = 1;
    public static final int AUTORUN_DENIED = 0;
    private static final String AUTORUN_URI="content://com.lenovo.performance.autorun.querylist";
    /**
     * Returns null when the query throws, and ContentResolver.query itself returns null when no
     * provider answers the URI, so callers must null-check and close any cursor they get.
     */
    public Cursor getAutoRunAppCursor(){
        Uri url = null;
        Cursor cursor = null;
        try{
            url = Uri.parse(AUTORUN_URI);
            ContentResolver cr = mContext.getContentResolver();
            cursor = cr.query(url, null, null, null, null);
        } catch (Exception e) {
            LogUtil.w(TAG, "getAutoRunAppCursor Exception " + e);
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Re-reads the provider on every call and rebuilds mAppRequestAutorunCache from scratch, so
     * the answer reflects the latest query. A null package still resets the list to empty, closes
     * the cursor and returns false; white-listed rows are not added, so such packages also return
     * false.
     */
    public boolean isAppRequestAutoRun(String seletedPkg) {
        synchronized (mAutorunCacheLock) {
            if (mAppRequestAutorunCache != null){
                mAppRequestAutorunCache.clear();
            }
            mAppRequestAutorunCache = new ArrayList<String>();
            Cursor c = getAutoRunAppCursor();
            if(seletedPkg == null) {
                if (c != null) c.close();
                return false;
            }
            if (c != null) {
                c.moveToFirst();
                if(c.getCount() > 0){
                    while (true) {
                        String pkg = c.getString(c.getColumnIndex("pkgName"));

                        // Apps in the user white list are not controlled
                        int appAttr = c.getInt(c.getColumnIndex("attr"));
                        if ((appAttr & USER_WHITE_LIST_APP) != 0) {
                            if (!c.moveToNext()){
                                break;
                            }
                            continue;
                        }
                        if(!mAppRequestAutorunCache.contains(pkg)){
                            mAppRequestAutorunCache.add(pkg);
                        }
                        if (!c.moveToNext()){
                            break;
                        }
                    }
                }
                c.close();
            }
            return mAppRequestAutorunCache.contains(seletedPkg);
        }
    }

    /**
     * Utility function to set file/directory read, write and execute flags.
     *
     * @param filePath file/directory to be set.
     * @param mode set mode
     * @returns 0 if success, else returns an error.
     */
    public static int updateFilePermission(String filePath, int mode) {
        // Invokes FileUtils.setPermissions(path, mode, -1, -1) through reflection and returns its
        // int result; -1 comes back when the call did not happen. An absent method is passed over
        // without a log, while other failures are logged.
        int ret = -1;
        try {
            final Class<?> fileUtils = Class.forName("android.os.FileUtils");
            final Method setPermissionsMethod = fileUtils.getMethod(
                    "setPermissions", String.class, int.class, int.class, int.class);
            ret = (int) setPermissionsMethod.invoke( null,filePath,  mode,-1, -1);
            LogUtil.d(TAG, "updateFilePermission path "+filePath+","+mode+","+ret);
        } catch (NoSuchMethodException e) {
            //pass
        }  catch (Exception e) {
            LogUtil.e(TAG, "updateFilePermission Exception " + e);
        }

        return ret;
    }
    /**
     * Any failure, such as the id not being found or the view not being a ListViewX, is logged and
     * ignored; on success the item mode is set to 0.
     */
    public static void setListViewXItemMode(View v, int id){
        try{
            ListViewX lvx = (ListViewX)v.findViewById(id);
            lvx.setListItemMode(0);
        }catch(Exception e) {
            LogUtil.e(TAG, "setListViewXItemMode Exception "+e);
        }
    }
    /**
    *********************** Start ActivityManagerTestPerformance BLOCK ************************
    */
    public static void logStart(String test) {
        // For the buildAppEntry test a stack trace is printed so the log shows the caller chain;
        // nothing is thrown.
        if("buildAppEntry".equals(test)) {
            RuntimeException ee=new RuntimeException("performance");
            ee.fillInStackTrace();
            ee.printStackTrace();
        }
        LogUtil.d(test, "start--------Performance test");
    }

    public static void logEnd(String test){
        LogUtil.d(test, "end-------------Performance test");
    }
    /**
     ************************* End ActivityManagerTestPerformance BLOCK  **************************
     */

    private static final String LOG_TAG = "PermissionManager";
    /**
     * Logs under the fixed LOG_TAG with the caller's tag folded into the message, so all messages
     * from this path share one tag.
     */
    public static void log(String tag, String msg) {

        LogUtil.d(LOG_TAG, tag + " , "+ msg);
    }

    /**
     * Logs under the caller's own tag, and only when enable is true.
     */
    public static void log(String tag, String msg, boolean enable) {
        if (!enable) {
            return;
        }
        LogUtil.d(tag, msg);
    }

    /**
     * Calls Log.d through reflection with the fixed tag XuiPermission; any reflection failure is
     * swallowed.
     */
    public static void logImportance(String msg){
        try {
            Class<?> cLog = Class.forName("android.util.Log");
            Method dMethod = cLog.getMethod("d", new Class[]{String.class,String.class});
            dMethod.invoke(null,new Object[] {"XuiPermission",msg});
        } catch (Exception e) {
        }
    }

    /**
     * Returns true when started with ARG_FROM equal to 0 or when background data is enabled.
     * Otherwise it starts the main tab activity in a new task and returns false; an exception
     * anywhere counts as passing.
     */
    public static boolean checkMainSwitch(Context context, Intent intent) {
        try {
            int mode = intent.getIntExtra(Utils.ARG_FROM, -1);
            if (mode == 0) {
                return true;
            }
            if (!NetworkUtils.backgroundDataEnabled(context)) {
                Intent i = new Intent();
                i.setComponent(new android.content.ComponentName(context.getPackageName(),
                        "com.lenovo.safecenter.MainTab.ZendeRenMainActivity"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Example: 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
     */
    public static float dp2px(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (dp * metrics.density);
    }

    /**
     * Applies the mode to each user whose id lies from 900 to 998 and that has the package
     * installed; every other user, user 0 included, is left alone, and a null user list ends the
     * call.
     */
    public static void hasMultiApp(Context context, String pkgname, int appOp, int perm,
            boolean isWriteMode, AppOpsManager appops) {
        UserManager userManager = (UserManager)context.getSystemService(Context.USER_SERVICE);

        List<UserInfo> users = userManager.getUsers();

        if (users == null) {
            return;
        }
        for (UserInfo userInfo : users) {
            if (userInfo == null) {
                continue;
            }

            if (userInfo.id < 900 || userInfo.id >= 999) {
                continue;
            }
            LogUtil.w(TAG, "hasMultiApp code " + appOp + ", userInfo.id ： " + userInfo.id);
            isInstalled(context, pkgname, userInfo.id, appOp, perm, isWriteMode, appops);
        }
    }

    /**
     * Applies perm as the app-op mode for the package's uid in user id, and only when the package
     * resolves in that user with a uid whose user id equals id. Any exception, such as the package
     * being absent, is printed and ignored.
     */
    public static void isInstalled(Context context, String pkgname, int id,  int appOp, int perm,
            boolean isWriteMode, AppOpsManager appops) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfoAsUser(pkgname, 0, id);
            if (pi == null || pi.applicationInfo == null) {
                return;
            }
            if (UserHandle.getUserId(pi.applicationInfo.uid) != id) {
                return;
            }
            LogUtil.w(TAG, "hasMultiApp code " + appOp + ", userInfo.id ： " + id + " uid : " + pi.applicationInfo.uid);
            appops.setMode(appOp, pi.applicationInfo.uid, pkgname, perm);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the READ_PHONE_STATE runtime permission and its flags in line with the
     * given mode, then applies the mode as uid mode.
     */
    public void checkAndUpdateModeForReadPhoneState(String packageName, int uid,int appOp, int mode){

        LogUtil.w(TAG, "checkAndUpdateModeForReadPhoneState packageName = " + packageName + " opCode = " + appOp + " mode = " + mode);
        PackageManager pm = mContext.getPackageManager();
        int userId = UserHandle.getUserId(uid);
        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ALLOWED grants, MODE_IGNORED revokes and sets USER_SET and USER_FIXED, mode 10
        // revokes and clears both flags, and any other mode leaves the runtime permission alone;
        // setUidMode then runs in every case.
        switch(mode) {
            case AppOpsManager.MODE_ALLOWED:
                pm.grantRuntimePermission(packageName, Manifest.permission.READ_PHONE_STATE, new UserHandle(userId));
                LogUtil.d(TAG, "checkAndUpdateModeForReadPhoneState after call grantRuntimePermission");
                break;
            case AppOpsManager.MODE_IGNORED:
                pm.revokeRuntimePermission(packageName, Manifest.permission.READ_PHONE_STATE, new UserHandle(userId));
                pm.updatePermissionFlags(Manifest.permission.READ_PHONE_STATE, packageName, PackageManager.FLAG_PERMISSION_USER_SET|PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET|PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                LogUtil.d(TAG, "checkAndUpdateModeForReadPhoneState after call revokeRuntimePermission permission flags = " + (PackageManager.FLAG_PERMISSION_USER_SET|PackageManager.FLAG_PERMISSION_USER_FIXED));
                break;
            case 10:
                pm.revokeRuntimePermission(packageName, Manifest.permission.READ_PHONE_STATE, new UserHandle(userId));
                pm.updatePermissionFlags(Manifest.permission.READ_PHONE_STATE, packageName, PackageManager.FLAG_PERMISSION_USER_SET|PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
                LogUtil.d(TAG, "checkAndUpdateModeForReadPhoneState after call revokeRuntimePermission permission flags = 0");
                break;
        }
        LogUtil.d(TAG, "checkAndUpdateModeForReadPhoneState after call setUidMode mode = " + mode);
        appOpsManager.setUidMode(appOp, uid, mode);
        // The read-back feeds the log only; a mismatch triggers nothing.
        LogUtil.d(TAG, "checkAndUpdateModeForReadPhoneState after call unsafeCheckOpRawNoThrow mode = " + appOpsManager.unsafeCheckOpRawNoThrow(AppOpsManager.opToPublicName(appOp), uid, packageName));

    }

    /**
     * Updates the permission flags when the permission changed.
     * Only handles Camera, Microphone, Call and Location.
     */
    public void checkAndUpdatePermissionFlag(String packageName, int uid,int appOp, int orignalMode, int targetMode){
        // Only record audio, camera, coarse location and call phone are handled. Coarse location
        // is passed whole to updateLocationPermission; for the other three only MODE_IGNORED and
        // ZuiOpsWrapper.MODE_ASK change anything: both revoke, the first sets USER_SET and
        // USER_FIXED, the second clears them. The app-op mode itself is not set here.
        if(appOp != AppOpsManager.OP_RECORD_AUDIO
                && appOp != AppOpsManager.OP_CAMERA
                && appOp != AppOpsManager.OP_COARSE_LOCATION
                && appOp != AppOpsManager.OP_CALL_PHONE) {
            LogUtil.d(TAG, "checkAndUpdatePermissionFlag nothing to do for permssion flag when op = " + appOp + " status changed");
            return;
        }
        int userId = UserHandle.getUserId(uid);
        String permName = "";
        if (appOp == AppOpsManager.OP_RECORD_AUDIO) {
            permName = Manifest.permission.RECORD_AUDIO;

        } else if (appOp == AppOpsManager.OP_CAMERA) {
            permName = Manifest.permission.CAMERA;

        } else if (appOp == AppOpsManager.OP_COARSE_LOCATION) {
            updateLocationPermission(packageName, uid, appOp, orignalMode, targetMode);
            return;
        } else if (appOp == AppOpsManager.OP_CALL_PHONE) {
            permName = Manifest.permission.CALL_PHONE;
        }
        PackageManager pm = mContext.getPackageManager();
        if (targetMode == AppOpsManager.MODE_IGNORED) {
            LogUtil.d(TAG, "call revokeRuntimePermission on " + permName + " setflags = " + ( PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED));
            pm.revokeRuntimePermission(packageName, permName, new UserHandle(userId));
            pm.updatePermissionFlags(permName, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
        } else if (targetMode == ZuiOpsWrapper.MODE_ASK) {
            LogUtil.d(TAG, "call revokeRuntimePermission on " + permName + " setflags = 0");
            pm.revokeRuntimePermission(packageName, permName, new UserHandle(userId));
            pm.updatePermissionFlags(permName, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
        }
    }
    /**
     * Compares the grant results of coarse and fine location and, if they differ, calls
     * changeLocationPermission with OP_COARSE_LOCATION and target mode 10. That sets the op mode
     * to 10, and changes runtime permissions only if 10 equals one of the mode constants
     * changeLocationPermission compares.
     */
    public void checkLocationPermissionConsistent(String packageName){
        PackageManager pm = mContext.getPackageManager();
        int coarseLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
        int fineLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
        LogUtil.w(TAG, "Package: " + packageName + " Location "
                + "ACCESS_COARSE_LOCATION = "
                + coarseLocationPermission
                + " ACCESS_FINE_LOCATION = "
                + fineLocationPermission);
        if (coarseLocationPermission != fineLocationPermission) {
            LogUtil.w(TAG, "Location permission not consistent, so reset to ask mode for " + packageName);
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
                changeLocationPermission(packageName, info.uid, AppOpsManager.OP_COARSE_LOCATION, -1, 10);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Updates the runtime permissions and flags of the Location group when the mode changed.
     */
    public void updateLocationPermission(String packageName, int uid,int appOp, int orignalMode, int targetMode){
        // Runtime-permission half of changeLocationPermission: the same per-mode grants, revokes
        // and flags, but no app-op mode is set. Background location is touched only when the app
        // also requests coarse or fine; MODE_FOREGROUND grants those and revokes background
        // without changing flags, and a mode matching none of the four branches changes nothing.
        LogUtil.d(TAG, "in changeLocationPermission package = " + packageName + " currentMode = " + orignalMode + " targetMode = " + targetMode);
        int userId = UserHandle.getUserId(uid);
        PackageInfo pkgInfo = null;
        PackageManager pm = null;
        try {
            pm = mContext.getPackageManager();
            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "Exception when getPackageInfo: " + e);
            return;
        }

        List<String> perms = new ArrayList<String>();
        List<String> perms_background = new ArrayList<String>();
        if (pkgInfo.requestedPermissions != null) {
            for (String requestedPerm : pkgInfo.requestedPermissions) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(requestedPerm)
                        || Manifest.permission.ACCESS_FINE_LOCATION.equals(requestedPerm)) {
                    perms.add(requestedPerm);
                }
                if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(requestedPerm)) {
                    perms_background.add(requestedPerm);
                }
            }
        }

        final UserHandle mCurrentUser = android.os.Process.myUserHandle();
        if (targetMode == AppOpsManager.MODE_ALLOWED) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms.get(i));
                    pm.grantRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms_background.get(0));
                    pm.grantRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                }
            }
        } else if (targetMode == AppOpsManager.MODE_IGNORED) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms.get(i) + " flags = " + (PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED));
                    pm.revokeRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                    pm.updatePermissionFlags(perms.get(i), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0) + " flags = " + (PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                    pm.updatePermissionFlags(perms_background.get(0), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                }
            }
        } else if (targetMode == AppOpsManager.MODE_FOREGROUND) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms.get(i));
                    pm.grantRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                }
            }
        } else if (targetMode == ZuiOpsWrapper.MODE_ASK) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms.get(i));
                    pm.revokeRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                    pm.updatePermissionFlags(perms.get(i), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                    pm.updatePermissionFlags(perms_background.get(0), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
                }
            }
        }
    }

    /**
     * Keeps the ACTIVITY_RECOGNITION runtime permission in line with the target mode.
     */
    public void changeBodysensorPermission(String packageName, int uid,int appOp, int orignalMode, int targetMode) {
        // Grants or revokes ACTIVITY_RECOGNITION for the target mode, then sets
        // OP_ACTIVITY_RECOGNITION for the package to targetMode; appOp is only logged. It returns
        // early, without setting the mode, when the package is not found or does not request the
        // permission, and a mismatch in the mode read back through mAppOps is only logged.
        LogUtil.d(TAG, "in changeBodysensorPermission package = " + packageName + " currentMode = " + orignalMode + " targetMode = " + targetMode);
        int userId = UserHandle.getUserId(uid);
        PackageInfo pkgInfo = null;
        PackageManager pm = null;
        try {
            pm = mContext.getPackageManager();
            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "Exception when getPackageInfo: " + e);
            return;
        }

        String[] RequestedPermissions = pkgInfo.requestedPermissions;
        boolean hasPermission = false;
        if (RequestedPermissions != null) {
            for (String requestedPerm : RequestedPermissions) {
                if (Manifest.permission.ACTIVITY_RECOGNITION.equals(requestedPerm)) {
                    hasPermission = true;
                }
            }
        }

        if (!hasPermission) {
            LogUtil.d(TAG, "App not use permission ACTIVITY_RECOGNITION, no more action");
            return;
        }

        if (targetMode == AppOpsManager.MODE_ALLOWED) {
            pm.grantRuntimePermission(packageName, Manifest.permission.ACTIVITY_RECOGNITION, new UserHandle(userId));
        } else if (targetMode == AppOpsManager.MODE_IGNORED) {
            pm.revokeRuntimePermission(packageName, Manifest.permission.ACTIVITY_RECOGNITION, new UserHandle(userId));
            pm.updatePermissionFlags(Manifest.permission.ACTIVITY_RECOGNITION, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
        } else if (targetMode == ZuiOpsWrapper.MODE_ASK) {
            pm.revokeRuntimePermission(packageName, Manifest.permission.ACTIVITY_RECOGNITION, new UserHandle(userId));
            pm.updatePermissionFlags(Manifest.permission.ACTIVITY_RECOGNITION, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
        }
        int switchOp = AppOpsManager.OP_ACTIVITY_RECOGNITION;
        LogUtil.d(TAG, "call setMode switchOp = " + appOp + " targetMode = " + targetMode);
        AppOpsManager appops = (AppOpsManager) mContext.getSystemService(
                Context.APP_OPS_SERVICE);
        appops.setMode(switchOp, uid, packageName, targetMode);
        String opName = AppOpsManager.opToPublicName(switchOp);
        int getOpMode = mAppOps.unsafeCheckOpRawNoThrow(opName, uid, packageName);
        LogUtil.d(TAG, "leave changeBodysensorPermission targetmode = " + targetMode + " updatedMode = " + getOpMode);
        if (targetMode != getOpMode) {
            LogUtil.w(TAG, "setMode fail targetMode = " + targetMode);
        }
    }


    /**
     *  changeLocationPermission
     */
    public void changeLocationPermission(String packageName, int uid,int appOp, int orignalMode, int targetMode){
        // Same location permission handling as updateLocationPermission, followed by setMode of
        // appOp to targetMode for the package. setMode runs whatever targetMode is, even when no
        // branch above matched; the raw mode read back by public op name is compared and a
        // mismatch is only logged.
        LogUtil.d(TAG, "in changeLocationPermission package = " + packageName + " currentMode = " + orignalMode + " targetMode = " + targetMode);
        int userId = UserHandle.getUserId(uid);
        PackageInfo pkgInfo = null;
        PackageManager pm = null;
        try {
            pm = mContext.getPackageManager();
            pkgInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "Exception when getPackageInfo: " + e);
            return;
        }

        List<String> perms = new ArrayList<String>();
        List<String> perms_background = new ArrayList<String>();
        if (pkgInfo.requestedPermissions != null) {
            for (String requestedPerm : pkgInfo.requestedPermissions) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(requestedPerm)
                        || Manifest.permission.ACCESS_FINE_LOCATION.equals(requestedPerm)) {
                    perms.add(requestedPerm);
                }
                if (Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(requestedPerm)) {
                    perms_background.add(requestedPerm);
                }
            }
        }

        final UserHandle mCurrentUser = android.os.Process.myUserHandle();
        if (targetMode == AppOpsManager.MODE_ALLOWED) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms.get(i));
                    pm.grantRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms_background.get(0));
                    pm.grantRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                }
            }
        } else if (targetMode == AppOpsManager.MODE_IGNORED) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms.get(i));
                    pm.revokeRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                    pm.updatePermissionFlags(perms.get(i), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                    pm.updatePermissionFlags(perms_background.get(0), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                }
            }
        } else if (targetMode == AppOpsManager.MODE_FOREGROUND) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call grantRuntimePermission on " + perms.get(i));
                    pm.grantRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                }
            }
        } else if (targetMode == ZuiOpsWrapper.MODE_ASK) {
            if (pm != null && perms.size() > 0) {
                for (int i = 0; i < perms.size(); i++) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms.get(i));
                    pm.revokeRuntimePermission(packageName, perms.get(i), new UserHandle(userId));
                    pm.updatePermissionFlags(perms.get(i), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
                }
                if (perms_background.size() > 0) {
                    LogUtil.d(TAG, "call revokeRuntimePermission on " + perms_background.get(0));
                    pm.revokeRuntimePermission(packageName, perms_background.get(0), new UserHandle(userId));
                    pm.updatePermissionFlags(perms_background.get(0), packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(userId));
                }
            }
        }

        LogUtil.d(TAG, "call setMode switchOp = " + appOp + " targetMode = " + targetMode);
        AppOpsManager appops = (AppOpsManager) mContext.getSystemService(
                Context.APP_OPS_SERVICE);
        appops.setMode(appOp, uid, packageName, targetMode);
        String opName = AppOpsManager.opToPublicName(appOp);
        int getOpMode = mAppOps.unsafeCheckOpRawNoThrow(opName, uid, packageName);
        LogUtil.d(TAG, "leave changeLocationPermission targetmode = " + targetMode + " updatedMode = " + getOpMode);
        if (targetMode != getOpMode) {
            LogUtil.w(TAG, "setMode fail targetMode = " + targetMode);
        }
    }


    /**
     * Force-stops every process of the package through ActivityManager.
     */
    private void stopPackage(String packageName) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        am.forceStopPackage(packageName);
    }

    /**
     * Check if package to install/uninstall
     * @param packageName Name of package
     * @return True for supported packages
     */
    public boolean checkForRequestInstallPackage(String packageName) {
        // Substring match, so any name that contains either fragment returns true; null or empty
        // returns false.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.contains("com.lenovo.browser")
                || packageName.contains("com.syteza.filemanager")) {
            return true;
        }
        return false;
    }

    /**
     * Check for only special overlay packages.
     * @param packageName need check
     * @return True for overlay packages
     */
    public static boolean isOverLayPackage(String packageName) {
        // Requires the prefix at the start and .overlay. somewhere after position 0.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (packageName.startsWith("com.syteza")
                && packageName.indexOf(".overlay.") > 0) {
            LogUtil.d(TAG, "Ignore overlay package : " + packageName);
            return true;
        }
        return false;
    }

    /**
     * Returns the mode the UI should show. For coarse location with targetSdkVersion 29 or more,
     * an app requesting ACCESS_WIFI_STATE but neither location permission, with mode MODE_ALLOWED,
     * is shown as MODE_FOREGROUND. For any permission, MODE_ALLOWED becomes MODE_IGNORED when the
     * app requests the permission but PackageManager does not report it granted; other modes pass
     * through. Example: camera with mode 0, requested but denied, gives 1.
     */
    public int checkAdjustMode(final int mode, String permissionName, AppEntry appEntry) {
        int newMode = mode;

        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName)) {
            PackageManager pm = null;
            PackageInfo pkgInfo = null;
            try {
                pm = mContext.getPackageManager();
                pkgInfo = pm.getPackageInfo(appEntry.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);
                int targetSdkVersion = pkgInfo.applicationInfo.targetSdkVersion;
                if (pkgInfo.requestedPermissions != null && targetSdkVersion >= 29) {
                    // Apps that only request ACCESS_WIFI_STATE are shown as foreground only
                    if (Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_WIFI_STATE)
                            && !Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                            && !Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)
                            && mode == AppOpsManager.MODE_ALLOWED) {
                        newMode = AppOpsManager.MODE_FOREGROUND;
                        LogUtil.d(TAG, "Adjust mode for Package: " + appEntry.getApplicationInfo().packageName + " targetSdkVersion : " + targetSdkVersion
                                + " from " + mode + " to " + newMode);
                        return newMode;
                    }
                } else {
                    LogUtil.d(TAG, appEntry.getLabel() + " targetSdkVersion : " + targetSdkVersion);
                }
                if (mode == AppOpsManager.MODE_ALLOWED && pkgInfo.requestedPermissions != null) {
                    if (Arrays.asList(pkgInfo.requestedPermissions).contains(permissionName)
                            && pm.checkPermission(permissionName, appEntry.getApplicationInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                        newMode = AppOpsManager.MODE_IGNORED;
                        return newMode;
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // This check runs for every permission, coarse location included, so for coarse location
        // the granted test can run a second time with the same outcome.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageInfo(appEntry.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);
            if (mode == AppOpsManager.MODE_ALLOWED && pkgInfo.requestedPermissions != null
                    && Arrays.asList(pkgInfo.requestedPermissions).contains(permissionName)
                    && pm.checkPermission(permissionName, appEntry.getApplicationInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                LogUtil.w(TAG, appEntry.getLabel() + " Adjust permision mode for not consistent with permission state: " + permissionName);
                return AppOpsManager.MODE_IGNORED;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return newMode;
    }

    /**
     * Returns whether FLAG_PERMISSION_USER_FIXED is set for the permission.
     * Apps that request ACCESS_WIFI_STATE but no location permission are treated as fixed.
     */
    public boolean checkPermissionFlagUserFixed(String permName, AppEntry appEntry) {
        UserHandle user = UserHandle.getUserHandleForUid(appEntry.getApplicationInfo().uid);
        PackageManager pm = mContext.getPackageManager();
        // Flags are read for the user derived from the app's uid, not for the calling user.
        final int flags = pm.getPermissionFlags(permName, appEntry.getApplicationInfo().packageName, user);
        String pkg = appEntry.getApplicationInfo().packageName;
        boolean ret = (flags & PackageManager.FLAG_PERMISSION_USER_FIXED) != 0;
        LogUtil.d(TAG, "checkPermissionFlagUserFixed packageName = " + pkg + " permissionname = " + permName + " FLAG_PERMISSION_USER_FIXED = " + (flags & PackageManager.FLAG_PERMISSION_USER_FIXED));
        if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permName)) {
            PackageManager pm1 = null;
            PackageInfo pkgInfo = null;
            try {
                pm1 = mContext.getPackageManager();
                pkgInfo = pm1.getPackageInfo(appEntry.getApplicationInfo().packageName, PackageManager.GET_PERMISSIONS);
                int targetSdkVersion = pkgInfo.applicationInfo.targetSdkVersion;
                // The wifi-only override applies whatever targetSdkVersion is, unlike
                // checkAdjustMode, which requires 29 or more.
                if (pkgInfo.requestedPermissions != null) {
                    if (!Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                            && !Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION)
                            && Arrays.asList(pkgInfo.requestedPermissions).contains(Manifest.permission.ACCESS_WIFI_STATE)) {
                        LogUtil.d(TAG, appEntry.getLabel() + " set FLAG_PERMISSION_USER_FIXED as true for not request location related permission");
                        return true;
                    }
                } else {
                    LogUtil.d(TAG, appEntry.getLabel() + " targetSdkVersion : " + targetSdkVersion);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Reads the top task with getRunningTasks(1); an empty or null list, or a task without a top
     * activity, yields an empty string.
     */
    public static String getTopAppPackage(Context context) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        if (null == list || list.size() == 0) {
            LogUtil.d(TAG, "exit for no data from getRunningTasks");
            return "";
        }
        ActivityManager.RunningTaskInfo info = list.get(0);
        LogUtil.d(TAG, "current task id = " + info.id + " runningTaskInfo.topActivity " + info.topActivity);
        if (info.topActivity != null) {
            return info.topActivity.getPackageName();
        }
        return "";
    }

    /**
     * Picks a label from one of four string arrays by dialog choice mode: 1 and 2 use perms_mode,
     * 4 perms_mode_three, 5 perms_mode_five, 6 perms_mode_four, and any other choice returns an
     * empty string. Mode 10 shows entry 1 under choice 1 but entry 2 under choice 2, and
     * foreground (4) shares entry 0 with allowed under choices 4 and 6. The arrays need 4, 4, 5
     * and 3 entries for the indexes used.
     */
    String  getAppStateEntryText(BaseStateEntry baseStateEntry){
        int dlgChoicesMode = baseStateEntry.getDialogChoicesMode();
        int mode = baseStateEntry.getMode();
        String[] permsModeString = null;
        LogUtil.d(TAG, "in getAppStateEntryText for PermsKey = "+baseStateEntry.mPermsKey + " dialogChoiceMode = "+dlgChoicesMode +" currentmode = "+ mode);

        if (dlgChoicesMode == 1 || dlgChoicesMode == 2) {
            permsModeString = mResources.getStringArray(R.array.perms_mode);
            // Under choices 1 and 2 the floating-window and write-settings keys show UNKNOWN (3)
            // as entry 1, the same text as denied or ask.
            if((TextUtils.equals(baseStateEntry.mPermsKey,Utils.OP_PERM_FLOATING_WINDOW)
                    || TextUtils.equals(baseStateEntry.mPermsKey,Utils.OP_PERM_WRITE_SETTINGS)) && mode == UNKNOWN){
                return permsModeString[1];
            }
            switch (mode) {
                case MODE_ALLOWED:
                    return permsModeString[0];
                case MODE_IGNORED:
                case MODE_ASK:
                    return permsModeString[1];
                case 10:
                    if (dlgChoicesMode == 1) {
                        return permsModeString[1];
                    }
                    return permsModeString[2];
                default:
                    return permsModeString[3];
            }
        } else if (dlgChoicesMode == 4) {
            permsModeString = mResources.getStringArray(R.array.perms_mode_three);
            switch (mode) {
                case MODE_ALLOWED:
                case MODE_FOREGROUND:
                    return permsModeString[0];
                case MODE_IGNORED:
                    return permsModeString[2];
                case 10:
                    return permsModeString[1];
                default:
                    return permsModeString[3];
            }
        } else if (dlgChoicesMode == 5) {
            permsModeString = mResources.getStringArray(R.array.perms_mode_five);
            switch (mode) {
                case MODE_ALLOWED:
                    return permsModeString[0];
                case MODE_IGNORED:
                    return permsModeString[2];
                case MODE_FOREGROUND:
                    return permsModeString[1];
                case 10:
                    return permsModeString[3];
                default:
                    return permsModeString[4];
            }

        } else if (dlgChoicesMode == 6) {
            permsModeString = mResources.getStringArray(R.array.perms_mode_four);
            switch (mode) {
                case MODE_ALLOWED:
                case MODE_FOREGROUND:
                    return permsModeString[0];
                case MODE_IGNORED:
                    return permsModeString[1];
                default:
                    return permsModeString[2];
            }

        }
        return "";
    }

    public Context getContext(){
        return mContext;
    }

    public AppOpsManager getAppOpsManager(){
        return mAppOps;
    }

    public void setNeedCheckCTA(boolean state){
        mNeedCheckCTA = state;
    }

    public boolean needCheckCTA(){
        return mNeedCheckCTA;
    }

    /**
     * Substring match against sCTSPackages; e.g. any name containing android.server.wm.app returns
     * true.
     */
    public static boolean isCTSPackage(String packageName){
        if(TextUtils.isEmpty(packageName)) {
            return false;
        }
        for(int i = 0; i < sCTSPackages.length; i++) {
            if(packageName.contains(sCTSPackages[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the activity by explicit component in this app's package; FLAG_ACTIVITY_NEW_TASK lets
     * a non-activity context start it, and any failure is silently ignored.
     */
    public static void startBlackFuntionSettingsUI(Context context) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    "com.lenovo.xuipermissionmanager.BlackFunctionSettingActivity");
            Intent startIntent = new Intent();
            startIntent.setComponent(componentName);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Same launch pattern as startBlackFuntionSettingsUI for the toast settings activity.
     */
    public static void startBlackFuntionSettingsToastUI(Context context) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    "com.lenovo.xuipermissionmanager.BlackFunctionToastSettingsActivity");
            Intent startIntent = new Intent();
            startIntent.setComponent(componentName);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Same launch pattern as startBlackFuntionSettingsUI for the first-guide activity.
     */
    public static void startBlackFuntionSettingsFirstEnabledUI(Context context) {
        try {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    "com.lenovo.xuipermissionmanager.BlackFunctionFirstGuideActivity");
            Intent startIntent = new Intent();
            startIntent.setComponent(componentName);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the current location mode only to log it, then writes LOCATION_MODE_SENSORS_ONLY; an
     * absent setting or a refused write is logged and nothing else happens.
     */
    public static void changeLocationModeForCTA(Context context) {
        try{
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
            LogUtil.d(TAG, "changeLocationModeForCTA currentMode = " + mode + " changedMode = " + Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE)) ;
        }catch(Exception e){
            LogUtil.d(TAG, "changeLocationModeForCTA with exception "+ e);
        }
    }

    /**
     * Reads the system property with false as default; any exception also gives false.
     */
    public static boolean getCtaEnable() {
        try {
            return SystemProperties.getBoolean("persist.sys.lenovo_setup_privacy", false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Logs coarse, fine and background location grants and the raw coarse op mode for the package.
     * When fine and background are granted but the coarse op is not MODE_ALLOWED, it grants coarse
     * and sets both the package mode and the uid mode to allowed, then logs the result. Any
     * exception ends the method silently.
     */
    public static void logForCtsPackage(Context context, String packageName){
        try {
        LogUtil.d(TAG, "logForCtsPackage start");
        PackageManager pm = context.getPackageManager();
        AppOpsManager appops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int coarseLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, packageName);
        LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " android.permission.ACCESS_COARSE_LOCATION status = " + coarseLocationPermission);
        int fineLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
        LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " android.permission.ACCESS_FINE_LOCATION status = " + fineLocationPermission);
        int backgroundLocationPermission = pm.checkPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION, packageName);
        LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " android.permission.ACCESS_BACKGROUND_LOCATION status = " + backgroundLocationPermission);
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
        int op_Mode = appops.unsafeCheckOpRawNoThrow(AppOpsManager.OP_COARSE_LOCATION, appInfo.uid, packageName);
        LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " code = " + AppOpsManager.OP_COARSE_LOCATION + " mode = " + op_Mode);
        if (fineLocationPermission == PackageManager.PERMISSION_GRANTED && backgroundLocationPermission == PackageManager.PERMISSION_GRANTED) {
            if (op_Mode != AppOpsManager.MODE_ALLOWED) {
                int userId = UserHandle.getUserId(appInfo.uid);
                LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " adjust for PermissionOP_COARSE_LOCATION grant");
                pm.grantRuntimePermission(packageName, Manifest.permission.ACCESS_COARSE_LOCATION, new UserHandle(userId));
                int switchOp = AppOpsManager.OP_COARSE_LOCATION;
                int targetMode = AppOpsManager.MODE_ALLOWED;
                LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " adjust for OpMode OP_COARSE_LOCATION " + targetMode);
                appops.setMode(switchOp, appInfo.uid, packageName, targetMode);
                targetMode = AppOpsManager.MODE_ALLOWED;
                LogUtil.d(TAG, "logForCtsPackage Package = " + packageName + " adjust for uidMode OP_COARSE_LOCATION " + targetMode);
                appops.setUidMode(switchOp, appInfo.uid, targetMode);
                LogUtil.d(TAG, "logForCtsPackage after adjust Package = " + packageName + " code = " + AppOpsManager.OP_COARSE_LOCATION + " mode = " + appops.unsafeCheckOpRawNoThrow(AppOpsManager.OP_COARSE_LOCATION, appInfo.uid, packageName));
            }
        }
        LogUtil.d(TAG, "logForCtsPackage end");
        } catch (Exception e) {

        }
    }

    /**
     * Check if the app  has system flag
     * @param packageName app packagename needs to verify
     * @return true if it's system app, false if not
     **/
    public boolean checkHasSystemFlag(String packageName){
        // The lookup includes uninstalled packages and disabled components; the one browser
        // package returns false even when flagged system, and any lookup failure also returns
        // false.
        try{
            PackageManager mPm = mContext.getPackageManager();
            ApplicationInfo mAppInfo = mPm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
            if ("com.syteza.browser".equals(packageName)){
                return false;
            }
            if ((mAppInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0){
                return true;
            }
        }catch(Exception e){
        }
        return false;
    }

    /**
     * On wifi-only pads removes get_phone_number, call, send_sms and send_mms from the given list
     * in place, so the list must be mutable. Null or empty lists and other devices are left as
     * they are.
     */
    public static void adjustPermissionKeyList(List<String> permissionsKey){
        if(permissionsKey == null || permissionsKey.size() == 0){
            return;
        }
        if(ActivityUtil.isPadWithWifi()){
            if(permissionsKey.contains(OP_PERM_GET_PHONE_NUMBER)){
                LogUtil.d(TAG, "Hide permission on Pad wifi device: " + OP_PERM_GET_PHONE_NUMBER);
                permissionsKey.remove(OP_PERM_GET_PHONE_NUMBER);
            }
            if(permissionsKey.contains(OP_PERM_CALL)){
                LogUtil.d(TAG, "Hide permission on Pad wifi device: " + OP_PERM_CALL);
                permissionsKey.remove(OP_PERM_CALL);
            }
            if(permissionsKey.contains(OP_PERM_SEND_SMS)){
                LogUtil.d(TAG, "Hide permission on Pad wifi device: " + OP_PERM_SEND_SMS);
                permissionsKey.remove(OP_PERM_SEND_SMS);
            }
            if(permissionsKey.contains(OP_PERM_SEND_MMS)){
                LogUtil.d(TAG,"Hide permission on Pad wifi device: " + OP_PERM_SEND_MMS);
                permissionsKey.remove(OP_PERM_SEND_MMS);
            }
        }
    }

    /**
     * Returns null when the package is not found; metadata is included in the result.
     */
    public static ApplicationInfo getAppInfoByPkg(Context context, String pkgName) {
        PackageManager pm = null;
        ApplicationInfo appInfo = null;
        try {
            LogUtil.d(TAG, "getAppInfoByPkg start");
            pm = context.getPackageManager();
            appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return appInfo;
    }

    /**
     * Returns this instance's Binder each time.
     */
    public IBinder getGlobalToken(){
        return mBinder;
    }

    /**
     * Builds a helper on the given context and runs its usage test; the start is logged at error
     * level under UsageHelper.
     */
    public static void testForPermissionUsage(Context context){
        Log.e("UsageHelper","start testForPermissionUsage");
        AppPermissionUsageHelper mPermissionUsageHelper = new AppPermissionUsageHelper(context);

        mPermissionUsageHelper.makeTestForPermissionUsage();
    }

    /**
     * For each installed package named in GTSPermissionCheckList, clears the permission flag bits
     * in mask 4144 for every requested permission found in ZuiCtsHelper.RUNTIME_PERMS, in the user
     * of the package's uid. Grants themselves are not changed, and any exception stops the whole
     * pass after logging.
     */
    public static void resetPermissionStatusForGTS(Context context){
        try {
            LogUtil.d(TAG, "enter into resetPermissionStatusForGTS");
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS
                | PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_SIGNATURES);
            for(PackageInfo pkg: pkgs) {
                if(!needCheckForGTS(pkg.packageName)) {
                    LogUtil.d(TAG, "resetPermissionStatusForGTS ignore " + pkg.packageName);
                    continue;
                }
                LogUtil.d(TAG, "resetPermissionStatusForGTS update permission status for  " + pkg.packageName);

                if (pkg.requestedPermissions != null && pkg.requestedPermissions.length > 0) {
                    int userId = UserHandle.getUserId(pkg.applicationInfo.uid);

                    for (int i = 0; i < pkg.requestedPermissions.length; i++) {

                        if (ZuiCtsHelper.RUNTIME_PERMS.contains(pkg.requestedPermissions[i])) {
                            LogUtil.d(TAG, "update permission status for " + pkg.packageName + " Permission: " + pkg.requestedPermissions[i]);
                            pm.updatePermissionFlags(pkg.requestedPermissions[i], pkg.packageName,
                                    4144,
                                    0, new UserHandle(userId));
                        }
                    }
                }
            }
            LogUtil.d(TAG, "leave resetPermissionStatusForGTS");
        } catch (Exception e) {
            LogUtil.d(TAG, "resetPermissionStatusForGTS with exception: " + e);
        }
    }

    private static boolean needCheckForGTS(String packageName) {
        for(int i = 0; i < GTSPermissionCheckList.length; i++) {
            if(GTSPermissionCheckList[i].equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDisableCameraBlackFunction(){
        String[] blackList = new String[] {
                "Lenovo TB-J616F",
                "Lenovo TB-J616N",
                "Lenovo TB-Q706F",
                "Lenovo TB-Q706Z",
                "Lenovo L70081",
                "Lenovo TB-9707F",
                "Lenovo L71061",
                "TB128XC",
                "Lenovo L71091",
                "TB128FU",
                "TB132FU",
                "TB138FC",
                "TB350FU",
                "TB350XC",
                "TB570ZU_PRC",
                "TB570FU_PRC",
                "TB570ZU",
                "TB570FU",
                "TB370FU",
                "TB371FC",
                "TB320FC",
                "TB331FC"
        };

        return false;
    }

    /**
     *  This function used to determine whether a certain UTC time is today or not.
     *  @param time millis
     *  @return whether it is today or not
     **/
    public static boolean isTodayCurrentTime(long time){
        // Formats both times as yyyy-MM-dd in SimpleDateFormat's default time zone and parses them
        // back to midnight, so only the calendar date counts. The day difference is rounded, so a
        // 23-hour day still counts as one (23 / 24 = 0.96 rounds to 1); only a difference of 0
        // returns true.
        SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd");
        boolean today = false;
        try {
            Date index = format.parse(format.format(new Date(time)));
            Date d2 = format.parse(format.format(new Date()));
            long diff = Math.round((d2.getTime() - index.getTime()) / (1000.0 * 60 * 60 * 24));
            if (diff == 0){
                today = true;
            } else if (diff < 1){
                today = false;
            } else if (diff == 1){
                today = false;
            } else {
                today = false;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return today;
    }

    /**
     * Passes address to NotificationManager as the package whose notification-policy access is
     * granted or revoked.
     */
    public static void setNotificationPolicyAccessGranted(Context context,String address,boolean state){
        NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
        mNotificationManager.setNotificationPolicyAccessGranted(address, state);
    }

    public static Context getCurrentDisplayContext(Context context) {
        int value = Settings.System.getInt(context.getContentResolver(), KEY_SETTINGS_PC_MODE, 0);
        LogUtil.d(TAG, "PCModeObserver value : " + value);
        // A PC-mode setting of 1 returns the PC display context, which is null when no display
        // matches, so callers must handle null.
        if (value == 1) {
            return getPCModeDisplayContext(context);
        }
        return context;
    }

    /**
     * Returns a context for the first display whose unique id contains local:10000, or null if
     * none does.
     */
    public static Context getPCModeDisplayContext(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(
                Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();
        for (Display display : displays) {
            LogUtil.d(TAG, "display id = " + display.getDisplayId() + " type = " + display.getType());
            if (display.getUniqueId() != null && display.getUniqueId().contains("local:10000")) {
                return context.createDisplayContext(display);
            }
        }
        return null;
    }

    /**
     * Returns null when the package is not found, after logging the exception message.
     */
    public static PackageInfo obtainPackageInfo(Context context, String packageName, int flags) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.d(TAG, "obtainPackageInfo e.getMessage() = " + e.getMessage());
        }
        return pkgInfo;
    }
}
