/*
 * Drives the privacy shield from three places (the settings switch, the quick-settings tile and a
 * device-op change on the controller), then checks the result in the security service, the secure
 * setting, the tile state and the window manager. Each test starts from the process that
 * PermissionTestHost.startProcess sets up. The shield state is read back through the binder
 * registered as "zuisecurity", so the assertions see what the service holds and not only what the
 * screen shows.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IZuiSecurityService;
import android.os.Looper;
import android.os.ServiceManager;
import android.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.service.quicksettings.Tile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.lenovo.xuipermissionmanager.service.BlackblockTileService;

import zui.preference.SwitchPreference;

/** The privacy shield switched on from its settings screen and the states it mirrors. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyShieldTest {
    private Application mApp;
    private IZuiSecurityService mService;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
        // The service is looked up by name only after startProcess, so it reaches whatever the
        // host registered under that name.
        mService = IZuiSecurityService.Stub.asInterface(ServiceManager.getService("zuisecurity"));
    }

    @Test
    public void theSettingsSwitchTurnsTheShieldOnInTheSecurityServiceAndSettings() throws Exception {
        BlackFunctionSettingActivity activity =
                Robolectric.buildActivity(BlackFunctionSettingActivity.class).setup().get();
        SwitchPreference feature = (SwitchPreference) activity.findPreference("blackblock_feature_settings");
        Preference.OnPreferenceChangeListener listener = feature.getOnPreferenceChangeListener();
        // The listener is called directly instead of clicking the switch, so the preference's own
        // click handling is skipped; feature.isChecked() below is true only if the change handling
        // itself checks the switch.
        listener.onPreferenceChange(feature, Boolean.TRUE);
        // Runs any work the listener posted to the main thread before the state is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Static status, live status and the secure setting must all read 1 once the switch is on.
        assertEquals(1, mService.getStaticBlackblockFeatureStatus());
        assertEquals(1, mService.getBlackblockFeatureStatus());
        assertEquals(1, Settings.Secure.getInt(mApp.getContentResolver(), "zui_permissions_blackmask_status", 0));
        assertTrue(feature.isChecked());
    }

    @Test
    public void theQuickSettingsTileTogglesTheShieldWithAllDevices() throws Exception {
        // The shield is forced off first, so the tile's click has to turn it on.
        BlackFunctionController.getInstance(mApp).setStaticBlackblockFeatureStatus(false);
        BlackblockTileService tile = Robolectric.buildService(BlackblockTileService.class).create().get();
        tile.onClick();
        // Polls the GPS device status up to 50 times at 50 ms each, about 2.5 s, without idling
        // the main looper; the loop stops at the first non-zero read.
        for (int i = 0; i < 50 && mService.getBlackblockFeatureDeviceStatus(BlackFunctionController.BLACKBLOCK_DEVICE_TYPE_GPS) == 0; i++) {
            Thread.sleep(50);
        }
        // A further wait and an idle let the remaining work, including the tile's own state
        // update, finish before asserting.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mService.getStaticBlackblockFeatureStatus());
        assertEquals(1, mService.getBlackblockFeatureDeviceStatus(BlackFunctionController.BLACKBLOCK_DEVICE_TYPE_AUDIO));
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
    }

    @Test
    public void anAppUsingABlockedMicrophoneGetsTheShieldWindow() {
        BlackFunctionController controller = BlackFunctionController.getInstance(mApp);
        // Both the static switch and the audio switch are on, so a started audio op for uid 10400
        // should raise the shield window.
        controller.setStaticBlackblockFeatureStatus(true);
        controller.setAudioBlackblockEnabled(true);
        controller.onDeviceOpStatusChanged(10400, "com.example.rec",
                BlackFunctionController.BLACKBLOCK_DEVICE_TYPE_AUDIO, true);
        shadowOf(Looper.getMainLooper()).idle();

        // The window manager shadow records every view added to it; the loop keeps the last window
        // that holds the allow-once button.
        ShadowWindowManagerImpl windows = Shadow.extract(mApp.getSystemService(WindowManager.class));
        TextView allowOnce = null;
        for (View window : windows.getViews()) {
            if (window.findViewById(R.id.onetimeallowbutton) != null) {
                allowOnce = window.findViewById(R.id.onetimeallowbutton);
            }
        }
        // If no window held the button, allowOnce is still null and this line throws a
        // NullPointerException instead of failing the assertion.
        assertEquals("Allow this time", allowOnce.getText().toString());
    }
}
