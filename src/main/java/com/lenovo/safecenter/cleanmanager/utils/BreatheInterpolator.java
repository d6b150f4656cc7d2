/*
 * Animation interpolator that turns progress into steps of about one sixtieth.
 */
package com.lenovo.safecenter.cleanmanager.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class BreatheInterpolator implements Interpolator {

	private float SCALE = 0.0166667F;
	
	/**
	 * Every constructor ignores its arguments, so duration and attributes have no effect.
	 */
	public BreatheInterpolator(long duration) {
    }
    
    public BreatheInterpolator() {
    }

    public BreatheInterpolator(Context context, AttributeSet attrs) {
    }
    
	@Override
	public float getInterpolation(float input) {
		// Input in (0, SCALE) is divided by 3. Input in (SCALE, 1) is floored to a multiple of
		// SCALE: for example, 0.5 / 0.0166667 = 29.9999, which truncates to 29 and gives about
		// 0.48333. Inputs of 0, exactly SCALE and 1 pass through unchanged.
		if (input < SCALE && input > 0f) {
			input = input / 3;
		} else if (input > SCALE && input < 1.0f) {
			float b = (float)(int)(input / SCALE);
			input = b * SCALE;
		}
		return input;
	}
    
}
