package com.syteza.safecenter.applock.external;

import android.content.Context;
import android.content.Intent;

public final class AppLockExternalInterface {
	public static void init(Context context, boolean enable) {
		if (enable) {
			Class<?> intentService = null;
			try {
				intentService = Class
						.forName("com.lenovo.safecenter.services.MainService");
			} catch (ClassNotFoundException e) {
			}
			
			Intent intent = new Intent("com.lenovo.safecenter.intent.action.START_SERVICE");
			if (intentService != null) {
				intent.setClass(context, intentService);
			}
			intent.putExtra("service_id", 3);
			context.startService(intent);
		}
	}
}
