/*
 * Tests the authentication activity that the framework's lock hook launches for a protected app.
 * setUp installs the package, locks the shared security service with that app protected, and turns
 * app lock on with a separate password. start() builds the hook's intent and runs the activity,
 * and authenticate() answers the verification screen the activity opens. The tests then check the
 * lock state, the recorded app, the resumed component and that the activity finishes.
 */
package com.syteza.safecenter.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.ULockAppInfo;
import android.app.ZuiSecurityServiceStandIn;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.android.internal.widget.LockPatternUtils;
import com.lenovo.safecenter.host.HostLockSettings;
import com.syteza.safecenter.applock.utils.AppLockSharePrefsUtils;
import com.syteza.safecenter.applock.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

/** The framework's lock hook starts the authentication; a verified user gets the app unlocked and resumed. */
@RunWith(RobolectricTestRunner.class)
public class AppLockAuthenticateActivityTest {
    private static final String PKG = "com.example.mail";
    private Application app;
    private ZuiSecurityServiceStandIn service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo pi = new PackageInfo();
        pi.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // The concrete class is kept because isLocked is read through it.
        service = (ZuiSecurityServiceStandIn) Utils.getZuiSecurityService();
        // Locked with no recorded app, so nothing opens until verification succeeds.
        service.setLocked(true);
        service.setLastUnlockedApp(null);
        service.addProtectedApp(Collections.singletonList(new ULockAppInfo(PKG, 0)));
        // With app lock on and a separate password set, and no sp_lockscreen_unlock flag, the
        // activity opens the separate-password screen that authenticate() expects.
        Settings.Secure.putInt(app.getContentResolver(), "app_lock_enabled", 1);
        Settings.Global.putString(app.getContentResolver(), "independent_password", "1234");
    }

    /** Starts the activity as the hook does. */
    private Activity start() {
        // The component the hook wants resumed; the tests later check that its class is started.
        Intent launch = new Intent().setComponent(new ComponentName(PKG, PKG + ".Inbox"));
        // The extras carry the package, user id and an IntentSender wrapping launch; PendingIntent
        // needs an explicit mutability flag on recent SDKs, hence FLAG_IMMUTABLE.
        Intent intent = new Intent(app, AppLockAuthenticateActivity.class)
                .putExtra(Intent.EXTRA_PACKAGE_NAME, PKG)
                .putExtra(Intent.EXTRA_USER_ID, 0)
                .putExtra(Intent.EXTRA_INTENT, PendingIntent.getActivity(app, 0, launch,
                        PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        // setup runs create, start and resume.
        Activity activity = Robolectric.buildActivity(AppLockAuthenticateActivity.class, intent).setup().get();
        // Runs work the activity posted within 300 ms of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The activity records the package under verification in the global setting
        // app_lock_pack_name.
        assertEquals(PKG, Settings.Global.getString(app.getContentResolver(), "app_lock_pack_name"));
        return activity;
    }

    /** Starts the activity as the hook does and answers the password screen with resultCode. */
    private Activity authenticate(int resultCode) {
        Activity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        // The first activity started for result must be the verification screen; if none was
        // started this is null.
        ShadowActivity.IntentForResult verify = shadow.getNextStartedActivityForResult();
        assertEquals("com.lenovo.privacyspace.activity.VerifySeparatePwdActivity",
                verify.intent.getComponent().getClassName());
        // Delivers resultCode to the activity's onActivityResult as if the verification screen had
        // returned.
        shadow.receiveResult(verify.intent, resultCode, null);
        return activity;
    }

    @Test
    public void screenLockChosenWithAPinIsAskedFor() {
        // The static credential type PIN together with the sp_lockscreen_unlock flag makes the
        // activity ask for the device credential instead of the separate password.
        HostLockSettings.CREDENTIAL_TYPE = LockPatternUtils.CREDENTIAL_TYPE_PIN;
        AppLockSharePrefsUtils.putBoolean(app, "sp_lockscreen_unlock", true);
        ShadowActivity.IntentForResult verify = shadowOf(start()).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, verify.intent.getAction());
        // The device-credential request is started with request code 10002.
        assertEquals(10002, verify.requestCode);
    }

    @Test
    public void verifiedUserUnlocksTheAppAndReturnsToIt() throws Exception {
        Activity activity = authenticate(Activity.RESULT_OK);

        // RESULT_OK unlocks the service and records the app.
        assertFalse(service.isLocked());
        assertEquals(PKG, service.getLastUnlockedApp().getPkgName());
        // The wrapped IntentSender is fired, so the next started activity is Inbox.
        assertEquals(PKG + ".Inbox", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledVerificationKeepsTheAppLocked() throws Exception {
        Activity activity = authenticate(Activity.RESULT_CANCELED);

        // RESULT_CANCELED leaves the lock set and records no app, yet the activity still finishes.
        assertTrue(service.isLocked());
        assertTrue(service.getLastUnlockedApp() == null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hookGivingOnlyTheComponentUnlocksAndResumesIt() {
        Intent launch = new Intent().setComponent(new ComponentName(PKG, PKG + ".Inbox"));
        // Only the short form pkg/.Inbox is given, with no package or user extras, so the activity
        // must take the package from the component string.
        Intent intent = new Intent(app, AppLockAuthenticateActivity.class)
                .putExtra(Intent.EXTRA_COMPONENT_NAME, PKG + "/.Inbox")
                .putExtra(Intent.EXTRA_INTENT, PendingIntent.getActivity(app, 0, launch,
                        PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        Activity activity = Robolectric.buildActivity(AppLockAuthenticateActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowActivity shadow = shadowOf(activity);
        // Whichever verification screen was opened is answered with RESULT_OK without checking its
        // class.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);

        assertFalse(service.isLocked());
        assertEquals(PKG + ".Inbox", shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
