package com.lenovo.safecenter.host;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The phone's app-op history, which Robolectric does not keep: getHistoricalOps answers HISTORY
 * (empty until the ops in a test are recorded there) through the caller's executor.
 */
@Implements(AppOpsManager.class)
public class HostOpHistory extends ShadowAppOpsManager {
    public static AppOpsManager.HistoricalOps HISTORY = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);

    @Implementation
    protected void getHistoricalOps(AppOpsManager.HistoricalOpsRequest request, Executor executor,
            Consumer<AppOpsManager.HistoricalOps> callback) {
        executor.execute(() -> callback.accept(HISTORY));
    }
}
