package com.lenovo.policycenter.externel;

import android.content.DialogInterface;
import android.widget.CompoundButton;

/**
 * A group of information about the engine's execution.
 */
public class EngineExecInfo {

    /** Checkbox for the toast. */
    public boolean iskillStatsBoxChecked = false;

    /** Number of apps. */
    public int appCount = 0;

    /** Times of cleanup. */
    public int optTimes = 0;

    /** Top items. */
    public String[] topApk = null;

    /** Top items operation times. */
    public int[] topApkOptTimes = null;

    /**
     * The listener fields start null and are only set by the caller, so a consumer must handle any
     * that are left unset.
     */
    public DialogInterface.OnClickListener gotItListener;

    public DialogInterface.OnCancelListener toCancelListener;

    public DialogInterface.OnClickListener toSeeListener;

    public static final int TOP_NUMBER = 3;

    public CompoundButton.OnCheckedChangeListener checkBoxListener;
}
