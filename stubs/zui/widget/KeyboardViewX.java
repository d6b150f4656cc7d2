// Stand-in for the vendor UI SDK's zui.widget.KeyboardViewX (not served by any registry): an
// on-screen number pad (1-9, delete, 0, done) that types into a bound EditText.
package zui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class KeyboardViewX extends LinearLayout {

    public interface OnKeyDonePressListener {
        void onKeyDonePress();
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "\u232b", "0", "\u2713"};

    private EditText mBindEditText;
    private OnKeyDonePressListener mOnKeyDonePressListener;
    private int mKeyboardType;

    public KeyboardViewX(Context context) {
        this(context, null);
    }

    public KeyboardViewX(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardViewX(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            Button key = new Button(context);
            key.setText(KEYS[i]);
            final int index = i;
            key.setOnClickListener(v -> onKey(index));
            row.addView(key, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onKey(int index) {
        if (index == 11) {
            if (mOnKeyDonePressListener != null) mOnKeyDonePressListener.onKeyDonePress();
        } else if (mBindEditText != null && index == 9) {
            mBindEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        } else if (mBindEditText != null) {
            int at = Math.max(mBindEditText.getSelectionStart(), 0);
            mBindEditText.getText().insert(at, KEYS[index]);
        }
    }

    /** The EditText the keys type into. */
    public void setBindEditText(EditText editText) {
        mBindEditText = editText;
    }

    public void setOnKeyDonePressListener(OnKeyDonePressListener listener) {
        mOnKeyDonePressListener = listener;
    }

    /** The vendor's keyboard kind (1: numbers); this pad always shows numbers. */
    public void setKeyboardType(int type) {
        mKeyboardType = type;
    }

    /** Detaches the keyboard from its EditText. */
    public void removeKeyboard() {
        mBindEditText = null;
    }
}
