/*
 * Frees memory for games by killing background processes picked from recent usage stats, and
 * reports which protected game ran most recently. The constructor loads two time thresholds from
 * whitelist parameters scaled by device RAM, and both selection methods read those fields.
 * performMemoryOptimize works on its own thread: for a game on the clean-memory list it runs an
 * acceleration when the game-assistant settings allow. Then, if smart cleaning is on, it lists
 * stale packages, maps them to UI processes, drops kept ones and kills those over 50 MB. Game
 * protection depends on two global settings read on every check.
 */
package com.lenovo.performance.util;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.lenovo.performance.root.LedroidRootWrapper;
import com.lenovo.performance.runningapp.RunningAppManager;
import com.lenovo.performance.whitelist.WhiteListManager;
import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.lesafedatasdk.DataInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnhancedMemoryManageHelper
{
    private static final String TAG = "FMSC::EnhancedMemoryManageHelper";

    private Context mContext;

    private WhiteListManager mWhiteListManager;
    private DataInterface mDataInterface;

    /**
     * Length in milliseconds (one hour) of the window passed to each usage stats query.
     */
    private static final long TIME_INTERVAL_FOR_APPS_CHECK = 1 * 60 * 60 * 1000;

    /**
     * Fallback thresholds in milliseconds (10 and 30 minutes), used when the whitelist parameters
     * lack the matching key, before the RAM factor is applied.
     */
    private static final long BACKGROUND_RUNNING_FOR_APP = 10 * 60 * 1000;
    private static final long BACKGROUND_RUNNING_FOR_GAME_APP = 30 * 60 * 1000;

    /**
     * Effective thresholds in milliseconds, written only by refreshAccCleanParams; they stay 0
     * until it runs, so the constructor calls it before any selection method can read them.
     */
    private long mBackgroundRunningForApp = 0;
    private long mBackgroundRunningForGameApp = 0;

    public EnhancedMemoryManageHelper(Context context)
    {
        mContext = context;

        mWhiteListManager = new WhiteListManager(mContext);
        mDataInterface = new DataInterface();

        // Must follow the WhiteListManager creation above, since it reads the clean parameters
        // from it.
        refreshAccCleanParams();
    }

    /**
     * Returns at once and gives callers no result; all work runs on a new thread started per call,
     * so overlapping calls can run concurrently. Both lists are fetched fresh on each run, and
     * only the clean-memory list affects the acceleration step.
     */
    public void performMemoryOptimize(final String gameName)
    {
        new Thread(new Runnable()
        {
            public void run()
            {
                List<String> needStartProcessInGameGroup = mDataInterface
                        .getTypedManagedAppList("game", "CleanMemory");

                List<String> protectBackgroundProcessList = mDataInterface
                        .getTypedManagedAppList("game", "ProtectInBackground");

                logForStringList("HeadPartGames:", needStartProcessInGameGroup);
                logForStringList("BackgroundProtectGames:", protectBackgroundProcessList);

                // Acceleration runs only when gameName is in the clean-memory list and both
                // game-assistant settings are on; a null list skips it.
                if (needStartProcessInGameGroup != null && needStartProcessInGameGroup.contains(gameName))
                {
                    if (getGameAssitantMemoryAccelerateSetting())
                    {
                        boolean clearResult = AccelerateInterface.performSmartPhoneAcceleration(
                                mContext,
                                4,
                                gameName);
                        // A false result is only logged; the background UI clean below still runs.
                        if (!clearResult)
                        {
                            LogUtil.w(TAG, "No app has been cleaned!");
                        }

                    } else
                    {
                        LogUtil.w(TAG, "Background app clean when start game feature disabled!");
                    }
                }

                // Independent of the game check above, so the UI clean happens for any gameName
                // whenever smart cleaning is enabled.
                if (AccelerateInterface.isSmartMemoryCleanEnabled(mContext))
                {
                    killBackgroundRunningUIProcesses();
                } else
                {
                    LogUtil.d(TAG, "Background app UI feature trun off！");
                }
            }
        }).start();
    }

    /**
     * Returns an empty list when the game-assistant check fails and null when the protected list
     * or the usage stats are empty. Otherwise it returns at most one package: the protected game
     * used most recently within mBackgroundRunningForGameApp. Example with a 30-minute threshold:
     * A last used 5 minutes ago and B 12 minutes ago gives [A], and C at 40 minutes is never
     * chosen.
     */
    public List<String> getProtectedRunningGames()
    {
        UsageStatsManager usageMgr = (UsageStatsManager) this.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> appStatsList = usageMgr.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - TIME_INTERVAL_FOR_APPS_CHECK, System.currentTimeMillis());

        List<String> needProtectInBackground = mDataInterface
                .getTypedManagedAppList("game", "ProtectInBackground");

        Map<String, UsageStats> appsStatsMap = new HashMap<String, UsageStats>();
        List<String> needKillApps = new ArrayList<String>();

        // The disabled case yields an empty list, unlike the null returned just below for missing
        // data.
        if (!getGameAssitantMemoryAccelerateSetting())
        {
            LogUtil.w(TAG, "Background game protect feature disabled!");
            return needKillApps;
        }

        if (needProtectInBackground == null
                || needProtectInBackground.size() == 0
                || appStatsList == null
                || appStatsList.size() == 0)
        {
            return null;
        }

        // Usage stats may hold several buckets per package; they are folded into the first one
        // with add, which changes that object, so each package ends with one entry.
        for (UsageStats tmpUS : appStatsList)
        {
            if (appsStatsMap.get(tmpUS.getPackageName()) == null)
            {
                appsStatsMap.put(tmpUS.getPackageName(), tmpUS);
            } else
            {
                appsStatsMap.get(tmpUS.getPackageName()).add(tmpUS);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Starting the minimum at the threshold means only packages within it can win; with <= a
        // later package of equal age replaces the earlier one, and HashMap key order decides which
        // comes later.
        long leatestTime = mBackgroundRunningForGameApp;

        String leastRunningPkgName = "";

        Set<String> allAppSet = appsStatsMap.keySet();
        for (String pkgName : allAppSet)
        {
            // Elapsed milliseconds since last use; the log shows whole minutes, e.g. 750000 ms
            // logs as 12.
            long runningBack = currentTimeMillis - appsStatsMap.get(pkgName).getLastTimeUsed();
            LogUtil.d(TAG, "Package: " + pkgName + " Running Background(m): " + runningBack / 1000 / 60);

            if (needProtectInBackground.contains(pkgName) &&
                    (runningBack <= mBackgroundRunningForGameApp) && (runningBack <= leatestTime))
            {
                leastRunningPkgName = pkgName;
                leatestTime = runningBack;
            }
        }
        if (!TextUtils.isEmpty(leastRunningPkgName))
        {
            needKillApps.add(leastRunningPkgName);
        }

        return needKillApps;
    }

    /**
     * Logs at error level, one entry per line under the title; a null or empty list logs a single
     * no-data line.
     */
    private void logForStringList(String title, List<String> list)
    {
        if (list != null && list.size() > 0)
        {
            StringBuilder sb = new StringBuilder();
            for (String tmp : list)
            {
                sb.append(tmp + "\n");
            }

            LogUtil.e(TAG, title + "\n" + sb.toString());
        } else
        {
            LogUtil.e(TAG, title + " no data available!");
        }
    }

    /**
     * Reads the global setting as slash-separated process names, e.g. "a/b" gives [a, b]. A
     * missing or empty value gives an empty list, never null, and split drops trailing empty
     * pieces.
     */
    private List<String> getRunningAppKeepList()
    {
        List<String> runningKeepList = new ArrayList<String>();

        String appNeedkeep = Settings.Global.getString(mContext.getContentResolver(), "zui_fw_whitelist_prestart_process");
        LogUtil.d(TAG, "Apps need keep: " + appNeedkeep);
        if (!TextUtils.isEmpty(appNeedkeep))
        {
            String[] keeplist = appNeedkeep.split("\\/");
            for (int i = 0; i < keeplist.length; i++)
            {
                LogUtil.d(TAG, "Running App need keep: " + keeplist[i]);
                runningKeepList.add(keeplist[i]);
            }
        }

        return runningKeepList;
    }

    /**
     * Kills the processes that getUIProcessInfoList returns for the stale packages, except those
     * whose process name is in the keep list and one specially named process. Where memory info is
     * available, only processes with total PSS above 50 MB are killed; otherwise all remaining
     * ones are.
     */
    private void killBackgroundRunningUIProcesses()
    {
        RunningAppManager appMgr = new RunningAppManager(mContext);

        List<String> uiBackgroundRunningPackages = getBackgrounRunningUIPackages();
        List<ActivityManager.RunningAppProcessInfo> uiBackgroundRunningProcess = appMgr.getUIProcessInfoList(uiBackgroundRunningPackages);

        // Both lists must be non-empty to continue; otherwise only a warning is logged.
        if (uiBackgroundRunningProcess.size() > 0 && uiBackgroundRunningPackages.size() > 0)
        {
            List<String> runningAppKeepList = getRunningAppKeepList();
            List<ActivityManager.RunningAppProcessInfo> uiProcessNeedKill = new ArrayList<ActivityManager.RunningAppProcessInfo>();

            for (ActivityManager.RunningAppProcessInfo ai : uiBackgroundRunningProcess)
            {
                // Matching is on exact process name, not package name.
                if (runningAppKeepList.contains(ai.processName))
                {
                    LogUtil.d(TAG, "Skip keep app for backgroud UI process: " + ai.processName);
                } else
                {
                    uiProcessNeedKill.add(ai);
                }
            }

            if (uiProcessNeedKill.size() <= 0)
            {
                LogUtil.w(TAG, "No backgorund UI processes need to be cleand!!!");
                return;
            }

            // pids is sized to the kill list, so it is full after the loop and lines up index by
            // index with the memory info requested below.
            int[] pids = new int[uiProcessNeedKill.size()];
            int index = 0;
            // Stays 0 when the named process is absent; otherwise that pid is skipped in both kill
            // loops below.
            int qqPid = 0;
            for (ActivityManager.RunningAppProcessInfo ai : uiProcessNeedKill)
            {
                if ("com.tencent.mm".equals(ai.processName))
                {
                    qqPid = ai.pid;
                }
                LogUtil.w(TAG, "KillBackgroundUiProcess PID " + ai.pid + " with name " + ai.processName);
                pids[index] = ai.pid;
                index++;
            }

            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            // One entry per pid in the same order; getTotalPss is in kilobytes.
            Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
            if (memInfos != null)
            {
                for (int i = 0; i < memInfos.length; i++)
                {
                    // 51200 KB, i.e. 50 MB: a process at 80000 KB is killed while one at 30000 KB
                    // is skipped. The comparison is strict, so exactly 51200 KB survives.
                    int _50M = 50 * 1024;
                    if (qqPid == pids[i])
                    {
                        LogUtil.d(TAG, "ignore mm pid " + pids[i]);
                        continue;
                    }
                    if (memInfos[i].getTotalPss() > _50M)
                    {
                        LogUtil.d(TAG, "Kill process " + pids[i] + " for memory value " + memInfos[i].getTotalPss() + "KB");
                        LedroidRootWrapper.killProcess(pids[i]);
                    } else
                    {
                        LogUtil.d(TAG, "Skip kill process " + pids[i] + " for memory value " + memInfos[i].getTotalPss() + "KB");
                    }
                }
            } else
            {
                // Without memory data, every listed pid except the skipped one is killed
                // regardless of size.
                for (int i = 0; i < pids.length; i++)
                {
                    if (qqPid == pids[i])
                    {
                        LogUtil.d(TAG, "ignore mm pid " + pids[i]);
                        continue;
                    }
                    LogUtil.d(TAG, "Kill process " + pids[i] + " without memory value ");
                    LedroidRootWrapper.killProcess(pids[i]);
                }
            }
        } else
        {
            LogUtil.w(TAG, "No backgorund UI processes need to be cleand!");
        }
    }

    /**
     * Returns null when no usage stats come back. Otherwise it returns every package whose last
     * use is at least mBackgroundRunningForApp ago, leaving out the single most recently used
     * protected game within mBackgroundRunningForGameApp. Example with thresholds of 10 and 30
     * minutes: X idle 15 minutes is listed and Y used 3 minutes ago is not. A protected game G
     * idle 20 minutes is spared if no protected game is more recent.
     */
    private List<String> getBackgrounRunningUIPackages()
    {
        UsageStatsManager usageMgr = (UsageStatsManager) this.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> appStatsList = usageMgr.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, System.currentTimeMillis() - TIME_INTERVAL_FOR_APPS_CHECK, System.currentTimeMillis());

        List<String> needProtectInBackground = mDataInterface
                .getTypedManagedAppList("game", "ProtectInBackground");

        Map<String, UsageStats> appsStatsMap = new HashMap<String, UsageStats>();
        List<String> needKillApps = new ArrayList<String>();

        if (appStatsList == null
                || appStatsList.size() == 0)
        {
            return null;
        }

        for (UsageStats tmpUS : appStatsList)
        {
            if (appsStatsMap.get(tmpUS.getPackageName()) == null)
            {
                appsStatsMap.put(tmpUS.getPackageName(), tmpUS);
            } else
            {
                appsStatsMap.get(tmpUS.getPackageName()).add(tmpUS);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();
        long leatestTime = mBackgroundRunningForGameApp;

        String leastRunningPkgName = "";

        Set<String> allAppSet = appsStatsMap.keySet();
        for (String pkgName : allAppSet)
        {
            long runningBack = currentTimeMillis - appsStatsMap.get(pkgName).getLastTimeUsed();
            // A null protected list only means no game is spared here, unlike
            // getProtectedRunningGames, which returns null for it.
            if (needProtectInBackground != null
                    && needProtectInBackground.contains(pkgName)
                    && runningBack <= mBackgroundRunningForGameApp)
            {
                LogUtil.d(TAG, "Package: " + pkgName + " Running Background(m): " + runningBack / 1000 / 60);
                if (runningBack <= leatestTime)
                {
                    leatestTime = runningBack;
                    leastRunningPkgName = pkgName;
                }
            }
        }

        // When game-assistant acceleration is off no game is spared, so protected games are judged
        // by the normal threshold like any other package.
        if (!getGameAssitantMemoryAccelerateSetting())
        {
            LogUtil.w(TAG, "Background game protect feature disabled!");
            leastRunningPkgName = "";
        }

        for (String pkgName : allAppSet)
        {
            long runningBack = currentTimeMillis - appsStatsMap.get(pkgName).getLastTimeUsed();
            LogUtil.d(TAG, "Package: " + pkgName + " Running Background(m): " + runningBack / 1000 / 60);
            // Only the one chosen game is skipped; other protected games fall through to the
            // normal-threshold check.
            if (pkgName.equals(leastRunningPkgName))
            {
                continue;
            }

            // Uses >=, so a package idle for exactly the threshold is listed.
            if (runningBack >= mBackgroundRunningForApp)
            {
                needKillApps.add(pkgName);
            }
        }

        return needKillApps;
    }

    /**
     * Parameter values are minutes and become milliseconds, then are scaled by the RAM factor,
     * with the compound multiply truncating back to long. Example: 15 minutes gives 900000 ms, and
     * a factor of 1.5 makes it 1350000. A missing key falls back to the 10- or 30-minute default
     * before scaling.
     */
    private void refreshAccCleanParams()
    {
        float deviceRamFactor = SystemMemory.getDeviceRAMFactor();

        Map<String, Integer> params = mWhiteListManager.getAccCleanParams();
        if (params.containsKey("normal_app_background_time"))
        {
            mBackgroundRunningForApp = params.get("normal_app_background_time") * 60 * 1000;
        } else
        {
            mBackgroundRunningForApp = BACKGROUND_RUNNING_FOR_APP;
        }
        mBackgroundRunningForApp *= deviceRamFactor;

        if (params.containsKey("game_app_background_time"))
        {
            mBackgroundRunningForGameApp = params.get("game_app_background_time") * 60 * 1000;
        } else
        {
            mBackgroundRunningForGameApp = BACKGROUND_RUNNING_FOR_GAME_APP;
        }
        mBackgroundRunningForGameApp *= deviceRamFactor;

        LogUtil.d(TAG, "refreshAccCleanParams"
                + " mBackgroundRunningForApp = " + mBackgroundRunningForApp
                + " mBackgroundRunningForGameApp = " + mBackgroundRunningForGameApp
                + " With device memory factor: " + deviceRamFactor);
    }

    /**
     * True only when the game mode setting is 1 and the memory accelerate setting is 1. A missing
     * mode setting reads as 0, so the result is false, while a missing accelerate setting reads as
     * 1.
     */
    private boolean getGameAssitantMemoryAccelerateSetting()
    {
        int gameMode = Settings.Global.getInt(mContext.getContentResolver(),
                "key_game_assistant_game_mode", 0);
        LogUtil.d(TAG, "fetch key_game_assistant_game_mode value " + gameMode);

        int memoryCleanSetting = Settings.Global.getInt(mContext.getContentResolver(),
                "key_game_assistant_memory_accelerate", 1);
        LogUtil.d(TAG, "fetch key_game_assistant_memory_accelerate value " + memoryCleanSetting);

        return (gameMode == 1 && memoryCleanSetting == 1);
    }
}
