package com.syteza.safecenter.applock.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Collections;

/** App-lock settings: the locked apps come from the security service; unlocking one removes it there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLockMainActivityTest {
    private Application app;
    private IZuiSecurityService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        android.app.HostServices.register(app, ShadowServiceManager::addBinderService);
        service = Utils.getZuiSecurityService();
        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.mail";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        pi.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app.getPackageManager()).installPackage(pi);
        Settings.Secure.putInt(app.getContentResolver(), "app_lock_enabled", 1);
        service.removeProtectedApp(service.getProtectedAppList());
        service.addProtectedApp(Collections.singletonList(new ULockAppInfo("com.example.mail", 0)));
    }

    private View rowOf(ListView list, String label) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.app_name);
                if (name != null && label.contentEquals(name.getText())) {
                    return list.getChildAt(c);
                }
            }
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
        row.findViewById(R.id.app_state).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(service.getProtectedAppList().isEmpty());
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
