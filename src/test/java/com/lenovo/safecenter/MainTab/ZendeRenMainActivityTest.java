/*
 * Starts the older home activity by explicit class name after PermissionTestHost.startProcess has
 * run, then clicks its memory tile. The next started activity must be MemoryAccelerationActivity
 * with a memory extra.
 */
package com.lenovo.safecenter.MainTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.performancecenter.performance.MemoryAccelerationActivity;
import com.lenovo.xuipermissionmanager.PermissionTestHost;
import com.syteza.safecenter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older home screen, opened by explicit component: its memory tile opens the memory-acceleration screen. */
@RunWith(RobolectricTestRunner.class)
public class ZendeRenMainActivityTest {

    @Test
    public void memoryTileOpensMemoryAcceleration() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionTestHost.startProcess(app);
        // By class name, so the start does not depend on any intent filter.
        Intent open = new Intent().setClassName(app, ZendeRenMainActivity.class.getName());
        ZendeRenMainActivity home = Robolectric.buildActivity(ZendeRenMainActivity.class, open).setup().get();
        home.findViewById(R.id.memory_frame).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MemoryAccelerationActivity.class.getName(), next.getComponent().getClassName());
        // Only the extra's presence is checked, not its value.
        assertTrue(next.hasExtra("memory"));
    }
}
