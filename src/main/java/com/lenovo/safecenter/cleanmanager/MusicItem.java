/*
 * Describes one audio file offered for cleaning: name, artist, path, size, duration, a type string
 * and a play flag. It reports a checked state through android.widget.Checkable and its size
 * through SizableItem. Only the checked state and the play flag can change after construction.
 */
package com.lenovo.safecenter.cleanmanager;

import android.widget.Checkable;

import com.lenovo.safecenter.cleanmanager.media.SizableItem;
import com.lenovo.safecenter.cleanmanager.utils.Utils;

public class MusicItem implements Checkable, SizableItem {

	private String name, artist, path,mType;
	private String mPlayFlag;
	private long size;
	private boolean mChecked = false;
	/**
	 * The argument order differs from the field order: size is second and duration is last.
	 */
	public MusicItem(String name, long size, String artist, String path,String type,String playFlag,long duration) {
		super();
		this.name = name;
		this.size = size;
		this.artist = artist;
		this.path = path;
		mType = type;
		setmPlayFlag(playFlag);
		this.duration = duration;
		
	}
	public long getDuration() {
		return duration;
	}
	private long duration;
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

	public String getName() {
		return name;
	}

	public String getArtist() {
		return artist;
	}

	public String getPath() {
		return path;
	}
	
	public String getType() {
		return mType;
	}

	/**
	 * Returns the same value as getmPlayFlag; both read mPlayFlag.
	 */
	public String getPlayFlag() {
		return getmPlayFlag();
	}
	
	public String getmPlayFlag() {
		return mPlayFlag;
	}
	public void setmPlayFlag(String mPlayFlag) {
		this.mPlayFlag = mPlayFlag;
	}
	/**
	 * A prefix match on whole path segments, so the folder "/sdcard/Music" does not match "/sdcard/Music2/a.mp3".
	 */
	public boolean isFolderDeleted(String folder) {
		return Utils.isInFolder(path, folder);
	}
}
