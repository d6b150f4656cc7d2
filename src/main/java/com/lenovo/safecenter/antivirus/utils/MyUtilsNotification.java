/*
 * Posts a virus-warning notification built from a custom RemoteViews layout whose text is a
 * resource string formatted with a list of app names, with every resource found by name through
 * ResourceUtils. One notifyVirus overload turns a comma-separated package list from
 * VirusUtils.execService into app labels and hands them to showVirus. The other takes a ready name
 * buffer and the Intent to open. Both post under VIRUS_NOTI_ID, so each new warning replaces the
 * one already shown, and the cancel methods remove it by that id.
 */
package com.lenovo.safecenter.antivirus.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.NotificationBroker;

public class MyUtilsNotification {
	private final static String TAG = "MyUtilsNotification";
	/**
	 * The single id used both to post and to cancel, so callers pass it to cancelNotification or
	 * cancelNotify to remove the warning.
	 */
	public static final int VIRUS_NOTI_ID = 0x0110;
	
	private MyUtilsNotification() {
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationBroker.cancel(context, notificationId);
	}

	public static void showVirus(Context context, String appnames) {

		// Tapping opens the activity for ACTION_MAIN_APP_DEL with the extra fromnotify=notify;
		// FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
		Intent intent = new Intent(VirusConst.ACTION_MAIN_APP_DEL);
		Bundle bundle = new Bundle();
		bundle.putString("fromnotify", "notify");
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		String messageNotify = String.format(
				context.getString(ResourceUtils.getStringId(context, "antivirusvirus_notifycontent")),
				appnames);
        RemoteViews remoteviews = new RemoteViews(context.getPackageName(),
        		ResourceUtils.getLayoutId(context, "virus_notification"));
        
        remoteviews.setTextViewText(ResourceUtils.getIdId(context, "notify_Message"), messageNotify);
		Notification builder = new NotificationCompat.Builder(context)
				.setSmallIcon(
						ResourceUtils.getDrawableId(context, "antiviruswarning"))
				.setAutoCancel(true)
				.setTicker(
						context.getText(ResourceUtils.getStringId(context, "antivirusvirus_notify")))
				.setContent(remoteviews).setContentIntent(contentIntent)
				.build();
		// The assignment replaces every flag the builder set, leaving only FLAG_ONGOING_EVENT and
		// FLAG_ONLY_ALERT_ONCE; a repost under the same id does not alert again.
		builder.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_ONLY_ALERT_ONCE;
        // On API level 10 and below, the content view is also set on the Notification directly.
        if (Build.VERSION.SDK_INT <= 10) {
        	builder.contentView = remoteviews;
		}
		NotificationBroker.notify(context, VIRUS_NOTI_ID, builder);
		
	}

	public static void notifyVirus(Context context) {

		try {
			PackageManager pm = context.getPackageManager();
			String[] virusPkgnames = VirusUtils.execService("viruspkgname",
					context).split(",");
			StringBuilder sb = new StringBuilder();
			for (String pkgname : virusPkgnames) {
				// Any package name that cannot be found throws, and the outer catch then drops the
				// whole notification, not just that entry.
				ApplicationInfo info = pm.getApplicationInfo(pkgname,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				CharSequence label = info.loadLabel(pm);
				
				sb.append(label).append(',');
			}

			// Strips the trailing comma: labels "A" and "B" build "A,B," and become "A,B".
			showVirus(context, sb.deleteCharAt(sb.length()-1).toString());
		} catch (SecurityException e) {
			// something wrong
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void notifyVirus(Context context, StringBuffer sb, Intent intent) {

		try {
			// The caller's buffer must end with one separator, which is removed in place, so the
			// StringBuffer passed in is changed; an empty buffer throws and is only logged.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			String messageNotify = String.format(
					context.getString(ResourceUtils.getStringId(context, "antivirusvirus_notifycontent")),
					sb.deleteCharAt(sb.length()-1).toString());

			RemoteViews remoteviews = new RemoteViews(context.getPackageName(),
					ResourceUtils.getLayoutId(context, "virus_notification"));
			
			remoteviews.setTextViewText(ResourceUtils.getIdId(context, "notify_Message"),
					messageNotify);

			Notification builder = new NotificationCompat.Builder(context)
			.setSmallIcon(
					ResourceUtils.getDrawableId(context, "antiviruswarning"))
			.setAutoCancel(true)
			.setTicker(
					context.getText(ResourceUtils.getStringId(context, "antivirusvirus_notify")))
			.setContent(remoteviews).setContentIntent(contentIntent)
			.build();
			
			builder.flags = Notification.FLAG_ONGOING_EVENT
							| Notification.FLAG_ONLY_ALERT_ONCE;
					
			if (Build.VERSION.SDK_INT <= 10) {
				builder.contentView = remoteviews;
			}
			
			NotificationBroker.notify(context, VIRUS_NOTI_ID, builder);
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	public static void cancelNotify(final Context context, final int notification_id) {
		NotificationBroker.cancel(context, notification_id);
	}
}
