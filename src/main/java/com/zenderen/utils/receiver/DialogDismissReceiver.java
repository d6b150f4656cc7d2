/*
 * Dismisses the dialog handed in through setDialog when the system broadcasts
 * ACTION_CLOSE_SYSTEM_DIALOGS; any other action is only logged.
 */
package com.zenderen.utils.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenderen.utils.log.LogUtil;

public class DialogDismissReceiver extends BroadcastReceiver {

    private static final String TAG = "DialogDismissReceiver";

    private Dialog mDialog = null;

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d(TAG, "onReceive action = " + intent.getAction());
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            // With no dialog set, or one not showing, the broadcast does nothing.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
