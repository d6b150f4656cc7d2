/*
 * Collects files found by a junk scan into one list per junk category and keeps running byte
 * totals plus the path of the latest file seen, for progress display. A scanner passes each file
 * to the four-argument addFileIfJunk, which builds a JunkFile and sends it through addJunkFile
 * into the matching list. Callers then read a category back through getJunkFileList,
 * getJunkTypeFiles or getJunkFileIterator. Totals and lists only grow here; nothing in this class
 * clears or resets them.
 */
package com.lenovo.safecenter.cleanmanager.filesystem;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.safecenter.cleanmanager.application.packages.SdcardApkInfoManager;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JunkFileHolder {

    /**
     * When null, initRubbishList is skipped and all six lists stay null, so a non-null Context is
     * a precondition for addJunkFile and every list getter.
     */
    private Context mContext = null;
    private PackageManager mPm;
    /**
     * Only stored and returned here; callers set it through setPBPercentage.
     */
    private int PBPercentage;//progress bar  units:percentage
    /**
     * The remanent and APK totals grow only through their sum methods; addJunkFile adds to
     * CurrentJunkSize alone.
     */
    private long CurrentRemanentSize = 0;
    private long CurrentJunkSize = 0;

    /**
     * Overwritten with the absolute path of each file passed to addJunkFile, whatever its type.
     */
    private String JunkFileName;
    private SdcardApkInfoManager mSdcardApkInfoManager;
    private long CurrentApkSize;
    private int mJunkFileCount = 0;

    private final String TAG = "cleanmgr_JunkFile";

    private ArrayList<File> mEmptyDirs = null;
    private ArrayList<File> mTmpFiles = null;
    private ArrayList<File> mThumbFiles = null;
    private ArrayList<File> mLogFiles = null;

    private ArrayList<File> mLostFiles = null;
    private ArrayList<File> mInvalidFiles = null;

    public JunkFileHolder(Context ctx) {
        mContext = ctx;

        if (mContext != null) {
            mPm = mContext.getPackageManager();
            initRubbishList();
        }
    }

    public long getCurrentRemanentSize() {
        return CurrentRemanentSize;
    }

    private void initRubbishList() {
        mEmptyDirs = new ArrayList<File>();
        mTmpFiles = new ArrayList<File>();
        mThumbFiles = new ArrayList<File>();
        mLogFiles = new ArrayList<File>();
        mLostFiles = new ArrayList<File>();
        mInvalidFiles = new ArrayList<File>();
    }


    public String getJunkFileName() {
        return JunkFileName;
    }

    public void setJunkFileName(String name) {
        JunkFileName = name;
    }

    public int getPBPercentage() {
        return PBPercentage;
    }

    public void setPBPercentage(int percentage) {
        PBPercentage = percentage;
    }

    public long getCurrentJunkSize() {
        return CurrentJunkSize;
    }

    public void sumCurrentJunkSize(long size) {
        CurrentJunkSize += size;
    }

    public void sumCurrentRemanentSize(long size) {
        CurrentRemanentSize += size;
    }

    public long getCurrentApkSize() {
        return CurrentApkSize;
    }

    public void sumCurrentApkSize(long size) {
        CurrentApkSize += size;
    }

    /**
     * Measures the file with FileUtils.getFileSize and records its path before choosing a case, so
     * the current name changes even for unhandled types. Each listed type except REMANENT_FILE
     * adds that size to CurrentJunkSize and stores the file. For example, a 4096-byte TEMP_FILE
     * raises the total by 4096 and returns 1. Any type without a case returns 0.
     */
    public int addJunkFile(JunkFile junkFile,List<File> list) {

        LogUtil.d("cleanmgr_scanner", "CurrentJunkSize=" + CurrentJunkSize);
        File fileScaned = junkFile.getFile();
        long size = FileUtils.getFileSize(fileScaned);
        setJunkFileName(fileScaned.getAbsolutePath());
        LogUtil.d("cleanmgr_scanner", "fileScaned.getAbsolutePath()=" + fileScaned.getAbsolutePath());

        switch (junkFile.getFileType()) {
            case EMPTY_DIR:
                sumCurrentJunkSize(size);
                mEmptyDirs.add(junkFile.getFile());
                return 1;
            case TEMP_FILE:
                sumCurrentJunkSize(size);
                mTmpFiles.add(junkFile.getFile());
                return 1;
            case THUMB_FILE:
                sumCurrentJunkSize(size);
                mThumbFiles.add(junkFile.getFile());
                return 1;
            case LOG_FILE:
                sumCurrentJunkSize(size);
                mLogFiles.add(junkFile.getFile());
                return 1;
            case LOST_FILE:
                sumCurrentJunkSize(size);
                mLostFiles.add(junkFile.getFile());
                return 1;
            // Reported as handled but neither stored nor added to CurrentJunkSize.
            case REMANENT_FILE:
                return 1;
            case INVALID_FILE:
                sumCurrentJunkSize(size);
                mInvalidFiles.add(junkFile.getFile());
                return 1;
            default:
                return 0;
        }
    }

    public int addFileIfJunk(File file,List<File> list) {
        return addFileIfJunk(file, null,list);
    }

    /**
     * Only classifies the file and stores nothing: it returns 1 for REMANENT_FILE, 2 for
     * STILL_USED_FOLDER and 0 for any other type.
     */
    public int addFileIfJunk(File file, IJunkFileFilter fileFilter,List<File> list) {

        JunkFile junkFile = new JunkFile(file, fileFilter);

        if (junkFile.getFileType().equals(JunkFile.JunkFileType.REMANENT_FILE)) {
            return 1;
        } else if (junkFile.getFileType().equals(JunkFile.JunkFileType.STILL_USED_FOLDER)) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * The only overload that stores results. It passes forceTypeIfClean into the JunkFile and
     * hands that object to addJunkFile.
     */
    public int addFileIfJunk(File file, IJunkFileFilter fileFilter,
                             JunkFile.JunkFileType forceTypeIfClean,List<File> list) {
        return addJunkFile(new JunkFile(file, fileFilter, forceTypeIfClean),list);
    }

    /**
     * Iterates the holder's own list, so adding files to that category during iteration makes the
     * ArrayList iterator throw ConcurrentModificationException. Returns null for types without a
     * list.
     */
    public Iterator<File> getJunkFileIterator(JunkFile.JunkFileType type) {
        Iterator<File> iter = null;
        switch (type) {
            case EMPTY_DIR:
                return mEmptyDirs.iterator();
            case TEMP_FILE:
                return mTmpFiles.iterator();
            case THUMB_FILE:
                return mThumbFiles.iterator();
            case LOG_FILE:
                return mLogFiles.iterator();
            case LOST_FILE:
                return mLostFiles.iterator();
            case INVALID_FILE:
                return mInvalidFiles.iterator();
            default:
                iter = null;
        }
        return iter;
    }

    /**
     * mJunkFileCount changes only through this setter, not when files are added.
     */
    protected void setJunFileCount(int count) {
        mJunkFileCount = count;
    }

    public int getJunkFileCount() {
        return mJunkFileCount;
    }

    /**
     * Wraps the live list, so the result sees files added later unless it has already cached a
     * size. For types without a list, it wraps null.
     */
    public JunkTypeFiles getJunkTypeFiles(JunkFile.JunkFileType type) {
        return new JunkTypeFiles(type, getJunkFileList(type));
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by a caller alter the
     * holder's contents.
     */
    public List<File> getJunkFileList(JunkFile.JunkFileType type) {
        List<File> selectFileList = null;
        switch (type) {
            case EMPTY_DIR:
                selectFileList = mEmptyDirs;
                break;
            case TEMP_FILE:
                selectFileList = mTmpFiles;
                break;
            case THUMB_FILE:
                selectFileList = mThumbFiles;
                break;
            case LOG_FILE:
                selectFileList = mLogFiles;
                break;
            case LOST_FILE:
                selectFileList = mLostFiles;
                break;
            case INVALID_FILE:
                selectFileList = mInvalidFiles;
                break;
            default:
                selectFileList = null;
                break;

        }
        return selectFileList;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
