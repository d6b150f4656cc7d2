/*
 * Sends the start-service intent for the app-stuck detection module when the switch is on. It also
 * keeps the security server handed over by initFromSecurityService for AppStuckDetectionService to
 * read.
 */
package com.lenovo.appstuckdetection;

import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.ZuiSecurityServer;

public class AppStunkDetectionInterface {
    private static final String TAG = "FMSC::AppStunkDetectionInterface";
    /**
     * Stays null until initFromSecurityService sets it; AppStuckDetectionService checks for null
     * before each use.
     */
    private static ZuiSecurityServer sZuiSecurityServer;

    public static void init(Context context, boolean appStuckSwitch) {
        if (appStuckSwitch) {
            // If MainService cannot be loaded, the intent stays implicit and carries only the
            // action and the service_id extra.
            Class<?> targetClass = null;
            try {
                targetClass = Class.forName("com.lenovo.safecenter.services.MainService");
            } catch (ClassNotFoundException e) {
                LogUtil.d(TAG, "start AppStuckDetectionService err: " + e);
            }
            Intent intent = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
            if (targetClass != null) {
                intent.setClass(context, targetClass);
            }
            intent.putExtra("service_id", 8);
            LogUtil.d(TAG, "start AppStuckDetectionService");
            context.startService(intent);
        }
    }

    public static void initFromSecurityService(ZuiSecurityServer server) {
        sZuiSecurityServer = server;
        LogUtil.d(TAG, "initFromSecurityService completed");
    }

    public static ZuiSecurityServer getZuiSecurityServer(){
        return sZuiSecurityServer;
    }

}
