/*
 * Refreshes the app's main notification through NotificationBroadcaster whenever the SIM state
 * changes; a null context or intent, or any other action, returns at once without doing any work.
 */
package com.lenovo.safecenter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.cons.NotificationBroadcaster;
import com.zenderen.utils.log.LogUtil;

public class SimChangedReceiver extends BroadcastReceiver {

	private static final String TAG = "SimChangedReceiver";
	
	private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (null == context ||
				null == intent) {
			return;
		}
		
		String action = intent.getAction();
		if (!ACTION_SIM_STATE_CHANGED.equals(action)) {
			return;
		}
		
		LogUtil.d(TAG, "Sim card state changed");
		
		//update main notification
		NotificationBroadcaster.updateNotification(context, 0);
		
	}

}
