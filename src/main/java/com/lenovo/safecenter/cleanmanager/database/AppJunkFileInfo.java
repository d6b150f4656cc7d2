/*
 * Describes one junk file of an app: its path, a type code, its size, a checked flag and a play
 * position. It travels between components as a Parcelable. AppJunkFileGroup holds lists of these,
 * and the checked flag is changed through the Checkable methods.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.safecenter.cleanmanager.utils.Checkable;

public class AppJunkFileInfo implements Parcelable,Checkable {
    /**
     * Type codes stored in fileType; the field starts at -1 before any code is assigned.
     */
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int FILE = 4;


    private String path = "";//文件路路径
    private int fileType = -1;//文件类型 是图片 还是视频还是音频 还是其他文件
    private long filesize;//文件大小
    private boolean mChecked;//是否被选中
    private long playSize=0;//视频播放的位置

    public long getPlaySize() {
        return playSize;
    }

    public void setPlaySize(long playSize) {
        this.playSize = playSize;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    /**
     * Reads in the same order writeToParcel writes: path, type, size, checked byte, then play
     * position, which is last on both sides.
     */
    protected AppJunkFileInfo(Parcel in) {
        path = in.readString();
        fileType = in.readInt();
        filesize = in.readLong();
        mChecked = in.readByte() != 0;
        playSize=in.readLong();
    }

    /**
     * Starts unchecked with a play position of 0; filesize is taken as given.
     */
    public AppJunkFileInfo(String path, int fileType, long filesize) {
        this.path = path;
        this.fileType = fileType;
        this.filesize = filesize;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean goes out as a byte, 1 for checked and 0 otherwise, and any non-zero byte reads
     * back as checked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(fileType);
        dest.writeLong(filesize);
        dest.writeByte((byte) (mChecked ? 1 : 0));
        dest.writeLong(playSize);
    }

    public static final Creator<AppJunkFileInfo> CREATOR = new Creator<AppJunkFileInfo>() {
        @Override
        public AppJunkFileInfo createFromParcel(Parcel in) {
            return new AppJunkFileInfo(in);
        }

        @Override
        public AppJunkFileInfo[] newArray(int size) {
            return new AppJunkFileInfo[size];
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
