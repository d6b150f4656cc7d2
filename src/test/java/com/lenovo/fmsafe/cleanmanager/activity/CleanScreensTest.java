package com.lenovo.fmsafe.cleanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CleanScreensTest {

    private Application app;

    @Before
    public void setUp() {
        // the engine runs in the service process, which the Application marks when it starts
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        app = RuntimeEnvironment.getApplication();
        android.app.HostServices.register(app, org.robolectric.shadows.ShadowServiceManager::addBinderService);
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Job 1 (current screen): it opens on the stored settings (auto clean on), shows the 30-day
     * total and its button leads to the deep-clean summary with the deep-clean gate open.
     */
    @Test
    public void spaceCleanLeadsToDeepClean() throws Exception {
        SpaceCleanActivity activity = Robolectric.buildActivity(SpaceCleanActivity.class).setup().get();
        Button next = activity.findViewById(R.id.btn_next);
        String deepClean = activity.getString(R.string.cleanmgr_fm_deepclean_click);
        for (int i = 0; i < 60 && !deepClean.contentEquals(next.getText()); i++) {
            idle(1);
        }
        assertEquals(deepClean, next.getText().toString());
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_junk_size)).getText().toString());
        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeepCleanActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.layout_setting).performClick();
        assertEquals(FmCleanSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
    }

    /**
     * Job 2: the deep-clean summary asks the engine for a fresh scan and lists the six categories;
     * until the scan is done its button cancels.
     */
    @Test
    public void deepCleanListsSixCategoriesAndRescans() throws Exception {
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        idle(4);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CleanService.class.getName(), service.getComponent().getClassName());
        assertEquals(CleanService.RESTART_SCAN, service.getAction());
        ListAdapter list = ((ListView) activity.findViewById(R.id.lv_junk_info)).getAdapter();
        assertEquals(6, list.getCount());
        assertEquals(activity.getString(R.string.cleanmgr_fm_deepclean_scanlist_title1),
                ((FmDeepCleanScanItem) list.getItem(0)).getItem_name());
        assertEquals(activity.getString(R.string.cleanmgr_fm_deepclean_scanlist_title6),
                ((FmDeepCleanScanItem) list.getItem(5)).getItem_name());
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Job 3 rule: the detail tabs open only behind the deep-clean gate, which they then close. */
    @Test
    public void deepCleanTabsNeedTheGate() throws Exception {
        DiskCleanInterface.setIsStartDeepClean(app, false);
        DisPreferenceFile.putIsStartDeepClean(app, false);
        Activity closed = Robolectric.buildActivity(FmDeepCleanTabActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        DiskCleanInterface.setIsStartDeepClean(app, true);
        Activity open = Robolectric.buildActivity(FmDeepCleanTabActivity.class,
                new Intent(app, FmDeepCleanTabActivity.class).putExtra("index", 1)).setup().get();
        idle(4);
        assertFalse(open.isFinishing());
        assertFalse(DiskCleanInterface.isClickDeepClean());
        open.finish();
    }

    /** Job 6: choosing a threshold turns the auto clean on, choosing "off" turns it off. */
    @Test
    public void settingsSwitchTheAutoClean() throws Exception {
        FmCleanSettingActivity activity = Robolectric.buildActivity(FmCleanSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        chooseAutoClean(row, 3);
        assertFalse(ReflectClass.getIsAutoCleanJunk());
        chooseAutoClean(row, 1);
        assertTrue(ReflectClass.getIsAutoCleanJunk());
        activity.finish();
    }

    private static void chooseAutoClean(View row, int which) {
        row.findViewById(R.id.cleanmgr_fm_autoclean_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView choices = findList(dialog.getWindow().getDecorView());
        choices.performItemClick(choices.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
