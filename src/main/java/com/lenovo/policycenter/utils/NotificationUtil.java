/*
 * Asks the system notification service, through its hidden binder interface, whether a package
 * currently shows notifications.
 */
package com.lenovo.policycenter.utils;

import android.app.INotificationManager;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.service.notification.StatusBarNotification;

import java.util.List;

public class NotificationUtil {
    /**
     * Returns true when the active list is non-empty, when the service gives no list, or when the
     * binder call fails, so only a confirmed empty list gives false.
     */
    public static boolean isHasNotifications(String packageName, int uid) {
        INotificationManager inm = INotificationManager.Stub
                .asInterface(ServiceManager.getService(Context.NOTIFICATION_SERVICE));
        boolean isCreateNotifications ;
        try {
            ParceledListSlice<StatusBarNotification> appActiveNotifications = inm.getAppActiveNotifications(packageName,
                    uid);
            List<StatusBarNotification> list = appActiveNotifications.getList();
            if(list == null || list.size() > 0) {
                isCreateNotifications = true;
            }else {
                isCreateNotifications = false;
            }
        } catch (RemoteException e) {
            isCreateNotifications = true;
            e.printStackTrace();
        }
        return isCreateNotifications;
    }
}
