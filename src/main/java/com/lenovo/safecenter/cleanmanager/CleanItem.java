/*
 * Holds the display state of one clean row: a title id, an int type, the sizes found and cleared,
 * formatted size text, several status ints for icon, button, result and progress, scan-finished
 * flags and the row's View. setCleanSize keeps the raw size and its formatted text in step, and
 * the other setters store values unchanged. The int constants group row types by scan mode, and
 * the groups reuse the same values.
 */
package com.lenovo.safecenter.cleanmanager;

import android.content.Context;
import android.view.View;

import com.lenovo.safecenter.cleanmanager.utils.FormatsizeToolUtils;

public class CleanItem {

	/**
	 * Constants from different groups overlap. TYPE_CACHE and TYPE_BIGFILE are both 2, TYPE_AUDIO
	 * and TYPE_AUTOLAUNCH are both 0, and each TYPE_DEEP_ value equals the TYPE_DEEPSCAN_ constant
	 * of the same suffix, so an mType value has meaning only together with the group its setter
	 * used.
	 */
	public static final int TYPE_SCAN_MEMORY = 0;
	public static final int TYPE_SCAN_CACHE = 1;
	public static final int TYPE_SCAN_REMANENT = 2;
    public static final int TYPE_SCAN_SYSTEM = 3; 
	/**
	 * Leaves mType at 0, which equals TYPE_SCAN_MEMORY, TYPE_DEEP_UNUSEAPP, TYPE_AUDIO and
	 * TYPE_AUTOLAUNCH, among others.
	 */
	public CleanItem(int cleanTitle) {
		mCleanTitle = cleanTitle;
	}

	public void updateSize(long cleanSize, int textId, Context context) {

	}

	private int mIconStatus = 0;
	private int mCleanTitle;
	/**
	 * mCleanSize and mCleanSizeText start as 0 and "". setCleanSize pairs them, but
	 * setmCleanSizeText alone can make the text differ from the number.
	 */
	private long mCleanSize = 0;
	/**
	 * Kept separately from mCleanSize; nothing here subtracts one from the other.
	 */
	private long mClearedSize = 0;
	private String mCleanSizeText = "";
	private int mButtonStatus = 0;
	private String mButtonText = "";
	private int mCleanResultStatus = 0;
	private String mCleanResultText = "";
	private int mProgressBarStatus = 0;
	private int mCheckImage = 8;
	private boolean isSetAnim = false;
	public static final int TYPE_DEEP_UNUSEAPP = 0;
	public static final int TYPE_DEEP_CACHE = 1;

	public boolean isScanCacheOnSdCardFinish() {
		return isScanCacheOnSdCardFinish;
	}

	public void setScanCacheOnSdCardFinish(boolean isScanCacheOnSdCardFinish) {
		this.isScanCacheOnSdCardFinish = isScanCacheOnSdCardFinish;
	}

	public boolean isScanCacheOnSystemFinish() {
		return isScanCacheOnSystemFinish;
	}

	public void setScanCacheOnSystemFinish(boolean isScanCacheOnSystemFinish) {
		this.isScanCacheOnSystemFinish = isScanCacheOnSystemFinish;
	}

	private boolean isScanCacheOnSdCardFinish;
	private boolean isScanCacheOnSystemFinish;

	public boolean isScanFinish() {
		return isScanFinish;
	}

	public void setScanFinish(boolean isScanFinish) {
		this.isScanFinish = isScanFinish;
	}

	public static final int TYPE_DEEP_RESIDUAL = 2;
	public static final int TYPE_DEEP_APK = 3;
	public static final int TYPE_DEEP_AUDIO = 4;
	public static final int TYPE_DEEP_VIDEO = 5;
	public static final int TYPE_DEEP_IMAGE = 6;
	public static final int TYPE_DEEP_BIGFILE = 7;

	public static final int TYPE_DEEPSCAN_UNUSEAPP = 0;
	public static final int TYPE_DEEPSCAN_CACHE = 1;
	public static final int TYPE_DEEPSCAN_RESIDUAL = 2;
	public static final int TYPE_DEEPSCAN_APK = 3;
	public static final int TYPE_DEEPSCAN_AUDIO = 4;
	public static final int TYPE_DEEPSCAN_VIDEO = 5;
	public static final int TYPE_DEEPSCAN_IMAGE = 6;
	public static final int TYPE_DEEPSCAN_BIGFILE = 7;

	public static final int TYPE_AUDIO = 0;
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_CACHE = 2;
	/**
	 * Same value as TYPE_CACHE, so one switch statement cannot list both as case labels.
	 */
	public static final int TYPE_BIGFILE = 2;
	public static final int TYPE_AUTOLAUNCH = 0;
	public static final int TYPE_MEDIAINFORMATION = 9;

	public static final int TYPE_MEMORY = 1;
	public static final int TYPE_REMANENT = 3;
	public static final int TYPE_SYSTEM = 4;
	private int mType;
	private int autoLaunchCount;
	private boolean isScanFinish;

	public static final int TYPE_SCAN_AUTOLAUNCH = 5;

	public int getType() {
		return mType;
	}

	public void setType(int mType) {
		this.mType = mType;
	}

	public int getProgressBarStatus() {
		return mProgressBarStatus;
	}

	public void setProgressBarStatus(int mProgressBarStatus) {
		this.mProgressBarStatus = mProgressBarStatus;
	}

	public boolean isSetAnim() {
		return isSetAnim;
	}

	public void setSetAnim(boolean isSetAnim) {
		this.isSetAnim = isSetAnim;
	}

	public int getCheckImage() {
		return mCheckImage;
	}

	public void setCheckImage(int mCheckImage) {
		this.mCheckImage = mCheckImage;
	}

	public String getmCleanSizeText() {
		return mCleanSizeText;
	}

	public void setmCleanSizeText(String mCleanSizeText) {
		this.mCleanSizeText = mCleanSizeText;
	}

	public int getmIconStatus() {
		return mIconStatus;
	}

	public void setmIconStatus(int mIconStatus) {
		this.mIconStatus = mIconStatus;
	}

	public int getmButtonStatus() {
		return mButtonStatus;
	}

	public void setmButtonStatus(int mButtonStatus) {
		this.mButtonStatus = mButtonStatus;
	}

	public String getmButtonText() {
		return mButtonText;
	}

	public void setmButtonText(String mButtonText) {
		this.mButtonText = mButtonText;
	}

	public int getmCleanResultStatus() {
		return mCleanResultStatus;
	}

	public void setmCleanResultStatus(int mCleanResultStatus) {
		this.mCleanResultStatus = mCleanResultStatus;
	}

	public String getmCleanResultText() {
		return mCleanResultText;
	}

	public void setmCleanResultText(String mCleanResultText) {
		this.mCleanResultText = mCleanResultText;
	}

	/**
	 * Package-private, so classes in this package can read and set these two fields directly as
	 * well as through the accessors.
	 */
	View mListItemView = null;
	boolean mAfteropti = false;

	public boolean ismAfteropti() {
		return mAfteropti;
	}

	public void setmAfteropti(boolean mAfteropti) {
		this.mAfteropti = mAfteropti;
	}

	public View getmListItemView() {
		return mListItemView;
	}

	public void setmListItemView(View mListItemView) {
		this.mListItemView = mListItemView;
	}

	public long getClearedSize() {
		return mClearedSize;
	}

	public void setClearedSize(long mClearedSize) {
		this.mClearedSize = mClearedSize;
	}

	public int getCleanTitle() {
		return mCleanTitle;
	}

	public void setCleanTitle(int mCleanTitle) {
		this.mCleanTitle = mCleanTitle;
	}

	public long getCleanSize() {
		return mCleanSize;
	}

	/**
	 * context is unused. The text comes from FormatsizeToolUtils.newFormat, and both fields are
	 * updated together.
	 */
	public void setCleanSize(long parseSize, Context context) {

		mCleanSize = parseSize;
		mCleanSizeText = FormatsizeToolUtils.newFormat(parseSize);
	}

	/**
	 * The only constructor that sets mType.
	 */
	public CleanItem(int cleanTitle, int type) {
		mCleanTitle = cleanTitle;
		mType = type;
	}

	public int getAutoLaunchCount() {
		return autoLaunchCount;
	}

	public void setAutoLaunchCount(int autoLaunchCount) {
		this.autoLaunchCount = autoLaunchCount;
	}
}
