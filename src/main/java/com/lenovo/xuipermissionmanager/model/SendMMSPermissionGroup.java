/*
 * Pushes a send-MMS group's mCurrentStatus to ZuiNetRuleManager and to one app op, and inherits
 * everything else from ReadMMSPermissionGroup. For the app itself, the rule manager is told
 * through onSetSendMmsOp before the op mode is set. For siblings, the op mode is set first and
 * then onNotifyOperation is called with true. Only the first entry of mGroupCodes is used, mapped
 * to its switch op, and a null or empty list does nothing.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiNetRuleManager;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class SendMMSPermissionGroup extends ReadMMSPermissionGroup {

    private static final String TAG = "ZuiOps::SendMMSPermissionGroup";

    public SendMMSPermissionGroup(String name) {
        super(name);
    }

    /**
     * No runtime permissions, review flags or uid-wide modes are changed here, only the rule
     * manager call and one per-package op mode.
     */
    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils utils) {

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            LogUtil.d(TAG, "syncCurrentGroupModeStatus before call ZuiNetRuleManager.onSetSendMmsOp Mode " + mCurrentStatus);
            ZuiNetRuleManager nrm = ZuiNetRuleManager.getInstance(utils.getContext());
            nrm.onSetSendMmsOp(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, mCurrentStatus);

            // opToSwitch maps the first code to the op that controls its mode, so any further
            // codes in the list are never set.
            int code = AppOpsManager.opToSwitch(mGroupCodes.get(0));
            utils.getAppOpsManager().setMode(code,
                    groupInfo.getApplicationInfo().uid,
                    groupInfo.getApplicationInfo().packageName,
                    mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
            LogUtil.d(TAG, "ZuiNetRuleManager Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
        }
    }

    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String siblingPkgName, Utils utils) {
        // The null or empty check sits inside the loop, so an empty set does nothing and an empty
        // code list makes every iteration a no-op.
        for (Integer siblingUid : siblingUids) {
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                int code = AppOpsManager.opToSwitch(mGroupCodes.get(0));
                utils.getAppOpsManager().setMode(code,
                        siblingUid,
                        siblingPkgName,
                        mCurrentStatus);
                LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + siblingPkgName + "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);

                ZuiNetRuleManager nrm = ZuiNetRuleManager.getInstance(utils.getContext());
                nrm.onNotifyOperation(siblingUid,
                        siblingPkgName,
                        mCurrentStatus, true);
                LogUtil.d(TAG, "ZuiNetRuleManager For Sibling Uid = " + siblingUid + " Package = " + siblingPkgName + "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: "+ code);
            }
        }
    }
}
