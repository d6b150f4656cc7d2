/*
 * When the process starts, logs entry and stores the application context in the AppContext
 * singleton before any activity or service of the app is created.
 */
package com.lenovo.safecenter.cleanmanager;

import android.app.Application;

import com.zenderen.utils.log.LogUtil;

public class CleanManagerApplication extends Application {
	@Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("cleanmgr_onekeyclear","-----come into CleanManager application-----");
        AppContext.getInstance().setContext(getApplicationContext());
    }
}
