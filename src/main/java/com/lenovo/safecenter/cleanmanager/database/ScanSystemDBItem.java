/*
 * Holds one system junk row in memory and exposes it through the Junk interface, with setters that
 * change any single field.
 */
package com.lenovo.safecenter.cleanmanager.database;

public class ScanSystemDBItem implements Junk{
	
	private int mId;
	private int mType;	
	private String mPath;
	private long mSize;	
	private int mCount;
	private int mDeep;
	private int mIsCheck;
	
	public ScanSystemDBItem(int id, int type, String path, long size, int count, int isDelete, int isCheck) {
		
		mId = id;
		mType = type;
		mPath = path;
		mSize = size;
		mCount = count;
		// The isDelete argument is stored in mDeep, so getDeep returns it, and setmIsDelete writes
		// the same field.
		mDeep = isDelete;
		mIsCheck = isCheck;
	}
	
	public void setmId(int id) {
		mId = id;
	}
	public void setmType(int type) {
		mType = type;
	}
	public void setmPath(String path) {
		mPath = path;
	}
	@Override
	public void setSize(long size) {
		mSize = size;
	}
	@Override
	public void setCount(int count) {
		mCount = count;
	}
	public void setmIsDelete(int isDelete) {
		mDeep = isDelete;
	}
	public void setmIsCheck(int isCheck) {
		mIsCheck = isCheck;
	}
	
	public int getId() {
		return mId;
	}
	@Override
	public int getType() {
		return mType;
	}
	@Override
	public String getPath() {
		return mPath;
	}
	@Override
	public long getSize() {
		return mSize;
	}
	@Override
	public int getCount() {
		return mCount;
	}
	@Override
	public int getDeep() {
		return mDeep;
	}
	/**
	 * Returns the isCheck column value as an int flag, not a boolean.
	 */
	public int getIsCheck() {
		return mIsCheck;
	}
	
}
