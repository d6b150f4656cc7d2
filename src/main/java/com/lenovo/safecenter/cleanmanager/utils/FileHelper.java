/*
 * Deletes, measures, counts and moves files and folders on device storage, and asks the platform
 * to free cache space. The four-argument removeFile does the real work. It walks a tree
 * depth-first, deletes files, and sums the bytes of the files it attempted. The cleanFile instance
 * methods run that deletion off the calling thread through RemoveFileThread and RemoveFilesThread.
 * The static size and count helpers recurse with File.listFiles or File.list and treat an
 * unreadable directory (null listing) as empty. The singleton returned by getInstance holds no
 * state of its own.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;
import android.os.UserHandle;

import com.lenovo.safecenter.cleanmanager.AppContext;
import com.zenderen.utils.io.FileUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileHelper {
    /**
     * Cap on how many entries getSpecialFilefolderSize reads from a large "thumb" folder before
     * scaling up the sum.
     */
    private static int SPEED_FOLDER_LEN = 500;
    private static FileHelper mInstance;
    public static final String FILE_TYPE_APK = ".apk";
    public static final String FILE_TYPE_LOG = ".log";
    public static final String FILE_TYPE_TMP = ".tmp";

    /**
     * Accepts a name only when the whole name matches the regex, because matches() is used rather
     * than find().
     */
    class MyFilenameFilter implements FilenameFilter {
        private final Pattern pattern;

        public MyFilenameFilter(String regex) {
            pattern = Pattern.compile(regex);
        }

        public boolean accept(File dir, String name) {
            return pattern.matcher(name).matches();
        }
    }

    /**
     * Deletes one file or tree on its own thread; the computed size is discarded. The String
     * constructors do not set a thread name, and a null path leaves file null, so run() makes
     * removeFile return 0 at once.
     */
    class RemoveFileThread extends Thread {
        private boolean isCacheSd = false;
        private File file;

        public RemoveFileThread(File file) {
            setName("DiskCleanRemoveFileThread");
            this.file = file;
        }

        public RemoveFileThread(File file, boolean isCacheSd) {
            setName("DiskCleanRemoveFileThread");
            this.file = file;
            this.isCacheSd = isCacheSd;
        }

        public RemoveFileThread(String path) {
            if (path != null) {
                LogUtil.d("RemoveFileThread", path);
                this.file = new File(path);
            }
        }

        public RemoveFileThread(String path, boolean isCacheSd) {
            if (path != null) {
                LogUtil.d("RemoveFileThread", path);
                this.file = new File(path);
                this.isCacheSd = isCacheSd;
            }
        }

        /**
         * Calls the two-argument removeFile, which passes checkDeletePermission as true, so
         * recently modified files are deleted too.
         */
        public void run() {
            super.run();
            removeFile(this.file, this.isCacheSd);
        }
    }

    /**
     * Deletes each file in the list one after another on a single background thread, in list
     * order.
     */
    class RemoveFilesThread extends Thread {
        private boolean isCacheSd = false;
        private final List<File> files;

        public RemoveFilesThread(List<File> files) {
            setName("DiskCleanRemoveFilesThread");
            this.files = files;
        }

        public RemoveFilesThread(List<File> files, boolean isCacheSd) {
            setName("DiskCleanRemoveFilesThread");
            this.files = files;
            this.isCacheSd = isCacheSd;
        }

        public void run() {
            super.run();
            for (File f : this.files) {
                removeFile(f, this.isCacheSd);
            }
        }
    }

    private FileHelper() {
    }

    /**
     * Picks the largest unit the value reaches, using 1024 steps, and shows two decimals. For
     * example, 1536 gives 1536 / 1024.0 = 1.5, shown as "1.50K". Values below 1 lose the leading
     * zero under "#.00", so 0 gives ".00B".
     */
    public static String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (fileS < 1024) {
            return df.format(Double.valueOf(fileS)) + "B";
        } else if (fileS < 1048576) {
            return df.format(Double.valueOf(fileS / 1024.0d)) + "K";
        } else if (fileS < 1073741824) {
            return df.format(Double.valueOf(fileS / 1048576.0d)) + "M";
        } else {
            return df.format(Double.valueOf(fileS / 1.073741824E9d)) + "G";
        }
    }

    /**
     * Returns the text after the last dot. When there is no dot, or the dot is the last character,
     * the whole name comes back unchanged, so "a.tar.gz" gives "gz" and "readme." gives "readme.".
     * A null or empty name is returned as is.
     */
    public static String getExtensionName(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot < filename.length() - 1) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Counts only non-directory entries. Each subdirectory first adds 1 through files.length and
     * then has that 1 taken back after its own count is added. For example, a folder with a.txt
     * and sub/{b,c} gives 2 + (2 - 1) = 3.
     */
    public static long getFileCount(File file) {
        long count = 0;
        File[] files = file.listFiles();
        if (files != null) {
            count = files.length;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    count += getFileCount(files[i]) - 1;
                }
            }
        }
        return count;
    }

    public static long getFilefolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += getFilefolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Sums the lengths of direct children only, with no recursion. Only a folder whose name
     * contains "thumb" and has more than SPEED_FOLDER_LEN entries is sampled. For example, 2000
     * entries gives a ratio of 4.0, and the sum of the first 500 lengths is multiplied by 4.
     */
    public static long getSpecialFilefolderSize(File file) throws Exception {
        long size = 0;
        float speedRatio = 1.0f;
        boolean speedFlag = false;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            int len = fileList.length;
            if (!file.getName().contains("thumb")) {
                len = fileList.length;
            } else if (fileList.length > SPEED_FOLDER_LEN) {
                // Large thumbnail folders: sample the first entries and extrapolate the total
                speedFlag = true;
                speedRatio = ((float) fileList.length) / ((float) SPEED_FOLDER_LEN);
                len = SPEED_FOLDER_LEN;
            }
            for (int i = 0; i < len; i++) {
                size += fileList[i].length();
            }
            if (speedFlag) {
                size = (long) (((float) size) * speedRatio);
            }
        }
        return size;
    }

    /**
     * Returns the total bytes and the number of non-directory files below the folder, recursing
     * into subfolders. A null folder or an unlistable one yields size 0 and count 0.
     */
    public static FileHolder getFilefolderSizeAndCount(File file) {
        FileHolder holder = new FileHolder();
        int count = 0;
        long size = 0;
        if (file != null) {
            String[] children = file.list();
            String path = file.getAbsolutePath() + "/";
            if (children != null) {
                int i = 0;
                while (i < children.length) {
                    // The File is held only through a WeakReference before get(), so the null
                    // check below skips a child whose reference has already been cleared.
                    File childFile = new WeakReference<File>(new File(path + children[i])).get();
                    if (childFile != null) {
                        if (childFile.isDirectory()) {
                            FileHolder tmpHolder = getFilefolderSizeAndCount(childFile);
                            size += tmpHolder.getSize();
                            count += tmpHolder.getCount();
                        } else {
                            count++;
                            size += childFile.length();
                        }
                    }
                    i++;
                }
            }
        }
        holder.setSize(size);
        holder.setCount(count);
        return holder;
    }

    /**
     * Collects, recursively, every file whose lower-cased name ends with fileName. The suffix
     * itself is not lower-cased, so it must be given in lower case (for example FILE_TYPE_APK) to
     * match.
     */
    public static List<File> getFileList(File f, String fileName) {
        List<File> fileList = new ArrayList();
        File[] files = f.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    fileList.addAll(getFileList(files[i], fileName));
                } else if (files[i].getName().toLowerCase().endsWith(fileName)) {
                    fileList.add(files[i]);
                }
            }
        }
        return fileList;
    }

    /**
     * A missing path gives 0, a plain file gives its length, and a folder gives its recursive
     * total. Any exception during the walk is printed and turned into 0.
     */
    public static long getFileSizes(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        try {
            return getFilefolderSize(file);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static synchronized FileHelper getInstance() {
        FileHelper fileHelper;
        // The class-level block locks the same monitor that the static synchronized method already
        // holds, so creation happens at most once.
        synchronized (FileHelper.class) {
            if (mInstance == null) {
                mInstance = new FileHelper();
            }
            fileHelper = mInstance;
        }
        return fileHelper;
    }

    /**
     * Returns null unless the path contains the marker character. In that case it returns the
     * segment from the marker up to the next "/", and a path with no "/" after the marker makes
     * substring throw. One segment is replaced by a regex that accepts 6 or more lowercase letters
     * or digits, containing at least one digit and at least one letter.
     */
    public static String getRegex(String path) {
        if (path != null) {
            String name = "";
            String extension = "";
            String result = null;
            if (path.contains("…")) {
                name = path.substring(path.indexOf("…"));
                extension = name.substring(0, name.indexOf("/"));
                result = extension;
                if ("…AZ09".endsWith(extension)) {
                    result = "^(?!\\D+$)(?![^a-z]+$)[a-z\\d]{6,}$";
                }
            }
            return result;
        }
        return null;
    }

    public static long removeFile(File file, boolean isCacheSd) {
        return removeFile(file, isCacheSd, true);
    }

    public static void sendMediaMsg(Context m_context, File tmpFile) {
        if (tmpFile != null) {
            LogUtil.d("cleanmgr_onekeyclear", "send to media scanner to delete file:" + tmpFile.getAbsolutePath());
            Uri data = Uri.fromFile(tmpFile);
            // Broadcasts a media-scanner scan request for the file's URI to all users, so the
            // media store can refresh its entry for that path. A null file is ignored.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", data);
            LogUtil.d("cleanmgr_mediascanner", "send to media scanner to delete file:" + tmpFile.getAbsolutePath());
            m_context.sendBroadcastAsUser(intent, UserHandle.ALL);
        }
    }

    public static long removeFile(File file, boolean isCacheSd, boolean checkDeletePermission) {
        return removeFile(null, file, isCacheSd, checkDeletePermission);
    }

    /**
     * Returns the bytes of every file it tried to delete. Each size is read before delete() and is
     * counted even if delete() fails. Directories are emptied depth-first before deleting
     * themselves. With isCacheSd set, folders are kept and only their files are removed.
     */
    public static long removeFile(Context context,File file, boolean isCacheSd, boolean checkDeletePermission) {
        long currentTime = System.currentTimeMillis();
        long fileSize = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            LibTools.writeLog("delete file " + file.getAbsolutePath());
            long deletePermission = 0;
            long fileLastModified = file.lastModified();
            // A file is protected when it was modified within this interval, or when it is an APK.
            // For example, with an interval of 7,200,000 ms, a file modified 1,000,000 ms ago gets
            // permission 1. A modification time in the future makes the interval negative, and the
            // file is not protected.
            long not_delete_interval = CleanConfigManager.getInstance().getNOT_DELETE_INTERVAL();
            long interval = currentTime - fileLastModified;
            if (interval < 0) {
                deletePermission = 0;
            } else if (interval < not_delete_interval) {
                deletePermission = 1;
            }
            if (deletePermission != 0 || Utils.isApkFile(file)) {
                deletePermission = 1;
            } else {
                deletePermission = 0;
            }
            // checkDeletePermission true deletes regardless of age. False deletes only unprotected
            // files, that is old, non-APK files.
            if (checkDeletePermission || deletePermission == 0) {
                fileSize = 0 + getFileSizes(file);
                if (file.getAbsoluteFile().delete()) {
                    LogUtil.d("cleanmgr_onekeyclear", "real delete ::: delete file: " + file.getAbsolutePath() + " fileSize=  " + fileSize);
                } else {
                    LogUtil.d("cleanmgr_onekeyclear", "real delete ::: delete file: " + file.getAbsolutePath() + " fail ");
                }
            } else {
                LogUtil.d("cleanmgr_onekeyclear", "in 2 hours escape delete ::: delete file: " + file.getAbsolutePath());
            }
        } else if (file.isDirectory()) {
            String[] children = file.list();
            String path = file.getAbsolutePath() + "/";
            try {
                if (children == null || children.length == 0) {
                    // An empty folder is deleted only when not in cache mode. It adds nothing to
                    // the returned size.
                    if (!isCacheSd) {
                        if (file.getAbsoluteFile().delete()) {
                            LogUtil.d("removefile", "real delete ::: delete file: " + file.getAbsolutePath() + " fileSize=  " + 0);
                        } else {
                            LogUtil.d("removefile", "real delete ::: delete file: " + file.getAbsolutePath() + " fail ");
                        }
                    }
                } else {
                    for (String child : children) {
                        if (child != null) {
                            File tmpFile = new File(path + child);
                            if (tmpFile.exists()) {
                                // Recursing through the three-argument overload passes a null
                                // context. Because of that, the large-folder failure report below
                                // can only fire for the top-level folder.
                                fileSize += removeFile(tmpFile, isCacheSd, checkDeletePermission);
                            }
                        }
                    }
                    if (!isCacheSd) {
                    	LibTools.writeLog("delete folder " + file.getAbsolutePath());
                        if (file.getAbsoluteFile().delete()) {
                            LogUtil.d("removefile", "real delete ::: delete folder: " + file.getAbsolutePath() + " fileSize=  " + fileSize);
                        } else {
                            LogUtil.d("removefile", "real delete ::: delete folder: " + file.getAbsolutePath() + " fail ");
                            // Files are removed before their folder, so a folder can still fail to
                            // delete, for example when a protected file was left behind. The extra
                            // report needs more than 104,857,600 bytes (100 MiB) counted and a
                            // non-null context.
                            if (fileSize > 100 * 1048576L && context != null) {
                            	LogUtil.de(context, "detele_file", "real delete ::: root delete folder: " + file.getAbsolutePath() + " fileSize=  " + fileSize);
							}
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("cleanmgr_onekeyclear", "get an exception FileHelper 355 &&&" + e.getMessage());
            }
        }
        return fileSize;
    }

    /**
     * Each cleanFile variant starts a new thread and returns at once. The caller gets no size or
     * completion signal, and the String variants ignore a null path.
     */
    public void cleanFile(File file) {
        new RemoveFileThread(file).start();
    }

    public void cleanFile(File file, boolean isCacheSd) {
        new RemoveFileThread(file, isCacheSd).start();
    }

    public void cleanFile(List<File> files) {
        new RemoveFilesThread(files).start();
    }

    public void cleanFile(List<File> files, boolean isCacheSd) {
        new RemoveFilesThread(files, isCacheSd).start();
    }

    public void cleanFile(String filePath) {
        if (filePath != null) {
            new RemoveFileThread(filePath).start();
        }
    }

    public void cleanFile(String filePath, boolean isCacheSd) {
        if (filePath != null) {
            new RemoveFileThread(filePath, isCacheSd).start();
        }
    }

    /**
     * Copies first and deletes the source only after the copy succeeds. The result is true only if
     * both steps finish without an exception. A source that still exists afterwards is logged
     * either way.
     */
    public static boolean moveDirectory(File srcDir, File destDir) {
        boolean res = false;
        if (srcDir != null && destDir != null && srcDir.exists()) {
            try {
                FileUtils.copyDirectory(srcDir, destDir);
                FileUtils.deleteDirectory(srcDir);
                res = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (srcDir.exists()) {
                LogUtil.e("File_System_Error", "Failed to delete original directory '" + srcDir + "' after copy to '" + destDir + "'");
            }
        }
        return res;
    }

    /**
     * The destination is destDir/src.getName(). destDir is created only when createDestDir is set,
     * and the method returns false if destDir is still missing.
     */
    public static boolean moveDirectoryToDirectory(File src, File destDir, boolean createDestDir) {
        if (!(src == null || destDir == null)) {
            if (!destDir.exists() && createDestDir) {
                destDir.mkdirs();
            }
            if (destDir.exists()) {
                return moveDirectory(src, new File(destDir, src.getName()));
            }
            LogUtil.e("File_System_Error", "create folder failed: " + destDir.getAbsolutePath());
        }
        return false;
    }

    public static boolean moveFile(File srcFile, File destFile) {
        if (srcFile == null || destFile == null || !srcFile.exists()) {
            return false;
        }
        try {
            FileUtils.copyFile(srcFile, destFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // If the source cannot be deleted, the copy is removed again, so only the original remains
        // and false is returned.
        if (srcFile.delete()) {
            return true;
        }
        FileUtils.deleteQuietly(destFile);
        LogUtil.e("File_System_Error", "Failed to delete original file '" + srcFile + "' after copy to '" + destFile + "'");
        return false;
    }

    /**
     * Finds freeStorageAndNotify(long, IPackageDataObserver) by reflection on the application's
     * PackageManager. It asks the system to free as many bytes as the total data storage size that
     * c reports. The observer callback ignores the result, and failures at lookup or invocation
     * are only logged.
     */
    public void freeSystemCacheAndNotify(Context c) {
        Method m = null;
        Class<?>[] tyArgTys = new Class[]{Long.TYPE, IPackageDataObserver.class};
        PackageManager packageManager = AppContext.getInstance().getContext().getPackageManager();
        try {
            m = packageManager.getClass().getMethod("freeStorageAndNotify", tyArgTys);
            try {
                long totalDataStorageSize = NewDeviceDisk.getTotalDataStorageSize(c);
                m.invoke(packageManager, new Object[]{Long.valueOf(totalDataStorageSize), new IPackageDataObserver.Stub() {
                    public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                    }
                }});
            } catch (Exception e) {
                LogUtil.e("cleanmanager_", e.getMessage());
            }
        } catch (Exception e2) {
            LogUtil.e("cleanmanager_", e2.getMessage());
        }
    }
}
