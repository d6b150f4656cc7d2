/*
 * Writes a write-SMS group's mCurrentStatus into app-op modes. Any status fetching is inherited
 * from NormalPermissiongGroup. For the app, each code in mGroupCodes is set as listed. For
 * siblings, only the switch op of the first code is set for each sibling uid. No runtime
 * permissions or uid-wide modes are changed.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;

import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class WriteSMSPermissionGroup extends NormalPermissiongGroup {

    private static final String TAG = "ZuiOps::WriteSMSPermissionGroup";
    public WriteSMSPermissionGroup(String name) {
        super(name);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils) {

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            // Codes are passed to setMode directly, without opToSwitch. A null or empty list
            // leaves every mode unchanged.
            for (int i = 0; i < mGroupCodes.size(); i++) {
                int code = mGroupCodes.get(i);
                utils.getAppOpsManager().setMode(code,
                        groupInfo.getApplicationInfo().uid,
                        groupInfo.getApplicationInfo().packageName,
                        mCurrentStatus);
                LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
            }
        }
    }

    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String siblingPkgName, Utils utils) {
        for (Integer siblingUid : siblingUids) {
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                // Only the first code is used here, mapped to its switch op, so siblings may get a
                // different op set than the app when the list holds several codes.
                int code = AppOpsManager.opToSwitch(mGroupCodes.get(0));
                utils.getAppOpsManager().setMode(code,
                        siblingUid,
                        siblingPkgName,
                        mCurrentStatus);
                LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + siblingPkgName + "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
            }
        }
    }
}
