/*
 * Applies a write-settings group's mCurrentStatus to the first op in mGroupCodes, mapped to its
 * switch op, for the app and for each sibling uid. Besides the per-package mode, codes below 121
 * also get a uid-wide mode. That uid mode is reset to the op's default rather than set to
 * mCurrentStatus, so the chosen state is carried by the package mode. A null or empty code list
 * does nothing.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;

import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class WriteSettingsPermissionGroup extends NormalPermissiongGroup {

    private static final String TAG = "ZuiOps::WriteSettingsPermissionGroup";

    public WriteSettingsPermissionGroup(String name) {
        super(name);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils) {

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            // Any codes after the first are ignored.
            int code = AppOpsManager.opToSwitch(mGroupCodes.get(0));
            LogUtil.d(TAG, "before call setMode code = " + code + " mCurrentStatus = " + mCurrentStatus);
            utils.getAppOpsManager().setMode(code,
                    groupInfo.getApplicationInfo().uid,
                    groupInfo.getApplicationInfo().packageName,
                    mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code + " opMode = " + mCurrentStatus);
            // setUidMode gets opToDefaultMode of the unmapped first code, not mCurrentStatus. With
            // mCurrentStatus MODE_ALLOWED, for example, the package mode becomes allowed while the
            // uid mode goes back to the default.
            if (code < 121) {
                LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code + " opMode = " + AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
                utils.getAppOpsManager().setUidMode(code,
                        groupInfo.getApplicationInfo().uid,
                        AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
            }
        }
    }

    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String siblingPkgName, Utils utils) {
        for (Integer siblingUid : siblingUids) {
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                int code = AppOpsManager.opToSwitch(mGroupCodes.get(0));
                utils.getAppOpsManager().setMode(code,
                        siblingUid,
                        siblingPkgName,
                        mCurrentStatus);
                LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + siblingPkgName + "Update current Mode " + AppOpsManager.opToDefaultMode(mGroupCodes.get(0)) + " for PermissionGroup: " + toString() + " switchOp: "+ code);
                // Applies the same 121 cutoff and default-mode reset to each sibling uid as to the
                // app itself.
                if (code < 121) {
                    utils.getAppOpsManager().setUidMode(code,
                            siblingUid,
                            AppOpsManager.opToDefaultMode(mGroupCodes.get(0)));
                }
            }
        }
    }
}
