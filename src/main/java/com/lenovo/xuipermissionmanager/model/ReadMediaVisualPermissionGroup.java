/*
 * Keeps the visual-media permission group (image reads, video reads and media location) in step
 * with one mode value for a single app. setToDefaultMode looks up a default mode for the group's
 * first op code and stores it in the inherited mCurrentStatus. For apps where isShowPerList is
 * true, it turns an allowed default into MODE_STATE_ASK and then calls syncCurrentGroupModeStatus.
 * That sync first grants, revokes or resets each runtime permission in mPermissionList, then
 * updates review-required status, then writes the same mode to the group's switch op at package
 * and uid level. Every step reads mCurrentStatus, so it must be set before syncing.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.util.Log;

import com.android.permissioncontroller.permission.model.PackageUtil;
import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

public class ReadMediaVisualPermissionGroup extends NormalPermissiongGroup {

    private static final String TAG = "ZuiOps::ReadMediaVisualPermissionGroup";

    private static final String READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO";
    private static final String ACCESS_MEDIA_LOCATION = "android.permission.ACCESS_MEDIA_LOCATION";
    /**
     * Target SDK of the last app passed to setToDefaultMode; it starts at 0 and is only used in
     * log output here.
     */
    private int mAppTargetSDKVersion = 0;

    public ReadMediaVisualPermissionGroup(String name) {
        super(name);
    }

    /**
     * Only the three media permissions are kept and any other item is dropped. A null mPermission
     * throws NullPointerException, because equals is called on it.
     */
    public void addPermission(PermissionItem item) {
        String permission = item.mPermission;
        if(permission.equals(READ_MEDIA_IMAGES) || permission.equals(READ_MEDIA_VIDEO)|| permission.equals(ACCESS_MEDIA_LOCATION)) {
            mPermissionList.add(item);
        }
    }

    @Override
    public void setToDefaultMode(AppPermissionGroupInfo target, Utils utils){
        // Without a group code there is no op to read a default from or to sync, so the method
        // returns with mCurrentStatus and all permissions untouched.
        if (mGroupCodes == null || mGroupCodes.size() == 0) {
            LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return;
        }

        // Only the first group code is used for the default lookup, with MODE_ALLOWED passed as
        // the second argument together with the app's uid and package.
        mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultMode(
                mGroupCodes.get(0).intValue(), AppOpsManager.MODE_ALLOWED, target.getApplicationInfo().uid,
                target.getApplicationInfo().packageName);

        LogUtil.d(TAG, "Get Default Mode Package = " + target.getApplicationInfo().packageName + " opCode = " + mGroupCodes.get(0) + " defaultMode = " + mCurrentStatus +" for PermissionGroup: " + this.toString());
        mAppTargetSDKVersion = target.getApplicationInfo().targetSdkVersion;
        LogUtil.d(TAG, "targetSdkVersion = "
                + mAppTargetSDKVersion + " Package = " + target.getApplicationInfo().packageName);

        boolean isShowPerList = PackageUtil.getInstance(utils.getContext()).isShowPerList(target.getApplicationInfo().packageName);


        // When isShowPerList is false the method returns before any sync. mCurrentStatus then
        // holds the default, but no permission, flag or op mode is written.
        if (!isShowPerList) {
            Log.d("PermDebug", "packageName" + target.getApplicationInfo().packageName+" Is system application");
            return;
        }
        // For listed apps an allowed default becomes MODE_STATE_ASK, so the sync revokes grants
        // and clears user flags instead of granting. Other defaults, such as MODE_IGNORED, pass
        // through unchanged.
        if (this.mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
            Log.d("PermDebug", "packageName" + target.getApplicationInfo().packageName+" Is 3rd Party application");
            this.mCurrentStatus = MODE_STATE_ASK;
        }

        syncCurrentGroupModeStatus(target, utils);
    }

    /**
     * Runtime permissions are changed first, review-required status second and app-op modes last,
     * all from the current mCurrentStatus. With no group codes, only the first two steps run.
     */
    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo target, Utils utils) {

        LogUtil.d(TAG, "update permission states for READ_PHONE_NUMBERS when mAppTargetSDKVersion = " + mAppTargetSDKVersion);
        syncPermissionStatus(target.getApplicationInfo().uid, target.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(target.getApplicationInfo().uid, target.getApplicationInfo().packageName, utils, true);

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            // sync the app-op mode of the group's switch op
            int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
            // Sets the package-level mode of the switch op. The uid-level mode is set next with
            // the same value, so both levels agree.
            utils.getAppOpsManager().setMode(switchOp, target.getApplicationInfo().uid, target.getApplicationInfo().packageName, mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

            utils.getAppOpsManager().setUidMode(switchOp, target.getApplicationInfo().uid, mCurrentStatus);
            LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
        }
    }


    /**
     * Maps mCurrentStatus onto each runtime permission in mPermissionList for the user that owns
     * uid; items outside RUNTIME_PERMS are only logged. Any mode other than allowed, ignored or
     * ask changes nothing. One exception ends the whole loop, so later items can stay unsynced.
     */
    private void syncPermissionStatus(int uid, String packageName, Utils utils) {
        try {
            // The user is derived from the uid so grants target the right profile. For example,
            // uid 1010123 divided by the per-user range of 100000 gives user 10.
            int userId = UserHandle.getUserId(uid);
            PackageManager packageManager = utils.getContext().getPackageManager();
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                AppInfoData.getInstance(utils.getContext()).getAppPermissionGroupInfoByPackage(packageName);
                for (PermissionItem permissionItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = "
                                + packageName
                                + " for Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);

                        packageManager.grantRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        // The mask names user-set, user-fixed and review-required and the value is
                        // 0, so all three are cleared and the grant is not recorded as a user
                        // choice.
                        packageManager.updatePermissionFlags(permissionItem.mPermission, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, 0, new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "
                                + packageName
                                + " for none runtime Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);
                    }
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED){
                for (PermissionItem permissionItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "
                                + packageName
                                + " for Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);

                        // Only a granted permission is revoked, but the flag update below runs
                        // either way.
                        if (packageManager.checkPermission(permissionItem.mPermission, packageName)
                                == PackageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        // Sets user-set and user-fixed while clearing review-required, which
                        // records the denial as a fixed user decision.
                        packageManager.updatePermissionFlags(permissionItem.mPermission, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "
                                + packageName
                                + " for none runtime Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);
                    }
                }
            } else if (mCurrentStatus == MODE_STATE_ASK){
                for (PermissionItem permissionItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "
                                + packageName
                                + " for Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);

                        // In the ask state a granted permission is revoked and its three flags are
                        // cleared, so the app can request it again.
                        if (packageManager.checkPermission(permissionItem.mPermission, packageName)
                                == PackageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                            packageManager.updatePermissionFlags(permissionItem.mPermission, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, 0, new UserHandle(userId));
                        } else {
                            // Not granted: only a DENIED result from a second checkPermission call
                            // triggers the reset sequence below.
                            if (packageManager.checkPermission(permissionItem.mPermission,
                                    packageName) == PackageManager.PERMISSION_DENIED){
                                Log.d(TAG, "The Reset to default comes to denied:" + packageName);
                                // grant, clear the user flags and revoke again so the permission ends up denied without user flags
                                packageManager.grantRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                                packageManager.updatePermissionFlags(permissionItem.mPermission, packageName, PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, 0, new UserHandle(userId));
                                packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                                Log.d(TAG, "The End to default comes to denied:" + packageName);
                            }
                            // This log also runs after the reset sequence, not only when nothing
                            // was changed.
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }

                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "
                                + packageName
                                + " for none runtime Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Package-manager failures are caught and logged here, so callers never see them. The
            // op-mode writes in syncCurrentGroupModeStatus still run afterwards.
            LogUtil.d(TAG, "syncPermissionStatus with exception: " + e);
        }
    }


}
