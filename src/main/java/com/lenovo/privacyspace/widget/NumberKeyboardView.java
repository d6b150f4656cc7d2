/*
 * Lays out a numeric keypad and feeds its key presses into a bound EditText, enabling or disabling
 * keys to match the text length. A click on any key routes to delete, done or digit handling, each
 * of which first offers the press to an optional listener, and delete and digit listeners can
 * consume it; then updateKeyboardViewStatus recomputes which keys are enabled. Digits are inserted
 * at the cursor and delete is sent to the EditText as a backspace key event. The view registers
 * itself as the EditText's TextWatcher, refreshing key states when the text becomes empty and
 * forwarding every change to an optional listener, and unregisters on detach or rebinding.
 */
package com.lenovo.privacyspace.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lenovo.xuipermissionmanager.R;
import com.zenderen.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Customized number keyboard view could be easily used by just including this xml file
 * in views.
 */
public class NumberKeyboardView extends LinearLayout implements TextWatcher {
    private static final String TAG = "NumberKeyboardView";

    /**
     * Ids of every key; the text a digit key inserts comes from its view tag, not its id.
     */
    private static final int mNumberKeyboardButtonViewIds[] = {
            R.id.num_0, R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5,
            R.id.num_6, R.id.num_7, R.id.num_8, R.id.num_9, R.id.num_delete, R.id.num_done
    };

    private Context mContext;
    private List<View> mNumberKeyboardButtonViews = new ArrayList<View>();
    private Button mBtnNumberDone;
    private ImageButton mBtnNumberDelete;

    private EditText mBindEditText;
    /**
     * Read from the number_editTextMaxLength attribute; Integer.MAX_VALUE means the EditText's own
     * LengthFilter decides.
     */
    private int mEditTextMaxLength = 0;  // 默认为0
    private int mEditTextMinLength = 0;  // 默认为0
    private OnTextChangedListener mOnTextChangedListener;
    private OnKeyDonePressListener mOnKeyDonePressListener;
    private OnKeyDeletePressListener mOnKeyDeletePressListener;
    private OnKeyNumberPressListener mOnKeyNumberPressListener;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs, defStyleAttr);
    }

    /**
     * Reads the length bounds from XML attributes before inflating, so the first status update
     * uses them.
     */
    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.NumberKeyboardView, defStyle, 0);
        mEditTextMaxLength = a.getInteger(R.styleable.NumberKeyboardView_number_editTextMaxLength, 0);
        mEditTextMinLength = a.getInteger(R.styleable.NumberKeyboardView_number_editTextMinLength, 0);
        a.recycle();

        initNumberKeyboardViewLayout();
        initNumberKeyboardButtonViews();
        updateKeyboardViewStatus();
    }

    private void initNumberKeyboardViewLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.layout_number_keyboard_view, this);
    }

    private void initNumberKeyboardButtonViews() {
        mNumberKeyboardButtonViews.clear();
        // Only keys found in the inflated layout are kept and given the click handler.
        for (int i = 0; i < mNumberKeyboardButtonViewIds.length; i++) {
            View tmpView = findViewById(mNumberKeyboardButtonViewIds[i]);
            if (null != tmpView) {
                mNumberKeyboardButtonViews.add(tmpView);
            }
        }
        for (View view : mNumberKeyboardButtonViews) {
            view.setOnClickListener((v) -> {
                onNumberKeyboardButtonClick(v);
            });
        }

        mBtnNumberDone = (Button) findViewById(R.id.num_done);
        mBtnNumberDelete = (ImageButton) findViewById(R.id.num_delete);
        // Swaps the delete icon on press and release; returning false leaves the event to normal
        // click handling, so the delete click still fires.
        mBtnNumberDelete.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mBtnNumberDelete.setImageResource(R.drawable.ic_number_key_board_btn_delete_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                mBtnNumberDelete.setImageResource(R.drawable.ic_number_key_board_btn_delete_normal);
            }
            return false;
        });
    }

    private void onNumberKeyboardButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.num_delete) {
            onKeyDeletePress(v);
        } else if (id == R.id.num_done) {
            onKeyDonePress(v);
        } else {
            onKeyCharPress(v);
        }
        // Runs after every key so key states follow the new text length.
        updateKeyboardViewStatus();
    }

    /**
     * Synchronize keyboard view with editText length and value.
     */
    private void updateKeyboardViewStatus() {
        // Starts from all keys enabled, then disables some per the rules below; with no bound
        // EditText every key stays enabled.
        for (View view : mNumberKeyboardButtonViews) {
            view.setEnabled(true);
        }
        if (null == mBindEditText) {
            return;
        }
        // 获取编辑框 maxLength
        int maxLength = mEditTextMaxLength;
        if (Integer.MAX_VALUE == maxLength) {
            for (InputFilter fliter : mBindEditText.getFilters()) {
                if (fliter instanceof InputFilter.LengthFilter) {
                    maxLength = ((InputFilter.LengthFilter) fliter).getMax();
                    break;
                }
            }
        }
        // Raises the max to the min, so a min above the max still gives a reachable limit.
        if (maxLength < mEditTextMinLength) {
            maxLength = mEditTextMinLength;
        }
        int len = mBindEditText.length();
        // Only the first matching branch applies: with min 4 and max 4, length 0 disables delete
        // and done, length 2 disables done, and length 4 disables the digit keys.
        if (len == 0) {
            // 编辑框长度为0，退格键置灰
            mBtnNumberDelete.setEnabled(false);
            if (mEditTextMinLength != 0) {
                mBtnNumberDone.setEnabled(false);
            }
        } else if (mEditTextMinLength != 0 && len < mEditTextMinLength) {
            // 编辑框长度小于最小值，键盘右下角的按钮置灰
            mBtnNumberDone.setEnabled(false);
        } else if (len == maxLength) {
            // 编辑框长度等于最大值，数字按键置灰
            for (View view : mNumberKeyboardButtonViews) {
                if (view.getId() != R.id.num_delete && view.getId() != R.id.num_done) {
                    view.setEnabled(false);
                }
            }
        }
    }

    private void onKeyDeletePress(View v) {
        if (v.getId() != R.id.num_delete) {
            return;
        }
        // A listener returning true consumes the press and the EditText is left unchanged.
        if (mOnKeyDeletePressListener != null && mOnKeyDeletePressListener.onKeyDeletePress()) {
            return;
        }
        // 如果没有绑定EditText，不作响应
        if (null == mBindEditText) {
            return;
        }
        // Sends only a key-down DEL event, which the EditText handles as a backspace at its
        // cursor.
        mBindEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    private void onKeyDonePress(View v) {
        if (v.getId() != R.id.num_done) {
            return;
        }
        // Done never touches the EditText; it only notifies the listener when one is set.
        if (mOnKeyDonePressListener != null) {
            mOnKeyDonePressListener.onKeyDonePress();
        }
    }

    private void onKeyCharPress(View v) {
        if (null == v) {
            return;
        }
        // Any exception while reading the tag or inserting is logged and the press is dropped.
        try {
            String char_num = String.valueOf(v.getTag());
            if (mOnKeyNumberPressListener != null && mOnKeyNumberPressListener.onKeyNumberPress(char_num)) {
                return;
            }
            if (null != mBindEditText) {
                updateEditTextContent(char_num);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "onNumberButtonClick: get input number happens " + e.getMessage());
        }
    }

    private void updateEditTextContent(String char_num) {
        if (null == mBindEditText || TextUtils.isEmpty(char_num)) {
            return;
        }
        // Inserts at the start of the selection, so typing goes where the cursor is rather than at
        // the end.
        int offset = mBindEditText.getSelectionStart();
        Editable editable = mBindEditText.getText();
        if (editable == null) {
            return;
        }
        editable.insert(offset, char_num);
    }

    /**
     * Clears the content of the bound EditText.
     */
    public void resetEditTextContent() {
        if (null == mBindEditText) {
            return;
        }
        // Clearing fires onTextChanged with empty text, which refreshes key states.
        mBindEditText.setText("");
    }

    /**
     * Bind the number keyboard view with an editText. Synchronize the keyboard with values in EditText.
     */
    public void setBindEditText(EditText editText) {
        // Removes this watcher from a previously bound EditText so the old field no longer drives
        // the keyboard.
        if (mBindEditText != null) {
            mBindEditText.removeTextChangedListener(this);
        }
        mBindEditText = editText;
        mBindEditText.addTextChangedListener(this);
        updateKeyboardViewStatus();
    }

    /**
     * Set the min-length of editText with a valid value. e.g. min-length equal to max-length could make
     * "fixed length password" happen.
     */
    public void setEditTextMinLength(int minLength) {
        // Negative values become 0, which turns off the minimum-length checks.
        mEditTextMinLength = (minLength < 0) ? 0 : minLength;
        updateKeyboardViewStatus();
    }

    /**
     * Set the max-length of editText with a valid value. If it is Integer.MAX_VALUE, the
     * 'android:maxLength' attribute of the bound EditText is used.
     */
    public void setEditTextMaxLength(int maxLength) {
        mEditTextMaxLength = (maxLength < 0) ? 0 : maxLength;
        updateKeyboardViewStatus();
    }

    public void setOnKeyDeletePressListener(OnKeyDeletePressListener listener) {
        mOnKeyDeletePressListener = listener;
    }

    public void setOnKeyDonePressListener(OnKeyDonePressListener listener) {
        mOnKeyDonePressListener = listener;
    }

    public void setOnKeyNumberPressListener(OnKeyNumberPressListener listener) {
        mOnKeyNumberPressListener = listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        mOnTextChangedListener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Key states are refreshed here only when the text becomes empty, as after setText("");
        // changes made through the keys are refreshed by the click handler.
        if (0 == s.length()) {
            updateKeyboardViewStatus();
        }
        if (null != mOnTextChangedListener) {
            mOnTextChangedListener.onTextChanged(s, start, before, count);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != mBindEditText) {
            // Unregisters so the EditText keeps no watcher pointing back to this detached view.
            mBindEditText.removeTextChangedListener(this);
        }
        super.onDetachedFromWindow();
    }

    /*
     * Callback interface for delete key pressed on number keyboard<br>
     * Returns whether the event should be consumed. Return true will
     * stop the following operations of deleting numbers from EditText bound
     * to the keyboard.
     */
    public interface OnKeyDeletePressListener {
        /**
         * Returning true skips sending the backspace to the EditText.
         */
        boolean onKeyDeletePress();
    }

    /*
     * Callback interface for done key pressed on number keyboard<br>
     * Returns whether the event should be consumed.<br>
     */
    public interface OnKeyDonePressListener {
        boolean onKeyDonePress();
    }

    /*
     * Callback interface for number/char key pressed on number keyboard<br>
     * Returns whether the event should be consumed.<br>
     */
    public interface OnKeyNumberPressListener {
        /**
         * Returning true keeps the digit out of the EditText.
         */
        boolean onKeyNumberPress(String num);
    }

    /*
     * Callback interface for EditText text changed.
     */
    public interface OnTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }
}
