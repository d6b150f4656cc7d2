/*
 * Handles a broadcast that turns temporary protection of one package on or off. It acts only when
 * memory acceleration is enabled and the package in the "packageName" extra is in the protection
 * package set. The "state" extra is false when absent.
 */
package com.lenovo.performancecenter.performance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.ZuiMemoryCleanerUtils;
import com.zenderen.utils.log.LogUtil;

public class TemporaryProtectionReceiver extends BroadcastReceiver{

    private static final String TAG = "TemporaryProtectionReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive: action = " + intent.getAction());
        if (!ZuiMemoryCleanerUtils.getInstance(context).isMemoryAccelerationEnabled()) {
            return;
        }
        final String pkgName = intent.getStringExtra("packageName");
        final boolean isProtect = intent.getBooleanExtra("state", false);

        LogUtil.d(TAG, "onReceive: pkgName = "+pkgName+" , isProtect = "+isProtect);
        if (RunningAppManager.PROTECTION_PACKAGE.contains(pkgName)) {

            // The whitelist database update runs on a new thread, so onReceive returns without
            // waiting for it.
            new Thread("TemporaryProtection") {
                @Override
                public void run() {
                    new WhiteListManager(context).considerUpdateTemporaryWhiteListDatabase(pkgName,isProtect);
                }
            }.start();
        }
    }

}
