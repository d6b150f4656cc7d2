// Stand-in for the vendor UI SDK's zui.app.ActionDialog (not served by any registry): an action
// sheet with a title, message, item or option list, custom view and buttons.
package zui.app;

import android.content.Context;
import android.content.DialogInterface;

public class ActionDialog extends ZuiDialog {

    public ActionDialog(Context context) {
        super(context);
    }

    public ActionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends ZuiDialogBuilder<Builder, ActionDialog> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        ActionDialog newDialog() {
            return new ActionDialog(mContext);
        }

        /** A list of options; picking one calls the listener with its index and closes the sheet. */
        public Builder setOptionItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(itemsId, listener);
        }

        public Builder setOptionItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setItems(items, listener);
        }

        /** The text heading the sheet, above its options. */
        public Builder setMessageTitle(CharSequence title) {
            return setTitle(title);
        }
    }
}
