/*
 * Stores and reads strings in the "userdata" SharedPreferences under a key made of two parts
 * joined by #, so saveValue(ctx, "a", "b", v) writes key a#b. The singleton keeps no state of its
 * own; each call opens the preferences through the Context it is given.
 */
package com.lenovo.lsf.lenovoid.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide singleton over the private "userdata" preferences file.
 */
public class UserDataStore {
    private static UserDataStore instance;

    private UserDataStore() {
    }

    public static synchronized UserDataStore getInstance() {
        UserDataStore userDataStore;
        synchronized (UserDataStore.class) {
            if (instance == null) {
                instance = new UserDataStore();
            }
            userDataStore = instance;
        }
        return userDataStore;
    }

    public boolean saveValue(Context context, String str, String str2, String value) {
        boolean saved;
        try {
            SharedPreferences.Editor edit = context.getSharedPreferences("userdata", Context.MODE_PRIVATE).edit();
            edit.putString(str + "#" + str2, value);
            // commit writes synchronously and returns whether the write reached storage. Any
            // exception gives false.
            saved = edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
            saved = false;
        }
        return saved;
    }

    /**
     * Returns null when the key is absent or reading fails.
     */
    public String getValue(Context context, String str, String str2) {
        String value = null;
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
            String key = str + "#" + str2;
            boolean contains = sharedPreferences.contains(key);
            if (contains) {
                value = sharedPreferences.getString(key, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
