/*
 * Describes a file that has been moved to a new path: its current path, the path recorded as its
 * origin, its name, package, root, size, delete time, source code and deep flag. It crosses the
 * binder inside restoreJunk's typed list, so writeToParcel and the Parcel constructor must keep
 * the same order: five strings, two longs, one int, then the boolean stored as an int.
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A junk file moved into the trash folder: one row of JunkCollectorTable. writeToParcel and the
 * Parcel constructor keep the same field order.
 */
public class JunkCollectorItemInfo implements Parcelable {
	private String mFileName;
	private String mFilePath;
	private String mFilePkgName;
	private String mOrigFilePath;
	private String mRootPath;
	private long mFileSize;
	private long mDeleteTimeStamp;
	private int mJunkSource;
	private boolean mDeep;

	/**
	 * createTypedArrayList in ICleanService.onTransact uses this creator to rebuild each item of a
	 * restore list.
	 */
	public static final Parcelable.Creator<JunkCollectorItemInfo> CREATOR = new Parcelable.Creator<JunkCollectorItemInfo>() {
		public JunkCollectorItemInfo createFromParcel(Parcel in) {
			return new JunkCollectorItemInfo(in);
		}

		public JunkCollectorItemInfo[] newArray(int size) {
			return new JunkCollectorItemInfo[size];
		}
	};

	public JunkCollectorItemInfo(String fileName, String filePath, String pkgName, String origFilePath,
			String root, long fileSize, long deleteTimeStamp, int source, boolean deep) {
		mFileName = fileName;
		mFilePath = filePath;
		mFilePkgName = pkgName;
		mOrigFilePath = origFilePath;
		mRootPath = root;
		mFileSize = fileSize;
		mDeleteTimeStamp = deleteTimeStamp;
		mJunkSource = source;
		mDeep = deep;
	}

	/**
	 * Every read must match the position of its write in writeToParcel. Adding or moving a field
	 * on one side only shifts every later value, for example turning the size into the timestamp.
	 */
	public JunkCollectorItemInfo(Parcel in) {
		mFileName = in.readString();
		mFilePath = in.readString();
		mFilePkgName = in.readString();
		mOrigFilePath = in.readString();
		mRootPath = in.readString();
		mFileSize = in.readLong();
		mDeleteTimeStamp = in.readLong();
		mJunkSource = in.readInt();
		// Any non-zero int reads as true. writeToParcel writes 1 or 0.
		mDeep = in.readInt() != 0;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public String getFilePkgName() {
		return mFilePkgName;
	}

	public String getOrigFilePath() {
		return mOrigFilePath;
	}

	public void setOrigFilePath(String origFilePath) {
		mOrigFilePath = origFilePath;
	}

	public String getRootPath() {
		return mRootPath;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Only the size, path, original path and timestamp have setters. The other fields are fixed
	 * once the item is built.
	 */
	public void setmFileSize(long fileSize) {
		mFileSize = fileSize;
	}

	public long getDeleteTimeStamp() {
		return mDeleteTimeStamp;
	}

	public void setDeleteTimeStamp(long deleteTimeStamp) {
		mDeleteTimeStamp = deleteTimeStamp;
	}

	public int getJunkSource() {
		return mJunkSource;
	}

	public boolean getmDeep() {
		return mDeep;
	}

	@Override
	public int describeContents() {
		// Returning 0 says the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mFileName);
		dest.writeString(mFilePath);
		dest.writeString(mFilePkgName);
		dest.writeString(mOrigFilePath);
		dest.writeString(mRootPath);
		dest.writeLong(mFileSize);
		dest.writeLong(mDeleteTimeStamp);
		dest.writeInt(mJunkSource);
		dest.writeInt(mDeep ? 1 : 0);
	}

	@Override
	public String toString() {
		// With the path "/t/a", the original path "/s/a" and the size 10, this prints
		// JunkCollectorItemInfo{/t/a <- /s/a, 10}.
		return "JunkCollectorItemInfo{" + mFilePath + " <- " + mOrigFilePath + ", " + mFileSize + "}";
	}
}
