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


@RunWith(RobolectricTestRunner.class)
public class ExternalInterfaceTest {

    @org.junit.Before
    public void serviceProcess() throws Exception {
        com.lenovo.safecenter.cleanmanager.services.CleanServiceTest.resetEngine();
    }

    /** The screens' rescan entry starts a full rescan in the engine when the last is over an hour old. */
    @Test
    public void restartScanStartsTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        DiskScanInterface.restartScan(app);
        // the Application's own start-up starts services too, in the background
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !CleanService.RESTART_SCAN.equals(started.getAction()));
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
