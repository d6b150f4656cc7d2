/*
 * Registers WifiConnectedReceiver directly, sends one network-state broadcast and checks what it
 * writes. systemActiveTime must be newer than an hour ago, the auto-clean time must keep its set
 * value, and the auto-speed time must move from 0 to now.
 */
package com.lenovo.safecenter.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The network-change receiver MainService registers: activation time and the weekly reports' clocks. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectedReceiverTest {

    @Test
    public void networkChangeRecordsActivationAndKeepsEachWeeklyClock() {
        Application app = RuntimeEnvironment.getApplication();
        // One hour ago is within a week, so an auto-clean clock set to it must stay unchanged.
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        DefaultPreferenceUtils prefs = DefaultPreferenceUtils.get(app);
        prefs.setAutoCleanSwitchTime(app, hourAgo);
        // 0 marks the auto-speed report as never run, so this clock is expected to move to the
        // current time.
        prefs.setAutoSpeedSwitchTime(app, 0);
        app.registerReceiver(new WifiConnectedReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(app.getMainLooper()).idle();

        // The default of 0 makes a missing setting fail, since 0 is not greater than hourAgo.
        assertTrue(Settings.Global.getLong(app.getContentResolver(), "systemActiveTime", 0) > hourAgo);
        // the auto-clean report ran an hour ago and waits a week; the auto-speed one never ran
        assertEquals(hourAgo, prefs.getAutoCleanSwitchTime(app, 0));
        assertTrue(prefs.getAutoSpeedSwitchTime(app, 0) > hourAgo);
    }
}
