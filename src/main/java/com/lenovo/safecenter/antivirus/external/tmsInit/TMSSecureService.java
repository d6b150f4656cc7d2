package com.lenovo.safecenter.antivirus.external.tmsInit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The service class the app hands to the virus-engine SDK at init (TMSDKContext.init); it offers no binding. */
public class TMSSecureService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
