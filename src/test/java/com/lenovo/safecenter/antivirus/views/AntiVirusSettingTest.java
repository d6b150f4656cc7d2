/*
 * Checks the cloud-scan switch on the settings screen. Turning it off opens a confirmation dialog:
 * the negative button keeps cloud scanning on, and the positive one writes netScan_switch "0" and
 * unchecks the switch. Turning it back on takes effect at once, with no dialog.
 */
package com.lenovo.safecenter.antivirus.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.preference.Preference;

import com.lenovo.safecenter.antivirus.utils.VirusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import zui.app.MessageDialog;
import zui.preference.SwitchPreference;

@RunWith(RobolectricTestRunner.class)
public class AntiVirusSettingTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    @Test
    public void cloudScanOffNeedsConfirmationOnDoesNot() {
        Application app = RuntimeEnvironment.getApplication();
        AntiVirusSetting activity = Robolectric.buildActivity(AntiVirusSetting.class).setup().get();
        SwitchPreference cloud = (SwitchPreference) activity.findPreference("cloudcheck_switch");
        // Calling the change listener directly stands in for a tap, so the dialog the listener
        // opens can be driven.
        Preference.OnPreferenceChangeListener tap = cloud.getOnPreferenceChangeListener();
        assertTrue(cloud.isChecked());

        tap.onPreferenceChange(cloud, false);
        MessageDialog confirm = (MessageDialog) ShadowDialog.getLatestDialog();
        // Cancelling leaves the setting on; the idle lets any posted work run before the check.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(VirusUtils.getCloudMornitor(app));

        tap.onPreferenceChange(cloud, false);
        ((MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The default passed is "1", so reading "0" proves the positive button wrote the setting.
        assertEquals("0", VirusUtils.GetConfig("netScan_switch", "1", app));
        assertFalse(cloud.isChecked());

        // Turning the switch on needs no dialog, so both checks follow immediately with no idle.
        tap.onPreferenceChange(cloud, true);
        assertTrue(VirusUtils.getCloudMornitor(app));
        assertTrue(cloud.isChecked());
    }
}
