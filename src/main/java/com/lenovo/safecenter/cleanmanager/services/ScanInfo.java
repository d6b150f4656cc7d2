package com.lenovo.safecenter.cleanmanager.services;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Scan progress handed to ICallBack.updateProgress. Its callers build it empty and carry no fields.
 */
public class ScanInfo implements Parcelable {

	public static final Parcelable.Creator<ScanInfo> CREATOR = new Parcelable.Creator<ScanInfo>() {
		public ScanInfo createFromParcel(Parcel in) {
			return new ScanInfo();
		}

		public ScanInfo[] newArray(int size) {
			return new ScanInfo[size];
		}
	};

	public ScanInfo() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
