/*
 * Builds lists of app junk groups for deep cleaning from rule records returned by DataInterface,
 * where each record's reserved text is a JSON array of cleaning rules. scanCache first loads the
 * pending-delete paths, then resolves each record's relative path to one or more real storage
 * paths. It drops real paths found in the delete list, merges rules that share a path name, and
 * walks each group's paths to collect matching images or videos, reporting each hit to a UI
 * handler. Groups left with no files are removed. getAutoCleanInfoList reads the same records but
 * returns only rule infos, without walking the file system.
 */
package com.lenovo.safecenter.cleanmanager.controller;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.database.AppJunkCleanInfo;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileGroup;
import com.lenovo.safecenter.cleanmanager.database.AppJunkFileInfo;
import com.lenovo.safecenter.cleanmanager.database.DeepDeleteTableHelper;
import com.lenovo.safecenter.cleanmanager.database.DeleteBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.database.ScanResultBaseDBHelper;
import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.filewatcher.AppJunkAutoOrDeepCleanManager;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFile;
import com.lenovo.safecenter.cleanmanager.services.DeleteItemInfo;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.storage.NewDeviceDisk;
import com.syteza.safecenter.lesafedatasdk.CleanRecordBaseItem;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJunkScanCacheManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AppJunkScanCacheManager mInstance;
    private static final String TAG = "AppJunkScanCacheManager";
    private static final String TENCENT_MSG_ROOT_LOWER_PATH = "tencent/micromsg";
    /**
     * Map from user id to that user's root paths, filled lazily by getUserIdByPath; dealFile reads
     * it only when it is not null.
     */
    private Map<Integer, List<String>> pathList;
    /**
     * Root prefix with a trailing separator, taken from the last match in getUserIdByPath;
     * getSpecialDealTencent strips it from paths.
     */
    private String mRootPath;

    /**
     * Synchronized so that concurrent first calls create exactly one instance.
     */
    public static synchronized AppJunkScanCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new AppJunkScanCacheManager();

        }
        return mInstance;
    }

    /**
     * mNomalCleanCondition is used both as the user key for root path lookup and as the condition
     * given to every group. The method is synchronized on the instance because each scan
     * overwrites delete_list, which the rest of the scan reads.
     */
    public synchronized  List<AppJunkFileGroup> scanCache(Context context, int mNomalCleanCondition, String type,
            Handler mUIHandler) {
        return initDeepCleanCache(context, mNomalCleanCondition, type, mUIHandler);

    }

    /**
     * Paths waiting in the delete table, reloaded at the start of each scan; any real path equal
     * to an entry is skipped.
     */
    List<String> delete_list;

    private List<AppJunkFileGroup> initDeepCleanCache(Context mContext, int mNomalCleanCondition, String type, Handler mUIHandler) {
        // Must run before fillInformationFromDB, because add2RubbishInfo reads delete_list while
        // building groups.
        delete_list = getDeleteList(mContext);
        if (delete_list.size() == 0) {
            LogUtil.d(TAG, " delete_list.size=" + 0);
        } else {
            LogUtil.d(TAG, delete_list.toString());
        }
        return fillInformationFromDB(mContext, mNomalCleanCondition, type, mUIHandler);
    }

    /**
     * Returns the key of the first map entry that has a root path which is a plain string prefix
     * of path, and stores that root plus a separator in mRootPath. For example, with {0:
     * ["/storage/emulated/0"]}, the path "/storage/emulated/0/a" gives 0 and mRootPath
     * "/storage/emulated/0/". If nothing matches, it returns 0 and leaves mRootPath unchanged.
     */
    private int getUserIdByPath(Context mContext, String path) {
        if (pathList == null) {
            pathList = NewDeviceDisk.getRealUserAndPath(mContext);
        }
        for (Map.Entry<Integer, List<String>> entry : pathList.entrySet()) {
            for (String s : entry.getValue()) {
                if (path.startsWith(s)) {
                    mRootPath = s + File.separator;
                    return entry.getKey();
                }
            }
        }
        return 0;
    }

    /**
     * Any exception in the query or in building the groups yields an empty list. The finally block
     * closes the scan result database on every path, including a successful return.
     */
    private List<AppJunkFileGroup> fillInformationFromDB(Context mContext, int mNomalCleanCondition, String type, Handler mUIHandler) {
        try {
            DataInterface dataInterface = new DataInterface();
            List<CleanRecordBaseItem> ls = dataInterface.getSpaceCleanRecReserver(mContext,
                    type, 2, 1);
            if (ls != null) {
                return add2RubbishInfo(mContext, mNomalCleanCondition, ls, mUIHandler, dataInterface);
            }
        } catch (Exception e) {
            LogUtil.e("cleanmgr_filewatcher", e.getMessage(), e);
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            ScanResultBaseDBHelper.getInstance(mContext).closeDatabase(1);
        }
        return new ArrayList<>();
    }

    /**
     * For each record and each of its real paths, one group is built per JSON rule. Groups for
     * paths in delete_list are dropped, and groups with an equal path name are merged. The file
     * walk then fills the groups and removes those with no files.
     */
    private List<AppJunkFileGroup> add2RubbishInfo(
            Context mContext, int mNomalCleanCondition, List<CleanRecordBaseItem> ls, Handler mUIHandler, DataInterface dataInterface) {
        Iterator<CleanRecordBaseItem> tt = ls.iterator();
        List<AppJunkFileGroup> ResultCacheDeep = new ArrayList<>();
        AppJunkAutoOrDeepCleanManager manager = AppJunkAutoOrDeepCleanManager.getInstance();

        while (tt.hasNext()) {
            CleanRecordBaseItem item = tt.next();
            // May return several paths when the fixed literal segment expands to several account
            // directories, or an empty list when none match.
            List<String> pathList = getRealPathByQueryPath(mContext, item.getPath(), mNomalCleanCondition);
            if (item == null)
                continue;
            String reserver = item.getReserved();
            LogUtil.d(TAG, "reserver=" + reserver);
            for (String realPath : pathList) {
                // The JSON is parsed again for each real path, so every real path gets its own
                // group objects. If parsing fails partway through, the groups built so far are
                // still kept.
                List<AppJunkFileGroup> tempList = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(reserver);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AppJunkFileGroup group = new AppJunkFileGroup(mNomalCleanCondition);
                        JSONObject job1 = jsonArray.getJSONObject(i);
                        String title = job1.getString("label").trim();
                        String summary = job1.getString("Des").trim();
                        String deepness1 = job1.getString("deepness").trim();
                        String type = job1.getString("type").trim();
                        String startWith = "";
                        if (job1.has("startwith"))
                            startWith = job1.getString("startwith").trim();
                        String removestartWith = "";
                        if (job1.has("removestartwith"))
                            removestartWith = job1.getString("removestartwith").trim();
                        String special_id = job1.getString("id").trim();
                        // finalDeepness starts as the rule's own deepness and is forced to 1
                        // below. The unchanged deepness is passed separately to AppJunkCleanInfo.
                        int finalDeepness = Integer.parseInt(deepness1);
                        // items moved from auto clean to deep clean are treated as deep clean
                        if (manager.isExistAutoToDeep(mContext, Integer.parseInt(special_id))) {
                            finalDeepness = 1;
                        }
                        List<String> tempPathList = new ArrayList<>();
                        // Each new group starts with only the current real path; merging below may
                        // add more.
                        tempPathList.add(realPath);
                       
                        AppJunkCleanInfo appJunkCleanInfo1 = new AppJunkCleanInfo(Integer.parseInt(special_id), tempPathList, title,
                                item.getPackageName(), startWith, removestartWith, Integer.parseInt(type), 
                                summary, Integer.parseInt(deepness1), finalDeepness);
                        LogUtil.d(TAG, "info=" + appJunkCleanInfo1);
                        group.setAppJunkCleanInfo(appJunkCleanInfo1);
                        tempList.add(group);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(TAG, e.getMessage(), e);
                }
                // Runs after parsing, so all rule groups built for a pending-delete path are
                // discarded. The comparison is exact string equality on the full path.
                if (delete_list != null && delete_list.size() != 0 && realPath != null && delete_list.contains(realPath)) {
                    LogUtil.d(TAG, "contain path=" + realPath);
                    continue;
                }
                boolean isNewItem;
                // A group whose path name equals one already in the result is not added. Its paths
                // are appended to the existing group's path list without duplicates. For example,
                // the same rule found under account directories A and B gives a single group whose
                // path list is [A/..., B/...].
                for (AppJunkFileGroup group : tempList) {
                    isNewItem = true;
                    for (AppJunkFileGroup resultGroup : ResultCacheDeep) {
                        if (resultGroup != null
                                && resultGroup.getAppJunkCleanInfo().getPathName().equals(group.getAppJunkCleanInfo().getPathName())) {
                            LogUtil.i(TAG, pathList + " is not new and add new ");
                            isNewItem = false;
                            for (String str : group.getAppJunkCleanInfo().getPathList()) {
                                if (!resultGroup.getAppJunkCleanInfo().getPathList().contains(str)) {
                                    resultGroup.getAppJunkCleanInfo().getPathList().add(str);
                                }
                            }
                            break;
                        }

                    }
                    if (isNewItem) {
                        LogUtil.i(TAG, pathList + " isNewItem and add new ");
                        ResultCacheDeep.add(group);
                    }

                }
            }

        }

        // After this call, every returned group holds at least one file.
        initFileList(ResultCacheDeep, mUIHandler);

        // Only logs each collected file path; the list is not changed.
        for (AppJunkFileGroup gg : ResultCacheDeep) {
            Iterator<AppJunkFileInfo> it = gg.getFileList().iterator() ;
            while (it.hasNext()) {
                LogUtil.d("look", "info:" + it.next().getPath());
            }
        }
        return ResultCacheDeep;
        
       
    }   
        
    /**
     * Walks every path of every group using the group's rule type, then drops groups whose file
     * list stayed empty. The removal goes through Iterator.remove, so the list can shrink during
     * the loop without a ConcurrentModificationException.
     */
    private void initFileList(List<AppJunkFileGroup> ResultCacheDeep, Handler mUIHandler) {
        LogUtil.d(TAG, "ResultCacheDeep.size():" + ResultCacheDeep.size());
        for (AppJunkFileGroup group : ResultCacheDeep) {
            LogUtil.d(TAG, "group.name:" + group.getAppJunkCleanInfo().getPathName());
            LogUtil.d(TAG, "group.getRootPath().size():" + group.getAppJunkCleanInfo().getPathList().size());
            for (String path : group.getAppJunkCleanInfo().getPathList()) {
                File file = new File(path);
                lookForType(file, group, group.getAppJunkCleanInfo().getType(), mUIHandler);
            }
        }
        Iterator<AppJunkFileGroup> t = ResultCacheDeep.iterator();
        while (t.hasNext()) {
            AppJunkFileGroup group = t.next();
            if (group.getFileList().size() == 0) {
                t.remove();
            }
        }
    }

    /**
     * Depth-first recursion: regular files go to dealFile and subdirectories are walked in turn. A
     * path that does not exist, or a directory whose listFiles returns null or nothing, adds no
     * files.
     */
    private void lookForType(File file, AppJunkFileGroup group, int type, Handler mUIHandler) {
        LogUtil.d(TAG, " lookForType file:" + file.getAbsolutePath());
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                LogUtil.d(TAG, " file isDirectory:" + file.getPath());
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (!files[i].isDirectory()) {
                            dealFile(files[i], group, type, mUIHandler);
                        } else {
                            LogUtil.d(TAG, " file isDirectory:" + files[i].getPath());
                            lookForType(files[i], group, type, mUIHandler);
                        }
                    }
                }
            } else {
                dealFile(file, group, type, mUIHandler);
            }
        } else {
            LogUtil.d(TAG, " file not exist:");
        }

    }

    /**
     * Filters in order. A set startWith must be a prefix of getPath, and a set removestartWith
     * that prefixes the absolute path excludes the file. Only then is the media type decided and
     * the rule type applied.
     */
    private void dealFile(File file, AppJunkFileGroup group, int type, Handler mUIHandler) {
        LogUtil.d(TAG, " file:" + file.getPath());
        if (!TextUtils.isEmpty(group.getAppJunkCleanInfo().getStartWith()) && !file.getPath().startsWith(group.getAppJunkCleanInfo().getStartWith())) {
            return;
        } else if (!TextUtils.isEmpty(group.getAppJunkCleanInfo().getRemovestartWith()) && file.getAbsolutePath().startsWith(group.getAppJunkCleanInfo().getRemovestartWith())) {
            return;
        } else {
            MediaFile.MediaFileType fileType = MediaFile.getFileType(file.getAbsolutePath());
            // Only a dot in the file name counts as an extension here. A file with an extension
            // of unknown type is skipped without checking its header.
            if (fileType == null) {
                int lastDot = file.getName().lastIndexOf('.');
                LogUtil.d(TAG, " lastDot:" + lastDot);

                // files without an extension are identified by their header
                if (lastDot < 0) {
                    // The header check returns an extension, which is appended to the path so the
                    // type lookup can reuse the extension table. For example, "abc" with a header
                    // result of "jpg" is looked up as "abc.jpg". A null result or an unknown type
                    // skips the file.
                    String ends = MediaFile.getFileTypeByHeader(file.getAbsolutePath());
                    LogUtil.d(TAG, "ends=" + ends);
                    if (ends != null) {
                        fileType = MediaFile.getFileType(file.getAbsolutePath() + "." + ends);
                    }
                    if (fileType == null) {
                        return;
                    }
                } else return;
            }
            // Holds the path reported to the UI; it starts empty and takes the file's absolute
            // path only when a handler is present.
            String path = "";
            AppJunkFileInfo info;
            // Rule type 0 collects nothing, 1 collects images as kind IMAGE, 2 collects videos as
            // kind VIDEO with their duration.
            switch (type) {
                case 0:
                    break;
                case 1:
                    if (MediaFile.isImageFileType(fileType.fileType)) {
                        LogUtil.d(TAG, "image file:" + file.getPath());
                        // The size is read with File.length at discovery time, so the group total
                        // reflects sizes at scan time.
                        info = new AppJunkFileInfo(file.getAbsolutePath(), AppJunkFileInfo.IMAGE, file.length());
                        if (mUIHandler != null) {
                            path = info.getPath();
                            if (pathList != null) {
                                for (Map.Entry<Integer, List<String>> s : pathList.entrySet()) {
                                    for (String p : s.getValue()) {
                                        if (info.getPath().startsWith(p)) {
                                            path = path.replace("", "");
                                        }
                                    }
                                }
                            }
                            // Each found image sends a message with what 0, carrying the file size
                            // under "cache" and the path under "path". This lets the UI add up
                            // sizes while the scan is still running. The message is sent before
                            // the file is added to the group.
                            Message msg = mUIHandler.obtainMessage(0);
                            Bundle bundle = new Bundle();
                            bundle.putLong("cache", info.getFilesize());
                            bundle.putString("path", path);
                            msg.setData(bundle);
                            mUIHandler.sendMessage(msg);
                        }
                        group.addAppJunkFileInfo(info);
                        // The group size is the running sum of the lengths of its collected files.
                        group.setFileSize(group.getFileSize() + info.getFilesize());
                    }
                    break;
                case 2:
                    // Besides real video types, any file whose path starts with the literal
                    // "sight" is also collected as a video.
                    if (MediaFile.isVideoFileType(fileType.fileType)
                            || file.getPath().startsWith("sight")
                            ) {
                        LogUtil.d(TAG, "vedio file:" + file.getPath());
                        info = new AppJunkFileInfo(file.getAbsolutePath(), AppJunkFileInfo.VIDEO, file.length());
                        // Stores the duration metadata, which MediaMetadataRetriever reports in
                        // milliseconds.
                        info.setPlaySize(getVideoDuration(file.getPath()));
                        if (mUIHandler != null) {
                            Message msg = mUIHandler.obtainMessage(0);
                            Bundle bundle = new Bundle();
                            bundle.putLong("cache", info.getFilesize());
                            bundle.putString("path", info.getPath());
                            msg.setData(bundle);
                            mUIHandler.sendMessage(msg);
                        }
                        group.addAppJunkFileInfo(info);
                        group.setFileSize(group.getFileSize() + info.getFilesize());
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the duration metadata as an int number of milliseconds. The retriever is released in
     * finally even when setDataSource throws, and that exception then reaches the caller.
     * Exceptions thrown by release itself are only printed.
     */
    private int getVideoDuration(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String metadata;
        try {
            mediaMetadataRetriever.setDataSource(path);
            metadata = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return Integer.parseInt(metadata);
    }

    /**
     * Reads every entry of the delete table. Entries are returned only while the deep clean flag
     * is set. Otherwise they are treated as leftovers: they are logged, removed from the table,
     * and an empty list is returned. If reading the database fails, ls stays null and the result
     * is empty.
     */
    private List<String> getDeleteList(Context mContext) {
        List<String> result = new ArrayList<String>();
        LogUtil.d(TAG, "DeleteDB is available!");
        SQLiteDatabase db = null;
        List<DeleteItemInfo> ls = null;
        DeepDeleteTableHelper helper = null;
        try {
            db = DeleteBaseDBHelper.getInstance(mContext).getDB();
            helper = DeepDeleteTableHelper.getInstance();
            ls = helper.queryAllDeleteItemInfo(db);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // Defaults to false when the preference has never been written, so the leftover purge
        // below runs.
        Boolean isCleanDoing = LenovoSharePrefsUtils.getBoolean(mContext, "is_deep_clean_doing", false);
        LogUtil.d(TAG, "isCleanDoing=" + isCleanDoing);
        if (ls != null) {
            for (DeleteItemInfo info : ls) {
                result.add(info.getPath());
            }
        }
        // leftover entries from an unfinished deep clean are purged from the delete table
        if (!isCleanDoing && ls != null && ls.size() != 0) {
            LogUtil.d(TAG, "some delete list path not delete");
            LogUtil.de(mContext, "detele_file", "error to insert to delete path but not delete path= " + result.toString());
            // Rows are removed only when both the helper and the database were obtained. The
            // result is cleared either way.
            if (helper != null && db != null) {
                for (String path : result) {
                    helper.removeDeleteItemInfo(db, path);
                    LogUtil.d(TAG, "remove item in detele table path =" + path);
                }
            }
            result.clear();
        }
        return result;
    }

    /**
     * Strips mRootPath from path. If the rest starts with TENCENT_MSG_ROOT_LOWER_PATH, ignoring
     * case, and has at least three segments, a third segment longer than 30 characters is replaced
     * by the fixed literal segment, provided mRootPath exists. For example, segments [x, y,
     * <40-char name>, video] become "x/y/<literal>/video". Paths with fewer segments or another
     * prefix come back with only the root stripped.
     */
    private String getSpecialDealTencent(String path) {
        Log.e(TAG, "mRootPath=" + mRootPath);
        path = path.replace(mRootPath, "");
        String root1;
        if (path.toLowerCase().startsWith(TENCENT_MSG_ROOT_LOWER_PATH)) {
            String[] PathArrary = path.split("/");
            if (PathArrary.length < 3)
                return path;
            else {
                if (FileUtils.fileExist(mRootPath) && PathArrary[2].length() > 30) {
                    PathArrary[2] = "cb86fc29e0718974541170b758c9c4b0";
                }
                // Rejoins the segments with "/" in their original order, so only the third segment
                // can differ from the input.
                root1 = "";
                for (int i = 0; i < PathArrary.length; i++) {
                    Log.e(TAG, "subPath[" + i + "]=" + PathArrary[i]);
                    if (i != 0) {
                        root1 = root1 + "/" + PathArrary[i];
                    } else {
                        root1 = root1 + PathArrary[i];
                    }
                }
                Log.e(TAG, "root=" + root1);
                return root1;
            }
        }
        return path;

    }

    

    /**
     * Picks the first root path of the given user that has the user number as one of its segments
     * and contains the fixed message folder. If no root qualifies, root stays "" and the result is
     * "/" plus path. A path outside that folder, or with fewer than four segments, gives the
     * single path root + "/" + path. Otherwise, the fixed literal third segment is expanded into
     * one path per matching account directory. Any other third segment, or a missing folder, gives
     * an empty list.
     */
    private List<String> getRealPathByQueryPath(Context mContext, String path, int user) {
        List<String> pathList = new ArrayList<>();
        String root = "";
        List<String> rootPathList = NewDeviceDisk.getRealUserAndPath(mContext).get(user);
        for (String toRoot : rootPathList) {
            String[] item = toRoot.split("/");
            boolean ext = false;
            for (String s : item) {
                // Compares whole segments: "/storage/emulated/0" splits into segments that include
                // "0", which matches user 0.
                if (s.equals(user + "")) {
                    if (new File(toRoot + "/tencent/MicroMsg").exists()) {
                        root = toRoot;
                        ext = true;
                        break;
                    }
                }
            }
            if (ext)
                break;
        }
        LogUtil.i(TAG, "--------have a special replace for tencent " + " root = " + root + " purePath= " + path);
        String[] PathArrary = path.split("/");
        if (!path.startsWith("tencent/MicroMsg")
                || PathArrary.length < 4) {
            pathList.add(root + "/" + path);
        } else {
            String rootMsg = root + "/tencent/MicroMsg";
            if (FileUtils.fileExist(rootMsg) && PathArrary[2].equals("cb86fc29e0718974541170b758c9c4b0")) {
                File rootFile = new File(rootMsg);
                File[] files = rootFile.listFiles();
                // A folder that cannot be listed yields an empty list.
                if (files == null) return pathList;
                for (File f : files) {
                    if (f.isDirectory()
                            && f.getAbsolutePath().length() > (rootMsg.length() + 20)) {
                        boolean ext = false;
                        // deal wechat item start
                        File[] targets = f.listFiles();
                        if (targets != null) {
                            for (File target : targets) {
                                // This is a suffix test on the full child path, so a child whose
                                // path ends with the fourth segment counts as a match even when
                                // its name is longer.
                                if (target.getAbsolutePath().endsWith(PathArrary[3])) {
                                    ext = true;
                                }
                            }
                            // deal wechat item end
                            if (ext) {
                                LogUtil.i(TAG, "f.getAbsolutePath() :" + f.getAbsolutePath());
                                // Leaves only the account directory name, relative to the message
                                // folder.
                                String replace = f.getAbsolutePath().replace(rootMsg + "/", "");
                                LogUtil.i(TAG, "replace " + replace);
                                // Every occurrence of the literal segment in the joined path is
                                // replaced with that directory name.
                                String Target = (root + "/" + path).replace("cb86fc29e0718974541170b758c9c4b0", replace);
                                LogUtil.i(TAG, "add realPath " + Target);
                                pathList.add(Target);
                            }
                        }
                    }
                }
            }
        }
        return pathList;
    }
    
    /**
     * Returns rule infos built from the raw record paths, with no path resolution and no file
     * walk.
     */
    public List<AppJunkCleanInfo> getAutoCleanInfoList(Context context, String type) {
        return getAppCleanInfoList(context, type);
    }

    /**
     * This parser requires the "startwith", "removestartwith" and "special_id" keys, and it does
     * not trim values. A missing key or a bad number throws inside the try, so the remaining rules
     * of that record are skipped while earlier ones are kept. Rules with deepness 1 are left out.
     * Infos with an equal path name are merged as in the scan.
     */
    private List<AppJunkCleanInfo> getAppCleanInfoList(Context context, String type) {
        DataInterface dataInterface = new DataInterface();
        List<CleanRecordBaseItem> ls = dataInterface.getSpaceCleanRecReserver(context,
                type, 2, 1);
        AppJunkAutoOrDeepCleanManager manager = AppJunkAutoOrDeepCleanManager.getInstance();
        List<AppJunkCleanInfo> appJunkCleanInfoList = new ArrayList<>();
        if (ls == null) return appJunkCleanInfoList;
        for (CleanRecordBaseItem item : ls) {
            try {
                JSONArray jsonArray = new JSONArray(item.getReserved());
                boolean isNewItem;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject job1 = jsonArray.getJSONObject(i);
                    String title = job1.getString("label");
                    String summary = job1.getString("Des");
                    String deepness1 = job1.getString("deepness");
                    String type1 = job1.getString("type");
                    String startWith = job1.getString("startwith");
                    String removestartWith1 = job1.getString("removestartwith");
                    String special_id = job1.getString("special_id");
                    isNewItem = true;
                    int finalDeepness = Integer.parseInt(deepness1);
                    if (Integer.parseInt(deepness1) != 1) {
                        // For a rule moved from auto to deep clean, finalDeepness comes from the
                        // stored info instead of being forced to 1.
                        if (manager.isExistAutoToDeep(context, Integer.parseInt(special_id))) {
                            AppJunkCleanInfo info = manager.queryAppJunkCleanInfo(context, Integer.parseInt(special_id));
                            finalDeepness = info.getDeepness();
                        }
                        List<String> pathlist = new ArrayList<>();
                        pathlist.add(item.getPath());
                        //传入的是清理文件所在的路径到AppJunkCleanInfo里面；
                        AppJunkCleanInfo appJunkCleanInfo = new AppJunkCleanInfo(Integer.parseInt(special_id), pathlist, title, item.getPackageName(), startWith,
                                removestartWith1, Integer.parseInt(type1), summary, Integer.parseInt(deepness1), finalDeepness);
                        LogUtil.d(TAG, "info=" + appJunkCleanInfo);
                        // A matching path name only gains this record's path, without duplicates;
                        // the new info is dropped.
                        for (AppJunkCleanInfo cleanInfo : appJunkCleanInfoList) {
                            if (appJunkCleanInfo.getPathName().equals(cleanInfo.getPathName())) {
                                isNewItem = false;
                                if (!cleanInfo.getPathList().contains(item.getPath()))
                                    cleanInfo.getPathList().add(item.getPath());
                                break;
                            }
                        }
                        if (isNewItem) {
                            appJunkCleanInfoList.add(appJunkCleanInfo);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(TAG, e.getMessage(), e);
            }
        }
        return appJunkCleanInfoList;
    }

}
