/*
 * Opens PrivacyPolicyActivity with an explicit intent and checks that its HTML view and its title
 * show the policy text.
 */
package com.lenovo.safecenter.main.ui.activity;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.syteza.safecenter.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The agreement dialog's link opens the privacy policy, read from assets/privacy_policy.htm. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsPolicyFromAssets() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the views are filled
        // before they are read.
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class)).setup().get();
        String text = ((TextView) activity.findViewById(R.id.tv_html)).getText().toString();
        // The rendered text is the assertion message, so a failure shows what was actually
        // displayed.
        assertTrue(text, text.contains("Safe Center checks this device"));
        assertTrue(((TextView) activity.findViewById(R.id.fmsafe_title)).getText().toString().contains("Privacy policy"));
    }
}
