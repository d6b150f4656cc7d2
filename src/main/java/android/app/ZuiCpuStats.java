/*
 * Carries one process's pid, uid and three long time values across Binder as a Parcelable, writing
 * and reading them in one fixed order.
 */
package android.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable CPU time stats of one process.
 */
public class ZuiCpuStats implements Parcelable {
    public int mPid;
    public int mUid;
    public long mRelUptime;
    public long mRelUtime;
    public long mRelStime;

    /**
     * Sets only the ids; the three time fields start at 0 until assigned.
     */
    public ZuiCpuStats(int pid, int uid) {
        mPid = pid;
        mUid = uid;
    }

    /**
     * Reads in the same order writeToParcel writes: pid, uid, mRelUptime, mRelUtime, mRelStime.
     * Any change must be made in both places.
     */
    private ZuiCpuStats(Parcel in) {
        mPid = in.readInt();
        mUid = in.readInt();
        mRelUptime = in.readLong();
        mRelUtime = in.readLong();
        mRelStime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPid);
        dest.writeInt(mUid);
        dest.writeLong(mRelUptime);
        dest.writeLong(mRelUtime);
        dest.writeLong(mRelStime);
    }

    public static final Creator<ZuiCpuStats> CREATOR = new Creator<ZuiCpuStats>() {
        @Override
        public ZuiCpuStats createFromParcel(Parcel in) {
             return new ZuiCpuStats(in);
        }

        @Override
        public ZuiCpuStats[] newArray(int size) {
            return new ZuiCpuStats[size];
        }
    };
}
