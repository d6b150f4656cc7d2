package com.zenderen.utils.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.IZuiSecurityService;
import android.app.ZuiSecurityServiceStandIn;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.os.ServiceManager;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Module service 6 bridges the vendor security service ("zuisecurity") and the app: it registers
 * the app's callbacks, passes jank reports to the app-stuck detector and the user's permission
 * decisions back to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ZuiSecurityServerTest {

    @Test
    public void bridgesSecurityServiceAndApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZuiSecurityServiceStandIn service = (ZuiSecurityServiceStandIn)
                IZuiSecurityService.Stub.asInterface(ServiceManager.getService("zuisecurity"));
        // MainService creates the module by its class name and calls onCreate
        IBaseModuleService module = (IBaseModuleService) Class.forName(
                ZenderenServicesManager.mServicesList.get(ZenderenServicesManager.ZUI_SERVER_SERVICE_ID))
                .getDeclaredConstructor().newInstance();
        module.onCreate(app, null);
        ZuiSecurityServer server = ZuiSecurityServer.getInstance();
        assertSame(module, server);

        List<String> janks = new ArrayList<>();
        server.registerZuiAppStuckCallback((type, pkg, uid, version, down, up, count) -> janks.add(pkg + "/" + type));
        service.jankReport(1, "com.example.slow", 2, 3, 100L, 900L, 5);
        assertEquals(List.of("com.example.slow/1"), janks);

        Intent decision = new Intent(ZenderenServicesManager.START_SERVICE_ACTION)
                .putExtra(ZuiSecurityServer.ZUI_SERVER_PARM_MODE, AppOpsManager.MODE_IGNORED)
                .putExtra(ZuiSecurityServer.ZUI_SERVER_PARM_CODE, 26)
                .putExtra(ZuiSecurityServer.ZUI_SERVER_PARM_UID, 10050)
                .putExtra(ZuiSecurityServer.ZUI_SERVER_PARM_PKG, "com.example.camera");
        assertEquals(ZenderenServicesManager.START_STICKY, module.onStartCommand(decision, 0, 1));
        assertEquals(Integer.valueOf(AppOpsManager.MODE_IGNORED), service.getAppOpMode(26, 10050, "com.example.camera"));

        // a settings reset of all modes is taken up and the flag put back to 0
        ContentResolver resolver = app.getContentResolver();
        Settings.Global.putInt(resolver, "reset_all_modes", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Settings.Global.getInt(resolver, "reset_all_modes"));
        module.onDestroy();
    }
}
