/*
 * Checks that a connectivity broadcast makes the update receiver install a newer signature list in
 * the background. The engine is started at base version "0" and an update numbered 42 is written
 * that lists one infected file. The receiver must bring the engine to version 42 and stamp
 * update_tmsdb_time. A second broadcast on the same day must leave that stamp unchanged.
 */
package com.lenovo.safecenter.antivirus.tmsdbupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lenovo.safecenter.antivirus.VirusSignatures;
import com.lenovo.safecenter.antivirus.utils.VirusUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

@RunWith(RobolectricTestRunner.class)
public class UpdateTMSVDBReceiverTest {
    @org.junit.After
    public void tearDown() {
        com.lenovo.safecenter.antivirus.VirusSignatures.reset();
    }

    @Test
    public void connectivityInstallsNewerSignatureListOncePerDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VirusSignatures.startEngine(app);
        File bad = VirusSignatures.file(new File(app.getCacheDir(), "d"), "bad.apk", "infected");
        VirusSignatures.writeUpdate(app, 42, bad);
        QScannerManagerV2 scanner = ManagerCreatorF.getManager(QScannerManagerV2.class);
        assertEquals("0", scanner.getVirusBaseVersion());

        new UpdateTMSVDBReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The install runs off the calling thread, so this polls real time for up to 25 seconds.
        long end = System.currentTimeMillis() + 25000;
        while (!"42".equals(scanner.getVirusBaseVersion()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals("42", scanner.getVirusBaseVersion());
        String attempt = VirusUtils.GetConfig("update_tmsdb_time", "0", app);
        assertNotEquals("0", attempt);

        // a second broadcast the same day is dropped before it records a new attempt
        Thread.sleep(5);
        // A different trigger action is used, so the same-day check cannot depend on the action
        // matching.
        new UpdateTMSVDBReceiver().onReceive(app, new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(attempt, VirusUtils.GetConfig("update_tmsdb_time", "0", app));
    }
}
