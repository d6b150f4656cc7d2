/*
 * Holds one video's metadata for a selectable, sized list entry: name, size, duration, path, id,
 * two type strings and an optional thumbnail. The item starts unchecked, and toggle flips that
 * state.
 */
package com.lenovo.safecenter.cleanmanager;

import android.graphics.drawable.Drawable;
import android.widget.Checkable;

import com.lenovo.safecenter.cleanmanager.media.SizableItem;

public class VideoItem implements Checkable, SizableItem {
	private String name;
	private long size;
	@Override
	public long getSize() {
		return size;
	}
	private long duration;
	private String path;
	private int mId;
	private String mType;
	private String mMediaType;
	private boolean mChecked = false;
	private Drawable mImage ;
	public Drawable getImage() {
		return mImage;
	}
	public void setImage(Drawable image) {
		this.mImage = image;
	}

	public VideoItem(String name, long size, long duration, String path,
			int id, String type, String mediatype) {
		this.name = name;
		this.size = size;
		this.duration = duration;
		this.path = path;
		this.mId = id;
		this.mType = type;
		this.mMediaType = mediatype;
	}

	public String getName() {
		return name;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getmId() {
		return mId;
	}

	public String getmType() {
		return mType;
	}

	public String getmMediaType() {
		return mMediaType;
	}

	public int getId() {
		return mId;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Returns the same value as getmType.
	 */
	public String getGeshi() {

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

	/**
	 * Returns the fixed tag "video" whatever mType or mMediaType hold.
	 */
	public String getTpye() {
		return "video";
	}

	/**
	 * Delegates to the package item's isParentFolder, passing this video's path.
	 */
	public boolean isFolderDeleted(CacheSdPackageInfoItem item) {
		return item.isParentFolder(path);
	}

}
