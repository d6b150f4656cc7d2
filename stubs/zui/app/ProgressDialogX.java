// Stand-in for the vendor UI SDK's zui.app.ProgressDialogX (not served by any registry): the
// platform ProgressDialog, with a message also given as a string resource.
package zui.app;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogX extends ProgressDialog {

    public ProgressDialogX(Context context) {
        super(context);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getText(messageId));
    }
}
