/*
 * Groups the files of one junk category behind Android's Checkable, so a list row can be ticked or
 * unticked and can show a file count and a formatted total size. The size either arrives with the
 * constructor or is summed from the files when asked for.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.Checkable;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * JunkTypeFiles系列类，用于表示垃圾分类之后检出的垃圾文件列表 /
 * UI显示直接显示JunkTypeFile系列类对象，UI无任何的垃圾文件概念，只要有多个JunkTypeFile对象即可
 *
 */
public class JunkTypeFiles implements Checkable {
	private JunkFile.JunkFileType mType = JunkFile.JunkFileType.UNKNOWN;
	private List<File> mFiles = Collections.emptyList();
	/**
	 * New groups start ticked; toggle inverts the current state.
	 */
	private boolean mIsChecked = true;
	/**
	 * Set only by the three-argument constructor. When it is false, getFilesSize sums the files
	 * again on every call.
	 */
	private boolean hasCaculated = false;
	private Long mFileSize = (long) 0;

	public JunkTypeFiles() {
	}

	public JunkTypeFiles(JunkFile.JunkFileType type, List<File> files) {
		mType = type;
		mFiles = files;
	}

	public JunkTypeFiles(JunkFile.JunkFileType type, List<File> files, long filesize) {
		mType = type;
		mFiles = files;
		mFileSize =filesize;
		hasCaculated = true;
	}

	public void setFiles(JunkFile.JunkFileType type, List<File> files) {
		mType = type;
		mFiles = files;
	}

	public List<File> getFiles() {
		return mFiles;
	}

	public int getFilesCount() {
		return mFiles.size();
	}

	/**
	 * Adds File.length of each non-null entry. For example, 100 and 250 bytes plus a null entry
	 * give 350. An empty list gives 0.
	 */
	public long getFilesSize() {
		if(!hasCaculated){
			long size = 0;
			for (int i = 0; i < mFiles.size(); i++) {
				File f = mFiles.get(i);
				if (f != null) {
					size += f.length();
				}
			}
			mFileSize = size;
		}
		return mFileSize;
	}

	/**
	 * Formats the byte total as readable text using Formatter.formatFileSize with the given
	 * Context.
	 */
	public String getFilesHumanSize(Context context) {
		return Formatter.formatFileSize(context, getFilesSize());
	}

	@Override
	public void setChecked(boolean flag) {
		mIsChecked = flag;
	}

	@Override
	public boolean isChecked() {
		return mIsChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mIsChecked);
	}

	public JunkFile.JunkFileType getType() {
		return mType;
	}

}
