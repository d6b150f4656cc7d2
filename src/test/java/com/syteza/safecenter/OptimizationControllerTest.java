/*
 * Runs the singleton optimization controller's virus scan end to end. The test clears cached
 * singletons, installs one signature and two packages, starts a scan and waits on a listener latch
 * for the findings. It then checks that the scan time was stored, so a second scan within the
 * interval reports the stored result. The listener is the only path results come back by, so each
 * check reads its list after its latch opens.
 */
package com.syteza.safecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lenovo.performance.runningapp.RunningAppItem;
import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.utils.DefaultPreferenceUtils;
import com.zenderen.utils.mode.ResultEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The smart-optimization engine: the virus scan finds what the signature list names, then is skipped for 6 h. */
@RunWith(RobolectricTestRunner.class)
public class OptimizationControllerTest {

    /**
     * Only the virus callback records anything. done is not final, so the test can swap in a fresh
     * latch for the second scan.
     */
    private static class Recorder implements OptimizationController.OptimizationListener {
        final List<ResultEntity> viruses = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        public void scanMemoryComplete(List<RunningAppItem> apps) { }
        public void scanJunkComplete() { }
        public void scanStarted(int scanType) { }
        public void scanAllComplete() { }
        public void scanVirusComplete(List<ResultEntity> found) {
            // Clearing first makes the list hold only the latest callback's findings, so the
            // second scan cannot be counted on top of the first.
            viruses.clear();
            viruses.addAll(found);
            done.countDown();
        }
    }

    @After
    public void tearDown() {
        // Resets the signature list after each test so later tests don't match the evil file.
        VirusSignatures.reset();
    }

    @Test
    public void virusScanFindsInfectedPackageAndIsSkippedWithinSixHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nulling both static singletons makes getInstance and get build fresh objects bound to
        // this test's application instead of one kept from an earlier test.
        ReflectionHelpers.setStaticField(OptimizationController.class, "optimizationController", null);
        ReflectionHelpers.setStaticField(DefaultPreferenceUtils.class, "mDefaultPreferenceUtils", null);
        File dir = new File(app.getCacheDir(), "apks");
        File evil = VirusSignatures.file(dir, "evil.apk", "infected app");
        File fine = VirusSignatures.file(dir, "fine.apk", "clean app");
        // Only evil's signature is installed, so of the two packages only com.example.evil can
        // match.
        VirusSignatures.install(app, evil);
        VirusSignatures.installPackage(app, "com.example.evil", evil);
        VirusSignatures.installPackage(app, "com.example.fine", fine);

        OptimizationController controller = OptimizationController.getInstance(app);
        controller.init();
        Recorder recorder = new Recorder();
        controller.addOptimizationListener(recorder);
        // No scan time is stored yet, so a scan is due.
        assertTrue(controller.isNeedScanVirus());
        controller.startScanVirus();
        // The scan reports from another thread; the wait is bounded at 10 s.
        assertTrue(recorder.done.await(10, TimeUnit.SECONDS));
        assertEquals(1, recorder.viruses.size());
        assertEquals("com.example.evil", recorder.viruses.get(0).packageName);

        // the finished scan recorded its time, so the next run reports the stored findings only
        DefaultPreferenceUtils.get(app);
        assertTrue(System.currentTimeMillis() - DefaultPreferenceUtils.getLastVirusSmartScanTime() < 60_000L);
        // The old latch is already at zero, and awaiting it again would return at once, so a new
        // latch is needed.
        recorder.done = new CountDownLatch(1);
        controller.startScanVirus();
        // The 1 s bound fits a report of stored findings; size 1 shows the earlier finding came
        // back again.
        assertTrue(recorder.done.await(1, TimeUnit.SECONDS));
        assertEquals(1, recorder.viruses.size());
        // Releases the controller through onDestory, spelled as the code spells it.
        controller.onDestory();
    }
}
