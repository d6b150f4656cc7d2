/*
 * Keeps a location permission group's app-ops mode in step with the app's location runtime
 * permissions, for one app or for a set of sibling uids. fetchCurrentGroupModeStatus derives
 * mCurrentStatus from the raw op mode and from whether coarse and background location are granted.
 * setToDefaultMode and syncOtaPermissionStatus pick a mode from configured defaults. The sync
 * methods then write mCurrentStatus back as runtime grants, permission flags, and package and uid
 * op modes. Fine location is handled apart from the group: unless Utils.getCtaEnable() is true,
 * the group sync skips granting it, and setFineLocationStatus grants or revokes it together with
 * its own op.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.app.ZuiOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.UserHandle;

import com.lenovo.xuipermissionmanager.OTAAppopsConfigReader;
import com.lenovo.xuipermissionmanager.SharePrefsUtils;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

/**
 * Location permission group.
 */
public class LocationPermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::LocationPermissionGroup";
    /**
     * Full platform permission names, compared exactly against the mPermission entries of
     * mPermissionList.
     */
    private static final String COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    private static final String FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String BACKGROUND_LOCATION = "android.permission.ACCESS_BACKGROUND_LOCATION";
    /**
     * Target SDK of the app last passed to setToDefaultMode or fetchCurrentGroupModeStatus.
     * getDialogChoicesMode reads it, so before either call it is 0 and counts as at or below 29.
     */
    private int mAppTargetSDKVersion = 0;

    public LocationPermissionGroup(String name) {
        super(name);
    }

    /**
     * Resets the group to its configured default and applies it. The default comes from
     * ZuiOpsWrapper for the first group code, with MODE_ALLOWED passed as the fallback argument.
     * Example: an app targeting 30 declares coarse and fine but not background location, and its
     * default is MODE_ALLOWED. The mode is lowered to MODE_FOREGROUND, and
     * syncCurrentGroupModeStatus grants coarse with the user-set flag. Because the group sync may
     * skip fine location, setFineLocationStatus grants it afterwards.
     */
    @Override
    public void setToDefaultMode(AppPermissionGroupInfo info, Utils utils) {
        LogUtil.d(TAG, "enter into setToDefaultMode " + this.toString());
        // Without at least one group code there is no op to read or write, so nothing changes,
        // including mCurrentStatus and mAppTargetSDKVersion.
        if (mGroupCodes == null || mGroupCodes.size() == 0) {
            LogUtil.w(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return;
        }

        mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext())
                .getDefaultMode(mGroupCodes.get(0), AppOpsManager.MODE_ALLOWED,
                        info.getApplicationInfo().uid, info.getApplicationInfo().packageName);

        LogUtil.d(TAG, "Get Default Mode Package = " + info.getApplicationInfo().packageName + " opCode = "
                + mGroupCodes.get(0) + " defaultMode = " + mCurrentStatus + " for PermissionGroup: " + this.toString());


        mAppTargetSDKVersion = info.getApplicationInfo().targetSdkVersion;

        LogUtil.d(TAG, "targetSdkVersion = " + mAppTargetSDKVersion + " Package = " + info.getApplicationInfo().packageName);

        // Background access is split out only for apps at API 29 or above that declare a location
        // permission but not background location; these get foreground-only access instead of full
        // access.
        if (mCurrentStatus == AppOpsManager.MODE_ALLOWED &&
                checkHasLocationPermission() && mAppTargetSDKVersion >= 29 &&
                !checkHasPermission(BACKGROUND_LOCATION)) {
            mCurrentStatus = AppOpsManager.MODE_FOREGROUND;
        }
        // The mode must be final before syncing, because the sync writes mCurrentStatus into
        // runtime grants and op modes.
        syncCurrentGroupModeStatus(info, utils);
        // Runs after the sync: when Utils.getCtaEnable() is false the sync does not grant fine
        // location, so this call grants it and sets its op to allowed.
        if (mCurrentStatus == AppOpsManager.MODE_ALLOWED
                || mCurrentStatus == AppOpsManager.MODE_FOREGROUND){
            setFineLocationStatus(info, utils, true);
        }
    }

    /**
     * Writes mCurrentStatus to the app in order: runtime grants and flags, then the
     * review-required switch, then the package and uid mode of the switch op for the first group
     * code. The fine location op is written separately, only under the condition below.
     */
    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo info, Utils utils) {
        syncPermissionStatus(info.getApplicationInfo().uid,info.getApplicationInfo().packageName, utils);
        // Update current AppOps mode.
        if (mGroupCodes != null && mGroupCodes.size() > 0) {

            // Update review required switch status.
            switchPermissionReviewRequiredStatus(info.getApplicationInfo().uid,
                    info.getApplicationInfo().packageName, utils, true);
            // opToSwitch maps the first group code to the op holding the shared switch;
            // fetchCurrentGroupModeStatus reads that same op back.
            int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
            LogUtil.d(TAG, "before call setMode code = " + switchOp + " mCurrentStatus = " + mCurrentStatus);
            utils.getAppOpsManager().setMode(switchOp, info.getApplicationInfo().uid,
                    info.getApplicationInfo().packageName, mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + this.mCurrentStatus +
                    " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp  + " opMode = " + mCurrentStatus );
            utils.getAppOpsManager().setUidMode(switchOp, info.getApplicationInfo().uid,
                    mCurrentStatus);
            LogUtil.d(TAG, "Update current UID Mode " + this.mCurrentStatus +
                    " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp  + " opMode = " + mCurrentStatus );
            // TODO: ugly solution, just for fine location
            if (checkHasPermission(FINE_LOCATION)
                    && (getFineLocationStatus(info,utils) ||
                    Utils.getCtaEnable() || mCurrentStatus == AppOpsManager.MODE_IGNORED ||
                    mCurrentStatus == MODE_STATE_ASK)) {
                utils.getAppOpsManager().setMode(AppOpsManager.OP_FINE_LOCATION,
                        info.getApplicationInfo().uid, info.getApplicationInfo().packageName, mCurrentStatus);
                LogUtil.d(TAG, "Update current Mode " + this.mCurrentStatus +
                        " for PermissionGroup: " + this.toString()
                        + " AppOpsManager.OP_FINE_LOCATION: " + AppOpsManager.OP_FINE_LOCATION + " opMode = " + mCurrentStatus );

                utils.getAppOpsManager().setUidMode(AppOpsManager.OP_FINE_LOCATION,
                        info.getApplicationInfo().uid, mCurrentStatus);

                LogUtil.d(TAG, "Update current UID Mode " + this.mCurrentStatus +
                        " for PermissionGroup: " + this.toString()
                        + " AppOpsManager.OP_FINE_LOCATION: " + AppOpsManager.OP_FINE_LOCATION + " opMode = " + mCurrentStatus );

            }
        }
    }

    /**
     * Applies the same writes as syncCurrentGroupModeStatus to each uid in siblings for one
     * package name. Here permission sync and the review-required switch run for every uid even
     * with no group codes. The fine op condition checks the grant in the sibling's user but does
     * not consider Utils.getCtaEnable().
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblings, String pkgName, Utils utils) {
        for (Integer uid : siblings) {
            syncPermissionStatus(uid, pkgName, utils);
            // Update review required switch status.
            switchPermissionReviewRequiredStatus(uid, pkgName, utils, true);

            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
                utils.getAppOpsManager().setMode(switchOp, uid, pkgName, mCurrentStatus);
                LogUtil.d(TAG, "For Sibling Uid = " + uid + " Package = " + pkgName + "Update current Mode " + this.mCurrentStatus +
                        " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

                utils.getAppOpsManager().setUidMode(switchOp, uid, mCurrentStatus);

                if (checkHasPermission(FINE_LOCATION)
                        && (getFineLocationStatusForSibling(pkgName, uid, utils) || mCurrentStatus == AppOpsManager.MODE_IGNORED ||
                        mCurrentStatus == MODE_STATE_ASK)) {
                    utils.getAppOpsManager().setMode(AppOpsManager.OP_FINE_LOCATION,
                            uid, pkgName, mCurrentStatus);
                    LogUtil.d(TAG, "For Sibling Uid = " + uid + " Package = " + pkgName + "Update current Mode " + this.mCurrentStatus +
                            " for PermissionGroup: " + this.toString()
                            + " AppOpsManager.OP_FINE_LOCATION: " + AppOpsManager.OP_FINE_LOCATION);
                    utils.getAppOpsManager().setUidMode(AppOpsManager.OP_FINE_LOCATION,
                            uid, mCurrentStatus);
                }
            }
        }
    }

    /**
     * Reads the effective group mode into mCurrentStatus and records the target SDK. The raw mode
     * of the switch op is the starting point; from API 23 on, the grant state of the declared
     * location permissions can override it. With coarse and background both granted the result is
     * MODE_ALLOWED. With coarse granted but not background, a raw MODE_ALLOWED and target 30, it
     * becomes MODE_FOREGROUND, while target 29 keeps MODE_ALLOWED.
     */
    @Override
    public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo info, Utils utils) {
        mAppTargetSDKVersion = info.getApplicationInfo().targetSdkVersion;
        LogUtil.d(TAG, "fetchCurrentGroupModeStatus mAppTargetSDKVersion = " + mAppTargetSDKVersion + " package = " + info.getApplicationInfo().packageName);
        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
            String opPublicName = AppOpsManager.opToPublicName(switchOp);
            mCurrentStatus =
                    utils.getAppOpsManager().unsafeCheckOpRawNoThrow(opPublicName,
                            info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
            LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus =  "
                    + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

            LocationManager locationManager =
                    (LocationManager) utils.getContext().getSystemService(Context.LOCATION_SERVICE);
            PackageManager pm = utils.getContext().getPackageManager();
            // With the location setting off, the mode is re-read from ZuiOpsManager for the coarse
            // location op, replacing the value just read.
            if (!locationManager.isLocationEnabled()) {
                mCurrentStatus =
                        ZuiOpsManager.unsafeCheckOpRawNoThrow(AppOpsManager.OP_COARSE_LOCATION,
                                info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
                LogUtil.d(TAG, "Location Disabled need fetch mode status from ZuiOpsManager mCurrentStatus = " + mCurrentStatus);
            }

            // For apps targeting before M, permission status is ignored.
            if (info.getApplicationInfo().targetSdkVersion < 23) {
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus ignore permission status for M before");
                return;
            }

            // For App without location permission request.
            if (!checkHasLocationPermission()) {
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus no location permissions request");
                return;
            }

            // Only coarse location decides granted versus denied. An app declaring only fine or
            // background location falls to MODE_IGNORED here and then stays denied, because the
            // ask check below also requires coarse to be declared.
            if (checkHasPermission(COARSE_LOCATION)
                    && pm.checkPermission(COARSE_LOCATION, info.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus COARSE_LOCATION granted");
                if (checkHasPermission(BACKGROUND_LOCATION)
                        && pm.checkPermission(BACKGROUND_LOCATION, info.getApplicationInfo().packageName)
                        == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus BACKGROUND_LOCATION granted");
                    mCurrentStatus = AppOpsManager.MODE_ALLOWED;
                } else {
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus BACKGROUND_LOCATION NOT granted");
                    // Foreground is set only when the raw mode was allowed; a denied or other raw
                    // mode passes through unchanged.
                    if (mCurrentStatus == AppOpsManager.MODE_ALLOWED && info.getApplicationInfo().targetSdkVersion > 29) {
                        mCurrentStatus = AppOpsManager.MODE_FOREGROUND;
                    }
                }
            } else {
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus COARSE_LOCATION NOT granted");
                mCurrentStatus = AppOpsManager.MODE_IGNORED;
            }
            // Check request dialog skip case: not user fixed means ask again.
            if (info.getApplicationInfo().targetSdkVersion >= 23
                    && mCurrentStatus == AppOpsManager.MODE_IGNORED
                    && checkHasPermission(COARSE_LOCATION)) {
                // syncPermissionStatus sets the user-fixed flag when it writes a denied mode and
                // clears it for ask. That flag is what tells those two states apart on read: if
                // coarse is denied without user-fixed, the mode becomes MODE_STATE_ASK.
                UserHandle user = UserHandle.getUserHandleForUid(info.getApplicationInfo().uid);
                int permFlags = pm.getPermissionFlags(COARSE_LOCATION,
                        info.getApplicationInfo().packageName, user);
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = "
                        + mCurrentStatus + " for PermissionGroup: " + COARSE_LOCATION
                        + " switchOp = " + switchOp
                        + " FLAG_PERMISSION_USER_FIXED = " + (permFlags & PackageManager.FLAG_PERMISSION_USER_FIXED));
                if ((permFlags & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                    mCurrentStatus = MODE_STATE_ASK;
                }
            }
        }
    }

    /**
     * Returns 5 when the app targets 29 or below without declaring coarse location, or when it
     * declares background location; otherwise returns 4. currentDialogSelectionIndex uses indexes
     * 0 to 2 for mode 4 and 0 to 3 for mode 5.
     */
    @Override
    public int getDialogChoicesMode() {
        if (mAppTargetSDKVersion <= 29 && !checkHasPermission(
                COARSE_LOCATION)) {
            LogUtil.d(TAG, "getDialogChoicesMode AppTargetSDKVersion = " +
                    mAppTargetSDKVersion + " return 5");
            return 5;
        }

        // check whether need to show background tip
        if (checkHasPermission(BACKGROUND_LOCATION)) {
            LogUtil.d(TAG, "getDialogChoicesMode AppTargetSDKVersion = " +
                    mAppTargetSDKVersion + " return 5");
            return 5;
        }

        LogUtil.d(TAG, "getDialogChoicesMode AppTargetSDKVersion = " +
                mAppTargetSDKVersion + " return 4");
        return 4;
    }

    /**
     * Maps mCurrentStatus to the preselected dialog index for the current choices mode. With mode
     * 4, denied is 2, ask is 1 and anything else, foreground included, is 0. With mode 5, denied
     * is 3, ask is 2, foreground is 1 and anything else is 0. Example: MODE_FOREGROUND for an app
     * declaring background location gives mode 5 and index 1.
     */
    @Override
    public int currentDialogSelectionIndex() {
        int defaultSelectedIndex = 0;
        int choicesMode = getDialogChoicesMode();

        if (choicesMode == 4) {
            if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                defaultSelectedIndex = 2;
            }
            else if (mCurrentStatus == MODE_STATE_ASK) {
                defaultSelectedIndex = 1;
            }
        } else {
            if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                defaultSelectedIndex = 3;
            } else if (mCurrentStatus == AppOpsManager.MODE_FOREGROUND) {
                defaultSelectedIndex = 1;
            } else if (mCurrentStatus == MODE_STATE_ASK) {
                defaultSelectedIndex = 2;
            }

        }
        return defaultSelectedIndex;
    }

    /**
     * After the superclass OTA sync, may grant fine location on its own, based on the OTA mode
     * configured for op code 1. This happens only when checkRequestFineLocation is true; otherwise
     * fine location follows the group sync. The method only grants: a denied or ask OTA mode
     * leaves fine location as it is.
     */
    @Override
    public void syncOtaPermissionStatus(AppPermissionGroupInfo info, Utils utils)
    {
        super.syncOtaPermissionStatus(info, utils);

        if (!checkRequestFineLocation()){
            LogUtil.d(TAG, "syncOtaPermissionStatus return for not use fine location!");
            return;
        }
        int otaMode = OTAAppopsConfigReader.getInstance().getOTAMode(
                info.getApplicationInfo().packageName, 1);
        LogUtil.d(TAG, "OtaMode value from Appops opCode =  1 otaMode = " + otaMode);

        // MODE_DEFAULT is replaced by the platform default of op code 1, and -1 by the group's own
        // mode, so an app with no separate value follows the group. Example: otaMode -1 with
        // mCurrentStatus MODE_FOREGROUND leads to a fine location grant.
        if (otaMode == AppOpsManager.MODE_DEFAULT) {
            otaMode = AppOpsManager.opToDefaultMode(1);
            LogUtil.d(TAG, "Get MODE_DEFAULT Mode Package = " + info.getApplicationInfo().packageName + " opCode = "
                    + 1 + " MODE_DEFAULT = " + otaMode + " for PermissionGroup: " + this.toString());

        } else {
            if (otaMode == -1) {
                // for op 1 without ota update, should read same with op 0.
                otaMode = mCurrentStatus;
                LogUtil.d(TAG, "Set Default Mode Package = " + info.getApplicationInfo().packageName + " opCode = "
                        + 1 + " same with op = 0 defaultMode = " + mCurrentStatus +
                        " for PermissionGroup: " + this.toString());
            }
        }

        if (otaMode == AppOpsManager.MODE_ALLOWED || otaMode == AppOpsManager.MODE_FOREGROUND){
            setFineLocationStatus(info, utils, true);
        }
    }

    /**
     * True only when the app declares fine location and Utils.getCtaEnable() is false. That is the
     * case where syncPermissionStatus leaves fine location out of allowed and foreground grants.
     */
    public boolean checkRequestFineLocation(){
        LogUtil.d(TAG, "checkRequestFineLocation" + FINE_LOCATION);
        if (Utils.getCtaEnable()) {
            return false;
        }
        return checkHasPermission(FINE_LOCATION);
    }

    /**
     * Reports whether the app declares fine location and holds it. The check passes only the
     * package name to the caller context's PackageManager, whereas the sibling variant builds a
     * PackageManager for the uid's user.
     */
    public boolean getFineLocationStatus( AppPermissionGroupInfo info, Utils utils){
        if (!checkHasPermission(FINE_LOCATION)) {
            LogUtil.d(TAG, "app not request " + FINE_LOCATION );
            return false;
        }
        PackageManager pm = utils.getContext().getPackageManager();
        UserHandle user = UserHandle.getUserHandleForUid(info.getApplicationInfo().uid);
        return pm.checkPermission(FINE_LOCATION ,
                info.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check as getFineLocationStatus but for a sibling uid, using a context created for that
     * uid's user, so the grant is read in that user.
     */
    private boolean getFineLocationStatusForSibling(String packageName, int uid, Utils utils){
        if (!checkHasPermission(FINE_LOCATION)) {
            LogUtil.d(TAG, "app not request " + FINE_LOCATION );
            return false;
        }
        UserHandle user = UserHandle.getUserHandleForUid(uid);
        PackageManager pm = utils.getContext().createContextAsUser(user, 0).getPackageManager();
        return pm.checkPermission(FINE_LOCATION ,
                packageName) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Grants or revokes fine location for the app and sets the fine op's package and uid mode to
     * MODE_ALLOWED or MODE_IGNORED to match. Does nothing, not even the preference write, if the
     * app does not declare fine location.
     */
    public void setFineLocationStatus( AppPermissionGroupInfo info, Utils utils, boolean allow){
        if (!checkHasPermission(FINE_LOCATION)) {
            LogUtil.d(TAG, "app not request " + FINE_LOCATION );
            return ;
        }
        PackageManager pm = utils.getContext().getPackageManager();
        UserHandle user = UserHandle.getUserHandleForUid(info.getApplicationInfo().uid);

        // Records the requested switch state under a fixed preference key before the permission
        // change, so it is stored even if a later step throws.
        SharePrefsUtils.putBoolean(utils.getContext(), "allow_fine_location_switch_state", allow);
        if (allow) {
            LogUtil.d(TAG, "setFineLocationStatus before grantRuntimePermission on Package = " + info.getApplicationInfo().packageName +
                    " for Permission =  " + FINE_LOCATION);
            pm.grantRuntimePermission(info.getApplicationInfo().packageName, FINE_LOCATION, user);
            utils.getAppOpsManager().
                    setMode(AppOpsManager.OP_FINE_LOCATION,
                            info.getApplicationInfo().uid,
                            info.getApplicationInfo().packageName,
                            AppOpsManager.MODE_ALLOWED);

            utils.getAppOpsManager().setUidMode(AppOpsManager.OP_FINE_LOCATION,
                    info.getApplicationInfo().uid, AppOpsManager.MODE_ALLOWED);

            LogUtil.d(TAG, "Update current Mode and UID Mode " + AppOpsManager.MODE_ALLOWED +
                    " for PermissionGroup: " + this.toString()
                    + " AppOpsManager.OP_FINE_LOCATION: " + AppOpsManager.OP_FINE_LOCATION + " opMode = " + AppOpsManager.MODE_ALLOWED );


        } else {
            LogUtil.d(TAG, "setFineLocationStatus before revokeRuntimePermission on Package = " +
                    info.getApplicationInfo().packageName +
                    " for Permission =  " + FINE_LOCATION);

            pm.revokeRuntimePermission(info.getApplicationInfo().packageName, FINE_LOCATION, user);
            utils.getAppOpsManager().
                    setMode(AppOpsManager.OP_FINE_LOCATION,
                            info.getApplicationInfo().uid,
                            info.getApplicationInfo().packageName,
                            AppOpsManager.MODE_IGNORED);

            utils.getAppOpsManager().setUidMode(AppOpsManager.OP_FINE_LOCATION,
                    info.getApplicationInfo().uid, AppOpsManager.MODE_IGNORED);
            LogUtil.d(TAG, "Update current Mode and UID Mode " + AppOpsManager.MODE_IGNORED +
                    " for PermissionGroup: " + this.toString()
                    + " AppOpsManager.OP_FINE_LOCATION: " + AppOpsManager.OP_FINE_LOCATION + " opMode = " + AppOpsManager.MODE_IGNORED );

        }
    }

    /**
     * Turns mCurrentStatus into runtime grants and flags for declared permissions in
     * ZuiCtsHelper.RUNTIME_PERMS, in the user of uid. Allowed grants them and clears the user-set,
     * user-fixed and review-required flags. Denied revokes them and sets user-set and user-fixed.
     * Ask revokes them and clears all three flags. Foreground revokes background location and
     * grants the rest, marking each user-set. Any other mode changes nothing.
     */
    private void syncPermissionStatus(int uid, String pkg, Utils utils) {
        try {
            int userId = UserHandle.getUserId(uid);
            // A PackageManager bound to the uid's user, so sibling uids in other users have their
            // own grants checked and changed.
            PackageManager pm = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();
            if (this.mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                if (checkHasPermission(BACKGROUND_LOCATION)) {
                    // Grant again, for status flag not correct for already allowed case.
                    LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " +  pkg +
                            " for Permission =  " + BACKGROUND_LOCATION + " opStatus = " + mCurrentStatus);
                    // Background location is granted before the loop whenever it is declared,
                    // whether or not it is in ZuiCtsHelper.RUNTIME_PERMS.
                    pm.grantRuntimePermission(pkg, BACKGROUND_LOCATION,
                            new UserHandle(userId));
                }
                for (PermissionItem packageItem : mPermissionList) {
                    // Fine location is skipped here unless Utils.getCtaEnable() is true; otherwise
                    // setFineLocationStatus handles it.
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(packageItem.mPermission)) {
                        // For Fine location, ignore grant status when not enable CTA
                        if (FINE_LOCATION.equals(packageItem.mPermission) && !Utils.getCtaEnable()) {
                            LogUtil.d(TAG, "syncPermissionStatus grantRuntimePermission ignore for " +  FINE_LOCATION);
                            continue;
                        }
                        LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " +  pkg +
                                " for Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                        pm.grantRuntimePermission(pkg, packageItem.mPermission,
                                new UserHandle(userId));
                        pm.updatePermissionFlags(packageItem.mPermission, pkg,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                0, // always grant permission
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " +  pkg +
                                " for none runtime Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            } else if (this.mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                for (PermissionItem packageItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(packageItem.mPermission)) {
                        // Permissions are revoked only when currently granted, but the flags below
                        // are written either way.
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " +  pkg +
                                " for Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                        //revoke
                        if (pm.checkPermission(packageItem.mPermission, pkg) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(pkg, packageItem.mPermission, new UserHandle(userId));
                        }
                        // The user-fixed flag set here makes fetchCurrentGroupModeStatus report
                        // denied rather than ask.
                        pm.updatePermissionFlags(packageItem.mPermission, pkg,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED, // revoke permission
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " +  pkg +
                                " for none runtime Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }

            } else if (this.mCurrentStatus == MODE_STATE_ASK) {
                for (PermissionItem packageItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(packageItem.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " +  pkg +
                                " for Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                        //revoke
                        if (pm.checkPermission(packageItem.mPermission, pkg) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(pkg, packageItem.mPermission, new UserHandle(userId));
                        }
                        // Clearing user-fixed here makes fetchCurrentGroupModeStatus report
                        // MODE_STATE_ASK for a denied coarse location on its next read.
                        pm.updatePermissionFlags(packageItem.mPermission, pkg,
                                PackageManager.FLAG_PERMISSION_USER_SET
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                0, // always ask permission
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " +  pkg +
                                " for none runtime Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            } else if (this.mCurrentStatus == AppOpsManager.MODE_FOREGROUND) {
                for (PermissionItem packageItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(packageItem.mPermission)) {
                        // For Fine location, ignore grant status when not enable CTA
                        if (FINE_LOCATION.equals(packageItem.mPermission) && !Utils.getCtaEnable()) {
                            LogUtil.d(TAG, "syncPermissionStatus grantRuntimePermission ignore for " +  FINE_LOCATION);
                            continue;
                        }
                        // Background location is the only permission revoked in foreground mode;
                        // without this step, an app moved from allowed to foreground would keep
                        // background access.
                        if (BACKGROUND_LOCATION.equals(packageItem.mPermission)) {
                            LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " +  pkg +
                                    " for Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                            if (pm.checkPermission(packageItem.mPermission, pkg) == PackageManager.PERMISSION_GRANTED) {
                                pm.revokeRuntimePermission(pkg, packageItem.mPermission, new UserHandle(userId));
                            }
                            pm.updatePermissionFlags(packageItem.mPermission, pkg,
                                    PackageManager.FLAG_PERMISSION_USER_SET
                                            | PackageManager.FLAG_PERMISSION_USER_FIXED
                                            | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                    PackageManager.FLAG_PERMISSION_USER_SET,
                                    // foreground permission
                                    new UserHandle(userId));
                        } else {
                            // Grant again, for status flag not correct for already allowed case.
                            LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " +  pkg +
                                    " for Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                            pm.grantRuntimePermission(pkg, packageItem.mPermission,
                                    new UserHandle(userId));
                            pm.updatePermissionFlags(packageItem.mPermission, pkg,
                                    PackageManager.FLAG_PERMISSION_USER_SET
                                            | PackageManager.FLAG_PERMISSION_USER_FIXED
                                            | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                    PackageManager.FLAG_PERMISSION_USER_SET,
                                    // grant foreground permission
                                    new UserHandle(userId));
                        }
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " +  pkg +
                                " for none runtime Permission =  " + packageItem.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining steps and is only logged. Grants and flags already
            // written stay in place, and syncCurrentGroupModeStatus still goes on to write the op
            // modes.
            LogUtil.d(TAG, "syncPermissionStatus with exception: " + e);
        }
    }

    /**
     * True if any declared permission is coarse, fine or background location; a null or empty list
     * gives false.
     */
    private boolean checkHasLocationPermission() {
        boolean hasLocationPermission = false;
        if (mPermissionList != null && mPermissionList.size() > 0) {
            for (PermissionItem permissionItem : mPermissionList) {
                if (permissionItem.mPermission.equals(COARSE_LOCATION)
                        || permissionItem.mPermission.equals(FINE_LOCATION)
                        || permissionItem.mPermission.equals(BACKGROUND_LOCATION)) {
                    hasLocationPermission = true;
                }
            }
        }
        return hasLocationPermission;
    }

    /**
     * Exact string match against the declared permissions; a null or empty list gives false.
     */
    private boolean checkHasPermission(String permission) {
        if (mPermissionList != null && mPermissionList.size() > 0) {
            for (PermissionItem permissionItem : mPermissionList) {
                if (permissionItem.mPermission.equals(permission)) {
                    return true;
                }
            }
        }
        return false;
    }
}
