/*
 * Restricts a permission group to five nearby-device permissions and keeps the app's runtime
 * permission grants and app-op modes in line with one group mode held in the inherited
 * mCurrentStatus. setToDefaultMode looks up a default mode from the first entry of mGroupCodes,
 * may turn an allowed result into ask, and then hands off to syncCurrentGroupModeStatus. That
 * method first applies mCurrentStatus to the runtime permissions through syncPermissionStatus,
 * then switches the review-required status, and finally writes the same mode as both a package and
 * a uid app-op mode. mCurrentStatus must be set before a sync, because every step reads it.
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

public class NearByDevicesPermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::NearByDevicesPermissionGroup";
    private static final String BLUETOOTH_ADVERTISE = "android.permission.BLUETOOTH_ADVERTISE";
    private static final String BLUETOOTH_CONNECT = "android.permission.BLUETOOTH_CONNECT";
    private static final String BLUETOOTH_SCAN = "android.permission.BLUETOOTH_SCAN";
    private static final String UWB_RANGING = "android.permission.UWB_RANGING";
    private static final String NEARBY_WIFI_DEVICES = "android.permission.NEARBY_WIFI_DEVICES";

    /**
     * Stays 0 until setToDefaultMode runs, so a sync called earlier logs 0 here.
     */
    private int mAppTargetSDKVersion = 0;

    public NearByDevicesPermissionGroup(String packageName) {
        super(packageName);
    }

    @Override
    public void addPermission(PermissionItem permissionItem) {
        // Only these five exact strings are kept, and any other item is dropped without notice;
        // equals is called on mPermission, so a null permission name throws.
        if (permissionItem.mPermission.equals(BLUETOOTH_ADVERTISE)
            || permissionItem.mPermission.equals(BLUETOOTH_CONNECT)
            || permissionItem.mPermission.equals(BLUETOOTH_SCAN)
            || permissionItem.mPermission.equals(UWB_RANGING)
            || permissionItem.mPermission.equals(NEARBY_WIFI_DEVICES)) {
            mPermissionList.add(permissionItem);
        }
    }

    @Override
    public void setToDefaultMode(AppPermissionGroupInfo appInfo, Utils utils) {
        // With no op code there is nothing to look up, so mCurrentStatus and the target SDK are
        // left as they were and no sync happens.
        if (mGroupCodes == null || mGroupCodes.size() == 0)
        {
            LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return ;
        }

        // Only the first op code decides the default for the whole group.
        mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultMode(mGroupCodes.get(0), AppOpsManager.MODE_ALLOWED, appInfo.getApplicationInfo().uid, appInfo.getApplicationInfo().packageName);

        LogUtil.d(TAG, "Get Default Mode Package = " + appInfo.getApplicationInfo().packageName + " opCode = " + mGroupCodes.get(0) + " defaultMode = " + mCurrentStatus + " for PermissionGroup: " + this.toString());

        //Save the target SDK version
        mAppTargetSDKVersion = appInfo.getApplicationInfo().targetSdkVersion;
        LogUtil.d(TAG, "targetSdkVersion = "+mAppTargetSDKVersion+" Package = "+appInfo.getApplicationInfo().packageName);
        // Example: a default of MODE_ALLOWED with targetSdkVersion 33 for a listed package becomes
        // MODE_STATE_ASK, while the same app at target 30 stays allowed; other default modes are
        // never changed here.
        if (PackageUtil.getInstance(utils.getContext()).isShowPerList(appInfo.getApplicationInfo().packageName)) {
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED && mAppTargetSDKVersion >= 31) {
                // Ask mode
                mCurrentStatus = MODE_STATE_ASK;
            }
        }

        // Applies the chosen default at once, so resetting also rewrites grants and app-ops.
        syncCurrentGroupModeStatus(appInfo, utils);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo appInfo, Utils utils) {
        LogUtil.d(TAG, "update permission states for READ_PHONE_NUMBERS when mAppTargetSDKVersion = " + mAppTargetSDKVersion);
        // Runtime grants are updated before the app-op modes are written below.
        syncPermissionStatus(appInfo.getApplicationInfo().uid, appInfo.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(appInfo.getApplicationInfo().uid, appInfo.getApplicationInfo().packageName, utils, true);

        // Without group codes only the grants and the review status change, and the app-op modes
        // are left untouched.
        if (mGroupCodes != null && mGroupCodes.size() > 0)
        {
            // The mode is set on the switch op that opToSwitch maps the first code to, not on the
            // code itself.
            int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
            utils.getAppOpsManager().setMode(switchOp, appInfo.getApplicationInfo().uid,
                    appInfo.getApplicationInfo().packageName, mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

            // The same mode is written per package above and per uid here.
            utils.getAppOpsManager().setUidMode(switchOp, appInfo.getApplicationInfo().uid, mCurrentStatus);
            LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
        }
    }

    private void syncPermissionStatus(int uid, String pkgName, Utils utils) {
        try {
            // Set permission status
            final int userId = UserHandle.getUserId(uid);
            final PackageManager pm = utils.getContext().getPackageManager();

            // Only these three modes are handled; any other value leaves every permission as it
            // is.
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                AppInfoData.getInstance(utils.getContext()).getAppPermissionGroupInfoByPackage(pkgName);
                for (PermissionItem permission: mPermissionList) {
                    // Permissions outside ZuiCtsHelper.RUNTIME_PERMS are only logged in every
                    // branch.
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " + pkgName + " for Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                        pm.grantRuntimePermission(pkgName, permission.mPermission, new UserHandle(UserHandle.getUserId(uid)));
                        // After the grant, the flags in mask 67 are cleared to 0.
                        pm.updatePermissionFlags(permission.mPermission, pkgName, 67, 0,
                                new UserHandle(userId));
                    }
                    else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + pkgName + " for none runtime Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                for (PermissionItem permission: mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + pkgName + " for Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                        // Revoking happens only when the permission is granted, but the flags in
                        // mask 67 are set to 3 either way.
                        if(pm.checkPermission(permission.mPermission,pkgName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(pkgName, permission.mPermission, new UserHandle(userId));
                        }
                        else
                        {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        pm.updatePermissionFlags(permission.mPermission, pkgName, 67, 3,
                                new UserHandle(userId));
                    }
                    else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + pkgName + " for none runtime Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            }
            else if (mCurrentStatus == MODE_STATE_ASK) {
                for (PermissionItem permission: mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + pkgName + " for Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                        // In ask mode a granted permission is revoked and its flags cleared, so it
                        // ends up denied with no flags set in mask 67.
                        if(pm.checkPermission(permission.mPermission,pkgName) == PackageManager.PERMISSION_GRANTED) {
                            pm.revokeRuntimePermission(pkgName, permission.mPermission, new UserHandle(userId));
                            pm.updatePermissionFlags(permission.mPermission, pkgName, 67, 0,
                                    new UserHandle(userId));
                        }
                        else
                        {
                            // Example: a denied permission is granted, its flags are cleared, and
                            // it is revoked again, so it also ends denied with those flags
                            // cleared, matching the granted case.
                            if(pm.checkPermission(permission.mPermission,pkgName) == PackageManager.PERMISSION_DENIED) {
                                Log.d(TAG, "The Reset to default comes to denied:" + pkgName);
                                pm.grantRuntimePermission(pkgName, permission.mPermission, new UserHandle(UserHandle.getUserId(uid)));
                                pm.updatePermissionFlags(permission.mPermission, pkgName, 67, 0,
                                        new UserHandle(userId));
                                pm.revokeRuntimePermission(pkgName, permission.mPermission, new UserHandle(userId));
                                Log.d(TAG, "The End to default comes to denied:" + pkgName);
                            }
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                    }
                    else {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + pkgName + " for none runtime Permission =  " + permission.mPermission + " opStatus = " + mCurrentStatus);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "syncPermissionStatus with exception: " + e);
        }
    }
}
