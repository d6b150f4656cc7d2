/*
 * Stores cleaning scan results in SQLite through three helper singletons: one for app info, one
 * for per-folder app junk and one for system junk paths. Each list method walks its input and
 * passes each element to a single-row write method, and returns early on a null list. App info is
 * written only when no row exists yet for the package name. App junk and system junk rows are
 * matched by path, updated if found and inserted otherwise. System junk sizes are read from the
 * file system at write time, so the stored values reflect disk state when the call runs.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.filesystem.ServiceAllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScanResultDBModel {
	
	/**
	 * Size stored for an empty directory, 4*1024 = 4096, which is written with a count of 1.
	 */
	private static int FOLDER_SIZE = 4*1024;
	
    /**
     * A null list writes nothing. Items the rubbish manager already holds in its current list are
     * skipped; the check is passed the package name.
     */
    public static void AddAppInfoListIntoDB(Context context, SQLiteDatabase db,List<CacheSdPackageInfoItem> ls) {
    	
    	int i;	
    	if(ls == null)
    		return;

    	for (i = 0; i < ls.size(); i++)
        {
        	if(ServiceAllRubbishInfoManager.getInstance().hasCurListContainedPackageName(ls.get(i).getPackageName()))     		
        		continue;

        	insertAppInfo(context, db, ls.get(i));
        }
    }
    
    /**
     * A row already present for the package name is left unchanged, so a later label or icon for
     * that package is not written.
     */
    public static void insertAppInfo(Context context, SQLiteDatabase db,CacheSdPackageInfoItem item) {
    	
    	String packageName = item.getPackageName();
    	String appName = item.getLable();
    	Bitmap icon = item.getIcon();

    	ScanResultAppInfoDBHelper appDbOp = ScanResultAppInfoDBHelper.getInstance();
    	boolean bAppInfo = appDbOp.isExistAppInfo(db, packageName);
    	if(!bAppInfo)
    	{
    		appDbOp.insertAppInfo(db, packageName, appName, icon);
    	}
    }
    
    /**
     * Unlike AddAppInfoListIntoDB, this does not consult the rubbish manager. Null items and items
     * without a folder list are skipped, and every folder row gets the same type and isDelete.
     */
    public static void AddAppJunkListIntoDB(Context context, SQLiteDatabase db, List<CacheSdPackageInfoItem> ls,int type, int isDelete) {
    	
    	int i,j;
        CacheSdPackageInfoItem item;
        CacheSdFolderInfoItem folderInfo;
        List<CacheSdFolderInfoItem> folderInfoList;

    	if(ls == null)
    		return;

    	for (i = 0; i < ls.size(); i++)
        {
            item = ls.get(i);
            if(item == null)     		
            	continue;

            folderInfoList = item.getCacheFolderInfo();
            if(folderInfoList == null)
            	continue;

            for (j = 0; j < folderInfoList.size(); j++) {
            	folderInfo = folderInfoList.get(j);
            	insertAppJunk(context, db, folderInfo, type, isDelete);
            }
        }
    }
    
    public static void insertAppJunk(Context context, SQLiteDatabase db,CacheSdFolderInfoItem item,int type, int isDelete) {
    	
    	String packageName = item.getPackageName();
    	String appName = item.getLable();
    	String path = item.getPath();
    	String junkName = item.getPathName();
    	String junkDesc = item.getDescription();
    	String alert = item.getAlert();
    	long size = item.getFileSize();
    	int count = item.getFileCount();
    	
    	AppJunkDBItem junkItem = new AppJunkDBItem
    									(packageName, appName, path, size, count, junkName
    											, junkDesc, alert, type, 0, isDelete);
    	ScanResultAppJunkDBHelper appJunkDbOp = ScanResultAppJunkDBHelper.getInstance();
    	// The match uses the path alone, so a folder seen again goes to updateAppJunk instead of
    	// adding a second row.
    	boolean bAppInfo = appJunkDbOp.isExistAppJunk(db, path);
    	LogUtil.i("cleanmgr_scanner", "----path ="+path + "  isExistAppJunk = " + bAppInfo);
    	if(bAppInfo)
    	{
    		appJunkDbOp.updateAppJunk(db, junkItem);
    	}
    	else
    	{
    		appJunkDbOp.insertAppJunk(db, junkItem);
    	}
    }

    public static void AddSystemJunkListIntoDB(Context context, SQLiteDatabase db, ArrayList<File> ls, int type) {

    	int i;	
    	if(ls == null)
    		return;

		for (i = 0; i < ls.size(); i++)
		{
			String path = ls.get(i).getAbsolutePath();
			LogUtil.e("cleanmgr_dbinfo", "system path = " + path + " type =  " + type);
			insertSystemJunk(context, db, ls.get(i), type);
		}
    }
    
    /**
     * A null or missing file writes nothing. A plain file takes its byte length and a count of 1,
     * and a non-empty directory is sized by FileHelper.
     */
    private static void insertSystemJunk(Context context, SQLiteDatabase db,File file, int type) {
    	
    	if(file == null || !file.exists())
    		return;

    	long folderSize = 0;
    	int folderCount = 0;
    	ScanResultSystemDBHelper dbOp = ScanResultSystemDBHelper.getInstance();
    	if (file.isDirectory()) 
    	{
    		if(FileUtils.isEmptryDir(file)) {    			
    			folderSize = FOLDER_SIZE;
    			folderCount = 1;
    		} else {
    			try {
        			folderSize = FileHelper.getSpecialFilefolderSize(file);
    			} catch (Exception e) {
    				// If sizing throws, the row is still written, with size 0.
    				e.printStackTrace();
    			}	
    		}			
		}
    	else
    	{
    		folderSize = file.length();
    		folderCount = 1;
    	}
    	
    	// last two arguments: isCheck and deep, both cleared
    	if(dbOp.isExistSystemJunk(db, file.getAbsolutePath())) {
    		dbOp.updateSystemJunk(db, file.getAbsolutePath(), folderSize, folderCount, type, 0, 0);
    	} else {
    		dbOp.insertSystemJunk(db, file.getAbsolutePath(), folderSize, folderCount, type, 0, 0);
    	}
    }
    
	
}
