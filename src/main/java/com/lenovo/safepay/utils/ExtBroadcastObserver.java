/*
 * Listens for package-removal broadcasts and relays each one as the app's own
 * ACTION_PACKAGE_REMOVED action, with the package name in the pkgname extra. The relay goes only
 * to the current user and only to receivers holding the permission passed in the call. The
 * replacing flag and uid are read only for the log, and other actions are ignored.
 */
package com.lenovo.safepay.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

public class ExtBroadcastObserver extends BroadcastReceiver{
	private final static String TAG = "ZSpace.ExtBroadcast";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "receive intent = "+intent);
		String action = intent.getAction();
		if(Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			Bundle extras = intent.getExtras();
			boolean replacing = extras.getBoolean(Intent.EXTRA_REPLACING);
			// strip the "package:" scheme prefix
			String pkgName = intent.getDataString().substring(8);
			int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
			Log.i(TAG, "PACKAGE_REMOVED : pkgName = "+pkgName+" replacing = "+replacing+" uid = "+uid);
			Intent intent2 = new Intent("com.lenovo.safepay.intent.action.ACTION_PACKAGE_REMOVED")
					.putExtra("pkgname",pkgName);
			context.sendBroadcastAsUser(intent2, Process.myUserHandle(), "com.lenovo.safepay.BRODCAST");
		}
	}
}
