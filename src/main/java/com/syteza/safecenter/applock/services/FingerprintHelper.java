/*
 * Wraps FingerprintManager authentication by acting as its own AuthenticationCallback and passing
 * each outcome on to a Callback. startListening opens a session with a fresh CancellationSignal,
 * but only when the hardware exists and a fingerprint is enrolled. stopListening cancels that
 * signal and sets mSelfCancelled. This blocks the cancel error that follows, and any late result,
 * from reaching the Callback. isListening reports whether a signal is held that has not been
 * cancelled. The constructor is private, so instances come from FingerprintHelperBuilder.build.
 */
package com.syteza.safecenter.applock.services;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.zenderen.utils.log.LogUtil;

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private static final String TAG = "APPLOCK::FingerprintHelper";
    private int mFailCount = 0;
    private final int FAIL_TRY_COUNT = 10;

    private final FingerprintManager mFingerprintManager;
    private final Callback mCallback;

    /**
     * Non-null while a session may be running. stopListening clears it, as do errors in the
     * default branch of onAuthenticationError.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * True from stopListening until the next startListening. While true, every framework callback
     * is logged but not passed on.
     */
    private boolean mSelfCancelled;
    int count = 0;

    public static class FingerprintHelperBuilder {
        public static FingerprintHelper build(FingerprintManager manager, Callback callback) {
            return new FingerprintHelper(manager, callback);
        }
    }

    private FingerprintHelper(FingerprintManager manager, Callback callback) {
        mFingerprintManager = manager;
        mCallback = callback;
    }

    /**
     * Requires both conditions: hardware with no enrolled fingerprint still returns false.
     */
    public boolean isFingerprintAuthAvailable() {
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public boolean isListening() {
        return mCancellationSignal != null && !mCancellationSignal.isCanceled();
    }

    public void startListening() {

        // When authentication is unavailable, no session starts and the Callback receives nothing.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        mSelfCancelled = false;
        mFailCount = 0;
        LogUtil.d(TAG, "startListening");
        mCancellationSignal = new CancellationSignal();
        // A null CryptoObject means the authentication is not bound to any key.
        mFingerprintManager.authenticate(null, mCancellationSignal, 0 /* flags */, this, null);
    }

    /**
     * @return true: stop listening success, false: has stopped, no need stop again.
     */
    public boolean stopListening() {
        // A second call, or a call after a default-branch error, finds the signal null and returns
        // false.
        if (mCancellationSignal != null) {
            LogUtil.d(TAG, "stopListening");
            mSelfCancelled = true;
            mFailCount = 0;
            mCancellationSignal.cancel();
            // Nulling the signal right after cancel makes isListening return false at once,
            // without waiting for the framework's cancel error.
            mCancellationSignal = null;
            count = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        LogUtil.d(TAG, "errorCode = " + errorCode + "   errString = " + errString);
        // The listed codes pass the error on but keep mCancellationSignal. Other codes also clear
        // it, so isListening turns false. A cancel caused by stopListening arrives with
        // mSelfCancelled true and is not passed on.
        switch(errorCode){
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:{
                LogUtil.d(TAG, "onAuthenticationError mSelfCancelled = " + mSelfCancelled);
                // mCallback is whatever build received, so a null Callback is tolerated here.
                if (!mSelfCancelled && mCallback != null) {
                    mCallback.onAuthError(errorCode, errString);
                }
                break;
            }

            default:
                LogUtil.d(TAG, "onAuthenticationError mSelfCancelled = " + mSelfCancelled);
                if (!mSelfCancelled) {
                    mCancellationSignal = null;
                    if (mCallback != null) {
                        mCallback.onAuthError(errorCode, errString);
                    }
                }
                break;
        }
    }

    @Override
    public void onAuthenticationFailed() {
        LogUtil.d(TAG, "onAuthenticationFailed");
        if (!mSelfCancelled && mCallback != null) {
            mCallback.onError();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        LogUtil.d(TAG, "onAuthenticationSucceeded");
        if (!mSelfCancelled && mCallback != null) {
            mCallback.onAuthenticated();
        }
    }

    /**
     * onAuthenticated reports a match, onError reports an unrecognised finger, and onAuthError
     * carries the framework error code and message.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();

        void onAuthError(int errorCode, CharSequence errString);
    }

}
