package com.lenovo.safecenter.host;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The phone's app-op history, which Robolectric does not keep: getHistoricalOps answers what HISTORY
 * holds (empty until the ops in a test are recorded there) inside the request's begin/end window and
 * filters, as a phone does, through the caller's executor.
 */
@Implements(AppOpsManager.class)
public class HostOpHistory extends ShadowAppOpsManager {
    public static AppOpsManager.HistoricalOps HISTORY = new AppOpsManager.HistoricalOps(0, Long.MAX_VALUE);

    @Implementation
    protected void getHistoricalOps(AppOpsManager.HistoricalOpsRequest request, Executor executor,
            Consumer<AppOpsManager.HistoricalOps> callback) {
        AppOpsManager.HistoricalOps ops = new AppOpsManager.HistoricalOps(HISTORY);
        List<String> names = ReflectionHelpers.getField(request, "mOpNames");
        ops.filter(ReflectionHelpers.getField(request, "mUid"), ReflectionHelpers.getField(request, "mPackageName"),
                ReflectionHelpers.getField(request, "mAttributionTag"),
                names == null ? null : names.toArray(new String[0]),
                ReflectionHelpers.getField(request, "mHistoryFlags"), ReflectionHelpers.getField(request, "mFilter"),
                ReflectionHelpers.getField(request, "mBeginTimeMillis"),
                ReflectionHelpers.getField(request, "mEndTimeMillis"));
        executor.execute(() -> callback.accept(ops));
    }
}
