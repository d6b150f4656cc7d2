package com.lenovo.safecenter.cleanmanager.utils;

/**
 * Size in bytes and number of files of a file or folder tree, as summed by
 * FileHelper.getFilefolderSizeAndCount.
 */
public class FileHolder {
    private long mSize;
    private int mCount;

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }
}
