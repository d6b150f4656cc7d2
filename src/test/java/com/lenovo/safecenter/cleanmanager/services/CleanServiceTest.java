package com.lenovo.safecenter.cleanmanager.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.content.Intent;
import android.os.Environment;

import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorTableHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultSystemDBHelper;
import com.lenovo.safecenter.cleanmanager.database.UserBlackTable;
import com.lenovo.safecenter.cleanmanager.database.UserBlackWhiteItem;
import com.lenovo.safecenter.cleanmanager.database.UserWhiteTable;
import com.lenovo.safecenter.cleanmanager.database.UserWhiteTableHelper;
import com.lenovo.safecenter.cleanmanager.filewatcher.FileObserverService;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.utils.InitDataBase;
import com.lenovo.safecenter.cleanmanager.utils.ServiceContext;
import com.zenderen.utils.log.LogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CleanServiceTest {

    public static File write(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /**
     * Each test is a fresh app process: the engine's process-wide singletons (which hold the
     * previous test's context and databases) are dropped, and the previous watcher is stopped.
     */
    @Before
    public void newEngineProcess() throws Exception {
        resetEngine();
    }

    @After
    public void endEngineProcess() throws Exception {
        stopEngine();
    }

    /**
     * Ends the test's engine like its process going away: waits for the scan and clean tasks still
     * running, stops the watcher, and drops the diagnostics they wrote to the process-wide log table.
     */
    public static void stopEngine() throws Exception {
        waitForEngineIdle();
        if (FileObserverService.getInstance() != null) {
            FileObserverService.getInstance().onDestroy();
        }
        LogUtil.deleteLogsFromDB(RuntimeEnvironment.getApplication());
    }

    /** Waits (up to 30 s) until no scan or clean task of the engine is running. */
    public static void waitForEngineIdle() throws Exception {
        for (int i = 0; i < 300 && engineBusy(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean engineBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.lenovo.safecenter.cleanmanager.controller.")
                        || frame.getClassName().startsWith("com.lenovo.safecenter.cleanmanager.filesystem.")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void resetEngine() throws Exception {
        // the engine runs in the service process, which the Application marks when it starts
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        if (FileObserverService.getInstance() != null) {
            FileObserverService.getInstance().onDestroy();
        }
        String[][] fields = {
                {"filewatcher.WatchRubbishManager", "mInstance"}, {"filewatcher.FileObserverService", "mInstance"},
                {"filewatcher.MultiFileObserver", "instance"}, {"filewatcher.MultiFileObserver", "instanceList"},
                {"filewatcher.DupulucationPhotoManager", "mInstance"},
                {"services.CleanService", "fileObService"}, {"services.CleanService", "fileObserviceRunning"},
                {"services.CleanEngineManager", "sCleanEngineManager"},
                {"database.ScanResultBaseDBHelper", "mInstance"}, {"database.DeleteBaseDBHelper", "mInstance"},
                {"database.JunkCollectorBaseDBHelper", "mInstance"}, {"database.SpecialAppCleanBaseDBHelper", "mInstance"},
                {"mediafile.database.MediaFileDataBase", "mInstance"}, {"utils.CleanConfigManager", "mInstance"},
                {"filesystem.ServiceAllRubbishInfoManager", "instance"}, {"deepclean.DeepCleanManager", "mInstance"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName("com.lenovo.safecenter.cleanmanager." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        // the service process's preference file, which still holds the previous test's preferences
        for (String f : new String[]{"mServicePreferenceFile", "mSharedPreferences"}) {
            java.lang.reflect.Field field = com.lenovo.safecenter.services.ServicePreferenceFile.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        ScanResultBaseDBHelper.setmMutex(false);
        DeleteBaseDBHelper.setmMutex(false);
        ServiceContext.setContext(null);
    }

    /** Rows of the scan's SystemJunk table (path -> size), read from the writer database. */
    public static java.util.Map<String, Long> systemJunk(Application app) {
        java.util.Map<String, Long> rows = new java.util.TreeMap<>();
        File file = app.getDatabasePath("scanresult_writer.db");
        if (!file.exists()) {
            return rows;
        }
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                file.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select path, size from SystemJunk", null)) {
            while (c.moveToNext()) {
                rows.put(c.getString(0), c.getLong(1));
            }
        } catch (RuntimeException e) {
            // not written yet
        }
        return rows;
    }

    /** Waits until the scan's SystemJunk table holds the given number of rows. */
    public static java.util.Map<String, Long> waitForSystemJunk(Application app, int count) throws Exception {
        java.util.Map<String, Long> rows = systemJunk(app);
        for (int i = 0; i < 300 && rows.size() < count; i++) {
            Thread.sleep(100);
            rows = systemJunk(app);
        }
        return rows;
    }

    /** The service's first full scan records the junk folders of external storage with their sizes. */
    @Test
    public void fullScanRecordsSystemJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        write(new File(ext, "DCIM/.thumbnails"), "t1.jpg", 3000);
        write(new File(ext, "someapp/log"), "run.txt", 2000);
        write(new File(ext, "someapp/tmp"), "part.bin", 1000);
        write(new File(ext, "Music"), "song.mp3", 500);

        Robolectric.buildService(CleanService.class).create();
        java.util.Map<String, Long> rows = waitForSystemJunk(app, 3);
        java.util.Map<String, Long> expected = new java.util.TreeMap<>();
        expected.put(new File(ext, "DCIM/.thumbnails").getPath(), 3000L);
        expected.put(new File(ext, "someapp/log").getPath(), 2000L);
        expected.put(new File(ext, "someapp/tmp").getPath(), 1000L);
        assertEquals(expected, rows);
    }

    /**
     * Rescans: scans asked for one after another run side by side on the one writer database;
     * one that is done and closes it while another is still writing its results leaves that
     * transaction to commit and the database to the next scan.
     */
    @Test
    public void aScanDoneWithTheResultsLeavesAnotherScansTransaction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScanResultBaseDBHelper results = ScanResultBaseDBHelper.getInstance(app);
        android.database.sqlite.SQLiteDatabase writing = results.getDB(0);
        writing.beginTransaction();
        results.getDB(0);
        results.closeDatabase(0); // the other scan is done
        ScanResultSystemDBHelper.getInstance().insertSystemJunk(writing, "/sdcard/DCIM/.thumbnails", 3000, 1, 0, 0, 0);
        writing.setTransactionSuccessful();
        writing.endTransaction();
        results.closeDatabase(0);
        assertEquals(java.util.Collections.singletonMap("/sdcard/DCIM/.thumbnails", 3000L), systemJunk(app));
    }

    /** App caches: folders the rule database names as an installed app's cache are recorded with their sizes. */
    @Test
    public void fullScanRecordsCachesOfInstalledApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        com.syteza.safecenter.lesafedatasdk.DataInterface rules = new com.syteza.safecenter.lesafedatasdk.DataInterface();
        for (int i = 0; i < 200 && rules.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
        File cache = write(new File(ext, "Android/data/com.tencent.mm/cache/log"), "x.log", 2500);

        Robolectric.buildService(CleanService.class).create();
        Thread.sleep(500);
        waitForEngineIdle();
        File file = app.getDatabasePath("scanresult_writer.db");
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                file.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select packagename, size, type from appjunk where path=?",
                     new String[]{cache.getParent()})) {
            assertTrue("cache folder recorded", c.moveToFirst());
            assertEquals("com.tencent.mm", c.getString(0));
            assertEquals(2500, c.getLong(1));
            assertEquals(1, c.getInt(2));
        }
    }

    /** Leftovers: a folder the rule database names for an app that is not installed is recorded as its leftover. */
    @Test
    public void fullScanRecordsLeftoversOfRemovedApps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        com.syteza.safecenter.lesafedatasdk.DataInterface rules = new com.syteza.safecenter.lesafedatasdk.DataInterface();
        for (int i = 0; i < 200 && rules.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
        File leftover = write(new File(ext, "tencent/MicroMsg/files"), "chat.dat", 1500);

        Robolectric.buildService(CleanService.class).create();
        Thread.sleep(500);
        waitForEngineIdle();
        File file = app.getDatabasePath("scanresult_writer.db");
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                file.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("select packagename, size, type from appjunk where path=?",
                     new String[]{new File(ext, "tencent/MicroMsg").getPath()})) {
            assertTrue("leftover folder recorded", c.moveToFirst());
            assertEquals("com.tencent.mm", c.getString(0));
            assertEquals(0, c.getInt(2));
        }
        assertTrue(leftover.exists());
    }

    /** One-key clean: the scanned junk goes, and the apps' external caches, kept aside while the system frees its caches, are back. */
    @Test
    public void oneKeyCleanDeletesTheScannedJunkAndKeepsAppCaches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        File thumbnail = write(new File(ext, "DCIM/.thumbnails"), "t1.jpg", 3000);
        File appData = new File(ext, "Android/data/com.example.notes");
        File cached = write(new File(appData, "cache"), "page.tmp", 100);
        ServiceController<CleanService> controller = Robolectric.buildService(CleanService.class).create();
        waitForSystemJunk(app, 1);
        waitForEngineIdle();
        ICleanService service = ICleanService.Stub.asInterface(controller.get().onBind(new Intent()));
        service.cleanJunk(false, false, null, null);
        Thread.sleep(500);
        waitForEngineIdle();
        for (int i = 0; i < 100 && new File(appData, ".cacheBackup").exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(thumbnail.exists());
        assertFalse(new File(appData, ".cacheBackup").exists());
        assertTrue(cached.exists());
    }

    /** Deep clean: the engine, bound through its intent as the screens bind it, deletes exactly the files of the list it is given. */
    @Test
    public void deepCleanDeletesTheGivenList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        File big = write(new File(ext, "Movies"), "big.mp4", 7000);
        File other = write(new File(ext, "Movies"), "other.mp4", 3000);
        CleanEngineManager engine = CleanEngineManager.getInstance(app);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the service is created and the binder handed over
        DeleteItemInfo item = new DeleteItemInfo(big.getPath(), DeleteItemInfo.BIGFILE);
        item.setSize(big.length());
        CountDownLatch done = new CountDownLatch(1);
        engine.cleanJunk(app, true, false, java.util.Collections.singletonList(item), new IRemoteCleanCallback.Stub() {
            @Override public void onStartDeleteFile() { done.countDown(); }
            @Override public void onResult(long result) {}
        });
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        assertFalse(big.exists());
        assertTrue(other.exists());
    }

    /** From the screens' process: a clean asked before the engine is bound still ends the screen's wait. */
    @Test
    public void cleanBeforeTheEngineIsBoundEndsTheWait() throws Exception {
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = false;
        CountDownLatch done = new CountDownLatch(1);
        com.lenovo.safecenter.cleanmanager.external.WatchListInterface.cleanJunk(RuntimeEnvironment.getApplication(),
                false, false, null, new IRemoteCleanCallback.Stub() {
                    @Override public void onStartDeleteFile() { done.countDown(); }
                    @Override public void onResult(long result) {}
                });
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        assertEquals(0, done.getCount());
    }

    /** Restore: a file in the trash folder goes back to where it was deleted from, and leaves the trash list. */
    @Test
    public void restoreMovesTrashBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        ServiceController<CleanService> controller = Robolectric.buildService(CleanService.class).create();
        File trashed = write(new File(ext, ".safecenterTrash/123"), "photo.jpg", 4000);
        File original = new File(ext, "DCIM/Camera/photo.jpg");
        original.getParentFile().mkdirs();
        JunkCollectorItemInfo item = new JunkCollectorItemInfo("photo.jpg", trashed.getPath(), "", original.getPath(),
                ext.getPath(), 4000, System.currentTimeMillis(), DeleteItemInfo.IMAGE, true);
        android.database.sqlite.SQLiteDatabase db = JunkCollectorBaseDBHelper.getInstance(app).getDB();
        JunkCollectorTableHelper.getInstance().insertItem(db, item);

        ICleanService service = ICleanService.Stub.asInterface(controller.get().onBind(new Intent()));
        CountDownLatch done = new CountDownLatch(1);
        service.restoreJunk(java.util.Collections.singletonList(item), new IRemoteCleanCallback.Stub() {
            @Override public void onStartDeleteFile() {}
            @Override public void onResult(long result) { done.countDown(); }
        }, true);
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
        assertTrue(original.exists());
        assertEquals(4000, original.length());
        assertFalse(trashed.exists());
        assertFalse(JunkCollectorTableHelper.getInstance().isExistJunkCollectorItemInfo(
                JunkCollectorBaseDBHelper.getInstance(app).getDB(), trashed.getPath()));
    }

    /** Restore: a trash copy kept under a "(1)" name goes back under its original name and folder. */
    @Test
    public void restoreGivesASuffixedTrashCopyItsOriginalName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File ext = Environment.getExternalStorageDirectory();
        ServiceController<CleanService> controller = Robolectric.buildService(CleanService.class).create();
        File trashed = write(new File(app.getFilesDir(), ".safecenterTrash/DCIM/Camera"), "photo.jpg(1)", 4000);
        File original = new File(ext, "DCIM/Camera/photo.jpg");
        JunkCollectorItemInfo item = new JunkCollectorItemInfo("photo.jpg(1)", trashed.getPath(), "", original.getPath(),
                ext.getPath(), 4000, System.currentTimeMillis(), DeleteItemInfo.IMAGE, true);
        JunkCollectorTableHelper.getInstance().insertItem(JunkCollectorBaseDBHelper.getInstance(app).getDB(), item);

        ICleanService service = ICleanService.Stub.asInterface(controller.get().onBind(new Intent()));
        CountDownLatch done = new CountDownLatch(1);
        service.restoreJunk(java.util.Collections.singletonList(item), new IRemoteCleanCallback.Stub() {
            @Override public void onStartDeleteFile() {}
            @Override public void onResult(long result) { done.countDown(); }
        }, true);
        for (int i = 0; i < 300 && done.getCount() > 0; i++) {
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(4000, original.length());
        assertFalse(trashed.exists());
    }

    /** Trash: a file whose copy cannot be written at the destination stays where it was. */
    @Test
    public void aMoveWhoseCopyFailsKeepsTheFile() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        File photo = write(new File(ext, "DCIM/Camera"), "photo.jpg", 4000);
        File blocked = write(ext, "blocked", 1); // a file stands where the destination folder would be
        assertFalse(com.lenovo.safecenter.cleanmanager.utils.FileHelper.moveFile(photo, new File(blocked, "photo.jpg")));
        assertTrue(photo.exists());
    }

    /** The user lists' two tables, each with one row (times 1 in the black list, 2 in the white list). */
    private static android.database.sqlite.SQLiteDatabase userLists(String blackPath, String whitePath) {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        db.execSQL(UserBlackTable.CREATE_TABLE);
        db.execSQL(UserWhiteTable.CREATE_TABLE);
        db.execSQL("insert into UserBlackTable (file_path, delete_times, switch_deep) values (?, 1, 0)",
                new Object[]{blackPath});
        db.execSQL("insert into UserWhiteTable (file_path, delete_times, switch_deep) values (?, 2, 0)",
                new Object[]{whitePath});
        return db;
    }

    /** White list: removing a path deletes its white-list row and keeps the black-list row of that path. */
    @Test
    public void removingAWhiteListPathKeepsTheBlackList() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/a", "/sdcard/a");
        UserWhiteTableHelper.getInstance().removeUserWhiteItem(db, "/sdcard/a");
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "UserWhiteTable"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "UserBlackTable"));
    }

    /** White list: updating a path rewrites its white-list row and leaves the black-list row of that path. */
    @Test
    public void updatingAWhiteListItemKeepsTheBlackList() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/a", "/sdcard/a");
        UserWhiteTableHelper.getInstance().updateWhiteItem(db, new UserBlackWhiteItem("/sdcard/a", 5, 1));
        assertEquals(5, DatabaseUtils.longForQuery(db, "select delete_times from UserWhiteTable", null));
        assertEquals(1, DatabaseUtils.longForQuery(db, "select delete_times from UserBlackTable", null));
    }

    /** White list: the list of all white-list items holds the white-list rows, not the black-list ones. */
    @Test
    public void allWhiteListItemsAreTheWhiteListRows() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/black", "/sdcard/white");
        java.util.List<UserBlackWhiteItem> items = UserWhiteTableHelper.getInstance().queryAllUserWhiteItem(db);
        assertEquals(1, items.size());
        assertEquals("/sdcard/white", items.get(0).getFilePath());
    }

    /** White list: looking up a path that both lists hold gives its white-list entry. */
    @Test
    public void aWhiteListLookupGivesTheWhiteListEntry() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/a", "/sdcard/a");
        assertEquals(2, UserWhiteTableHelper.getInstance().queryUserWhiteItem(db, "/sdcard/a").getTimes());
    }

    /** White list: a path is on it when the white list holds it, whatever the black list holds. */
    @Test
    public void aPathIsWhiteListedByTheWhiteList() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/black", "/sdcard/white");
        UserWhiteTableHelper helper = UserWhiteTableHelper.getInstance();
        assertTrue(helper.isExistUserWhiteItem(db, "/sdcard/white"));
        assertFalse(helper.isExistUserWhiteItem(db, "/sdcard/black"));
        assertTrue(helper.isExistItems(db, "/sdcard/white"));
        assertFalse(helper.isExistItems(db, "/sdcard/black"));
    }

    /** White list: added items go into the white list and leave the black list as it was. */
    @Test
    public void addedWhiteListItemsGoIntoTheWhiteList() {
        android.database.sqlite.SQLiteDatabase db = userLists("/sdcard/black", "/sdcard/white");
        UserWhiteTableHelper.getInstance().insertAll(db,
                java.util.Collections.singletonList(new UserBlackWhiteItem("/sdcard/new", 0, 0)));
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "UserWhiteTable"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "UserBlackTable"));
    }

    /** Media store: a cursor from query still reads its rows after another call of the store has run. */
    @Test
    public void aMediaQueryCursorOutlivesTheNextCall() {
        MediaFileDataBase media = MediaFileDataBase.getInstance(RuntimeEnvironment.getApplication());
        media.insertApk("/sdcard/a.apk");
        try (Cursor c = media.query("lesafemedia_apk")) {
            media.exist("lesafemedia_apk", "/sdcard/b.apk");
            assertTrue(c.moveToFirst());
            assertEquals("/sdcard/a.apk", c.getString(c.getColumnIndex("path")));
        }
    }

    /**
     * Rules update: a database unpacked from a download is what the rules copy takes, and a file that
     * another app leaves in shared storage is not.
     */
    @Test
    public void theRulesCopyTakesTheUnpackedDownloadOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File shared = write(new File(Environment.getExternalStorageDirectory(), "ZenderenDownload/databases"), "SpaceClean.db", 7);
        File zip = new File(app.getCacheDir(), "rules.zip");
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new java.util.zip.ZipEntry("SpaceClean.db"));
            out.write(new byte[5]);
        }
        File rules = app.getDatabasePath("SpaceClean.db");
        InitDataBase.initdataFromSdCard(app, false);
        assertFalse(rules.exists() && rules.length() == shared.length());
        assertTrue(InitDataBase.zipUncompressCpDbToSdcard(app, zip.getPath()) != null);
        InitDataBase.initdataFromSdCard(app, false);
        assertEquals(5, rules.length());
    }
}
