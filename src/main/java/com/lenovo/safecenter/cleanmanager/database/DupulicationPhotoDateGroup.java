/*
 * Holds the groups of duplicate photos that share one date string, with a checked flag for
 * selection and a Parcelable form for passing between components. The total byte size of all
 * photos in all groups is summed lazily and cached, and the parcel carries that cached total. The
 * parcel constructor reads fields in the same order writeToParcel writes them: list, date, size,
 * then checked.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

/**
 * 按日期归组的重复图片分组列表
 */
public class DupulicationPhotoDateGroup implements Checkable,Parcelable{
    private List<DupulicationPhotoGroup> photoGroupList;
    private String date = "000000";

    boolean mChecked = false;
    /**
     * Cached total of the photo sizes; 0 means not yet computed.
     */
    private long fileSize = 0;

    protected DupulicationPhotoDateGroup(Parcel in) {
        photoGroupList = in.readArrayList(DupulicationPhotoGroup.class.getClassLoader());
        date = in.readString();
        fileSize = in.readLong();
        mChecked = in.readByte() != 0;
    }


    /**
     * A null list is replaced with an empty one so getFileSize can iterate it; setPhotoGroupList
     * does no such replacement.
     */
    public DupulicationPhotoDateGroup(List<DupulicationPhotoGroup> photoGroupList, String date) {
        this.photoGroupList = photoGroupList;

        if(photoGroupList == null){
            this.photoGroupList = new ArrayList<DupulicationPhotoGroup>();
        }
        this.date = date;
    }







    /**
     * Sums every photo in every group on the first call, for example groups of 100+200 and 50
     * bytes give 350, then returns the cached value. When the total is 0, as with no photos, the
     * sum is redone on each call. Lists changed after caching are not counted again unless
     * setFileSize(0) clears the cache. A photo whose size is null throws NullPointerException when
     * unboxed.
     */
    public long getFileSize() {
        if(this.fileSize == 0){
            for(DupulicationPhotoGroup pg:photoGroupList){
                List<DupulicationPhotoInfo> pics = pg.getPhotoGroupList();
                for(DupulicationPhotoInfo pi:pics){
                    fileSize += pi.getFileSize();
                }
            }
        }
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public static final Creator<DupulicationPhotoDateGroup> CREATOR = new Creator<DupulicationPhotoDateGroup>() {
        @Override
        public DupulicationPhotoDateGroup createFromParcel(Parcel in) {
            return new DupulicationPhotoDateGroup(in);
        }

        @Override
        public DupulicationPhotoDateGroup[] newArray(int size) {
            return new DupulicationPhotoDateGroup[size];
        }
    };

    public List<DupulicationPhotoGroup> getPhotoGroupList() {
        return photoGroupList;
    }

    public void setPhotoGroupList(List<DupulicationPhotoGroup> photoGroupList) {
        this.photoGroupList = photoGroupList;
    }


    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(photoGroupList);
        dest.writeString(date);
        // Writes the computed total, so the copy read from the parcel already has its cache filled
        // and does not sum again.
        dest.writeLong(getFileSize());
        dest.writeByte((byte) (mChecked ? 1 : 0));
    }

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
        setChecked(!mChecked);
    }
}
