/*
 * Finds groups of visually similar images on device storage and returns them bucketed by date.
 * scanDupulicationImage calls ScanpHash once per user (or for one user); ScanpHash lists images
 * through MediaStore via scanImage and buildPhoto, filters them, and reads each cached DCT hash
 * from the database keyed by path and modification time. When no cached hash exists, it computes
 * one from a downsampled, EXIF-rotated bitmap and stores it. The hashes are then clustered by
 * Hamming distance, and only clusters containing a path with a fixed folder fragment are kept,
 * reported and sorted. Database work is bracketed by a shared mutex flag on the DB helper:
 * waitPhotoDB polls, the caller sets the flag, and the finally block clears it.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserManager;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoDateGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoGroup;
import com.lenovo.safecenter.cleanmanager.database.DupulicationPhotoInfo;
import com.lenovo.safecenter.cleanmanager.database.DupulicationTableHelper;
import com.lenovo.safecenter.cleanmanager.database.SpecialAppCleanBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.ImageDCTHash;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton; most public scanning methods are synchronized on this one instance, so
 * scans and cleanups run one at a time within the process.
 */
public class DupulucationPhotoManager {
	private static DupulucationPhotoManager mInstance;
	private final static String TAG = "DupulucationManager";
	/**
	 * Files under 20480 bytes are never hashed or grouped.
	 */
	private final int IMAGE_SKIP_SIZE =20*1024; // 20k
	/**
	 * Cache of user id to storage path prefixes, loaded on the first getUserIdByPath call and not
	 * reloaded afterwards.
	 */
	private Map<Integer,List<String>> pathList=null;
	public synchronized static DupulucationPhotoManager getInstance() {
		if (mInstance == null) {
			mInstance = new DupulucationPhotoManager();
		}
		return mInstance;
	}
	//MediaStore.Images.Media.members:
	//_data and bucket_id and bucket_display_name
	private synchronized List<File> scanImage(Context context,int userId) {
		List<File> photoList = new ArrayList<File>();
		List<File> select=null;
		if(userId==-1){
			select= NewDeviceDisk.getRealExpathByUserId(context);
		}else{
			Map<Integer,List<String>> map= NewDeviceDisk.getRealUserAndPath(context);
			List<String> list=map.get(userId);
			select=new ArrayList<File>();
			for(String s:list){
				select.add(new File(s));
			}
		}
		Selection exselection = getSelection(MediaStore.MediaColumns.DATA, select);
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		List<Integer> id = new ArrayList<Integer>(); 
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME }, exselection.selection, exselection.args,null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					int bucket_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					// each bucket is built only once
					if(id.contains(bucket_id)){
						continue;
					}
					String bucket_display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					photoList.addAll(buildPhoto(resolver,bucket_id,select));
					id.add(bucket_id);
				}
			}
		} catch(Exception e) {
			Log.e(TAG,"e :"+e.getMessage(),e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		Log.e(TAG, "photoList=" + photoList.size());
		return photoList;
	}
	/**
	 * Reuses the path clause and appends the bucket filter with the bucket id as the last bind
	 * argument. With two roots this gives "(_data like ? or _data like ?) and bucket_id=?" with
	 * args ["%r1%","%r2%","5"]. Rows come newest-added first.
	 */
	private List<File> buildPhoto(ContentResolver resolver,
			int bucket_id,List<File> userPath) {
		List<File> ff= new ArrayList<File>();
		Selection exselection = getSelection(MediaStore.MediaColumns.DATA, userPath);
		String[] strings=new String[exselection.args.length+1];
		System.arraycopy(exselection.args, 0, strings, 0, exselection.args.length);
		strings[strings.length-1]=String.valueOf(bucket_id);
		String selected=exselection.selection+" and "+MediaStore.MediaColumns.BUCKET_ID+"=?";
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] {
									MediaStore.MediaColumns._ID,
									MediaStore.MediaColumns.DATA,
									MediaStore.MediaColumns.SIZE,
									MediaStore.MediaColumns.TITLE,
									MediaStore.MediaColumns.BUCKET_ID }, selected, strings,
							MediaStore.MediaColumns.DATE_ADDED + " desc");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.MediaColumns.DATA));
					// Only existing, non-empty files are kept; a path already collected is skipped
					// by a linear scan of the list.
					if (new File(path).exists()&& new File(path).length() > 0) {
						boolean flag=false;
						for (File f : ff) {
							if (f.getPath().equals(path)) {
								flag=true;;
							}
							
						}
						if(!flag){
							ff.add(new File(path));
						}
					}
				}
			}
		} catch(Exception e) {
			Log.e(TAG,"e :"+e.getMessage(),e);
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
		return ff;
	}
	
	/**
	 * A WHERE clause paired with its bind arguments, one argument per placeholder.
	 */
	protected class Selection {
		String args[];
		String selection;
	};
	
	/**
	 * Builds an OR of LIKE tests, one per directory, wrapped in parentheses so it can be ANDed
	 * safely. Each argument wraps the directory in % wildcards, so it matches the directory text
	 * anywhere in the column. Dirs [/a, /b] give "(_data like ? or _data like ?)" with ["%/a%",
	 * "%/b%"].
	 */
	protected Selection getSelection(String name, List<File> mDirs) {
        Selection ret = new Selection();
        ret.selection = name + " like ?";
        ret.args = null;
        ret.args = new String[mDirs.size()];
        for (int i = 0; i < mDirs.size(); i++) {
            if (i > 0) {
                ret.selection += " or " + name + " like ?";
            }
            ret.args[i] = "%" + String.valueOf(mDirs.get(i)) + "%";
        }
        ret.selection = "" + "(" + ret.selection + ")";
        return ret;
    }
	
	/**
	 * Removes stored photo entries whose file is gone or has been modified.
	 * @param context
	 */
	public synchronized int clearInvaidPhotoInfo(Context context){
		waitPhotoDB(context);
		SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(true);
		SQLiteDatabase db = null;
		try {
			db = SpecialAppCleanBaseDBHelper.getInstance(context).getDB();
			List<DupulicationPhotoInfo> dpList= DupulicationTableHelper.getInstance().queryAllDupulicationPhotoInfo(db);
			for(DupulicationPhotoInfo dp:dpList){
				File file =new File(dp.getFilePath());
				if(!file.exists() || file.lastModified()!=dp.getLastModifiedTime()){
					Log.e("clearInvaidPhotoInfo", "remove  :"+dp.getFilePath());
					DupulicationTableHelper.getInstance().removeDupulicationPhotoItemInfo(db,dp.getFilePath(), dp.getLastModifiedTime());
				}
			}
		} catch (Exception e) {
			Log.e("clearInvaidPhotoInfo","e :"+e.getMessage(),e);
		}finally{
			if (db != null && db.isOpen()){
				db.close();
			}
			SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(false);
			db = null;
		}
		return 0;
	}
	/**
	 * waitPhotoDB must run before the mutex is set, or the method would wait on its own flag.
	 * Because lookups use both path and lastModified, an edited file misses the cache, is rehashed
	 * and is inserted as a new row. The result maps each qualifying file to its hash; files whose
	 * hash comes out empty are left out.
	 */
	public synchronized Map<File,String> ScanpHash(Context context,ImageDCTHash imageDCTHash,int userId){
		SQLiteDatabase db = null;
		waitPhotoDB(context);
		SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(true);
		Map<File,String> dataList = new HashMap<File,String>();
		String filePath = "";
		try {
			db = SpecialAppCleanBaseDBHelper.getInstance(context).getDB();
			List<File> images = new ArrayList <File>();
			// 1.get all image path
			images.addAll(scanImage(context,userId));			
			// 2.get image info from db ,if not exsit ,calculateDCTHash and & insert db
			for (File file : images) {
				filePath = file.getPath();
				// Skips any path containing "/.", which covers hidden files and anything inside
				// hidden directories.
				if(TextUtils.isEmpty(filePath) || filePath.toLowerCase().contains("/.")){
					continue;
				}
				if(!isImageFile(filePath)){
					continue;
				}
				if(file.length() < IMAGE_SKIP_SIZE){
					continue;
				}
				DupulicationPhotoInfo dupulicationPhotoInfo = DupulicationTableHelper.getInstance().queryDupulicationPhotoItemInfo(db, filePath,file.lastModified());
				String strDCTHash = dupulicationPhotoInfo == null ? null:dupulicationPhotoInfo.getStrDCTHash();
				if(TextUtils.isEmpty(strDCTHash)){
					// A freshly computed hash is stored before use, so later scans read it from
					// the database instead of decoding the image again.
					strDCTHash = calculateDCTHash(imageDCTHash, filePath);
					if(!TextUtils.isEmpty(strDCTHash)){
						Log.e(TAG,"insert in to db :"+filePath);
						DupulicationPhotoInfo dpi = createDupulicationPhotoInfo(file,strDCTHash);
						DupulicationTableHelper.getInstance().insertItem(db,dpi);
					}
					if(!TextUtils.isEmpty(strDCTHash)){
						dataList.put(file, strDCTHash);
					}
				}else{
					dataList.put(file, strDCTHash);
				}
				
			}
		} catch (Exception e) {
			Log.e(TAG,"e :"+e.getMessage(),e);
			e.printStackTrace();
		}finally{
			if (db != null && db.isOpen()){
				db.close();
			}
			SpecialAppCleanBaseDBHelper.getInstance(context).setmMutex(false);
		}
		return dataList;
	}

	/**
	 * Returns an empty string when the file cannot be decoded. The bitmap is recycled right after
	 * hashing, since only the hash string is kept.
	 */
	private String calculateDCTHash(ImageDCTHash imageDCTHash, String filePath) {
		String strDCTHash = "";
		Bitmap bitmap = getBitmapForImageDCTHash(filePath);
		if(bitmap!=null){
			strDCTHash = imageDCTHash.calculateDCTHash(bitmap);
			bitmap.recycle();
			Log.d(TAG,"file:"+filePath+" \nhash:"+strDCTHash);
		}
		return strDCTHash;
	}

	/**
	 * Decodes bounds first to pick inSampleSize, the smaller of the two integer ratios to the DCT
	 * maximum size, so neither side shrinks below that size. For example, if the maximum were 100,
	 * a 4000x3000 image gives ratios 40 and 30 and a sample size of 30. A ratio of 0 (image
	 * smaller than the maximum) is treated by BitmapFactory as no downsampling.
	 */
	private Bitmap getBitmapForImageDCTHash(String path) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, option);
		int imgWidth = option.outWidth;
		int imgHeight = option.outHeight;
		int widthRatio = imgWidth / ImageDCTHash.getDCTBitmapMaxSize();
		int heightRatio = imgHeight / ImageDCTHash.getDCTBitmapMaxSize();
		int ratio = widthRatio >= heightRatio ? heightRatio : widthRatio;
		// Downsample by the smaller of the two ratios
		option.inSampleSize = ratio;
		option.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, option);
		// The bitmap is rotated to its EXIF orientation so the hash is taken from the picture as
		// displayed. The unrotated source is recycled once the copy exists.
		int rotateAngle = getRotationDegree(path);
		if (rotateAngle > 0 && bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotateAngle);
			Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bm;
		}
		return bitmap;
	}
	
	/**
	 * The default of 1 equals ORIENTATION_NORMAL, so a missing tag or an IOException yields 0.
	 * Only the three pure rotation values map to angles; flipped or transposed orientations also
	 * give 0.
	 */
	private int getRotationDegree(String path) {
		int degree = 1;
		try {
			ExifInterface exif = new ExifInterface(path);
			degree = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException ex) {

		}
		int result = 0;
		switch (degree) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			result = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			result = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			result = 270;
			break;
		}
		return result;
	}

	/**
	 * Decides from the file name's extension alone, not the content: "a.jpg" maps to image/jpeg
	 * and passes, while an unknown extension gives null and fails.
	 */
	private static boolean isImageFile(String url) {  
        try {  
            String type = URLConnection.guessContentTypeFromName(url);  
            if(type != null && type.startsWith("image"))  
            {  
                return true;  
            }  
        } catch(Exception e) {  
     	   Log.e(TAG,"fail to check if a file is image "+url);
        }   
        return false;  
   }  
	/**
	 * Access time comes from lstat, whose st_atime is in seconds and is scaled to milliseconds. If
	 * lstat fails, the file's lastModified is used instead. The entry time is the current clock
	 * and the delete flag starts at -1.
	 */
	public DupulicationPhotoInfo createDupulicationPhotoInfo(File file,String dctHash) {
		String path = file.getPath();
		String fileName=path.substring(path.lastIndexOf("/")+1);
		Long fileSize=file.length();
		long accessTime=file.lastModified();
		long lastModifiedTime=file.lastModified();
		try {
			accessTime = Os.lstat(path).st_atime * 1000L;
		} catch (ErrnoException e) {
			Log.d(TAG,"Could not get the access time of "+path);
		}
		long entryTime=System.currentTimeMillis();
		int flagDelete=-1;
		DupulicationPhotoInfo dp= new DupulicationPhotoInfo(fileName, path, fileSize, accessTime,
				lastModifiedTime, dctHash, entryTime, flagDelete, "");
		return dp;
	}
	// Waits up to 20 * 100 ms for the photo database mutex to be released
	public void waitPhotoDB(Context context){
		for(int i=0;SpecialAppCleanBaseDBHelper.getInstance(context).getmMutex() && i<20;i++){
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e(TAG,e.getMessage(),e);
			}
		}
	}
	
	/**
	 * Returns the user whose path list first holds a prefix of the path, in map iteration order,
	 * or 0 when no prefix matches.
	 */
	public int getUserIdByPath(String path,Context context){
		if(pathList==null){
			pathList=NewDeviceDisk.getRealUserAndPath(context);
		}
		for(Map.Entry<Integer,List<String>> entry:pathList.entrySet()){
			for(String p:entry.getValue()){
				if(path.startsWith(p)){
					return entry.getKey();
				}
			}
		}
		return 0;
	}
	/**
	 * With userId -1, every user from UserManager is scanned and all hashes are merged into one
	 * map. The order of images, and so which file anchors each group, follows HashMap iteration
	 * order.
	 */
	public synchronized List<DupulicationPhotoDateGroup> scanDupulicationImage(Context context,int userId,Handler handler) {
		LogUtil.d(TAG, "scanImage");
		long start=System.nanoTime();
		// Generating image DCT hash
		ImageDCTHash imageDCTHash = new ImageDCTHash();
		// image file list
		List<File> images = new ArrayList <File>();
		Map<File,String> dataList = new HashMap<File,String>();
		if(userId==-1){
			for(UserInfo ui:UserManager.get(context).getUsers()){
				dataList.putAll(ScanpHash(context,imageDCTHash,ui.id));
			}
		}else{
			dataList.putAll(ScanpHash(context,imageDCTHash,userId));
		}
		for(Map.Entry<File,String> entry:dataList.entrySet()){
			images.add(entry.getKey());
		}
		Map<Integer ,List<DupulicationPhotoInfo>> sameImageFile = new HashMap<Integer ,List<DupulicationPhotoInfo>>();
		List < DupulicationPhotoDateGroup >dupulicationPhotoDateGroup = new ArrayList < DupulicationPhotoDateGroup >();
		int dupulicationSize=0;
		int groupIndex=0;
		long imageSize=0;
		// compensate hash size
		while(images.size() > 1){
			List<DupulicationPhotoInfo> sameImages = new ArrayList<DupulicationPhotoInfo>();
			//select the first image to compensate
			File file1 = images.get(0);
			//compensted images
			Iterator <File> it = images.listIterator(1);
			String strDCTHash1=dataList.get(file1);
			boolean flag=false;
			// max file size
			long filesize=0;
			while (it.hasNext()) {
				File file2 = it.next();
				String strDCTHash2=dataList.get(file2);
				//compensate image
				int hammingDistance = imageDCTHash.getDistance(strDCTHash1, strDCTHash2);
				// A negative distance is treated as no match.
				if(hammingDistance < 0 || hammingDistance > 7){
					continue;
				}
				//add duplication image 
				sameImages.add(createDupulicationPhotoInfo(file2,strDCTHash2));	
				LogUtil.d(TAG, "add="+file2.getPath());
				//remove file2 from the list
				it.remove();
				long size = file2.length();
				// imageSize ends up as the group's total size minus its largest file, the bytes
				// freed if the largest is kept. Example: anchor 1 MB, matches 2 MB and 3 MB give 5
				// MB, then 1-3 adjusts it to 3 MB. It also counts groups that are dropped later,
				// and is only logged.
				imageSize+=size;
				if(size>filesize){
					filesize=size;
				}
				dupulicationSize++;
				flag=true;
			}
			if(flag){
				sameImages.add(createDupulicationPhotoInfo(file1,strDCTHash1));	
				
				
				long tip=0;
				boolean weixin=false;
				for(DupulicationPhotoInfo dumpuInfo:sameImages){
					tip+=dumpuInfo.getFileSize();
					if(dumpuInfo.getFilePath().toLowerCase().contains("tencent/micromsg/weixin")){
						weixin=true;
					}
				}
				// Only groups with a member path containing the fixed folder fragment are kept.
				// For those, the handler gets message 1 with the group's total bytes under "image"
				// and the anchor path under "path".
				if(weixin){
					if(handler!=null){
						Message msg = handler.obtainMessage(1);
						Bundle b = new Bundle();
						b.putLong("image", tip);
						b.putString("path", file1.getPath());
						msg.setData(b);
						handler.sendMessage(msg);
						LogUtil.d(TAG, "sendmessage ="+tip+"||"+file1.getPath());
					}
					sameImageFile.put(groupIndex,sameImages);
					LogUtil.d(TAG, "size="+sameImages.size());
					groupIndex++;
				}
				//tip
				long filesize1= file1.length();
				if(filesize1<filesize){
					imageSize+=filesize1-filesize;
				}
			}
			// The anchor is removed whether or not it matched, so the loop always shrinks and ends
			// when one image is left.
			images.remove(0);
		}
		//scan end
		long end=System.nanoTime();
		// Elapsed time in whole seconds, truncated.
		long time=(end-start)/1000000000;
		for (Map.Entry<Integer, List<DupulicationPhotoInfo>> entry : sameImageFile.entrySet()) {
			List<DupulicationPhotoInfo> dupuSameImages=entry.getValue();
			// The group date is the largest date string among existing members whose path has the
			// fragment, compared as numbers, so the STR_TIME format must be all digits. The first
			// six characters of that string form the bucket key.
			String specifiedDate="0";
			for(DupulicationPhotoInfo dInfo:dupuSameImages){
				String path=dInfo.getFilePath();
				if(dInfo.getFilePath().toLowerCase().contains("tencent/micromsg/weixin")){
					File file = new File(path);
					if(file.exists()){
						long time1=file.lastModified();
						String date1=CleanDateUtil.getDateString(new Date(time1),CleanDateUtil.STR_TIME);
						if(Long.parseLong(date1)>Long.parseLong(specifiedDate)){
							specifiedDate=date1;
						}
					}
				}
			}
			DupulicationPhotoGroup dupulicationPhotoGroup = new DupulicationPhotoGroup(dupuSameImages, specifiedDate);
			Iterator<DupulicationPhotoDateGroup> dupulicationPhotoDateGroupIt = dupulicationPhotoDateGroup.iterator();
			boolean newDate=true;
			while (dupulicationPhotoDateGroupIt.hasNext()) {
				DupulicationPhotoDateGroup pDateGroup =dupulicationPhotoDateGroupIt.next();
				if(null!=pDateGroup&&pDateGroup.getDate().equals(specifiedDate.substring(0, 6))){
					LogUtil.i(TAG, " is not new and add new ");
					newDate=false;
					pDateGroup.getPhotoGroupList().add(dupulicationPhotoGroup);
					break;
				}
			}
			if(newDate){
				List<DupulicationPhotoGroup> list= new ArrayList<DupulicationPhotoGroup>();
				list.add(dupulicationPhotoGroup);
				DupulicationPhotoDateGroup dupulicationPhotoDateGroupT = new DupulicationPhotoDateGroup(list,
						specifiedDate.substring(0, 6));
				dupulicationPhotoDateGroup.add(dupulicationPhotoDateGroupT);
			}
		}
		// Sorts the groups inside each bucket newest first, then sorts the buckets themselves
		// newest first, both by numeric value of their date strings.
		for (DupulicationPhotoDateGroup pDateGroup : dupulicationPhotoDateGroup) {
			Collections.sort(pDateGroup.getPhotoGroupList(), new Comparator<DupulicationPhotoGroup>() {
				@Override
				public int compare(DupulicationPhotoGroup lhs,
						DupulicationPhotoGroup rhs) {
					if(Long.parseLong(lhs.getDate())>Long.parseLong(rhs.getDate())){
						return -1;
					}else if(Long.parseLong(lhs.getDate())<Long.parseLong(rhs.getDate())){
						return 1;
					}
					return 0;
				}
			});
		}
		Collections.sort(dupulicationPhotoDateGroup, new Comparator<DupulicationPhotoDateGroup>() {
			@Override
			public int compare(DupulicationPhotoDateGroup lhs,
					DupulicationPhotoDateGroup rhs) {
				if(Long.parseLong(lhs.getDate())>Long.parseLong(rhs.getDate())){
					return -1;
				}else if(Long.parseLong(lhs.getDate())<Long.parseLong(rhs.getDate())){
					return 1;
				}
				return 0;
			}
		});
		LogUtil.d(TAG, "Image file compare end in " + time
				+ " s\nImage file similar files : " + dupulicationSize
				+ "\nImage file similar files size : " + (double)imageSize/1024/1024 + "MB");
		return dupulicationPhotoDateGroup;
	}
}
