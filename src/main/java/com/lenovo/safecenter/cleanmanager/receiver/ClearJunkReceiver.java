/*
 * On the clear-junk finish broadcast, calls clearDeleteItem on the DeepCleanManager instance for
 * the application context; other actions are ignored.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager;
import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.zenderen.utils.log.LogUtil;

public class ClearJunkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.lenovo.fmsafe.cleanmanager.clearjunk.finish".equals(action)) {
			if(Constant.DEBUG)   LogUtil.d("cleanmgr_onekeyclear", "ACTION_CLEARJUNK_FINISH");
			// The application context is passed here, not the receiver's own context.
			DeepCleanManager.getInstance(context.getApplicationContext()).clearDeleteItem();
		}
	}

}
