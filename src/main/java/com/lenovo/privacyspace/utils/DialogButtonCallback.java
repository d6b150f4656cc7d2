/*
 * Callback pair that receives the dialog and the clicked button for positive or negative presses.
 */
package com.lenovo.privacyspace.utils;

import android.content.DialogInterface;

public interface DialogButtonCallback {
    void onPositiveButtonClick(DialogInterface dialog, int which);
    void onNegativeButtonClick(DialogInterface dialog, int which);
}
