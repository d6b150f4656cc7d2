/*
 * Holds one process-wide Context; getContext returns null until setContext is called.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;

public class ServiceContext {

	private static Context mContext;

	public static Context getContext() {
        return mContext;
    }

	public static void setContext(Context context) {
		mContext = context;
	}
}
