/*
 * Writes the chosen mode for this group's app ops without touching runtime permissions or review
 * flags. For each op it first reads the raw current mode and writes only when that differs from
 * mCurrentStatus. This runs for a single app, or for each uid that shares a package.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;

import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class FloatWindowPermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::FloatWindowPermissionGroup";

    public FloatWindowPermissionGroup(String group) {
        super(group);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo group, Utils utils) {

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            for (int j = 0; j < mGroupCodes.size(); j++) {
                // Group codes are mapped to their switch op before reading and writing.
                int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(j));
                String opPublicName = AppOpsManager.opToPublicName(switchOp);
                // The raw mode is read by the op's public name. When it already equals
                // mCurrentStatus, neither the package mode nor the uid mode is written.
                int cmode = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(opPublicName, group.getApplicationInfo().uid, group.getApplicationInfo().packageName);

                LogUtil.d(TAG, "before call setMode code = " + switchOp + " mCurrentStatus = " + mCurrentStatus + " cmode = " + cmode);
                if (cmode != mCurrentStatus) {
                    utils.getAppOpsManager().setMode(switchOp, group.getApplicationInfo().uid, group.getApplicationInfo().packageName, mCurrentStatus);
                    LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
                    /* 24: system alert window op */
                    if (switchOp == 24) {
                        LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp + " opMode = " + AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
                        // For this op, the uid mode is set to the default mode of the first group
                        // code rather than to mCurrentStatus, so only the package-level mode
                        // carries the chosen value.
                        utils.getAppOpsManager().setUidMode(switchOp, group.getApplicationInfo().uid,
                                AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
                    }
                }
            }
        }
    }

    /**
     * Applies the same compare-then-write to each uid in siblingUids with pkgName; an empty set or
     * an empty mGroupCodes writes nothing.
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String pkgName, Utils utils) {
        for (Integer uid : siblingUids) {
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                for (int j = 0; j < mGroupCodes.size(); j++) {
                    int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(j));
                    String opPublicName = AppOpsManager.opToPublicName(switchOp);
                    int cmode = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(opPublicName, uid, pkgName);
                    if (cmode != mCurrentStatus) {
                        utils.getAppOpsManager().setMode(switchOp, uid, pkgName, mCurrentStatus);
                        LogUtil.d(TAG, "For Sibling Uid = " + uid + " Package = " + pkgName +
                                "Update current Mode " + AppOpsManager.opToDefaultMode(mGroupCodes.get(0)) + " for PermissionGroup: " + toString() + " switchOp: " + switchOp);
                        /* 24: system alert window op */
                        if (switchOp == 24) {
                            // As in the single-app path, the uid mode gets the first code's
                            // default mode, not mCurrentStatus.
                            utils.getAppOpsManager().setUidMode(switchOp, uid,
                                    AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
                        }
                    }
                }
            }
        }
    }
}
