/*
 * Asks a service class in this app's package to refresh a notification by starting it with an
 * explicit Intent. The Intent carries a notification type and optional string arguments. The
 * two-argument overload passes no arguments. Both overloads return silently when the context is
 * null or the service class cannot be loaded by name, so callers get no signal that nothing was
 * sent.
 */
package com.zenderen.utils.cons;

import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationBroadcaster {


    private static final String ACTION_UPDATE_NOTIFICATION = "com.lenovo.safecenter.intent.action.UPDATE_NOTIFICATION";
    public static final String EXTRA_UPDATE_NOTIFICATION_FLAG = "updateNotification";
    public static final String EXTRA_NOTIFY_TYPE = "notifyType";
    public static final String EXTRA_NOTIFY_ARG = "notifyArg";

    /**
     * Type codes sent as EXTRA_NOTIFY_TYPE are plain ints, and nothing here checks that a caller
     * passes one of these values.
     */
    public static final int NOTIFY_TYPE_UNKNOWN = 0;
    public static final int NOTIFY_TYPE_HARASS = 1;
    public static final int NOTIFY_TYPE_PRIVACY = 2;
    public static final int NOTIFY_TYPE_HEALTHCHECK = 3;
    public static final int NOTIFY_TYPE_DATAUSAGE = 4;
    public static final int NOTIFY_TYPE_LOCKSCREEN_TRAFFIC = 5;

    private static final String TAG = "NotificationBroadcaster";

    public static void updateNotification(Context context, int notifyType) {
        updateNotification(context, notifyType, null);
    }

    public static void updateNotification(Context context, int notifyType, List<String> notifyArg) {
        if (context == null) {
            return;
        }
        LogUtil.d(TAG, "updateNotification...");

        Intent intent = new Intent();
        Class clazz = null;
        try {
            // Because the service class is loaded by name, this code compiles without it. If the
            // class is absent at run time, the method quits before building the intent any
            // further.
            clazz = Class.forName("com.lenovo.safecenter.services.MainService");
        } catch (ClassNotFoundException e) {
            return;
        }

        intent.setClass(context, clazz);
        // setPackage pins the intent to the calling app's own package, in addition to the explicit
        // class.
        intent.setPackage(context.getPackageName());
        intent.setAction(ACTION_UPDATE_NOTIFICATION);
        // The flag extra's value is its own key name, so a receiver can test for its presence or
        // compare it to that constant.
        intent.putExtra(EXTRA_UPDATE_NOTIFICATION_FLAG, EXTRA_UPDATE_NOTIFICATION_FLAG);
        intent.putExtra(EXTRA_NOTIFY_TYPE, notifyType);
        if (notifyArg != null) {
            // The cast requires notifyArg to be an ArrayList at run time; any other List
            // implementation throws ClassCastException here.
            intent.putStringArrayListExtra(EXTRA_NOTIFY_ARG, (ArrayList<String>) notifyArg);
        }
        context.startService(intent);
    }
}
