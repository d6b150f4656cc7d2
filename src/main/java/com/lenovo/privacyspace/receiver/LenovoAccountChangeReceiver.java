/*
 * Listens for the account status broadcast. When the account comes online, it may post a
 * notification inviting the user to bind the account. This happens only if the user is not logged
 * in to the privacy space, a separate privacy password exists and no id is bound yet. When the
 * account goes offline, it clears the stored login flag and bound id and records an analytics
 * event. The reminder count is kept in global settings, so it persists between broadcasts;
 * onReceive reads it and passes it to buildNotifyDialog, which stores count + 1.
 */
package com.lenovo.privacyspace.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.activity.BindLenovoIDActivity;
import com.lenovo.privacyspace.utils.LenovoSharePrefsUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.AnalyticsTracker.EventTrackerUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

public class LenovoAccountChangeReceiver extends BroadcastReceiver {

    public static final String TAG = "LenovoAccountChangeReceiver";
    /**
     * Only broadcasts with this action are handled; any other action is logged and ignored.
     */
    public static final String LENOVO_ID_STATUS_CHANGE = "com.lenovo.lsf.action.LENOVOUSER_STATUS";
    /**
     * Reassigned on every onReceive so that buildNotifyDialog uses the context of the broadcast
     * currently being handled.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive action:" + intent.getAction());
        mContext = context;
        if (intent.getAction().equals(LENOVO_ID_STATUS_CHANGE)) {

            // The empty default stands for "nothing bound", which is one of the conditions for
            // showing the reminder.
            String bindId = LenovoSharePrefsUtils.getString(mContext, "sp_bindid", "");
            String status = intent.getStringExtra("status");
            // Number of reminders already posted, read from global settings; it is 0 when the
            // setting was never written.
            int count = Settings.Global.getInt(mContext.getContentResolver(), "nofity_count", 0);
            boolean isPrivacyLogin = LenovoSharePrefsUtils.getBoolean(mContext, "is_privacy_login", false);
            if (TextUtils.equals(status, LenovoIDApi.LENOVOUSER_ONLINE)) {
                LogUtil.d(TAG, "onReceive LenovoUser status:" + LenovoIDApi.LENOVOUSER_ONLINE);
                String pwd = SeparatePwdUtils.getInstance(mContext).getSeparatePwd();
                // All four conditions must hold. The count check lets counts 0 and 1 through, so
                // the reminder is posted at most twice overall.
                if (!isPrivacyLogin && (!TextUtils.isEmpty(pwd)) && (TextUtils.isEmpty(bindId)) && count < 2) {
                    buildNotifyDialog(count);
                }
            } else if (TextUtils.equals(status, LenovoIDApi.LENOVOUSER_OFFLINE)) {
                LogUtil.d(TAG, "onReceive LenovoUser status:" + LenovoIDApi.LENOVOUSER_OFFLINE);
                // Resetting the login flag and bound id lets a later online broadcast prompt
                // again, within the remaining reminder count.
                LenovoSharePrefsUtils.putBoolean(mContext, "is_privacy_login", false);
                LenovoSharePrefsUtils.putString(mContext, "sp_bindid", "");
                EventTrackerUtils.trackZSC135Event(mContext, 2);
            }
        }
    }

    private void buildNotifyDialog(int count) {
        // The counter is raised before the API-level check, so below O a reminder slot is still
        // used even though nothing is shown.
        Settings.Global.putInt(mContext.getContentResolver(), "nofity_count", count + 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            final String id = "bind_lenovoid_notification_id";
            Intent intent = new Intent();
            // On pad devices, the main navigation activity opens with the bind activity named in
            // an extra and the task cleared. Other devices launch the bind activity directly.
            if (ActivityUtil.isPadDevice()) {
                intent.setComponent(new ComponentName("com.syteza.safecenter", "com.syteza.safecenter.ui.MainNavigationActivity"));
                intent.putExtra("target_activity", BindLenovoIDActivity.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setComponent(new ComponentName("com.syteza.safecenter", BindLenovoIDActivity.class.getName()));
            }
            // The parent stack declared for the target is added, so pressing Back after opening
            // the notification returns through those parents.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addNextIntentWithParentStack(intent);
            // A single pending intent backs both the action button and the tap on the notification
            // itself.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setAutoCancel(true)
                    .setChannelId(id)
                    .setSmallIcon(R.drawable.icon_safecenter)
                    .setContentTitle(mContext.getString(R.string.privacy_model_name))
                    .setContentText(mContext.getString(R.string.bind_lenovoid_notification_content))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setWhen(System.currentTimeMillis())
                    .setOngoing(false)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.icon_safecenter, mContext.getResources().getString(R.string.privacy_bind_now), pendingIntent)
                    .setContentIntent(pendingIntent)
                    .setColor(mContext.getColor(R.color.pm_ops_float_dialog_btn));
            Notification notification = builder.build();
            // The channel must exist before notify on O and later; creating it again on each
            // reminder keeps the existing channel.
            NotificationChannel channel = new NotificationChannel(id, "privacy_space", NotificationManager.IMPORTANCE_MAX);
            notificationManager.createNotificationChannel(channel);
            // With a fixed id, a second reminder replaces the first instead of adding another
            // notification.
            notificationManager.notify(0x77, notification);
        }
    }


}
