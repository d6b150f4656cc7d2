package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MMS send control: the permission controller's answer for an app's MMS goes to the net rule manager, not to the
 * security bridge, and a remembered answer is kept as the app's SEND_MMS op. (Queued packets and their verdicts go
 * through the vendor's netd methods of android.os.INetworkManagementService, which the host's framework class lacks.)
 */
@RunWith(RobolectricTestRunner.class)
public class ZuiNetRuleManagerTest {

    @Test
    public void rememberedMmsAnswerBecomesTheAppsSendMmsMode() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        PermissionTestHost.installApp(app, "com.example.mms", 10088, "android.permission.SEND_SMS");
        Intent answer = new Intent("com.lenovo.xuipermissionmanager.action.PermissionCallback")
                .putExtra("zui_request_code", ZuiOpsWrapper.OP_SEND_MMS).putExtra("zui_request_uid", 10088)
                .putExtra("zui_request_pkg", "com.example.mms").putExtra("zui_request_mode", AppOpsManager.MODE_IGNORED)
                .putExtra("zui_request_remenber", true);
        Robolectric.buildService(PolicySyncService.class, answer).create().startCommand(0, 1);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertNull(started.getStringExtra("zui_request_pkg"));
        }
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        assertEquals(AppOpsManager.MODE_IGNORED, ops.unsafeCheckOpRawNoThrow(ZuiOpsWrapper.OP_SEND_MMS, 10088, "com.example.mms"));
    }
}
