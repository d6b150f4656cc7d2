package com.syteza.safecenter.applock.beans;

import android.app.INotificationManager;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.os.ServiceManager;

import com.zenderen.utils.log.LogUtil;

import java.util.Collections;

/**
 * The notification channels of other apps, read and changed through the system notification
 * service (INotificationManager), as the settings app does.
 */
public class NotificationBackend {
    private static final String TAG = "NotificationBackend";
    private final INotificationManager sINM = INotificationManager.Stub.asInterface(
            ServiceManager.getService(Context.NOTIFICATION_SERVICE));

    /** The channel groups of pkg with their channels; an empty list when they can't be read. */
    @SuppressWarnings("unchecked")
    public ParceledListSlice<NotificationChannelGroup> getChannelGroups(String pkg, int uid) {
        try {
            return sINM.getNotificationChannelGroupsForPackage(pkg, uid, false);
        } catch (Exception e) {
            LogUtil.w(TAG, "getChannelGroups " + pkg + ": " + e);
            return new ParceledListSlice<>(Collections.emptyList());
        }
    }

    public void updateChannel(String pkg, int uid, NotificationChannel channel) {
        try {
            sINM.updateNotificationChannelForPackage(pkg, uid, channel);
        } catch (Exception e) {
            LogUtil.w(TAG, "updateChannel " + pkg + ": " + e);
        }
    }
}
