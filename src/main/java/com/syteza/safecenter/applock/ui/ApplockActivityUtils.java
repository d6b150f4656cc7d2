/*
 * Sizes a status-bar placeholder view to the system status bar height, and hides it when
 * status-bar customizing is not supported. The height comes from a reflective lookup of the
 * platform's internal dimension resource, with 50 pixels kept when that lookup fails.
 */
package com.syteza.safecenter.applock.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zenderen.utils.log.LogUtil;
import com.zenderen.utils.ui.ActivityUtil;

import java.lang.reflect.Field;

public class ApplockActivityUtils {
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
        // getDimensionPixelSize gives pixels, so the fallback of 50 is also in pixels; it is
        // returned when any step of the reflection throws.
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
}
