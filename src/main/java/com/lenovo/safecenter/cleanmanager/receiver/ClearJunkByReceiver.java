/*
 * Handles the clear-junk finish broadcast by calling DeepCleanManager's clearDeleteItem through
 * reflection, passing the receiver's context unchanged to getInstance.
 */
package com.lenovo.safecenter.cleanmanager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.safecenter.cleanmanager.utils.Constant;
import com.zenderen.utils.log.LogUtil;

import java.lang.reflect.Method;

public class ClearJunkByReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if("com.lenovo.fmsafe.cleanmanager.clearjunk.finish".equals(action)) {
			if(Constant.DEBUG)   LogUtil.d("cleanmgr_onekeyclear", "ACTION_CLEARJUNK_FINISH");
			try {
				Class<?> clazz = Class.forName("com.lenovo.safecenter.cleanmanager.deepclean.DeepCleanManager");
				Method method1 = clazz.getDeclaredMethod("getInstance", Context.class);
				Method method = clazz.getDeclaredMethod("clearDeleteItem");
				// getInstance is static, hence the null target; any lookup or invocation failure
				// is caught and ignored, so the broadcast then has no effect.
				Object obj = method1.invoke(null, context);
				method.invoke(obj);
			} catch (Exception e) {
			}
		}
	}

}
