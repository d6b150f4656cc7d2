/*
 * Holds one set of duplicate photos together with a date string, and can be written to and read
 * from a Parcel. The list is written first and the date second, and the parcel constructor reads
 * them back in that same order, so the two must change together.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组重复图片
 */
public class DupulicationPhotoGroup implements Parcelable {
    private List<DupulicationPhotoInfo> photoGroupList;

    private String date = "000000";


    protected DupulicationPhotoGroup(Parcel in) {
        // The class loader is needed so readArrayList can rebuild each DupulicationPhotoInfo
        // through its CREATOR.
        photoGroupList = in.readArrayList(DupulicationPhotoInfo.class.getClassLoader());
        date = in.readString();
    }

    public static final Creator<DupulicationPhotoGroup> CREATOR = new Creator<DupulicationPhotoGroup>() {
        @Override
        public DupulicationPhotoGroup createFromParcel(Parcel in) {
            return new DupulicationPhotoGroup(in);
        }

        @Override
        public DupulicationPhotoGroup[] newArray(int size) {
            return new DupulicationPhotoGroup[size];
        }
    };

    /**
     * A null list becomes an empty list so callers such as the date group's size sum can iterate
     * it; setPhotoGroupList stores null as given.
     */
    public DupulicationPhotoGroup(List<DupulicationPhotoInfo> photoGroupList, String date) {
        this.photoGroupList = photoGroupList;

        if(photoGroupList == null){
            this.photoGroupList = new ArrayList<DupulicationPhotoInfo>();
        }
        this.date = date;
    }

    public List<DupulicationPhotoInfo> getPhotoGroupList() {
        return photoGroupList;
    }

    public void setPhotoGroupList(List<DupulicationPhotoInfo> photoGroupList) {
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
        // Writes each element through its own writeToParcel.
        dest.writeList(photoGroupList);
        dest.writeString(date);
    }
}
