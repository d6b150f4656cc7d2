/*
 * Sends an incoming-SMS broadcast addressed to this app. After the main looper is idled, it looks
 * for the calibration broadcast the receiver sends on, and checks that sub_id and format are
 * copied across.
 */
package com.lenovo.safecenter.broadcastReceiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The manifest's SMS receiver hands every incoming SMS on to the traffic calibration parser first. */
@RunWith(RobolectricTestRunner.class)
public class SMSCheckReceiverTest {

    @Test
    public void incomingSmsIsForwardedForTrafficCalibration() {
        Application app = RuntimeEnvironment.getApplication();
        Intent sms = new Intent("android.provider.Telephony.ZENDEREN_SMS_RECEIVED");
        // Setting the package limits delivery to this app's own receivers.
        sms.setPackage(app.getPackageName());
        sms.putExtra("sub_id", 2);
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(app.getMainLooper()).idle();

        Intent forwarded = null;
        // If more than one calibration broadcast was sent, the last one is kept.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SMSCheckReceiver.CALIBRATION_SMS_RECEIVED.equals(intent.getAction())) {
                forwarded = intent;
            }
        }
        // The default of -1 makes a missing extra fail; if nothing was forwarded, forwarded is
        // null and the test fails here.
        assertEquals(2, forwarded.getIntExtra("sub_id", -1));
        assertEquals("3gpp", forwarded.getStringExtra("format"));
    }
}
