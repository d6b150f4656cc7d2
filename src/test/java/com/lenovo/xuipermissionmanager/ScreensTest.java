/*
 * Opens the permission manager's home, its permission and app lists, and the shield's status
 * window and guide, each by intent, and checks what they show and which screen each home row
 * starts. The "from" extra chooses how the home behaves: with 0 it stays and lists its rows, while
 * with 1 and background data off it finishes and hands over to the main screen. Navigation is
 * checked from the intents Robolectric records, not from real transitions. All tests rely on the
 * state that PermissionTestHost.startProcess sets up.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lenovo.privacyboard.activity.PrivacyBoardActivity;
import com.lenovo.privacyspace.activity.ChooseUnlockMethodActivity;
import com.lenovo.privacyspace.activity.PrivacySpaceActivity;
import com.lenovo.privacyspace.utils.SeparatePwdUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/** The permission manager's home rows and tabs, and the privacy shield's other screens, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
    }

    @Test
    public void theHomeRowsOpenShieldPermissionsBoardAndSpace() {
        // setup() takes the activity through create, start and resume, so the rows exist as
        // laid-out children that getChildAt can reach.
        XuiPermissionManagerZui13 home = Robolectric.buildActivity(XuiPermissionManagerZui13.class,
                new Intent(mApp, XuiPermissionManagerZui13.class).putExtra("from", 0)).setup().get();
        ListView rows = home.findViewById(R.id.perms_settings_ListViewX);
        // Row 0 is the shield row; it reads Off because nothing in this process has switched the
        // shield on.
        assertEquals("Off", ((TextView) rows.getChildAt(0).findViewById(R.id.perms_mode)).getText().toString());
        // Row i must start screens[i], so reordering the home rows breaks this array.
        Class<?>[] screens = {BlackFunctionSettingActivity.class, XuiPermissionManager.class,
                PrivacyBoardActivity.class, ChooseUnlockMethodActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Each click only records an intent; getNextStartedActivity takes the recorded intents
            // in order, so each click is matched to exactly one intent.
            rows.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // An open space with a separate PIN goes straight in.
        Settings.Global.putInt(mApp.getContentResolver(), "zui_privacy_space_switch_status", 1);
        SeparatePwdUtils.getInstance(mApp).setSeparatePwd("1234");
        // The same row 3 now starts the space itself instead of the unlock-method chooser.
        rows.getChildAt(3).performClick();
        assertEquals(PrivacySpaceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromOutsideWithoutBackgroundDataTheHomeGivesWayToTheMainScreen() {
        // The property is overridden before the activity is built, so the home sees background
        // data disabled during onCreate.
        ShadowSystemProperties.override("persist.backgrounddata.enable", "false");
        // Only create() runs: the activity finishes inside onCreate, so there is nothing to
        // resume.
        XuiPermissionManagerZui13 home = Robolectric.buildActivity(XuiPermissionManagerZui13.class,
                new Intent(mApp, XuiPermissionManagerZui13.class).putExtra("from", 1)).create().get();
        assertTrue(home.isFinishing());
        // The hand-off is read from the application's recorded intents, and the target is given by
        // its class name as a string.
        assertEquals("com.lenovo.safecenter.MainTab.ZendeRenMainActivity",
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePermissionManagerListsPermissionGroupsAndApps() throws Exception {
        // One app holding CAMERA is installed so that both the group list and the app list have
        // content.
        PermissionTestHost.installApp(mApp, "com.example.tabs", 10124, "android.permission.CAMERA");
        XuiPermissionManager activity = Robolectric.buildActivity(XuiPermissionManager.class,
                new Intent(mApp, XuiPermissionManager.class).putExtra("from", 0)).setup().get();
        // The list is filled after the activity opens, so the test waits for it through
        // PermissionListTest.waitForList.
        ListView permissions = PermissionListTest.waitForList(activity);
        assertTrue(permissions.getCount() > 4);
        // The first group must be Expense, so the order of the groups is also checked.
        assertEquals("Expense", ((TextView) permissions.getChildAt(0).findViewById(R.id.category_name)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        // The pager is already on page 1, without animation, when the button is clicked, and the
        // app list is then taken from the pager's second child.
        activity.findViewById(R.id.app_list_button).performClick();
        ListView apps = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(1)
                .findViewById(android.R.id.list);
        // At least one row is required, which leaves room for apps other than the one installed
        // here.
        assertTrue(apps.getAdapter().getCount() >= 1);
    }

    @Test
    public void theShieldStatusWindowAndGuideOpen() {
        BlackFunctionToastSettingsActivity status =
                Robolectric.buildActivity(BlackFunctionToastSettingsActivity.class).setup().get();
        // The Camera label shows that the status window was inflated with its texts.
        assertEquals("Camera", ((TextView) status.findViewById(R.id.black_block_toast_window_camera_text)).getText().toString());
        BlackFunctionFirstGuideActivity guide =
                Robolectric.buildActivity(BlackFunctionFirstGuideActivity.class).setup().get();
        // The first-run guide must have exactly three pages.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
