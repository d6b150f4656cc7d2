/*
 * Holds one activity and finishes it when a screen-off broadcast arrives. Any other broadcast
 * action does nothing.
 */
package com.lenovo.privacyspace.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/* Closes the separate-PIN screen that registered it when the screen goes off. */
public class SeparatePwdReceiver extends BroadcastReceiver {
    private final Activity mActivity;

    public SeparatePwdReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals treats a null action as no match. An activity in multi-window mode
        // stays open on screen off.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF) && !mActivity.isInMultiWindowMode()) {
            mActivity.finish();
        }
    }
}
