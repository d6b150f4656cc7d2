/*
 * Describes one photo in a duplicate search: its name, path, size, creation and modification
 * times, a DCT hash string with the time it was computed, two index values and a checked flag used
 * for selection. writeToParcel writes ten values in a fixed order, and CREATOR passes the matching
 * reads straight into the ten-argument constructor, so field order in both places must stay
 * identical. getPathUri turns the stored path into a file URI string.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

/**
 * 单张重复图片的信息
 */
public class DupulicationPhotoInfo implements Checkable, Parcelable {
    String fileName;
    String filePath;
    String strDCTHash;

    String index2;
    /**
     * Boxed, so it can be null, but writeToParcel unboxes it and would throw NullPointerException
     * on null.
     */
    Long fileSize;
    long createTime;
    long lastModifiedTime;
    long strDCTHashTime;
    int index1;
    boolean mChecked = false;

    /**
     * Parameter order differs from field declaration order: the hash and its time come before the
     * two index values. A photo built here starts unchecked.
     */
    public DupulicationPhotoInfo(String fName, String fPath, Long fSize, long cTime, long lmTime, String strDCTHash, long strDCTHashTime, int indx1, String index2) {
        this.fileName = fName;
        this.filePath = fPath;
        this.fileSize = fSize;
        this.createTime = cTime;
        this.lastModifiedTime = lmTime;
        this.strDCTHash = strDCTHash;
        this.index1 = indx1;
        this.index2 = index2;
        this.strDCTHashTime = strDCTHashTime;
        this.mChecked = false;
    }

    /**
     * Same as the nine-argument form but also sets the checked flag; CREATOR uses this one.
     */
    public DupulicationPhotoInfo(String fName, String fPath, Long fSize, long cTime, long lmTime, String strDCTHash, long strDCTHashTime, int indx1, String index2,boolean chck) {
        this.fileName = fName;
        this.filePath = fPath;
        this.fileSize = fSize;
        this.createTime = cTime;
        this.lastModifiedTime = lmTime;
        this.strDCTHash = strDCTHash;
        this.index1 = indx1;
        this.index2 = index2;
        this.strDCTHashTime = strDCTHashTime;
        this.mChecked = chck;
    }



    public long getStrDCTHashTime() {
        return strDCTHashTime;
    }

    public void setStrDCTHashTime(long strDCTHashTime) {
        this.strDCTHashTime = strDCTHashTime;
    }

    @Override
    public String toString() {
        return "DupulicationPhotoInfo{" +
                "fileName='" + fileName + '\'' +
                ", filePath='" + filePath + '\'' +
                ", strDCTHash='" + strDCTHash + '\'' +
                ", index2='" + index2 + '\'' +
                ", fileSize=" + fileSize +
                ", createTime=" + createTime +
                ", lastModifiedTime=" + lastModifiedTime +
                ", strDCTHashTime=" + strDCTHashTime +
                ", index1=" + index1 +
                '}';
    }

    public String getIndex2() {
        return index2;
    }

    public void setIndex2(String index2) {
        this.index2 = index2;
    }

    public int getIndex1() {
        return index1;
    }

    public void setIndex1(int index1) {
        this.index1 = index1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeLong(createTime);
        dest.writeLong(lastModifiedTime);
        dest.writeString(strDCTHash);
        dest.writeLong(strDCTHashTime);
        dest.writeInt(index1);
        dest.writeString(index2);
        // The flag goes as an int, 1 or 0, which CREATOR compares against 1.
        dest.writeInt(mChecked?1:0);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<DupulicationPhotoInfo> CREATOR = new Creator<DupulicationPhotoInfo>() {
        @Override
        public DupulicationPhotoInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so each read takes the next value in the
            // order writeToParcel wrote it; the long read for the size is autoboxed into the Long
            // parameter.
            DupulicationPhotoInfo dpi = new DupulicationPhotoInfo(in.readString(), in.readString()
                    , in.readLong()
                    , in.readLong(), in.readLong(), in.readString(), in.readLong(), in.readInt(), in.readString(),in.readInt()==1?true:false);
            return dpi;
        }

        @Override
        public DupulicationPhotoInfo[] newArray(int size) {
            return new DupulicationPhotoInfo[size];
        }
    };


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getStrDCTHash() {
        return strDCTHash;
    }

    public void setStrDCTHash(String strDCTHash) {
        this.strDCTHash = strDCTHash;
    }



    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public String getPathUri(){
        if(!filePath.startsWith("file:///")){
            if(filePath.startsWith("/")){
                return "file://"+filePath;
            }
            return "file:///"+filePath;
        }
        return filePath;
    }


    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

}
