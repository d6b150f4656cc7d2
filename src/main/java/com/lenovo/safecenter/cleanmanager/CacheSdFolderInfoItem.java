/*
 * Holds one cache folder that may be cleaned, and measures its total size and file count on disk
 * lazily. The constructors copy metadata from several record types, and some of them also supply a
 * size that is already known, which marks the item as calculated. getFilesSize is the one
 * measuring entry point: on its first call it resets the totals and then walks either the ad file
 * list or the folder at mPath. For two kinds of very large folder it uses a sampling estimate;
 * otherwise it does a recursive walk with a depth limit. It then sets hasCaculated, so later calls
 * return the stored totals. getFileCount depends on that same pass, and reduceFolderSizeNeeded
 * adjusts the totals after a file under the path is deleted.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.Formatter;

import com.lenovo.safecenter.cleanmanager.database.AppJunkDBItem;
import com.lenovo.safecenter.cleanmanager.database.CacheSdDataBaseItem;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.lenovo.safecenter.cleanmanager.utils.FileHelper;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class CacheSdFolderInfoItem implements Checkable {
	
	private String mPackageName;
    private String mPath;
    private String mLable;
    private String mPathName;
    private long mFileSize;
    private String mDescription;
    private String mAlert;
    private int mSuggest;
    /**
     * Depth budget passed to getFileSizeAndCount on the first call.
     */
    private static final int MAX_FOLDER_LEVEL = 20;
    /**
     * Both fields are scratch values, overwritten for every entry getFileSizeAndCount visits.
     */
    private boolean isFile;
    private long filesize;
    private int mFileCount;
	private File mCacheFiles;
	private WeakReference<Drawable> mIcon;
	/**
	 * Once mFileCount reaches this value, getFileSizeAndCount stops going into subfolders but
	 * still counts the plain files at the level it is on.
	 */
	private static final int HUGE_FOLDER_SIZE = 5000;
	
	/**
	 * Sentinel returned by dealSpecialFolder when sampling is rejected; being negative, it cannot
	 * be mistaken for a real size.
	 */
	private static final long ERROR_EMULATE=-100;
	
	/**
	 * When isAd is true, getFilesSize measures the entries of mFileList instead of mPath.
	 */
	public boolean isAd=false;
	public List<File> mFileList;
	
	public boolean isHasCaculated() {
		return hasCaculated;
	}

	public void setHasCaculated(boolean flag) {
		hasCaculated = flag;
	}

	public void setLable(String lable){
		mLable = lable;
	}
	
	/**
	 * While true, getFilesSize and getFileCount return the stored totals without reading the disk.
	 */
	private boolean hasCaculated = false;
	
	/**
	 * Estimates a folder's size by summing the lengths of the first quarter of its entries and
	 * multiplying by four. For example, with 600 entries the first 150 are read; if they total
	 * 3000 bytes, the result is 12000. It returns ERROR_EMULATE as soon as a sampled length is
	 * nonzero and a multiple of 4096. The caller also rejects a result of 0.
	 */
	private long dealSpecialFolder(File file) {
		long filesizeLen = 0;
		File mf[] = file.listFiles();
		if (mf != null) {
			int len = mf.length / 4;
			for (int i = 0; i < len; i++) {
				long entryLen = mf[i].length();
				filesizeLen += entryLen;
				if (entryLen != 0 && entryLen % 4096 == 0) {
					return ERROR_EMULATE;
				}
			}
			filesizeLen *= 4;
		}
		return filesizeLen;
	}
	
	public CacheSdFolderInfoItem() {
        mLable = null;
    }
	
	/**
	 * Copies only metadata; size, count and the calculated flag keep their defaults, so the copy
	 * measures itself again.
	 */
	public CacheSdFolderInfoItem(CacheSdFolderInfoItem item) {
		mPackageName = item.getPackageName();
		mPath = item.getPath();
		mLable = item.getLable();
		mPathName = item.getPathName();
		mDescription = item.getDescription();
		mAlert = item.getAlert();
		mSuggest = item.getSuggest();
	}

	
	public CacheSdFolderInfoItem(CacheSdDataBaseItem item) {
		mPackageName = item.getPackageName();
		mPath = item.getPath();
		mLable = item.getLable();
		mPathName = item.getPathName();
		mDescription = item.getDescription();
		mAlert = item.getAlert();
		mSuggest = item.getSuggest();
	}
	public CacheSdFolderInfoItem(AppJunkDBItem item) {
		mPackageName = item.getPackageName();
		mPath = item.getPath();
		mLable = item.getLable();
		mPathName = item.getPathName();
		mDescription = item.getInfo();
		mAlert = item.getAlert();
		mFileSize = item.getSize();
		mFileCount = item.getCount();
		// A stored size or count of zero alone does not count as measured; only when both are zero
		// is the item measured again.
		if (mFileSize != 0 || mFileCount != 0) {
			hasCaculated = true;
		}
	}
	
	public CacheSdFolderInfoItem(CleanRecordBaseItem item) {
		mPackageName = item.getPackageName();
		mPath = item.getPath();
		mLable = item.getAppName();
		mPathName = item.getLabel();
		mDescription = item.getDescription();
		mAlert = item.getUserPrompts();
	}
	
	/**
	 * The size comes from the CacheItem and is always treated as final; mPath stays null. The icon
	 * is held weakly, so getIcon can return null once the drawable has been collected.
	 */
	public CacheSdFolderInfoItem(Context context, CacheItem item) {
		mPackageName = item.getPackageName();
		mPathName = item.getLable(context);
		mFileSize = item.getCacheSize();
		mIcon = new WeakReference<Drawable>(item.getDrawable(context));
		hasCaculated = true;
	}
	
    public CacheSdFolderInfoItem(String packageName, String path, String lable,
			String pathName, long fileSize, String description,String alert, int suggest) {
    	mPackageName = packageName;
		mPath = path;
		mLable = lable;
		mPathName = pathName; 
		mFileSize = fileSize;
		mDescription = description;
		mAlert = alert;
		mSuggest = suggest;
		// A size of zero means unknown, so the first getFilesSize call measures the path.
		if(fileSize!=0){
			hasCaculated = true;
		}
	}
	
	/**
	 * Equality and hashCode both depend only on mPathName.
	 */
	public boolean equals(Object o) {
        if (o instanceof CacheSdFolderInfoItem) {
            return ((CacheSdFolderInfoItem) o).getPathName().equals(mPathName);
        } else {
            return super.equals(o);
        }
    }

	public long getAdFileCount(){
		long count = 0;
		for(File file : mFileList){
			count += FileHelper.getFileCount(file);
		}
		return count;
	}

	public String getAlert() {
		return mAlert;
	}
	
	public File getCacheFiles() {
		return mCacheFiles;
	}
	
	public String getDescription() {
		return mDescription;
	}
	public int getFileCount() {
		// The count is filled in as a side effect of getFilesSize, so the measuring pass runs
		// first if needed.
		if (!hasCaculated) {
			getFilesSize();
		}
		return mFileCount;
	}
	
	public void setFileCount(int count) {
		mFileCount = count;
	}
	
	public String getFilesHumanSize(Context context) {
		return Formatter.formatFileSize(context, getFilesSize());
	}
	
	public long getFileSize() {
		return mFileSize;
	}
	
	/**
	 * Adds the sizes and counts of the files under file into mFileSize and mFileCount, and
	 * recurses into subfolders while the level budget lasts. It returns 1 only when the /cache
	 * estimate was used, otherwise 0. Stack overflow and out-of-memory errors are caught and
	 * printed, so whatever was counted before the failure stays in the totals.
	 */
	public int getFileSizeAndCount(File file, int level) {
		try {
			File mf[] = file.listFiles();
			int mLength = level;
			// With level 20 at the start, the walk reaches at most 19 nested levels below the
			// starting folder; at level 1 it counts files but no longer recurses.
			mLength -= 1;
			long specialFolder = 0;
			if (mf != null) {
				int len = mf.length;
				if (mf.length > 500) {
					String path = file.getAbsolutePath();
					// Only "/cache" folders with more than 500 entries are estimated. On success
					// the number of entries is added to the count.
					if (path.endsWith("/cache")) {
						specialFolder = dealSpecialFolder(file);
					}
				}
				// The estimate is accepted only when it is nonzero and not the sentinel. In that
				// case every entry is counted as one file and the full walk is skipped.
				if (specialFolder != 0 && specialFolder != ERROR_EMULATE) {
					mFileCount += len;
					mFileSize += specialFolder;
					return 1;
				}
				for (int i = 0; i < len; i++) {
					filesize = mf[i].length();
					isFile = false;
					if (FileUtils.isFile(mf[i])) {
						mFileSize += filesize;
						mFileCount += 1;
					} else {
						if (mf[i] != null && mFileCount < HUGE_FOLDER_SIZE && mLength > 0) {
							getFileSizeAndCount(mf[i], mLength);
						}
					}
				}
			}
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Estimates a layout whose first child folder holds at least 200 subfolders. The first 64
	 * subfolders have their contents counted exactly. The rest are split into 8 equal bands; in
	 * each band only indexes that are multiples of 8 are read, and the band's totals are
	 * multiplied by 8. Example: with 264 subfolders, step = (264-64)/8 = 25, and band 0 covers
	 * 64..88 and reads 64, 72, 80 and 88. Indexes beyond 64 + 8*step are not visited.
	 */
	private void specialDealCase1(){
		File mFiles[];
		mFiles = mCacheFiles.listFiles();
		if (mFiles != null && mFiles.length > 0) {
			if (mFiles[0] == null)
				return;
			File mFiles0[];
			mFiles0 = mFiles[0].listFiles();
			if (mFiles0 != null && mFiles0.length >= 200) {
				int mLength0 = mFiles0.length;
				long size1 = 0;
				int count1 = 0;
				for (int i = 0; i < 64; i++) {
					if (mFiles0[i] == null)
						continue;
					File mFiles1[];
					mFiles1 = mFiles0[i].listFiles();
					if (mFiles1 == null)
						continue;
					for (int j = 0; mFiles1 != null && j < mFiles1.length; j++) {
						count1++;
						if (mFiles1[j] != null) {
							size1 += mFiles1[j].length();
						}
					}
				}
				mFileCount += count1;
				mFileSize += size1;
				int step = (mLength0 - 64) / 8;
				for (int i = 0; i < 8; i++) {
					int max = (i + 1) * step + 64;
					int count = 0;
					long size = 0;
					for (int j = i * step + 64; j < max && j < mLength0; j++) {
						if (j % 8 != 0 || mFiles0[j] == null)
							continue;
						long length = mFiles0[j].length();
						// A sampled entry whose length is a multiple of 4096 is treated as a
						// folder and its children are counted; any other entry counts as a single
						// file.
						if (length % 4096 == 0L) {
							File mFiles1[];
							mFiles1 = mFiles0[j].listFiles();
							if (mFiles1 == null)
								continue;
							for (int i1 = 0; mFiles1 != null && i1 < mFiles1.length; i1++) {
								count++;
								size += mFiles1[i1].length();
							}
						} else {
							count++;
							size += length;
						}
					}
					mFileCount += count * 8;
					mFileSize += size * 8;
				}
			}
		}		
	}

	/**
	 * Estimates a three-level layout: the child folders of mCacheFiles, their subfolders, and the
	 * files inside those. By default it reads every 8th subfolder, using a counter that runs
	 * across all children, and counts all of its files. For paths ending in "sns" it reads every
	 * subfolder but only every 8th file. The results replace the totals instead of adding to them.
	 */
	private void specialDealCase2(){
		File mFiles[];
		mFiles = mCacheFiles.listFiles();
		if (mFiles == null)
			return;
		int step1 = 8;
		int step2 = 1;
		boolean avtarMode = false;
		if ((mPath.endsWith("sns")))
			avtarMode = true;
		if (avtarMode) {
			step1 = 1;
			step2 = 8;
		}
		int mLength = mFiles.length;
		long size = 0;
		int totalCount = 0;
		int count = 0, count2 = 0;
		for (int i = 0; i < mLength; i++) {
			if (mFiles[i] == null)
				continue;
			File mFiles1[];
			mFiles1 = mFiles[i].listFiles();
			if (mFiles1 == null)
				continue;
			int mLength1 = mFiles1.length;
			for (int j = 0; j < mLength1; j++) {
				// count goes up on skipped entries as well, so the 1-in-step1 stride carries over
				// from one child folder to the next.
				if (count % step1 != 0 || mFiles1[j] == null) {
					count++;
					continue;
				}
				File mFiles2[];
				mFiles2 = mFiles1[j].listFiles();
				for (int i1 = 0; mFiles2 != null; i1++) {
					if (i1 >= mFiles2.length)
						break;
					if (count2 % step2 != 0 || mFiles2[i1] == null) {
						count2++;
						continue;
					}
					long length = mFiles2[i1].length();
					totalCount++;
					size += length;
					count2++;
				}
				count++;
			}
		}
		// step1*step2 is 8 in both modes, so each sampled file stands for 8.
		mFileCount = (totalCount * step1 * step2);
		mFileSize = (size * step1 * step2);	
	}
	
	private boolean needSpecailDealCase2(){
		if (mPath == null)
			return false;
		boolean res = false;
		// True only for paths that contain a fixed segment and end in one of three fixed suffixes.
		if (mPath.endsWith("avtar") && mPath.contains("Tencent/MicroMsg")) {
			res = true;
		} else if (mPath.endsWith("image2") && mPath.contains("Tencent/MicroMsg")){
			res = true;
		} else if ((mPath.endsWith("sns")) && mPath.contains("Tencent/MicroMsg")){
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * True only when mPath ends in a fixed suffix and the folder's first entry has more than 128
	 * children.
	 */
	private boolean needSpecailDealCase1(){
		boolean res = false;
		if (mCacheFiles != null && mPath != null) {
			if (mPath.endsWith("autonavi/mini_mapv3")) {
				File mFiles[] = mCacheFiles.listFiles();
				if (mFiles != null && mFiles.length > 0) {
					if (mFiles[0] != null) {
						File mFiles0[];
						mFiles0 = mFiles[0].listFiles();
						if (mFiles0 != null && mFiles0.length > 128) {
							res = true;
						}
					}
				}
			}
		}
		return res;
	}
	
	public long getFilesSize() {
		if(!hasCaculated){
			// Resetting here means a measurement repeated after setHasCaculated(false) starts from
			// zero instead of adding to the old totals.
			mFileSize = 0;
			mFileCount=0;
			if (isAd) {
				if (mFileList != null) {
					for (File file : mFileList) {
						if(file.isFile()){
							// In ad mode, plain files add to the size but not to the count; only
							// folders walked by getFileSizeAndCount add to mFileCount.
							mFileSize += FileHelper.getFileSizes(file);
						}else if(file.isDirectory()){
							getFileSizeAndCount(file, MAX_FOLDER_LEVEL);
						}
					}
				}
			} else {
				int level = MAX_FOLDER_LEVEL;
				// mCacheFiles is created from mPath once and then reused, so a later setPath does
				// not change what gets measured.
				if (mCacheFiles == null && mPath != null) {
					mCacheFiles = new File(mPath);
				}
				if (mCacheFiles != null && mCacheFiles.isDirectory()) {
					if (needSpecailDealCase1()) {
						specialDealCase1();
					} else if (needSpecailDealCase2()) {
						specialDealCase2();
					} else {
						getFileSizeAndCount(mCacheFiles, level);
					}
				}
			}
			hasCaculated = true;
		}
		return mFileSize;
	}

	public Drawable getIcon() {
        return mIcon.get();
    }
	
	public String getLable() {
        return mLable;
    }
	
	public String getPackageName() {
		return mPackageName;
	}

	public String getPath() {
        return mPath;
    }
	
	public String getPathName() {
		return mPathName;
	}
	

	public int getSuggest() {
		return mSuggest;
	}

	public int hashCode() {
        return mPathName.hashCode();
    }

    /**
     * Every item starts out checked.
     */
    private boolean mIsChecked = true;

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isSystemCache() {
        return isSystemCache;
    }

    private boolean isSystemCache = false;

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    public void setIcon(Drawable icon) {
        mIcon = new WeakReference<Drawable>(icon);
    }
    

    public void setPath(String path) {
        mPath = path;
    }

	public void setPathName(String pathName) {
		mPathName = pathName;
	}

    public void setSystemCache(boolean isSystemCache) {
        this.isSystemCache = isSystemCache;
    }
    
    public void toggle() {
        setChecked(!mIsChecked);
    }
    
    /**
     * This is a plain string prefix test, so a sibling path such as ".../cache2" also matches
     * ".../cache".
     */
    public boolean isContainFile(String filePath) {
    	if (filePath != null && mPath != null) {
    		return filePath.startsWith(mPath);
    	}
    	return false;
    }
    
    /**
     * For a deleted file under mPath, subtracts reduceSize but never goes below zero, and lowers
     * the count by one. It returns whether the path matched. For example, a size of 1000 reduced
     * by 1500 becomes 0.
     */
    public boolean reduceFolderSizeNeeded(String filePath, long reduceSize) {
    	boolean res = false;
    	if (filePath != null && mPath != null) {
    		if (filePath.startsWith(mPath)) {
    			if (mFileSize >= reduceSize) {
    				mFileSize -= reduceSize;
    			} else {
    				mFileSize = 0;
    			}
    			mFileCount--;
    			res = true;
    		}
    	}
    	return res;
    }
}
