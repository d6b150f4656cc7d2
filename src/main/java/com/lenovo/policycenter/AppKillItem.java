/*
 * Carries one package name, a kill decision code and a spare string across Binder. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them: string, int,
 * string. CREATOR hands that constructor to readers such as Parcel.createTypedArrayList, which
 * rebuilds each list element this way.
 */
package com.lenovo.policycenter;

import android.os.Parcel;
import android.os.Parcelable;

public class AppKillItem implements Parcelable {
    private String pkgName;
    private int killType; // 1 means kill
    private String strDefault;
    public static final Parcelable.Creator<AppKillItem> CREATOR = new Parcelable.Creator<AppKillItem>(){
        public AppKillItem createFromParcel(Parcel in){
            return new AppKillItem(in);
        }

        public AppKillItem[] newArray(int size){
            return new AppKillItem[size];
        }
    };

    public AppKillItem(String pkgName, int killType){
        this.pkgName = pkgName;
        this.killType = killType;
        // Only this constructor fills strDefault with an empty string; the Parcel constructor
        // takes whatever string the sender wrote.
        this.strDefault = "";
    }

    /**
     * The read order must mirror writeToParcel exactly; swapping any two reads would shift every
     * later field by one.
     */
    public AppKillItem(Parcel in){
        this.pkgName = in.readString();
        this.killType = in.readInt();
        this.strDefault = in.readString();
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getKillType() {
        return killType;
    }

    public void setKillType(int killType) {
        this.killType = killType;
    }

    public String getStrDefault() {
        return strDefault;
    }

    public void setStrDefault(String strDefault) {
        this.strDefault = strDefault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The engine service builds each item with killType
        // PolicyEngineManager.PROCESS_RESULT_KILL (1) before it is written here.
        dest.writeString(pkgName);
        dest.writeInt(killType);
        dest.writeString(strDefault);
    }
}
