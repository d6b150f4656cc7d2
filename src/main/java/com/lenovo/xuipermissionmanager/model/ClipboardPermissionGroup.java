/*
 * Handles the clipboard-read op. On OTA sync it replaces any stored OTA mode other than
 * MODE_FOREGROUND or MODE_IGNORED with MODE_FOREGROUND. On reset to default it gives one
 * hard-coded package MODE_FOREGROUND, and other packages get the inherited default. Both methods
 * look only at the switch op of the first group code.
 */
package com.lenovo.xuipermissionmanager.model;

import android.app.AppOpsManager;
import android.content.Context;

import com.lenovo.xuipermissionmanager.OTAAppopsConfigReader;
import com.lenovo.xuipermissionmanager.Utils;
import com.lenovo.xuipermissionmanager.ZuiOpsWrapper;
import com.zenderen.utils.log.LogUtil;

public class ClipboardPermissionGroup extends NormalPermissiongGroup {
    private static final String TAG = "ZuiOps::ClipboardPermissionGroup";
    /**
     * Created from the context on the first OTA write that needs it and reused afterwards.
     */
    private AppOpsManager mAppOpsManager;

    public ClipboardPermissionGroup(String group) {
        super(group);
    }

    @Override
    public void syncOtaPermissionStatus(AppPermissionGroupInfo group, Utils utils) {
        // Only the first group code is read, and nothing is written unless its switch op is the
        // clipboard-read op.
        int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
        int otaMode = OTAAppopsConfigReader.getInstance().getOTAMode(group.getApplicationInfo().packageName, switchOp);
        LogUtil.d(TAG, "OtaMode value from Appops opCode =  " + switchOp + " otaMode = " + otaMode + ",,packageName:" + group.getApplicationInfo().packageName);
        // Any OTA value other than MODE_FOREGROUND or MODE_IGNORED, MODE_ALLOWED included, is
        // replaced by MODE_FOREGROUND.
        if (switchOp == ZuiOpsWrapper.OP_READ_CLIPBOARD_CONTENT && otaMode != AppOpsManager.MODE_FOREGROUND && otaMode != AppOpsManager.MODE_IGNORED) {

            if (mAppOpsManager == null) {
                mAppOpsManager = (AppOpsManager) utils.getContext().getSystemService(Context.APP_OPS_SERVICE);
            }

            mAppOpsManager.setMode(switchOp, group.getApplicationInfo().uid, group.getApplicationInfo().packageName, AppOpsManager.MODE_FOREGROUND);
        }
    }

    @Override
    public void setToDefaultMode(AppPermissionGroupInfo group, Utils utils) {
        if (mGroupCodes == null || mGroupCodes.size() == 0) {
            LogUtil.d(TAG, "exit setToDefaultMode for invalid Group Codes values!");
            return;
        }
        int switchOp = AppOpsManager.opToSwitch(mGroupCodes.get(0));
        // A group whose first code maps to another switch op is left unchanged; it is not even
        // reset through the parent.
        if (switchOp == ZuiOpsWrapper.OP_READ_CLIPBOARD_CONTENT) {
            if (group.getApplicationInfo().packageName.equals("com.syteza.browser")) {
                // This package gets MODE_FOREGROUND instead of the default, applied through the
                // normal sync path.
                mCurrentStatus = AppOpsManager.MODE_FOREGROUND;
                // mCurrentStatus is changed before the sync so that the overriding mode is what
                // gets written, and it stays set afterwards.
                syncCurrentGroupModeStatus(group, utils);
            } else {
                super.setToDefaultMode(group, utils);
            }
        }
    }
}
