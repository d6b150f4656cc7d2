/*
 * Drives the screen that lists apps not yet protected. After its list fills, the test clicks
 * MUSIC's checkbox row and presses the setting layout. It then expects MUSIC, but not GAME, in the
 * user whitelist, and expects the activity to be finishing. The list fills asynchronously, so the
 * test polls until the row appears.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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
public class AppNotInWhiteListActivityTest {
    private static final String MUSIC = "com.example.music";
    private static final String GAME = "com.example.game";

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, MUSIC, GAME);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void checkedAppIsAddedToTheProtectedList() throws Exception {
        AppNotInWhiteListActivity activity = Robolectric.buildActivity(AppNotInWhiteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.ListViewX);
        // Polls up to 50 rounds of 100 ms, about five seconds, until a MUSIC row with a checkbox
        // exists.
        for (int i = 0; i < 50 && findRow(list, MUSIC) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row comes from adapter.getView with no recycled view, so the click goes to a freshly
        // bound row rather than to a child laid out in the list.
        findRow(list, MUSIC).performClick();
        activity.findViewById(R.id.layout_setting).performClick();

        assertTrue(new WhiteListManager(context).getUserWhiteList().contains(MUSIC));
        assertFalse(new WhiteListManager(context).getUserWhiteList().contains(GAME));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first adapter row whose title equals the label and which holds a checkbox. It
     * returns null when there is no adapter yet or no match; contentEquals compares the title's
     * CharSequence without converting it first.
     */
    private static View findRow(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView title = row.findViewById(R.id.title);
            if (title != null && label.contentEquals(title.getText()) && row.findViewById(R.id.checkboxWidget) != null) {
                return row;
            }
        }
        return null;
    }
}
