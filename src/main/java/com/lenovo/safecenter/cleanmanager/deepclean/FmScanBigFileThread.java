/*
 * Finds files of 10 MB or more through the media store, keeps those not already claimed by another
 * deep-clean category, and hands the results to the shared DeepCleanManager. run calls scanBigFile
 * first, then initBigfileList and initBigfileListAvoid, which turn the two raw BigFileItem lists
 * into CleanDetailedItem lists. Files that pass every filter go to a normal list or, when
 * DeepCleanManager.NeedavoidPath flags them, to a separate avoid list. The volatile isStop flag,
 * set from another thread through setStop, is checked inside every loop, and the BIGFILE finish
 * signal is sent only when no stop was requested.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.BigFileItem;
import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.Photo;
import com.lenovo.safecenter.cleanmanager.imagebrowser.model.PhotoGroup;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FmScanBigFileThread implements Runnable {
    private static final String TAG = "FmScanBigFileThread";
    private Context mContext;
    /**
     * Running byte total of the normal list only; avoid-list files never add to it. It is pushed
     * to the manager after each accepted file.
     */
    private long bigfileSize = 0;
    // 首次扫描结果
    private List<BigFileItem> deepCleanBigFileList = new ArrayList<BigFileItem>();
    /**
     * Files that pass every filter but that NeedavoidPath flags; they are kept apart from the
     * normal list and from bigfileSize.
     */
    private List<BigFileItem> deepCleanBigFileList_avoid = new ArrayList<BigFileItem>();
    private DeepCleanManager deepCleanManager;
    private List<File> fileList;
    private long id;
    /**
     * Kept as a string because it is bound to the ? in the query selection; 10 * 1024 * 1024 =
     * 10485760 bytes.
     */
    private static final String SIZE_10M ="10485760";
    private static final long SIZE_30M = 30* 1024 * 1024;
    private static final long SIZE_10M_INT = 10* 1024 * 1024;
    /**
     * Volatile so that a setStop call from another thread is seen by the loops already running
     * here.
     */
    private volatile boolean isStop;

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public FmScanBigFileThread(Context context, long id) {
        this.mContext = context;
        deepCleanManager = DeepCleanManager.getInstance(context);
        fileList = NewDeviceDisk.getRealExpathByUserId(mContext);
        // A null result becomes an empty list, so fileList is never null after construction.
        if (fileList == null) {
            fileList = new ArrayList<File>();
        }
        this.id = id;
    }

    @Override
    public void run() {
        // The order matters, because both init methods read the lists that scanBigFile fills.
        scanBigFile();
        initBigfileList();
        initBigfileListAvoid();
        // When stopped, no finish is reported for this scan id.
        if (!isStop)
            deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.BIGFILE, id);

    }

    /**
     * 扫描大文件
     */
    public void scanBigFile() {
        // Clears the normal list and publishes a size of zero before the new results come in.
        deepCleanBigFileList.clear();
        bigfileSize = 0;
        deepCleanManager.setBigfileSize(bigfileSize);

        ContentResolver cr = mContext.getContentResolver();
        // The external files table holds rows for all file types, not only media, so any large
        // file can match.
        Uri uri = Uri.parse("content://media/external/file");
        String[] args = new String[] { SIZE_10M };
        // Build.VERSION.SDK is the API level as a string. Below level 14 nothing is queried and
        // both lists stay as they are.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() >= 14) {
            Cursor c = null;
            try {
                // A null projection returns every column. With SIZE_10M bound, the selection keeps
                // rows whose recorded size is at least 10485760 bytes.
                c = cr.query(uri, null,
                        "( _size  >= ?)", args, null);
                if (c != null) {
                    while (c.moveToNext()) {
                        // Breaking out still runs the finally block, so the cursor is closed on a
                        // stop.
                        if (isStop)
                            break;
                        String fileName = c.getString(c
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE));
                        long fileSize = c.getLong(c
                                .getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                        String path = c.getString(c
                                .getColumnIndex(MediaStore.Files.FileColumns.DATA));
                        String mime_type = c.getString(c
                                .getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        if (path == null)
                            continue;
                        // The avoid decision is taken here but applied only after the whitelist,
                        // delete-list, existence and duplicate checks.
                        Boolean isInAvoid = deepCleanManager.NeedavoidPath(path);
                        LogUtil.d("cleanmgr_ui", "name = " + fileName + " size = "
                                + fileSize + " path= " + path);

                        if (WhiteList.needAvoid(mContext, path)) {
                            LogUtil.d("cleanmgr_ui_scan",
                                    "WhiteList bigfile path=" + path);
                            continue;
                        }

                        if (deepCleanManager.isContainInDeleteList(path)) {
                            LogUtil.d("cleanmgr_ui_scan",
                                    "isContainInDeleteList path=" + path);
                            continue;
                        }

                        // The size stored comes from the file on disk, not from the store's _size
                        // column, which is only logged. Rows for missing or empty files are
                        // skipped.
                        File f = new java.io.File(path);
                        if (f.exists()) {
                            long size = f.length();
                            if (size <= 0) {
                                continue;
                            }
                            // A path already held by the audio, video, image or apk lists, or by
                            // either list here, is skipped, so no file is shown in two categories.
                            if (isAudioListAlreadyExists(path)
                                    || isVideoListAlreadyExists(path)
                                    || isImageListAlreadyExists(path)
                                    || isApkListAlreadyExists(path)
                                    || isBigFileAlreadyExists(path)) {
                                LogUtil.d("cleanmgr_ui_scan",
                                        "isAlreadyExists bigfile path=" + path);
                                continue;
                            }
                            if(isInAvoid){
                            	LogUtil.d("cleanmgr_ui_scan",
                                        "isInAvoid bigfile path=" + path);
                            	deepCleanBigFileList_avoid.add(new BigFileItem(
                                        fileName, size, path,mime_type));
                            	continue;
                            }

                            LogUtil.d("cleanmgr_ui_scan",
                                    "scan out bigfile path=" + path);
                            deepCleanBigFileList.add(new BigFileItem(fileName,
                                    size, path,mime_type));
                            // Two accepted files of 12 MB and 20 MB give 12582912 + 20971520 =
                            // 33554432 bytes.
                            bigfileSize = bigfileSize + size;
                            if(!isStop)deepCleanManager.setBigfileSize(bigfileSize);
                            // Reports the path, trimmed by truncFromRoot, so the manager can show
                            // scan progress for this id.
                            deepCleanManager.refresh(id,
                                    deepCleanManager.truncFromRoot(path));
                        }

                    }
                }

            } catch (Exception e) {
                // Any exception ends the scan early; items added before it stay in the lists and
                // the init steps still run on them.
                LogUtil.e(TAG, e.getMessage(), e);
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Linear search over both lists, so every cursor row costs time in proportion to the number of
     * results found so far.
     */
    private boolean isBigFileAlreadyExists(String path) {
        boolean flag = false;
        int size = deepCleanBigFileList.size();
        for (int i = 0; i < size; i++) {
            if (deepCleanBigFileList.get(i).getPath().equals(path)) {
                flag = true;
                break;
            }
        }
        int sizeavoid = deepCleanBigFileList_avoid.size();
        for (int i = 0; i < sizeavoid; i++) {
            if (deepCleanBigFileList_avoid.get(i).getPath().equals(path)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    // 音频类里面已经存在的文件
    private boolean isAudioListAlreadyExists(String path) {
        boolean flag = false;
        // Checks the manager's normal and avoid audio lists; a match in either one is enough.
        for (CleanDetailedItem item : deepCleanManager.getAudioList()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        for (CleanDetailedItem item : deepCleanManager.getAudioList_avoid()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    // 视频类里面已经存在的文件
    private boolean isVideoListAlreadyExists(String path) {
        boolean flag = false;
        for (CleanDetailedItem item : deepCleanManager.getVideoList()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        for (CleanDetailedItem item : deepCleanManager.getVideoList_avoid()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    // 图片类里面已经存在的文件
    private boolean isImageListAlreadyExists(String path) {
        // Holds the manager's monitor while walking the image groups. The inner break leaves only
        // the current group, but once the flag is set it stays true.
        synchronized (deepCleanManager) {
            boolean flag = false;
            for (PhotoGroup item : deepCleanManager.getManualImageList()) {
                for (Photo photo : item.getPhotoList()) {
                    if (photo.getPath().equals(path)) {
                        flag = true;
                        break;
                    }
                }
            }

            for (PhotoGroup item : deepCleanManager.getOtherImageList()) {
                for (Photo photo : item.getPhotoList()) {
                    if (photo.getPath().equals(path)) {
                        flag = true;
                        break;
                    }
                }
            }
            return flag;
        }
    }

    // apk文件
    private boolean isApkListAlreadyExists(String path) {
        boolean flag = false;
        // Same two-list check as the audio and video methods, applied to apk items.
        for (CleanDetailedItem item : deepCleanManager.getApkList()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        for (CleanDetailedItem item : deepCleanManager.getApkList_avoid()) {
            if (item.getFilePath().equals(path)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 作用：生成大文件列表
     */
    private void initBigfileList() {

        // When stopped, the manager's big-file list is not replaced, so it keeps its earlier
        // contents.
        if (isStop)
            return;
        List<CleanDetailedItem> cdlist = new ArrayList<>();
        if(deepCleanBigFileList == null)
            return;
        for (int i = 0; i < deepCleanBigFileList.size(); i++) {

            if (isStop)
                return;

            BigFileItem item = deepCleanBigFileList.get(i);

            String path = item.getPath();
            long size = item.getSize();
            // Paths added to the delete list after they were scanned are dropped here.
            if (deepCleanManager.isContainInDeleteList(path))
                continue;
            item.setChecked(false);
            // The normal list shows the path trimmed by truncFromRoot, while the avoid list
            // further down shows the full path.
            String prettyPath = deepCleanManager.truncFromRoot(item.getPath());
            CleanDetailedItem cdItem = new CleanDetailedItem(item.getName(),
                    size, CleanDetailedItem.RubbishType.BIGFILE,
                    (BitmapDrawable) Utils.getFileIcon(mContext,item.getPath(),"icon_default"), prettyPath,
                    item.getPath());
            // Both the raw item and the display item start unchecked.
            cdItem.setChecked(false);
            cdlist.add(cdItem);
        }
        if (Constant.DEBUG) {
            for (CleanDetailedItem cdItem : cdlist) {
                Log.d("deepclean",
                        "bigfile:" + cdItem.getmCleanItemName());
            }
        }
        // The list is published in one call after the loop, so a stop in the middle of the loop
        // publishes nothing.
        deepCleanManager.setBigfileList(cdlist);
    }
    
    private void initBigfileListAvoid() {

        if (isStop)
            return;
        List<CleanDetailedItem> cdlist = new ArrayList<>();
        if(deepCleanBigFileList_avoid == null)
            return;
        for (int i = 0; i < deepCleanBigFileList_avoid.size(); i++) {

            if (isStop)
                return;

            BigFileItem item = deepCleanBigFileList_avoid.get(i);

            String path = item.getPath();
            long size = item.getSize();
            // Applies the same delete-list filter as the normal list.
            if (deepCleanManager.isContainInDeleteList(path))
                continue;
            item.setChecked(false);
            CleanDetailedItem cdItem = new CleanDetailedItem(item.getName(),
                    size, CleanDetailedItem.RubbishType.BIGFILE,
                    (BitmapDrawable) Utils.getFileIcon(mContext, item
                            .getPath(), "icon_default"), item.getPath(),
                    item.getPath());
            cdItem.setChecked(false);
            cdlist.add(cdItem);
        }
        if (Constant.DEBUG) {
            for (CleanDetailedItem cdItem : cdlist) {
                Log.d("deepclean",
                        "bigfile:" + cdItem.getmCleanItemName());
            }
        }
        // Unlike setBigfileList, this setter also takes the scan id.
        deepCleanManager.setBigfileList_avoid(cdlist, id);
    }

}
