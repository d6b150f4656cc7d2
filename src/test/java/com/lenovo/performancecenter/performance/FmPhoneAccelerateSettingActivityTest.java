/*
 * Opens the phone accelerate setting screen with an explicit intent. It checks that the
 * smart-clean switch starts in step with the stored setting and flips it when clicked, and that
 * the protected-list layout starts PerfWhitelistActivity.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.safecenter.accelerate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FmPhoneAccelerateSettingActivityTest {

    @Test
    public void smartCleanSwitchAndProtectedListLink() {
        Context context = RuntimeEnvironment.getApplication();
        // Resetting first keeps earlier state from leaking in, and the assertions compare values
        // before and after the click rather than fixed values.
        AccelerateTestState.reset(context);
        Intent open = new Intent().setClassName(context, FmPhoneAccelerateSettingActivity.class.getName());
        FmPhoneAccelerateSettingActivity activity =
                Robolectric.buildActivity(FmPhoneAccelerateSettingActivity.class, open).setup().get();
        Switch smartClean = activity.findViewById(R.id.fm_smart_clean_settings_selector);
        boolean before = AccelerateInterface.isSmartMemoryCleanEnabled(context);
        assertEquals(before, smartClean.isChecked());

        smartClean.performClick();
        // Both clicks happen before any assertion, so getNextStartedActivity returns the start
        // caused by this second click.
        activity.findViewById(R.id.fm_goto_projectlist_layout).performClick();

        assertNotEquals(before, AccelerateInterface.isSmartMemoryCleanEnabled(context));
        assertEquals(PerfWhitelistActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
