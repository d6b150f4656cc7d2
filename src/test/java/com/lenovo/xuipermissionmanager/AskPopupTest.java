/*
 * Checks the security service's camera "ask" path. A requestPermissionPopup callback with the
 * privacy-setup property set must start the REQUEST_PERMISSIONS popup with the op and package as
 * extras. Allowing in ZuiOpsCallbackActivity sends a service start for module 6, which the test
 * hands to ZuiSecurityServer; that sets the app op to MODE_ALLOWED. The test also checks that the
 * popup's timeout deny does not override an answer given in time. Without the property, a
 * dangerous permission is set to MODE_IGNORED and no popup is shown.
 */
package com.lenovo.xuipermissionmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.ZuiSecurityServiceStandIn;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Looper;

import com.zenderen.utils.services.ZuiSecurityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;

/** The security service's "ask" request, the popup it starts, and the answer sent back. */
@RunWith(RobolectricTestRunner.class)
public class AskPopupTest {
    private Application mApp;
    private ZuiSecurityServiceStandIn mService;
    private ZuiSecurityServer mServer;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(mApp);
        // Must come after startProcess, which registers the security service this reads.
        mService = PermissionTestHost.security();
        mServer = new ZuiSecurityServer();
        // Robolectric does not run this server as a real service, so the test creates it and later
        // passes it the reply intents by hand.
        mServer.onCreate(mApp, null);
    }

    /**
     * The popup is started off the main thread, so this polls up to 50 times, 50 ms apart (about
     * 2.5 s). Each round idles the main looper. It returns null if no activity was started in that
     * time.
     */
    private Intent awaitStartedActivity() throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(mApp).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void anAskRequestOpensThePopupAndTheAnswerReachesTheService() throws Exception {
        // Only this test sets the property; the no-popup test relies on it being unset.
        ShadowSystemProperties.override("persist.sys.lenovo_setup_privacy", "true");
        PermissionTestHost.installApp(mApp, "com.example.ask", 10301, "android.permission.CAMERA");
        mService.getZuiSecurityCallback().requestPermissionPopup(
                AppOpsManager.OP_CAMERA, 10301, "com.example.ask", new Bundle());

        Intent popup = awaitStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", popup.getAction());
        assertEquals(AppOpsManager.OP_CAMERA, popup.getIntExtra("zui_request_code", -1));
        assertEquals("com.example.ask", popup.getStringExtra("zui_request_pkg"));

        // Robolectric does not resolve the implicit REQUEST_PERMISSIONS action, so the intent is
        // pointed at the activity explicitly before it is built.
        popup.setClass(mApp, ZuiOpsCallbackActivity.class);
        ZuiOpsCallbackActivity answer = Robolectric.buildActivity(ZuiOpsCallbackActivity.class, popup).setup().get();
        // Throws away services queued during start-up, so the next started service can only be the
        // answer to the click.
        while (shadowOf(mApp).getNextStartedService() != null) {
            // the modules the app's start-up started
        }
        answer.findViewById(R.id.btn_allow).performClick();
        Intent reply = shadowOf(mApp).getNextStartedService();
        assertEquals(6, reply.getIntExtra("service_id", -1));
        // The start id is arbitrary; what matters is that the server applies the extras the
        // activity put in the reply.
        mServer.onStartCommand(reply, 0, 1);
        assertEquals(Integer.valueOf(AppOpsManager.MODE_ALLOWED),
                mService.getAppOpMode(AppOpsManager.OP_CAMERA, 10301, "com.example.ask"));
    }

    @Test
    public void theTimeoutDenyDoesNotOverrideAnAnswerGivenInTime() {
        // Built by hand with the uid extra, so this test needs neither the property nor an
        // installed app.
        Intent popup = new Intent(mApp, ZuiOpsCallbackActivity.class)
                .putExtra("zui_request_code", AppOpsManager.OP_CAMERA)
                .putExtra("zui_request_uid", 10303).putExtra("zui_request_pkg", "com.example.late");
        ZuiOpsCallbackActivity answer = Robolectric.buildActivity(ZuiOpsCallbackActivity.class, popup).setup().get();
        while (shadowOf(mApp).getNextStartedService() != null) {
            // the modules the app's start-up started
        }
        answer.findViewById(R.id.btn_allow).performClick();
        // Moves the main looper's clock 11 seconds forward so the popup's pending timeout runs
        // after the Allow click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Delivers every queued reply in order, including any deny from the timeout; the final
        // mode must still be MODE_ALLOWED.
        for (Intent reply; (reply = shadowOf(mApp).getNextStartedService()) != null; ) {
            mServer.onStartCommand(reply, 0, 1);
        }
        assertEquals(Integer.valueOf(AppOpsManager.MODE_ALLOWED),
                mService.getAppOpMode(AppOpsManager.OP_CAMERA, 10303, "com.example.late"));
    }

    @Test
    public void withoutThePrivacySetupARuntimePermissionIsDeniedWithoutAPopup() throws Exception {
        PermissionTestHost.installApp(mApp, "com.example.quiet", 10302, "android.permission.CAMERA");
        PermissionInfo camera = new PermissionInfo();
        camera.name = "android.permission.CAMERA";
        // Marks CAMERA as dangerous, which makes it a runtime permission that is denied when no
        // popup is shown.
        camera.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(mApp.getPackageManager()).addPermissionInfo(camera);
        mService.getZuiSecurityCallback().requestPermissionPopup(
                AppOpsManager.OP_CAMERA, 10302, "com.example.quiet", new Bundle());

        // The full 2.5 s wait runs out with no activity started.
        assertNull(awaitStartedActivity());
        assertEquals(Integer.valueOf(AppOpsManager.MODE_IGNORED),
                mService.getAppOpMode(AppOpsManager.OP_CAMERA, 10302, "com.example.quiet"));
    }
}
