package com.lenovo.safecenter.power;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;

/**
 * The power centre's refresh-rate provider (content://com.lenovo.safecenter.power.RefreshRateProvider),
 * which the thermal limit and the battery saver write to. It keeps the user's rate (key "Setting",
 * a float string; null restores the display's own peak) and the thermal cap (key "ThermalLimit", in
 * Hz, 0 for none), and applies the lower of the two as the display's peak refresh rate. A query
 * answers one row whose column 0 is the user's rate.
 */
public class RefreshRateProvider extends ContentProvider {
    private static final String PREFS = "refresh_rate";
    private static final String KEY_SETTING = "Setting";
    private static final String KEY_THERMAL_LIMIT = "ThermalLimit";
    private static final String PEAK_REFRESH_RATE = "peak_refresh_rate";

    @Override
    public boolean onCreate() {
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private float getSetting() {
        Display display = getContext().getSystemService(DisplayManager.class)
                .getDisplay(Display.DEFAULT_DISPLAY);
        float displayPeak = display.getRefreshRate();
        for (Display.Mode mode : display.getSupportedModes()) {
            displayPeak = Math.max(displayPeak, mode.getRefreshRate());
        }
        return prefs().getFloat(KEY_SETTING, displayPeak);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{KEY_SETTING});
        cursor.addRow(new Object[]{getSetting()});
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SharedPreferences.Editor editor = prefs().edit();
        if (values.containsKey(KEY_SETTING)) {
            String setting = values.getAsString(KEY_SETTING);
            if (setting == null) {
                editor.remove(KEY_SETTING);
            } else {
                editor.putFloat(KEY_SETTING, Float.parseFloat(setting));
            }
        }
        if (values.containsKey(KEY_THERMAL_LIMIT)) {
            editor.putInt(KEY_THERMAL_LIMIT, Integer.parseInt(values.getAsString(KEY_THERMAL_LIMIT)));
        }
        editor.commit();

        float rate = getSetting();
        int limit = prefs().getInt(KEY_THERMAL_LIMIT, 0);
        if (limit > 0 && limit < rate) {
            rate = limit;
        }
        Settings.System.putFloat(getContext().getContentResolver(), PEAK_REFRESH_RATE, rate);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
