/*
 * Holds one policy entry: an id, a name, an enabled flag and a map from level to value. There are
 * no setters, and equality covers all four fields, which ThermalPolicy.replacePolicyItem relies on
 * to skip unchanged items.
 */
package com.lenovo.powercenter.thermallimit.model;

import java.util.Map;
import java.util.Objects;

public class PolicyItem {
    private int id;
    private String name;
    private boolean enable;
    /**
     * Stored as passed in and returned by getLevels without copying, so changes to this map show
     * through the item.
     */
    private Map<Integer, Integer> levels;

    public PolicyItem(int id, String name, boolean enable, Map<Integer, Integer> levels) {
        this.id = id;
        this.name = name;
        this.enable = enable;
        this.levels = levels;
    }

    public int getId() {
        return id;
    }

    public boolean isEnable() {
        return enable;
    }

    public Map<Integer, Integer> getLevels() {
        return levels;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // PolicyItem.
        if (o == null || getClass() != o.getClass()) return false;
        PolicyItem that = (PolicyItem) o;
        return id == that.id && enable == that.enable && Objects.equals(name, that.name) && Objects.equals(levels, that.levels);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, enable, levels);
    }

}
