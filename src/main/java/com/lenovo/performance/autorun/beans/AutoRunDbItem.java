/*
 * Holds one package's entry: package name, uid, state, attrs, stub-born state, relative-start
 * state and an inDB flag. Every field but the flag has a getter and a setter; the flag is fixed by
 * the constructor.
 */
package com.lenovo.performance.autorun.beans;

public class AutoRunDbItem {
    private String mPackageName;
    private int mUid;
    private int mState;
    private int mStubBornState;
    private int mRelativeStartState;
    private int mAttrs;
    private boolean mInDB;

    /**
     * Arguments run state and attrs before package and uid; this form sets mInDB to true.
     */
    public AutoRunDbItem(final int state, final int attrs, final String packageName, final int uid,
                         final int stubBornState, final int relativeStartState) {
        this.mState = state;
        this.mAttrs = attrs;
        this.mPackageName = packageName;
        this.mUid = uid;
        this.mStubBornState = stubBornState;
        this.mRelativeStartState = relativeStartState;
        mInDB = true;
    }

    /**
     * Same as the six-argument form, but takes the inDB flag from the caller.
     */
    public AutoRunDbItem(final int state, final int attrs, final String packageName, final int uid,
                         final int stubBornState, final int relativeStartState, boolean inDB) {
        this.mState = state;
        this.mAttrs = attrs;
        this.mPackageName = packageName;
        this.mUid = uid;
        this.mStubBornState = stubBornState;
        this.mRelativeStartState = relativeStartState;
        mInDB = inDB;
    }

    public String getPkg() {
        return mPackageName;
    }

    public void setPkg(String pkg) {
        this.mPackageName = pkg;
    }

    public int getUid() {
        return mUid;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public int getStubBornState() {
        return mStubBornState;
    }

    public void setStubBornState(int stubBornState) {
        this.mStubBornState = stubBornState;
    }

    public int getRelativeStartState() {
        return mRelativeStartState;
    }

    public void setRelativeStartState(int relativeStartState) {
        this.mRelativeStartState = relativeStartState;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public int getAttrs() {
        return mAttrs;
    }

    public void setAttrs(int attrs) {
        this.mAttrs = attrs;
    }

    public boolean isInDB() {
        return mInDB;
    }
}
