/*
 * Binds one permission key of one app entry to its permission mode, reading and writing that mode
 * through the group that the entry's permission group info holds for the key. AppOpsManager raw
 * checks serve as a fallback when counting call-related and message-related keys. Storage
 * super-group keys on apps targeting Build.VERSION_CODES.S_V2 or lower are refreshed and written
 * as a set, and writes also reach sibling UIDs. The device_info and get_phone_number keys are
 * coupled on write. The cached mMode is shared by the auto-run calls, the fine-location check and
 * the suggestion dialog, whose negative button can switch an ignored key to allowed and then
 * refresh the attached adapter.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.lenovo.xuipermissionmanager.model.BasePermissionGroup;
import com.lenovo.xuipermissionmanager.model.LocationPermissionGroup;
import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class BaseStateEntry {
	private static final String TAG = "ZuiOps::BaseStateEntry";
	
	/**
	 * The getDefaultState result from ZuiOpsWrapper that makes checkIfNeedAllowed show its dialog
	 * and checkIfNeedAllowedPackageName return the package.
	 */
	private static final int NEED_ALLOWED = 3;
	
	/**
	 * Refreshed by the dialog listener after its negative button; when null, the listener only
	 * logs a warning.
	 */
	BaseAdapter mAdapterNotifier;
	protected AppEntry mAppEntry;
	Utils mUtil;
	/**
	 * Op codes mapped from mPermsKey at construction, or null when no Utils was given; methods
	 * that use them take the first element as the key's representative op.
	 */
	protected List<Integer> opCodes;
	protected String mPermsKey;
	
	/**
	 * Only stored and returned here; nothing else in this class reads it.
	 */
	protected String mSwitchPermsKey;
	
	public String getSwitchPermsKey() {
		return mSwitchPermsKey;
	}

	public void setSwitchPermsKey(String mSwitchPermsKey) {
		this.mSwitchPermsKey = mSwitchPermsKey;
	}

	/**
	 * Cached mode, set by the four-argument constructor, updateEntryAutoRunMode, setAutoRunMode
	 * and checkAddUpdateFineLocationSettings; setMode and updateEntryMode leave it unchanged.
	 */
	protected int mMode;
	
	/**
	 * Keeps the caller's mode as given and does not query the permission group.
	 */
	public BaseStateEntry(String permsKey,AppEntry appEntry,Utils util,int mode) {
		this.mPermsKey = permsKey;
		this.mUtil = util;
		this.mAppEntry = appEntry;
		if (mUtil == null) {
			opCodes = null;
		} else {
			opCodes = mUtil.permsKeyToOpCodes(permsKey);
		}
		this.mMode = mode;
	}
	
	/**
	 * Fetches the group's current status through updateEntryMode, so mAppEntry and its permission
	 * group info must be non-null; mMode keeps its default 0 here.
	 */
	public BaseStateEntry(String permsKey,AppEntry appEntry,Utils util) {
		this.mPermsKey = permsKey;
		this.mUtil = util;
		this.mAppEntry = appEntry;
		if (mUtil == null) {
			opCodes = null;
		} else {
			opCodes = mUtil.permsKeyToOpCodes(permsKey);
		}
		
		updateEntryMode();
	}
	
	/**
	 * Leaves every field null or 0; methods that use mUtil or mAppEntry need them set before being
	 * called.
	 */
	public BaseStateEntry () {
	}
	
	public AppEntry getAppEntry() {
		return mAppEntry;
	}

	public String getPermsKey() {
		return mPermsKey;
	}
	
	/**
	 * Asks Utils for the package's auto-run mode; a result of 2 is logged and mMode keeps its old
	 * value, so 0 becomes the new mode while 2 changes nothing.
	 */
	public void updateEntryAutoRunMode() {
		if (mAppEntry != null && mAppEntry.getAppInfoData() != null) {
			int mode = mUtil.getAutoRunMode(mAppEntry.getApplicationInfo().packageName);
			if (mode != 2) {
				mMode = mode;
			} else {
				Log.w(TAG, "no mode from safecenter use app ops service mode");
			}
		}
	}
	
	/*
	 * Counts how many of the call related permission keys are allowed (0),
	 * ignored (1) or set to ask (10) and stores the counts in the app entry.
	 */
	public void updateCallRelatedModCount() {
		// The AppOpsManager is fetched only when Utils exists and is used only for keys without a
		// cached permission group.
		AppOpsManager appOps = mUtil == null ? null : (AppOpsManager) mUtil.mContext.getSystemService(Context.APP_OPS_SERVICE);
		List<String> permissionKeys = mAppEntry.getAppHoldingCallRelatedPerms();
		if (mUtil != null && permissionKeys != null) {
			int allowed = 0;
			int ignored = 0;
			int ask = 0;
			for (String  key : permissionKeys) {
				// Starting at -1 means a key whose mode matches no case adds to none of the three
				// counts.
				int mode = -1;
				// The group's cached status is preferred; otherwise the raw app-op mode of the
				// switch op for the key's first op code is read.
				if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(key) != null) {
					mode = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(key).getCurrentGroupStatus();
					LogUtil.d(TAG, "in updateCallRelatedModCount getCurrentGroupStatus info for PermissionKey =  " + key + "  mode = "+mode);
				} else {
					List<Integer> opCodes = mUtil.permsKeyToOpCodes(key);
					int op = AppOpsManager.opToSwitch(opCodes.get(0));
					// A first op with no switch op (-1) is skipped, so that key adds to no count.
					if (op == -1) {
						continue;
					}
					// Reads the stored mode by the op's public name for the app's uid and package
					// without throwing on a mismatch.
					mode = appOps.unsafeCheckOpRawNoThrow(AppOpsManager.opToPublicName(op),
							mAppEntry.getApplicationInfo().uid, mAppEntry.getApplicationInfo().packageName);
					LogUtil.d(TAG, "in updateCallRelatedModCount unsafeCheckOpRawNoThrow info for PermissionKey =  " + key + "  mode = "+mode);
				}
				// Example: keys with modes 0, 0 and 1 give allowed 2, ignored 1, ask 0; any other
				// mode is dropped.
				switch (mode) {
					case AppOpsManager.MODE_ALLOWED:
						allowed++;
						break;
					case AppOpsManager.MODE_IGNORED:
						ignored++;
						break;
					case ZuiOpsWrapper.MODE_ASK:
						ask++;
						break;
					default:
						break;
				}
			}
			// Counts are written only when Utils and the key list are both present; otherwise the
			// entry keeps its previous counts.
			mAppEntry.setHoldCallRelatedModeAllowedCount(allowed);
			mAppEntry.setHoldCallRelatedModeIgnoredCount(ignored);
			mAppEntry.setHoldCallRelatedModeAskCount(ask);
		}
	}
	
	/**
	 * Same procedure as updateCallRelatedModCount, applied to the message-related key list and its
	 * three count setters.
	 */
	public void updateMesRelatedModCount() {
		AppOpsManager appOps = mUtil == null ? null : (AppOpsManager) mUtil.mContext.getSystemService(Context.APP_OPS_SERVICE);
		List<String> permissionKeys = mAppEntry.getAppHoldingMesRelatedPerms();
		if (mUtil != null && permissionKeys != null) {
			int allowed = 0;
			int ignored = 0;
			int ask = 0;
			for (String  key : permissionKeys) {
				int mode = -1;
				if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(key) != null) {
					mode = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(key).getCurrentGroupStatus();
					LogUtil.d(TAG, "in updateMesRelatedModCount getCurrentGroupStatus info for PermissionKey =  " + key + "  mode = "+mode);
				} else {
					List<Integer> opCodes = mUtil.permsKeyToOpCodes(key);
					int op = AppOpsManager.opToSwitch(opCodes.get(0));
					if (op == -1) {
						continue;
					}
					mode = appOps.unsafeCheckOpRawNoThrow(AppOpsManager.opToPublicName(op),
							mAppEntry.getApplicationInfo().uid, mAppEntry.getApplicationInfo().packageName);
					LogUtil.d(TAG, "in updateMesRelatedModCount unsafeCheckOpRawNoThrow info for PermissionKey =  " + key + "  mode = "+mode);
				}
				switch (mode) {
					case AppOpsManager.MODE_ALLOWED:
						allowed++;
						break;
					case AppOpsManager.MODE_IGNORED:
						ignored++;
						break;
					case ZuiOpsWrapper.MODE_ASK:
						ask++;
						break;
					default:
						break;
				}
			}
			mAppEntry.setHoldMesRelatedModeAllowedCount(allowed);
			mAppEntry.setHoldMesRelatedModeIgnoredCount(ignored);
			mAppEntry.setHoldMesRelatedModeAskCount(ask);
		}
	}	
	
	/**
	 * True only for the "location" key when its group exists and reports a fine location request;
	 * that group is cast to LocationPermissionGroup.
	 */
	public boolean needAddFineLocationSettings() {
		if (!"location".equals(getPermsKey())) {
			return false;
		}
		if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location") != null) {
			return ((LocationPermissionGroup)getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location")).checkRequestFineLocation();
		} else {
			return false;
		}
	}
	
	/**
	 * Re-reads the group status into mMode; ask or ignored forces fine location off, while allowed
	 * leaves it as it is.
	 */
	public void checkAddUpdateFineLocationSettings() {
		if (!"location".equals(getPermsKey())) {
			return;
		}
		mMode = getMode();
		LogUtil.d(TAG,"in updateMesRelatedModCount mMode = "+mMode);
		//disable fine location when location permission is turned off
		if (mMode == ZuiOpsWrapper.MODE_ASK || mMode == AppOpsManager.MODE_IGNORED) {
			setFineLocationStatus(false);
		}
	}

	/**
	 * Delegates to the location group with the group info and Utils; false when that group is
	 * absent.
	 */
	public boolean getFineLocationStatus() {
		if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location") != null) {
			return ((LocationPermissionGroup)getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location")).getFineLocationStatus(getAppEntry().getAppPermissionGroupInfo(),mUtil);
		}
		return false;
	}

	/**
	 * Does nothing when the location group is absent.
	 */
	public void setFineLocationStatus(boolean status) {
		if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location") != null) {
			((LocationPermissionGroup)getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("location")).setFineLocationStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil,status);
		}
	}
	
	/**
	 * Takes the index from the group's own dialog and shifts it by one when the fine-location row
	 * is shown, so group index 1 becomes 2; a missing group gives 0 with a warning.
	 */
	public int currentDialogSelectionIndex() {
		int index = 0;
		if (getAppEntry().getAppPermissionGroupInfo() != null && getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
			if (needAddFineLocationSettings()) {
				index = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).currentDialogSelectionIndex();
				index++;//add 1 for the fine location settings entry
			} else {
				index = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).currentDialogSelectionIndex();
			}
		} else {
			 LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + mPermsKey);
		}
		return index;
	}
	
	/**
	 * Returns the group's dialog choices mode, or 1 when the group info or the key's group is
	 * missing.
	 */
	public int getDialogChoicesMode() {
		if (getAppEntry().getAppPermissionGroupInfo() != null) {
			LogUtil.d(TAG, "BaseStateEntry::getDialogChoicesMode targetSdkVersion =  " + getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().targetSdkVersion);
			if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
				return getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).getDialogChoicesMode();
			}
		} 
		LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + mPermsKey);
		return 1;
	}
	
	public void updateEntryMode() {
		LogUtil.d(TAG, "call updateEntryMode info for PermissionKey =  " + mPermsKey );
		// A storage super-group key on an app targeting API 32 (S_V2) or lower refreshes every
		// super-group member; an app targeting 33 refreshes only this key's group. Group info must
		// be non-null here.
		if (Utils.STORAGE_SUPERGROUP_PERMISSIONS.contains(mPermsKey) && getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.S_V2) {
				//If package uses old permissions we update every group of the storage super group
				for(int i=0; i< Utils.STORAGE_SUPERGROUP_PERMISSIONS.size(); i++) {
					String permsKey = Utils.STORAGE_SUPERGROUP_PERMISSIONS.get(i);
					if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey) != null) {
						getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey).fetchCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);
						LogUtil.d(TAG, "call updateEntryMode info for PermissionKey =  " + permsKey + "  succeed!");
					} else {
						 LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + permsKey);
					} 
				}
			} else if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
				getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).fetchCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);
				LogUtil.d(TAG, "call updateEntryMode info for PermissionKey =  " + mPermsKey + "  succeed!");
			} else {
				 LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + mPermsKey);
			}
	}
	
	/**
	 * Returns the group's current status, or 0 with a warning when the group info or the key's
	 * group is missing.
	 */
	public int getMode() {
		LogUtil.d(TAG, "call getMode info for PermissionKey =  " + mPermsKey);
		if (getAppEntry().getAppPermissionGroupInfo() != null) {
			if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
				return getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).getCurrentGroupStatus();
			} else {
				 LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + mPermsKey);
			}
		}
		LogUtil.w(TAG,"in getMode No valid PermissionGroup for " + mPermsKey + " return 0");
		return 0;
	}
	
	/**
	 * mMode changes at once, before the worker thread writes; only MODE_ALLOWED maps to true and
	 * every other mode to false.
	 */
	public void setAutoRunMode(final String pkgs[], final int mode) {
		mMode = mode;
		// the auto run setting is applied on a worker thread
		final boolean state = mode == AppOpsManager.MODE_ALLOWED;
		new Thread() {
			public void run() {
				mUtil.setAutoRunMode(pkgs, state);
			};
		}.start();
	}

	/**
	 * Writes the mode into the key's group and syncs it, then recomputes sibling UIDs for the app
	 * uid and syncs them too when any exist; without group info or the key's group nothing is
	 * written.
	 */
	public void setMode(int mode) {
		LogUtil.d(TAG, "call setMode info for PermissionKey =  " + mPermsKey +" mode = "+mode);
		if (getAppEntry().getAppPermissionGroupInfo() != null) {
			if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
				// Coupled keys: device_info set to ask or ignored forces get_phone_number to
				// ignored, and get_phone_number set to ask forces device_info to allowed, each
				// synced before this key's own write.
				if (mPermsKey.equals("device_info")) {
					if (mode == ZuiOpsWrapper.MODE_ASK || mode == AppOpsManager.MODE_IGNORED) {
						BasePermissionGroup permissionGroup = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("get_phone_number");
						if (permissionGroup != null) {
							permissionGroup.setCurrentGroupStatus(AppOpsManager.MODE_IGNORED);
							permissionGroup.syncCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);	
						}
					}
				} else if (mPermsKey.equals("get_phone_number")) {
					if (mode == ZuiOpsWrapper.MODE_ASK) {
						BasePermissionGroup permissionGroup = getAppEntry().getAppPermissionGroupInfo().getPermissionGroup("device_info");
						if (permissionGroup != null) {
							permissionGroup.setCurrentGroupStatus(AppOpsManager.MODE_ALLOWED);
							permissionGroup.syncCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);	
						}
					}
				}
				// Same condition as in updateEntryMode: for old storage targets the mode is set
				// and synced on every super-group member, each followed by its own sibling pass.
				if (Utils.STORAGE_SUPERGROUP_PERMISSIONS.contains(mPermsKey) && getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().targetSdkVersion <= Build.VERSION_CODES.S_V2) {
				//If package uses old permissions we update every group of the storage super group
					for(int i=0; i< Utils.STORAGE_SUPERGROUP_PERMISSIONS.size(); i++) {
						String permsKey = Utils.STORAGE_SUPERGROUP_PERMISSIONS.get(i);
						if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey) != null) {
							getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey).setCurrentGroupStatus(mode);
							getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey).syncCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);
						}
						// Sibling UIDs are recomputed from the app uid before each sibling sync,
						// so the list reflects the current state of the app's uid.
						getAppEntry().getAppPermissionGroupInfo().checkSiblingUid(mUtil.getContext(),getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().uid);
						if (getAppEntry().getAppPermissionGroupInfo().getSiblingUid().size() > 0) {
							LogUtil.d(TAG, "call setMode info for Sibling UIDS PermissionKey =  " + permsKey +" mode = "+mode +" Uids = "+getAppEntry().getAppPermissionGroupInfo().getSiblingUid());
							if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey) != null) {
								getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(permsKey).syncCurrentGroupModeStatusForSiblings(getAppEntry().getAppPermissionGroupInfo().getSiblingUid(),getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().packageName, mUtil);	
							}
						}	
					}
				} else {
					if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
						getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).setCurrentGroupStatus(mode);
						getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).syncCurrentGroupModeStatus(getAppEntry().getAppPermissionGroupInfo(), mUtil);
					}
					getAppEntry().getAppPermissionGroupInfo().checkSiblingUid(mUtil.getContext(),getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().uid);
					if (getAppEntry().getAppPermissionGroupInfo().getSiblingUid().size() > 0) {
						LogUtil.d(TAG, "call setMode info for Sibling UIDS PermissionKey =  " + mPermsKey +" mode = "+mode +" Uids = "+getAppEntry().getAppPermissionGroupInfo().getSiblingUid());
						if (getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey) != null) {
							getAppEntry().getAppPermissionGroupInfo().getPermissionGroup(mPermsKey).syncCurrentGroupModeStatusForSiblings(getAppEntry().getAppPermissionGroupInfo().getSiblingUid(),getAppEntry().getAppPermissionGroupInfo().getApplicationInfo().packageName, mUtil);	
						}
					}
				}
			} else {
				 LogUtil.w(TAG,"Error empty PermissionGroup info for PermissionKey =  " + mPermsKey);
			} 
		}
	}

	public void setAdapter(BaseAdapter notifier) {
		mAdapterNotifier = notifier;
	}
	
	/**
	 * Acts only on the negative button: an ignored cached mode is written as allowed and the group
	 * status is refetched, and the adapter is refreshed whatever the mode was.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				if (mMode == AppOpsManager.MODE_IGNORED) {
					setMode(AppOpsManager.MODE_ALLOWED);
					updateEntryMode();
				}
				if (mAdapterNotifier != null) {
					mAdapterNotifier.notifyDataSetChanged();
				} else {
					Log.w(TAG, "no adapter avilable, UI may not match with actual mode");
				}
			}
		}
	};
	
	/**
	 * Returns the package name when the wrapper's default state for the first op code and the
	 * cached mode equals NEED_ALLOWED; returns null otherwise, including when there are no op
	 * codes.
	 */
	public String checkIfNeedAllowedPackageName() {
		if (opCodes != null) {
			int code = opCodes.get(0);
			String pkg = mAppEntry.getApplicationInfo().packageName;
			if (ZuiOpsWrapper.getInstance(mUtil.mContext).getDefaultState(code,mMode,pkg) == NEED_ALLOWED) {
				return pkg;
			}
		}
		return null;
	}
	
	/**
	 * Runs only when the cached mode is ignored and op codes exist; shows the suggestion dialog
	 * with the permission name cached for the first op and the listener above.
	 */
	public void checkIfNeedAllowed(Context act) {
		if (mMode != AppOpsManager.MODE_IGNORED || opCodes == null) {
			return;
		}
		int code = opCodes.get(0);
		String pkg = mAppEntry.getApplicationInfo().packageName;
		String perm = mUtil.opToPermsNameCached(code);
		if(ZuiOpsWrapper.getInstance(mUtil.mContext).getDefaultState(code,mMode,pkg) == NEED_ALLOWED){
		    PermissionSuggestDialog dialog = new PermissionSuggestDialog(act,code,pkg,perm,listener);
		    dialog.setPolicy();
		    dialog.show();
		}
	}
	
	/**
	 * boot_start_up always counts as used. An entry for the clipboard-read op, when that op belongs
	 * to this key, returns the stored per-package flag, keyed by package name plus "isUsed".
	 * Otherwise any op of this key with a
	 * time above 0 counts as used. If neither applies, the global setting "<package>|<permsKey>"
	 * (for example "pkg|location") equal to 1 counts as used.
	 */
	public boolean isPermsUsed() {
        if ("boot_start_up".equals(mPermsKey)) {
            return true;
        }
        if (mAppEntry == null) {
            Log.e(TAG, "Unexpect null mAppEntry!!");
            return false;
        }
        SparseArray<AppOpsManager.OpEntry> smap = mAppEntry.getOps();
        StringBuffer key = new StringBuffer(mAppEntry.getApplicationInfo().packageName)
                .append("|").append(mPermsKey);
        // The first matching entry in array order decides: a clipboard-read entry returns its
        // stored flag at once, even if an op later in the array has a time above 0.
        for (int i = 0; i < smap.size(); i++) {
            AppOpsManager.OpEntry entry = smap.valueAt(i);
            if (entry.getOp() == ZuiOpsWrapper.OP_READ_CLIPBOARD_CONTENT && opCodes != null && opCodes.contains(entry.getOp())) {
                return SharePrefsUtils.getIsUsedByPkg(mUtil.mContext, mAppEntry.getApplicationInfo().packageName.concat("isUsed"), false);
            }
            if (opCodes != null && opCodes.contains(entry.getOp()) && entry.getTime() > 0) {
                return true;
            }
        }
        // The default of -1 applies when the setting is absent, so only an explicit 1 counts as
        // used.
        int isForbidedByPkg = Settings.Global.getInt(mUtil.mContext.getContentResolver(), key.toString(), -1);
        if (isForbidedByPkg == 1) {
            return true;
        }
        return false;
    }

	/**
	 * Returns the field itself, which is null when the entry was built without Utils.
	 */
	public List<Integer> getOpCodes() {
		return opCodes;
	}
	
}
