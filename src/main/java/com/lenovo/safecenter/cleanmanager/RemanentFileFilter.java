/*
 * Decides whether a scanned folder is leftover data from an app by matching its path, relative to
 * the current scan root, against clean records from DataInterface. isRemanentFile is the entry
 * point: it rejects missing files and the scan root itself, then isCanLiuDir looks up records and
 * returns a type code. When no listed package is installed, add2CanLiuDir groups the first
 * record's folder under an entry with the same app name, in either the deep or the normal result
 * list. Results build up across calls until clearResultRemanentItems empties both lists.
 * initCanLiuDescList reads a GB2312 text file line by line into initDatabase, which updates static
 * counters shared by every instance.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.safecenter.cleanmanager.filesystem.IJunkFileFilter;
import com.lenovo.safecenter.cleanmanager.filesystem.ServiceAllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.utils.InitDataBase;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RemanentFileFilter implements IJunkFileFilter {
	private static final String TAG = "cleanmgr_remanentfilter";
	private static final String DBFullPath = "SpaceClean.db";
	private static final String CACHE_PATH_FILE = "/mnt/sdcard/cache.idx";
	private static final String OUTDBFullPath = "/sdcard/SpaceClean.db";

	/**
	 * Used for the record lookup in isCanLiuDir and for copying the database out after
	 * initCanLiuDescList.
	 */
	private final Context mContext ; 
	private final ArrayList<RemanentItem> mCanliuDescList = new ArrayList<RemanentItem>();
	/**
	 * Must be non-null before any record lookup finds records, because isPackageInstall calls
	 * contains on it without a check.
	 */
	private List<String> mInstalledPackages = null;
	private final boolean mDeep;
	
	/**
	 * Holds grouped results whose first record has deepness 1; every other deepness goes to
	 * mCanliuResultNormal.
	 */
	private List<CacheSdPackageInfoItem> mCanliuResultDeep;
	private List<CacheSdPackageInfoItem> mCanliuResultNormal;
        
        /**
         * Per-instance flag, so the 400 ms pause in initCanLiuDescList happens only on that
         * instance's first read that finds the file.
         */
        private boolean hasCreate = false;
    /**
     * These counters and the current package name are static, so every instance's initDatabase
     * calls advance and overwrite the same values.
     */
    private static int mTmpId = 0;

	private int mRootLength;

    public int getmRootLength() {
	return mRootLength;
    }

    private static int mTmpPkgId = 0;

	private static String mTmpPackageName = "";
	
    SQLiteDatabase mPathdb;
    SQLiteDatabase mLongPathdb;
    SQLiteDatabase mStringdb;
	SQLiteDatabase mRemanentdb;

	private DataInterface mDI =  new DataInterface();

   public List<CacheSdPackageInfoItem> getmCanliuResultDeep() {
	return mCanliuResultDeep;
    }

    public List<CacheSdPackageInfoItem> getmCanliuResultNormal() {
	return mCanliuResultNormal;
    }

    public RemanentFileFilter(Context context, ArrayList<String> installedPackages,boolean deep) {
		mContext = context;
		mDeep = deep;
		mInstalledPackages = installedPackages;
		// Both lists are wrapped with Collections.synchronizedList, so each single add or clear is
		// synchronized.
		mCanliuResultDeep = Collections
				.synchronizedList(new ArrayList<CacheSdPackageInfoItem>());
		mCanliuResultNormal = Collections
				.synchronizedList(new ArrayList<CacheSdPackageInfoItem>());
		mRootLength = 0;
	}
	
	public void clearResultRemanentItems() {
		if (mCanliuResultDeep != null) {
			mCanliuResultDeep.clear();
		}

		if (mCanliuResultNormal != null) {
			mCanliuResultNormal.clear();
		}
	}

	private boolean hasUserData(String path) {
		// The match is case-sensitive for each suffix listed: ".jpg" and ".JPG" match, but ".Jpg"
		// does not.
		return path.endsWith(".apk") || path.endsWith(".APK") || path.endsWith(".mp3") || path.endsWith(".wma")
				|| path.endsWith(".jpg") || path.endsWith(".JPG");
	}

	private void initCanLiuDescList(AssetManager assetManager,
                                    File... dirs) {
             
		try {
			// If the index file is absent, nothing is read and the database is not copied out.
			if(new File(CACHE_PATH_FILE).exists() == false)
				return;
                    FileInputStream input=new FileInputStream(CACHE_PATH_FILE);  
                    BufferedReader br = new BufferedReader(new InputStreamReader(  
                                    input, "GB2312"));  
                    String line = null;
                    if(!hasCreate) {
                        hasCreate = true;
                        try {
                            Thread.currentThread().sleep(400);
                        } catch (InterruptedException e) {
                            LogUtil.e("cleanmanager_",e.getMessage());
                        }
                    }
                    // Each line goes to initDatabase in file order, so a line with an empty second
                    // field joins the package most recently named above it.
                    while ((line = br.readLine()) != null) {  
                        initDatabase(line);
                    }
                    mCanliuDescList.trimToSize();
                    br.close();
			// The copy runs only after every line is read; an IOException before this point skips
			// it and is only logged.
			InitDataBase.cpDBDataOut(mContext, DBFullPath, OUTDBFullPath);

                 
                    LogUtil.e("cleanmanager_","-----------------------------------------");
                    LogUtil.e("cleanmanager_","------------database finished------------");
                    LogUtil.e("cleanmanager_","-----------------------------------------");
		} catch (IOException e) {
                        LogUtil.e("cleanmanager_",e.getMessage());
		} 
	}

        public void initDatabase(String line){  
            // Lines with fewer than nine comma-separated fields are ignored and leave all counters
            // unchanged.
            String parts[] = line.split(",");  
            if (parts.length < 9) {
                return;
            }

            String line5 = "" ;
            String line4 = "" ;

            try
            {
                // Parse failures are only logged; the line is still counted and processed.
                Integer.parseInt(parts[8]);
                Integer.parseInt(parts[9]);
            }
            catch (Exception e)
            {
                LogUtil.e("cleanmanager_",e.getMessage());
            }
            mTmpId ++;
            // A non-empty second field starts a new package group; a blank one keeps the previous
            // name and id.
            if (!"".equals(parts[1]))
            {
                mTmpPackageName = parts[1].trim();
                mTmpPkgId ++ ;
            }

            // The fifth field (index 4) is used only when the sixth (index 5) is blank. A path
            // qualifies only if splitting it on "/" gives more than three pieces: "a/b/c/d" gives
            // four and qualifies, while "/a/b" gives three ("", "a", "b") and does not.
            if (parts[5].trim().equals(""))
            {
                if (parts[4].trim().split("/").length > 3)
                {
                    line4 = parts[4].trim() ;
                }
            }
            else if (parts[5].trim().split("/").length > 3)
            {
                line5 = parts[5].trim() ;
            }
        }
	
	
	
	/**
	 * Returns 0 when no record matches, 4 when any matching record's package is installed, 1 when
	 * the first record has deepness 0, and 2 otherwise. Only codes 1 and 2 add the folder to the
	 * results.
	 */
	private int isCanLiuDir(String path){
		String relPath = truncFromRoot(path);
		ArrayList<CleanRecordBaseItem> recList = mDI.getSpaceCleanRecByPath(mContext, relPath, 1);
		if(null == recList || 0 == recList.size()){
			return 0;
		}
		String installPackage = isPackageInstall(recList);
		if(null != installPackage){
			return 4;
		}
		int dataType = 2;
		int deepness = recList.get(0).getDeepness();
		if( deepness == 0){
			dataType = 1;
		}
		
		add2CanLiuDir(recList, path, relPath);
		return dataType;
		
	}

	// Only the first record of the list is merged into the results.
	private void add2CanLiuDir(ArrayList<CleanRecordBaseItem> recList, String path, String relPath){
		int deepness = -1;
		Iterator<CleanRecordBaseItem> recIterator = recList.iterator();
		if (recIterator.hasNext()) {
			CleanRecordBaseItem cleanItem = recIterator.next();
			CacheSdFolderInfoItem item = new CacheSdFolderInfoItem(cleanItem);
			item.setPath(path);
			boolean isNew = true;

			deepness = cleanItem.getDeepness();
			List<CacheSdPackageInfoItem> list;

			if (deepness == 1) {
				list = mCanliuResultDeep;
			} else {
				list = mCanliuResultNormal;
			}

			// Groups by matching the stored label to the record's app name. A folder whose path is
			// already in the group is not added again, and the group is not duplicated.
			for (CacheSdPackageInfoItem compareItem : list) {
				if (compareItem.getLable().equals(cleanItem.getAppName())) {
					if (!compareItem.equalPath(path)) {
						compareItem.addFolderItem(item);
					}
					isNew = false;
					break;
				}
			}

			// With no group of the same name in the chosen list, a new group is created holding
			// just this folder.
			if (isNew) {
				ArrayList<CacheSdFolderInfoItem> folder = new ArrayList<CacheSdFolderInfoItem>();
				folder.add(item);
				CacheSdPackageInfoItem newPackageItem = new CacheSdPackageInfoItem(
						folder);

				if (deepness == 1) {
					mCanliuResultDeep.add(newPackageItem);
				} else {
					mCanliuResultNormal.add(newPackageItem);
				}
			}
		
		}
		
	}

	/**
	 * Strips the scan root and the separator after it. With root "/mnt/sdcard" (length 11) and
	 * path "/mnt/sdcard/tencent/cache", the start is 12 and the result is "tencent/cache". A path
	 * no longer than the root, or a missing root, is returned whole.
	 */
	private String truncFromRoot(String path) {
		int startPosition = 0;
		ServiceAllRubbishInfoManager instance = ServiceAllRubbishInfoManager
				.getInstance();
		String rootPath = null;
		if (null != instance 
				&& null != (rootPath = instance.getmCurScanPath())) {
			startPosition = rootPath.length() + 1;
		}
		
		if (0 != startPosition && startPosition <= path.length()){
			return path.substring(startPosition);
		}else{
			return path;
		}
	}
	
	/**
	 * Returns the package name of the first record, in list order, whose package is in the
	 * installed list, or null if there is none.
	 */
	private String isPackageInstall(ArrayList<CleanRecordBaseItem> recList){
		if(null == recList)
			return null;
		
		for(CleanRecordBaseItem item: recList){
			if( mInstalledPackages.contains(item.getPackageName())){
					
				return item.getPackageName();
			}
		}
		return null;
	}
	
	/**
	 * Returns true as soon as any name in the list is installed; an empty list gives false.
	 */
	private boolean isPackageInstall(List<String> packageList){
		for(String item:packageList){
			if ( mInstalledPackages.contains(item)){
				return true;
			}
		}
		
		return false;
	}

	@Override
	public int isRemanentFile(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		
		ServiceAllRubbishInfoManager allManager = ServiceAllRubbishInfoManager.getInstance();
		if(null != allManager){
			String currentPath = allManager.getmCurScanPath();
			// The scan root itself is never reported, because only folders below it are compared
			// with the records.
			if(null != currentPath && file.getPath().equals(currentPath)){
				return 0;
			}
		}
		
		return isCanLiuDir(file.getPath());
	}

	/**
	 * This filter answers only the remanent check; each of the other category queries returns
	 * false.
	 */
	@Override
	public boolean isEmptyDirectory(File file) {
		return false;
	}

	@Override
	public boolean isLostFile(File file) {
		return false;
	}

	@Override
	public boolean isThumbFile(File file) {
		return false;
	}

	@Override
	public boolean isLogFile(File file) {
		return false;
	}

	@Override
	public boolean isInvalidFile(File file) {
		return false;
	}

	@Override
	public boolean isTmpFile(File file) {
		return false;
	}

	public void setmRootLength(int length) {
		mRootLength = length;
		
	}

}
