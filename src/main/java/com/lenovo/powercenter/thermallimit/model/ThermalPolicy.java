/*
 * Holds one model's thermal policy: version, model, API level, an enable flag and a list of
 * PolicyItem entries found by id. getPolicyItem scans the list and returns the first match.
 * replacePolicyItem appends an item whose id is new, or swaps out the existing entry when
 * PolicyItem.equals says they differ.
 */
package com.lenovo.powercenter.thermallimit.model;

import java.util.List;

/**
 * 每个型号对应的温控策略封装。
 */
public class ThermalPolicy {
    private int versionCode;
    private String versionName;
    private String model;
    private int apiLevel;
    private boolean enable;
    private List<PolicyItem> policies;

    public ThermalPolicy(int versionCode, String versionName, String model, int apiLevel, boolean enable, List<PolicyItem> policies) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.model = model;
        this.apiLevel = apiLevel;
        this.enable = enable;
        this.policies = policies;
    }

    public String getModel() {
        return model;
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<PolicyItem> getPolicies() {
        return policies;
    }

    /**
     * A null or empty list returns null, null entries are skipped, and with duplicate ids the
     * first entry wins.
     */
    public PolicyItem getPolicyItem(int id) {
        if (policies == null || policies.size() == 0) {
            return null;
        }

        for (PolicyItem item : policies) {
            if (item != null && item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * A replaced item moves to the end of the list. The policies list must be non-null and
     * modifiable, or add and remove throw.
     */
    public void replacePolicyItem(PolicyItem item) {
        PolicyItem old = getPolicyItem(item.getId());
        if (old == null) {
            policies.add(item);
        } else if (!old.equals(item)) {
            policies.remove(old);
            policies.add(item);
        }
    }

}
