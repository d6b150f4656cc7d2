/*
 * Exercises the separate PIN: the set screen takes it twice through one input and the
 * layout_setting button, and the verify screen checks it as soon as text is entered into
 * password_entry. A stored PIN is the utility's getMD5 of it in the global independent_password
 * setting, with its length kept beside it. Verification counts wrong tries, locks out on the fifth
 * and shows a countdown in tv_hint. Timed steps run by advancing the main looper with idleFor, so
 * mismatch handling and the countdown happen in test time.
 */
package com.lenovo.privacyspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.xuipermissionmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The separate PIN: set twice and stored as a hash; verified with a lock-out after five wrong tries. */
@RunWith(RobolectricTestRunner.class)
public class SeparatePwdTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void setSeparateStoresThePinEnteredTwice() {
        SetSeparateActivity activity = Robolectric.buildActivity(SetSeparateActivity.class,
                new Intent(app, SetSeparateActivity.class)).setup().get();
        EditText input = activity.findViewById(R.id.input_pwd);
        // First entry is 2580, second 2581, so the pair differs.
        input.setText("2580");
        activity.layout_setting.performClick();
        input.setText("2581");
        activity.layout_setting.performClick();
        // A mismatch shows its message in the again-input label and stores nothing.
        assertEquals(app.getString(R.string.privacy_pwd_does_not_match),
                ((TextView) activity.findViewById(R.id.text_again_input)).getText().toString());
        assertFalse(SeparatePwdUtils.getInstance(app).hasSeparatePwd());

        // Lets delayed work after the mismatch run; the next two clicks then count as a fresh
        // first and second entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        input.setText("2580");
        activity.layout_setting.performClick();
        input.setText("2580");
        activity.layout_setting.performClick();
        SeparatePwdUtils pwd = SeparatePwdUtils.getInstance(app);
        // The setting holds getMD5 of the PIN, never the digits themselves.
        assertEquals(pwd.getMD5("2580"), Settings.Global.getString(app.getContentResolver(), "independent_password"));
        // 2580 has four digits, so the stored length is 4.
        assertEquals(4, pwd.getSeparatePwdLength());
    }

    private VerifySeparatePwdActivity startVerify() {
        // Each call builds a new verify screen; the wrong-try count outlives it, as the last test
        // shows.
        return Robolectric.buildActivity(VerifySeparatePwdActivity.class,
                new Intent(app, VerifySeparatePwdActivity.class).putExtra("verify_title", 1)).setup().get();
    }

    @Test
    public void rightPinPassesWrongPinCountsDownToLockOut() {
        SeparatePwdUtils.getInstance(app).setSeparatePwd("1379");
        // Setting the right text alone finishes with RESULT_OK; no button is pressed.
        VerifySeparatePwdActivity ok = startVerify();
        ((EditText) ok.findViewById(R.id.password_entry)).setText("1379");
        assertTrue(ok.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

        VerifySeparatePwdActivity activity = startVerify();
        EditText entry = activity.findViewById(R.id.password_entry);
        TextView hint = activity.findViewById(R.id.tv_hint);
        // Four wrong tries only show the error hint; the fifth starts the lock-out.
        for (int i = 0; i < 4; i++) {
            entry.setText("0000");
        }
        assertEquals(app.getString(R.string.privacy_input_pwd_verify_error), hint.getText().toString());
        entry.setText("0000");
        // One second of countdown runs, so the hint ends in the form "in N s".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(hint.getText().toString().matches(".*in \\d+ s"));
        // During the lock-out the right PIN neither finishes the screen nor changes the result
        // from 1.
        entry.setText("1379");
        assertFalse("locked out: even the right PIN is refused", activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());

        // 32 seconds is enough to end the lock-out, after which the hint returns to the identity
        // prompt and the right PIN finishes with OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
        assertEquals(app.getString(R.string.privacy_input_pwd_verify_identity), hint.getText().toString());
        entry.setText("1379");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void wrongPinsCountOnAfterTheScreenIsReopened() {
        SeparatePwdUtils.getInstance(app).setSeparatePwd("1379");
        // Four wrong tries on a first screen, which is then left behind.
        EditText first = startVerify().findViewById(R.id.password_entry);
        for (int i = 0; i < 4; i++) {
            first.setText("0000");
        }

        VerifySeparatePwdActivity activity = startVerify();                     // opened again
        ((EditText) activity.findViewById(R.id.password_entry)).setText("0000");
        // One wrong PIN on the new screen makes five in all, so the lock-out proves the count was
        // kept between screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView hint = activity.findViewById(R.id.tv_hint);
        assertTrue("fifth wrong PIN locks out", hint.getText().toString().matches(".*in \\d+ s"));
        // Lets the countdown run past its end before the test returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));
    }
}
