/*
 * Reacts to package-change broadcasts by marking the app data stale, broadcasting
 * NOTIFY_DATABASE_ACTION, and calling dataChanged on each listener in a static list shared by all
 * instances. Registration, removal and the callback pass all hold callbackLock, so listeners run
 * on the receiving thread while the lock is held.
 */
package com.lenovo.xuipermissionmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageChangeIntentReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageChangeIntentReceiver";
    /**
     * Created on first registration; stays null until then, and onReceive and unregisterReceiver
     * treat null as empty.
     */
    private static List<IDataChangeListener> changeCallbacks;

    private static Object callbackLock = new Object();

    public static final String NOTIFY_DATABASE_ACTION = "COM.LENOVO.XUIPERMISSIONMANAGER.NOTIFYDATABASE.ACTION";

    private Context mContext;

	public PackageChangeIntentReceiver (Context context) {
		mContext = context;
	}

    public PackageChangeIntentReceiver() {
    }

	@Override
	public void onReceive (Context context, Intent intent) {
        AppInfoData.needFresh = true;
        LogUtil.d(TAG, "set needFresh = true");
        Intent intent2 = new Intent();
        intent2.setAction(NOTIFY_DATABASE_ACTION);
        context.sendBroadcast(intent2);
        Utils.log("onReceive", "changeCallbacks" + changeCallbacks);
        synchronized (callbackLock) {
            if (changeCallbacks != null) {
                for (IDataChangeListener call : changeCallbacks) {
                    Utils.log(TAG, "loop callback");
                    if (call != null)	call.dataChanged();
                    else {
                        Utils.log(TAG, "why there is null listener???");
                    }
                }
            }
        }
	}

    /**
     * Returns the shared list itself, not a copy, or null if nothing has registered yet.
     */
    @SuppressWarnings("unused")
    public List<IDataChangeListener> getChangeListeners() {
        return changeCallbacks;
    }

    public static void registDataChangeListener(IDataChangeListener changeCallback) {
        Utils.log(TAG, "register lisenter:" + changeCallback);
        synchronized (callbackLock) {
            if (changeCallbacks == null) {
                changeCallbacks = new ArrayList<> ();
            }
            // A listener already present is not added again; a null one is logged with a stack
            // trace yet still added, and this check then keeps it to one entry.
            if (changeCallbacks.contains(changeCallback))	return;
            if (changeCallback == null) {
                Utils.log(TAG, "Why registe null listener???");
                RuntimeException e = new RuntimeException("debug");
                e.fillInStackTrace();
                e.printStackTrace();
            }
            changeCallbacks.add(changeCallback);
        }
    }

    public static void unregisterReceiver(IDataChangeListener changeCallback) {
        Utils.log(TAG, "unregister call back");
        synchronized (callbackLock) {
            if (changeCallbacks == null)	return;
            // remove drops the first equal entry; a listener never registered is ignored.
            if (changeCallbacks.contains(changeCallback)) {
                changeCallbacks.remove(changeCallback);
            }
        }
    }


}
