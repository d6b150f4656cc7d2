/*
 * Models one image file with its media-store id, title, path, bucket id and a Checkable selection
 * flag. Every constructor measures the size from the file on disk, and gives 0 when the path is
 * null or the file is missing. The object moves between components as a Parcelable.
 */
package com.lenovo.safecenter.cleanmanager.imagebrowser.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.Checkable;

import java.io.File;

public class Photo implements Checkable, Parcelable {

	public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {

		@Override
		public Photo createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel writes. The parcelled size reaches the
			// constructor, but the constructor replaces it with a fresh measurement of the file.
			return new Photo(source.readInt(), source.readString(), source.readLong(), source.readString(), source.readInt(), source.readInt());
		}

		@Override
		public Photo[] newArray(int size) {
			return new Photo[size];
		}

	};
	private int mId;
	private String mPath;
	private String mTitle;
	private long mSize;
	private int mBucket_id;
	
	/**
	 * 该对象是否被选中
	 */
	private boolean mChecked;
	
	/**
	 * The size argument is ignored in favour of the file length, and only checked == 1 marks the
	 * photo as selected.
	 */
	public Photo(int id, String title, long size, String path, int bucket_id, int checked) {
		this.mId = id;
		this.mTitle = title;
		this.mPath = path;
		this.mBucket_id = bucket_id;
		if (mPath != null) {
			File file = new File(mPath);
			if (file.exists()) {
				mSize = file.length();
			} else {
				mSize = 0;
			}
		} else {
			mSize = 0;
		}
		
		mChecked = (checked == 1) ? true : false;
	}

	/**
	 * The cursor must already sit on a row with _id, title, _data and bucket_id columns; the
	 * checked flag starts false.
	 */
	public Photo(Cursor cursor) {
		this.mId = cursor.getInt(cursor.getColumnIndex("_id"));
		this.mTitle = cursor.getString(cursor.getColumnIndex("title"));
		this.mPath = cursor.getString(cursor.getColumnIndex("_data"));
		this.mBucket_id = cursor.getInt(cursor.getColumnIndex("bucket_id"));
		if (mPath != null) {
			File file = new File(mPath);
			if (file.exists()) {
				mSize = file.length();
			} else {
				mSize = 0;
			}
		} else {
			mSize = 0;
		}
	}

	public Photo(String title, String path) {
		this.mTitle = title;
		this.mPath = path;
		if (mPath != null) {
			File file = new File(mPath);
			if (file.exists()) {
				mSize = file.length();
			} else {
				mSize = 0;
			}
		} else {
			mSize = 0;
		}
	}

	public void delete(Context context) {
		if (mPath == null) {
			return;
		}
		File file = new File(mPath);
		// A missing file leaves everything untouched. Otherwise the file is deleted first, then
		// the media-store row matching both id and path is removed, and resolver errors are only
		// printed.
		if (file.exists()) {
			// 删除文件
			file.delete();
			String whereClause = "_id=? and _data=?";
			String[] whereArgs = new String[] { String.valueOf(mId), mPath };
			try {
				context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, whereClause, whereArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	public boolean isExist() {
		if (mPath != null) {
			File file = new File(mPath);
			return file.exists();
		} else {
			return false;
		}
	}

	public int getBucketid() {
		return mBucket_id;
	}

	public int getId() {
		return mId;
	}

	public String getPath() {
		return mPath;
	}

	public String getPathUri() {
		String ret = mPath;
		if (!ret.startsWith("file:///")) {
			if (ret.startsWith("/")) {
				ret = "file://" + ret;
			} else {
				ret = "file:///" + ret;
			}
		}
		return ret;
	}

	public long getSize() {
		return mSize;
	}

	public String getTitle() {
		return mTitle;
	}
	
	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;	
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mId);
		dest.writeString(this.mTitle);
		dest.writeLong(this.mSize);
		dest.writeString(this.mPath);
		dest.writeInt(this.mBucket_id);
		dest.writeInt(this.mChecked ? 1 : 0);
	}

	public String getType() {
		return "image";
	}

}
