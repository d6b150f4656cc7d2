package com.lenovo.safecenter;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * The manifest's Application as the tests start it (robolectric.properties): the vendor OS's system
 * services are up before the app starts, as on a device, and the media store answers each media
 * collection with its own kind of files, then the real onCreate runs.
 */
public class HostedSafeCenterApplication extends SafeCenterApplication {
    @Override
    public void onCreate() {
        android.app.HostServices.register(this, ShadowServiceManager::addBinderService);
        com.lenovo.safecenter.host.HostMediaStore.install();
        super.onCreate();
    }
}
