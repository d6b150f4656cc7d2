package com.syteza.safecenter.applock.interfaces;

/**
 * Define the call back methods of password verify and unlocked windows
 */
public interface ILockScreenCallBack {

    public void onAttachedToWindow();

    public void cancelWindow(int uid, int op);

    public void VerifyThrough(int uid);
}
