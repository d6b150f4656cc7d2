/*
 * Keeps a package-to-type map built from two cloud lists and answers lookups from it through
 * static methods. mergeDB fills a new map and then swaps it into sTypes in one assignment, so
 * getType sees either the old map or the complete new one. The test-mode check reads a persisted
 * system property holding the time test mode began, and checkCTSPkg writes that time when a
 * matching package name appears.
 */
package com.lenovo.performance.autorun.utils;

import android.content.Context;
import android.os.SystemProperties;

import com.lenovo.performance.update.CloudUpdateUtil;
import com.zenderen.utils.services.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud autorun lists: type 1 (TYPE_AUTORUN_HIDE_PKG) packages are not managed at all,
 * type 2 (TYPE_AUTORUN_SPEC_PKG) packages may autostart. Also the PC-mode and CTS-mode checks
 * that suspend autorun kills.
 */
public class AutoRunWhiteList {
    private static final String TAG = "AutoRunWhiteList";

    public static final int TYPE_NONE = 0;
    public static final int TYPE_AUTORUN_HIDE_PKG = 1;
    public static final int TYPE_AUTORUN_SPEC_PKG = 2;

    private static final String PERSIST_CTSMODE_PROP = "persist.sys.ctsmode.set";
    /**
     * 72 hours in milliseconds: 72 × 3,600,000 = 259,200,000.
     */
    private static final long CTS_MODE_LIFE_TIME = 72 * 60 * 60 * 1000L;

    /**
     * Created once, under the class lock, by getInstance.
     */
    private static AutoRunWhiteList sInstance = null;
    private static volatile Map<String, Integer> sTypes = new HashMap<>();

    private final Context mContext;

    private AutoRunWhiteList(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized AutoRunWhiteList getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AutoRunWhiteList(context);
        }
        return sInstance;
    }

    public void init() {
        mergeDB();
    }

    /** Reloads both lists from the cloud data. */
    public void mergeDB() {
        Map<String, Integer> types = new HashMap<>();
        CloudUpdateUtil cloud = CloudUpdateUtil.getInstance(mContext);
        putAll(types, cloud.getSpecAutoRunList(), TYPE_AUTORUN_SPEC_PKG);
        // Hide entries are put last, so a package on both lists ends up as type 1.
        putAll(types, cloud.getAutoRunNotManageAppList(), TYPE_AUTORUN_HIDE_PKG);
        sTypes = types;
        AutoRunLog.i(TAG, "mergeDB: " + types.size() + " packages");
    }

    private static void putAll(Map<String, Integer> types, List<String> pkgs, int type) {
        if (pkgs == null) {
            return;
        }
        for (String pkg : pkgs) {
            if (pkg != null) {
                // Keys are stored trimmed; getType looks names up exactly as passed.
                types.put(pkg.trim(), type);
            }
        }
    }

    public static int getType(String pkg) {
        // Unknown and null names both give TYPE_NONE.
        Integer type = pkg == null ? null : sTypes.get(pkg);
        return type == null ? TYPE_NONE : type;
    }

    public static String getTypeString(int type) {
        switch (type) {
            case TYPE_AUTORUN_HIDE_PKG:
                return "TYPE_AUTORUN_HIDE_PKG";
            case TYPE_AUTORUN_SPEC_PKG:
                return "TYPE_AUTORUN_SPEC_PKG";
            default:
                return "TYPE_NONE";
        }
    }

    public static boolean isPcMode(Context context) {
        return CommonUtils.isPcMode(context);
    }

    /** Test mode lasts 72 hours from the install of a CTS/GTS test package. */
    public static boolean isCtsMode() {
        long ctsModeTime = SystemProperties.getLong(PERSIST_CTSMODE_PROP, -1);
        // A missing property reads as -1, which is not test mode; a time set 10 hours ago gives
        // true, one set 80 hours ago gives false.
        return ctsModeTime > 0 && System.currentTimeMillis() - ctsModeTime < CTS_MODE_LIFE_TIME;
    }

    public static void checkCTSPkg(String pkg) {
        // For example, com.android.cts.verifier has cts and android and starts test mode, while a
        // name with cts but neither google nor android does not. While test mode lasts, new
        // matches do not move the start time.
        if (pkg != null && !isCtsMode() && (pkg.contains("cts") || pkg.contains("gts"))
                && (pkg.contains("google") || pkg.contains("android"))) {
            AutoRunLog.i(TAG, "checkCTSPkg: " + pkg + " enters test mode");
            SystemProperties.set(PERSIST_CTSMODE_PROP, Long.toString(System.currentTimeMillis()));
        }
    }
}
