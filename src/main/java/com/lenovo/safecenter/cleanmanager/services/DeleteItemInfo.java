/*
 * Carries the path, category code and byte size of one deletable item across processes as a
 * Parcelable. Fields are written and read in the fixed order path, type, size. The Parcel
 * constructor, readFromParcel and writeToParcel must keep that order in step, or values land in
 * the wrong fields. The int constants 11 to 24 are the category codes stored in type.
 */
package com.lenovo.safecenter.cleanmanager.services;

import android.os.Parcel;
import android.os.Parcelable;

public class DeleteItemInfo implements Parcelable{
	private String path;
	private int type;
	/**
	 * Stays 0 when the path/type constructor is used, because that constructor does not set it.
	 */
	private long size = 0l;

	public static final int SYSTEM_CACHE = 11;
	public static final int AD = 12;
	public static final int CACHE = 13;
	public static final int REMANENT = 14;
	public static final int SYSTEM_JUNK = 15;
	public static final int APK = 16;
	public static final int IMAGE = 17;
	public static final int AUDIO = 18;
	public static final int VIDEO = 19;
	public static final int BIGFILE = 20;
	public static final int UNUSEAPP = 21;
	public static final int DAMAGEDAPK = 22;
	public static final int DUPULICATION_PHOTO = 23;
	public static final int APPJUNK_FILE = 24;
	/**
	 * The Parcel machinery looks up this static CREATOR to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<DeleteItemInfo> CREATOR
									= new Parcelable.Creator<DeleteItemInfo>() {
		public DeleteItemInfo createFromParcel(Parcel in) {
			return new DeleteItemInfo(in);
		}

		public DeleteItemInfo[] newArray(int size) {
			return new DeleteItemInfo[size];
		}
	};

	public DeleteItemInfo(){};
	
	public DeleteItemInfo(Parcel in) {
		path = in.readString();
		type = in.readInt();
		size = in.readLong();
	}

	public DeleteItemInfo(String path, int type) {
		this.path = path;
		this.type = type;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		   dest.writeString(path);
		   dest.writeInt(type);
		   dest.writeLong(size);
	}

	public void readFromParcel(Parcel in) {
			path = in.readString();  
	        type = in.readInt(); 
	        size = in.readLong();
	}
}
