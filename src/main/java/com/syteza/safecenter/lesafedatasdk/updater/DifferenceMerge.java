/*
 * Rebuilds a new file from a local source file and a binary patch through a native library,
 * checking the inputs and the output with MD5 and returning a numeric result code. Merge checks
 * the patch and source files and optionally the source MD5. It then picks a work directory sized
 * from their combined length, removes any stale output and calls the native patch through
 * applyPatch. Last, it checks the output's existence and optional MD5 and sets its mode to 644.
 * The native library is loaded at most once per process, and only after the signing check passes.
 * getDestFile is null until Merge has got far enough to choose the output path.
 */
package com.syteza.safecenter.lesafedatasdk.updater;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.SignCheck;
import com.syteza.safecenter.lesafedatasdk.utils.MD5Helper;

import java.io.File;
import java.io.IOException;

public class DifferenceMerge {

	private final static String TAG = "ZendeRen_"+"DifferenceMerge";


	/**
	 * Merge returns 1 on success and one of the 521–526 codes below on failure, so callers compare
	 * against these constants.
	 */
	public static final int AP_APPLY_PATCH_COMPLETED = 1;


	public static final int ERR_AP_PATCH_FILE_INVALID = 521;


	public static final int ERR_AP_LOCAL_APK_INVALID = 522;

	public static final int ERR_AP_GET_WORKDIR_ERROR = 523;

	public static final int ERR_AP_APPLY_PATCH_ERROR = 524;

	public static final int ERR_AP_CMD_CHMOD_ERROR = 525;

	public static final int ERR_AP_UNKNOWN_ERROR = 526;


	private static final int MD5_CHECKSUM_LENGTH = 32;

	private static final String DCU_LIBRARY_FILENAME = "patchtool-0.4.6";

	private static final String DCU_AP_DEFAULT_SUBDIR = "patch";
	
	private static final String DCU_AP_NEW_APK_NAME = "new.file";

	private final Context mContext;
	private final String mSourceFile;
	private final String mDiffFile;
	private final String mSourceMD5;
	private final String mDestMD5;
	
	/**
	 * Set by Merge to the work directory plus the source file's name and ".merge"; for example,
	 * source /x/base.apk in work directory /w/patch gives /w/patch/base.apk.merge.
	 */
	private String mDestFile = null;
	/**
	 * Sum of the source and patch lengths, set by Merge just before getWorkDir reads it to
	 * estimate the space needed.
	 */
	private long newFileSize;

	/**
	 * Static, so it is shared by every instance: once one instance has loaded the library, later
	 * ones skip both the signing check and the load.
	 */
	private static boolean mSoLoaded = false;
	/**
	 * Returns false when SignCheck.check() fails or the library cannot be linked; the flag stays
	 * false then, so the next call tries again.
	 */
	private boolean LoadSo() {
		if(!mSoLoaded) {
			try {
				SignCheck signCheck= new SignCheck(mContext," C8:A2:E9:BC:CF:59:7C:2F:B6:DC:66:BE:E2:93:FC:13:F2:FC:47:EC:77:BC:6B:2B:0D:52:C1:1F:51:19:2A:B8");
				if(signCheck.check()) {
					System.loadLibrary(DCU_LIBRARY_FILENAME);
					mSoLoaded = true;
				}
			} catch (UnsatisfiedLinkError e) {
				LogUtil.e(TAG, "load dcu library error");
			}
		}
		return mSoLoaded;
	}

	public DifferenceMerge(Context context,String sourceFile, String diffFile, String sourceMD5, String destMD5) {
		mContext = context;
		mSourceFile = sourceFile;
		mDiffFile = diffFile;
		mSourceMD5 = sourceMD5;
		mDestMD5 = destMD5;
	}


	public int Merge() {
		if (mSourceFile == null || mDiffFile == null) {
			return ERR_AP_UNKNOWN_ERROR;
		}
		// The library must be loaded before applyPatch, because patch2Apk is a native method.
		if (!LoadSo())
			return ERR_AP_UNKNOWN_ERROR;

		//「パッチ」ファイルの基本チェック
		File patch = new File(mDiffFile);
		// Both inputs must be existing, non-empty, readable regular files given by absolute path;
		// a relative path is rejected even if the file exists.
		if (!patch.exists() || !patch.isFile() || patch.length()<=0 || !patch.isAbsolute() || !patch.canRead()) {
			LogUtil.e(TAG, "patch file error: " + mDiffFile);
			return ERR_AP_PATCH_FILE_INVALID;
		}
		LogUtil.i(TAG, "patch file: " + mDiffFile);

		//「ノーマル「アプリ」」ファイルの基本チェック
		File localapk = new File(mSourceFile);
		if (!localapk.exists() || !localapk.isFile() || localapk.length()<=0 || !localapk.isAbsolute() || !localapk.canRead()) {
			LogUtil.e(TAG, "local file error: " + mSourceFile);
			return ERR_AP_LOCAL_APK_INVALID;
		}
		//「ノーマルファイル」のMD5をチェックする
		if (mSourceMD5 != null) {
			try {
				String md5 = MD5Helper.getMD5String(localapk);
				if (!md5.equalsIgnoreCase(mSourceMD5)) {
					LogUtil.e(TAG, "local file md5 is not match.");
					return ERR_AP_LOCAL_APK_INVALID;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERR_AP_LOCAL_APK_INVALID;
			}
		}

		//「新ダウンロード」ファイル用のフォルダを作成（任意）
		newFileSize = localapk.length() + patch.length();
		String workDir = getWorkDir();
		if (workDir == null) {
			LogUtil.e(TAG, "create work dir error");
			return ERR_AP_GET_WORKDIR_ERROR;
		}

		//「新ダウンロード」ファイルを作成する
		mDestFile = workDir.endsWith(File.separator) ? workDir + localapk.getName() + ".merge" : workDir + File.separator + localapk.getName() + ".merge";
		File newApk = new File(mDestFile);
		// Removes leftover output from an earlier run, so the existence check after patching only
		// passes if the native call wrote the file.
		if (newApk.exists())
			newApk.delete();

/** JNI */
		try {
			// The returned code is not inspected; success is judged by the checks on the output
			// file that follow.
			applyPatch(mSourceFile, mDestFile, mDiffFile);
		} catch (Exception e) {
			LogUtil.e(TAG, "apply patch error");
			e.printStackTrace();
			return ERR_AP_APPLY_PATCH_ERROR;
		}

		//「新ファイル」の基本チェック
		if (!newApk.exists() || !newApk.isFile()  || !newApk.isAbsolute() || !newApk.canRead()) {
			LogUtil.e(TAG, "new apk file error");
			return ERR_AP_APPLY_PATCH_ERROR;
		}

		//「新ファイル」のMD5をチェックする
		if (mDestMD5 != null) {
			try {
				String newMD5 = MD5Helper.getMD5String(newApk);
				LogUtil.d(TAG, "newMD5: " + newMD5 + " destmd5: " + mDestMD5);
				if (!newMD5.equalsIgnoreCase(mDestMD5)) {
					LogUtil.e(TAG, "new file md5 is not match.");
					// A digest mismatch deletes the rebuilt file so it is not left in the work
					// directory.
					newApk.delete();
					return ERR_AP_APPLY_PATCH_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ERR_AP_APPLY_PATCH_ERROR;
			}
		}

		// change file mode u+rw,go+r
		if (!changePatchFileMode(mDestFile)) {
			LogUtil.e(TAG, "change patch file mode error");
			return ERR_AP_CMD_CHMOD_ERROR;
		}
		return AP_APPLY_PATCH_COMPLETED;
	}

	public String getDestFile() {
		return mDestFile;
	}


	/**
	 * Uses a "patch" subdirectory of the app's external files directory when external storage is
	 * mounted and available blocks exceed twice newFileSize plus four blocks. Otherwise it uses
	 * the internal files directory. Example: newFileSize 10 MiB with 4096-byte blocks needs
	 * 20971520 / 4096 = 5120 blocks, so more than 5124 must be free.
	 */
	private String getWorkDir() {
		String workDir = null;
		boolean sdcardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdcardExist) {
			File appdir = mContext.getExternalFilesDir(null);
			String appdir_path = appdir.getPath();
			StatFs stat = new StatFs(appdir_path);
			long sdFreeSize = stat.getAvailableBlocks();
			long requiredSize = newFileSize * 2 / stat.getBlockSize();
		    if (sdFreeSize-4 > requiredSize) {
		    	workDir = appdir_path.endsWith(File.separator) ? appdir_path + DCU_AP_DEFAULT_SUBDIR : appdir_path + File.separator + DCU_AP_DEFAULT_SUBDIR;
				File f = new File(workDir);
				if (!f.exists())
					f.mkdir();
				LogUtil.d(TAG, "work dir path:" + f.getAbsolutePath());
				workDir = f.getAbsolutePath();
		    } else {
		    	LogUtil.d(TAG, "sdcard has not free space");
		    	workDir = null;
		    }
		}
		// Also reached when external storage is not mounted, so a non-null directory path is still
		// returned.
		if (workDir == null) {
			String appdir_path = mContext.getFilesDir().getPath();
			workDir = appdir_path;
			File f = new File(workDir);
			if (!f.exists())
				f.mkdir();
			LogUtil.d(TAG, "work dir path:" + f.getAbsolutePath());
			workDir = f.getAbsolutePath();
		}
		return workDir;
	}

	/**
	 * Returns false when the file is missing, not a regular file, or empty, or when chmod exits
	 * with an error. Mode 644 gives
	 * the owner read and write and everyone else read.
	 */
	private boolean changePatchFileMode(String patchFile) {
			
		File dest = new File(patchFile);
		if (!dest.exists() || !dest.isFile() || dest.length()<=0)
			return false;
		try {
            // Passing the command as an array runs chmod directly, with no shell parsing of the
            // path.
            Process process = Runtime.getRuntime().exec(new String[] {"chmod", "644", patchFile});
            try {
                if (process.waitFor() != 0)
                    return false;
            } finally {
                process.destroy();
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (InterruptedException exception) {
            // Restores the interrupt flag so callers up the stack can still see the interruption.
            Thread.currentThread().interrupt();
            exception.printStackTrace();
        }
        return true;
	}


	private native static int patch2Apk(String oldfile, String newfile, String patchfile);
	/**
	 * Returns -1 when the native call throws or is not linked; otherwise it returns whatever
	 * patch2Apk returns.
	 */
	public static int applyPatch(String oldfile, String newfile, String patchfile) {
		int result = -1;
		try {
			result = patch2Apk(oldfile, newfile, patchfile);
		} catch (UnsatisfiedLinkError e) {
			LogUtil.e(TAG, e.getMessage());
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return result;
	}
}
