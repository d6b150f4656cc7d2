/*
 * Small UI and connectivity helpers: the type of the active network, plain and de-duplicated
 * toasts, and a confirmation dialog for downloading over mobile data. showSingleToast keeps its
 * state in static fields, so its de-duplication applies across every caller in the process.
 */
package com.lenovo.safepay.appstore.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lenovo.safepay.utils.R;
import com.zenderen.utils.log.LogUtil;

import zui.app.MessageDialog;

public class NetworkUtil {
    private static final String TAG = NetworkUtil.class.getSimpleName();
    private static long LONG_DELAY = 6000;
    private static long SHORT_DELAY = 2000;
    /**
     * The last toast shown by showSingleToast, kept so the next different message can cancel it
     * first.
     */
    private static Toast singleToast;
    /**
     * Wall-clock time in milliseconds until which a repeat of lastStrId is suppressed.
     */
    private static long expiredTime;
    private static int lastStrId;

    /**
     * Returns a ConnectivityManager type constant for the active network, or -1 when there is no
     * active network or it is not connected.
     */
    public static int getCurrentNetworkType(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        NetworkInfo info = connectivityManager.getNetworkInfo(connectivityManager.getActiveNetwork());
        if (info != null && info.isConnected()) {
            return info.getType();
        } else {
            return -1;
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static void cancelSingleToast() {
        if (singleToast != null) {
            singleToast.cancel();
            singleToast = null;
        }
    }

    /**
     * A repeat of the same string id within 6000 ms of the last one shown is dropped. A different
     * id, or the same id after that window, cancels any current toast and shows the new one. For
     * example, id A at t=0 shows, A at t=3000 is dropped, B at t=4000 replaces it, and A at t=5000
     * shows again because lastStrId is now B.
     */
    public static void showSingleToast(Context context, int strId, boolean delay) {
        long curTime = System.currentTimeMillis();
        if (lastStrId == strId && curTime < expiredTime) {
            LogUtil.w(TAG, "show toast, curTime = " + curTime +", expiredTime = " + expiredTime);
            return;
        } else {
            LogUtil.w(TAG, "111show toast, curTime = " + curTime + ", expiredTime = " + expiredTime);
            cancelSingleToast();

            lastStrId = strId;
            // The suppression window is LONG_DELAY whichever display duration is chosen below.
            expiredTime = curTime + LONG_DELAY;

            // delay=true picks the long duration and false picks the short one.
            final int time = delay ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            // Using the application context keeps the static toast from holding a reference to an
            // activity.
            singleToast = Toast.makeText(context.getApplicationContext(), strId, time);
            singleToast.show();
        }
    }

    /**
     * Back presses and outside taps cannot dismiss the dialog, so one of the two listeners decides
     * the outcome; the dialog is already shown when it is returned.
     */
    public static MessageDialog showDialogUseMobile(Context context,
                                                    DialogInterface.OnClickListener confirmListener,
                                                    DialogInterface.OnClickListener cancelListener) {
        MessageDialog dialog = new MessageDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.dl_when_mobile_title)
                .setMessage(R.string.dl_when_mobile_msg)
                .setPositiveButton(R.string.dl_continue, confirmListener)
                .setNegativeButton(R.string.dl_cancel, cancelListener)
                .create();

        dialog.show();
        return dialog;
    }
}
