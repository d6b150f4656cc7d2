/*
 * Does one check each time it is started: it starts the scanner engine, frees it again, stores a
 * flag if the start worked, then stops itself.
 */
package com.lenovo.safecenter.antivirus.support;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenderen.utils.log.LogUtil;

import tmsdk.common.module.qscanner.QScannerManagerV2;
import tmsdk.fg.creator.ManagerCreatorF;

/**
 * Started by AntiVirusInterface.init until "hasInitialized" (virusversionconfig) is true: checks that the virus
 * engine starts and then records the module as initialised.
 */
public class InitService extends Service {
    private static final String TAG = "InitService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            QScannerManagerV2 scanner = ManagerCreatorF.getManager(QScannerManagerV2.class);
            int ret = scanner.initScanner();
            // Freed right after init whatever the result, since only the return code is needed.
            scanner.freeScanner();
            // Only a return of 0 sets the flag; any other value, or an exception, leaves it unset.
            if (ret == 0) {
                getSharedPreferences("virusversionconfig", MODE_MULTI_PROCESS).edit()
                        .putBoolean("hasInitialized", true).commit();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // Stopping by startId leaves the service running if a newer start has arrived;
        // START_NOT_STICKY keeps the system from restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
