/*
 * Brokers app-op permission requests between a system security service and the user, and tracks
 * which apps are actively using audio, camera and location. The callback object receives the
 * binder service and each popup request. It decides from CTA mode (getCtaEnable), the package's
 * requested permissions, the screen state and a 15-second de-duplication map whether to answer at
 * once, open the platform permission activity, show a floating MessageDialog on a worker-thread
 * looper, or queue a notification for op 216. sendResult is the common exit for popup answers: it
 * reports the mode, settles matching entries in mRequestMap and tears down the handler, timers and
 * looper. Separately, app-op watchers record active-op rows in ZuiOpsActiveProvider and publish an
 * aggregated status string to system settings, while boot-time routines align op modes with
 * runtime permissions and notification access.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.IZuiProcessStateListener;
import android.app.IZuiSecurityService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lenovo.privacyspace.receiver.LenovoAccountChangeReceiver;
import com.lenovo.xuipermissionmanager.state.ZuiOpsActiveProvider;
import com.zenderen.utils.PackageManager.PackageManagerUtil;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.services.ZuiSecurityServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

import zui.app.MessageDialog;

/**
 * Instances are built through getInstance and then kept in a static field. The constructor
 * registers receivers and watchers. The security binder only arrives later, through the callback's
 * setZuiSecurityService.
 */
public class ZuiOpsServiceHelper {
    private static final String TAG = "ZuiOpsServiceHelper";
    /**
     * Settings.System key under which notifyOpsStateToSetting writes the combined audio, camera
     * and location status string.
     */
    private static final String PRIVATE_STATUSBAR_STATUS_URI = "zui_private_statusbar_status";
    private static final String SYSTEM_BUILD_TIME = "system_build_time";
    /**
     * Name passed to ServiceManager by both getService and registerProcessListener.
     */
    private static final String ZUI_SECURITY_SERVICE_NAME = "zuisecurity";
    /**
     * SafeCenterSharedPrefs key holding the last overlay-window mode of com.android.dialer that
     * was observed while Settings was on top. initAndUpdateModeWatcher writes this mode back at
     * start-up if the live mode differs.
     */
    private static final String PHONE_APP_PERMISSION_KEY = "dialer_app_system_alert_key";
    /**
     * Separator in request keys. getRequestKey(10123, "com.example.app", 26) gives
     * "10123_com.example.app_26".
     */
    private static final String KEY_FIX = "_";

    /**
     * Security service binder. It is set by setZuiSecurityService or lazily by getService.
     * notifyAppOpsOperation and setAppOpsSync use it directly.
     */
    private IZuiSecurityService mService = null;
    private Context mContext = null;
    private AppOpsManager mAppOpsManager = null;
    private PackageManager mPackageManager = null;
    private Utils mUtils = null;
    /**
     * Handler and looper of the worker thread that hosts the popup dialog. showPopupDialog creates
     * them; sendResult drops the handler and quits the looper.
     */
    private Handler mHandler = null;
    private Looper mLooper = null;
    /**
     * Holds both popup timer tasks, the 10-second timeout and the 1-second fallback. sendResult
     * cancels it, which discards whichever task has not run yet.
     */
    private Timer mDelayTimer = null;
    private WindowManager mWindowManager = null;
    /**
     * Most recently created popup dialog. The timeout task dismisses it and sets it back to null.
     */
    private Dialog mDialog = null;
    /**
     * Copied from mDialogShowing for the current request key just before showing. Button handlers,
     * the timeout and sendResult with rem set it back to false.
     */
    private boolean mDialogHasShown = false;
    /**
     * Maps getRequestKey strings to the time in milliseconds a request was recorded. An entry
     * younger than 15000 ms marks the request as pending, so it is not prompted twice and
     * completeRequest answers it. Access is synchronized on the map itself.
     */
    private HashMap<String, Long> mRequestMap = new HashMap<String, Long>();
    /**
     * Per request key, whether a popup for it is currently on screen. The show runnable, the
     * 1-second fallback and the button handlers read or clear it.
     */
    private HashMap<String, Boolean> mDialogShowing = new HashMap<>();

    /**
     * Live active and foreground flags for record-audio, camera and location. The
     * startWatchingActive callback updates them, and updateOpsStateForSettings rebuilds them from
     * the provider table.
     */
    private AppOpState audioState = new AppOpState(0);
    private AppOpState cameraState = new AppOpState(1);
    private AppOpState locationState = new AppOpState(2);
    private ContentResolver mResolver;

    /**
     * Preference flag stored by syncAppOpsWithRuntime. While it is false, the default-mode setup
     * and syncRuntimeThread run again on the next start.
     */
    private static final String RUNTIME_SYNC_KEY = "runtime_perms_sync";
    /**
     * Static builder of the last notice built by buildNotifyDialog.
     */
    public static NotificationCompat.Builder mBuilder;
    /**
     * Milliseconds after which showPopupDialog dismisses an unanswered popup and reports
     * MODE_IGNORED.
     */
    public static final int POPUP_WAIT_TIMEOUT = 10000;

    /**
     * Package names that syncRuntimeThread treats as system apps even when their application flags
     * do not mark them as system.
     */
    private static HashSet<String> PERLOAD_APKS = new HashSet<String>();
    private static HashSet<String> PERLOAD_NON_SYS_APKS = new HashSet<String>();
    /**
     * Packages whose notifications setNotificationsEnabledForPackage turns off whatever value its
     * caller passes.
     */
    private static HashSet<String> NOTIFICATION_BLACK_LIST = new HashSet<String>();
    /**
     * Singleton created on the first getInstance call.
     */
    private static ZuiOpsServiceHelper mInstance = null;
    /**
     * Package-name-to-label cache. initAppName fills it for all installed apps, getPkgLabel adds
     * entries on demand, and dialog, toast and notification texts read it.
     */
    public static HashMap<String, String> mNameMap = new HashMap<String, String>();
    /**
     * Active flag from the most recent startWatchingActive event, whichever of the three ops it
     * was for.
     */
    public static boolean mActive = false;

    /**
     * Broadcast actions sent by taps on the clipboard notices and received by
     * NotifyDialogReceiver.
     */
    private final static String ACTION_DENY = "COM.LENOVO.XUIPERMISSIONMANAGER.CLIPBOARD_DENY.ACTION";
    private final static String ACTION_NO_WARN = "COM.LENOVO.XUIPERMISSIONMANAGER.CLIPBOARD_NO_WARN.ACTION";
    /**
     * Receiver used by buildNotifyDialog, created on first use and released by
     * unRegisterNotifyReceiver.
     */
    private NotifyDialogReceiver mNotifyDialogReceiver;

    static {
        // Members of this set are treated as system apps by syncRuntimeThread.
        PERLOAD_APKS.add("com.syteza.launcher");
        PERLOAD_APKS.add("com.syteza.deskclock");
        PERLOAD_APKS.add("com.syteza.filemanager");
        PERLOAD_APKS.add("com.syteza.incallui");
        PERLOAD_APKS.add("com.syteza.bugtogo");
        PERLOAD_APKS.add("com.lenovo.leos.cloud.sync");
        PERLOAD_APKS.add("com.syteza.cloudservice");
        PERLOAD_APKS.add("com.syteza.xlog");
        PERLOAD_APKS.add("com.syteza.sdac");
        PERLOAD_APKS.add("com.syteza.ota");
        PERLOAD_APKS.add("com.syteza.calculator");
        PERLOAD_APKS.add("com.syteza.wallpapercropper");
        PERLOAD_APKS.add("com.syteza.ue");
        PERLOAD_APKS.add("com.syteza.search");
        PERLOAD_APKS.add("com.syteza.cameragallery");
        PERLOAD_APKS.add("com.syteza.zhealthy");
        PERLOAD_APKS.add("com.syteza.zroaming");
        PERLOAD_APKS.add("com.syteza.flowrecharge");
        PERLOAD_APKS.add("com.syteza.position.travel");
        PERLOAD_APKS.add("com.syteza.browser");
        PERLOAD_APKS.add("com.syteza.fontsetting");
        PERLOAD_APKS.add("com.syteza.wallpapersetting");
        PERLOAD_APKS.add("com.syteza.backup");
        PERLOAD_APKS.add("com.syteza.screenrecorder");
        PERLOAD_APKS.add("com.syteza.antitheft");
        PERLOAD_APKS.add("com.syteza.camera");
        PERLOAD_APKS.add("com.syteza.gallery");
        PERLOAD_APKS.add("com.syteza.weather");
        PERLOAD_APKS.add("com.syteza.theme.settings");
        PERLOAD_APKS.add("com.syteza.net.data.monitor");
        PERLOAD_APKS.add("com.syteza.setupwizard");
        PERLOAD_APKS.add("com.syteza.homesettings");
        PERLOAD_APKS.add("com.syteza.safecenter");
        PERLOAD_APKS.add("com.syteza.auservice");
        PERLOAD_APKS.add("com.syteza.appsmanager");
        PERLOAD_APKS.add("com.syteza.xuisys");
        PERLOAD_APKS.add("com.syteza.contacts");
        PERLOAD_APKS.add("com.syteza.mms");
        PERLOAD_APKS.add("com.ted.yellowpage");
        PERLOAD_APKS.add("com.ted.number");
        PERLOAD_APKS.add("com.moji.zuk");
        PERLOAD_APKS.add("com.oupeng.max.sdk");
        PERLOAD_APKS.add("com.amap.android.location");
        PERLOAD_APKS.add("com.redteamobile.virtual.softsim");
        PERLOAD_APKS.add("com.lenovo.lsf");
        PERLOAD_APKS.add("com.lenovo.lsf.device");
        PERLOAD_APKS.add("com.lenovo.leos.appstore");
        PERLOAD_APKS.add("com.lenovo.leos.appstore.pad");
        PERLOAD_APKS.add("com.lenovo.weathercenter");
        PERLOAD_APKS.add("com.lenovo.blockchain");
        PERLOAD_APKS.add("com.lenovo.gameassistant");

        // MOTO apps
        PERLOAD_APKS.add("com.motorola.moto");
        PERLOAD_APKS.add("com.motorola.survey");
        PERLOAD_APKS.add("com.motorola.ccc.devicemanagement");
        PERLOAD_APKS.add("com.motorola.android.provisioning");

        PERLOAD_APKS.add("com.motorola.iqdataupload");
        PERLOAD_APKS.add("com.motorola.audiomonitor");
        PERLOAD_APKS.add("com.motorola.android.providers.userpreferredsim");
        PERLOAD_APKS.add("com.motorola.ccc.internal");
        PERLOAD_APKS.add("com.motorola.ccc.checkin");
        PERLOAD_APKS.add("com.motorola.ccc.ota");
        PERLOAD_APKS.add("com.motorola.ccc.notification");
        PERLOAD_APKS.add("com.motorola.projectormod");
        PERLOAD_APKS.add("com.motorola.genie");
        PERLOAD_APKS.add("com.motorola.camera.faceu");

        PERLOAD_APKS.add("com.android.settings");
        PERLOAD_APKS.add("com.android.systemui");
        PERLOAD_APKS.add("com.android.vending");
        PERLOAD_APKS.add("com.android.contacts");
        PERLOAD_APKS.add("com.android.messaging");
        PERLOAD_APKS.add("com.android.chrome");
        PERLOAD_APKS.add("com.android.dialer");
        PERLOAD_APKS.add("com.android.server.telecom");
        PERLOAD_APKS.add("com.android.wallpapercropper");
        PERLOAD_APKS.add("com.android.packageinstaller");
        PERLOAD_APKS.add("com.android.htmlviewer");

        // Google system apps
        PERLOAD_APKS.add("com.google.android.gms");
        PERLOAD_APKS.add("com.google.android.gsf");
        PERLOAD_APKS.add("com.google.android.gsf.login");
        PERLOAD_APKS.add("com.google.android.youtube");
        PERLOAD_APKS.add("com.google.android.deskclock");
        PERLOAD_APKS.add("com.google.android.apps.docs");
        PERLOAD_APKS.add("com.google.android.feedback");
        PERLOAD_APKS.add("com.google.android.talk");
        PERLOAD_APKS.add("com.google.android.inputmethod.latin");
        PERLOAD_APKS.add("com.google.android.googlequicksearchbox");
        PERLOAD_APKS.add("com.google.android.gm");
        PERLOAD_APKS.add("com.google.android.music");
        PERLOAD_APKS.add("com.google.android.apps.maps");
        PERLOAD_APKS.add("com.google.android.syncadapters.contacts");
        PERLOAD_APKS.add("com.google.android.packageinstaller");
        PERLOAD_APKS.add("com.google.android.apps.photos");
        PERLOAD_APKS.add("com.google.android.calendar");
        PERLOAD_APKS.add("com.google.android.backuptransport");
        PERLOAD_APKS.add("com.google.android.inputmethod.pinyin");

        PERLOAD_APKS.add("sina.mobile.tianqitong");

        // non-system preload app
        PERLOAD_NON_SYS_APKS.add("com.syteza.calendar");
        PERLOAD_NON_SYS_APKS.add("com.syteza.compass");
        PERLOAD_NON_SYS_APKS.add("com.syteza.email");
        PERLOAD_NON_SYS_APKS.add("com.syteza.feedback");
        PERLOAD_NON_SYS_APKS.add("com.syteza.notes");
        PERLOAD_NON_SYS_APKS.add("com.syteza.recorder");
        PERLOAD_NON_SYS_APKS.add("com.syteza.videoplayer");
        PERLOAD_NON_SYS_APKS.add("com.syteza.usercenter");
        PERLOAD_NON_SYS_APKS.add("com.lenovo.menu_assistant");

        // The only package on the notification blacklist, so its notifications are forced off when
        // syncRuntimeThread runs.
        NOTIFICATION_BLACK_LIST.add("com.android.vending");
    }
    /**
     * Keeps registerLenovoIDStatus from registering the account receiver more than once for this
     * instance.
     */
    boolean mIsRegisterLenovoStatus = false;

    /**
     * The order of steps matters. mContext, mWindowManager and mPackageManager are set first.
     * mUtils and mResolver must exist before initAndUpdateModeWatcher installs callbacks that
     * write through them. The process listener field is already initialised by the field
     * initialisers when registerProcessListener runs.
     */
    public ZuiOpsServiceHelper(Context context) {
        LogUtil.d(TAG, "ZuiOpsServiceHelper()");
        mContext = context;
        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mPackageManager = mContext.getPackageManager();
        initAppName(context);
        mUtils = new Utils(mContext);
        mResolver = mContext.getContentResolver();
        registerProcessListener();
        initBlackblockFeatureStatus();
        initAndUpdateModeWatcher();
        LogUtil.d(TAG, "ZuiOpsServiceHelper() end");
        registerLenovoIDStatus();
    }

    /**
     * Creates the helper on the first call only; later calls ignore their context argument. The
     * method is synchronized, so two threads racing on the first call still get a single instance.
     */
    public static synchronized ZuiOpsServiceHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ZuiOpsServiceHelper(context);
        }
        return mInstance;
    }

    /**
     * Registers a receiver for the account-status broadcast action, guarded by
     * mIsRegisterLenovoStatus so repeated calls register it only once.
     */
    private void registerLenovoIDStatus() {
        LogUtil.d(TAG, "registerLenovoIDStatus");
        if (!mIsRegisterLenovoStatus) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.lenovo.lsf.action.LENOVOUSER_STATUS");
            mContext.registerReceiver(new LenovoAccountChangeReceiver(), intentFilter);
            mIsRegisterLenovoStatus = true;
        }
    }

    /**
     * Reads the stored static block-feature status and passes the same value back through the
     * setter, so the setter's effects apply with the stored value on every start. On devices
     * without the camera block function, the current audio and GPS block statuses are also copied
     * into their separate no-camera settings.
     */
    private void initBlackblockFeatureStatus() {
        boolean featureStatus = BlackFunctionController.getInstance(mContext).getStaticBlackblockFeatureStatus();
        LogUtil.w(TAG, "initBlackblockFeatureStatus() featureStatus = " + featureStatus);
        BlackFunctionController.getInstance(mContext).setStaticBlackblockFeatureStatus(featureStatus);
        // Devices without camera black function keep audio and GPS states separately.
        if (Utils.isDisableCameraBlackFunction()) {
            BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabledNoCamera(
                    BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus());
            BlackFunctionController.getInstance(mContext).setGpsBlackblockEnabledNoCamera(
                    BlackFunctionController.getInstance(mContext).getGpsBlackblockStatus());
        }
    }

    /**
     * Posts notice 118 on channel clipboard_notification_id, saying that the app in mPkg accessed
     * the op. Both the tap and the "ignore" action send ACTION_DENY to NotifyDialogReceiver, which
     * is handed mCode, mUid and mPkg before it is registered. Does nothing below Android O.
     */
    private void buildNotifyDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Falls back to the raw package name when no label has been cached by initAppName or
            // getPkgLabel.
            String appName = mNameMap.get(mPkg);
            if (appName == null) {
                appName = mPkg;
            }
            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            final IntentFilter clipBroadFilter = new IntentFilter();
            clipBroadFilter.addAction(ACTION_DENY);

            // The receiver is created once and reused. setMessage points it at the request
            // currently stashed in the fields.
            if (mNotifyDialogReceiver == null)
                mNotifyDialogReceiver = new NotifyDialogReceiver();
            mNotifyDialogReceiver.setMessage(mCode, mUid, mPkg);

            mContext.registerReceiver(mNotifyDialogReceiver, clipBroadFilter);

            Intent clipboardIntent = new Intent(ACTION_DENY);
            clipboardIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 with an ACTION_DENY intent means each call resolves to a
            // PendingIntent matching the same broadcast.
            PendingIntent clipIntent = PendingIntent.getBroadcast(mContext, 0, clipboardIntent,
                    PendingIntent.FLAG_IMMUTABLE);
            mBuilder = new NotificationCompat.Builder(mContext);
            mBuilder.setAutoCancel(true).setChannelId("clipboard_notification_id").setSmallIcon(R.drawable.icon_safecenter)
                    .setContentText(mContext.getString(R.string.pm_ops_float_dialog_content, appName))
                    .setPriority(Notification.PRIORITY_LOW).setWhen(System.currentTimeMillis())
                    .setOngoing(false).setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.icon_safecenter, mContext.getResources().getString(R.string.ignore), clipIntent)
                    .setContentIntent(clipIntent).setColor(mContext.getColor(R.color.pm_ops_float_dialog_btn));
            Notification notification = mBuilder.build();
            // The channel is created on every notice. If the id already exists the platform keeps
            // a single channel, so repeated calls do not multiply channels.
            NotificationChannel notificationChannel = new NotificationChannel("clipboard_notification_id", "clipboard",
                    NotificationManager.IMPORTANCE_DEFAULT);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
                // Because the id is fixed at 118, a newer notice replaces an older one rather than
                // stacking.
                manager.notify(118, notification);
            }
            // Marks the package as already notified. clipHandler's message 2 reads this flag and
            // skips later notices for that package.
            SharePrefsUtils.putBoolean(mContext, mPkg, true);
        }
    }

    /**
     * Unregisters and forgets the receiver held by buildNotifyDialog. It does nothing when none is
     * held, so calling it twice is fine.
     */
    public void unRegisterNotifyReceiver() {
        if (mNotifyDialogReceiver != null) {
            mContext.unregisterReceiver(mNotifyDialogReceiver);
            mNotifyDialogReceiver = null;
        }
    }

    /**
     * Variant using a custom RemoteViews layout with separate deny and no-warn buttons. Each
     * button sends its own broadcast to a freshly registered NotifyDialogReceiver. It shares
     * channel id and notification id 118 with buildNotifyDialog, so the two replace each other.
     */
    private void buildClipNotifyDialog() {
        String appName = mNameMap.get(mPkg);
        if (appName == null) {
            appName = mPkg;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final IntentFilter clipBroadFilter = new IntentFilter();
            clipBroadFilter.addAction(ACTION_DENY);
            clipBroadFilter.addAction(ACTION_NO_WARN);
            NotifyDialogReceiver notifyDialogReceiver = new NotifyDialogReceiver();
            mContext.registerReceiver(notifyDialogReceiver, clipBroadFilter);
            Intent denyIntent = new Intent(ACTION_DENY);
            Intent noWarnIntent = new Intent(ACTION_NO_WARN);
            // Both PendingIntents use request code 0 but their intents differ in action, so they
            // stay distinct and each button sends its own action.
            PendingIntent denyPendingIntent = PendingIntent.getBroadcast(mContext, 0, denyIntent, PendingIntent.FLAG_IMMUTABLE);
            PendingIntent noWarnPendingIntent = PendingIntent.getBroadcast(mContext, 0, noWarnIntent, PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.pm_clipboard_notify);
            remoteView.setOnClickPendingIntent(R.id.text_deny, denyPendingIntent);
            remoteView.setOnClickPendingIntent(R.id.text_no_warn, noWarnPendingIntent);
            remoteView.setTextViewText(R.id.text_content,
                    mContext.getString(R.string.pm_ops_float_dialog_content, appName));
            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setAutoCancel(false).setChannelId("clipboard_notification_id").setSmallIcon(R.drawable.split_line)
                    .setPriority(NotificationCompat.PRIORITY_MAX).setWhen(0).setOngoing(false).setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContent(remoteView);
            Notification notification = builder.build();
            NotificationChannel notificationChannel = new NotificationChannel("clipboard_notification_id", "clipboard",
                    NotificationManager.IMPORTANCE_MAX);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
                manager.notify(118, notification);
            }
        }
    }

    /**
     * In CTA mode this returns false at once and every op may prompt. Otherwise op 23, and any op
     * whose mapped permission is a runtime permission, is answered MODE_IGNORED without
     * remembering, and true tells the caller to stop. Ops with no mapped permission, or whose
     * permission info cannot be found, are not skipped.
     */
    private boolean shouldSkipPopupForRuntimePermissionAndSpecialAppOps(int code, int uid,
                                                                        String packageName) {
        if (getCtaEnable()) {
            return false;
        }

        boolean skipPopup = false;
        if (code == 23) {
            skipPopup = true;
        } else {
            String perm = AppOpsManager.opToPermission(code);
            if (perm != null) {
                try {
                    // runtime permissions are handled without popup
                    skipPopup = mContext.getPackageManager().getPermissionInfo(perm, 0).isRuntime();
                } catch (PackageManager.NameNotFoundException nnfe) {
                }
            }
        }

        if (skipPopup) {
            LogUtil.w(TAG,
                    "shouldSkipPopupForRuntimePermissionAndSpecialAppOps: code " + code + ", uid "
                            + uid + ", pkg " + packageName + ", not cta, return without popup");
            notifyAppOpsOperation(code, uid, packageName, AppOpsManager.MODE_IGNORED, false);
        }

        return skipPopup;
    }

    /**
     * Returns true when pkgName's manifest requests the permission that ZuiOpsWrapper maps from
     * the op's switch code, compared case-insensitively. Ops 10, 41 and 42 pass as soon as
     * requestedPermissions is non-null. An unknown package, a package with no requested
     * permissions, or a null mapped permission (thrown and caught) all give false.
     */
    private boolean checkHasPermission(int uid, String pkgName, int code) {
        try {
            LogUtil.d(TAG, "checkHasPermission for " + code + ", " + pkgName);
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }

            // Mapping through the switch code makes ops that share a switch check the same
            // permission.
            int oldCode = AppOpsManager.opToSwitch(code);
            String permission = ZuiOpsWrapper.opToPermission(oldCode);
            if (mPackageManager == null) {
                return false;
            }
            PackageInfo packageInfo = mPackageManager.getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);
            if (packageInfo == null || packageInfo.requestedPermissions == null) {
                return false;
            } else {
                if (code == 10 || code == 41 || code == 42) {
                    return true;
                }
                for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                    if (permission.equalsIgnoreCase(packageInfo.requestedPermissions[i])) {
                        LogUtil.d(TAG, "checkHasPermission true for " + code + ", " + pkgName);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Key shared by mRequestMap and mDialogShowing. Putting the uid first keeps the same package
     * apart across users.
     */
    private String getRequestKey(int uid, String pkgName, int code) {
        return uid + KEY_FIX + pkgName + KEY_FIX + code;
    }

    /**
     * True when addRequest recorded the same uid, package and op less than 15000 ms ago. For
     * example, a record at t=100000 checked at t=112000 gives a gap of 12000, so true; checked at
     * t=116000 it gives false. Exceptions are swallowed and treated as "not requested".
     */
    private boolean checkHasBeenRequest(int uid, String pkgName, int code) {
        try {
            LogUtil.w(TAG, "checkHasBeenRequest uid " + uid + "," + pkgName + "," + code);
            synchronized (mRequestMap) {
                Long time = mRequestMap.get(getRequestKey(uid, pkgName, code));
                if (time != null) {
                    long curTime = System.currentTimeMillis();
                    long cha = curTime - time;
                    if (cha < 15000) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Stamps the key with the current time, overwriting any older stamp. A repeated request
     * therefore restarts its 15-second window.
     */
    private void addRequest(int uid, String pkgName, int code) {
        try {
            synchronized (mRequestMap) {
                mRequestMap.put(getRequestKey(uid, pkgName, code), System.currentTimeMillis());
                LogUtil.d(TAG, "addRequest uid " + uid + "," + pkgName + "," + code + ","
                        + mRequestMap.size());
            }
        } catch (Exception e) {
        }
    }

    /**
     * With remember set, the mode is persisted first. If AppInfoData reports an ops update in
     * progress, the change is queued through addPendingOpOperation and the method returns without
     * answering pending requests. Otherwise the mode is stored for the package and its siblings.
     * Then, for each alias code that has a map entry, the entry is removed, and the service is
     * told the mode only if the entry is younger than 15000 ms.
     */
    public void completeRequest(int uid, String pkgName, int code, int mode, boolean remember) {
        try {
            LogUtil.d(TAG, "completeRequest uid " + uid + ", pkg = " + pkgName + ", code = " + code
                    + ", mode = " + mode + ", rem " + remember);
            if (remember) {
                if (AppInfoData.getInstance(mContext).checkPackageOpsUpdate()) {
                    LogUtil.d(TAG, "before call addPendingOpOperation");
                    AppInfoData.getInstance(mContext).addPendingOpOperation(uid, pkgName, code,
                            mode);
                    return;
                } else {
                    AppInfoData.getInstance(mContext).setModeByPakcage(pkgName, uid, code, mode);
                    AppInfoData.getInstance(mContext).setModeByPackageForSiblings(pkgName, uid, code, mode);
                }
            }
            // Aliases let a single answer settle requests recorded under related op codes. Without
            // aliases, the answered code is used on its own.
            int[] codes = ZuiOpsWrapper.getInstance(mContext).getOpCodeAlias(code);
            if (codes == null) {
                LogUtil.w(TAG, "completeRequest return " + uid + "," + pkgName + "," + code);
                codes = new int[]{
                        code
                };
            }
            LogUtil.w(TAG, "completeRequest rem= " + remember);
            synchronized (mRequestMap) {
                for (int i : codes) {
                    LogUtil.d(TAG, "completeRequest op " + uid + "," + pkgName + ","
                            + mRequestMap.size());
                    String key = getRequestKey(uid, pkgName, i);
                    Long time = mRequestMap.get(key);
                    if (time != null) {
                        long curTime = System.currentTimeMillis();
                        long cha = curTime - time;
                        // Entries older than 15 s are still removed below, but no answer is sent
                        // for them.
                        if (cha < 15000) {
                            LogUtil.w(TAG, "completeRequest op " + i + "," + pkgName + ", mode "
                                    + mode + "," + remember);
                            // Without CTA, MODE_FOREGROUND is reported as MODE_ALLOWED.
                            if (!getCtaEnable() && mode == AppOpsManager.MODE_FOREGROUND) {
                                notifyAppOpsOperation(i, uid, pkgName, AppOpsManager.MODE_ALLOWED,
                                        false);
                            } else {
                                notifyAppOpsOperation(i, uid, pkgName, mode, remember);
                            }
                        }
                        LogUtil.w(TAG, "completeRequest remove " + uid + "," + pkgName);
                        mRequestMap.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks invoked through ZuiSecurityServer. setZuiSecurityService hands over the binder,
     * and each op that may need user consent then arrives in onRequestPermissionPopup.
     */
    private ZuiSecurityServer.ZuiOpsCallback mZuiOpsCallback = new ZuiSecurityServer.ZuiOpsCallback() {

        @Override
        public void setZuiSecurityService(IZuiSecurityService service) {
            try {
                mService = service;
                ZuiNetRuleManager.getInstance(mContext).start();
                startOpModeChangeListener();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRequestPermissionPopup(int code, int uid, String pkgName, Bundle extras) {
            try {
                LogUtil.d(TAG, "requestPermissionPopup: enter " + code + ", uid " + uid + ", pkg "
                        + pkgName);
                if (shouldSkipPopupForRuntimePermissionAndSpecialAppOps(code, uid, pkgName)) {
                    return;
                }
                if (!checkHasPermission(uid, pkgName, code)
                        || !ZuiOpsWrapper.isSupportAsk(code)) {
                    LogUtil.w(TAG, "checkShouldPopup return for " + code + "," + pkgName);
                    int defaultMode = ZuiOpsWrapper.getInstance(mContext).getDefaultMode(code,
                            AppOpsManager.MODE_IGNORED, uid, pkgName);
                    // The default mode may itself be the ask mode, which has no popup on this
                    // path, so it is answered as allowed. The answer is remembered (true).
                    if (defaultMode == ZuiOpsWrapper.MODE_ASK) {
                        defaultMode = AppOpsManager.MODE_ALLOWED;
                    }
                    LogUtil.w(TAG, "checkShouldPopup return for " + code + " not supported , pckage = " + pkgName + " mode = " + defaultMode);
                    notifyAppOpsOperation(code, uid, pkgName, defaultMode, true);
                    return;
                }

                // Any display state other than STATE_ON, such as off or doze, denies the request
                // without remembering it.
                if (mWindowManager.getDefaultDisplay().getState() != Display.STATE_ON) {
                    notifyAppOpsOperation(code, uid, pkgName, AppOpsManager.MODE_IGNORED, false);
                    LogUtil.w(TAG, "notifyAppOpsOperation deny on ScreenOff for " + code
                            + ", pkg " + pkgName);
                    return;
                }
                new Thread() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "requestPermissionPopup thread run begin");
                        // Check again inside the worker thread.
                        if (!checkHasPermission(uid, pkgName, code)
                                || !ZuiOpsWrapper.isSupportAsk(code)) {
                            LogUtil.w(TAG, "checkShouldPopup return for " + code + "," + pkgName);
                            // Unlike the same check on the calling thread, the default mode here
                            // is passed on unchanged, even when it is the ask mode.
                            int defaultMode = ZuiOpsWrapper.getInstance(mContext).getDefaultMode(code,
                                    AppOpsManager.MODE_IGNORED, uid, pkgName);
                            notifyAppOpsOperation(code, uid, pkgName, defaultMode, true);
                            return;
                        }

                        // Outside CTA mode, ops 0, 1 and 10 are refused on the worker thread
                        // without being remembered.
                        if (!getCtaEnable()
                                && (code == 0 || code == 1 || code == 10)) {
                            notifyAppOpsOperation(code, uid, pkgName, AppOpsManager.MODE_IGNORED, false);
                            LogUtil.w(TAG, "onRequestPermissionPopup reject permission request for "
                                    + code + "," + pkgName);
                            return;
                        }
                        // A duplicate inside the 15-second window opens no second prompt. It only
                        // restarts the window, so completeRequest still accepts the eventual
                        // answer for this key.
                        if (checkHasBeenRequest(uid, pkgName, code)) {
                            LogUtil.w(TAG, "checkHasBeenRequest return for " + code + "," + pkgName);
                            addRequest(uid, pkgName, code);
                            return;
                        }
                        // Op 10 is allowed at once unless the package name contains "android" and
                        // also "cts" or "gts". For "com.example.app" the first clause is true, so
                        // it is allowed. For "android.cts.demo" both clauses are false, so the
                        // flow continues to the prompt.
                        if (code == 10 && (!pkgName.contains("android")
                                || (!pkgName.contains("cts") && !pkgName.contains("gts")))) {
                            notifyAppOpsOperation(code, uid, pkgName, AppOpsManager.MODE_ALLOWED, false);
                            LogUtil.w(TAG, "checkHasBeenRequest return for " + code + "," + pkgName);
                            return;
                        }
                        // Recorded before any prompt so that completeRequest can match the later
                        // answer to this request.
                        addRequest(uid, pkgName, code);
                        // A value of -1 means the target SDK could not be read, and the below-23
                        // branch is then not taken.
                        int sdkVersion = -1;
                        if (mPackageManager != null) {
                            try {
                                PackageInfo packageInfo = mPackageManager.getPackageInfo(pkgName, 0);
                                if (packageInfo != null) {
                                    ApplicationInfo appInfo = packageInfo.applicationInfo;
                                    sdkVersion = appInfo.targetSdkVersion;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // In CTA mode, for apps targeting below SDK 23 and ops 13, 27, 6 or 26,
                        // the popup appears only while the switch op's raw mode is not
                        // MODE_ALLOWED. When the raw mode is already allowed, this path sends no
                        // answer itself.
                        if (getCtaEnable() && sdkVersion != -1 && sdkVersion < 23
                                && (code == 13 || code == 27 || code == 6 || code == 26)) {
                            final int switchOp = AppOpsManager.opToSwitch(code);
                            LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                    + " , switchOp : " + switchOp);
                            if (switchOp != AppOpsManager.OP_NONE) {
                                String opstr = AppOpsManager.opToPublicName(switchOp);
                                LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                        + " , opstr : " + opstr);
                                if (mAppOpsManager == null)
                                    mAppOpsManager = (AppOpsManager) mContext
                                            .getSystemService(Context.APP_OPS_SERVICE);
                                // unsafeCheckOpRawNoThrow reads the stored mode without resolving
                                // foreground state, and returns an error mode instead of throwing.
                                int mode = mAppOpsManager.unsafeCheckOpRawNoThrow(opstr, uid, pkgName);
                                LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                        + " , opstr : " + opstr + " , mode : " + mode);
                                if (mode != AppOpsManager.MODE_ALLOWED) {
                                    // showPopupDialog blocks this worker thread in Looper.loop
                                    // until sendResult quits the looper.
                                    showPopupDialog(mContext, code, uid, pkgName);
                                    return;
                                }
                            }
                        } else if (getCtaEnable() && code == 13) {
                            final int switchOp = AppOpsManager.opToSwitch(code);
                            LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                    + " , switchOp : " + switchOp);
                            if (switchOp != AppOpsManager.OP_NONE) {
                                String opstr = AppOpsManager.opToPublicName(switchOp);
                                LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                        + " , opstr : " + opstr);
                                if (mAppOpsManager == null) {
                                    mAppOpsManager = (AppOpsManager) mContext
                                            .getSystemService(Context.APP_OPS_SERVICE);
                                }
                                int mode = mAppOpsManager.unsafeCheckOpRawNoThrow(opstr, uid, pkgName);
                                LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                        + " , opstr : " + opstr + " , mode : " + mode);
                                if (mode != AppOpsManager.MODE_ALLOWED) {
                                    showPopupDialog(mContext, code, uid, pkgName);
                                }
                            }
                        } else if (code == 216) {
                            if (mAppOpsManager == null) {
                                mAppOpsManager = (AppOpsManager) mContext
                                        .getSystemService(Context.APP_OPS_SERVICE);
                            }
                            final int switchOp = AppOpsManager.opToSwitch(code);
                            final String opstr = AppOpsManager.opToPublicName(switchOp);
                            int mode = mAppOpsManager.unsafeCheckOpRawNoThrow(opstr, uid, pkgName);
                            LogUtil.d(TAG, "onRequestPermissionPopup setMode for " + pkgName
                                    + " ,, mode : " + mode + ",,opstr:" + opstr);
                            mCode = code;
                            mUid = uid;
                            mPkg = pkgName;
                            if (mode == AppOpsManager.MODE_FOREGROUND) {
                                // Records, under the key of the package name followed by "isUsed",
                                // that the package hit this op while its mode was foreground.
                                SharePrefsUtils.putIsUsedByPkg(mContext, mPkg + "isUsed", true);
                            }
                            Settings.System.getInt(mContext.getContentResolver(),
                                    "permission_copy_action_switch", 0);
                            int showFlag = Settings.Secure.getInt(mContext.getContentResolver(),
                                    "clipboard_show_access_notifications", 0);
                            if (mode == AppOpsManager.MODE_FOREGROUND && showFlag == 1) {
                                // Message 2 makes clipHandler show the notice only for packages in
                                // AppInfoData's entry map that are not yet marked as notified.
                                clipHandler.sendEmptyMessage(2);
                            }
                        } else {
                            // All remaining ops go to the platform permission activity.
                            startActivity(code, uid, pkgName, false);
                        }
                    }
                }.start();
                LogUtil.d(TAG, "requestPermissionPopup end");
            } catch (Exception e) {
                LogUtil.e(TAG, "requestPermissionPopup Exception " + e);
                notifyAppOpsOperation(code, uid, pkgName, AppOpsManager.MODE_ALLOWED, false);
            }
        }

    };

    /**
     * Returns the same callback instance on every call.
     */
    public ZuiSecurityServer.ZuiOpsCallback getZuiOpsCallback() {
        return mZuiOpsCallback;
    }

    /**
     * Launches the platform GrantPermissionsActivity, or the local callback activity when
     * bBackground is true. The intent carries the switch op, uid and package as extras plus the
     * op's permission name. A 1-second timer that would answer MODE_ALLOWED is cancelled as soon
     * as startActivityAsUser returns, so it fires only if the launch call itself takes longer than
     * a second. A launch that throws is answered MODE_ALLOWED directly.
     */
    public void startActivity(final int code, final int uid, final String pkgName,
            boolean bBackground) {
        try {
            LogUtil.w(TAG, "request premission show for code:" + code + ", uid:" + uid + ","
             + pkgName);
            Intent intent = new Intent();
            LogUtil.d(TAG, "startActivity new intent");

            ComponentName ui_component = new ComponentName(
                    "com.android.permissioncontroller",
                    "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity");
            ComponentName callback_component = new ComponentName("com.syteza.safecenter",
                    "com.lenovo.xuipermissionmanager.ZuiOpsCallbackActivity");

            ComponentName component = bBackground ? callback_component : ui_component;

            intent.setPackage("com.android.permissioncontroller");
            intent.setComponent(component);
            intent.setAction("android.content.pm.action.REQUEST_PERMISSIONS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras carry the switch code rather than the requested code. The receiving
            // activity therefore sees the grouped op, and the answer is expected under that code.
            int switchCode = AppOpsManager.opToSwitch(code);
            final String perm = AppOpsManager.opToPermission(switchCode);
            intent.putExtra("zui_request_code", switchCode);
            intent.putExtra("zui_request_uid", uid);
            intent.putExtra("zui_request_pkg", pkgName);
            LogUtil.d(TAG, "startActivity putExtra");
            intent.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                    new String[]{perm});

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    LogUtil.d(TAG, "TimeoutRunnable show timer");
                    try {
                        LogUtil.d(TAG, "startActivity timeout");
                        if (code == ZuiOpsWrapper.OP_SEND_MMS) {
                            ZuiNetRuleManager.getInstance(mContext).onNotifyOperation(uid, pkgName, AppOpsManager.MODE_ALLOWED, false);
                        }
                        sendResult(code, uid, pkgName, AppOpsManager.MODE_ALLOWED, false);
                        LogUtil.d(TAG, "startActivity timeout sendResult(allow)");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "delayTimer Exception " + e);
                    }
                }
            }, 1000);

            mContext.startActivityAsUser(intent, UserHandle.CURRENT_OR_SELF);
            timer.cancel();
            LogUtil.d(TAG, "startActivity end");
        } catch (Exception e) {
            sendResult(code, uid, pkgName, AppOpsManager.MODE_ALLOWED, false);
            LogUtil.w(TAG, "startActivity Exception " + e);
        }
    }

    /**
     * Builds the floating, non-cancelable dialog. Its text is the app label, the localized
     * "trying" string and the permission name. Both buttons answer with remember true, clear this
     * key in mDialogShowing and reset mRemenber. Returns null if building throws.
     */
    private MessageDialog.Builder getMessageDialogBuilder(Context context, final int code,
            final int uid, final String pkg) {
        LogUtil.d(TAG, "showPermissionDialog");
        try {
            AppInfoData appInfoData = AppInfoData.getInstance(context);
            String perm = appInfoData.mUtils.opToPermsName(code);

            String title = getPkgLabel(context, pkg)
                    + context.getResources().getString(R.string.trying) + perm;
            MessageDialog.Builder builder = new MessageDialog.Builder(context);
            builder.setMessage(title);
            // In CTA mode the remember flag is raised while the dialog is pending; the buttons set
            // it back to false.
            if (getCtaEnable()) {
                mRemenber = true;
            }
            builder.setNegativeButton(R.string.deny, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG, "onClick Deny code : " + code + " , pkg : " + pkg
                            + " , rem true");
                    mDialogHasShown = false;
                    mDialogShowing.remove(getRequestKey(uid, pkg, code));
                    sendResult(code, uid, pkg, AppOpsManager.MODE_IGNORED, true);
                    dialog.dismiss();
                    mRemenber = false;
                }
            });
            builder.setPositiveButton(R.string.allow, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    LogUtil.d(TAG, "onClick Accept code : " + code + " , pkg : " + pkg
                            + " , rem true");
                    mDialogHasShown = false;
                    mDialogShowing.remove(getRequestKey(uid, pkg, code));
                    sendResult(code, uid, pkg, AppOpsManager.MODE_ALLOWED, true);
                    dialog.dismiss();
                    mRemenber = false;
                }
            });
            builder.setCancelable(false);
            return builder;
        } catch (Exception e) {
            LogUtil.e(TAG, "getDialogBuilder Exception " + e);
        }
        return null;
    }

    /**
     * AlertDialog variant with a never-ask-again checkbox bound to mRemenber. Deny, allow and
     * cancel each call sendResult with whatever the checkbox holds at that moment. Returns null if
     * building throws.
     */
    private AlertDialog.Builder getDialogBuilder(Context context, final int code,
            final int uid, final String pkg) {
        try {
            String name = getPkgLabel(context, pkg);

            AppInfoData appInfoData = AppInfoData.getInstance(context);
            String title = name + context.getResources().getString(R.string.trying)
                    + appInfoData.mUtils.opToPermsName(code);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setNegativeButton(R.string.deny, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendResult(code, uid, pkg, AppOpsManager.MODE_IGNORED, mRemenber);
                }
            }).setPositiveButton(R.string.allow, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    sendResult(code, uid, pkg, AppOpsManager.MODE_ALLOWED, mRemenber);
                }
            }).setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    sendResult(code, uid, pkg, AppOpsManager.MODE_IGNORED, mRemenber);
                }
            }).setMultiChoiceItems(new String[]{context.getString(R.string.never_ask_again)},
                    new boolean[]{mRemenber},
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            mRemenber = isChecked;
                        }
                    }).setTitle(title).setCancelable(false);

            LogUtil.d(TAG, "getDialogBuilder create");
            return builder;
        } catch (Exception e) {
            LogUtil.e(TAG, "getDialogBuilder Exception " + e);
        }
        return null;
    }

    /**
     * Must run on a worker thread. It prepares a looper for that thread, or reuses mLooper if one
     * is already set, posts dialog creation to it, schedules the two timers and then blocks in
     * Looper.loop until sendResult calls quitSafely. The dialog is shown only if mDialogShowing
     * does not already mark the same uid, package and op as on screen.
     */
    public void showPopupDialog(Context context, final int code, final int uid, final String pkg) {
        try {

            LogUtil.d(TAG, "showPopupDialog begin , mDialogHasShown : " + mDialogHasShown);
            final MessageDialog.Builder builder = getMessageDialogBuilder(context, code, uid, pkg);

            // Synchronized on the helper, the same monitor that sendResult holds, so setting up
            // the handler and timers never interleaves with a teardown.
            synchronized (ZuiOpsServiceHelper.this) {
                try {
                    if (mLooper == null) {
                        LogUtil.d(TAG, "showPopupDialog looper prepare");
                        // Looper.prepare throws if this thread already has a looper. The exception
                        // is logged, mLooper stays null and no dialog is posted, although the
                        // timers are still scheduled.
                        Looper.prepare();
                        mLooper = Looper.myLooper();
                    }
                } catch (Exception e) {
                    LogUtil.d(TAG, "showPopupDialog looper prepare Exception " + e);
                }
                if (mLooper != null) {
                    mHandler = new Handler(mLooper);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mDialog = builder.create();
                            LogUtil.d(TAG, "showPopupDialog showdialog : "
                                    + mDialog.isShowing() + " , mDialogHasShown : "
                                    + mDialogHasShown);
                            // A second request for the same key builds a dialog but does not show
                            // it, because the key is already marked as showing.
                            mDialogHasShown = mDialogShowing.getOrDefault(getRequestKey(uid, pkg, code), false);
                            LogUtil.d(TAG, "showPopupDialog showdialog2 : "
                                    + mDialog.isShowing() + " , mDialogHasShown : "
                                    + mDialogHasShown);

                            if (mDialog != null && !mDialog.isShowing()
                                    && !mDialogHasShown) {
                                LogUtil.d(TAG, "showPopupDialog show");
                                mDialogShowing.put(getRequestKey(uid, pkg, code), true);
                                // TYPE_PHONE is a system window type. The dialog needs it because
                                // it is not attached to an activity.
                                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
                                mDialog.setCanceledOnTouchOutside(false);
                                mDialog.show();
                            }
                            LogUtil.d(TAG, "showPopupDialog show() : "
                                    + (mDialog != null ? mDialog.isShowing() : false));
                        }
                    });
                }

                // Timeout after POPUP_WAIT_TIMEOUT (10000 ms). It dismisses the dialog, posts a
                // toast reporting the op as ignored, clears this key's showing flag and answers
                // MODE_IGNORED without remembering. An answer given through sendResult before then
                // cancels this task.
                mDelayTimer = new Timer();
                mDelayTimer.schedule(new TimerTask() {
                    public void run() {
                        LogUtil.d(TAG, "TimeoutRunnable timeout");
                        try {
                            LogUtil.d(TAG, "mDelayTimer timeout " + String.valueOf(mDialog));
                            if (mDialog != null) {
                                LogUtil.d(TAG, "mDelayTimer mDialog dismiss");
                                if (mHandler != null) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showResultToast(mContext, code, pkg,
                                                    AppOpsManager.MODE_IGNORED);
                                        }
                                    });
                                }
                                mDialog.dismiss();
                                mDialog = null;
                                mDialogHasShown = false;
                                mDialogShowing.put(getRequestKey(uid, pkg, code), mDialogHasShown);
                                mRemenber = false;
                            }
                            sendResult(code, uid, pkg, AppOpsManager.MODE_IGNORED, false);
                            // For op 13 the stored mode is reset to the ask mode one second after
                            // the timeout, so the package prompts again next time.
                            if (code == 13) {
                                new Timer().schedule(new TimerTask() {
                                    public void run() {
                                        LogUtil.d(TAG, "mDelayTimer reset mode status for code = " + code + " to ask mode");
                                        AppInfoData.getInstance(mContext).setModeByPakcage(pkg, uid, code, ZuiOpsWrapper.MODE_ASK);
                                    }
                                }, 1000);
                            }
                            LogUtil.d(TAG, "mDelayTimer dismiss()");
                        } catch (Exception e) {
                            LogUtil.e(TAG, "mDelayTimer Exception " + e);
                        }
                    }
                }, POPUP_WAIT_TIMEOUT);

                // Allows the request when the dialog is not showing after one second.
                mDelayTimer.schedule(new TimerTask() {
                    public void run() {
                        LogUtil.d(TAG, "TimeoutRunnable show timer");
                        try {
                            LogUtil.d(TAG, "showPopupDialog show timeout");
                            // If the dialog made it onto the screen, the fallback does nothing.
                            // Otherwise ops 13 and 27 are answered MODE_ALLOWED, and that
                            // sendResult also cancels the 10-second timeout. Other ops wait for
                            // the timeout.
                            if (mDialogShowing.getOrDefault(getRequestKey(uid, pkg, code), false)) {
                                LogUtil.d(TAG, "showPopupDialog current show do noting!");
                                return;
                            }
                            if (code == 13 ||
                                    code == 27) {
                                sendResult(code, uid, pkg, AppOpsManager.MODE_ALLOWED, false);
                                LogUtil.d(TAG, "showPopupDialog show timeout sendResult(allow) code " + code);
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG, "mDelayTimer show Exception " + e);
                        }
                    }
                }, 1000);
            }
            LogUtil.d(TAG, "showPopupDialog post");
            // Blocks until sendResult quits the looper. The posted dialog and toast runnables only
            // execute while this loop runs.
            Looper.loop();
            LogUtil.d(TAG, "showPopupDialog loop");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "showPopupDialog Exception " + e);
        }
    }

    /**
     * Single exit for popup answers. It tells the service the mode, lets completeRequest persist
     * it when rem is set and settle pending map entries, and clears the key's showing flag when
     * rem is set. The second block runs even after a failure in the first and stops the popup
     * machinery: the handler is dropped, the pending timer tasks are cancelled and the looper
     * quits, which releases the thread blocked in showPopupDialog.
     */
    public synchronized void sendResult(int code, int uid, String pkg, int mode, boolean rem) {
        try {
            if (code == ZuiOpsWrapper.OP_SEND_MMS) {
                ZuiNetRuleManager.getInstance(mContext).onNotifyOperation(uid, pkg, mode, rem);
            }
            LogUtil.w(TAG, "notifyAppOpsOperation " + code + ", mode " + mode + ", pkg " + pkg
                    + " rem " + rem);
            notifyAppOpsOperation(code, uid, pkg, mode, rem);
            completeRequest(uid, pkg, code, mode, rem);
            if (rem) {
                mDialogHasShown = false;
                mDialogShowing.put(getRequestKey(uid, pkg, code), mDialogHasShown);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "notifyAppOpsOperation Exception " + e);
        }
        try {
            if (mHandler != null) {
                LogUtil.d(TAG, "Handler().quit()");
                mHandler = null;
            }
            if (mDelayTimer != null) {
                mDelayTimer.cancel();
                mDelayTimer = null;
            }
            if (mLooper != null) {
                // quitSafely still delivers messages that are already due, such as a posted show
                // or toast, before the loop ends. Later delayed messages are dropped.
                mLooper.quitSafely();
                mLooper = null;
            }
            LogUtil.d(TAG, "Looper().quit()");
        } catch (Exception e) {
            LogUtil.e(TAG, "sendRequest Exception " + e);
        }
    }

    /**
     * Loads labels for all applications PackageManager returns into mNameMap. A null label falls
     * back to getApplicationLabel and then to the package name. Runs from the constructor; apps
     * installed later are resolved by getPkgLabel on demand.
     */
    public static void initAppName(Context context) {
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            if (pm == null) {
                LogUtil.d(TAG, "initAppName PackageManager is null");
                return;
            }
            List<ApplicationInfo> apps = pm.getInstalledApplications(0x0);
            if (apps == null) {
                LogUtil.d(TAG, "initAppName apps is null");
                return;
            }
            for (ApplicationInfo appInfo : apps) {
                String pkg = appInfo.packageName;
                CharSequence label = appInfo.loadLabel(pm);
                String localAppName = label != null ? label.toString() : null;
                if (localAppName == null) {
                    localAppName = pm.getApplicationLabel(appInfo).toString();
                    if (localAppName == null) {
                        localAppName = pkg;
                    }
                }
                mNameMap.put(pkg, localAppName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cache-first label lookup. A missing or empty entry triggers a PackageManager query whose
     * label is cached. Any failure, such as a package that is no longer installed, returns the
     * package name itself.
     */
    private static String getPkgLabel(Context context, String pkg) {
        try {
            String appName = mNameMap.get(pkg);
            if (appName == null || appName.equalsIgnoreCase("")) {
                PackageManager pm = context.getPackageManager();
                if (pm == null) {
                    return pkg;
                }
                ApplicationInfo appInfo = pm.getApplicationInfo(pkg, 0);
                if (appInfo == null) {
                    return pkg;
                }
                appName = appInfo.loadLabel(pm).toString();
                mNameMap.put(pkg, appName);
            }
            return appName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkg;
    }

    /**
     * Builds the toast text by plain concatenation of done, then allow or ignore, then the label,
     * then the permission name, with no separators. Any mode other than MODE_ALLOWED uses the
     * ignore string.
     */
    public static void showResultToast(Context context, int code, String pkg, int mode) {
        try {
            String done = context.getResources().getString(R.string.done);
            String allow = context.getResources().getString(R.string.allow);
            String op = mode != AppOpsManager.MODE_ALLOWED ? context.getResources().getString(
                    R.string.ignore) : allow;
            String appName = mNameMap.get(pkg);
            if (appName == null) {
                appName = pkg;
            }

            AppInfoData appInfoData = AppInfoData.getInstance(context);
            String perm = appInfoData.mUtils.opToPermsName(code);
            String text = done + op + appName + perm;
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            LogUtil.d(TAG, "Toast show " + code + ", mode " + mode + ", pkg " + pkg);
        } catch (Exception e) {
            LogUtil.e(TAG, "showResultToast Exception " + e);
        }
    }

    /**
     * Returns the cached binder, or looks the service up by name and caches the proxy. It can
     * still return null when the service is not registered.
     */
    public synchronized IZuiSecurityService getService() {
        try {
            LogUtil.d(TAG, "getService");
            if (mService == null) {
                IBinder binder = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
                if (binder != null) {
                    mService = IZuiSecurityService.Stub.asInterface(binder);
                    LogUtil.d(TAG, "getService " + mService);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getService Exception " + e);

        }
        return mService;
    }

    /**
     * Forwards the decision to the security service, with ceiling passed as the service's remember
     * flag. A RemoteException is logged with the calling frame and dropped, and nothing here
     * retries it.
     */
    private void notifyAppOpsOperation(int op, int uid, String packageName, int mode,
            boolean ceiling) {
        // The verbose log includes the five most recent callers, which shows which of the many
        // paths produced the answer.
        LogUtil.v(TAG, "ZuiOpsService binder notifyAppOpsOperation: code " + op + ", uid " + uid + ", pkg " + packageName + ", mode " + mode + ", remember " + ceiling + ", caller=" + Debug.getCallers(5));
        try {
            mService.notifyAppOpsOperation(op, uid, packageName, mode, ceiling);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "notifyAppOpsOperation: RemoteException " + e + " at " + Debug.getCaller());
        }
    }

    /**
     * Calls getService first so that mService can be bound even before setZuiSecurityService has
     * run. Any exception is logged and the sync is skipped.
     */
    public void setAppOpsSync(int op, int uid, String packageName, boolean granted) {
        try {
            getService();
            LogUtil.d(TAG, "setAppOpsSync code " + op + ", " + packageName + ", " + granted);
            // MMS ops are never synced as granted.
            if (op == ZuiOpsWrapper.OP_SEND_MMS || op == ZuiOpsWrapper.OP_READ_MMS
                    || op == ZuiOpsWrapper.OP_WRITE_MMS || op == ZuiOpsWrapper.OP_DELETE_MMS) {
                granted = false;
            }
            mService.setAppOpsSync(op, uid, packageName, granted);
        } catch (Exception e) {
            LogUtil.e(TAG, "setAppOpsSync Exception " + e);
        }
    }

    /**
     * Runs the boot-time sync on a new thread. On an upgrade it deletes the local policy file. On
     * first boot, or while the sync flag is unset, it applies default modes to all packages. On an
     * upgrade it waits 5 s and syncs permission status for all packages. If any of those
     * conditions hold it runs syncRuntimeThread and stores the result as the new flag. Finally it
     * grants systemui any missing runtime permissions.
     */
    private void syncAppOpsWithRuntime() {
        try {
            LogUtil.d(TAG, "syncAppOpsWithRuntime ");
            if (mAppOpsManager == null)
                mAppOpsManager = (AppOpsManager) mContext
                        .getSystemService(Context.APP_OPS_SERVICE);

            new Thread() {
                public void run() {
                    try {

                        // The flag is stored true only after syncRuntimeThread succeeds, so a run
                        // that fails is repeated on the next start.
                        boolean hasSync = SafeCenterSharedPrefs.getBooleanValue(mContext,
                                RUNTIME_SYNC_KEY, false);

                        if (isUpgrade()) {
                            String localPolicyFile = ZuiOpsWrapper.getPolicyFile();
                            File file = new File(localPolicyFile);
                            if (file.exists()) {
                                boolean isDelete = file.delete();
                                LogUtil.d(TAG, "syncAppOpsWithRuntime localPolicyFile is delete "
                                        + isDelete);
                            }
                        }

                        LogUtil.w(TAG, "syncAppOpsWithRuntime : hasSync = " + hasSync
                                + " isFirstBoot = " + isFirstBoot() + " isUpgrade = "
                                + isUpgrade());

                        if (isFirstBoot() || !hasSync) {
                            // Set default mode first.
                            AppInfoData.getInstance(mContext, true).setDefaultModeForAllPackage();
                        }

                        if (isUpgrade()) {
                            LogUtil.w(TAG, "syncAppOpsWithRuntime start OTA sync process at :"
                                    + System.currentTimeMillis());
                            // wait for PMS completely updated for some packages.
                            Thread.sleep(5000);
                            AppInfoData.getInstance(mContext, true)
                                    .syncPermissionStatusForAllPackage();
                            LogUtil.w(TAG, "syncAppOpsWithRuntime finished OTA sync process at :"
                                    + System.currentTimeMillis());
                        }

                        // For example, a normal boot that is not an upgrade but has the flag still
                        // false gives true here, and the runtime sync runs again. When this is
                        // false, the previous flag value is stored back unchanged.
                        boolean isFirstOrUpgrade = isFirstBoot() || isUpgrade() || !hasSync;
                        LogUtil.w(TAG, "syncAppOpsWithRuntime : isFirstOrUpgrade = "
                                + isFirstOrUpgrade);
                        if (isFirstOrUpgrade) {
                            hasSync = syncRuntimeThread(false);
                        }
                        SafeCenterSharedPrefs.putBooleanValue(mContext, RUNTIME_SYNC_KEY, hasSync);
                        checkSystemuiPermission();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "syncAppOpsWithRuntime Thread Except " + e);
                    }

                }

            }.start();

        } catch (Exception e) {
            LogUtil.e(TAG, "syncAppOpsWithRuntime Exception " + e);
        }
    }

    /**
     * Installs three app-op listeners: overlay-window mode changes, noted uses of ops 81, 85 and
     * 83, and the active state of record-audio, camera and location. It then restores the dialer's
     * recorded overlay mode. It returns without listeners if AppOpsManager is unavailable, and an
     * exception from any step skips the steps after it.
     */
    private void initAndUpdateModeWatcher() {
        if (mPackageManager == null) {
            mPackageManager = mContext.getPackageManager();
        }

        if (mAppOpsManager == null) {
            mAppOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        }

        if (mAppOpsManager == null) {
            LogUtil.d(TAG, "initAndUpdateModeWatcher mAppOpsManager is null");
            return;
        }

        // The returned controller is not used; the call only makes sure its instance exists.
        SensitiveBehaviorController.getInstance(mContext);

        try {
            // A null package watches the overlay op for every package. Changes made while Settings
            // is the top app are treated as user edits. For the dialer, the new mode is saved
            // under PHONE_APP_PERMISSION_KEY, and for any package the float-window permission is
            // synced in AppInfoData.
            mAppOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, new AppOpsManager.OnOpChangedListener() {
                @Override
                public void onOpChanged(String op, String packageName) {
                    try {
                        String topPackageName = Utils.getTopAppPackage(mContext);
                        LogUtil.d(TAG, "onOpChanged PackageName: " + packageName + " OpName: " + op
                                + " TopPackage = " + topPackageName);
                        if ("com.android.dialer".equals(packageName)
                                && "com.android.settings".equals(topPackageName)) {
                            ApplicationInfo info = mPackageManager.getApplicationInfo(
                                    packageName,
                                    PackageManager.GET_ACTIVITIES);
                            if (mAppOpsManager != null) {
                                int currentMode = mAppOpsManager.checkOpNoThrow(
                                        AppOpsManager.OP_SYSTEM_ALERT_WINDOW, info.uid, info.packageName);
                                LogUtil.w(TAG, "onOpChanged PackageName " + packageName
                                        + " checkOpNoThrow currentMode =  " + currentMode);
                                SafeCenterSharedPrefs.putIntValue(mContext, PHONE_APP_PERMISSION_KEY,
                                        currentMode);
                            }

                        }
                        if ("com.android.settings".equals(topPackageName)) {
                            AppInfoData.getInstance(mContext).syncFloatWindowPermissionForPackage(
                                    packageName);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            });

            // Each allowed noted use writes 1 under the global setting key "package|permKey". For
            // example, "com.example.app|" is followed by the key from Utils.opToPermsKey; an empty
            // key leaves just "com.example.app|".
            mAppOpsManager.startWatchingNoted(new int[]{
                    81, 85, 83
            }, (code, uid, packageName, attributionTag, flags, result) -> {
                String permKey = Utils.opToPermsKey(AppOpsManager.strOpToOp(code));
                LogUtil.d(TAG, "startWatchingNoted opCode = " + code + ",, permsKey = " + permKey + ", uid:" + uid + ", packageName:" + packageName + ", result:" + result);
                StringBuffer sb = new StringBuffer(packageName).append("|").append((TextUtils.isEmpty(permKey) ? "" : permKey));
                if (result == AppOpsManager.MODE_ALLOWED) {
                    Settings.Global.putInt(mUtils.mContext.getContentResolver(), sb.toString(), 1);
                }
            });

            // Callbacks run on a dedicated single-thread executor, so events are processed one at
            // a time in arrival order.
            mAppOpsManager.startWatchingActive(new String[]{
                            AppOpsManager.OPSTR_RECORD_AUDIO,
                            AppOpsManager.OPSTR_CAMERA,
                            AppOpsManager.OPSTR_MONITOR_LOCATION
                    }, Executors.newSingleThreadExecutor(),
                    (opName, uid, pkgName, active) -> {
                        int groundState = 0;
                        // Foreground here means the package equals topPkgName, the package from
                        // the most recent onProcessStarted event.
                        groundState = pkgName.equals(topPkgName) ? 1 : 0;
                        LogUtil.d(TAG, "opName:" + opName + ", uid:" + uid + ", pkgName:" + pkgName + ", active:" + active + ", groundState:" + groundState);
                        mActive = active;
                        String state = "";
                        StringBuffer sb = new StringBuffer(pkgName).append("|");
                        // Each case updates the live state and tells BlackFunctionController,
                        // using slot 1 for audio, 0 for camera and 2 for location.
                        switch (opName) {
                            case AppOpsManager.OPSTR_RECORD_AUDIO:
                                audioState.activeState = active ? 1 : 0;
                                audioState.groundState = groundState;
                                state = "record_audio";
                                BlackFunctionController.getInstance(mContext).onDeviceOpStatusChanged(uid, pkgName, 1, active);
                                break;
                            case AppOpsManager.OPSTR_CAMERA:
                                cameraState.activeState = active ? 1 : 0;
                                cameraState.groundState = groundState;
                                state = "camera";
                                BlackFunctionController.getInstance(mContext).onDeviceOpStatusChanged(uid, pkgName, 0, active);
                                break;
                            case AppOpsManager.OPSTR_MONITOR_LOCATION:
                                locationState.activeState = active ? 1 : 0;
                                locationState.groundState = groundState;
                                state = "location";
                                BlackFunctionController.getInstance(mContext).onDeviceOpStatusChanged(uid, pkgName, 2, active);
                                break;
                        }

                        sb.append(state);
                        // mActive is the flag just received, so the usage marker is written only
                        // on activation; this callback does not clear it.
                        if (mActive) {
                            Settings.Global.putInt(mUtils.mContext.getContentResolver(), sb.toString(), 1);
                        }
                        // Apps flagged FLAG_SYSTEM are not recorded, except for the one camera
                        // package named in the check.
                        boolean systemApp = false;
                        try {
                            PackageInfo pkgInfo = mPackageManager.getPackageInfo(pkgName, 0);
                            if (pkgInfo != null && pkgInfo.applicationInfo != null && (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM && !"com.syteza.camera".equals(pkgInfo.packageName)) {
                                systemApp = true;
                                LogUtil.w(TAG, "system app : " + pkgName);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // System apps are ignored.
                        if (!systemApp) {
                            // Publishes the state just updated above. updateOpsStateForSettings at
                            // the end republishes it from all provider rows.
                            notifyOpsStateToSetting();

                            // Upserts the provider row keyed by package and op. On activation, the
                            // stored disableTime is kept and enableTime becomes now. On
                            // deactivation, the stored enableTime is kept and disableTime becomes
                            // now. A new row gets the current time for both.
                            Cursor cursor = mResolver.query(
                                    ZuiOpsActiveProvider.CONTENT_URI_QUERY,
                                    new String[]{
                                            "_id",
                                            "changeTime",
                                            "enableTime",
                                            "disableTime",
                                            "clientUid",
                                            "pkgName",
                                            "opName",
                                            "active",
                                            "ground"
                                    },
                                    "pkgName=? and opName=?",
                                    new String[]{
                                            pkgName, opName
                                    },
                                    null);
                            long enableTime = System.currentTimeMillis();
                            long disableTime = System.currentTimeMillis();
                            if (cursor != null && cursor.moveToNext()) {
                                if (active) {
                                    disableTime = cursor.getLong(cursor.getColumnIndex("disableTime"));
                                } else {
                                    enableTime = cursor.getLong(cursor.getColumnIndex("enableTime"));
                                }
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("changeTime", System.currentTimeMillis());
                                contentValues.put("enableTime", enableTime);
                                contentValues.put("disableTime", disableTime);
                                contentValues.put("clientUid", uid);
                                contentValues.put("pkgName", pkgName);
                                contentValues.put("opName", opName);
                                contentValues.put("active", active ? 1 : 0);
                                contentValues.put("ground", groundState);
                                long rowId = mResolver.update(ZuiOpsActiveProvider.CONTENT_URI_UPDATE, contentValues, "pkgName=? and opName=?", new String[]{pkgName, opName});
                                LogUtil.d(TAG, "mResolver update rowId : " + rowId);
                            } else {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("changeTime", System.currentTimeMillis());
                                contentValues.put("enableTime", enableTime);
                                contentValues.put("disableTime", disableTime);
                                contentValues.put("clientUid", uid);
                                contentValues.put("pkgName", pkgName);
                                contentValues.put("opName", opName);
                                contentValues.put("active", active ? 1 : 0);
                                contentValues.put("ground", groundState);
                                try {
                                    Uri opsChangeUri = mResolver.insert(ZuiOpsActiveProvider.CONTENT_URI_INSERT,
                                            contentValues);
                                    LogUtil.d(TAG, "mResolver insert opsChangeUri : " + opsChangeUri);
                                } catch (Exception e) {
                                    LogUtil.d(TAG, "mResolver insert throw Exception: "+e.getLocalizedMessage());
                                }

                            }
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // Runs for system apps too, recomputing the published state from all
                        // provider rows.
                        updateOpsStateForSettings();
                    });

            // Restore step: when the dialer's live overlay mode differs from the value saved while
            // Settings was on top, the saved value is written back. With nothing saved, the
            // default is 0, which is MODE_ALLOWED.
            if (mPackageManager == null) {
                return;
            }
            ApplicationInfo pkg = mPackageManager.getApplicationInfo("com.android.dialer",
                    PackageManager.GET_ACTIVITIES);
            if (pkg == null) {
                return;
            }
            int currentMode = mAppOpsManager.checkOpNoThrow(AppOpsManager.OP_SYSTEM_ALERT_WINDOW,
                    pkg.uid, pkg.packageName);
            int lastMode = SafeCenterSharedPrefs.getIntValue(mContext, PHONE_APP_PERMISSION_KEY, 0);
            LogUtil.w(TAG, "com.android.dialer OP_SYSTEM_ALERT_WINDOW op status actual = "
                    + currentMode + " recorded = " + lastMode);
            if (currentMode != lastMode) {
                mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, pkg.uid,
                        pkg.packageName, lastMode);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "initAndUpdateModeWatcher error with exception " + e);
        }
    }

    /**
     * Registers mActivityStateListener with mask 1 on a service proxy looked up by name here,
     * separate from mService. A NoSuchMethodError is caught, so a service without this method is
     * only logged.
     */
    private void registerProcessListener() {
        IZuiSecurityService service = null;
        try {
            IBinder binder = ServiceManager.getService(ZUI_SECURITY_SERVICE_NAME);
            if (binder != null) {
                service = IZuiSecurityService.Stub.asInterface(binder);
            }
            if (service != null) {
                service.registerProcessStateListenerWithMask(mActivityStateListener, 1);
                LogUtil.w(TAG, "registerProcessStateListenerWithMask OK 0x01");
            }
        } catch (NoSuchMethodError e) {
            LogUtil.w(TAG, e.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package from the latest process-start event. The active-op callback and
     * updateOpsStateForSettings use it as the foreground package.
     */
    private String topPkgName;
    private String lastTopPkgName;
    /**
     * For each process start the service reports, the listener strips any ":process" suffix and
     * stores the result as topPkgName. For example, "com.example.app:remote" becomes
     * "com.example.app". When the name differs from the previous one, the ops state is recomputed
     * on a new thread. An empty name becomes null, and BlackFunctionController is told about every
     * event.
     */
    private IZuiProcessStateListener mActivityStateListener = new IZuiProcessStateListener.Stub() {

        @Override
        public void onProcessStarted(int pid, String process, int uid, String pkgName, String action,
                String targetClass) throws RemoteException {
            if (!TextUtils.isEmpty(pkgName)) {
                if (pkgName.contains(":")) {
                    pkgName = pkgName.substring(0, pkgName.indexOf(":"));
                }
            } else {
                pkgName = null;
            }
            topPkgName = pkgName;
            LogUtil.d(TAG, "topPkgName : " + topPkgName + "  lastTopPkgName : " + lastTopPkgName);
            if (topPkgName != null && !topPkgName.equals(lastTopPkgName)) {
                new Thread() {
                    public void run() {
                        super.run();
                        updateOpsStateForSettings();
                    }
                }.start();
                lastTopPkgName = topPkgName;
            }
            BlackFunctionController.getInstance(mContext).checkActivityChanged(topPkgName, uid);
        }

    };

    /**
     * Rebuilds the three AppOpState values from every provider row. An op counts as active if any
     * of its rows is active, and as foreground if any active row belongs to topPkgName. Active
     * rows also get their ground column rewritten against the current top package. When the table
     * is empty, nothing is published.
     */
    public void updateOpsStateForSettings() {
        if (mResolver == null) {
            mResolver = mContext.getContentResolver();
        }
        Cursor cursor = mResolver.query(
                ZuiOpsActiveProvider.CONTENT_URI_QUERY,
                new String[]{
                        "_id",
                        "changeTime",
                        "enableTime",
                        "disableTime",
                        "clientUid",
                        "pkgName",
                        "opName",
                        "active",
                        "ground"
                },
                null,
                null,
                null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            List<Integer> recordAudioStateList = new ArrayList<>();
            List<Integer> recordAudioGroundList = new ArrayList<>();
            List<Integer> cameraStateList = new ArrayList<>();
            List<Integer> cameraGroundList = new ArrayList<>();
            List<Integer> locationStateList = new ArrayList<>();
            List<Integer> localGroundList = new ArrayList<>();
            do {
                long enableTime = cursor.getLong(cursor.getColumnIndex("enableTime"));
                long disableTime = cursor.getLong(cursor.getColumnIndex("disableTime"));
                String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                String opName = cursor.getString(cursor.getColumnIndex("opName"));
                String active = cursor.getString(cursor.getColumnIndex("active"));
                int uid = cursor.getInt(cursor.getColumnIndex("clientUid"));
                int groundState = 0;

                // With no known top package, every row counts as background.
                if (!TextUtils.isEmpty(topPkgName)) {
                    groundState = topPkgName.equals(pkgName) ? 1 : 0;
                }
                switch (opName) {
                    case AppOpsManager.OPSTR_RECORD_AUDIO:
                        recordAudioStateList.add("1".equals(active) ? 1 : 0);
                        recordAudioGroundList.add(groundState);
                        break;
                    case AppOpsManager.OPSTR_CAMERA:
                        cameraStateList.add("1".equals(active) ? 1 : 0);
                        cameraGroundList.add(groundState);
                        break;
                    case AppOpsManager.OPSTR_MONITOR_LOCATION:
                        locationStateList.add("1".equals(active) ? 1 : 0);
                        localGroundList.add(groundState);
                        break;
                }

                if ("1".equals(active)) {
                    // update the ground state
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("changeTime", System.currentTimeMillis());
                    contentValues.put("enableTime", enableTime);
                    contentValues.put("disableTime", disableTime);
                    contentValues.put("clientUid", uid);
                    contentValues.put("pkgName", pkgName);
                    contentValues.put("opName", opName);
                    contentValues.put("active", active);
                    contentValues.put("ground", groundState);
                    long rowId = mResolver.update(ZuiOpsActiveProvider.CONTENT_URI_UPDATE, contentValues, "pkgName=? and opName=?", new String[]{pkgName, opName});
                    LogUtil.d(TAG, "updateOpsStateForTopPkg mResolver update rowId : " + rowId);
                }
            } while (cursor.moveToNext());

            // notify the collected states to settings.
            resetAppOpsState();
            for (int i = 0; i < recordAudioStateList.size(); i++) {
                if (recordAudioStateList.get(i) == 1) {
                    audioState.activeState = 1;
                    if (recordAudioGroundList.get(i) == 1) {
                        audioState.groundState = 1;
                    }
                }
            }
            for (int i = 0; i < cameraStateList.size(); i++) {
                if (cameraStateList.get(i) == 1) {
                    cameraState.activeState = 1;
                    if (cameraGroundList.get(i) == 1) {
                        cameraState.groundState = 1;
                    }
                }
            }
            for (int i = 0; i < locationStateList.size(); i++) {
                if (locationStateList.get(i) == 1) {
                    locationState.activeState = 1;
                    // Same outcome as the audio and camera loops: once an active foreground row is
                    // seen, the flag stays 1 for the rest of the pass.
                    if (localGroundList.get(i) == 1 || locationState.groundState == 1) {
                        locationState.groundState = 1;
                    } else {
                        locationState.groundState = 0;
                    }
                }
            }
            notifyOpsStateToSetting();
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Deletes every provider row for the uid when at least one exists, then recomputes the
     * published state from the rows that remain.
     */
    public void clearDataByUid(int uid) {
        if (mResolver == null) {
            mResolver = mContext.getContentResolver();
        }
        Cursor cursor = mResolver.query(
                ZuiOpsActiveProvider.CONTENT_URI_QUERY,
                new String[]{
                        "_id",
                        "changeTime",
                        "enableTime",
                        "disableTime",
                        "clientUid",
                        "pkgName",
                        "opName",
                        "active",
                        "ground"
                },
                "clientUid=?",
                new String[]{String.valueOf(uid)},
                null);
        if (cursor != null && cursor.getCount() > 0) {
            LogUtil.w(TAG, "clearDataByUid delete uid : " + uid);
            try {
                mResolver.delete(ZuiOpsActiveProvider.CONTENT_URI_DELETE,
                                "(clientUid=?)",
                                new String[]{String.valueOf(uid)});
            } catch (Exception e) {
                Log.d("Robinqrs", "Exception caught of deletion :"+e.getLocalizedMessage());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        updateOpsStateForSettings();
    }

    /**
     * Zeroes every field, opNameState included, so updateOpsStateForSettings starts from
     * all-inactive before reading the rows.
     */
    private void resetAppOpsState() {
        audioState.opNameState = 0;
        audioState.activeState = 0;
        audioState.groundState = 0;

        cameraState.opNameState = 0;
        cameraState.activeState = 0;
        cameraState.groundState = 0;

        locationState.opNameState = 0;
        locationState.activeState = 0;
        locationState.groundState = 0;
    }

    /**
     * Writes "0|a|g/1|a|g/2|a|g", where a is active and g is foreground for audio, camera and
     * location in that order. For example, camera active in the background only gives
     * "0|0|0/1|1|0/2|0|0". Nothing is written when permission_sensitivi_action_switch is 0; an
     * absent setting defaults to 1 and publishes.
     */
    private void notifyOpsStateToSetting() {
        int switchStatus = Settings.System.getInt(mContext.getContentResolver(),
                "permission_sensitivi_action_switch", 1);
        if (switchStatus == 0) {
            LogUtil.w(TAG, "Sensitive action switch is closed");
            return;
        }
        StringBuilder status_uri = new StringBuilder();
        status_uri.append(0)
                .append("|")
                .append(audioState.activeState)
                .append("|")
                .append(audioState.groundState)
                .append("/")
                .append(1)
                .append("|")
                .append(cameraState.activeState)
                .append("|")
                .append(cameraState.groundState)
                .append("/")
                .append("2")
                .append("|")
                .append(locationState.activeState)
                .append("|")
                .append(locationState.groundState);
        Settings.System.putString(mResolver, PRIVATE_STATUSBAR_STATUS_URI, status_uri.toString());
        LogUtil.w(TAG, "notify setting : " + status_uri.toString());
    }

    /**
     * Mutable holder of one op's flags, each set to 0 or 1 by this class.
     */
    static class AppOpState {
        int opNameState;
        int activeState;
        int groundState;

        public AppOpState(int opNameState) {
            this.opNameState = opNameState;
            this.activeState = 0;
            this.groundState = 0;
        }
    }

    /**
     * For each runtime permission in ZuiCtsHelper.RUNTIME_PERMS that systemui requests but does
     * not hold, every mapped op mode is set to 0 (MODE_ALLOWED) and the permission is then granted
     * for systemui's user.
     */
    private void checkSystemuiPermission() {
        try {
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }
            if (mPackageManager == null) {
                return;
            }
            PackageInfo info = mPackageManager.getPackageInfo("com.android.systemui",
                    PackageManager.GET_PERMISSIONS);
            ApplicationInfo appInfo = mPackageManager.getApplicationInfo("com.android.systemui",
                    PackageManager.GET_ACTIVITIES);
            if (info == null || info.requestedPermissions == null) {
                return;
            }
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                if (ZuiCtsHelper.RUNTIME_PERMS.contains(info.requestedPermissions[i])) {
                    if (mPackageManager.checkPermission(info.requestedPermissions[i],
                            "com.android.systemui") != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.w(TAG, "Permission " + info.requestedPermissions[i]
                                + " for systemui not granted");
                        List<Integer> opCodes = mUtils.permissionToOpCodes(info.requestedPermissions[i]);
                        if (opCodes != null && opCodes.size() > 0) {
                            for (Integer opCode : opCodes) {
                                if (mAppOpsManager != null) {
                                    // The op mode is set before the grant. This step is skipped
                                    // when mAppOpsManager was never obtained.
                                    mAppOpsManager.setMode(opCode, appInfo.uid,
                                            appInfo.packageName, 0);
                                    LogUtil.w(TAG, "setMode code = " + opCode
                                            + " for systemui to MODE_ALLOWED");
                                }
                            }
                        }
                        mPackageManager.grantRuntimePermission(appInfo.packageName,
                                info.requestedPermissions[i],
                                new UserHandle(UserHandle.getUserId(appInfo.uid)));
                        LogUtil.w(TAG, "Grant Permission " + info.requestedPermissions[i]
                                + " for systemui");
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "checkSystemuiPermission Exception " + e);
        }
    }

    /**
     * Walks the packages of all users and applies fixed per-package adjustments: notification
     * listener access, restricted-permission whitelisting, overlay and other op modes, and,
     * outside upgrades, a notification enable state derived from the default post-notification
     * mode. With onlySystem true, non-system packages skip everything after the listener and
     * whitelist steps. Returns true only when the whole walk finishes without an exception.
     */
    private boolean syncRuntimeThread(boolean onlySystem) {
        try {
            LogUtil.w(TAG, "syncRuntimeThread started onlySystemApp = " + onlySystem);
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }
            final List<? extends PackageInfo> pkgs = PackageManagerUtil
                    .getInstalledPackagesOfAllUsers(mPackageManager);
            for (PackageInfo pkg : pkgs) {
                // Updated system apps count as system, and any name in PERLOAD_APKS counts as
                // system as well.
                boolean isSystem = ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        || (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                String pkgName = pkg.packageName;
                int uid = pkg.applicationInfo.uid;
                if (!isSystem && PERLOAD_APKS.contains(pkgName)) {
                    isSystem = true;
                }

                if ("com.lenovo.blockchain".equalsIgnoreCase(pkgName)
                        || "com.lenovo.gameassistant".equalsIgnoreCase(pkgName)) {
                    mAppOpsManager.setMode(43, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }

                // These listener grants come before the onlySystem filter, so they apply to
                // matching packages whatever their flags.
                if ("com.lenovo.menu_assistant".equalsIgnoreCase(pkg.packageName)) {
                    ComponentName cn = new ComponentName("com.lenovo.menu_assistant",
                            "com.lenovo.menu_assistant.talktome.listener.NotificationCollectorService");
                    setNotificationListenerAccess(mContext, cn, true);
                }

                if ("com.syteza.apprtc".equalsIgnoreCase(pkg.packageName)) {
                    ComponentName cn = new ComponentName("com.syteza.apprtc",
                            "org.appspot.apprtc.zui.OneNotificationListenerService");
                    setNotificationListenerAccess(mContext, cn, true);
                }

                if ("com.lenovo.levoice_agent".equalsIgnoreCase(pkg.packageName)) {
                    LogUtil.w(TAG, "addWhitelistedRestrictedPermission for READ_CALL_LOG");
                    mPackageManager.addWhitelistedRestrictedPermission("com.lenovo.levoice_agent",
                            "android.permission.READ_CALL_LOG",
                            PackageManager.FLAG_PERMISSION_WHITELIST_SYSTEM);
                }

                if ("com.android.launcher3".equalsIgnoreCase(pkg.packageName)
                        || "com.motorola.launcher3".equalsIgnoreCase(pkg.packageName)) {
                    {
                        // Either launcher package name triggers grants for both launcher listener
                        // components.
                        ComponentName cn = new ComponentName("com.android.launcher3",
                                "com.android.launcher3.notification.NotificationListener");
                        setNotificationListenerAccess(mContext, cn, true);
                    }
                    {// moto launcher
                        ComponentName cn = new ComponentName("com.motorola.launcher3",
                                "com.android.launcher3.notification.NotificationListener");
                        setNotificationListenerAccess(mContext, cn, true);
                    }
                }

                if ("com.motorola.launcher.secondarydisplay".equalsIgnoreCase(pkg.packageName)) {
                    ComponentName cn = new ComponentName("com.motorola.launcher.secondarydisplay",
                            "com.motorola.launcher.secondarydisplay.notification.NotificationMonitorService");
                    setNotificationListenerAccess(mContext, cn, true);
                }

                if ("com.syteza.continuity".equalsIgnoreCase(pkg.packageName)) {
                    ComponentName cn = new ComponentName("com.syteza.continuity",
                            "org.appspot.apprtc.zui.OneNotificationListenerService");
                    setNotificationListenerAccess(mContext, cn, true);
                }
                if ("com.syteza.game.service".equalsIgnoreCase(pkg.packageName)) {
                    ComponentName cn = new ComponentName("com.syteza.game.service",
                            "com.syteza.game.service.NotificationMonitorService");
                    setNotificationListenerAccess(mContext, cn, true);
                }
                if (onlySystem && !isSystem) {
                    continue;
                }
                // On an upgrade the notification state is left as it is. Otherwise it follows the
                // default post-notification mode, except for two packages forced off, one of which
                // also has its overlay op ignored.
                final boolean isUpgrade = isUpgrade();
                if (!isUpgrade) {
                    int mode = ZuiOpsWrapper.getInstance(mContext).getDefaultMode(
                            AppOpsManager.OP_POST_NOTIFICATION, AppOpsManager.MODE_ALLOWED, uid,
                            pkgName);
                    if ("com.google.android.gms".equalsIgnoreCase(pkgName)) {
                        mode = AppOpsManager.MODE_IGNORED;
                    }
                    if ("com.google.android.partnersetup".equalsIgnoreCase(pkgName)) {
                        mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid,
                                pkgName, AppOpsManager.MODE_IGNORED);
                        mode = AppOpsManager.MODE_IGNORED;
                    }
                    setNotificationsEnabledForPackage(mContext, pkgName, uid,
                            mode == AppOpsManager.MODE_ALLOWED);
                }

                if ("com.ss.android.article.news".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(ZuiOpsWrapper.OP_KEYGUARD_WINDOW, pkg.applicationInfo.uid, pkg.packageName, AppOpsManager.MODE_IGNORED);
                    LogUtil.w(TAG, "setMode code = " + AppOpsManager.OP_SYSTEM_ALERT_WINDOW + " for " + pkg.packageName + " to MODE_ALLOWED");
                    mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                    LogUtil.w(TAG, "setUidMode code = " + AppOpsManager.OP_SYSTEM_ALERT_WINDOW + " for " + pkg.packageName + " to MODE_ALLOWED");
                    mAppOpsManager.setUidMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, AppOpsManager.MODE_ALLOWED);
                }

                if ("com.syteza.flowrecharge".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(
                            10, uid, pkgName,
                            AppOpsManager.MODE_FOREGROUND);
                }
                // Install app popup.
                if (mUtils.checkForRequestInstallPackage(pkg.packageName)) {
                    LogUtil.w(TAG, "setMode for  OP_REQUEST_INSTALL_PACKAGESp package = " + pkg.packageName);
                    mAppOpsManager.setMode(AppOpsManager.OP_REQUEST_INSTALL_PACKAGES, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }
                if ("com.syteza.ugame".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }
                if ("com.lenovo.styluspen".equalsIgnoreCase(pkg.packageName)) {
                    LogUtil.w(TAG, "setMode for OP_SYSTEM_ALERT_WINDOW package " + pkg.packageName);
                    mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }
                if ("com.baidu.map.location".equalsIgnoreCase(pkg.packageName)) {
                    LogUtil.w(TAG, "setMode code = " + AppOpsManager.OP_SYSTEM_ALERT_WINDOW + " for com.baidu.map.location to MODE_ALLOWED");
                    mAppOpsManager.setMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                    LogUtil.w(TAG, "setUidMode code = " + AppOpsManager.OP_SYSTEM_ALERT_WINDOW + " for com.baidu.map.location to MODE_ALLOWED");
                    mAppOpsManager.setUidMode(AppOpsManager.OP_SYSTEM_ALERT_WINDOW, uid, AppOpsManager.MODE_ALLOWED);
                }
                if ("com.syteza.zhealthy".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(79, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }

                if ("com.syteza.feedback".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(92, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                }

                if ("com.syteza.recorder".equalsIgnoreCase(pkg.packageName)) {
                    mAppOpsManager.setMode(92, uid, pkgName, AppOpsManager.MODE_ALLOWED);
                    Utils.setNotificationPolicyAccessGranted(mContext, pkg.packageName, true);
                }

                if ("com.syteza.camera".equalsIgnoreCase(pkg.packageName)) {
                    LogUtil.w(TAG, "call setNotificationPolicyAccessGranted for camera");
                    Utils.setNotificationPolicyAccessGranted(mContext, pkg.packageName, true);
                }

            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "syncRuntimeThread Exception " + e);
        }
        return false;
    }

    /**
     * Mirrors an app-op mode onto the op's runtime permission. Modes other than allowed or
     * foreground, or MODE_IGNORED for ops 51 and 65, revoke the permission and clear its user-set
     * and user-fixed flags, with user-fixed set for MODE_IGNORED. Foreground affects only
     * background location for coarse location. Everything else is granted with both flags cleared.
     * For example, op 51 in ask mode fails both revoke conditions and falls through to the grant
     * branch.
     */
    public void syncPackage(int op, int uid, String pkgName, int mode, boolean replacing) {
        try {
            LogUtil.w(TAG, "syncPackage op " + op + ", uid " + uid + " , mode " + mode + ", " + pkgName);
            int userId = UserHandle.getUserId(uid);
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }
            // In CTA mode a package being replaced is not synced.
            if (getCtaEnable() && replacing) {
                LogUtil.w(TAG, "syncPackage, is cta , package :  " + pkgName + " is replacing true, no sync package ,return");
                return;
            }
            String perm = AppOpsManager.opToPermission(op);
            LogUtil.d(TAG, "syncPackage permission " + perm);
            if (perm == null) {
                return;
            }
            if ((mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_FOREGROUND
                    && !isOpNoSyncInAskMode(op)) || (isOpNoSyncInAskMode(op) && mode == AppOpsManager.MODE_IGNORED)) {
                if (mPackageManager != null) {
                    LogUtil.d(TAG, "syncPackage revoke " + op + ", uid " + uid + ", " + pkgName
                            + "," + perm);
                    // Revokes only when the permission is not already denied, so repeated syncs of
                    // the same mode avoid redundant revocations.
                    if (mPackageManager.checkPermission(perm, pkgName) != PackageManager.PERMISSION_DENIED) {
                        mPackageManager.revokeRuntimePermission(pkgName, perm,
                                new UserHandle(userId));
                    }
                    int flag = 0;
                    if (mode == AppOpsManager.MODE_IGNORED) {
                        flag = PackageManager.FLAG_PERMISSION_USER_FIXED;
                    }
                    LogUtil.d(TAG, "syncPackage flag " + op + ", uid " + uid + ", " + pkgName + ","
                            + perm);
                    // The ask mode clears both user flags, leaving the permission revoked but free
                    // to be requested again.
                    if (mode == ZuiOpsWrapper.MODE_ASK) {
                        flag = 0;
                        LogUtil.d(TAG, " For ask mode set flag FLAG_PERMISSION_USER_SET " + PackageManager.FLAG_PERMISSION_USER_SET);
                        mPackageManager.updatePermissionFlags(perm, pkgName,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED,
                                0, new UserHandle(userId));
                    } else {
                        mPackageManager.updatePermissionFlags(perm, pkgName,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED,
                                flag, new UserHandle(userId));
                    }
                    // Both location ops also revoke background location, with the same flags as
                    // the main permission.
                    if (op == AppOpsManager.OP_COARSE_LOCATION || op == AppOpsManager.OP_FINE_LOCATION) {
                        if (mPackageManager.checkPermission(
                                "android.permission.ACCESS_BACKGROUND_LOCATION",
                                pkgName) != PackageManager.PERMISSION_DENIED) {
                            mPackageManager.revokeRuntimePermission(
                                    pkgName,
                                    "android.permission.ACCESS_BACKGROUND_LOCATION",
                                    new UserHandle(userId));
                        }
                        mPackageManager.updatePermissionFlags(
                                "android.permission.ACCESS_BACKGROUND_LOCATION", pkgName,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED,
                                flag, new UserHandle(userId));
                    }
                }
            } else if (mode == AppOpsManager.MODE_FOREGROUND) {
                // Foreground for coarse location keeps the foreground permission as it is and
                // revokes only background location, with its flags cleared.
                if (op == AppOpsManager.OP_COARSE_LOCATION) {
                    if (mPackageManager != null
                            && mPackageManager.checkPermission(
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            pkgName) != PackageManager.PERMISSION_DENIED) {
                        mPackageManager.revokeRuntimePermission(
                                pkgName,
                                "android.permission.ACCESS_BACKGROUND_LOCATION",
                                new UserHandle(userId));
                    }
                    mPackageManager.updatePermissionFlags(
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            pkgName,
                            PackageManager.FLAG_PERMISSION_USER_SET
                                    | PackageManager.FLAG_PERMISSION_USER_FIXED,
                            0, new UserHandle(userId));
                }
            } else if (mPackageManager != null) {
                LogUtil.d(TAG, "syncPackage grant " + op + ", uid " + uid + ", " + pkgName
                        + "," + perm);
                if (mPackageManager.checkPermission(perm, pkgName) != PackageManager.PERMISSION_GRANTED) {
                    mPackageManager.grantRuntimePermission(pkgName, perm, new UserHandle(
                            userId));
                }
                LogUtil.d(TAG, "syncPackage flag " + op + ", uid " + uid + ", " + pkgName + ","
                        + perm);
                mPackageManager
                        .updatePermissionFlags(perm, pkgName, PackageManager.FLAG_PERMISSION_USER_SET
                                | PackageManager.FLAG_PERMISSION_USER_FIXED, 0, new UserHandle(
                                userId));
                // Only the coarse-location op grants background location along with the main
                // permission.
                if (op == AppOpsManager.OP_COARSE_LOCATION) {
                    if (mPackageManager.checkPermission(
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            pkgName) != PackageManager.PERMISSION_GRANTED) {
                        mPackageManager.grantRuntimePermission(
                                pkgName,
                                "android.permission.ACCESS_BACKGROUND_LOCATION",
                                new UserHandle(userId));
                    }
                    mPackageManager.updatePermissionFlags(
                            "android.permission.ACCESS_BACKGROUND_LOCATION",
                            pkgName,
                            PackageManager.FLAG_PERMISSION_USER_SET
                                    | PackageManager.FLAG_PERMISSION_USER_FIXED,
                            0, new UserHandle(userId));
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "syncPackage Exception " + e);
        }
    }

    /**
     * Calls INotificationManager.setNotificationsEnabledForPackage through reflection, via
     * NotificationManager.getService. It skips uids below FIRST_APPLICATION_UID and names
     * containing both "cts" and "android". Blacklisted packages are disabled whatever enabled
     * says. Reflection errors are logged.
     */
    public static void setNotificationsEnabledForPackage(Context context, String pkgName,
            int uid, boolean enabled) {
        try {
            LogUtil.d(TAG, "setNotificationsEnabledForPackage " + pkgName + ", uid " + uid + ", "
                    + enabled);
            if (uid < Process.FIRST_APPLICATION_UID) {
                return;
            }
            if (pkgName != null && pkgName.contains("cts") && pkgName.contains("android")) {
                LogUtil.w(TAG, "setNotificationsEnabledForPackage skip for " + pkgName + ", uid "
                        + uid + ", " + enabled);
                return;
            }
            if (NOTIFICATION_BLACK_LIST.contains(pkgName)) {
                enabled = false;
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Method method = NotificationManager.class.getMethod("getService");
            Object iNotificationManager = method.invoke(notificationManager);
            if (iNotificationManager != null) {
                Class<?> cls = Class.forName("android.app.INotificationManager");

                method = cls.getMethod("setNotificationsEnabledForPackage", String.class,
                        int.class, boolean.class);
                if (method != null) {
                    method.invoke(iNotificationManager, pkgName, uid, enabled);
                    LogUtil.d(TAG, "setNotificationsEnabledForPackage " + pkgName + ", " + enabled);
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "setNotificationsEnabledForPackage Exception " + e);
        }
    }

    /**
     * Grants or revokes notification listener access for one component. A null component is
     * ignored, and failures are only printed.
     */
    public static void setNotificationListenerAccess(Context context, ComponentName cn,
            boolean enabled) {
        if (cn == null)
            return;
        try {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {

                notificationManager.setNotificationListenerAccessGranted(cn, enabled);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Watches coarse-location mode changes for one fixed package. The callback calls
     * Utils.logForCtsPackage only when the reported name is "android.backup.permission". It needs
     * mAppOpsManager to have been set by initAndUpdateModeWatcher.
     */
    private void startOpModeChangeListener() {
        mAppOpsManager.startWatchingMode(
                AppOpsManager.OP_COARSE_LOCATION,
                "com.lenovo.menu_assistant",
                new AppOpsManager.OnOpChangedListener() {
                    @Override
                    public void onOpChanged(String op, String packageName) {
                        LogUtil.d(TAG, "Permission for PackageName: " + packageName
                                + " changed on Op = " + op);
                        if (!TextUtils.isEmpty(packageName)
                                && packageName.equals("android.backup.permission")) {
                            Utils.logForCtsPackage(mContext, packageName);
                        }

                    }
                });
    }

    /**
     * Package service binder, fetched lazily by isFirstBoot.
     */
    IPackageManager mIpm;

    /**
     * Asks the package service whether this is the first boot; any failure gives false.
     */
    public boolean isFirstBoot() {
        boolean result = false;
        try {
            if (mIpm == null) {
                mIpm = IPackageManager.Stub.asInterface(ServiceManager.getService("package"));
            }
            result = mIpm.isFirstBoot();
            LogUtil.w(TAG, "isFirstBoot : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries PackageManager.isUpgrade on every call; any failure gives false.
     * syncAppOpsWithRuntime calls it several times, and each call queries again.
     */
    public boolean isUpgrade() {
        boolean result = false;
        try {
            if (mPackageManager == null) {
                mPackageManager = mContext.getPackageManager();
            }
            if (mPackageManager != null) {
                result = mPackageManager.isUpgrade();
            }
            LogUtil.w(TAG, "isUpgrade : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads a persisted boolean system property that enables CTA mode. Both an unset property and
     * a read error give false.
     */
    public static boolean getCtaEnable() {
        boolean enable = false;
        try {
            enable = SystemProperties.getBoolean("persist.sys.lenovo_setup_privacy", false);
        } catch (Exception e) {
        }

        return enable;
    }

    /**
     * Returns mService without binding. Unlike getService, it stays null until the binder has been
     * delivered.
     */
    public IZuiSecurityService getSecurityService() {
        return mService;
    }

    /**
     * Handles clipboard notices on the looper of the thread that created the helper. Message 1
     * first answers the stashed request with MODE_ALLOWED and remember, when a package and a
     * nonzero uid are set, and then shows the notice. Message 2 shows the notice only for packages
     * in AppInfoData's entry map that are not yet marked as notified.
     */
    public Handler clipHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!TextUtils.isEmpty(mPkg) && mUid != 0) {
                    sendResult(mCode, mUid, mPkg, AppOpsManager.MODE_ALLOWED, true);
                }
                buildNotifyDialog();
            } else if (msg.what == 2) {
                boolean nowarn = SharePrefsUtils.getBoolean(mContext, mPkg, false);
                if (AppInfoData.getInstance(mContext).getAppEntryMap().containsKey(mPkg) && !nowarn) {
                    buildNotifyDialog();
                } else {
                    LogUtil.d(TAG, "mPkg:" + mPkg + " was not included mAppGroupMap");
                }
            }
        }
    };

    /**
     * Request context stashed by the op 216 path for clipHandler and buildNotifyDialog. The
     * default uid of 0 makes message 1 skip sendResult.
     */
    private String mPkg = "";
    /**
     * Remember flag for the popup. It is raised in CTA mode when the message dialog is built,
     * toggled by the AlertDialog checkbox, and reset after each button answer or timeout.
     */
    private boolean mRemenber = false;
    private int mCode;
    private int mUid;
    private boolean mHasSync = false;

    /**
     * Ops 51 and 65 are revoked in syncPackage only for MODE_IGNORED; in the ask mode they go to
     * the grant branch instead.
     */
    private boolean isOpNoSyncInAskMode(int op) {
        return op == 51 || op == 65;
    }
}
