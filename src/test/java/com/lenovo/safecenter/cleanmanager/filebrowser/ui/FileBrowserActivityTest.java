package com.lenovo.safecenter.cleanmanager.filebrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.safecenter.cleanmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileBrowserActivityTest {

    /** Job 9: the browser opened on a folder lists its folders first, then its files, by name. */
    @Test
    public void listsTheFolderGivenByIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "browse");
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
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals("b_folder", ((File) adapter.getItem(0)).getName());
        assertEquals("a.txt", ((File) adapter.getItem(1)).getName());
        assertEquals("c.log", ((File) adapter.getItem(2)).getName());
        assertEquals("Cache", ((TextView) activity.findViewById(R.id.fmsafe_title)).getText().toString());
    }
}
