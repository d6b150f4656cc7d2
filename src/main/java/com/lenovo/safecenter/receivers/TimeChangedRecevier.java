/*
 * Runs disk-clean initialisation once, on the first time-change broadcast, off the main thread: a
 * persisted flag is read, and if it is unset it is set to true before
 * ReflectUtils.ReflectDiskCleanInit runs, so later broadcasts do nothing.
 */
package com.lenovo.safecenter.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.safecenter.utils.ReflectUtils;
import com.zenderen.utils.services.SafeCenterSharedPrefs;

/** 
 * @Description:时间变化时，初始化磁盘清理
 */
public class TimeChangedRecevier extends BroadcastReceiver{
	
	public static final String IS_FINISH_SET_TIME = "is_finish_set_time";

	@Override
	public void onReceive(final Context ctx, Intent intent) {
		Thread timeChanged = new Thread("TimeChangedReceiverThread"){
			public void run() {
				boolean is_finish_set_time = false;
				is_finish_set_time = SafeCenterSharedPrefs.getBooleanValue(ctx, IS_FINISH_SET_TIME, is_finish_set_time);
				if(!is_finish_set_time){
					Log.e("lvming100", "TimeChangedRecevier");
					// Because the flag is set before the init runs, a failed init is not retried
					// on the next broadcast.
					SafeCenterSharedPrefs.putBooleanValue(ctx, IS_FINISH_SET_TIME, true);
					ReflectUtils.ReflectDiskCleanInit(ctx, false);
				}		
			};
		};
		timeChanged.start();
	}


}
