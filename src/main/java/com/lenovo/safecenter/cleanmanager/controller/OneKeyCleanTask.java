/*
 * Runs a one-key junk clean on a background thread and passes the paths to remove to
 * WatchRubbishManager.cleanJunk. For a normal clean, doInBackground first reads the stored scan
 * result from WatchRubbishManager. It turns each cache, ad, residual and system-junk entry into a
 * DeleteItemInfo appended to mPathList, then counts the expired non-apk files and bytes those
 * entries cover and adds them to running totals in shared preferences. A deep clean skips that
 * step and passes mPathList as given. When the work ends, onPostExecute clears the
 * shared-preference flag for whichever mode ran.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CacheSdPackageInfoItem;
import com.lenovo.safecenter.cleanmanager.filesystem.NormalRubbishData;
import com.lenovo.safecenter.cleanmanager.filewatcher.WatchRubbishManager;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.services.IRemoteCleanCallback;
import com.lenovo.safecenter.cleanmanager.utils.CleanConfigManager;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.lenovo.safecenter.cleanmanager.utils.FileHolder;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Integer result is always 0, and onPostExecute does not read it.
 */
public class OneKeyCleanTask extends AsyncTask<Void, Void, Integer>{
	
	private final boolean	TEST	           	= false;

	private static final String 	TAG                 =   "OneKeyCleanTask";
	private static final boolean 	STANDALONE		    =	false;
	
	private Context                 mContext            =	null;
	
	/**
	 * Paths handed to cleanJunk. With the four-argument constructor this field refers to the
	 * caller's own list, so a non-deep run appends its entries to that list.
	 */
	private List<DeleteItemInfo>    mPathList           =   new ArrayList<DeleteItemInfo>();
	
	private boolean                 isDeep              =	false;
	private boolean isAutoClean =false;
	
	private IRemoteCleanCallback   icall;
	private LinkedList<File>		emptyList			=	new LinkedList<File>();
	private List<String> notCheckedList = new ArrayList<String>();
	/**
	 * Totals from the latest initUnDeepData run, reset to zero at its start and then added to the
	 * weekly counters in preferences.
	 */
	private	long					fileSize			= 0;
	private	long					fileCount			= 0;
	/**
	 * pathList is kept as given, not copied. When isDeep is false, initUnDeepData adds the
	 * database entries after the caller's items and counts both.
	 */
	public OneKeyCleanTask(Context context, List<DeleteItemInfo> pathList, boolean isDeep,boolean isAutoClean) {
		super();
		mContext		=	context;
		mPathList		=	pathList;
		this.isDeep		=	isDeep;
		this.isAutoClean = isAutoClean;
	}
	
	/**
	 * isDeep is set to false whatever deep holds, so this task always takes the non-deep path and
	 * fills its list from the database.
	 */
	public OneKeyCleanTask(Context context , boolean deep, boolean isAutoClean) {
		super();
		mContext		=	context;
		this.isDeep		=	false;
		this.isAutoClean = isAutoClean;
		mPathList.clear();
	}
	
	/**
	 * Must be called before execute, because doInBackground reads icall on the worker thread;
	 * without it, cleanJunk receives null.
	 */
	public void setRemoteCallBack(IRemoteCleanCallback callback){
		this.icall = callback;
	}
	
	/**
	 * Appends to notCheckedList; a null list makes addAll throw NullPointerException.
	 */
	public void addNotCheckedProcessItem(List<String> pathlist){
		notCheckedList.addAll(pathlist);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Names the pooled worker thread so this clean can be told apart in thread dumps and logs.
		Thread.currentThread().setName("OneKeyCleanTask");
		LogUtil.d(TAG,"one key doInBackground");

		// Must run before cleanJunk, since for a non-deep clean this call is what fills mPathList.
		initUnDeepData();
		LogUtil.i(TAG,"in controller OneKeyCleanTask isDeep = " + isDeep+" isAutoClean=  "+isAutoClean);
		WatchRubbishManager.getInstance().cleanJunk(isDeep,isAutoClean,icall,mPathList);

		return 0;
	}
	@Override
	protected void onPostExecute(Integer result) {
		LogUtil.d("hu0hu", "OneKeyCleanTask onPostExecute set isCleanDoing false,isDeep="+isDeep);
		
		// Runs on the main thread after doInBackground returns, and resets only the flag that
		// matches the mode this task ran in.
		if(isDeep){
			LenovoSharePrefsUtils.putBoolean(mContext, "is_deep_clean_doing", false);
		}else{
			LenovoSharePrefsUtils.putBoolean(mContext, "is_clean_doing", false);
		}
	}

	/**
	 * When the task is cancelled, AsyncTask calls this instead of onPostExecute, so neither clean
	 * flag is reset on that path.
	 */
	@Override
	protected void onCancelled() {
	}
	
	/**
	 * Counts the expired, non-apk files below the given folder and sums their sizes.
	 */
	private FileHolder getUnDeepFileDSizeAndCount(File file){
		int unDeepCount = 0;
		long unDeepSize = 0;
		FileHolder holder = new FileHolder();
		// A null folder, or one whose list() returns null because it is not a directory or cannot
		// be read, yields a holder with size 0 and count 0.
		if(file!=null){
			String[] dirs = file.list();            	        
		    String abPath = file.getAbsolutePath()+"/";
		    if(dirs!=null)
			    for (int k = 0; k < dirs.length; k++) {		      	        
			        File fileOrDirTemp = new File(abPath+dirs[k]);
			        WeakReference<File> weakFile = new WeakReference<File>(fileOrDirTemp);
			        if(weakFile==null||weakFile.get()==null) continue;
			        fileOrDirTemp = weakFile.get();
			        
			        if(fileOrDirTemp.isDirectory()){
			        	// Recurses into subfolders and adds their totals, so the whole tree below
			        	// file is counted.
			        	FileHolder temp = getUnDeepFileDSizeAndCount(fileOrDirTemp);
			        	unDeepSize+=temp.getSize();
			        	unDeepCount+=temp.getCount();
			        	
			        }else{
			        	long now = System.currentTimeMillis();
			        	long fileTime = fileOrDirTemp.lastModified();
			        	// Example with an interval of 1000 ms: a file modified 400 ms ago is not
			        	// expired and is skipped, one modified 1500 ms ago is counted, and one
			        	// stamped in the future gives a negative difference and is counted too.
			        	long safe = CleanConfigManager.getInstance().getNOT_DELETE_INTERVAL();
			        	// check file time; a modification time in the future counts as expired
			        	boolean notExpired = (now - fileTime) < safe;
			        	notExpired = (now - fileTime) < 0 ? false : notExpired;
			        	
			        	if(notExpired || Utils.isApkFile(fileOrDirTemp)){ /*not expired Or apk file hide*/
							
			        	} 
			        	else
			        	{ //expired
			        		unDeepCount++;
			        		unDeepSize+=fileOrDirTemp.length();
			        	} 
			        }
			    }
		}
	    
	    holder.setSize(unDeepSize);
	    holder.setCount(unDeepCount);
	    
		return holder;
	}
	
	public void initUnDeepData(){
		LogUtil.e(TAG, "initUnDeepData");
		// A deep clean neither reads the database nor touches the weekly counters.
		if(isDeep){
			return;
		}
		LogUtil.d(TAG,"Is not deep clean,and query data");
		NormalRubbishData data = WatchRubbishManager.getInstance().getDataFromDB();
		
		// Appends the database entries to mPathList before counting, so the loop below covers them
		// along with any items already in the list.
		FillDeletePath(data);
		LogUtil.d(TAG,"data.getEmptyFilesInfos().size()"+data.getEmptyFilesInfos().size());
		LogUtil.d(TAG,"data.getLogFilesInfos().size()"+data.getLogFilesInfos().size());
		LogUtil.d(TAG,"data.getThumbFilesInfos().size()"+data.getThumbFilesInfos().size());
		LogUtil.d(TAG,"data.getLostFilesInfos().size()"+data.getLostFilesInfos().size());
		LogUtil.d(TAG,"data.getTmpFilesInfos().size()"+data.getTmpFilesInfos().size());
		LogUtil.d(TAG,"data.getReresiDualNormal().size()"+data.getReresiDualNormal().size());
		LogUtil.d(TAG,"data.getCacheSdPkgNormal().size()"+data.getCacheSdPkgNormal().size());
		
		fileCount = 0;
		fileSize = 0;
		LogUtil.d(TAG,"mPathList.size()"+mPathList.size());
		for (DeleteItemInfo deleteItemInfo : mPathList) {
			// Cache entries count their full precomputed size without any age check. They add 1 to
			// the count when the path is a file, otherwise the number of files FileHelper finds
			// below it.
			if(deleteItemInfo.getType() ==DeleteItemInfo.CACHE ){
				fileSize += deleteItemInfo.getSize();
				File file = new File(deleteItemInfo.getPath());
				if(file.isFile()){
					fileCount++;
				}else{
					fileCount+=FileHelper.getFileCount(new File(deleteItemInfo.getPath()));
				}
				continue;
			}
			
			File file = new File(deleteItemInfo.getPath());
			// Other entries that are plain files are counted only when expired and not an apk, as
			// in getUnDeepFileDSizeAndCount. Directories and missing paths go to that method,
			// where a missing path adds nothing.
			if(file.isFile()){
			    boolean notExpired = (System.currentTimeMillis()-file.lastModified())<CleanConfigManager.getInstance().getNOT_DELETE_INTERVAL();
	        	
				notExpired = (System.currentTimeMillis()-file.lastModified()) < 0 ? false : notExpired;
	        	if(!notExpired && !Utils.isApkFile(file))  
	        	{
					fileCount++;
					fileSize+= deleteItemInfo.getSize();
	        	} 
			}else{
				FileHolder holder = getUnDeepFileDSizeAndCount(file);
				fileCount+=holder.getCount();
				fileSize+=holder.getSize();
			}
		}
		
		// Running totals are kept across cleans. For example, a stored count of 10 plus 5 found
		// now writes back 15, and the size is summed the same way.
		int oldFileCount = LenovoSharePrefsUtils.getInt(mContext, "one_week_clean_count", 0);
		long oldFileSize = LenovoSharePrefsUtils.getLong(mContext, "one_week_clean_size", 0);
		
		LogUtil.d(TAG,"oldFileCount="+oldFileCount);
		LogUtil.d(TAG,"oldFileSize="+oldFileSize);
		LogUtil.d(TAG,"increaseCount="+fileCount);
		LogUtil.d(TAG,"increaseSize="+fileSize);
		
		// fileCount is narrowed to int through intValue before it is added.
		LenovoSharePrefsUtils.putInt(mContext, "one_week_clean_count", oldFileCount+Long.valueOf(fileCount).intValue());
		LenovoSharePrefsUtils.putLong(mContext, "one_week_clean_size", oldFileSize+fileSize);
		
		return;
	}
	private void FillDeletePath(NormalRubbishData data){
		// Works on a NormalRubbishData built from data, and reads every list from that object.
		NormalRubbishData baseData = new NormalRubbishData(data);
		LogUtil.d(TAG,"data.getCacheSdPkgNormal().size()"+baseData.getCacheSdPkgNormal().size());
		for (CacheSdPackageInfoItem child:baseData.getCacheSdPkgNormal()) {
			LogUtil.d(TAG,"cachesd name="+child.getLable());
			for(CacheSdFolderInfoItem cchild :child.getCacheFolderInfo()) {
				LogUtil.d(TAG,"cachesd child="+cchild.getPathName());
			}
		}
		List<CacheSdPackageInfoItem> cacheSdPkgNormal = baseData.getCacheSdPkgNormal();
		for (int i = 0; i < cacheSdPkgNormal.size(); i++) {
	    	CacheSdPackageInfoItem item = cacheSdPkgNormal.get(i);
	        // The package name comes from the first folder, so every cache package item needs at
	        // least one folder entry, or get(0) throws IndexOutOfBoundsException.
	        String packageName = item.getCacheFolderInfo().get(0).getPackageName();
	        // "ffffffff" marks ad folders, which carry their files directly
	        if(!"ffffffff".equals(packageName)){
	        	// Cache folders of packages that are not installed are skipped entirely.
	        	if(!Utils.isInstalled(mContext, packageName)){
    		    	continue;
    		    }
    		    
    		    if( item.getCacheFolderInfo().size() > 0 ){
	        		for (int j=0; j < item.getCacheFolderInfo().size(); j++) {
	        			String  pathname = item.getCacheFolderInfo().get(j).getPath();
	        			if(pathname !=null && !"".equals(pathname) ){
	        				// One CACHE entry per folder with a non-empty path, sized with
	        				// FileHelper.getFileSizes over that path.
	        				DeleteItemInfo deleteItemInfo = new DeleteItemInfo(new File(pathname).getAbsolutePath(), DeleteItemInfo.CACHE);
	        				deleteItemInfo.setSize(FileHelper.getFileSizes(new File(pathname)));
	        				LogUtil.d(TAG,"add DeleteItemInfo.CACHE install path = " + (new File(pathname)).getAbsolutePath()+" size =  "+deleteItemInfo.getSize());
	        				mPathList.add(deleteItemInfo);
	        			}
					}
    		    }else if(item.getCacheFolderInfo() != null ){
    		    	for (CacheSdFolderInfoItem info : item.getCacheFolderInfo()) {
    		    		if(info.getPath() !=null && !"".equals(info.getPath()) ){
    		    			DeleteItemInfo deleteItemInfo = new DeleteItemInfo(new File(info.getPath()).getAbsolutePath(), DeleteItemInfo.CACHE);
    		    			 deleteItemInfo.setSize(FileHelper.getFileSizes(new File(info.getPath())));
    		    			 LogUtil.d(TAG,"add DeleteItemInfo.CACHE uninstall path = " + (new File(info.getPath())).getAbsolutePath()+" size =  "+deleteItemInfo.getSize());
	        				mPathList.add(deleteItemInfo);
    		    		}
					}
    		    }
	        }else if("ffffffff".equals(packageName)){
	        	   // Ad items give one AD entry per file in their file list. A null list adds
	        	   // nothing.
	        	   ArrayList<File>  files = item.getFilesList();
	        	   if(files != null){
	        		 for (int j=0; j < files.size(); j++) {
	        			 DeleteItemInfo deleteItemInfo = new DeleteItemInfo(files.get(j).getAbsolutePath(), DeleteItemInfo.AD);
	        			 deleteItemInfo.setSize(FileHelper.getFileSizes(files.get(j)));
	        			 LogUtil.d(TAG,"add DeleteItemInfo.AD  path = " + files.get(j).getAbsolutePath()+" size =  "+deleteItemInfo.getSize());
	        			 mPathList.add(deleteItemInfo);
					}
	        	   }
	        }
	    }
        
	    List<CacheSdPackageInfoItem> reresiDualNormal = baseData.getReresiDualNormal(); //  residual
	
	    // Residual files become REMANENT entries. The log line runs before setSize, so the size it
	    // prints is the value before sizing.
	    for (int i = 0; i < reresiDualNormal.size(); i++) {
	    	ArrayList<File> mFilesListTmp = reresiDualNormal.get(i).getFilesList();
	    	for(int j=0 ; j<mFilesListTmp.size() ;j++){
	    		File mPrintfileIfno =  mFilesListTmp.get(j);	
		    	if(mPrintfileIfno !=null)
		    	{
		    		DeleteItemInfo deleteItemInfo = new DeleteItemInfo(mPrintfileIfno.getAbsolutePath(), DeleteItemInfo.REMANENT);
		    		LogUtil.d(TAG,"add DeleteItemInfo.REMANENT  path = " + mPrintfileIfno.getAbsolutePath()+" size =  "+deleteItemInfo.getSize());
		    		deleteItemInfo.setSize(FileHelper.getFileSizes(mPrintfileIfno));
		    		mPathList.add(deleteItemInfo);
		    	} 
	    	}
	    }
	    
	    // The empty, log, lost, thumbnail and temp groups below all become SYSTEM_JUNK entries,
	    // appended in that order after the cache, ad and residual ones.
	    List<File>    EmptyInfosTemp  =  baseData.getEmptyFilesInfos();  //  empty
	    for (int i = 0; i < EmptyInfosTemp.size(); i++) {
	    	DeleteItemInfo deleteItemInfo = new DeleteItemInfo(EmptyInfosTemp.get(i).getAbsolutePath(), DeleteItemInfo.SYSTEM_JUNK);
	    	deleteItemInfo.setSize(FileHelper.getFileSizes(EmptyInfosTemp.get(i)));
	    	LogUtil.d(TAG,"add DeleteItemInfo.SYSTEM_JUNK empty  path = " + deleteItemInfo.getPath()+" size =  "+deleteItemInfo.getSize());
	    	mPathList.add(deleteItemInfo);
	    }
	    
	    List<File>   logInfosTemp =  baseData.getLogFilesInfos();  //  log	
	    for (int i = 0; i < logInfosTemp.size(); i++) {
	    	DeleteItemInfo deleteItemInfo = new DeleteItemInfo(logInfosTemp.get(i).getAbsolutePath(), DeleteItemInfo.SYSTEM_JUNK);
	    	deleteItemInfo.setSize(FileHelper.getFileSizes(new File(deleteItemInfo.getPath())));
	    	LogUtil.d(TAG,"add DeleteItemInfo.SYSTEM_JUNK Log  path = " + deleteItemInfo.getPath()+" size =  "+deleteItemInfo.getSize());
	    	mPathList.add(deleteItemInfo);
	    }
	    
	    List<File>     lostFilesInfossTmp =  baseData.getLostFilesInfos();   //  Lostfile
	    for (int i = 0; i < lostFilesInfossTmp.size(); i++) {
	    	DeleteItemInfo deleteItemInfo = new DeleteItemInfo(lostFilesInfossTmp.get(i).getAbsolutePath(), DeleteItemInfo.SYSTEM_JUNK);
	    	deleteItemInfo.setSize(FileHelper.getFileSizes(new File(deleteItemInfo.getPath())));
	    	LogUtil.d(TAG,"add DeleteItemInfo.SYSTEM_JUNK LostFile  path = " + deleteItemInfo.getPath()+" size =  "+deleteItemInfo.getSize());
	    	mPathList.add(deleteItemInfo);
	    }
	    
	    List<File>     thumFilesInfos   =  baseData.getThumbFilesInfos();   //  .thumbnails  
	    for (int i = 0; i < thumFilesInfos.size(); i++) {
	    	DeleteItemInfo deleteItemInfo = new DeleteItemInfo(thumFilesInfos.get(i).getAbsolutePath(), DeleteItemInfo.SYSTEM_JUNK);
	    	deleteItemInfo.setSize(FileHelper.getFileSizes(new File(deleteItemInfo.getPath())));
	    	LogUtil.d(TAG,"add DeleteItemInfo.SYSTEM_JUNK Thumb  path = " + deleteItemInfo.getPath()+" size =  "+deleteItemInfo.getSize());
	    	mPathList.add(deleteItemInfo);
	    }
	     
	    List<File>    TmpFilesInfosTmp =  baseData.getTmpFilesInfos();     //  temp 
	    for (int i = 0; i < TmpFilesInfosTmp.size(); i++) {
	    	DeleteItemInfo deleteItemInfo = new DeleteItemInfo(TmpFilesInfosTmp.get(i).getAbsolutePath(), DeleteItemInfo.SYSTEM_JUNK);
	    	deleteItemInfo.setSize(FileHelper.getFileSizes(new File(deleteItemInfo.getPath())));
	    	LogUtil.d(TAG,"add DeleteItemInfo.SYSTEM_JUNK Temp  path = " + deleteItemInfo.getPath()+" size =  "+deleteItemInfo.getSize());
	    	mPathList.add(deleteItemInfo);
	    }
	}
}
