/*
 * Thread that copies one database file from a private databases directory into a cleanDB folder on
 * external storage. The index given to the constructor selects the file name, both paths are built
 * up front, and run only calls Tools.copyDeleteRecordDB with them.
 */
package com.lenovo.fmsafe.cleanmanager.normalclean;

import android.os.Environment;

import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;

import java.io.File;

public class FmCopyDatabaseThread extends Thread {
    private String dbPath = "/data/data/com.syteza.safecenter/databases/";
    private int threadId = -1;
    private String oldPath;
    private String newPath = Environment.getExternalStorageDirectory() + File.separator + "cleanDB" + File.separator;
    private String[] dbPathArray = {"powercenter.db", "SpaceClean.db",
            "delete_list.db", "scanresult_reader.db", "scanresult_writer.db",
            "junk_collector_list.db"};

    public FmCopyDatabaseThread(int id) {
        this.setName("FmCopyDatabaseThread");
        this.threadId = id;
        initPath();
    }

    /**
     * newPath is still the folder when mkdir runs, so the folder is created before the file name
     * is added; id 0 gives paths ending in powercenter.db. Indexes beyond 0 to 5 throw from the
     * constructor.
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
        LogUtil.d("hu0hu", "FmCopyDatabaseThread start");
        Tools.copyDeleteRecordDB(oldPath, newPath);
    }
}
