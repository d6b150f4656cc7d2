/*
 * Drives the privacy board, the all-apps record list and the one-app record list as activities
 * over a fixed app-ops history, then taps and clicks through them. setUp installs two apps and
 * puts four discrete accesses in HostOpHistory.HISTORY: three within the last day and one three
 * days old. The counts and orderings the tests expect follow from those timestamps. Loading is
 * asynchronous, so waitFor sleeps and idles the main looper until a view shows data. tap
 * reproduces the chart's portrait layout to hit icons and bars by coordinates.
 */
package com.lenovo.privacyboard.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lenovo.xuipermissionmanager.PermissionRecordChart;
import com.lenovo.xuipermissionmanager.PermissionTestHost;
import com.lenovo.xuipermissionmanager.R;
import com.lenovo.xuipermissionmanager.model.PermissionRecordItem;
import com.lenovo.safecenter.host.HostOpHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zui.app.ActionDialog;
import zui.app.FloatDialog;

/** The privacy board shows the last day's permission use per permission and per app. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyBoardTest {
    /**
     * Application for the current test, set in setUp.
     */
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
        // The uids given here are the same ones used by the history entries below.
        PermissionTestHost.installApp(mApp, "com.example.cam", 10123, "android.permission.CAMERA",
                "android.permission.RECORD_AUDIO");
        PermissionTestHost.installApp(mApp, "com.example.mic", 10124, "android.permission.RECORD_AUDIO");
        long now = System.currentTimeMillis();
        // A history window from 0 to Long.MAX_VALUE, so every access falls inside it and the
        // last-day cut is left to the code under test.
        AppOpsManager.HistoricalOps history = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);
        // Ages in ms: camera 180000 (3 min) and microphone 240000 (4 min) for the first app,
        // microphone 60000 (1 min) for the second; each lasts 1000 ms.
        history.addDiscreteAccess(AppOpsManager.OP_CAMERA, 10123, "com.example.cam", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 180_000L, 1000);
        history.addDiscreteAccess(AppOpsManager.OP_RECORD_AUDIO, 10123, "com.example.cam", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 240_000L, 1000);
        history.addDiscreteAccess(AppOpsManager.OP_RECORD_AUDIO, 10124, "com.example.mic", null,
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 60_000L, 1000);
        history.addDiscreteAccess(AppOpsManager.OP_CAMERA, 10124, "com.example.mic", null,   // three days ago
                AppOpsManager.UID_STATE_TOP, AppOpsManager.OP_FLAG_SELF, now - 3 * 86_400_000L, 1000);
        // Set last, once the history is complete, on the static field the host reads.
        HostOpHistory.HISTORY = history;
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds, idling the main looper each round so
        // posted UI updates run; the final assert fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A tap on the chart as the screen shows it: on the op icons above the grid or on a bar (portrait geometry). */
    private static void tap(PermissionRecordChart chart, int index, boolean icon) {
        // Runs pending main-thread work first so the chart has its current size and data.
        shadowOf(Looper.getMainLooper()).idle();
        // Draws once into an offscreen bitmap of the chart's own size before the touch is sent.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        float dp = chart.getResources().getDisplayMetrics().density;
        // Column spacing is the width less 80 dp, split into four: with width 720 px and density
        // 2, interval is (720 - 160) / 4 = 140 px, so index 1 is tapped at x = 56 + 140 = 196 px.
        float interval = (chart.getWidth() - 80 * dp) / 4;
        // Only ACTION_UP is dispatched; y is 20 dp on the icon row and 170 dp on the bars.
        MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                28 * dp + index * interval, (icon ? 20 : 170) * dp, 0);
        chart.dispatchTouchEvent(up);
    }

    private static String tappedApp(Activity board, PermissionRecordChart chart, int bar) {
        tap(chart, bar, false);
        // The bar tap must start the one-app record activity; its pkgName extra tells which bar
        // was hit.
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(AppBehaviorRecordActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("pkgName");
    }

    @Test
    public void theBoardChartsEachPermissionPerAppAndOpensTheRecords() throws Exception {
        PrivacyBoardActivity board = Robolectric.buildActivity(PrivacyBoardActivity.class).setup().get();
        PermissionRecordChart chart = board.findViewById(R.id.privacy_chart);
        // The chart's height turns positive once its data has loaded.
        waitFor(() -> chart.getLayoutParams().height > 0);
        // The second app's camera use is three days old, so the camera chart has a single bar.
        assertEquals("com.example.cam", tappedApp(board, chart, 0));   // camera: one app

        // Zeroed so the next wait sees the chart load again after the icon tap.
        chart.getLayoutParams().height = 0;
        tap(chart, 1, true);                                           // the microphone icon
        waitFor(() -> chart.getLayoutParams().height > 0);
        assertEquals("com.example.mic", tappedApp(board, chart, 0));  // newest use first
        // At 4 minutes old, the first app's microphone use sorts after the second app's 1-minute
        // one.
        assertEquals("com.example.cam", tappedApp(board, chart, 1));

        // The record link opens the all-apps record list.
        board.findViewById(R.id.text_behavior_record).performClick();
        assertEquals(PrivacyBehaviorRecordActivity.class.getName(),
                shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts only adapter items holding an op usage, skipping day titles and any other rows.
     */
    private static int records(ListView list) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PermissionRecordItem && ((PermissionRecordItem) item).getOpUsageItem() != null) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void recordsAreListedForAllAppsPerPermissionAndForOneAppWhoseModeChangesFromThere() throws Exception {
        PrivacyBehaviorRecordActivity all = Robolectric.buildActivity(PrivacyBehaviorRecordActivity.class).setup().get();
        ListView allList = all.findViewById(R.id.list_app_behavior_record);
        // The list becomes visible once its records have loaded.
        waitFor(() -> allList.getVisibility() == View.VISIBLE);
        // The three accesses of the last day; the three-day-old one is left out.
        assertEquals(3, records(allList));
        all.findViewById(R.id.img_setting).performClick();              // filter: camera
        ((FloatDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Waits on the filtered count as well as visibility, since the list was already visible
        // before the filter.
        waitFor(() -> allList.getVisibility() == View.VISIBLE && records(allList) == 1);
        allList.performItemClick(null, 1, 1);                           // the row below the day title
        assertEquals("com.example.cam", shadowOf(all).getNextStartedActivity().getStringExtra("pkgName"));

        Intent intent = new Intent(mApp, AppBehaviorRecordActivity.class).putExtra("pkgName", "com.example.cam");
        AppBehaviorRecordActivity one = Robolectric.buildActivity(AppBehaviorRecordActivity.class, intent).setup().get();
        ListView oneList = one.findViewById(R.id.list_app_behavior_record);
        waitFor(() -> oneList.getVisibility() == View.VISIBLE);
        // The first app's camera and microphone uses.
        assertEquals(2, records(oneList));
        oneList.performItemClick(null, 1, 1);                           // the newest: camera
        ((ActionDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);   // "Deny"
        shadowOf(Looper.getMainLooper()).idle();
        // Denying must leave MODE_IGNORED for the camera op of that uid and package.
        assertEquals(AppOpsManager.MODE_IGNORED, mApp.getSystemService(AppOpsManager.class)
                .unsafeCheckOpRawNoThrow(AppOpsManager.OP_CAMERA, 10123, "com.example.cam"));
    }

    @Test
    public void recordsOfAnUninstalledAppOpenWithoutACrash() {
        Intent intent = new Intent(mApp, AppBehaviorRecordActivity.class).putExtra("pkgName", "com.example.gone");
        // Runs the whole lifecycle for a package that is not installed; the test passes if nothing
        // throws.
        Robolectric.buildActivity(AppBehaviorRecordActivity.class, intent).setup().pause().stop().destroy();
    }
}
