package com.lenovo.performance.autorun.utils;

import java.util.Arrays;

/**
 * Builds a hash code from a row of values, in the order they are appended.
 * getInstance() hands out a fresh helper, so concurrent hashCode() calls don't share state.
 */
public class HashCodeHelper {
    private int mHashCode = 17;

    public static HashCodeHelper getInstance() {
        return new HashCodeHelper();
    }

    public HashCodeHelper appendObj(Object... objs) {
        mHashCode = 31 * mHashCode + Arrays.hashCode(objs);
        return this;
    }

    public HashCodeHelper appendInt(int value) {
        mHashCode = 31 * mHashCode + value;
        return this;
    }

    public int getHashCode() {
        return mHashCode;
    }
}
