/*
 * Dispatches three broadcast actions. The first opens the deleted-records screen; the second
 * stores an extra-scan flag in preferences and restarts scanning. The third creates a marker file
 * inside each junk cache path recorded for a set of packages, then opens a screen listing the
 * files it newly created. addJunkFile fills filePathList, and onReceive reads that list right
 * afterwards, so the two steps must run in that order.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.lenovo.safecenter.cleanmanager.external.WatchListInterface;
import com.lenovo.safecenter.cleanmanager.utils.DisPreferenceFile;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ListDeletedRecordsByReceiver extends BroadcastReceiver {
	/**
	 * Package names from Tools.getPkgNameList; if the reflective call fails, the list from the
	 * previous call (initially empty) is kept.
	 */
	private ArrayList<String> pkgNameList = new ArrayList<String>();
	/**
	 * Absolute paths of files created by the latest addJunkFile call; the list is replaced by a
	 * new one on each call.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.syteza.safecenter.cleanmanager.deleted.records".equals(action)) {
			LogUtil.d("cleanmgr_onekeyclear", "run ListDeletedRecordsReceiver   onReceive start ListDeleteRecordActivity");
			Intent intent1 = new Intent(
					"com.syteza.safecenter.cleanmanager.deleted.records");
			// NEW_TASK is needed to start an activity from a non-activity context such as a
			// receiver.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);

		}

		if ("com.syteza.safecenter.cleanmanager.scan.extras".equals(action)) {
			LogUtil.d("cleanmgr_scanner", "run ListDeletedRecordsReceiver " +
					" ListDeletedRecordsReceiver  onReceive restartScan");
			DisPreferenceFile.putIsScanExtra(context, true);
			WatchListInterface.restartScan(context, true);
		}
		if ("com.syteza.safecenter.cleanmanager.add.junk.files".equals(action)) {
			LogUtil.d("junktest", "ListDeletedRecordsReceiver  onReceive addJunkFile");
			addJunkFile(context);

			Intent intent1 = new Intent("com.syteza.safecenter.cleanmanager.deleted.listtest");
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The list screen opens only when this run created at least one new file; if every
			// file already existed, only a short toast is shown.
			if(filePathList!=null && filePathList.size()>0){
				intent1.putStringArrayListExtra("filepath", filePathList);
				LogUtil.d("junktest", "add filePathList to TestFilePathActivity:list size =="+filePathList.size());
				context.startActivity(intent1);
			}else{
				Toast.makeText(context, "已经添加了！", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Reads space-clean records of type 2 for each package and makes sure a myFile.txt exists
	 * under each record path below external storage.
	 */
	protected void addJunkFile(Context context) {
		try {
			Class<?> clazz = Class.forName("com.lenovo.safecenter.cleanmanager.utils.Tools");
			Method mtd = clazz.getDeclaredMethod("getPkgNameList", Context.class);
			pkgNameList = (ArrayList<String>) mtd.invoke(null, context);
		} catch (Exception e) {
		}

		DataInterface di = new DataInterface();
		filePathList=new ArrayList<String>();

		for (String packageName : pkgNameList) {
			String path = null;
			// Each record's path is appended to the external storage directory, so it is treated
			// as a relative path.
			ArrayList<CleanRecordBaseItem> cacheListByPkgName = di.getSpaceCleanRecByPkgName(context,packageName, 2);
			LogUtil.d("junktest", "packageName="+packageName + " ,cacheListByPkgName size="+cacheListByPkgName.size());				
			for (CleanRecordBaseItem mCacheAppPathDBItem : cacheListByPkgName) {
				path = mCacheAppPathDBItem.getPath();


				String SDPATH = Environment.getExternalStorageDirectory().toString();
				// E.g. a record path a/b yields <external storage>/a/b/myFile.txt.
				File file = new File(SDPATH + File.separator + path, "myFile.txt");

				// Only files that do not exist yet are added to filePathList and get their parent
				// directories created, so a second run over the same records adds nothing.
				if (!file.exists()) {
					file.setWritable( true);
					file.setReadable(true);
					file.setExecutable(false);
					file.getParentFile().mkdirs();
					LogUtil.d("junktest", "filePath=="+file.getAbsolutePath());
					filePathList.add(file.getAbsolutePath());
				}
				try {
					// createNewFile does nothing for an existing file, and in either case the
					// write below replaces the file's contents with its own absolute path.
					file.createNewFile();
					writeByFileWrite(file, file.getAbsolutePath());
					LogUtil.d("junktest", "create sussess! ");
				} catch (IOException e) {
					LogUtil.d("junktest", "create file error :" + e.toString());
					e.printStackTrace();
				}

			}
		}


	}

	/**
	 * Replaces f's contents with str, logs any write failure and closes the writer in finally.
	 */
	private void writeByFileWrite(File f,String str){
		FileWriter fw = null;
		try {
			fw =new FileWriter(f);
			fw.write(str);
		} catch(IOException e) {
			LogUtil.d("junktest", "writeByFileWrite error == "+e.toString());
			e.printStackTrace();
		}finally {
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
