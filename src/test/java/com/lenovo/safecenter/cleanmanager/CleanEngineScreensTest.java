/*
 * Builds each cleaning screen from an intent and checks what it shows once its loading is done.
 * The screens covered are the file browser, the picture browser, the disk-info screen and the two
 * drop-down layouts. newProcess resets the engine's shared state before each test, so values set
 * by one test, such as the picture lists, do not leak into the next. waitFor lets background
 * loaders post their results back to the main thread.
 */
package com.lenovo.safecenter.cleanmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.diskinfo.DiskInfoActivity;
import com.lenovo.safecenter.cleanmanager.filebrowser.ui.FileBrowserActivity;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.imagebrowser.ui.ImageBrowserActivity;
import com.lenovo.safecenter.cleanmanager.ui.DeepDropDownLinearLayout;
import com.lenovo.safecenter.cleanmanager.ui.DropDownLinearLayout;
import com.lenovo.safecenter.cleanmanager.services.CleanServiceTest;
import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The engine's own screens, each opened by an intent. */
@RunWith(RobolectricTestRunner.class)
public class CleanEngineScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        CleanServiceTest.resetEngine();
    }

    /**
     * At most 100 rounds of 50 ms (about 5 seconds), idling the main looper each round; it returns
     * without failing, so the caller's assertions must catch a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The browser opened on a folder lists its folders first, then its files, by name. */
    @Test
    public void fileBrowserListsTheFolderGivenByIntent() throws Exception {
        File dir = new File(app.getFilesDir(), "browse");
        // One folder and two files of 10 and 20 bytes. Their names are chosen so that a pure name
        // sort would put a.txt before b_folder.
        new File(dir, "b_folder").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
            out.write(new byte[10]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "c.log"))) {
            out.write(new byte[20]);
        }
        Intent intent = new Intent(app, FileBrowserActivity.class)
                .putExtra(FileBrowserActivity.INIT_PATH, dir.getPath())
                .putExtra(FileBrowserActivity.TITLE_NAME, "Cache");
        FileBrowserActivity activity = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.cleanmgr_file_listview);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        // b_folder comes first although a.txt sorts before it by name, which shows that folders
        // are listed before files.
        assertEquals(3, adapter.getCount());
        assertEquals("b_folder", ((File) adapter.getItem(0)).getName());
        assertEquals("a.txt", ((File) adapter.getItem(1)).getName());
        assertEquals("c.log", ((File) adapter.getItem(2)).getName());
        assertEquals("Cache", ((TextView) activity.findViewById(R.id.fmsafe_title)).getText().toString());
    }

    /** The picture browser shows the deep scan's picture groups in their grids; empty grids are hidden. */
    @Test
    public void imageBrowserShowsTheScannedGroups() throws Exception {
        File dir = new File(app.getFilesDir(), "Pictures/Screenshots");
        dir.mkdirs();
        File shot = new File(dir, "s1.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[300]);
        }
        Photo photo = new Photo(1, "s1.png", 300, shot.getPath(), 7, 0);
        List<PhotoGroup> manual = new ArrayList<>(Collections.singletonList(
                new PhotoGroup(7, "Screenshots", photo, new ArrayList<>(Collections.singletonList(photo)), 300)));
        DeepCleanManager manager = DeepCleanManager.getInstance(app);
        // The lists are set directly on the shared manager, so the screen shows them without a
        // scan; the empty other and camera lists should leave their grids hidden.
        manager.setManualImageList(manual);
        manager.setOtherImageList(new ArrayList<>());
        manager.setCameraImageList(new ArrayList<>());

        ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent(app, ImageBrowserActivity.class).putExtra("imagesumsize", 300L)).setup().get();
        GridView grid = activity.findViewById(R.id.cleanmgr_image_gridview_manual);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter builds the cell view itself, so the group name can be read without laying
        // out the grid.
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("Screenshots", ((TextView) cell.findViewById(R.id.cleanmgr_group_name)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cleanmgr_image_other_layout).getVisibility());
    }

    /** The disk-info screen shows the storage volume's total and free space as the file system reports them. */
    @Test
    public void diskInfoShowsTheVolumeSizes() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        // Registers 1000 blocks in total, with 400 free and 400 available, for the external
        // storage path.
        ShadowStatFs.registerStats(ext, 1000, 400, 400);
        DiskInfoActivity activity = Robolectric.buildActivity(DiskInfoActivity.class,
                new Intent(app, DiskInfoActivity.class)).setup().get();
        View card = activity.findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_layout);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, card.getVisibility());
        String total = ((TextView) activity.findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_totalsize)).getText().toString();
        String free = ((TextView) activity.findViewById(R.id.cleanmgr_diskinfo_inner_sdcard_remanentsize)).getText().toString();
        // The expected total uses the app's own size formatter on 1000 blocks times the shadow's
        // block size.
        assertEquals("Total: " + FormatsizeToolUtils.newFormat(1000L * ShadowStatFs.BLOCK_SIZE), total);
        // Only the prefix of the free-space text is checked.
        assertTrue(free, free.startsWith("Free: "));
    }

    /** A drop-down layout inflated with a content layout holds its header first, then that content. */
    @Test
    public void dropDownLayoutsTakeTheirContentLayout() {
        android.util.AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.contentLayoutId, String.valueOf(R.layout.cleanmgr_deepclean_title)).build();
        DropDownLinearLayout layout = new DropDownLinearLayout(app, attrs);
        assertEquals(2, layout.getChildCount());
        // The first child is the header, and the toggle text it exposes is the one inside that
        // header.
        assertEquals(layout.getToggleText(), layout.getChildAt(0).findViewById(R.id.toggle_text));
        DeepDropDownLinearLayout deep = new DeepDropDownLinearLayout(app, attrs);
        assertEquals(2, deep.getChildCount());
        // For the deep variant, the first child is itself the hotspot view.
        assertEquals(deep.getHotspotView(), deep.getChildAt(0));
    }
}
