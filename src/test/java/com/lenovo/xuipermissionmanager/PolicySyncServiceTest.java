package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.lenovo.permission.external.IZuiOpsManager;
import com.lenovo.safecenter.services.MainService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The permission-policy service other system apps use: its binder tables and the permission controller's answer. */
@RunWith(RobolectricTestRunner.class)
public class PolicySyncServiceTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
    }

    private static Parcel call(IBinder binder, int code, Object... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(IZuiOpsManager.Stub.DESCRIPTOR);
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else {
                data.writeString((String) arg);
            }
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /** An outside app with the app's signature binds the service and asks, over the binder, an op's permission key, that key's ops and an op's defaults. */
    @Test
    public void boundServiceAnswersOpTables() throws Exception {
        android.content.pm.PackageManager pm = mApp.getPackageManager();
        String permission = pm.getServiceInfo(new android.content.ComponentName(mApp, PolicySyncService.class), 0).permission;
        assertEquals(android.content.pm.PermissionInfo.PROTECTION_SIGNATURE, pm.getPermissionInfo(permission, 0).getProtection());
        Intent bind = new Intent("com.lenovo.xuipermissionmanager.action.PolicySyncService").setPackage(mApp.getPackageName());
        IBinder binder = Robolectric.setupService(PolicySyncService.class).onBind(bind);
        String key = call(binder, 6, AppOpsManager.OP_CAMERA).readString();
        assertEquals("camera", key);
        assertArrayEquals(new int[] {AppOpsManager.OP_CAMERA}, call(binder, 8, key).createIntArray());
        // an op outside every table has no key
        assertEquals(null, call(binder, 6, -1).readString());
        // a system app asking for an op's default gets the op's default mode and the allowed state, not its uid
        assertEquals(AppOpsManager.opToDefaultMode(AppOpsManager.OP_CAMERA),
                call(binder, 12, AppOpsManager.OP_CAMERA, 10201, "com.example.system").readInt());
        assertEquals(AppOpsManager.MODE_ALLOWED, call(binder, 13, AppOpsManager.OP_CAMERA, 10201, "com.example.system").readInt());
    }

    /** The permission controller's answer goes, through the module host, to the security service as the app's op mode. */
    @Test
    public void permissionAnswerReachesSecurityService() {
        Intent answer = new Intent("com.lenovo.xuipermissionmanager.action.PermissionCallback")
                .putExtra("zui_request_code", AppOpsManager.OP_CAMERA).putExtra("zui_request_uid", 10077)
                .putExtra("zui_request_pkg", "com.example.camera").putExtra("zui_request_mode", AppOpsManager.MODE_IGNORED)
                .putExtra("zui_request_remenber", true);
        Robolectric.buildService(PolicySyncService.class, answer).create().startCommand(0, 1);
        Intent forward;
        do { // the app's own start-up starts other modules too
            forward = shadowOf(mApp).getNextStartedService();
        } while (forward.getIntExtra("service_id", -1) != 6);
        assertEquals(10077, forward.getIntExtra("zui_request_uid", -1));
        Robolectric.buildService(MainService.class, forward).create().startCommand(0, 1);
        assertEquals(Integer.valueOf(AppOpsManager.MODE_IGNORED),
                PermissionTestHost.security().getAppOpMode(AppOpsManager.OP_CAMERA, 10077, "com.example.camera"));
    }
}
