/*
 * Wraps a hidden platform app-ops policy object, reached through reflection, behind plain Java
 * calls for op codes, default modes and states, notes, exempt apps and policy file paths. The
 * first use goes through getInstance. That constructs the object, which calls initClass once to
 * resolve every reflected method and field and to build the policy instance. Each later query
 * reads those shared static handles. Static blocks pick op code numbers and the clipboard switch
 * from the SDK level when the class loads. Every query falls back to a fixed default when
 * reflection failed or a handle is missing, so callers never see the reflective exceptions.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * All reflective state is static, so every instance shares one policy object and one set of method
 * handles.
 */
public class ZuiOpsWrapper {
    // Current implementation uses reflection on hidden methods and APIs.

    private static final String TAG = "ZuiOpsWrapper";
    /**
     * The value is not final because initClass may overwrite it with the value read from the
     * platform's op manager class on SDK levels above 25.
     */
    public static int ZUI_OP_BEGIN = 200;


    public static final int ZUI_OP_PERM_COUNT = 26;

    /**
     * Each op code is an offset from ZUI_OP_BEGIN. With the initial value of 200 on SDK 26 or
     * higher, OP_BOOT_COMPLETED is 200 and OP_BLUETOOTH is 202.
     */
    public static int OP_BOOT_COMPLETED = ZUI_OP_BEGIN + 0;
    public static int OP_CHANGE_WIFI_STATE = ZUI_OP_BEGIN + 1;
    public static int OP_BLUETOOTH = ZUI_OP_BEGIN + 2;
    public static int OP_SEND_MMS = ZUI_OP_BEGIN + 3;
    public static int OP_READ_MMS = ZUI_OP_BEGIN + 4;
    public static int OP_WRITE_MMS = ZUI_OP_BEGIN + 5;
    public static int OP_CREATE_SHORTCUT = ZUI_OP_BEGIN + 6;
    public static int OP_DELETE_SMS = ZUI_OP_BEGIN + 7;
    public static int OP_DELETE_MMS = ZUI_OP_BEGIN + 8;
    public static int OP_DELETE_CONTACTS = ZUI_OP_BEGIN + 9;
    public static int OP_DELETE_CALL_LOG = ZUI_OP_BEGIN + 10;
    public static int OP_DATA_CONNECT_CHANGE = ZUI_OP_BEGIN + 11;
    public static int OP_ACCESS_GALLERY = ZUI_OP_BEGIN + 12;
    public static int OP_NFC_CHANGE = ZUI_OP_BEGIN + 13;
    /**
     * Offset 14 is skipped. These two ops are not remapped by the static block below, so they stay
     * 215 and 216 at every SDK level.
     */
    public static int OP_KEYGUARD_WINDOW  = ZUI_OP_BEGIN + 15;
    public static int OP_READ_CLIPBOARD_CONTENT  = ZUI_OP_BEGIN + 16;
    /**
     * These two are plain numbers rather than offsets, and both are replaced on SDK levels below
     * 26 (60 and 63).
     */
    public static int OP_GET_DEVICE_INFO  = 51;
    public static int OP_GET_PHONE_NUMBER  = 65;


    public static final String OP_PERM_STR_WRITE_SMS = "android.permission.WRITE_SMS";
    public static final String OP_PERM_STR_READ_CELL_BROADCASTS = "android.permission.READ_CELL_BROADCASTS";
    public static final String OP_PERM_STR_READ_PHONE_NUMBERS = "android.permission.READ_PHONE_NUMBERS";

    static {
        // Older platforms use different op codes
        if (Build.VERSION.SDK_INT < 26) {
                // Static initializers run in text order, so this block overwrites the offset-based
                // values assigned above. On SDK 25, for example, OP_BOOT_COMPLETED becomes 53
                // instead of 200.
                OP_CHANGE_WIFI_STATE = 48;
                OP_BLUETOOTH = 49;
                OP_SEND_MMS = 50;
                OP_READ_MMS = 51;
                OP_WRITE_MMS = 52;
                OP_BOOT_COMPLETED  = 53;
                OP_NFC_CHANGE  = 54;
                OP_DELETE_SMS = 55;
                OP_DELETE_MMS = 56;
                OP_DELETE_CONTACTS = 57;
                OP_DELETE_CALL_LOG = 58;
                OP_DATA_CONNECT_CHANGE = 59;
                OP_GET_DEVICE_INFO = 60;
                OP_CREATE_SHORTCUT = 61;
                OP_ACCESS_GALLERY = 62;
                OP_GET_PHONE_NUMBER = 63;
        }
    }

    /**
     * Mode that lets the user approve or disapprove the operation.
     */
    public static final int MODE_ASK = 10;

    /**
     * Each constructor call replaces this shared context, including calls made outside
     * getInstance.
     */
    private static Context mContext = null;
    /**
     * A non-null value means initClass finished building the policy object. The constructor uses
     * this to decide whether to run initialization again.
     */
    private static Object mPolicy = null;

    /**
     * Each handle is filled at most once, because initClass checks for null first. A retry after a
     * partial failure therefore keeps the handles already found.
     */
    private static Method mIsControlAllowedMethod = null;
    private static Method mGetOpCodeAliasMethod = null;
    private static Method mGetDefaultModeMethod = null;
    private static Method mGetDefaultStateMethod = null;
    private static Method mGetNoteMethod = null;
    private static Method mIsCtsAppMethod = null;
    private static Method mMakeCopyPolicyFileMethod = null;
    private static Field mPolicyDirField = null;
    private static Field mPolicyFileField = null;
    private static Field mZuiOpsBeginField = null;
    private static ZuiOpsWrapper mInstance = null;
    public static boolean KEYGUARD_WINDOW_ENABLED = false;
    public static boolean READ_CLIPBOARD_CONTENT_ENABLED = false;

    /**
     * Returns the flag set once at class load by the static block below. The value is logged on
     * each call.
     */
    public static boolean getCopySwitch(){
        Utils.log(TAG, "READ_CLIPBOARD_CONTENT_ENABLED = " + READ_CLIPBOARD_CONTENT_ENABLED + ", SDK_INT = " + Build.VERSION.SDK_INT);
        return READ_CLIPBOARD_CONTENT_ENABLED;
    }

    static {
        try {
            // The flag becomes true only on SDK 30 or higher and is never changed again in this
            // class.
            if ((Build.VERSION.SDK_INT >= 30)) {
                READ_CLIPBOARD_CONTENT_ENABLED = true;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Synchronized so that concurrent first calls build a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized ZuiOpsWrapper getInstance(Context ctx){
        if(mInstance == null){
            mInstance = new ZuiOpsWrapper(ctx);
        }
        return mInstance;
    }

    /**
     * Initialization is skipped once the policy object exists. If an earlier attempt failed before
     * creating it, each new construction tries initClass again.
     */
    public ZuiOpsWrapper(Context ctx) {
        mContext = ctx;
        if(mPolicy == null){
            initClass(ctx);
            Utils.log(TAG, "initClass");
        }
    }

    /**
     * The threshold matches the static block's "below 26" test, so SDK 26 counts as new and SDK 25
     * as old.
     */
    public static boolean isNewZui() {
        return Build.VERSION.SDK_INT > 25;
    }

    /**
     * The two branches load different policy classes with different method signatures. The first
     * exception stops all remaining lookups, and any handle not yet resolved stays null.
     */
    private static synchronized void initClass(Context context) {
        try {
            if (ZuiOpsWrapper.isNewZui()) {
                // Only this branch resolves getOpCodeAlias, isExemptApp and makeCopyPolicyFile.
                // Only the other branch resolves isControlAllowed.
                Class<?> policyClass = Class.forName("android.app.ZuiOpsPolicy");

                if (mGetOpCodeAliasMethod == null) {
                    mGetOpCodeAliasMethod = policyClass.getMethod("getOpCodeAlias", new Class<?>[] {
                        int.class
                    });
                    mGetOpCodeAliasMethod.setAccessible(true);
                }
                if (mGetDefaultModeMethod == null) {
                    mGetDefaultModeMethod = policyClass.getMethod("getDefaultMode", new Class<?>[] {
                        int.class, int.class, int.class, String.class
                    });
                    mGetDefaultModeMethod.setAccessible(true);
                }
                if (mGetDefaultStateMethod == null) {
                    mGetDefaultStateMethod = policyClass.getMethod("getDefaultState", new Class<?>[] {
                        int.class, int.class, String.class
                    });
                    mGetDefaultStateMethod.setAccessible(true);
                }
                if (mGetNoteMethod == null) {
                    mGetNoteMethod = policyClass.getMethod("getNote", new Class<?>[] {
                        int.class, String.class
                    });
                    mGetNoteMethod.setAccessible(true);
                }
                if (mIsCtsAppMethod == null) {
                    mIsCtsAppMethod = policyClass.getMethod("isExemptApp", new Class<?>[] {
                        String.class
                    });
                    mIsCtsAppMethod.setAccessible(true);
                }

                if (mPolicyDirField == null) {
                    mPolicyDirField = policyClass.getField("ZUI_DEFAULT_POLICY_DIR");
                    mPolicyDirField.setAccessible(true);
                }
                if (mPolicyFileField == null) {
                    mPolicyFileField = policyClass.getField("ZUI_DEFAULT_POLICY_FILE");
                    mPolicyFileField.setAccessible(true);
                }

                // The policy object is built after the method and field lookups. A failure in
                // those lookups leaves mPolicy null, so a later constructor retries.
                if (mPolicy == null) {
                    Constructor<?> ctor = policyClass.getConstructor(new Class<?>[] {
                        Context.class
                    });
                    mPolicy = ctor.newInstance(context);
                }

                // If this lookup or the one below throws, mPolicy is already set, so no retry
                // happens and makeCopyPolicyFile stays a no-op.
                Class<?> opsManagerClass = Class.forName("android.app.ZuiOpsManager");
                if (mZuiOpsBeginField == null) {
                    mZuiOpsBeginField = opsManagerClass.getDeclaredField("ZUI_OP_BEGIN");
                    if (mZuiOpsBeginField != null) {
                        mZuiOpsBeginField.setAccessible(true);
                        // A null receiver is passed, so the field is read as a static value.
                        ZUI_OP_BEGIN = mZuiOpsBeginField.getInt(null);
                        LogUtil.d(TAG, "initClass get ZUI_OP_BEGIN " + ZUI_OP_BEGIN);
                    }
                }                
                if (mMakeCopyPolicyFileMethod == null) {
                    mMakeCopyPolicyFileMethod = policyClass.getMethod("makeCopyPolicyFile", new Class<?>[] {
                    });
                    mMakeCopyPolicyFileMethod.setAccessible(true);
                }
            } else {
                Log.d(TAG, "ShenqiOpsPolicy");
                Class<?> appOpsClass = Class.forName("android.app.AppOpsManager");
                if (mIsControlAllowedMethod == null) {
                    mIsControlAllowedMethod = appOpsClass.getMethod("isControlAllowed", new Class<?>[] {
                        int.class, String.class
                    });
                    mIsControlAllowedMethod.setAccessible(true);
                }
                Class<?> policyClass = Class.forName("android.app.ShenqiOpsPolicy");
                // The older policy takes three arguments (op, uid, package), and getDefaultMode
                // picks the matching call with isNewZui.
                if (mGetDefaultModeMethod == null) {
                    mGetDefaultModeMethod = policyClass.getMethod("getDefaultMode", new Class<?>[] {
                        int.class, int.class, String.class
                    });
                    mGetDefaultModeMethod.setAccessible(true);
                }
                if (mGetDefaultStateMethod == null) {
                    mGetDefaultStateMethod = policyClass.getMethod("getDefaultState", new Class<?>[] {
                        int.class, int.class, String.class
                    });
                    mGetDefaultStateMethod.setAccessible(true);
                }
                if (mGetNoteMethod == null) {
                    mGetNoteMethod = policyClass.getMethod("getNote", new Class<?>[] {
                        int.class, String.class
                    });
                    mGetNoteMethod.setAccessible(true);
                }

                if (mPolicyDirField == null) {
                    mPolicyDirField = policyClass.getField("SHENQI_DEFAULT_POLICY_DIR");
                    mPolicyDirField.setAccessible(true);
                }
                if (mPolicyFileField == null) {
                    mPolicyFileField = policyClass.getField("SHENQI_DEFAULT_POLICY_FILE");
                    mPolicyFileField.setAccessible(true);
                }

                if (mPolicy == null) {
                    Constructor<?> ctor = policyClass.getConstructor(new Class<?>[] {
                        Context.class
                    });
                    mPolicy = ctor.newInstance(context);
                }
            }
        } catch (Exception e) {
            // The exception is only logged. Callers then see the fallback values of each query
            // method.
            LogUtil.e(TAG, "initClass Exception " + e);
        }
    }

    /**
     * Ops 15 and 22 always map to the write-SMS permission string. Every other op is delegated to
     * the platform lookup.
     */
    public static String opToPermission(int op) {
        if (op == 15 || op == 22) {
            return ZuiOpsWrapper.OP_PERM_STR_WRITE_SMS;
        }

        return AppOpsManager.opToPermission(op);
    }

    /**
     * Returns true when the handle or policy is missing or the call throws. On SDK levels above 25
     * the handle is never resolved, so the answer is always true.
     */
    public boolean isControlAllowed(int op, String packageName) {
        try {
            if (mPolicy != null && mIsControlAllowedMethod != null) {
                return ((Boolean) mIsControlAllowedMethod.invoke(mPolicy, op,  packageName)).booleanValue();
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Returns null when the policy or handle is missing (always on SDK 25 and below) or when the
     * call throws, so callers must handle null.
     */
    public int[] getOpCodeAlias(int op) {
        try {
            if (mPolicy != null && mGetOpCodeAliasMethod != null) {
                return (int[]) mGetOpCodeAliasMethod.invoke(mPolicy, op);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * With CTA enabled, the listed ops return MODE_ASK without consulting the policy. For example,
     * OP_SEND_MMS (203 on SDK 26 or higher, 50 below) yields 10. Any other op falls through to
     * getDefaultMode.
     */
    public int getDefaultModeCTA(int op, int defMode, int uid, String packageName) {
        boolean isCta = ZuiOpsServiceHelper.getCtaEnable();
        if(isCta){
            LogUtil.w(TAG,"getDefaultMode iscta , packagename "+packageName+" , op : "+op);
            // In CTA mode these ops default to ask
            if (OP_SEND_MMS == op) {
                return MODE_ASK;
            }
            if (OP_BLUETOOTH == op) {
                return MODE_ASK;
            }
            if (OP_CHANGE_WIFI_STATE == op) {
                return MODE_ASK;
            }
            if (OP_DATA_CONNECT_CHANGE == op) {
                return MODE_ASK;
            }
            if (OP_READ_MMS == op) {
                return MODE_ASK;
            }
            // These raw numbers are compared as written and are not remapped by SDK level, unlike
            // the OP_ fields above.
            if (op == 0) {
                return MODE_ASK;
            }
            if (op == 111) {
                return MODE_ASK;
            }
            if (op == 1) {
                return MODE_ASK;
            }
        }
        return getDefaultMode(op, defMode, uid, packageName);
    }

    /**
     * Starts from defMode and keeps it if reflection is unavailable or throws. For example,
     * defMode 1 with a null policy returns 1. On newer platforms defMode is passed to the policy;
     * on older ones it is dropped.
     */
    public int getDefaultMode(int op, int defMode, int uid, String packageName) {
        int mode = defMode;
        try {
            if (mPolicy != null && mGetDefaultModeMethod != null) {
                if (isNewZui()) {
                    mode = ((Integer) mGetDefaultModeMethod.invoke(mPolicy, op, defMode, uid, packageName)).intValue();
                } else {
                    mode = ((Integer) mGetDefaultModeMethod.invoke(mPolicy, op, uid, packageName)).intValue();
                }
            }
        } catch (Exception e) {
        }

        return mode;
    }

    /**
     * The same signature (op, state, package) is used on both platform branches. defState is
     * returned unchanged on any failure.
     */
    public int getDefaultState(int op, int defState, String packageName) {
        int state = defState;
        try {
            if (mPolicy != null && mGetDefaultStateMethod != null) {
                state = ((Integer) mGetDefaultStateMethod.invoke(mPolicy, op, defState, packageName)).intValue();
            }
        } catch (Exception e) {
        }

        return state;
    }

    /**
     * Falls back to an empty string, but it passes through whatever the policy returns, including
     * null.
     */
    public String getNote(int op, String packageName) {
        String note = "";
        try {
            if (mPolicy != null && mGetNoteMethod != null) {
                note = (String) mGetNoteMethod.invoke(mPolicy, op, packageName);
            }
        } catch (Exception e) {
        }

        return note;
    }

    /**
     * The local package check wins first. Otherwise the policy's exempt-app answer is used, and
     * that handle exists only on SDK levels above 25, so older platforms return false unless the
     * local check matched.
     */
    public boolean isCtsApp(String packageName) {
        if (Utils.isCTSPackage(packageName)) {
            return true;
        }

        try {
            if (mPolicy != null && mIsCtsAppMethod != null) {
                return ((Boolean) mIsCtsAppMethod.invoke(mPolicy, packageName)).booleanValue();
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Does nothing on SDK 25 and below, because the handle is only resolved in the newer branch.
     * Failures are logged, not thrown.
     */
    public void makeCopyPolicyFile() {
        try {
            if (mPolicy != null && mMakeCopyPolicyFileMethod != null) {
                mMakeCopyPolicyFileMethod.invoke(mPolicy);
            }
        } catch (Exception e) {
            LogUtil.d("ZuiOpsWrapper", "Exception " + e);
        }
    }    

    /**
     * This is static and can run before getInstance, but until the policy object exists it returns
     * the fixed fallback path. A null field value throws inside the try and also yields the
     * fallback.
     */
    public static String getPolicyDir() {
        try {
            if (mPolicy != null && mPolicyDirField != null) {
                return mPolicyDirField.get(mPolicy).toString();
            }
        } catch (Exception e) {
        }

        return "/data/data/com.syteza.safecenter/files/";
    }

    /**
     * Same fallback rules as getPolicyDir, returning the fixed file path when the policy's field
     * cannot be read.
     */
    public static String getPolicyFile() {
        try {
            if (mPolicy != null && mPolicyFileField != null) {
                return mPolicyFileField.get(mPolicy).toString();
            }
        } catch (Exception e) {
        }

        return "/data/data/com.syteza.safecenter/files/zui_appops_policy.xml";
    }
    /**
     * Returns false for the listed ops. The comparison uses the current OP_ values, so
     * OP_BOOT_COMPLETED matches 200 on SDK 26 or higher and 53 below. Any other op returns true.
     */
    public static boolean isSupportAsk(int op) {
        try {
            // Ops that cannot be set to ask mode
            if (op == 59 || op == 60
                || op == 24 || op ==45 || op == ZuiOpsWrapper.OP_BOOT_COMPLETED || op == OP_KEYGUARD_WINDOW || op == OP_CREATE_SHORTCUT ) {
                return false;
            }
            
        } catch (Exception e) {
        }

        return true;
    }
    /**
     * Always returns a fixed path and never consults the policy object.
     */
    public static String getPermWhiteList(){
        return "/data/data/com.syteza.safecenter/files/zui_appops_whitelist.xml";
    }
}
