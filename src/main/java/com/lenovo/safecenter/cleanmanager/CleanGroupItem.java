/*
 * Holds the header of one group in a clean list: name, total size, icon, an int type, an
 * auto-launch count, and checked and expanded states. The class only stores and returns these
 * values, and nothing here derives the group size from the group's entries.
 */
package com.lenovo.safecenter.cleanmanager;

import android.graphics.drawable.Drawable;

import com.lenovo.safecenter.cleanmanager.utils.Checkable;

public class CleanGroupItem implements Checkable {

	/**
	 * A new group starts checked and expanded, while a new CleanDetailedItem starts unchecked.
	 */
	private boolean mIsChecked = true;
	private Long mGroupSize = 0L;
	private String mGroupName;
	private Drawable mIcon;
	private boolean isExpand = true;

	/**
	 * Stays -1 until setAutoLaunchCount is called.
	 */
	private int autoLaunchCount = -1;
	public int getAutoLaunchCount() {
		return autoLaunchCount;
	}

	public void setAutoLaunchCount(int autoLaunchCount) {
		this.autoLaunchCount = autoLaunchCount;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public String getmGroupName() {
		return mGroupName;
	}

	public Long getmGroupSize() {
		return mGroupSize;
	}

	public int getType() {
		return mType;
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	public boolean isExpand() {
		return isExpand;
	}

	@Override
	public void setChecked(boolean checked) {
		mIsChecked = checked;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}

	public void setmGroupName(String mGroupName) {
		this.mGroupName = mGroupName;
	}

	public void setmGroupSize(Long mGroupSize) {
		this.mGroupSize = mGroupSize;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}

	/**
	 * A plain int that no constant in this class defines.
	 */
	private int mType;
}
