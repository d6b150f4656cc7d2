/*
 * Parcelable record for one junk-clean rule: its id, path list, name, package, prefix strings,
 * type, description, and original and current deepness. AppJunkAutoOrDeepCleanTableHelper builds
 * instances from table rows through the value constructor. The parcel constructor must read fields
 * in exactly the order writeToParcel writes them: special_id, startWith, pathName, packageName,
 * pathList, removestartWith, type, des, deepness, then original_deepness.
 */
package com.lenovo.safecenter.cleanmanager.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppJunkCleanInfo implements Parcelable {
    private int special_id;
    private String startWith;
    private String pathName;
    private String packageName;
    private List<String> pathList;
    private String removestartWith;
    private String des;
    private int original_deepness;
    private int deepness;
    private int type;

    public static final Creator<AppJunkCleanInfo> CREATOR = new Creator<AppJunkCleanInfo>() {
        @Override
        public AppJunkCleanInfo createFromParcel(Parcel in) {
            return new AppJunkCleanInfo(in);
        }

        @Override
        public AppJunkCleanInfo[] newArray(int size) {
            return new AppJunkCleanInfo[size];
        }
    };

    /**
     * deepness is read before original_deepness, matching the write order. Swapping just one side
     * would exchange the two values after a round trip.
     */
    protected AppJunkCleanInfo(Parcel in) {
        special_id = in.readInt();
        startWith = in.readString();
        pathName = in.readString();
        packageName = in.readString();
        // readStringList fills the list it is given, so an unparceled object always holds a fresh,
        // growable ArrayList. That differs from the fixed-size list the helper builds with
        // Arrays.asList.
        pathList = new ArrayList<>();
        in.readStringList(pathList);
        removestartWith = in.readString();
        type = in.readInt();
        des = in.readString();
        deepness = in.readInt();
        original_deepness = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(special_id);
        dest.writeString(startWith);
        dest.writeString(pathName);
        dest.writeString(packageName);
        dest.writeStringList(pathList);
        dest.writeString(removestartWith);
        dest.writeInt(type);
        dest.writeString(des);
        dest.writeInt(deepness);
        dest.writeInt(original_deepness);
    }

    @Override
    public String toString() {
        // The helper logs this text for every row it reads.
        return "AppJunkCleanInfo{" +
                "special_id=" + special_id +
                ", startWith='" + startWith + '\'' +
                ", pathName='" + pathName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", path='" + pathList + '\'' +
                ", removestartWith='" + removestartWith + '\'' +
                ", des='" + des + '\'' +
                ", deepness='" + deepness + '\'' +
                ", original_deepness='" + original_deepness + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * The argument order differs from the parcel order: original_deepness comes before deepness
     * here, and type before des. The list reference is stored as passed, not copied.
     */
    public AppJunkCleanInfo(int special_id, List<String> pathList, String pathName
            , String packageName, String startWith, String removestartWith
            , int type, String des, int original_deepness, int deepness) {
        this.special_id = special_id;
        this.startWith = startWith;
        this.pathName = pathName;
        this.packageName = packageName;
        this.pathList = pathList;
        this.removestartWith = removestartWith;
        this.type = type;
        this.des = des;
        this.original_deepness = original_deepness;
        this.deepness = deepness;
    }

    public String getPathName() {
        return pathName;
    }

    public void setPathName(String pathName) {
        this.pathName = pathName;
    }

    public int getSpecial_id() {
        return special_id;
    }

    public void setSpecial_id(int special_id) {
        this.special_id = special_id;
    }

    public String getStartWith() {
        return startWith;
    }

    public void setStartWith(String startWith) {
        this.startWith = startWith;
    }

    public String getRemovestartWith() {
        return removestartWith;
    }

    public void setRemovestartWith(String removestartWith) {
        this.removestartWith = removestartWith;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<String> getPathList() {
        return pathList;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public int getDeepness() {
        return deepness;
    }

    public void setDeepness(int deepness) {
        this.deepness = deepness;
    }

    public int getOriginal_deepness() {
        return original_deepness;
    }

    public void setOriginal_deepness(int original_deepness) {
        this.original_deepness = original_deepness;
    }
}
