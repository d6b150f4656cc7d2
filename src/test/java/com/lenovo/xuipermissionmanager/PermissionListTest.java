/*
 * Checks the permission manager's two lists. StateListActivity, opened for one package, shows each
 * permission with its mode; choosing Deny in the ActionDialog must set the camera op to
 * MODE_IGNORED and show "Denied" once the list reloads. XuiPermissionManager, opened with "from"
 * 0, lists permissions; clicking Camera opens a StateListActivity that lists the one app holding
 * it. The helper methods wait for a list to load and find a row by its title.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import zui.app.ActionDialog;

/** One app's permissions listed with their modes, and a mode changed from the list; a permission's apps. */
@RunWith(RobolectricTestRunner.class)
public class PermissionListTest {
    static final String PKG = "com.example.cam";
    static final int UID = 10123;
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
        // The app holds camera and both location permissions; the two location permissions appear
        // as a single "Location" row.
        PermissionTestHost.installApp(mApp, PKG, UID, "android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * The list loads in the background, so this polls up to 100 times, 100 ms apart (about 10 s),
     * until the list has items. It can return null or an empty list if loading takes longer.
     */
    static ListView waitForList(android.app.Activity activity) throws InterruptedException {
        ListView list = null;
        for (int i = 0; i < 100 && (list == null || list.getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(android.R.id.list);
        }
        return list;
    }

    /**
     * Searches only the child views already laid out. It throws AssertionError rather than
     * returning null, so a missing row fails with its name.
     */
    static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.perms_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void appPermissionsShowTheirModesAndADenialReachesAppOps() throws Exception {
        Intent intent = new Intent(mApp, StateListActivity.class)
                .putExtra("package", PKG).putExtra("title", "Cam App");
        StateListActivity activity = Robolectric.buildActivity(StateListActivity.class, intent).setup().get();
        ListView list = waitForList(activity);
        View camera = rowNamed(list, "Camera");
        assertEquals("Allowed", ((TextView) camera.findViewById(R.id.perms_mode)).getText().toString());
        assertEquals("Allowed while in use",
                ((TextView) rowNamed(list, "Location").findViewById(R.id.perms_mode)).getText().toString());

        // Clicking a row opens an ActionDialog of modes, which becomes the latest dialog.
        list.performItemClick(camera, list.getPositionForView(camera), 0);
        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 2, 2);   // "Deny"
        shadowOf(Looper.getMainLooper()).idle();

        AppOpsManager appOps = mApp.getSystemService(AppOpsManager.class);
        assertEquals(AppOpsManager.MODE_IGNORED,
                appOps.unsafeCheckOpRawNoThrow(AppOpsManager.OP_CAMERA, UID, PKG));
        // The list is fetched again after the change so the new mode text is read.
        list = waitForList(activity);
        assertEquals("Denied",
                ((TextView) rowNamed(list, "Camera").findViewById(R.id.perms_mode)).getText().toString());
    }

    @Test
    public void aPermissionOpenedFromThePermissionListListsTheAppsThatHoldIt() throws Exception {
        XuiPermissionManager manager = Robolectric.buildActivity(XuiPermissionManager.class,
                new Intent(mApp, XuiPermissionManager.class).putExtra("from", 0)).setup().get();
        ListView permissions = waitForList(manager);
        // Rows are built through the adapter because rows off screen are not child views; every
        // row titled "Camera" gets a click.
        for (int i = 0; i < permissions.getCount(); i++) {
            View row = permissions.getAdapter().getView(i, null, permissions);
            TextView name = row.findViewById(R.id.perms_name);
            if (name != null && "Camera".contentEquals(name.getText())) {
                row.performClick();
            }
        }
        Intent page = shadowOf(manager).getNextStartedActivity();
        ListView apps = waitForList(Robolectric.buildActivity(StateListActivity.class, page).setup().get());
        // Only PKG among the installed apps holds the camera permission, so exactly one row is
        // expected, labelled with its package name.
        assertEquals(1, apps.getCount());
        assertEquals(PKG, ((TextView) apps.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals("Allowed", ((TextView) apps.getChildAt(0).findViewById(R.id.app_perms_mode)).getText().toString());
    }
}
