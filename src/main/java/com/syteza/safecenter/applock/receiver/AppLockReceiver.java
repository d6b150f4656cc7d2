package com.syteza.safecenter.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.applock.datalayer.DataManager;

public class AppLockReceiver extends BroadcastReceiver {
    private static final String TAG = "APPLOCK::BroadcastReceiver";

    @Override
    public void onReceive(final Context mContext, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        LogUtil.d(TAG, "AppLockReceiver onReceive() called with: "
                + " intentAction = [" + intent.getAction() + "]");

        if (intentAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);
            final int mCurrentUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);

            if (replacing == false) { // not replacing
                final String pkgName = intent.getDataString().substring("package:".length());
                LogUtil.d(TAG, "removed package: " + pkgName + " userId: " + mCurrentUserId);
                new Thread("remove applock") {
                    @Override
                    public void run() {
                        if (pkgName != null) {
                            new DataManager(mContext).delete(pkgName, String.valueOf(mCurrentUserId));
                        }
                    }
                }.start();
            }
        }
    }
}
