/*
 * Tests the activity that resolves from the verification action. With no PIN it sends the user to
 * choose an unlock method; with a PIN it starts the PIN check, then opens the private gallery or
 * passes the check's result to its caller. Every test goes through start, which asserts the action
 * resolves to VerificationActivity, sets Activity's private mReferrer by reflection, and runs only
 * create(). Starts made during create are then read from the shadow's queue and answered with
 * receiveResult.
 */
package com.lenovo.privacyspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lenovo.privacyspace.utils.SeparatePwdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The gate behind action com.lenovo.privacyspace.verification, as the gallery and the album intro call it. */
@RunWith(RobolectricTestRunner.class)
public class VerificationActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private ShadowActivity start(String referrer, String tag) {
        Intent intent = new Intent("com.lenovo.privacyspace.verification");
        // The activity_tag extra is added only for a non-null tag.
        if (tag != null) intent.putExtra("activity_tag", tag);
        return start(referrer, intent);
    }

    private ShadowActivity start(String referrer, Intent intent) {
        // Fails early if the manifest stops routing the action to this class, since the activity
        // is then built directly.
        assertEquals(VerificationActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ActivityController<VerificationActivity> controller = Robolectric.buildActivity(VerificationActivity.class, intent);
        // Set before create so the activity already sees this referrer there; null leaves it
        // without one.
        ReflectionHelpers.setField(Activity.class, controller.get(), "mReferrer", referrer);
        // Only create runs; the starts the tests check are already queued by then.
        return shadowOf(controller.create().get());
    }

    @Test
    public void spaceOffLeadsToChoosingTheUnlockMethod() {
        // No PIN stored, so the gate starts the chooser for a result with request code 7.
        ShadowActivity gate = start(null, (String) null);
        ShadowActivity.IntentForResult next = gate.getNextStartedActivityForResult();
        assertEquals(ChooseUnlockMethodActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(7, next.requestCode);
    }

    @Test
    public void albumIntroOpensThePrivateGalleryAfterThePin() {
        SeparatePwdUtils.getInstance(app).setSeparatePwd("8642");
        PrivacyAlbumActivity intro = Robolectric.buildActivity(PrivacyAlbumActivity.class).setup().get();
        intro.findViewById(com.lenovo.xuipermissionmanager.R.id.btn_check_privacy_album).performClick();
        // The intent the intro screen started is given to the gate unchanged, extras included.
        ShadowActivity gate = start(null, shadowOf(intro).getNextStartedActivity());
        ShadowActivity.IntentForResult verify = gate.getNextStartedActivityForResult();
        assertEquals(VerifySeparatePwdActivity.class.getName(), verify.intent.getComponent().getClassName());
        // This path asks the verify screen for title 2.
        assertEquals(2, verify.intent.getIntExtra("verify_title", 0));
        // OK from the check makes the gate start the gallery's private-gallery action with
        // privateGallery true.
        gate.receiveResult(verify.intent, Activity.RESULT_OK, null);
        Intent gallery = gate.getNextStartedActivity();
        assertEquals("com.syteza.gallery.open_privacy_gallery", gallery.getAction());
        assertTrue(gallery.getBooleanExtra("privateGallery", false));
    }

    @Test
    public void galleryCallerGetsTheVerifierResult() {
        SeparatePwdUtils.getInstance(app).setSeparatePwd("8642");
        // The referrer is passed on to the verify screen in the start_verify_separate_pkg_name
        // extra.
        ShadowActivity gate = start("com.syteza.gallery", (String) null);
        ShadowActivity.IntentForResult verify = gate.getNextStartedActivityForResult();
        assertEquals("com.syteza.gallery", verify.intent.getStringExtra("start_verify_separate_pkg_name"));
        // Each result from the check becomes the gate's own result code, the later call
        // overwriting the earlier: 1, then RESULT_OK.
        gate.receiveResult(verify.intent, 1, null);
        assertEquals(1, gate.getResultCode());
        gate.receiveResult(verify.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, gate.getResultCode());
    }
}
