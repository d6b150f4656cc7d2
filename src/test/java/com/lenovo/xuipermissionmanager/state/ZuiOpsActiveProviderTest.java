/*
 * Exercises the ops-state content provider through a ContentResolver, using its URI constants, one
 * URI for each operation. Rows carry a package, an op name, an active flag and a uid. The first
 * test takes two rows through insert, update, query and delete. The second checks what each
 * operation returns when given another operation's URI.
 */
package com.lenovo.xuipermissionmanager.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sensitive-behaviour feed's store, reached through its authority com.syteza.ops.state. */
@RunWith(RobolectricTestRunner.class)
public class ZuiOpsActiveProviderTest {

    /**
     * Builds a row with the fixed uid 10001; active is stored as a string, so selections compare
     * it as "1" or "0".
     */
    private static ContentValues row(String pkg, String op, String active) {
        ContentValues v = new ContentValues();
        v.put(ZuiOpsActiveProvider.DB_COLUMN_PKG_NAME, pkg);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_OP_NAME, op);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_ACTIVE, active);
        v.put(ZuiOpsActiveProvider.DB_COLUMN_UID, 10001);
        return v;
    }

    @Test
    public void rowsAreInsertedUpdatedQueriedAndDeletedThroughTheAuthority() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertNotNull(resolver.insert(ZuiOpsActiveProvider.CONTENT_URI_INSERT,
                row("com.example.rec", "android:record_audio", "1")));
        resolver.insert(ZuiOpsActiveProvider.CONTENT_URI_INSERT, row("com.example.map", "android:monitor_location", "1"));

        ContentValues off = new ContentValues();
        off.put(ZuiOpsActiveProvider.DB_COLUMN_ACTIVE, "0");
        // Update returns the number of rows changed, and only the map row matches the pkgName
        // selection.
        assertEquals(1, resolver.update(ZuiOpsActiveProvider.CONTENT_URI_UPDATE, off,
                "pkgName=?", new String[]{"com.example.map"}));

        // With the map row now set to 0, only the rec row matches active=1.
        try (Cursor c = resolver.query(ZuiOpsActiveProvider.CONTENT_URI_QUERY, null,
                "active=?", new String[]{"1"}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("com.example.rec", c.getString(c.getColumnIndex("pkgName")));
        }
        // The delete must match on both package and op, and it removes exactly the one rec row.
        assertEquals(1, resolver.delete(ZuiOpsActiveProvider.CONTENT_URI_DELETE,
                "(pkgName=? and opName=?)", new String[]{"com.example.rec", "android:record_audio"}));
    }

    @Test
    public void aPathOtherThanItsOwnIsRefused() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each wrong URI is refused without an exception: insert and query give null, and delete
        // gives -1.
        assertNull(resolver.insert(ZuiOpsActiveProvider.CONTENT_URI_QUERY, row("p", "o", "1")));
        assertNull(resolver.query(ZuiOpsActiveProvider.CONTENT_URI_INSERT, null, null, null, null));
        assertEquals(-1, resolver.delete(ZuiOpsActiveProvider.CONTENT_URI_QUERY, null, null));
    }
}
