/*
 * Watches two system settings. Any change to the PC-mode key starts an app cleanup on a new
 * thread, and switching the mode on also arms a 15-second timer on a private HandlerThread. The
 * wait ends either when the animation-completed key fires while mEnterPCMode is set or when the
 * timer expires. Either way it runs checkPCModeStatus, which writes 0 to the PC-mode key if the
 * surface dump check fails. The HandlerThread is replaced on each switch-on and quit once the wait
 * ends.
 */
package com.lenovo.performance.util;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import com.lenovo.performance.external_interface.AccelerateInterface;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;

public class PCModeObserver extends ContentObserver {
    private static final String TAG = "PCModeObserver";
    private Context mContext;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private ArrayList<String> mProtectedAppList = new ArrayList<String>();

    public static String KEY_SETTINGS_PC_MODE = "zui_pc_mode";
    public static String KEY_SETTINGS_PC_MODE_ANIMATION_COMPLETED = "zui_systemui_boot_completed_trigger";

    // Set 15 seconds as timeout value for receiving system UI animation completed value triggerred
    private static final long ANIMATION_EXECUTION_TIMEOUT = 15 * 1000;

    // Set when get PCMODE is on, and sync when PCMode UI animation complete
    private boolean mEnterPCMode = false;

    /**
     * Runs on the HandlerThread's looper, so quitting myLooper after the check ends that thread.
     */
    private Runnable mCheckPCModeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.w(TAG, "call checkPCModeStatus wihout receiving aimation completed");

            checkPCModeStatus();
            Looper.myLooper().quit();
        }
    };

    public PCModeObserver(Context context, Handler handler) {
        super(handler);
        mContext = context;
    }

    private void checkPCModeStatus() {
        LogUtil.w(TAG, "start checkPCModeStatus");

        // Writing 0 to the PC-mode key changes the setting again, which reaches onChange with
        // value 0 if this observer is registered for that key.
        if (ExeCommand.isFailForSurfaceDump()) {
            exitPCMode();
        }

        return;
    }

    private void exitPCMode() {
        Settings.System.putInt(mContext.getContentResolver(), KEY_SETTINGS_PC_MODE, 0);

        LogUtil.w(TAG, "exit PCMode to PD mode!");
    }

    @Override
    public void onChange(boolean selfChange, Uri uri){
        Uri pcmodeUri = Settings.System.getUriFor(KEY_SETTINGS_PC_MODE);
        Uri pcmodeAnimationCompleteUri = Settings.System.getUriFor(KEY_SETTINGS_PC_MODE_ANIMATION_COMPLETED);

        LogUtil.d(TAG, "PCModeObserver enter onChange " + uri);
        if (pcmodeUri.equals(uri)){
            try{
                int value = Settings.System.getInt(mContext.getContentResolver(), KEY_SETTINGS_PC_MODE, 0);
                LogUtil.i(TAG, "PCModeObserver value : " + value);

                if (value == 1) {
                    mEnterPCMode = true;

                    // A second switch-on before the previous wait ends quits the old thread,
                    // dropping its pending timeout, so only the newest timer can fire.
                    if (mHandlerThread != null) {
                        mHandlerThread.quit();
                    }
                    mHandlerThread = new HandlerThread("ThreadForPCmode");
                    mHandlerThread.start();

                    mHandler = new Handler(mHandlerThread.getLooper());
                    mHandler.postDelayed(mCheckPCModeRunnable, ANIMATION_EXECUTION_TIMEOUT);
                } else {
                    mEnterPCMode = false;
                }

                // Runs for every PC-mode change, on or off, on a thread of its own so that
                // onChange returns without waiting for the cleanup.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.w(TAG, "PCMode app clean start!");

                        AccelerateInterface.performSmartPhoneAcceleration(mContext, 6, null, mProtectedAppList);
                    }
                }).start();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else if (pcmodeAnimationCompleteUri.equals(uri) && mEnterPCMode) {
            LogUtil.w(TAG, "PCMode System UI animation complete!");

            mHandler.removeCallbacks(mCheckPCModeRunnable);
            mHandlerThread.quit();

            checkPCModeStatus();
        }
    }
}
