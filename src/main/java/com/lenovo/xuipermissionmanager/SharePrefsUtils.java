/*
 * Thin static wrappers over SafeCenterSharedPrefs for booleans, ints and strings. List storage
 * serializes a list with Gson into one JSON array string under a single key. Reading parses that
 * string back element by element into the requested class.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

import java.util.ArrayList;
import java.util.List;

public class SharePrefsUtils {
    /**
     * Also read as a Settings.System key by SensitiveBehaviorController, not only through these
     * helpers.
     */
    public static final String KEY_SENSITIVE_ACTION_SWITCH = "permission_sensitivi_action_switch";
    public static final String KEY_COPY_ACTION_SWITCH = "permission_copy_action_switch";


    public static boolean putBoolean(Context context, String key, boolean value) {
        return SafeCenterSharedPrefs.putBooleanValue(context, key, value);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return SafeCenterSharedPrefs.getBooleanValue(context, key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return SafeCenterSharedPrefs.putIntValue(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return SafeCenterSharedPrefs.getIntValue(context, key, defaultValue);
    }

    public static boolean putString(Context context, String key, String value) {
        return SafeCenterSharedPrefs.putStringValue(context, key, value);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return SafeCenterSharedPrefs.getStringValue(context, key, defaultValue);
    }

    /**
     * Same store call as putBoolean, but the success result is dropped.
     */
    public static void putIsUsedByPkg(Context context, String key, boolean value) {
        SafeCenterSharedPrefs.putBooleanValue(context, key, value);
    }

    public static boolean getIsUsedByPkg(Context context, String key, boolean defaultValue) {
        return SafeCenterSharedPrefs.getBooleanValue(context, key, defaultValue);
    }

    public static <T> void putListData(Context context, String key, List<T> dataList) {
        // A null list is not written, so any previously stored list stays in place.
        if (null != dataList) {
            Gson gson = new Gson();
            // 转换成json数据，再保存
            String strJson = gson.toJson(dataList);
            putString(context, key, strJson);
        }
    }

    /**
     * 获取本地存储中的数据list
     *
     * @return list
     */
    public static <T> List<T> getListData(Context context, String key, Class<T> cls) {
        List<T> dataList = new ArrayList<T>();
        // A missing key yields "", which returns an empty, modifiable list.
        String strJson = getString(context, key, "");
        if (TextUtils.isEmpty(strJson)) {
            return dataList;
        }
        Gson gson = new Gson();
        // Each element is decoded with cls because the generic T is erased at runtime. A stored
        // value that is not a JSON array makes getAsJsonArray throw.
        JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();
        for (JsonElement elem : array) {
            dataList.add(gson.fromJson(elem, cls));
        }
        return dataList;
    }
}
