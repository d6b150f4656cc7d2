package com.lenovo.performance;

import android.content.Context;

import com.lenovo.performance.autorun.AutoRunComponentManager;
import com.lenovo.performance.autorun.AutoRunDataLayerManager;
import com.lenovo.performance.autorun.AutoRunStoreData;
import com.lenovo.performance.autorun.activitys.AutoRunMainActivity;
import com.lenovo.performance.autorun.rule.NormalAutoRun;
import com.lenovo.performance.autorun.services.AutoRunService;
import com.lenovo.performance.autorun.services.AutoRunServiceUtils;
import com.lenovo.performance.autorun.utils.AutoRunWhiteList;
import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The part's singletons outlive a Robolectric test and keep the previous test's Application (and
 * its data directory); each test ends by dropping them, as a new process would.
 */
public final class AccelerateTestState {
    private AccelerateTestState() {
    }

    public static void reset(Context context) {
        PerformanceDatabaseHelper.getInstance(context).close();
        PerformanceDatabaseHelper.getInstance(context).clear();
        ReflectionHelpers.setStaticField(AutoRunStoreData.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunDataLayerManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunComponentManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunWhiteList.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AutoRunService.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AutoRunServiceUtils.class, "mISecurityService", null);
        ReflectionHelpers.setStaticField(NormalAutoRun.class, "bInit", false);
        AutoRunMainActivity.mDataInterface = null;
    }
}
