/*
 * Tests a receiver that adds a package to the user white list when its "state" extra is true and
 * removes it when false; CLONE is kept and GAME, sent the same way, is not. The result is read
 * back through WhiteListManager. setUp resets the shared acceleration state and turns on the
 * memory cleaner's two static switches by reflection. tearDown clears that cleaner's singleton and
 * resets the state again, so each test starts fresh. Every broadcast goes through send, which runs
 * the main looper and then waits, because the receiver writes on another thread.
 */
package com.lenovo.performancecenter.performance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.performance.AccelerateTestState;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.ZuiMemoryCleanerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemporaryProtectionReceiverTest {
    /**
     * A package the receiver is expected to put on the white list.
     */
    private static final String CLONE = "com.syteza.clone";
    /**
     * A package that asks for protection too but is expected to stay off the list.
     */
    private static final String GAME = "com.example.game";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.reset(context);
        // The device has memory acceleration on (a vendor framework switch that Robolectric's
        // framework lacks).
        ZuiMemoryCleanerUtils.getInstance(context);
        // Both switches are forced true by reflection, after getInstance has created the
        // singleton.
        ReflectionHelpers.setStaticField(ZuiMemoryCleanerUtils.class, "mMemoryAccelerationEnabled", true);
        ReflectionHelpers.setStaticField(ZuiMemoryCleanerUtils.class, "mConfigXmlEnabled", true);
    }

    @After
    public void tearDown() {
        // Dropping the singleton makes the next getInstance build a new instance for the next
        // test's context.
        ReflectionHelpers.setStaticField(ZuiMemoryCleanerUtils.class, "sInstance", null);
        AccelerateTestState.reset(context);
    }

    @Test
    public void protectionPackagesAreSparedWhileTheyAskOnly() throws Exception {
        // GAME goes first, so the assertion shows that a request does not by itself put a package
        // on the list.
        send(GAME, true);
        send(CLONE, true);
        // besides the app itself, whitelisted at its first start
        assertEquals(List.of(CLONE, context.getPackageName()), new WhiteListManager(context).getUserWhiteList());

        // State false takes CLONE off again, leaving only the app's own entry, which the receiver
        // never removes.
        send(CLONE, false);
        assertEquals(List.of(context.getPackageName()), new WhiteListManager(context).getUserWhiteList());
    }

    private void send(String pkg, boolean state) throws InterruptedException {
        // The intent names the receiver class directly, so no intent filter has to match.
        context.sendBroadcast(new Intent().setClass(context, TemporaryProtectionReceiver.class)
                .putExtra("packageName", pkg).putExtra("state", state));
        // Robolectric's main looper is paused, so onReceive runs only when the queue is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver writes on its own thread
        Thread.sleep(500);
    }
}
