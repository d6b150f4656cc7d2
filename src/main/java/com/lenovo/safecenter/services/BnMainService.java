/*
 * Binder stub for IMainService that serves string preferences to remote callers by passing each
 * get and put to the shared ServicePreferenceFile instance.
 */
package com.lenovo.safecenter.services;

import android.content.Context;
import android.os.RemoteException;

public class BnMainService extends IMainService.Stub {
	private static final String TAG = "BnMainService";
	private final Context mContext;
	
	public BnMainService(Context context) {
		// Keeps the application context, so this long-lived binder does not hold on to the
		// component that created it.
		mContext = context.getApplicationContext();
	}
	@Override
	public String getStringPref(String key) throws RemoteException {
		return ServicePreferenceFile.getInstance(mContext).get(key);
	}
	
	@Override
	public boolean putStringPref(String key, String value) throws RemoteException {
		return ServicePreferenceFile.getInstance(mContext).put(key, value);
	}
}
