/*
 * Holds one app-junk record as a mutable value object. It implements Junk, so callers can read
 * path, size, count, depth flag and type through that interface, while the remaining fields are
 * reached only through this class. Its fields mirror the columns of the appjunk table. Every value
 * is set in the constructor and may be changed later through setters, and nothing is validated or
 * derived.
 */
package com.lenovo.safecenter.cleanmanager.database;

public class AppJunkDBItem implements Junk {
    private String mLable;
    private String mPackageName;
    private String mPath;
    private String mPathName;
    private String mInfo;
    private String mAlert;
    private long mSize;
    private int mCount;
    private int mIsDeep;
    private int mIsCheck;
    private int mType;

    /**
     * Arguments come in a different order from the field declarations, with package name first and
     * label second, so callers must follow this signature rather than the field list; each
     * parameter shadows its field, which is why every assignment needs this.
     */
    public AppJunkDBItem(String mPackageName, String mLable, String mPath,
                         long mSize, int mCount, String mPathName, String mInfo,
                         String mAlert, int mIsDeep, int mIsCheck, int mType) {
        this.mPackageName = mPackageName;
        this.mLable = mLable;
        this.mPath = mPath;
        this.mSize = mSize;
        this.mCount = mCount;
        this.mPathName = mPathName;
        this.mInfo = mInfo;
        this.mIsDeep = mIsDeep;
        this.mIsCheck = mIsCheck;
        this.mType = mType;
        this.mAlert = mAlert;
    }

    public String getAlert() {
        return mAlert;
    }

    public void setAlert(String mAlert) {
        this.mAlert = mAlert;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public String getLable() {
        return mLable;
    }

    public void setLable(String mLable) {
        this.mLable = mLable;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public void setSize(long mSize) {
        this.mSize = mSize;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public void setCount(int mCount) {
        this.mCount = mCount;
    }

    public String getPathName() {
        return mPathName;
    }

    public void setPathName(String mPathName) {
        this.mPathName = mPathName;
    }

    public String getInfo() {
        return mInfo;
    }

    public void setInfo(String mInfo) {
        this.mInfo = mInfo;
    }

    /**
     * Exposes mIsDeep under the interface name getDeep, while the matching setter is named
     * setIsDeep, so the getter and setter names differ.
     */
    @Override
    public int getDeep() {
        return mIsDeep;
    }

    public void setIsDeep(int mIsDeep) {
        this.mIsDeep = mIsDeep;
    }

    public int getIsCheck() {
        return mIsCheck;
    }

    public void setIsCheck(int mIsCheck) {
        this.mIsCheck = mIsCheck;
    }

    @Override
    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    /**
     * Writes each value before its label, so a package com.a with label A begins "com.a=
     * packageName A= lable "; a null field prints as null.
     */
    @Override
    public String toString() {
        return this.getPackageName() + "= packageName " + this.getLable()
                + "= lable " + this.getPath() + "= path " + this.getSize()
                + "= size " + this.getCount() + "= count "
                + this.getPathName() + "= pathName " + this.getInfo()
                + " = info " + this.getDeep() + " = isDeep " + this.getIsCheck()
                + "= isCheck " + this.getType() + "= type " + this.getAlert() +" = alert ";
    }
}
