/*
 * Holds what the permission screens need about one installed app: its ApplicationInfo, its
 * declared permissions, its app-op entries, the permission keys derived from them, one permission
 * group object per key, uids of the same package in other users, and a cached label and icon.
 * addPermssion maps each permission through Utils to op codes and then to keys.
 * getAppHoldingPermsKeys reconciles those keys with the current auto-run request before the call
 * and message counts use them. Sync, fetch, default, OTA and sibling operations fan out to every
 * group in mAppPermissionGroups.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.UserInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lenovo.xuipermissionmanager.AppInfoData;
import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppPermissionGroupInfo {
    private static final String TAG = "ZuiOps::AppPermissionGroupInfo";
	private final ApplicationInfo mInfo;
    /**
     * Null when sourceDir is null or empty; the icon then always falls back to the default, and
     * the label is loaded without a file check.
     */
    private final File mApkFile;
    private String mLabel;
    private Drawable mIcon;
    /**
     * False means the APK was last seen missing or not yet confirmed, and getIcon and loadLabel
     * retry loading while it stays false.
     */
    private boolean mMounted;
    private final AppInfoData mData;
    /**
     * Keyed by op code, so adding the same op twice keeps only the later entry.
     */
    private final SparseArray<AppOpsManager.OpEntry> mOps = new SparseArray<AppOpsManager.OpEntry>();
    /**
     * Raw permission strings in the order added, duplicates kept.
     */
    private List<String> mPermissions = new ArrayList<String>();
    /**
     * One group per key, created by BasePermissionGroup.initializePermissionGroup; the bulk
     * methods visit them in HashMap order.
     */
    private Map<String, BasePermissionGroup> mAppPermissionGroups = new HashMap<String, BasePermissionGroup>();
    /**
     * Derived keys without duplicates, since every add first checks contains.
     */
    private List<String> mPermsKeys;
    /**
     * Uid of the same package in another user mapped to the package name; checkSiblingUid rebuilds
     * it.
     */
    private Map<Integer, String> mSiblingUids = new HashMap<Integer, String>();

    /**
     * These six counters are only stored and returned here; callers compute and set them.
     */
    private int HoldCallRelatedModeIgnoredCount;
    private int HoldCallRelatedModeAskCount;
    private int HoldCallRelatedModeAllowedCount;
    private int HoldMesRelatedModeIgnoredCount;
    private int HoldMesRelatedModeAskCount;
    private int HoldMesRelatedModeAllowedCount;

        /**
         * Requires data.mUtils to be set. The boot_start_up key and group exist from the start
         * only when the app requests auto-run, and getIcon is called once to fill the icon cache.
         */
        public AppPermissionGroupInfo(AppInfoData data, ApplicationInfo info) {
            mData = data;
            mInfo = info;
            String sourceDir = info.sourceDir;
            mApkFile = !TextUtils.isEmpty(sourceDir) ? new File(PathUtils.filter(sourceDir)) : null;
            mPermsKeys = new ArrayList<String>();
            if(mData.mUtils.isAppRequestAutoRun(info.packageName)){
            	mPermsKeys.add("boot_start_up");
            	BasePermissionGroup.initializePermissionGroup(mAppPermissionGroups,  "boot_start_up");
            }
            getIcon();
        }

        public BasePermissionGroup getPermissionGroup(String permGroupKey) {
            return mAppPermissionGroups.get(permGroupKey);
        }

        public void addOp(AppOpsManager.OpEntry entry) {
            mOps.put(entry.getOp(), entry);
        }

        /**
         * Records the permission, then creates its group and maps it to keys: permission to op
         * codes through Utils.permissionToOpCodes, then op codes to keys through
         * Utils.opsToPermsKeys. RECEIVE_BOOT_COMPLETED is recorded but gets no group or key here;
         * boot_start_up comes from the auto-run check instead.
         */
        public void addPermssion(String permission) {
        	if(permission == null) return;
        	mPermissions.add(permission);
        	if(permission.equals("android.permission.RECEIVE_BOOT_COMPLETED")){
        		return;
        	}
        	
        	BasePermissionGroup.initializePermissionGroup(mAppPermissionGroups,  permission);
        	// A null op-code list ends the call after the group is created, so the permission adds
        	// no key.
        	List<Integer> groupCodeSets = mData.mUtils.permissionToOpCodes(permission);
        	if(groupCodeSets == null) return;
        	int size = groupCodeSets.size();
        	// Unboxed into an int array because opsToPermsKeys takes one.
        	int[] codarray = new int[size];
        	for(int i=0;i<size;i++){
        		codarray[i] = groupCodeSets.get(i);
        	}
        	List<String> opsToPermssions = Utils.opsToPermsKeys(codarray);
        	for(String pkey : opsToPermssions){
                // do not add duplicated permission keys
                if(mPermsKeys.contains(pkey)) continue;
            	mPermsKeys.add(pkey);
                // device_info also brings in get_phone_number, so mapped keys [device_info] end up
                // as [device_info, get_phone_number].
                if("device_info".equals(pkey)) {
                    if (!mPermsKeys.contains("get_phone_number")) {
                        mPermsKeys.add("get_phone_number");
                    }
                }
        	}
        } 

        /**
         * Asks each group to write its status for this app; AppBootUPPermissionGroup, for one,
         * does the write on a separate thread.
         */
        public void syncCurrentGroupModeStatus(Utils utils) {
        	  for (BasePermissionGroup abp : mAppPermissionGroups.values()) {
        		  abp.syncCurrentGroupModeStatus(this, utils);
                } 
        }

        /**
         * Reverse of syncCurrentGroupModeStatus: each group reads its status back from the system.
         */
        public void fetchCurrentGroupModeStatus(Utils utils) {
      	  for (BasePermissionGroup abp : mAppPermissionGroups.values()) {
      		  abp.fetchCurrentGroupModeStatus(this, utils);
              } 
      }
        
        public void setToDefaultMode(Utils utils){
      	  for (BasePermissionGroup abp : mAppPermissionGroups.values()) {
    		  abp.setToDefaultMode(this, utils);
              } 
        }

        public void syncOTAPermissions(Utils utils){
            for (BasePermissionGroup abg : mAppPermissionGroups.values()) {
                abg.syncOtaPermissionStatus(this, utils);
            }
        }

        public boolean isContainPermssion(String permission){
        	return mPermissions.contains(permission);
        }
        
        /**
         * indexOfKey is negative when the op was never added.
         */
        public boolean hasOp(int op) {
            return mOps.indexOfKey(op) >= 0;
        }

        public SparseArray<AppOpsManager.OpEntry> getOps(){
        	return mOps;
        }
        /**
         * Codes come out in ascending order because SparseArray keeps its keys sorted.
         */
        public List<Integer> getOpCodes(){
        	List<Integer> result = new ArrayList<Integer>();
        	int size = mOps.size();
        	for(int i=0;i<size;i++){
        		int code = mOps.valueAt(i).getOp();
        		result.add(code);
        	}
        	return result;
        }
        public ApplicationInfo getApplicationInfo(){
        	return mInfo;
        }

        /**
         * Re-checks auto-run on every call so boot_start_up follows the app's current request;
         * only the key changes, and a boot_start_up group made in the constructor stays. The live
         * list is returned, so callers' edits change this object.
         */
        public List<String> getAppHoldingPermsKeys(){
            if(mData.mUtils.isAppRequestAutoRun(mInfo.packageName)){
                if(!mPermsKeys.contains("boot_start_up")){
                    mPermsKeys.add("boot_start_up");
                }
            } else {
                if(mPermsKeys.contains("boot_start_up")){
                    mPermsKeys.remove("boot_start_up");
                }
            }
            return mPermsKeys;
        }

        public int getAppHoldingPermsCount(){
            List<String> permKeys = getAppHoldingPermsKeys();
            return permKeys == null ? 0 : permKeys.size();
        }

        /**
         * Counts the keys in Utils.mCallMessageRelated[0] that the app holds; if that row lists
         * three keys and two are held, the result is 2. Going through getAppHoldingPermsKeys may
         * also add or drop boot_start_up.
         */
        public int getAppHoldingCallRelatedPermsCount() {
            List<String> permKeys = getAppHoldingPermsKeys();
            if (permKeys == null)
                return 0;
            int callRelatedPermsCount = 0;
            String callRelatedPerms[] = Utils.mCallMessageRelated[0];  //get call related permission
            for (String permKey : callRelatedPerms) {
                if (permKeys.contains(permKey)) {
                    callRelatedPermsCount++;
                }
            }
            return callRelatedPermsCount;
        }

        /**
         * Same test as the count, but the matching keys come back in row 0's order rather than the
         * app's key order.
         */
        public List<String> getAppHoldingCallRelatedPerms(){
            List<String> callRelatedPermsList  = new ArrayList<String>();
            List<String> permKeys = getAppHoldingPermsKeys();
            String callRelatedPerms[] = Utils.mCallMessageRelated[0];
            for (String permKey : callRelatedPerms) {
                if (permKeys.contains(permKey)) {
                    callRelatedPermsList.add(permKey);
                }
            }
            return  callRelatedPermsList;
        }

        /**
         * Same as the call count but over row 1, the message related keys.
         */
        public int getAppHoldingMesRelatedPermsCount() {
            List<String> permKeys = getAppHoldingPermsKeys();
            if (permKeys == null)
                return 0;
            int mesRelatedPermsCount = 0;
            String messRelatedPerms[] = Utils.mCallMessageRelated[1];  //get mes related permission
            for (String permKey : messRelatedPerms) {
                if (permKeys.contains(permKey)) {
                    mesRelatedPermsCount++;
                }
            }
            return mesRelatedPermsCount;
        }

        public List<String> getAppHoldingMesRelatedPerms(){
            List<String> mesRelatedPermsList  = new ArrayList<String>();
            List<String> permKeys = getAppHoldingPermsKeys();
            String messRelatedPerms[] = Utils.mCallMessageRelated[1];
            for (String permKey : messRelatedPerms) {
                if (permKeys.contains(permKey)) {
                    mesRelatedPermsList.add(permKey);
                }
            }
            return  mesRelatedPermsList;
        }

        public  int getHoldCallRelatedModeAllowedCount(){
            return HoldCallRelatedModeAllowedCount;
        }

        public void setHoldCallRelatedModeAllowedCount(int count){
            HoldCallRelatedModeAllowedCount = count;
        }

        public int getHoldCallRelatedModeIgnoredCount(){
            return HoldCallRelatedModeIgnoredCount;
        }

        public void setHoldCallRelatedModeIgnoredCount(int count){
            HoldCallRelatedModeIgnoredCount = count;
        }

        public int getHoldCallRelatedModeAskCount(){
            return HoldCallRelatedModeAskCount;
        }

        public void setHoldCallRelatedModeAskCount(int count){
            HoldCallRelatedModeAskCount = count;
        }

        public int getHoldMesRelatedModeAllowedCount(){
            return HoldMesRelatedModeAllowedCount;
        }

        public void setHoldMesRelatedModeAllowedCount(int count){
            HoldMesRelatedModeAllowedCount = count;
        }

        public int getHoldMesRelatedModeIgnoredCount(){
            return HoldMesRelatedModeIgnoredCount;
        }

        public void setHoldMesRelatedModeIgnoredCount(int count){
            HoldMesRelatedModeIgnoredCount = count;
        }

        public int getHoldMesRelatedModeAskCount(){
            return HoldMesRelatedModeAskCount;
        }

        public void setHoldMesRelatedModeAskCount(int count){
            HoldMesRelatedModeAskCount = count;
        }


        /**
         * Asks PackageManager for this package in every user and keeps each uid that differs from
         * the given uid. A result counts only if its uid's user id equals the user asked for. Any
         * lookup exception, such as the package not being installed for that user, is ignored and
         * that user is skipped.
         */
        public void checkSiblingUid(Context context, int uid) {
        	LogUtil.d(TAG, "checkSiblingUid uid = " + uid + " packageName = " + mInfo.packageName);
            UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            PackageManager pm = context.getPackageManager();
            List<UserInfo> users = userManager.getUsers();
            // Cleared first, so a null user list leaves no siblings from an earlier call.
            mSiblingUids.clear();
            if (users != null) {
                for (UserInfo userInfo : users) {
                    if (userInfo != null) {
                    	LogUtil.d(TAG, "hasMultiApp code userInfo.id \uff1a "+ userInfo.id);
                        try {
                            PackageInfo userPackageInfo = pm.getPackageInfoAsUser(mInfo.packageName, 0, userInfo.id);
                            if (userPackageInfo != null && userPackageInfo.applicationInfo != null) {
                            	int userId = UserHandle.getUserId(userPackageInfo.applicationInfo.uid);
                                if (userId == userInfo.id) {
                                	LogUtil.d(TAG, "checkSiblingUid code " + userInfo.id + " uid : " + userPackageInfo.applicationInfo.uid + " packageName = " + mInfo.packageName);
                                    // For uid 10123 in user 0 and the same package in user 10 with
                                    // uid 1010123 (10 × 100000 + 10123), only 1010123 is stored.
                                    if(uid != userPackageInfo.applicationInfo.uid && mSiblingUids.get(userPackageInfo.applicationInfo.uid) == null){
                                        mSiblingUids.put(userPackageInfo.applicationInfo.uid, mInfo.packageName);
                                        LogUtil.d(TAG, "add Sibling uid = " +userPackageInfo.applicationInfo.uid + " for packageName = " + mInfo.packageName);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        
        /**
         * A view of the map's keys, so a later checkSiblingUid clears and refills what callers
         * hold.
         */
        public Set<Integer> getSiblingUid(){
        	return mSiblingUids.keySet();
        }
        /**
         * Passes the sibling uids and permission to every group.
         */
        public void syncOpsModeForSiblings(Set<Integer> siblings
                                            , String perm
                                            , Utils utils) {
            LogUtil.w(TAG, "syncOpsModeForSiblings is called.");
            for (BasePermissionGroup abg : mAppPermissionGroups.values()) {
                abg.syncCurrentGroupModeStatusForSiblings(siblings, perm, utils);
            }
        }
        public String getLabel() {
            return mLabel;
        }

        /**
         * A cached icon is returned as is only while mMounted is true; while it is false each call
         * reloads from the APK if the file exists. After the first load mMounted may still be
         * false, so the next call loads again and sets it, and later calls use the cache. With no
         * file the system default icon is returned.
         */
        public Drawable getIcon() {
            if (mIcon == null) {
                if (mApkFile != null && mApkFile.exists()) {
                    mIcon = mInfo.loadIcon(mData.mPm);
                    return mIcon;
                } else {
                    mMounted = false;
                }
            } else if (!mMounted) {
                // If the app wasn't mounted but is now mounted, reload
                // its icon.
                if (mApkFile != null && mApkFile.exists()) {
                    mMounted = true;
                    mIcon = mInfo.loadIcon(mData.mPm);
                    return mIcon;
                }
            } else {
                return mIcon;
            }
            return mData.mContext.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
        }

        /**
         * Null until loadLabel has run.
         */
        public String toString() {
            return mLabel;
        }
        

        /**
         * Runs only when no label is cached or the app is marked unmounted. A missing APK gives
         * the package name and keeps mMounted false, so the next call tries again; a null path or
         * an existing file asks PackageManager, using the package name if the label is null.
         */
        public void loadLabel(Context context) {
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
        
        public  AppInfoData getAppInfoData(){
        	return mData;
        }

        /**
         * One header line with the package and op count, then one line per op in ascending op
         * order with its mapped permission and mode.
         */
        public String dumpAppEntry(){
        	StringBuilder result = new StringBuilder();
        	result.append("Pakage: " + mInfo.packageName + " TotalOpsNumber: " + mOps.size() + "\n");
        	for(int i=0;i<mOps.size(); i++){
        		AppOpsManager.OpEntry ope = mOps.valueAt(i);
        		result.append("Op " + ope.getOp() + " permission: " + 
        	          Utils.opToPermission(ope.getOp()) + " mode: " + ope.getMode() + "\n");
        	}
        	return result.toString();
        }

        public static String getTAG() {
            return TAG;
        }
    }
