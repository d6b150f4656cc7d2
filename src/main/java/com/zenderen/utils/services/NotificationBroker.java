/*
 * Wraps NotificationManager calls so that null arguments return early and exceptions from the
 * manager are swallowed. The Context overloads fetch the system NotificationManager and delegate
 * to the NotificationManager overloads, which make the actual notify or cancel call.
 */
package com.zenderen.utils.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;

/**
 * Provides helpers to safely show / hide Notifications
 *
 */

public final class NotificationBroker {

    private NotificationBroker() {
        // does nothing
    }

    public static void notify(final Context context, final int id, final Notification notification) {
        if (context == null || notification == null) {
            return;
        }

        boolean hasIcon;
        // The notification is posted only if its icon resource resolves to a drawable; an unknown
        // resource id throws NotFoundException, and the notification is then dropped without any
        // error.
        try {
            hasIcon = (context.getResources().getDrawable(notification.icon) != null);
        } catch (Resources.NotFoundException e) {
            hasIcon = false;
        }
        if (hasIcon) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notify(notificationManager, id, notification);
        }
    }

    public static void notify(NotificationManager notificationManager,
                              final int id, final Notification notification) {
        if (notificationManager == null || notification == null) {
            return;
        }

        try {
            // Any exception from notify is ignored, so the caller cannot tell whether the
            // notification was shown.
            notificationManager.notify(id, notification);

        } catch (Exception ignored) {
        }
    }

    public static void cancel(final Context context, final int id) {
        if (context == null) {
            return;
        }

        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        cancel(notificationManager, id);
    }

    public static void cancel(NotificationManager notificationManager, int id) {
        if (notificationManager == null) {
            return;
        }

        try {
            // Both exceptions and IncompatibleClassChangeError from cancel are swallowed, so a
            // failed cancel is a silent no-op.
            notificationManager.cancel(id);

        } catch (Exception ignored) {

        } catch (IncompatibleClassChangeError e) {

        }
    }
}
