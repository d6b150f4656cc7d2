/*
 * Passes Bluetooth connection messages to BTPolicyManager. what 8 records the process given by uid
 * arg1 and package obj, 9 removes it, and other codes are ignored.
 */
package com.lenovo.policycenter.service.component;

import android.content.Context;
import android.os.Message;

import com.lenovo.policycenter.service.ComponentEngine;
import com.lenovo.policycenter.utils.dump.BTPolicyManager;

public class BTCmp extends EntityComponent implements MsgComponent{
	
	public static final String ACTION_BT_CONNECTED = "android.bluetooth.adapter.action.ACTION_BT_CONNECTED";
	public static final String ACTION_BT_DISCONNECTED = "android.bluetooth.adapter.action.ACTION_BT_DISCONNECTED";

	public BTCmp(Context context, ComponentEngine engine) {
		super(context, engine);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		int uid = msg.arg1;
		// obj must be a String or null; any other type throws ClassCastException here.
		String pkg = (String) msg.obj;
		
		switch (msg.what) {
			// bluetooth connected
			case 8: {
				BTPolicyManager.getInstance(mContext).recordBTConnectedProcess(uid, pkg);
				break;
			}
	
			// bluetooth disconnected
			case 9: {
				BTPolicyManager.getInstance(mContext).removeBTDisconnectedProcess(uid, pkg);
				break;
			}
			default:
				break;
		}
	}
}
