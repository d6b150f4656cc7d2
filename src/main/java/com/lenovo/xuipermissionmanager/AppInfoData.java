/*
 * Builds, per installed package, the app-op and requested-permission state that the permission
 * manager screens use, keeps it in two maps keyed by package name, and serves list views derived
 * from those maps. A singleton comes from one of three getInstance overloads. Its constructor
 * fills the AppEntry map and the AppPermissionGroupInfo map by first walking the app-op records
 * from AppOpsManager and then the installed packages of users 0 and 999, and links each entry to
 * its group info. updateByPackageName later refreshes one package, the setMode and sync methods
 * push mode changes through the permission groups, and the get...List methods build sorted or
 * categorised lists from the maps. Mode changes passed to addPendingOpOperation are queued and
 * replayed when stopPackageOpsInit runs.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.app.AppOpsManager.OpEntry;
import android.app.AppOpsManager.PackageOps;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.xuipermissionmanager.model.AppPermissionGroupInfo;
import com.lenovo.xuipermissionmanager.model.BasePermissionGroup;
import com.lenovo.xuipermissionmanager.model.LocationPermissionGroup;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppInfoData {
    private static final String TAG = "ZuiOps::AppInfoData";
    private static final boolean DEBUG = true;

    AppOpsManager mAppOps;
    public PackageManager mPm;
    public Context mContext;
    public Utils mUtils;
    public static AppInfoData mInstance;
    /**
     * When true, the one-argument getInstance discards the current instance and builds a new one.
     * Every getInstance overload resets it to false before returning.
     */
    public static boolean needFresh = true;
    /**
     * Package name to AppEntry. buildAppEntry fills it from scratch and updateByPackageName
     * replaces single packages; only getAppEntry stores into it, so its filters decide which
     * packages appear.
     */
    HashMap<String, AppEntry> mAppEntries;
    /**
     * The entry last rebuilt by updateByPackageName and returned by opsPrivacyGetAppEntry; it
     * stays null until that method completes for some package.
     */
    private AppEntry mAppEntry;
    //Map from package names to AppPermissionGroupInfos
    HashMap<String, AppPermissionGroupInfo> mAppPermissionGroupInfoMap;

    /**
     * Per permission key, the sorted list built by getAppStateList. A later call with the same key
     * returns the stored list; boot_start_up lists are never stored here.
     */
    HashMap<String, List<AppStateEntry>> mAppStateEntryCache = null;
    HashMap<String, List<PermsStateEntry>> mPermsStateEntryCache = null;
    HashMap<String, List<PermsStateEntry>> mMCPermsStateEntryCache = null;
    /**
     * Holds the list last returned by getAppManageList; each call replaces it with a new list.
     */
    List<AppManageEntry> mAppManageListCache = null;
    /**
     * Holds the list last returned by getPermsManageList(); each call replaces it.
     */
    List<PermsManageEntry> mPermsManageListCache = null;
    /**
     * Holds the list last returned by getPermsManageList(String); each call replaces it.
     */
    List<PermsManageEntry> mMCPermsManageListCache = null;
    /**
     * Set from the constructor's mode flag. When true, getAppEntry keeps system and updated-system
     * apps that it would otherwise drop.
     */
    private Boolean mInitState = false;
    /**
     * Queue of deferred mode changes: addPendingOpOperation appends to it and stopPackageOpsInit
     * replays and clears it.
     */
    private List<OpOperationItem> mOpOperationList = new ArrayList<OpOperationItem>();
    /**
     * True between startPackageOpsInit and stopPackageOpsInit; checkPackageOpsUpdate reports it.
     */
    private boolean mInPackageOpsUpdate = false;

    private String mSwitchPermsKey;

    /**
     * Watches the directory from ZuiOpsWrapper.getPolicyDir(); set up and started at the end of
     * the constructor.
     */
    FileObserver mAppOpsObservre;
    /**
     * FileObserver passes paths relative to the watched directory, so this bare file name is what
     * onEvent compares against.
     */
    private static final String APP_OPS_FILE = "appops.xml";

    /**
     * Permissions in this list are recorded by buildAppEntry and updateByPackageName even when the
     * package's flags show them as requested but not granted.
     */
    private static String[] mWhiteList = new String[] {
            "android.permission.WRITE_SETTINGS",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.WRITE_SMS",
    };

    /**
     * Replaces the singleton directly. If needFresh is still true, the next getInstance(Context)
     * builds a new instance anyway.
     */
    public static void setInstance(AppInfoData instance) {
        mInstance = instance;
    }

    /**
     * Builds a new instance from the application context when none exists or needFresh is set, and
     * otherwise returns the current one. This path passes mode false, so mInitState is false, and
     * it clears mIsOpenSystemApp first; a rebuild here therefore leaves system apps out of
     * mAppEntries.
     */
    public static synchronized AppInfoData getInstance(Context context) {
        if (DEBUG) Utils.log(TAG, "enter getInstance needFresh = " + needFresh, true);
        // Cleared before any construction because getAppEntry reads this static flag while
        // buildAppEntry runs.
        mIsOpenSystemApp = false;
        if (mInstance == null || needFresh) {
            if (DEBUG) Utils.log(TAG, "Before new AppInfoData", true);
            mInstance = new AppInfoData(context.getApplicationContext());
            if (DEBUG) Utils.log(TAG, "new AppInfoData", true);
        }
        needFresh = false;
        return mInstance;
    }

    /**
     * Builds only when no instance exists and ignores needFresh. mode becomes mInitState of the
     * new instance; when true, getAppEntry keeps system apps. The context is stored as passed, not
     * as its application context.
     */
    public static synchronized AppInfoData getInstance(Context context, boolean mode) {
        if (DEBUG) Utils.log(TAG, "enter getInstance needFresh = " + needFresh, true);
        mIsOpenSystemApp = false;
        if (mInstance == null) {
            if (DEBUG) Utils.log(TAG, "Before new AppInfoData", true);
            mInstance = new AppInfoData(context, mode);
            if (DEBUG) Utils.log(TAG, "new AppInfoData", true);
        }
        if (DEBUG) Utils.log(TAG, "return the AppInfoData:" + mInstance);
        needFresh = false;
        return mInstance;
    }

    /**
     * Static, so each getInstance overload can set it before construction. getAppEntry reads it
     * when deciding whether to drop a system app, which also affects later lookups on an existing
     * instance.
     */
    private static boolean mIsOpenSystemApp = false;
    /**
     * mode 1 turns on mIsOpenSystemApp before the null check, so a first build includes system
     * apps. An existing instance is returned unchanged even when needFresh is true, but the flag
     * still affects later getAppEntry calls that pass mayAdd true, such as
     * getPermsStateList(String, String).
     */
    public static synchronized AppInfoData getInstance(Context context, int mode) {
        mIsOpenSystemApp = (mode == 1);
        LogUtil.d("AppInfoData.getInstance3", "mIsOpenSystemApp = " + mIsOpenSystemApp);
        if (DEBUG) Utils.log(TAG, "enter getInstance needFresh = " + needFresh, true);
        if (mInstance == null) {
            if (DEBUG) Utils.log(TAG, "Before new AppInfoData", true);
            mInstance = new AppInfoData(context.getApplicationContext());
            if (DEBUG) Utils.log(TAG, "new AppInfoData", true);
        }
        needFresh = false;
        return mInstance;
    }

    /**
     * Delegates with mode false, so mInitState is false and system apps are filtered unless
     * mIsOpenSystemApp is set.
     */
    private AppInfoData(Context context) {
        this(context, false);
    }

    /**
     * Order matters here. mPm and mAppOps must exist before buildAppEntry queries them, and mUtils
     * before linking because updateCallAndMessagePermissionStates takes it. buildAppEntry must
     * fill both maps before linkAppEntryToAppPermissionGroup pairs them. updateEntryForBootStartUp
     * runs last because it reads mAppEntries.
     */
    private AppInfoData(Context context, boolean mode) {
        Utils.setCategoryToPermsKeys();
        mInitState = mode;
        if (DEBUG) Utils.log(TAG, "enter constructor", true);
        Utils.logImportance("ZuiOps::AppInfoData AppInfoData() BEGIN");
        mContext = context;
        mPm = mContext.getPackageManager();
        mAppOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        mUtils = new Utils(mContext);
        initPkgAutoRunState();
        buildAppEntry();
        linkAppEntryToAppPermissionGroup();

        // Listens for file creation and completed writes in the policy directory. Only a completed
        // write of appops.xml triggers setCacheNull; creation events and other file names are only
        // logged.
        mAppOpsObservre =  new FileObserver(ZuiOpsWrapper.getPolicyDir(),FileObserver.CREATE | FileObserver.CLOSE_WRITE) {

            @Override
            public void onEvent(int event, String path) {
                if (DEBUG) Utils.log(TAG, "file change:" + path);
                switch (event) {
                case FileObserver.CLOSE_WRITE:
                    if (DEBUG) Utils.log(TAG, "close write event");
                    if(APP_OPS_FILE.equals(path)) {
                        setCacheNull();
                    }
                    break;
                case FileObserver.CREATE:
                    if (DEBUG) Utils.log(TAG, "create");
                    break;
                default:
                    break;
                }
            }

        };
        // Watching starts only after the maps are built, so file changes made while the
        // constructor was still building are not reported.
        mAppOpsObservre.startWatching();
        updateEntryForBootStartUp();
        Utils.logImportance("ZuiOps::AppInfoData AppInfoData() SUCCESS");
    }

    /**
     * For each cached AppEntry, attaches the AppPermissionGroupInfo stored under the same package
     * name and lets the entry refresh its call and message permission states from it. An entry
     * without matching group info is only logged and stays unlinked. getAppPermissionGroup applies
     * no system-app filter, so the group map can hold packages that have no AppEntry; those are
     * not visited here.
     */
    private void linkAppEntryToAppPermissionGroup() {
        Iterator<String> iter = mAppEntries.keySet().iterator();
        while (iter.hasNext()) {
            String pkgName = iter.next();
            if (mAppPermissionGroupInfoMap.get(pkgName) != null) {
                mAppEntries.get(pkgName).setAppPermissionGroupInfo(mAppPermissionGroupInfoMap.get(pkgName));
                mAppEntries.get(pkgName).updateCallAndMessagePermissionStates(mUtils);
            } else {
                LogUtil.d(TAG, "Error message, no AppPermissionGroupInfo found for: " + pkgName);
            }
        }
    }

    /**
     * Rebuilds the cached state of one package. Both map entries are dropped, the package's app-op
     * record is searched for and its allowed ops added, then its requested permissions are read
     * and recorded as in buildAppEntry. userHandleId goes through UserHandle.getUserId, so an app
     * uid such as 1010123 selects user 10. getAppEntry is called with mayAdd false, so a system
     * app gets an entry even if the startup build left it out. If the package is found by neither
     * source, it stays out of both maps.
     */
    public void updateByPackageName(String packageName, int userHandleId) {
        if (TextUtils.isEmpty(packageName)) {
            LogUtil.w(TAG, "updateByPackageName return for empty package " + packageName);
            return;
        }
        ArrayList<String> permsArrayList = new ArrayList<String>();
        HashMap<String, List<Integer>> permsToOpCodes = new HashMap<String, List<Integer>>();
        // Removing first makes the getAppEntry and getAppPermissionGroup calls below create fresh
        // objects instead of returning the old ones.
        mAppEntries.remove(packageName);
        mAppPermissionGroupInfoMap.remove(packageName);

        AppEntry appEntry = null;
        AppPermissionGroupInfo appPermissionGroupInfo = null;

        Utils.initPermsToOpCode(permsToOpCodes, permsArrayList);
        // Fetches app-op records of every package for the template ops; the loop below picks out
        // this package's record.
        List<PackageOps> pkgList = mAppOps.getPackagesForOps(Utils.getOpTemplate());

        boolean found = false;
        PackageOps ops = null;
        if (pkgList != null) {
            // Package names are matched ignoring case. After the loop, ops holds the last record
            // examined whether or not it matched, so found is what prevents using another
            // package's record.
            for (int i = 0; i < pkgList.size(); i++) {
                ops = pkgList.get(i);
                if (!packageName.equalsIgnoreCase(ops.getPackageName())) {
                    continue;
                }
                found = true;
                LogUtil.w(TAG, "updateByPackageName find added package " + packageName);
                break;
            }
            if (found && ops != null) {
                // Neither call has an ApplicationInfo yet, so each looks the package up for the
                // calling user and then for user 999. Both store what they create in the maps.
                appEntry = getAppEntry(mContext, mAppEntries, ops.getPackageName(), null, false);
                appPermissionGroupInfo = getAppPermissionGroup(mContext, mAppPermissionGroupInfoMap,
                               ops.getPackageName(), null, true);
                // No AppEntry can be made for shell, dreams.basic, overlay or unknown packages.
                // The whole update then ends here, leaving only any group info that
                // getAppPermissionGroup may already have stored.
                if (appEntry == null) {
                    LogUtil.w(TAG, "updateByPackageName failed for status not right for package " + packageName);
                    return;
                }

                for (int j = 0; j < ops.getOps().size(); j++) {
                    OpEntry e = ops.getOps().get(j);
                    // Only ops that the wrapper lets this package control are recorded, and each
                    // is added to both the entry and the group info.
                    if (ZuiOpsWrapper.getInstance(mContext).isControlAllowed(e.getOp(), ops.getPackageName())) {
                        appEntry.addOp(e);
                        appPermissionGroupInfo.addOp(e);
                    }
                }
            }
        }

        // The permission names collected by Utils.initPermsToOpCode are copied into an array for
        // the index loop below.
        String[] permsArray = new String[permsArrayList.size()];
        permsArrayList.toArray(permsArray);
        LogUtil.d(TAG, "updateByPackageName permsArray " + permsArray.length);

        PackageInfo pi = null;
        try {
            // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags, which the
            // loop reads. Any exception leaves pi null, and the update then ends after the op
            // pass.
            pi = mPm.getPackageInfoAsUser(packageName, PackageManager.GET_PERMISSIONS,
                            UserHandle.getUserId(userHandleId));
        } catch (Exception e) {
            LogUtil.w(TAG, "updateByPackageName Exception on package " + packageName + " Exception : " + e);
        }
        if (pi != null) {
            // When the op pass created objects they are found in the maps and reused; otherwise
            // they are created now from this user's ApplicationInfo.
            appEntry = getAppEntry(mContext, mAppEntries, pi.packageName, pi.applicationInfo, false);
            appPermissionGroupInfo = getAppPermissionGroup(mContext, mAppPermissionGroupInfoMap, pi.packageName, pi.applicationInfo, true);
            if (appEntry != null && appPermissionGroupInfo != null) {
                if (pi.requestedPermissions != null) {
                    LogUtil.d(TAG, "requestedPermissions " + pi.requestedPermissions.length);
                    for (int i = 0; i < pi.requestedPermissions.length; i++) {
                        LogUtil.d(TAG, "updateByPackageName Pkg " + pi.packageName + ": original requested perm " + pi.requestedPermissions[i]);
                        // A requested but ungranted permission is skipped unless it is in
                        // mWhiteList or ZuiOpsWrapper.isNewZui() is true. When isNewZui() is true,
                        // every requested permission is recorded whatever its grant flag.
                        if (pi.requestedPermissionsFlags != null && !isContains(mWhiteList, pi.requestedPermissions[i])
                            && (pi.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                            Utils.log(TAG, "Pkg " + pi.packageName + " perm " + pi.requestedPermissions[i]
                                           + " not granted; skipping");
                            if (!ZuiOpsWrapper.isNewZui()) {
                                continue;
                            }
                        }
                        LogUtil.d(TAG, "updateByPackageName Pkg " + pi.packageName + ": need process requested perm " + pi.requestedPermissions[i]);
                        appEntry.addPermssion(pi.requestedPermissions[i]);
                        appPermissionGroupInfo.addPermssion(pi.requestedPermissions[i]);
                        // For a permission that Utils maps to op codes, hasOp is queried for each
                        // of those codes and the answer is logged.
                        for (int k = 0; k < permsArray.length; k++) {
                            if (permsArray[k].equals(pi.requestedPermissions[i])) {
                                for (Integer op : permsToOpCodes.get(permsArray[k])) {
                                    Utils.log(TAG, "Pkg " + pi.packageName + " perm " + permsArray[k] + " has op " + permsToOpCodes.get(k) + ": " + appEntry.hasOp(op));
                                    appEntry.hasOp(op);
                                }
                            }
                        }
                    }
                }
                // Called once, after the permission loop, so it sees every permission added above.
                appEntry.adjustPermissionKeyList();
                // Relinks the refreshed entry to its refreshed group info, as
                // linkAppEntryToAppPermissionGroup does at construction.
                if (mAppEntries.get(packageName) != null && mAppPermissionGroupInfoMap.get(packageName) != null) {
                    LogUtil.w(TAG, "updateByPackageName success for package " + packageName);
                    mAppEntries.get(packageName).setAppPermissionGroupInfo(mAppPermissionGroupInfoMap.get(packageName));
                    mAppEntries.get(packageName).updateCallAndMessagePermissionStates(mUtils);
                }
                mAppEntry = appEntry;
            } else {
                LogUtil.w(TAG, "updateByPackageName failed for status not right for package " + packageName);
            }
        }
    }

    /**
     * Returns the entry stored by the last successful updateByPackageName, or null if that has
     * never happened.
     */
    public AppEntry opsPrivacyGetAppEntry() {
        return mAppEntry;
    }
    
    /**
     * Returns the map object itself, so changes made through it are seen by every method here.
     */
    public HashMap<String, AppEntry> getAppEntryMap(){
        return mAppEntries;
    }

    /**
     * Acts only for mode 0 or 4; other modes are ignored. Only a LocationPermissionGroup is
     * updated.
     */
    public void setFineLocationStatus(String pkgName, int op, int mode, boolean status) {
        // The permission key comes from BasePermissionGroup.opToPermissionKey(op). When the
        // package has group info but the group for that key is missing or is not a
        // LocationPermissionGroup, nothing happens and nothing is logged.
        if (mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_FOREGROUND){
            AppPermissionGroupInfo appPermissionGroupInfo = mAppPermissionGroupInfoMap.get(pkgName);
            if (appPermissionGroupInfo != null) {
                String permsKey = BasePermissionGroup.opToPermissionKey(op);
                BasePermissionGroup basePermissionGroup = null;
                basePermissionGroup = appPermissionGroupInfo.getPermissionGroup(permsKey);
                if (basePermissionGroup instanceof LocationPermissionGroup) {
                    ((LocationPermissionGroup) basePermissionGroup).setFineLocationStatus(appPermissionGroupInfo, mUtils, status);
                }
            } else {
                LogUtil.w(TAG, "Error message, no AppPermissionGroupInfo found for: " + pkgName);
            }
        }
    }

    /**
     * Applies mode to the package's cached permission group for the key of code:
     * setCurrentGroupStatus records it, then syncCurrentGroupModeStatus is given the package's
     * group info. A missing package or group is only logged. stopPackageOpsInit replays queued
     * changes through this method.
     */
    public void setModeByPakcage(String pkgName, int uid, int code, int mode) {
        if (mAppPermissionGroupInfoMap.get(pkgName) != null) {
            BasePermissionGroup bpg = mAppPermissionGroupInfoMap.get(pkgName).getPermissionGroup(BasePermissionGroup.opToPermissionKey(code));
            if (bpg != null) {
                bpg.setCurrentGroupStatus(mode);
                bpg.syncCurrentGroupModeStatus(mAppPermissionGroupInfoMap.get(pkgName), mUtils);
            } else {
                LogUtil.w(TAG, "Error message, no BasePermissionGroup found for: " + code + " in Package = " + pkgName);
            }
        } else {
            LogUtil.w(TAG, "Error message, no AppPermissionGroupInfo found for: " + pkgName);
        }
    }
    /**
     * Refreshes the package's sibling uid list from uid. When that list is non-empty and a group
     * exists for the key of code, it hands the list to syncCurrentGroupModeStatusForSiblings. A
     * package without cached group info is only logged.
     */
    public void setModeByPackageForSiblings(String pkgName, int uid, int code, int mode) {
        if (mAppPermissionGroupInfoMap.get(pkgName) != null) {
            BasePermissionGroup bpg = mAppPermissionGroupInfoMap.get(pkgName).getPermissionGroup(BasePermissionGroup.opToPermissionKey(code));
            // Must run before getSiblingUid so the list read on the next lines reflects this uid.
            mAppPermissionGroupInfoMap.get(pkgName).checkSiblingUid(mUtils.getContext(),uid);
            if(mAppPermissionGroupInfoMap.get(pkgName).getSiblingUid().size()>0){
                LogUtil.d(TAG, "call setMode info for Sibling UIDS Code =  " +code +" mode = " +mode +" Uids = "+mAppPermissionGroupInfoMap.get(pkgName).getSiblingUid());
                if(bpg!=null){
                    bpg.syncCurrentGroupModeStatusForSiblings(mAppPermissionGroupInfoMap.get(pkgName).getSiblingUid(),pkgName,mUtils);
                }
            }
        } else {
            LogUtil.w(TAG, "Error message, no AppPermissionGroupInfo found for: " + pkgName);
        }
    }

    /**
     * Reads the package for user 0 to get its uid, recomputes its sibling uids, and syncs all of
     * its op modes to them through its group info. Does nothing when no group info is cached; if
     * the package is missing for user 0, only a stack trace is printed.
     */
    public void syncAppOpsModeForSiblings(String pkgName){
        if(mAppPermissionGroupInfoMap.get(pkgName) != null){
            try{
                PackageInfo pi = mContext.getPackageManager().getPackageInfoAsUser(pkgName, 0 , 0);
                if (pi != null) {
                    ApplicationInfo info = pi.applicationInfo;
                    LogUtil.w(TAG, "syncAppOpsModeForSiblings info.uid:" + info.uid);
                    mAppPermissionGroupInfoMap.get(pkgName).checkSiblingUid(mUtils.getContext(),info.uid);
                    mAppPermissionGroupInfoMap.get(pkgName).syncOpsModeForSiblings(mAppPermissionGroupInfoMap.get(pkgName).getSiblingUid(), pkgName, mUtils);
                }
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        
    }

    /**
     * For the floating_window group of a cached package, calls fetchCurrentGroupModeStatus and
     * then syncCurrentGroupModeStatus on the same group info, in that order. Packages without
     * cached group info or without that group are skipped silently.
     */
    public void syncFloatWindowPermissionForPackage(String pkgName) {
        if (mAppPermissionGroupInfoMap.get(pkgName) != null) {
            BasePermissionGroup bpg = mAppPermissionGroupInfoMap.get(pkgName).getPermissionGroup("floating_window");
            if (bpg != null) {
                bpg.fetchCurrentGroupModeStatus(mAppPermissionGroupInfoMap.get(pkgName), mUtils);
                bpg.syncCurrentGroupModeStatus(mAppPermissionGroupInfoMap.get(pkgName), mUtils);
            }
        }

    }

    /**
     * Returns the package's permission group for the key of code after refreshing it with
     * fetchCurrentGroupModeStatus. Returns null when the package has no cached group info or no
     * group for that key; the second case is also logged.
     */
    public BasePermissionGroup getGroupByPkgAndOpCode(String pkgName, int code){
        BasePermissionGroup bpg = null;
        if (mAppPermissionGroupInfoMap.get(pkgName) != null) {
            String permsKey = BasePermissionGroup.opToPermissionKey(code);
            bpg = mAppPermissionGroupInfoMap.get(pkgName).getPermissionGroup(permsKey);
            if (null != bpg) {
                bpg.fetchCurrentGroupModeStatus(mAppPermissionGroupInfoMap.get(pkgName), mUtils);
            } else {
                LogUtil.e(TAG, "Error message, getGroupByPkgAndOpCode() the permissionGroup is null.");
            }
            return bpg;
        }
        return bpg;
    }

    private void updatePkgAutoRunState() {
        updateAllStateList();
    }

    private void initPkgAutoRunState(){
    }
    protected void setCacheNull() {}
    private void updateAllStateList() {}

    /**
     * Case-sensitive linear search, used here only against mWhiteList; a null target returns
     * false.
     */
    boolean isContains(String[] array, String target){
        for(String value : array){
            if(value.equals(target)){
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds both maps from scratch in two passes. The first walks the app-op records for the op
     * template and adds each op the wrapper allows to the package's entry and group info. The
     * second walks installed packages of users 0 and 999, reloads each with GET_PERMISSIONS for
     * the user of its uid, and records its requested permissions. Both passes go through
     * getAppEntry and getAppPermissionGroup, so a package seen more than once shares one object
     * per map.
     */
    public void buildAppEntry() {
        mAppEntries = new HashMap<String, AppEntry>();
        mAppPermissionGroupInfoMap = new HashMap<String, AppPermissionGroupInfo>();
        AppEntry appEntry = null;
        AppPermissionGroupInfo appPermissionGroupInfo;

        ArrayList<String> permsArrayList = new ArrayList<String>();
        HashMap<String, List<Integer>> permsToOpCodes = new HashMap<String, List<Integer>>();

        // Fills permsArrayList with permission names and permsToOpCodes with the op codes of each
        // name; both are used only for the logging loop in the second pass.
        Utils.initPermsToOpCode(permsToOpCodes, permsArrayList);

        List<PackageOps> pkgList = mAppOps.getPackagesForOps(Utils.getOpTemplate());

        if (null != pkgList) {
            for (int i = 0; i < pkgList.size(); i++) {
                PackageOps ops = pkgList.get(i);

                // mayAdd is true, so system and updated-system apps are dropped here unless
                // mIsOpenSystemApp or mInitState is set.
                appEntry = getAppEntry(mContext, mAppEntries, ops.getPackageName(), null, true);
                appPermissionGroupInfo = getAppPermissionGroup(mContext, mAppPermissionGroupInfoMap, ops.getPackageName(), null, true);
                if (appEntry != null) {
                    for (int j = 0; j < ops.getOps().size(); j++) {
                        OpEntry e = ops.getOps().get(j);
                        if (ZuiOpsWrapper.getInstance(mContext).isControlAllowed(e.getOp(), ops.getPackageName())) {
                            appEntry.addOp(e);
                            appPermissionGroupInfo.addOp(e);
                        }
                    }                    
                }
            }
        }
        

        String[] permsArray = new String[permsArrayList.size()];
        permsArrayList.toArray(permsArray);
        LogUtil.d(TAG, "buildAppEntry permsArray " + permsArray.length);

        // Flags 0 on user 0 gives basic package info without permission arrays; each package is
        // reloaded with GET_PERMISSIONS below.
        List<PackageInfo> pkgSys = mPm.getInstalledPackagesAsUser(0,0);
        LogUtil.d(TAG, "getInstalledPackages " + pkgSys.size());
        // Packages of the secondary user 999
        List<PackageInfo> pkgZ = mPm.getInstalledPackagesAsUser(0,999);
        // User 999 packages are appended to the same list. A package installed for both users is
        // processed twice, and the second pass adds its permissions to the map objects the first
        // pass created.
        if (null != pkgZ && pkgZ.size() > 0) {
            LogUtil.d(TAG, "getInstalledPackages of Z " + pkgZ.size());
            pkgSys.addAll(pkgZ);
        }
        
        for (int i = 0 ; i < pkgSys.size(); i++) {
            PackageInfo pi = pkgSys.get(i);
            if (null != pi.packageName) {
                LogUtil.d(TAG, "getPackageInfo " + pi.packageName);
                try {
                    // The user id taken from the uid decides which user's copy is reloaded. On
                    // NameNotFoundException the basic info from the list is kept; since it was
                    // fetched without permission flags, that package gets map entries but no
                    // permissions.
                    pi = mPm.getPackageInfoAsUser(pi.packageName, PackageManager.GET_PERMISSIONS,
                            UserHandle.getUserId(pi.applicationInfo.uid));
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Exception: " + e.toString());
                    pi = pkgSys.get(i);
                }
            }
            appEntry = getAppEntry(mContext, mAppEntries, pi.packageName, pi.applicationInfo, true);
            appPermissionGroupInfo = getAppPermissionGroup(mContext, mAppPermissionGroupInfoMap, pi.packageName, pi.applicationInfo, true);
            if (appEntry != null && appPermissionGroupInfo != null && pi.requestedPermissions != null) {
                LogUtil.d(TAG, "requestedPermissions " + pi.requestedPermissions.length);
                for (int k = 0; k < pi.requestedPermissions.length; k++) {
                    // Same grant rule as in updateByPackageName: ungranted permissions count only
                    // if they are in mWhiteList or isNewZui() is true.
                    if (pi.requestedPermissionsFlags != null && !isContains(mWhiteList, pi.requestedPermissions[k])
                        && (pi.requestedPermissionsFlags[k] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0) {
                        Utils.log(TAG, "Pkg " + pi.packageName + " perm " + pi.requestedPermissions[k]
                                       + " not granted; skipping");
                        if (!ZuiOpsWrapper.isNewZui()) {
                            continue;
                        }
                    }
                    LogUtil.d(TAG, "buildAppPermissionGroupEntry Pkg " + pi.packageName + ": requested perm " + pi.requestedPermissions[k]);
                    appEntry.addPermssion(pi.requestedPermissions[k]);
                    appPermissionGroupInfo.addPermssion(pi.requestedPermissions[k]);
                    for (int m = 0; m < permsArray.length; m++) {
                        if (permsArray[m].equals(pi.requestedPermissions[k])) {
                            for (Integer op : permsToOpCodes.get(permsArray[m])) {
                                Utils.log(TAG, "Pkg " + pi.packageName + " perm " + permsArray[m] + " has op " + permsToOpCodes.get(m) + ": " + appEntry.hasOp(op));
                                appEntry.hasOp(op);
                            }
                        }   
                    }
                }
                // Runs once per package, after all of its requested permissions have been added.
                appEntry.adjustPermissionKeyList();
            }
        }
    }

    /**
     * Reads the app-op records for OP_TEMPLATE_FOR_O and keeps only the first record per package
     * name. For every op entry of each remaining record, it sets that entry's mode on the code
     * returned by remap, for the same uid and package. Every code in the template has a case in
     * remap.
     */
    public void PermissionValueReMap() {
        LogUtil.w(TAG, "PermissionValueReMap()");
        List<PackageOps> pkgList = mAppOps.getPackagesForOps(OP_TEMPLATE_FOR_O);
        if (pkgList == null) {
            return;
        }
        // Duplicates are removed by scanning backwards from the end for each i, so a removal never
        // shifts an element not yet compared. Example: names [a, b, a, a] become [a, b]; with i 0,
        // indexes 3 and 2 are removed, and the loop then stops because i 1 is not below size minus
        // one.
        for (int i = 0; i < pkgList.size() - 1; i++) {
            for (int j = pkgList.size() -1; j > i; j--) {
                if(pkgList.get(j).getPackageName().equals(pkgList.get(i).getPackageName())) {
                    pkgList.remove(j);
                }
            }
        }
        AppOpsManager appOpsService = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageOps ops = pkgList.get(i);
            LogUtil.w(TAG, "pkg = " + ops.getPackageName() + ",uid = " + ops.getUid());
            for (int j = 0; j < ops.getOps().size(); j++) {
                OpEntry e = ops.getOps().get(j);
                LogUtil.w(TAG, "remap value = " + e.getOp() + ",to = "
                        + remap(e.getOp()) + ", mode:"+e.getMode());

                appOpsService.setMode(remap(e.getOp()), ops.getUid(),
                        ops.getPackageName(), e.getMode());
            }
        }
    }
    /**
     * The op codes whose records PermissionValueReMap moves; each one has a case in remap.
     */
    private static final int[] OP_TEMPLATE_FOR_O = new int[] {
            48,
            49,
            50,
            51,
            52,
            53,
            54,
            55,
            56,
            57,
            58,
            59,
            60,
            61,
            62,
            63,
            72,
            74,
            75,
            76,
            78
    };

    /**
     * Maps each code of OP_TEMPLATE_FOR_O to its new code. Fourteen codes go to offsets 0 to 13
     * above ZuiOpsWrapper.ZUI_OP_BEGIN, for example 53 to ZUI_OP_BEGIN + 0 and 54 to ZUI_OP_BEGIN
     * + 13. The other seven go to fixed codes, for example 72 to 56 and 60 to 51. A code without a
     * case returns 0.
     */
    private int remap(int op) {
        switch (op) {
        case 53:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 0;
        case 48:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 1;
        case 49:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 2;
        case 50:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 3;
        case 51:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 4;
        case 52:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 5;
        case 61:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 6;
        case 55:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 7;
        case 56:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 8;
        case 57:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 9;
        case 58:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 10;
        case 59:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 11;
        case 62:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 12;
        case 54:
            return ZuiOpsWrapper.ZUI_OP_BEGIN + 13;

        case 63:
            return 65;
        case 72:
            return 56;
        case 74:
            return 58;
        case 75:
            return 59;
        case 76:
            return 60;
        case 78:
            return 62;

        case 60:
            return 51;
        }
        return 0;
    }

    /**
     * Returns the cached group info for pkgName, or creates, labels and stores a new one. Without
     * an ApplicationInfo it looks the package up for the calling user, then for user 999, and
     * returns null if both fail. Overlay packages are never added. No system-app, shell or dreams
     * filter is applied here, unlike getAppEntry.
     */
    private AppPermissionGroupInfo getAppPermissionGroup(Context context,
            HashMap<String, AppPermissionGroupInfo> map, String pkgName,
            ApplicationInfo info, boolean mayAdd) {

        AppPermissionGroupInfo ret = null;

        if (map != null) {
            ret = map.get(pkgName);
        }

        if (ret == null) {
            if (info == null) {
                try {
                    info = mPm.getApplicationInfo(pkgName,
                            PackageManager.GET_DISABLED_COMPONENTS
                            | PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Unable to find info for package " + pkgName);
                    try {
                        info = mPm.getApplicationInfoAsUser(pkgName,
                                PackageManager.GET_DISABLED_COMPONENTS
                                | PackageManager.GET_UNINSTALLED_PACKAGES,
                                999);
                    } catch (Exception e1) {
                        LogUtil.w(TAG, "Unable to find info in Z for package " + pkgName);
                        return null;
                    }
                }
            }
            if (Utils.isOverLayPackage(pkgName)) return null;
            LogUtil.d(TAG, "getAppPermissionGroup Add AppEntry info for package: " + pkgName);
            ret = new AppPermissionGroupInfo(this, info);
            ret.loadLabel(context);
            if (map != null) {
                map.put(pkgName, ret);
            }
        }

        return ret;
    }

    /**
     * Returns the cached AppEntry, or builds, labels and stores a new one. Info lookup falls back
     * from the calling user to user 999 as in getAppPermissionGroup. Overlay packages,
     * com.android.shell and com.android.dreams.basic always yield null. With a null map, as
     * getAppStateList passes, the new entry is returned but not stored.
     */
    private AppEntry getAppEntry(Context context, HashMap<String, AppEntry> map, String pkgName, ApplicationInfo info, boolean mayAdd) {
        AppEntry ret = null;
        if (map != null) {
            ret = map.get(pkgName);
        }
        if (ret == null) {
            if (info == null) {
                try {
                    info = mPm.getApplicationInfo(pkgName, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Unable to find info for package " + pkgName);
                    try {
                        info = mPm.getApplicationInfoAsUser(pkgName,
                                PackageManager.GET_DISABLED_COMPONENTS
                                | PackageManager.GET_UNINSTALLED_PACKAGES, 999);
                    } catch (Exception e1) {
                        LogUtil.w(TAG, "Unable to find info in Z for package " + pkgName);
                        return null;
                    }
                }
            }
            if (Utils.isOverLayPackage(pkgName)) return null;
            if ("com.android.shell".equals(pkgName)) {
                LogUtil.d(TAG, "Skip init permission state for shell: " + pkgName);
                return null;
            }
            
            if (TextUtils.equals(pkgName, "com.android.dreams.basic")) {
                return null;
            }
            
            LogUtil.d(TAG, "before judge syste app for  " + pkgName + " and mInitState = " + mInitState + ",, mIsOpenSystemApp:" + mIsOpenSystemApp);
                // A system or updated-system app is dropped only when mayAdd is true and neither
                // mIsOpenSystemApp nor mInitState is set; two listed browser packages are exempt.
                // Example: a system app reached from updateByPackageName, which passes mayAdd
                // false, gets an entry, while the same app in buildAppEntry does not.
                if (!mIsOpenSystemApp && !mInitState && ! "com.syteza.browser".equals(pkgName) && ! "com.lenovo.browser.hd".equals(pkgName)
                    && ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                    && mayAdd) {
                    LogUtil.d(TAG, "leave getAppEntry " + pkgName + " with null");
                    return null;
                }
            LogUtil.d(TAG, "Add AppEntry info for package: " + pkgName);
            ret = new AppEntry(this, info);
            ret.loadLabel(context);
            if (map != null) {
                map.put(pkgName, ret);
            }
        }

        return ret;
    }
    
     /**
      * Orders entries by label with a Collator for the default locale, created once together with
      * the comparator.
      */
     public static final Comparator<AppManageEntry> APP_MANAGE_COMPARATOR
                 = new Comparator<AppManageEntry>() {
             private final Collator sCollator = Collator.getInstance();
             @Override
             public int compare(AppManageEntry object1, AppManageEntry object2) {
                 return sCollator.compare(object1.getLabel(), object2.getLabel());
             }
     };
    
    /**
     * Builds a fresh list on each call, one AppManageEntry per cached AppEntry, sorted by label.
     * It is stored in mAppManageListCache and replaced on the next call.
     */
    public synchronized List<AppManageEntry> getAppManageList() {
        Utils.logStart("getAppManageList");

        mAppManageListCache = new ArrayList<AppManageEntry>();

        Iterator<String> iter = mAppEntries.keySet().iterator();
        while (iter.hasNext()) {
            String pkgName = iter.next();
            AppEntry entry = mAppEntries.get(pkgName);
            AppManageEntry cache = new AppManageEntry(entry, this, mUtils);
            
            // Apps whose permission count is zero are left out of the list.
            if (cache.getPermsCount() == 0) {
                continue;
            }
            try {
                mAppManageListCache.add(cache);
            } catch (NullPointerException e) {
                Log.e(TAG, "", e);
            }
        }
        Collections.sort(mAppManageListCache, APP_MANAGE_COMPARATOR);
        Utils.logEnd("getAppManageList");
        return mAppManageListCache;
    }

    /**
     * Builds a flat list for four categories. Each category starts with a header entry with a null
     * key, followed by one entry per permission key of that category. Keys in either the call or
     * the message group are skipped, and so is get_phone_number on a Wi-Fi-only pad. After each
     * category, setDrawItemDivider(false) is applied to the entry last assigned to cache, normally
     * the category's final row.
     */
    public List<PermsManageEntry> getPermsManageList() {
        Utils.logStart("getPermsManageList");

        mPermsManageListCache = new ArrayList<PermsManageEntry>();

        // The category table is reloaded before it is read, so the rows below reflect the current
        // key assignment.
        Utils.setCategoryToPermsKeys();
        PermsManageEntry cache;

        // Reads rows 0 to 3 of Utils.mCategoryToPermsKeys, so that table needs at least four rows.
        for (int i = 0; i < 4; i++) {
            cache = new PermsManageEntry(null, mUtils, i, null);
            String[] permsKeys = Utils.mCategoryToPermsKeys[i];
            mPermsManageListCache.add(cache);
            for (String permsKey : permsKeys) {
                if (Arrays.asList(Utils.mCallMessageRelated[0]).contains(permsKey) ||
                    Arrays.asList(Utils.mCallMessageRelated[1]).contains(permsKey)) {
                    continue;
                }
                cache = new PermsManageEntry(permsKey, mUtils, i, this);
                if (ActivityUtil.isPadWithWifi() && permsKey.equals("get_phone_number")) {
                    LogUtil.d(TAG, "Ignore permission key on Pad wifi: get_phone_number");
                } else {
                    mPermsManageListCache.add(cache);
                }
            }
            cache.setDrawItemDivider(false);
        }

        Utils.logEnd("getPermsManageList");
        return mPermsManageListCache;
    }

    /**
     * Returns one entry per key of the call or message group, using rows 2 and 3 of
     * mCallMessageRelated on a Wi-Fi-only pad and rows 0 and 1 otherwise. groupName must be
     * call_related or message_related; for any other value permGroup stays null. The last entry
     * gets no divider.
     */
    public List<PermsManageEntry> getPermsManageList(String groupName) {
        LogUtil.d(TAG, "getPermsManageList");
        mMCPermsManageListCache = new ArrayList<PermsManageEntry>();
        String[] permGroup = null;
        if (TextUtils.equals(groupName, "call_related")) {
            if (ActivityUtil.isPadWithWifi()) {
                permGroup = Utils.mCallMessageRelated[2];
            } else {
                permGroup = Utils.mCallMessageRelated[0];
            }
        } else if (TextUtils.equals(groupName, "message_related")) {
            if (ActivityUtil.isPadWithWifi()) {
                permGroup = Utils.mCallMessageRelated[3];
            } else {
                permGroup = Utils.mCallMessageRelated[1];
            }
        }
        PermsManageEntry cache = null;
        for (String key : permGroup) {
            cache = new PermsManageEntry(key, mUtils, 0, this);
            mMCPermsManageListCache.add(cache);
        }
        cache.setDrawItemDivider(false);
        LogUtil.d("Avery", "mMCPermsManageListCache size" + mMCPermsManageListCache.size());
        return mMCPermsManageListCache;
    }

    /**
     * Builds the boot_start_up state list, which is never cached, and calls updateEntryMode on
     * each element. The constructor runs it last because it reads mAppEntries.
     */
    private void updateEntryForBootStartUp() {
        List<AppStateEntry> cache  = getAppStateList("boot_start_up");
        if (cache != null && cache.size() > 0) {
            for (AppStateEntry state : cache) {
                state.updateEntryMode();
            }
        }
    }

    /**
     * Returns AppStateEntry items for a permission key, sorted by label. For boot_start_up the
     * list is rebuilt on every call from the auto-run state map of Utils. For other keys it holds
     * each cached app that has any permission mapped to the key; it is then stored per key, and
     * later calls return the same list.
     */
    public List<AppStateEntry> getAppStateList(String permsKey) {
        Utils.logStart("getAppStateList");
        // The cache map is created lazily and only for non-boot keys, so a boot_start_up call
        // never touches it.
        if (mAppStateEntryCache == null && !"boot_start_up".equals(permsKey)) {
            mAppStateEntryCache = new HashMap<String, List<AppStateEntry>>();
        }

        List<AppStateEntry> cache = null;

        if (!"boot_start_up".equals(permsKey)) {
            cache = mAppStateEntryCache.get(permsKey);
        }

        if (cache != null) {
            Utils.logEnd("getAppStateList");
            return cache;
        }
        cache = new ArrayList<AppStateEntry>();

        if ("boot_start_up".equals(permsKey)) {
            HashMap<String, Integer> tmp = mUtils.getAutoRunStateHashMap();
            Iterator<String> iter = tmp.keySet().iterator();
            while (iter.hasNext()) {
                String pkgName = iter.next();
                AppEntry entry = mAppEntries.get(pkgName);
                if (entry == null) {
                    // Passing no map and mayAdd false means a system app also qualifies here, and
                    // the entry is used for this list without being cached.
                    entry = getAppEntry(mContext, null, pkgName, null, false);
                    if (entry == null) continue;
                }
                int autoRunState = tmp.get(pkgName);
                AppStateEntry state = new AppStateEntry(permsKey, entry, mUtils, autoRunState);
                cache.add(state);
            }
        } else {
            List<String> permsArray = mUtils.permsKeyToPermssion(permsKey);

            Iterator<String> iter = mAppEntries.keySet().iterator();
            while (iter.hasNext()) {
                String pkgName = iter.next();
                AppEntry entry = mAppEntries.get(pkgName);
                // The break makes an app holding several matching permissions appear only once.
                for (String perms : permsArray) {
                    if (entry.isContainPermssion(perms)) {
                        AppStateEntry state = new AppStateEntry(permsKey, entry, mUtils);
                        cache.add(state);
                        break;
                    }
                }
            }
        }

        Collections.sort(cache, APP_STATE_COMPARATOR);

        if (!"boot_start_up".equals(permsKey)) {
            mAppStateEntryCache.put(permsKey, cache);
        }

        Utils.logEnd("getAppStateList");
        return cache;
    }

    /**
     * Returns entries, each built with category 4, for the keys of the call group (row 0) or
     * message group (row 1) that the package holds; any other groupKey gives an empty list. The
     * package is read for the user of its cached entry's uid, or user 0 when no entry is cached.
     * Returns null when that read fails, no entry can be made, the entry has no op codes, or Utils
     * reports no held keys.
     */
    public synchronized List<PermsStateEntry> getPermsStateList(String pkgName, String groupKey) {
        LogUtil.d("AppInfoData1", "getPermsStateList  "+pkgName+","+groupKey);
        Utils.logStart("getPermsStateList");
        List<PermsStateEntry> cache = new ArrayList<PermsStateEntry>();
        AppEntry appEntry = mAppEntries.get(pkgName);
        PackageInfo appInfo = null;
        try {
            int uid = 0;
            if (appEntry != null && appEntry.getApplicationInfo() != null) {
                uid = UserHandle.getUserId(appEntry.getApplicationInfo().uid);
            }
            appInfo = mPm.getPackageInfoAsUser(pkgName, PackageManager.GET_PERMISSIONS, uid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LogUtil.d("AppInfoData1", "getPermsStateList appInfo "+ appInfo +","+appEntry);
        if (appInfo == null) {
            return null;
        }
        if (appEntry == null) {
            // Reached only for an uncached package. mayAdd is true, so a system app still yields
            // null here unless mIsOpenSystemApp or mInitState is set; a new entry is stored in
            // mAppEntries.
            appEntry = getAppEntry(mContext, mAppEntries, pkgName, null, true);
            if (appEntry == null) {
                LogUtil.d("AppInfoData1", "getPermsStateList return for null entry");
                return null;
            }
        }
        List<Integer> opCodes = appEntry.getOpCodes();
        LogUtil.d("AppInfoData1", "getPermsStateList opCodes "+opCodes);
        if (opCodes == null){
            return null;
        }

        Utils.getPermsKeyOrdered();
        List<String> permsKeys = mUtils.getAppHoldingPermsKeysAsList(appInfo);
        if (permsKeys == null) {
            LogUtil.d("AppInfoData1", "getPermsStateList return null permsKeys");
            return null;
        }
        LogUtil.d("AppInfoData1", "permsKeys size "+permsKeys.size()+ "packageName"+pkgName+"permKey"+groupKey);
        if(TextUtils.equals("call_related",groupKey)){
            String[] callTmp = Utils.mCallMessageRelated[0];
           for(String call : callTmp){
               LogUtil.d("AppInfoData1", "callKey " + call);
               if(permsKeys.contains(call)){
                   PermsStateEntry my = new PermsStateEntry(4, call, appEntry, mUtils,appInfo);
                   cache.add(my);
               }
           }
        }else if(TextUtils.equals("message_related",groupKey)){
            String[] callTmp = Utils.mCallMessageRelated[1];
            for(String message : callTmp){
                LogUtil.d("AppInfoData1", "callKey " + message);
                if(permsKeys.contains(message)){
                    PermsStateEntry my = new PermsStateEntry(4, message, appEntry, mUtils,appInfo);
                    cache.add(my);
                }
            }
        }
        Utils.logEnd("getPermsStateList");
        return cache;
    }

    /**
     * Builds the rows of one app's permission screen. It walks the ordered key list, keeps the
     * keys the package holds plus the call_related and message_related group keys, and inserts a
     * category header when a new category starts. Returns null if the package cannot be read for
     * userId, has no cached entry, has no op codes, or has no held keys. Unlike the groupKey
     * overload, it never creates a missing entry.
     */
    public synchronized List<PermsStateEntry> getPermsStateList(String pkgName, int userId) {
        Utils.logStart("getPermsStateList");
        Utils.setCategoryToPermsKeys();
        
        List<PermsStateEntry> cache = new ArrayList<PermsStateEntry>();
        AppEntry appEntry = mAppEntries.get(pkgName);

        if (DEBUG && appEntry != null) {
          LogUtil.d(TAG, "DumpAppEntry: \n" + appEntry.dumpAppEntry());
        }

        PackageInfo appInfo = null;
        try {
            LogUtil.d(TAG,"getPermsStateList user id "+userId);
            appInfo = mPm.getPackageInfoAsUser(pkgName, PackageManager.GET_PERMISSIONS, userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LogUtil.d(TAG, "getPermsStateList appInfo " + appInfo +", entry:"+appEntry);
        if (appInfo == null) {
            return null;
        }

        if (appEntry == null) {
            return null;
        }

        List<Integer> opCodes = appEntry.getOpCodes();
        LogUtil.d(TAG, "getPermsStateList opCodes :  "+ (opCodes == null ?  " opCodes == null " : " opCodes != null"));
        if (opCodes == null){
            return null;
        }

        List<String> keys = Utils.getPermsKeyOrdered();
        List<String> permsKeys = mUtils.getAppHoldingPermsKeysAsList(appInfo);
        if (permsKeys == null) {
            return null;
        }

        // j counts rows added since the last header; when it is 0, the next kept key starts a
        // category and gets a header.
        int j = 0;
        PermsStateEntry last = null;
        for (String key : keys) {
              Utils.log(TAG, "permsKeys.contains = " + permsKeys.contains(key) + " isCallMessageRelated = " + isCallMessageRelated(key));
            if (!permsKeys.contains(key) && !isCallMessageRelated(key)) {
                continue;
            }
            Utils.log(TAG, "parse " + key);

            // Find the category of the key; any category other than 0 restarts the item count
            int assignCategory = 0;
            // Searches categories 0 to 3 for the key and resets j each time a category fails, so
            // any key outside category 0 triggers a header attempt. A key found in none of them
            // goes to category 3. Example: a key in category 2 fails at 0 and 1 and ends with
            // assignCategory 2 and j 0.
            while (!mUtils.isInCategory(assignCategory, key) && assignCategory < 4) {
                if (++assignCategory >= 4) {
                    LogUtil.w(TAG, "getPermsStateList could not find category for " + key + " use default 3");
                    assignCategory = 3;
                    j = 0;
                    break;
                }
                j = 0;
            }

            if (j == 0) {
                // A category 0 header is added only if the package holds at least one call or
                // message key; otherwise the key is skipped and j stays 0.
                if (assignCategory == 0 && !hasCallRelated(permsKeys) && !hasMessageRelated(permsKeys)) {
                    continue;
                }
                LogUtil.d(TAG, "appInfodata categoryItemCount = 0 current permsKey is " + key+"   category  "+assignCategory);
                // Turns off the divider on the last row of the previous category before the new
                // header is added.
                if (last != null) {
                    last.setDrawItemDivider(false);
                }
                PermsStateEntry cta = new PermsStateEntry(assignCategory, null, null, mUtils,appInfo);
                // The header is added only if no equal entry is already in the list, which relies
                // on PermsStateEntry.equals to keep repeated category-0 headers out.
                if(!cache.contains(cta)){
                    cache.add(cta);
                }
            }

            // The boot_start_up row also carries the package's auto-run mode from Utils.
            if ("boot_start_up".equals(key)) {
                int autoRunState = mUtils.getAutoRunMode(pkgName);
                PermsStateEntry my = new PermsStateEntry(assignCategory, key, appEntry, mUtils, appInfo, autoRunState);
                last = my;
            } else {
                PermsStateEntry my = new PermsStateEntry(assignCategory, key, appEntry, mUtils,appInfo);
                last = my;
            }
            // In category 0, the call_related and message_related rows are kept only if the
            // package holds at least one key of that group; otherwise they are skipped without
            // advancing j.
            if (assignCategory == 0) {
                if ("call_related".equals(key)) {
                    if(hasCallRelated(permsKeys)){
                    PermsStateEntry my = new PermsStateEntry(assignCategory, key, appEntry, mUtils,appInfo);
                    last = my;
                    }else{
                        continue;
                    }
                }else if("message_related".equals(key)){
                    if (hasMessageRelated(permsKeys)) {
                        PermsStateEntry my = new PermsStateEntry(assignCategory, key, appEntry, mUtils,appInfo);
                        last = my;
                    }else{
                        continue;
                    }
                }
            }
            cache.add(last);
            ++j;
        }
        Utils.logEnd("getPermsStateList");
        return cache;
    }

    /**
     * True when permsKeys contains at least one key from row 0 of Utils.mCallMessageRelated.
     */
    private boolean hasCallRelated(List<String> permsKeys){
        String[] callTmp = Utils.mCallMessageRelated[0];
        int flag = 0;
        for(String call : callTmp){
             if(permsKeys.contains(call)){
                  flag++;   
             }
        }
        return flag!=0;                
    }
    /**
     * True when permsKeys contains at least one key from row 1 of Utils.mCallMessageRelated.
     */
    private boolean hasMessageRelated(List<String> permsKeys){
        String[] callTmp = Utils.mCallMessageRelated[1];
        int flag = 0;
        for(String call : callTmp){
             if(permsKeys.contains(call)){
                  flag++;   
             }
        }
        return flag!=0;              
    }
    
    private boolean isCallMessageRelated(String key) {
      return TextUtils.equals("call_related", key) || TextUtils.equals("message_related", key);
    }
    /**
     * Counts cached apps that hold any permission mapped to key, each app once. For boot_start_up
     * it returns Utils.getAutoRunMode(null) instead of counting the map.
     */
    public int getAppCountsOfPerms(String key) {
        if ("boot_start_up".equals(key)) {
            return mUtils.getAutoRunMode(null);
        }
        int appCounts = 0;
        List<String> permsArray = mUtils.permsKeyToPermssion(key);

        Iterator<String> iter = mAppEntries.keySet().iterator();
        while (iter.hasNext()) {
            String pkgName = iter.next();
            AppEntry entry = mAppEntries.get(pkgName);
            for (String perms : permsArray) {
                if (entry.isContainPermssion(perms)) {
                    appCounts++;
                    break;
                }
            }
        }
        return appCounts;
    }
    
    /**
     * Orders state entries by getLable() with a Collator for the default locale, created once
     * together with the comparator.
     */
    public static final Comparator<AppStateEntry> APP_STATE_COMPARATOR
            = new Comparator<AppStateEntry>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(AppStateEntry object1, AppStateEntry object2) {
            return sCollator.compare(object1.getLable(), object2.getLable());
        }
    };

    /**
     * Resets every package in the group map to default through setToDefaultMode, including
     * packages that have no AppEntry. The CTA check is turned off for this bulk path and stays off
     * in mUtils after the loop.
     */
    public void setDefaultModeForAllPackage(){
        LogUtil.d(TAG, "enter into setDefaultModeForAllPackage total packages: " + mAppPermissionGroupInfoMap.keySet().size());
        for (String pkgName : mAppPermissionGroupInfoMap.keySet()) {
            LogUtil.d(TAG, "start Set Default mode for " + pkgName);
            mUtils.setNeedCheckCTA(false);
            mAppPermissionGroupInfoMap.get(pkgName).setToDefaultMode(mUtils);
            LogUtil.d(TAG, "Finish Set Default mode for " + pkgName);
        }
        LogUtil.d(TAG, "leave setDefaultModeForAllPackage");
    }

    /**
     * pkgName must have cached group info, or the lookup returns null before setToDefaultMode. The
     * CTA check is turned on and stays on in mUtils.
     */
    public void setDefaultModeForPackage(String pkgName){
        LogUtil.d(TAG, "start Set Default mode for " + pkgName);
        mUtils.setNeedCheckCTA(true);
        mAppPermissionGroupInfoMap.get(pkgName).setToDefaultMode(mUtils);
        LogUtil.d(TAG, "Finish Set Default mode for " + pkgName);
    }

    /**
     * Marks an install-time op update as in progress; checkPackageOpsUpdate reports true until
     * stopPackageOpsInit runs.
     */
    public synchronized void startPackageOpsInit(){
        LogUtil.w(TAG, "enter into startPackageOpsInit");
        mInPackageOpsUpdate = true;
    }

    /**
     * One deferred call to setModeByPakcage, holding its four arguments.
     */
    private static class OpOperationItem {
        public int uid;
        public String pkg;
        public int code;
        public int mode;

        public OpOperationItem(int uid, String pkg, int code, int mode) {
            this.uid = uid;
            this.pkg = pkg;
            this.mode = mode;
            this.code = code;
        }
    }

    /**
     * Clears the in-progress flag, replays every queued change in insertion order through
     * setModeByPakcage, then empties the queue. The replay goes to the instance returned by
     * getInstance(mContext), which builds a new singleton when needFresh is true and also resets
     * mIsOpenSystemApp to false.
     */
    public synchronized void stopPackageOpsInit(){
        LogUtil.w(TAG, "enter into stopPackageOpsInit");
        mInPackageOpsUpdate = false;
        for (OpOperationItem item : mOpOperationList) {
            LogUtil.w(TAG, "Set Op status after install package: setModeByPakcage uid " + item.uid + ", pkg = " + item.pkg + ", code = " + item.code
                         + ", mode = " + item.mode);
            getInstance(mContext).setModeByPakcage(item.pkg, item.uid, item.code, item.mode);
        }
        mOpOperationList.clear();
    }

    public synchronized boolean checkPackageOpsUpdate() {
        return mInPackageOpsUpdate;
    }

    /**
     * Appends a change to the replay queue without checking mInPackageOpsUpdate; the caller
     * decides when to queue instead of applying directly.
     */
    public synchronized void addPendingOpOperation(int uid, String pkg, int code, int mode) {
        LogUtil.w(TAG, "addPendingOpOperation uid = " + uid + " pkg = " + pkg + " code = " + code + " mode = " + mode);
        mOpOperationList.add(new OpOperationItem(uid, pkg, code, mode));
    }

    /**
     * Calls syncOTAPermissions for every package in the group map and sleeps one second after
     * every tenth one; with 25 packages it pauses twice, after the 10th and the 20th. The calling
     * thread is blocked for these pauses, and an interrupt is caught and printed without ending
     * the loop.
     */
    public void syncPermissionStatusForAllPackage(){
        int count = 0;
        LogUtil.d(TAG, "enter into syncPermissionStatusForAllPackage OTA sync total packages: " + mAppPermissionGroupInfoMap.keySet().size());
        for (String pkgName : mAppPermissionGroupInfoMap.keySet()) {
            LogUtil.d(TAG, "start sync OTA mode for " + pkgName);
            mAppPermissionGroupInfoMap.get(pkgName).syncOTAPermissions(mUtils);
            count++;
            if (count % 10 == 0) {
                LogUtil.d(TAG, "OTA sync Make breaks at every 10 apps sync finished!");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtil.d(TAG, "Finish sync OTA sync mode for " + pkgName);
        }
        LogUtil.d(TAG, "leave syncPermissionStatusForAllPackage OTA sync");
    }

    /**
     * Runs the same OTA sync for one package; a package without cached group info is only logged.
     */
    public void syncPermissionStatusForPackageUpdated(String updatedPackage){
        LogUtil.d(TAG, "enter into syncPermissionStatusForPackageUpdated updatedPackage = " + updatedPackage);
        if (mAppPermissionGroupInfoMap.get(updatedPackage) != null) {
            mAppPermissionGroupInfoMap.get(updatedPackage).syncOTAPermissions(mUtils);
        } else {
            LogUtil.w(TAG, "Missing package permission info for " + updatedPackage);
        }
        LogUtil.d(TAG, "leave syncPermissionStatusForPackageUpdated");
    }

    /**
     * Returns null when the map has not been built or the package has no cached group info.
     */
    public AppPermissionGroupInfo getAppPermissionGroupInfoByPackage(String pkgName) {
        if (mAppPermissionGroupInfoMap != null) {
            return mAppPermissionGroupInfoMap.get(pkgName);
        }
        return null;
    }
}
