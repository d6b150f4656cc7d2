/*
 * Tests the acceleration entry points: force-stopping running apps, sparing protected apps, and
 * starting the autostart engine together with a nightly alarm. Setup makes three packages
 * installed and running and keeps the activity manager shadow, whose force-stop record every stop
 * assertion reads. stopAllExcludeNotChecked takes a list of packages to leave running (MAPS in one
 * test, null in another). A whitelist entry with state 1 protects a package on its own.
 */
package com.lenovo.performance.external_interface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.safecenter.services.MainService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AccelerateInterfaceTest {
    private static final String GAME = "com.example.game";
    private static final String MUSIC = "com.example.music";
    private static final String MAPS = "com.example.maps";

    private Context context;
    /**
     * Shadow returned by the running helper; it records which packages were force-stopped for all
     * users.
     */
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, GAME, MUSIC, MAPS);
        activityManager = AccelerateTestState.running(context, GAME, MUSIC, MAPS);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void accelerationStopsTheCheckedAppsOnly() {
        // MAPS is the only excluded package, so GAME and MUSIC must stop while MAPS keeps running.
        AccelerateInterface.stopAllExcludeNotChecked(context, Collections.singletonList(MAPS));

        assertTrue(activityManager.isPackageForceStoppedAsUser(GAME, UserHandle.USER_ALL));
        assertTrue(activityManager.isPackageForceStoppedAsUser(MUSIC, UserHandle.USER_ALL));
        assertFalse(activityManager.isPackageForceStoppedAsUser(MAPS, UserHandle.USER_ALL));
    }

    @Test
    public void accelerationSparesProtectedApps() {
        // State 1 marks MUSIC as protected in the whitelist database before anything is stopped.
        AccelerateInterface.updateAppStatusWhiteListDatabase(context, MUSIC, 1);

        // With a null exclusion list only the whitelist decides, so GAME stops and MUSIC does not.
        AccelerateInterface.stopAllExcludeNotChecked(context, null);

        assertTrue(activityManager.isPackageForceStoppedAsUser(GAME, UserHandle.USER_ALL));
        assertFalse(activityManager.isPackageForceStoppedAsUser(MUSIC, UserHandle.USER_ALL));
    }

    @Test
    public void serviceProcessStartStartsTheAutostartEngineAndSchedulesTheNightlyClean() {
        AccelerateInterface.init(context, true);

        Intent engine = null;
        for (Intent started : shadowOf((Application) context).getAllStartedServices()) {
            // The engine's start is picked out by a service_id extra equal to 2 among all started
            // services; the last match is kept.
            if (started.getIntExtra("service_id", 0) == 2) engine = started;
        }
        assertEquals(MainService.class.getName(), engine.getComponent().getClassName());
        // Only the next scheduled alarm is checked, so the nightly clean must be the earliest
        // alarm set.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals("com.syteza.smart_memory_clean_task_broadcast",
                shadowOf(alarm.operation).getSavedIntent().getAction());
        // The trigger must fall in hour 1 of the default time zone and lie in the future; a run at
        // 14:00, for example, expects 01:00 the next day.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(1, at.get(Calendar.HOUR_OF_DAY));
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }
}
