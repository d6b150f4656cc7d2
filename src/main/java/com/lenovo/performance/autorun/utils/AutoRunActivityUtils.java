/*
 * Sizes a status-bar placeholder view. When ActivityUtil reports that status-bar customizing is
 * supported, the view is set to the system status-bar height; otherwise it is hidden.
 */
package com.lenovo.performance.autorun.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Field;

public class AutoRunActivityUtils {
    private static final String TAG = "ActivityUtil";

    public static void setStatusBarHeight(Activity activity, int viewId) {
        if (activity == null) {
            return;
        }
        
        View statusBarView = activity.findViewById(viewId);
        
        if (statusBarView == null) {
            return;
        }
        
        if (ActivityUtil.isStatusBarCustomizeSupported()) {
            // The cast requires the view to sit directly in a LinearLayout, or it throws.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            lp.height = getStatusBarHeight(activity);
            statusBarView.setLayoutParams(lp);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
   }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 50;
        try {
            // Reads a resource id from the static field status_bar_height of the internal R$dimen
            // class and resolves it to pixels. Any failure is logged and the fallback of 50 is
            // returned, a raw pixel value that is not scaled for density.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        return statusBarHeight;
    }
}
