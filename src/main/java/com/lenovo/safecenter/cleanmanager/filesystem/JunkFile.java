/*
 * Wraps a file with a junk category chosen through an IJunkFileFilter, falling back to the
 * built-in JunkFileFilterAdapter when none is given. The two-argument constructor derives the type
 * from the filter's isRemanentFile code, while the three-argument one takes the type as given. A
 * null file leaves both the file and the type at their defaults.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import java.io.File;

public class JunkFile {
	private File mFile = null;
	private JunkFileType mFileType = JunkFileType.UNKNOWN;
	private IJunkFileFilter mJunkFileFilter = null;

	public JunkFile(File jFile) {
		this(jFile, null);
	}

	public JunkFile(File jFile, IJunkFileFilter jIJunkFileFilter) {
		mJunkFileFilter = jIJunkFileFilter;
		if (mJunkFileFilter == null)
			mJunkFileFilter = new JunkFileFilterAdapter();

		if (jFile != null) {
			mFile = jFile;
			// The default adapter returns 0, so without a custom filter the type stays UNKNOWN.
			int iresult =  mJunkFileFilter.isRemanentFile(mFile);
			// 1、2:残留文件;4:仍在使用的文件夹
			if(iresult==1 || iresult==2){
				mFileType = JunkFileType.REMANENT_FILE;
			}else if(iresult==4){
				mFileType = JunkFileType.STILL_USED_FOLDER;
			}
		}
	}
	
	/**
	 * jfType is applied only when jFile is non-null.
	 */
	public JunkFile(File jFile, IJunkFileFilter jIJunkFileFilter, JunkFileType jfType) {
		mJunkFileFilter = jIJunkFileFilter;
		if (mJunkFileFilter == null)
			mJunkFileFilter = new JunkFileFilterAdapter();

		if (jFile != null) {
			mFile = jFile;
			mFileType = jfType;
		}
	}

	public File getFile() {
		return mFile;
	}

	public JunkFileType getFileType() {
		return mFileType;
	}

	/**
	 * Checks run in order temp, thumb, log and the first match wins, so "a_log.tmp" becomes
	 * TEMP_FILE.
	 */
	private void analyseFile(File file) {
		if (mJunkFileFilter.isTmpFile(file)) {
			mFileType = JunkFileType.TEMP_FILE;
		} else if (mJunkFileFilter.isThumbFile(file)) {
			mFileType = JunkFileType.THUMB_FILE;
		} else if (mJunkFileFilter.isLogFile(file)) {
			mFileType = JunkFileType.LOG_FILE;
		}
	}

	public static enum JunkFileType {
		UNKNOWN, EMPTY_DIR, TEMP_FILE, LOG_FILE, THUMB_FILE, LOST_FILE, REMANENT_FILE, STILL_USED_FOLDER, INVALID_FILE, APK_FILE
	}

	public static class JunkFileFilterAdapter implements IJunkFileFilter {

		@Override
		public boolean isEmptyDirectory(File file) {
			return FileUtils.isEmptryDir(file);
		}

		@Override
		public boolean isTmpFile(File file) {
			String filename = file.getName();
			// Case-sensitive, so "x.TMP" is not a temp file.
			if (filename.endsWith(".tmp")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isThumbFile(File file) {
			String filename = file.getName();
			if (filename.startsWith(".thumbdata")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isLogFile(File file) {
			String filename = file.getName();
			// Substring matches also catch names such as "catalog_1.db", which contains "log_".
			if (filename.endsWith(".log") || filename.contains("_log") || filename.contains("log_") || filename.contains("_LogUtil.")) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isLostFile(File file) {
			String lostdir = "/LOST.DIR/";
			String filepath = file.getAbsolutePath();
			// Needs the trailing slash, so only entries inside LOST.DIR match and the LOST.DIR
			// folder itself does not.
			if (filepath.contains(lostdir)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean isInvalidFile(File file) {
			return false;
		}

		@Override
		public int isRemanentFile(File file) {
			return 0;
		}

	}
}
