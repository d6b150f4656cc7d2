package com.lenovo.safecenter.cleanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppRemovedReceiverTest {

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    private static String records(Application app) throws InterruptedException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 50 && sb.length() == 0; i++) {
            Thread.sleep(100);
            File file = app.getDatabasePath("oprecord.db");
            if (!file.exists()) {
                continue;
            }
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("select description from OpRecord", null)) {
                while (c.moveToNext()) {
                    sb.append(c.getString(0)).append('\n');
                }
            }
        }
        return sb.toString();
    }

    private static void sendRemoved(Application app, boolean replaced) {
        Intent intent = new Intent("com.syteza.safecenter.action.PACKAGE_REMOVED");
        intent.putExtra("pkgname", "com.example.notes");
        intent.putExtra("appname", "Notes");
        intent.putExtra("isreplaced", replaced);
        intent.putExtra("android.intent.extra.user_handle", 0);
        app.sendBroadcast(intent, "com.syteza.safecenter.permission.CLEANMGR_STARTUP");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 6: an uninstall the rule database knows no folders of is recorded as leaving nothing behind. */
    @Test
    public void removedAppWithoutLeftoversIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CleanServiceTest.mountExternalStorage(app);
        Robolectric.buildService(CleanService.class).create();
        sendRemoved(app, false);
        assertEquals("Notes was uninstalled and left no files behind\n", records(app));
    }

    /** An update (replaced package) is no uninstall: nothing is recorded. */
    @Test
    public void replacedAppIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CleanServiceTest.mountExternalStorage(app);
        Robolectric.buildService(CleanService.class).create();
        sendRemoved(app, true);
        assertEquals("", records(app));
    }
}
