/*
 * Holds one scan verdict (names, certificate digest, virus name, description, type and advice) and
 * moves it across Binder as a Parcelable. writeToParcel, the Parcel constructor and readFromParcel
 * all use the same order, five strings then two ints, so a field added to one must be added to all
 * three at the same position.
 */
package com.lenovo.safe.antivirusengine.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanAppResult implements Parcelable {
    public static final Parcelable.Creator<ScanAppResult> CREATOR = new Parcelable.Creator<ScanAppResult>() {

        @Override
        public ScanAppResult[] newArray(int size) {
            return new ScanAppResult[size];
        }

        @Override
        public ScanAppResult createFromParcel(Parcel parcel) {
            return new ScanAppResult(parcel);
        }
    };
    public String mApkName;
    /**
     * mType and mAdvice start at 0; ScanAppService later sets mType to 0 or 2 when a scan
     * finishes.
     */
    public int mAdvice = 0;
    public String mCertMD5;
    public String mDescription;
    public String mPkgName;
    public int mType = 0;
    public String mVirusName;

    public ScanAppResult() {
    }

    public ScanAppResult(Parcel parcel) {
        this.mApkName = parcel.readString();
        this.mPkgName = parcel.readString();
        this.mCertMD5 = parcel.readString();
        this.mVirusName = parcel.readString();
        this.mDescription = parcel.readString();
        this.mType = parcel.readInt();
        this.mAdvice = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mApkName);
        parcel.writeString(this.mPkgName);
        parcel.writeString(this.mCertMD5);
        parcel.writeString(this.mVirusName);
        parcel.writeString(this.mDescription);
        parcel.writeInt(this.mType);
        parcel.writeInt(this.mAdvice);
    }

    /**
     * Overwrites this existing instance instead of creating a new one, which lets the Proxy fill
     * the object the caller passed in.
     */
    public void readFromParcel(Parcel parcel) {
        this.mApkName = parcel.readString();
        this.mPkgName = parcel.readString();
        this.mCertMD5 = parcel.readString();
        this.mVirusName = parcel.readString();
        this.mDescription = parcel.readString();
        this.mType = parcel.readInt();
        this.mAdvice = parcel.readInt();
    }
}
