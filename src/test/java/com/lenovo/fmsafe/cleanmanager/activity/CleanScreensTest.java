/*
 * Robolectric tests for the cleaning screens: the space-clean screen, the deep-clean summary, its
 * detail tabs, the recycle-bin tabs and the settings screen. All tests share the test Application
 * and the clean engine started through CleanService, and they use helpers from CleanServiceTest to
 * reset the engine, wait for it to go idle and write files. Background work is given time to land
 * by sleeping and then draining the main looper, or by advancing its clock. Tests that build the
 * engine reset it first and stop it before finishing, so that state does not carry into the next
 * test.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.PowerManager;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanAudioNewFragment;
import com.lenovo.fmsafe.cleanmanager.fragment.DeepCleanBigFileFragment;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanItem;
import com.lenovo.fmsafe.cleanmanager.model.FmDeepCleanScanItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.JunkCollectorTableHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultAppJunkDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.deepclean.FmScanCacheThread;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageGridViewActivity;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.external.DiskCleanInterface;
import com.lenovo.safecenter.cleanmanager.services.CleanService;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.JunkCollectorItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.ReflectClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CleanScreensTest {

    /**
     * Set before each test in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // the engine runs in the service process, which the Application marks when it starts
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Each round sleeps 50 ms so background threads can post results, then runs everything due on
     * the main looper; idle(4) is about 200 ms of wall time.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The current screen: it opens on the stored settings (auto clean on), shows the 30-day
     * total and its button leads to the deep-clean summary with the deep-clean gate open.
     */
    @Test
    public void spaceCleanLeadsToDeepClean() throws Exception {
        SpaceCleanActivity activity = Robolectric.buildActivity(SpaceCleanActivity.class).setup().get();
        Button next = activity.findViewById(R.id.btn_next);
        String deepClean = activity.getString(R.string.cleanmgr_fm_deepclean_click);
        // The label changes after the screen's async load, so this polls up to 60 rounds, about
        // three seconds.
        for (int i = 0; i < 60 && !deepClean.contentEquals(next.getText()); i++) {
            idle(1);
        }
        assertEquals(deepClean, next.getText().toString());
        // No junk totals were stored before this test, so the junk size shows zero.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_junk_size)).getText().toString());
        next.performClick();
        // getNextStartedActivity removes the intent it returns, so the settings check below sees
        // the next launch.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeepCleanActivity.class.getName(), started.getComponent().getClassName());
        activity.findViewById(R.id.layout_setting).performClick();
        assertEquals(FmCleanSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.finish();
    }

    /**
     * The current screen, auto clean off: it lists the last scan's totals, its button cleans
     * through the engine and the screen then shows what was freed.
     */
    @Test
    public void spaceCleanCleansTheStoredJunk() throws Exception {
        // The engine is reset and brought to idle before the preferences are written, so a scan
        // still starting cannot overwrite them.
        CleanServiceTest.resetEngine();
        Robolectric.buildService(CleanService.class).create(); // the service process's engine
        CleanServiceTest.waitForEngineIdle();
        long now = System.currentTimeMillis();
        // Both timestamps are the current time, so the stored scan counts as just finished.
        LenovoSharePrefsUtils.putLong(app, "auto_full_scan_time_last_chance", now); // the scan that just ran
        LenovoSharePrefsUtils.putLong(app, "last_clean_cache_queue_time", now);
        // 3L << 20 is 3 MiB of cache and 1L << 20 is 1 MiB of leftovers; together they make the 4
        // MiB (4L << 20) expected as freed below.
        LenovoSharePrefsUtils.putLong(app, "cleanmgr_fm_key_cache_size", 3L << 20);
        LenovoSharePrefsUtils.putLong(app, "cleanmgr_fm_key_remanent_size", 1L << 20);
        LenovoSharePrefsUtils.putBoolean(app, "clean_auto_clean_switch", false);
        SpaceCleanActivity activity = Robolectric.buildActivity(SpaceCleanActivity.class).setup().get();
        ListView rows = activity.findViewById(R.id.lv_junk_info);
        // The adapter is set only after the screen reads the stored totals, so this polls up to 60
        // rounds.
        for (int i = 0; i < 60 && rows.getAdapter() == null; i++) {
            idle(1);
        }
        assertEquals(4, rows.getAdapter().getCount());
        activity.findViewById(R.id.btn_next).performClick();
        TextView status = activity.findViewById(R.id.tv_clean_status);
        String freed = activity.getString(R.string.cleanmgr_fm_finishjunk_text, FormatsizeToolUtils.newFormat(4L << 20));
        // Each of up to 100 rounds sleeps 50 ms and moves the main clock 500 ms, allowing up to 50
        // s of simulated time for the clean to finish.
        for (int i = 0; i < 100 && !freed.contentEquals(status.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the screen's animations run on the clock
        }
        assertEquals(freed, status.getText().toString());
        // The engine is stopped before finishing, so its threads do not run into the next test.
        CleanServiceTest.stopEngine();
        activity.finish();
    }

    /**
     * The deep-clean summary asks the engine for a fresh scan and lists the six categories;
     * until the scan is done its button cancels.
     */
    @Test
    public void deepCleanListsSixCategoriesAndRescans() throws Exception {
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        // Gives the screen time to send its scan request to the service.
        idle(4);
        Intent service = shadowOf(app).getNextStartedService();
        // Consumes the queue until the RESTART_SCAN intent; if none is found, service ends up null
        // and the next line throws.
        while (service != null && !CleanService.RESTART_SCAN.equals(service.getAction())) {
            service = shadowOf(app).getNextStartedService(); // the Application's own services come first
        }
        assertEquals(CleanService.class.getName(), service.getComponent().getClassName());
        assertEquals(CleanService.RESTART_SCAN, service.getAction());
        ListAdapter list = ((ListView) activity.findViewById(R.id.lv_junk_info)).getAdapter();
        // Index 0 carries the first category title and index 5 the sixth.
        assertEquals(6, list.getCount());
        assertEquals(activity.getString(R.string.cleanmgr_fm_deepclean_scanlist_title1),
                ((FmDeepCleanScanItem) list.getItem(0)).getItem_name());
        assertEquals(activity.getString(R.string.cleanmgr_fm_deepclean_scanlist_title6),
                ((FmDeepCleanScanItem) list.getItem(5)).getItem_name());
        // While the scan has not finished, the button finishes the screen.
        activity.findViewById(R.id.btn_next).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * To the end: with a big archive and a big video in the phone's media store and a camera
     * picture its scanner indexed, the engine's scan and the six category scans complete; the archive
     * is listed among the big files, the video among the videos, the picture's size on the images row,
     * whose image tab shows its folder.
     */
    @Test
    public void deepCleanScanCompletesAndListsBigFiles() throws Exception {
        CleanServiceTest.resetEngine();
        // 11 << 20 is 11 MiB and 12 << 20 is 12 MiB; the picture written below is only 7000 bytes.
        File zip = addMedia(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "Download/", "backup.zip", 11 << 20);
        File mp4 = addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/", "trip.mp4", 12 << 20);
        File jpg = CleanServiceTest.write(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_1.jpg", 7000);
        // Indexes the picture so that the media store can return it to the image scan.
        MediaScannerConnection.scanFile(app, new String[]{jpg.getPath()}, null, null);
        DeepCleanActivity activity = Robolectric.buildActivity(DeepCleanActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        // The loop has no null check, so a missing RESTART_SCAN intent ends with a
        // NullPointerException.
        while (!CleanService.RESTART_SCAN.equals(service.getAction())) {
            service = shadowOf(app).getNextStartedService();
        }
        // Starting the service with the screen's own intent runs the engine's scan as the screen
        // asked.
        Robolectric.buildService(CleanService.class, service).create().startCommand(0, 1); // the engine's scan
        Button next = activity.findViewById(R.id.btn_next);
        String cancel = activity.getString(android.R.string.cancel); // until the scan completes
        // Up to 600 rounds of a 50 ms sleep plus 100 ms of main-clock time; the button leaves its
        // cancel label when the scan completes.
        for (int i = 0; i < 600 && cancel.contentEquals(next.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the screen polls for the engine's scan
        }
        assertFalse("scan completed", cancel.contentEquals(next.getText()));
        next.performClick();
        assertEquals(FmDeepCleanTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        DeepCleanManager scan = DeepCleanManager.getInstance(app);
        // Only the archive is a big file; the larger video appears in the video list and not in
        // the big-file list.
        assertEquals(1, scan.getBigfileList().size());
        assertEquals(zip.getPath(), scan.getBigfileList().get(0).getFilePath());
        assertEquals(1, scan.getVideoList().size());
        assertEquals(mp4.getPath(), scan.getVideoList().get(0).getFilePath());
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lv_junk_info)).getAdapter();
        // Row 1 holds big files, row 5 videos and row 3 images; each size equals the single file's
        // length on disk.
        assertEquals(zip.length(), (long) ((FmDeepCleanScanItem) rows.getItem(1)).getItem_size());
        assertEquals(mp4.length(), (long) ((FmDeepCleanScanItem) rows.getItem(5)).getItem_size());
        assertEquals(jpg.length(), (long) ((FmDeepCleanScanItem) rows.getItem(3)).getItem_size());
        // Tapping the images row starts the tab screen, which is then built from that very intent.
        shadowOf((ListView) activity.findViewById(R.id.lv_junk_info)).performItemClick(3);
        FmDeepCleanTabActivity tabs = Robolectric.buildActivity(FmDeepCleanTabActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle(4);
        android.widget.GridView folders = tabs.findViewById(R.id.cleanmgr_image_gridview_manual);
        // One folder, the camera folder that holds the indexed picture.
        assertEquals(1, folders.getAdapter().getCount()); // the camera folder
        shadowOf(folders).performItemClick(0);
        ImageGridViewActivity pictures = Robolectric.buildActivity(ImageGridViewActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().get();
        idle(4);
        assertEquals(1, ((android.widget.GridView) pictures.findViewById(R.id.cleanmgr_imagegridview_gridview)).getAdapter().getCount());
        pictures.finish();
        tabs.finish();
        CleanServiceTest.stopEngine();
        activity.finish();
    }

    /** Two ad folders in the engine's scan results are each counted once on the ads row. */
    @Test
    public void deepCleanCountsEachAdFolderOnce() throws Exception {
        CleanServiceTest.resetEngine();
        File ext = Environment.getExternalStorageDirectory();
        // The rows are inserted through the engine's scan-result helper, one per folder; each
        // folder holds a single 1000-byte file.
        android.database.sqlite.SQLiteDatabase db = ScanResultBaseDBHelper.getInstance(app).getDB(1);
        for (String dir : new String[]{"adA", "adB"}) {
            CleanServiceTest.write(new File(ext, dir), "ad.dat", 1000);
            ScanResultAppJunkDBHelper.getInstance().insertAppJunk(db, new AppJunkDBItem("ffffffff", dir,
                    new File(ext, dir).getPath(), 0, 0, dir, "", "", 1, 0, 1));
        }
        // Closed before the scan thread opens the same database.
        ScanResultBaseDBHelper.getInstance(app).closeDatabase(1);
        DeepCleanManager scan = DeepCleanManager.getInstance(app);
        scan.setListener(null);
        // run() is called directly, so the scan happens on the test thread and its lists are
        // filled when it returns.
        new FmScanCacheThread(app, 1).run();
        List<CleanDetailedItem> rows = scan.getCacheList();
        // The ads row is the last one: 2 × 1000 = 2000 bytes, so each folder's file is counted
        // once.
        assertEquals(2000L, (long) rows.get(rows.size() - 1).getmCleanItemSize());
    }

    /** A file saved through the media store, as an app saves it: the store names its path, the app writes it. */
    private File addMedia(Uri collection, String folder, String name, int size) throws Exception {
        // Returns the file written at the path the store assigned, filled with size bytes. The
        // store is asked for its DATA path, and the file is written to that path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, size);
        Uri item = app.getContentResolver().insert(collection, values);
        try (Cursor c = app.getContentResolver().query(item, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            File file = new File(c.getString(0));
            return CleanServiceTest.write(file.getParentFile(), file.getName(), size);
        }
    }

    /** The detail tabs open only behind the deep-clean gate, which they then close. */
    @Test
    public void deepCleanTabsNeedTheGate() throws Exception {
        // With both gate flags off, the tab screen finishes during setup.
        DiskCleanInterface.setIsStartDeepClean(app, false);
        DisPreferenceFile.putIsStartDeepClean(app, false);
        Activity closed = Robolectric.buildActivity(FmDeepCleanTabActivity.class).setup().get();
        assertTrue(closed.isFinishing());
        // Only the interface flag is reopened here; index 1 selects the tab to open on.
        DiskCleanInterface.setIsStartDeepClean(app, true);
        Activity open = Robolectric.buildActivity(FmDeepCleanTabActivity.class,
                new Intent(app, FmDeepCleanTabActivity.class).putExtra("index", 1)).setup().get();
        idle(4);
        assertFalse(open.isFinishing());
        // Opening the tabs clears the click flag again.
        assertFalse(DiskCleanInterface.isClickDeepClean());
        open.finish();
    }

    /**
     * An audio file the scan found is ticked on its tab, the clean is confirmed, the engine
     * deletes the file and the tab's list and the scan's list no longer hold it. The lists are
     * edited on the main thread, where the tabs' adapters read them.
     */
    @Test
    public void deepCleanTabDeletesTheTickedFile() throws Exception {
        CleanServiceTest.resetEngine();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Robolectric.buildService(CleanService.class).create(); // the service process's engine
        CleanServiceTest.waitForEngineIdle();
        File song = CleanServiceTest.write(music, "song.mp3", 5000);
        DeepCleanManager scan = DeepCleanManager.getInstance(app);
        // Copy-on-write, so the test thread can read the list while another thread may add to it.
        List<Thread> editors = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The subclass records the thread of each remove call, to show where the scan's list is
        // edited.
        scan.setAudioList(new java.util.ArrayList<CleanDetailedItem>() {
            @Override
            public boolean remove(Object item) { // edited with the tab's own list
                editors.add(Thread.currentThread());
                return super.remove(item);
            }
        });
        scan.getAudioList().add(new CleanDetailedItem("song.mp3", 5000, CleanDetailedItem.RubbishType.AUDIOFILE,
                null, "", song.getPath(), 0));
        // The total matches the one 5000-byte item, so the tab's sums agree with its list.
        scan.setAudioSize(5000);
        DiskCleanInterface.setIsStartDeepClean(app, true);
        FmDeepCleanTabActivity activity = Robolectric.buildActivity(FmDeepCleanTabActivity.class,
                new Intent(app, FmDeepCleanTabActivity.class).putExtra("index", 4)).setup().get();
        idle(4);
        ExpandableListView list = tabList(activity, DeepCleanAudioNewFragment.class);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // The song is the single child of group 0.
        assertEquals(1, rows.getChildrenCount(0));
        // A child view built without a convertView is still bound to that child, so clicking its
        // check box ticks the song.
        rows.getChildView(0, 0, true, null, list).findViewById(R.id.item_check).performClick();
        activity.findViewById(R.id.clean_ll).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 100 rounds until the file is gone and the scan's list is empty.
        for (int i = 0; i < 100 && (song.exists() || !scan.getAudioList().isEmpty()); i++) {
            idle(1);
        }
        assertFalse(song.exists());
        assertTrue(scan.getAudioList().isEmpty());
        // Exactly one remove call happened, and it ran on the main thread.
        assertEquals(java.util.Collections.singletonList(Looper.getMainLooper().getThread()), editors);
        idle(2);
        // With its only child gone, the tab drops the group as well.
        assertEquals(0, rows.getGroupCount());
        CleanServiceTest.stopEngine();
        activity.finish();
    }

    /**
     * The recycle bin's big-file tab also lists the trashed installers: an installer is ticked
     * and deleted for good, it leaves the tab, and the tab's total keeps the big file alone.
     */
    @Test
    public void trashTabDeletesTheTickedInstaller() throws Exception {
        CleanServiceTest.resetEngine();
        File ext = Environment.getExternalStorageDirectory();
        // The files sit in separate trash subfolders, and each gets a collector row that records
        // its original path under Download and its type.
        File big = CleanServiceTest.write(new File(ext, ".safecenterTrash/1"), "backup.zip", 7000);
        File apk = CleanServiceTest.write(new File(ext, ".safecenterTrash/2"), "game.apk", 5000);
        android.database.sqlite.SQLiteDatabase db = JunkCollectorBaseDBHelper.getInstance(app).getDB();
        for (File file : new File[]{big, apk}) {
            JunkCollectorTableHelper.getInstance().insertItem(db, new JunkCollectorItemInfo(file.getName(), file.getPath(),
                    "", new File(ext, "Download/" + file.getName()).getPath(), ext.getPath(), file.length(),
                    System.currentTimeMillis(), file == apk ? DeleteItemInfo.APK : DeleteItemInfo.BIGFILE, true));
        }
        DiskCleanInterface.setIsStartDeepClean(app, true);
        FmDeepCleanTrashTabActivity activity = Robolectric.buildActivity(FmDeepCleanTrashTabActivity.class).setup().get();
        idle(2);
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1); // the big-file tab
        ExpandableListView list = tabList(activity, DeepCleanBigFileFragment.class);
        ExpandableListAdapter rows = list.getExpandableListAdapter();
        // Both trashed files are listed in group 0, with the installer as child 1.
        assertEquals(2, rows.getChildrenCount(0));
        assertEquals(apk.getPath(), ((CleanDetailedItem) rows.getChild(0, 1)).getFilePath());
        rows.getChildView(0, 1, true, null, list).findViewById(R.id.item_check).performClick();
        activity.findViewById(R.id.text_delete).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && apk.exists(); i++) {
            idle(1);
        }
        assertFalse(apk.exists());
        assertEquals(1, rows.getChildrenCount(0));
        assertEquals(big.getPath(), ((CleanDetailedItem) rows.getChild(0, 0)).getFilePath());
        // After the installer is gone, the group's size is the archive's 7000 bytes alone.
        assertEquals(big.length(), (long) ((FmDeepCleanItem) rows.getGroup(0)).getSize());
        activity.finish();
    }

    /**
     * A file the audio tab's player cannot open is handed to another app, and a second tap
     * on its row tries again rather than being ignored for the rest of the screen's life.
     */
    @Test
    public void audioTabTriesAgainAfterAFileItCannotPlay() throws Exception {
        File song = CleanServiceTest.write(new File(Environment.getExternalStorageDirectory(), "Music"), "broken.mp3", 5000);
        DeepCleanManager scan = DeepCleanManager.getInstance(app);
        // DeepCleanManager is a single shared instance, so the list is cleared of items left by
        // earlier tests.
        scan.getAudioList().clear();
        scan.getAudioList().add(new CleanDetailedItem("broken.mp3", 5000, CleanDetailedItem.RubbishType.AUDIOFILE,
                null, "", song.getPath(), 0));
        scan.setAudioSize(5000);
        DiskCleanInterface.setIsStartDeepClean(app, true);
        FmDeepCleanTabActivity activity = Robolectric.buildActivity(FmDeepCleanTabActivity.class,
                new Intent(app, FmDeepCleanTabActivity.class).putExtra("index", 4)).setup().get();
        idle(4);
        ExpandableListView list = tabList(activity, DeepCleanAudioNewFragment.class);
        // Consumes launches made while the tabs opened, so each tap's player intent is read on its
        // own.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // screens the tabs started while opening
        }
        // The second tap must also reach a player; a screen that ignored taps after a failure
        // would fail here.
        for (int tap = 1; tap <= 2; tap++) {
            // In flat positions, group 0's header is 0 and its first child is 1.
            list.performItemClick(list.getExpandableListAdapter().getChildView(0, 0, true, null, list), 1, 0);
            Intent player = null;
            for (int i = 0; i < 100 && player == null; i++) {
                idle(1);
                player = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull("tap " + tap + " reaches a player", player);
            assertEquals(Intent.ACTION_VIEW, player.getAction());
        }
        activity.finish();
    }

    /**
     * The threshold chosen in the settings is what the engine's screen-off auto clean weighs
     * the last scan's junk against, and "off" stops it.
     */
    @Test
    public void settingsDecideTheScreenOffAutoClean() throws Exception {
        CleanServiceTest.resetEngine();
        // Building the engine registers its screen-off receiver; the wait lets the engine finish
        // starting before any preference is written.
        Robolectric.buildService(CleanService.class).create(); // registers the screen-off receiver
        CleanServiceTest.waitForEngineIdle();
        FmCleanSettingActivity activity = Robolectric.buildActivity(FmCleanSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        View row = list.getAdapter().getView(0, null, list);
        // Marks a scan as just finished, so the screen-off clean weighs that scan's stored junk.
        LenovoSharePrefsUtils.putLong(app, "auto_full_scan_time_last_chance", System.currentTimeMillis());
        // The device reports a non-interactive screen to whatever checks it.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        // The sticky broadcast reports 80 of 100, a battery level of 80 percent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED) // the OS keeps one (other screen-off receivers read it)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // With 60 MiB of junk stored, the 100 MB threshold is not reached, so no clean runs; the
        // 50 MB choice below is exceeded, so a clean runs.
        chooseAutoClean(row, 2); // 100 MB
        assertTrue(ReflectClass.getIsAutoCleanJunk());
        assertFalse(screenOffAutoCleans());
        chooseAutoClean(row, 3); // off
        assertFalse(ReflectClass.getIsAutoCleanJunk());
        assertFalse(screenOffAutoCleans());
        chooseAutoClean(row, 1); // 50 MB
        assertTrue(screenOffAutoCleans());
        CleanServiceTest.stopEngine();
        activity.finish();
    }

    /** Screen off, then the receiver's minute passes: true when the engine started an auto clean. */
    private boolean screenOffAutoCleans() throws Exception {
        // Waiting here keeps a running scan from writing a total after the junk count below is
        // set.
        CleanServiceTest.waitForEngineIdle(); // a scan in progress would write its own total
        // 60L << 20 is 60 MiB.
        LenovoSharePrefsUtils.putLong(app, "clean_garbage_count", 60L << 20); // what the last scan found
        // Both clean timestamps are zeroed, so no earlier clean counts as recent, and any nonzero
        // value afterwards comes from this run.
        LenovoSharePrefsUtils.putLong(app, "auto_clean_time_last_chance", 0);
        LenovoSharePrefsUtils.putLong(app, "manual_clean_time_last_chance", 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Moves the main clock 61 s, past the receiver's one-minute delay.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Work may also be posted to the lock-screen thread; its looper is drained only while that
        // thread is alive.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if ("cleanmanager LockScreen".equals(l.getThread().getName()) && l.getThread().isAlive()) {
                shadowOf(l).idle();
            }
        }
        CleanServiceTest.waitForEngineIdle();
        // A nonzero timestamp means the engine performed an auto clean.
        return LenovoSharePrefsUtils.getLong(app, "auto_clean_time_last_chance", 0) != 0;
    }

    /**
     * Opens the auto-clean dialog from the settings row and clicks its list child at index which,
     * then drains the main looper so the choice is saved. getChildAt counts only views that have
     * been laid out.
     */
    private static void chooseAutoClean(View row, int which) {
        row.findViewById(R.id.cleanmgr_fm_autoclean_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView choices = findList(dialog.getWindow().getDecorView());
        choices.performItemClick(choices.getChildAt(which), which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the screen's tab that is shown by the given fragment class. */
    private static ExpandableListView tabList(androidx.fragment.app.FragmentActivity activity, Class<?> tab) {
        ExpandableListView list = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                list = f.getView().findViewById(R.id.expandable_list_view);
            }
        }
        return list;
    }

    /**
     * Depth-first search through the view tree that returns the first ListView it meets, or null
     * when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
