/*
 * Starts the app-lock service with a start-service intent that carries APP_LOCK_SERVICE_ID as its
 * service id, and does nothing when enable is false.
 */
package com.syteza.safecenter.applock.external;

import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.services.ZenderenServicesManager;

public final class AppLockExternalInterface {
	public static void init(Context context, boolean enable) {
		if (enable) {
			Class<?> intentService = null;
			// If the named service class cannot be loaded, the intent is sent with only its action
			// set, without an explicit component.
			try {
				intentService = Class
						.forName("com.lenovo.safecenter.services.MainService");
			} catch (ClassNotFoundException e) {
			}
			
			Intent intent = new Intent(ZenderenServicesManager.START_SERVICE_ACTION);
			if (intentService != null) {
				intent.setClass(context, intentService);
			}
			intent.putExtra(ZenderenServicesManager.INTENT_FIELD_SERVICE_ID, ZenderenServicesManager.APP_LOCK_SERVICE_ID);
			context.startService(intent);
		}
	}
}
