package com.lenovo.safecenter.cleanmanager.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.safecenter.cleanmanager.services.CleanService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalInterfaceTest {

    @org.junit.Before
    public void serviceProcess() {
        // the engine runs in the service process, which the Application marks when it starts
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
    }

    /** Job 8: the screens' rescan entry starts a full rescan in the engine when the last is over an hour old. */
    @Test
    public void restartScanStartsTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        DiskScanInterface.restartScan(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CleanService.class.getName(), started.getComponent().getClassName());
        assertEquals(CleanService.RESTART_SCAN, started.getAction());
        assertFalse(started.getBooleanExtra("first", true));

    }

    /** The deep-clean gate the tab pages read is opened by both entry points and closed by false. */
    @Test
    public void deepCleanGate() {
        Application app = RuntimeEnvironment.getApplication();
        DiskCleanInterface.setIsStartDeepClean(app, false);
        assertFalse(DiskCleanInterface.isClickDeepClean());
        FmDiskCleanUIInterface.setClickDeepClean();
        assertTrue(DiskCleanInterface.isClickDeepClean());
        DiskCleanInterface.setIsStartDeepClean(app, false);
        assertFalse(DiskCleanInterface.isClickDeepClean());
        DiskCleanInterface.setIsStartDeepClean(app, true);
        assertTrue(DiskCleanInterface.isClickDeepClean());
    }
}
