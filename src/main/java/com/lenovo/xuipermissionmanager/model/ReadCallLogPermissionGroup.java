/*
 * Keeps a call-log permission group's single stored mode, mCurrentStatus, in step with the
 * platform. fetchCurrentGroupModeStatus reads that mode from the platform. For apps targeting M or
 * later with a non-empty permission list, it comes from the READ_CALL_LOG grant and its user-fixed
 * flag; otherwise it comes from the raw app-op of the first group code's switch op. The sync
 * methods write mCurrentStatus back in a fixed order: runtime grants and flags, then the
 * review-required switch, then setMode for every group code and setUidMode for codes below 121.
 * The sibling variant repeats those writes for each uid in a set that shares one package name.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.UserHandle;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiCtsHelper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

/**
 * mGroupCodes, mPermissionList and mCurrentStatus are not declared here, so they come from the
 * parent group; fetch fills mCurrentStatus and both sync methods only read it.
 */
public class ReadCallLogPermissionGroup extends NormalPermissiongGroup {
	/**
	 * The one permission whose grant and flags decide the fetched mode, whatever else the group's
	 * list holds.
	 */
	private static final String READ_CALL_LOG_PERM  ="android.permission.READ_CALL_LOG";
	private static final String TAG = "ZuiOps::ReadCallLogPermissionGroup" ;

	public ReadCallLogPermissionGroup(String name) {
		super(name);
	}
	
	/**
	 * Runtime grants and review-required are touched only for apps targeting M or later, while the
	 * op modes below are written for every app, so a pre-M app gets only the app-op changes.
	 */
	public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo,  Utils helper)
	{
	    if (groupInfo.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
	    	syncPermissionStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, helper) ;
	    	switchPermissionReviewRequiredStatus(groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName, helper, true) ;
	    }
			// With null or empty mGroupCodes no op is written, but the runtime step above has
			// already run.
			if (mGroupCodes != null && mGroupCodes.size() > 0)
			{
				for(int i = 0; i < mGroupCodes.size() ; i++)
				{
					int orignalOp = mGroupCodes.get(i);

					// Every code in the list gets the same mode, e.g. codes [A, B] both become
					// mCurrentStatus, not just the first code's switch op.
					helper.getAppOpsManager().setMode(orignalOp, groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName ,mCurrentStatus) ;

					LogUtil.d(TAG, "Update current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
							+" switchOp: "+orignalOp);

                    // UID modes are only set for ops below 121
                    if (orignalOp < 121) {
                        LogUtil.d(TAG, "Update current UID Mode " + mCurrentStatus + " for PermissionGroup: " + this.toString()
                                + " switchOp: " + orignalOp + " opMode = " + mCurrentStatus);
                        helper.getAppOpsManager().setUidMode(orignalOp, groupInfo.getApplicationInfo().uid, mCurrentStatus);
                    }
            	}
			}

	}
	
	/**
	 * Performs the same writes as syncCurrentGroupModeStatus for each uid under the shared
	 * packageName, but has no target-SDK gate, so runtime permissions are synced for every uid; an
	 * empty set writes nothing.
	 */
	public void syncCurrentGroupModeStatusForSiblings(Set<Integer> uidSet, String packageName, Utils helper)
	{

		for(Integer uidItem:uidSet)
		{
			syncPermissionStatus(uidItem, packageName, helper) ;
	    	switchPermissionReviewRequiredStatus(uidItem, packageName, helper, true) ;

	    	if (mGroupCodes != null && mGroupCodes.size() > 0)
			{
				for(int i = 0; i < mGroupCodes.size() ; i++)
				{
					int orignalOp = mGroupCodes.get(i);

					helper.getAppOpsManager().setMode(orignalOp, uidItem, packageName ,mCurrentStatus) ;

					LogUtil.d(TAG, "For Sibling Uid = "+uidItem+" Package = "+packageName
							+"Update current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
							+" switchOp: "+orignalOp);

					if (orignalOp < 121) 
					{
						helper.getAppOpsManager().setUidMode(orignalOp, uidItem, mCurrentStatus);
					}
            	}
			}

		}

	}
	
	/**
	 * Maps mCurrentStatus onto each runtime permission in mPermissionList, leaving non-runtime
	 * ones untouched; a status other than allowed, ignored or ask changes nothing. Any exception
	 * is caught and logged, so permissions handled before the failure stay changed and the callers
	 * still go on to set the op modes.
	 */
	private void syncPermissionStatus(int uid, String packageName, Utils helper)
	{
		try
		{
			// The user id is the uid divided by the per-user range, e.g. uid 1010123 gives user
			// 10; the PackageManager is then built from a context for that user.
			int userId = UserHandle.getUserId(uid);
			PackageManager pm = helper.getContext().createContextAsUser(new UserHandle(userId), 0).getPackageManager() ;
						
			if(mCurrentStatus == AppOpsManager.MODE_ALLOWED)
			{
				for(PermissionItem permission:mPermissionList)
				{							
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) 
					{
						LogUtil.d(TAG, "syncPermissionStatus before grantRuntimePermission on Package = "+packageName 
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
						
						pm.grantRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
						// The mask covers user-set, user-fixed and review-required, and the value
						// 0 clears all three, leaving a plain grant.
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
			}
			else if(mCurrentStatus == AppOpsManager.MODE_IGNORED)
			{
				for(PermissionItem permission:mPermissionList)
				{							
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission)) 
					{
						LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "+packageName 
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
						
						// revokeRuntimePermission will throw SecurityException when grant state not granted
						if (pm.checkPermission(permission.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
							pm.revokeRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
						} else {
							LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
						}
						// Same mask, but user-set and user-fixed are set, so fetch later sees the
						// user-fixed flag and keeps reporting MODE_IGNORED rather than ask.
						pm.updatePermissionFlags(permission.mPermission, packageName, 
								PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED
								| PackageManager.FLAG_PERMISSION_REVIEW_REQUIRED, 
								PackageManager.FLAG_PERMISSION_USER_SET | PackageManager.FLAG_PERMISSION_USER_FIXED, new UserHandle(userId));
					}
					else
					{
						LogUtil.d(TAG, "syncPermissionStatus no operation on Package = "+packageName 
								+" for none runtime Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;
					}
				}
			}
			else if(mCurrentStatus == MODE_STATE_ASK)
			{
				for(PermissionItem permission:mPermissionList)
				{
					if (ZuiCtsHelper.RUNTIME_PERMS.contains(permission.mPermission))
					{
						LogUtil.d(TAG, "syncPermissionStatus before revokeRuntimePermission on Package = "+packageName
								+" for Permission =  "+permission.mPermission +" opStatus = "+mCurrentStatus) ;

						// revokeRuntimePermission will throw SecurityException when grant state not granted
						if (pm.checkPermission(permission.mPermission, packageName) == PackageManager.PERMISSION_GRANTED) {
							pm.revokeRuntimePermission(packageName, permission.mPermission, new UserHandle(userId));
						} else {
							LogUtil.d(TAG, "syncPermissionStatus skip revokeRuntimePermission for permission not granted");
						}
						// Same revoke as the ignored branch, but all three flags are cleared; with
						// no user-fixed flag, fetchCurrentGroupModeStatus then reads this denial
						// back as MODE_STATE_ASK.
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
			}
		}
        catch(Exception e)
        {
            LogUtil.w(TAG, "syncPermissionStatus with exception: "+e ) ;
        }
     }
	
	/**
	 * Only reads platform state into mCurrentStatus and writes nothing; which path runs depends on
	 * target SDK, a non-empty list and READ_CALL_LOG being in RUNTIME_PERMS.
	 */
	public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils helper)
	{
	    LogUtil.d(TAG, "fetchCurrentGroupModeStatus Package = "+groupInfo.getApplicationInfo().packageName
	    		+" targetSDK = "+groupInfo.getApplicationInfo().targetSdkVersion) ;
	    if(groupInfo.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && mPermissionList.size() > 0
	    		&& ZuiCtsHelper.RUNTIME_PERMS.contains(READ_CALL_LOG_PERM))
	    {
				PackageManager pm = helper.getContext().getPackageManager() ;
				UserHandle uHandle = UserHandle.getUserHandleForUid(groupInfo.getApplicationInfo().uid);
				
				// Example: if not granted and the flags lack user-fixed, the result is
				// MODE_STATE_ASK; if not granted with user-fixed, it stays MODE_IGNORED.
				if(pm.checkPermission(READ_CALL_LOG_PERM, groupInfo.getApplicationInfo().packageName) == PackageManager.PERMISSION_GRANTED)
				{
					mCurrentStatus = AppOpsManager.MODE_ALLOWED;
				}
				else
				{
					mCurrentStatus = AppOpsManager.MODE_IGNORED;
				}
				
				LogUtil.d(TAG, "fetchCurrentGroupModeStatus checkPermission mCurrentStatus = "+mCurrentStatus
						+" for PermissionGroup: "+this.toString());
				
				if (mCurrentStatus == AppOpsManager.MODE_IGNORED)
				{
					int flags = pm.getPermissionFlags(READ_CALL_LOG_PERM,
							groupInfo.getApplicationInfo().packageName, uHandle);;          
					LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = "+mCurrentStatus
							+" for PermissionGroup: "+this.toString() 
							+" FLAG_PERMISSION_USER_FIXED = "+(flags & PackageManager.FLAG_PERMISSION_USER_FIXED)) ;
					// a denial the user has not fixed is reported as mode 10
					if ((flags & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0) 
					{
						mCurrentStatus = MODE_STATE_ASK;
					}
				}
	    }
	    else if(!(mGroupCodes == null || mGroupCodes.size() <= 0))
	    {
			int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0)) ;
			
			String op = AppOpsManager.opToPublicName(switchOp);
			mCurrentStatus = helper.getAppOpsManager().unsafeCheckOpRawNoThrow(op, 
					groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName);
			
			LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus =  "+mCurrentStatus+" for PermissionGroup: "+this.toString()
					+" switchOp: "+switchOp) ;
			
	        if ( (mCurrentStatus == AppOpsManager.MODE_IGNORED)
	            && (mPermissionList.size() > 0)
	            && (groupInfo.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) 
	        {
	            // For runtime permissions the user-fixed flag decides whether the denial is reported as mode 10
				PackageManager pm = helper.getContext().getPackageManager() ;
	        	
				if (ZuiCtsHelper.RUNTIME_PERMS.contains(READ_CALL_LOG_PERM))
	            {
					UserHandle uHandle = UserHandle.getUserHandleForUid(groupInfo.getApplicationInfo().uid);
					int flags = pm.getPermissionFlags(READ_CALL_LOG_PERM,
							groupInfo.getApplicationInfo().packageName, uHandle);          
					
					LogUtil.d(TAG, "fetchCurrentGroupModeStatus mCurrentStatus = "+mCurrentStatus
	        				+" for PermissionGroup: "+this.toString()
	        				+" switchOp = "+switchOp+" FLAG_PERMISSION_USER_FIXED = "+(flags & PackageManager.FLAG_PERMISSION_USER_FIXED)) ;


					if ((flags & PackageManager.FLAG_PERMISSION_USER_FIXED) == 0)
					{
						mCurrentStatus = MODE_STATE_ASK;
					}
					
	            } 
	            else 
	            {
	            	LogUtil.d(TAG, "fetchCurrentGroupModeStatus Mode "+mCurrentStatus
	    						+" for none runtime Permission = "+this.toString()
	    						+" mCurrentStatus = "+mCurrentStatus) ;	    			
	            }
	        	
	        }
	    }

	}
	
}
