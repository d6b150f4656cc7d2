/*
 * Dispatches on three broadcast actions: it opens the deleted-records screen, sets the scan-extra
 * preference and restarts the scan, or creates test junk files and opens a screen listing their
 * paths. For the third action, addJunkFile fills filePathList with the paths it creates, and
 * onReceive reads that list straight afterwards. Because of this, the list must be rebuilt before
 * it is read. The actions are distinct strings, so at most one branch runs per broadcast.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.lenovo.fmsafe.cleanmanager.activity.FmListDeleteRecordActivity;
import com.lenovo.fmsafe.cleanmanager.activity.FmListTestFilePathActivity;
import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ListDeletedRecordsReceiver extends BroadcastReceiver {

    /**
     * Replaced wholesale by each addJunkFile call with the package names from Tools.
     */
    private ArrayList<String> pkgNameList = new ArrayList<String>();
    /**
     * Rebuilt empty at the start of each addJunkFile call and holds only paths of files that did
     * not exist before that call.
     */
    private ArrayList<String> filePathList = new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.syteza.safecenter.cleanmanager.deleted.records".equals(action)) {
            LogUtil.d("cleanmgr_onekeyclear", "run ListDeletedRecordsReceiver   onReceive start ListDeleteRecordActivity");
            Intent intent2 = new Intent(context, FmListDeleteRecordActivity.class);
            // A receiver's Context is not an activity, so the activity start needs a new task.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
        if("com.syteza.safecenter.cleanmanager.scan.extras".equals(action)){
            LogUtil.d("cleanmgr_scanner","run ListDeletedRecordsReceiver  ListDeletedRecordsReceiver  onReceive restartScan");
            DisPreferenceFile.putIsScanExtra(context,true);
            WatchListInterface.restartScan(context, true);
        }
        // for testing the cleaning of files
        if ("com.syteza.safecenter.cleanmanager.add.junk.files".equals(action)) {
            LogUtil.d("hu0hu", "ListDeletedRecordsReceiver  onReceive addJunkFile");
            addJunkFile(context);
            Intent intent2 = new Intent(context, FmListTestFilePathActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The list holds only newly created files, so a second broadcast for the same records
            // finds every file already present, leaves the list empty and shows the toast instead.
            if(null != filePathList && filePathList.size() > 0){
                intent2.putStringArrayListExtra("filepath", filePathList);
                LogUtil.d("hu0hu", "add filePathList to TestFilePathActivity:list size ==" + filePathList.size());
                context.startActivity(intent2);
            }else{
                Toast.makeText(context, "已经添加了！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void addJunkFile(Context context) {
        pkgNameList = Tools.getPkgNameList(context);
        DataInterface dataInterface = new DataInterface();
        filePathList = new ArrayList<String>();
        for (String pkgName : pkgNameList) {
            // For each package name, every record returned for argument 2 yields one file under
            // external storage.
            for (CleanRecordBaseItem item : dataInterface.getSpaceCleanRecByPkgName(context, pkgName, 2)) {
                String path = item.getPath();
                String sdCardRoot = Environment.getExternalStorageDirectory().toString();
                // A record path such as "a/b" gives <external root>/a/b/myFile.txt.
                File filePath = new File(sdCardRoot + File.separator + path, "myFile.txt");
                // Only a missing file is recorded, so a file left by an earlier run is rewritten
                // below but not listed.
                if(!filePath.exists()) {
                    filePath.setWritable(true);
                    filePath.setReadable(true);
                    filePath.setExecutable(true);
                    // Creates the missing directories so that createNewFile below has a parent to
                    // create the file in.
                    filePath.getParentFile().mkdirs();
                    LogUtil.d("hu0hu", "filePath==" + filePath.getAbsolutePath());
                    filePathList.add(filePath.getAbsolutePath());
                }
                try {
                    // 创建文件
                    filePath.createNewFile();
                    // Runs whether or not createNewFile created the file, so each file's content
                    // is set to its own absolute path on every call.
                    writeByFileWrite(filePath, filePath.getAbsolutePath());
                    LogUtil.d("hu0hu", "create sussess! ");
                } catch (IOException e) {
                    LogUtil.d("hu0hu", "create file error :" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 使用FileWrite写入文件
     */
    private void writeByFileWrite(File file, String content) {
        // FileWriter(file) truncates any existing content; errors are logged and not rethrown, and
        // the finally block closes the writer if it was opened.
        FileWriter fw = null;
        try {
            fw = new FileWriter(file);
            fw.write(content);
        } catch (IOException ex) {
            LogUtil.d("hu0hu", "writeByFileWrite error == " + ex.toString());
            ex.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
