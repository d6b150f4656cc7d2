/*
 * Tests DataInterface's reads of rule lists from the data SDK's provider. setUp waits until the
 * provider's sub-providers answer. The tests then check versions, app lists, and clean records by
 * package and by path. They also check that a stored path is ciphertext that decrypts and then
 * encrypts back to the same text.
 */
package com.syteza.safecenter.lesafedatasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.syteza.safecenter.lesafedatasdk.utils.ZendeRenEncrypt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The rule lists other parts read through DataInterface from the data SDK's provider. */
@RunWith(RobolectricTestRunner.class)
public class DataInterfaceTest {
    private Application app;
    /**
     * DataInterface keeps no context; each call is given the application.
     */
    private final DataInterface di = new DataInterface();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the provider registers its sub-providers on its own thread
        for (int i = 0; i < 800 && di.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void blackWhiteListsAreReadAndDecrypted() {
        assertEquals("20240601", di.getAccelerateVersion(app));
        // The provider's order is not fixed, so a descending sort puts the two names in the
        // expected order.
        assertEquals(Arrays.asList("com.tencent.mm", "com.android.deskclock"), sorted(di.getAccelerateSuggestList(app)));
        assertEquals(Arrays.asList("com.tencent.mm"), di.getSpecAutoRunList(app));
        assertEquals(Arrays.asList("com.android.music"), di.getPausingAppWhiteList(app));
    }

    @Test
    public void spaceCleanRulesAreFoundByPackageAndByPath() {
        ArrayList<CleanRecordBaseItem> cache = di.getSpaceCleanRecByPkgName(app, "com.tencent.mm", 2);
        assertEquals(2, cache.size());
        assertEquals("WeChat", cache.get(0).getAppName());

        ArrayList<CleanRecordBaseItem> byPath = di.getSpaceCleanRecByPath(app, "tencent/MicroMsg", 1);
        assertEquals(1, byPath.size());
        assertEquals("com.tencent.mm", byPath.get(0).getPackageName());
        assertEquals("tencent/MicroMsg", byPath.get(0).getPath());

        assertEquals(Arrays.asList("Android/data/com.tencent.mm/cache/log"), di.getSpaceCleanLongPath(app));
        assertEquals(1, di.getAllImgInWhiteList(app).size());
        // An unknown path yields an empty list, not null.
        assertTrue(di.getSpaceCleanRecByPath(app, "no/such/path", 1).isEmpty());
    }

    @Test
    public void storedPathsAreCipherTextThatRoundTrips() throws Exception {
        // Queries the provider directly, bypassing DataInterface, so the Path column comes back in
        // its stored form.
        try (Cursor c = app.getContentResolver().query(
                Uri.parse("content://com.syteza.safecenter.lesafedata/spaceclean/all"),
                new String[]{"Path"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            String stored = c.getString(0);
            String plain = ZendeRenEncrypt.AESDecrypt(stored);
            // The stored text differs from its decryption, and encrypting the plain text
            // reproduces the stored text exactly, so encryption gives the same output for the same
            // input.
            assertNotEquals(plain, stored);
            assertEquals(stored, ZendeRenEncrypt.AESEncrypt(plain));
        }
    }

    /**
     * Sorts the given list in place in descending order and returns that same list.
     */
    private static ArrayList<String> sorted(ArrayList<String> l) {
        l.sort((a, b) -> b.compareTo(a));
        return l;
    }
}
