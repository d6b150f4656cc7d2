/*
 * Holds one process-wide, in-memory snapshot of store app entries that goes stale after a fixed
 * age. getInstance lazily creates the single cache. update replaces the whole list with clones of
 * the given entries, marks it READY and records the time. getState drops back to EMPTY once that
 * time is older than TIMEOUT, and query hands out a fresh list of clones. The list, state and
 * timestamp are read and written only while holding lock, and callers never get references to the
 * stored entries.
 */
package com.lenovo.safepay.appstore.cache;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StoreAppsCache {

    private static final String TAG = StoreAppsCache.class.getSimpleName();
    /**
     * In milliseconds, 30 * 60 * 1000 = 1,800,000. getState compares it against the gap between
     * two System.currentTimeMillis readings.
     */
    private static final long TIMEOUT = 30 * 60 * 1000; // 30 minutes.

    /**
     * Holds only non-null clones. update clears and refills this same list object, and query
     * copies from it.
     */
    private List<StoreAppInfo> storeAppInfos;
    /**
     * Wall-clock time of the last successful update. It stays 0 until the first one, and state is
     * EMPTY until then.
     */
    private long updateTime;
    /**
     * Guards storeAppInfos, updateTime and state. getInstance locks on the class instead, so the
     * two locks are independent.
     */
    private Object lock = new Object();
    private StoreAppsCache.State state;

    /**
     * EMPTY means update has never succeeded or the last update is older than TIMEOUT. READY means
     * an update happened within TIMEOUT.
     */
    enum State {
        EMPTY,
        READY
    }

    private static StoreAppsCache instance;
    private StoreAppsCache() {
        storeAppInfos = new ArrayList<>();
        updateTime = 0;
        state = State.EMPTY;
    }

    /**
     * Synchronized on the class so that concurrent first calls cannot build two caches.
     */
    public static synchronized StoreAppsCache getInstance() {
        if (null == instance) {
            instance = new StoreAppsCache();
        }
        return instance;
    }

    /**
     * Returns false only for a null list, which leaves the cache untouched. Otherwise the old
     * entries are discarded first, so any non-null input replaces everything. Null elements are
     * logged and skipped, and an empty list gives an empty cache that is still READY with a fresh
     * timestamp.
     */
    public boolean update(List<StoreAppInfo> addInfos) {
        if (null == addInfos) {
            return false;
        }
        synchronized (lock) {
            storeAppInfos.clear();
            StoreAppInfo newInfo;
            for (StoreAppInfo info : addInfos) {
                newInfo = StoreAppInfo.clone(info);
                if (null == newInfo) {
                    LogUtil.e(TAG, "updateStoreApps, info = " + info + ", newInfo = " + newInfo);
                } else {
                    storeAppInfos.add(newInfo);
                }
            }
            // State and time are set only after the copy finishes and inside the lock, so getState
            // can never see READY with a half-filled list.
            state = State.READY;
            updateTime = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * Expiry is checked lazily here rather than by a timer. For example, with updateTime 1,000,000
     * and a call at 2,900,000, the gap is 1,900,000, which is above 1,800,000, so state becomes
     * EMPTY and stays so until the next update. The stored list itself is kept.
     */
    public State getState() {
        synchronized (lock) {
            if (state != State.EMPTY) {
                long queryTime = System.currentTimeMillis();
                // The test is strictly greater, so a call exactly TIMEOUT after the update still
                // reports READY.
                if ((queryTime - updateTime) > TIMEOUT) {
                    state = State.EMPTY;
                }
            }
            return state;
        }
    }

    /**
     * Ignores state and timestamp, so entries stay readable after getState reports EMPTY. Returns
     * null, not an empty list, when nothing is stored; otherwise returns a new list of clones in
     * stored order.
     */
    public final List<StoreAppInfo> query() {
        LogUtil.d(TAG, "query");
        synchronized (lock) {
            if (!storeAppInfos.isEmpty()) {
                List<StoreAppInfo> copy = new ArrayList<>(storeAppInfos.size());
                for (StoreAppInfo info : storeAppInfos) {
                    // clone cannot give null here because update stores only non-null entries.
                    copy.add(StoreAppInfo.clone(info));
                }
                return copy;
            }
        }
        return null;
    }

    /**
     * Flat record for one store app. Every field is a String or an int, so a field-by-field copy
     * fully detaches a clone.
     */
    public static class StoreAppInfo implements Parcelable {
        
        private String pkgName;
        private int versionCode;
        private String versionName;
        private String appName;
        private String iconAddr;
        private String shortDesc;
        private String updateDesc;
        private int size;
        private String downloadCount;

        public String getPkgName() {
            return pkgName;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getIconAddr() {
            return iconAddr;
        }

        public void setIconAddr(String iconAddr) {
            this.iconAddr = iconAddr;
        }

        public String getShortDesc() {
            return shortDesc;
        }

        public void setShortDesc(String shortDesc) {
            this.shortDesc = shortDesc;
        }

        public String getUpdateDesc() {
            return updateDesc;
        }

        public void setUpdateDesc(String updateDesc) {
            this.updateDesc = updateDesc;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getDownloadCount() {
            return downloadCount;
        }

        public void setDownloadCount(String downloadCount) {
            this.downloadCount = downloadCount;
        }

        /**
         * Copies all nine fields through getters and setters, and a null input gives null, which
         * update uses to skip bad entries. Any new field must be added here too, or clones will
         * lose it.
         */
        public static StoreAppInfo clone(StoreAppInfo info) {
            if (null == info) {
                return null;
            }
            StoreAppInfo newInfo = new StoreAppsCache.StoreAppInfo();

            newInfo.setPkgName(info.getPkgName());
            newInfo.setVersionCode(info.getVersionCode());
            newInfo.setVersionName(info.getVersionName());
            newInfo.setAppName(info.getAppName());
            newInfo.setIconAddr(info.getIconAddr());
            newInfo.setShortDesc(info.getShortDesc());
            newInfo.setSize(info.getSize());
            newInfo.setDownloadCount(info.getDownloadCount());
            newInfo.setUpdateDesc(info.getUpdateDesc());

            return newInfo;
        }

        public StoreAppInfo() {

        }

        /**
         * Parameter order matches the order CREATOR reads from the parcel.
         */
        public StoreAppInfo(String pkgName, int versionCode, String versionName, String appName, String iconAddr, String shortDesc, String updateDesc, int size, String downloadCount) {
            this.pkgName = pkgName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.appName = appName;
            this.iconAddr = iconAddr;
            this.shortDesc = shortDesc;
            this.updateDesc = updateDesc;
            this.size = size;
            this.downloadCount = downloadCount;
        }

        @Override
        public String toString() {
            return "StoreAppInfo{" +
                    "pkgName='" + pkgName + '\'' +
                    ", versionCode=" + versionCode +
                    ", versionName='" + versionName + '\'' +
                    ", appName='" + appName + '\'' +
                    ", iconAddr='" + iconAddr + '\'' +
                    ", shortDesc='" + shortDesc + '\'' +
                    ", updateDesc='" + updateDesc + '\'' +
                    ", size=" + size +
                    ", downloadCount='" + downloadCount + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            // Returns 0 because the object carries no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is the parcel format: createFromParcel reads the same nine values in
            // exactly this sequence. Change the two together, or values land in the wrong fields.
            dest.writeString(pkgName);
            dest.writeInt(versionCode);
            dest.writeString(versionName);
            dest.writeString(appName);
            dest.writeString(iconAddr);
            dest.writeString(shortDesc);
            dest.writeString(updateDesc);
            dest.writeInt(size);
            dest.writeString(downloadCount);
        }

        public static final Creator<StoreAppInfo> CREATOR = new Creator<StoreAppInfo>() {
            @Override
            public StoreAppInfo createFromParcel(Parcel source) {
                String pkgName = source.readString();
                int versionCode = source.readInt();
                String versionName = source.readString();
                String appName = source.readString();
                String iconAddr = source.readString();
                String shortDesc = source.readString();
                String updateDesc = source.readString();
                int size = source.readInt();
                String downloadCount = source.readString();
                return new StoreAppInfo(pkgName, versionCode, versionName, appName, iconAddr, shortDesc, updateDesc, size, downloadCount);
            }

            @Override
            public StoreAppInfo[] newArray(int size) {
                return new StoreAppInfo[size];
            }
        };
    }
}
