/*
 * Shows one lazily built MessageDialog whose two buttons forward to a caller's
 * DialogButtonCallback, registering it with a DialogDismissReceiver before each show. The built
 * dialog is cached, so its first title, message, labels and callback stay in force until
 * resetDialog or release sets it back to null.
 */
package com.lenovo.privacyspace.utils;

import android.content.Context;

import com.zenderen.utils.receiver.DialogDismissReceiver;
import com.zenderen.utils.ui.ActivityUtil;

import zui.app.MessageDialog;

public class PrivacyDialogUtils {

    private MessageDialog messageDialog;
    private DialogDismissReceiver mDialogDismissReceiver;
    private final Context mContext;

    public PrivacyDialogUtils(Context context, DialogDismissReceiver mDialogDismissReceiver) {
        this.mContext = context;
        this.mDialogDismissReceiver = mDialogDismissReceiver;
    }

    /**
     * Text and callback arguments are used only when nothing is cached; the receiver hookup and
     * the ActivityUtil dialog type are reapplied on every call.
     */
    public void setMessageDialog(final DialogButtonCallback callback, String title, String message,
                                 String btnPos, String btnNega) {
        if (messageDialog == null) {
            messageDialog = new MessageDialog.Builder(mContext)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(btnPos, (dialog, which) -> callback.onPositiveButtonClick(dialog, which))
                    .setNegativeButton(btnNega, (dialog, which) -> callback.onNegativeButtonClick(dialog, which))
                    .create();
        }
        mDialogDismissReceiver.setDialog(messageDialog);
        ActivityUtil.setDialogType(messageDialog);
        messageDialog.show();
    }

    public void resetDialog() {
        messageDialog = null;
    }

    /**
     * Dismisses without clearing the cache, so the next setMessageDialog shows the same dialog
     * again.
     */
    public void cancelDialog() {
        if (messageDialog == null) {
            return;
        }
        if (messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    public void release() {
        mDialogDismissReceiver = null;
        messageDialog = null;
    }

}
