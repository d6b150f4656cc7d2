/*
 * Clickable view for the clean guide float window. It inflates flowwindow_clear_guide, stores the
 * declared size of its fw_clean_center_bg child in the static viewWidth and viewHeight, and on tap
 * clears the first-float-window-show flag kept by AccelerateSharedPreferences.
 */
package com.lenovo.safecenter.floatwindow;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.performance.util.AccelerateSharedPreferences;
import com.lenovo.safecenter.accelerate.R;
import com.zenderen.utils.log.LogUtil;

public class AccFloatWindowViewBg extends RelativeLayout implements
        View.OnClickListener {

    private final Context mContext;
    public static int viewWidth;
    public static int viewHeight;
    private static final String TAG = "AccFloatWindowViewBg";

    public AccFloatWindowViewBg(Context context) {
        super(context);
        mContext = context;

        inflate(context, R.layout.flowwindow_clear_guide, this);
        View bgView = findViewById(R.id.fw_clean_center_bg);
        // These are the layout's declared params, not measured sizes, so they may be pixel values
        // or negative constants such as MATCH_PARENT; because the fields are static, each new
        // instance overwrites them.
        viewWidth = bgView.getLayoutParams().width;
        viewHeight = bgView.getLayoutParams().height;

        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        LogUtil.i(TAG, "bg window onClick");
        new AccelerateSharedPreferences();
        // Writes only while the flag is still set, so repeated taps cause no further writes.
        if (AccelerateSharedPreferences.isFirstFloatWindowShow(mContext)) {
            AccelerateSharedPreferences.setFirstFloatWindowShow(mContext, false);
        }
    }
}
