package com.lenovo.policycenter.externel;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Extends ReportResult so an implementation can report, after acting on the recommended packages,
 * which of them the package manager shows as stopped and which were deferred.
 */
public abstract class AbstractProcessPackagesProxy extends ReportResult {

	/** Trigger my proxy after {@link android.content.Intent#ACTION_SCREEN_OFF} broadcast. */
	public static final int TRIGGER_SCREEN_OFF = 1;

	/** Trigger my proxy after an alarm is due. */
	public static final int TRIGGER_ALARM_DUE = 2;
	
    /**
     * Processes the packages recommended by the engine.
     * @see #safeStrToFile(Context, File, String)
     * @param triggerId
     *      What triggered this call.
     */
    public abstract void processRecommendedPackages(final ArrayList<EngineKillItem> data, int triggerId);

    /**
     * Writes the given string to a file.
     */
    public abstract void safeStrToFile(Context context, File savePath, String params);

    public abstract void grantPermission (Context context, String path, String permissionStr);
}
