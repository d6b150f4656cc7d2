/*
 * An ImageView that shows at reduced alpha (0xca out of 0xff) while pressed: every press-state
 * change forces a redraw, and each draw then sets the alpha from isPressed().
 */
package com.lenovo.safecenter.antivirus.support;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

class MyImageView extends ImageView {
	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyImageView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isPressed()) {
				setAlpha(0xca);
		} else {
				setAlpha(0xff);
		}
	}

	 @Override
	 protected void dispatchSetPressed (boolean pressed) {
		super.dispatchSetPressed(pressed);
		// Forces onDraw to run again so the alpha follows the new press state.
		invalidate();
	 }
	 
}
