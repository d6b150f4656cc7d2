/*
 * Drives the wide-vision and GPU-profile content providers through the application's
 * ContentResolver, as a client would, and checks what they store. Wide-vision updates are checked
 * in Settings.Global, in Settings.System and by a query back through the provider. GPU profiles
 * are checked on disk and by reading them back with call.
 */
package com.lenovo.powercenter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game providers through their authorities: ultra-wide settings and GPU profiles. */
@RunWith(RobolectricTestRunner.class)
public class GameProvidersTest {
    /**
     * Authority of the wide-vision provider; the same URI serves update and query.
     */
    private static final Uri WIDE = Uri.parse("content://com.lenovo.safecenter.wide.vision");

    @Test
    public void wideVisionUpdateIsStoredAndQueried() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Package", "com.tencent.lolm");
        values.put("Setting", "center");
        values.put("Mode", "extreme");
        // Update returns the number of rows taken: 1 for a package the provider knows.
        assertEquals(1, resolver.update(WIDE, values, null, null));

        // The Global key is the prefix plus the package name with dots turned into underscores;
        // with Setting center the stored value starts with 1.
        assertEquals("1:2.4", Settings.Global.getString(resolver, "zui_ultra_wide_com_tencent_lolm"));
        assertEquals("com.tencent.lolm", Settings.System.getString(resolver, "enable_wide_field_packages"));
        // The package filter travels in the selection string itself, with no selection arguments.
        try (Cursor cursor = resolver.query(WIDE, null, "package=com.tencent.lolm", null, null)) {
            cursor.moveToFirst();
            assertEquals("center", cursor.getString(cursor.getColumnIndex("Setting")));
            assertEquals("extreme", cursor.getString(cursor.getColumnIndex("Mode")));
        }

        // Only Package changes from the accepted update, so the 0 result comes from the package
        // being unknown to the provider.
        values.put("Package", "com.example.unknown");
        assertEquals(0, resolver.update(WIDE, values, null, null));
    }

    @Test
    public void wideVisionModeChangeWithoutSettingIsStored() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Package", "com.tencent.tmgp.sgame");
        values.put("Mode", "extreme");
        assertEquals(1, resolver.update(WIDE, values, null, null));
        // With no Setting value the stored string starts with 0 instead of the 1 seen with center.
        assertEquals("0:2.4", Settings.Global.getString(resolver, "zui_ultra_wide_com_tencent_tmgp_sgame"));
    }

    @Test
    public void gpuProfileIsSavedReadBackAndSynced() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        Uri gpu = Uri.parse("content://com.lenovo.safecenter.gpuprofile");
        Bundle extras = new Bundle();
        // Six entries, the last one null; the saved profile is expected back with at least the
        // first five.
        extras.putStringArrayList("GLES", new ArrayList<>(Arrays.asList("GLES", "60", "4", "8", "1", null)));
        assertTrue(resolver.call(gpu, "saveProfile", "com.example.game", extras).getBoolean("result"));
        // Saving writes a file named after the package with a -gpu suffix, under profiles in
        // device-protected storage.
        assertTrue(new File(app.getApplicationInfo().deviceProtectedDataDir, "profiles/com.example.game-gpu").isFile());

        Bundle profile = resolver.call(gpu, "getProfile", "com.example.game", null);
        // Only the first five values are compared, leaving out the null sixth entry.
        assertEquals(Arrays.asList("GLES", "60", "4", "8", "1"), profile.getStringArrayList("GLES").subList(0, 5));
        // No Vulkan list was saved, so none comes back.
        assertNull(profile.getStringArrayList("Vulkan"));
        assertTrue(resolver.call(gpu, "syncProfiles", null, null).getBoolean("result"));
    }
}
