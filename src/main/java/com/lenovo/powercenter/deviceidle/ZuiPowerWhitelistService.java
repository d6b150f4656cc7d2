/*
 * Adds the installed packages on ZuiDozeUtil's doze whitelist to the device idle whitelist. On its
 * worker thread it first waits for the cloud whitelist, re-reading it up to 30 times with 7-second
 * pauses. It then proceeds whether or not that list was filled.
 */
package com.lenovo.powercenter.deviceidle;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.util.List;

public class ZuiPowerWhitelistService extends IntentService {
    private Context mContext;
    private ZuiDozeUtil dozeUtil;
    private String TAG = "ZuiPowerWhitelistService";
    public ZuiPowerWhitelistService() {
        super("ZuiPowerWhitelistService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dozeUtil = new ZuiDozeUtil(mContext);
        int times = 0;
        // times is raised before the check, so the body runs at most 30 times, waiting up to about
        // 210 seconds. IntentService runs this on its worker thread, not the main thread.
        while(true) {
            times++;
            if (times > 30) {
                break;
            }
            if (dozeUtil.zuiDozeWhiteListCloud.size() == 0) {
                try {
                    Thread.sleep(1000 * 7);
                    LogUtil.w(TAG, "wait to read whitelist");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                dozeUtil.initZuiWhiteList();
            } else {
                LogUtil.w(TAG, "cloud whitelist done.");
                break;
            }
        }

        // Copied into a new list, so the loop walks a snapshot rather than ZuiDozeUtil's own
        // collection.
        List<String> whiteList = new java.util.ArrayList<>(dozeUtil.getZuiGoogleDozeWhitelist());
        for (String pkg : whiteList) {
            if (checkApkExist(mContext, pkg)) {
                ZuiDeviceIdleController.addWhitelist(pkg);
            } else {
                Log.d(TAG, "not exist " + pkg);
            }
        }
    }

    /**
     * GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data. A null,
     * empty or unknown name returns false.
     */
    public boolean checkApkExist(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
