/*
 * Syncs a package's app-op modes and notification setting after package events, and listens for
 * package add, remove and data-clear broadcasts. syncPermsWithOps stores the caller's uid, package
 * and flags in instance fields and starts a SyncThread, which runs doSyncInThread only when the
 * system setting already_set_mode is not 1. doSyncInThread takes one path: packages with no
 * requested permissions get only a notification default, CTS/GTS apps are skipped, updates reload
 * policy and resync permission status, secondary-user uids copy sibling modes, and other cases get
 * default modes plus grants for specific packages. The static receiver is registered for all
 * users, marks cached app data for reload, and in a CTA environment applies default modes itself.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;
import com.zenderen.utils.log.LogUtil;

/**
 * Instance fields carry one request from syncPermsWithOps to its worker thread, so one instance
 * serves one call at a time.
 */
public class PermissionOpSynchronizer {
    private static final String TAG = "ZuiOps::PermissionOpSynchronizer";
    
    private Context mContext;
    private int mUid;
    private String mPackageName;
    AppOpsManager mOpsManager;
    private boolean mPkgUpdate = false;
    private boolean mPkgDataCleared = false;
    /**
     * Shared by every instance; registReceiver creates it once and reuses it for later
     * registrations, and unRegistReceiver uses it to unregister.
     */
    private  static PackageChangeReceiver packageChangeReceiver ;

    /**
     * Returns at once and the sync runs on a new thread. A uid of -1 is replaced later by the
     * installed package's application uid, and pkgUpdate selects the update path in
     * doSyncInThread.
     */
    public void syncPermsWithOps(Context context, int uid, String packageName, boolean pkgUpdate,
                                          boolean pkgDataCleared) {
        mContext = context;
        mUid = uid;
        mPackageName = packageName;
        mPkgUpdate = pkgUpdate;
        mPkgDataCleared = pkgDataCleared;
        LogUtil.d(TAG, "syncPermsWithOps uid " + uid + ", pkg " + packageName
                + " mPkgUpdate = " + mPkgUpdate);
        // Used by the news-package branch; doSyncInThread fetches its own local AppOpsManager for
        // its other calls.
        mOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        new SyncThread().start();
    }
    
    private class SyncThread extends Thread {
        public void run() {
            // A missing setting reads as 0, so the sync runs by default and is suppressed only
            // when the value is exactly 1.
            int alreadySetMode = Settings.System.getInt( mContext.getContentResolver(), "already_set_mode", 0);
            LogUtil.w("PermissionOpSynchronizer", "SyncThread , alreadySetMode " + alreadySetMode);

            if (alreadySetMode != 1) {
                doSyncInThread();
            }
        }
    }

    //call it will generate new binder call each time. be careful
    private void doSyncInThread() {
        // Any exception, such as NameNotFoundException when the package is no longer installed, is
        // printed and control falls through to finish.
        try {
            if ("com.google.android.permission.gts".equals(mPackageName)) {
                Utils.resetPermissionStatusForGTS(mContext);
            }
             new Utils(mContext);
            PackageManager pm = mContext.getPackageManager();
            AppOpsManager opsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
            PackageInfo pkgInfo = pm.getPackageInfo(mPackageName,
                    PackageManager.GET_PERMISSIONS);
            final boolean isAppUpdate = mPkgUpdate;
            final boolean isCtsApp = ZuiOpsWrapper.getInstance(mContext).isCtsApp(mPackageName);
            LogUtil.w(TAG, mPackageName + " is cts or gts app = " + mPackageName + " , isCts : " + isCtsApp);
            // Reinstalling the permission controller sends it a BOOT_COMPLETED broadcast that
            // setPackage limits to that one package.
            if("com.android.permissioncontroller".equals(mPackageName)){
                Intent intent = new Intent();
                intent.setAction("android.intent.action.BOOT_COMPLETED");
                intent.setPackage(mPackageName);
                mContext.sendBroadcast(intent);
                LogUtil.w(TAG, "Send BOOT_COMPLETED for permissioncontroller when reinstalled");
            }
            // A package that declares no permissions needs no op sync; unless it is an update or a
            // CTS/GTS app, only its notifications are set, enabled exactly when the default
            // POST_NOTIFICATION mode is MODE_ALLOWED.
            if (pkgInfo.requestedPermissions == null) {
                LogUtil.w(TAG, "No requested permissions!");
                if (!isAppUpdate &&
                        !isCtsApp) {
                    if (mUid == -1) {
                        mUid = pkgInfo.applicationInfo.uid;
                    }
                    int mode = ZuiOpsWrapper.getInstance(mContext).getDefaultMode(
                            AppOpsManager.OP_POST_NOTIFICATION, AppOpsManager.MODE_ALLOWED, mUid, pkgInfo.packageName);
                    LogUtil.d(TAG, "PermissionOpSync, OP_POST_NOTIFICATION mode : " + mode
                            + " , packageName : " + pkgInfo.packageName);
                    ZuiOpsServiceHelper.setNotificationsEnabledForPackage(mContext,
                            pkgInfo.packageName, mUid, mode == AppOpsManager.MODE_ALLOWED);
                }
                finish();
                return;
            }
            // CTS/GTS packages are left with whatever modes they already have.
            if (isCtsApp) {
                LogUtil.w(TAG, "doSyncInThread is cts or gts app, skip for " + mPackageName);
                return;
            }

            // -1 means the caller did not pass a uid, so the installed application's uid is used.
            if (mUid == -1) {
                mUid = pkgInfo.applicationInfo.uid;
            }

            boolean isCtaEnvironment = ZuiOpsServiceHelper.getCtaEnable() ;

            // In a CTA environment an update leaves existing modes untouched.
            if(isCtaEnvironment && isAppUpdate){
                LogUtil.w(TAG, "doSyncInThread, is cta , package :  "
                        + mPackageName + " is replacing true, no setMode ,return");
                return;
            }

            // On update the policy file copy and the OTA op config are reloaded first, then the
            // cached entry is refreshed and its permission status resynced, in that order.
            if (isAppUpdate) {
                LogUtil.w(TAG, "doSyncInThread package :  " + mPackageName +
                        " updated = " + isAppUpdate + " start sync permissions!");
                ZuiOpsWrapper.getInstance(mContext).makeCopyPolicyFile();
                OTAAppopsConfigReader.getInstance().startLoadConfig();
                AppInfoData.getInstance( mContext).updateByPackageName(mPackageName, mUid);
                AppInfoData.getInstance( mContext).syncPermissionStatusForPackageUpdated(mPackageName);
                return;
            } else if (mUid > UserHandle.PER_USER_RANGE) {
                LogUtil.w(TAG, "doSyncInThread clone package:" + mPackageName + ",, clone mUid = " + mUid);
                AppInfoData.getInstance(mContext).syncAppOpsModeForSiblings(mPackageName);
                return;
            } else {
                LogUtil.w(TAG, "doSyncInThread  before call updateByPackageName for package changed "
                        + mPackageName);
                // The cached app entry is refreshed before the default modes below are applied.
                AppInfoData.getInstance( mContext).updateByPackageName(mPackageName, mUid);
                // allow notification listener
                if ("com.lenovo.menu_assistant".equalsIgnoreCase(mPackageName)) {
                    ComponentName cn = new ComponentName("com.lenovo.menu_assistant",
                            "com.lenovo.menu_assistant.talktome.listener."
                                    + "NotificationCollectorService");
                    ZuiOpsServiceHelper.setNotificationListenerAccess(mContext, cn, true);
                }
                // zui recorder gets notification policy access when installed
                if ("com.syteza.recorder".equalsIgnoreCase(mPackageName)) {
                    opsManager.setMode(92, mUid,mPackageName,
                            AppOpsManager.MODE_ALLOWED);
                    Utils.setNotificationPolicyAccessGranted(mContext, mPackageName,true);
                }
                // setDefaultModeForPackage runs between startPackageOpsInit and
                // stopPackageOpsInit, and the pair must stay matched around it.
                AppInfoData.getInstance(mContext).startPackageOpsInit();
                AppInfoData.getInstance( mContext).setDefaultModeForPackage(mPackageName);
                AppInfoData.getInstance(mContext).stopPackageOpsInit();
                // The update flag is false on this path, so the notification default is applied
                // here for every package that reaches it.
                if(!isAppUpdate) {
                    int mode = ZuiOpsWrapper.getInstance(mContext).getDefaultMode(
                            AppOpsManager.OP_POST_NOTIFICATION, AppOpsManager.MODE_ALLOWED, mUid, pkgInfo.packageName);
                    LogUtil.d(TAG, "PermissionOpSync, OP_POST_NOTIFICATION mode : " + mode
                            + " , packageName : " + pkgInfo.packageName);
                    ZuiOpsServiceHelper.setNotificationsEnabledForPackage(mContext,
                            pkgInfo.packageName, mUid, mode == AppOpsManager.MODE_ALLOWED);
                }
                // news app: keyguard window op and floating window permission
                if ("com.ss.android.article.news".equalsIgnoreCase(pkgInfo.packageName)) {
                    // The keyguard window op is set to MODE_IGNORED, while the system alert window
                    // op is given mode 0, which is MODE_ALLOWED.
                    mOpsManager.setMode(ZuiOpsWrapper.OP_KEYGUARD_WINDOW, mUid,
                            pkgInfo.packageName, AppOpsManager.MODE_IGNORED);
                    LogUtil.w(TAG, "doSyncInThread allow for com.ss.android.article.news floating_window Permission!");
                    AppInfoData.getInstance( mContext).setModeByPakcage(mPackageName,
                            mUid, AppOpsManager.OP_SYSTEM_ALERT_WINDOW, 0);
                }

                //wechat or qq needs to allow camera and audio , add here
                if ("com.tencent.mm".equals(mPackageName) || "com.tencent.mobileqq".equals(mPackageName)) {
                    LogUtil.w(TAG, "doSyncInThread allow for " + mPackageName + " camera audio Permission!");
                    // Mode 0 is MODE_ALLOWED, so both camera and audio ops are allowed for these
                    // two packages.
                    AppInfoData.getInstance( mContext).setModeByPakcage(mPackageName,
                            mUid, AppOpsManager.OP_CAMERA, 0);
                    AppInfoData.getInstance( mContext).setModeByPakcage(mPackageName,
                            mUid, AppOpsManager.OP_RECORD_AUDIO, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after the non-update branch and after a caught exception; the early returns
        // above skip it.
        finish();
    }

    /**
     * Drops the context, package name and ops manager once a sync ends; mUid and the two flags
     * keep their values.
     */
    private void finish() {
        mContext = null;
        mPackageName = null;
        mOpsManager = null;

    }
    /**
     * Static, so it holds no reference to an outer instance and one object can be registered for
     * all users.
     */
    private static class PackageChangeReceiver  extends BroadcastReceiver {

        private final static String TAG = "PackageChangeReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            LogUtil.d(TAG, "onReceive " + intent.getAction());

            String action = intent.getAction();

            // Added and data-cleared events share this path; removal is handled in the branch
            // below.
            if (action != null && (action.equals("android.intent.action.PACKAGE_ADDED") ||
                    action.equals("android.intent.action.PACKAGE_DATA_CLEARED"))) {
                int uid = intent.getExtras().getInt(Intent.EXTRA_UID);
                // The data string is the full package URI, such as package:com.example.app, until
                // it is narrowed below.
                String pkgName = intent.getDataString();
                LogUtil.d(TAG, "onReceive added pkg " + pkgName);
                if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                    ZuiOpsServiceHelper.initAppName(context);
                }
                // The match is a substring test on that URI, and it clears the performance
                // database before rebuilding the white list.
                if(action.equals("android.intent.action.PACKAGE_DATA_CLEARED") && pkgName.contains("com.syteza.safecenter") ) {
                    PerformanceDatabaseHelper.getInstance(context).clear();
                    LogUtil.d(TAG,"re init db");
                    AccelerateInterface.initWhiteListDatabase(context, true);
                }
                boolean isCtaEnvironment = ZuiOpsServiceHelper.getCtaEnable();
                if (!isCtaEnvironment) {
                    // Outside CTA the global package_added flag and the static needFresh mark
                    // cached app data for reload; in CTA the defaults are applied directly below
                    // instead.
                    Settings.Global.putInt(context.getContentResolver(), "package_added", 1);
                    AppInfoData.needFresh = true;
                }
                // The name resolves to the first package of the uid whose name equals the package
                // in the data string. A uid with several packages keeps the first match in array order.
                String[] packages = context.getPackageManager().getPackagesForUid(uid);
                if (packages != null) {
                    for (String pkg : packages) {
                        if (pkg.equals(intent.getData().getSchemeSpecificPart())) {
                            pkgName = pkg;
                            break;
                        }
                    }
                } else if (pkgName.contains(":")) {
                    //get the real package name in a multi-user environment
                    String[] splitPkg = pkgName.split(":");
                    if (splitPkg != null && splitPkg.length > 1) {
                        pkgName = splitPkg[1];
                    }
                    LogUtil.d(TAG, "onPackageAdded real pkg " + pkgName);
                }
                if (isCtaEnvironment) {
                    LogUtil.w(TAG, "This is Cta environment PACKAGE_ADDED | PACKAGE_DATA_CLEARED");
                    AppInfoData.getInstance(context).setDefaultModeForPackage(pkgName);
                }
            } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                String pkgName = intent.getDataString();
                // EXTRA_REPLACING is true when the removal is part of an update, and in that case
                // the network rules are kept.
                boolean needDel = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);
                LogUtil.d(TAG, "onReceive removed pkg " + pkgName + " , replacing : " + needDel);
                boolean isCtaEnvironment = ZuiOpsServiceHelper.getCtaEnable();
                if (!isCtaEnvironment) {
                    LogUtil.d(TAG, "onReceive removed AppInfoData.needFresh = true");
                    AppInfoData.needFresh = true;
                }
                if(needDel) return;
                // Receives the data string as read, with its package: scheme still attached.
                ZuiNetRuleManager.getInstance(context).onPackageRemoved(pkgName);
            }
        }


    }
    /**
     * registerReceiverAsUser with UserHandle.ALL delivers package events from every user, and
     * priority 1000 places this receiver ahead of lower-priority ones for ordered broadcasts. The
     * final getInstance call makes sure the helper singleton exists once the receiver is live.
     */
    public static  void registReceiver(Context context){
        LogUtil.d(TAG, "enter into registReceiver");
        if(packageChangeReceiver== null){
            packageChangeReceiver = new PackageChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        intentFilter.addDataScheme("package");
        intentFilter.setPriority(1000);
        context.registerReceiverAsUser(packageChangeReceiver, UserHandle.ALL, intentFilter, null, null);
        LogUtil.d(TAG, "init for ZuiOpsServiceHelper");
        ZuiOpsServiceHelper.getInstance(context);

    }

    /**
     * Does nothing if registReceiver never ran; the static reference is kept after unregistering.
     */
    public static void unRegistReceiver(Context context){
        if(packageChangeReceiver !=null){
            context.unregisterReceiver(packageChangeReceiver);
        }


    }

    /**
     * Decides by substring, so any name containing .cts or .gts, e.g. com.example.cts.sample,
     * counts. The install-packages whitelist GTS package is the one exclusion, tested first, and
     * empty or null names return false.
     */
    public static boolean isCTSandGTS(String packageName) {
        boolean bi = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        try {
            if (packageName.equals("com.google.android.installpackageswhitelist.gts")) {
                return false;

            } else if (        //测试包命名规则.cts
                    packageName.contains(".cts")
                            //测试包命名规则.gts
                            || packageName.contains(".gts")
                            || packageName.contains("android.backup.permission")
                            || packageName.contains("android.backup.app")
                            || packageName.contains("android.backup.kvapp")
                            || packageName.contains("com.android.app")
                            || packageName.contains("android.app.stubs")
                            || packageName.contains("com.android.test.cantsavestate")) {
                bi = true;
            }
        } catch (Exception e) {

        }
        return bi;
    }

}
