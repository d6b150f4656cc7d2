/*
 * Checks the preference screen: its list shows three rows with set titles, and clicking the
 * smart-clean switch flips the stored smart memory clean setting. The list's children exist only
 * after measure and layout, so the test lays the list out at 1080 by 1920 pixels before reading
 * any titles.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.safecenter.accelerate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FmAcceleratePreferenceActivityTest {

    /** The three rows show their labels (the layouts' own texts); the switch turns smart clean on and off. */
    @Test
    public void rowsShowLabelsAndSmartCleanSwitchTurnsSmartCleanOnAndOff() {
        Context context = RuntimeEnvironment.getApplication();
        // The reset happens at the start, and there is no teardown, so the setting's starting
        // value is whatever a reset leaves. The assertions therefore compare values before and
        // after the click, not fixed ones.
        AccelerateTestState.reset(context);
        FmAcceleratePreferenceActivity activity =
                Robolectric.buildActivity(FmAcceleratePreferenceActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getListView();
        // Without an exact measure and layout, the list would have no child views to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_textview)).getText().toString());
        }
        // The first and third titles are compared with English literals, so the test relies on the
        // default English resources.
        assertEquals(List.of("Smart memory clean", activity.getString(R.string.fm_setting_item_smart_clean_description_text),
                "Protected apps"), titles);
        // Finds the first view with the switch id anywhere under the list, whichever row it sits
        // in.
        Switch smartClean = list.findViewById(R.id.fm_smart_clean_settings_selector);
        boolean before = AccelerateInterface.isSmartMemoryCleanEnabled(context);
        assertEquals(before, smartClean.isChecked());

        smartClean.performClick();

        assertNotEquals(before, AccelerateInterface.isSmartMemoryCleanEnabled(context));
    }
}
