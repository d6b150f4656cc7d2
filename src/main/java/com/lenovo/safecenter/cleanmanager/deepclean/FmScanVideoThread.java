/*
 * Finds video files in two passes over Android's media content provider and sorts them into a main
 * list and an avoid list, then turns both lists into display items handed to DeepCleanManager.
 * run() calls scanVideo, then initVideoList, then initVideoListAvoid, because the two init methods
 * read the lists that scanVideo builds. The volatile isStop flag can be set from another thread
 * through setStop. Each loop checks it, so a stop ends the scan early. The main list's byte total
 * and each found path are pushed to the manager as rows are accepted, so progress shows while the
 * scan runs.
 */
package com.lenovo.safecenter.cleanmanager.deepclean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.lenovo.safecenter.cleanmanager.CleanDetailedItem;
import com.lenovo.safecenter.cleanmanager.VideoItem;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.lenovo.safecenter.cleanmanager.utils.WhiteList;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmScanVideoThread extends Thread {

    private static final String TAG = "FmScanVideoThread";
    /**
     * Files that count toward the clean total. scanVideo fills it, the init method and
     * isVideoAlreadyExists read it, and it is cleared at the start of each scan.
     */
    private List<VideoItem> deepCleanVideoList = new ArrayList<VideoItem>();
    /**
     * Files for which NeedavoidPath returned true. They are listed separately and their sizes are
     * never added to videoSize.
     */
    private List<VideoItem> deepCleanVideoList_avoid = new ArrayList<VideoItem>();
    private Context mContext;
    /**
     * Volatile so that a setStop call from another thread is seen by the loops running in this
     * thread.
     */
    private volatile boolean isStop;
    private DeepCleanManager deepCleanManager;
    /**
     * Scan id passed back to the manager in setScanFinish, refresh and setVideoList_avoid.
     */
    private long mId;
    /**
     * Running total in bytes of the main list only, published through setVideoSize.
     */
    private long videoSize;

    public FmScanVideoThread(Context mContext,long id) {
        this.setName("FmScanVideoThread");
        this.mContext = mContext;
        deepCleanManager = DeepCleanManager.getInstance(mContext);
        mId = id;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    @Override
    public void run() {
        super.run();
        scanVideo();
        initVideoList();
        initVideoListAvoid();
        // A stopped scan never reports completion for this id. The init methods also return early
        // when stopped, so no list is published either.
        if(!isStop){
            deepCleanManager.setScanFinish(DeepCleanManager.DeepCleanType.VIDEO,mId);
        }
    }

    public void scanVideo() {
        LogUtil.d(TAG, "start to call scanVideo");
        // Both lists and the total are reset and the zero total is published before querying, so a
        // rerun does not add to or show the previous scan's results.
        deepCleanVideoList.clear();
        deepCleanVideoList_avoid.clear();
        videoSize = 0;
        deepCleanManager.setVideoSize(videoSize);
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            // A null projection and no selection return every column of every row in the external
            // video table.
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // The stop flag is tested before each row, so a stop leaves the lists holding only
                // the rows read so far.
                while (cursor.moveToNext()&&!isStop) {
                    // getColumnIndexOrThrow throws if the column is absent. The catch below then
                    // ends this whole pass, but the second pass still runs.
                    long duration = cursor
                            .getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));

                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                    long size = cursor .getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                    String path = cursor.getString(cursor .getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // Rows without a file path are skipped because both the whitelist test and the
                    // File lookup need one.
                    if (path == null) {
                        continue;
                    }

                    LogUtil.d("lvming222", " ---------------");

                    // Computed before the whitelist test. It only decides which list an accepted
                    // file joins.
                    Boolean isAvoid = deepCleanManager.NeedavoidPath(path);

                    LogUtil.d("lvming222", " video  from mediaStore title=" + title);
                    LogUtil.d("lvming222", " video  from mediaStore path=" + path);
                    // Whitelisted paths and paths already in the delete list join neither list.
                    if(!WhiteList.needAvoid(mContext, path) && !deepCleanManager.isContainInDeleteList(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // The size column value is replaced by the real length on disk.
                            // Zero-length files are dropped by the test below.
                            size = file.length();
                            if(size > 0 && !isStop){
                                if(isAvoid){
                                    LogUtil.d("lvming222", "isInAvoid video path=" + path);
                                    deepCleanVideoList_avoid.add(new VideoItem(title, size, duration, path, id, "other", "video/mp4"));
                                }else{
                                    // For example, two accepted files of 1000 and 2500 bytes
                                    // publish totals of 1000 and then 3500.
                                    videoSize += size;
                                    deepCleanManager.setVideoSize(videoSize);
                                    LogUtil.d("lvming222", "before call deepCleanVideoList.add setVideoSize videoSize = "+videoSize);
                                    deepCleanVideoList.add(new VideoItem(title, size, duration, path, id, "other", "video/mp4"));
                                    // Reports progress for this scan id with the path trimmed by
                                    // truncFromRoot. Avoided files are not reported.
                                    deepCleanManager.refresh(mId,deepCleanManager.truncFromRoot(path));
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any failure while reading rows ends the first pass. The rows already collected are
            // kept.
            LogUtil.e("cleanmanager_", e.getMessage());
        } finally {
            // The cursor is closed whether the loop ended normally, by a stop, or by an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        // Also look up video files by extension in the generic files table
        int android_version = Integer.valueOf(Build.VERSION.SDK);
        // The second pass runs only on API level 14 or higher. It queries the generic files table,
        // which also lists files the video table may not have.
        if (android_version >= 14) {
            Uri uri = Uri.parse("content://media/external/file");
            Cursor input = null;

            // Each pattern binds to one placeholder in the selection, in order. The leading %
            // matches any prefix, so each pattern matches paths ending in that extension.
            String[] selectArgs = new String[] { "%.flv", "%.rmvb", "%.f4v", "%.qmv", "%.mp4" };

            try {
                input = cr.query(uri, null,
                        "( _data  like ? or  _data  like ? or  _data  like ? or  _data  like ? or  _data  like ?)",
                        selectArgs, null);
                if (input != null) {
                    // Rows here are read until the end or until isStop is set.
                    while (input.moveToNext() && !isStop)
                    {

                        // No duration column is read here, so every item from this pass is built
                        // with a duration of -1.
                        String title = input.getString(input .getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                        long size = input.getLong(input.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
                        String path = input.getString(input.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        int id = input.getInt(input.getColumnIndex(MediaStore.Video.Media._ID));

                        if(WhiteList.needAvoid(mContext, path)){
                            continue;
                        }
                        // Skips paths the first pass already put in either list, so a file in both
                        // tables is not counted twice.
                        if(isVideoAlreadyExists(path) || deepCleanManager.isContainInDeleteList(path))
                            continue;

                        LogUtil.d("lvming222", " ---------------");
                        LogUtil.d("lvming222", "file video  from query title="+title);
                        LogUtil.d("lvming222", "file video  from query path="+path);

                        File file = new File(path);
                        if (file.exists()) {
                            size = file.length();
                            Boolean isAvoid = deepCleanManager.NeedavoidPath(path);
                            if(WhiteList.needAvoid(mContext, path)){
                                LogUtil.d("lvming222", "isInAvoid whitelist video path="+path);
                                continue;
                            }
                            LogUtil.d(TAG, "Find video path = " + path+" size = "+size);
                            if(size > 0 && !WhiteList.needAvoid(mContext, path)){
                                // The suffix test is case-sensitive. SQLite LIKE ignores ASCII
                                // case, so a path like "CLIP.MP4" can match the query yet fall to
                                // the final else and be skipped. The matched suffix is stored as
                                // the item's type.
                                if (path.endsWith(".flv")) {
                                    // An avoided file goes to the avoid list and continues, which
                                    // skips the size total and the progress refresh below.
                                    if(isAvoid){
                                        LogUtil.d("lvming222", "file isInAvoid video path="+path);
                                        deepCleanVideoList_avoid.add(new VideoItem(title, size, -1, path,
                                                id, "flv", "video/mp4"));
                                        continue;
                                    }
                                    if(!isVideoAlreadyExists(path)){
                                        deepCleanVideoList.add(new VideoItem(title, size, -1, path,
                                                id, "flv", "video/mp4"));
                                    }
                                } else if (path.endsWith(".mp4")) {
                                    if(isAvoid){
                                        deepCleanVideoList_avoid.add(new VideoItem(title, size, -1, path,
                                                id, "mp4", "video/mp4"));
                                        continue;
                                    }
                                    if(!isVideoAlreadyExists(path)){
                                        deepCleanVideoList.add(new VideoItem(title, size, -1, path,
                                                id, "mp4", "video/mp4"));
                                    }
                                } else if (path.endsWith(".rmvb")) {
                                    if(isAvoid){
                                        LogUtil.d("lvming222", "file isInAvoid video path="+path);
                                        deepCleanVideoList_avoid.add(new VideoItem(title, size, -1, path,
                                                id, "rmvb", "video/mp4"));
                                        continue;
                                    }
                                    if(!isVideoAlreadyExists(path)){
                                        deepCleanVideoList.add(new VideoItem(title, size, -1, path,
                                                id, "rmvb", "video/mp4"));
                                    }
                                } else if (path.endsWith(".f4v")) {
                                    if(isAvoid){
                                        LogUtil.d("lvming222", "file isInAvoid video path="+path);
                                        deepCleanVideoList_avoid.add(new VideoItem(title, size, -1, path,
                                                id, "f4v", "video/mp4"));
                                        continue;
                                    }
                                    if(!isVideoAlreadyExists(path)){
                                        deepCleanVideoList.add(new VideoItem(title, size, -1, path,
                                                id, "f4v", "video/mp4"));
                                    }
                                } else if (path.endsWith(".qmv")) {
                                    if(isAvoid){
                                        LogUtil.d("lvming222", "file isInAvoid video path="+path);
                                        deepCleanVideoList_avoid.add(new VideoItem(title, size, -1, path,
                                                id, "qmv", "video/mp4"));
                                        continue;
                                    }
                                    if(!isVideoAlreadyExists(path)){
                                        deepCleanVideoList.add(new VideoItem(title, size, -1, path,
                                                id, "qmv", "video/mp4"));
                                    }
                                } else {
                                    // Paths whose suffix matches none of the five extensions
                                    // exactly are ignored.
                                    continue;
                                }
                                // Reached only for files added to the main list. Avoided files and
                                // unmatched extensions continue above without adding to the total.
                                videoSize += size;
                                deepCleanManager.setVideoSize(videoSize);
                                deepCleanManager.refresh(mId,deepCleanManager.truncFromRoot(path));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure ends the second pass. Items and totals already published stay in
                // place.
                LogUtil.e("cleanmanager_", e.getMessage());
            } finally {
                if (input != null) {
                    input.close();
                }
            }

        }
    }

    /**
     * Linear search of deepCleanVideoList and deepCleanVideoList_avoid by exact path.
     */
    private boolean isVideoAlreadyExists(String path2) {
        // The first loop stops at its first match. The second loop runs to its end, which gives
        // the same result.
        boolean isVideoAlreadyExist = false;

        int size = deepCleanVideoList.size();
        for (int i = 0; i < size; i++) {
            String path1 = deepCleanVideoList.get(i).getPath();
            if (path1.equals(path2)) {
                isVideoAlreadyExist = true;
                break;
            }
        }
        for (VideoItem item : deepCleanVideoList_avoid) {
            if (item.getPath().equals(path2)) {
                isVideoAlreadyExist = true;
            }
        }

        return isVideoAlreadyExist;
    }

    /**
     * Builds unchecked CleanDetailedItem entries for the main list. Each entry carries a formatted
     * duration, the file's last-modified time and a playable flag. The list is published through
     * setVideoList only if the loop finishes without a stop.
     */
    private void initVideoList() {
        // When stopped, nothing is published and the manager keeps whatever list it held before.
        if (isStop)
            return;

        // Extensions counted as playable. getCanPlay looks them up as exact lowercase keys.
        Map<String,Boolean> typeMap = new HashMap<String,Boolean>();
        typeMap.put("avi",true);
        typeMap.put("mp4",true);
        typeMap.put("mpeg",true);
        typeMap.put("mpg",true);
        typeMap.put("mov",true);
        List<CleanDetailedItem> deepCleanVideoInfos_Show = new ArrayList<CleanDetailedItem>();
        if(deepCleanVideoList == null){
            return;
        }
        for (int positon = 0; positon < deepCleanVideoList.size(); positon++) {
            // A stop in mid-loop returns before setVideoList, so a partial list is never
            // published.
            if (isStop)
                return;
            VideoItem videoItem = deepCleanVideoList.get(positon);

            String path = videoItem.getPath();
            // Entries in the delete list are filtered here as well.
            if(deepCleanManager.isContainInDeleteList(path))
                continue;

            // Clears the source item's checked state as well as the display item's, so both start
            // unchecked.
            videoItem.setChecked(false);

            long videosize = videoItem.getSize();
            CleanDetailedItem deepCleanItemInfo = new CleanDetailedItem(videoItem.getName(),
                    videosize, CleanDetailedItem.RubbishType.VIDEOFILE, null,
                    CleanDateUtil.formatDuring(videoItem.getDuration(), true),
                    videoItem.getPath());
            long date = Utils.getLastModifyTime(videoItem.getPath());
            deepCleanItemInfo.setLast_modify_time(date);
            // For example, "/sdcard/a.mp4" gives "mp4" and true, "/sdcard/a.flv" gives false, and
            // "/sdcard/a.MP4" gives false because the lookup is case-sensitive.
            Boolean canPlay = getCanPlay(videoItem.getPath(),typeMap);
            deepCleanItemInfo.setCan_play(canPlay);

            deepCleanItemInfo.setChecked(false);
            deepCleanVideoInfos_Show.add(deepCleanItemInfo);

        }
        // Logs each item's name and path only when debug is on.
        if (Constant.DEBUG) {
            for (CleanDetailedItem cleanDetailedItem : deepCleanVideoInfos_Show) {
                LogUtil.d(TAG, "video:" + cleanDetailedItem.getmCleanItemName());
                LogUtil.d(TAG, "video:" + cleanDetailedItem.getFilePath());
            }
        }
        deepCleanManager.setVideoList(deepCleanVideoInfos_Show);
    }
    
    /**
     * Builds the avoid-list display items with the same steps and stop rules as initVideoList. The
     * result is published with the scan id through setVideoList_avoid.
     */
    private void initVideoListAvoid() {
        if (isStop)
            return;

        Map<String,Boolean> typeMap = new HashMap<String,Boolean>();
        typeMap.put("avi",true);
        typeMap.put("mp4",true);
        typeMap.put("mpeg",true);
        typeMap.put("mpg",true);
        typeMap.put("mov",true);
        List<CleanDetailedItem> deepCleanVideoInfos_Show = new ArrayList<CleanDetailedItem>();
        if(deepCleanVideoList_avoid == null){
            return;
        }
        for (int positon = 0; positon < deepCleanVideoList_avoid.size(); positon++) {
            if (isStop)
                return;
            VideoItem videoItem = deepCleanVideoList_avoid.get(positon);

            String path = videoItem.getPath();
            if(deepCleanManager.isContainInDeleteList(path))
                continue;
            videoItem.setChecked(false);

            long videosize = videoItem.getSize();
            CleanDetailedItem deepCleanItemInfo = new CleanDetailedItem(videoItem.getName(),
                    videosize, CleanDetailedItem.RubbishType.VIDEOFILE, null,
                    CleanDateUtil.formatDuring(videoItem.getDuration(), true),
                    videoItem.getPath());
            long date = Utils.getLastModifyTime(videoItem.getPath());
            deepCleanItemInfo.setLast_modify_time(date);
            Boolean canPlay = getCanPlay(videoItem.getPath(),typeMap);
            deepCleanItemInfo.setCan_play(canPlay);

            deepCleanItemInfo.setChecked(false);
            deepCleanVideoInfos_Show.add(deepCleanItemInfo);

        }
        // Reached only when no stop occurred during the loop above.
        deepCleanManager.setVideoList_avoid(deepCleanVideoInfos_Show,mId);
    }
    
    /**
     * Returns true only when the text after the last dot is a key in typeMap mapped to true.
     */
    private Boolean getCanPlay(String path,Map<String,Boolean> typeMap) {
        String type = "";
        if(path!=null && path.length()>0){
            int index = path.lastIndexOf('.');
            // A path with no dot, or one ending in a dot, leaves type empty. The empty string is
            // not a key, so the result is false. For "/a.b/file" the type becomes "b/file", which
            // also gives false.
            if(index >-1 && index<path.length()-1){
                type = path.substring(index+1);
            }
        }
        // A missing key means the extension is not listed, and the null result is not unboxed.
        if(typeMap.get(type) == null){
            return false;
        }
        if(typeMap.get(type)){
            return typeMap.get(type);
        }else{
            return false;
        }
    }
    
}
