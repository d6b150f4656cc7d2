/*
 * Robolectric test of the smart-clean wake-up path. It makes sure the application has an
 * AccelerateSmartCleanReceiver, then builds a phone where one package has a launcher activity, the
 * home screen is in front and the screen is off. It stores a stopped-app record for that package,
 * sends the wake-up broadcast, and runs the main looper so the receiver gets it. Last, it expects
 * the record to be cleared and that package's activity to be started.
 */
package com.lenovo.safecenter.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.xuipermissionmanager.PermissionTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;

/** Smart memory clean: at the wake-up alarm, with the screen off, the apps a night clean stopped are started again. */
@RunWith(RobolectricTestRunner.class)
public class AccelerateSmartCleanReceiverTest {

    @Test
    public void wakeupAlarmRestartsTheStoppedProtectedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        boolean registered = false;
        // Registration is found by scanning the shadow's receiver list; any single
        // AccelerateSmartCleanReceiver instance sets the flag.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            registered |= wrapper.getBroadcastReceiver() instanceof AccelerateSmartCleanReceiver;
        }
        if (!registered) { // an earlier test's Application registered it: this one is a new service process
            // Clears the static sBroadcastReceiver by reflection before initSmartAccelerate is
            // called again for this Application.
            Field receiver = AccelerateInterface.class.getDeclaredField("sBroadcastReceiver");
            receiver.setAccessible(true);
            receiver.set(null, null);
            AccelerateInterface.initSmartAccelerate(app);
        }

        ComponentName music = new ComponentName("org.example.music", "org.example.music.Player");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(music);
        // The MAIN/LAUNCHER filter gives org.example.music a launcher activity that can be
        // resolved for the package.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(music, launcher);
        // The only running task is a launcher home, so the music app is not in front when the
        // alarm arrives.
        ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
        home.topActivity = home.baseActivity = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(home));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        Calendar sixToday = Calendar.getInstance();
        sixToday.set(Calendar.HOUR_OF_DAY, 6);
        sixToday.set(Calendar.MINUTE, 0);
        sixToday.set(Calendar.SECOND, 0);
        sixToday.set(Calendar.MILLISECOND, 0);
        // The record has the form "<millis>:<package>": six o'clock today in epoch milliseconds, a
        // colon, then org.example.music.
        AccelerateInterface.updateSmartCleanRunningAppsInfo(app, sixToday.getTimeInMillis() + ":org.example.music");

        app.sendBroadcast(new Intent(AccelerateSmartCleanReceiver.SMART_CLEAN_ALARM_BROADCAST_WAKEUP_APPS_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Polls for at most 400 × 25 ms = 10 s until the stored record is empty, and only then
        // asserts.
        for (int i = 0; i < 400 && !AccelerateInterface.getSmartCleanRunningAppsInfo(app).isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals("", AccelerateInterface.getSmartCleanRunningAppsInfo(app));
        assertEquals(music, shadowOf(app).getNextStartedActivity().getComponent());
    }
}
