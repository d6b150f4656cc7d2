/*
 * Removes an uninstalled package's app-lock records when a package-removed broadcast arrives that
 * is not part of a replacement. The delete runs on a new thread through DataManager, using the
 * package name and the user id taken from the intent.
 */
package com.syteza.safecenter.applock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;
import com.syteza.safecenter.applock.datalayer.DataManager;

public class AppLockReceiver extends BroadcastReceiver {
    private static final String TAG = "APPLOCK::BroadcastReceiver";

    @Override
    public void onReceive(final Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction == null) {
            return;
        }

        LogUtil.d(TAG, "AppLockReceiver onReceive() called with: "
                + " intentAction = [" + intent.getAction() + "]");

        if (intentAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // EXTRA_REPLACING is true when the removal is part of an update, and lock entries are
            // kept in that case.
            boolean replacing = intent.getExtras().getBoolean(Intent.EXTRA_REPLACING);
            // Falls back to -1 when the broadcast carries no user handle, and that value is passed
            // on as the string "-1".
            final int currentUserId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, -1);

            if (replacing == false) { // not replacing
                // The data string has the form package:name, so dropping the scheme prefix leaves
                // the name; package:com.example.app becomes com.example.app.
                final String pkgName = intent.getDataString().substring("package:".length());
                LogUtil.d(TAG, "removed package: " + pkgName + " userId: " + currentUserId);
                // The database delete runs on its own thread because onReceive runs on the main
                // thread.
                new Thread("remove applock") {
                    @Override
                    public void run() {
                        if (pkgName != null) {
                            new DataManager(context).delete(pkgName, String.valueOf(currentUserId));
                        }
                    }
                }.start();
            }
        }
    }
}
