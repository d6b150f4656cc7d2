/*
 * Tests the app-lock settings screen against the security service. setUp installs Mail and Notes,
 * gives Notes a launcher activity, enables app lock, reports the settings activity as the top task
 * and leaves Mail as the only protected app. rowOf polls a ListView until a row with a given label
 * appears. The tests then click that row or the add footer and check the service's protected list.
 */
package com.syteza.safecenter.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.IZuiSecurityService;
import android.app.ULockAppInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syteza.safecenter.applock.R;
import com.syteza.safecenter.applock.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** App-lock settings: the locked apps come from the security service; unlocking one removes it there. */
@RunWith(RobolectricTestRunner.class)
public class AppLockMainActivityTest {
    private Application app;
    private IZuiSecurityService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = Utils.getZuiSecurityService();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.mail";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Mail";
        // The labels come from nonLocalizedLabel, so the rows show Mail and Notes without
        // resources.
        shadowOf(app.getPackageManager()).installPackage(pi);
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        // A MAIN/LAUNCHER filter on Notes' activity makes it findable as a launchable app.
        ComponentName launcher = new ComponentName(notes.packageName, notes.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Settings.Secure.putInt(app.getContentResolver(), "app_lock_enabled", 1);
        // The only running task reports the settings activity as its top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, AppLockMainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // The cached service outlives a test, so the list is emptied first and then holds just
        // Mail.
        service.removeProtectedApp(service.getProtectedAppList());
        service.addProtectedApp(Collections.singletonList(new ULockAppInfo("com.example.mail", 0)));
    }

    /**
     * Up to 300 rounds: each advances the main looper 50 ms of simulated time, scans the current
     * children for a matching app_name, forces a layout and sleeps 20 ms for background loading;
     * after that it throws an AssertionError.
     */
    private View rowOf(ListView list, String label) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.app_name);
                // contentEquals compares the label with the CharSequence text without converting
                // it.
                if (name != null && label.contentEquals(name.getText())) {
                    return list.getChildAt(c);
                }
            }
            // A layout with fixed bounds makes the ListView build child rows for new adapter data;
            // without it getChildCount can stay 0.
            list.layout(0, 0, 1080, 1920);
            Thread.sleep(20);
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void lockedAppIsListedAndUnlockingRemovesIt() throws Exception {
        ActivityController<AppLockMainActivity> controller = Robolectric.buildActivity(AppLockMainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.list);

        View row = rowOf(list, "Mail");
        // Clicking the row's app_state control unlocks Mail.
        row.findViewById(R.id.app_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.getProtectedAppList().isEmpty());
        // Subtracting header and footer views leaves only app rows, so 0 shows Mail's row is gone.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void appPickedOnTheAddScreenIsLocked() throws Exception {
        AppLockMainActivity activity = Robolectric.buildActivity(AppLockMainActivity.class).setup().get();
        // Waits for the main list to load before the footer opens the add screen.
        rowOf((ListView) activity.findViewById(R.id.list), "Mail");
        activity.findViewById(R.id.rel_list_footer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView candidates = activity.findViewById(R.id.ListViewX);
        View row = rowOf(candidates, "Notes");
        // getPositionForView gives the adapter position, which counts headers, so performItemClick
        // selects the right item.
        int pos = candidates.getPositionForView(row);
        candidates.performItemClick(row, pos, candidates.getItemIdAtPosition(pos));
        activity.findViewById(R.id.listviewx_select_all).performClick();
        // Polls up to 100 rounds of 20 ms until the service holds two apps, Mail and Notes.
        for (int i = 0; i < 100 && service.getProtectedAppList().size() < 2; i++) {
            Thread.sleep(20);
        }

        assertTrue(service.isProtectedApp(new ULockAppInfo("com.example.notes", 0)));
    }
}
