/*
 * Finds the phone id of the default data SIM by reflection on SubscriptionManager, and checks
 * whether either of two slots holds a card. isMOTO picks the reflection path. On the Motorola
 * path, getDefaultDataPhoneId is called statically. Otherwise it is called on the instance
 * returned by SubscriptionManager.from(context). getDefaultSlot turns the zero-based id into a
 * one-based slot number. checkSimcardExist asks TelephonyManager.hasIccCard(int) about slots 0 and
 * 1 through the generic invoke helper.
 */
package com.lenovo.safecenter.utils;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class SimCardUtils {
    private static final String TAG = "SimCardUtils";

    public static int getDefaultDataPhoneId(Context ctx) {

        if (isMOTO()) {
            int phoneid = -1;
            try {
                Class<?> clz = Class.forName("android.telephony.SubscriptionManager");
                Method method = clz.getDeclaredMethod("getDefaultDataPhoneId", new Class[0]);
                // The null receiver means the method must be static on this path; if it is not,
                // invoke throws and the result is -1.
                phoneid = (Integer) method.invoke(null, new Object[0]);
                LogUtil.d(TAG, "getDefaultDataPhoneId is MOTO phoneid=" + phoneid);
                return phoneid;
            } catch (Exception e) {
                LogUtil.d(TAG, "getDefaultDataPhoneId is MOTO exception =" + e.getMessage(), e);
                return -1;
            }
        } else {
            try {
                Class<?> claz = Class.forName("android.telephony.SubscriptionManager");
                Method fromMethod = claz.getDeclaredMethod("from", new Class[] {
                    Context.class
                });
                Method method = claz.getDeclaredMethod("getDefaultDataPhoneId", new Class[0]);
                // from(Context) is called statically, and its result becomes the receiver for
                // getDefaultDataPhoneId.
                Object obj = fromMethod.invoke(null, new Object[] {
                    ctx
                });
                int phoneid = (Integer) method.invoke(obj, new Object[0]);
                LogUtil.d(TAG, "getDefaultDataPhoneId is ZUK return");
                return phoneid;
            } catch (Exception e) {
                LogUtil.d(TAG, "getDefaultDataPhoneId is ZUK exception =" + e.getMessage(), e);
                // -1 stands for any reflection failure on either path.
                return -1;
            }
        }
    }

    public static boolean isMOTO() {
        final String MOTO_PRODUCT = "moto p30";
        final String ZUK_PROP = "ro.zuk.product.market";

        // True only when the brand contains lowercase "motorola" (contains is case-sensitive) and
        // the property is not exactly "moto p30".
        return Build.BRAND.contains("motorola") && !MOTO_PRODUCT.equals(SystemProperties.get(ZUK_PROP));
    }

    private static boolean isN() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    public static int getDefaultSlot(Context context) {
        int id = SimCardUtils.getDefaultDataPhoneId(context);
        // For example, id 0 becomes slot 1 and id 1 becomes slot 2, while the failure value -1 is
        // passed through unchanged.
        if (id != -1) {
            return id + 1;
        }
        return -1;
    }

    public static boolean checkSimcardExist(Context context) {
        TelephonyManager tm = null;
        boolean sim1 = false;
        boolean sim2 = false;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure on either slot, such as a missing method or a null result, makes the
            // whole check return false.
            sim1 = (Boolean) SimCardUtils.invoke(tm, "hasIccCard", SimCardUtils
                    .getInvokeArrayClass(), SimCardUtils.getInvokeArrayObject(0));
            sim2 = (Boolean) SimCardUtils.invoke(tm, "hasIccCard", SimCardUtils
                    .getInvokeArrayClass(), SimCardUtils.getInvokeArrayObject(1));
            LogUtil.d("SimCardUtils", "hasIccCard slot1  = " + sim1 + " slot2 = " + sim2);
        } catch (Exception e) {
            LogUtil.d("SimCardUtils", e.getMessage(), e);
            return false;
        }
        // True when at least one of the two slots reports a card.
        return sim1 || sim2;
    }

    private static Class<?>[] getInvokeArrayClass() {
        return new Class<?>[] {
                int.class
        };
    }

    private static Object[] getInvokeArrayObject(int param) {
        return new Object[] {
                param
        };
    }

    public static Object invoke(Object obj, String methodName, Class<?>[] parameterTypes, Object[] parameterValues)
            throws Exception {
        Object ret = null;
        // getDeclaredMethod finds only methods declared directly on the runtime class of obj, not
        // inherited ones. setAccessible lets non-public methods be called. All exceptions
        // propagate to the caller.
        Method method = obj.getClass().getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);
        ret = method.invoke(obj, parameterValues);

        return ret;
    }
}
