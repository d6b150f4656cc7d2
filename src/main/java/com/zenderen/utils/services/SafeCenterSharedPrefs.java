/*
 * Reads and writes preference values through static methods of an external preference class that
 * is looked up by name when this class loads. If that class is absent, every getter returns the
 * caller's default, and every putter and PreferenceReady return false. Each method resolves its
 * own Method on first use and caches it in a static field; a lookup that failed with
 * NoSuchMethodException is tried again on the next call. The getters and putters are static
 * synchronized, so their caching and invocation run one thread at a time; PreferenceReady is not
 * synchronized.
 */
package com.zenderen.utils.services;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SafeCenterSharedPrefs {

    private static final String PREFERENCE_CLASS_NAME = "com.lenovo.safecenter.utils.external.SafeCenterPreferenceFile";
    /**
     * Cached reflective handles, one per external method, each null until its first successful
     * lookup.
     */
    private static Method getBooleanValue;
    private static Method getIntValue;
    private static Method getLongValue;
    private static Method getStringValue;
    private static Method putBooleanValue;
    private static Method putIntValue;
    private static Method putLongValue;
    private static Method putStringValue;

    private static Method PreferenceFileReady;

    /**
     * Null when the external class could not be loaded, which sends every method straight to its
     * fallback return.
     */
    private static Class<?> classname = null;
    static {
        try {
            classname = Class.forName(PREFERENCE_CLASS_NAME);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Forwards key and defVal to the external getBooleanValue, which decides what a missing key
     * returns; defVal is returned here only when reflection itself fails.
     */
    public synchronized static boolean getBooleanValue(Context context, String key,
                                          boolean defVal) {
        if (classname != null) {
            if (getBooleanValue == null) {
                try {
                    getBooleanValue = classname.getMethod("getBooleanValue",
                            Context.class, String.class, boolean.class);
                    getBooleanValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (getBooleanValue != null) {
                try {
                    // The Boolean result is cast and unboxed; InvocationTargetException wraps
                    // anything the external method throws, and it is swallowed like the other two
                    // exceptions.
                    boolean result = (Boolean) getBooleanValue.invoke(null, context, key, defVal);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        // Reached when the class is missing, the method cannot be found, or the invocation threw.
        return defVal;

    }

    /**
     * Same pattern as getBooleanValue, with the result cast to Integer and unboxed to int.
     */
    public synchronized static int getIntValue(Context context, String key, int defVal) {
        if (classname != null) {
            if (getIntValue == null) {
                try {
                    getIntValue = classname.getMethod("getIntValue",
                            Context.class, String.class, int.class);
                    getIntValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (getIntValue != null) {
                try {
                    Integer result = (Integer) getIntValue.invoke(null, context, key, defVal);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return defVal;

    }

    /**
     * Same pattern as getBooleanValue, with the result cast to Long and unboxed to long.
     */
    public synchronized static long getLongValue(Context context, String key, long defVal) {
        if (classname != null) {
            if (getLongValue == null) {
                try {
                    getLongValue = classname.getMethod("getLongValue",
                            Context.class, String.class, long.class);
                    getLongValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (getLongValue != null) {
                try {
                    Long result = (Long) getLongValue.invoke(null, context, key, defVal);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return defVal;
    }

    /**
     * Same pattern as getBooleanValue; defVal may be null and is then passed to the external
     * method and returned as null on failure.
     */
    public synchronized static String getStringValue(Context context, String key, String defVal) {
        if (classname != null) {
            if (getStringValue == null) {
                try {
                    getStringValue = classname.getMethod("getStringValue",
                            Context.class, String.class, String.class);
                    getStringValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (getStringValue != null) {
                try {
                    String result = (String) getStringValue.invoke(null, context, key, defVal);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return defVal;
    }

    /**
     * Returns the boolean that the external putBooleanValue returns; false also covers every
     * reflective failure, so false alone does not tell a rejected write from a missing backend.
     */
    public synchronized static boolean putBooleanValue(Context context, String key, boolean value) {
        if (classname != null) {
            if (putBooleanValue == null) {
                try {
                    putBooleanValue = classname.getMethod("putBooleanValue",
                            Context.class, String.class, boolean.class);
                    putBooleanValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (putBooleanValue != null) {
                try {
                    boolean result = (Boolean) putBooleanValue.invoke(null, context, key,
                            value);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return false;
    }

    /**
     * Same pattern as putBooleanValue, with the int value boxed for the reflective call.
     */
    public synchronized static boolean putIntValue(Context context, String key, int value) {
        if (classname != null) {
            if (putIntValue == null) {
                try {
                    putIntValue = classname.getMethod("putIntValue",
                            Context.class, String.class, int.class);
                    putIntValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (putIntValue != null) {
                try {
                    boolean result = (Boolean) putIntValue.invoke(null, context, key, value);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return false;
    }

    /**
     * Same pattern as putBooleanValue, with the long value boxed for the reflective call.
     */
    public synchronized static boolean putLongValue(Context context, String key, long value) {
        if (classname != null) {
            if (putLongValue == null) {
                try {
                    putLongValue = classname.getMethod("putLongValue",
                            Context.class, String.class, long.class);
                    putLongValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (putLongValue != null) {
                try {
                    boolean result = (Boolean) putLongValue.invoke(null, context, key, value);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return false;
    }

    /**
     * Same pattern as putBooleanValue, with the String value passed as given.
     */
    public synchronized static boolean putStringValue(Context context, String key, String value) {
        if (classname != null) {
            if (putStringValue == null) {
                try {
                    putStringValue = classname.getMethod("putStringValue",
                            Context.class, String.class, String.class);
                    putStringValue.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (putStringValue != null) {
                try {
                    boolean result = (Boolean) putStringValue.invoke(null, context, key, value);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return false;
    }

    /**
     * Returns the external PreferenceFileReady result for this context; false also means the
     * class, the method, or the call was unavailable, so "not ready" and "no backend" look the
     * same.
     */
    public static boolean PreferenceReady(Context context) {
        if (classname != null) {
            if (PreferenceFileReady == null) {
                try {
                    PreferenceFileReady = classname.getMethod("PreferenceFileReady",
                            Context.class);
                    PreferenceFileReady.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
            }
            if (PreferenceFileReady != null) {
                try {
                    boolean result = (Boolean) PreferenceFileReady.invoke(null, context);
                    return result;
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
        }

        return false;
    }
}
