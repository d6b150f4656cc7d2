/*
 * Holds usage figures for one package: a count, on and off times, three scores, a usage ranking
 * and a period position, all set by callers. getScore selects one of the three scores by scoring
 * type, and dump writes every field to FileLogger between marker lines.
 */
package com.lenovo.policycenter.profile;

public class AppUsageStates {

	private static final String TAG = "UserProfile-AppUsageStates";
	
	/**
	 * Fixed at construction; it is the only field without a setter.
	 */
	private final String mPkgName;
	
	private long mCount = 0;

	private long mOnTime = 0;

	private long mOffTime = 0;

	private long mUnityScore = 0;

	private long mCountScore = 0;

	private long mTimeScore = 0;

	/**
	 * Starts at Long.MAX_VALUE, so a package that was never ranked compares larger than any ranked
	 * one.
	 */
	private long mUsageRanking = Long.MAX_VALUE;

	private long mUsagePeriodPosition = 0;

	public AppUsageStates(String pkgName) {
		mPkgName = pkgName;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public long getCount() {
		return mCount;
	}

	public void setCount(long count) {
		this.mCount = count;
	}

	public long getOnTime() {
		return mOnTime;
	}

	public void setOnTime(long mOnTime) {
		this.mOnTime = mOnTime;
	}

	public long getOffTime() {
		return mOffTime;
	}

	public void setOffTime(long mOffTime) {
		this.mOffTime = mOffTime;
	}

	public long getUnityScore() {
		return mUnityScore;
	}

	public void setUnityScore(long mUnityScore) {
		this.mUnityScore = mUnityScore;
	}

	public long getCountScore() {
		return mCountScore;
	}

	public void setCountScore(long mCountScore) {
		this.mCountScore = mCountScore;
	}

	public long getTimeScore() {
		return mTimeScore;
	}

	public void setTimeScore(long mTimeScore) {
		this.mTimeScore = mTimeScore;
	}

	public long getUsageRanking() {
		return mUsageRanking;
	}

	public void setUsageRanking(long mUsageRanking) {
		this.mUsageRanking = mUsageRanking;
	}

	public long getUsagePeriodPosition() {
		return mUsagePeriodPosition;
	}

	public void setUsagePeriodPosition(long mUsagePeriodPosition) {
		this.mUsagePeriodPosition = mUsagePeriodPosition;
	}

	// scoringType: 1 = count, 2 = time, 3 = unity
	public long getScore(int scoringType) {
		long score = 0;
		// Any scoringType other than 1, 2 or 3 returns 0, the same as a score that was never set.
		switch (scoringType) {
		case 3:
			score = mUnityScore;
			break;
		case 1:
			score = mCountScore;
			break;
		case 2:
			score = mTimeScore;
			break;
		default:
			break;
		}
		return score;
	}

	public void dump() {
		// Each line is written with first argument 2 under TAG. The + and - lines bracket one
		// package's block, so dumps of several packages can be told apart.
		FileLogger.write(2, TAG, "++++++++++++++++++++++++");
		FileLogger.write(2, TAG, "AppUsageStates: " + mPkgName);
		FileLogger.write(2, TAG, "mCount = " + mCount);
		FileLogger.write(2, TAG, "mOnTime = " + mOnTime);
		FileLogger.write(2, TAG, "mOffTime = " + mOffTime);
		FileLogger.write(2, TAG, "mUnityScore = " + mUnityScore);
		FileLogger.write(2, TAG, "mCountScore = " + mCountScore);
		FileLogger.write(2, TAG, "mTimeScore = " + mTimeScore);
		FileLogger.write(2, TAG, "mUsageRanking = " + mUsageRanking);
		FileLogger.write(2, TAG, "mUsagePeriodPosition = " + mUsagePeriodPosition);
		FileLogger.write(2, TAG, "------------------------");
	}
}
