/*
 * Grants or revokes runtime permissions in bulk for a fixed package list and for every installed
 * app that is neither a system app nor an updated system app. Both public methods fetch the
 * PackageManager from the caller's Context and then pass package names to setAppRuntimePermission.
 * That method reads each package's requested permissions and keeps only those in RUNTIME_PERMS.
 * For each one it clears the system-fixed flag, then grants or revokes the permission for the
 * app's user. One instance, built when the class loads, carries a counter that turns the first
 * grant request into a no-op.
 */
package com.lenovo.xuipermissionmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.zenderen.utils.log.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ZuiCtsHelper {

    private static final String TAG = "ZuiCtsHelper";

    /**
     * These constants hold strings in the "package:<name>" form, and this class never reads them
     * itself.
     */
    public final static String GTS_PERMISSION_PRE_GRANT_PKG
            = "package:com.google.android.permission.gts";
    public final static String GTS_PERMISSION_PRE_COND_PKG
            = "package:com.android.preconditions.gts";
    public final static String GTS_PERMISSION_BEGIN_PKG
            = "package:com.android.compatibility.common.deviceinfo";

    /**
     * Each public method sets this lazily from the caller's Context. setAppRuntimePermission uses
     * it without a null check, so a public method must run first.
     */
    private PackageManager mPackageManager = null;

    private static ZuiCtsHelper mInstance;

    /**
     * Only the first grant request raises this from 0 to 1, and it never changes after that, so
     * every later grant goes ahead. Revokes never read or change it.
     */
    private int mGrantTimes = 0;

    /**
     * These packages are always processed, whether or not they are system apps. A name that is not
     * installed makes getPackageInfo throw, which is only logged. One name appears twice, so that
     * package is handled twice in each pass.
     */
    private static final String[] PRE_GRANT_PKG = {
            "com.lenovo.leos.cloud.sync",
            "com.syteza.cloudservice",
            "com.syteza.homesettings",
            "com.syteza.flowrecharge",
            "com.syteza.sdac",
            "com.syteza.xlog",
            "com.syteza.zroaming",
            "com.motorola.ccc.devicemanagement",
            "com.android.htmlviewer",
            "com.syteza.contacts",
            "com.syteza.gallery",
            "com.motorola.ccc.checkin",
            "com.oupeng.max.sdk",
            "com.syteza.feedback",
            "com.lenovo.lsf",
            "com.lenovo.lsf.device",
            "com.motorola.ccc.ota",
            "com.motorola.ccc.notification",
            "com.syteza.bugtogo",
            "com.syteza.setupwizard",
            "com.motorola.android.provisioning",
            "com.lenovo.leos.appstore",
            "com.lenovo.leos.appstore.pad",
            "com.motorola.audiomonitor",
            "com.syteza.weather",
            "com.android.cellbroadcastreceiver",
            "com.syteza.screenrecorder",
            "com.android.dialer",
            "com.android.packageinstaller",
            "com.android.inputmethod.latin",
            "com.syteza.wallpapercropper",
            "com.syteza.filemanager",
            "com.syteza.usercenter",
            "com.ted.yellowpage",
            "com.syteza.mms",
            "com.syteza.videoplayer",
            "com.syteza.wallpapersetting",
            "com.syteza.deskclock",
            "com.amap.android.location",
            "com.syteza.launcher",
            "com.lenovo.weathercenter",
            "com.syteza.zhealthy",
            "com.syteza.calendar",
            "com.syteza.browser",
            "com.syteza.search",
            "com.syteza.position.travel",
            "com.syteza.notes",
            "com.syteza.theme.settings",
            "com.syteza.ota",
            "com.syteza.recorder",
            "com.syteza.compass",
            "com.syteza.email",
            "com.syteza.cameragallery",
            "com.syteza.zhealthy",
            "com.syteza.thirdparty.sdk",
            "com.syteza.simcontacts",
            "com.syteza.wifisafe",
            "com.syteza.camera",
            "com.syteza.camera.pailitao",
            "com.syteza.camera.plugin.dolphin",
            "com.syteza.fmplayer",
            "com.syteza.networkaclr",
            "org.codeaurora.gallery",
            "com.android.facelock",
            "com.ted.number",
            "com.android.defcontainer",
            "com.android.egg",
            "com.android.sharedstoragebackup",
            "com.qualcomm.qti.sva",
            "com.qualcomm.qti.accesscache",
            "com.qapp.secprotect",
            "sina.mobile.tianqitong",
            "com.sina.weibo",
            "com.tencent.qqmusic",
            "com.motorola.survey",
            "com.android.vending",
            "com.motorola.camera.faceu",
            "com.motorola.ccc.internal",
            "com.motorola.iqdataupload",
            "com.motorola.moto",
            "com.motorola.camera2",
            "com.motorola.modservice",
            "com.motorola.photoeditor",
            "com.motorola.motocit",
            "com.motorola.autopackageinstaller",
            "com.motorola.demo",
            "com.motorola.actions",
            "com.motorola.cameramod",
            "com.motorola.easyprefix",
            "com.motorola.obdmapi.service",
            "com.motorola.cogradio",
            "com.motorola.motodisplay",
            "com.motorola.faceunlock",
            "com.motorola.mya",
            "com.motorola.paks",
            "com.motorola.ts.camera",
            "com.google.ar.lens",
            "com.android.development",
            "com.lenovo.menu_assistant",
            "com.sohu.inputmethod.sogou.zui",
            "com.tencent.mm",
            "com.ss.android.article.news",
            "com.tencent.android.location",
            "com.goodix.gftest",
            "com.svox.pico",
            "io.dcloud.html5pframework.voice",
            "com.google.android.marvin.talkback",
            "com.qualcomm.qti.StatsPollManager",
            "com.example",
            "com.valmedia.fdelux",
            "com.mediatek.camera",
            "com.mediatek.omacp",
            "com.mediatek.calendarimporter",
            "com.mediatek.lbs.em2.ui",
            "com.mediatek.dataprotection",
            "com.focaltech.ft_terminal_test",
            "com.fpsensor.fpSensorExtensionSvc2"
    };

    /**
     * When checkgts is true, these packages are left out of the PRE_GRANT_PKG passes.
     * changeExceptionPkg handles them separately. The set holds one entry.
     */
    private static HashSet<String> GRANT_SKIP_PKG = new HashSet<>();

    /**
     * setAppRuntimePermission consults this map on SDK above 26. It checks the package against the
     * keys and the permission against the values of all entries.
     */
    private static HashMap<String, String> GRANT_EXCEPT_ITEMS = new HashMap<String, String>();

    /**
     * These are the only permissions this class grants or revokes; any requested permission not in
     * this set is left untouched. PROCESS_OUTGOING_CALLS is added twice, and the set keeps one
     * copy.
     */
    public static HashSet<String> RUNTIME_PERMS = new HashSet<>();

    static {

        GRANT_SKIP_PKG.add("com.syteza.sdac");

        RUNTIME_PERMS.add(Manifest.permission.READ_PHONE_STATE);
        RUNTIME_PERMS.add(Manifest.permission.CALL_PHONE);
        RUNTIME_PERMS.add(Manifest.permission.READ_CALL_LOG);
        RUNTIME_PERMS.add(Manifest.permission.WRITE_CALL_LOG);
        RUNTIME_PERMS.add(Manifest.permission.ADD_VOICEMAIL);
        RUNTIME_PERMS.add(Manifest.permission.USE_SIP);
        RUNTIME_PERMS.add(Manifest.permission.PROCESS_OUTGOING_CALLS);

        RUNTIME_PERMS.add(Manifest.permission.READ_CONTACTS);
        RUNTIME_PERMS.add(Manifest.permission.WRITE_CONTACTS);
        RUNTIME_PERMS.add(Manifest.permission.GET_ACCOUNTS);

        RUNTIME_PERMS.add(Manifest.permission.ACCESS_FINE_LOCATION);
        RUNTIME_PERMS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        RUNTIME_PERMS.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        RUNTIME_PERMS.add(Manifest.permission.READ_CALENDAR);
        RUNTIME_PERMS.add(Manifest.permission.WRITE_CALENDAR);

        RUNTIME_PERMS.add(Manifest.permission.SEND_SMS);
        RUNTIME_PERMS.add(Manifest.permission.RECEIVE_SMS);
        RUNTIME_PERMS.add(Manifest.permission.READ_SMS);
        RUNTIME_PERMS.add(Manifest.permission.RECEIVE_WAP_PUSH);
        RUNTIME_PERMS.add(Manifest.permission.RECEIVE_MMS);
        RUNTIME_PERMS.add(Manifest.permission.READ_CELL_BROADCASTS);

        RUNTIME_PERMS.add(Manifest.permission.RECORD_AUDIO);

        RUNTIME_PERMS.add(Manifest.permission.CAMERA);

        RUNTIME_PERMS.add(Manifest.permission.BODY_SENSORS);
        RUNTIME_PERMS.add(Manifest.permission.ACTIVITY_RECOGNITION);

        RUNTIME_PERMS.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        RUNTIME_PERMS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RUNTIME_PERMS.add(Manifest.permission.ACCESS_MEDIA_LOCATION);

        RUNTIME_PERMS.add(Manifest.permission.PROCESS_OUTGOING_CALLS);

        RUNTIME_PERMS.add("android.permission.READ_PHONE_NUMBERS");

        RUNTIME_PERMS.add(Manifest.permission.BLUETOOTH_CONNECT);
        RUNTIME_PERMS.add(Manifest.permission.BLUETOOTH_ADVERTISE);
        RUNTIME_PERMS.add(Manifest.permission.BLUETOOTH_SCAN);
        RUNTIME_PERMS.add(Manifest.permission.POST_NOTIFICATIONS);

        RUNTIME_PERMS.add(Manifest.permission.READ_MEDIA_IMAGES);
        RUNTIME_PERMS.add(Manifest.permission.READ_MEDIA_AUDIO);
        RUNTIME_PERMS.add(Manifest.permission.READ_MEDIA_VIDEO);

        // This creates the single instance eagerly when the class loads, so the null check in
        // getInstance is only a fallback.
        mInstance = new ZuiCtsHelper();
    }

    public static synchronized ZuiCtsHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ZuiCtsHelper();
        }
        return mInstance;
    }

    private ZuiCtsHelper() {
    }

    /**
     * Applies a grant (true) or a revoke (false), first to PRE_GRANT_PKG and then to installed
     * user apps. With checkgts true, GRANT_SKIP_PKG entries are passed over in the list pass but
     * not in the installed-apps pass. It runs on the caller's thread, and any exception ends the
     * whole run and is only logged.
     */
    public void changeDefaultRuntimePermissions(Context context, boolean grant, boolean checkgts) {
        try {
            // The very first grant request is ignored; later grants wait before applying.
            if (grant && mGrantTimes == 0) {
                mGrantTimes++;
                LogUtil.w(TAG, "changeDefaultRuntimePermissions skip the first grant.");
                return;
            }
            // Every grant after the first blocks the calling thread for 180000 ms, which is three
            // minutes, before any permission changes.
            if (grant) Thread.sleep(180000);
            if (mPackageManager == null) mPackageManager = context.getPackageManager();
            LogUtil.d(TAG, "changeDefaultRuntimePermissions " + grant);
            for (String pkgName : PRE_GRANT_PKG) {
                if (checkgts) {
                    if (!GRANT_SKIP_PKG.contains(pkgName)) {
                        setAppRuntimePermission(context, pkgName, grant);
                    }
                } else {
                    setAppRuntimePermission(context, pkgName, grant);
                }
            }
            // Flags 0 returns packages without permission data; setAppRuntimePermission re-reads
            // each one with GET_PERMISSIONS. The list is kept so the revoke repeat reuses the same
            // snapshot.
            List<PackageInfo> pkgs = mPackageManager.getInstalledPackages(0);
            for (PackageInfo pkg : pkgs) {
                // A package passes only when both flags are clear. A preinstalled app that has
                // been updated carries FLAG_UPDATED_SYSTEM_APP and is excluded.
                if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                        (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    setAppRuntimePermission(context, pkg.packageName, grant);
                }
            }
            LogUtil.d(TAG, "changeDefaultRuntimePermissions sucess " + grant);
            // A revoke runs both passes a second time over the same package snapshot. Apps
            // installed between the two passes are not covered.
            if (!grant) {
                for (String pkgName : PRE_GRANT_PKG) {
                    if (checkgts) {
                        if (!GRANT_SKIP_PKG.contains(pkgName)) {
                            setAppRuntimePermission(context, pkgName, grant);
                        }
                    } else {
                        setAppRuntimePermission(context, pkgName, grant);
                    }
                }
                for (PackageInfo pkg : pkgs) {
                    if ((pkg.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 &&
                            (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        setAppRuntimePermission(context, pkg.packageName, grant);
                    }
                }
                LogUtil.d(TAG, "changeDefaultRuntimePermissions revoke again.");
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "changeDefaultRuntimePermissions Exception " + e);
        }
    }

    /**
     * Grants or revokes only for GRANT_SKIP_PKG, the packages a checkgts run leaves out. Neither
     * the first-grant skip nor the delay applies here.
     */
    public void changeExceptionPkg(Context context, boolean grant) {
        try {
            if (mPackageManager == null) mPackageManager = context.getPackageManager();
            LogUtil.d(TAG, "changeExceptionPkg " + grant);
            for (String pkgName : GRANT_SKIP_PKG) {
                setAppRuntimePermission(context, pkgName, grant);
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "changeExceptionPkg Exception " + e);
        }
    }

    /**
     * Changes only permissions that the package requests and RUNTIME_PERMS lists, for the user
     * that owns the package's uid. A null context or package name returns at once. An uninstalled
     * package makes getPackageInfo throw, and the outer catch only logs it.
     */
    private void setAppRuntimePermission(Context context, String pkgName, boolean grant) {
        if (context == null || pkgName == null) return;
        try {
            PackageInfo packageinfo = mPackageManager.getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);
            if (packageinfo == null || packageinfo.requestedPermissions == null ||
                    packageinfo.applicationInfo == null) {
                LogUtil.w(TAG, "setAppRuntimePermission return for " + pkgName);
                return;
            }
            // The user id comes from the uid divided by the per-user range. For example, uid
            // 1010123 maps to user 10.
            int userId = UserHandle.getUserId(packageinfo.applicationInfo.uid);
            UserHandle uh = new UserHandle(userId);
            LogUtil.w(TAG, "setAppRuntimePermission " + pkgName + ", " + grant + ", perms: "
                    + packageinfo.requestedPermissions.length);
            for (int i = 0; i < packageinfo.requestedPermissions.length; i++) {
                String perm = packageinfo.requestedPermissions[i];
                if (RUNTIME_PERMS.contains(perm)) {
                    // A pair is skipped on SDK above 26 only when the package is a
                    // GRANT_EXCEPT_ITEMS key and the permission appears among the map's values,
                    // checked across every entry.
                    if (Build.VERSION.SDK_INT > 26 &&
                            GRANT_EXCEPT_ITEMS.containsKey(pkgName) &&
                            GRANT_EXCEPT_ITEMS.containsValue(perm)) {
                        LogUtil.w(TAG, "setAppRuntimePermission skip " + pkgName + ", " + perm);
                        continue;
                    }
                    // Clears FLAG_PERMISSION_SYSTEM_FIXED (mask set, new value 0) before the grant
                    // or revoke. This call sits outside the inner try, so if it throws, the rest
                    // of this package's permissions are skipped.
                    mPackageManager.updatePermissionFlags(perm, pkgName,
                            PackageManager.FLAG_PERMISSION_SYSTEM_FIXED, 0, uh);
                    // This inner catch keeps one failing permission from stopping the rest of this
                    // package's list. Its log line names the package, not the permission.
                    try {
                        if (grant) {
                            mPackageManager.grantRuntimePermission(pkgName, perm, uh);
                        } else {
                            mPackageManager.revokeRuntimePermission(pkgName, perm, uh);
                        }
                        LogUtil.d(TAG, "setAppRuntimePermission " + grant + ", success for " + perm);
                    } catch (Exception ex) {
                        LogUtil.d(TAG, "setAppRuntimePermission " + grant + ", failed for " + pkgName);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "setAppRuntimePermission Exception " + ex);
        }
    }

}
