/*
 * Applies a storage permission group's chosen mode to an app in two layers: runtime permissions
 * and their flags through a per-user PackageManager, then package and uid app-op modes. Both sync
 * paths run syncPermissionStatus, then the inherited switchPermissionReviewRequiredStatus, then
 * the op writes. The sibling path repeats this for each uid with a shared package name. Entries of
 * mGroupCodes are written as op codes exactly as stored, with no mapping to a switch op, so they
 * must already be the ops to change.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.UserHandle;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class ExternalStoragePermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::ExternalStoragePermissionGroup";

    public ExternalStoragePermissionGroup(String group) {
        super(group);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo group, Utils utils) {

        syncPermissionStatus(group.getApplicationInfo().uid, group.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(group.getApplicationInfo().uid, group.getApplicationInfo().packageName, utils, /* enabled= */ true);

        // With a null or empty mGroupCodes, only the permission and review-flag steps take effect.
        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            for (int j = 0; j < mGroupCodes.size(); j++) {
                int switchOp = mGroupCodes.get(j);

                utils.getAppOpsManager().setMode(switchOp, group.getApplicationInfo().uid, group.getApplicationInfo().packageName, mCurrentStatus);
                LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp);
                // The package mode is always written, but the uid-wide mode is written only under
                // the limit, so ops at or above it have their uid mode left unchanged here.
                if (switchOp < 121) {
                    /* uid mode is only set for op codes below 121 */
                    LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
                    utils.getAppOpsManager().setUidMode(switchOp, group.getApplicationInfo().uid, mCurrentStatus);
                }
            }
        }
    }

    /**
     * Runs the same steps for each uid in siblingUids with pkgName; an empty set does nothing.
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String pkgName, Utils utils) {
        for (Integer uid : siblingUids) {

            syncPermissionStatus(uid, pkgName, utils);
            switchPermissionReviewRequiredStatus(uid, pkgName, utils, /* enabled= */ true);
            if (mGroupCodes != null && mGroupCodes.size() > 0) {

                for (int j = 0; j < mGroupCodes.size(); j++) {
                    int switchOp = mGroupCodes.get(j);
                    utils.getAppOpsManager().setMode(switchOp, uid, pkgName, mCurrentStatus);
                    LogUtil.d(TAG, "For Sibling Uid = " + uid + " Package = " + pkgName +
                            "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp);
                    if (switchOp < 121) {
                        /* uid mode is only set for op codes below 121 */
                        utils.getAppOpsManager().setUidMode(switchOp, uid, mCurrentStatus);
                    }

                }
            }
        }
    }

    /**
     * Matches runtime permission state to mCurrentStatus for one uid's user. Every
     * updatePermissionFlags call uses the mask REVIEW_REQUIRED|USER_FIXED|USER_SET with
     * controlFlag as the value: mask flags present in the value are set and the rest are cleared.
     * Permissions outside ZuiCtsHelper.RUNTIME_PERMS are skipped without logging, and other
     * statuses change nothing.
     */
    private void syncPermissionStatus(int uid, String packageName, Utils utils) {
        try {
            int userId = UserHandle.getUserId(uid);
            // The user id comes from the uid (for example, uid 1010123 gives user 10), and that
            // user's PackageManager is used for every call below.
            PackageManager pm = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();

            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                /*for grant */
                int controlFlag = 0;
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        // Grant case: the value 0 clears all three flags after granting.
                        pm.grantRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_USER_SET,
                                controlFlag,
                                new UserHandle(userId));
                    }
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                /*for reject */
                int controlFlag = PackageManager.FLAG_PERMISSION_USER_SET
                        | PackageManager.FLAG_PERMISSION_USER_FIXED;
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        // Reject case: the permission is revoked only if granted, then USER_SET
                        // and USER_FIXED are set and REVIEW_REQUIRED is cleared.
                        if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_USER_SET,
                                controlFlag,
                                new UserHandle(userId));
                    }
                }
            } else if (mCurrentStatus == MODE_STATE_ASK) {
                /*for never ask */
                int controlFlag = PackageManager.FLAG_PERMISSION_USER_SET;
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        // Ask case: the value is USER_SET alone, so USER_SET is set while
                        // USER_FIXED and REVIEW_REQUIRED are cleared. It differs from reject only
                        // by leaving USER_FIXED off.
                        if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                                        | PackageManager.FLAG_PERMISSION_USER_FIXED
                                        | PackageManager.FLAG_PERMISSION_USER_SET,
                                controlFlag,
                                new UserHandle(userId));
                    }
                }
            }
        } catch (Exception e) {
            // A failure stops the loop at that item and leaves later permissions unchanged; the
            // caller still goes on to write app-op modes.
            LogUtil.w(TAG, "syncPermissionStatus with exception: " + e);
        }
    }
}
