package com.lenovo.fmsafe.cleanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;

import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.utils.MainConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherCleanScreensTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        android.app.HostServices.register(app, org.robolectric.shadows.ShadowServiceManager::addBinderService);
    }

    /** Job 4: the single-list page loads the APK list (type 0) and then shows it in place of the spinner. */
    @Test
    public void singleListLoadsTheApkList() throws Exception {
        FmDeepCleanOneTabActivity activity = Robolectric.buildActivity(FmDeepCleanOneTabActivity.class,
                new Intent(app, FmDeepCleanOneTabActivity.class).putExtra("type", 0)).setup().get();
        View list = activity.findViewById(R.id.user_list);
        for (int i = 0; i < 60 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_ll).getVisibility());
        activity.finish();
    }

    /**
     * Job 5: the cards' WeChat-clean action opens the user chooser, which goes straight on to the
     * app-junk screen for the one user that has the app.
     */
    @Test
    public void weChatActionOpensTheAppJunkScreenForTheOnlyUser() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Intent action = new Intent(MainConst.PHONE_WECHAT_ACTION).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(action, 0);
        assertEquals(FmAppJunkCleanUserChooseActivity.class.getName(), target.activityInfo.name);
        FmAppJunkCleanUserChooseActivity chooser = Robolectric.buildActivity(
                FmAppJunkCleanUserChooseActivity.class, action).setup().get();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FmAppJunkCleanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.tencent.mm", next.getStringExtra("packageName"));
        assertTrue(chooser.isFinishing());
    }

    /** Job 7: the delete-log screen opens by the engine's broadcast-started action. */
    @Test
    public void deleteRecordsOpenByTheirAction() {
        Intent action = new Intent("com.syteza.safecenter.cleanmanager.deleted.records").setPackage(app.getPackageName());
        assertEquals(FmListDeleteRecordActivity.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        FmListDeleteRecordActivity activity = Robolectric.buildActivity(FmListDeleteRecordActivity.class, action).setup().get();
        assertEquals(false, activity.isFinishing());
        activity.finish();
    }
}
