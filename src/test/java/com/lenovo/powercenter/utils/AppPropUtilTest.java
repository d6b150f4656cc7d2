package com.lenovo.powercenter.utils;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lenovo.performance.AccelerateTestState;
import com.syteza.safecenter.lesafedatasdk.database.ManagedAppList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Game mode: a game (R.raw.managed_app) is left alone only while it was used in the last 30 minutes. */
@RunWith(RobolectricTestRunner.class)
public class AppPropUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void gameNotUsedTodayIsNotLeftAlone() throws Exception {
        AccelerateTestState.startAutoRunModule(context);
        ManagedAppList.init(context, false);

        // No app has come to the front yet, and the game has no usage in the last day.
        assertTrue(AppPropUtil.adaptGameMode("com.tencent.tmgp.sgame", context));
    }
}
