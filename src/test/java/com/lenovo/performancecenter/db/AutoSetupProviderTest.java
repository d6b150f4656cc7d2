/*
 * Checks the autostart provider and the accelerate interface together. After the rules are
 * initialised, a downloaded package that starts at boot must show state "0" and appear in the
 * disabled list. After setAutoRunEnabled, it must show "1" and the disabled list must be empty.
 * Both views are read through provider paths, so the write side in the interface and the read side
 * in the provider are tested as one.
 */
package com.lenovo.performancecenter.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.performance.external_interface.AccelerateInterface;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoSetupProviderTest {
    private static final String CHAT = "com.example.chat";
    private static final String BASE = "content://" + AutoSetupProvider.AUTHORITY + "/";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AccelerateTestState.device(context, CHAT);
        AccelerateTestState.startsAtBoot(context, CHAT);
    }

    @After
    public void tearDown() {
        AccelerateTestState.reset(context);
    }

    @Test
    public void autostartAppsAreListedAndTheirSwitchIsKept() {
        // The rules are initialised here, after setup has marked the package as starting at boot,
        // so the first queries see it already listed.
        com.lenovo.performance.autorun.rule.NormalAutoRun.init(context);
        // A downloaded app with a boot receiver is listed, its autostart blocked.
        assertEquals(List.of("0"), query("pkgname/query/" + CHAT, "state"));
        assertEquals(List.of(CHAT), query("allDisablePkg/query/all", "pkgName"));

        AccelerateInterface.setAutoRunEnabled(context, new String[]{CHAT}, true);

        assertEquals(List.of("1"), query("pkgname/query/" + CHAT, "state"));
        assertEquals(List.of(), query("allDisablePkg/query/all", "pkgName"));
    }

    /**
     * Collects one column from every row at the given path. A null cursor gives an empty list
     * instead of a failure, so an empty result means either no cursor or no rows.
     */
    private List<String> query(String path, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(Uri.parse(BASE + path), null, null, null, null)) {
            while (c != null && c.moveToNext()) {
                values.add(c.getString(c.getColumnIndex(column)));
            }
        }
        return values;
    }
}
