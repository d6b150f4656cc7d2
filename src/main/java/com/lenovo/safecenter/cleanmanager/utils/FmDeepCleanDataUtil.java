/*
 * Totals byte sizes for one storage volume, covering videos, APK files, any media table and
 * installed packages, so a cleaner can show how space is used. The three query methods build the
 * same kind of filter. If isFirstExternalStorage is set, it matches paths containing entry 1 of
 * the chosen list. Otherwise a one-entry list matches entry 0, and a two-entry list matches entry
 * 0 while excluding paths containing entry 1. isPrimaryStorage chooses whether that list is
 * externalPaths or fistExternalPath. The package methods add the APK and native library directory
 * sizes, split into non-system and system apps by FLAG_SYSTEM.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FmDeepCleanDataUtil {
	/**
	 * Holds the SQL WHERE clause and its bound arguments for ContentResolver.query. When no branch
	 * sets them, both stay null and the query runs unfiltered over the whole table.
	 */
	private static class Selection{
        String selection ; 
        String [] args ;
	}
	/**
	 * Runs two passes that share the paths list, so a file found by both counts once. The first
	 * pass reads MediaStore video rows; the second reads the files table by extension. A row
	 * counts only if its path contains the chosen directory, its size column is above zero and the
	 * file still exists.
	 */
	public static long getVideoMeidaSize(Context context, ArrayList<File> externalPaths , boolean isFirstExternalStorage,boolean isPrimaryStorage,ArrayList<File> fistExternalPath) {
		
		long size = 0;
		
		// Paths already counted, checked before every addition in both passes.
		List<String> paths = new ArrayList<String> ();

		Cursor cursor = null;
		String selectionMethodStr = "";
		Selection selection = new Selection();
		// Needs at least two entries in the chosen list. This runs before the try, so an
		// IndexOutOfBoundsException goes to the caller. Example: a primary list of
		// [/storage/sdcard0, /storage/sdcard1] gives the argument "%/storage/sdcard1%".
		if (isFirstExternalStorage) {
			selectionMethodStr = "_data like ?";
			selection.args = new String[1];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 1) {
			selectionMethodStr = "_data like ?";
			selection.args = new String[1];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
			}
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 2) {
			selectionMethodStr = "_data like ? and _data not like ?";
			selection.args = new String[2];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
				selection.args[1] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
				selection.args[1] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.selection = selectionMethodStr;
		}

		try {
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
					selection.selection, selection.args, null);

			if (cursor != null) {
				while (cursor.moveToNext()) {

					String itempath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					long i_size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));

					// Re-checks each row with getAbsolutePath, while the query used the File's
					// string form. In the two-entry case it does not repeat the exclusion, relying
					// on the query's "not like".
					if (isFirstExternalStorage) {
						if(isPrimaryStorage){
							if (itempath.contains(externalPaths.get(1).getAbsolutePath())) {
								File file = new File(itempath);
								// i_size comes from the media table, not the file. file.exists()
								// skips rows whose file is gone.
								if (i_size > 0 && file.exists() && !paths.contains(itempath)) {
									size += i_size;
									paths.add(itempath);
									Tools.writeLog("getVideoMeidaSize itempath="+itempath);
								}
							}
						}else{
							if (itempath.contains(fistExternalPath.get(1).getAbsolutePath())) {
								File file = new File(itempath);
								if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
									size += i_size;
									paths.add(itempath);
									Tools.writeLog("getVideoMeidaSize itempath="+itempath);
								}
							}
						}
					} else {
						if(isPrimaryStorage){
							if (itempath.contains(externalPaths.get(0).getAbsolutePath())) {
								File file = new File(itempath);
								if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
									size += i_size;
									paths.add(itempath);
									Tools.writeLog("getVideoMeidaSize videopath="+itempath);
								}
							}
						}else{
							if (itempath.contains(fistExternalPath.get(0).getAbsolutePath())) {
								File file = new File(itempath);
								if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
									size += i_size;
									paths.add(itempath);
									Tools.writeLog("getVideoMeidaSize videopath="+itempath);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure inside the loop, such as a null path in contains, ends this pass but
			// keeps the size gathered so far.
			LogUtil.e("cleanmanager_", e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Video formats the media scanner does not list as video are looked up in the files table
		if (Integer.valueOf(Build.VERSION.SDK) >= 14) {
			Uri uri = Uri.parse("content://media/external/file");

			Selection selection2 = new Selection();
			// The four extension matches are wrapped in parentheses so the path conditions added
			// below apply to all of them. Without the parentheses, AND would bind only to the last
			// LIKE.
			selection2.selection = "(" + MediaStore.Files.FileColumns.DATA
				+ "  like ?" + " or  "
				+ MediaStore.Files.FileColumns.DATA + "  like ?" + " or  "
				+ MediaStore.Files.FileColumns.DATA + "  like ?" + " or  "
				+ MediaStore.Files.FileColumns.DATA + "  like ?)";
			
			if (isFirstExternalStorage) {
				selection2.selection += " and " + MediaStore.Files.FileColumns.DATA + " like ?";
				// Arguments must follow placeholder order: the four extensions first, then the
				// path to match.
				selection2.args = new String[5];
				selection2.args[0] = "%.flv";
				selection2.args[1] = "%.rmvb";
				selection2.args[2] = "%.f4v";
				selection2.args[3] = "%.qmv";
				if (isPrimaryStorage) {
					selection2.args[4] = "%" + externalPaths.get(1) + "%";
				} else {
					selection2.args[4] = "%" + fistExternalPath.get(1) + "%";
				}
			} else if (externalPaths.size() == 1) {
				selection2.selection += " and " + MediaStore.Files.FileColumns.DATA + " like ?";
				selection2.args = new String[5];
				selection2.args[0] = "%.flv";
				selection2.args[1] = "%.rmvb";
				selection2.args[2] = "%.f4v";
				selection2.args[3] = "%.qmv";
				if (isPrimaryStorage) {
					selection2.args[4] = "%" + externalPaths.get(0) + "%";
				} else {
					selection2.args[4] = "%" + fistExternalPath.get(0) + "%";
				}
			} else if (externalPaths.size() == 2) {
				// The same two-entry include/exclude as the first pass, placed after the extension
				// group.
				selection2.selection += " and " + MediaStore.Files.FileColumns.DATA + " like ? and " + MediaStore.Files.FileColumns.DATA + " not like ?";
				selection2.args = new String[6];
				selection2.args[0] = "%.flv";
				selection2.args[1] = "%.rmvb";
				selection2.args[2] = "%.f4v";
				selection2.args[3] = "%.qmv";
				if (isPrimaryStorage) {
					selection2.args[4] = "%" + externalPaths.get(0) + "%";
					selection2.args[5] = "%" + externalPaths.get(1) + "%";
				} else {
					selection2.args[4] = "%" + fistExternalPath.get(0) + "%";
					selection2.args[5] = "%" + fistExternalPath.get(1) + "%";
				}
			}

			try {
				cursor = context.getContentResolver().query(uri, null,
						selection2.selection, selection2.args, null);
				if (cursor != null) {

					while (cursor.moveToNext()) {

						long i_size = cursor.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
						String itempath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						if (isFirstExternalStorage) {
							// Unlike the first pass, this try is per row, so a failing row is
							// logged and skipped while the loop goes on.
							try {
								if(isPrimaryStorage){
									if (itempath.contains(externalPaths.get(1).getAbsolutePath())) {
										File file = new File(itempath);
										if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
											size += i_size;
											paths.add(itempath);
											Tools.writeLog("getVideoMeidaSize videopath="+itempath);
										}
									}
								}else{
									if (itempath.contains(fistExternalPath.get(1).getAbsolutePath())) {
										File file = new File(itempath);
										if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
											size += i_size;
											paths.add(itempath);
											Tools.writeLog("getVideoMeidaSize videopath="+itempath);
										}
									}
								}
							} catch (Exception e) {
								Tools.writeLog(e.getMessage());
							}
						} else {
							try {
								if(isPrimaryStorage){
									if (itempath.contains(externalPaths.get(0).getAbsolutePath())) {
										File file = new File(itempath);
										if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
											size += i_size;
											paths.add(itempath);
											Tools.writeLog("getVideoMeidaSize videopath="+itempath);
										}
									}
								}else{
									if (itempath.contains(fistExternalPath.get(0).getAbsolutePath())) {
										File file = new File(itempath);
										if (i_size > 0  && file.exists() && !paths.contains(itempath)) {
											size += i_size;
											paths.add(itempath);
											Tools.writeLog("getVideoMeidaSize videopath="+itempath);
										}
									}
								}
							} catch (Exception e) {
								Tools.writeLog(e.getMessage());
							}
						}

					}
				}

			} catch (Exception e) {
				LogUtil.e("cleanmanager_", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return size;

	}
	
	/**
	 * Lets the provider add up sizes with a sum(_size) projection, so one row carries the total
	 * for the filtered rows in the caller's uri. There is no existence check or deduplication
	 * here, unlike the video method.
	 */
	public static long getMeidaSize(Uri uri,  ArrayList<File> externalPaths, boolean isFirstExternalStorage,boolean isPrimaryStorage,ArrayList<File> fistExternalPath,Context context) {
		
		Cursor cursor = null;
		String selectionMethodStr = "";
		Selection selection = new Selection();
		if (isFirstExternalStorage) {
			selectionMethodStr = "_data like ?";
			selection.args = new String[1];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 1) {
			selectionMethodStr = "_data like ?";
			selection.args = new String[1];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
			}
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 2) {
			selectionMethodStr = "_data like ? and _data not like ?";
			selection.args = new String[2];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
				selection.args[1] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
				selection.args[1] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.selection = selectionMethodStr;
		}
			
		long sizeTotal = 0;

		try {
			cursor = context.getContentResolver().query(uri,
					new String[]{"sum(_size) as sum_size"}, selection.selection, selection.args, null);

			// If the query returns null, moveToNext throws, the catch logs it, and the result is
			// 0.
			while (cursor.moveToNext()) {
				long _size = cursor.getLong(cursor
					.getColumnIndex("sum_size"));
				sizeTotal += _size;
			}

		} catch (Exception e) {
			LogUtil.e("cleanmanager_", e.getMessage());

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return sizeTotal;
	}
	
	
	
	/**
	 * Returns two totals: index 0 for non-system packages and index 1 for FLAG_SYSTEM packages.
	 * When isContainsInstallSd is false, packages that Tools.isInstallOnSDCard reports are left
	 * out. A null Boolean fails when unboxed.
	 */
	public static List<Long> getAllPkgSize(Context context , Boolean isContainsInstallSd) {
		List<Long> list = new ArrayList<Long>();
		Long datasizetotal = 0L;
		Long systemdatasizetotal = 0L;

		List<PackageInfo> installList = context.getPackageManager().getInstalledPackages(0);
	
		LogUtil.d("yhh", "number = " + installList.size());
		for (PackageInfo item : installList) {
			if (isContainsInstallSd) {
				if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					datasizetotal += getPackageSize(item);
				} else {
					systemdatasizetotal += getPackageSize(item);
				}
			}else{
				if (!Tools.isInstallOnSDCard(context,item.packageName)) {
					if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
						datasizetotal += getPackageSize(item);
					} else {
						systemdatasizetotal += getPackageSize(item);
					}
				}
			}
		}
		list.add(datasizetotal);
		list.add(systemdatasizetotal);
		return list;
	}
	
	/**
	 * Counts only non-system packages that Tools.isInstallOnSDCard reports; system packages on the
	 * card add nothing.
	 */
	public static Long getAllPkgSizeOnSDCard(Context context) {
		Long datasizetotal = 0L;
		List<PackageInfo> installList = context.getPackageManager().getInstalledPackages(0);
		LogUtil.d("yhh", "number = " + installList.size());
		for (PackageInfo item : installList) {
			if (Tools.isInstallOnSDCard(context,item.packageName)) {
				if ((item.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					datasizetotal += getPackageSize(item);
				} 
			}
		}
		
		return datasizetotal;
	}
	
	/**
	 * Adds the size of sourceDir and of nativeLibraryDir, each only when non-empty. The variable
	 * named dataDir holds the native library directory.
	 */
	public static long getPackageSize(PackageInfo packageInfo) {
		long size = 0;
		String apkDir = packageInfo.applicationInfo.sourceDir;
		if (!TextUtils.isEmpty(apkDir)) {
			size += FileUtils.getFileSize(new File(apkDir));
		}
		String dataDir = packageInfo.applicationInfo.nativeLibraryDir;
		if (!TextUtils.isEmpty(dataDir)) {
			size += FileUtils.getFileSize(new File(dataDir));
		}

		return size;
	}
	
	/**
	 * Sums file lengths read from disk for rows of the files table whose path ends in .apk or
	 * .APK, under the chosen directory. The same path is not deduplicated.
	 */
	public static long getApkSize(Context context,ArrayList<File> externalPaths ,ArrayList<File> fistExternalPath, boolean isFisrtExternalStorage,boolean isPrimaryStorage) {
		long apksize = 0;

		String selectionMethodStr = "";
		Selection selection = new Selection();
		if (isFisrtExternalStorage) {
			// The extension pair is parenthesised so the path match applies to both.
			selectionMethodStr = "_data like ? and (_data like ? or _data like ?)";
			selection.args = new String[3];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.args[1] = "%"+".apk"; 
			selection.args[2] = "%"+".APK"; 
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 1) {
			selectionMethodStr = "_data like ? and (_data like ? or _data like ?)";
			selection.args = new String[3];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
			}
			selection.args[1] = "%"+".apk"; 
			selection.args[2] = "%"+".APK"; 
			selection.selection = selectionMethodStr;
		} else if (externalPaths.size() == 2) {
			// The two-entry case puts the exclusion path last to match the final placeholder.
			selectionMethodStr = "_data like ? and (_data like ? or _data like ?) and _data not like ?";
			selection.args = new String[4];
			if (isPrimaryStorage) {
				selection.args[0] = "%" + externalPaths.get(0) + "%";
			} else {
				selection.args[0] = "%" + fistExternalPath.get(0) + "%";
			}
			selection.args[1] = "%"+".apk"; 
			selection.args[2] = "%"+".APK"; 
			if (isPrimaryStorage) {
				selection.args[3] = "%" + externalPaths.get(1) + "%";
			} else {
				selection.args[3] = "%" + fistExternalPath.get(1) + "%";
			}
			selection.selection = selectionMethodStr;
		}
		

		Cursor cursor = null;
			// Nothing is queried unless Tools.hasICS() is true; otherwise the result is 0.
			if (Tools.hasICS()) {

				try {

					Uri uri = Uri.parse("content://media/external/file");

					cursor = context.getContentResolver().query(uri, null,
							selection.selection, selection.args, null);

					if (cursor != null) {
						while (cursor.moveToNext()) {

							String filepath = cursor.getString(cursor
									.getColumnIndex(MediaStore.Files.FileColumns.DATA));
							long len = 0;
							if (isFisrtExternalStorage) {
								if(isPrimaryStorage){
									if (filepath.contains(externalPaths.get(1)
											.getAbsolutePath())) {
										File file = new File(filepath);

										// File.length() is 0 for a missing file, so missing, empty
										// and non-regular files all add 0.
										if (file.length() != 0 && file.exists() && FileUtils.isFile(file)) {
											len = file.length();
										}
									} else {
										// Rows outside the chosen directory are skipped before
										// anything is added.
										continue;
									}
								}else{
									if (filepath.contains(fistExternalPath.get(1)
											.getAbsolutePath())) {
										File file = new File(filepath);

										if (file.length() != 0 && file.exists() && FileUtils.isFile(file)) {
											len = file.length();
										}
									} else {
										continue;
									}
								}

							} else {
								if(isPrimaryStorage){
									if (filepath.contains(externalPaths.get(0)
											.getAbsolutePath())) {
										File file = new File(filepath);

										if (file.length() != 0 && file.exists() && FileUtils.isFile(file)) {
											len = file.length();
										}
									} else {
										continue;
									}
								}else{
									if (filepath.contains(fistExternalPath.get(0)
											.getAbsolutePath())) {
										File file = new File(filepath);

										if (file.length() != 0 && file.exists() && FileUtils.isFile(file)) {
											len = file.length();
										}
									} else {
										continue;
									}
								}
							}

							apksize += len;

						}
					}

				} catch (Exception e) {
					// An exception stops the remaining rows but keeps the total so far.
					LogUtil.e("cleanmanager_",e.getMessage());
				} finally {
					if (cursor != null) cursor.close();
				}

			}
		
		return apksize;
	}
}
