/*
 * Robolectric tests drive the clean-manager screens other than the main one from end to end. Each
 * test builds the files, installed packages or users a screen reads, opens the activity with the
 * extras its caller passes, and pumps the main looper until the asynchronous load shows. Where a
 * clean has to reach the engine, the test also starts the engine service first. Assertions read
 * the adapters, views and files the screens touch. Clean flows always go through a tick, the clean
 * button and the confirm dialog's positive button. Each test that creates the engine service
 * resets the engine before and stops it at the end.
 */
package com.lenovo.fmsafe.cleanmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.fmsafe.cleanmanager.fragment.AppjunkCleanImageFragment;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.R;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.deepclean.AppUsageUtils;
import com.lenovo.safecenter.cleanmanager.external.LaunchTime;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.lenovo.safecenter.utils.MainConst;
import com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkCleanManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OtherCleanScreensTest {

    /**
     * The Robolectric application of the current test, fetched again in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() {
        // The static flag is set before any screen or service is built in the test, so that both
        // read the service-process value.
        com.lenovo.safecenter.SafeCenterApplication.isServiceProcess = true;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The single-list page, opened as the "installed apps" card opens it (type 0), lists the
     * installer left on shared storage (and indexed by the media scanner) of an app that is installed,
     * in place of the spinner; an APK of an app not installed is no such leftover and is not listed.
     */
    @Test
    public void singleListLoadsTheApkList() throws Exception {
        // Two installer files under Download, each made by the helper for its own package name;
        // only the first is installed below.
        java.io.File download = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download");
        java.io.File apk = com.lenovo.safecenter.antivirus.VirusSignatures.apk(download, "notes.apk", "com.example.notes");
        java.io.File other = com.lenovo.safecenter.antivirus.VirusSignatures.apk(download, "game.apk", "com.example.game");
        // Scanning puts both files into the media store, which is where the page finds them.
        android.media.MediaScannerConnection.scanFile(app, new String[]{apk.getPath(), other.getPath()}, null, null);
        // The archive's own PackageInfo is installed with a sourceDir elsewhere, so notes.apk
        // becomes the leftover installer of an installed app, while game.apk belongs to no
        // installed package.
        PackageInfo notes = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        notes.applicationInfo.sourceDir = "/data/app/notes/base.apk";
        shadowOf(app.getPackageManager()).installPackage(notes);
        // Extra type 0 opens the page as the installed-apps card does.
        FmDeepCleanOneTabActivity activity = Robolectric.buildActivity(FmDeepCleanOneTabActivity.class,
                new Intent(app, FmDeepCleanOneTabActivity.class).putExtra("type", 0)).setup().get();
        View list = activity.findViewById(R.id.user_list);
        // Polls up to 60 times, 50 ms apart (about 3 s), idling the main looper each round so the
        // loader's posted results reach the views.
        for (int i = 0; i < 60 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_ll).getVisibility());
        ListAdapter rows = ((ListView) list).getAdapter();
        // Exactly one row: game.apk is left out because its package is not installed.
        assertEquals(1, rows.getCount());
        assertEquals(apk.getPath(), ((CleanDetailedItem) rows.getItem(0)).getFilePath());
        activity.finish();
    }

    /**
     * Unused apps, as the "not commonly used" card opens it with its days: an app idle for
     * longer lists, a recent one does not; ticking it and confirming takes it off the list and the
     * engine asks the installer to remove it.
     */
    @Test
    public void singleListUninstallsAnUnusedApp() throws Exception {
        // The engine is reset before the service below is created, so no queued work from an
        // earlier test remains.
        CleanServiceTest.resetEngine();
        // a fresh app process: the singletons this path meets still hold an earlier test's context
        for (Class<?> c : new Class<?>[]{AppUsageUtils.class, com.zenderen.utils.iconload.IconAndLableCache.class}) {
            // AppUsageUtils keeps its singleton in mInstance and IconAndLableCache in sInstance;
            // nulling both makes the next getInstance build again with this test's context.
            java.lang.reflect.Field single = c.getDeclaredField(c == AppUsageUtils.class ? "mInstance" : "sInstance");
            single.setAccessible(true);
            single.set(null, null);
        }
        com.lenovo.safepay.utils.PackageManagerZSpace.release();
        // Creating the service starts the engine that carries out the uninstall; the wait lets its
        // start-up work finish before the screen is opened.
        Robolectric.buildService(com.lenovo.safecenter.cleanmanager.services.CleanService.class).create(); // the service process's engine
        CleanServiceTest.waitForEngineIdle();
        // One day in milliseconds, 86,400,000; the 24L keeps the product in long arithmetic, so 60
        // * day does not overflow an int.
        long day = 24L * 3600 * 1000;
        long now = System.currentTimeMillis();
        // The app's recorded launch time goes 40 days back, before the 30-day window the page is
        // opened with.
        LaunchTime.ChangeFmSafeLaunchTime(app, now - 40 * day);
        // Installed 60 days ago, which is past the 30-day limit, so this app should be listed.
        install("com.example.idle", now - 60 * day);
        // Installed 5 days ago, within the limit, so this app should not be listed.
        install("com.example.recent", now - 5 * day);
        // Extra type 1 with day 30, as the not-commonly-used card passes them.
        FmDeepCleanOneTabActivity activity = Robolectric.buildActivity(FmDeepCleanOneTabActivity.class,
                new Intent(app, FmDeepCleanOneTabActivity.class).putExtra("type", 1).putExtra("day", 30)).setup().get();
        ListView list = activity.findViewById(R.id.user_list);
        for (int i = 0; i < 60 && list.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter rows = list.getAdapter();
        assertEquals(1, rows.getCount());
        // On this page a row's file path holds the package name rather than a file path.
        assertEquals("com.example.idle", ((CleanDetailedItem) rows.getItem(0)).getFilePath());
        // getView with no view to reuse builds a fresh row for item 0; clicking its check box
        // ticks that item.
        rows.getView(0, null, list).findViewById(R.id.item_check).performClick();
        activity.findViewById(R.id.clean_ll).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row leaves the list at once on confirm, before the uninstall itself has finished.
        assertEquals(0, rows.getCount());
        // The removal runs in the engine off the test thread, so the test waits until the helper
        // no longer reports the package as installed.
        com.lenovo.safecenter.antivirus.VirusSignatures.await(
                () -> !com.lenovo.safecenter.antivirus.VirusSignatures.installed(app, "com.example.idle"));
        assertFalse(com.lenovo.safecenter.antivirus.VirusSignatures.installed(app, "com.example.idle"));
        CleanServiceTest.stopEngine();
        activity.finish();
    }

    /**
     * Registers a bare package with only its name and first-install time; it has no launcher
     * activity and no file on storage.
     */
    private void install(String name, long installed) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.firstInstallTime = installed;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * The cards' WeChat-clean action opens the user chooser, which goes straight on to the
     * app-junk screen for the one user that has the app; that screen's scan of the app ends with the
     * button to the app-junk tabs, which open for the same app, list the groups of its cache folder
     * (the seed rule's) with their picture rows and thumbnails, show its like pictures in the image grid, and clean
     * the chosen group.
     */
    @Test
    public void weChatActionOpensTheAppJunkScreensForTheOnlyUser() throws Exception {
        CleanServiceTest.resetEngine();
        File ext = Environment.getExternalStorageDirectory();
        File weixin = new File(ext, "tencent/MicroMsg/WeiXin");
        // A 128x128 image of random pixels; seed 7 gives the same pixels on every run, so every
        // file written from it has the same content.
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(128, 128, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 128; x++) {
            for (int y = 0; y < 128; y++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        weixin.mkdirs();
        // Cache folder whose picture, chat.jpg, is later expected to be deleted by the clean.
        File cache = new File(ext, "tencent/MicroMsg/cache/0a1b");
        cache.mkdirs();
        File picture = new File(cache, "chat.jpg");
        javax.imageio.ImageIO.write(noise, "jpg", picture);
        javax.imageio.ImageIO.write(noise, "png", new File(cache, "chat.png"));
        // Two pictures with identical pixels in the WeiXin folder, scanned into the media store;
        // they are expected to fill the image grid with two cells.
        javax.imageio.ImageIO.write(noise, "png", new File(weixin, "a.png"));
        javax.imageio.ImageIO.write(noise, "png", new File(weixin, "b.png"));
        android.media.MediaScannerConnection.scanFile(app, new String[]{weixin + "/a.png", weixin + "/b.png"}, null, null);
        // The engine starts before the package is installed and is given time to go idle.
        Robolectric.buildService(com.lenovo.safecenter.cleanmanager.services.CleanService.class).create();
        CleanServiceTest.waitForEngineIdle();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // The action is limited to this package, and resolveActivity checks that the manifest maps
        // it to the user chooser.
        Intent action = new Intent(MainConst.PHONE_WECHAT_ACTION).setPackage(app.getPackageName());
        ResolveInfo target = app.getPackageManager().resolveActivity(action, 0);
        assertEquals(FmAppJunkCleanUserChooseActivity.class.getName(), target.activityInfo.name);
        FmAppJunkCleanUserChooseActivity chooser = Robolectric.buildActivity(
                FmAppJunkCleanUserChooseActivity.class, action).setup().get();
        // With one user having the app, the chooser starts the app-junk screen and finishes on its
        // own, without showing a list.
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(FmAppJunkCleanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.tencent.mm", next.getStringExtra("packageName"));
        assertTrue(chooser.isFinishing());
        FmAppJunkCleanActivity junk = Robolectric.buildActivity(FmAppJunkCleanActivity.class, next).setup().get();
        View toTabs = junk.findViewById(R.id.goto_tab_btn);
        AppJunkCleanManager scans = AppJunkCleanManager.getInstance(app);
        // Waits up to 100 rounds of 50 ms, until the button to the tabs shows and the shared scan
        // manager holds images, because the tabs screen reads the scan results from that
        // singleton.
        for (int i = 0; i < 100 && (toTabs.getVisibility() != View.VISIBLE || scans.getImageList().isEmpty()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        toTabs.performClick();
        Intent tabs = shadowOf(junk).getNextStartedActivity();
        assertEquals(FmAppJunkCleanTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertEquals("com.tencent.mm", tabs.getStringExtra("packageName"));
        FmAppJunkCleanTabActivity tabScreen = Robolectric.buildActivity(FmAppJunkCleanTabActivity.class, tabs).setup().get();
        assertFalse(tabScreen.isFinishing());
        // One more idle lets the tab screen's fragments finish loading before their lists are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView groups = tabScreen.findViewById(R.id.expandable_list_view);
        // The cache folder yields one group, named by the rule as Chat pictures.
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        View group = groups.getExpandableListAdapter().getGroupView(0, true, null, groups);
        assertEquals("Chat pictures", ((TextView) group.findViewById(R.id.item_name)).getText().toString());
        // Group 0, child 0 is the row of picture thumbnails; its two images load asynchronously,
        // so the test polls until both hold bitmaps.
        View row = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        android.widget.ImageView first = row.findViewById(R.id.cleanmgr_group_firstimage1);
        android.widget.ImageView second = row.findViewById(R.id.cleanmgr_group_firstimage2);
        for (int i = 0; i < 100 && !(second.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(first.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertTrue(second.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The image's tag carries the path of the file it shows, which lies under the cache
        // folder.
        assertTrue(((String) first.getTag()).startsWith(cache.getPath()));
        // The image tab is found by its fragment type among the screen's fragments.
        Fragment images = tabScreen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppjunkCleanImageFragment).findFirst().get();
        ExpandableListView dates = images.getView().findViewById(R.id.expandable_list_view);
        // The first date group's first child holds the grid of similar pictures.
        GridView grid = dates.getExpandableListAdapter().getChildView(0, 0, true, null, dates)
                .findViewById(R.id.dupulication_gridview);
        // Two cells: a.png and b.png.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(((String) cell.findViewById(R.id.cleanmgr_group_firstimage).getTag()).startsWith(weixin.getPath()));
        // The group's select-all ticks each file of the group before the clean.
        group.findViewById(R.id.all_check_ll).performClick();
        tabScreen.findViewById(R.id.clean_ll).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion happens in the engine, so the test polls for up to 5 s until chat.jpg is gone.
        for (int i = 0; i < 100 && picture.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(picture.exists());
        CleanServiceTest.stopEngine();
        tabScreen.finish();
        junk.finish();
    }

    /**
     * The duplicate-photo viewer over the app-junk scan's pictures: the shown photo is ticked and
     * cleaned, the engine deletes it and the viewer goes on with the other one. The photo list
     * under its pager and strip is edited on the main thread, where they read it.
     */
    @Test
    public void duplicatePhotoViewerCleansTheTickedPhoto() throws Exception {
        // Reset, then a fresh engine brought to idle, so the delete request is served by this
        // test's engine.
        CleanServiceTest.resetEngine();
        Robolectric.buildService(com.lenovo.safecenter.cleanmanager.services.CleanService.class).create();
        CleanServiceTest.waitForEngineIdle();
        File first = chatPicture("tencent/MicroMsg/WeiXin/a.jpg");
        File second = chatPicture("tencent/MicroMsg/WeiXin/b.jpg");
        // Records the thread of each remove(int) on the photo list; the copy-on-write list lets
        // the remover's thread and the test thread share it.
        java.util.List<Thread> editors = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.List<DupulicationPhotoInfo> photos = new java.util.ArrayList<DupulicationPhotoInfo>() {
            @Override
            public DupulicationPhotoInfo remove(int index) {
                editors.add(Thread.currentThread());
                return super.remove(index);
            }
        };
        // One photo record per file, with name, path, size and modified time; the other fields are
        // left as zero or empty.
        for (File picture : new File[]{first, second}) {
            photos.add(new DupulicationPhotoInfo(picture.getName(), picture.getPath(), picture.length(), 0,
                    picture.lastModified(), "0", 0, 0, ""));
        }
        java.util.List<DupulicationPhotoGroup> similar = new java.util.ArrayList<>();
        similar.add(new DupulicationPhotoGroup(photos, ""));
        java.util.List<DupulicationPhotoDateGroup> dates = new java.util.ArrayList<>();
        dates.add(new DupulicationPhotoDateGroup(similar, ""));
        // The nesting is date group, then similar group, then photos; the viewer reads it from the
        // scan manager singleton.
        AppJunkCleanManager.getInstance(app).setImageList(dates);
        // Positions 0, 0, 0 select the first date group, its first similar group and the first
        // photo, a.jpg.
        DuplicationPhotoShowActivity viewer = Robolectric.buildActivity(DuplicationPhotoShowActivity.class, new Intent()
                .putExtra("groupPosition", 0).putExtra("childPosition", 0).putExtra("position", 0)).setup().get();
        ((CheckBox) viewer.findViewById(R.id.checkbox)).setChecked(true);
        viewer.findViewById(R.id.clean_ll).performClick();
        ((zui.app.MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 100 rounds of 50 ms for the engine to delete a.jpg.
        for (int i = 0; i < 100 && first.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(first.exists());
        assertTrue(second.exists());
        // After the delete one photo is left, so the title shows 1 of 1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.fmsafe_title)).getText().toString());
        // Exactly one remove, and it ran on the main thread.
        assertEquals(java.util.Collections.singletonList(Looper.getMainLooper().getThread()), editors);
        CleanServiceTest.stopEngine();
        viewer.finish();
    }

    /**
     * The app-junk scan: a chat picture saved without an extension is known by its header,
     * also when a folder on its path has a dot in its name.
     */
    @Test
    public void appJunkScanKnowsAPictureWithoutExtensionInADottedFolder() throws Exception {
        // The folder name 0a.1b holds a dot and the file name chat has no extension; the content
        // is a JPEG.
        File picture = chatPicture("tencent/MicroMsg/cache/0a.1b/chat");
        java.util.List<String> found = new java.util.ArrayList<>();
        // Calls the cache scanner directly for user 0 and the package, with no listener.
        for (com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup group : new com.lenovo.safecenter.cleanmanager.controller
                .AppJunkScanCacheManager().scanCache(app, 0, "com.tencent.mm", null)) {
            group.getFileList().forEach(f -> found.add(f.getPath()));
        }
        // The only file found is the picture itself, so the scan picked it up by its header.
        assertEquals(java.util.Collections.singletonList(picture.getPath()), found);
    }

    /** Waits for the space-clean rules, then saves a chat picture at the given storage path. */
    private File chatPicture(String path) throws Exception {
        // Polls up to 200 times, 25 ms apart (about 5 s), until the rule set reports a space-clean
        // version, which shows its rules are loaded.
        com.syteza.safecenter.lesafedatasdk.DataInterface rules = new com.syteza.safecenter.lesafedatasdk.DataInterface();
        for (int i = 0; i < 200 && rules.getSpaceCleanVersion(app) == null; i++) {
            Thread.sleep(25);
        }
        File picture = new File(Environment.getExternalStorageDirectory(), path);
        picture.getParentFile().mkdirs();
        // A blank 64x64 image, written as JPEG at the path given.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", picture);
        return picture;
    }

    /**
     * The app-junk screen's scan ends on its summary of what it found, not on the last folder its
     * progress named.
     */
    @Test
    public void appJunkScreenEndsOnItsSummary() throws Exception {
        File picture = chatPicture("tencent/MicroMsg/cache/0a1b/chat.jpg");
        // Only create() is called, not setup(); the scan threads it starts are then waited on
        // directly.
        FmAppJunkCleanActivity junk = Robolectric.buildActivity(FmAppJunkCleanActivity.class,
                new Intent().putExtra("packageName", "com.tencent.mm")).create().get();
        // Joins every live thread of the two scan thread types, so both scans have ended before
        // the text is read.
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (scan instanceof com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkCacheThread
                    || scan instanceof com.syteza.safecenter.cleanmanager.appjunkclean.AppJunkDupuliPhotoThread) {
                scan.join();
            }
        }
        // Delivers the results the scans posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected summary is the month-size text filled with the picture's formatted size.
        assertEquals(app.getString(R.string.cleanmgr_fm_deepclean_current_month_size,
                        com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils.newFormat(picture.length())),
                ((TextView) junk.findViewById(R.id.scan_show_text)).getText().toString());
    }

    /**
     * With two users who have the app: the chooser lists them under its header, and each
     * user's row opens the app-junk screen for that user.
     */
    @Test
    public void weChatChooserOpensTheTappedUsersScreen() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new android.content.pm.ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Adds user 10 next to user 0, and gives the host package manager a package map for user
        // 10 holding the app, so both users have it.
        shadowOf(app.getSystemService(android.os.UserManager.class)).addUser(10, "Work", 0);
        com.lenovo.safecenter.host.HostPackageManager.newUser(10).put("com.tencent.mm", weChat);
        FmAppJunkCleanUserChooseActivity chooser = Robolectric.buildActivity(FmAppJunkCleanUserChooseActivity.class,
                new Intent(MainConst.PHONE_WECHAT_ACTION).setPackage(app.getPackageName())).setup().get();
        ListView users = chooser.findViewById(R.id.user_list);
        assertEquals(3, users.getCount()); // the header and the two users
        java.util.Set<Integer> opened = new java.util.HashSet<>();
        // Rows 1 and 2 are the users; row 0 is the header.
        for (int row = 1; row <= 2; row++) {
            users.performItemClick(null, row, row);
            Intent next = shadowOf(chooser).getNextStartedActivity();
            assertEquals(FmAppJunkCleanActivity.class.getName(), next.getComponent().getClassName());
            // userId falls back to -1 when the extra is missing, so a missing id would fail the
            // set check below.
            opened.add(next.getIntExtra("userId", -1));
        }
        // Both users were opened, in either order, because a set is compared.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(0, 10)), opened);
        com.lenovo.safecenter.host.HostPackageManager.newUser(10);
        chooser.finish();
    }

    /** The delete-log screen opens by the engine's broadcast-started action. */
    @Test
    public void deleteRecordsOpenByTheirAction() {
        // The action is limited to this package, and the manifest must map it to the delete-record
        // list.
        Intent action = new Intent("com.syteza.safecenter.cleanmanager.deleted.records").setPackage(app.getPackageName());
        assertEquals(FmListDeleteRecordActivity.class.getName(),
                app.getPackageManager().resolveActivity(action, 0).activityInfo.name);
        FmListDeleteRecordActivity activity = Robolectric.buildActivity(FmListDeleteRecordActivity.class, action).setup().get();
        // The screen stays open after setup and does not finish itself.
        assertEquals(false, activity.isFinishing());
        activity.finish();
    }
}
