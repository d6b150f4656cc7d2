/*
 * Models one permission group for one app: its permission items, the app-op codes looked up from
 * the group key, and a cached mode in mCurrentStatus. fetchCurrentGroupModeStatus fills that mode
 * from the system, either from the grant state and user flags of the first runtime permission or
 * from the raw app-op mode of the first code's switch op. setToDefaultMode and
 * syncOtaPermissionStatus compute a new mode. syncCurrentGroupModeStatus and its sibling variant
 * then push the cached mode to runtime grants, permission flags and app-op modes. The dialog
 * methods turn the same cached mode into a choice index.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;
import android.util.Log;

import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.OTAAppopsConfigReader;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NormalPermissiongGroup extends BasePermissionGroup {

    /**
     * Kept in insertion order. The first item decides which read path fetchCurrentGroupModeStatus
     * takes, and its grant state becomes the group's mode.
     */
    protected ArrayList<PermissionItem> mPermissionList = new ArrayList<>();
    protected String mGroupKey;
    /**
     * Only index 0 is used, and always through AppOpsManager.opToSwitch. Later entries show up
     * only in toString.
     */
    protected List<Integer> mGroupCodes;
    /**
     * Holds an AppOpsManager mode constant or MODE_STATE_ASK. The fetch and default methods fill
     * it; the sync methods read it and write it out to the system.
     */
    protected int mCurrentStatus;

    private static final String TAG = "ZuiOps::NormalPermissiongGroup" ;

    public NormalPermissiongGroup(String key) {
        mGroupKey = key;
        // The list may later be replaced by setPermissionGroupCodeSet. Every method that reads
        // mGroupCodes first checks it for null or empty.
        mGroupCodes = getOpCodesByKey(key);
    }

    @Override
    public int getCurrentGroupStatus() {
        return mCurrentStatus;
    }

    @Override
    public void setCurrentGroupStatus(int status) {
        mCurrentStatus = status;
    }

    @Override
    public String getGroupKey() {
        return mGroupKey;
    }

    /**
     * Left empty for this group type; status moves only through the fetch, default and sync
     * methods.
     */
    @Override
    public void checkPermissionStatus(AppPermissionGroupInfo info, Utils utils, String targetPackageName) {
    }

    @Override
    public void updatePermissionStatus(AppPermissionGroupInfo info, Utils utils, String targetPackageName) {
    }

    @Override
    public void addPermission(PermissionItem item) {
        // Duplicates are not filtered, so a repeated permission is granted, revoked or flagged
        // twice by the sync loops.
        mPermissionList.add(item);
    }

    @Override
    public void syncCurrentGroupModeStatus(AppPermissionGroupInfo info, Utils utils) {
        LogUtil.d(TAG, "enter syncCurrentGroupModeStatus");

        int switchOp = 0;
        // Snapshotting the cached mode means every write in this call uses the same value.
        int opMode = mCurrentStatus;

        /**
         * For Runtime permissions on Android M+ apk's.
         * Need update status to new Permission Framework.
        **/
        syncPermissionStatus(info.getApplicationInfo().uid, info.getApplicationInfo().packageName, utils);
        // The order matters. syncPermissionStatus clears FLAG_PERMISSION_REVIEW_REQUIRED, and this
        // call then sets it again on each runtime permission. Swapping the two calls would leave
        // the flag cleared.
        switchPermissionReviewRequiredStatus(info.getApplicationInfo().uid, info.getApplicationInfo().packageName, utils, true);

        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            /**
             * Always update the Mode of appops through the switchOp.
            */
            try {
                utils.getAppOpsManager();
                // opToSwitch maps the group's first op to the op that carries the shared on/off
                // state. Writing that switch op changes the mode for every op that maps to it.
                switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
                opMode = mCurrentStatus;
                LogUtil.d(TAG, "before call setMode code = " + switchOp
                        + " mCurrentStatus = " + mCurrentStatus);
            } catch (Exception e) {
                Log.d("Robinxyz", "The exception is" + e.getLocalizedMessage());
            }

            // Writes the per-package mode for this uid and package name.
            utils.getAppOpsManager().setMode(switchOp, info.getApplicationInfo().uid, info.getApplicationInfo().packageName,
                    opMode);
            LogUtil.d(TAG, "Update current Mode " + opMode + " for PermissionGroup: "
                    + toString() + " switchOp: " + switchOp + " opMode = " + opMode);

            /**
             * Only Appops with code below 121 call setUidMode.
             */
            if(switchOp < 121) {
                // Only switch ops below 121 also get a uid-wide mode. For example, op 26 goes on
                // to setUidMode, while op 121 stops after the package-level setMode above.
                LogUtil.d(TAG, "Update current UID Mode " + opMode + " for PermissionGroup: "
                        + toString() + " switchOp: " + switchOp + " opMode = " + opMode);

                //Camera opMode is set to ALLOW when apk target version < 23.

                if (switchOp == 26 && info.getApplicationInfo().targetSdkVersion < 23){
                    // Here the uid mode is forced to MODE_ALLOWED whatever mCurrentStatus is. The
                    // package mode written above still carries opMode.
                    LogUtil.d(TAG, "For Camera Op and Before M, setUidMode to MODE_STATE_ALLOW");
                    utils.getAppOpsManager().setUidMode(switchOp, info.getApplicationInfo().uid, AppOpsManager.MODE_ALLOWED);
                } else {
                    // In every other case the uid mode follows the snapshot opMode.
                    utils.getAppOpsManager().setUidMode(switchOp, info.getApplicationInfo().uid, opMode);

                    // Only switch ops 26 and 27 get a read-back check after setUidMode.
                    if (switchOp == 26 || switchOp == 27){
                        LogUtil.w(TAG, "double check. UID code = " + switchOp
                                + " mCurrentStatus = " + opMode);
                        int tmpOpMode;
                        int count = 0;

                        boolean repeatCheck = true;
                        // unsafeCheckOpRawNoThrow takes the public op name and returns the raw
                        // stored mode without throwing.
                        String switchOpName = AppOpsManager.opToPublicName(switchOp);

                        // Re-apply the uid mode until it reads back as expected, at most four checks.
                        while (repeatCheck && count <= 3) {
                            // count starts at 0 and the loop runs while count <= 3, so there are
                            // at most four reads. A mismatch on the fourth read still triggers one
                            // last setUidMode that is never read back.
                            ++count;
                            tmpOpMode = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(switchOpName,
                                    info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
                            LogUtil.d(TAG, "double check. UID code = " + switchOp
                                    + " checkMode = " + tmpOpMode);

                            if (tmpOpMode != opMode) {
                                LogUtil.w(TAG, "double check call again setUidMode code = "
                                        + switchOp + " mCurrentStatus = " + opMode);
                                utils.getAppOpsManager().setUidMode(switchOp,
                                        info.getApplicationInfo().uid, opMode);
                            } else {
                                LogUtil.w(TAG, "double check finish when same value checkMode = "
                                        + tmpOpMode + " mCurrentStatus = " + opMode);
                                // A match ends the loop early. A match on the first read means one
                                // read and no extra write.
                                repeatCheck = false;
                            }
                        }
                    }
                }
            }
        }

        LogUtil.d(TAG, "leave syncCurrentGroupModeStatus");
    }

    @Override
    public void syncCurrentGroupModeStatusForSiblings(Set<Integer> uidSet, String packageName, Utils utils) {
        // Applies one cached mode to every uid in uidSet for a single package name. An empty set
        // makes this a no-op. Unlike syncCurrentGroupModeStatus, there is no try around the
        // switch-op lookup, no target-SDK special case and no read-back loop.
        int opMode = mCurrentStatus;

        for(Integer uid : uidSet){
            /**
             * For Runtime permissions on Android M+ apk's.
             * Need update status to new Permission Framework.
             **/
            syncPermissionStatus(uid, packageName, utils);
            switchPermissionReviewRequiredStatus(uid, packageName, utils, true);

            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                /**
                 * Always update the Mode of appops through the switchOp.
                 */
                utils.getAppOpsManager();
                // The switch op depends only on mGroupCodes, so it is the same for every uid in
                // the set.
                int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));

                utils.getAppOpsManager().setMode(switchOp, uid, packageName, opMode);
                LogUtil.d(TAG, "For Sibling Uid = " + uid + " Package = " + packageName
                        + "Update current Mode " + opMode + " for PermissionGroup: "
                        + toString() + " switchOp: " + switchOp);

                /**
                 * Only Appops with code below 121 call setUidMode.
                 */
                if(switchOp < 121){
                    // Same below-121 rule as syncCurrentGroupModeStatus: higher switch ops get
                    // only the package-level mode.
                    utils.getAppOpsManager().setUidMode(switchOp, uid, opMode);
                }
            }
        }
    }

    /**
     * Sets (repalce true) or clears (repalce false) FLAG_PERMISSION_REVIEW_REQUIRED on each
     * runtime permission of the group, for the user that owns uid. The mask is only that flag, so
     * all other flags stay as they are. The first exception stops the remaining items and is only
     * logged.
     */
    public void switchPermissionReviewRequiredStatus(int uid, String packageName, Utils utils, boolean repalce){
        // Android packs the user into the uid in blocks of 100000, so uid 1010123 gives user 10.
        int userId = UserHandle.getUserId(uid);
        PackageManager pm = utils.getContext().getPackageManager();
        // Used as the flag value with a mask of the same flag: the full flag sets it and 0 clears
        // it.
        int replace = repalce ? PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED : 0;
        try{
            for(PermissionItem item : mPermissionList){
                if (!ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)){
                    LogUtil.d(TAG, "No need to update permission FLAG_PERMISSION_REVIEW_REQUIRED on Package = " + packageName);
                    continue;
                }

                LogUtil.d(TAG, "update permission FLAG_PERMISSION_REVIEW_REQUIRED on Package = " + packageName
                        + " for Permission =  " + item.mPermission
                        + " REVIEW_REQUIRED = " + repalce);

                pm.updatePermissionFlags(item.mPermission, packageName, PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                        replace, new UserHandle(userId));
            }
        }catch(Exception e){
            LogUtil.d(TAG, "switchPermissionReviewRequiredStatus with exception: " + e);
        }
    }

    /**
     * Brings runtime grants and user flags in line with mCurrentStatus for the user derived from
     * uid. MODE_ALLOWED and MODE_FOREGROUND grant, MODE_IGNORED revokes and marks the permission
     * user-set and user-fixed, and MODE_STATE_ASK revokes and clears those marks. Any other mode
     * changes nothing. Only items in ZuiCtsHelper.RUNTIME_PERMS are touched, and the first
     * exception stops the rest and is logged.
     */
    private void syncPermissionStatus(int uid, String packageName, Utils utils){
        AppPermissionGroupInfo apkInfo;

        try {
            int userId = UserHandle.getUserId(uid);
            // A context created for that user supplies the package manager, so checks, grants and
            // revokes are made against that user.
            PackageManager pm = utils.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager();

            // MODE_FOREGROUND is handled exactly like MODE_ALLOWED here; both lead to a full
            // grant.
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED || mCurrentStatus == AppOpsManager.MODE_FOREGROUND) {
                // apkInfo may be null, and it feeds only the system-app log line below.
                apkInfo = AppInfoData.getInstance(utils.getContext()).getAppPermissionGroupInfoByPackage(packageName);

                for (PermissionItem item : mPermissionList) {
                    if (!ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName
                                + " for none runtime Permission =  " + item.mPermission
                                + " opStatus = " + mCurrentStatus);

                        continue;
                    }

                    LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = " + packageName
                            + " for Permission =  " + item.mPermission
                            + " opStatus = " + mCurrentStatus);

                    /**
                     * System and updated system apps are only logged here.
                     */
                    if (apkInfo != null && ((apkInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            || (apkInfo.getApplicationInfo().flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
                        LogUtil.d(TAG, "syncPermissionStatus add FLAG_PERMISSION_SYSTEM_FIXED for system app");
                    }

                    // The grant call is made only when the permission is not yet granted. The flag
                    // update below runs either way.
                    if (pm.checkPermission(item.mPermission, packageName) != PackageManager.PERMISSION_GRANTED) {
                        pm.grantRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                    }
                    // The mask covers USER_SET, USER_FIXED and REVIEW_REQUIRED, and the value is
                    // 0, so all three are cleared after a grant.
                    pm.updatePermissionFlags(item.mPermission, packageName,
                            PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
                                    | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                            0, new UserHandle(userId));
                }
            } else if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                /**
                 * Denied: revoke the runtime permissions and mark them as user set and user fixed.
                 */

                for (PermissionItem item : mPermissionList) {
                    if (!ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName
                                + " for none runtime Permission =  " + item.mPermission
                                + " opStatus = " + mCurrentStatus);

                        continue;
                    }

                    LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + packageName
                            + " for Permission =  " + item.mPermission
                            + " opStatus = " + mCurrentStatus);

                    // Revoking is done only when the permission is currently granted.
                    if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                        pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                    }

                    // Same mask, but the value sets USER_SET and USER_FIXED and clears
                    // REVIEW_REQUIRED. fetchCurrentGroupModeStatus reads USER_FIXED to tell a
                    // denied permission from an ask one.
                    pm.updatePermissionFlags(item.mPermission, packageName,
                            PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
                                    | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                            PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED,
                            new UserHandle(userId));
                }
            }
            else if (mCurrentStatus == MODE_STATE_ASK) {
                // Ask: revoke the runtime permissions and clear the user flags.
                for (PermissionItem item : mPermissionList) {
                    if (!ZuiCtsHelper.RUNTIME_PERMS.contains(item.mPermission)) {
                        LogUtil.d(TAG, "syncPermissionStatus no operation on Package = " + packageName
                                + " for none runtime Permission =  " + item.mPermission
                                + " opStatus = " + mCurrentStatus);

                        continue;
                    }

                    LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = " + packageName
                            + " for Permission =  " + item.mPermission
                            + " opStatus = " + mCurrentStatus);

                    if (pm.checkPermission(item.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
                        pm.revokeRuntimePermission(packageName, item.mPermission, new UserHandle(userId));
                    } else {
                        LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
                    }

                    // This is the only point where ask differs from denied: all three flags are
                    // cleared. A later fetch then sees the permission not granted with USER_FIXED
                    // unset and reads back MODE_STATE_ASK.
                    pm.updatePermissionFlags(item.mPermission, packageName,
                            PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
                                    | PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
                            0, new UserHandle(userId));
                }
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "syncPermissionStatus with exception: " + ex);
        }
    }

    @Override
    public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo info, Utils utils) {
        /**
         * For Runtime permissions on Android M+ apk's.
         * Use permission status instead of Appops status.
         */
        LogUtil.d(TAG, "fetchCurrentGroupModeStatus Package = " + info.getApplicationInfo().packageName
                + " targetSDK = " + info.getApplicationInfo().targetSdkVersion);

        // The runtime path is taken when the app targets M or higher and the first item is a
        // runtime permission; otherwise the app-op is read. An empty mPermissionList always goes
        // to the app-op path.
        if (info.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && mPermissionList.size() > 0 && ZuiCtsHelper.RUNTIME_PERMS.contains(mPermissionList.get(0).mPermission)) {
            PackageManager pm = utils.getContext().getPackageManager();
            //use the first permission status to fetch current status.
            UserHandle userHandle = UserHandle.getUserHandleForUid(info.getApplicationInfo().uid);
            // Only granted versus not granted is told apart, giving MODE_ALLOWED or MODE_IGNORED.
            // MODE_FOREGROUND never comes out of this path.
            int modeStatus = pm.checkPermission(mPermissionList.get(0).mPermission, info.getApplicationInfo().packageName)
                    == PackageManager.PERMISSION_GRANTED ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED;
            mCurrentStatus = modeStatus;
            LogUtil.d(TAG, "fetchCurrentGroupModeStatus checkPermission mCurrentStatus = "
                    + mCurrentStatus + " for PermissionGroup: " + toString());

            // Worked case: the permission is not granted and USER_FIXED is absent, as the ask
            // branch of syncPermissionStatus leaves it. That gives MODE_IGNORED, then
            // MODE_STATE_ASK. If USER_FIXED is set, as the denied branch leaves it, the mode stays
            // MODE_IGNORED.
            if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
                int flag = pm.getPermissionFlags(mPermissionList.get(0).mPermission,
                        info.getApplicationInfo().packageName, userHandle);
                LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = " + mCurrentStatus
                        + " for PermissionGroup: " + toString()
                        + " FLAG_PERMISSION_USER_FIXED = " + (flag & PackageManager.FLAG_PERMISSION_USER_FIXED));

                /**
                 * Without FLAG_PERMISSION_USER_FIXED, it will be regarded as Ask status.
                 */
                if ((flag & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                    mCurrentStatus = MODE_STATE_ASK;
                }
            }
        } else {
            // If mGroupCodes is null or empty on this path, mCurrentStatus keeps whatever value it
            // had before.
            if (mGroupCodes != null && mGroupCodes.size() > 0) {
                int switchOp;
                try {
                    Log.d("Robinxyz", "mGroupCodes.get(0)" + String.valueOf(mGroupCodes.get(0)));

                    utils.getAppOpsManager();
                    switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
                    String switchOpName = AppOpsManager.opToPublicName(switchOp);

                    int currentMode = utils.getAppOpsManager().unsafeCheckOpRawNoThrow(switchOpName,
                            info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
                    // The raw mode is stored as is, so values such as MODE_DEFAULT or
                    // MODE_FOREGROUND can reach mCurrentStatus and the dialog index.
                    mCurrentStatus = currentMode;
                    LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus =  " + mCurrentStatus
                            + " for PermissionGroup: " + toString() + " switchOp: " + switchOp);

                    if (mCurrentStatus == AppOpsManager.MODE_IGNORED && mPermissionList.size() > 0
                            && info.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                        if (ZuiCtsHelper.RUNTIME_PERMS.contains(mPermissionList.get(0).mPermission)) {
                            PackageManager pm = utils.getContext().getPackageManager();
                            UserHandle userHandle = UserHandle.getUserHandleForUid(info.getApplicationInfo().uid);
                            int flag = pm.getPermissionFlags(mPermissionList.get(0).mPermission, info.getApplicationInfo().packageName, userHandle);

                            LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = " + mCurrentStatus
                                    + " for PermissionGroup: " + toString()
                                    + " switchOp = " + switchOp
                                    + " FLAG_PERMISSION_USER_FIXED = " + (flag & PackageManager.FLAG_PERMISSION_USER_FIXED));

                            /**
                             * Without FLAG_PERMISSION_USER_FIXED, it will be regarded as Ask status.
                             */
                            if ((flag & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) {
                                mCurrentStatus = MODE_STATE_ASK;
                            }
                        } else {
                            LogUtil.d(TAG, "fetchCurrentGroupModeStatus Mode " + mCurrentStatus
                                    + " for none runtime Permission = " + toString()
                                    + " mCurrentStatus = " + mCurrentStatus);
                        }
                    }
                } catch (Exception e) {
                    // If the exception comes before the assignment above, mCurrentStatus keeps its
                    // previous value.
                    Log.d("Robinxyz", "The Exception caught" + e.getLocalizedMessage());
                }
            }
        }
    }

    @Override
    public void setToDefaultMode(AppPermissionGroupInfo info, Utils utils) {

        LogUtil.d(TAG, "enter into setToDefaultMode " + toString());

        // Without op codes no default can be looked up, so both the cached mode and the system
        // state are left untouched.
        if(mGroupCodes == null || mGroupCodes.size() == 0){
            LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return;
        }
        if(utils.needCheckCTA()) {
            // The first raw code is passed here, not its switch op, which differs from
            // syncOtaPermissionStatus. The CTA branch passes MODE_STATE_ASK as the second
            // argument, where the other branch passes MODE_ALLOWED.
            mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultModeCTA(mGroupCodes.get(0), MODE_STATE_ASK,
                    info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
        }else {
            mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultMode(mGroupCodes.get(0), AppOpsManager.MODE_ALLOWED,
                    info.getApplicationInfo().uid, info.getApplicationInfo().packageName);
        }
        LogUtil.d(TAG, "Get Default Mode Package = " + info.getApplicationInfo().packageName
                + " opCode = " + String.valueOf(mGroupCodes.get(0))
                + " defaultMode = " + mCurrentStatus
                + " for PermissionGroup: " + toString());

        // The default is then written out through the full sync, so runtime grants, the review
        // flag and the app-op modes all follow it.
        syncCurrentGroupModeStatus(info, utils);
    }

    @Override
    public void syncOtaPermissionStatus(AppPermissionGroupInfo info, Utils utils) {

        LogUtil.d(TAG, "enter into syncOtaPermissionStatus " + toString());

        int otaMode;

        if(mGroupCodes == null || mGroupCodes.size() == 0){
            LogUtil.d(TAG, "exit syncOtaPermissionStatus for invalid Group Codes values!");
            return;
        }

        int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
        // The OTA mode is looked up per package and switch op. Three outcomes follow below.
        otaMode = OTAAppopsConfigReader.getInstance().getOTAMode(info.getApplicationInfo().packageName, switchOp);

        LogUtil.d(TAG, "OtaMode value from Appops opCode =  " + switchOp + " otaMode = " + otaMode);

        if(otaMode == AppOpsManager.MODE_DEFAULT) {
            // MODE_DEFAULT resolves to the platform's default mode for the switch op.
            mCurrentStatus = AppOpsManager.opToDefaultMode(switchOp);
            LogUtil.d(TAG, "Get MODE_DEFAULT Mode Package = " + info.getApplicationInfo().packageName
                    + " opCode = " + switchOp
                    + " MODE_DEFAULT = " + mCurrentStatus
                    + " for PermissionGroup: " + toString());
        }else if (otaMode == -1) {
            // -1 falls back to ZuiOpsWrapper's default, with MODE_ALLOWED as the second argument.
            mCurrentStatus = ZuiOpsWrapper.getInstance(utils.getContext()).getDefaultMode(switchOp,
                    AppOpsManager.MODE_ALLOWED, info.getApplicationInfo().uid, info.getApplicationInfo().packageName);

            LogUtil.d(TAG, "Get Default Mode Package = " + info.getApplicationInfo().packageName
                    + " opCode = " + switchOp
                    + " defaultMode = " + mCurrentStatus
                    + " for PermissionGroup: " + toString());
        }else{
            // Any other value is taken as the mode directly. For example, MODE_IGNORED is stored
            // here and, not being MODE_ALLOWED, is never synced below.
            mCurrentStatus = otaMode;
        }

        /**
         * While mCurrentStatus == AppOpsManager.MODE_ALLOWED, sync the group so the related Runtime Permissions are granted.
         */
        if(mCurrentStatus == AppOpsManager.MODE_ALLOWED){
            // Only an allowed result is pushed to the system. Every other result just updates the
            // cached mode.
            LogUtil.d(TAG, "syncOtaPermissionStatus Sync Grant state for " + toString());
            syncCurrentGroupModeStatus(info, utils);
        }
    }

    @Override
    public void setPermissionGroupCodeSet(List<Integer> codes) {
        // Replaces the codes computed in the constructor. The given list reference is stored.
        mGroupCodes = codes;
    }

    @Override
    public int getDialogChoicesMode() {
        // Five keys get the two-choice layout (1), and every other key gets 2. Calling equals on
        // the literals means a null key simply gives 2.
        if ("floating_window".equals(mGroupKey)
                || "keyguard_window".equals(mGroupKey)
                || "boot_start_up".equals(mGroupKey)
                || "create_shortcut".equals(mGroupKey)
                || "write_settings".equals(mGroupKey)
                ) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int currentDialogSelectionIndex() {
        // Two choices: allowed first, everything else second.
        if (getDialogChoicesMode() == 1) {
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                return 0;
            }
            // Any status other than MODE_ALLOWED, including MODE_STATE_ASK, selects index 1.
            return 1;
        }

        // Three choices: allowed, ask (10), anything else.
        if (getDialogChoicesMode() == 2) {
            if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
                return 0;
            } else if (mCurrentStatus == MODE_STATE_ASK) {
                return 1;
            } else {
                // MODE_IGNORED, MODE_FOREGROUND and MODE_DEFAULT all land on index 2.
                return 2;
            }
        }

        if(getDialogChoicesMode() == 6){
            if (mCurrentStatus == AppOpsManager.MODE_FOREGROUND) {
                return 0;
            }else if(mCurrentStatus == AppOpsManager.MODE_IGNORED){
                return 1;
            }
        }

        return 0;
    }


    @Override
    public String toString() {
        // Used only in log lines. For permissions [X] and codes [26] it returns "Permissions:  X
        // Codes:  26 ".
        StringBuilder sb = new StringBuilder();

        sb.append("Permissions: ");
        if (mPermissionList != null && mPermissionList.size() > 0) {
            for (int i = 0; i < mPermissionList.size(); i++) {
                sb.append(" " + mPermissionList.get(i).mPermission + " ");
            }
        }

        sb.append("Codes: ");
        if (mGroupCodes != null && mGroupCodes.size() > 0) {
            for (int i = 0; i < mGroupCodes.size(); i++) {
                sb.append(" " + String.valueOf(mGroupCodes.get(i)) + " ");
            }
        }
        return sb.toString();
    }
}
