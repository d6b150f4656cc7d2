/*
 * Tracks whether one app may start itself at boot, as a group that keeps only an int status and
 * ignores added permissions, group keys and code sets. fetchCurrentGroupModeStatus reads the
 * auto-run mode from Utils and stores it unless it is 2. syncCurrentGroupModeStatus writes the
 * status back on a new thread, passing true exactly when the status is 0. OTA sync only
 * re-fetches, and resetting to default does nothing.
 */
package com.lenovo.xuipermissionmanager.model;

import com.lenovo.xuipermissionmanager.Utils;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppBootUPPermissionGroup extends NormalPermissiongGroup {
	private static final String TAG = "ZuiOps::AppBootUPPermissionGroup";

	public AppBootUPPermissionGroup(String groupKey) {
		super(groupKey);
		mGroupCodes = new ArrayList<Integer>();
		LogUtil.d(TAG, "AppBootUPPermissionGroup mode = " + mCurrentStatus);
	}

	/**
	 * Adding permissions, reporting a key and setting code sets do nothing here, because this
	 * group holds only mCurrentStatus.
	 */
	@Override
	public void addPermission(PermissionItem pi) {}
	@Override
	public String getGroupKey() {return null;}
	@Override
	public void setPermissionGroupCodeSet(List<Integer> groupCodeSet) {}
	
	@Override
	public int getCurrentGroupStatus() {
		LogUtil.d(TAG, "getCurrentGroupStatus state = " + mCurrentStatus);
		return mCurrentStatus;
	}

	@Override
	public void setCurrentGroupStatus(int state) {
		LogUtil.d(TAG, "setCurrentGroupStatus state = " + mCurrentStatus);
        mCurrentStatus = state;
	}
	
	@Override
	public void syncCurrentGroupModeStatus(final AppPermissionGroupInfo appGroupInfo, final Utils utils) {
		// Status 0 becomes true for setAutoRunMode; any other value, e.g. 1, becomes false.
		final boolean state = mCurrentStatus == 0 ? true : false;
		LogUtil.d(TAG, "syncCurrentGroupModeStatus state = " + state);
		// The flag is captured before the thread starts, so a later setCurrentGroupStatus cannot
		// change this write, and the method returns before the write completes.
		new Thread(){
			public void run() {
				utils.setAutoRunMode(new String[]{appGroupInfo.getApplicationInfo().packageName} , state);
			};
		}.start();
    }
	
	@Override
	public void fetchCurrentGroupModeStatus(AppPermissionGroupInfo info, Utils utils) {
        int mode = utils.getAutoRunMode(info.getApplicationInfo().packageName);
        LogUtil.d(TAG, "fetchCurrentGroupModeStatus mode = " + mode);
        // A fetched 1 replaces the status, while a fetched 2 leaves whatever value was held
        // before.
        if(mode != 2){
        	mCurrentStatus = mode;
        }else{
            //no setting from safeCenter yet, use the app ops service status
            LogUtil.d(TAG, "no mode from safecenter use app ops service mode");
        }
        LogUtil.d(TAG, "fetchCurrentGroupModeStatus mode = " + mode + " mCurrentStatus = " + mCurrentStatus);

	}
	@Override
	public void syncOtaPermissionStatus(AppPermissionGroupInfo info, Utils utils) {
		LogUtil.d(TAG, "enter into syncOtaPermissionStatus " + this.toString());
		LogUtil.d(TAG, "call  fetchCurrentGroupModeStatus for AppBootUPPermission");
		 fetchCurrentGroupModeStatus(info, utils);
	}
	
	@Override
	public void setToDefaultMode(AppPermissionGroupInfo info, Utils utils) {
		LogUtil.d(TAG, "Ignore AppBootUPPermissionGroup setToDefaultMode " + this.toString());
	}

}
