// Stand-in for the vendor framework's android.app.ULockAppInfo (not served by any registry): the
// app-lock entry (package name, user id) that the "zuisecurity" system service keeps.
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class ULockAppInfo implements Parcelable {
    private final String mPkgName;
    private final int mUserId;

    public ULockAppInfo(String pkgName, int userId) {
        mPkgName = pkgName;
        mUserId = userId;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getUserId() {
        return mUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ULockAppInfo)) return false;
        ULockAppInfo other = (ULockAppInfo) o;
        return mUserId == other.mUserId && Objects.equals(mPkgName, other.mPkgName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPkgName, mUserId);
    }

    @Override
    public String toString() {
        return "ULockAppInfo{" + mPkgName + ", user " + mUserId + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPkgName);
        dest.writeInt(mUserId);
    }

    public static final Creator<ULockAppInfo> CREATOR = new Creator<ULockAppInfo>() {
        @Override
        public ULockAppInfo createFromParcel(Parcel in) {
            return new ULockAppInfo(in.readString(), in.readInt());
        }

        @Override
        public ULockAppInfo[] newArray(int size) {
            return new ULockAppInfo[size];
        }
    };
}
