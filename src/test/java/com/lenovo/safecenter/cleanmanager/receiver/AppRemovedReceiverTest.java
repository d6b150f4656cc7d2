package com.lenovo.safecenter.cleanmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.syteza.safecenter.lesafedatasdk.DataInterface;
import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRemovedReceiverTest {

    @Before
    public void newEngineProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        CleanServiceTest.stopEngine();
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
            } catch (android.database.sqlite.SQLiteException e) {
                // the recorder's thread has made the file but not yet its table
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

    /** An uninstall the rule database knows no folders of is recorded as leaving nothing behind. */
    @Test
    public void removedAppWithoutLeftoversIsRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CleanService.class).create();
        sendRemoved(app, false);
        assertEquals("Notes was uninstalled and left no files behind\n", records(app));
    }

    /** An update (replaced package) is no uninstall: nothing is recorded. */
    @Test
    public void replacedAppIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(CleanService.class).create();
        sendRemoved(app, true);
        assertEquals("", records(app));
    }

    /**
     * The leftover folders the rule database names for an uninstalled app are found on the
     * user's storage; WeChat's are deep-clean leftovers, so they are kept and handed to the deep
     * clean's list (the scan results) instead of being deleted at once.
     */
    @Test
    public void leftoversOfRemovedAppAreFound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory(); // the host's /storage/emulated/0
        File leftover = CleanServiceTest.write(new File(root, "tencent/MicroMsg/cache"), "chat.dat", 3000);
        removeWithEngineIdle(app, "com.tencent.mm");
        String folder = new File(root, "tencent/MicroMsg").getPath();
        String row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(100);
            row = appJunkRow(app, folder);
        }
        assertEquals("com.tencent.mm 3000 deep=1", row);
        assertTrue(leftover.exists());
    }

    /**
     * An uninstalled app's leftover folder that its rule lets go at once (residual, not
     * deep) is deleted, and the record says how much was freed.
     */
    @Test
    public void residualLeftoversOfRemovedAppAreDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File folder = new File(Environment.getExternalStorageDirectory(), "sina/weibo");
        CleanServiceTest.write(new File(folder, "img"), "pic.dat", 4096);
        removeWithEngineIdle(app, "com.sina.weibo");
        for (int i = 0; i < 100 && folder.exists(); i++) {
            Thread.sleep(100);
        }
        assertFalse(folder.exists());
        assertEquals("Weibo was uninstalled: " + com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils.newFormat(4096)
                + " of leftover files deleted\n", records(app));
    }

    /** Once the shipped rules are in and the engine is idle, the given installed app is uninstalled as the OS does it. */
    private static void removeWithEngineIdle(Application app, String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        DataInterface rules = new DataInterface();
        for (int i = 0; i < 200 && rules.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
        Robolectric.buildService(CleanService.class).create();
        Thread.sleep(500);
        CleanServiceTest.waitForEngineIdle();
        com.lenovo.safecenter.antivirus.VirusSignatures.uninstall(app, pkg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String appJunkRow(Application app, String path) {
        File file = app.getDatabasePath("scanresult_writer.db");
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select packagename, size, deep from appjunk where path=?", new String[]{path})) {
            return c.moveToFirst() ? c.getString(0) + " " + c.getLong(1) + " deep=" + c.getInt(2) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
