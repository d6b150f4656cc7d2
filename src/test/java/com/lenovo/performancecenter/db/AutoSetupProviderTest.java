package com.lenovo.performancecenter.db;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.HostServices;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import com.lenovo.performance.NoLiveWallpaperShadow;
import com.lenovo.performance.UserPackagesShadow;
import com.lenovo.performance.SyncStatusShadow;
import com.lenovo.performance.external_interface.AccelerateInterface;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

// Plain Application until the manifest's SafeCenterApplication (main part) is in the build.
@Config(application = Application.class, shadows = {NoLiveWallpaperShadow.class, UserPackagesShadow.class, SyncStatusShadow.class})
@RunWith(RobolectricTestRunner.class)
public class AutoSetupProviderTest {
    private static final String CHAT = "com.example.chat";
    private static final String BASE = "content://" + AutoSetupProvider.AUTHORITY + "/";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.reset(context);
        HostServices.register(context, ShadowServiceManager::addBinderService);
        Settings.Secure.putString(context.getContentResolver(), "default_input_method", "com.example.ime/.Ime");
        ComponentName main = new ComponentName(CHAT, CHAT + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ComponentName boot = new ComponentName(CHAT, CHAT + ".BootReceiver");
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(boot);
        shadowOf(context.getPackageManager()).addIntentFilterForReceiver(boot, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void autostartAppsAreListedAndTheirSwitchIsKept() {
        com.lenovo.performance.autorun.rule.NormalAutoRun.init(context);
        // A downloaded app with a boot receiver is listed, its autostart blocked.
        assertEquals(List.of("0"), query("pkgname/query/" + CHAT, "state"));
        assertEquals(List.of(CHAT), query("allDisablePkg/query/all", "pkgName"));

        AccelerateInterface.setAutoRunEnabled(context, new String[]{CHAT}, true);

        assertEquals(List.of("1"), query("pkgname/query/" + CHAT, "state"));
        assertEquals(List.of(), query("allDisablePkg/query/all", "pkgName"));
    }

    private List<String> query(String path, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Uri.parse(BASE + path), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return values;
    }
}
