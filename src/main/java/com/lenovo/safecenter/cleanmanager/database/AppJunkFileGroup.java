/*
 * Collects the junk files found for one app under one user, together with their clean info, a
 * checked flag and a size, and can be passed between Android components as a Parcelable. Files are
 * added one at a time through addAppJunkFileInfo or through the list returned by getFileList, and
 * the list is created on first use. The size is a separate field that callers set; nothing here
 * sums it from the files. Parcel writing and reading must keep the same field order.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.safecenter.cleanmanager.utils.Checkable;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个app 的占用
 */

public class AppJunkFileGroup  implements Parcelable,Checkable{
    private List<AppJunkFileInfo> fileList;
    private AppJunkCleanInfo info;
    private boolean mChecked;
    private long fileSize;
    private int userId;

    /**
     * isClean becomes the initial checked state, and filesize is stored as given rather than
     * computed from fileList.
     */
    public AppJunkFileGroup(List<AppJunkFileInfo> fileList, AppJunkCleanInfo info,String path,String lable, boolean isClean,long filesize,int userId) {
        this.fileList = fileList;
        this.info = info;
        this.mChecked = isClean;
        this.fileSize = filesize;
        this.userId = userId;
    }

    /**
     * Leaves the file list and clean info null, and the group unchecked with size 0, until they
     * are filled in.
     */
    public AppJunkFileGroup(int userId) {
        this.userId = userId;
    }

    public AppJunkCleanInfo getAppJunkCleanInfo() {
        return info;
    }

    public void setAppJunkCleanInfo(AppJunkCleanInfo info) {
        this.info = info;
    }

    public void addAppJunkFileInfo(AppJunkFileInfo info){
        if(fileList == null){
            fileList = new ArrayList<>();
        }
        fileList.add(info);
    }

    /**
     * Never returns null: on the first call it creates and stores an empty list, so items added to
     * the returned list belong to this group.
     */
    public List<AppJunkFileInfo> getFileList() {
        if(fileList == null){
            fileList = new ArrayList<>();
        }
        return fileList;
    }

    public void setFileList(List<AppJunkFileInfo> fileList) {
        this.fileList = fileList;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone would
     * misread every later field.
     */
    protected AppJunkFileGroup(Parcel in) {
        fileList = in.createTypedArrayList(AppJunkFileInfo.CREATOR);
        info = in.readParcelable(AppJunkLookInfo.class.getClassLoader());
        mChecked = in.readByte() != 0;
        fileSize = in.readLong();
        userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fileList);
        dest.writeParcelable(info, flags);
        dest.writeByte((byte) (mChecked ? 1 : 0));
        dest.writeLong(fileSize);
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppJunkFileGroup> CREATOR = new Creator<AppJunkFileGroup>() {
        @Override
        public AppJunkFileGroup createFromParcel(Parcel in) {
            return new AppJunkFileGroup(in);
        }

        @Override
        public AppJunkFileGroup[] newArray(int size) {
            return new AppJunkFileGroup[size];
        }
    };

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
    }
}
