/*
 * Writes rows of camera, microphone and location use into the ops-state provider and checks two
 * things that read them: the status string published to system settings when the feed switch is
 * turned on, and the in-use dialog of ZuiOpsStateActivity with its close button for each app. Rows
 * go through the helper use, which always sets uid 10200, so each test controls exactly which
 * package, op and active flag the readers see. The dialog tests poll until the list's adapter is
 * set, idling the main looper between tries.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.Settings;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.xuipermissionmanager.state.ZuiOpsActiveProvider;
import com.lenovo.xuipermissionmanager.state.ZuiOpsStateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The status-bar feed of camera, microphone and location use, from the ops-state provider. */
@RunWith(RobolectricTestRunner.class)
public class SensitiveBehaviorTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
    }

    /**
     * Inserts one row; the active flag is written as a string, "1" or "0", so readers that select
     * on it compare text.
     */
    private static void use(ContentResolver resolver, String pkg, String op, String active) {
        ContentValues v = new ContentValues();
        v.put(ZuiOpsActiveProvider.DB_COLUMN_PKG_NAME, pkg);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_OP_NAME, op);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_ACTIVE, active);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_UID, 10200);
        resolver.insert(ZuiOpsActiveProvider.CONTENT_URI_INSERT, v);
    }

    @Test
    public void switchingTheFeedOnPublishesWhichDevicesAreInUse() {
        ContentResolver resolver = mApp.getContentResolver();
        // Called only to create the helper, and its result is unused; it has to exist before the
        // switch setting changes below.
        ZuiOpsServiceHelper.getInstance(mApp);
        use(resolver, "com.example.rec", AppOpsManager.OPSTR_RECORD_AUDIO, "1");
        // The camera row is written as inactive, next to active microphone and location rows.
        use(resolver, "com.example.cam", AppOpsManager.OPSTR_CAMERA, "0");
        use(resolver, "com.example.map", AppOpsManager.OPSTR_MONITOR_LOCATION, "1");

        // Turning the switch on is what triggers publishing, and the idle runs the work that
        // follows.
        Settings.System.putInt(resolver, "permission_sensitivi_action_switch", 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The whole published string is compared, so any change in device order or field layout
        // fails here.
        assertEquals("0|1|0/1|0|0/2|1|0", Settings.System.getString(resolver, "zui_private_statusbar_status"));
    }

    @Test
    public void theInUseDialogListsTheRecordingAppAndClosesIt() throws Exception {
        ContentResolver resolver = mApp.getContentResolver();
        // The app must be installed for its row to be listed; the last test covers an app that is
        // not.
        PermissionTestHost.installApp(mApp, "com.example.rec", 10200);
        use(resolver, "com.example.rec", AppOpsManager.OPSTR_RECORD_AUDIO, "1");
        // Opening the activity shows the dialog, and ShadowDialog records it as the latest one.
        Robolectric.buildActivity(ZuiOpsStateActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView records = dialog.findViewById(R.id.rv_record);
        // Polls up to 50 times at 50 ms, idling each time, until the list's adapter is set.
        for (int i = 0; i < 50 && records.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1 apps are using the microphone",
                ((TextView) dialog.findViewById(R.id.tv_record)).getText().toString());
        // RecyclerView creates item views only during a layout pass, so measure and layout are
        // forced before getChildAt(0).
        records.measure(0, 0);
        records.layout(0, 0, 400, 400);
        records.getChildAt(0).findViewById(R.id.btn_item_close).performClick();

        // Closing the only app removes its row from the provider, so a query of all rows finds
        // none.
        try (Cursor rows = resolver.query(ZuiOpsActiveProvider.CONTENT_URI_QUERY, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void aRowOfAnUninstalledAppListsNothingAndClosesTheDialog() throws Exception {
        // There is no installApp here, so the package manager does not know com.example.gone.
        use(mApp.getContentResolver(), "com.example.gone", AppOpsManager.OPSTR_RECORD_AUDIO, "1");
        ZuiOpsStateActivity activity = Robolectric.buildActivity(ZuiOpsStateActivity.class).setup().get();
        RecyclerView records = ShadowDialog.getLatestDialog().findViewById(R.id.rv_record);
        for (int i = 0; i < 50 && records.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The row of the unknown app is dropped, leaving the list empty, and an empty list
        // finishes the activity.
        assertEquals(0, records.getAdapter().getItemCount());
        assertTrue(activity.isFinishing());
    }
}
