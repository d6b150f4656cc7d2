/*
 * Runs on its own thread to find APK files in shared storage for the deep-clean feature and hands
 * the results to the shared DeepCleanManager. run() scans first, then builds display items for the
 * normal list and for the avoid list, then reports the APK scan finished under the id given at
 * construction. During the scan, the running total size and a shortened path are pushed to the
 * manager for each accepted file, so progress is visible before the lists arrive. The volatile
 * isStop flag, set from another thread, is checked between and inside the steps; once it is set,
 * lists not yet built are not handed over and no finish is reported.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfoManager;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Tools;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An instance holds the results of one scan, and a Thread can only be started once, so each new
 * scan needs a new instance and id.
 */
public class FmScanApkThread extends Thread {
	private DeepCleanManager deepCleanManager;
    private long apkSize;
    /**
     * Cancellation flag written by another thread through setStop; volatile so this thread sees
     * the change without other locking.
     */
    private volatile boolean isStop;
    /**
     * APKs accepted for the normal list, in cursor order; isContain searches it to drop repeated
     * paths.
     */
    private List<SdcardApkInfo> mApkList = new ArrayList();
    /**
     * APKs whose path NeedavoidPath reports; kept apart and never added to the size total or the
     * progress refresh.
     */
    private List<SdcardApkInfo> mApkList_avoid = new ArrayList();
    private Context mContext;
    /**
     * Scan id passed back with each progress refresh, the avoid list and the finish report.
     */
    private long id;
	private List<String> avoid_path;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public FmScanApkThread(Context context, long ID) {
        super();
        this.setName("FmScanApkThread");
        this.mContext = context;
        deepCleanManager = DeepCleanManager.getInstance(mContext);
        this.id = ID;
        avoid_path = deepCleanManager.getCleanPathList();
    }

    @Override
    public void run() {
        // The thread was built without a Runnable, so super.run() does nothing here.
        super.run();
        scanApk();
        initApkList();
        initApkListAvoid();
        // Skipped when cancelled, so a stopped scan never reports completion even if its lists
        // were already set.
        if(!isStop){
        	deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.APK, this.id);
        }
    }

	List<String> pathList = new ArrayList<String>();
    /**
     * Counts APKs with a readable version name, the same ones that add to apkSize.
     */
    int apkCount = 0;
    /**
     * Lists only the direct children of each directory, without recursion; non-empty regular files
     * ending in .apk or .APK are registered with SdcardApkInfoManager, and those with a version
     * name add to size, count and progress as in scanApk, but none are put in mApkList.
     */
    private void scanApkWithPath(List<String> path_list) {
		for (String path : path_list) {
			File file = new File(path);
			if (!file.exists() || !file.isDirectory()) {
				continue;
			}
			File[] listFiles = file.listFiles();
			if (listFiles == null) {
				continue;
			}
			for (File file2 : listFiles) {
				if (file2 != null) {
					String apkFilePath = file2.getAbsolutePath();
					if (apkFilePath.endsWith(".apk")||apkFilePath.endsWith(".APK")) {
						if (file2 != null && file2.length() != 0 && file2.exists() && FileUtils.isFile(file2)) {
							SdcardApkInfo sdcardApkInfo = new SdcardApkInfo(apkFilePath, mContext.getPackageManager(), mContext);
							if(!path_list.contains(apkFilePath)){
								SdcardApkInfoManager.getInstance(mContext).addApkInfo(sdcardApkInfo);
								if (sdcardApkInfo.getVersionName()!= null) {
									apkSize += file2.length();
									deepCleanManager.setApkSize(apkSize);
									apkCount++;
									deepCleanManager.refresh(this.id, deepCleanManager.truncFromRoot(apkFilePath));
								}
							}
						}
					}
				}
			}
		}
	}
    
    
    /**
     * Runs only where Tools.hasICS() is true and reads paths from the MediaStore files table
     * rather than walking the disk, so only files already indexed are found; the size is reset to
     * zero first so each scan's total starts fresh.
     */
    private void scanApk() {
        apkSize = 0;
        deepCleanManager.setApkSize(apkSize);
        Tools.hasICS();
        LogUtil.d("cleanmgr_ui_scan", "isMediaScanning?=" +  Tools.isMediaScannerRunning(mContext));
        if (Tools.hasICS()) {
            Uri uri = Uri.parse("content://media/external/file");
            String[] columns = null;
            // Matches rows whose _data ends in .apk or .APK; the patterns are bound as arguments
            // rather than joined into the clause.
            String where = "( _data  like ? or  _data  like ?)";
            String[] selectionArgs = new String[]{"%.apk","%.APK"};
            Cursor cusor = null;
            try {
                cusor = mContext.getContentResolver().query(uri, columns, where, selectionArgs, null);
                if (cusor != null) {
                    while (cusor.moveToNext()) {
                       
                    	String apkFilePath = cusor.getString(cusor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    	
                    	// Whitelisted paths and ones already queued for deletion are dropped
                    	// before any file access.
                    	if(WhiteList.needAvoid(mContext, apkFilePath)||deepCleanManager.isContainInDeleteList(apkFilePath)){
                    		continue;
                    	}
                        File sdcardApkFile = new File(apkFilePath);
                        // File.length is 0 for a missing file, so the length check also drops
                        // those; isContain searches only mApkList, so a path seen twice in the
                        // cursor enters the normal list at most once.
                        if (sdcardApkFile.length() != 0 && sdcardApkFile.exists() && FileUtils.isFile(sdcardApkFile) && !isContain(apkFilePath) && !isStop) {
                            SdcardApkInfo sdcardApkInfo = new SdcardApkInfo(apkFilePath, mContext.getPackageManager(), mContext);
                            // Avoid-path APKs are built but go only to mApkList_avoid and skip the
                            // size total and progress refresh.
                            Boolean isInAvoid = deepCleanManager.NeedavoidPath(apkFilePath);
                            if(isInAvoid){
                            	LogUtil.d("cleanmgr_ui_scan", "isInAvoid apk path="+apkFilePath);
                            	mApkList_avoid.add(sdcardApkInfo);
                            	continue;
                            }
                            LogUtil.d("cleanmgr_ui_scan", "scan out apk path="+apkFilePath+"  label="+sdcardApkInfo.loadApkLable(mContext));
                            boolean result = mApkList.add(sdcardApkInfo);
                            // Only APKs whose version name could be read count toward size and
                            // progress; one without it still sits in mApkList but initApkList
                            // drops it. Example: readable files of 3 MB and 5 MB leave apkSize at
                            // 8 MB after the second refresh.
                            if (result && sdcardApkInfo.getVersionName() != null && !isStop) {
                                apkSize += sdcardApkFile.length();
                                deepCleanManager.setApkSize(apkSize);
                                apkCount++;
                                deepCleanManager.refresh(this.id, deepCleanManager.truncFromRoot(apkFilePath));
                            } 
                        }
                   }
                }
            } catch(Exception e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            } finally {
                if (cusor != null) {
                    cusor.close();
                }
            }
        }
    }

    /**
     * Linear search by absolute path, so the cursor loop does work proportional to the list size
     * for every row.
     */
    public boolean isContain(String path) {
        for(SdcardApkInfo  sdcardApkInfo : mApkList){
            if (sdcardApkInfo.getAbsolutepath().equals(path)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Rechecks each entry before building its item, since files may have been removed or queued
     * for deletion after the scan: a missing version name, delete-list membership or a missing
     * file drops it.
     */
    private void initApkList() {
        if (isStop) {
            return;
        }
        List<CleanDetailedItem> list = new ArrayList();
        if (mApkList != null) {
            for (int i = 0; i < mApkList.size(); i++) {
                if (isStop) {
                    return;
                }
                SdcardApkInfo sdcardApkInfo = mApkList.get(i);
                if (sdcardApkInfo != null && sdcardApkInfo.getVersionName() != null && 
                		!deepCleanManager.isContainInDeleteList(sdcardApkInfo.getAbsolutepath())) {
                	File file = new File(sdcardApkInfo.getAbsolutepath());
                    boolean exists = file.exists();
                    if(!exists){
                    	continue;
                    }
                    // The APK's label is shown when it can be loaded; otherwise the full path
                    // serves as the name.
                    String name = sdcardApkInfo.getAbsolutepath();
                    CharSequence label = sdcardApkInfo.loadApkLable(mContext);
                    if(label!=null){
                    	name =  label.toString();
                    }
                    // Size comes from SdcardApkInfo rather than from the File.length figure summed
                    // in scanApk.
                    long apkSize = sdcardApkInfo.getApkSize();
                    CleanDetailedItem mCleanDetailedItem = new CleanDetailedItem(name, apkSize, CleanDetailedItem.RubbishType.APKFILE, 
                    		sdcardApkInfo.getIcon(mContext, sdcardApkInfo.getAbsolutepath()), sdcardApkInfo.getVersionName(), null, sdcardApkInfo.getAbsolutepath());
                    Tools.setApkCleanDetail(mContext, mCleanDetailedItem, sdcardApkInfo);
                    
                    list.add(mCleanDetailedItem);
                }
            }
        }
        if (Constant.DEBUG) {
            for (CleanDetailedItem cleanDetailedItem : list) {
                LogUtil.d("deepclean", "apk:"+cleanDetailedItem.getmCleanItemName());
                LogUtil.d("deepclean", "apk:"+cleanDetailedItem.getFilePath());
            }
        }
        // Called even when the list is empty.
        deepCleanManager.setApkList(list);
        // Only when hasICS is false: if the count in apkTableInsertCount equals the number of
        // built items, status 3 is stored under "zenderen_apk_db_status".
        if(!Tools.hasICS()){
        	int sum = SdcardApkInfoManager.getInstance(mContext).apkTableInsertCount;
        	if(sum == list.size()){
        		LenovoSharePrefsUtils.putInt(mContext, "zenderen_apk_db_status", 3);
        	}
        }
        
    }
    /**
     * Same filtering and item building as initApkList, applied to avoid-path APKs; the result goes
     * to setApkList_avoid together with the scan id.
     */
    private void initApkListAvoid() {
        if (isStop) {
            return;
        }
        List<CleanDetailedItem> list = new ArrayList();
        if (mApkList_avoid != null) {
            for (int i = 0; i < mApkList_avoid.size(); i++) {
                if (isStop) {
                    return;
                }
                SdcardApkInfo sdcardApkInfo = mApkList_avoid.get(i);
                if (sdcardApkInfo != null && sdcardApkInfo.getVersionName() != null && 
                		!deepCleanManager.isContainInDeleteList(sdcardApkInfo.getAbsolutepath())) {
                	File file = new File(sdcardApkInfo.getAbsolutepath());
                    boolean exists = file.exists();
                    if(!exists){
                    	continue;
                    }
                    String name = sdcardApkInfo.getAbsolutepath();
                    CharSequence label = sdcardApkInfo.loadApkLable(mContext);
                    if(label!=null){
                    	name =  label.toString();
                    }
                    long apkSize = sdcardApkInfo.getApkSize();
                    CleanDetailedItem mCleanDetailedItem = new CleanDetailedItem(name, apkSize, CleanDetailedItem.RubbishType.APKFILE, 
                    		sdcardApkInfo.getIcon(mContext, sdcardApkInfo.getAbsolutepath()), sdcardApkInfo.getVersionName(), null, sdcardApkInfo.getAbsolutepath());
                    Tools.setApkCleanDetail(mContext, mCleanDetailedItem, sdcardApkInfo);
                    
                    list.add(mCleanDetailedItem);
                }
            }
        }
        if (Constant.DEBUG) {
            for (CleanDetailedItem cleanDetailedItem : list) {
                LogUtil.d("deepclean", "avoid apk:"+cleanDetailedItem.getmCleanItemName());
                LogUtil.d("deepclean", "avoid apk:"+cleanDetailedItem.getFilePath());
            }
        }
        deepCleanManager.setApkList_avoid(list, id);
        
    }

}
