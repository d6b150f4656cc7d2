/*
 * Robolectric tests of the autostart screen. Each test builds a device with a launcher app that
 * also has a boot receiver, initialises the autostart rules and opens the screen. It then polls
 * until the list fills and acts on an app's row switch. The result is read back through the
 * autosetup content provider, whose first column is 1 when autostart is allowed and 0 when it is
 * not. tearDown resets the part's singletons and database.
 */
package com.lenovo.performance.autorun.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lenovo.performance.autorun.AutoRunItem;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.performance.external_interface.AccelerateInterface;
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
public class AutoRunMainActivityTest {
    private static final String CHAT = "com.example.chat";
    private static final String MAIL = "com.example.mail";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, CHAT);
        AccelerateTestState.startsAtBoot(context, CHAT);
        // The rules are initialised after the packages exist, so they can see the chat app's boot
        // receiver.
        NormalAutoRun.init(context);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void autostartScreenListsAppsAndItsSwitchAllowsOne() throws Exception {
        // visible() attaches the window, so the row switches can take touch events.
        AutoRunMainActivity activity = Robolectric.buildActivity(AutoRunMainActivity.class).setup().visible().get();
        ListView list = null;
        // Polls up to 50 times, 100 ms apart, until the adapter has at least one row.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.summary_list);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0) break;
        }
        ListAdapter adapter = list.getAdapter();
        View row = null;
        // The chat row is found by its shown name; getView builds a fresh row each time.
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            TextView name = v.findViewById(R.id.app_name);
            if (name != null && CHAT.contentEquals(name.getText())) row = v;
        }
        Switch state = row.findViewById(R.id.app_state);
        // Before any change, autostart is off for the chat app.
        assertFalse(state.isChecked());
        // The change follows a touch-down on the switch, as in a real tap; the second test covers
        // a touch that is not followed by a change.
        state.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        state.setChecked(true);
        // One second of idling lets the change be written before the provider is queried.
        for (int i = 0; i < 10; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        try (Cursor c = context.getContentResolver().query(
                Uri.parse("content://com.lenovo.safecenter.autosetup/pkgname/query/" + CHAT), null, null, null, null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void rowRedrawnAfterATouchWithoutToggleChangesNoApp() throws Exception {
        // The device is built again with both apps, each starting at boot, and the rules are
        // initialised again to see the mail app.
        AccelerateTestState.device(context, CHAT, MAIL);
        AccelerateTestState.startsAtBoot(context, CHAT);
        AccelerateTestState.startsAtBoot(context, MAIL);
        NormalAutoRun.init(context);
        // Mail's autostart is allowed ahead of time, so its row shows a switch that is on.
        AccelerateInterface.setAutoRunEnabled(context, new String[]{MAIL}, true);
        AutoRunMainActivity activity = Robolectric.buildActivity(AutoRunMainActivity.class).setup().visible().get();
        ListView list = null;
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.summary_list);
            // Waits for more than one row, so both apps are listed.
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1) break;
        }
        ListAdapter adapter = list.getAdapter();
        View chatRow = null;
        int mailPosition = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            AutoRunItem item = (AutoRunItem) adapter.getItem(i);
            if (item != null && CHAT.equals(item.getPackageName())) chatRow = adapter.getView(i, null, list);
            if (item != null && MAIL.equals(item.getPackageName())) mailPosition = i;
        }
        // The finger lands on the chat app's switch but the user scrolls instead of tapping; the
        // list then reuses that row for the mail app, whose autostart is allowed.
        chatRow.findViewById(R.id.app_state).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Rebinding puts the mail app's state into the touched switch; the asserts check that chat
        // stays off and mail stays on.
        adapter.getView(mailPosition, chatRow, list);
        for (int i = 0; i < 10; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(0, autostartState(CHAT));
        assertEquals(1, autostartState(MAIL));
    }

    /**
     * Reads the first column of the provider's row for the package: 1 when autostart is allowed, 0
     * when not.
     */
    private int autostartState(String pkg) {
        try (Cursor c = context.getContentResolver().query(
                Uri.parse("content://com.lenovo.safecenter.autosetup/pkgname/query/" + pkg), null, null, null, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
