/*
 * Thread that copies one database file from a private databases directory into a clean4AppDB
 * folder on external storage. The constructor index picks the file name from dbPathArray and
 * builds both paths, and run hands them to Tools.copyDeleteRecordDB.
 */
package com.lenovo.fmsafe.cleanmanager.normalclean;

import android.os.Environment;

import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;

public class FmCopyDatabase4AppThread extends Thread {
    private String dbPath = "/data/data/com.lenovo.safecenter.cleanmanager.app/databases/";
    private int threadId = -1;
    private String oldPath;
    private String newPath = Environment.getExternalStorageDirectory() + File.separator + "clean4AppDB" + File.separator;
    private String[] dbPathArray = {"powercenter.db", "SpaceClean.db",
            "delete_list.db", "scanresult_reader.db", "scanresult_writer.db",
            "junk_collector_list.db"};

    public FmCopyDatabase4AppThread(int id) {
        this.setName("FmCopyDatabase4AppThread");
        this.threadId = id;
        initPath();
    }

    /**
     * The folder is created before the file name is appended, because newPath still names the
     * folder here; for id 2 both paths end in delete_list.db. An index outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException in the constructor.
     */
    private void initPath() {
        oldPath = dbPath + dbPathArray[threadId];
        File database = new File(newPath);
        if (!database.exists()) {
            database.mkdir();
        }
        newPath += dbPathArray[threadId];
    }

    @Override
    public void run() {
        super.run();
        LogUtil.d("hu0hu", "FmCopyDatabase4AppThread start");
        Tools.copyDeleteRecordDB(oldPath, newPath);
    }
}
