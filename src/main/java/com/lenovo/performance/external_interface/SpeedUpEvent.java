/*
 * Carries one speed-up status, plus either a list of running apps or a single package name,
 * depending on the constructor used; the getter for the value that was not supplied returns null.
 */
package com.lenovo.performance.external_interface;

import com.lenovo.performance.runningapp.RunningAppItem;

import java.util.List;

public class SpeedUpEvent {

    /**
     * Scan and release phases; the two-argument constructors attach the release list or package
     * name.
     */
    public enum Status {
        SCAN_START, SCAN_FINISH, RELEASE_START, RELEASE_UPDATE, RELEASE_FINISH
    }

    private Status mStatus;
    private List<RunningAppItem> mList;
    private String mPkgName;

    public SpeedUpEvent(Status status) {
        mStatus = status;
    }

    public SpeedUpEvent(Status status, List<RunningAppItem> releaseList) {
        mStatus = status;
        mList = releaseList;
    }

    public SpeedUpEvent(Status status, String pkgName) {
        mStatus = status;
        mPkgName = pkgName;
    }

    public Status getStatus() {
        return mStatus;
    }

    public String getReleasePkgName() {
        return mPkgName;
    }

    public List<RunningAppItem> getSpeedUpList() {
        return mList;
    }
}
