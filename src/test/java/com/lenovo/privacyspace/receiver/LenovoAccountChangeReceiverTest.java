/*
 * Checks the receiver for the account status broadcast. When the user comes online and a separate
 * PIN exists, it posts notification 0x77, whose tap opens the bind activity, and counts posts in
 * the global nofity_count setting. The prompt stops after two. setUp registers the receiver at
 * runtime; signIn clears notifications, broadcasts an online status and idles the main looper so
 * the receiver has run before each assertion.
 */
package com.lenovo.privacyspace.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.activity.BindLenovoIDActivity;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in to the account prompts (at most twice) to bind the privacy space's PIN to it. */
@RunWith(RobolectricTestRunner.class)
public class LenovoAccountChangeReceiverTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
        // registered as the permission manager's ops helper does
        IntentFilter filter = new IntentFilter(LenovoAccountChangeReceiver.LENOVO_ID_STATUS_CHANGE);
        // Registered on the application, so every broadcast sent by signIn reaches it.
        app.registerReceiver(new LenovoAccountChangeReceiver(), filter, android.content.Context.RECEIVER_EXPORTED);
    }

    private void signIn() {
        // Clearing first means a notification found afterwards came from this sign-in.
        notifications.cancelAll();
        app.sendBroadcast(new Intent(LenovoAccountChangeReceiver.LENOVO_ID_STATUS_CHANGE)
                .putExtra("status", LenovoIDApi.LENOVOUSER_ONLINE));
        // Broadcasts are delivered on the main looper; idling runs the receiver before the caller
        // continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInWithAnUnboundPinPromptsTwice() {
        signIn();
        // Without a PIN nothing is posted, and the count is not raised, as the 2 below shows.
        assertNull("no PIN, no prompt", shadowOf(notifications).getNotification(0x77));

        SeparatePwdUtils.getInstance(app).setSeparatePwd("1357");
        signIn();
        assertNotNull(shadowOf(notifications).getNotification(0x77));
        // The notification's content PendingIntent wraps an intent for the bind activity.
        assertEquals(BindLenovoIDActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(0x77)
                .contentIntent).getSavedIntents()[0].getComponent().getClassName());
        signIn();
        // Sign-ins two and three each posted and counted, so the count is 2.
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), "nofity_count", 0));
        signIn();
        // With the count at 2, sign-in four posts nothing.
        assertNull("prompted twice already", shadowOf(notifications).getNotification(0x77));
    }
}
