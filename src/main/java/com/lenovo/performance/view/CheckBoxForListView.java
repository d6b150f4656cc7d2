/*
 * A list-row checkbox drawn as an image: setImageChecked stores the state and swaps the checked or
 * unchecked drawable inside the inflated layout, and isImageChecked reads that state back.
 */
package com.lenovo.performance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.safecenter.accelerate.R;

public class CheckBoxForListView extends LinearLayout {
    private boolean isChecked;

    public CheckBoxForListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.rf_image_as_checkbox, this);
    }

    public boolean isImageChecked() {
        return isChecked;
    }

    public void setImageChecked(boolean checked) {
        isChecked = checked;
        ImageView img = (ImageView) findViewById(R.id.image_checkbox);
        if (isChecked) {
            img.setImageResource(R.drawable.checkbox_checked_normal);
        } else {
            img.setImageResource(R.drawable.checkbox_unchecked_normal);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // A press that arrives while the parent row is already pressed is dropped, so the image
        // does not show its own pressed state along with the row. The parent must be a View for
        // this cast.
        if (pressed && ((View) getParent()).isPressed()) {
            return;
        }
        super.setPressed(pressed);
    }
}
