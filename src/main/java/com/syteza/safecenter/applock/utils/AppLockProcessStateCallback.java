/*
 * Process-state callback that logs process starts. When a process dies while the device is in PC
 * mode and the package stored by setNewPkgName is the default launcher, it marks the security
 * service as locked and clears its last unlocked app.
 */
package com.syteza.safecenter.applock.utils;

import android.app.IZuiSecurityService;
import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.performance.autorun.utils.ProcessStateCallback;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.CommonUtils;

public class AppLockProcessStateCallback extends ProcessStateCallback {
    private static final String TAG = "AppLockProcessStateCallback";
    private Context mContext;
    private String mPkgName;

    @Override
    public void OnProcessStart(String pkgName, String processName) {
        LogUtil.d(TAG,"OnProcessStart");
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setNewPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    @Override
    public void OnProcessDied(String pkgName, String processName) {
        LogUtil.d(TAG,"OnProcessDied = " + pkgName+ ",,, mPkgName = " + mPkgName);
        // The test uses the stored mPkgName, not the pkgName of the dead process, and needs
        // setContext to have been called first.
        if (CommonUtils.isPcMode(mContext) && TextUtils.equals(mPkgName, Utils.getDefaultLuancher(mContext))) {
            try {
                IZuiSecurityService iZuiSecurityService = ZuiSecurityServiceHelper.getISecurityService();
                iZuiSecurityService.setLocked(true);
                iZuiSecurityService.setLastUnlockedApp(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "set last null for PcMode!");
        }
    }
}
