/*
 * Provides the same status-bar stub sizing as ApplockActivityUtils. It also reads an activity's
 * private referrer field by reflection.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Field;

public class FmActivityUtils {
    private static final String TAG = "ActivityUtil";

    public static void setStatusBarHeight(Activity activity, int statusBarId){
        if(activity == null){
            return ;
        }
        View statusbarStubView = activity.findViewById(statusBarId);
        if(statusbarStubView == null){
            return ;
        }
        if(!ActivityUtil.isStatusBarCustomizeSupported()){
            statusbarStubView.setVisibility(View.GONE);
            return ;
        }
        // The cast needs the stub's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusbarStubView.getLayoutParams();
        params.height = getStatusBarHeight(activity);
        statusbarStubView.setLayoutParams(params);
    }

    public static int getStatusBarHeight(Context context){
        // The 50-pixel fallback is kept when any step of the reflective lookup throws, and the
        // exception is logged.
        int result = 50;
        try{
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(id);
        }catch (Exception e1){
            LogUtil.e(TAG,e1.getMessage(),e1);
        }
        return  result;
    }

    /**
     * 获取referrer
     * @param context
     * @return referrer
     */
    public static String reflectGetReferrer(Context context) {
        // Reads the private mReferrer field declared on android.app.Activity. The context must be
        // an Activity instance, since field.get throws IllegalArgumentException otherwise, and
        // that exception is not caught. On a caught failure the stack trace is printed and null is
        // returned.
        Class<?> activityClass = null;
        String referrer = null;
        try {
            activityClass = Class.forName("android.app.Activity");
            Field referrerField = activityClass.getDeclaredField("mReferrer");
            referrerField.setAccessible(true);
            referrer = (String) referrerField.get(context);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return referrer;
    }
}
