/*
 * Static helpers for the clean manager's file scanning: existence and emptiness checks, a size
 * walk, recursive deletion, and path tests that decide which folders hold user data and must be
 * kept. isFile is the shared test that the size walk and isEmptryDir build on, and it deviates
 * from File.isFile for some vendor paths. containSecurityFile combines NeedAvoidScan and
 * hasUserData over a folder and its direct children.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import com.zenderen.utils.log.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class FileUtils {
	
	private static final String TAG = "cleanmgr_file";
	private static final String MEDIA_SIGN_NAME = "/.nomedia";
	
	private static final int FOLDER_SIZE_BIG = 16384;
	private static final int FOLDER_SIZE_MIDDLE = 8192;
	/**
	 * isFile uses this step for vendor paths, so a directory of length 8192 or 12288 counts as a
	 * folder there.
	 */
	private static final int FOLDER_SIZE_SMALL = 4096;
		
	/** 检查指定的文件是否存在
	 * @param path 文件路径
	 * @return true:存在;false:不存在
	 */
	public static boolean fileExist(String path) {
		if (path == null)
			return false;
		File file = new File(path);
		return file.exists();
	}
	
	/** 检查指定的文件夹是否为空
	 * @param file 要查询的文件
	 * @return true:是文件夹,并且为空;false:不是文件夹或者不为空
	 */
	public static boolean isEmptryDir(File file) {
		if (file == null || isFile(file))
			return false;
		// list() gives null for an unreadable entry, which is reported as empty here.
		String[] files = file.list();
		return files == null || files.length == 0;
	}
	
	/** 创建指定的目标路径
	 * @param desPath 目标路径
	 * @param targetName 指定的名字
	 * @return true:创建成功;false:创建失败
	 */
	public static boolean makeTrashDirs(String desPath, String targetName) {
		if (targetName == null || targetName.isEmpty() || desPath == null || desPath.isEmpty())
			return false;
		// The two parts are joined with no separator, so desPath must end with one, as in
		// "/sdcard/" + "trash".
		String path = desPath + targetName;
		File destDir = new File(path);
		File mediaSign = new File(path + MEDIA_SIGN_NAME);
		boolean result = true;
		// An existing directory returns true at once, and no .nomedia marker is created for it.
		if (!destDir.exists() || !destDir.isDirectory()) {
			result = destDir.mkdirs();
			if (result) {
				try {
					mediaSign.setExecutable(false);
					mediaSign.setReadable(true);
					mediaSign.setWritable(true);
					// False when the marker already exists; an IOException instead leaves result
					// true from mkdirs.
					result = mediaSign.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
			}
		}
		return result;
	}
	
	/** 判断指定的文件是否文件
	 * @param file 要判断的文件
	 * @return true:是一个文件;false:是一个文件夹
	 */
	public static boolean isFile(File file) {
		boolean result = true;
		long size = file.length();
		String filePath = file.getAbsolutePath();
		filePath = filePath.toLowerCase();
		// For these paths, anything that is not a directory of length 0 or a multiple of 4096
		// counts as a file, even a missing path; a directory of length 5000 is therefore treated
		// as a file.
		if (filePath.contains("tencent") || filePath.contains("sina") || filePath.contains("baidu") || filePath.contains("autonavi")) {//防止有些文件是目录,但是大小为0
			if ((size == 0 || size % FOLDER_SIZE_SMALL == 0) && file.isDirectory()) {
				result = false;
			}
		} else {
		    result = file.isFile();
		}
		return result;
	}
	
	/** 获取指定文件的大小
	 * @param file 要获取大小的文件
	 * @return 文件的大小
	 */
	public static long getFileSize(File file) {
		if (file == null)
			return 0;
		long size = 0;
		// A file gives its own length; a folder sums its children, recursing into subfolders.
		if (isFile(file)) {
			size = file.length();
		} else {
			try {
				File[] files = file.listFiles();
				if(files==null)
					return 0;
				for (File childfile : files) {
					long d = 0;
					if (isFile(childfile))
						 d = childfile.length();
					else if(childfile==null)
						continue;
					else{
						d = getFileSize(childfile);
					}
					size += d;
				}
			} catch (StackOverflowError e) {
			}
		}
		return size;
	}
	
	/** 关闭流
	 * @param closeable 流
	 */
	public static void closeIOCloseable(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				LogUtil.e("cleanmgr", e.getMessage());
			}
		}
	}
	
	/** 删除指定的文件
	 * @param file 要删除的文件
	 */
	public static void deleteDirectory(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				// Children go first because File.delete fails on a non-empty directory; failed
				// deletes are ignored.
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (!files[i].isDirectory()) {
							files[i].delete();
						} else {
							deleteDirectory(files[i]);
						}
					}
				}
			}
			// Also reached for a plain file, which is deleted directly.
			file.delete();
		}
	}
	
	/** 删除指定文件夹的内容,文件夹本身保留
	 * @param file 要删除的文件
	 * @param fileonly 指定的是普通文件时是否删除
	 */
	public static void deleteDirectory(File file,boolean fileonly) {
		// Keeps only the top directory: its subfolders are removed whole by the one-argument
		// overload.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						if (!files[i].isDirectory()) {
							files[i].delete();
						} else {
							deleteDirectory(files[i]);
						}
					}
				}
			} else {
				if (fileonly)
					file.delete();
			}
		
		}
	}
	
    public static boolean isShieldItem(String pkg,List<String> shieldlist){
        if (shieldlist==null) {
			return false;
		}
        for (int i = 0; i < shieldlist.size(); i++) {
            // Case-insensitive whole-name match; an empty list returns false.
            if(pkg.equalsIgnoreCase(shieldlist.get(i))){
                LogUtil.d(TAG, "isShieldItem "+pkg+"=true");  
                return true;}
        }
        LogUtil.d(TAG, "isShieldItem "+pkg+"=false");        
        return false;
    }

    public static boolean NeedAvoidScan(String filePath) {
		// Case-sensitive substrings in two casings only, so "DOWNLOAD" is not matched; "download"
		// needs no leading slash but "/picture" and "/music" do.
		if (filePath.contains("download") || filePath.contains("Download") || filePath.contains("/picture") || filePath.contains("/Picture") || filePath.contains("/music") || filePath.contains("/Music")) {
		    return true;
		} else {
		    return false;
		}
    }
    
    public static boolean hasUserData(String filePath) {
        // Only these suffix casings match; ".MP3" or ".Jpg" return false.
        if (filePath.endsWith(".apk") || filePath.endsWith(".APK") || filePath.endsWith(".mp3") || filePath.endsWith(".wma") || filePath.endsWith(".jpg") || filePath.endsWith(".JPG")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断目录本身或其直接子项是否包含需要保留的用户数据
     */
	public static boolean containSecurityFile(String filePath) {
		// A folder whose own path is protected is kept without listing it.
		if (NeedAvoidScan(filePath)) {
			return true;
		}
		File pFile = new File(filePath);
		File[] files = pFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Uses File.isFile here, not FileUtils.isFile; non-empty subfolders are judged by
				// path only, their contents are not opened.
				if (!files[i].isFile()) {
					if (!isEmptryDir(files[i])) {
						if (NeedAvoidScan(files[i].getAbsolutePath())) {
							return true;
						}
					}
				} else {
					if (hasUserData(files[i].getAbsolutePath())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
