/*
 * Watches a directory tree on external storage for file and folder changes and feeds each change
 * into cache and junk tracking. startWatching walks the tree depth-first to a fixed depth and
 * starts one inner SingleFileObserver per folder. addWatching and folder-create events add
 * watchers later, and stopWatching stops and clears them all. Every inner watcher forwards its
 * event, with the full path, to onEvent, which drops bursts and events during a clean. Remaining
 * changes go through handleFileChangeByDB and judgeCacheRemanentSystem to handleCacheAndRemanent,
 * which looks up clean rules and queues matching folders in WatchRubbishManager, or else passes
 * the change to handleSystemJunk. The burst-filter fields are static and shared by every instance,
 * while the pending move source belongs to one instance.
 */
package com.lenovo.safecenter.cleanmanager.filewatcher;

import android.content.Context;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;

import com.lenovo.safecenter.cleanmanager.filesystem.FileUtils;
import com.lenovo.safecenter.cleanmanager.filesystem.ServiceAllRubbishInfoManager;
import com.lenovo.safecenter.cleanmanager.mediafile.database.MediaFileDataBase;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.lenovo.safecenter.cleanmanager.utils.LenovoSharePrefsUtils;
import com.lenovo.safecenter.cleanmanager.utils.LibTools;
import com.lenovo.safecenter.cleanmanager.utils.MIME_FULL;
import com.lenovo.safecenter.cleanmanager.utils.Utils;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The outer FileObserver's own native watch is never started, because startWatching is overridden
 * without calling super; events arrive only through the inner SingleFileObserver instances.
 */
public class MultiFileObserver extends FileObserver {
    private static final boolean TMP_DEBUG = false;
    /**
     * Default mask for the two-argument constructor: moves in or out, creations and deletions
     * only, so the CLOSE_WRITE case in onEvent is reached only when a wider mask is passed to the
     * three-argument constructor.
     */
    public static int CHANGES_ONLY = MOVED_FROM | MOVED_TO | CREATE | DELETE;
    // Directory variants of CREATE and DELETE (IN_ISDIR flag set)
    private static final int Change_CREATE = 0x40000000 | CREATE;
    private static final int Change_DELETE = 0x40000000 | DELETE;
    /**
     * onEvent requests a collection once per this many events that pass its filters; the counter
     * is static, so events from every instance count together.
     */
    private static final int GC_COUNT = 5000;
    /**
     * Running total, in milliseconds, of time spent handling events, summed across instances and
     * only logged.
     */
    private static long sumTime = 0;
    private static final String SEPARATOR_CHAR = "/";
    /**
     * 3,600,000 ms; handleCacheAndRemanent calls syncDB when more than this has passed since the
     * stored last_clean_cache_queue_time.
     */
    private static final long ONE_HOUR = 1 * 60 * 60 * 1000;
    private static final String TAG = "cleanmgr_filewatcher";

    /**
     * 10 × 1,048,576 = 10,485,760 bytes; files of at least this size go into the big-file table in
     * dealWithMultiMediaFile.
     */
    private static final long SIZE_10M_INT = 1048576 * 10;

    /**
     * Last query path seen by handleCacheAndRemanent; it is only written and logged.
     */
    private static String mLastCacheFolder = "";
    /**
     * These three fields are the state of the burst filter in onEvent, shared by every instance:
     * the parent folder, time and kind of the last accepted event.
     */
    private static String mLastParentPath = "";
    private static long mLastEventTime = 0;
    private static int mLastEvent = 0;
    /**
     * Extra directory levels below mPath that startWatching descends; added to the root's segment
     * count to give mCount.
     */
    private final int Scanner_deep = 3;
    private static final String LOW_TENCENT = "tencent";
    private static final String HIGH_TENCENT = "Tencent";
    /**
     * Built once by the list-based getInstance and returned unchanged afterwards.
     */
    private static ArrayList<MultiFileObserver> instanceList;
    private static final boolean useMediaDb = false;
    private static int mGcCount = 0;
    private Context mContext;
    /**
     * Maximum segment count, as counted by calculate, for folders startWatching pushes; set only
     * in startWatching, and addWatching's wider limits are derived from it.
     */
    private int mCount = 0;
    /**
     * Single instance for the path-based getInstance; independent of instanceList.
     */
    private static MultiFileObserver instance;
    private AtomicInteger inCreaseFileCount;

    /**
     * Flags consulted by specialDealMsgFolder to pick the capitalisation of a tencent child path.
     */
    private boolean isExistHighTencent = false;
    private boolean isExistLowTencent = false;
    /**
     * Source of the latest MOVED_FROM, kept until the next MOVED_TO so judgeCacheRemanentSystem
     * can pair the two into a rename or a move.
     */
    private File lastMoveFromFile = null;
    /**
     * Refreshed from ServiceAllRubbishInfoManager on every handleCacheAndRemanent call.
     */
    private List<String> mFullCacheFolders;
    /**
     * Once WatchRubbishManager's known-cache queue holds more than this many items, the oldest is
     * polled and its files handled.
     */
    private static final int MAX_CACHE_QUEUE_SIZE = 3;

    /**
     * Screenshots folder under the public Pictures directory, built once when the class loads.
     */
    private static final String whitePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            + "/Screenshots";

    /**
     * Creates the instance on the first call only; later calls return it and ignore their context
     * and path, so the first caller's root is kept. Synchronized on the class so two first callers
     * cannot both construct it.
     */
    public static synchronized MultiFileObserver getInstance(Context context, String path) {

        if (instance == null) {
            instance = new MultiFileObserver(context, path);
        }
        return instance;
    }

    /**
     * Builds one observer per given folder, by absolute path, on the first call; later calls
     * return the same list whatever files they pass. None of the observers is started here.
     */
    public static synchronized ArrayList<MultiFileObserver> getInstance(Context context, ArrayList<File> files) {
        if (instanceList == null) {
            instanceList = new ArrayList<MultiFileObserver>();
            for (File file : files) {
                MultiFileObserver instance = new MultiFileObserver(context, file.getAbsolutePath());
                LogUtil.d(TAG, "file.getAbsolutePath()==" + file.getAbsolutePath());
                instanceList.add(instance);
            }

        }
        return instanceList;
    }

    /**
     * Root of the watched tree and the base for depth counts, truncFromRoot and the relative paths
     * addWatching appends.
     */
    private String mPath;
    private int mMask;
    /**
     * Inner watchers, one per observed folder; null until startWatching, then a synchronized list
     * so single additions from event callbacks and addWatching are each synchronized.
     */
    private List<SingleFileObserver> mObservers;

    /**
     * The mask is stored and reused for every SingleFileObserver created by startWatching,
     * addWatching and folder-create events.
     */
    public MultiFileObserver(Context context, String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
        mContext = context;
    }

    public MultiFileObserver(Context context, String path) {
        this(context, path, CHANGES_ONLY);
    }

    /**
     * Starts true; while false, avoidWithOtherCase makes handleFileChangeByDB drop every event,
     * though new folders are still added to the watch.
     */
    private boolean firstScanFinish = true;

    public boolean isFirstScanFinish() {
        return firstScanFinish;
    }

    public void setFirstScanFinish(boolean firstScanFinish) {
        this.firstScanFinish = firstScanFinish;
    }


    /**
     * Converts path to a depth relative to the root, the root itself being 1, and lets
     * Utils.needAvoidScan decide. Example: root /sdcard has 2 segments and /sdcard/a/b has 4, so
     * cur is 4 − 2 + 1 = 3.
     */
    public boolean needAvoidAdd(String path) {
        int defaultDepth = calculate(mPath);
        int cur = calculate(path) - defaultDepth + 1;
        return Utils.needAvoidScan(path, true, cur);
    }


    /**
     * Walks depth-first from mPath with an explicit stack, so deep trees need no recursion; an
     * exception during the walk is logged and ends the walk.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void startWatching() {

        // Returns at once while observers are held. After stopWatching, mObservers is empty, so
        // the tree is walked again; addWatching and addFileObserver still add observers.
        if (mObservers != null && !mObservers.isEmpty()) {
            Log.d(TAG, "mObservers!=null startWatching return");
            return;
        }
        // A fresh list each time the tree is walked; earlier observers were already stopped and
        // removed by stopWatching.
        mObservers = Collections.synchronizedList(new ArrayList<SingleFileObserver>());
        Stack stack = new Stack<String>();
        stack.push(mPath);
        // Example: /sdcard splits into two segments, so mCount is 5 and folders down to
        // /sdcard/a/b/c are pushed while /sdcard/a/b/c/d is not.
        mCount = calculate(mPath);
        mCount = mCount + Scanner_deep;

        try {
            while (!stack.isEmpty()) {
                String parent = (String) stack.pop();

                // An avoided folder is skipped before it is listed, so none of its subfolders are
                // watched either.
                boolean needAvoid = needAvoidAdd(parent);
                LogUtil.i(TAG, "parent = " + parent + "  needAvoid =  " + needAvoid);
                if (needAvoid) {
                    continue;
                }

                // Observers collected here are started after the walk, so those gathered before an
                // exception still start.
                mObservers.add(new SingleFileObserver(parent, mMask));
                // MicroMsg folders may exist under either capitalisation of tencent, so the path
                // with the first tencent flipped is watched too.
                if (parent.contains("tencent/MicroMsg")) {
                    String newPath = parent.replaceFirst("tencent", "Tencent");
                    SingleFileObserver observer = new SingleFileObserver(newPath, mMask);
                    mObservers.add(observer);
                    observer.startWatching();
                    Log.d(TAG, "addWatching path=" + newPath);
                } else if (parent.contains("Tencent/MicroMsg")) {
                    String newPath = parent.replaceFirst("Tencent", "tencent");
                    SingleFileObserver observer = new SingleFileObserver(newPath, mMask);
                    mObservers.add(observer);
                    observer.startWatching();
                    Log.d(TAG, "addWatching path=" + newPath);
                }


                // Lists at most 2000 entries, so in very large folders some subfolders are never
                // visited.
                File[] files = avoidLargeFolder(parent);
                if (files != null) {
                    for (File f : files) {
                        String name = f.getPath();
                        // Only directories are pushed, names ending with a dot are skipped, and
                        // depth is limited by mCount.
                        if (name != null && !name.endsWith(".") && f.isDirectory()) {
                            if(inDepthLevel(name,false))
                            {
                                stack.push(name);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        for (int i = 0; i < mObservers.size(); i++) {
            SingleFileObserver e = mObservers.get(i);
            e.startWatching();
            Log.d(TAG, e.mPath + " startWatching");
        }
        Log.d(TAG, mPath + " startWatching");
    }

    /**
     * Picks the first subfolder, in listing order, of root/tencent/MicroMsg whose name is at least
     * 20 characters long (its full path exceeds the parent's by more than 20, separator included)
     * and returns just that name; null when the folder is missing, unreadable or has no such
     * child.
     */
    private String getRealTencentMsgFolder() {
        String pathBefore = mPath + "/tencent/MicroMsg";
        LogUtil.i(TAG, "------------------in getRealTencentMsgFolder------------mPath=" + mPath);
        String purePath = null;
        String retval = null;
        if (FileUtils.fileExist(pathBefore)) {
            File file = new File(pathBefore);
            File fileArray[] = file.listFiles();
            if (fileArray != null) {
                for (File f : fileArray) {
                    if (f.isDirectory() && f.getAbsolutePath().length() > pathBefore.length() + 20) {
                        purePath = f.getAbsolutePath();
                        LogUtil.i(TAG, "====ongoing to get f = " + f.getAbsolutePath());
                        break;
                    }
                }
            }
        }

        if (purePath != null) {
            purePath = truncFromRoot(purePath);
        }
        if (purePath != null) {
            // After truncFromRoot the path is relative, such as tencent/MicroMsg/<name>, and its
            // last segment is the folder name.
            String[] splitStrings = purePath.split(SEPARATOR_CHAR);
            retval = splitStrings[splitStrings.length - 1];
        }

        LogUtil.i(TAG, "------------------in getRealTencentMsgFolder------------retval= " + retval + " purePath= "
                + purePath);
        return retval;
    }

    /**
     * Does nothing until startWatching has created mObservers. Each entry is a path relative to
     * the root; existing ones are walked depth-first, and each folder's observer is started as
     * soon as it is found.
     */
    public void addWatching(List<String> addList) {

        Log.d(TAG, this.mPath + " start addWatching " + addList);
        if (mObservers == null || addList == null || addList.size() <= 0) {
            return;
        }

        Log.d(TAG, "start addWatching " + addList.size());

        // Looked up once per call so every entry containing the fixed hash segment can be
        // rewritten to the real account folder name.
        String realTencentHash = getRealTencentMsgFolder();

        if (mPath != null) {
            new File(mPath).list();
        }


        int addCnt = 0;
        for (String end : addList) {
            // Example: root /sdcard and entry tencent/MicroMsg/<hash>/image2 give
            // /sdcard/tencent/MicroMsg/<hash>/image2 before the hash is replaced.
            String path = mPath + SEPARATOR_CHAR + end;

            if (realTencentHash != null && path.contains("cb86fc29e0718974541170b758c9c4b0")) {
                path = replaceMsgFolder(path, realTencentHash);
            }

            // Entries that do not exist on disk are skipped without error.
            if (new File(path).exists()) {
                Stack stack = new Stack<String>();
                stack.push(path);

                try {
                    while (!stack.isEmpty()) {
                        String parent = (String) stack.pop();
                        // Unlike startWatching, the starting folder and its descendants are not
                        // filtered by needAvoidAdd.
                        SingleFileObserver observer = new SingleFileObserver(parent, mMask);
                        mObservers.add(observer);
                        observer.startWatching();
                        addCnt++;
                        Log.d(TAG, "addWatching path=" + parent + " addCnt =  " + addCnt);

                        if (parent.contains("tencent/MicroMsg")) {
                            String newPath = parent.replaceFirst("tencent", "Tencent");
                            SingleFileObserver observerNew = new SingleFileObserver(newPath, mMask);
                            mObservers.add(observerNew);
                            observerNew.startWatching();
                            addCnt++;
                            Log.d(TAG, "addWatching path=" + newPath + " addCnt =  " + addCnt);

                        } else if (parent.contains("Tencent/MicroMsg")) {
                            String newPath = parent.replaceFirst("Tencent", "tencent");
                            SingleFileObserver observerNew = new SingleFileObserver(newPath, mMask);
                            mObservers.add(observerNew);
                            observerNew.startWatching();
                            addCnt++;
                            Log.d(TAG, "addWatching path=" + newPath + " addCnt =  " + addCnt);
                        }

                        File[] files = avoidLargeFolder(parent);

                        if (files != null) {
                            for (File f : files) {
                                String name = f.getPath();
                                if (name != null && !name.endsWith(".") && f.isDirectory()) {
                                    // Uses the wider limit of mCount + 2 segments, or mCount + 1
                                    // when the path contains one of the listed media folder names.
                                    if (inDepthLevel(name, true)) {
                                        stack.push(name);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

    }

    /**
     * Replaces every occurrence of the fixed hash across the whole path with the real folder name;
     * returns null when no segment equals the hash exactly.
     */
    private String replaceMsgFolder(String path, String realTencentHash) {
        String resultString = null;
        String[] splitStrings = path.split(SEPARATOR_CHAR);
        for (int i = 0; i < splitStrings.length; i++) {
            if (splitStrings[i].equals("cb86fc29e0718974541170b758c9c4b0")) {
                String hashString = path.replace(splitStrings[i], realTencentHash);
                resultString = hashString;
            }
        }

        return resultString;
    }


    /**
     * Returns root/child, flipping the first letter of a tencent or Tencent child to match
     * whichever capitalisation the flags say exists; only the first character changes.
     */
    private String specialDealMsgFolder(String msgChildFolder) {

        if (isExistHighTencent && msgChildFolder.startsWith(LOW_TENCENT)) {
            return mPath + "/" + "T" + msgChildFolder.substring(1);
        } else if (isExistLowTencent && msgChildFolder.startsWith(HIGH_TENCENT)) {
            return mPath + "/" + "t" + msgChildFolder.substring(1);
        }

        return mPath + "/" + msgChildFolder;
    }


    /**
     * Builds File objects from list() names, capped at the first 2000 names in list() order;
     * returns null when parent is not a readable directory.
     */
    private File[] avoidLargeFolder(String parent) {
        File parentDir = new File(parent);
        File[] files1;

        String list[] = parentDir.list();
        if (list == null) {
            return null;
        }

        int threshould = 2000;
        if (list.length > threshould) {
            files1 = new File[threshould];
        } else {
            files1 = new File[list.length];
        }

        for (int i = 0; i < files1.length; i++) {
            files1[i] = new File(parent + "/" + list[i]);
        }

        return files1;
    }


    /**
     * Stops and drops every inner watcher but keeps the list object, which lets startWatching walk
     * the tree again on its next call.
     */
    @Override
    public void stopWatching() {
        if (mObservers == null) {
            return;
        }

        for (int i = 0; i < mObservers.size(); i++) {
            mObservers.get(i).stopWatching();
        }

        mObservers.clear();
        LogUtil.d(TAG, "stopWatching");
    }

    /**
     * Returns the text before the last '/'; with no '/' lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getParent(String path) {
        int i = path.lastIndexOf(SEPARATOR_CHAR);

        return path.substring(0, i);
    }


    /**
     * Receives every forwarded event as a full path. Paths containing safecenter.safe are ignored,
     * and the switch matches exact values, so an event carrying other flag bits falls to the
     * default branch and is only logged.
     */
    @Override
    public void onEvent(int event, String path) {
        if (path.contains("safecenter.safe")) {
            return;
        }

        // Forwarded paths contain '/', since SingleFileObserver joins its folder and the name with
        // one.
        String parentFolder = path.substring(0, path.lastIndexOf(SEPARATOR_CHAR));
        long nowtime = System.currentTimeMillis();
        // Clean state is read from shared preferences on every event; a deep clean also counts as
        // a full clean.
        Boolean isDeepClean = LenovoSharePrefsUtils.getBoolean(mContext, "is_deep_clean_doing", false);
        Boolean isFullClean = LenovoSharePrefsUtils.getBoolean(mContext, "is_clean_doing", false) || isDeepClean;
        // Skip bursts of the same event in the same folder, and everything while a clean is running
        if (mLastEvent == event && nowtime - mLastEventTime < 10L
                && parentFolder != null && parentFolder.equals(mLastParentPath) || isFullClean) {
            LogUtil.i(TAG, "++++++HF escaped:" + path + " event " + event + "+++++++ ");
            return;
        }

        LogUtil.w(TAG, "++++++event =:::::::::::: " + event
                + "++++++++++++++++++++++++++");

        // Only accepted events update the burst state. Example: an event at 0 ms is handled,
        // identical ones in the same folder at 4 ms and 9 ms are dropped, and one at 12 ms is
        // handled.
        mLastEvent = event;
        mLastEventTime = nowtime;
        mLastParentPath = parentFolder;

        switch (event) {
            case CLOSE_WRITE:
                LogUtil.i(TAG, "CLOSE_WRITE: " + path);
                break;
            case CREATE:
                LogUtil.i(TAG, "CREATE: " + path);
                handleFileChangeByDB(path, event);
                break;

            case DELETE:
                LogUtil.i(TAG, "DELETE: " + path);
                // A status other than the default 1 means a deletion is running, so deletes are
                // not tracked then; this return also skips the timing and GC count below.
                if (LenovoSharePrefsUtils.getInt(mContext, "zenderen_delete_list_status", 1) != 1) {
                    LogUtil.w(TAG, "event = " + event + "escape because delete in progress");
                    return;
                }
                handleFileChangeByDB(path, event);
                break;
            case DELETE_SELF:
                LogUtil.i(TAG, "DELETE_SELF: " + path);
                handleFileChangeByDB(path, event);
                break;
            case Change_CREATE:
                // A new folder gets its own watcher so files later created inside it are seen; the
                // folder event itself is not passed to handleFileChangeByDB.
                boolean needAvoid = needAvoidAdd(path);
                LogUtil.i(TAG, "FOLDER_CREATE: " + path + " needAvoid=  " + needAvoid);
                {
                    if (path == null || needAvoid)
                        break;
                    File observedFile = new File(path);
                    if (observedFile.isDirectory() && observedFile.exists()) {
                        SingleFileObserver singleFileObserver = new SingleFileObserver(observedFile.getPath(), mMask);
                        if (observedFile.exists()) {
                            singleFileObserver.startWatching();
                        }



                        if (mObservers != null)
                            mObservers.add(singleFileObserver);
                    }
                }
                break;

            case Change_DELETE:
                LogUtil.i(TAG, "FOLDER_DELETE: " + path);
                if (LenovoSharePrefsUtils.getInt(mContext, "zenderen_delete_list_status", 1) != 1) {
                    LogUtil.w(TAG, "event = " + event + "escape because delete in progress");
                    return;
                }
                handleFileChangeByDB(path, event);
                break;

            case MOVED_FROM:
                LogUtil.i(TAG, "MOVED_FROM: " + path);
                handleFileChangeByDB(path, event);
                break;

            case MOVED_TO:
                LogUtil.i(TAG, "MOVED_TO: " + path);
                handleFileChangeByDB(path, event);
                break;

            default:
                LogUtil.i(TAG, "default(" + event + "): " + path);
                break;
        }
        long usedTime = System.currentTimeMillis() - nowtime;
        if (usedTime > 0) {
            sumTime += usedTime;
        }

        LogUtil.w(TAG, "event = " + event + " usedTime= " + usedTime + " sumTime " + sumTime);
        // Counted only for events that reach the switch without returning early; at 5000 the
        // counter resets and a collection is requested.
        mGcCount++;
        if (mGcCount % GC_COUNT == 0) {
            mGcCount = 0;
            System.gc();
        }
    }

    /**
     * Returns the extension with its dot, so photo.JPG gives .JPG; with no dot, or a dot as the
     * last character, the whole name comes back unchanged, and null stays null.
     */
    private static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot);
            }
        }
        return filename;
    }


    /**
     * Counts the pieces String.split makes on '/': an absolute path counts its leading empty
     * piece, so /sdcard is 2 and /sdcard/a is 3, while trailing empty pieces are dropped. split
     * never returns null, so the length is always returned.
     */
    private int calculate(String str) {
        int sum = 0;
        String[] name = str.split("/");
        if (name != null) {
            return name.length;
        }
        return sum;
    }

    /**
     * With checkFolderContent false (startWatching) a path passes when its segment count is at
     * most mCount; with true (addWatching) the limit is mCount + 2, or mCount + 1 when the path
     * contains avatar, sns or another listed name anywhere. Example: mCount 5 allows
     * /sdcard/tencent/MicroMsg/x/image2 (6) but not its subfolders (7).
     */
    private boolean inDepthLevel(String str, boolean checkFolderContent) {
        boolean retval = false;
        int currentplus = 2;

        int sum = calculate(str);
        if (checkFolderContent) {
            if (str.contains("avatar") || str.contains("sns") || str.contains("favorite") || str.contains("voice")
                    || str.contains("image2") || str.contains("emoji") || str.contains("Yixin")) {
                currentplus = 1;
            } else
                currentplus = 2;

            if (sum <= mCount + currentplus)
                retval = true;
        } else {
            if (sum <=mCount)
                retval = true;
        }

        return retval;
    }

    /**
     * Temporary .tmp files are left out of media tracking; the suffix check is case-sensitive.
     */
    private boolean avoidCaseForMultiMediaFile(String path) {
        boolean result = false;
        if (path.endsWith(".tmp")) {
            result = true;
        }
        return result;
    }

    /**
     * Mirrors one file into MediaFileDataBase: APKs ending in .apk or .APK, images, audio and
     * video by the MIME type of the lower-cased extension, and big files. Each insert or delete
     * first checks exist, so repeated events neither duplicate rows nor delete absent ones.
     */
    private void dealWithMultiMediaFile(boolean isAdd, String file, File thisFile) {
        if (avoidCaseForMultiMediaFile(file)) {
            return;
        }

        if (file.endsWith(".apk") || file.endsWith(".APK")) {
            if (isAdd) {
                if (!MediaFileDataBase.getInstance(mContext).exist("lesafemedia_apk",
                        file)) {
                    MediaFileDataBase.getInstance(mContext).insertApk(file);
                }
            } else {
                if (MediaFileDataBase.getInstance(mContext).exist("lesafemedia_apk", file)) {
                    MediaFileDataBase.getInstance(mContext).delete("lesafemedia_apk", file);
                }
            }
        }
        if (getExtensionName(thisFile.getName()) != null) {
            final String ext = getExtensionName(thisFile.getName()).toLowerCase();
            String mimeType = MIME_FULL.MIME_MAP.get(ext);
            if (mimeType != null) {
                if (mimeType.startsWith("image")) {
                    if (isAdd) {
                        if (!MediaFileDataBase.getInstance(mContext).exist("lesafemedia_image",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).insertImage(
                                    file);
                        }
                    } else {
                        if (MediaFileDataBase.getInstance(mContext).exist("lesafemedia_image",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).delete("lesafemedia_image",
                                    file);
                        }
                    }
                } else if (mimeType.startsWith("audio")) {
                    if (isAdd) {
                        if (!MediaFileDataBase.getInstance(mContext).exist("lesafemedia_audio",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).insertAudio(
                                    file);
                        }
                    } else {
                        if (MediaFileDataBase.getInstance(mContext).exist("lesafemedia_audio",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).delete("lesafemedia_audio",
                                    file);
                        }
                    }
                } else if (mimeType.startsWith("video")) {
                    if (isAdd) {
                        if (!MediaFileDataBase.getInstance(mContext).exist("lesafemedia_video",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).insertVideo(
                                    file);
                        }
                    } else {
                        if (MediaFileDataBase.getInstance(mContext).exist("lesafemedia_video",
                                file)) {
                            MediaFileDataBase.getInstance(mContext).delete("lesafemedia_video",
                                    file);
                        }
                    }
                }
            }
        }
        // Only adds check the size; removals delete from the big-file table whatever the size,
        // since a deleted file reports length 0.
        if (isAdd) {
            if (thisFile.length() >= SIZE_10M_INT) {
                if (!MediaFileDataBase.getInstance(mContext).exist("lesafemedia_bigfile",
                        file)) {
                    MediaFileDataBase.getInstance(mContext).insertBigFile(file);
                }
            }
        } else {
            if (MediaFileDataBase.getInstance(mContext).exist("lesafemedia_bigfile", file)) {
                MediaFileDataBase.getInstance(mContext).delete("lesafemedia_bigfile", file);
            }
        }
    }

    /**
     * Entry for file changes from onEvent: sets isAdd from the event kind, drops the event while
     * the first scan is unfinished or when the path lies under an ignore or deleting prefix, and
     * otherwise classifies it. dealFile and originFile are separate File objects for the same
     * path.
     */
    public void handleFileChangeByDB(String path, int event) {
        if(path==null)
            return;
        boolean isAdd = isCreate(event);
        File dealFile = new File(path);
        File originFile = new File(path);
        LogUtil.i(TAG, "--------before avoidWithOtherCase------");
        if (avoidWithOtherCase(firstScanFinish, path)) {
            return;
        }
        LogUtil.i(TAG, "--------before judgeCacheRemanentSystem------");
        judgeCacheRemanentSystem(event, path, dealFile, originFile, isAdd);
    }

    /**
     * The query path is the parent folder, relative to the root, for file events and the folder
     * itself for folder events. Example with root /sdcard: CREATE /sdcard/a/b/x.log queries a/b,
     * and a folder CREATE of /sdcard/a/b also queries a/b. A file directly in the root yields null
     * and is dropped.
     */
    private void judgeCacheRemanentSystem(int event, String path, File dealFile, File originFile,
                                          boolean isAdd) {
        boolean isHandleCacheOrRemanent;
        String queryPath;
        if (event != Change_CREATE && event != Change_DELETE) {
            queryPath = truncFromRoot(dealFile.getParentFile().getAbsolutePath());
        } else {
            queryPath = truncFromRoot(path);
        }

        if (queryPath == null) {
            return;
        }

        // A rename within one folder is handled right here; a lone MOVED_FROM waits for its MOVED_TO
        boolean isRename = false;
        boolean waitMoveTo = false;
        // The source is only remembered and is handled once a MOVED_TO arrives; another MOVED_FROM
        // before that overwrites it.
        if (event == MOVED_FROM) {
            waitMoveTo = true;
            lastMoveFromFile = dealFile;
        } else if (event == MOVED_TO) {
            // Same parent folder means a rename: the old name is removed and the new one added
            // under the same query path, and neither result reaches handleSystemJunk.
            if (lastMoveFromFile != null
                    && dealFile.getParentFile().getAbsolutePath()
                    .equals(lastMoveFromFile.getParentFile().getAbsolutePath())) {
                LogUtil.i(TAG, "------MOVED_TO handleCacheAndRemanent---------");
                isRename = true;
                handleCacheAndRemanent(queryPath, lastMoveFromFile, lastMoveFromFile, false);
                handleCacheAndRemanent(queryPath, dealFile, originFile, true);
            } else {
                // A move across folders: the old file is removed under its own parent's query
                // path, then the new one falls through to the normal add below.
                if (lastMoveFromFile != null) {
                    LogUtil.i(TAG, "-----------MOVED_FROM handleCacheAndRemanent--------");
                    handleCacheAndRemanent(truncFromRoot(lastMoveFromFile.getParentFile().getAbsolutePath()),
                            lastMoveFromFile, lastMoveFromFile, false);
                }
            }
            lastMoveFromFile = null;
        } else if (event == CLOSE_WRITE) {
            return;
        }

        if (!isRename && !waitMoveTo) {
            LogUtil.i(TAG, "-------- sRename && !waitMoveTo before handleCacheAndRemanent------");
            isHandleCacheOrRemanent = handleCacheAndRemanent(queryPath,
                    dealFile, originFile, isAdd);
            LogUtil.d(TAG, "isHandleCacheOrRemanent = " + isHandleCacheOrRemanent);

            // Anything not claimed by the cache path, including lookups that failed or found no
            // rules, is passed to system junk handling.
            if (!isHandleCacheOrRemanent) {
                LogUtil.i(TAG, "--------isHandleCacheOrRemanent before handleSystemJunk------");
                WatchRubbishManager.getInstance().handleSystemJunk(event, queryPath, dealFile, originFile, isAdd);
            }
        }
    }

    /**
     * Returns on the first matching prefix; the test is a plain startsWith, so /a/bc matches an
     * entry /a/b.
     */
    private boolean avoidWithOtherCase(boolean firstScanFinish, String path) {
        boolean needAvoid = false;
        if (!firstScanFinish) {
            needAvoid = true;
            LogUtil.i(TAG, "avoid scan because !firstScanFinish");
            return needAvoid;
        }



        for (String ignorePath : WatchRubbishManager.getInstance().getIgnorePathList()) {
            if (path.startsWith(ignorePath)) {
                needAvoid = true;
                LogUtil.i(TAG, "path startsWtih ignorePath = " + ignorePath);
                return needAvoid;
            }
        }

        for (String oneKeyCleanPath : WatchRubbishManager.getInstance().getDeletingPathList()) {
            if (path.startsWith(oneKeyCleanPath)) {
                needAvoid = true;
                LogUtil.d(TAG, path + " is one key clean path.ignore it!");
                return needAvoid;
            }
        }


        return needAvoid;
    }

    /**
     * Strips the root plus one separator by length alone, without checking that path starts with
     * the root. Example: root /sdcard (7 chars) turns /sdcard/tencent into tencent; a path no
     * longer than the root gives null, and exactly the root plus '/' gives an empty string.
     */
    private String truncFromRoot(String path) {
        int namelen = 0;
        if (mPath != null) {
            namelen = mPath.length() + 1;
        }

        String queryPath = null;
        if (namelen != 0 && namelen <= path.length()) {
            queryPath = path.substring(namelen);
        }
        return queryPath;
    }

    /**
     * Returns true when the cache mechanism takes the change: added to an already queued folder,
     * or queued as a new rule-backed folder while the queue stays within three items. On overflow
     * the result is what handleCacheFiles reports for the evicted item. Folders with no rules are
     * remembered in the known-system set and return false, as do failed lookups.
     */
    private boolean handleCacheAndRemanent(String queryname,
                                           File dealFile, File originFile, boolean isAdd) {
        boolean isHandleCacheOrRemanent = false;
        mFullCacheFolders = ServiceAllRubbishInfoManager.getInstance().getFullCacheFolders();
        if (queryname != null && queryname.length() > 0) {
            // Map the per-account MicroMsg folder onto the generic hash used by the rule database
            if (queryname.toLowerCase().startsWith("tencent/micromsg/")) {
                // Example: tencent/MicroMsg/<account>/image2 splits into four parts; when the
                // account part is longer than 20 characters and image2 is in
                // Constant.TENCENT_MICROMSG_SUBPATH, the account part becomes the fixed hash and
                // the parts are rejoined with '/'.
                String[] splitStrings = queryname.split(SEPARATOR_CHAR);
                if (splitStrings.length >= 4) {
                    if (splitStrings[2].length() > 20 && Constant.TENCENT_MICROMSG_SUBPATH.contains(splitStrings[3]))
                    {
                        splitStrings[2] = "cb86fc29e0718974541170b758c9c4b0";
                        queryname = "";
                        for (int i = 0; i < splitStrings.length; i++) {
                            queryname += splitStrings[i];
                            if (i != splitStrings.length - 1)
                                queryname += SEPARATOR_CHAR;
                        }
                    }
                }
            }

            // With no known full-cache folders subFolder stays null and the query path itself is
            // used for the rule lookup.
            List<String> temp = new ArrayList<String>();
            temp.addAll(mFullCacheFolders);
            String subFolder = null;
            if (temp.size() > 0)
                subFolder = LibTools.getSubFolder(temp, queryname);
            KnownCacheQueueItem theSubKnownCacheQueueItem = null;
            theSubKnownCacheQueueItem = WatchRubbishManager.getInstance().queryPathInCache(queryname);
            LogUtil.d(TAG, "----------querypath = " + queryname + " mLastCacheFolder = " + mLastCacheFolder);
            // Folder already queued: its item records this file as added or removed, and no new
            // lookup is made.
            if (theSubKnownCacheQueueItem != null) {
                theSubKnownCacheQueueItem.updateMap(originFile, isAdd);
                LogUtil.d(TAG, "----------querypath = " + queryname + " originfile = " + originFile + "----> is escaped by cache mechinism");
                isHandleCacheOrRemanent = true;
            } else {
                // Paths already found to have no rules skip the DataInterface lookup and return
                // false.
                if (!WatchRubbishManager.getInstance().getCurKnownSystemQueue().contains(queryname)) {
                    DataInterface di = new DataInterface();
                    List cachelist = new ArrayList<>();
                    try {
                        if (subFolder == null)
                            cachelist = di.getSpaceCleanRecByPath(mContext, queryname, 2);
                        else
                            cachelist = di.getSpaceCleanRecByPath(mContext, subFolder, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "query cache and remanent exception " + e.getMessage(), e);
                        return isHandleCacheOrRemanent;
                    }
                    if (cachelist != null && cachelist.size() > 0) {
                        LogUtil.i(TAG, "--------get cachelist which is not empty------cachelist.size()---" + cachelist.size());
                        // New rule-backed folders go to the tail, so the head is the oldest one
                        // added here.
                        WatchRubbishManager.getInstance().getKnownCacheQueue().offerLast(
                                new KnownCacheQueueItem(queryname,
                                        originFile, isAdd, cachelist, this.mPath));
                        // With more than three items the oldest is evicted and handled at once,
                        // then the cache state is written out with refreshCacheToDB(false).
                        if (WatchRubbishManager.getInstance().getKnownCacheQueue().size() > MAX_CACHE_QUEUE_SIZE) {
                            KnownCacheQueueItem theForDel = WatchRubbishManager.getInstance().getKnownCacheQueue().pollFirst();
                            isHandleCacheOrRemanent = WatchRubbishManager.getInstance().handleCacheFiles(theForDel, mContext);
                            WatchRubbishManager.getInstance().refreshCacheToDB(false);
                            LogUtil.e(TAG, "--------after pollFirst in  isHandleCacheOrRemanent = ---------" + isHandleCacheOrRemanent);
                        } else {
                            LogUtil.i(TAG, "--------after add a new in queue queryPath ---------" + queryname);
                            isHandleCacheOrRemanent = true;
                        }
                        long lastCleanTime = LenovoSharePrefsUtils.getLong(mContext,
                                "last_clean_cache_queue_time", 0);
                        long curTime = System.currentTimeMillis();
                        // syncDB runs when the stored last_clean_cache_queue_time is more than an
                        // hour old, or absent, since its default is 0.
                        if (curTime - lastCleanTime > ONE_HOUR) {
                            WatchRubbishManager.getInstance().syncDB();
                            LogUtil.i(TAG, "curTime - lastCleanTime > ONE_HOUR");
                        }
                        LogUtil.i(TAG, "queryPath = " + queryname + " cachelist.size() =  " + cachelist.size());
                    } else {
                        WatchRubbishManager.getInstance().getCurKnownSystemQueue().add(queryname);
                        LogUtil.e(TAG, "======== new querypath = " +
                                queryname + "  ==========");
                    }
                } else {
                    LogUtil.i(TAG, "queryPath = " + queryname + "  is a known system cache folder");
                }
            }
            mLastCacheFolder = queryname;
        }
        return isHandleCacheOrRemanent;
    }



    /**
     * Watches one path with CHANGES_ONLY rather than this instance's mask. A missing path still
     * gets an observer in the list, but that observer is not started.
     */
    public void addFileObserver(String list) {
        File observedFile;

        observedFile = new File(list);
        SingleFileObserver singleFileObserver = new SingleFileObserver(observedFile.getPath(), CHANGES_ONLY);
        if (observedFile.exists()) {
            singleFileObserver.startWatching();
        }



        if (mObservers != null)
            mObservers.add(singleFileObserver);
    }

    public int getmCount() {
        return mCount;
    }

    public String getmPath() {
        return mPath;
    }

    /**
     * Forwards each event to the outer onEvent with its own folder prepended, so every inner
     * watcher shares the outer instance's filters and move state. Example: the watcher for
     * /sdcard/a reporting x.txt delivers /sdcard/a/x.txt.
     */
    class SingleFileObserver extends FileObserver {
        String mPath;

        /**
         * Watches every event kind; the outer class only uses the two-argument constructor with a
         * narrower mask.
         */
        public SingleFileObserver(String path) {
            this(path, ALL_EVENTS);
            mPath = path;
        }


        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
        }

        @Override
        public void onEvent(int event, String path) {
            String newPath = mPath + "/" + path;
            MultiFileObserver.this.onEvent(event, newPath);
        }
    }

    /**
     * Events that add a file or folder; every other kind, including MOVED_FROM and both deletes,
     * is treated as a removal by the handlers.
     */
    private boolean isCreate(int event) {
        return event == CLOSE_WRITE || event == MOVED_TO || event == CREATE || event == Change_CREATE;
    }

}
