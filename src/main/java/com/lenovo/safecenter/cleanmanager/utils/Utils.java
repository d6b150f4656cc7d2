/*
 * Static helpers for a storage-cleaning feature. The is*File/isEmptyDir checks sort files and
 * folders into temp, log, thumbnail, lost, APK and empty-folder junk, and needAvoidScan keeps
 * media, download and protected folders out of those checks. getPathFromCleanItem turns each
 * selected clean item into typed DeleteItemInfo records with byte sizes for deletion. Other
 * helpers ask the package and account managers about installed apps, APK versions and logins, poll
 * the media scanner, resolve resources by name, and strip storage roots from paths. The only
 * persistent state is the set of preference keys that updateAccumulateCleanedSize reads and
 * rewrites on each call.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.provider.MediaStore;

import com.lenovo.safecenter.cleanmanager.CacheSdFolderInfoItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.ResUtil;
import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfo;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.SafeCenterSharedPrefs;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    /**
     * Poll limit for isMediaScannerRunning: wait_count runs from 0 through 10 inclusive, so up to
     * 11 polls with a 500 ms sleep after each, about 5.5 s in total.
     */
    private static final long WAIT_COUNT = 10;
    /**
     * 7*1000*60*60*24 = 604,800,000 ms. It is computed in int arithmetic, and it fits because it
     * is below 2,147,483,647.
     */
    private static final long ONE_WEEK = 7 * 1000 * 60 * 60 * 24;
    /**
     * Marker path given to DeleteItemInfo for system-cache items, which have no real file path to
     * delete.
     */
    public static final String SYSTEM_CACHE_PATH_STR = "*SYSTEM_CACHE_PATH_STR*";
    public static final String CACHE_PRE = "cache://";
    private static final String SPECAIL_PATH_TAOBAO = "/Android/data/com.taobao.taobao/cache";

  
    private static final String ROOT_SPECAIL_PATH_TAOBAO = "/storage/emulated/0/Android/data/com.taobao.taobao/cache";
    private static final String ROOT_SPECAIL_PATH_XIAMI = "/storage/emulated/0/Android/data/fm.xiami.main/cache/audios";

    /**
     * Returns whether the package manager knows the package. A missing package makes
     * getPackageInfo throw; that and any other exception is swallowed, packageInfo stays null, and
     * the result is false.
     */
    public static boolean isInstalled(Context context, String packagename){
    	PackageInfo packageInfo = null;
    	try{
    		LogUtil.d("hu0hu", "Utils isInstalled packageName="+packagename);
    		packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
    	}catch(Exception e){
    		
    	}

    	if(packageInfo == null){
    	    LogUtil.d("cleanmgr_filewatcher", "packagename="+packagename+" isInstalled->false");
    		return false;
    	}else{
            LogUtil.d("cleanmgr_filewatcher", "packagename="+packagename+" isInstalled->true");
    		return true;
    	}
    }
    
    /**
     * A null version from DataInterface means the clean database is not ready. Any non-null
     * version string counts as ready.
     */
    public static boolean isDBOK(Context context){
    	DataInterface mDataInterface = new DataInterface();
    	String version = mDataInterface.getSpaceCleanVersion(context);
    	boolean isok = (version != null);
    	LogUtil.i("cleanmgr_onekeyclear", "---------Cleanmgr DB version = " + version + "  --------");
    	return isok;
    }
    
    public Utils(){
    	
    }
    
    public static boolean isTmpFile(File file){
    	boolean rs = false;
    	String n = file.getName();
    	if(n == null){
    		return rs;
    	}
    	// Suffix match is case-sensitive, so "a.tmp" matches but "a.TMP" does not.
    	if(n.endsWith(".tmp") || n.endsWith(".temp")){
    		rs = true;
    	}
    	return rs;
    }
    
    public static boolean isApkFile(File file){
    	String n = file.getName();
    	// Only an all-lowercase or all-uppercase extension matches: "x.apk" and "x.APK" do,
    	// "x.Apk" does not.
    	return n.endsWith(".apk") || n.endsWith(".APK");
    }
    
    /**
     * Cheap string tests run first, so the filesystem emptiness check only runs for paths that
     * pass every exclusion. Paths containing "secure", "LOST.DIR" or "lost" anywhere are rejected.
     */
    public static boolean isEmptyDir(File file){
    	boolean rs = false;
    	final String path = file.getAbsolutePath();
    	// Types 0 and 1 both reach the same non-type-2 branch of needAvoidScan, so a folder is
    	// refused if either branch protects it.
    	if(!path.contains("secure") && !path.contains("LOST.DIR") && !path.contains("lost")
    			&& !needAvoidScan(path, 0)
    			&& !needAvoidScan(path, 1)
    			&& !needAvoidScan(path, 2)
    			&& FileUtils.isEmptryDir(file)){
    		rs = true;
    	}
    	return rs;
    }
    
    /**
     * Same test as above, but only one rubbish type's avoid list is consulted.
     */
    public static boolean isEmptyDir(File file, int rubbishType){
    	boolean rs = false;
    	final String path = file.getAbsolutePath();
    	if(!path.contains("secure") && !path.contains("LOST.DIR") && !path.contains("lost")
    			&& !needAvoidScan(path, rubbishType)
    			&& FileUtils.isEmptryDir(file)){
    		rs = true;
    	}
    	return rs;
    }
    
    public static boolean isThumbFile(File file){
    	return isThumbFile(file.getAbsolutePath()); 
    }
    
    /**
     * rubbishType is ignored here, and any file whose name ends in ".log" matches. The String
     * overload instead matches a folder named "log" and excludes type 2.
     */
    public static boolean isLogFile(File file, int rubbishType){
    	boolean rs = false;
    	String n = file.getName();
    	if(n != null){
    		rs = n.endsWith(".log");
    	}
    	return rs;
    	
    }
    
    public static boolean isLostFile(File file){
    	return isLostFile(file.getAbsolutePath());
    }
    
    /**
     * Matches a path whose last part ends in ".thumbnails" or ".dthumb", whether that is a folder
     * or a file suffix.
     */
    public static boolean isThumbFile(String path){
    	return path.endsWith(".thumbnails") || path.endsWith(".dthumb");
    			    	   	
    }
    
    public static boolean isLogFile(String path, int rubbishType){
		boolean rs = false;
		// Type 2 never treats anything as a log folder.
		if(rubbishType == 2){
			rs = false;
		}else{
			// The leading slash makes this match only a segment named exactly "log":
			// "/sdcard/app/log" is true, "/sdcard/app/catalog" is false.
			rs = path.endsWith("/log");
		}
    	return rs;
    	
    }
    
    public static boolean isTmpFile(String path, int rubbishType){
		boolean rs = false;
		if(rubbishType == 2 || path == null){
			rs = false;
		}else{
			// The path must exist and its last name must be exactly "tmp" or "temp". A missing
			// path or a name like "tmpfiles" gives false.
			File f = new File(path);
			if(f.exists()){
				String n = f.getName();
				if(n != null){
					rs = n.equals("tmp") || n.equals("temp");
				}
			}
		}
    	return rs;
    }
    
    public static boolean isLostFile(String path){
    	
    	// Matches only the LOST.DIR folder itself, not files inside it.
    	return path.endsWith("/LOST.DIR");
    }
    
    /**
     * Reads a public static boolean field by reflection, so this class does not link against the
     * application class. If the class or field is missing, the error is logged and the result is
     * false.
     */
    public static boolean isServiceProcess(){
		boolean isServiceProcess = false; 
    	try {
			Class<?> clz = Class.forName("com.lenovo.safecenter.SafeCenterApplication");
			if(clz != null){
				Field field = clz.getField("isServiceProcess");
				isServiceProcess = field.getBoolean(null); 
			}
		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage(), e);
		}
		return isServiceProcess;
    	
    }
    
    /*
     * 此方法:检测sdcard是否已经挂载, 已挂载返回true, 否则返回false
     */
    public static boolean isSDCardMounted(){
    	boolean SDCardExist = false;
    	String SDState = android.os.Environment.getExternalStorageState();         
    	// Only MEDIA_MOUNTED counts. A read-only mount or any other state reports not mounted.
    	if(SDState.equals(android.os.Environment.MEDIA_MOUNTED)){       // 检测sdcard是否存在 
    		SDCardExist = true;
    		LogUtil.i("cleanmgr_scanner", "MEDIA_MOUNTED" + "+++");
    	}
    	else
    		LogUtil.i("cleanmgr_scanner", "MEDIA_UNMOUNTED" + "---");
		return SDCardExist;
    }
    
    public static boolean needAvoidScan(String path){
    	// Non-rubbish mode: the rubbishType argument has no effect in that branch.
    	return needAvoidScan(path, false, 2);
    }
    
    public static boolean needAvoidScan(String path, int rubbishType){
    	return needAvoidScan(path, true, rubbishType);
    }

    /**
     * Returns true when a path must be left alone. A null path returns false, meaning not avoided.
     * Rubbish mode with type 2 uses the broadest list, other rubbish types use a narrower list,
     * and non-rubbish mode protects mainly user media folders.
     */
    public static boolean needAvoidScan(String path, boolean rubbish, int rubbishType){
    	boolean rs = false;
		if(path == null){
			return rs;
		}
		
		if(rubbish){
			// Lowercased copy for the checks that must ignore case, such as "/Download" and
			// "/download". The other checks compare the original case.
			String tmpPath = path.toLowerCase();
			if(rubbishType == 2){
				
				// "/Le" is a substring test on any segment, so "/storage/Letters/x" is avoided as
				// well as names that begin with the app's own folder prefix.
				if(path.contains("/" + "Le") || 
						path.endsWith("/" + "Music") 
			    || path.endsWith("/" + "Video") 
			    || path.endsWith("/" + "Photo")
			    || path.endsWith("/" + "Camera")
			    || path.endsWith("/" + "Movies")
			    || path.endsWith("/" + "Ringtones")
			    || path.endsWith("/" + "Picture")
			    || path.endsWith("/" + "Pictures")
			    || path.endsWith("/" + ".pFolder")
			    || path.endsWith("/pic") 
			    || path.endsWith("/img") 
			    || path.endsWith("resource") 
			    || path.endsWith("record") 
			    || path.endsWith("secure") 
			    || path.endsWith("legc") 
			    || path.endsWith("/log") 
			    || path.endsWith("/diag_logs") 
			    || path.endsWith("/log_cfg") 
			    || path.endsWith("/" + "safecenter.safe") 
			    || path.endsWith("/" + ".safecenterTrash") 
			    || path.contains("qqmusic/song")
			    || path.contains(".auservice") 
			    || path.contains(".zuiota")
			    ){
					rs = true;
				}else if(tmpPath.contains("/document") || tmpPath.endsWith("/download") 
					    || tmpPath.endsWith("/image") || tmpPath.endsWith("/icon")
					    || path.endsWith("/Android") || tmpPath.endsWith("/backup")
					    || tmpPath.endsWith("dcim")){
					rs = true;
				}
			}else{
				
				// The store folder itself is avoided, but its "download" subfolder is still
				// scanned.
				if((path.endsWith("/" + ".Lestore") && !path.endsWith("/" + ".Lestore/download")) || path.endsWith("/Image") 
					    || path.endsWith("/" + "image") || path.endsWith("/Icon") || path.endsWith("/icon")
					    || path.endsWith("/pic") 
					    || path.endsWith("/img") 
					    || path.endsWith("resource") 
					    || path.endsWith("record") 
					    || path.endsWith("secure") 
					    || path.contains("qqmusic/song")){
					rs = true;
				} else if (path.contains("/DCIM/")) {
				    rs = true;
				} 
			}
		}else{
			String tmpPath = path.toLowerCase(); 
			// Only "/document" and "dcim/camera" are matched regardless of case here. The other
			// folder names must match case exactly.
			if(path.endsWith("/" + "Music") 
				    || path.endsWith("/" + "Video") 
				    || path.endsWith("/" + "Photo")
				    || path.endsWith("/" + "Camera")
				    || path.endsWith("/" + "Pictures")
				    || path.endsWith("/" + "Picture")
				    || path.endsWith("/" + ".safecenterTrash") 
				    || path.endsWith("/" + ".pFolder")
				    || tmpPath.endsWith("/document")
				    || path.contains(".auservice") 
				    || path.contains(".zuiota")
				    || tmpPath.endsWith("dcim/camera") 
				    ){
						rs = true;
				}
		}
		
		return rs;
    }
    
    /**
     * Flattens every item's delete records in list order. itemList must not be null.
     */
    public static List<DeleteItemInfo> getPathFromCleanItemList(List<CleanDetailedItem> itemList){
    	List<DeleteItemInfo> list = new ArrayList<DeleteItemInfo>();
    	
    	Iterator<CleanDetailedItem> iter = itemList.iterator();
    	while(iter.hasNext()){
    		list.addAll(Utils.getPathFromCleanItem(iter.next()));
    	}
    	return list;
    }
    
    /**
     * A null item gives an empty list. The system-cache and ad flags are checked before the
     * rubbish type, so an ad item is never handled by its type branch. Types with no branch also
     * give an empty list.
     */
    public static List<DeleteItemInfo> getPathFromCleanItem(CleanDetailedItem item){
    	List<DeleteItemInfo> list = new ArrayList<DeleteItemInfo>();
    	if(item != null){
    		if(item.isSystemCache()){
        		list.add(new DeleteItemInfo(Utils.SYSTEM_CACHE_PATH_STR,DeleteItemInfo.SYSTEM_CACHE));
        	}else if(item.isAd()){
        		// Prefers mCacheGarbageList when it has entries, otherwise falls back to
        		// getGarbageList. mCacheGarbageList itself must be non-null because size() is
        		// called on it.
        		if(item.mCacheGarbageList.size() > 0){
		        	Iterator<CacheSdFolderInfoItem> iter = item.mCacheGarbageList.iterator();
		        	while(iter.hasNext()){
		        		CacheSdFolderInfoItem citem = iter.next();
		        		// Only sub-folders flagged isAd contribute. Each file becomes one AD
		        		// record, and FileHelper measures its size on disk now.
		        		if(citem.isAd){
		        			for(File f:citem.mFileList){
				    			if(f != null){
				    				DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.AD);
				    				did.setSize(FileHelper.getFileSizes(f));
				    				list.add(did);
				    			}
				    		}
		        		}
		        	}
        		}else if(item.getGarbageList() != null){
		        	Iterator<CacheSdFolderInfoItem> iter = item.getGarbageList().iterator();
		        	while(iter.hasNext()){
		        		CacheSdFolderInfoItem citem = iter.next();
		        		if(citem.isAd){
		        			for(File f:citem.mFileList){
				    			if(f != null){
				    				DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.AD);
				    				did.setSize(FileHelper.getFileSizes(f));
				    				list.add(did);
				    			}
				    		}
		        		}
		        	}
        		}
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.LESSUSEAPPONEMONTH 
        			|| item.getmType() == CleanDetailedItem.RubbishType.LESSUSEAPPTWOWEEK){
        		// Unused-app records carry the size stored on the item rather than a fresh
        		// measurement.
        		DeleteItemInfo deleteItemInfo = new DeleteItemInfo(item.getFilePath(),DeleteItemInfo.UNUSEAPP);
        		deleteItemInfo.setSize(item.getmCleanItemSize());
        		list.add(deleteItemInfo);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.CACHE_SD){
        		if(item.mCacheGarbageList.size() > 0){
		        	Iterator<CacheSdFolderInfoItem> iter = item.mCacheGarbageList.iterator();
		        	while(iter.hasNext()){
		        		CacheSdFolderInfoItem citem = iter.next();
		        		String p = citem.getPath();
						// One CACHE record per sub-folder path, skipping null or empty paths. The
						// size is measured from disk.
						if(p != null && !"".equals(p)){
							File f = new File(p);
							DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.CACHE);
			    			did.setSize(FileHelper.getFileSizes(f));
			    			list.add(did);
						}
		        	}
        		}else if(item.getGarbageList() != null){
		        	Iterator<CacheSdFolderInfoItem> iter = item.getGarbageList().iterator();
		        	while(iter.hasNext()){
		        		CacheSdFolderInfoItem citem = iter.next();
		        		String p = citem.getPath();
						if(p != null && !"".equals(p)){
							File f = new File(p);
							DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.CACHE);
			    			did.setSize(FileHelper.getFileSizes(f));
			    			list.add(did);
						}
		        	}
        		}
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.REMANENT){
        		// Iterates a snapshot copy of the item's path list and clears only that copy
        		// afterwards. getPathList must return non-null here, whereas the JUNKFILE branch
        		// checks for null.
        		List<File> templist = new ArrayList<File>(item.getPathList());
        		for(int i=0;i<templist.size();i++){
        			File f = templist.get(i);
        			if(f != null){
        				DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.REMANENT);
        				did.setSize(FileHelper.getFileSizes(f));
        				list.add(did);
                    }
                }
        		templist.clear();
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.JUNKFILE){
        		if(item.getPathList()!= null){
	        		List<File> templist = item.getPathList();
	        		for(int i=0;i<templist.size();i++){
	        			File f = templist.get(i);
	        			if(f != null){
	        				DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.SYSTEM_JUNK);
	        				did.setSize(FileHelper.getFileSizes(f));
	        				list.add(did);
	                    }
	                }
        		}
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.APKFILE){
        		// The single-file types below each make one record from getFilePath, sized with
        		// the item's recorded size rather than a disk measurement.
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.APK);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.AUDIOFILE){
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.AUDIO);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.IMAGEFILE){
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.IMAGE);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.SYSTEMJUNK){
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.SYSTEM_JUNK);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.VIDEOFILE){
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.VIDEO);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}else if(item.getmType() == CleanDetailedItem.RubbishType.BIGFILE){
        		File f = new File(item.getFilePath());
    			DeleteItemInfo did = new DeleteItemInfo(f.getAbsolutePath(),DeleteItemInfo.BIGFILE);
    			did.setSize(item.getmCleanItemSize());
    			list.add(did);
        	}
    	}
    	return list;
    }
    
    public static Bitmap drawableToBitmap(Drawable drawable) {  
        //取drawable的长宽
        int w = drawable.getIntrinsicWidth();  
        int h = drawable.getIntrinsicHeight();

        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;  
        //建立对应的bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //建立对应的bitmap的画布
        Canvas canvas = new Canvas(bitmap);  
        //把drawable内容画到画布中
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);  
        
        
        return bitmap;  
    }
    
    /**
     * Blocks the caller for up to about 5.5 s. If the stored "Media_Scanner_Status_Running" flag
     * is true, the method returns true at once without querying.
     */
    public static boolean isMediaScannerRunning(Context context) {
		boolean isRunning = true;
		long wait_count = 0;
		
		isRunning = SafeCenterSharedPrefs.getBooleanValue(context, "Media_Scanner_Status_Running", false);
		LogUtil.i("cleanmgr_mediascanner", "--1 step--get media scanner status of running------" + isRunning);
		
		ContentResolver resolver = context.getContentResolver();
		if(!isRunning){
			// poll the media scanner while it is still scanning
			isRunning = true;
			while(isRunning && wait_count <= WAIT_COUNT){
				isRunning = isMediaScannerScanning(resolver);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				LogUtil.i("cleanmgr_mediascanner", "--2 step--get media scanner status of running------" + " wait_count " + wait_count + ":" + isRunning);
				wait_count++;
			}
		}
		LogUtil.i("cleanmgr_mediascanner", "--2 step--get media scanner status of running------" + isRunning);
		return isRunning;
    }

    /**
     * True only when the scanner reports exactly one row naming the "external" volume. A scan of
     * another volume, no row, or a failed query gives false.
     */
    public static final boolean isMediaScannerScanning(ContentResolver resolver) {
        boolean result = false;
        Uri uri = MediaStore.getMediaScannerUri();
        Cursor cursor = query(resolver, uri, new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * A null resolver or any exception from the provider yields null, which the caller treats as
     * not scanning.
     */
    private static final Cursor query(ContentResolver resolver, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (resolver == null) {
            return null;
        }
        try {
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Keeps separate daily and monthly running totals keyed by date strings. Example: today's
	 * stored total is 100 and add is 50, so it becomes 150. On the next day add is 30, so the
	 * daily total restarts at 30, while the monthly total keeps growing until the month string
	 * changes.
	 */
	public static final void updateAccumulateCleanedSize(Context context, long add){
		long currentDateTotalSize = LenovoSharePrefsUtils.getLong(context, "clean_total_cleaned_daily_size_value", 0L);
		String lastDayValue = LenovoSharePrefsUtils.getString(context, "clean_total_cleaned_daily_day_value", "");
		long lastMonthTotalSize = LenovoSharePrefsUtils.getLong(context, "clean_total_cleaned_monthly_size_value", 0L);
		String lastMonthValue = LenovoSharePrefsUtils.getString(context, "clean_total_cleaned_monthly_month_value", "");
		String currentDate = CleanDateUtil.getToDate();
		String currentMonth = CleanDateUtil.getToMonth();
		LogUtil.d("hu0hu", "updateAccumulateCleanedSize lastMonthTotalSize="+lastMonthTotalSize+";lastMonthValue = "+lastMonthValue
				+";currentDate = "+currentDate + ";currentMonth = "+currentMonth);
		// The first call ever compares against the stored default, finds no match, and starts the
		// total at add.
		if(currentDate.equals(lastDayValue)){
			currentDateTotalSize += add;
			LenovoSharePrefsUtils.putLong(context, "clean_total_cleaned_daily_size_value", currentDateTotalSize);
		}else{
			LenovoSharePrefsUtils.putLong(context, "clean_total_cleaned_daily_size_value", add);
			LenovoSharePrefsUtils.putString(context, "clean_total_cleaned_daily_day_value", currentDate);
		}
		
		if(currentMonth.equals(lastMonthValue)){
			lastMonthTotalSize += add;
			LenovoSharePrefsUtils.putLong(context, "clean_total_cleaned_monthly_size_value", lastMonthTotalSize);
		}else{
			LenovoSharePrefsUtils.putLong(context, "clean_total_cleaned_monthly_size_value", add);
			LenovoSharePrefsUtils.putString(context, "clean_total_cleaned_monthly_month_value", currentMonth);
		}

	}
	
	/**
	 * Calls a static method by reflection. Any failure, including a result that is not a
	 * BitmapDrawable, is logged and returns null.
	 */
	public static BitmapDrawable getBackgroundDrawable(){
		BitmapDrawable backgound = null;

		try {

			backgound = (BitmapDrawable)Class.forName("com.lenovo.safecenter.utils.external.MainUIExternal").getMethod("getBackgroudDrawable")
								.invoke(null);
		}catch (Exception e) {
			 LogUtil.e("lvming", e.getMessage(), e);
		}
		return backgound;
	}
	
	public static boolean isZh(Context context) {  
		Locale locale = context.getResources().getConfiguration().locale;    
		String language = locale.getLanguage();    
		// Compares the language code of the current configuration locale. For example "zh" matches
		// whatever the region is.
		if(language.endsWith("zh"))    
			return true;   
		else    
			return false;  
	}  
	  
	public static boolean isEn(Context context) {  
		Locale locale = context.getResources().getConfiguration().locale;    
		String language = locale.getLanguage();    
		if(language.endsWith("en"))    
			return true;   
		else    
			return false;  
	}  
	
	/**
	 * getIdentifier returns 0 when no resource of that name exists, and an exception also leaves
	 * 0. The four methods below follow the same pattern for other resource types.
	 */
	public static int getStringId(Context context, String idStr) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(idStr, "string", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
	public static int getDimenId(Context context, String idStr) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(idStr, "dimen", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
	public static int getDrawableId(Context context, String idStr) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(idStr, "drawable", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
	public static int getLayoutId(Context context, String idStr) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(idStr, "layout", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
	public static int getIdId(Context context, String idStr) {
		int id = 0;
		try {
			id = context.getResources().getIdentifier(idStr, "id", context.getPackageName());
		} catch (Exception e) {
		}
		return id;
	}
	
    public static Drawable getFileIcon(Context context, String path, String defaultIcon) {
		int index;
		String suffix = "";
		int drawable_id;
		// The suffix is the text after the last dot in the whole path, and at least one character
		// must follow it. "song.MP3" looks up "icon_mp3", while "file." has no suffix and uses the
		// default.
		if (path != null && path.length() > 0 && (index = path.lastIndexOf('.')) > -1
				&& index < (path.length() - 1)) {
			suffix = path.substring(index + 1);
		}
		if (!suffix.equals("")) {
			// The dot search is not limited to the file name: "/a.b/file" gives the suffix
			// "b/file", that lookup fails, and the default icon is used.
			drawable_id = Utils.getDrawableId(context, "icon_"
					+ suffix.toLowerCase());
			if (drawable_id == 0) {
				drawable_id = Utils.getDrawableId(context, defaultIcon);
			}
		} else {
			drawable_id = Utils.getDrawableId(context, defaultIcon);
		}
		// defaultIcon must name an existing drawable, since getDrawable throws for id 0.
		return context.getResources().getDrawable(drawable_id);
	}
    
    /**
     * Reads the raw "package_name" resource as UTF-8, one entry per line. The text before the
     * first '#' is kept and all spaces are removed, so "com.example.app # note" gives
     * "com.example.app". Empty lines and lines starting with '#' are skipped.
     */
    public static List<String> getExtraPkgNameList(Context context) {
    	InputStream propertyStream = null;
		List<String> pkgList = new ArrayList<String>();
		
		propertyStream = context.getResources().openRawResource(ResUtil.getResourceId(context, "raw", "package_name"));
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(propertyStream, "utf-8"));
			String line = null;
			while ((line = br.readLine()) != null) {
				String value[] = line.split("#");
				if (value.length > 0 && !value[0].equals(""))
					pkgList.add(value[0].trim().replace(" ", ""));
			}
		} catch (IOException e) {
			LogUtil.d("hu0hu", "cleanmgr_packagename file read error!");
		}finally{
			try {
				if(propertyStream != null)
					propertyStream.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    	return pkgList;
    }
    
    
    /**
     * 去掉root path 前面的部分
     */
    public static String truncFromRoot(String dir, Context context) {
        // Each user's storage roots are tried in map order, and the first root that matches
        // decides the result.
        Map<Integer, List<String>> maps = NewDeviceDisk.getRealUserAndPath(context);
        for (Map.Entry<Integer, List<String>> entry : maps.entrySet()) {
            List<String> my_paths = entry.getValue();
            for (String my_path : my_paths) {
                if(dir.equals(my_path)){
                    return "";
                } else if (dir.startsWith(my_path)) {
                    LogUtil.d("truncFromRoot", "my_path=" + my_path + "||dir.replace(my_path, )=" + dir.replace(my_path, ""));
                    // Drops the root and the separator after it: root "/storage/emulated/0" and
                    // dir "/storage/emulated/0/Download/a.apk" give "Download/a.apk".
                    return dir.substring(my_path.length() + 1);
                }
            }      
        }
        
        String rootPath = Environment.getExternalStorageDirectory().getPath();
        int rootPathLength = rootPath != null ? rootPath.length() + 1 : 0;
        // Fallback cuts by length alone: the first rootPathLength characters are dropped without
        // checking the prefix. A dir shorter than the root plus one character returns null.
        String purePath = rootPathLength != 0 && rootPathLength <= dir.length() ? dir.substring(rootPathLength) : null;
        LogUtil.d("truncFromRoot", "purePath=" + purePath);
        return purePath;
        
    }

    /**
     * True when the path is the folder itself or lies beneath it, so "/a/b" does not take "/a/bc".
     */
    public static boolean isInFolder(String path, String folder) {
        // Example: with folder "/a/b", both "/a/b" and "/a/b/c" are inside. A folder passed with a
        // trailing slash is used as is.
        return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
    }
    
    /**
     * 文件的最后修改时间,unit is ms
     */
    public static long getLastModifyTime(String filePath) {
		// Returns 0 for a missing file. File.lastModified also reports 0 when the time cannot be
		// read.
		File file = new File(filePath);
		long time = 0L;
		if (file.exists()) {
			time = file.lastModified();
		}
		return time;
    }
   
    /**
     * On API 19+ the allocation count includes any larger buffer a reused bitmap keeps. On API 12+
     * getByteCount is used. Older releases compute row bytes times height.
     */
    public int getBitmapSize(Bitmap bitmap) {  
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
        return bitmap.getAllocationByteCount();
      }  
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {  
        return bitmap.getByteCount();  
      }  
      return bitmap.getRowBytes() * bitmap.getHeight();  
    }

    public static boolean isBeforeIntervFile(File file,long interval)
    {
    	// True when the file is older than interval ms, for example ONE_WEEK. A missing file has
    	// lastModified 0 and so counts as old.
    	return (System.currentTimeMillis()-file.lastModified()>interval);
    }

    /**
     * True only when the installed app is enabled and matches the APK: equal versionCode, plus
     * equal versionName unless either name is null. A package that is not installed gives false.
     */
    public static boolean apkInstall(Context context,SdcardApkInfo apk)
    {
    	boolean isInstall=false;
    	try {
			PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
			if((apk.getVersionName()==null||packageInfo.versionName==null||apk.getVersionName().equals(packageInfo.versionName))&&(apk.getVersionCode()==packageInfo.versionCode))
			{
				LogUtil.d("apkInstall", apk.getPackageName());
			    isInstall=packageInfo.applicationInfo.enabled;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("apkInstall", "NameNotFoundException "+apk.getPackageName());
			LogUtil.e("cleanmanager_", e.getMessage(), e);
		}catch(Exception e){
			
		}
		return isInstall;
    }
    
    
    
    public static boolean isNewApk(Context context,SdcardApkInfo apk)
    {
    	boolean isInstall=false;
    	try {
			PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
			// Installed code 120: an APK with code 130 is new, while one with 110 or 120 is not. A
			// disabled installed app gives false either way.
			if((apk.getVersionCode()>packageInfo.versionCode))
			{
				LogUtil.d("apkInstall", apk.getPackageName());
			    isInstall=packageInfo.applicationInfo.enabled;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("apkInstall", "NameNotFoundException "+apk.getPackageName());
			LogUtil.e("cleanmanager_", e.getMessage());
		}
		return isInstall;
    }
    
    public static boolean isOldApk(Context context,SdcardApkInfo apk)
    {
    	boolean isInstall=false;
    	try {
			PackageInfo packageInfo =  context.getPackageManager().getPackageInfo(apk.getPackageName(), 0);
			// Complement of isNewApk for installed, enabled apps: APK code 110 or 120 against
			// installed 120 counts as old. A package that is not installed gives false.
			if(apk.getVersionCode()<=packageInfo.versionCode)
			{
				LogUtil.d("apkInstall", apk.getPackageName());
			    isInstall=packageInfo.applicationInfo.enabled;
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.d("apkInstall", "NameNotFoundException "+apk.getPackageName());
			LogUtil.e("cleanmanager_", e.getMessage());
		}
		return isInstall;
    }
    
    /**
     * Uses reflection to call the per-user AccountManager methods that take a user id. Returns
     * true when any account of that user is served by an authenticator whose package is pkgName.
     * Any reflection or permission failure gives false.
     */
    public static boolean isLogin(Context mcontext,final int userid,final String pkgName){
		{
			boolean islogin =false;
			try{
				Method getAccountsAsUser = null;
				Method getAuthenticatorTypesAsUser = null;
				getAccountsAsUser = AccountManager.class.getMethod(
							"getAccountsAsUser",
							new Class[]{int.class});
				getAuthenticatorTypesAsUser = AccountManager.class.getMethod(
							"getAuthenticatorTypesAsUser",
							new Class[]{int.class});
                Account[] accounts = null;
                AuthenticatorDescription[] authenticatorDescriptions = null;
                accounts = (Account[]) getAccountsAsUser
							.invoke(AccountManager.get(mcontext),
									new Object[]{new Integer(userid)});       /* get accounts for user*/
                authenticatorDescriptions = (AuthenticatorDescription[]) getAuthenticatorTypesAsUser
							.invoke(AccountManager.get(mcontext),
									new Object[]{new Integer(userid)});
				// The labelled break leaves both loops at the first matching account.
				A:
				for(int i=0;i<accounts.length;i++){
					for(int j=0;j<authenticatorDescriptions.length;j++){

						if(accounts[i].type.equals(authenticatorDescriptions[j].type)){

							if(authenticatorDescriptions[j].packageName.equals(pkgName)){
								LogUtil.i("FmAppJunkCleanActivity", "authenticatorDescriptions[j].packageName : "+authenticatorDescriptions[j].packageName);

								LogUtil.i("FmAppJunkCleanActivity", "accounts : "+i+" "+accounts[i]);
								LogUtil.i("FmAppJunkCleanActivity", "userid : "+userid+" pkg"+pkgName);
								islogin = true;
								break A;

								}

							}

						}
					}

				}catch(Exception e)
				{

					}

			    return islogin;
				
			}
	}
    
    public static boolean isQ(){
    	// API level 29 or later.
    	return android.os.Build.VERSION.SDK_INT >= 29;
    }
    
    /**
     * Maps a DeleteItemInfo type constant to a readable name for logs. Unknown values give
     * "OTHER".
     */
    public static String getDeleteItemInfoName(int type){
    	String name = "OTHER";
    	switch(type){
    		case DeleteItemInfo.SYSTEM_CACHE: name = "SYSTEM_CACHE"; break;
    		case DeleteItemInfo.AD: name = "AD"; break;
    		case DeleteItemInfo.CACHE: name = "CACHE"; break;
    		case DeleteItemInfo.REMANENT: name = "REMANENT"; break;
    		case DeleteItemInfo.SYSTEM_JUNK: name = "SYSTEM_JUNK"; break;
    		case DeleteItemInfo.APK: name = "APK"; break;
    		case DeleteItemInfo.IMAGE: name = "IMAGE"; break;
    		case DeleteItemInfo.BIGFILE: name = "BIGFILE"; break;
    		case DeleteItemInfo.UNUSEAPP: name = "UNUSEAPP"; break;
    		case DeleteItemInfo.DAMAGEDAPK: name = "DAMAGEDAPK"; break;
    		default: name = "OTHER";
    	}
    	return name;
    }
    
    /**
     * Exact equality only: a mask with several bits set matches none of the single FileObserver
     * constants and yields "default" unless it equals one of the Constant values. -1 gives
     * "Unknow".
     */
    public static String getEventName(int event){
    	// 0x40000000 marks events on a directory
    	return event == -1 ? "Unknow" :
            event == FileObserver.CLOSE_WRITE ? "FileObserver.CLOSE_WRITE" :
            event == FileObserver.MOVED_FROM ? "FileObserver.MOVED_FROM" :
            event == FileObserver.MOVED_TO ? "FileObserver.MOVED_TO" :
            event == FileObserver.CREATE ? "FileObserver.CREATE" :
            event == FileObserver.DELETE ? "FileObserver.DELETE" :
            event == FileObserver.DELETE_SELF ? "FileObserver.DELETE_SELF" :
            event == Constant.FOLDER_CREATE ? "Constant.FOLDER_CREATE" :
            event == Constant.FOLDER_DELETE ? "Constant.FOLDER_DELETE" :
            "default";
    }
}
