/*
 * Holds one large file found by a scan, with its name, size, path and a type string, plus an
 * optional icon and a check flag. A selection list can flip the flag through Checkable.
 */
package com.lenovo.safecenter.cleanmanager;

import android.graphics.drawable.Drawable;
import android.widget.Checkable;

import com.lenovo.safecenter.cleanmanager.media.SizableItem;

/**
 * 大文件信息
 * 
 */
public class BigFileItem implements Checkable,SizableItem {
	/** 文件大小 */
	private long size;
	/** 文件名字 */
	private String name;
	/**
	 * 大文件路径
	 */
	private String path;

	private Drawable mImage = null;

	/**
	 * Starts unchecked, so a big file is selected only after the user picks it.
	 */
	private boolean mChecked = false;
	
	private String mType = null;
	
	public BigFileItem(String name, long size, String path,String mType) {
		this.name = name;
		this.size = size;
		this.path = path;
		this.mType = mType;
	}

	public Drawable getImage() {
		return mImage;
	}

	public void setImage(Drawable mImage) {
		this.mImage = mImage;
	}

	public String getName() {
		return name;
	}
	
	public String getmType() {
		return mType;
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns the same mType string as getmType.
	 */
	public String getGeshi(){
		return mType;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
		
	}

	@Override
	public long getSize() {
		return size;
	}
	
	//如果文件路径相同，则返回真
	public boolean equalPath(String path)
	{
		// Gives false when either path is null. Otherwise it compares the exact strings, so "/a/b"
		// and "/a/b/" differ.
		if(path!=null && this.path!=null)
		{
			return path.equals(this.path);
		}
		return false;
	}

	/**
	 * Returns the constant "video" whatever mType holds.
	 */
	public String getTpye() {
		return "video";
	}

}
