/*
 * Pairs a path with a list of type codes kept as strings, and can be sent through a Parcel.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppJunkLookInfo implements Parcelable{

    private String path = "";//文件路路径
    private List<String> typeList;//文件类型 可能有多种 如 1代表图片 2代表视频 3代表音频 4代表其他


    /**
     * Reads the path and then the string list, the same order writeToParcel uses.
     */
    protected AppJunkLookInfo(Parcel in) {
        path = in.readString();
        typeList = in.createStringArrayList();
    }

    public AppJunkLookInfo(String path, List<String> typeList) {
        this.path = path;
        this.typeList = typeList;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(typeList);
    }

    /**
     * Creates the list on first use, so an object built with a null list can still take types;
     * duplicates are kept.
     */
    public void addType(String type) {
        if(typeList==null){
            typeList = new ArrayList<>();
        }
        typeList.add(type);
    }

    public static final Creator<AppJunkLookInfo> CREATOR = new Creator<AppJunkLookInfo>() {
        @Override
        public AppJunkLookInfo createFromParcel(Parcel in) {
            return new AppJunkLookInfo(in);
        }

        @Override
        public AppJunkLookInfo[] newArray(int size) {
            return new AppJunkLookInfo[size];
        }
    };

    /**
     * Prints the path and the list, for example AppJunkLookInfo{path='/a', typeList=[1, 2]}.
     */
    @Override
    public String toString() {
        return "AppJunkLookInfo{" +
                "path='" + path + '\'' +
                ", typeList=" + typeList +
                '}';
    }

    /**
     * May return null when no list was given and addType was never called.
     */
    public List<String> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<String> typeList) {
        this.typeList = typeList;
    }
}
