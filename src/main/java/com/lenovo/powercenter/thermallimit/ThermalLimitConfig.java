/*
 * Holds the single thermal policy for the process. It is parsed once from a bundled JSON resource,
 * merged with downloaded updates that carry a higher version code, and queried to turn a thermal
 * level code into a limit value per limit type. isCheckUpdate allows a check only when more than
 * 30 seconds have passed since the last successful merge. The system thermal config directory is
 * fetched lazily from a security service and cached.
 */
package com.lenovo.powercenter.thermallimit;

import android.content.Context;

import com.lenovo.powercenter.R;
import com.lenovo.powercenter.thermallimit.model.PolicyItem;
import com.lenovo.powercenter.thermallimit.model.ThermalPolicy;
import com.zenderen.utils.io.IOUtils;
import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.services.ZuiSecurityServer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ThermalLimitConfig {
    private static final String TAG = "ThermalLimitConfig";

    private static final int MIN_CHECK_UPDATE_INTERVAL = 30 * 1000; // 30s
    private static volatile ThermalLimitConfig sInstance;

    private ThermalPolicy mThermalPolicy;
    /**
     * Stays 0 until an update is merged, so isCheckUpdate passes on the first check; only
     * updatePolicy sets it, and only when it actually applies items.
     */
    private long mLastUpdateTime;
    private String mSystemThermalConfigDirectory;

    private ThermalLimitConfig(Context context) {
        initPolicy(context);
    }

    /**
     * Double-checked locking on a volatile field; only the first caller's context is used, so the
     * bundled policy is parsed exactly once.
     */
    public static ThermalLimitConfig getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ThermalLimitConfig.class) {
                if (sInstance == null) {
                    sInstance = new ThermalLimitConfig(context);
                }
            }
        }
        return sInstance;
    }

    public String getSystemThermalConfigDirectory() {
        // A null service or a null directory is not cached, so the lookup is retried on the next
        // call.
        if (mSystemThermalConfigDirectory == null) {
            ZuiSecurityServer zuiSecurityServer = ZuiSecurityServer.getInstance();
            if (zuiSecurityServer == null) {
                LogUtil.w(TAG, "getSystemThermalConfigDirectory: zuiSecurityServer == null");
                return null;
            }
            mSystemThermalConfigDirectory = zuiSecurityServer.getThermalConfigDirectory();
            LogUtil.w(TAG, "getSystemThermalConfigDirectory: "
                    + "thermalConfigDirectory=" + mSystemThermalConfigDirectory);
        }
        return mSystemThermalConfigDirectory;
    }

    private void initPolicy(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.zui_thermal_limit_config);
        try {
            String thermalLimitConfigJson = IOUtils.toString(inputStream);
            mThermalPolicy = ThermalPolicyParser.parseBestMatchPolicy(thermalLimitConfigJson);
            LogUtil.w(TAG, "initPolicy: " + ThermalPolicyParser.toJson(mThermalPolicy));
        } catch (IOException e) {
            LogUtil.e(TAG, "initPolicy: failed " + e);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

        // When reading or parsing fails the policy stays null; updatePolicy then skips every
        // update and resolvePolicy returns 0 for every id.
        if (mThermalPolicy == null) {
            // 这里不应该发生
            LogUtil.e(TAG, "initPolicy: fatal error, parse local resources but mThermalPolicy == null");
        }
    }

    void updatePolicy(ThermalPolicy updatePolicy) {
        if (mThermalPolicy == null) {
            LogUtil.e(TAG, "updatePolicy: mThermalPolicy == null, skip");
            return;
        }
        int lastVersionCode = mThermalPolicy.getVersionCode();
        int versionCode = updatePolicy.getVersionCode();
        // Only strictly newer versions are merged; e.g. with local 1000, an update of 1001
        // replaces its items and becomes the local version, while a later 1001 or 1000 is ignored.
        if (versionCode <= lastVersionCode) {
            return;
        }

        LogUtil.w(TAG, "updatePolicy: " + ThermalPolicyParser.toJson(updatePolicy));
        // 用更新策略中的 policyItem 替换本地策略
        List<PolicyItem> updatePolicies = updatePolicy.getPolicies();
        // A null item list returns before the version and timestamp change, so a later update with
        // the same version can still be merged.
        if (updatePolicies == null) {
            return;
        }
        for (PolicyItem policyItem : updatePolicies) {
            if (policyItem != null) {
                mThermalPolicy.replacePolicyItem(policyItem);
            }
        }
        mThermalPolicy.setVersionCode(updatePolicy.getVersionCode());
        mLastUpdateTime = System.currentTimeMillis();
    }

    boolean isCheckUpdate() {
        boolean result = (System.currentTimeMillis() - mLastUpdateTime) > MIN_CHECK_UPDATE_INTERVAL;
        if (!result) {
            LogUtil.w(TAG, "isCheckUpdate: too frequent, skip this check");
        }
        return result;
    }

    /**
     * SOURCE retention: the annotation only marks int parameters for source checks and is absent
     * at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ThermalLimitTypeId {
        // 刷新率
        int THERM_ID_REFRESH_RATE = 1;
        // 5G NR
        int THERM_ID_5G_NR = 2;
        // 扬声器
        int THERM_ID_SPEAKER = 3;
        // 摄像头
        int THERM_ID_CAMERA = 4;
        // 风扇
        int THERM_ID_FAN = 5;
    }

    int resolvePolicy(@ThermalLimitTypeId int id, int levelCode) {
        if (mThermalPolicy == null) {
            return 0;
        }

        PolicyItem policyItem = mThermalPolicy.getPolicyItem(id);
        if (policyItem == null || !policyItem.isEnable()) {
            return 0;
        }

        // A missing or empty level table passes levelCode through unchanged; otherwise the code is
        // a key, e.g. with {2:90, 3:60, 4:60}, level 3 gives 60 and the absent level 1 gives 0.
        if (policyItem.getLevels() == null || policyItem.getLevels().size() == 0) {
            return levelCode;
        }

        Integer result = policyItem.getLevels().get(levelCode);
        return result == null ? 0 : result;
    }
}
