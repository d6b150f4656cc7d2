package com.lenovo.performance.external_interface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.HostServices;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.provider.Settings;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowServiceManager;
import com.lenovo.performance.NoLiveWallpaperShadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Plain Application until the manifest's SafeCenterApplication (main part) is in the build.
@Config(application = Application.class, shadows = NoLiveWallpaperShadow.class)
@RunWith(RobolectricTestRunner.class)
public class AccelerateInterfaceTest {
    private static final String GAME = "com.example.game";
    private static final String MUSIC = "com.example.music";
    private static final String MAPS = "com.example.maps";

    private Context context;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.reset(context);
        HostServices.register(context, ShadowServiceManager::addBinderService);
        // A device always has a current keyboard.
        Settings.Secure.putString(context.getContentResolver(), "default_input_method", "com.example.ime/.Ime");
        activityManager = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        // The apps run in a live process of this machine, so the security service reads a real
        // oom_score_adj for them.
        int pid = (int) ProcessHandle.current().pid();
        for (String pkg : new String[]{GAME, MUSIC, MAPS}) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
            ActivityManager.RunningAppProcessInfo info =
                    new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
            info.uid = 10000 + processes.size();
            processes.add(info);
        }
        activityManager.setProcesses(processes);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void accelerationStopsTheCheckedAppsOnly() {
        AccelerateInterface.stopAllExcludeNotChecked(context, Collections.singletonList(MAPS));

        assertTrue(activityManager.isPackageForceStoppedAsUser(GAME, UserHandle.USER_ALL));
        assertTrue(activityManager.isPackageForceStoppedAsUser(MUSIC, UserHandle.USER_ALL));
        assertFalse(activityManager.isPackageForceStoppedAsUser(MAPS, UserHandle.USER_ALL));
    }

    @Test
    public void accelerationSparesProtectedApps() {
        AccelerateInterface.updateAppStatusWhiteListDatabase(context, MUSIC, 1);

        AccelerateInterface.stopAllExcludeNotChecked(context, null);

        assertTrue(activityManager.isPackageForceStoppedAsUser(GAME, UserHandle.USER_ALL));
        assertFalse(activityManager.isPackageForceStoppedAsUser(MUSIC, UserHandle.USER_ALL));
    }
}
