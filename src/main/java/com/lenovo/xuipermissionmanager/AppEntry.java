/*
 * Holds one installed app's data for the permission screens: its ApplicationInfo, the ops added
 * through addOp, the raw permission strings given to addPermssion, and a derived list of
 * permission keys. addPermssion turns each permission into op codes and then into keys through
 * Utils, while the "boot_start_up" key is added or removed on every getAppHoldingPermsKeys call
 * from the current auto run request. The call and message methods filter those keys through rows 0
 * and 1 of Utils.mCallMessageRelated. updateCallAndMessagePermissionStates tallies their modes
 * into the six count fields. The icon and label load lazily and reload when the apk file
 * reappears.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.xuipermissionmanager.model.AppPermissionGroupInfo;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Single application information in permission manager
 */
public class AppEntry {
    private static final String TAG = "AppEntry";
    /**
     * Supplies mUtils for permission lookups, mPm for icon loading and mContext for the fallback
     * icon.
     */
    private final AppInfoData mData;
    private final ApplicationInfo mInfo;
    /**
     * Null when sourceDir is empty; whether this file exists decides mMounted in getIcon and
     * loadLabel.
     */
    private final File mApkFile;
    /**
     * Keyed by op code, so adding an entry whose code is already present replaces the earlier one.
     */
    private final SparseArray<AppOpsManager.OpEntry> mOps = new SparseArray<AppOpsManager.OpEntry>();

    private String mLabel;
    private Drawable mIcon;

    /**
     * Starts false and records whether the apk was found at the last load; while false, getIcon
     * and loadLabel try loading again.
     */
    private boolean mMounted;

    /**
     *  permission group info
     */
    private AppPermissionGroupInfo mAppPermissionGroupInfo;

    /**
     * Every non-null string passed to addPermssion, in call order, duplicates included.
     */
    private List<String> mPermissions = new ArrayList<String>();

    /**
     * Derived keys with no duplicates, since each add is guarded by contains; "boot_start_up" is
     * kept in step with the auto run request rather than derived from permissions.
     */
    private List<String> mPermsKeys;
    private int HoldCallRelatedModeAllowedCount;    //number of call related permissions which is in state MODE_ALLOWED
    private int HoldCallRelatedModeIgnoredCount;    //number of call related permissions which is in state MODE_IGNORED
    private int HoldCallRelatedModeAskCount;        //number of call related permissions which is in state 10(ASK)

    private int HoldMesRelatedModeAllowedCount;    //number of mes related permissions which is in state MODE_ALLOWED
    private int HoldMesRelatedModeIgnoredCount;    //number of mes related permissions which is in state MODE_IGNORED
    private int HoldMesRelatedModeAskCount;        //number of mes related permissions which is in state 10(ASK)


    public void setAppPermissionGroupInfo(AppPermissionGroupInfo appPermissionGroupInfo) {
        this.mAppPermissionGroupInfo = appPermissionGroupInfo;
    }

    public AppPermissionGroupInfo getAppPermissionGroupInfo() {
        return mAppPermissionGroupInfo;
    }

    /**
     * Seeds the boot key and loads the icon eagerly; mLabel stays null until loadLabel is called.
     */
    public AppEntry(AppInfoData data, ApplicationInfo info) {
        mData = data;
        mInfo = info;
        String applicationSourceDir = info.sourceDir;
        if (!TextUtils.isEmpty(applicationSourceDir)) {
            mApkFile = new File(applicationSourceDir);
        } else {
            mApkFile = null;
        }

        mPermsKeys = new ArrayList<String>();

        if (mData.mUtils.isAppRequestAutoRun(info.packageName)) {
            mPermsKeys.add("boot_start_up");
        }

        // The return value is dropped; the call only caches mIcon when the apk file exists.
        getIcon();
    }

    public void addOp(AppOpsManager.OpEntry op) {
        mOps.put(op.getOp(), op);
    }

    /**
     * Records the raw string first, so a permission with no op mapping still counts for
     * isContainPermssion but adds no key.
     */
    public void addPermssion(String permssion){
        if(permssion == null){
            return;
        }
        mPermissions.add(permssion);

        // The boot permission gets no derived key here, because the boot key is driven by the auto
        // run request instead.
        if(permssion.equals("android.permission.RECEIVE_BOOT_COMPLETED")){
            return;
        }
        //convert android group permssion to Ops op code integer
        List<Integer> ops = mData.mUtils.permissionToOpCodes(permssion);
        if(ops == null){
            return;
        }

        // Unboxes the list into the int array that Utils.opsToPermsKeys takes.
        int[] opArray = new int[ops.size()];

        for(int i = 0;i < opArray.length;i++){
            opArray[i] = ops.get(i);
        }

        //Check every op for matching
        for (String permsKey :Utils.opsToPermsKeys(opArray)){
            // Skips keys already present, so two permissions mapping to the same key add it once.
            if(mPermsKeys.contains(permsKey)){
                continue;
            }
            mPermsKeys.add(permsKey);
            //holding the device info key also implies the phone number key
            if("device_info".equals(permsKey)
                    && !mPermsKeys.contains("get_phone_number")) {
                mPermsKeys.add("get_phone_number");
            }
        }

    }

    /**
     * Exact string match against the raw permissions, not the derived keys.
     */
    public boolean isContainPermssion(String permssion){
        return mPermissions.contains(permssion);
    }

    /**
     * Returns the internal list itself, so callers see and share later changes; the boot key is
     * re-synced on each call.
     */
    public List<String>getAppHoldingPermsKeys(){
        // keep the boot start key in sync with the current auto run request state
        if (mData.mUtils.isAppRequestAutoRun(mInfo.packageName)) {
            if (!mPermsKeys.contains("boot_start_up")) {
                mPermsKeys.add("boot_start_up");
            }
        } else {
            if (mPermsKeys.contains("boot_start_up")) {
                mPermsKeys.remove("boot_start_up");
            }
        }
        return mPermsKeys;
    }

    /**
     * The count includes "boot_start_up" whenever auto run is requested at the time of the call.
     */
    public int getAppHoldingPermsCount(){
        List<String>list = getAppHoldingPermsKeys();
        if (list == null)
            return 0;
        return list.size();
    }

    /**
     * Counts row 0 keys the app holds; for example, if row 0 has three keys and the app holds two
     * of them, the result is 2.
     */
    public int getAppHoldingCallRelatedPermsCount(){
        List<String>appPermList = getAppHoldingPermsKeys();
        if (appPermList == null)
          return 0;
        String[] callpermlist = Utils.mCallMessageRelated[0];
        int count = 0;
        for(String callPerm : callpermlist) {
            if (appPermList.contains(callPerm))
              count++;
        }
        return count;
    }

    /**
     * Result follows the order of row 0, not the order of the holding list.
     */
    public List<String> getAppHoldingCallRelatedPerms() {
        List<String>callpermlist = new ArrayList<String>();
        List<String>appPermlist = getAppHoldingPermsKeys();
        String[] permlist = Utils.mCallMessageRelated[0];
        for(String permKey : permlist) {
            if (appPermlist.contains(permKey))
                callpermlist.add(permKey);
        }
        return callpermlist;
    }

    /**
     * Same as the call count but over row 1 of Utils.mCallMessageRelated.
     */
    public int getAppHoldingMesRelatedPermsCount(){
        List<String>appPermList = getAppHoldingPermsKeys();
        if (appPermList == null)
            return 0;
        String[] mespermlist = Utils.mCallMessageRelated[1];
        int count = 0;
        for(String mesPerm : mespermlist) {
            if (appPermList.contains(mesPerm))
                count++;
        }
        return count;
    }

    /**
     * Result follows the order of row 1.
     */
    public List<String> getAppHoldingMesRelatedPerms() {
        List<String>callpermlist = new ArrayList<String>();
        List<String>appPermlist = getAppHoldingPermsKeys();
        String[] permlist = Utils.mCallMessageRelated[1];
        for(String permKey : permlist) {
            if (appPermlist.contains(permKey))
                callpermlist.add(permKey);
        }
        return callpermlist;
    }

    public int getHoldCallRelatedModeAllowedCount() {
        return HoldCallRelatedModeAllowedCount;
    }

    public void setHoldCallRelatedModeAllowedCount(int count) {
        HoldCallRelatedModeAllowedCount = count;
    }

    public int getHoldCallRelatedModeIgnoredCount() {
        return HoldCallRelatedModeIgnoredCount;
    }

    public void setHoldCallRelatedModeIgnoredCount(int count) {
        HoldCallRelatedModeIgnoredCount = count;
    }

    public int getHoldCallRelatedModeAskCount() {
        return HoldCallRelatedModeAskCount;
    }

    public void setHoldCallRelatedModeAskCount(int count) {
        HoldCallRelatedModeAskCount = count;
    }

    public int getHoldMesRelatedModeAllowedCount() {
        return HoldMesRelatedModeAllowedCount;
    }

    public void setHoldMesRelatedModeAllowedCount(int count) {
        HoldMesRelatedModeAllowedCount = count;
    }

    public int getHoldMesRelatedModeIgnoredCount() {
        return HoldMesRelatedModeIgnoredCount;
    }

    public void setHoldMesRelatedModeIgnoredCount(int count) {
        HoldMesRelatedModeIgnoredCount = count;
    }

    public int getHoldMesRelatedModeAskCount() {
        return HoldMesRelatedModeAskCount;
    }

    public void setHoldMesRelatedModeAskCount(int count) {
        HoldMesRelatedModeAskCount = count;
    }

    /**
     * True only for codes passed in through addOp.
     */
    public boolean hasOp(int op) {
        return mOps.indexOfKey(op) >= 0;
    }

    public SparseArray<AppOpsManager.OpEntry> getOps() {
        return mOps;
    }

    /**
     * SparseArray iterates in ascending key order, so codes come back sorted; each entry's getOp
     * equals its key.
     */
    public List<Integer> getOpCodes(){
        List<Integer>opCodesList = new ArrayList<Integer>();
        for(int i= 0;i < mOps.size();i++){
            int opCode = mOps.valueAt(i).getOp();
            opCodesList.add(opCode);
        }
        return opCodesList;
    }

    public ApplicationInfo getApplicationInfo() {
        return mInfo;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Four cases: no icon and apk present loads and caches it; no icon and apk missing clears
     * mMounted and returns the default; cached but unmounted reloads if the apk now exists,
     * otherwise returns the default; cached and mounted returns the cache.
     */
    public Drawable getIcon() {
        if (mIcon == null) {
            if (mApkFile != null && mApkFile.exists()) {
                return mIcon = mInfo.loadIcon(mData.mPm);
            } else {
                mMounted = false;
            }
        } else if (!mMounted) {
            // If the app wasn't mounted but is now mounted, reload
            // its icon.
            if (mApkFile != null && mApkFile.exists()) {
                mMounted = true;
                return mIcon = mInfo.loadIcon(mData.mPm);
            }
        } else {
            return mIcon;
        }

        // The default system icon is not cached, so the next call tries loading again.
        return mData.mContext.getResources().getDrawable(
                android.R.drawable.sym_def_app_icon);
    }

    /**
     * Null until loadLabel has run.
     */
    @Override
    public String toString() {
        return mLabel;
    }

    /**
     * Runs only while the label is null or the app is unmounted. A known but missing apk file
     * yields the package name; otherwise, including a null file, the label comes from the given
     * context's PackageManager, with the package name when it returns null.
     */
    void loadLabel(Context context) {
        if (mLabel == null || !mMounted) {
            if (mApkFile != null && !mApkFile.exists()) {
                mMounted = false;
                mLabel = mInfo.packageName;
            } else {
                mMounted = true;
                CharSequence label = mInfo.loadLabel(context.getPackageManager());
                mLabel = label != null ? label.toString() : mInfo.packageName;
            }
        }
    }

    public AppInfoData getAppInfoData(){
        return mData;
    }

    /**
     * dump the content for the AppEntry
     */
    public String dumpAppEntry(){
        StringBuilder sb = new StringBuilder();

        sb.append("Pakage: " + mInfo.packageName + " TotalOpsNumber: " + mOps.size() + "\n");

        for(int i= 0;i<mOps.size();i++){
        	AppOpsManager.OpEntry entry = mOps.valueAt(i);
            sb.append("Op " + entry.getOp() + " permission: "
                    + Utils.opToPermission(entry.getOp()) + " mode: " + entry.getMode() + "\n");
        }
        return sb.toString();
    }

    /**
     * update AppPermissionGroup 's Status by group Key 
     */
    public void updatePermissionStateByuKey(Utils utils, String permissionKey) {

        if (mPermsKeys == null || mPermsKeys.size() == 0) {
            return;
        }

        if (getAppPermissionGroupInfo() != null
                && getAppPermissionGroupInfo().getPermissionGroup(permissionKey) != null) {
            getAppPermissionGroupInfo().getPermissionGroup(permissionKey).
                    fetchCurrentGroupModeStatus(getAppPermissionGroupInfo(), utils);
        }

    }

    /**
     * set the setting mode of call/message related permission of every app
     */
    public void updateCallAndMessagePermissionStates(Utils utils){
        updateCallRelatedModCount(utils);
        updateMesRelatedModCount(utils);
    }

    /**
     * For each held call key, takes the mode from its permission group after a refresh, or
     * directly from app ops, then tallies it. Modes other than allowed, ignored or ask add to no
     * count. For example, keys in allowed, ask and default modes give 1, 0 and 1.
     */
    private void updateCallRelatedModCount(Utils utils) {
        AppOpsManager appOpsManager = (AppOpsManager)utils.mContext.getSystemService(Context.APP_OPS_SERVICE);
        List<String>permKeyList = getAppHoldingCallRelatedPerms();
        if(utils!=null && permKeyList!=null){
            int allowNum =0,igNum =0,askNum =0;
            for(String permKey:permKeyList){
                // Placeholder only; both branches overwrite it before the switch.
                int opCode=-2;
                if (getAppPermissionGroupInfo() != null
                        && getAppPermissionGroupInfo().getPermissionGroup(permKey)!=null){
                    updatePermissionStateByuKey(utils, permKey);
                    opCode = getAppPermissionGroupInfo().getPermissionGroup(permKey).getCurrentGroupStatus();
                    LogUtil.d(TAG
                            , "in updateCallRelatedModCount getCurrentGroupStatus info for PermissionKey = "
                                    + " " + permKey + "  mode = " + opCode);
                } else {
                    // Only the first op code of the key is used; opToSwitch maps it to its switch
                    // op, and a result of -1 skips the key so it counts nowhere.
                    opCode = utils.permsKeyToOpCodes(permKey).get(0);
                    opCode = AppOpsManager.opToSwitch(opCode);
                    if(opCode==-1){
                        continue;
                    }

                    //read the raw mode: MODE_DEFAULT, MODE_ALLOWED, MODE_IGNORED, ASK(10)
                    String opPermStr = AppOpsManager.opToPublicName(opCode);

                    // The raw check returns the stored mode without conversion, so the custom ask
                    // value reaches the switch intact.
                    opCode = appOpsManager.unsafeCheckOpRawNoThrow(opPermStr,
                            getApplicationInfo().uid, getApplicationInfo().packageName);
                    LogUtil.d(TAG
                            , "in updateCallRelatedModCount unsafeCheckOpRawNoThrow info for PermissionKey = "
                                    + " " + permKey + "  mode = " + opCode);
                }

                switch (opCode){
                    case AppOpsManager.MODE_ALLOWED:
                        allowNum++;
                        break;
                    case AppOpsManager.MODE_IGNORED:
                        igNum++;
                        break;
                    case ZuiOpsWrapper.MODE_ASK:
                        askNum++;
                        break;
                }
            }

            // Counts are replaced, not accumulated, on each refresh.
            setHoldCallRelatedModeAllowedCount(allowNum);
            setHoldCallRelatedModeIgnoredCount(igNum);
            setHoldCallRelatedModeAskCount(askNum);
        }
    }

    /**
     * Mirrors updateCallRelatedModCount but over the message keys and the message count fields.
     */
    private void updateMesRelatedModCount(Utils utils) {
        AppOpsManager appOpsManager = (AppOpsManager)utils.mContext.getSystemService(Context.APP_OPS_SERVICE);
        List<String>permKeyList = getAppHoldingMesRelatedPerms();
        if(utils!=null && permKeyList!=null){
            int allowNum =0,igNum =0,askNum =0;
            for(String permKey:permKeyList){
                int opCode=-2;
                if (getAppPermissionGroupInfo() != null
                        && getAppPermissionGroupInfo().getPermissionGroup(permKey)!=null){
                    updatePermissionStateByuKey(utils, permKey);
                    opCode = getAppPermissionGroupInfo().getPermissionGroup(permKey).getCurrentGroupStatus();
                    LogUtil.d(TAG
                            , "in updateMesRelatedModCount getCurrentGroupStatus info for PermissionKey = "
                                    + " " + permKey + "  mode = " + opCode);
                } else {
                    opCode = utils.permsKeyToOpCodes(permKey).get(0);
                    opCode = AppOpsManager.opToSwitch(opCode);
                    if(opCode==-1){
                        continue;
                    }
                    //read the raw mode: MODE_DEFAULT, MODE_ALLOWED, MODE_IGNORED, ASK(10)
                    String opPermStr = AppOpsManager.opToPublicName(opCode);
                    opCode = appOpsManager.unsafeCheckOpRawNoThrow(opPermStr,
                            getApplicationInfo().uid, getApplicationInfo().packageName);

                    LogUtil.d(TAG
                            , "in updateMesRelatedModCount unsafeCheckOpRawNoThrow info for PermissionKey = "
                                    + " " + permKey + "  mode = " + opCode);
                }

                switch (opCode){
                    case AppOpsManager.MODE_ALLOWED:
                        allowNum++;
                        break;
                    case AppOpsManager.MODE_IGNORED:
                        igNum++;
                        break;
                    case ZuiOpsWrapper.MODE_ASK:
                        askNum++;
                        break;
                }
            }

            setHoldMesRelatedModeAllowedCount(allowNum);
            setHoldMesRelatedModeIgnoredCount(igNum);

            setHoldMesRelatedModeAskCount(askNum);
        }
    }

    /**
     * Passes the live key list itself, so any change Utils makes applies directly to this entry.
     */
    public void adjustPermissionKeyList(){
        Utils.adjustPermissionKeyList(mPermsKeys);
    }
    public static String getTAG() {
        return TAG;
    }
}
