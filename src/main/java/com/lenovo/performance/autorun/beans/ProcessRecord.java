/*
 * Holds a process's uid, pid, parent pid and package names, with getters and setters for the three
 * ids.
 */
package com.lenovo.performance.autorun.beans;

public class ProcessRecord {
    int mPid;
    int mPPid;
    int mUid;
    String[] mPkgList;

    public  ProcessRecord(int uid, int pid, int ppid, String[] pkgList) {
        mUid = uid;
        mPid = pid;
        mPPid = ppid;
        // The array is kept as passed, not copied, and getPkgList returns that same array.
        mPkgList = pkgList;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        mUid = uid;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    public int getPPid() {
        return mPPid;
    }

    public void setPPid(int ppid) {
        mPPid = ppid;
    }

    public String[] getPkgList() {
        return mPkgList;
    }

    public String toString() {
        // Prints only uid, pid and parent pid, e.g. 1000,123,1; the package list is left out.
        return mUid + "," + mPid + "," + mPPid;
    }
}
