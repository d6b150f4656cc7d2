package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1's tabs and the privacy shield's other screens, each opened by its intent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {PermissionTestHost.UserPackages.class,
        PermissionTestHost.QuietFileObserver.class, PermissionTestHost.AsyncTelephony.class})
public class ScreensTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
    }

    @Test
    public void thePermissionManagerListsPermissionGroupsAndApps() throws Exception {
        PermissionTestHost.installApp(mApp, "com.example.tabs", 10124, "android.permission.CAMERA");
        XuiPermissionManager activity = Robolectric.buildActivity(XuiPermissionManager.class,
                new Intent(mApp, XuiPermissionManager.class).putExtra("from", 0)).setup().get();
        ListView permissions = PermissionListTest.waitForList(activity);
        assertTrue(permissions.getCount() > 4);
        assertEquals("Expense", ((TextView) permissions.getChildAt(0).findViewById(R.id.category_name)).getText().toString());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        activity.findViewById(R.id.app_list_button).performClick();
        ListView apps = (ListView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(1)
                .findViewById(android.R.id.list);
        assertTrue(apps.getAdapter().getCount() >= 1);
    }

    @Test
    public void theShieldStatusWindowAndGuideOpen() {
        BlackFunctionToastSettingsActivity status =
                Robolectric.buildActivity(BlackFunctionToastSettingsActivity.class).setup().get();
        assertEquals("Camera", ((TextView) status.findViewById(R.id.black_block_toast_window_camera_text)).getText().toString());
        BlackFunctionFirstGuideActivity guide =
                Robolectric.buildActivity(BlackFunctionFirstGuideActivity.class).setup().get();
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
