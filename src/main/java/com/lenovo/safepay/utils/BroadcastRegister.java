package com.lenovo.safepay.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the secure space's package-removal relay (ExtBroadcastObserver) once, for the current user.
 */
public class BroadcastRegister {
	private static ExtBroadcastObserver sObserver;

	public static void registReceiver(Context context) {
		if (sObserver != null) {
			return;
		}
		sObserver = new ExtBroadcastObserver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		context.registerReceiver(sObserver, filter);
	}
}
