/*
 * Registers one shared AppBroadcast instance for all users, first for package added, removed and
 * replaced broadcasts, then for two app-specific actions that only senders holding
 * VirusConst.BROADCAST_PERMISSION can deliver; unRegistReceiver removes it again.
 */
package com.lenovo.safecenter.antivirus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserHandle;

import com.lenovo.safecenter.antivirus.support.AppBroadcast;

public class DynamicRegister {
	private static AppBroadcast appBroadcast;
	
	public DynamicRegister(){
		
	}
	
	public static void registReceiver(Context context){
		if (appBroadcast == null) {
			appBroadcast = new AppBroadcast();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, so without this scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		filter.setPriority(1000);
		context.registerReceiverAsUser(appBroadcast, UserHandle.ALL, filter, null, null);
		
		filter = new IntentFilter();
		filter.addAction("com.syteza.safecenter.intent.action.VIRUS_FROM_APKINSTALL");
		filter.addAction("com.syteza.apkinstall.VIRUS_APKREMOVED");
		context.registerReceiverAsUser(appBroadcast, UserHandle.ALL, filter,
				VirusConst.BROADCAST_PERMISSION, null);
	}
	
	public static void unRegistReceiver(Context context){
		// Does nothing if registReceiver never ran.
		if(appBroadcast != null){
			context.unregisterReceiver(appBroadcast);
		}
	}
}
