/*
 * Describes one app's leftover folder, built from a comma-separated description and one or more
 * root directories. The first column is the app name, the second is the folder relative to each
 * root, and any further columns are package names. One absolute path is built for each root that
 * exists. The total size of those paths is computed on first request and cached, and the item
 * starts out checked.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.text.format.Formatter;

import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemanentItem implements Checkable {
	private final ArrayList<File> pathList = new ArrayList<File>();
	private final ArrayList<String> pathStringList = new ArrayList<String>();
	private String appName;
	private int mRemanentFilesCount;
	private String folder;
	private ArrayList<String> packlist = null ;

	private long mSumSize = 0;
	boolean mCaculatedSum = false;
	private boolean mIsChecked = true;


	public RemanentItem(String desc, File... paths) {
		// With fewer than three columns the constructor stops here, leaving appName, folder and
		// packlist null, so addPackList would then fail. For example, "Foo,tencent/cache,com.a"
		// with root "/sdcard" gives the path "/sdcard/tencent/cache" and the package list [com.a].
		String[] columns = desc.split(",");
		if (columns.length < 3)
			return;

		appName = columns[0];
		folder = columns[1];

		if (paths != null) {
			StringBuffer builder = new StringBuffer();
			for (int i = 0; i < paths.length; i++) {
				if(null == paths[i] || !paths[i].exists()){
					continue;
				}
				String srcPath = paths[i].getAbsolutePath();
				// Avoids a doubled separator, so the root "/sdcard/" also gives
				// "/sdcard/tencent/cache". The builder is cleared after each root.
				if(srcPath.endsWith(File.separator)){
					builder.append(srcPath).append(columns[1]);
				}else{
					builder.append(srcPath).append(File.separator).append(
							columns[1]);
				}

				pathList.add(new File(builder.toString()));
				pathStringList.add(builder.toString());
				builder.delete(0, builder.length());
			}
		}
		if(columns.length > 2){
			packlist = new ArrayList<String>();
			for(int i = 2 ;i < columns.length ; i++){
				packlist.add(columns[i]);
			}
			packlist.trimToSize() ;
		}
	}

	public void AddFolder(String pathString) {
		// Appends with a comma and no duplicate check, so "a" plus "b" gives "a,b".
		this.folder = this.folder+","+pathString;
	}

	public void addPackList(String PackString) {
		if(!packlist.contains(PackString)){
			packlist.add(PackString);
		}
	}

	public void addPathList(String pathString) {
		// Deduplicates by exact string and keeps pathList and pathStringList in step.
		if(!pathStringList.contains(pathString)){
			pathList.add(new File(pathString));
			pathStringList.add(pathString); 
		}
	}

	public boolean equalPath(String pathName) {
		return pathStringList.contains(pathName);
	}

	@Override
	protected void finalize() throws Throwable {
		pathList.clear();
		if (packlist != null) {
			packlist.clear();
		}
		super.finalize();
	}

	public String getAppName() {
		return appName;
	}

	public String getFolder() {
		return folder;
	}

	public List<String> getPackageList() {
		return packlist;
	}

	public List<File> getPathList() {
		return pathList;
	}


	/**
	 * Counts the built and added paths, one per existing root plus each distinct added path.
	 */
	public int getRemanentFilesCount() {
		return pathList.size();
	}

	public String getRemanentItemHumanSize(Context context) {
		return Formatter.formatFileSize(context, getRemanentItemSize());
	}

	public long getRemanentItemSize() {
		// The sum is computed once. mCaculatedSum is never reset in this class, so later calls
		// return that first total even after addPathList.
		if (!mCaculatedSum) {
			long sum = 0;
			Iterator<File> iterator = pathList.iterator();
			while (iterator.hasNext()) {
				File path = iterator.next();
				if (path != null) {
					sum += FileUtils.getFileSize(path);
				}
			}
			mCaculatedSum = true;
			mSumSize = sum;
		}
		return mSumSize;

	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	/**
	 * Returns true if the given path is any of the item's paths or lies beneath one of them.
	 */
	public boolean isContainSpecailFile(String srcPathnPath){
		Iterator<File> iterator = pathList.iterator();
		while(iterator.hasNext()){
			File path = iterator.next();
			// Matches the folder itself or anything beneath it, so "/a/b" does not match "/a/bc".
			if(Utils.isInFolder(srcPathnPath, path.getAbsolutePath())){
				LogUtil.i("cleanmgr_scanner", "skip because it contains a file maybe useful "+path+" contains "+srcPathnPath);
				return true;
			}
		}
		return false;
	}

	@Override
	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}
	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}

}
