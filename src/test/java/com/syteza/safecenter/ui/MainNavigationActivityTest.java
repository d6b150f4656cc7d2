package com.syteza.safecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;

import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher hub: the manifest's launcher, its tabs, the intents it routes and the protocol dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTabs() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainConst.LAUNCHER_ACTIVITY, info.activityInfo.name);

        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class,
                launcher.setClassName(app, info.activityInfo.name)).setup().get();
        for (int id : new int[]{R.id.layout_smart, R.id.layout_memory, R.id.layout_clean,
                R.id.layout_virus, R.id.layout_applock, R.id.layout_battery, R.id.layout_app_clone}) {
            assertNotNull(activity.findViewById(id));
        }
    }

    @Test
    public void tilePreferencesOpenPrivacyShieldAndSelectItsTab() {
        Intent intent = new Intent("android.service.quicksettings.action.QS_TILE_PREFERENCES")
                .setClassName(app, MainNavigationActivity.class.getName());
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class,
                intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, DefaultPreferenceUtils.get(app).getTab());
        assertTrue(activity.findViewById(R.id.layout_privacy_shield).isSelected());
    }
}
