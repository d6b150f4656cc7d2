package com.lenovo.powercenter.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.lenovo.powercenter.gpuprofile.ProfileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game providers through their authorities: ultra-wide settings and GPU profiles. */
@RunWith(RobolectricTestRunner.class)
public class GameProvidersTest {
    private static final Uri WIDE = Uri.parse("content://com.lenovo.safecenter.wide.vision");

    @Test
    public void wideVisionUpdateIsStoredAndQueried() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("Package", "com.tencent.lolm");
        values.put("Setting", "center");
        values.put("Mode", "extreme");
        assertEquals(1, resolver.update(WIDE, values, null, null));

        assertEquals("1:2.4", Settings.Global.getString(resolver, "zui_ultra_wide_com_tencent_lolm"));
        assertEquals("com.tencent.lolm", Settings.System.getString(resolver, "enable_wide_field_packages"));
        try (Cursor cursor = resolver.query(WIDE, null, "package=com.tencent.lolm", null, null)) {
            cursor.moveToFirst();
            assertEquals("center", cursor.getString(cursor.getColumnIndex("Setting")));
            assertEquals("extreme", cursor.getString(cursor.getColumnIndex("Mode")));
        }

        values.put("Package", "com.example.unknown");
        assertEquals(0, resolver.update(WIDE, values, null, null));
    }

    @Test
    public void gpuProfileIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> gles = new HashMap<>();
        gles.put("api", "GLES");
        gles.put("FPSCap", "60");
        gles.put("MaxSamples", "4");
        gles.put("TextureMaxAniso", "8");
        gles.put("TextureFilteringQuality", "1");
        List<HashMap<String, String>> entries = new ArrayList<>(Arrays.asList(gles));
        ProfileUtils.writeProfile(app, "com.example.game", ProfileUtils.merge(null, entries));

        Bundle profile = app.getContentResolver().call(Uri.parse("content://com.lenovo.safecenter.gpuprofile"),
                "getProfile", "com.example.game", null);
        assertEquals(Arrays.asList("GLES", "60", "4", "8", "1"), profile.getStringArrayList("GLES").subList(0, 5));
        assertNull(profile.getStringArrayList("Vulkan"));
    }
}
