/*
 * Groups the cache folder items of one package into a single checkable entry whose totals are the
 * sums over its folders. The folder list is shared with the caller, not copied. addFolderItem
 * appends to it and records the item's path and package name in parallel lists, while the
 * constructors record only the first item's path. getFilesSize measures every folder once and
 * stores the sum and the count; getFileCount depends on it. The label and package name are read
 * from the first folder item.
 */
package com.lenovo.safecenter.cleanmanager;

import android.graphics.Bitmap;

import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class CacheSdPackageInfoItem implements Checkable {

	private boolean mIsChecked = true;
	private long mFileSize = 0;
	private int mFileCount = 0;
	private String mPackageName = null;
	private String mLable = null;
	private Bitmap mIcon = null;
	/**
	 * getFilesList builds its list only on the first call, so folders added afterwards do not
	 * appear in it.
	 */
	private boolean first_time = true;
	private int UserId = 0;

	public Bitmap getIcon() {
		return mIcon;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setmIcon(Bitmap mIcon) {
		this.mIcon = mIcon;
	}

	/**
	 * Recorded paths that equalPath, getFolder and isParentFolder search.
	 */
	private final ArrayList<String> pathStringList = new ArrayList<String>();
	private final ArrayList<String> packlist = new ArrayList<String>();
	ArrayList<File> mFileList = new ArrayList<File>();

	private boolean hasCaculated = false;

	/**
	 * Matches the path string exactly and returns null when no folder item has that path.
	 */
	public CacheSdFolderInfoItem getCacheSdFolderInfoItem(String path) {
		for (CacheSdFolderInfoItem cacheSdFolderInfoItem : mCacheFolderInfo) {
			if (path.equals(cacheSdFolderInfoItem.getPath()))
				return cacheSdFolderInfoItem;
		}

		return null;
	}

	public void addFolderItem(CacheSdFolderInfoItem mCacheSdFolderInfoItem) {
		if (mCacheFolderInfo != null) {
			mCacheFolderInfo.add(mCacheSdFolderInfoItem);
			pathStringList.add(mCacheSdFolderInfoItem.getPath());
			packlist.add(mCacheSdFolderInfoItem.getPackageName());
		}
	}

	public ArrayList<CacheSdFolderInfoItem> getCacheFolderInfo() {
		return mCacheFolderInfo;
	}

	private final ArrayList<CacheSdFolderInfoItem> mCacheFolderInfo;

	public boolean equalPath(String path) {
		return pathStringList.contains(path);
	}

	public CacheSdPackageInfoItem(ArrayList<CacheSdFolderInfoItem> folderinfo) {

		mCacheFolderInfo = folderinfo;
		if(mCacheFolderInfo!=null && mCacheFolderInfo.size()>0){
			pathStringList.add(mCacheFolderInfo.get(0).getPath());
			packlist.add(mCacheFolderInfo.get(0).getPackageName());
		}
	}
	public CacheSdPackageInfoItem(ArrayList<CacheSdFolderInfoItem> folderinfo,int userid) {

		mCacheFolderInfo = folderinfo;
		if(mCacheFolderInfo!=null && mCacheFolderInfo.size()>0){
			pathStringList.add(mCacheFolderInfo.get(0).getPath());
			packlist.add(mCacheFolderInfo.get(0).getPackageName());
		}
		UserId=userid;
	}

	public int getFileCount() {
		if (!hasCaculated) {
			getFilesSize();
		}
		return mFileCount;
	}

	public ArrayList<File> getFilesList() {
		if (mCacheFolderInfo == null)
			return null;
		if (first_time) {
			if (mFileList != null)
				mFileList.clear();
			for (CacheSdFolderInfoItem sampleItem : mCacheFolderInfo) {
				String path = sampleItem.getPath();
				File mFile = new File(path);
				mFileList.add(mFile);
			}
			first_time = false;
		}

		return mFileList;
	}

	private static final int GC_COUNT = 2000;

	public long getFilesSize() {
		if (mCacheFolderInfo == null)
			return 0;
		long filesize = 0;
		if (!hasCaculated) {
			int gcCount = 0;
			for (CacheSdFolderInfoItem sampleItem : mCacheFolderInfo) {
				filesize += sampleItem.getFilesSize();
				// Runs after getFilesSize on the item, so it reads the count from that item's
				// finished measurement.
				int count = sampleItem.getFileCount();
				mFileCount += count;
				gcCount += count;
				// j > 1 means garbage collection runs only after at least 4000 files have
				// accumulated; the remainder is kept. For example, counts of 3000 then 1500 give
				// 4500, j = 2, gc runs, and 500 carries over.
				int j = gcCount / GC_COUNT;
				if (j > 1) {
					gcCount %= GC_COUNT;
					System.gc();
				}
				LogUtil.d("cleanmgr_scanner", getPackageName() + " path = " + sampleItem.getPath() + " file count="
						+ sampleItem.getFileCount());
			}
			hasCaculated = true;
			mFileSize = filesize;
		}
		return mFileSize;
	}

	public void setFileSize(long filesize) {
		mFileSize = filesize;
	}

	public void setFileCount(int fileCount) {
		mFileCount = fileCount;
	}

	/**
	 * Returns the paths separated by spaces, with a trailing space; returns "" when the list is
	 * empty.
	 */
	public String getFolder() {
		if (pathStringList == null)
			return "";
		String temp = "";
		for (String path : pathStringList) {
			temp += path + " ";
		}
		return temp;
	}

	public String getLable() {
		if (mCacheFolderInfo != null && mCacheFolderInfo.size() > 0) {
			// Reads from the first folder item each time it is called, overwriting the stored
			// value.
			mLable = mCacheFolderInfo.get(0).getLable();
		}
		return mLable;
	}

	public String getPackageName() {
		if (mCacheFolderInfo != null && mCacheFolderInfo.size() > 0) {
			mPackageName = mCacheFolderInfo.get(0).getPackageName();
		}
		return mPackageName;
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}
	
	/**
	 * True if path lies inside any recorded folder, as decided by Utils.isInFolder.
	 */
	public boolean isParentFolder(String path){
		if(pathStringList == null) {
			return false;
		}
		for(String p : pathStringList) {
			if(Utils.isInFolder(path, p)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSamePackage(String name){
		// Fills mPackageName from the first folder item on first use.
		if(mPackageName == null){
			getPackageName();
		}
		return mPackageName != null && mPackageName.equals(name);
	}	

	@Override
	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}

	public void toggle() {
		setChecked(!mIsChecked);
	}
	
	/**
	 * Stops at the first folder item that accepts the file path. Only that item's totals change;
	 * the mFileSize stored in this object is not updated.
	 */
	public boolean reduceFolderSizeNeeded(String filePath, long reduceSize) {
		boolean res = false;
		if (filePath != null && mCacheFolderInfo != null) {
			for (CacheSdFolderInfoItem item : mCacheFolderInfo) {
				if ((res = item.reduceFolderSizeNeeded(filePath, reduceSize))) {
					break;
				}
			}
		}
		return res;
	}
}
