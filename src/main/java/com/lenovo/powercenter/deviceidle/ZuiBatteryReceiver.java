/*
 * Handles newly installed packages: for a package-added broadcast that is not a replacement, it
 * takes the package name from the intent data. On a new background thread it asks ZuiDozeUtil
 * whether that package belongs on the doze whitelist and, if so, adds it through
 * ZuiDeviceIdleController.
 */
package com.lenovo.powercenter.deviceidle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ZuiBatteryReceiver extends BroadcastReceiver {
    private String TAG = "ZuiBatteryReceiver";
    private ZuiDozeUtil dozeUtil;
    private String newPkg;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();
        // Updates arrive with EXTRA_REPLACING set to true and are skipped, so only first installs
        // are checked.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            Uri uri = intent.getData();
            if (uri != null) {
                newPkg = uri.getSchemeSpecificPart();
                if (newPkg != null) {
                    asyncAddDozeWhiteList();
                }
            }
        }
    }

    private void asyncAddDozeWhiteList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                dozeUtil = new ZuiDozeUtil(mContext);
                if (dozeUtil.isZuiGoogleDozeWhitelist(newPkg)) {
                    ZuiDeviceIdleController.addWhitelist(newPkg);
                }
            }
        }).start();
    }
}
