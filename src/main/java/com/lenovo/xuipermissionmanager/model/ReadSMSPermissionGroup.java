/*
 * Reads and applies an app's SMS-reading permission state, covering both the runtime permission
 * kept by the package manager and the matching app-op modes. fetchCurrentGroupModeStatus fills the
 * inherited mCurrentStatus either from the runtime grant plus its user-fixed flag or from the raw
 * app-op mode, checking READ_SMS unless the group lists only RECEIVE_SMS. The two sync methods
 * push mCurrentStatus back out in a fixed order: grant or revoke the runtime permissions and
 * adjust their flags, switch the review-required state through the inherited helper, then write
 * each op code in mGroupCodes per package and, below a code cutoff, per uid. mCurrentStatus must
 * therefore be fetched or set before either sync call.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class ReadSMSPermissionGroup extends NormalPermissiongGroup {

    private static final String TAG = "ZuiOps::ReadSMSPermissionGroup";
    /**
     * Both names are matched against mPermissionList entries by checkHasPermission and passed to
     * the package manager as the checked permission.
     */
    private static final String READ_SMS_PERM = "android.permission.READ_SMS";
    private static final String RECEIVE_SMS_PERM = "android.permission.RECEIVE_SMS";

    public ReadSMSPermissionGroup(String name) {
        super(name);
    }

    /**
     * Sets mCurrentStatus to MODE_ALLOWED, MODE_IGNORED or MODE_STATE_ASK. If the app targets M or
     * later, the group has permissions and the checked permission is in RUNTIME_PERMS, the package
     * manager's grant decides. Otherwise, when op codes exist, the raw app-op mode decides. When
     * neither branch applies, mCurrentStatus keeps its previous value.
     */
    @Override
    public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils) {
        LogUtil.d(TAG, "fetchCurrentGroupModeStatus Package = " + groupInfo.getApplicationInfo().packageName + " targetSDK = " + groupInfo.getApplicationInfo().targetSdkVersion);
        String checkedPerm;
        int checkedOp;
        // RECEIVE_SMS is checked only when READ_SMS is absent and RECEIVE_SMS is present. A list
        // of {RECEIVE_SMS} gives OP_RECEIVE_SMS, while {READ_SMS, RECEIVE_SMS} or an empty list
        // falls through to READ_SMS.
        if (!checkHasPermission(READ_SMS_PERM) && checkHasPermission(RECEIVE_SMS_PERM)) {
            checkedPerm = RECEIVE_SMS_PERM;
            checkedOp = AppOpsManager.OP_RECEIVE_SMS;
        } else {
            checkedPerm = READ_SMS_PERM;
            checkedOp = AppOpsManager.OP_READ_SMS;
        }

        if (groupInfo.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && mPermissionList.size() > 0 && ZuiCtsHelper.RUNTIME_PERMS.contains(checkedPerm)) {
            PackageManager packageManager = utils.getContext().getPackageManager();
            // The user is needed only by getPermissionFlags, which reads flags per user.
            UserHandle user = UserHandle.getUserHandleForUid(groupInfo.getApplicationInfo().uid);
            if (packageManager.checkPermission(checkedPerm, groupInfo.getApplicationInfo().packageName) == packageManager.PERMISSION_GRANTED) {
                mCurrentStatus = AppOpsManager.MODE_ALLOWED;
            } else {
                mCurrentStatus = AppOpsManager.MODE_IGNORED;
            }
            LogUtil.d(TAG, "fetchCurrentGroupModeStatus checkPermission mCurrentStatus = " + mCurrentStatus + " for PermissionGroup: " + toString() + " CheckedPermission = " + checkedPerm);
            // A revoked permission is reported as ask unless FLAG_PERMISSION_USER_FIXED is set.
            // For example, flags without that bit give (flags & USER_FIXED) == 0, so the status
            // becomes MODE_STATE_ASK, and only a user-fixed denial stays MODE_IGNORED.
            if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                int flags = packageManager.getPermissionFlags(checkedPerm,
                        groupInfo.getApplicationInfo().packageName, user);

                LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = " + mCurrentStatus + " for PermissionGroup: " + toString() + " FLAG_PERMISSION_USER_FIXED = " + (flags & PackageManager.FLAG_PERMISSION_USER_FIXED));
                if ((flags & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                    mCurrentStatus = MODE_STATE_ASK;
                }
            }
        } else if (mGroupCodes != null && mGroupCodes.size() > 0) {
            // The op is mapped to its switch op and then to its public name, because
            // unsafeCheckOpRawNoThrow is called here with a name, not a code.
            int switchOp = AppOpsManager.opToSwitch(checkedOp);
            String codeName = AppOpsManager.opToPublicName(switchOp);
            mCurrentStatus = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(codeName,
                    groupInfo.getApplicationInfo().uid,
                    groupInfo.getApplicationInfo().packageName);
            LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus =  " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp);
            // The same user-fixed rule turns an ignored op mode into ask, but only for apps
            // targeting M or later that have permissions listed. A checked permission outside
            // RUNTIME_PERMS keeps MODE_IGNORED and is only logged.
            if (mCurrentStatus == AppOpsManager.MODE_IGNORED && mPermissionList.size() > 0 && groupInfo.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                if (ZuiCtsHelper.RUNTIME_PERMS.contains(checkedPerm)) {
                    PackageManager packageManager = utils.getContext().getPackageManager();
                    UserHandle user = UserHandle.getUserHandleForUid(groupInfo.getApplicationInfo().uid);
                    int flags = packageManager.getPermissionFlags(checkedPerm,
                            groupInfo.getApplicationInfo().packageName, user);
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp = " + switchOp + " FLAG_PERMISSION_USER_FIXED = " + (flags & PackageManager.FLAG_PERMISSION_USER_FIXED));
                    if ((flags & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                        mCurrentStatus = MODE_STATE_ASK;
                    }
                } else {
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus Mode " + mCurrentStatus + " for none runtime Permission = " + toString() + " mCurrentStatus = " + mCurrentStatus);
                }
            }
        }
    }

    /**
     * Order matters: runtime permissions are synced from mCurrentStatus first, then the
     * review-required state is switched, then every code in mGroupCodes gets mCurrentStatus as its
     * package mode. Codes are used as listed, without opToSwitch.
     */
    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils) {
        syncPermissionStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, utils, true);
        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            for (int i = 0; i < mGroupCodes.size(); i++) {
                int code = mGroupCodes.get(i);
                utils.getAppOpsManager().setMode(code,
                        groupInfo.getApplicationInfo().uid,
                        groupInfo.getApplicationInfo().packageName,
                        mCurrentStatus);
                LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
                // Uid-wide modes are written only for codes below 121. A code of 120 gets both
                // setMode and setUidMode, while 121 gets only the package mode set above.
                if (code < 121) {
                    LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code + " opMode = " + mCurrentStatus);
                    utils.getAppOpsManager().setUidMode(code,
                            groupInfo.getApplicationInfo().uid,
                            mCurrentStatus);
                }
            }
        }
    }

    /**
     * Repeats the three sync steps for each sibling uid under one shared package name, using this
     * group's mCurrentStatus, not any sibling's own state. An empty set changes nothing.
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String siblingPkgName, Utils utils) {
        for (Integer siblingUid : siblingUids) {
            syncPermissionStatus(siblingUid, siblingPkgName, utils);
            switchPermissionReviewRequiredStatus(siblingUid, siblingPkgName, utils, true);
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                for (int i = 0; i < mGroupCodes.size(); i++) {
                    int code = mGroupCodes.get(i);
                    utils.getAppOpsManager().setMode(code,
                            siblingUid,
                            siblingPkgName,
                            mCurrentStatus);
                    LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + siblingPkgName + "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
                    if (code < 121) {
                        utils.getAppOpsManager().setUidMode(code,
                                siblingUid,
                                mCurrentStatus);
                    }
                }
            }
        }
    }

    /**
     * Makes the runtime permissions in mPermissionList match mCurrentStatus for the user that owns
     * uid. Allowed grants each permission. Ignored revokes any granted one and marks it user-set
     * and user-fixed. Ask revokes it and records no user decision. Other statuses and non-runtime
     * permissions are left alone. Any exception is logged and skips the remaining items.
     */
    private void syncPermissionStatus(int uid, String packageName, Utils utils) {
        try {
            int userId = UserHandle.getUserId(uid);
            // The package manager comes from a context created for the uid's user, so its
            // permission checks and changes apply to that user.
            PackageManager packageManager = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                for(PermissionItem permissionItem:mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        packageManager.grantRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        // updatePermissionFlags sets each flag in the mask to the matching bit of
                        // the value. A value of 0 clears user-set, user-fixed and review-required.
                        packageManager.updatePermissionFlags(permissionItem.mPermission,
                                packageName,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                0, new UserHandle(userId));
                    }
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED){
                for(PermissionItem permissionItem:mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        // Revoke runs only when the permission is currently granted, but the flags
                        // below are updated either way.
                        if (packageManager.checkPermission(permissionItem.mPermission,
                                packageName) == packageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        // Sets user-set and user-fixed and clears review-required. This is the
                        // state that fetchCurrentGroupModeStatus reads back as MODE_IGNORED rather
                        // than ask.
                        packageManager.updatePermissionFlags(permissionItem.mPermission,
                                packageName,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                    }
                }
            } else if (mCurrentStatus == MODE_STATE_ASK) {
                for(PermissionItem permissionItem:mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        if (packageManager.checkPermission(permissionItem.mPermission,
                                packageName) == packageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        packageManager.updatePermissionFlags(permissionItem.mPermission,
                                packageName,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                0, new UserHandle(userId));
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "syncPermissionStatus with exception: " + e);
        }
    }

    /**
     * True when any entry in mPermissionList has exactly this name. A null or empty list gives
     * false.
     */
    private boolean checkHasPermission(String perm) {
        if (mPermissionList != null && mPermissionList.size() > 0) {
            for (PermissionItem permissionItem : mPermissionList) {
                if (permissionItem.mPermission.equals(perm)) {
                    return true;
                }
            }
        }
        return false;
    }
}
