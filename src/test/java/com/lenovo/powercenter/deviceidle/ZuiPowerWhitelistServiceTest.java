package com.lenovo.powercenter.deviceidle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IDeviceIdleController;

import java.lang.reflect.Proxy;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowServiceManager;

/** Doze whitelist: installed packages of the cloud list (or the local list) go to the device-idle whitelist. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZuiPowerWhitelistServiceTest {
    private final Set<String> whitelist = new TreeSet<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the host's device-idle service, recording the whitelist it is given
        IDeviceIdleController deviceIdle = (IDeviceIdleController) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IDeviceIdleController.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("addPowerSaveWhitelistApp")) {
                        whitelist.add((String) args[0]);
                    } else if (method.getName().equals("removePowerSaveWhitelistApp")) {
                        whitelist.remove((String) args[0]);
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("deviceidle", IDeviceIdleController.class, deviceIdle);
        for (String pkg : new String[]{"com.example.chat", "com.syteza.calendar", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private void runService() {
        ZuiPowerWhitelistService service = Robolectric.buildService(ZuiPowerWhitelistService.class).create().get();
        service.onHandleIntent(new Intent(app, ZuiPowerWhitelistService.class));
    }

    @Test
    public void cloudListInstalledAppsAreWhitelisted() {
        ShadowContentResolver.registerProviderInternal("com.lenovo.policycenter.policy.provider.querydata",
                new ContentProvider() {
                    @Override public boolean onCreate() { return true; }
                    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                        MatrixCursor cursor = new MatrixCursor(new String[]{"pkgName"});
                        cursor.addRow(new Object[]{"com.example.chat"});
                        cursor.addRow(new Object[]{"com.example.absent"});
                        return cursor;
                    }
                    @Override public String getType(Uri uri) { return null; }
                    @Override public Uri insert(Uri uri, ContentValues v) { return null; }
                    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
                    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
                });
        runService();
        // cloud list plus the persistent entries; com.tencent.mm is only on the local list
        assertEquals(new TreeSet<>(java.util.Arrays.asList("com.example.chat", "com.syteza.calendar")), whitelist);
    }

    @Test
    public void nightDozeRemovesAndRestoresNightList() throws Exception {
        whitelist.add("com.tencent.mm");
        ZuiDozeUtil.asyncRemoveNightDoze(app);
        waitFor(() -> ZuiDozeUtil.isNightDozeRemoved(app));
        assertEquals(false, whitelist.contains("com.tencent.mm"));

        ZuiDozeUtil.asyncAddNightDoze(app);
        waitFor(() -> !ZuiDozeUtil.isNightDozeRemoved(app));
        assertEquals(true, whitelist.contains("com.tencent.mm"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
