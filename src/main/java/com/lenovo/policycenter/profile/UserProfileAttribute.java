package com.lenovo.policycenter.profile;

import android.content.Context;

/**
 * The usage profile of one package as the policy expressions read it: its scores in the current period, the hours
 * since it was last used and its daily profile count.
 */
public class UserProfileAttribute {
    private final String mPkgName;
    private long mUnityScore;
    private long mTimeScore;
    private long mCountScore;
    private long mUnusedHours;
    private long mDailyProfileCount;

    public UserProfileAttribute(String pkgName) {
        mPkgName = pkgName;
    }

    public void update(Context cxt, String name) {
        UserProfileManager manager = UserProfileManager.getInstance();
        mUnityScore = manager.getScoreByPeriod(cxt, name, UserProfileManager.ScoreType_Unity);
        mTimeScore = manager.getScoreByPeriod(cxt, name, UserProfileManager.ScoreType_RunningTime);
        mCountScore = manager.getScoreByPeriod(cxt, name, UserProfileManager.ScoreType_LaunchedCount);
        mUnusedHours = manager.getUnusedMilliseconds(cxt, name) / UserProfileManager.MilliSecsInOneHour;
        mDailyProfileCount = manager.getAppDailyProfileCount(cxt, name);
    }

    public long getUnityScore() {
        return mUnityScore;
    }

    public long getTimeScore() {
        return mTimeScore;
    }

    public long getCountScore() {
        return mCountScore;
    }

    public long getUnusedHours() {
        return mUnusedHours;
    }

    public long getDailyProfileCount() {
        return mDailyProfileCount;
    }
}
