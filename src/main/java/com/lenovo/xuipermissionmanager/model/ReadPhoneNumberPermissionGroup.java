/*
 * Keeps the phone-number permission group in step with one mode value and, when that mode is
 * allowed, also grants phone-state access and its op. fetchCurrentGroupModeStatus derives the
 * inherited mCurrentStatus from the grant and flags of READ_PHONE_NUMBERS, from READ_PHONE_STATE
 * when the list is empty, or else from the raw app-op mode. setToDefaultMode sets mCurrentStatus
 * from a default lookup and ends in syncCurrentGroupModeStatus. That method applies mCurrentStatus
 * to runtime permissions, review-required status and the switch op at package and uid level, then
 * grants the phone-state dependency for MODE_ALLOWED. syncCurrentGroupModeStatusForSiblings
 * repeats the per-uid steps for extra uids that share one package name.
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
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

import java.util.Iterator;
import java.util.Set;

public class ReadPhoneNumberPermissionGroup extends NormalPermissiongGroup {

    private static final String TAG = "ZuiOps::ReadPhoneNumberPermissionGroup";
    /**
     * Target SDK recorded by fetchCurrentGroupModeStatus; the other methods only write it to the
     * log.
     */
    private int mAppTargetSDKVersion = 0;
    private static final String READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";
    private static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    /**
     * Op code whose switch op receives the group's mode when the phone-state dependency is
     * granted.
     */
    private static final int APP_OP_READ_PHONE_STATE
            = ZuiOpsWrapper.OP_GET_DEVICE_INFO;

    public ReadPhoneNumberPermissionGroup(String name) {
        super(name);
    }



    /**
     * Only READ_PHONE_NUMBERS is kept, so mPermissionList holds that permission or nothing. The
     * empty case makes fetchCurrentGroupModeStatus fall back to checking READ_PHONE_STATE.
     */
    public void addPermission(PermissionItem item) {
        String permission = item.mPermission;
        if(permission.equals(READ_PHONE_NUMBERS)) {
            mPermissionList.add(item);
        }
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo target, Utils utils) {

        LogUtil.d(TAG, "update permission states for READ_PHONE_NUMBERS when mAppTargetSDKVersion = " + mAppTargetSDKVersion);
        syncPermissionStatus(target.getApplicationInfo().uid, target.getApplicationInfo().packageName, utils);
        switchPermissionReviewRequiredStatus(target.getApplicationInfo().uid, target.getApplicationInfo().packageName, utils, true);

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            // sync the app-op mode of the group's switch op
            int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
            utils.getAppOpsManager().setMode(switchOp, target.getApplicationInfo().uid, target.getApplicationInfo().packageName, mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

            utils.getAppOpsManager().setUidMode(switchOp, target.getApplicationInfo().uid, mCurrentStatus);
            LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
        }
        // Only MODE_ALLOWED pulls in READ_PHONE_STATE. Ignored or ask modes leave phone state as
        // it is, so denying phone numbers does not revoke it.
        if(this.mCurrentStatus == AppOpsManager.MODE_ALLOWED){
            grantDependPermissionReadDeviceinfo(target, utils);
        }

    }

    /**
     * Runs the same steps as syncCurrentGroupModeStatus for each sibling uid under one package
     * name, but never grants the phone-state dependency. An empty set does nothing.
     */
    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> siblingUids, String packageName, Utils utils) {
        Iterator<Integer> siblingIterator = siblingUids.iterator();
        while (siblingIterator.hasNext()) {

            Integer siblingUid = siblingIterator.next();
            LogUtil.d(TAG, "update siblings permission states for READ_PHONE_NUMBERS when mAppTargetSDKVersion = " + mAppTargetSDKVersion);
            syncPermissionStatus(siblingUid, packageName, utils);
            switchPermissionReviewRequiredStatus(siblingUid, packageName, utils, true);

            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                // sync the app-op mode of the group's switch op
                int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
                LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + packageName + "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

                utils.getAppOpsManager().setMode(switchOp, siblingUid, packageName, mCurrentStatus);
                LogUtil.d(TAG, "For Sibling Uid = " + siblingUid + " Package = " + packageName + "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);
                // setUidMode is only called for switch ops below 121; higher switch ops get the
                // package-level mode alone.
                if(switchOp < 121){
                    utils.getAppOpsManager().setUidMode(switchOp, siblingUid, mCurrentStatus);
                }
            }

        }
    }

    /**
     * For an app targeting M or higher with a runtime READ_PHONE_NUMBERS entry, the mode comes
     * from the grant alone and the method returns early. With an empty list, an ungranted
     * READ_PHONE_STATE returns MODE_IGNORED. Every other case falls through to the raw app-op read
     * at the end.
     */
    @Override
    public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo target,  Utils utils) {
        mAppTargetSDKVersion = target.getApplicationInfo().targetSdkVersion;
        if (mPermissionList.size()>0) {
            LogUtil.d(TAG, "fetch mode from permission READ_PHONE_NUMBERS when mAppTargetSDKVersion = " + mAppTargetSDKVersion);
            // The first list entry decides for the whole group. Below M, control skips straight to
            // the app-op read.
            if (target.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && mPermissionList.size()>0 && ZuiCtsHelper.RUNTIME_PERMS.contains(mPermissionList.get(0).mPermission)) {

                PackageManager pm = utils.getContext().getPackageManager();
                UserHandle u = UserHandle.getUserHandleForUid(target.getApplicationInfo().uid);
                if (pm.checkPermission(mPermissionList.get(0).mPermission, target.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED) {
                    mCurrentStatus = AppOpsManager.MODE_ALLOWED;
                } else {
                    mCurrentStatus = AppOpsManager.MODE_IGNORED;
                }
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus checkPermission mCurrentStatus = "
                        + mCurrentStatus
                        + " for PermissionGroup: " + this.toString());
                if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                    // The flags are read for the user owning the app's uid, through u.
                    int flag = pm.getPermissionFlags(mPermissionList.get(0).mPermission, target.getApplicationInfo().packageName, u);
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = "
                            + mCurrentStatus
                            + " for PermissionGroup: " + this.toString()
                            + " FLAG_PERMISSION_USER_FIXED = "
                            + (flag & PackageManager.FLAG_PERMISSION_USER_FIXED));
                    // Denied without USER_FIXED means the choice was never fixed, so the app may
                    // still ask. For example, flags holding only USER_SET give MODE_STATE_ASK,
                    // while USER_FIXED keeps MODE_IGNORED.
                    if ((flag & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                        mCurrentStatus = MODE_STATE_ASK;
                    }
                }

                return;
            }

        } else {
            if(target.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && ZuiCtsHelper.RUNTIME_PERMS.contains(READ_PHONE_STATE)){
                PackageManager pm = utils.getContext().getPackageManager();
                UserHandle u = UserHandle.getUserHandleForUid(target.getApplicationInfo().uid);
                // A granted READ_PHONE_STATE does not decide the mode; it only lets control reach
                // the app-op read below.
                if (pm.checkPermission(READ_PHONE_STATE, target.getApplicationInfo().packageName) != PackageManager.PERMISSION_GRANTED) {
                    mCurrentStatus = AppOpsManager.MODE_IGNORED;
                    return;
                }else{
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus Permission " + READ_PHONE_STATE + " allowed!");
                }
            }
        }

        // Every earlier mode assignment returns before this point, so this read never overrides
        // one. With no group codes, mCurrentStatus keeps its previous value.
        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            int switchOp = utils.getAppOpsManager().opToSwitch(mGroupCodes.get(0));
            String opName = utils.getAppOpsManager().opToPublicName(switchOp);
            // The switch op is turned into its public name because this check takes a name. It
            // reads the raw mode without throwing on a mismatch.
            mCurrentStatus = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(opName, target.getApplicationInfo().uid, target.getApplicationInfo().packageName);
            LogUtil.d(TAG, "Fetch current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);
        }
    }

    /**
     * Unlike the media group, an allowed default stays allowed here. The sync then grants
     * READ_PHONE_NUMBERS and phone state. Without group codes it returns before anything changes.
     */
    @Override
    public void setToDefaultMode(AppPermissionGroupInfo target, Utils utils) {
        LogUtil.d(TAG, "enter into setToDefaultMode " + this.toString());

        if (mGroupCodes == null || mGroupCodes.size() == 0) {
            LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return;
        }

        mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultMode(mGroupCodes.get(0).intValue(), AppOpsManager.MODE_ALLOWED, target.getApplicationInfo().uid, target.getApplicationInfo().packageName);
        LogUtil.d(TAG, "Get Default Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString());
        syncCurrentGroupModeStatus(target, utils);
    }

    /**
     * Grants READ_PHONE_STATE when it is listed as a runtime permission, then sets the phone-state
     * switch op to mCurrentStatus at package and uid level. It is only called for MODE_ALLOWED.
     * Exceptions are dropped without a log, so a failed grant also skips the op updates.
     */
    private void grantDependPermissionReadDeviceinfo(AppPermissionGroupInfo target, Utils utils) {
        try {
            int userId = UserHandle.getUserId(target.getApplicationInfo().uid);
            PackageManager packageManager = utils.getContext().getPackageManager();
            if (ZuiCtsHelper.RUNTIME_PERMS.contains(READ_PHONE_STATE)) {
                LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " + target.getApplicationInfo().packageName + " for Permission =  " + READ_PHONE_STATE + " opStatus = " + mCurrentStatus);
                // No permission flags are cleared after this grant, unlike the group's own grants
                // in syncPermissionStatus.
                packageManager.grantRuntimePermission(target.getApplicationInfo().packageName, READ_PHONE_STATE, new UserHandle(userId));
            }

            int switchOp = utils.getAppOpsManager().opToSwitch(APP_OP_READ_PHONE_STATE);
            utils.getAppOpsManager().setMode(switchOp, target.getApplicationInfo().uid, target.getApplicationInfo().packageName, mCurrentStatus);
            LogUtil.d(TAG, "Update current Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp);

            utils.getAppOpsManager().setUidMode(switchOp, target.getApplicationInfo().uid, mCurrentStatus);
            LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString() + " switchOp: " + switchOp + " opMode = " + mCurrentStatus);
        }catch (Exception e){
            // ignored
        }
    }

    private void syncPermissionStatus(int uid, String packageName, Utils utils) {
        try {
            int userId = UserHandle.getUserId(uid);
            // The package manager comes from a context created as the uid's user, unlike the media
            // group, which uses the caller's context.
            PackageManager packageManager = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                AppInfoData mAppData = AppInfoData.getInstance(utils.getContext());
                AppPermissionGroupInfo tPackage = mAppData.getAppPermissionGroupInfoByPackage(packageName);

                for (PermissionItem permissionItem : mPermissionList) {
                    if (ZuiCtsHelper.RUNTIME_PERMS.contains(permissionItem.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = "
                                + packageName
                                + " for Permission =  "
                                + permissionItem.mPermission
                                + " opStatus = "
                                + mCurrentStatus);
                        // The system-app test only logs; the grant and flag update below are the
                        // same for system and other apps.
                        if (tPackage != null && ((tPackage.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0
                                || (tPackage.getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                            LogUtil.d(TAG, "syncPermissionStatus add FLAG_PERMISSION_SYSTEM_FIXED for system app");
                        }
                        packageManager.grantRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        // Clears user-set, user-fixed and review-required with value 0, so the
                        // grant is not recorded as a user choice.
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

                        if (packageManager.checkPermission(permissionItem.mPermission, packageName)
                                == PackageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        // Sets user-set and user-fixed and clears review-required, recording the
                        // denial as a fixed user decision whether or not a revoke happened.
                        packageManager.updatePermissionFlags(permissionItem.mPermission, packageName,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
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

                        if (packageManager.checkPermission(permissionItem.mPermission, packageName)
                                == PackageManager.PERMISSION_GRANTED) {
                            packageManager.revokeRuntimePermission(packageName, permissionItem.mPermission, new UserHandle(userId));
                        } else {
                            LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                        }
                        // In the ask state all three flags are cleared whether or not a revoke
                        // happened. The media group only clears them after a revoke or through its
                        // reset sequence.
                        packageManager.updatePermissionFlags(permissionItem.mPermission, packageName,
                                PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, 0, new UserHandle(userId));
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
            // One exception ends the loop and is only logged. The review-status and op-mode steps
            // in the callers still run afterwards.
            LogUtil.d(TAG, "syncPermissionStatus with exception: " + e);
        }
    }
}
