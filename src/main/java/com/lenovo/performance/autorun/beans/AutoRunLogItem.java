/*
 * Holds one log entry in public fields: package name, type, state, time and a dbId.
 */
package com.lenovo.performance.autorun.beans;

public class AutoRunLogItem {
    public String mPkgName;
    public int mState = 0;
    public int mType = 0;
    public long mTime = 0;
    public long mDbId = 0;
    /**
     * Type comes before state in the arguments, the reverse of the field order.
     */
    public AutoRunLogItem(String pkgName, int type, int state, long time, long dbId) {
        this.mPkgName = pkgName;
        this.mState = state;
        this.mType = type;
        this.mTime = time;
        this.mDbId = dbId;
    }
}
