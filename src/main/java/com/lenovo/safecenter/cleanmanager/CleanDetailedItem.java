/*
 * Models one cleanable entry found by a scan, such as a cache folder, residual folder, file or
 * app, with its name, size, icon, summary, path, flags and a checked state for selection. The size
 * is given at construction or recomputed by resetCleanItemSize from the folder items in
 * mGarbageList or mCacheGarbageList, and setCacheGarbageList fills the second of these. The list
 * constructors store a package name in mFilePath, so getFilePath, getParentPath, getDate and
 * equals read that name as the path. Equality depends on the argument's RubbishType: CACHE_SD and
 * REMANENT items compare name, type and user, and all other items compare name, type, path and
 * four flags.
 */
package com.lenovo.safecenter.cleanmanager;

import android.graphics.drawable.Drawable;

import com.lenovo.safecenter.cleanmanager.utils.Checkable;
import com.lenovo.safecenter.cleanmanager.utils.CleanDateUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class CleanDetailedItem implements Checkable {
    private boolean mIsAd = false;
    private boolean mIsSystemCache = false;
    /**
     * Starts true and changes only through setCan_play; nothing in this class reads it.
     */
    private boolean can_play = true;

    public boolean Can_play() {
        return can_play;
    }

    public void setCan_play(boolean can_play) {
        this.can_play = can_play;
    }

    /**
     * Each constant carries a scheme string that getType returns, and no two constants share a
     * string.
     */
    public static enum RubbishType {

        CACHE("newcache"),

        CACHE_SYSTEM("cache_system"),

        CACHE_AD("cache_ad"),

        CACHE_SD("cache_sd"),

        REMANENT("newremanent"),

        JUNKFILE("newjunkfile"),

        MEMORY("memory"),

        APKFILE("apkfile"),

        AUDIOFILE("audiofile"),

        IMAGEFILE("imagefile"),

        SYSTEMJUNK("systemjunk"),

        VIDEOFILE("videofile"),

        BIGFILE("bigfile"),

        LESSUSEAPPTWOWEEK("twoweek"),

        LESSUSEAPPONEMONTH("onemonth");

        private RubbishType(String scheme) {
            this.mScheme = scheme;
        }

        private String mScheme;

        public String getType() {
            return mScheme;
        }

    }

    /**
     * New entries start unchecked; toggle flips this through setChecked.
     */
    private boolean mIsChecked = false;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    private String mCleanItemName;
    /**
     * Boxed Long, so setmCleanItemSize can store null; the constructors autobox their long size
     * into it.
     */
    private Long mCleanItemSize = 0L;
    private RubbishType mType;
    private Drawable mDrawable;
    private String mSummary;
    /**
     * Set only by the list constructors and setmPathList; the path-string constructors leave it
     * null.
     */
    private List<File> mPathList;
    private String mFilePath;
    /**
     * Summed by resetCleanItemSize only while mCacheGarbageList is empty. It is null unless the
     * nine-argument constructor, setGarbageList or setCacheGarbageList sets it.
     */
    private List<CacheSdFolderInfoItem> mGarbageList;
    /**
     * Public and never null. setCacheGarbageList appends to it, so repeated calls accumulate
     * entries, and once it holds any item resetCleanItemSize ignores mGarbageList.
     */
    public List<CacheSdFolderInfoItem> mCacheGarbageList = new ArrayList<CacheSdFolderInfoItem>();
    /**
     * Set only by setFileCount; no constructor fills it.
     */
    private long mFileCount;

    public CleanDetailedItem(String name, long size, RubbishType type,
            Drawable drawable, String summary, String filePath) {
        mCleanItemName = name;
        mCleanItemSize = size;
        mType = type;
        mDrawable = drawable;
        mSummary = summary;
        mFilePath = filePath;
    }

    /**
     * Same as the six-argument constructor, but also records last_time as duration, which
     * otherwise stays 0.
     */
    public CleanDetailedItem(String name, long size, RubbishType type,
            Drawable drawable, String summary, String filePath,
            long last_time) {
        mCleanItemName = name;
        mCleanItemSize = size;
        mType = type;
        mDrawable = drawable;
        mSummary = summary;
        mFilePath = filePath;
        duration = last_time;
    }

    /**
     * The packname argument is stored in mFilePath, so getFilePath returns the package name for
     * items built this way.
     */
    public CleanDetailedItem(String name, long size, RubbishType type,
            Drawable drawable, String summary, List<File> pathList,
            String packname) {
        mCleanItemName = name;
        mCleanItemSize = size;
        mType = type;
        mDrawable = drawable;
        mSummary = summary;
        mPathList = pathList;
        mFilePath = packname;
    }

    /**
     * The only constructor that sets user_id. The size passed here is not checked against
     * garbagelist until resetCleanItemSize runs.
     */
    public CleanDetailedItem(String name, long size, RubbishType type,
            Drawable drawable, String summary, List<File> pathList,
            String packname, List<CacheSdFolderInfoItem> garbagelist, int user_id) {
        mCleanItemName = name;
        mCleanItemSize = size;
        mType = type;
        mDrawable = drawable;
        mSummary = summary;
        mPathList = pathList;
        mFilePath = packname;
        mGarbageList = garbagelist;
        this.user_id = user_id;
    }

    /**
     * Any exception during the comparison makes the result false, for example a null type on the
     * argument or a null path on either item.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CleanDetailedItem) {
            CleanDetailedItem other = (CleanDetailedItem) o;

            try {
                // Side effect: a null name on the argument is replaced in that object, so later
                // reads of its name see "" instead of null.
                if (other.mCleanItemName == null) {
                    other.mCleanItemName = "";
                }

                // sd cache and residual items match by name, type and user only
                if (other.mType.equals(RubbishType.CACHE_SD)
                        || other.mType.equals(RubbishType.REMANENT)) {
                    return other.mCleanItemName.equals(mCleanItemName)
                            && other.mType.equals(mType)
                            && user_id == other.getUser_id();
                }

                // Only the argument's type picks the branch, but both branches require equal
                // types, so a CACHE_SD item never equals an item of another type. Size, user_id,
                // isNewApk and the ad and system-cache flags are not compared here, so items that
                // differ only in those are equal.
                return other.isApkInstall == isApkInstall
                        && other.isDeep == isDeep
                        && other.isOldApk == isOldApk
                        && other.isShrink == isShrink
                        && other.mCleanItemName.equals(mCleanItemName)
                        && other.mType.equals(mType)
                        && other.getFilePath().equals(getFilePath());
            } catch (Exception e) {
                return false;
            }

        }

        return false;
    }

    /**
     * Stays 0 unless the nine-argument constructor or setUser_id sets it.
     */
    private int user_id = 0;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * Reads the last-modified time of the file at mFilePath and formats it as year-month-day in
     * the default time zone. A missing file reports time 0, which gives the epoch date. A null
     * mFilePath throws NullPointerException from toString.
     */
    public String getDate() {
        String filePath = mFilePath.toString();
        File f = new File(filePath);
        Calendar calendar = Calendar.getInstance();
        long lastmodi = f.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendar.setTimeInMillis(lastmodi);
        return sdf.format(calendar.getTime());
    }

    public long getFileCount() {
        return mFileCount;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public List<CacheSdFolderInfoItem> getGarbageList() {
        return mGarbageList;
    }

    public String getmCleanItemName() {
        return mCleanItemName;
    }

    public Long getmCleanItemSize() {
        return mCleanItemSize;
    }

    public Drawable getmDrawable() {
        return mDrawable;
    }

    public RubbishType getmType() {
        return mType;
    }

    /**
     * File.getParent returns null when the path has no separator, so "/sdcard/x/a.apk" gives
     * "/sdcard/x" but a bare package name gives null.
     */
    public String getParentPath() {
        if (mFilePath != null) {
            return new File(mFilePath).getParent();
        }
        return null;
    }

    public List<File> getPathList() {
        return mPathList;
    }

    public String getSummary() {
        return mSummary;
    }

    public boolean isAd() {
        return mIsAd;
    }

    public boolean isApkInstall() {
        return isApkInstall;
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    public boolean isDeep() {
        return isDeep;
    }

    public boolean isNewApk() {
        return isNewApk;
    }

    public boolean isOldApk() {
        return isOldApk;
    }

    public boolean isShrink() {
        return isShrink;
    }

    public boolean isSystemCache() {
        return mIsSystemCache;
    }

    /**
     * Recomputes the size from the garbage list and stores it, so sizes 100 and 250 give 350. A
     * non-empty mCacheGarbageList is used instead, as its readers do. A null list returns 0 and
     * leaves the stored size unchanged. An empty list sets the size to 0.
     */
    public long resetCleanItemSize() {
        // mCacheGarbageList is tested first because it is never null, while mGarbageList may be.
        List<CacheSdFolderInfoItem> list = mCacheGarbageList.size() > 0 ? mCacheGarbageList : mGarbageList;
        if (list == null) {
            return 0;
        }
        long count = 0;
        for (Iterator<CacheSdFolderInfoItem> iterator = list.iterator(); iterator
                .hasNext();) {
            CacheSdFolderInfoItem item = iterator.next();
            count += item.getFilesSize();
        }

        mCleanItemSize = count;

        return count;
    }

    public void setAd(boolean isAd) {
        mIsAd = isAd;
    }

    public void setApkInstall(boolean isApkInstall) {
        this.isApkInstall = isApkInstall;
    }

    /**
     * Appends to mCacheGarbageList rather than replacing it. If mGarbageList was null it becomes
     * an empty list, so getGarbageList stops returning null. A null argument throws
     * NullPointerException from addAll. The stored size changes only when resetCleanItemSize runs
     * afterwards.
     */
    public void setCacheGarbageList(List<CacheSdFolderInfoItem> list) {
        if (mGarbageList == null)
            mGarbageList = new ArrayList<CacheSdFolderInfoItem>();

        mCacheGarbageList.addAll(list);
    }

    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
    }

    public void setDeep(boolean isDeep) {
        this.isDeep = isDeep;
    }

    public void setFileCount(long fileCount) {
        mFileCount = fileCount;
    }

    public void setFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public void setGarbageList(List<CacheSdFolderInfoItem> garbageList) {
        mGarbageList = garbageList;
    }

    public void setmCleanItemName(String mCleanItemName) {
        this.mCleanItemName = mCleanItemName;
    }

    public void setmCleanItemSize(Long mCleanItemSize) {
        this.mCleanItemSize = mCleanItemSize;
    }

    public void setmDrawable(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public void setmPathList(List<File> mPathList) {
        this.mPathList = mPathList;
    }

    public void setmType(RubbishType mType) {
        this.mType = mType;
    }

    public void setNewApk(boolean isNewApk) {
        this.isNewApk = isNewApk;
    }

    public void setOldApk(boolean isOldApk) {
        this.isOldApk = isOldApk;
    }

    public void setShrink(boolean isShrink) {
        this.isShrink = isShrink;
    }

    public void setSummary(String mSummary) {
        this.mSummary = mSummary;
    }

    public void setSystemCache(boolean isSystemCache) {
        mIsSystemCache = isSystemCache;
    }

    @Override
    public void toggle() {
        setChecked(!mIsChecked);
    }

    /**
     * With the default last_modify_time of 0, the Date passed to CleanDateUtil is the epoch.
     */
    public String getLastmodifytimeString() {
        String time = CleanDateUtil.getDateString(new Date(last_modify_time),
                CleanDateUtil.NOW_DATE);

        return time;
    }

    public long getLast_modify_time() {
        return last_modify_time;
    }

    public void setLast_modify_time(long last_modify_time) {
        this.last_modify_time = last_modify_time;
    }

    /**
     * isDeep starts true and the other flags start false. equals compares isApkInstall, isDeep,
     * isOldApk and isShrink, but not isNewApk.
     */
    private boolean isShrink;
    private boolean isApkInstall = false;
    private boolean isDeep = true;
    private boolean isOldApk = false;
    private boolean isNewApk = false;

    private long last_modify_time = 0;

    public static enum FmDeepItemType {
        TEXT, NORMAL
    };

    /**
     * Set by the seven-argument constructor or setDuration; otherwise 0.
     */
    private long duration = 0;
}
