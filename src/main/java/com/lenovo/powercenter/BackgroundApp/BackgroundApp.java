/*
 * Maintains per-uid background restriction lists and pushes them to a system security service as
 * "uid:flags[:actions]" strings. A single instance is created through getInstance and started by
 * init, which binds the service, probes whether it supports the update call and starts a handler
 * thread. All list building, recomputation and pushes are driven by messages posted to that thread
 * through the static sendMessage, for events such as init load, screen on/off, package
 * install/remove, autorun changes and app start. In normal mode the managed-app, autorun, special
 * (GMS) and temporary-whitelist lists are merged. While restrict-all mode is on, a list covering
 * every installed package is sent instead. While CTS/GTS test mode is on, nothing is sent.
 */
package com.lenovo.powercenter.BackgroundApp;

import android.app.IZuiSecurityService;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.ArraySet;

import com.lenovo.performance.util.AppCategory;
import com.lenovo.performance.util.DemandAppManager;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.lenovo.powercenter.deviceidle.ZuiDeviceIdleController;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;

import java.util.ArrayList;
import java.util.List;

public class BackgroundApp {
    /**
     * Log tag for every message written by this class.
     */
    final static String TAG = "BG_APP";

    public final static String PERSIST_CTSMODE_PROP = "persist.sys.ctsmode.set";
    public final static String PERSIST_RESTORE_GMS_PROP = "persist.sys.cts.gms.restored";

    /**
     * Restriction bit flags that are ORed together in RestrictInfo.mRestrict and sent as a decimal
     * number; for example RESTRICT_ALL | RESTRICT_ENABLED is 3.
     */
    public final static int RESTRICT_ENABLED = 1;
    public final static int RESTRICT_ALL = 2;
    public final static int RESTRICT_FORCEIDLE = 4;
    public final static int RESTRICT_ALLOW_SERVICE = 8;
    public final static int RESTRICT_DISABLE_CRASH_DUMP = 16;
    public final static int RESTRICT_PROTECT_BACKGROUND = 32;
    /**
     * Bits tested against the "attr" column of the autorun provider in loadAutoRunInfo.
     */
    public final static int USER_WHITE_LIST_APP = 0x20000000;
    public final static int SLIENT_APP_WHITE_LIST = 0x40000000;
    public final static int  SLIENT_START_APP= 0x08; //自启动控制状态

    private final static String AUTORUN_URI = "content://com.lenovo.performance.autorun.querylist";
    /**
     * Columns are looked up by name in loadAutoRunInfo, so their order here does not matter.
     */
    private final static String[] AUTORUN_PROJECTION = {"pkgName", "state", "attr", "slient_start_state"};
    private Context mContext = null;
    static private BackgroundApp mInstance = null;

    /**
     * Handler on mHandlerThread; it is created in init, and sendMessage needs it to exist.
     */
    private BackgroundAppHandler mHandler = null;
    private HandlerThread mHandlerThread = null;
    private HandlerThread mConnectivityHandlerThread = null;
    private ConnectivityValidationInspector mConnectivityValidationInspector = null;

    /**
     * Message codes handled by BackgroundAppHandler; senders pass the package name in obj and the
     * uid in arg1 where a case needs them.
     */
    public final static int MESSAGE_BGAPP_INIT_LOAD = 1;
    public final static int MESSAGE_BGAPP_AUTORUNCHANGED = 2;
    public final static int MESSAGE_BGAPP_SCREENOFF = 3;
    public final static int MESSAGE_BGAPP_APPINSTALLED = 4;
    public final static int MESSAGE_BGAPP_APPREMOVED = 5;
    public final static int MESSAGE_BGAPP_ACCELERATEWHITELIST = 6;
    public final static int MESSAGE_BGAPP_SCREENON = 7;
    public final static int MESSAGE_BGAPP_ADD_TEMP_WHITELIST_APP = 8;
    public final static int MESSAGE_BGAPP_APPSTOPED = 9;
    public final static int MESSAGE_BGAPP_APPSTARTRD = 10;
    public final static int MESSAGE_BGAPP_MANAGEDAPPCHANGED = 11;

    /**
     * Cached user whitelist from WhiteListManager, guarded by mWhiteListObj and compared in
     * accelerateWhitelistChanged to detect changes.
     */
    private ArrayList<String> mUserWhiteList = null;
    /**
     * Hidden whitelist, loaded once on the first inAccelerateWhiteList call and kept for the life
     * of the process.
     */
    private static List<String> mHiddenWhiteList = null;
    /**
     * Pairs a restriction bit mask with an optional ':'-separated list of broadcast actions that
     * stay allowed.
     */
    private class RestrictInfo {
        int mRestrict;
        String mActions;

        RestrictInfo(int restrict, String actions) {
            mRestrict = restrict;
            mActions = actions;
        }

        @Override
        public String toString() {
            // Produces the flags part of an entry: flags 3 with no actions gives "3", and with
            // actions "a:b" gives "3:a:b".
            String ret = Integer.toString(mRestrict);
            if (!TextUtils.isEmpty(mActions)) {
                ret += ":" +  mActions;
            }

            return ret;
        }
    }


    /**
     * Legacy lists, keyed by uid. When updateToSystem merges them, an entry from the managed-app
     * list replaces an autorun entry for the same uid.
     */
    private ArrayMap<Integer, RestrictInfo> mLegacyRestrictUidListManagedApp = new ArrayMap<Integer, RestrictInfo>();
    private ArrayMap<Integer, RestrictInfo> mLegacyRestrictUidListAutorun = new ArrayMap<Integer, RestrictInfo>();
    private ArrayMap<Integer, RestrictInfo> mLegacyRestrictUidListSpecial = new ArrayMap<Integer, RestrictInfo>();
    /**
     * Uids temporarily given RESTRICT_ALLOW_SERVICE; cleared on screen off and per uid when the
     * app stops. updateToSystem reads it under its own lock.
     */
    private ArraySet<Integer> mTempBgWhiteListUidList = new ArraySet<Integer>();
    /**
     * Dirty flag for the legacy lists; set by every loader and cleared only after updateToSystem
     * builds the legacy payload.
     */
    private boolean mLegacyRestrictListChanged = false;

    /**
     * Flags for every installed package's uid, sent only while mRestrictAll is true.
     */
    private ArrayMap<Integer, RestrictInfo> mUidListRestrictAll = new ArrayMap<Integer, RestrictInfo>();
    /**
     * Uids found using GPS or playing audio when restrict-all is switched on; their restrict,
     * enable and force-idle bits are removed before sending.
     */
    private ArraySet<Integer> mTempWhiteListForRestrictAll = new ArraySet<Integer>();

    private boolean mAllListChanged = false;

    /**
     * Packages exempted from full restriction in restrict-all mode, loaded from the managed
     * "GameAssistent" list and cleared on MESSAGE_BGAPP_MANAGEDAPPCHANGED so that it reloads.
     */
    private static ArraySet<String> mRestrictAllWhitelist = new ArraySet<String>();

    /**
     * Autorun provider split: packages the user left allowed (exempt from managed-app restriction)
     * and packages found disabled (restricted by loadRestrictAppFromAutorun).
     */
    private ArraySet<String> mAutoRunEnabledPkgs = new ArraySet<String>();
    private ArraySet<String> mAutoRunDisabledPkgs = new ArraySet<String>();

    /**
     * -1 until the connectivity callback first reports; afterwards 1 means network usable and 0
     * means not usable. Any value other than 1 restricts GMS outside test mode.
     */
    private int mGmsAccessState = -1;
    private final static String GMS_PKG = "com.google.android.gms";
    private final static String VENDING_PKG = "com.android.vending";
    private static final String GMS_FACELOCK = "com.android.facelock";
    /**
     * Actions kept for GMS when the facelock package is installed; see init.
     */
    private final static String GMS_ALLOW_ACTIONS = Intent.ACTION_SCREEN_ON + ":" + Intent.ACTION_SCREEN_OFF + ":" + Intent.ACTION_USER_PRESENT;
    private final static String GMS_ALLOW_CHECHIN_ACTIONS ="com.google.android.checkin.CHECKIN_COMPLETE:android.provider.Telephony.SECRET_CODE";
    /**
     * Built in init as a leading ':' followed by the check-in actions, plus the screen actions
     * when facelock exists.
     */
    private static String GMS_ALLOW_ACTIONS_STRING="";
    /**
     * Actions kept for uids that are active at screen off.
     */
    private static String TOP_ALLOW_ACTION = Intent.ACTION_SCREEN_ON + ":" + Intent.ACTION_USER_PRESENT;

    IZuiSecurityService mSecurityService = null;
    private NotificationManager mNotificationManager = null;

    /**
     * Result of checkEnabled; when false, most event handlers return at once.
     */
    private boolean mEnabled = true;
    /**
     * True while a started app triggered restrict-all mode; reset on screen off.
     */
    private boolean mRestrictAll = false;

	private ArraySet<String> mDeviceIdleWhitelistSet = new ArraySet<String>();
    /**
     * CTS/GTS test mode. When set, GMS is left unrestricted and updateToSystem sends nothing.
     */
    private boolean mGtsMode = false;

    WhiteListManager mWhiteListManager = null;
    private static Object mWhiteListObj = new Object();

    /**
     * Active uids from the security service, taken at screen off; loaders add TOP_ALLOW_ACTION for
     * them. It is set to null on screen on.
     */
    private List<Integer> mActiveUids = null;

    /**
     * Snapshot of active notifications, reused between calls of hasNotClearableNotification until
     * a caller asks to reload.
     */
    private StatusBarNotification[] mNotifications = null;

    /**
     * Turned off permanently once the service lacks getActiveUids, so later calls skip the remote
     * call.
     */
    boolean mGetActiveUids = true;

    private BackgroundApp(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lazy singleton; the context passed on later calls is ignored and the first one is kept.
     */
    public static BackgroundApp getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new BackgroundApp(context);
        }

        return mInstance;
    }

    /**
     * The service must be bound before checkEnabled, because that check calls it; with no binder
     * the feature stays disabled.
     */
    public void init() {
        if (mSecurityService == null) {
            IBinder b = ServiceManager.getService("zuisecurity");
            if (null != b) {
                 mSecurityService = IZuiSecurityService.Stub.asInterface(b);
            }
        }

        mEnabled = checkEnabled();

        // The property holds the wall-clock time at which test mode was entered, or -1.
        long ctsModeTime = SystemProperties.getLong(PERSIST_CTSMODE_PROP, -1);
        if (ctsModeTime > 0) {
            // 72 hours is 259,200,000 ms; an older timestamp is reset to -1 so that test mode
            // lapses.
            long timeDiff = System.currentTimeMillis() - ctsModeTime;
            // CTS mode life time:72 hours
            if (timeDiff < 72 * 60 * 60 * 1000) {
                mGtsMode = true;
                LogUtil.w(TAG, "init : test mode enabled.");
            } else {
                // clear
                SystemProperties.set(PERSIST_CTSMODE_PROP, "-1");
                LogUtil.w(TAG, "init : clear test mode.");
            }
        }

        // The handler thread is started even when disabled, so package events can still be posted;
        // their handlers then return early.
        mHandlerThread = new HandlerThread("BackgroundAppHandler");
        mHandlerThread.start();
        mHandler = new BackgroundAppHandler(mHandlerThread.getLooper());

        // Network validation and the initial load happen only when the service supports
        // restriction lists.
        if (mEnabled) {
            mConnectivityHandlerThread = new HandlerThread("ConnectivityHandler");
            mConnectivityHandlerThread.start();
            mConnectivityValidationInspector = new ConnectivityValidationInspector(mContext, mConnectivityHandlerThread.getLooper());
            mConnectivityValidationInspector.registerCallback(new OnAccessStatusChanged(){
                @Override
                public void onChanged(boolean usable) {
                    LogUtil.w(TAG, "INetworkAccessibleCallback.onChanged, accessible = " + usable);
                    gmsStateChanged(usable ? 1 : 0);
                }
            });

            // Initial list building runs on the handler thread, off the caller's thread.
            mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_BGAPP_INIT_LOAD));

            ConnectivityReceiver.register(mContext, mConnectivityValidationInspector);
        }
        // A facelock uid above 0 means the package is installed, and the screen
        // on/off/user-present actions are then also kept for GMS.
        int fl_uid = getPkgUid(GMS_FACELOCK, UserHandle.myUserId());
        if(fl_uid > 0){
            GMS_ALLOW_ACTIONS_STRING=":"+GMS_ALLOW_CHECHIN_ACTIONS+":"+GMS_ALLOW_ACTIONS;
        }else{
            GMS_ALLOW_ACTIONS_STRING=":"+GMS_ALLOW_CHECHIN_ACTIONS;
        }
        PackageReceiver.register(mContext, mHandler);
    }

    /**
     * Returns the uid of pkg for the given user, or -1 when the package is missing or lookup
     * throws.
     */
    private int getPkgUid(String pkg, int user) {
        int uid = -1;

        Context context = mContext;
        if (null != context) {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                try {
                    ApplicationInfo applicationInfo = pm.getApplicationInfoAsUser(pkg, 0, user);
                    if (null != applicationInfo) {
                        uid = applicationInfo.uid;
                    }
                } catch (Exception e) {}
            }

        }

        return uid;
    }

    /**
     * Returns false for packages the user allows to autorun, whitelisted packages, the current
     * input method, the default launcher, packages with an uncleared notification (checked only
     * without the ForceIdle option) and packages with a launcher widget. firstBoot is passed on as
     * the reload flag to both checks.
     */
    private boolean appRestrictable(String pkg, boolean hasForceIdleOption, boolean firstBoot) {
        if (mAutoRunEnabledPkgs.contains(pkg)) {
            return false;
        }

        if (inAccelerateWhiteList(pkg)) {
            return false;
        }

        if (AppCategory.getCurrentInputMethod(mContext).contains(pkg) || AppCategory.isDefaultLauncher(mContext, pkg)) {
            return false;
        }


        if (!hasForceIdleOption && hasNotClearableNotification(pkg, firstBoot)) {
            return false;
        }

        if (CommonUtils.isWidgetInLauncher(mContext, pkg, firstBoot)) {
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the managed-app list from entries that carry a "LegacyRestrict" attribute.
     */
    private void loadLegacyRestrictFromManagedApp() {
        mLegacyRestrictUidListManagedApp.clear();

        // Passing i == 0 as firstBoot below refreshes the notification snapshot and widget check
        // once per rebuild, on the first entry.
        List<ManagedAppList.ManagedApp> appList = ManagedAppList.getTypedAttributeList(null, "LegacyRestrict");
        if (null != appList) {
            for (int i = 0; i < appList.size(); i++) {
                ManagedAppList.ManagedApp app = appList.get(i);
                if (null != app) {
                    String restrict = app.mAttributes.get("LegacyRestrict");
                    // "ForceIdle" also skips the uncleared-notification test inside
                    // appRestrictable.
                    if (restrict != null && appRestrictable(app.mPkgName, app.mOptions.contains("ForceIdle"), i == 0)) {
                        int uid = getPkgUid(app.mPkgName, UserHandle.myUserId());
                        if (uid > 0) {
                            // "enabled" maps to 1, "all" to 3, and any other value to 0; ForceIdle
                            // adds 4, so "all" with ForceIdle gives 7.
                            int restrictEx = 0;

                            if (restrict.equals("enabled")) {
                                restrictEx = 1;
                            } else if (restrict.equals("all")) {
                                restrictEx = 2 | 1;
                            }

                            if (app.mOptions.contains("ForceIdle")) {
                                restrictEx |= 4;
                            }

                            String actions = app.mAttributes.get("AllowBroadcast");
                            if (actions == null) {
                                actions = "";
                            }

                            // Uids active at screen off also keep the screen-on and user-present
                            // broadcasts, appended after a ':' separator.
                            if (mActiveUids != null && mActiveUids.contains(uid)) {
                                actions = actions + ":" + TOP_ALLOW_ACTION;
                            }

                            mLegacyRestrictUidListManagedApp.put(uid, new RestrictInfo(restrictEx, actions));
                        }
                    }
                }
            }
        }

        // Marked changed even when nothing was added, so that an emptied list is re-sent.
        mLegacyRestrictListChanged = true;
    }

    /**
     * Rebuilds the autorun list from packages the provider reported as not allowed to autorun.
     */
    private void loadRestrictAppFromAutorun() {
        mLegacyRestrictUidListAutorun.clear();
        if (null != mAutoRunDisabledPkgs) {
            List<String> protectList = ManagedAppList.getTypedAppList(null, "ProtectInBackground");
            for (int i = 0; i < mAutoRunDisabledPkgs.size(); i++) {
                if (appRestrictable(mAutoRunDisabledPkgs.valueAt(i), false, i == 0)) {
                    int uid = getPkgUid(mAutoRunDisabledPkgs.valueAt(i), UserHandle.myUserId());
                    // Only uids above 10000 are listed, and a uid shared by several packages is
                    // added once.
                    if (uid > 10000 && !mLegacyRestrictUidListAutorun.containsKey(uid)) {
                        int restrictEx = 0;
                        // A package in the managed "ProtectInBackground" list adds 32; for
                        // example, a protected, active app gets flags 35 plus TOP_ALLOW_ACTION.
                        if (protectList.contains(mAutoRunDisabledPkgs.valueAt(i))) {
                            restrictEx |= RESTRICT_PROTECT_BACKGROUND;
                        }

                        if (mActiveUids != null && mActiveUids.contains(uid)) {
                            restrictEx |= RESTRICT_ALL | RESTRICT_ENABLED;
                            mLegacyRestrictUidListAutorun.put(uid, new RestrictInfo(restrictEx, TOP_ALLOW_ACTION));
                        } else {
                            restrictEx |= RESTRICT_ALL | RESTRICT_ENABLED;
                            mLegacyRestrictUidListAutorun.put(uid, new RestrictInfo(restrictEx, null));
                        }
                    }
                }
            }
        }

        mLegacyRestrictListChanged = true;
    }

    /**
     * Rebuilds the special list for GMS and the vending package from test mode and network state.
     */
    private void loadGmsRestrict() {
        mLegacyRestrictUidListSpecial.clear();

        int uid = getPkgUid(GMS_PKG, UserHandle.myUserId());
        if (uid > 0) {
            // GMS stays unrestricted when test mode is on or the network was validated as usable;
            // it is then put back on the system power whitelist.
            if (mGtsMode || mGmsAccessState == 1) {
                if (!mGtsMode) {
                    //when mGtsMode is true,Have done,so no need to do again.
                    if (ZuiDeviceIdleController.restoreSystemWhitelistApp(GMS_PKG)) {
                        LogUtil.w(TAG, "loadGmsRestrict: restoreSystemPowerWhitelist " + GMS_PKG + " ok.");
                    } else {
                        LogUtil.w(TAG, "loadGmsRestrict: restoreSystemPowerWhitelist " + GMS_PKG + " failed.");
                    }
                }
            } else {
                // Otherwise GMS gets flags 15 (all, enabled, force idle, allow service) with its
                // allowed actions and is taken off the system power whitelist.
                mLegacyRestrictUidListSpecial.put(uid, new RestrictInfo(RESTRICT_ALL | RESTRICT_ENABLED | RESTRICT_FORCEIDLE | RESTRICT_ALLOW_SERVICE, GMS_ALLOW_ACTIONS_STRING));
                if(ZuiDeviceIdleController.removeSystemWhitelistApp(GMS_PKG)){
                    LogUtil.w(TAG, "loadGmsRestrict: removeSystemPowerWhitelist " + GMS_PKG + " ok.");
                }else{
                    LogUtil.w(TAG, "loadGmsRestrict: removeSystemPowerWhitelist " + GMS_PKG + " failed.");
                }
            }
        }

        uid = getPkgUid(VENDING_PKG, UserHandle.myUserId());
        if (uid > 0) {
            if (mGtsMode || mGmsAccessState == 1) {
            } else {
                // The vending package gets flags 11 (all, enabled, allow service) under the same
                // condition, with no allowed actions.
                mLegacyRestrictUidListSpecial.put(uid, new RestrictInfo(RESTRICT_ALL | RESTRICT_ENABLED | RESTRICT_ALLOW_SERVICE, null));
            }
        }

        mLegacyRestrictListChanged = true;
    }

    /**
     * Builds restrict-all flags for one uid. An app uid not exempted gets 23, or 55 if protected.
     * An exempted app uid gets 16, or 48 if protected. Uids of 10000 or less get only 16.
     */
    private RestrictInfo toUidRestrictInfo(String pkg, int uid, boolean needProtectInBackground, boolean isInDeviceIdleWhitelist) {
        if (uid > 10000) {
            int restrictEx = 0;

            if (needProtectInBackground) {
                restrictEx |= RESTRICT_PROTECT_BACKGROUND;
            }

            if (!mRestrictAllWhitelist.contains(pkg) && !isInDeviceIdleWhitelist) {
                return new RestrictInfo(restrictEx | RESTRICT_DISABLE_CRASH_DUMP | RESTRICT_FORCEIDLE | RESTRICT_ENABLED | RESTRICT_ALL, null);
            } else {
                return new RestrictInfo(restrictEx | RESTRICT_DISABLE_CRASH_DUMP, null);
            }
        }

        return new RestrictInfo(RESTRICT_DISABLE_CRASH_DUMP, null);
    }

    private void loadRestrictAppsForAll() {
        // Does nothing while the game-mode setting is 0, which leaves mUidListRestrictAll as it
        // was.
        if (Settings.Global.getInt(mContext.getContentResolver(), "key_game_assistant_game_mode", 0) == 0) {
            return;
        }

        mUidListRestrictAll.clear();

        // The exemption set reloads only when empty, which is the case at start and after the
        // managed-app-changed message clears it.
        if (mRestrictAllWhitelist.size() == 0) {
            mRestrictAllWhitelist.clear();
            mRestrictAllWhitelist.addAll(ManagedAppList.getTypedAppList(null, "GameAssistent"));
            LogUtil.d(TAG, "mRestrictAllWhitelist loaded, " + mRestrictAllWhitelist.size());
        }

		mDeviceIdleWhitelistSet.clear();
		// Packages on the system device-idle whitelist are exempted like those in
		// mRestrictAllWhitelist.
		String[] systemWhitelist = ZuiDeviceIdleController.getFullWhitelist();
		if (systemWhitelist != null) {
			for (String app : systemWhitelist) {
				mDeviceIdleWhitelistSet.add(app);
            }
		}

        PackageManager pm = mContext.getPackageManager();
        if (null != pm) {
            List<PackageInfo> packages = null;
            try {
                // A failure is only printed; packages stays null and the list is left empty and
                // unchanged-flagged.
                packages = pm.getInstalledPackages(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (null != packages) {
                // Packages sharing a uid overwrite each other, so the last package listed for that
                // uid decides its flags.
                List<String> protectList = ManagedAppList.getTypedAppList(null, "ProtectInBackground");
                for (PackageInfo pkg : packages) {
                    mUidListRestrictAll.put(pkg.applicationInfo.uid, toUidRestrictInfo(pkg.applicationInfo.packageName, pkg.applicationInfo.uid, protectList.contains(pkg.applicationInfo.packageName), mDeviceIdleWhitelistSet.contains(pkg.applicationInfo.packageName)));
                }

                mAllListChanged = true;
            }
        }
    }

    /**
     * Collects the entries for the current mode and sends them in one updateLegacyRestrictAppList
     * call. forceUpdate rebuilds even when no list changed, which doTopAppStarted needs after
     * switching modes.
     */
    private void updateToSystem(boolean forceUpdate) {
        if (null != mSecurityService) {
            try {
                ArrayList<String> uidList = new ArrayList<String>();

                // In test mode nothing is collected, so no call is made.
                if (!mGtsMode) {
                    if (mRestrictAll) {
                        if (mAllListChanged || forceUpdate) {
                            for (int i = 0; i < mUidListRestrictAll.size(); i++) {
                                int uid = mUidListRestrictAll.keyAt(i);
                                RestrictInfo restrictInfo = mUidListRestrictAll.valueAt(i);
                                // Uids found using GPS or playing audio keep only the protect and
                                // crash-dump bits; for example 23 becomes 16.
                                boolean isWhiteList = mTempWhiteListForRestrictAll.contains(uid);

                                if (isWhiteList) {
                                    RestrictInfo bypassRestrict = new RestrictInfo(restrictInfo.mRestrict & ~RESTRICT_ALL & ~RESTRICT_ENABLED & ~RESTRICT_FORCEIDLE, null);
                                    uidList.add(uid + ":" + bypassRestrict.toString());
                                } else {
                                    uidList.add(uid + ":" + restrictInfo.toString());
                                }
                            }

                            mAllListChanged = false;
                        }
                    } else if (mLegacyRestrictListChanged || forceUpdate) {
                        for (int i = 0; i < mLegacyRestrictUidListManagedApp.size(); i++) {
                            int uid = mLegacyRestrictUidListManagedApp.keyAt(i);
                            RestrictInfo restrictInfo = mLegacyRestrictUidListManagedApp.valueAt(i);
                            // The temp set is locked while it is read; a temp-whitelisted uid adds
                            // 8, so flags 3 are sent as 11.
                            synchronized(mTempBgWhiteListUidList) {
                                if (mTempBgWhiteListUidList.contains(uid)) {
                                    restrictInfo = new RestrictInfo(restrictInfo.mRestrict | RESTRICT_ALLOW_SERVICE, restrictInfo.mActions);
                                }
                            }
                            uidList.add(uid + ":" + restrictInfo.toString());
                        }

                        for (int i = 0; i < mLegacyRestrictUidListAutorun.size(); i++) {
                            if (!mLegacyRestrictUidListManagedApp.containsKey(mLegacyRestrictUidListAutorun.keyAt(i))) {
                                int uid = mLegacyRestrictUidListAutorun.keyAt(i);
                                RestrictInfo restrictInfo = mLegacyRestrictUidListAutorun.valueAt(i);
                                synchronized(mTempBgWhiteListUidList) {
                                    if (mTempBgWhiteListUidList.contains(uid)) {
                                        restrictInfo = new RestrictInfo(restrictInfo.mRestrict | RESTRICT_ALLOW_SERVICE, restrictInfo.mActions);
                                    }
                                }
                                uidList.add(uid + ":" + restrictInfo.toString());
                            }
                        }

                        for (int i = 0; i < mLegacyRestrictUidListSpecial.size(); i++) {
                            uidList.add("" + mLegacyRestrictUidListSpecial.keyAt(i) + ":" + mLegacyRestrictUidListSpecial.valueAt(i).toString());
                        }

                        // Temporarily whitelisted uids not already listed above
                        for (int i = 0; i < mTempBgWhiteListUidList.size(); i++) {
                            // A temp uid with no restriction entry is sent with only
                            // RESTRICT_ALLOW_SERVICE, as "uid:8".
                            Integer tempUid = mTempBgWhiteListUidList.valueAt(i);
                            if (!mLegacyRestrictUidListManagedApp.containsKey(tempUid)
                                    && !mLegacyRestrictUidListAutorun.containsKey(tempUid)
                                    && !mLegacyRestrictUidListSpecial.containsKey(tempUid)) {
                                uidList.add("" + tempUid + ":" + RESTRICT_ALLOW_SERVICE);
                            }
                        }

                        // The dirty flag is cleared only after a full rebuild, so a failed check
                        // leaves it set for the next call.
                        mLegacyRestrictListChanged = false;
                    }
                }

                // No call is made when no entries were collected.
                if (uidList.size() > 0) {
                    mSecurityService.updateLegacyRestrictAppList(uidList, 0);

                    String uids= " " + uidList.size() + " ";
			        for (int i = 0; i < uidList.size(); i++){
                        uids = uids + uidList.get(i) + " ";
                    }

                    LogUtil.w(TAG, "updateToSystem :" + uids);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            } catch (NoSuchMethodError e) {
                // NoSuchMethodError is an Error, not an Exception, so it needs its own catch when
                // the service lacks the method.
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    private void appInstalled(String pkg, int uid) {
        if (!mEnabled) return;

        // Installing a CTS/GTS test package switches to test mode
        if (!mGtsMode && (pkg.contains("cts") || pkg.contains("gts")) && (pkg.contains("google") || pkg.contains("android"))) {
            // For example "android.app.cts" contains "cts" and "android", so installing it enters
            // test mode.
            LogUtil.w(TAG, pkg + " test mode");
            mGtsMode = true;
            // Stores the start time so that init can keep test mode for 72 hours across restarts.
            SystemProperties.set(PERSIST_CTSMODE_PROP, Long.toString(System.currentTimeMillis()));
            // The GMS whitelist restore runs once, until this property is set.
            String gmsRestored = SystemProperties.get(PERSIST_RESTORE_GMS_PROP, "");
            if ("".equals(gmsRestored)) {
                if (ZuiDeviceIdleController.restoreSystemWhitelistApp(GMS_PKG)) {
                    LogUtil.w(TAG, "restoreSystemPowerWhitelist " + GMS_PKG + " ok.");
                } else {
                    LogUtil.w(TAG, "restoreSystemPowerWhitelist " + GMS_PKG + " failed.");
                }
                SystemProperties.set(PERSIST_RESTORE_GMS_PROP, "restored");
            }
            // With test mode now set, the special list is rebuilt without GMS restriction.
            loadGmsRestrict();
            updateToSystem(false);
            if (mContext != null) {
            Settings.Global.putString(mContext.getContentResolver(), "battery_saver_constants", "gps_mode=2,"+"force_all_apps_standby=true,"+"force_background_check=true,"+"optional_sensors_disabled=true,"+"aod_disabled=true");
            }
        }

        // In test mode no further lists are kept up to date for new packages.
        if (mGtsMode) return;

        if (!mRestrictAllWhitelist.contains(pkg)) {
            // The new uid is added only when the restrict-all list has already been built; an
            // empty list is left to loadRestrictAppsForAll.
            if (mUidListRestrictAll.size() > 0 && !mUidListRestrictAll.containsKey(uid)) {
                ManagedAppList.ManagedApp app = ManagedAppList.get(pkg);
                mUidListRestrictAll.put(uid, toUidRestrictInfo(pkg, uid, null != app && app.mOptions.contains("ProtectInBackground"), mDeviceIdleWhitelistSet.contains(pkg)));
                mAllListChanged = true;
            }
        }

        // Applies the same mapping as loadLegacyRestrictFromManagedApp to one newly installed
        // managed package, passing true to refresh the notification and widget checks.
        if (uid > 0 && !mLegacyRestrictUidListManagedApp.containsKey(uid)) {
            ManagedAppList.ManagedApp app = ManagedAppList.get(pkg);
            if (null != app) {
                String restrict = app.mAttributes.get("LegacyRestrict");
                if (restrict != null && appRestrictable(app.mPkgName, app.mOptions.contains("ForceIdle"), true)) {
                    int restrictEx = 0;

                    if (restrict.equals("enabled")) {
                        restrictEx = 1;
                    } else if (restrict.equals("all")) {
                        restrictEx = 2 | 1;
                    }

                    if (app.mOptions.contains("ForceIdle")) {
                        restrictEx |= 4;
                    }

                    // Here a non-empty AllowBroadcast value is stored with a leading ':'.
                    String actions = app.mAttributes.get("AllowBroadcast");
                    if (actions == null) {
                        actions = "";
                    } else {
                        actions = ":" + actions;
                    }

                    mLegacyRestrictUidListManagedApp.put(uid, new RestrictInfo(restrictEx, actions));
                    mLegacyRestrictListChanged = true;
                }
            }
        }

        updateToSystem(false);
    }

    /**
     * Drops the uid from the restrict-all and managed-app lists. Autorun and special entries stay
     * until their next reload.
     */
    private void appRemoved(int uid) {
        if (!mEnabled) return;

        if (uid > 0 && mUidListRestrictAll.containsKey(uid)) {
            mUidListRestrictAll.remove(uid);
            mAllListChanged = true;
        }

        if (uid > 0 && mLegacyRestrictUidListManagedApp.containsKey(uid)) {
            mLegacyRestrictUidListManagedApp.remove(uid);
            mLegacyRestrictListChanged = true;
        }

        updateToSystem(false);
    }

    /**
     * Reads the autorun provider and returns either the packages judged disabled (getDisabledApp
     * true) or all other packages. On a query failure the returned set is empty.
     */
    private ArraySet<String> loadAutoRunInfo(boolean getDisabledApp) {
        Cursor cur = null;
        ContentResolver resolver = mContext.getContentResolver();
        ArraySet<String> pkgList = new ArraySet<String>();

        try {
            cur = resolver.query(Uri.parse(AUTORUN_URI), AUTORUN_PROJECTION, null, null, null);
            if (null != cur) {
                if (cur.moveToFirst()) {
                    // A missing column gives index -1, which makes the getters throw; the failure
                    // is caught below and the set gathered so far is returned.
                    int pkgNameCol = cur.getColumnIndex("pkgName");
                    int stateCol = cur.getColumnIndex("state");
                    int attrCol = cur.getColumnIndex("attr");
                    int slientStartStateCol=cur.getColumnIndex("slient_start_state");

                    do {
                        String pkgName = cur.getString(pkgNameCol);
                        int state = cur.getInt(stateCol);
                        int attr = cur.getInt(attrCol);
                        int state_slient=cur.getInt(slientStartStateCol);
                        // A row counts as disabled when the user-whitelist bit is clear and state
                        // is 0, and the silent-start bit is clear or both the silent whitelist bit
                        // and slient_start_state are 0. It must also not be the input method, the
                        // launcher, a package with an uncleared notification or one with a widget.
                        // For example attr 0 and state 0 qualify, while attr 0x08 with
                        // slient_start_state 1 does not.
                        if (((attr & USER_WHITE_LIST_APP) == 0 && state == 0) &&
                                ((attr & SLIENT_START_APP) == 0 || ((attr & SLIENT_APP_WHITE_LIST) == 0&&state_slient==0))&&
                                !AppCategory.getCurrentInputMethod(mContext).contains(pkgName) &&
                                !AppCategory.isDefaultLauncher(mContext, pkgName) && 
                                !hasNotClearableNotification(pkgName, cur.isFirst()) &&
                                !CommonUtils.isWidgetInLauncher(mContext, pkgName, cur.isFirst())) {
                            // cur.isFirst() in the checks above refreshes the notification
                            // snapshot once per query.
                            if (getDisabledApp) {
                                pkgList.add(pkgName);
                            }
                        } else {
                            if (!getDisabledApp) {
                                pkgList.add(pkgName);
                            }
                        }
                    } while (cur.moveToNext());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }finally {
            if (null != cur) cur.close();
        }
        return pkgList;
    }

    /**
     * Reloads both autorun sets and rebuilds a dependent list only when its set changed: allowed
     * packages feed the managed-app list and disabled ones the autorun list.
     */
    private void autorunChanged() {
        if (!mEnabled) return;

        LogUtil.d(TAG, "autorunChanged");

        ArraySet<String> pkgList = loadAutoRunInfo(false);
        if (null != pkgList && !pkgList.equals(mAutoRunEnabledPkgs)) {
            mAutoRunEnabledPkgs = pkgList;
            loadLegacyRestrictFromManagedApp();
        }

        pkgList = loadAutoRunInfo(true);
        if (null != pkgList && !pkgList.equals(mAutoRunDisabledPkgs)) {
            mAutoRunDisabledPkgs = pkgList;
            loadRestrictAppFromAutorun();
        }

        updateToSystem(false);
    }

    /**
     * Called from the connectivity callback with 1 or 0. The GMS list is rebuilt and sent only
     * when the state changes.
     */
    private void gmsStateChanged(int state) {
        if (!mEnabled) return;

        if (mGmsAccessState != state) {
            mGmsAccessState = state;
            loadGmsRestrict();
            updateToSystem(false);
        }
    }

    /**
     * When the user whitelist changes, both lists that consult it through appRestrictable are
     * rebuilt and sent.
     */
    private void accelerateWhitelistChanged() {
        if (!mEnabled) return;
        synchronized (mWhiteListObj) {
            if (null == mWhiteListManager) {
                mWhiteListManager = new WhiteListManager(mContext);
            }

            ArrayList<String> whitelist = mWhiteListManager.getUserWhiteList();
            if (null == mUserWhiteList || !mUserWhiteList.equals(whitelist)) {
                LogUtil.d(TAG, "accelerate whitelist Changed");

                mUserWhiteList = whitelist;
                loadLegacyRestrictFromManagedApp();
                loadRestrictAppFromAutorun();

                updateToSystem(false);
            }
        }
    }

    /**
     * Checks the hidden whitelist first and then the user whitelist, loading the user list under
     * mWhiteListObj on first use.
     */
    private boolean inAccelerateWhiteList(String pkg) {
        boolean ret = false;

        if (mHiddenWhiteList == null) {
            mHiddenWhiteList = DemandAppManager.getWhiteListHidden(mContext);
        }

        if (mHiddenWhiteList.contains(pkg)) {
            ret = true;

            LogUtil.i(TAG, "inAccelerateHideWhiteList " + pkg + " " + mHiddenWhiteList.size());
        } else {
            synchronized (mWhiteListObj) {
                if (null == mWhiteListManager) {
                    mWhiteListManager = new WhiteListManager(mContext);
                    mUserWhiteList = mWhiteListManager.getUserWhiteList();
                    ret = mUserWhiteList != null && mUserWhiteList.contains(pkg);
                } else {
                    ret = mUserWhiteList != null && mUserWhiteList.contains(pkg);
                }

                if (ret) {
                    LogUtil.i(TAG, "inAccelerateUserWhiteList " + pkg + " " + mUserWhiteList.size());
                }
            }
        }
        return ret;
    }

    /**
     * Returns true only when the service returned a non-null list that differs from the stored
     * one; a null result leaves mActiveUids as it was.
     */
    private boolean checkActiveUids() {
        if (!mEnabled) return false;

        List<Integer> uids = getActiveUids();
        if (null != uids && !uids.equals(mActiveUids)) {
            mActiveUids = uids;
            return true;
        }

        return false;
    }

    /**
     * True if any active notification of pkg cannot be cleared. reload discards the cached
     * snapshot; callers pass it on the first package of a pass, so one snapshot serves that pass.
     */
    synchronized private boolean hasNotClearableNotification(String pkg, boolean reload) {
        if (reload) {
            mNotifications = null;
        }

        if (mNotifications == null) {
            mNotifications = mNotificationManager.getActiveNotifications();
        }

        if (mNotifications != null) {
            for (StatusBarNotification n : mNotifications) {
                if (pkg.equals(n.getPackageName())) {
                    if (!n.isClearable()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Probes the service with an empty list. A missing method means no support, while any other
     * exception still counts as supported.
     */
    private boolean checkEnabled() {
        boolean ret = false;

        if (null != mSecurityService) {
            try {
                ArrayList<String> uids = new ArrayList<String>();
                mSecurityService.updateLegacyRestrictAppList(uids, 0);
                ret = true;
            } catch(NoSuchMethodError e) {
            } catch(Exception e) {
                ret = true;
            }
        }

        LogUtil.w(TAG, "Background restrict " + (ret ? "enabled" : "disabled"));

        return ret;
    }

    /**
     * Parses the ':'-separated uid string; for example "10123:10200" gives [10123, 10200].
     * Unparseable entries are skipped, and null is returned for an empty string or no service.
     */
    private List<Integer> getActiveUids() {
        if (!mGetActiveUids) {
            return null;
        }

        List<Integer> ret = null;

        if (null != mSecurityService) {
            try {
                String uids = mSecurityService.getActiveUids();
                LogUtil.d(TAG, "active uids " + uids);
                if (uids != null && uids.length() > 0) {
                    String[] uidList = uids.split(":");
                    if (uidList != null && uidList.length > 0) {
                        ret = new ArrayList<Integer>();
                        for (String uid : uidList) {
                            try {
                                ret.add(Integer.valueOf(uid));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (NoSuchMethodError e) {
                // After this the remote call is not tried again.
                LogUtil.e(TAG, "no getActiveUids");
                mGetActiveUids = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Adding a new uid marks the legacy list dirty and sends at once; a uid already present causes
     * no update.
     */
    private void addTempWhiteApp(int uid)  {
        LogUtil.d(TAG, "addTempWhiteApp " + uid);

        if (!mTempBgWhiteListUidList.contains(uid)) {
            mTempBgWhiteListUidList.add(uid);
            mLegacyRestrictListChanged = true;

            updateToSystem(false);
        }
    }

    private void removeTempWhiteApp(int uid)  {
        LogUtil.d(TAG, "removeTempWhiteApp " + uid);
        if (mTempBgWhiteListUidList.remove(uid)){
            mLegacyRestrictListChanged = true;
            updateToSystem(false);
        }
    }

    /**
     * Runs every list change on the handler thread, one message at a time, in posting order.
     */
    private class BackgroundAppHandler extends Handler {
        public BackgroundAppHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BGAPP_INIT_LOAD:
                    // Both autorun sets must be loaded before the two legacy loaders, which read
                    // them.
                    mAutoRunEnabledPkgs = loadAutoRunInfo(false);
                    mAutoRunDisabledPkgs = loadAutoRunInfo(true);

                    loadLegacyRestrictFromManagedApp();
                    loadRestrictAppFromAutorun();
                    loadGmsRestrict();

                    updateToSystem(false);
                    break;

                case MESSAGE_BGAPP_SCREENON:
                    // Clearing the stored uids makes the next screen-off comparison count any
                    // returned list as changed.
                    mActiveUids = null;
                    break;
                case MESSAGE_BGAPP_SCREENOFF:
                    // Screen off ends restrict-all mode.
                    mRestrictAll = false;

                    // When active uids changed, both lists are rebuilt so active apps keep
                    // TOP_ALLOW_ACTION, and temp grants are dropped.
                    if (checkActiveUids()) {
                         loadLegacyRestrictFromManagedApp();
                         loadRestrictAppFromAutorun();

                         mTempBgWhiteListUidList.clear();
                         updateToSystem(false);
                    } else if (!mTempBgWhiteListUidList.isEmpty()) {
                        mTempBgWhiteListUidList.clear();
                        updateToSystem(false);
                    }
                    break;

                case MESSAGE_BGAPP_AUTORUNCHANGED:
                    autorunChanged();
                    break;

                case MESSAGE_BGAPP_APPINSTALLED:
                    appInstalled((String)msg.obj, msg.arg1);
                    break;

                case MESSAGE_BGAPP_APPREMOVED:
                    appRemoved(msg.arg1);
                    break;

                case MESSAGE_BGAPP_ACCELERATEWHITELIST:
                    accelerateWhitelistChanged();
                    break;

                case MESSAGE_BGAPP_ADD_TEMP_WHITELIST_APP:
                    addTempWhiteApp(msg.arg1);
                    break;

                case MESSAGE_BGAPP_APPSTOPED:
                    removeTempWhiteApp(msg.arg1);
                    break;
                case MESSAGE_BGAPP_APPSTARTRD:
                    doAppStarted((String)msg.obj);
                    break;
                case MESSAGE_BGAPP_MANAGEDAPPCHANGED:
                    // Clearing the exemption set forces loadRestrictAppsForAll to reload it from
                    // the managed list.
                    mRestrictAllWhitelist.clear();
                    loadRestrictAppsForAll();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts to the singleton's handler; nothing happens before getInstance has created the
     * instance, and init must have run so that mHandler exists.
     */
    public static void sendMessage(int what, int arg1, int arg2, Object obj) {
        BackgroundApp bg = mInstance;
        if (null != bg) {
            BackgroundAppHandler handler = bg.mHandler;
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    /**
     * Decides restrict-all mode from the app now started: it turns on only when both
     * game-assistant settings are non-zero and the app's managed entry has the "EnhanceBgRestrict"
     * option.
     */
    private void doAppStarted(String pkg) {
        boolean restrictAll = false;

        int game_mode = Settings.Global.getInt(mContext.getContentResolver(), "key_game_assistant_game_mode", 0);
        int accelerate = Settings.Global.getInt(mContext.getContentResolver(), "key_game_assistant_memory_accelerate", 0);
        LogUtil.d(TAG, "doAppStarted game_mode = " + game_mode + " " + accelerate + " pkg " + pkg);
        if (game_mode != 0 && accelerate != 0) {

            ManagedAppList.ManagedApp app = ManagedAppList.get(pkg);
            if (null != app && app.mOptions.contains("EnhanceBgRestrict")) {
                restrictAll = true;
            }
        }

        // Work happens only on a mode change. Switching on builds the full list if it is empty and
        // takes a fresh GPS/audio exemption set. The forced update then sends either the full list
        // or, after switching off, the legacy lists again.
        if (mRestrictAll != restrictAll) {
            mRestrictAll = restrictAll;
            if (mRestrictAll) {
                if (mUidListRestrictAll.isEmpty()) {
                    loadRestrictAppsForAll();
                }
                checkAppsForNotRestrictable();
            }
            updateToSystem(true);

            LogUtil.w(TAG, "restrictAllBgApp, " + (restrictAll ? "enable" : "disable") + " current Top :" +  pkg);
        }
    }

    /**
     * Rebuilds the restrict-all exemptions from the union of GPS users and audio players; a null
     * result from either check adds nothing.
     */
    private void checkAppsForNotRestrictable() {
        mTempWhiteListForRestrictAll.clear();

        ArraySet<Integer> gnssUids = checkGnssApps();
        ArraySet<Integer> playingUids = checkPlayingApps();

        if (null != gnssUids) {
            mTempWhiteListForRestrictAll.addAll(gnssUids);
        }

        if (null != playingUids) {
            mTempWhiteListForRestrictAll.addAll(playingUids);
        }
    }

    /**
     * Takes uids marked "1" in the second field of the status 2 list. From the status 0 list it
     * keeps only those whose fields 1 to 3 are "2","2","1". It then adds uids whose second field
     * is "0" in the status 1 list.
     */
    private ArraySet<Integer> checkPlayingApps() {
        ArraySet<Integer> ret = null;

        if (null != mSecurityService) {
            try {
                List<String> uids = null;
                ArraySet<Integer> focusUids = null;
                uids = mSecurityService.getAudioPlayingStatus(2);
                if (null != uids) {
                    focusUids = new ArraySet<Integer>();

                    for (String uid : uids) {
                        String[] info = uid.split(":");
                        // Entries are "uid:value" strings; an entry with fewer than two fields is
                        // ignored.
                        if (info.length >= 2) {
                            LogUtil.d(TAG, "checkPlayingApps focus " + info[0] + "-" + info[1]);

                            if (info[1].equals("1")) {
                                focusUids.add(Integer.valueOf(info[0]));
                            }
                        }
                    }
                }

                uids = mSecurityService.getAudioPlayingStatus(0);
                if (null != uids) {
                    ret = new ArraySet<Integer>();

                    for (String uid : uids) {
                        String[] info = uid.split(":");
                        if (info.length >= 4) {
                            // A uid from this list counts only if it also appeared in the focus
                            // set built above.
                            if (info[1].equals("2") && info[2].equals(Integer.toString(2)) && info[3].equals(Integer.toString(1))) {
                                if (null != focusUids && focusUids.contains(Integer.valueOf(info[0]))) {
                                    ret.add(Integer.valueOf(info[0]));
                                }
                            }
                        }
                    }
                }

                uids = mSecurityService.getAudioPlayingStatus(1);
                if (null != uids) {
                    if (null == ret) {
                        ret = new ArraySet<Integer>();
                    }

                    for (String uid : uids) {
                        String[] info = uid.split(":");
                        if (info.length >= 2) {
                            // Entries of this list are added without the focus check.
                            if (info[1].equals("0")) {
                                ret.add(Integer.valueOf(info[0]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != ret) {
            for (Integer uid: ret) {
                LogUtil.d(TAG, "checkPlayingApps playing " + uid);
            }
        }

        return ret;
    }

    /**
     * Returns uids whose GPS request has provider "gps", priority "100" and a fastest interval
     * between 1 and 6000, read from fields 2, 3 and 5 of each entry. The uid comes from field 1.
     */
    private ArraySet<Integer> checkGnssApps() {
        ArraySet<Integer> ret = null;

        if (null != mSecurityService) {
            try {
                List<String> uids = null;
                uids = mSecurityService.getLocationReceiverStatus(LocationManager.GPS_PROVIDER);
                if (null != uids) {
                    ret = new ArraySet<Integer>();

                    for (String uid : uids) {
                        String[] info = uid.split(":");
                        if (info.length >= 7) {
                            String provider = info[2];
                            String priority = info[3];
                            // A non-numeric field throws, and the catch below then discards the
                            // whole result.
                            Integer fastestInterval = Integer.valueOf(info[5]);

                            if (provider.equals("gps") && priority.equals("100") && fastestInterval != null && fastestInterval <= 6000 && fastestInterval > 0) {
                                ret.add(Integer.valueOf(info[1]));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or service failure yields null, so no GPS uid is exempted.
                ret = null;
            }
        }

        return ret;
    }
}
