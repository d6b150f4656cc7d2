package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.util.Log;

public class PermissionManagerInterface {
    private static String TAG = "PermissionManagerInterface";

    /**
     * Returns at once; the remap runs on a new thread after 30 seconds, and any exception,
     * including an interrupt during the wait, is logged and dropped.
     */
    public static void PermissionValueReMap(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30000);
                    AppInfoData.getInstance(context).PermissionValueReMap();
                } catch (Exception e) {
                    Log.e(TAG, "PermissionValueReMap failed", e);
                }
            }
        }.start();
    }
}
