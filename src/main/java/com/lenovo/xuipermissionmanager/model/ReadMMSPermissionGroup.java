/*
 * Stores the MMS group's mode only in the app-op of the first group code's switch op.
 * fetchCurrentGroupModeStatus reads its raw mode into mCurrentStatus, and the sync methods write
 * mCurrentStatus back for one app or for each sibling uid. setToDefaultMode looks up a default
 * through ZuiOpsWrapper and syncs it at once. No runtime permission or uid mode is touched.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;

import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

import java.util.Set;

public class ReadMMSPermissionGroup extends NormalPermissiongGroup {

	private static final String TAG = "ZuiOps::ReadMMSPermissionGroup" ;
	
	public ReadMMSPermissionGroup(String name) {
		super(name);
	}
	public void syncCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo,  Utils helper) {
			
			if(!(mGroupCodes == null || mGroupCodes.size() <= 0))
			{
				// Only the switch op of the first code is written; any codes that map to the same
				// switch op are governed by this one write.
				int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0)) ;
				helper.getAppOpsManager().setMode(switchOp, groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName ,mCurrentStatus) ;
				
				LogUtil.d(TAG, "Update current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
						+" switchOp: "+switchOp);
			}

		}
	
	public void syncCurrentGroupModeStatusForSiblings(Set<Integer> uidSet, String packageName, Utils helper)
	{
		if(!(mGroupCodes == null || mGroupCodes.size() <= 0))
		{
			// Each uid gets its own setMode under the shared packageName; an empty set writes
			// nothing.
			for(Integer uidItem:uidSet)
			{

					int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0)) ;
					helper.getAppOpsManager().setMode(switchOp, uidItem, packageName ,mCurrentStatus) ;

					LogUtil.d(TAG, "For Sibling Uid = "+uidItem+" Package = "+packageName+"Update current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
							+" switchOp: "+switchOp);

			}
		}

	}
	
	public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo groupInfo, Utils helper)
	{
	
		if(!(mGroupCodes == null || mGroupCodes.size() <= 0))
		{
			int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0)) ;
			
			String op = AppOpsManager.opToPublicName(switchOp);
			mCurrentStatus = helper.getAppOpsManager().unsafeCheckOpRawNoThrow(op, 
					groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName);
			
			LogUtil.d(TAG, "Fetch current Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()
					+" switchOp: "+switchOp) ;
		}
		
	
	}
	
	public void setToDefaultMode(AppPermissionGroupInfo groupInfo, Utils helper) {

		LogUtil.d(TAG, "enter into setToDefaultMode "+this.toString()) ;
		if (mGroupCodes == null || mGroupCodes.size() == 0) {
			LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!") ;
		} else {
			// getDefaultMode gets MODE_STATE_ASK together with the first code, uid and package;
			// its result replaces mCurrentStatus and is written at once by
			// syncCurrentGroupModeStatus.
			mCurrentStatus = ZuiOpsWrapper.getInstance(helper.getContext()). getDefaultMode(
			mGroupCodes.get(0), MODE_STATE_ASK,
			groupInfo.getApplicationInfo().uid, groupInfo.getApplicationInfo().packageName);

			LogUtil.d(TAG, "Get Default Mode "+mCurrentStatus+" for PermissionGroup: "+this.toString()) ;
		
			syncCurrentGroupModeStatus(groupInfo, helper) ;
		}
	}

}
