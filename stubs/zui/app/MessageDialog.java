// Stand-in for the vendor UI SDK's zui.app.MessageDialog (not served by any registry): a message
// dialog with optional groups of (icon, name, description) rows and a description line whose named
// parts are clickable.
package zui.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MessageDialog extends ZuiDialog {

    public interface OnDescriptionClickableTextListener {
        void onClickableTextClicked(View widget, CharSequence clickableText, CharSequence description);
    }

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder extends ZuiDialogBuilder<Builder, MessageDialog> {
        private int mType;
        private boolean mCenter;
        private final SparseArray<LinearLayout> mGroups = new SparseArray<>();
        private final LinearLayout mGroupViews;
        private CharSequence mDescription;
        private CharSequence mCheckMessage;
        private boolean mChecked;
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

        public Builder(Context context) {
            super(context);
            mGroupViews = new LinearLayout(context);
            mGroupViews.setOrientation(LinearLayout.VERTICAL);
        }

        @Override
        MessageDialog newDialog() {
            return new MessageDialog(mContext);
        }

        /** The vendor's layout variant; every type lays out the same parts here. */
        public Builder setMessageDialogType(int type) {
            mType = type;
            return this;
        }

        /** Shows the dialog in the middle of the screen rather than at the bottom. */
        public Builder setDialogCenter(boolean center) {
            mCenter = center;
            return this;
        }

        /** Adds a titled group that addPairedItem2Group fills. */
        public Builder addGroup(int titleId, int groupId) {
            LinearLayout group = new LinearLayout(mContext);
            group.setOrientation(LinearLayout.VERTICAL);
            group.addView(text(mContext.getText(titleId)));
            mGroups.put(groupId, group);
            mGroupViews.addView(group);
            return this;
        }

        public Builder addPairedItem2Group(int groupId, String name, String description,
                Drawable icon) {
            LinearLayout group = mGroups.get(groupId);
            if (group != null) {
                TextView row = text(name + "\n" + description);
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
                group.addView(row);
            }
            return this;
        }

        /** A description in which each occurrence of a clickable text calls the listener. */
        public Builder setDescription(String description, CharSequence[] clickableTexts,
                OnDescriptionClickableTextListener listener) {
            SpannableString s = new SpannableString(description);
            if (clickableTexts != null) {
                for (CharSequence clickable : clickableTexts) {
                    String part = String.valueOf(clickable);
                    for (int i = description.indexOf(part); i >= 0 && !part.isEmpty();
                            i = description.indexOf(part, i + part.length())) {
                        s.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onClickableTextClicked(widget, clickable, description);
                                }
                            }
                        }, i, i + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            mDescription = s;
            return this;
        }

        /** A check box under the message, such as "don't ask again", with its first state. */
        public Builder setCheckMessage(int messageId, boolean checked) {
            mCheckMessage = mContext.getText(messageId);
            mChecked = checked;
            return this;
        }

        public Builder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            mOnCheckedChangeListener = listener;
            return this;
        }

        @Override
        void addContent(LinearLayout root, MessageDialog dialog) {
            if (mCheckMessage != null) {
                CheckBox check = new CheckBox(mContext);
                check.setText(mCheckMessage);
                check.setChecked(mChecked);
                check.setOnCheckedChangeListener(mOnCheckedChangeListener);
                root.addView(check);
            }
            if (mGroupViews.getChildCount() > 0) root.addView(mGroupViews);
            if (mDescription != null) {
                TextView d = text(mDescription);
                d.setMovementMethod(LinkMovementMethod.getInstance());
                root.addView(d);
            }
            dialog.getWindow().setGravity(mCenter ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }
}
