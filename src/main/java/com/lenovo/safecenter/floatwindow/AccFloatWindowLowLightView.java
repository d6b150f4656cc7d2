/*
 * Clickable view that inflates the flowwindow_lowlight layout; a tap anywhere on it clears the
 * first-float-window-show flag kept by AccelerateSharedPreferences.
 */
package com.lenovo.safecenter.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.performance.util.AccelerateSharedPreferences;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.log.LogUtil;

public class AccFloatWindowLowLightView extends RelativeLayout implements
        View.OnClickListener {

    private final Context mContext;
    public static int viewWidth;
    public static int viewHeight;
    private static final String TAG = "AccFloatWindowLowLightView";

    public AccFloatWindowLowLightView(Context context) {
        super(context);
        mContext = context;

        inflate(context, R.layout.flowwindow_lowlight, this);

        // The listener is set on the root view, so a tap anywhere in it calls onClick.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        LogUtil.i(TAG, "lowlightview onClick");
        new AccelerateSharedPreferences();
        // The flag is written only while it is still set, so later taps cause no write.
        if (AccelerateSharedPreferences.isFirstFloatWindowShow(mContext)) {
            AccelerateSharedPreferences.setFirstFloatWindowShow(mContext, false);
        }
    }
}
