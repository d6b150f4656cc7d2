/*
 * A keyboard view that sets its keyboard type to 1 when built and removes its keyboard when it is
 * detached from the window; the two shorter constructors chain down to the three-argument one.
 */
package com.lenovo.privacyspace.widget;

import android.content.Context;
import android.util.AttributeSet;

import zui.widget.KeyboardViewX;

public class ZuiNumberKeyboardView extends KeyboardViewX {

    public ZuiNumberKeyboardView(Context context) {
        this(context, null);
    }

    public ZuiNumberKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZuiNumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeyboardType(1);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeKeyboard();
    }
}
