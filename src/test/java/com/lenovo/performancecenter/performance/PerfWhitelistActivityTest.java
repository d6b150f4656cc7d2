/*
 * Tests the protected-apps screen. Setup adds two packages to the whitelist database through the
 * accelerate interface. The test waits for the list adapter, finds both rows and clicks the delete
 * control on MUSIC's row. It then expects MUSIC to be gone from both the user whitelist and the
 * list, while NOTES stays. Teardown resets the shared state so that the added entries do not reach
 * other tests.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.lenovo.safecenter.accelerate.R;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerfWhitelistActivityTest {
    private static final String MUSIC = "com.example.music";
    private static final String NOTES = "com.example.notes";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, MUSIC, NOTES);
        for (String pkg : new String[]{MUSIC, NOTES}) {
            AccelerateInterface.addAppToWhiteListDatabase(context, pkg);
        }
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void protectedListShowsAppsAndRemovesOne() throws Exception {
        PerfWhitelistActivity activity = Robolectric.buildActivity(PerfWhitelistActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ListViewX);
        // Polls up to 50 rounds of 100 ms, about five seconds, until the screen has set its
        // adapter.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View musicRow = findRow(list, MUSIC);
        assertTrue(findRow(list, NOTES) != null);

        // Clicks the delete control on a row freshly built by the adapter; the idle call then runs
        // whatever that click posts to the main thread.
        musicRow.findViewById(R.id.to_del_whitelist).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new WhiteListManager(context).getUserWhiteList().contains(MUSIC));
        assertTrue(new WhiteListManager(context).getUserWhiteList().contains(NOTES));
        // findRow reads the adapter again, so null means the adapter's data no longer holds MUSIC.
        assertEquals(null, findRow(list, MUSIC));
    }

    /**
     * Returns the first adapter row titled with the label that holds a delete control, or null if
     * there is none. It calls the adapter directly, so it must run only after the wait for a
     * non-null adapter.
     */
    private static View findRow(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null && label.contentEquals(title.getText()) && row.findViewById(R.id.to_del_whitelist) != null) {
                return row;
            }
        }
        return null;
    }
}
