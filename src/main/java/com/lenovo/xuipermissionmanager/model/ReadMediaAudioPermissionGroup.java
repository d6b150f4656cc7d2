/*
 * Manages the media-audio group, whose permission list keeps only READ_MEDIA_AUDIO entries.
 * Syncing pushes mCurrentStatus to the platform in order: runtime grant or revoke with flags, then
 * the review-required switch, then both the package mode and the uid mode of the first code's
 * switch op. setToDefaultMode derives a default and, for packages shown in the permission list,
 * turns an allowed default into ask before syncing. Packages not shown are left unwritten. Sync
 * has no target-SDK gate, and its PackageManager comes from the caller's own context.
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

public class ReadMediaAudioPermissionGroup extends NormalPermissiongGroup {
	private static final String READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO";
	private static final String TAG = "ZuiOps::ReadAudioPermissionGroup" ;
	/**
	 * Written by setToDefaultMode and read only for logging in sync; it stays 0 until
	 * setToDefaultMode has run.
	 */
	private int mAppTargetSDKVersion = 0;
	public ReadMediaAudioPermissionGroup(String name) {
		super(name);
	}

	@Override
	public void addPermission(PermissionItem permissionItem) {
		// Any other permission offered to this group is dropped, so the runtime sync below acts on
		// READ_MEDIA_AUDIO alone.
		if (permissionItem.mPermission.equals(READ_MEDIA_AUDIO)) {
			mPermissionList.add(permissionItem);
		}
	}	
	
	public void setToDefaultMode(AppPermissionGroupInfo groupInfo, Utils helper) {
		if (mGroupCodes == null || mGroupCodes.size() == 0) {
			LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!") ;
		} else {
			// MODE_ALLOWED goes in with the first code; e.g. an allowed result for a listed
			// package becomes MODE_STATE_ASK below, so the sync revokes rather than grants.
			mCurrentStatus = ZuiOpsWrapper.getInstance(helper.getContext()). getDefaultMode(
			mGroupCodes.get(0), AppOpsManager.MODE_ALLOWED,
			groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName);

			LogUtil.d(TAG, "Get Default Mode Package = "+groupInfo.getApplicationInfo().packageName+" opCode = "+mGroupCodes.get(0)
					+" defaultMode = "+mCurrentStatus+" for PermissionGroup: "+this.toString()) ;

			mAppTargetSDKVersion = groupInfo.getApplicationInfo().targetSdkVersion;

			LogUtil.d(TAG, "targetSdkVersion = "+mAppTargetSDKVersion+" Package = "+groupInfo.getApplicationInfo().packageName) ;
			// packages not shown in the permission list keep their default mode untouched
			if (!PackageUtil.getInstance(helper.getContext()).isShowPerList(groupInfo.getApplicationInfo().packageName)) {
			Log.d("DebugTrace","packageName"+groupInfo.getApplicationInfo().packageName+" Is system application");
			// Returning here also skips the sync, so mCurrentStatus holds the fetched default but
			// nothing is written to the platform.
			return;
			}
			// Only an allowed default is downgraded; ignored or any other default is synced as it
			// is.
			if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
				Log.d("DebugTrace","packageName"+groupInfo.getApplicationInfo().packageName+" Is 3rd Party application");
				mCurrentStatus = MODE_STATE_ASK;
			}
			syncCurrentGroupModeStatus(groupInfo, helper);
		}
	}
	
	/**
	 * Runtime flags are synced for every app whatever its target SDK; with null or empty
	 * mGroupCodes only the runtime and review-required steps run.
	 */
	public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo,  Utils helper) {
		LogUtil.d(TAG, "update permission states for READ_PHONE_NUMBERS when mAppTargetSDKVersion = "+mAppTargetSDKVersion) ;

		syncPermissionStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, helper) ;
		switchPermissionReviewRequiredStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, helper, true) ;
		if(!(mGroupCodes == null || mGroupCodes.size() <= 0))
		{
			int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0)) ;
			helper.getAppOpsManager().setMode(switchOp, groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName ,mCurrentStatus) ;
			
			LogUtil.d(TAG, "Update current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()+" switchOp: "+switchOp);
			
			// The uid mode is set whatever the op value, with no threshold on the op code.
			helper.getAppOpsManager().setUidMode(switchOp, groupInfo.getApplicationInfo().uid, mCurrentStatus);

			LogUtil.d(TAG, "Update current UID Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
					+" switchOp: "+switchOp+" opMode = "+mCurrentStatus);
		}

	}

	/**
	 * Uses the same three-way mapping as the call-log group except for ask, where a granted
	 * permission is revoked with its flags cleared and a denied one is granted, cleared and
	 * revoked again. Exceptions are caught and logged, and permissions already handled stay
	 * changed.
	 */
	private void syncPermissionStatus(int uid, String packageName, Utils helper) {
		try {
			int userId = UserHandle.getUserId(uid);
			// Built from the caller's own context; the target user reaches grant, revoke and flag
			// calls only through the UserHandle arguments, while checkPermission takes just the
			// package name.
			PackageManager pm = helper.getContext().getPackageManager();
			if (mCurrentStatus == AppOpsManager.MODE_ALLOWED) {
				AppInfoData.getInstance(helper.getContext()).getAppPermissionGroupInfoByPackage(packageName);
				for (PermissionItem permission : mPermissionList) {
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
						LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = "+packageName 
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
						
						pm.grantRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
						// The value 0 under the three-flag mask clears user-set, user-fixed and
						// review-required, leaving a plain grant.
						pm.updatePermissionFlags(permission.mPermission, packageName,
								PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
								| PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
								0, new UserHandle(userId));	
						
					}
					else
					{
						LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "+packageName 
								+" for none runtime Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
					}
				}
			} else if (mCurrentStatus == AppOpsManager.MODE_IGNORED) {
				for (PermissionItem permission : mPermissionList) {
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
						LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "+packageName 
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
						
						// revokeRuntimePermission will throw SecurityException when grant state not granted
						if (pm.checkPermission(permission.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
							pm.revokeRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
						} else {
							LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
						}
						// Sets user-set and user-fixed and clears review-required, so the denial
						// is recorded as the user's fixed choice.
						pm.updatePermissionFlags(permission.mPermission, packageName,
								PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
								| PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
								PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED,
								new UserHandle(userId));	
						
					}
					else
					{
						LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "+packageName 
								+" for none runtime Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
					}
				}
	
			} else if (mCurrentStatus == MODE_STATE_ASK) {
				for (PermissionItem permission : mPermissionList) {
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) {
						LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "+packageName 
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
						if (pm.checkPermission(permission.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
							pm.revokeRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
							pm.updatePermissionFlags(permission.mPermission, packageName,
									PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
									| PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
									0, new UserHandle(userId));
							// Without continue, the re-check below would see the new denial and
							// run the grant-and-revoke reset a second time.
							continue;
						}
						if (pm.checkPermission(permission.mPermission, packageName) == PackageManager.PERMISSION_DENIED) {
							// grant and revoke again so the denial starts from a clean flag state
							Log.d("DebugTrace","The Reset to default comes to denied:"+packageName);
							// The flags are cleared while the permission is granted, and the
							// revoke passes no flags, so a formerly fixed denial ends up as one
							// without user-set or user-fixed.
							pm.grantRuntimePermission(packageName, permission.mPermission,new UserHandle(userId));
							pm.updatePermissionFlags(permission.mPermission, packageName,
									PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
									| PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED,
									0, new UserHandle(userId));
							pm.revokeRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
							Log.d("DebugTrace","The End to default comes to denied:"+packageName);
						}
						LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
					}
					else
					{
						LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "+packageName 
								+" for none runtime Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
					}
				}
			}
		}
        catch(Exception e)
        {
        	LogUtil.d(TAG, "syncPermissionStatus with exception: "+e ) ;
        }
    }
}
