package com.lenovo.policycenter.externel;

import com.lenovo.policycenter.utils.AvatarParameters;

/**
 * package name, policy name
 * stopped or not
 * avatar
 * GCM
 */
public class EngineKillItem {

    public String pkg;

    public long usageTime;

    /** See {@link android.content.pm.ApplicationInfo#FLAG_STOPPED} */
    public boolean isStopped = false;

    /**
     * ReportResult reads "pkg" and "policyName" from this, so it must not be null for any item
     * that gets reported.
     */
    public AvatarParameters avatarParam;

    public String policy;

    /** GCM */
    public boolean isGcm;
}
