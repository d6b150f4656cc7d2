/*
 * Identifies a package within a user: equality, hashing and ordering all use both the user id and
 * the name, and a null name is stored as an empty string.
 */
package com.lenovo.performance.autorun.beans;

import com.lenovo.performance.autorun.utils.AutoRunLog;

public class PackageName implements Comparable<PackageName> {
    private static final String TAG = "PackageName";
    private String mName;
    private int mUserId;

    public PackageName(int userId, String packageName) {
        mUserId = userId;
        if (packageName == null) {
            mName = "";
        } else {
            mName = packageName;
        }
    }

    public String getName() {
        return mName;
    }

    public int getUserId() {
        return mUserId;
    }

    @Override
    public int hashCode() {
        // Hashes the joined text, so user 1 with name 2a and user 12 with name a hash alike;
        // equals still tells them apart.
        return (mUserId + mName).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A non-PackageName argument fails the cast, is logged, and yields false.
        try {
            if (obj != null && mName != null) {
                final PackageName other = (PackageName) obj;
                return mUserId == other.mUserId && mName.equals(other.mName);
            }
        } catch (ClassCastException e) {
            AutoRunLog.e(TAG, "ClassCastException failed!", e);
        }
        return false;
    }

    @Override
    public int compareTo(PackageName another) {
        // A null argument sorts after this one.
        if (another == null) {
            return -1;
        }
        // Orders by user id first, then by name.
        final int userIdResult = Integer.valueOf(mUserId).compareTo(Integer.valueOf(another.mUserId));
        if (userIdResult != 0) {
            return userIdResult;
        }
        return mName.compareTo(another.mName);
    }
}
