/*
 * Drives the privacy-space screens under Robolectric: the unlock-method chooser and its dialog of
 * methods, and the space screen's close and back buttons. Each test builds an activity with
 * setup() and clicks views found by id. It then takes starts from the shadow activity's queue and
 * feeds results back with receiveResult, which runs the activity's onActivityResult at once. The
 * state checked across steps is the PIN utility singleton and the global space-switch setting,
 * read with a default that a missing value would contradict.
 */
package com.lenovo.privacyspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.internal.widget.LockPatternUtils;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.safecenter.host.HostLockSettings;
import com.lenovo.xuipermissionmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Choosing the unlock method opens the space; the space screen closes itself after verification. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySpaceFlowTest {
    private Application app;

    @Before
    public void setUp() {
        // Taken before each test; every intent, resource lookup and settings read below goes
        // through this context.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search for the first ListView, needed because the dialog's list has no id the
     * test can look up; returns null when the tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            // Children are searched in index order and the first match returns at once, so a
            // ListView nested earlier wins over a later sibling.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the unlock-method choice as the privacy space's entry does; its dialog lists the methods. */
    private ChooseUnlockMethodActivity openMethods() {
        Intent start = new Intent(app, ChooseUnlockMethodActivity.class)
                .putExtra("intent_source_package_name", app.getPackageName());
        ChooseUnlockMethodActivity activity = Robolectric.buildActivity(ChooseUnlockMethodActivity.class, start)
                .setup().get();
        // The click is what shows the method dialog; callers take it afterwards with
        // ShadowDialog.getLatestDialog().
        activity.findViewById(R.id.btn_check_privacy_space).performClick();
        return activity;
    }

    @Test
    public void separatePinChoiceSwitchesTheSpaceOnAndOpensIt() {
        ChooseUnlockMethodActivity activity = openMethods();
        // The list sits in the latest dialog's window, so the search starts from its decor view.
        ListView methods = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // One row per entry of the button-texts array, so adding a method to that resource changes
        // the count checked here.
        assertEquals(app.getResources().getTextArray(R.array.privacy_please_set_password_btn_texts).length,
                methods.getAdapter().getCount());
        // Row 1 is the separate-PIN choice; position and id are both 1, and the view passed is the
        // second laid-out row.
        methods.performItemClick(methods.getChildAt(1), 1, 1);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult set = shadow.getNextStartedActivityForResult();
        assertEquals(SetSeparateActivity.class.getName(), set.intent.getComponent().getClassName());
        // The chooser must start the set screen for a result with request code 8; the results
        // below are delivered back under that start.
        assertEquals(8, set.requestCode);
        // A cancelled result while no PIN is stored must leave the chooser open.
        shadow.receiveResult(set.intent, Activity.RESULT_CANCELED, null);
        assertFalse("no PIN was set: the screen stays", activity.isFinishing());

        // The PIN is stored before OK is delivered, so the chooser handles the OK with a PIN
        // already present.
        SeparatePwdUtils.getInstance(app).setSeparatePwd("4711");
        shadow.receiveResult(set.intent, Activity.RESULT_OK, null);
        // Default 0 means an unwritten setting fails; the OK must write 1.
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "zui_privacy_space_switch_status", 0));
        assertEquals(PrivacySpaceActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        // The chooser finishes after starting the space screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenLockChoiceWithAPinVerifiesItAndOpensTheSpace() {
        // Makes the device screen lock report a PIN credential; it must be set before the chooser
        // is built and its method clicked.
        HostLockSettings.CREDENTIAL_TYPE = LockPatternUtils.CREDENTIAL_TYPE_PIN;
        ChooseUnlockMethodActivity activity = openMethods();
        ListView methods = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 0 is the screen-lock choice.
        methods.performItemClick(methods.getChildAt(0), 0, 0);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult verify = shadow.getNextStartedActivityForResult();
        // With a PIN screen lock the chooser starts the keyguard's confirm-credential screen,
        // matched here by action only.
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, verify.intent.getAction());
        shadow.receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "zui_privacy_space_switch_status", 0));
        assertEquals(PrivacySpaceActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingTheSpaceNeedsThePinAndClearsIt() {
        // A stored PIN gives the close flow something to verify and clear.
        SeparatePwdUtils.getInstance(app).setSeparatePwd("4711");
        Intent start = new Intent(app, PrivacySpaceActivity.class)
                .putExtra("intent_source_package_name", "com.android.settings");
        PrivacySpaceActivity activity = Robolectric.buildActivity(PrivacySpaceActivity.class, start).setup().get();
        activity.findViewById(R.id.privacy_space_close).performClick();
        // The close button opens a confirmation dialog; its positive button starts the PIN check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((zui.app.MessageDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult verify = shadow.getNextStartedActivityForResult();
        assertEquals(VerifySeparatePwdActivity.class.getName(), verify.intent.getComponent().getClassName());
        // Result 1 is RESULT_FIRST_USER, neither OK (-1) nor CANCELED (0); as a failed check it
        // must leave the PIN in place.
        shadow.receiveResult(verify.intent, 1, null);
        assertTrue("a wrong PIN leaves the space on", SeparatePwdUtils.getInstance(app).hasSeparatePwd());

        // The whole close flow is repeated, since the earlier verify start was already taken from
        // the queue.
        activity.findViewById(R.id.privacy_space_close).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        verify = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertFalse(SeparatePwdUtils.getInstance(app).hasSeparatePwd());
        // Default 1 here, so only a written 0 passes.
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "zui_privacy_space_switch_status", 1));
    }

    @Test
    public void backGivesTheSettingsCallerOk() {
        SeparatePwdUtils.getInstance(app).setSeparatePwd("4711");
        Intent start = new Intent(app, PrivacySpaceActivity.class)
                .putExtra("intent_source_package_name", "com.android.settings");
        PrivacySpaceActivity activity = Robolectric.buildActivity(PrivacySpaceActivity.class, start).setup().get();
        // Back on a space opened with the Settings caller extra must finish with RESULT_OK.
        activity.findViewById(R.id.layout_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
