package com.lenovo.safecenter.host;

import android.app.INotificationManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ParceledListSlice;
import android.service.notification.StatusBarNotification;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's notification service ("notification"): getAppActiveNotifications answers the
 * package's active notifications (those the app posted and has not cancelled; an empty list
 * when it has none), where Robolectric's answers null. Its other calls answer as before.
 */
public class HostNotifications extends INotificationManager.Default {
    private final Context context;

    private HostNotifications(Context context) {
        this.context = context;
    }

    /** Enters the service with the service manager. */
    public static void register(Context context) {
        ShadowServiceManager.addBinderService(Context.NOTIFICATION_SERVICE, INotificationManager.class,
                new HostNotifications(context));
    }

    @Override
    public ParceledListSlice<StatusBarNotification> getAppActiveNotifications(String pkg, int userId) {
        List<StatusBarNotification> active = new ArrayList<>();
        for (StatusBarNotification sbn : context.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (sbn.getPackageName().equals(pkg)) {
                active.add(sbn);
            }
        }
        return new ParceledListSlice<>(active);
    }
}
