package com.lenovo.safecenter.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's broadcasts to the manifest's receivers whose intent filters name data: such a
 * receiver gets the intents its filters match, data included (PACKAGE_ADDED / PACKAGE_REMOVED with
 * package:NAME, as the OS sends them), where Robolectric files each manifest receiver under its
 * actions only and so hands it no intent that carries data.
 */
public final class HostManifestReceivers {
    private HostManifestReceivers() {
    }

    /** Files each such receiver Robolectric registered under its manifest filters instead. */
    public static void register(Application app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            List<IntentFilter> filters;
            try {
                filters = shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(
                        new ComponentName(app, w.broadcastReceiver.getClass()));
            } catch (IllegalArgumentException e) {
                continue; // registered by code, not by the manifest
            }
            if (filters.stream().anyMatch(f -> f.countDataSchemes() > 0)) {
                app.unregisterReceiver(w.broadcastReceiver);
                for (IntentFilter filter : filters) {
                    app.registerReceiver(w.broadcastReceiver, filter, w.flags);
                }
            }
        }
    }
}
