/*
 * Reacts to boot-completed, screen-on and power-connected broadcasts. Screen-on asks the limit
 * controller to recompute its limit. Boot and power-connected, and screen-on too when DEBUG is
 * set, first pass the 30-second throttle in ThermalLimitConfig and then post one task to the
 * controller's work handler. That task merges an app-private zui_thermal_limit.conf into the
 * loaded policy, then copies an app-private bsp_thermal_engine.conf into the system thermal config
 * directory and, only if a copy happened, restarts thermal-engine through ctl.restart.
 */
package com.lenovo.powercenter.thermallimit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemProperties;

import com.lenovo.powercenter.thermallimit.model.ThermalPolicy;
import com.zenderen.utils.io.FileUtils;
import com.zenderen.utils.io.IOUtils;
import com.zenderen.utils.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ThermalLimitReceiver extends BroadcastReceiver {
    private static final String TAG = "ThermalLimitReceiver";

    public static final IntentFilter INTENT_FILTER;
    static {
        INTENT_FILTER = new IntentFilter();
        INTENT_FILTER.addAction(Intent.ACTION_BOOT_COMPLETED);
        INTENT_FILTER.addAction(Intent.ACTION_SCREEN_ON);
        INTENT_FILTER.addAction(Intent.ACTION_POWER_CONNECTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Actions outside INTENT_FILTER are dropped here as well, so the switch below only sees
        // the three listed actions.
        if (context == null || action == null || !INTENT_FILTER.hasAction(action)) {
            LogUtil.w(TAG, "onReceive: context or intent.action is null");
            return;
        }

        LogUtil.d(TAG, "onReceive: action=" + action);
        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                // 手动更新限制
                ZuiThermalLimitController.getInstance(context).manuallyUpdateLimit();

                // With DEBUG set there is no break, so screen-on falls through to the update path
                // after the manual refresh.
                if (!ZuiThermalLimitController.DEBUG) {
                    break;
                }
                // DEBUG 情况下往下执行
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_POWER_CONNECTED:
                // A throttled check ends the whole call and nothing is posted.
                if (!ThermalLimitConfig.getInstance(context).isCheckUpdate()) {
                    return;
                }

                // Both steps run in order inside one task on the work handler, so file I/O stays
                // off the caller's thread and the policy merge always precedes the engine file
                // copy.
                ZuiThermalLimitController.getInstance(context).getWorkHandler().post(() -> {
                    // 更新热管理策略
                    updateZuiThermalLimitPolicy(context);
                    // 处理内核 bsp_thermal_engine.conf 更新相关
                    updateBspThermalEnginePolicy(context);
                });
                break;

            default:
                break;
        }
    }

    /**
     * 热管理策略更新,合并规则: 更新策略优先
     */
    private void updateZuiThermalLimitPolicy(Context context) {
        File configFile = new File(context.getFilesDir().getAbsolutePath(), "zui_thermal_limit.conf");
        // No downloaded file means nothing to merge; a read failure or an unparsable file also
        // leaves the current policy unchanged.
        if (!configFile.exists()) {
            return;
        }

        String configString;
        try (FileInputStream fileInputStream = new FileInputStream(configFile)) {
            configString = IOUtils.toString(fileInputStream);
        } catch (IOException e) {
            LogUtil.w(TAG, "configString " + e);
            return;
        }

        ThermalPolicy thermalPolicy = ThermalPolicyParser.parseBestMatchPolicy(configString);
        if (thermalPolicy != null) {
            ThermalLimitConfig.getInstance(context).updatePolicy(thermalPolicy);
        }
    }

    /**
     * 将 bsp_thermal_engine.conf 复制到系统温控配置目录，成功后重启 thermal-engine
     */
    private void updateBspThermalEnginePolicy(Context context) {
        if (!updateBspThermalEnginePolicySucceed(context)) {
            return;
        }

        // 更新策略后重启 thermal-engine
        SystemProperties.set("ctl.restart", "thermal-engine");
        LogUtil.w(TAG, "updateBspThermalEnginePolicy: ctl.restart thermal-engine");
    }

    // 更新 bsp_thermal_engine.conf
    private boolean updateBspThermalEnginePolicySucceed(Context context) {
        // 系统温控配置文件目录
        String thermalConfigDirectory = ThermalLimitConfig.getInstance(context).getSystemThermalConfigDirectory();
        if (thermalConfigDirectory == null) {
            LogUtil.w(TAG, "updateBspThermalEnginePolicySucceed: skip update, thermalConfigDirectory == null");
            return false;
        }

        // The system file is left untouched while the controller reports it is limiting, so this
        // receiver never restarts the engine during an active limit.
        if (ZuiThermalLimitController.getInstance(context).isLimiting()) {
            LogUtil.w(TAG, "updateBspThermalEnginePolicySucceed: skip update, ZuiThermalLimitController isLimiting");
            return false;
        }

        File config = new File(context.getFilesDir().getAbsolutePath()
                , "bsp_thermal_engine.conf");
        if (!config.exists()) {
            return false;
        }

        File configSystemFile = new File(thermalConfigDirectory, "bsp_thermal_engine.conf");
        // Identical content returns false, so the engine is not restarted.
        try {
            // 内容相同就跳过
            if (FileUtils.contentEquals(config, configSystemFile)) {
                LogUtil.d(TAG, "updatePolicy: content is identical");
                return false;
            }

            // 先删除再复制
            if (configSystemFile.exists()) {
                FileUtils.deleteQuietly(configSystemFile);
            }

            FileUtils.copyFile(config, configSystemFile);
            // 0660 gives owner and group read and write and nothing to others; -1 for uid and gid
            // leaves ownership unchanged.
            android.os.FileUtils.setPermissions(configSystemFile, 0660, -1, -1);
            LogUtil.w(TAG, "updatePolicy: copyFile");
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "", e);
            return false;
        }
    }
}
