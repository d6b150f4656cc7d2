package com.lenovo.safecenter.cleanmanager;

import android.content.Context;

import com.lenovo.safecenter.cleanmanager.utils.ServiceContext;

/**
 * The clean module's application context. It shares its store with ServiceContext, which
 * CleanService sets in onCreate, so the context is there in the app's processes too (the module's
 * own CleanManagerApplication, which set it before, is no longer the Application).
 */
public class AppContext {
    private static final AppContext sInstance = new AppContext();

    public static AppContext getInstance() {
        return sInstance;
    }

    public Context getContext() {
        return ServiceContext.getContext();
    }

    public void setContext(Context context) {
        ServiceContext.setContext(context);
    }
}
