/*
 * Checks that binding the private space's PIN to the signed-in account requires the account
 * password. setUp adds one account of the expected type, with a password and an auth token, to the
 * shadow AccountManager. The test opens the bind screen with a PIN extra, tries a wrong and then
 * the right password, and checks the toast, the activity result and the stored PIN. Verification
 * is asynchronous, so waitFor idles the main looper between short sleeps.
 */
package com.lenovo.privacyspace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;
import com.lenovo.xuipermissionmanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Binding the space to the signed-in account checks the account password before the PIN is kept. */
@RunWith(RobolectricTestRunner.class)
public class BindLenovoIDActivityTest {
    /**
     * Application for the current test, set in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Account account = new Account("alice@example.com", LenovoIDApi.ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(app);
        shadowOf(am).addAccount(account);
        // The password the test later enters to pass verification.
        am.setPassword(account, "s3cret-pw");
        am.setAuthToken(account, "com.syteza.safecenter", "token-1");
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds, idling the main looper each round, then
        // asserts.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void rightAccountPasswordBindsAndKeepsThePin() throws Exception {
        // intent_pwd carries the PIN to keep; activity_tag names the screen the bind was started
        // for.
        Intent intent = new Intent(app, BindLenovoIDActivity.class)
                .putExtra("intent_pwd", "2468")
                .putExtra("activity_tag", PrivacySpaceActivity.class.getName());
        BindLenovoIDActivity activity = Robolectric.buildActivity(BindLenovoIDActivity.class, intent).setup().get();
        TextView account = activity.findViewById(R.id.tv_lenovo_id);
        // The account name is shown masked: the domain appears but the local part does not.
        waitFor(() -> account.getText().toString().contains("@example.com"));
        assertFalse(account.getText().toString().contains("alice@"));

        EditText pwd = activity.findViewById(R.id.input_pwd);
        pwd.setText("wrong-pw");
        activity.findViewById(R.id.btn_bind_now).performClick();
        // Read from resources so the comparison holds in any locale.
        String wrong = app.getString(R.string.lenovoid_pwd_verify_error);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // A failed password check must leave no PIN stored.
        assertFalse(SeparatePwdUtils.getInstance(app).hasSeparatePwd());

        pwd.setText("s3cret-pw");
        activity.findViewById(R.id.btn_bind_now).performClick();
        // On success the activity finishes with RESULT_OK.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The PIN is stored as the MD5 computed by the same utility, not as the plain digits.
        assertEquals(SeparatePwdUtils.getInstance(app).getMD5("2468"), SeparatePwdUtils.getInstance(app).getSeparatePwd());
    }
}
