/*
 * Applies a permission group's chosen mode (mCurrentStatus) to an app in two layers: runtime
 * permissions and their flags through a per-user PackageManager, then package and uid app-op modes
 * through the AppOpsManager. Each sync path calls syncPermissionStatus first, then the inherited
 * switchPermissionReviewRequiredStatus, then sets modes for each op in mGroupCodes. The sibling
 * path repeats these steps for every uid in a set that shares one package name. The target mode,
 * the ops and the permissions are read from inherited fields, so those fields should hold their
 * intended values before either sync method is called.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class CalendarAccessPermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::CalendarAccessPermissionGroup";

    public CalendarAccessPermissionGroup(String group) {
        super(group);
    }

    /**
     * Syncs one app: its uid and package name come from group's ApplicationInfo, and its
     * targetSdkVersion decides the camera case below. If mGroupCodes is null or empty, only the
     * permission and review-flag steps run.
     */
    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo group, Utils utils) {

        syncPermissionStatus(group.getApplicationInfo().uid, group.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(group.getApplicationInfo().uid, group.getApplicationInfo().packageName, utils, /* enabled= */ true);

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            for (int j = 0; j < mGroupCodes.size(); j++) {
                // Each group code is mapped to its switch op, so codes that share a switch op
                // write the same mode to that op more than once.
                int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(j));

                LogUtil.d(TAG, "before call setMode code = " + switchOp + " mCurrentStatus = " + mCurrentStatus);

                // The package mode is written for every op, while the uid-wide mode below is
                // written only under the op-code limit.
                utils.getAppOpsManager().setMode(switchOp, group.getApplicationInfo().uid, group.getApplicationInfo().packageName, mCurrentStatus);
                LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);

                if (switchOp < 121) {
                    /* uid mode is only set for op codes below 121 */
                    LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
                    /* 26: camera op */
                    if (switchOp == 26 && group.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                        // For an app whose targetSdkVersion is below M (23), the uid mode for this
                        // op is pinned to MODE_ALLOWED whatever mCurrentStatus holds, while the
                        // package mode written above still carries mCurrentStatus. For example,
                        // with MODE_IGNORED and target 22, the package mode is IGNORED and the uid
                        // mode is ALLOWED.
                        LogUtil.w(TAG, "For Camera Op and Before M, setUidMode to MODE_STATE_ALLOW");
                        utils.getAppOpsManager().setUidMode(switchOp, group.getApplicationInfo().uid, AppOpsManager.MODE_ALLOWED);
                    } else {
                        utils.getAppOpsManager().setUidMode(switchOp, group.getApplicationInfo().uid, mCurrentStatus);
                    }
                }
            }
        }

    }

    /**
     * Runs the same sequence as the single-app sync for each uid in siblingUids with the shared
     * pkgName. No targetSdkVersion is consulted here, so there is no camera pre-M case and the uid
     * mode always gets mCurrentStatus. An empty set does nothing.
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String pkgName, Utils utils) {
        for (Integer uid : siblingUids) {
            syncPermissionStatus(uid, pkgName, utils);
            switchPermissionReviewRequiredStatus(uid, pkgName, utils, /* enabled= */ true);
            if (mGroupCodes != null && mGroupCodes.size() > 0) {

                for (int j = 0; j < mGroupCodes.size(); j++) {
                    int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(j));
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
     * Brings the runtime permissions in mPermissionList in line with mCurrentStatus for one uid
     * and package. In each updatePermissionFlags call, permFlag is the mask and controlFlag is the
     * value: flags in the mask are set if they are also in the value and cleared otherwise. Only
     * permissions in ZuiCtsHelper.RUNTIME_PERMS are changed, and the others are only logged. Any
     * status other than MODE_ALLOWED, MODE_IGNORED or MODE_STATE_ASK changes nothing.
     */
    private void syncPermissionStatus(int uid, String packageName, Utils utils) {
        try {
            int userId = UserHandle.getUserId(uid);
            // The user id derived from the uid selects whose PackageManager is used; for example,
            // uid 1010123 gives user 10, so a secondary profile's app is changed in that profile.
            PackageManager pm = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {

                AppInfoData appInfoData = AppInfoData.getInstance(utils.getContext());
                AppPermissionGroupInfo appPermissionGroupInfo = null;
                appPermissionGroupInfo = appInfoData.getAppPermissionGroupInfoByPackage(packageName);
                if (appPermissionGroupInfo != null && ((appPermissionGroupInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0 ||
                        (appPermissionGroupInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                    LogUtil.d(TAG, "syncPermissionStatus add FLAG_PERMISSION_SYSTEM_FIXED for system app");
                }

                /*for grant */
                int controlFlag = 0;
                // Grant case: the mask covers REVIEW_REQUIRED, USER_FIXED and USER_SET and the
                // value is 0, so all three flags are cleared after granting.
                int permFlag = PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                        | PackageManager.FLAG_PERMISSION_USER_FIXED |
                        PackageManager.FLAG_PERMISSION_USER_SET;
                if (("com.lenovo.menu_assistant").equals(packageName)) {
                    /*add le voice */
                    LogUtil.d(TAG, "syncPermissionStatus add FLAG_PERMISSION_SYSTEM_FIXED for le-voice app");
                    // For this one hard-coded package, SYSTEM_FIXED is in both the mask and the
                    // value, so it is set while the other three flags are cleared.
                    controlFlag = PackageManager.FLAG_PERMISSION_SYSTEM_FIXED;
                    permFlag = controlFlag
                            | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                            | PackageManager.FLAG_PERMISSION_USER_FIXED
                            | PackageManager.FLAG_PERMISSION_USER_SET;
                }
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {

                        LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " + packageName + " for Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);

                        // The grant comes before the flag rewrite. If any call throws, the catch
                        // below ends the whole method, so later items in the list are left
                        // unchanged.
                        pm.grantRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                permFlag,
                                controlFlag,
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName + " for none runtime Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                /*for reject */
                int controlFlag = PackageManager.FLAG_PERMISSION_USER_SET
                        | PackageManager.FLAG_PERMISSION_USER_FIXED;
                // Reject case: the value USER_SET|USER_FIXED within the mask
                // REVIEW_REQUIRED|USER_FIXED|USER_SET leaves the permission user-set and
                // user-fixed, with review-required cleared.
                int permFlag = PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                        | PackageManager.FLAG_PERMISSION_USER_FIXED |
                        PackageManager.FLAG_PERMISSION_USER_SET;
                if (("com.lenovo.menu_assistant").equals(packageName)) {
                    LogUtil.d(TAG, "syncPermissionStatus remove FLAG_PERMISSION_SYSTEM_FIXED for le-voice app");
                    // SYSTEM_FIXED is added to the mask but not to the value, so a SYSTEM_FIXED
                    // set by the grant branch for this package is cleared.
                    permFlag = PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                            | PackageManager.FLAG_PERMISSION_USER_FIXED
                            | PackageManager.FLAG_PERMISSION_USER_SET |
                            PackageManager.FLAG_PERMISSION_SYSTEM_FIXED;
                }
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + packageName + " for Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);

                        // The revoke runs only for a permission that is currently granted, but the
                        // flags are rewritten either way.
                        if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                permFlag,
                                controlFlag,
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName + " for none runtime Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            } else if (mCurrentStatus == MODE_STATE_ASK) {
                /*for never ask */
                int controlFlag = 0;
                // Ask case: the value is 0, so the permission ends revoked with USER_SET,
                // USER_FIXED and REVIEW_REQUIRED all cleared.
                int permFlag = PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                        | PackageManager.FLAG_PERMISSION_USER_FIXED |
                        PackageManager.FLAG_PERMISSION_USER_SET;
                if (("com.lenovo.menu_assistant").equals(packageName)) {
                    LogUtil.d(TAG, "syncPermissionStatus remove FLAG_PERMISSION_SYSTEM_FIXED for le-voice app");
                    // As in the reject case, SYSTEM_FIXED is cleared for this package.
                    permFlag = PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED
                            | PackageManager.FLAG_PERMISSION_USER_FIXED
                            | PackageManager.FLAG_PERMISSION_USER_SET |
                            PackageManager.FLAG_PERMISSION_SYSTEM_FIXED;
                }
                for (PermissionItem item : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + packageName + " for Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);

                        if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        pm.updatePermissionFlags(item.mPermission, packageName,
                                permFlag,
                                controlFlag,
                                new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName + " for none runtime Permission =  " + item.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so callers go on to write app-op modes even if
            // the permission sync stopped part way.
            LogUtil.w(TAG, "syncPermissionStatus with exception: " + e);
        }
    }
}
