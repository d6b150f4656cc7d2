/*
 * Tracks the phone's call state through a TelephonyCallback and forwards it to
 * BlackFunctionController as an op status change for the dialer package's uid.
 * startMonitorPhoneState and stopMonitorPhoneState register and unregister the same listener
 * object, so they must be called as a pair. The executor runs each callback inline on the thread
 * that delivers it. The delayed audio reset is posted to mHandler. getCurrentCallingState reads
 * the flag those callbacks write.
 */
package com.lenovo.xuipermissionmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.PreciseCallState;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.zenderen.utils.log.LogUtil;

import java.util.concurrent.Executor;

public class PhoneCallStateMonitor {

    private static final String TAG = "PhoneCallStateMonitor";

    private TelephonyManager mTelephonyManager;
    private Context mContext;
    private String mDialerPackage = "com.android.dialer";
    /**
     * Stays 0 if the dialer package lookup throws; status changes are then reported with uid 0.
     */
    private int mDialerPackageUid = 0;

    /**
     * volatile because the telephony callback thread writes it and callers on other threads read
     * it.
     */
    private volatile boolean mIsCallingState = false;

    /**
     * Created without a Looper argument, so the thread that constructs the monitor must have a
     * Looper; the delayed reset runs on that thread.
     */
    Handler mHandler = new Handler();

    /**
     * Runs each callback directly on the caller's thread instead of handing it to another thread.
     */
    private Executor mSimpleExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    };

    private MyPhoneStateListener mMyPhoneStateListener = new MyPhoneStateListener();

    public PhoneCallStateMonitor(Context context) {
        mContext = context.getApplicationContext();
        mTelephonyManager = (TelephonyManager) mContext.getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        try {
            mDialerPackageUid = mContext.getPackageManager().getApplicationInfo(mDialerPackage, PackageManager.GET_ACTIVITIES).uid;
        } catch (Exception e) {
            LogUtil.w(TAG, "Exception when fetch uid for dialer!");
        }
        mIsCallingState = false;
    }

    public boolean getCurrentCallingState() {
        return mIsCallingState;
    }

    public void startMonitorPhoneState() {
        LogUtil.e(TAG, "in startMonitorPhoneState");

        mTelephonyManager.registerTelephonyCallback(mSimpleExecutor, mMyPhoneStateListener);
    }

    public void stopMonitorPhoneState() {
        LogUtil.e(TAG, "in stopMonitorPhoneState");

        mTelephonyManager.unregisterTelephonyCallback(mMyPhoneStateListener);
    }

    private class MyPhoneStateListener extends TelephonyCallback
            implements TelephonyCallback.CallStateListener, TelephonyCallback.PreciseCallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            LogUtil.w(TAG, "TelephonyCallback::CallStateListener onCallStateChanged state = "
                    + state);
            // OFFHOOK reports op 1 as active for the dialer and IDLE reports it as inactive.
            // RINGING and any other state change neither the flag nor the controller.
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                mIsCallingState = true;
                BlackFunctionController.getInstance(mContext).onDeviceOpStatusChanged(mDialerPackageUid, mDialerPackage, 1, true);
            } else if (TelephonyManager.CALL_STATE_IDLE == state) {
                mIsCallingState = false;
                BlackFunctionController.getInstance(mContext).onDeviceOpStatusChanged(mDialerPackageUid, mDialerPackage, 1, false);
            }
        }

        @Override
        public void onPreciseCallStateChanged(PreciseCallState callState) {
            LogUtil.w(TAG, "TelephonyCallback::PreciseCallStateListener onPreciseCallStateChanged getRingingCallState = "
                    + callState.getRingingCallState() + " getBackgroundCallState = " + callState.getBackgroundCallState()
                    + " getForegroundCallState = " + callState.getForegroundCallState()
            );

            // Once the foreground call becomes ACTIVE, waits 1000 ms. Then, if both the feature
            // and the audio block are on, turns the audio block off and back on, which resets it
            // for the connected call.
            if (callState.getForegroundCallState() == PreciseCallState.PRECISE_CALL_STATE_ACTIVE) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BlackFunctionController.getInstance(mContext).getBlackblockFeatureStatus() &&
                                BlackFunctionController.getInstance(mContext).getAudioBlackblockStatus()) {
                            LogUtil.w(TAG, "TelephonyCallback::PreciseCallStateListener reset audio Blackblock status for out call");
                            BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabled(false);
                            BlackFunctionController.getInstance(mContext).setAudioBlackblockEnabled(true);
                        }
                    }
                }, 1000);
            }
        }
    }
}
