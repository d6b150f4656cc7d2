// Part of the stand-in for the vendor UI SDK zui.app (not served by any registry): the Builder base
// of MessageDialog, ActionDialog and FloatDialog. It keeps what the setters are given and lays the
// dialog out from it in create().
package zui.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

abstract class ZuiDialogBuilder<B extends ZuiDialogBuilder<B, D>, D extends Dialog> {
    final Context mContext;
    CharSequence mTitle;
    CharSequence mMessage;
    Drawable mIcon;
    View mView;
    final CharSequence[] mButtonText = new CharSequence[3];
    final DialogInterface.OnClickListener[] mButtonListener = new DialogInterface.OnClickListener[3];
    CharSequence[] mItems;
    DialogInterface.OnClickListener mItemsListener;
    boolean mSingleChoice;
    int mCheckedItem = -1;
    boolean mCancelable = true;
    DialogInterface.OnCancelListener mOnCancelListener;
    DialogInterface.OnDismissListener mOnDismissListener;
    DialogInterface.OnKeyListener mOnKeyListener;

    ZuiDialogBuilder(Context context) {
        mContext = context;
    }

    @SuppressWarnings("unchecked")
    B self() {
        return (B) this;
    }

    abstract D newDialog();

    static int buttonIndex(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_NEGATIVE: return 0;
            case DialogInterface.BUTTON_NEUTRAL: return 1;
            case DialogInterface.BUTTON_POSITIVE: return 2;
            default: return -1;
        }
    }

    public B setTitle(int titleId) {
        return setTitle(mContext.getText(titleId));
    }

    public B setTitle(CharSequence title) {
        mTitle = title;
        return self();
    }

    public B setMessage(int messageId) {
        return setMessage(mContext.getText(messageId));
    }

    public B setMessage(CharSequence message) {
        mMessage = message;
        return self();
    }

    public B setIcon(int iconId) {
        return setIcon(mContext.getDrawable(iconId));
    }

    public B setIcon(Drawable icon) {
        mIcon = icon;
        return self();
    }

    public B setView(View view) {
        mView = view;
        return self();
    }

    public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getText(textId), listener);
    }

    public B setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getText(textId), listener);
    }

    public B setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    public B setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(mContext.getText(textId), listener);
    }

    public B setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return button(DialogInterface.BUTTON_NEUTRAL, text, listener);
    }

    private B button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        mButtonText[buttonIndex(which)] = text;
        mButtonListener[buttonIndex(which)] = listener;
        return self();
    }

    public B setItems(int itemsId, DialogInterface.OnClickListener listener) {
        return setItems(mContext.getResources().getTextArray(itemsId), listener);
    }

    public B setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        mItems = items;
        mItemsListener = listener;
        mSingleChoice = false;
        return self();
    }

    public B setSingleChoiceItems(int itemsId, int checkedItem,
            DialogInterface.OnClickListener listener) {
        return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem,
                listener);
    }

    public B setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        setItems(items, listener);
        mSingleChoice = true;
        mCheckedItem = checkedItem;
        return self();
    }

    public B setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return self();
    }

    public B setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
        return self();
    }

    public B setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
        return self();
    }

    public B setOnKeyListener(DialogInterface.OnKeyListener listener) {
        mOnKeyListener = listener;
        return self();
    }

    public D create() {
        D dialog = newDialog();
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * mContext.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (mTitle != null || mIcon != null) {
            TextView title = text(mTitle);
            title.setTextSize(20);
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(mIcon, null, null, null);
            root.addView(title);
        }
        if (mMessage != null) {
            TextView message = text(mMessage);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            if (dialog instanceof ZuiDialog) ((ZuiDialog) dialog).mMessageView = message;
            root.addView(message);
        }
        addContent(root, dialog);
        if (mView != null) {
            if (mView.getParent() instanceof ViewGroup) ((ViewGroup) mView.getParent()).removeView(mView);
            root.addView(mView);
        } else if (mItems != null) {
            root.addView(list(dialog));
        }
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            int i = buttonIndex(which);
            if (mButtonText[i] == null) continue;
            Button b = new Button(mContext);
            b.setText(mButtonText[i]);
            DialogInterface.OnClickListener listener = mButtonListener[i];
            b.setOnClickListener(v -> {
                if (listener != null) listener.onClick(dialog, which);
                dialog.dismiss();
            });
            buttons.addView(b, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (dialog instanceof ZuiDialog) ((ZuiDialog) dialog).mButtons[i] = b;
        }
        if (buttons.getChildCount() > 0) root.addView(buttons);
        dialog.setContentView(root);
        dialog.setCancelable(mCancelable);
        dialog.setOnCancelListener(mOnCancelListener);
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.setOnKeyListener(mOnKeyListener);
        return dialog;
    }

    /** Content a kind of dialog adds under the message. */
    void addContent(LinearLayout root, D dialog) {
    }

    TextView text(CharSequence s) {
        TextView t = new TextView(mContext);
        t.setText(s);
        return t;
    }

    ListView list(D dialog) {
        ListView list = new ListView(mContext);
        list.setAdapter(new ArrayAdapter<>(mContext, mSingleChoice
                ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_1, mItems));
        if (mSingleChoice) {
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (mCheckedItem >= 0) list.setItemChecked(mCheckedItem, true);
        }
        DialogInterface.OnClickListener listener = mItemsListener;
        boolean dismiss = !mSingleChoice;
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onClick(dialog, position);
            if (dismiss) dialog.dismiss();
        });
        if (dialog instanceof ZuiDialog) ((ZuiDialog) dialog).mListView = list;
        return list;
    }

    public D show() {
        D dialog = create();
        dialog.show();
        return dialog;
    }
}
