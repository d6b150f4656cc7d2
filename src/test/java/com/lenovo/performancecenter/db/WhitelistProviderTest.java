/*
 * Tests the whitelist provider's two query paths and its refusal of unknown paths. Rows are
 * written directly into the tables the provider reads: ApplicationsInfo, with a state per package,
 * and HiddenWhitelist. The expected results also include entries made at first start, so the
 * database is reset before the writes. Teardown resets it again for later tests.
 */
package com.lenovo.performancecenter.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WhitelistProviderTest {
    private static final String BASE = "content://" + WhitelistAuth.AUTHORITY + "/";

    @After
    public void tearDown() {
        AccelerateTestState.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void whitelistQueryGivesOnlyProtectedApps() {
        // Resetting first leaves only the first-start entries, which the exact list comparisons
        // below rely on.
        AccelerateTestState.reset(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(
                RuntimeEnvironment.getApplication()).getDatabase(true);
        // MUSIC, with state 1, must appear in the whitelist query, while GAME, with state 0, must
        // not.
        insert(db, "com.example.music", 1);
        insert(db, "com.example.game", 0);
        ContentValues hidden = new ContentValues();
        hidden.put("pkgName", "com.example.hidden");
        db.insert("HiddenWhitelist", null, hidden);

        // the app itself, whitelisted at its first start, and the protected app
        assertEquals(List.of("com.syteza.safecenter", "com.example.music"), query("queryWhitelistApps"));
        // the demand list's hidden apps, entered at the first start, and the one added
        assertEquals(List.of("com.android.phone", "com.android.systemui", "com.syteza.launcher", "com.example.hidden"),
                query("queryHiddenWhitelistApps"));
    }

    /**
     * Any path the provider does not recognise must make query throw IllegalArgumentException.
     */
    @Test(expected = IllegalArgumentException.class)
    public void unknownPathIsRefused() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(Uri.parse(BASE + "queryNothing"), null, null, null, null);
    }

    private static void insert(SQLiteDatabase db, String pkg, int state) {
        ContentValues v = new ContentValues();
        v.put("pkgName", pkg);
        v.put("state", state);
        db.insert("ApplicationsInfo", null, v);
    }

    /**
     * Reads pkgName from every row. Unlike the other helper, a null cursor fails the assertion
     * here instead of giving an empty list.
     */
    private static List<String> query(String path) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> pkgs = new ArrayList<>();
        try (Cursor c = resolver.query(Uri.parse(BASE + path), null, null, null, null)) {
            assertTrue(c != null);
            while (c.moveToNext()) {
                pkgs.add(c.getString(c.getColumnIndex("pkgName")));
            }
        }
        return pkgs;
    }
}
