package com.lenovo.lsf.lenovoid;

/** Stand-in for the account SDK's sign-in callback (see LenovoIDApi). */
public interface OnAuthenListener {
    void onFinished(boolean ok, String data);
}
