/*
 * Checks how SafeCenterApplication starts in its two processes, and the user-agreement dialog on
 * the first screen. In the default process the application counts as the service process and
 * starts MainService and ApplicationInitService. The test then runs those services by hand to
 * follow the init service's request for module 6 through to a ZuiSecurityServer instance.
 * UiProcessApplication makes the process list name ":fore" before onCreate, so the same code takes
 * the UI path: it binds one service connection and records the welcome flag. Start-up work runs
 * off the main thread, so started services and preferences are polled rather than read once.
 */
package com.lenovo.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.fmsafe.cleanmanager.activity.FmCleanMainActivity;
import com.lenovo.safecenter.services.ApplicationInitService;
import com.lenovo.safecenter.services.MainService;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.ActivityCollector;
import com.zenderen.utils.services.ZuiSecurityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** Start-up: the Application in the service process and in the UI process, the init service, the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class SafeCenterApplicationTest {

    /** The same Application started in the UI process (":fore"); the host hands the bind the service's binder. */
    public static class UiProcessApplication extends HostedSafeCenterApplication {
        /**
         * The running-process list is set before super.onCreate, so anything onCreate reads about
         * this process already sees this pid as the ":fore" process.
         */
        @Override
        public void onCreate() {
            shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                    new ActivityManager.RunningAppProcessInfo(getPackageName() + ":fore", android.os.Process.myPid(), null)));
            super.onCreate();
        }
    }

    /** The next service the app starts that matches; the start-up task runs in the background, so this waits for it. */
    private static Intent awaitStartedService(Application app, Predicate<Intent> match) throws InterruptedException {
        // 400 rounds with a 25 ms sleep give about 10 seconds before the method gives up and
        // returns null.
        for (int i = 0; i < 400; i++) {
            // Runs what the background start-up has posted to the main thread, so services started
            // from there are recorded.
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started service queued so far and throws away those that don't match,
            // so the callers must await services in the order they are started.
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (match.test(next)) {
                    return next;
                }
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void serviceProcessStartsModulesAndHostsTheZuiServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no custom application, Robolectric's process counts as the service process.
        assertTrue(SafeCenterApplication.judgeServiceProcess());
        // MainService is started by explicit component with no action, which tells it apart from
        // the later START_SERVICE intent sent to it.
        Intent main = awaitStartedService(app, i -> i.getAction() == null && i.getComponent() != null
                && MainService.class.getName().equals(i.getComponent().getClassName()));
        assertEquals(app.getPackageName(), MainConst.PACKAGE_NAME);
        assertNotNull(main);
        Intent init = awaitStartedService(app, i -> ApplicationInitService.INTENT_ACTION_APP_INIT.equals(i.getAction()));
        assertEquals(ApplicationInitService.class.getName(), init.getComponent().getClassName());

        // the init service asks MainService for the ZUI security module (service_id 6), which MainService hosts
        Robolectric.buildService(ApplicationInitService.class, init).create().startCommand(0, 1);
        // The init service's request carries service_id 6; the default of -1 keeps intents without
        // the extra from matching.
        Intent module = awaitStartedService(app, i -> "com.lenovo.safecenter.intent.action.START_SERVICE".equals(i.getAction())
                && i.getIntExtra("service_id", -1) == 6);
        assertEquals(6, module.getIntExtra("service_id", -1));
        // Hands that same intent to a MainService built by hand, which creates the module's
        // server.
        Robolectric.buildService(MainService.class, module).create().startCommand(0, 2);
        assertNotNull(ZuiSecurityServer.getInstance());
        // Exactly one observer on the reset_all_modes global setting, so starting the module
        // registers it once.
        assertEquals(1, shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Global.getUriFor("reset_all_modes")).size());
    }

    @Test
    @Config(application = UiProcessApplication.class)
    public void uiProcessBindsMainServiceAndRecordsWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(SafeCenterApplication.judgeServiceProcess());
        // Onboarding in the UI process binds exactly one connection during onCreate.
        List<ServiceConnection> bound = shadowOf(app).getBoundServiceConnections();
        assertEquals(1, bound.size());
        // Idling delivers the connection callback, which stores the binder read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SafeCenterApplication.getMainServiceBinder());
        // The welcome flag is written in the background, so it is polled for up to about 10
        // seconds (400 × 25 ms).
        for (int i = 0; i < 400 && !DefaultPreferenceUtils.get(app).getIsRecordWelCome(); i++) {
            Thread.sleep(25);
        }
        assertTrue(DefaultPreferenceUtils.get(app).getIsRecordWelCome());
    }

    /**
     * Kept so that the refusing test can check afterwards that the screen is finishing.
     */
    private FmCleanMainActivity mScreen;

    private Dialog agreementOnFirstScreen(Application app) {
        // Set directly on the static flag before the activity is built.
        SafeCenterApplication.isServiceProcess = true;
        // Empties the collector's list so FmCleanMainActivity is the first screen, the case in
        // which the agreement dialog is shown.
        ActivityCollector.getInstance().activities.clear(); // a new process: no screen open yet
        mScreen = Robolectric.buildActivity(FmCleanMainActivity.class).setup().get();
        // Latest dialog shown by the activity during setup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void agreeingStoresTheAgreement() {
        Application app = RuntimeEnvironment.getApplication();
        Dialog dialog = agreementOnFirstScreen(app);
        ((zui.app.MessageDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Agreeing clears the preference and writes two system settings; the -1 defaults show that
        // both values were actually written.
        assertFalse(DefaultPreferenceUtils.get(app).getIsShowUserProtocol());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), "IsShowUserProtocol", -1));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "UserIsCheckNextNotPrompt", -1));
    }

    @Test
    public void refusingClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Dialog dialog = agreementOnFirstScreen(app);
        ((zui.app.MessageDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Refusing leaves the agreement still pending and finishes the screen.
        assertTrue(DefaultPreferenceUtils.get(app).getIsShowUserProtocol());
        assertTrue(mScreen.isFinishing());
    }
}
