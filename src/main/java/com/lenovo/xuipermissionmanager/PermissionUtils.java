/*
 * Process-wide singleton that decides whether revoking a permission needs a warning and shows that
 * warning. isShowDenyWarnDialog classifies the entry's first permission as granted by default,
 * granted by role or neither, and records the package name that showRevokeDialog and the dialog
 * callback later read, so it must run first. showRevokeDialog either applies the mode at once or
 * opens a confirm dialog, and confirming stores a package|key preference so that pair is not asked
 * again. Separately, the two record methods track up to two operations in mOperates and persist
 * the fine-location switch state.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.lenovo.privacyspace.utils.DialogButtonCallback;
import com.lenovo.privacyspace.utils.PrivacyDialogUtils;
import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.List;

public class PermissionUtils {
    /**
     * Warning types returned by isShowDenyWarnDialog, where -1 also means that no warning is
     * needed.
     */
    private static final int PERMISSION_TYPE_NORMAL = 0;
    private static final int PERMISSION_TYPE_SYSTEM = 1;
    private static final int PERMISSION_TYPE_CDM = 2;

    // 防止初始化多列
    private volatile static PermissionUtils mInstance;
    // 保留上下文
    private Context mContext;

    private PrivacyDialogUtils mPrivacyDialogUtils;

    private String[] mOperates = new String[2];

    //warning 记录当前选中包名
    private String mPackageName;

    private PermissionUtils(Context context) {
        mContext = context;
    }

    /**
     * Double-checked locking on the volatile field; only the application context is stored, so the
     * first caller's activity is not held.
     */
    public static PermissionUtils getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PermissionUtils.class) {
                if (mInstance == null) {
                    mInstance = new PermissionUtils(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public String[] getOperates() {
        return mOperates;
    }

    public void recordAllowFineStatus(BaseStateEntry mEntry){
        if (mEntry.needAddFineLocationSettings()) {
            // Clears the recorded operations and restores the entry's fine-location state from the
            // saved switch, which defaults to false.
            mOperates = null;
            mEntry.setFineLocationStatus(SharePrefsUtils.getBoolean(mContext,
                    "allow_fine_location_switch_state", false));
        }
    }

    /**
     * Fills the first empty slot of two: calls with a then b give [a, b], and a third call with c
     * records nothing.
     */
    public void recordNotAllowFineStatus(BaseStateEntry mEntry,String operate){
        if (mEntry.needAddFineLocationSettings()) {
            if (mOperates == null){
                mOperates = new String[2];
            }
            int length = mOperates.length;
            if (TextUtils.isEmpty(mOperates[0])) {
                mOperates[0] = operate;
            } else if (!TextUtils.isEmpty(mOperates[0]) && TextUtils.isEmpty(mOperates[1])) {
                mOperates[1] = operate;
            }

            // The switch is saved unless the second slot is filled and the entry's fine-location
            // status is false.
            if (mOperates != null && !TextUtils.isEmpty(mOperates[1]) &&
                    mEntry.getFineLocationStatus()) {
                SharePrefsUtils.putBoolean(mContext, "allow_fine_location_switch_state",
                        mEntry.getFineLocationStatus());
            } else if (mOperates == null || TextUtils.isEmpty(mOperates[1])){
                SharePrefsUtils.putBoolean(mContext, "allow_fine_location_switch_state",
                        mEntry.getFineLocationStatus());
            }
        }
    }

    /**
     * Only the first permission mapped from the key is checked, and a key with no permissions
     * returns PERMISSION_TYPE_NORMAL. When both flags are set on a granted permission, the default
     * grant wins over the role grant.
     */
    public int isShowDenyWarnDialog(BaseStateEntry mEntry,String pkgName,int uid, Utils mUtils) {
        PackageManager pm = mContext.getPackageManager();
        int permFlag = -1;
        mPackageName = pkgName;

        List<String> permissions = mUtils.permsKeyToPermssion(mEntry.getPermsKey());
        if (permissions == null || permissions.size() <= 0) {
            return PERMISSION_TYPE_NORMAL;
        }
        // 获取权限具体flag
        permFlag = pm.getPermissionFlags(permissions.get(0), pkgName,
                new UserHandle(uid));
        // 获取权限是否已经授权
        int pmFlag = pm.checkPermission(permissions.get(0), pkgName);

        if (pmFlag == PackageManager.PERMISSION_GRANTED
                && (permFlag & PackageManager.FLAG_PERMISSION_GRANTED_BY_DEFAULT) == PackageManager.FLAG_PERMISSION_GRANTED_BY_DEFAULT) {
            return PERMISSION_TYPE_SYSTEM;
        } else if (pmFlag == PackageManager.PERMISSION_GRANTED
                && (permFlag & PackageManager.FLAG_PERMISSION_GRANTED_BY_ROLE) == PackageManager.FLAG_PERMISSION_GRANTED_BY_ROLE) {
            return PERMISSION_TYPE_CDM;
        } else {
            return -1;
        }
    }

    public void showRevokeDialog(BaseStateEntry mEntry,int warnType, int perMode, BaseAdapter adapter) {
        StringBuffer buffer = new StringBuffer(mPackageName).append("|")
                .append(mEntry.getPermsKey());
        // The preference key has the form package|permsKey, built from the package recorded by
        // isShowDenyWarnDialog.
        boolean alreadyConfirmed = SafeCenterSharedPrefs.getBooleanValue(mContext,
                buffer.toString(), false);


            // Types 0 and -1, or a pair confirmed earlier, apply the mode at once; types 1 and 2
            // pick the system or role warning text.
            if (warnType == PERMISSION_TYPE_NORMAL || warnType == -1
                    || alreadyConfirmed) {// undeclared, not granted, or already confirmed
                mEntry.setMode(perMode);
            } else {
                String warnning = mContext
                        .getResources()
                        .getString(
                                warnType == PERMISSION_TYPE_SYSTEM ? R.string.pm_ops_system_warning
                                        : R.string.pm_ops_cdm_profile_revoke_warning);
                getInstance(mContext).showDenyWarnDialog(
                        mEntry, warnning, perMode, adapter);
            }
    }


    public void showDenyWarnDialog(final BaseStateEntry mEntry, String denyWarnMsg, int perMode,
                                   final BaseAdapter adapter) {

        // Created once and reused for every later warning.
        if (mPrivacyDialogUtils == null) {
            mPrivacyDialogUtils = new PrivacyDialogUtils(
                    mContext,
                    new DialogDismissReceiver());

        }
        mPrivacyDialogUtils.setMessageDialog(new DialogButtonCallback() {
            @Override
            public void onPositiveButtonClick(DialogInterface dialog, int which) {
                // Confirmation saves the pair first so later revokes skip the dialog, then applies
                // the mode, refreshes the list and rechecks the allowed state.
                StringBuffer buffer = new StringBuffer(mPackageName).append("|")
                        .append(mEntry.getPermsKey());
                SafeCenterSharedPrefs.putBooleanValue(mContext, buffer.toString(), true);
                mEntry.setMode(perMode);
                    mEntry.updateEntryMode();
                    //更新列表
                    adapter.notifyDataSetChanged();
                    mEntry.checkIfNeedAllowed(mContext);
                dialog.cancel();
                mPrivacyDialogUtils.resetDialog();
            }

            @Override
            public void onNegativeButtonClick(DialogInterface dialog, int which) {
                // Cancel leaves the entry's mode unchanged.
                dialog.cancel();
            }
        },
                "", denyWarnMsg, mContext.getResources()
                        .getString(R.string.privacy_anyway_deny),
                mContext.getResources().getString(R.string.privacy_cancel));
    }

}
