/*
 * Robolectric tests of the secret-code broadcast for the autorun part. setUp resets the part's
 * state and inserts one ApplicationsInfo row in state 1. Each test then dials by broadcasting the
 * SECRET_CODE intent and idling the main looper. Dialing 88888888 must leave a copy of the
 * database at autorun.db on external storage that holds that row; any other code must leave no
 * file.
 */
package com.lenovo.performance.autorun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.performancecenter.db.PerformanceDatabaseHelper;

import com.lenovo.performance.AccelerateTestState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AutoRunDebugReceiverTest {
    private Context context;
    private File backup;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resets part state at the start too, so the database and singletons are this test's own.
        AccelerateTestState.reset(context);
        backup = new File(Environment.getExternalStorageDirectory(), "autorun.db");
        SQLiteDatabase db = PerformanceDatabaseHelper.getInstance(context).getDatabase(true);
        ContentValues v = new ContentValues();
        v.put("pkgName", "com.example.music");
        v.put("state", 1);
        db.insert("ApplicationsInfo", null, v);
    }

    @After
    public void tearDown() {
        // Drops the singletons again, so the next test does not meet this test's Application.
        AccelerateTestState.reset(context);
    }

    @Test
    public void secretCodeCopiesTheDatabaseToExternalStorage() {
        dial("88888888");

        // Opened read-only, so checking the copy cannot change it.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = copy.rawQuery("SELECT pkgName FROM ApplicationsInfo WHERE state = 1", null)) {
            c.moveToLast(); // after the app itself, whitelisted at its first start
            assertEquals("com.example.music", c.getString(0));
        } finally {
            copy.close();
        }
    }

    @Test
    public void otherCodesDoNothing() {
        dial("12345678");

        assertFalse(backup.exists());
    }

    private void dial(String code) {
        // The code travels as the host of an android_secret_code URI.
        context.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://" + code)));
        // Runs the receiver, which waits on the main looper, before the test checks the file.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
