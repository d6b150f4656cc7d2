/*
 * Holds one row describing a cache path for a package: ids, package name, path, a suggest value, a
 * depth value and several text fields. It is a plain mutable holder. Three constructors fill more
 * or fewer fields, setters change any of them, and nothing is checked or computed. Fields a
 * constructor skips stay null for strings and 0 for ints, and mReserved is set only through
 * setReserved.
 */
package com.lenovo.safecenter.cleanmanager.database;

public class CacheSdDataBaseItem {

    private int mId;

    private int mPackageId;

    private String mPackageName;

    private String mPath;

    private int mSuggest;

    private String mLable;

    private String mPathName;

    private String mDescription;

    private String mAlert;

    private int mDeep;

    private String mReserved;


    /**
     * Sets only the id, leaving every other field at its default.
     */
    public CacheSdDataBaseItem(int id) {
        super();
        this.mId = id;
    }

    /**
     * Fills the ids, package name, path, suggest and deep, but leaves lable, pathName, description
     * and alert null.
     */
    public CacheSdDataBaseItem(int id, int packageId, String packageName, String path,
            int suggest, int deep) {
        super();
        this.mId = id;
        this.mPackageId = packageId;
        this.mPackageName = packageName;
        this.mPath = path;
        this.mSuggest = suggest;
        this.mDeep = deep;
    }

    /**
     * Fills every field except mReserved; here suggest and deep come after the four text
     * arguments, so they sit in a different position from the shorter constructor.
     */
    public CacheSdDataBaseItem(int id, int packageId, String packageName, String path,
            String lable, String pathName, String description, String alert, int suggest, int deep) {
        super();
        this.mId = id;
        this.mPackageId = packageId;
        this.mPackageName = packageName;
        this.mPath = path;
        this.mLable = lable;
        this.mPathName = pathName;
        this.mDescription = description;
        this.mAlert = alert;
        this.mSuggest = suggest;
        this.mDeep = deep;
    }

    public String getAlert() {
        return mAlert;
    }

    public int getDeep() {
        return mDeep;
    }

    public String getDescription() {
        return mDescription;
    }

    public int getId() {
        return mId;
    }

    public String getLable() {
        return mLable;
    }

    public int getPackageId() {
        return mPackageId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPath() {
        return mPath;
    }

    public String getPathName() {
        return mPathName;
    }

    public String getReserved() {
        return mReserved;
    }

    public int getSuggest() {
        return mSuggest;
    }

    public void setAlert(String alert) {
        this.mAlert = alert;
    }

    public void setDeep(int deep) {
        this.mDeep = deep;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setLable(String lable) {
        this.mLable = lable;
    }

    public void setPackageId(int packageId) {
        this.mPackageId = packageId;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setPath(String path) {
        this.mPath = path;
    }

    public void setPathName(String pathName) {
        this.mPathName = pathName;
    }

    public void setReserved(String reserved) {
        this.mReserved = reserved;
    }

    public void setSuggest(int suggest) {
        this.mSuggest = suggest;
    }

}
