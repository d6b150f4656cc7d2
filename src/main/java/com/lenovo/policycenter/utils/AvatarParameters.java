/*
 * Holds a small string-to-string map and reads it back either by key or by index, returning an
 * empty string when an index is at or past the map's size.
 */
package com.lenovo.policycenter.utils;

import android.util.ArrayMap;

public class AvatarParameters {
    private ArrayMap<String, String> param = new ArrayMap<String, String>(5);

    public AvatarParameters() {
        param.clear();
    }

    public void put(String key, String value) {
        param.put(key, value);
    }

    /**
     * Positions follow the ArrayMap's own ordering of keys, which need not match the order of the
     * put calls, so the key and value at one index come from getKey and getValue together.
     */
    public String getValue(int pos) {
        if (param.size() > pos) {
            return param.get(param.keyAt(pos));
        }
        return "";
    }

    public String getKeyValue(String key) {
        return param.get(key);
    }

    public String getKey(int pos) {
        if (param.size() > pos) {
            return param.keyAt(pos);
        }
        return "";
    }

    public int size() {
        return param.size();
    }
}
