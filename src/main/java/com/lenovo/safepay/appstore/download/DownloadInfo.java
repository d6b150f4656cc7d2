package com.lenovo.safepay.appstore.download;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * This class contains all or some of the information about a download task.
 */
public class DownloadInfo implements Parcelable {

	public static int INVALID_ID = -1;
	
	/** The taskId of this download task. if = -1, indicate no task in progress. */
	public int taskId = DownloadInfo.INVALID_ID;

	/** The package name of the downloading content. */
	public String pkgName;

	/** Current download status. */
	public int status;

	/** The number of bytes which has been downloaded. */
	public long curBytes = 0;

	/** The total bytes of this download task. */
	public long totalBytes = 0;

	/**
	 * The network type which Downloader Service will use to download the file.
	 * Types can be combined as bit flags.
	 */
	public int networkType = 1;

	/**
	 * Used to compare this download and a local file. '0' indicate this
	 * attribute is invalid.
	 */
	public int versionCode = 0;

	/** Version name of this download task. */
	public String versionName = "";

	/** Application name of the downloading content. */
	public String appName = "";

	/** The icon uri of the application. */
	public String iconAddr = "";

	/** The short description of the downloading content. */
	public String shortDesc = "";

	/** The update description of the downloading content. */
	public String updateDesc = "";
	/**下载次数	 */
	public String downloadCount;
	
	/**
	 * Bits are only ever added, never cleared. With the default 1, adding 2 gives 3.
	 */
	public void addNetworkType(int netType) {
		networkType |= netType;
	}
	
	/**
	 * Create a new DownloadInfo filled from the given download info.
	 * The download count is not copied.
	 * 
	 * @param info
	 * @return Copied DownloadInfo instance.
	 */
	public static DownloadInfo copyFrom(DownloadInfo info) {
		DownloadInfo copy = new DownloadInfo();
		copy.updateInfo(info);
		return copy;
	}

	/**
	 * Update a {@link DownloadInfo} with given Info.
	 * 
	 * @param info
	 *            The DownloadInfo need to update from.
	 */
	public void updateInfo(DownloadInfo info) {
		// Every field except downloadCount is overwritten, so the target keeps its own count.
		// String fields share the same references as the source.
		taskId = info.taskId;
		pkgName = info.pkgName;
		status = info.status;
		curBytes = info.curBytes;
		totalBytes = info.totalBytes;
		networkType = info.networkType;
		versionCode = info.versionCode;
		versionName = info.versionName;
		appName = info.appName;
		iconAddr = info.iconAddr;
		shortDesc = info.shortDesc;
		updateDesc = info.updateDesc;
	}

	/**
	 * Create a {@link DownloadInfo} from a {@link Cursor} read from the
	 * download provider.
	 * 
	 * @param c
	 *            The Cursor from information read.
	 * @return A DownloadInfo update with given Cursor.
	 */
	static DownloadInfo readFromDatabase(Cursor c) {
		DownloadInfo info = new DownloadInfo();

		// There is no column for downloadCount here, so it stays null.
		info.taskId = ProviderUtil.getInt(c, "_id");
		info.status = ProviderUtil.getInt(c, "status");
		info.pkgName = ProviderUtil.getString(c, "apk_pkgname");
		info.curBytes = ProviderUtil.getLong(c, "current_bytes");
		info.totalBytes = ProviderUtil.getLong(c, "total_bytes");
		info.networkType = ProviderUtil.getInt(c, "network_type");
		info.versionCode = ProviderUtil.getInt(c, "apk_versioncode");
		info.versionName = ProviderUtil.getString(c, "apk_versionname");
		info.appName = ProviderUtil.getString(c, "app_name");
		info.iconAddr = ProviderUtil.getString(c, "icon_uri");
		info.shortDesc = ProviderUtil.getString(c, "short_desc");
		info.updateDesc = ProviderUtil.getString(c, "update_desc");
		
		return info;
	}

	/**
	 * Check whether a DownloadInfo is valid.
	 * 
	 * @param info
	 *            DownloadInfo which will be checked
	 * @return Whether or not the DownloadInfo is valid.
	 */
	static boolean isValid(DownloadInfo info) {
		if (info == null)
			return false;

		// taskId 0 passes because only -1 and below are rejected. A task whose totalBytes is 0 is
		// invalid. curBytes must lie in 0..totalBytes: 500 of 1000 passes, while 1001 of 1000
		// fails.
		if (info.taskId > INVALID_ID
				&& !TextUtils.isEmpty(info.pkgName)
				&& info.curBytes >= 0
				&& info.totalBytes > 0
				&& info.curBytes <= info.totalBytes)
			return true;

		return false;
	}

	static boolean isReadyToDownload(int status) {
		return (status == 1
				|| status == 3
				|| status == 4
				|| status == 5 || status == 6);
	}

	static boolean isStatusError(int status) {
		return (status == 7
				|| status == 13
				|| status == 14 || status == 15);
	}

	public static boolean isPausedOrError(int status) {
		// Every status accepted by isStatusError also counts here, so the two checks change
		// together.
		return (status == 0 || status == 2) || isStatusError(status);
	}

	/**
	 * You should use this method only when you want to print log.
	 * @param info
	 */
	public static String toString(DownloadInfo info) {
		// Null input gives "null" rather than throwing. Unlike updateInfo, this output includes
		// downloadCount.
		if (info == null)
			return "null";
		StringBuilder b = new StringBuilder();
		b.append("DownloadInfo{");
		b.append("taskId=").append(info.taskId);
		b.append(", pkgName='").append(info.pkgName).append('\'');
		b.append(", status=").append(info.status);
		b.append(", curBytes=").append(info.curBytes);
		b.append(", totalBytes=").append(info.totalBytes);
		b.append(", networkType=").append(info.networkType);
		b.append(", versionCode=").append(info.versionCode);
		b.append(", versionName='").append(info.versionName).append('\'');
		b.append(", appName='").append(info.appName).append('\'');
		b.append(", iconAddr='").append(info.iconAddr).append('\'');
		b.append(", shortDesc='").append(info.shortDesc).append('\'');
		b.append(", updateDesc='").append(info.updateDesc).append('\'');
		b.append(", downloadCount='").append(info.downloadCount).append('\'');
		b.append('}');
		return b.toString();
	}
	
	@Override
	public int describeContents() {
		// Nothing written holds a file descriptor, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order is the parcel format. createFromParcel must read the same fields, with
		// the same types, in the same order, or every later field is misread.
		dest.writeInt(taskId);
		dest.writeString(pkgName);
		dest.writeInt(status);
		dest.writeLong(curBytes);
		dest.writeLong(totalBytes);
		dest.writeInt(networkType);
		dest.writeInt(versionCode);
		dest.writeString(versionName);
		dest.writeString(appName);
		dest.writeString(iconAddr);
		dest.writeString(shortDesc);
		dest.writeString(updateDesc);
		dest.writeString(downloadCount);
	}

	public static final Creator<DownloadInfo> CREATOR = new Creator<DownloadInfo>() {
		@Override
		public DownloadInfo createFromParcel(Parcel source) {
			// Reads mirror writeToParcel field by field, so a new field must be added to both in
			// the same position.
			DownloadInfo info = new DownloadInfo();
			info.taskId = source.readInt();
			info.pkgName = source.readString();
			info.status = source.readInt();
			info.curBytes = source.readLong();
			info.totalBytes = source.readLong();
			info.networkType = source.readInt();
			info.versionCode = source.readInt();
			info.versionName = source.readString();
			info.appName = source.readString();
			info.iconAddr = source.readString();
			info.shortDesc = source.readString();
			info.updateDesc = source.readString();
			info.downloadCount = source.readString();
			return info;
		}

		@Override
		public DownloadInfo[] newArray(int size) {
			return new DownloadInfo[size];
		}
	};
	
}
