// Part of the stand-in for the vendor UI SDK zui.app (not served by any registry): the dialog base
// of MessageDialog and ActionDialog, a plain android.app.Dialog whose content ZuiDialogBuilder lays
// out (title, message, rows, a custom view or an item list, and the buttons).
package zui.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.ListView;

abstract class ZuiDialog extends Dialog {
    ListView mListView;
    final Button[] mButtons = new Button[3];
    android.widget.TextView mMessageView;

    ZuiDialog(Context context) {
        super(context);
    }

    ZuiDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The item list set by the Builder, or null. */
    public ListView getListView() {
        return mListView;
    }

    /** Replaces the message text the Builder laid out (no-op when it set none). */
    public void setMessage(CharSequence message) {
        if (mMessageView != null) mMessageView.setText(message);
    }

    /** The button for DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL, or null. */
    public Button getButton(int whichButton) {
        int i = ZuiDialogBuilder.buttonIndex(whichButton);
        return i < 0 ? null : mButtons[i];
    }
}
