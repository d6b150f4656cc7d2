/*
 * Turns a JSON array of thermal policies into the one that fits the device. parse reads the array
 * with Gson and gives null on empty or malformed input. selectBestMatchPolicy then picks by device
 * model and API level, preferring a model match over the DEFAULT entry. toJson renders objects for
 * logging, and testGenerateSampleJson builds two sample policies and logs their JSON to show the
 * expected format.
 */
package com.lenovo.powercenter.thermallimit;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lenovo.powercenter.thermallimit.model.PolicyItem;
import com.lenovo.powercenter.thermallimit.model.ThermalPolicy;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThermalPolicyParser {
    private static final String TAG = "ThermalPolicyParser";

    private static final String MODEL_DEFAULT = "DEFAULT";

    private static final Gson GSON;
    static {
        GSON = new GsonBuilder().create();
    }

    // 解析最适合当前机型配置
    static ThermalPolicy parseBestMatchPolicy(String jsonStr) {
        // Returns null when the text is empty or malformed, holds no entries, or nothing matches.
        return selectBestMatchPolicy(parse(jsonStr));
    }

    private static List<ThermalPolicy> parse(String jsonStr) {
        if (ZuiThermalLimitController.DEBUG) {
            LogUtil.v(TAG, "parse: " + jsonStr);
        }

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        List<ThermalPolicy> policyList;
        Type jsonType = new TypeToken<List<ThermalPolicy>>() {
        }.getType();

        try {
            policyList = GSON.fromJson(jsonStr, jsonType);
        } catch (JsonParseException e) {
            LogUtil.e(TAG, "parse: failed , e=" + e);
            return null;
        }
        return policyList;
    }

    private static ThermalPolicy selectBestMatchPolicy(List<ThermalPolicy> policyList) {
        if (policyList == null || policyList.size() == 0) {
            return null;
        }

        ThermalPolicy defaultPolicy = null;// Model = DEFAULT 的默认配置
        ThermalPolicy matchPolicy = null; // 最佳匹配
        for (ThermalPolicy thermalPolicy : policyList) {
            if (thermalPolicy == null) {
                continue;
            }
            String model = thermalPolicy.getModel();
            if (TextUtils.isEmpty(model)) {
                continue;
            }

            // An entry whose API level equals SDK_INT always replaces the current default, while a
            // level-0 entry is taken only if none is chosen yet; so an exact match beats level 0
            // in either order, and the last exact match wins.
            if (MODEL_DEFAULT.equals(model)) {
                // ApiLevel 等于当前 ApiLevel 时使用，
                // 否则使用第一个 ApiLevel 为 0 的配置
                if (thermalPolicy.getApiLevel() == Build.VERSION.SDK_INT
                        || (thermalPolicy.getApiLevel() == 0 && defaultPolicy == null)) {
                    defaultPolicy = thermalPolicy;
                }
                continue;
            }

            // Entries match when Build.MODEL ends with their model string; the first level-0 match
            // is kept as a fallback, the first exact SDK_INT match replaces it and ends the loop,
            // and other API levels are ignored. E.g. with [DEFAULT/0, M/0, M/SDK_INT] on a device
            // whose model ends with M, the result is M/SDK_INT; without that entry it is M/0; with
            // no M entries it is DEFAULT/0.
            if (Build.MODEL.endsWith(model)) {
                // 判断匹配 Api level，没有 model api Level 就是0
                if (matchPolicy == null && thermalPolicy.getApiLevel() == 0) {
                    matchPolicy = thermalPolicy;
                    continue;
                }

                if (thermalPolicy.getApiLevel() == Build.VERSION.SDK_INT) {
                    matchPolicy = thermalPolicy;
                    break;
                }
            }
        }

        return matchPolicy != null ? matchPolicy : defaultPolicy;
    }

    static String toJson(Object o) {
        // Any serialization error comes back as its message, so callers always get a string for
        // logging instead of an exception.
        try {
            return GSON.toJson(o);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Only logs the generated JSON; nothing is returned or stored.
     */
    public static void testGenerateSampleJson() {
        List<ThermalPolicy> policyList = new ArrayList<>();

        List<PolicyItem> localPolicyItems = new ArrayList<>();
        Map<Integer, Integer> refreshRateLevels = new HashMap<>();
        refreshRateLevels.put(2, 90);
        refreshRateLevels.put(3, 60);
        refreshRateLevels.put(4, 60);
        localPolicyItems.add(new PolicyItem(1, "refresh_rate", true, refreshRateLevels));
        localPolicyItems.add(new PolicyItem(2, "5g_nr", true, null));
        localPolicyItems.add(new PolicyItem(3, "speaker", true, null));
        localPolicyItems.add(new PolicyItem(4, "camera", true, null));
        ThermalPolicy localPolicy = new ThermalPolicy(
                1000,
                "1.0.0",
                MODEL_DEFAULT,
                0,
                true,
                localPolicyItems);
        policyList.add(localPolicy);


        List<PolicyItem> serverPolicyItems = new ArrayList<>();
        Map<Integer, Integer> serverRefreshRateLevels = new HashMap<>();
        serverRefreshRateLevels.put(2, 90);
        serverRefreshRateLevels.put(3, 60);
        serverRefreshRateLevels.put(4, 30);
        serverPolicyItems.add(new PolicyItem(1, "refresh_rate", true, serverRefreshRateLevels));
        serverPolicyItems.add(new PolicyItem(2, "5g_nr", false, null));

        ThermalPolicy serverPolicy = new ThermalPolicy(
                1001,
                "1.0.1",
                "L79031",
                0,
                true,
                serverPolicyItems);
        policyList.add(serverPolicy);

        Log.d(TAG, "testGenerateSampleJson: " + GSON.toJson(policyList));
    }
}
