/*
 * Keeps an in-memory record, per package name and uid, of which op types were last reported as
 * allowed, plus one black-block allowed flag for that package. An entry is created by the first
 * updatePackageOpStatus call for a pair and removed on package exit; the flag can only be set on
 * an existing entry. checkHasDeviceAllowed combines both per-package checks over every cached
 * pair. For example, after updatePackageOpStatus("p", 10, 1, true) and
 * updatePackageOpStatusBlackBlockAllowedStatus("p", 10, true), checkHasDeviceAllowed(1) is true
 * until updatePackageOpStatusOnPackageExit("p", 10) removes the entry.
 */
package com.lenovo.xuipermissionmanager;

import android.util.ArrayMap;
import android.util.Pair;

public class BlackFunctionOpStatusCache {

    /**
     * Pair compares both members with equals, so a newly built Pair with the same name and uid
     * finds the existing entry.
     */
    private ArrayMap<Pair<String, Integer>, OpStatusInfo> mCachedPackageOpStatus = new ArrayMap<>();

    public void updatePackageOpStatus(String packageName, int uid, int opType, boolean allowed) {
        Pair<String, Integer> key = new Pair<>(packageName, uid);
        if (mCachedPackageOpStatus.get(key) == null) {
            // A new entry starts with its black-block flag false, whatever the reported op status.
            mCachedPackageOpStatus.put(key, new OpStatusInfo(opType, allowed));
        } else {
            mCachedPackageOpStatus.get(key).updateOpStatus(opType, allowed);
        }
    }

    public void updatePackageOpStatusOnPackageExit(String packageName, int uid) {
        Pair<String, Integer> key = new Pair<>(packageName, uid);
        if (mCachedPackageOpStatus.get(key) != null) {
            mCachedPackageOpStatus.remove(key);
        }
    }

    /**
     * Returns true as soon as one package has opType allowed and its black-block flag set; false
     * for an empty cache or an op type never reported.
     */
    public boolean checkHasDeviceAllowed(int opType) {
        for (Pair<String, Integer> key: mCachedPackageOpStatus.keySet()) {
            if (checkPackageOpStatus(key.first, key.second, opType)
                    && checkPackageOpStatusBlackBlockAllowedStatus(
                            key.first, key.second, opType)) {
                return true;
            }
        }
        return false;
    }

    public void updatePackageOpStatusBlackBlockAllowedStatus(
            String packageName, int uid, boolean allowed) {
        Pair<String, Integer> key = new Pair<>(packageName, uid);
        // Unknown pairs are ignored, so calling this before any updatePackageOpStatus for the pair
        // has no effect.
        if (mCachedPackageOpStatus.get(key) == null) {
            return;
        }
        mCachedPackageOpStatus.get(key).updateBlackBlockAllowedStatus(allowed);
    }

    public boolean checkPackageOpStatus(String packageName, int uid, int opType) {
        Pair<String, Integer> key = new Pair<>(packageName, uid);
        if (mCachedPackageOpStatus.get(key) == null) {
            return false;
        }
        return mCachedPackageOpStatus.get(key).checkOpStatus(opType);
    }

    /**
     * The result depends only on the package's single flag, so every opType gives the same answer
     * for a cached package; an uncached package gives false.
     */
    public boolean checkPackageOpStatusBlackBlockAllowedStatus(
            String packageName, int uid, int opType) {
        Pair<String, Integer> key = new Pair<>(packageName, uid);
        if (mCachedPackageOpStatus.get(key) == null) {
            return false;
        }
        return mCachedPackageOpStatus.get(key).checkBlackBlockAllowedStatus();
    }

    public String dumpContent() {
        StringBuilder builder = new StringBuilder();
        builder.append("< Package Op Status ");
        for (Pair<String, Integer> key : mCachedPackageOpStatus.keySet()) {
            // Package strings are appended one after another with no separator between packages.
            builder.append("Package : " + key + " " + mCachedPackageOpStatus.get(key).dumpContent());
        }
        builder.append(" Package Op Status >");
        return builder.toString();
    }

    public static class OpStatusInfo {
        /**
         * Keyed by op type; the last reported value for a type wins.
         */
        private ArrayMap<Integer, Boolean> mCachedOpStatus = new ArrayMap<>();
        private boolean mBlackBlockAllowed = false;

        public OpStatusInfo(int opType, boolean allowed) {
            mCachedOpStatus.put(opType, allowed);
        }

        public void updateOpStatus(int opType, boolean allowed) {
            mCachedOpStatus.put(opType, allowed);
        }

        /**
         * An op type never reported counts as not allowed.
         */
        public boolean checkOpStatus(int opType) {
            if (mCachedOpStatus.containsKey(opType)) {
                return mCachedOpStatus.get(opType).booleanValue();
            }
            return false;
        }

        public void updateBlackBlockAllowedStatus(boolean allowed) {
            mBlackBlockAllowed = allowed;
        }

        public boolean checkBlackBlockAllowedStatus() {
            return mBlackBlockAllowed;
        }

        public String dumpContent() {
            StringBuilder builder = new StringBuilder();
            builder.append("< Status Start ");
            // The package-wide black-block flag is repeated after every op type entry.
            for (Integer deviceType : mCachedOpStatus.keySet()) {
                builder.append("DeviceType: " + deviceType
                        + " Status: " + String.valueOf(mCachedOpStatus.get(deviceType))
                        + " BlackBlockStatus: " + mBlackBlockAllowed);
            }
            builder.append(" Status End >");
            return builder.toString();
        }
    }
}
