/*
 * Lazily created singleton that, at construction, looks up a Window method for dark status icons
 * by reflection and keeps it for setDarkStatus. The constructor also fills a static list of device
 * model names. isSupport decides by API level alone and is true from 19 up.
 */
package com.zenderen.utils.ui;

import android.os.Build;
import android.util.Log;
import android.view.Window;

import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class StatusBarUtil {
    private static final String TAG = "StatusBarUtil";
    private static StatusBarUtil instance = null;
    /**
     * The field is static but filled by the private constructor, which getInstance runs only once,
     * so the list holds four entries.
     */
    private static List<String> sModelsSupport = new ArrayList();
    private Method methodSetDarkStatusIcon;
    private Method methodSetStatusTrans;

    /**
     * The method and the inner block both lock the class, so concurrent first calls still create
     * only one instance. The nested lock is reentrant.
     */
    public static synchronized StatusBarUtil getInstance() {
        synchronized (StatusBarUtil.class) {
            if (instance == null) {
                instance = new StatusBarUtil();
            }
        }
        return instance;
    }

    private StatusBarUtil() {
        sModelsSupport.add("Lenovo X90");
        sModelsSupport.add("ShenQi X90");
        sModelsSupport.add("ZUK Z1");
        sModelsSupport.add("SHENQI z2_row");
        try {
            // The field stays null when the class or method is missing, and setDarkStatus then
            // returns without doing anything.
            this.methodSetDarkStatusIcon = Class.forName("android.view.Window").getMethod("romUI_setDarkStatusIcon", Boolean.TYPE);
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, "Exception : " + e.toString());
        } catch (NoSuchMethodException e2) {
            LogUtil.d(TAG, "Exception : " + e2.toString());
        }
    }

    public void setDarkStatus(Window window, boolean dark) {
        LogUtil.d(TAG, "setDarkStatus >> window : " + window + " ; dark : " + dark + " ; methodSetDarkStatusIcon : " + this.methodSetDarkStatusIcon);
        if (this.methodSetDarkStatusIcon == null) {
            return;
        }
        try {
            // Any exception from the call is logged at debug level and swallowed.
            this.methodSetDarkStatusIcon.invoke(window, dark);
        } catch (Exception e) {
            LogUtil.d(TAG, "Exception : " + e.toString());
        }
    }

    public boolean isSupport() {
        // Logs the device model at error level on every call.
        Log.e("ModelTrace", "android.os.Build.MODEL=" + Build.MODEL);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
