/*
 * Acts on a deny broadcast for an operation recorded earlier through setMessage: it cancels
 * notification 118 and reports MODE_IGNORED for that operation, uid and package through
 * ZuiOpsServiceHelper. After every broadcast, whatever its action, it asks the helper to
 * unregister the notify receiver.
 */
package com.lenovo.xuipermissionmanager;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenderen.utils.log.LogUtil;

public class NotifyDialogReceiver extends BroadcastReceiver{
	private static final String TAG = "NotifyDialogReceiver";
	/**
	 * -1 and the empty package mean no operation is recorded; a deny broadcast does nothing until
	 * setMessage has filled all three.
	 */
	private int mOpsCode = -1;
	private int mUid = -1;
	private String mPkg = "";
	private static final String ACTION_DENY = "COM.LENOVO.XUIPERMISSIONMANAGER.CLIPBOARD_DENY.ACTION";
	private static final String ACTION_NO_WARN = "COM.LENOVO.XUIPERMISSIONMANAGER.CLIPBOARD_NO_WARN.ACTION";
	public void setMessage(int code,int uid,String pkg){
		mOpsCode = code;
		mUid = uid;
		mPkg = pkg;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context
	    .getSystemService(Context.NOTIFICATION_SERVICE); 
		if(intent != null && intent.getAction().equals(ACTION_DENY)){
			LogUtil.d(TAG, "onReceive ACTION_DENY mPkg:" + mPkg);
            // All three values must be set before the notification is cancelled and the result
            // sent.
            if (mOpsCode != -1 && mUid != -1 && !TextUtils.isEmpty(mPkg)) {
                nm.cancel(118);
                ZuiOpsServiceHelper.getInstance(context).sendResult(mOpsCode, mUid, mPkg, AppOpsManager.MODE_IGNORED, true);
            }
		}
		// Called for every broadcast received, including the no-warn action and a deny with
		// nothing recorded.
		ZuiOpsServiceHelper.getInstance(context).unRegisterNotifyReceiver();
	}
}
